package com.vellefen.plus.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The parameters of one request of the older network layer, as text, in the order they were
 * added. A null value is left out.
 */
public class RequestParams {

    private final List<String> keys = new ArrayList<String>();
    private final HashMap<String, String> values = new HashMap<String, String>();

    public void add(String key, Object value) {
        if (key != null && value != null) {
            if (!values.containsKey(key)) {
                keys.add(key);
            }
            values.put(key, String.valueOf(value));
        }
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public String getKey(int index) {
        return keys.get(index);
    }

    public void remove(String key) {
        keys.remove(key);
        values.remove(key);
    }

    public int size() {
        return keys.size();
    }
}
