package com.samsung.multiscreen.msf20.multimedia.sort;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum for the different music sort options.
 * 
 *         All the sorting options used to sort the music media item.
 */
public enum MusicSortingOption {
	/**
	 * Ids are ordinals, from TRACK_OPT=0 to IN_FOLDER_OPT=8, so inserting or reordering constants
	 * changes stored ids. FOLDER_OPT is 4 here but differs in the other sort enums.
	 */
	TRACK_OPT, ARTIST_OPT, ALBUM_OPT, GENRE_OPT, FOLDER_OPT, IN_ARTIST_OPT, IN_ALBUM_OPT, IN_GENRE_OPT, IN_FOLDER_OPT;
	private static final Map<Integer, MusicSortingOption> map = new HashMap<Integer, MusicSortingOption>();

	static {
		for (MusicSortingOption st : MusicSortingOption.values()) {
			map.put(st.ordinal(), st);
		}
	}

	public int getId() {
		return this.ordinal();
	}

	/**
	 * An id outside 0..8 returns null rather than throwing.
	 */
	public static MusicSortingOption getById(int id) {
		return map.get(id);
	}
}
