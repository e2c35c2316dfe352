/*
 * Location record filled by field-name matching, with buildAddressDesc joining its non-empty parts
 * into a single line.
 */
package com.vellefen.plus.model.jsonModel;

import com.vellefen.lightroom.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FourSquareLocation {
    private String crossStreet;
    private String address;
    private String cc;
    private String city;
    private String country;
    private double lat;
    private double lng;
    private int distance;
    private String postalCode;
    private String state;


    public String buildAddressDesc() {
        // Only cross street, city, state and country go into the text, in that order; address,
        // postal code and cc are left out.
        String[] objects = {crossStreet, city, state, country};
        List<String> realAddress = new ArrayList<String>();
        for (String object : objects) {
            if (!StringUtil.isEmpty(object)) {
                realAddress.add(object);
            }
        }
        // Empty parts are skipped, so a null state gives e.g. "Main St,Paris,France" with no
        // doubled comma.
        return StringUtil.join(realAddress, ",");
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getAddress() {
        return address;
    }
}
