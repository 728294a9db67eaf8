package com.samsung.multiscreen.msf20.multimedia.sort;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum for the different photo sort options.
 * 
 *         All the different photo sorting options used to sort the photo item.
 */
public enum PhotoSortingOption {
	/**
	 * Ids are ordinals: DATE_OPT=0, FOLDER_OPT=1, IN_FOLDER_OPT=2. Reordering the constants
	 * changes them.
	 */
	DATE_OPT, FOLDER_OPT, IN_FOLDER_OPT;
	private static final Map<Integer, PhotoSortingOption> map = new HashMap<Integer, PhotoSortingOption>();

	static {
		for (PhotoSortingOption st : PhotoSortingOption.values()) {
			map.put(st.ordinal(), st);
		}
	}

	public int getId() {
		return this.ordinal();
	}

	/**
	 * Any id outside 0..2, for example 3, returns null.
	 */
	public static PhotoSortingOption getById(int id) {
		return map.get(id);
	}
}
