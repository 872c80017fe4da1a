package com.selmelia.weike.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selmelia.weike.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "weike";
  public static final int VERSION_CODE = 184;
  public static final String VERSION_NAME = "9.13.10";
}
