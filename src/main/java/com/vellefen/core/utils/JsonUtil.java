/*
 * Keeps one Gson, built with a Date adapter, behind a singleton. toJson and every fromJson
 * overload go through that instance, so all models and caches read and written here share the same
 * date handling. jsonStringFromRawFile reads a raw resource's text through FileUtil.readString,
 * ready for parsing.
 */
package com.vellefen.core.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One shared Gson for the models and the caches. Dates are written as epoch milliseconds; they
 * are read from epoch seconds or milliseconds, or from text as DateUtil.DEFAULT_PATTERN.
 */
public class JsonUtil {

    private static final JsonUtil ourInstance = new JsonUtil();

    /**
     * Registering the adapter for Date.class makes Gson use it for every Date field in place of
     * its own text format.
     */
    private final Gson mGson = new GsonBuilder().registerTypeAdapter(Date.class, new DateAdapter()).create();

    private static class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        @Override
        public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(date.getTime());
        }

        @Override
        public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            JsonPrimitive value = json.getAsJsonPrimitive();
            if (value.isNumber()) {
                long time = value.getAsLong();
                // Numbers below 100000000000 are taken as seconds and scaled up. So 1500000000
                // becomes 1500000000000 ms, while 1500000000000 is kept as it is.
                return new Date(time < 100000000000L ? time * 1000 : time);
            }
            try {
                // Text is parsed with the US locale, so digits and separators don't depend on the
                // device. A mismatch becomes a JsonParseException that reaches the fromJson
                // caller.
                return new SimpleDateFormat(DateUtil.DEFAULT_PATTERN, Locale.US).parse(value.getAsString());
            } catch (ParseException e) {
                throw new JsonParseException(e);
            }
        }
    }

    public static JsonUtil getInstance() {
        return ourInstance;
    }

    public String toJson(Object object) {
        return mGson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        return mGson.fromJson(json, clazz);
    }

    public <T> T fromJson(String json, Type type) {
        return mGson.fromJson(json, type);
    }

    public <T> T fromJson(JsonElement json, Class<T> clazz) {
        return mGson.fromJson(json, clazz);
    }

    /**
     * The text of a raw resource, or null when it can't be read.
     */
    public String jsonStringFromRawFile(Context context, int rawId) {
        // openRawResource opens a new stream, which readString closes after reading.
        return FileUtil.readString(context.getResources().openRawResource(rawId), "UTF-8");
    }
}
