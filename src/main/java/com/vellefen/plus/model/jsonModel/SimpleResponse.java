/*
 * Reads the response object as a flat map of string keys to string values.
 */
package com.vellefen.plus.model.jsonModel;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.model.BaseType;

import java.util.Map;

public class SimpleResponse extends BaseType {
    @SerializedName("response")
    public Map<String, String> dataMap;
}
