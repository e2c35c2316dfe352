package com.vellefen.plus.network.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Request parameters kept as text, in the order of their names, as the OAuth base string needs
 * them. A null value is left out.
 */
public class RequestParams {

    private final TreeMap<String, Object> mParams = new TreeMap<String, Object>();

    public void add(String key, Object value) {
        if (key != null && value != null) {
            mParams.put(key, String.valueOf(value));
        }
    }

    public void put(String key, Object value) {
        add(key, value);
    }

    public Set<Map.Entry<String, Object>> entrySet() {
        return mParams.entrySet();
    }

    /**
     * The parameters as a URL query, each value URL-encoded.
     */
    public String convert2url() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : mParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                sb.append(entry.getKey()).append('=').append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    public HashMap<String, String> coverToHashMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        for (Map.Entry<String, Object> entry : mParams.entrySet()) {
            map.put(entry.getKey(), (String) entry.getValue());
        }
        return map;
    }
}
