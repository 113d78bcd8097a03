package com.fenvoza.mta.amadeus;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.fenvoza.mta.amadeus";
  public static final String BUILD_TYPE = "Amadeus";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 31;
  public static final String VERSION_NAME = "3.0.0";
}
