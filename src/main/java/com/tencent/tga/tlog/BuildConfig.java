package com.tencent.tga.tlog;

public final class BuildConfig {

    public final static boolean DEBUG = true;

    public final static String BUILD_TYPE = "debug";

    public final static String LIBRARY_PACKAGE_NAME = "com.tencent.tga.tlog";
}
