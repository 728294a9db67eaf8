package com.samsung.multiscreen.msf20;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.samsung.smartviewad";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "frame";
  public static final int VERSION_CODE = 2018083056;
  public static final String VERSION_NAME = "2.1.0.107";
  public static final boolean showTrackpadSetting = false;
  public static final boolean isBllingClientEnabled = false;
  public static final boolean isRelease = true;
}
