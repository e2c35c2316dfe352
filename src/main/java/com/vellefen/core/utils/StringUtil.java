package com.vellefen.core.utils;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The common string helpers, plus those that need the app's resources.
 */
public class StringUtil extends com.vellefen.lightroom.core.util.StringUtil {

    public static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Drops the characters outside the Basic Multilingual Plane, where the emoji lie.
     */
    public static String removeEmoji(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (!Character.isSurrogate(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The string array resource of that name, or null when the app has none.
     */
    public static String[] localizedStringArray(String name, Context context) {
        int id = context.getResources().getIdentifier(name, "array", context.getPackageName());
        return id == 0 ? null : context.getResources().getStringArray(id);
    }
}
