package com.vellefen.plus.model;

import com.google.gson.annotations.SerializedName;

/**
 * The camera data and filter of a picture being posted, sent with its upload as a JSON object
 * under the EXIF keys the picture's info screen reads; a value not set is left out.
 */
public class ExifContent extends BaseType {

    @SerializedName("{Exif}.ExposureTime")
    private String exposureTime;

    @SerializedName("{Exif}.ISOSpeedRatings")
    private String iso;

    @SerializedName("{Exif}.FNumber")
    private String fNumber;

    @SerializedName("{TIFF}.Make")
    private String make;

    @SerializedName("{TIFF}.Model")
    private String model;

    @SerializedName("FilterType")
    private String filterType;

    public void setExposureTime(String exposureTime) {
        this.exposureTime = exposureTime;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public void setfNumber(String fNumber) {
        this.fNumber = fNumber;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public String resolveExif() {
        return toJson();
    }
}
