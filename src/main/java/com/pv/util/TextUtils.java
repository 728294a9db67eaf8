package com.pv.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TextUtils {
	private TextUtils() {
	}

	/**
	 * @param string any String (can be null)
	 * @return null if the string is empty or null, otherwise the string
	 */
	public static String toNullIfEmpty(String string) {
		return string == null || string.length() == 0 ? null : string;
	}

	/**
	 * @param string any String (can be null)
	 * @return an empty string if the string is null, otherwise the string
	 */
	public static String toEmptyIfNull(String string) {
		return string == null ? "" : string;
	}
	
	/**
	 * @param string any String (can be null)
	 * @return true if null or empty, otherwise false
	 */
	public static boolean isEmpty(String string) {
		return string == null || string.length() == 0;
	}

	/**
	 * Determines whether two strings are equal. `null` and `""` are treated as equal.
	 * 
	 * @param s1
	 *            a String
	 * @param s2
	 *            a String
	 * @return TRUE if the two strings are equal
	 */
	public static boolean areEqual(String s1, String s2) {
		// null and "" compare equal, so areEqual(null, "") is true.
		return toEmptyIfNull(s1).equals(toEmptyIfNull(s2));
	}

	/**
	 * @param string
	 *            throws IllegalArgumentException if the string is empty
	 */
	public static void checkString(String string) {
		if (string.length() == 0) { throw new IllegalArgumentException("empty string"); }
	}
	
	/**
	 * @param string
	 * @param i the multiplier
	 * @return the string's hash code multiplied by i, but 0 if the string is null or empty
	 */
	public static int hashCode(String string, int i) {
		// The product wraps on int overflow.
		return string == null || string.length() == 0 ? 0 : string.hashCode()*i;
	}
	
	/**
	 * An empty array gives "". Elements go through toString, so null becomes "null" and nested
	 * arrays are expanded.
	 */
	public static <T> String separate(T[] array, String join) {
		boolean first = true;
		StringBuilder builder = new StringBuilder();
		for (T i: array) {
			if (!first) {
				builder.append(join);
			}
			builder.append(toString(i));
			first = false;
		}
		return builder.toString();
	}
	
	public static String separate(Iterable<?> array, String join) {
		boolean first = true;
		StringBuilder builder = new StringBuilder();
		for (Object i: array) {
			if (!first) {
				builder.append(join);
			}
			builder.append(toString(i));
			first = false;
		}
		return builder.toString();
	}

	public static String separate(boolean[] array, String join) {
		boolean first = true;
		StringBuilder builder = new StringBuilder();
		for (boolean i: array) {
			if (!first) {
				builder.append(join);
			}
			builder.append(i);
			first = false;
		}
		return builder.toString();
	}

	public static String separate(byte[] array, String join) {
		boolean first = true;
		StringBuilder builder = new StringBuilder();
		for (byte i: array) {
			if (!first) {
				builder.append(join);
			}
			builder.append(i);
			first = false;
		}
		return builder.toString();
	}

	public static String separate(char[] array, String join) {
		boolean first = true;
		StringBuilder builder = new StringBuilder();
		for (char i: array) {
			if (!first) {
				builder.append(join);
			}
			builder.append(i);
			first = false;
		}
		return builder.toString();
	}

	public static String separate(short[] array, String join) {
		boolean first = true;
		StringBuilder builder = new StringBuilder();
		for (short i: array) {
			if (!first) {
				builder.append(join);
			}
			builder.append(i);
			first = false;
		}
		return builder.toString();
	}

	public static String separate(int[] array, String join) {
		boolean first = true;
		StringBuilder builder = new StringBuilder();
		for (int i: array) {
			if (!first) {
				builder.append(join);
			}
			builder.append(i);
			first = false;
		}
		return builder.toString();
	}

	public static String separate(long[] array, String join) {
		boolean first = true;
		StringBuilder builder = new StringBuilder();
		for (long i: array) {
			if (!first) {
				builder.append(join);
			}
			builder.append(i);
			first = false;
		}
		return builder.toString();
	}

	public static String separate(float[] array, String join) {
		boolean first = true;
		StringBuilder builder = new StringBuilder();
		for (float i: array) {
			if (!first) {
				builder.append(join);
			}
			builder.append(i);
			first = false;
		}
		return builder.toString();
	}

	public static String separate(double[] array, String join) {
		boolean first = true;
		StringBuilder builder = new StringBuilder();
		for (double i: array) {
			if (!first) {
				builder.append(join);
			}
			builder.append(i);
			first = false;
		}
		return builder.toString();
	}

	public static String toString(Object obj) {
		if (obj == null) {
			return "null";
		}
		// Arrays are rendered in braces, for example int[]{1, 2} as "{1, 2}". Nested arrays
		// recurse, for example "{{1, 2}, null}".
		if (obj.getClass().isArray()) {
			if (obj instanceof boolean[]) {
				return "{" + separate((boolean[]) obj, ", ") + "}";
			}
			if (obj instanceof byte[]) {
				return "{" + separate((byte[]) obj, ", ") + "}";
			}
			if (obj instanceof short[]) {
				return "{" + separate((short[]) obj, ", ") + "}";
			}
			if (obj instanceof char[]) {
				return "{" + separate((char[]) obj, ", ") + "}";
			}
			if (obj instanceof int[]) {
				return "{" + separate((int[]) obj, ", ") + "}";
			}
			if (obj instanceof long[]) {
				return "{" + separate((long[]) obj, ", ") + "}";
			}
			if (obj instanceof float[]) {
				return "{" + separate((float[]) obj, ", ") + "}";
			}
			if (obj instanceof double[]) {
				return "{" + separate((double[]) obj, ", ") + "}";
			}
			return "{" + separate((Object[]) obj, ", ") + "}";
		}
		return obj.toString();
	}

	public static long parseDuration(String duration) {
		Date d = null;
		// Formats are tried from most to fewest fields. "01:02:03" fails the first format, since
		// no '.' follows, and matches "HH:mm:ss", giving 3723000 ms.
		String[] formats = { "HH:mm:ss.SSS", "HH:mm:ss", "mm:ss.SSS", "mm:ss" };
		for (String format : formats) {
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
			// In UTC, getTime() of a parsed time of day equals its length in milliseconds.
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				d = sdf.parse(duration);
				break;
			} catch (ParseException e) {
				// try next format
			}
		}
		long ret= 0;
		if (d == null) {
			try {
				// Input that matches no format is read as plain milliseconds, for example "1500"
				// gives 1500.
				ret = Long.parseLong(duration);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Not a valid duration");
			}
		} else {
			ret = d.getTime();
		}
		return ret;
	}
	
	/**
	 * Determines whether a version is at least equal to a given version.
	 * Neither version string may start with a non-digit character!
	 * That means "v.2.3" is illegal but "2.3final" is ok.
	 * 
	 * @param requiredVersion the required version
	 * @param checkedVersion the checked version
	 * @return true if the checked version is at least equal to the required version, else false
	 */
	public static boolean isVersionAtLeast(String requiredVersion, String checkedVersion){
		if ((requiredVersion == null)
				|| (checkedVersion == null)) {
			return false;
		}
		requiredVersion = requiredVersion.trim();
		checkedVersion = checkedVersion.trim();

		if (isEmpty(requiredVersion)
				|| isEmpty(checkedVersion)) {
			return false;
		}

		// Runs of non-digits become '_'. "2.3final" becomes "2_3_", which splits into ["2", "3"]
		// because trailing empty parts are dropped. A leading non-digit gives an empty first part,
		// which fails parseInt and returns false.
		requiredVersion = requiredVersion.replaceAll("\\D+", "_");
		checkedVersion = checkedVersion.replaceAll("\\D+", "_");

		String[] versionPartsStrings	= requiredVersion.split("_");
		String[] checkedVersionPartsStrings	= checkedVersion.split("_");

		// Input with no digits, such as ".", becomes "_", and splitting it yields an empty array.
		if (versionPartsStrings.length == 0
				|| checkedVersionPartsStrings.length == 0) {
			return false;
		}

		// Only the required parts are compared. A missing checked part counts as 0, and extra
		// checked parts are ignored. So required "1.2" passes "1.2.1", but required "1.2.1" fails
		// "1.2".
		for (int i = 0; i < versionPartsStrings.length; i++) {

			int versionPart = 0;
			int checkedVersionPart = 0;
			try {
				if (i < versionPartsStrings.length) {
					versionPart = Integer.parseInt(versionPartsStrings[i]);
				}
				if (i < checkedVersionPartsStrings.length) {
					checkedVersionPart = Integer.parseInt(checkedVersionPartsStrings[i]);
				}
			} catch (NumberFormatException e) {
				// A part beyond the int range also ends up here and returns false.
				return false;
			}

			if (checkedVersionPart > versionPart) {
				return true;
			} else if (checkedVersionPart < versionPart) {
				return false;
			} else {
				// same version
				continue;
			}
		}

		return true;

	}
}
