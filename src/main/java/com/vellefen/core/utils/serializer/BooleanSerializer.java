/*
 * Gson deserializer that reads a JSON value as a Boolean. It accepts a number, where nonzero means
 * true, or a boolean literal, and it returns false when neither read succeeds.
 */
package com.vellefen.core.utils.serializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * 兼容boolean可以传入bool和int的值
 *
 */
public class BooleanSerializer implements JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Boolean bool = false;
        try {
            // The number is read first. A JSON true or false makes getAsInt throw, so the boolean
            // read only runs for values that are not numeric.
            bool = json.getAsInt() != 0;
        } catch (Exception e) {
            try {
                bool = json.getAsBoolean();
            } catch (Exception e1) {
            }
        }
        return bool;
    }
}
