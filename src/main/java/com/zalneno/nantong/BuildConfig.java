package com.zalneno.nantong;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.zalneno.nantong";
  public static final String BUILD_TYPE = "NTRelease";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "5.0.12";
}
