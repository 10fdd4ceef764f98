package com.eldero.health;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.eldero.health";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "CSPGY";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "3.0";
  public static final String FROM = "蒲公英";
}
