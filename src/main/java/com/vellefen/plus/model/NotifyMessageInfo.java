/*
 * Carries a count of new notifications for one category, with per-key NotifyInfo details and a
 * target screen code, and can be built from a JSON object. Equality and hashing look only at
 * category and total.
 */
package com.vellefen.plus.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import org.json.JSONObject;

public class NotifyMessageInfo implements Parcelable {

    public static final int FOR_FRIEND = 0;
    public static final int FOR_MINE = 1;
    public static final int FOR_DM = 2;

    public int category;        //新通知的类目
    public int total;           //新通知的总数目
    public HashMap<String,NotifyInfo> notifyInfoList = new HashMap<>();
    public int jumpeType = 0; //通知点击之后显示的界面


    public static final String NOTIFY_ACTION = "notify_action_";
    public static final String NOTIFY_PREFERENCE = "notify_preference";

    public static class NotifyInfo {
        public int type;
        public int count;
        public long uid;

        public NotifyInfo(int type, int count, long uid){
            this.type = type;
            this.count = count;
            this.uid = uid;
        }
    }

    public NotifyMessageInfo() {
        total = 0;
        jumpeType = 0;
    }

    /**
     * Reads "type" into category and "count" into total. optInt yields 0 for a missing or
     * non-numeric key, and the detail map and jumpeType keep their defaults.
     */
    public NotifyMessageInfo(JSONObject json) {
        category = json.optInt("type");
        total = json.optInt("count");
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }


    /**
     * Two infos with equal total and category are equal even if their notifyInfoList or jumpeType
     * differ.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof NotifyMessageInfo){
            NotifyMessageInfo n = (NotifyMessageInfo) o;
            return ( n.total == total && n.category == category );
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals; for example, total 3 and category 1 give 31*3+1 =
        // 94.
        return 31 * total + category;
    }
}
