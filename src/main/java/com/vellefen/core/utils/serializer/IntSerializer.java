/*
 * Gson deserializer that reads a JSON value as an Integer. It returns 0 for a null element, and
 * for any value that cannot be read as an int, instead of failing the whole parse.
 */
package com.vellefen.core.utils.serializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

//通用处理类，根据json，在某些情况下需要对某些字段做单独处理的情况
public class IntSerializer implements JsonDeserializer<Integer> {

    @Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Integer i = 0;
        if (json == null) {
            return i;
        } else {
            try {
                i = json.getAsInt();
            } catch (Exception e) {
            }
        }
        return i;

    }
}
