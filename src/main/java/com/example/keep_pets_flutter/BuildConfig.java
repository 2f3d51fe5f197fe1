package com.example.keep_pets_flutter;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.upasserby.floatclock";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 6187;
  public static final String VERSION_NAME = "2.3.7";
}
