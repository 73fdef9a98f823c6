package com.belmeno.mgpa.turborx;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String MODULE_NAME = "TurboRx";

  public static final String LIBRARY_PACKAGE_NAME = "com.belmeno.mgpa.turborx";

  public static final String BUILD_TYPE = "release";

  public static final String BUILD_TIME = "20250806";

  public static final int VERSION_CODE = 101;

  public static final String VERSION_NAME = "1.0.1";

  public static final String PRODUCT_NAME = "TGPA";
}
