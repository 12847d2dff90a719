package com.zalrotro.schoolboybattle;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalrotro.schoolboybattle";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fordeploy";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "0.92";
}
