/*
 * Carries one place as Gson reads it, each field taken from the JSON key in its SerializedName.
 * The getters and setters only read and write the fields.
 */
package com.vellefen.plus.model;

import com.google.gson.annotations.SerializedName;

/**
 * A place found by the Foursquare venue search, picked for a note: its venue id, name, position
 * and address.
 */
public class WPLocation extends BaseType {

    /**
     * Read from the key foursquare_id; the venue search's id for the place.
     */
    @SerializedName("foursquare_id")
    private String fourSquareId;

    @SerializedName("name")
    private String name;

    /**
     * Both coordinates are doubles, so a reply without lat or lon leaves 0.0 here. That reads the
     * same as a real position on the equator or the prime meridian.
     */
    @SerializedName("lat")
    private double lat;

    @SerializedName("lon")
    private double lon;

    @SerializedName("description")
    private String description;

    @SerializedName("city")
    private String city;

    @SerializedName("country")
    private String country;

    public String getFourSquareId() {
        return fourSquareId;
    }

    public void setFourSquareId(String fourSquareId) {
        this.fourSquareId = fourSquareId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
