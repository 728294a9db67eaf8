package com.samsung.multiscreen.msf20.multimedia.sort;

/**
 * Enum for the different music sort category.
 * 
 *         Enumeration used to define different music sort category.
 */
public enum MusicSortCategory {
	/**
	 * Unlike the sorting options, this enum has no integer id mapping.
	 */
	ALBUMS, ARTISTS, SONGS, GENRES, PLAYLISTS
}
