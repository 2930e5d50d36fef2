package com.melnovo.morning;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.hermes.gp.sn";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "GP";
  public static final int VERSION_CODE = 94598;
  public static final String VERSION_NAME = "2.7.18";
}
