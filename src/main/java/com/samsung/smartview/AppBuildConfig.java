package com.samsung.smartview;

/**
 * Class for build configuration settings.
 */
public final class AppBuildConfig {
     /**
      * Not final, so any code may switch it at runtime. It is off by default.
      */
     public static boolean DEBUG = false;

    /**
     * Instances of build config shouldn't be created, so private constructor.
     */
    private AppBuildConfig() {
    }
}
