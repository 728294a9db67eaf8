/*
 * Gives global access to one lazily created AndroidDevice and to form-factor checks built on it.
 * The holder class builds the instance on the first getDevice call, using whatever context is set
 * at that moment, so UtilsContextMaintainer.update must run first.
 */
package com.samsung.smartview.util;

import android.content.Context;
import android.os.Build;

import java.util.logging.Logger;

public final class CompatibilityUtils {

	private static final Logger logger = Logger.getLogger(CompatibilityUtils.class.getName());
	public static volatile Context context;

	public static boolean isSamsungDevice() {
		return Build.MANUFACTURER.toLowerCase().contains("samsung");
	}

	private CompatibilityUtils() {
		throw new AssertionError("You can't create instance of this class.");
	}

	public static boolean isTablet() {
		return getDevice().getDeviceType() == AndroidDeviceType.TABLET;
	}

	public static boolean isPhone() {
		return getDevice().getDeviceType() == AndroidDeviceType.PHONE;
	}

	public static AndroidDevice getDevice() {
		logger.entering(CompatibilityUtils.class.getSimpleName(), "getMultiScreenDevice");
		return AndroidDeviceHolder.INSTANCE;
	}

	private static final class AndroidDeviceHolder {
		/**
		 * Built once; later context updates do not rebuild it, and a null context here makes the
		 * constructor fail.
		 */
		private static final AndroidDevice INSTANCE = new AndroidDevice(context);
	}
}
