package com.samsung.account.sdk.util;

/**
 * 
 * The SDK's log: hands each message to the SamsungSDKLogger the app has set, and drops it while
 * none is set.
 */


public final class Logger {

	private static SamsungSDKLogger sInstance = null;

	private Logger() {
	}

	public static void setInstance(SamsungSDKLogger logger) {
		sInstance = logger;
	}

	public static void d(String tag, String info) {
		SamsungSDKLogger logger = sInstance;
		if (logger != null) {
			logger.d(tag, info);
		}
	}

	public static void i(String tag, String string) {
		SamsungSDKLogger logger = sInstance;
		if (logger != null) {
			logger.i(tag, string);
		}
	}

	public static void e(String tag, String string) {
		SamsungSDKLogger logger = sInstance;
		if (logger != null) {
			logger.e(tag, string);
		}
	}

	public static void e(String tag, String string, Exception e) {
		SamsungSDKLogger logger = sInstance;
		if (logger != null) {
			logger.e(tag, string, e);
		}
	}
}
