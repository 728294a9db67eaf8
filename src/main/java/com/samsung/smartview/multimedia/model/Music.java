/*
 * Extends Media with the album and the artist a track belongs to, each kept as a name plus a
 * separate id, and with its genre; these fields are reached only through plain accessors that do
 * no checks, so any of them stays null until it is set.
 */
package com.samsung.smartview.multimedia.model;

/**
 * A track from the phone's audio library, with the album and artist it belongs to and its genre.
 */
public class Music extends Media {

    private String albumName;
    private String albumId;
    private String artist;
    /**
     * Paired with artist as albumId is with albumName; nothing here checks that the two agree.
     */
    private String artistId;
    private String genre;

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtistId() {
        return artistId;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }
}
