/*
 * Loads three parallel resource arrays, emoticon keys, image names and small-image names, into
 * lists where one index links a key to both names. ContentRendering.convetExpression resolves a
 * key's value to a drawable name. The singleton is built from the Context given to the first
 * getInstance call; later arguments are ignored.
 */
package com.vellefen.plus.util;

import android.content.Context;

import com.vellefen.plus.R;

import java.util.ArrayList;
import java.util.List;

public class ExpressionList {
    private static ExpressionList mInstance;

    public static ExpressionList getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ExpressionList(context);
        }
        return mInstance;
    }

    private List<String> mKey;
    private List<String> mValue;
    private List<String> mValue_s;

    public ExpressionList(Context context) {
        String[] key = context.getResources().getStringArray(R.array.expression_key);
        String[] value = context.getResources().getStringArray(R.array.expression_value);
        String[] value_s = context.getResources().getStringArray(R.array.expression_value_s);
        mKey = new ArrayList<>();
        mValue = new ArrayList<>();
        mValue_s = new ArrayList<>();
        // Stops at the shortest array and skips any entry whose key or value already appeared,
        // keeping the first occurrence and the three lists aligned.
        for (int i = 0; i < key.length && i < value.length && i < value_s.length; i++) {
            if (mKey.indexOf(key[i]) == -1 && mValue.indexOf(value[i]) == -1) {
                mKey.add(key[i]);
                mValue.add(value[i]);
                mValue_s.add(value_s[i]);
            }
        }
    }

    /**
     * 添加
     */
    public void add(String key, String value) {
        // Checks only the key; the small name is derived, e.g. "smile" becomes "smile_s".
        if (mKey.indexOf(key) == -1) {
            mKey.add(key);
            mValue.add(value);
            mValue_s.add(value + "_s");
        }
    }

    /**
     * 获取表情图片显示名
     */
    public String getValue(String key) {
        String result = "";
        // Unknown keys give ""; the lookup scans mKey linearly, twice on a hit.
        if (mKey.indexOf(key) != -1) {
            result = mValue.get(mKey.indexOf(key));
        }
        return result;
    }

    /**
     * 获取表情图片显示名
     */
    public String getValue_s(String key) {
        String result = "";
        if (mKey.indexOf(key) != -1) {
            result = mValue_s.get(mKey.indexOf(key));
        }
        return result;
    }

    /**
     * 返回表情key列表
     */
    public List<String> getKeyList() {
        // Returns the live list, not a copy.
        return mKey;
    }

    /**
     * 返回表情图片显示名列表
     */
    public List<String> getValueList() {
        return mValue;
    }

    /**
     * 获取表情列表大小
     */
    public int size() {
        return mKey.size();
    }
}
