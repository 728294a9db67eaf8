/*
 * Sets the shared application context for CompatibilityUtils and ResourceUtils; call it before
 * either class is used.
 */
package com.samsung.smartview.util;

import android.content.Context;

public final class UtilsContextMaintainer {

	private UtilsContextMaintainer() {
	};

	public static void update(Context context) {
		CompatibilityUtils.context = context.getApplicationContext();
		ResourceUtils.context = context.getApplicationContext();
	}
}
