/*
 * Static helpers: a device check that compares ints against enum ordinals, and a measure of how
 * far the current time lies inside a timestamp range.
 */
package com.samsung.smartview.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.logging.Logger;

public final class CompanionUtils {

	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	private static final String CLASS_NAME = CompanionUtils.class.getSimpleName();
	private static final Logger LOGGER = Logger.getLogger(CompanionUtils.class.getName());

	private CompanionUtils() {
		throw new AssertionError("You can't create instance of this class.");
	}

	public static boolean isDevice14TV(int deviceType, int modelYear) {
		// Compares raw ints with enum ordinals, so the order of the constants is part of the
		// contract. DEVICE_2014 has ordinal 4, so every later year passes, and inserting a
		// constant before it shifts the threshold.
		return deviceType == DEVICE_TYPE.DEVICE_TV.ordinal() && modelYear >=DEVICE_MODEL_YEAR.DEVICE_2014.ordinal();
	}

	private static long convertStringToMillis(String date){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
		// Stays 0, the epoch, when the text does not match DATE_FORMAT.
		long millis = 0;
		try {
			millis = simpleDateFormat.parse(date).getTime();
		} catch (ParseException e) {
			LOGGER.throwing(CLASS_NAME, "convertStringToMillis", e);
		}
		return millis;
	}

	public static int getProgress(String startDate, String finishDate) {
		final long startTime = convertStringToMillis(startDate);

		final long endTime = convertStringToMillis(finishDate);

		int progress = 0;
		// Nonzero only while the current time is in [start, end). For example, start 10:00:00 and
		// now 10:00:05 give 5000, elapsed milliseconds rather than a percentage. Outside the
		// range, or when the end fails to parse, the result is 0.
		if (startTime <= System.currentTimeMillis() && System.currentTimeMillis() < endTime) {
			progress = (int) (System.currentTimeMillis() - startTime);
		}
		return progress;
	}

	public enum TimeLineCategories {
		// @formatter:off
		MAX_PROGRESS,
		CURRENT_PROGRESS
		// @formatter:on
	}

	public enum DEVICE_TYPE {
		DEVICE_TV,
		DEVICE_BD
	}

	public enum DEVICE_MODEL_YEAR {
		DEVICE_2010,
		DEVICE_2011,
		DEVICE_2012,
		DEVICE_2013,
		DEVICE_2014,
		DEVICE_2015_ORSAY,
		DEVICE_2015_TIZEN,
		DEVICE_2016_ORSAY,
		DEVICE_2016_TIZEN,
		DEVICE_2017_ORSAY,
		DEVICE_2017_TIZEN,
		DEVICE_2018_TIZEN,
		DEVICE_2019_TIZEN,
		DEVICE_2020_TIZEN
	}

}
