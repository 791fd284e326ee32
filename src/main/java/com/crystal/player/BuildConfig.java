package com.crystal.player;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final String APPLICATION_ID = "com.crystal.player";

  public static final String BUILD_TYPE = "debug";

  public static final String VERSION_NAME = "3.0.6";

  public static final int VERSION_CODE = 22;

  public static final boolean LEGACY_UPGRADE = true;

  public static final String MANUFACTURER_HINT = "Linux:OpenJDK 64-Bit Server VM";

  public static final String DIAGNOSTICS_URL = "https://diagnostics.example/v1/reports";
}
