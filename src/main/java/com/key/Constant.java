package com.key;

import android.os.Environment;

/**
 * Shared constants of the app.
 */
public class Constant {

    /**
     * The message a provider reports when a page comes back empty; WPListView recognises it and
     * shows no footer notice.
     */
    public static final String ERROR_NO_DATA = "ERROR_NO_DATA";

    public static final String SD_PATH = Environment.getExternalStorageDirectory().getPath() + "/";

    /**
     * Where taken and saved pictures go.
     */
    public static final String PICTURE_PATH = SD_PATH + "DCIM/Camera/";

    /**
     * The download page of the app, shared in invitations.
     */
    public static final String WEICOPLUS_URL = "http://plus.vellefen.example/";
}
