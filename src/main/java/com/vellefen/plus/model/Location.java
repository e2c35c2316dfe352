/*
 * Holds a note's coordinates and up to three place names, which Gson writes and reads under the
 * keys lat, lon and location_name1 to location_name3. The coordinates are floats, so they keep
 * about seven significant digits.
 */
package com.vellefen.plus.model;

import com.google.gson.annotations.SerializedName;

/**
 * Where a note was taken: the coordinates and up to three names, from the most to the least
 * precise.
 */
public class Location extends BaseType {

    @SerializedName("lat")
    private float latitude;

    @SerializedName("lon")
    private float longitude;

    @SerializedName("location_name1")
    private String locationName1;

    @SerializedName("location_name2")
    private String locationName2;

    @SerializedName("location_name3")
    private String locationName3;

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setLocationName1(String locationName1) {
        this.locationName1 = locationName1;
    }

    public void setLocationName2(String locationName2) {
        this.locationName2 = locationName2;
    }

    public void setLocationName3(String locationName3) {
        this.locationName3 = locationName3;
    }

    /**
     * The names that are set, joined by commas.
     */
    public String getLocationDesc() {
        // Null and empty names are skipped, and a comma goes only between kept names, with no
        // space. With "Cafe", null and "France" the result is "Cafe,France"; with none set it is
        // "".
        StringBuilder sb = new StringBuilder();
        for (String name : new String[]{locationName1, locationName2, locationName3}) {
            if (name != null && name.length() > 0) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(name);
            }
        }
        return sb.toString();
    }
}
