/*
 * Copies one place from a JSON object into read-only fields; the address under key addr is kept as
 * desc.
 */
package com.vellefen.plus.model;

import org.json.JSONObject;

/**
 * A nearby place from the Jiepang place search.
 */
public class JiePang {

    private String name;
    private String desc;
    private String city;
    private double lat;
    private double lon;

    public JiePang(JSONObject object) {
        name = object.optString("name");
        desc = object.optString("addr");
        city = object.optString("city");
        // optDouble gives NaN when lat or lon is missing or not a number, so a place without
        // coordinates yields NaN rather than 0.
        lat = object.optDouble("lat");
        lon = object.optDouble("lon");
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getCity() {
        return city;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
