package com.samsung.smartview.multimedia.model;

/**
 * An artist of the phone's audio library, with the numbers of its tracks and albums (numeric
 * strings, as the media store gives them).
 */
public class Artist extends Media {

    private String tracks;
    private String albums;

    public String getTracks() {
        return tracks;
    }

    public void setTracks(String tracks) {
        this.tracks = tracks;
    }

    public void setAlbums(String albums) {
        this.albums = albums;
    }
}
