package com.vellefen.plus;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.vellefen.plus";
    public static final int VERSION_CODE = 413;
    public static final String VERSION_NAME = "4.1.3";
    public static final String BUILD_TYPE = "_360";
    public static final String FLAVOR = "";
}
