/*
 * Maps each kind of media to a display word, returned by toString, and a short code; a static
 * table built from the short codes serves lookups by code, while fromId and getId tie each
 * constant to its ordinal.
 */
package com.samsung.smartview.multimedia.model.util;

import java.util.HashMap;
import java.util.Map;

public enum MediaType {
	
	IMAGE("photo", "p"),
	AUDIO("music", "m"),
	VIDEO("video", "v"),
	IMAGE_THUMBNAIL("photo", "pth"),
	AUDIO_THUMBNAIL("music", "mth"),
	VIDEO_THUMBNAIL("video", "vth"),
	UNKNOWN("unknown", "u");
	
	/**
	 * All short codes differ, so the table holds all seven constants; getByShort returns null for
	 * an unknown code.
	 */
	private static final Map<String, MediaType> TYPE_BY_SHORT = new HashMap<String, MediaType>();
	
	static {
		for (MediaType type : values())
			TYPE_BY_SHORT.put(type.getShortCh(), type);
		
	}
	
	private final String type;
	
	private final String shortCh;

	private MediaType(String type, String shortCh) {
		this.type = type;
		this.shortCh = shortCh;
	}
	
	public static MediaType getByShort(String shortStr) {
		return TYPE_BY_SHORT.get(shortStr);
	}
	
	public String getShortCh() {
		return shortCh;
	}
	
	@Override
	public String toString() {
		return type;
	}
	
	/**
	 * Returns the constant whose ordinal equals id, e.g. 2 gives VIDEO, or null for ids outside 0
	 * to 6.
	 */
	public static MediaType fromId(int id) {
		MediaType result = null;
		for (MediaType type : TYPE_BY_SHORT.values()) {
			if (type.getId() == id) {
				result = type;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Reordering the constants changes every id.
	 */
	public int getId() {
		return ordinal();
	}
	
}
