package com.tencent.tgp.wzry.gameplugin;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.tencent.tgp.wzry.gameplugin";
  public static final String BUILD_TYPE = "debug";
}
