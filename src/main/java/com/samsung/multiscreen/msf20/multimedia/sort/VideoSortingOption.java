package com.samsung.multiscreen.msf20.multimedia.sort;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum for the different video sort options.
 * 
 *         All the different video sorting options used to sort the video item.
 */
public enum VideoSortingOption {
	/**
	 * Ids are ordinals: DATE_OPT=0, TITLE_OPT=1, FOLDER_OPT=2, IN_FOLDER_OPT=3. Reordering the
	 * constants changes them.
	 */
	DATE_OPT, TITLE_OPT, FOLDER_OPT, IN_FOLDER_OPT;
	private static final Map<Integer, VideoSortingOption> map = new HashMap<Integer, VideoSortingOption>();

	static {
		for (VideoSortingOption st : VideoSortingOption.values()) {
			map.put(st.ordinal(), st);
		}
	}

	public int getId() {
		return this.ordinal();
	}

	/**
	 * Any id outside 0..3 returns null rather than throwing.
	 */
	public static VideoSortingOption getById(int id) {
		return map.get(id);
	}
}
