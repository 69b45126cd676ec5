package com.jalrorex.data;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.jalrorex.data";
  public static final String BUILD_TYPE = "release";
  // Field from product flavor: standard
  public static final String FLAVOR_brand = "standard";
  // Field from product flavor: payanywhere
  public static final String FLAVOR_nab = "payanywhere";
  public static final String FLAVOR = "standardPayanywhere";
  public static final boolean useOkHttp = true;
  public static final long netDelay = 0L;
  public static final boolean securityBuild = false;
  public static final boolean isSandbox = false;
  public static final String cloudMessagingBrand = "pa";
  public static final boolean isPilot = false;
}
