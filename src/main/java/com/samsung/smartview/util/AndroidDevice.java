/*
 * Detects and caches the device's capabilities: phone or tablet form factor, two flags read from
 * system properties, a view-support flag derived from them, infrared emitter presence, and a
 * random identifier. The constructor probes the hardware only when the preferences file lacks the
 * was-inited flag. After probing, it writes every value back, so later instances load them from
 * preferences instead of running shell commands again. All values are set during construction and
 * then only read through plain getters.
 */
package com.samsung.smartview.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.ConsumerIrManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AndroidDevice implements AndroidDeviceConstants {
	
	private static final String CLASS_NAME = AndroidDevice.class.getSimpleName();
	
	private static final Logger logger = Logger.getLogger(AndroidDevice.class.getName());
	
	/**
	 * Smallest-width threshold in dp; a tablet needs this together with a large screen-size
	 * bucket.
	 */
	private static final int SMALLEST_SCREEN_WIDTH_SIZE_LARGE = 600;
	
	private volatile AndroidDeviceType deviceType;

	private volatile boolean isSupportTrustZone;

	private volatile boolean isSupportDPlayer;

	private volatile boolean isSupportView;
	
	private volatile boolean isIrSupport;

	private volatile String uuid;
	
	/**
	 * Mirrors the stored flag; firstInitialization sets it true before saving, so the next
	 * construction takes the load path.
	 */
	private boolean wasInited;

	private Context context;
	
	private SharedPreferences preferences;

	/**
	 * Package-private, so instances come from the single holder in CompatibilityUtils. It keeps
	 * the application context rather than the caller's, then fills every field before returning.
	 */
	AndroidDevice(Context context) {
		this.context = context.getApplicationContext();
		initializeDeviceInfo();
	}

	public AndroidDeviceType getDeviceType() {
		return deviceType;
	}

	public boolean isSupportTrustZone() {
		return isSupportTrustZone;
	}

	public boolean isSupportView() {
		return isSupportView;
	}
	
	public boolean isSupportIr() {
		return isIrSupport;
	}

	public String getDeviceId() {
		return uuid;
	}

	private void initializeDeviceInfo() {
		logger.entering(CLASS_NAME, "initializeDeviceInfo");

		// Same file name as Constants.Preferences.COMPANION_PREFERENCES, so both open the same
		// preferences file.
		preferences = context.getSharedPreferences("companion_preferences", Context.MODE_PRIVATE);
		wasInited = preferences.getBoolean(PREFERENCE_KEY_WAS_INITED, false);

		if (wasInited == false) {
			// On the first run it probes and then persists; this order matters because saving
			// reads the fields the probe just set.
			firstInitialization();
			saveParamsToPreference();

		} else {
			loadParamsFromPreference();
		}
	}

	private void firstInitialization() {
		logger.entering(CLASS_NAME, "firstInitialization");

		wasInited = true;
		deviceType = getDeviceTypeParam();
		isSupportTrustZone = getSupportTrustZoneParam();
		isSupportDPlayer = getSupportDPlayerParam();
		isSupportView = getSupportViewParam();
		isIrSupport = getIrSupportParam();
		uuid = getDeviceUuidParam();
	}

	private void saveParamsToPreference() {
		logger.entering(CLASS_NAME, "saveParamsToPreference");

		SharedPreferences.Editor editor = preferences.edit();
		// Stored with name(), not toString(), because loadParamsFromPreference parses it with
		// valueOf; the lowercase label from toString would make valueOf throw.
		editor.putString(PREFERENCE_KEY_DEVICE_TYPE, deviceType.name());
		editor.putBoolean(PREFERENCE_KEY_IS_SUPPORT_TRUST_ZONE, isSupportTrustZone);
		editor.putBoolean(PREFERENCE_KEY_IS_SUPPORT_DPLAYER, isSupportDPlayer);
		editor.putBoolean(PREFERENCE_KEY_IS_SUPPORT_VIEW, isSupportView);
		editor.putBoolean(PREFERENCE_KEY_IS_SUPPORT_IRDA, isIrSupport);
		editor.putString(PREFERENCE_DEVICE_UUID, uuid);
		editor.putBoolean(PREFERENCE_KEY_WAS_INITED, wasInited);

		// commit() writes synchronously, so the stored values are in place before the constructor
		// returns.
		editor.commit();
	}

	private void loadParamsFromPreference() {

		logger.entering(CLASS_NAME, "loadParamsFromPreference");

		// A missing key falls back to PHONE.
		deviceType = AndroidDeviceType.valueOf(preferences.getString(PREFERENCE_KEY_DEVICE_TYPE, AndroidDeviceType.PHONE.name()));
		isSupportTrustZone = preferences.getBoolean(PREFERENCE_KEY_IS_SUPPORT_TRUST_ZONE, false);
		isSupportDPlayer = preferences.getBoolean(PREFERENCE_KEY_IS_SUPPORT_DPLAYER, false);
		isSupportView = preferences.getBoolean(PREFERENCE_KEY_IS_SUPPORT_VIEW, false);
		isIrSupport = preferences.getBoolean(PREFERENCE_KEY_IS_SUPPORT_IRDA, false);
		// Null only when the file has the inited flag but no identifier.
		uuid = preferences.getString(PREFERENCE_DEVICE_UUID, null);
	}

	private AndroidDeviceType getDeviceTypeParam() {
		// Both conditions are needed: a large layout with smallestScreenWidthDp 600 gives TABLET,
		// while a large layout at 540dp, or any normal layout, gives PHONE.
		return (((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
				&& context.getResources().getConfiguration().smallestScreenWidthDp >= SMALLEST_SCREEN_WIDTH_SIZE_LARGE) ? AndroidDeviceType.TABLET : AndroidDeviceType.PHONE;
	}

	private boolean getSupportTrustZoneParam() {

		logger.entering(CLASS_NAME, "getSupportTrustZoneParam");

		String value = getPropertyValue(PROP_TRUSTZONE);

		// Only a case-insensitive exact match counts, and the empty string from a failed read
		// gives false. It also writes the field, so a later call from getSupportViewParam
		// refreshes it.
		isSupportTrustZone = "tz".equalsIgnoreCase(value);

		logger.config("getSupportTrustZoneParam: " + String.valueOf(isSupportTrustZone));
		return isSupportTrustZone;
	}
	
	private boolean getSupportDPlayerParam() {

		logger.entering(CLASS_NAME, "getSupportDPlayerParam");

		String value = getPropertyValue(PROP_DPLAYER);

		// the misspelled value is accepted as well
		isSupportDPlayer = value != null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("ture"));

		logger.config("getSupportDPlayerParam: " + String.valueOf(isSupportDPlayer));
		return isSupportDPlayer;
	}

	private boolean getIrSupportParam() {
		
		logger.entering(CLASS_NAME, "getIrSupportParam");
		
		// API 19 and later ask ConsumerIrManager; older releases fall back to the service, sysfs
		// and feature-list checks.
		return Build.VERSION.SDK_INT >= 19 ? isIRSupportedKitKat() : isIRSupportedJellyBean();
	}

	private boolean isIRSupportedJellyBean() {
		boolean isIRSender = false;
		
		// All three checks must pass: the named system service exists, the sysfs node exists, and
		// the package manager's feature list contains PROP_IRDA. The scan stops at the first
		// matching line.
		if (context.getSystemService("irda") != null) {
			try {
				if (!new File("/sys/class/sec/sec_ir/ir_send").exists()) {
					return false;
				}
			} catch (Exception e) {
				return false;
			}

			Process process = null;
			BufferedReader reader = null;

			try {
				process = Runtime.getRuntime().exec(DEVICE_FEATURES_LIST);

				if (process != null) {
					reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					String line = reader.readLine();

					while (line != null) {
						logger.info("getPropertyValue: " + line);
						if (line.contains(PROP_IRDA)) {
							isIRSender = true;
							break;
						}
						line = reader.readLine();
					}
				}
			} catch (IOException e) {
				logger.logp(Level.SEVERE, CLASS_NAME, "getIrSupportParam", "isIRSender", e);
			} finally {
				// Destroys the child process and closes the reader whether the read succeeded or
				// failed.
				if (process != null) process.destroy();
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						logger.logp(Level.SEVERE, CLASS_NAME, "getIrSupportParam", "isIRSender", e);
					}
				}
			}
		}

		return isIRSender;
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private boolean isIRSupportedKitKat() {
		ConsumerIrManager irManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
		// No service means no emitter.
		return irManager != null ? irManager.hasIrEmitter() : false;
	}

	private String getDeviceUuidParam() {
		// A new random value per install; it lasts because saveParamsToPreference stores it and
		// later runs load it instead of generating another.
		String uuId = UUID.randomUUID().toString();
		return uuId;
	}

	private boolean getSupportViewParam() {
		logger.entering(CLASS_NAME, "getSupportViewParam");

		// The manufacturer must match first. Then evaluation short-circuits: the DPlayer property
		// is read only when the trust zone check is false, and the SDK check only when both are
		// false. Any release at or above ICE_CREAM_SANDWICH passes the second part on its own.
		boolean isViewSupported = Build.MANUFACTURER.toUpperCase().contains("SAMSUNG") &&
				(getSupportTrustZoneParam() || getSupportDPlayerParam() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
		
		logger.config("isViewSupported: " + String.valueOf(isViewSupported));
		return isViewSupported;
	}

	private String getPropertyValue(String propertyKey) {

		logger.config("getPropertyValue: " + propertyKey);

		String result = "";
		Process process = null;
		BufferedReader reader = null;
		try {

			// Runs propertyKey as a shell command and keeps only the first output line. No output
			// or an IOException yields an empty string, never null.
			process = Runtime.getRuntime().exec(propertyKey);
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			result = reader.readLine();
			if (result == null) {
				result = "";
			}
		} catch (IOException e) {
			logger.logp(Level.SEVERE, CLASS_NAME, "getPropertyValue", "IOException", e);
		} finally {
			if (process != null) {
				process.destroy();
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					logger.log(Level.SEVERE, "getPropertyValue", e);
				}
			}
		}

		logger.config("getPropertyValue: " + result);
		return result;
	}
}
