package com.evdelix.channel_base;

/**
 * Automatically generated file. DO NOT MODIFY
 */
@SuppressWarnings("ALL")
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.evdelix.channel_base";
  public static final String BUILD_TYPE = "debug";
  @Deprecated
  public static final String APPLICATION_ID = "com.evdelix.channel_base";
  public static final String FLAVOR = "uc";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
