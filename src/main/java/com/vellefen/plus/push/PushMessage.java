/*
 * Holds one push message's title, text, target URI, icon URL and loaded icon bitmap, and carries
 * them between components as a Parcelable. It is built from JSON, where absent keys become empty
 * strings through optString, or field by field. writeToParcel and CREATOR must agree on one order:
 * title, content, schema, large_icon, then the bitmap.
 */
package com.vellefen.plus.push;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage implements Parcelable {
    public String title;
    public String content;
    public String schema;
    public String large_icon;
    public String type;
    public Bitmap largeBitmap;

    public PushMessage() {
    }

    /**
     * Throws JSONException when message is not JSON object text; otherwise the JSONObject
     * constructor fills the fields.
     */
    public PushMessage(String message) throws JSONException {
        this(new JSONObject(message));
    }

    /**
     * Keys missing from the JSON give "" rather than null, and largeBitmap stays null until a
     * caller sets it.
     */
    public PushMessage(JSONObject jsonObject) {
        this.title = jsonObject.optString("title");
        this.content = jsonObject.optString("content");
        this.schema = jsonObject.optString("schema");
        this.large_icon = jsonObject.optString("large_icon");
    }

    public boolean isVellefenPlusUri() {
        return schema != null && schema.startsWith("weicoplus://");
    }

    public boolean isLargeIconUrlEmpty() {
        // True for both null and "", so a URL field that was never set counts as empty.
        return TextUtils.isEmpty(large_icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(schema);
        dest.writeString(large_icon);
        // The bitmap goes last and may be null; writeParcelable records the null so the reader
        // gets null back.
        dest.writeParcelable(largeBitmap, 0);
    }

    public static final Parcelable.Creator<PushMessage> CREATOR = new Parcelable.Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel source) {
            // Reads in exactly the order writeToParcel wrote, so adding or moving a field on one
            // side means changing the other to match.
            PushMessage pushMessage = new PushMessage();
            pushMessage.title = source.readString();
            pushMessage.content = source.readString();
            pushMessage.schema = source.readString();
            pushMessage.large_icon = source.readString();
            pushMessage.largeBitmap = source.readParcelable(ClassLoader.getSystemClassLoader());
            return pushMessage;
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };
}
