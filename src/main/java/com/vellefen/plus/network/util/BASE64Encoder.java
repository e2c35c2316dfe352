package com.vellefen.plus.network.util;

import android.util.Base64;

public class BASE64Encoder {

    /**
     * Standard Base64 on one line, with padding.
     */
    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
