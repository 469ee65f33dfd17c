package com.fennovel.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fennovel.schoolCare";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "schoolCare";
  public static final int VERSION_CODE = 210;
  public static final String VERSION_NAME = "2.1.0";
  public static final boolean DEBUG_LOG = false;
}
