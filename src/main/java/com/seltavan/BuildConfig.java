package com.seltavan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.seltavan.itslearningintapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "itslearningintapp";
  public static final int VERSION_CODE = 140818;
  public static final String VERSION_NAME = "2.11.1";
  public static final String SYNC_ACCOUNT_NAME = "seltavan";
  public static final String SYNC_ACCOUNT_TYPE = "seltavan.com";
  public static final String SYNC_AUTHORITY = "com.seltavan.itslearningintapp.provider";
}
