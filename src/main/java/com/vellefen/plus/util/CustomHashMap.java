/*
 * Keeps string keys in insertion order, with one value per key. The user variant also keeps an
 * avatar list that runs parallel to the keys, so index i in getUserId, getUserName and
 * getUserAvatar refers to the same entry. Inserting a key already present is ignored, so the first
 * value wins. Index getters return "" past the end instead of throwing.
 */
package com.vellefen.plus.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomHashMap {
    private List<String> mKeys = new ArrayList<>();
    private HashMap<String, String> mValues = new HashMap<>();
    /**
     * Stays aligned with mKeys only while every entry is added through putUser; an entry added
     * with put shifts later avatars by one.
     */
    private List<String> mAvatars = new ArrayList<>();

    public void put(String key,String value) {
        // First write wins: put("1","a") followed by put("1","b") keeps "a".
        if (!mValues.containsKey(key)) {
            mKeys.add(key);
            mValues.put(key, value);
        }
    }

    public void putUser(String key,String value,String icon) {
        if (!mValues.containsKey(key)) {
            mKeys.add(key);
            mValues.put(key, value);
            mAvatars.add(icon);
        }
    }

    public boolean exist(String key) {
        return mKeys.indexOf(key) != -1;
    }

    public String getTagName(int index) {
        String result = "";
        // Only the upper bound is checked; a negative index reaches List.get and throws.
        if (mKeys.size() > index) {
            result = mValues.get(mKeys.get(index));
        }
        return result;
    }

    public String getTagName(String key) {
        String result = "";
        if (mValues.containsKey(key)) {
            result = mValues.get(key);
        }
        return result;
    }

    public String getUserId(int index) {
        String result = "";
        if (mKeys.size() > index) {
            result = mKeys.get(index);
        }
        return result;
    }

    public String getUserName(int index) {
        String result = "";
        if (mKeys.size() > index) {
            result = mValues.get(mKeys.get(index));
        }
        return result;
    }

    public String getUserAvatar(int index) {
        String result = "";
        if (mAvatars.size() > index) {
            result = mAvatars.get(index);
        }
        return result;
    }

    public void remove(String key) {
        // Removes the key from both the ordered list and the value map; the avatar list is left as
        // it was.
        if (mValues.containsKey(key)) {
            int index = mKeys.indexOf(key);
            if (index != -1) {
                mKeys.remove(key);
                mValues.remove(index);
            }
            mValues.remove(key);
        }
    }

    public void removeUser(String key) {
        if (mValues.containsKey(key) && mKeys.indexOf(key) != -1) {
            // The avatar is removed by the key's position before the key leaves mKeys, keeping the
            // lists aligned: with keys [a,b,c], removing b drops avatar 1.
            mAvatars.remove(mKeys.indexOf(key));
            mKeys.remove(key);
            mValues.remove(key);
        }
    }

    public void putAll(CustomHashMap customHashMap) {
        for (String key : customHashMap.getKeys()) {
            // Copies keys and values in the source's order; avatars are not copied.
            put(key, customHashMap.getTagName(key));
        }
    }

    public void putAllUser(CustomHashMap customHashMap) {
        List<String> keys = customHashMap.getKeys();
        for (int i = 0; i < keys.size(); i++) {
            // Avatars are taken by position i, so they follow the source's key order.
            putUser(keys.get(i), customHashMap.getTagName(keys.get(i)), customHashMap.getUserAvatar(i));
        }
    }

    public int size() {
        // Counts the map, which holds one entry per key in mKeys.
        return mValues.size();
    }

    /**
     * 清空
     */
    public void clear() {
        mKeys.clear();
        mValues.clear();
        mAvatars.clear();
    }

    public List<String> getKeys() {
        // Returns the live list; changes through it bypass the value map and avatars.
        return mKeys;
    }

    public HashMap<String, String> getValuse() {
        return mValues;
    }

    public List<String> getAvatars() {return mAvatars; }

    public void destory() {
        // After this call, every method that touches the collections throws a
        // NullPointerException.
        mAvatars = null;
        mKeys = null;
        mValues = null;
    }
}
