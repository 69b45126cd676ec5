package com.jalrorex.paymentengine;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.jalrorex.paymentengine";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "standardPayanywhere";
  public static final String FLAVOR_brand = "standard";
  public static final String FLAVOR_nab = "payanywhere";
  public static final boolean isNorth = false;
  public static final boolean isPilot = false;
  public static final boolean isSandbox = false;
  public static final boolean doProductionRKI = true;
  public static final String BUILD_NUMBER = "14805";
}
