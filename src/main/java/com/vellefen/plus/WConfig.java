package com.vellefen.plus;

/**
 * Compile-time switches for debug logging, the debug server and release mode, plus the version
 * number for the white-theme upgrade.
 */
public class WConfig
{
    /** 调试标识，上线后必须设为false */
    public static final boolean DEBUG_LOG = false;
    /** 使用debug服务器 */
    public static final boolean DEBUG_SERVER = false;

    /** 发布版 */
    private static final boolean RELEASE = true;

    /** 第二次升级的白色主题版本 */
    public static final int NEW_WHITE_VER = 2;

}
