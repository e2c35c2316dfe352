/*
 * One response entry that pairs a note with a separate id, read by HotTimeLineResponse.
 */
package com.vellefen.plus.model.jsonModel;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.model.BaseType;
import com.vellefen.plus.model.WPNote;

public class HotTimeLineWithIdResponse extends BaseType {

     @SerializedName("id")
     public String id;
     @SerializedName("note")
     public WPNote note;
}
