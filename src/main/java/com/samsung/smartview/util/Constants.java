/*
 * Shared constants: launch mode codes and the key they are passed under, the preferences file
 * name, a click delay in milliseconds, media indices, UPnP item class strings for photo, video and
 * music, and load/unload player hints.
 */
package com.samsung.smartview.util;

public interface Constants {

	public static interface LaunchMode{

		public static final int MULTIMEDIA = 100;

		public static final int PARTYMODE = 200;

		public static final String LAUNCH_MODE = "LAUNCH_MODE";
	}

	public static interface Preferences {

		/**
		 * Must stay equal to the name AndroidDevice hard-codes, since both refer to the same file.
		 */
		public static final String COMPANION_PREFERENCES = "companion_preferences";

	}

	public static interface Ui {
		public static final long BUTTON_CLICK_DELAY = 500L;
	}

	public static final int PHOTO_INDEX = 0;

	public static final int VIDEO_INDEX = 1;

	public static final int MUSIC_INDEX = 2;

	public static final String DMR_PLAYER_PHOTO = "object.item.imageItem";

	public static final String DMR_PLAYER_VIDEO = "object.item.videoItem";

	public static final String DMR_PLAYER_MUSIC = "object.item.audioItem";
	
	public static final String PLAYER_HINT_LOAD = "load";
	
	public static final String PLAYER_HINT_UNLOAD = "unload";

}
