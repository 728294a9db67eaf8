package com.pv.twonky;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.pv.twonky";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "standardVanilla";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "8.5-9-Samsung";
  // Fields from product flavor: version
  public static final String FLAVOR_version = "standard";
  // Fields from product flavor: abi
  public static final String FLAVOR_abi = "vanilla";
}
