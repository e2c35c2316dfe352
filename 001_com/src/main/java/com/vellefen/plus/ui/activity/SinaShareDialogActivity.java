package com.vellefen.plus.ui.activity;

import android.app.Activity;

/**
 * The dialog that shares a text to Sina Weibo; its callers use the longest status it takes.
 */
public class SinaShareDialogActivity extends Activity {

    /**
     * As Utils.getContentCount counts the text.
     */
    public static final int MAX_SIZE = 140;
}
