/*
 * Keeps one lazily created, process-wide instance that tracks the current and the next Media item;
 * both stay null until set.
 */
package com.samsung.smartview.multimedia.model;

public class MediaInformation {

	private static MediaInformation instance = null;
	private Media curMedia;
	private Media nextMedia;

	private MediaInformation() {
		this.curMedia = null;
		this.nextMedia = null;
	}

	/**
	 * Creates the instance on the first call and returns it on every later call.
	 */
	public static MediaInformation getInstance() {
		if (instance == null) {
			instance = new MediaInformation();
		}
		return instance;
	}

	public Media getNextMedia() {
		return nextMedia;
	}

	public void setNextMedia(Media nextMedia) {
		this.nextMedia = nextMedia;
	}

	public Media getCurMedia() {
		return curMedia;
	}

	public void setCurMedia(Media curMedia) {
		this.curMedia = curMedia;
	}

}
