/*
 * Holds the status string and the location id read from location_id.
 */
package com.vellefen.plus.model.jsonModel;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.model.BaseType;

public class UploadLocationResponse extends BaseType {

    @SerializedName("status")
    public String status;
    @SerializedName("location_id")
    public String locationId;

}
