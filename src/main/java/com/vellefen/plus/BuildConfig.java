package com.vellefen.plus;

/**
 * The build's constants, as the Android build would generate them; the version matches the
 * manifest.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.vellefen.plus";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
