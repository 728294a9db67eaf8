/*
 * Plain holder for a playlist's numeric id, name and size. The size is stored as given and is not
 * counted from any items.
 */
package com.samsung.smartview.multimedia.model;

public class Playlist {

	private int plID;
	private int plsize;
	private String plName;

	public int getPlID() {
		return plID;
	}

	public void setPlID(int plID) {
		this.plID = plID;
	}

	public int getPlsize() {
		return plsize;
	}

	public void setPlsize(int plsize) {
		this.plsize = plsize;
	}

	public String getPlName() {
		return plName;
	}

	public void setPlName(String plName) {
		this.plName = plName;
	}

}
