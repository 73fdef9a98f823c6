package com.belmeno.mgpa.bilink;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.belmeno.mgpa.bilink";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 204;
  public static final String VERSION_NAME = "2.0.4";
  // Field from default config.
  public static final String BUILD_TIME = "20250822092944";
}
