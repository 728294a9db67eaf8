/*
 * Static shortcuts to the application's resources. They read from a context that
 * UtilsContextMaintainer.update sets, and any call before that dereferences null. Two typefaces
 * are loaded from assets on first request and kept in static fields for reuse.
 */
package com.samsung.smartview.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public final class ResourceUtils {

	private static final String REGULAR_TYPEFACE_PATH = "fonts/Roboto-Regular.ttf";

	private static final String LIGHT_TYPEFACE_PATH = "fonts/Roboto-Light.ttf";

	/**
	 * Package-private so that only classes in this package, such as UtilsContextMaintainer, assign
	 * it.
	 */
	static volatile Context context;

	private static Typeface regularTypeface;

	private static Typeface lightTypeface;

	private ResourceUtils() {
		throw new AssertionError("You can't create instance of this class.");
	}

	public static CharSequence getText(int sId) {
		return context.getText(sId);
	}

	public static String getString(int sId) {
		// Id 0 means no resource, so it returns an empty string instead of calling into Resources.
		return (sId == 0) ? "" : context.getString(sId);
	}

	public static String[] getStringArray(int resArray) {
		return context.getResources().getStringArray(resArray);
	}

	public static int[] getIntArray(int resArray) {
		return context.getResources().getIntArray(resArray);
	}

	public static int getDimension(int resId) {
		return context.getResources().getDimensionPixelSize(resId);
	}

	public static int getInteger(int resId) {
		return context.getResources().getInteger(resId);
	}

	public static int getColor(int resId) {
		return context.getResources().getColor(resId);
	}

	public static ColorStateList getColorStateList(int resId) {
		return context.getResources().getColorStateList(resId);
	}

	public static Configuration getConfiguration() {
		return context.getResources().getConfiguration();
	}

	public static Drawable getDrawable(int resId) {
		return context.getResources().getDrawable(resId);
	}

	public static Resources getResources() {
		return context.getResources();
	}

	public static float pixelRatio() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Density relative to the 160 dpi baseline: a 480 dpi screen gives 3.0, and a 160 dpi
		// screen gives 1.0.
		float pixelRatio = ((float) metrics.densityDpi) / DisplayMetrics.DENSITY_DEFAULT;

		return pixelRatio;
	}

	public static String getString(String resourceName) {
		Resources res = context.getResources();
		// Looks up a string by its resource name at run time. getIdentifier returns 0 for an
		// unknown name, which yields an empty string.
		int resId = res.getIdentifier(resourceName, "string",
				context.getPackageName());
		String value = (resId != 0) ? res.getString(resId) : "";
		return value;
	}


	public static Typeface getRegularTypeFace(){
		// Created on the first call and reused afterwards, so the asset is read only while the
		// field is still null.
		if(regularTypeface == null) {
			regularTypeface = Typeface.createFromAsset(context.getAssets(), REGULAR_TYPEFACE_PATH);
		}
        return regularTypeface;
	}

	public static Typeface getLightTypeFace(){
		if(lightTypeface == null) {
			lightTypeface = Typeface.createFromAsset(context.getAssets(), LIGHT_TYPEFACE_PATH);
		}
		return lightTypeface;
	}

}
