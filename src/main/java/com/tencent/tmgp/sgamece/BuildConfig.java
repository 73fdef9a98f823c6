package com.tencent.tmgp.sgamece;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.tencent.tmgp.sgamece";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "11.10.1.5";
    public static final int VERSION_CODE = 1110010501;
}
