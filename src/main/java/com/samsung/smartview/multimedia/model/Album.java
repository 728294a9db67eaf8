package com.samsung.smartview.multimedia.model;

/**
 * An album of the phone's audio library: its cover art (a file path), its number of songs and its
 * artist.
 */
public class Album extends Media {

    private String art;
    private String songs;
    private String artist;

    public String getArt() {
        return art;
    }

    public void setArt(String art) {
        this.art = art;
    }

    /**
     * The number of songs, as the media store gives it (a numeric string).
     */
    public String getSongs() {
        return songs;
    }

    public void setSongs(String songs) {
        this.songs = songs;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }
}
