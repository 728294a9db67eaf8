/*
 * Reads the device's MediaStore audio tables through a ContentResolver and turns cursor rows into
 * model objects: tracks as Music, albums as Album, artists as Artist, genres as Media, folders as
 * Music and playlists as Playlist. Each public method opens its own cursors and closes them before
 * returning, so no cursor outlives a call and the only shared state is the static column and
 * format arrays. Most track queries on the main media table pass their cursor to proceedMusicData,
 * which keeps only rows whose IS_MUSIC value is exactly 1. Several methods build on others: artist
 * and genre lists run extra queries per row for thumbnails and counts, and the folder methods
 * reuse the full title-ordered track list.
 */
package com.samsung.smartview.multimedia.model.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Artist;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.Playlist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Helper class that provides useful static functions for music.
 */
public final class MusicUtil {

    /**
     * Music columns from SDK
     */
    private static final String[] musicColumns = new String[] { MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ARTIST_KEY, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.IS_MUSIC };
    /**
     * Album columns from SDK
     */
    private static final String[] albumColumns = new String[] { MediaStore.Audio.Albums._ID,
            MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums.NUMBER_OF_SONGS,
            MediaStore.Audio.Albums.ARTIST };

    /**
     * MusicUtil's supportedFormat
     */
    private static final String[] supportedFormat = new String[] { "audio/mpeg", "audio/mp4a-latm", "audio/aac",
            "audio/mpeg", "audio/flac", "application/ogg", "audio/ogg", "audio/x-ape", "audio/x-aiff", "audio/x-ms-wma",
            "audio/x-wav" };

    /** Do nothing, so cannot be instantiated */
    private MusicUtil() {

    }

    /**
     * Provides media condition for audio
     * 
     * @return String which specifies the audio format
     */
    private static String getSupportedFormatCondition() {

        // Builds a parenthesised OR chain with one MIME_TYPE comparison for each supportedFormat
        // entry, read by fixed index 0 to 10, so a change to the array needs a matching change
        // here, and an array with fewer than eleven entries would throw
        // ArrayIndexOutOfBoundsException.
        String selectionMimeType = "(" + MediaStore.Audio.Media.MIME_TYPE + " ='" + supportedFormat[0] + "'" + " OR "
                + MediaStore.Audio.Media.MIME_TYPE + "='" + supportedFormat[1] + "'" + " OR "
                + MediaStore.Audio.Media.MIME_TYPE + "='" + supportedFormat[2] + "'" + " OR "
                + MediaStore.Audio.Media.MIME_TYPE + " =' " + supportedFormat[3] + "'" + " OR "
                + MediaStore.Audio.Media.MIME_TYPE + "='" + supportedFormat[4] + "'" + " OR "
                + MediaStore.Audio.Media.MIME_TYPE + "='" + supportedFormat[5] + "'" + " OR "
                + MediaStore.Audio.Media.MIME_TYPE + "='" + supportedFormat[6] + "'" + " OR "
                + MediaStore.Audio.Media.MIME_TYPE + "= '" + supportedFormat[7] + "'" + " OR "
                + MediaStore.Audio.Media.MIME_TYPE + " = '" + supportedFormat[8] + "'" + " OR "
                + MediaStore.Audio.Media.MIME_TYPE + " = '" + supportedFormat[9] + "'" + " OR "
                + MediaStore.Audio.Media.MIME_TYPE + " = '" + supportedFormat[10] + "'" + ")";

        // The result is a SQL selection fragment to be joined into a where clause; it takes no
        // bound arguments because the MIME values are literal text inside it.
        return selectionMimeType;
    }

    /**
     * Read all records from the cursor and create Music objects
     * 
     * @param cursor cursor to proceed
     * @return list of Music model objects
     */
    private static List<Music> proceedMusicData(Cursor cursor) {
        // The list is created before the null check, so a null cursor yields an empty list rather
        // than null.
        List<Music> musics = new ArrayList<Music>();
        if (cursor != null) {
            // Column indexes are looked up once per cursor rather than once per row; the names
            // match musicColumns, so the caller's query must use that projection, or
            // getColumnIndex returns -1 for any column missing from the result.
            final int COLUMN_ID = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            final int COLUMN_PATH = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            final int COLUMN_NAME = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
            final int ALBUM_NAME = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            final int ALBUM_ID = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
            final int ARTIST = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            final int ARTIST_ID = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
            final int ARTIST_KEY = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_KEY);
            final int TITLE = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            final int DURATION = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            final int COLUMN_DATE_ADDED = cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
            final int SIZE = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
            final int IS_MUSIC = cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC);
            // moveToNext starts from before the first row, so the cursor must come straight from a
            // query; a cursor that has already moved would skip rows.
            while (cursor.moveToNext()) {
                Music music = new Music();
                music.setId(cursor.getString(COLUMN_ID));
                music.setPath(cursor.getString(COLUMN_PATH));
                music.setName(cursor.getString(COLUMN_NAME));
                music.setTitle(cursor.getString(TITLE));
                music.setAlbumName(cursor.getString(ALBUM_NAME));
                music.setAlbumId(cursor.getString(ALBUM_ID));
                music.setArtist(cursor.getString(ARTIST));
                music.setArtistId(cursor.getString(ARTIST_ID));
                music.setGenre(cursor.getString(ARTIST_KEY));
                music.setDuration(cursor.getString(DURATION));
                music.setDate(cursor.getString(COLUMN_DATE_ADDED));
                music.setSize(cursor.getString(SIZE));
                // IS_MUSIC is read as a string and parsed: a null value drops the row, a
                // non-numeric value throws NumberFormatException out of this method, and only the
                // value 1 is kept, so rows holding 0 or any other number are skipped.
                String musicId = cursor.getString(IS_MUSIC);
                if (musicId != null && Integer.parseInt(musicId) == 1) {
                    music.setType(MediaType.AUDIO);
                    musics.add(music);
                }
            }
            // The cursor is closed here, so every caller hands ownership of its cursor to this
            // method and must not use it afterwards.
            cursor.close();
        }
        return musics;
    }

    /**
     * Returns a list of all tracks in the music library, ordered ignore case by their title.
     * 
     * @param contentResolver App's contentResolver instance
     * @return A {@link java.util.List} containing all music tracks.
     */
    public static List<Music> getMusicTracksOrderedByTitle(ContentResolver contentResolver) {

        // A null selection returns every row of the external audio table; the IS_MUSIC check in
        // proceedMusicData is what removes non-music rows.
        String selection = null;
        // COLLATE NOCASE makes the order ignore letter case, so "apple" sorts before "Banana"
        // instead of after all uppercase titles.
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, musicColumns, selection,
                null, MediaStore.Audio.Media.TITLE + " COLLATE NOCASE" + ";");

        return proceedMusicData(cursor);
    }

    /**
     * Returns a list of all tracks of an artist in the music library, ordered by their album id.
     * 
     * @param contentResolver App's contentResolver instance
     * @param artistId The ID of the artist whose music you'd like to obtain.
     * @return A {@link java.util.List} containing all music tracks by an artist.
     * 
     */
    public static List<Music> getArtistMusicOrderedByAlbumId(ContentResolver contentResolver, String artistId) {

        // The selection requires IS_MUSIC not equal to 0 and an exact ARTIST_ID match; rows that
        // pass with an IS_MUSIC value other than 1 are still dropped later by proceedMusicData.
        String selection = MediaStore.Audio.Media.IS_MUSIC + " !=0" + " AND "
                + MediaStore.Audio.Media.ARTIST_ID + " =" + artistId;
        // Sorting by ALBUM_ID groups the artist's tracks album by album in id order; within one
        // album the order is left to the provider.
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, musicColumns, selection,
                null, MediaStore.Audio.Media.ALBUM_ID);
        return proceedMusicData(cursor);
    }

    /**
     * Returns a list of all tracks of an album in the music library, ordered by their titles.
     * 
     * @param contentResolver App's contentResolver instance
     * @param albumId The ID of the album whose music you'd like to obtain.
     * @return A {@link java.util.List} containing all music tracks from an album.
     * 
     */
    public static List<Music> getAlbumMusicOrderedByTitle(ContentResolver contentResolver, String albumId) {

        // Same shape as the artist query but filtered on ALBUM_ID; the TITLE sort here has no
        // NOCASE collation, so letter case affects the order, unlike getMusicTracksOrderedByTitle.
        String selection = MediaStore.Audio.Media.IS_MUSIC + " !=0" + " AND "
                + MediaStore.Audio.Media.ALBUM_ID + " =" + albumId;
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, musicColumns, selection,
                null, MediaStore.Audio.Media.TITLE);
        return proceedMusicData(cursor);
    }

    /**
     * Returns a list of music from folder in the aplhabetical order.
     * 
     * @param contentResolver App's contentResolver instance
     * @param bucket the bucket name
     * @return A {@link java.util.List} containing all music by folder.
     * 
     */
    public static List<Music> getMusicInBucketOrderedByDisplayName(ContentResolver contentResolver, String bucket) {

        // DATA holds the file path, and the LIKE pattern is passed through "?" as a bound
        // argument, so the bucket text is not spliced into the SQL.
        String selection = MediaStore.Audio.Media.IS_MUSIC + " !=0" + " AND " + MediaStore.Audio.Media.DATA
                + " like ? ";
        // The bound argument bucket + "/%" turns LIKE into a folder prefix match. "/sdcard/Music" matches
        // "/sdcard/Music/Live/a.mp3" but not "/sdcard/Music2/b.mp3". Unlike
        // getMusicOrderedByTitleFromBucket, tracks in subfolders are included.
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, musicColumns, selection,
                new String[] { bucket + "/%" }, MediaStore.Audio.Media.DISPLAY_NAME + " COLLATE NOCASE" + ";");
        // The result is ordered by file display name ignoring case, not by track title.
        return proceedMusicData(cursor);
    }

    /**
     * Returns a list of albums ordered by each album name ignoring case.
     * 
     * @param contentResolver App's contentResolver instance
     * @return A {@link java.util.List} containing all albums ordered by name.
     * 
     */
    public static List<Album> getAlbumsListOrderedByAlbumName(ContentResolver contentResolver) {
        List<Album> albums = new ArrayList<Album>();
        // Produces one Album per row of the albums table in album name order ignoring case;
        // NUMBER_OF_SONGS is kept as a string through setSongs, and ALBUM_ART is copied as it
        // stands, null included.
        Cursor cursor = contentResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumColumns, null, null,
                MediaStore.Audio.Albums.ALBUM + " COLLATE NOCASE" + ";");
        // These lookups use the same Albums constants as albumColumns, so each index resolves to a
        // column of the projection.
        int ID = cursor.getColumnIndex(MediaStore.Audio.Albums._ID);
        int ALBUM = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
        int ART = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
        int NUMBER_OF_SONGS = cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS);
        int ARTIST = cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST);
        while (cursor.moveToNext()) {
            Album album = new Album();
            album.setId(cursor.getString(ID));
            album.setName(cursor.getString(ALBUM));
            album.setArt(cursor.getString(ART));
            album.setSongs(cursor.getString(NUMBER_OF_SONGS));
            album.setArtist(cursor.getString(ARTIST));
            album.setType(MediaType.AUDIO);
            albums.add(album);
        }
        cursor.close();
        return albums;

    }

    /**
     * Returns all music albums keyed by album id.
     * 
     * @param contentResolver App's contentResolver instance
     * @return map of album id to {@link Album}
     */
    public static Map<String, Album> getMapWithMusicAlbums(ContentResolver contentResolver) {

        // Keying by album id gives findGenreThumb a direct lookup from a track's album id; the map
        // has no order, and a repeated id would replace the earlier Album.
        Map<String, Album> albums = new HashMap<String, Album>();
        Cursor cursor = contentResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumColumns, null, null,
                null);
        // A null cursor leaves the map empty, so callers get an empty map rather than null.
        if (cursor != null) {
            final int COLUMN_ID = cursor.getColumnIndex(MediaStore.Audio.Albums._ID);
            final int COLUMN_NAME = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
            final int COLUMN_ART = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
            final int NUMBER_OF_SONGS = cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS);
            final int ARTIST = cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST);
            while (cursor.moveToNext()) {
                Album album = new Album();
                album.setId(cursor.getString(COLUMN_ID));
                album.setArt(cursor.getString(COLUMN_ART));
                album.setName(cursor.getString(COLUMN_NAME));
                album.setSongs(cursor.getString(NUMBER_OF_SONGS));
                album.setArtist(cursor.getString(ARTIST));
                album.setType(MediaType.AUDIO);
                albums.put(album.getId(), album);
            }
            cursor.close();

        }
        return albums;
    }

    /**
     * Returns a list of artists ordered by each artist name ignoring case.
     * 
     * @param contentResolver App's contentResolver instance
     * @return A {@link java.util.List} containing all artists ordered by name.
     * 
     */
    public static List<Artist> getArtistsOrderedByName(ContentResolver contentResolver) {
        // The projection uses literal column names while the index lookups below use
        // MediaStore.Audio.Artists constants; both must name the same columns for the indexes to
        // resolve.
        List<Artist> artists = new ArrayList<Artist>();
        String[] columns = new String[] { "_id", "artist", "number_of_tracks", "number_of_albums" };
        Cursor cursor = contentResolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Audio.Artists.ARTIST + " COLLATE NOCASE" + ";");
        int ID = cursor.getColumnIndex(MediaStore.Audio.Artists._ID);
        int ARTIST = cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
        int NUMBER_OF_TRACKS = cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
        int NUMBER_OF_ALBUMS = cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);

        while (cursor.moveToNext()) {
            Artist artist = new Artist();
            artist.setId(cursor.getString(ID));
            // A missing artist name becomes "", which also makes getFirstMusicAlbumByArtist skip
            // its query and return null for the thumbnail.
            artist.setName(cursor.getString(ARTIST) == null ? "" : cursor.getString(ARTIST));
            artist.setTracks(cursor.getString(NUMBER_OF_TRACKS));
            artist.setAlbums(cursor.getString(NUMBER_OF_ALBUMS));
            // Each artist row triggers a separate album query, so building this list costs one
            // query for the artists plus one more per artist.
            artist.setThumb(getFirstMusicAlbumByArtist(contentResolver, artist.getName()));
            artist.setType(MediaType.AUDIO);
            artists.add(artist);
        }
        cursor.close();
        return artists;

    }

    /**
     * iterate through albums for to find one for target artist
     * 
     * @param contentResolver App's contentResolver instance
     * @param artist to search
     * @return the {@link String} path of first album for artist
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static String getFirstMusicAlbumByArtist(ContentResolver contentResolver, String artist) {
        // null is returned when the artist is null or empty, when the query returns no cursor, or
        // when no album matches.
        String albumArt = null;
        if (artist != null && !artist.isEmpty()) {

            String[] columns = new String[] { MediaStore.Audio.Albums.ALBUM_ART };
            // sqlEscapeString wraps the name in single quotes and doubles any inner quote, so an
            // artist named O'Brien becomes 'O''Brien' and the equality stays valid SQL.
            String where = MediaStore.Audio.Albums.ARTIST + " = " + DatabaseUtils.sqlEscapeString(artist);

            Cursor cursor = contentResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, columns, where, null,
                    MediaStore.Audio.Albums.ALBUM + " COLLATE NOCASE" + ";");

            if (cursor != null) {
                // Only the first row is read: with albums ordered by name ignoring case, the art
                // path of the artist's alphabetically first album is used, and that value is null
                // if the album has no art.
                if (cursor.moveToNext()) {
                    int path = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
                    albumArt = cursor.getString(path);
                }
                cursor.close();
            }
        }

        return albumArt;
    }

    /**
     * Returns the music genres that contain at least one track, ordered by name ignoring case.
     * 
     * @param contentResolver App's contentResolver instance
     * @return list of genres as {@link Media} objects
     */
    public static List<Media> getMusicGenresOrderedByName(ContentResolver contentResolver) {

        // Genres are read in name order ignoring case, and a genre is kept only if its member
        // count is above zero.
        List<Media> medias = new ArrayList<Media>();
        String[] columns = new String[] { MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME };
        String orderBy = "name COLLATE NOCASE" + ";";
        Cursor result = contentResolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, columns, null, null,
                orderBy);
        final int ID = result.getColumnIndex(MediaStore.Audio.Genres._ID);
        final int NAME = result.getColumnIndex(MediaStore.Audio.Genres.NAME);

        while (result.moveToNext()) {
            Media genre = new Media();
            genre.setId(result.getString(ID));
            genre.setName(result.getString(NAME));
            // countMusicByGenre runs a member query on every call; here it runs once for the test
            // and again for the stored count, and findGenreThumb adds more queries, so each kept
            // genre costs several queries.
            if (countMusicByGenre(contentResolver, genre.getId()) > 0) {
                // The count is stored as a decimal string, so 12 members become "12".
                genre.setCount(String.valueOf(countMusicByGenre(contentResolver, genre.getId())));
                genre.setThumb(findGenreThumb(contentResolver, genre.getId()));
                genre.setType(MediaType.AUDIO);

                medias.add(genre);
            }
        }
        result.close();
        return medias;
    }

    /**
     * Counts the members of a genre.
     * 
     * @param contentResolver App's contentResolver instance
     * @param genreId genre to count
     * @return number of tracks in the genre
     */
    private static int countMusicByGenre(ContentResolver contentResolver, String genreId) {
        // genreId must parse as a long; a non-numeric id throws NumberFormatException before any
        // query runs.
        Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(genreId));
        String orderBy = MediaStore.Audio.Genres.Members.TITLE + " COLLATE NOCASE" + ";";
        // Only the number of rows matters here, so every member row counts whatever its IS_MUSIC
        // value, unlike the track lists that filter on it.
        Cursor cursor = contentResolver.query(uri, musicColumns, null, null, orderBy);
        // moveToNext on an empty cursor returns false and gives 0; otherwise getCount gives the
        // total row count, so 7 rows yield 7 even though the cursor now sits on the first row.
        int count = cursor.moveToNext() ? cursor.getCount() : 0;
        cursor.close();
        return count;
    }

    /**
     * Finds music album art for music genre
     * 
     * @param contentResolver
     * @param genreId to search for
     * @return music album art url
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static String findGenreThumb(ContentResolver contentResolver, String genreId) {
        // Every call loads all albums and all tracks of the genre, then walks the tracks in title
        // order looking for usable art.
        Map<String, Album> albumMap = getMapWithMusicAlbums(contentResolver);
        List<Music> genreMusics = getGenreSongsOrderedByTitle(contentResolver, genreId);
        // Starts as "" rather than null, so a genre with no usable art gets an empty thumbnail
        // string, whereas getFirstMusicAlbumByArtist returns null in the same situation.
        String genreThumbPath = "";
        for (Music m : genreMusics) {
            String albId = m.getAlbumId();
            // A track whose album id is not in the map, or whose album art is null or empty, is
            // skipped; the first track with non-empty art wins. Example: "Alpha" on album 3 with
            // no art, then "Beta" on album 5 with art "/x/5.jpg", gives "/x/5.jpg".
            if (albumMap.containsKey(albId)) {

                if (albumMap.get(albId).getArt() != null && !albumMap.get(albId).getArt().isEmpty()) {
                    genreThumbPath = albumMap.get(albId).getArt();
                    break;
                }
            }
        }
        return genreThumbPath;
    }

    /**
     * Returns the tracks of a genre, ordered by title ignoring case.
     * 
     * @param contentResolver App's contentResolver instance
     * @param genreId genre to read
     * @return list of music tracks in the genre
     */
    public static List<Music> getGenreSongsOrderedByTitle(ContentResolver contentResolver, String genreId) {

        // Uses the same row-to-Music mapping as proceedMusicData, but against the genre members
        // table, whose column constants come from MediaStore.Audio.Genres.Members.
        List<Music> musics = new ArrayList<Music>();
        String[] columns = new String[] { MediaStore.Audio.Genres.Members._ID, MediaStore.Audio.Genres.Members.DATA,
                MediaStore.Audio.Genres.Members.DATE_ADDED, MediaStore.Audio.Genres.Members.DISPLAY_NAME,
                MediaStore.Audio.Genres.Members.ALBUM, MediaStore.Audio.Genres.Members.ALBUM_ID,
                MediaStore.Audio.Genres.Members.ARTIST, MediaStore.Audio.Genres.Members.ARTIST_ID,
                MediaStore.Audio.Genres.Members.ARTIST_KEY, MediaStore.Audio.Genres.Members.TITLE,
                MediaStore.Audio.Genres.Members.DURATION, MediaStore.Audio.Genres.Members.SIZE,
                MediaStore.Audio.Genres.Members.IS_MUSIC };
        // genreId is parsed as a long to build the members URI for the external volume; a
        // non-numeric id throws NumberFormatException.
        Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(genreId));
        String orderBy = MediaStore.Audio.Genres.Members.TITLE + " COLLATE NOCASE" + ";";
        Cursor cursor = contentResolver.query(uri, columns, null, null, orderBy);

        if (cursor != null) {

            final int COLUMN_ID = cursor.getColumnIndex(MediaStore.Audio.Genres.Members._ID);
            final int COLUMN_PATH = cursor.getColumnIndex(MediaStore.Audio.Genres.Members.DATA);
            final int COLUMN_NAME = cursor.getColumnIndex(MediaStore.Audio.Genres.Members.DISPLAY_NAME);
            final int ALBUM_NAME = cursor.getColumnIndex(MediaStore.Audio.Genres.Members.ALBUM);
            final int ALBUM_ID = cursor.getColumnIndex(MediaStore.Audio.Genres.Members.ALBUM_ID);
            final int ARTIST = cursor.getColumnIndex(MediaStore.Audio.Genres.Members.ARTIST);
            final int ARTIST_ID = cursor.getColumnIndex(MediaStore.Audio.Genres.Members.ARTIST_ID);
            final int ARTIST_KEY = cursor.getColumnIndex(MediaStore.Audio.Genres.Members.ARTIST_KEY);
            final int TITLE = cursor.getColumnIndex(MediaStore.Audio.Genres.Members.TITLE);
            final int DURATION = cursor.getColumnIndex(MediaStore.Audio.Genres.Members.DURATION);
            final int IS_MUSIC = cursor.getColumnIndex(MediaStore.Audio.Genres.Members.IS_MUSIC);
            final int SIZE = cursor.getColumnIndex(MediaStore.Audio.Genres.Members.SIZE);
            final int DATE = cursor.getColumnIndex(MediaStore.Audio.Genres.Members.DATE_ADDED);
            // Rows arrive in title order ignoring case, so the returned list follows that order,
            // and so does the art search in findGenreThumb.
            while (cursor.moveToNext()) {
                Music music = new Music();
                music.setId(cursor.getString(COLUMN_ID));
                music.setPath(cursor.getString(COLUMN_PATH));
                music.setName(cursor.getString(COLUMN_NAME));
                music.setTitle(cursor.getString(TITLE));
                music.setAlbumName(cursor.getString(ALBUM_NAME));
                music.setAlbumId(cursor.getString(ALBUM_ID));
                music.setArtist(cursor.getString(ARTIST));
                music.setArtistId(cursor.getString(ARTIST_ID));
                music.setGenre(cursor.getString(ARTIST_KEY));
                music.setDuration(cursor.getString(DURATION));
                music.setSize(cursor.getString(SIZE));
                music.setDate(cursor.getString(DATE));
                String musicId = cursor.getString(IS_MUSIC);
                // As in proceedMusicData, a null IS_MUSIC drops the row, a non-numeric value
                // throws NumberFormatException, and only the value 1 is kept.
                if (musicId != null && Integer.parseInt(musicId) == 1) {
                    music.setType(MediaType.AUDIO);
                    musics.add(music);
                }
            }
            cursor.close();
        }
        return musics;
    }

    /**
     * Returns the folders that contain music, ordered by folder name ignoring case.
     * 
     * @param contentResolver App's contentResolver instance
     * @return list of folders as {@link Music} objects
     */
    public static List<Music> getMusicBucketsOrderedByName(ContentResolver contentResolver) {

        // Folders are derived from the full track list instead of a separate query, so only
        // folders holding at least one track with IS_MUSIC equal to 1 appear.
        List<Music> musics = getMusicTracksOrderedByTitle(contentResolver);
        Map<String, Music> bucketsMap = new HashMap<String, Music>();

        for (Music m : musics) {
            // The folder path is the file path with "/" plus the display name removed:
            // "/sdcard/Music/a.mp3" with name "a.mp3" becomes "/sdcard/Music". String.replace
            // removes every occurrence, and a null path or name throws NullPointerException.
            String bucketPath = m.getPath().replace("/" + m.getName(), "");

            // The first track seen in a folder creates its entry and later tracks in the same
            // folder are ignored, so each folder appears once.
            if (!bucketsMap.containsKey(bucketPath)) {
                Music bucket = new Music();
                // The name is the last path segment, so "/sdcard/Music" gives "Music"; a path with
                // no slash is kept whole, because lastIndexOf returns -1 and the substring then
                // starts at 0.
                bucket.setName(bucketPath.substring(bucketPath.lastIndexOf("/") + 1, bucketPath.length()));
                bucket.setPath(bucketPath);
                // The folder date comes from Media.getFileDate on the folder path and is stored as
                // a decimal string.
                bucket.setDate(Long.toString(Media.getFileDate(bucketPath)));
                bucketsMap.put(bucketPath, bucket);
            }
        }
        // sort map values by media name ignoring case
        Comparator<Media> nameComparator = new Comparator<Media>() {

            // Maps the case-insensitive comparison to 1, 0 or -1: "rock" against "Jazz" compares
            // positive and returns 1, "Rock" against "rock" is equal ignoring case and returns 0,
            // and anything else returns -1. A null name throws NullPointerException.
            @Override
            public int compare(Media media1, Media media2) {
                return media1.getName().compareToIgnoreCase(media2.getName()) > 0 ? 1
                        : media1.getName().equalsIgnoreCase(media2.getName()) ? 0 : -1;
            }
        };
        // HashMap values have no defined order, so only the sort below gives the result its
        // alphabetical order.
        List<Music> resultList = new ArrayList<Music>(bucketsMap.values());
        Collections.sort(resultList, nameComparator);

        return resultList;
    }

    /**
     * Returns the tracks located directly in the given folder, ordered by title.
     * 
     * @param contentResolver App's contentResolver instance
     * @param bucketPath folder path
     * @return list of music tracks in the folder
     */
    public static List<Music> getMusicOrderedByTitleFromBucket(ContentResolver contentResolver, String bucketPath) {
        // Matching happens in memory over every track, using the same path-stripping rule as
        // getMusicBucketsOrderedByName, so bucketPath must be passed exactly as that method builds
        // it, with no trailing slash.
        List<Music> allMusics = getMusicTracksOrderedByTitle(contentResolver);
        List<Music> musicInBucket = new LinkedList<Music>();

        for (Music m : allMusics) {
            String bucketPathFromMusic = m.getPath().replace("/" + m.getName(), "");
            // equals is exact and case-sensitive, so tracks in subfolders are excluded, and the
            // result keeps the title order of the source list.
            if (bucketPathFromMusic.equals(bucketPath)) {
                musicInBucket.add(m);
            }
        }
        return musicInBucket;
    }

    /**
     * Returns music by its media store id.
     * 
     * @param contentResolver App's contentResolver instance
     * @param id media store id
     * @return {@link Music} model object or null if not found
     */
    public static Music getMusicById(ContentResolver contentResolver, int id) {
        List<Music> musics = new ArrayList<Music>();
        // The int id is written into the selection as a number; because _ID is unique, at most one
        // row is expected.
        String selection = MediaStore.Audio.Media._ID + " =" + id;
        String orderBy = MediaStore.Audio.Media.DISPLAY_NAME + " COLLATE NOCASE" + "; ";
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, musicColumns, selection,
                null, orderBy);
        // The lookups mirror proceedMusicData but leave out DURATION and ARTIST_KEY, so the
        // returned Music has no duration or genre set.
        final int COLUMN_ID = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
        final int COLUMN_PATH = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
        final int COLUMN_NAME = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
        final int COLUMN_ALBUM_NAME = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
        final int COLUMN_ALBUM_ID = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
        final int COLUMN_ARTIST = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
        final int COLUMN_ARTIST_ID = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
        final int COLUMN_TITLE = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
        final int COLUMN_DATE_ADDED = cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
        final int COLUMN_SIZE = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
        final int COLUMN_IS_MUSIC = cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC);
        while (cursor.moveToNext()) {
            Music music = new Music();
            music.setId(cursor.getString(COLUMN_ID));
            music.setPath(cursor.getString(COLUMN_PATH));
            music.setName(cursor.getString(COLUMN_NAME));
            music.setTitle(cursor.getString(COLUMN_TITLE));
            music.setAlbumName(cursor.getString(COLUMN_ALBUM_NAME));
            music.setAlbumId(cursor.getString(COLUMN_ALBUM_ID));
            music.setArtist(cursor.getString(COLUMN_ARTIST));
            music.setArtistId(cursor.getString(COLUMN_ARTIST_ID));
            music.setDate(cursor.getString(COLUMN_DATE_ADDED));
            music.setSize(cursor.getString(COLUMN_SIZE));
            String musicId = cursor.getString(COLUMN_IS_MUSIC);
            if (musicId != null && Integer.parseInt(musicId) == 1) {
                music.setType(MediaType.AUDIO);
                musics.add(music);
            }
        }
        cursor.close();

        // null is returned when no row matches or when the matching row's IS_MUSIC value is not 1.
        return !musics.isEmpty() ? musics.get(0) : null;
    }

    /**
     * Returns music by specified path.
     * 
     * @param resolver App's contentResolver instance
     * @param path to search
     * @return {@link Music} model object
     */
    public static Music getMusicByPath(ContentResolver resolver, String path) {

        // The path is bound through "?", so it needs no quoting or escaping.
        String selection = MediaStore.Audio.Media.DATA + " =?";
        List<Music> musics = null;
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, musicColumns, selection,
                new String[] { path }, MediaStore.Audio.Media.TITLE);
        // A Music is built only when exactly one row matches, and zero or several rows give null;
        // proceedMusicData closes the cursor in the first branch and the else branch closes it
        // otherwise, so each non-null cursor is closed once.
        if (cursor != null && cursor.getCount() == 1) {
            musics = proceedMusicData(cursor);
        } else if (cursor != null) {
            cursor.close();
        }
        return musics != null && !musics.isEmpty() ? musics.get(0) : null;
    }

    /**
     * <b> Map<Music, String> Music - music item from music library String - path to music album Art</b>
     * 
     * @param contentResolver
     * @return Map with Music media and String path to album cover art.
     */
    public static Map<Music, String> getMapWithMusicAlbumArt(ContentResolver contentResolver) {
        Map<Music, String> albumsArtsMap = new HashMap<Music, String>();
        Map<String, String> albumArts = new HashMap<String, String>();

        // proceedMusicData closes this cursor and drops rows whose IS_MUSIC value is not 1.
        Cursor musicCursor = contentResolver
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, musicColumns, null, null, null);
        List<Music> musicList = proceedMusicData(musicCursor);

        Cursor cursor = contentResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumColumns, null,
                null, null);
        // This first pass builds a map from album id to art path; null art values are stored too,
        // and the lookup below treats them like a missing album.
        final int COLUMN_ID = cursor.getColumnIndex(MediaStore.Audio.Albums._ID);
        final int COLUMN_ART = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
        // A repeated album id keeps the last art value read.
        while (cursor.moveToNext()) {
            albumArts.put(cursor.getString(COLUMN_ID), cursor.getString(COLUMN_ART));
        }
        cursor.close();

        // Tracks whose album has no art, or whose album id is absent from the map, get no entry;
        // the result maps each remaining Music to its album art path.
        for (Iterator<Music> iterator = musicList.iterator(); iterator.hasNext();) {
            Music item = iterator.next();
            if (albumArts.get(item.getAlbumId()) != null) {
                albumsArtsMap.put(item, albumArts.get(item.getAlbumId()));
            }
        }

        return albumsArtsMap;
    }

    /**
     * Returns all PlayLists(media.PlayList data model) from provided content resolver
     * 
     * @param mContentResolver
     * @return List <Playlist> playlists - all playlists from provided content resolver
     */
    public static List<Playlist> getPlaylist(ContentResolver mContentResolver) {
        // LinkedList keeps the provider's row order, since the query requests no sort order.
        List<Playlist> list = new LinkedList<Playlist>();
        String[] playlistColumns = new String[] { BaseColumns._ID, MediaStore.Audio.PlaylistsColumns.NAME };
        Cursor cursor = mContentResolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlistColumns,
                null, null, null); // Null for all playlists, Use PlayListColumns for field names
        if (cursor != null) {
            final int COLUMN_ID = cursor.getColumnIndex(BaseColumns._ID);
            final int COLUMN_NAME = cursor.getColumnIndex(MediaStore.Audio.PlaylistsColumns.NAME);
            while (cursor.moveToNext()) {
                Playlist playlist = new Playlist();
                int id = cursor.getInt(COLUMN_ID);

                // Each playlist costs one extra member query through getPlayListCount, and
                // playlists with no members are left out of the result.
                int size = getPlayListCount(mContentResolver, id);
                String name = cursor.getString(COLUMN_NAME);

                if (size > 0) {
                    playlist.setPlID(id);
                    playlist.setPlsize(size);
                    playlist.setPlName(name);
                    list.add(playlist);
                }

            }
            cursor.close();
        }
        return list;
    }

    /**
     * Counts the rows of a playlist's members table on the external volume; a null projection asks
     * for all columns, and a null cursor counts as 0.
     */
    private static int getPlayListCount(ContentResolver mContentResolver, int playlistId) {
        Uri newuri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        Cursor cursor = mContentResolver.query(newuri, null, null, null, null);

        int count = (cursor == null) ? 0 : cursor.getCount();
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * 
     * @param contentResolver
     * @param plId
     * @return MusicList-By Playlist ID
     */
    public static List<Music> getPlaylistByID(ContentResolver contentResolver, String plId) {

        List<Music> list = new LinkedList<Music>();
        // plId must parse as an int; a non-numeric value throws NumberFormatException before any
        // query runs.
        int playlistId = Integer.parseInt(plId);

        Uri newuri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        String _id = MediaStore.Audio.Playlists.Members._ID;
        String _data = MediaStore.Audio.Playlists.Members.DATA;
        String _display_name = MediaStore.Audio.Playlists.Members.DISPLAY_NAME;
        String album = MediaStore.Audio.Playlists.Members.ALBUM;
        String album_id = MediaStore.Audio.Playlists.Members.ALBUM_ID;
        String artist = MediaStore.Audio.Playlists.Members.ARTIST;
        String artist_id = MediaStore.Audio.Playlists.Members.ARTIST_ID;
        String artist_key = MediaStore.Audio.Playlists.Members.ARTIST_KEY;
        String title = MediaStore.Audio.Playlists.Members.TITLE;
        String duration = MediaStore.Audio.Playlists.Members.DURATION;
        String date_added = MediaStore.Audio.Playlists.Members.DATE_ADDED;
        String _size = MediaStore.Audio.Playlists.Members.SIZE;
        String is_music = MediaStore.Audio.Playlists.Members.IS_MUSIC;

        // The projection and the index lookups below use the same Playlists.Members names, which
        // keeps the two in step.
        String[] columns = new String[] { _id, _data, _display_name, album, album_id, artist, artist_id, artist_key,
                title, duration, date_added, _size, is_music };
        // No sort order is given, so tracks come back in whatever order the provider returns for
        // this playlist URI.
        Cursor cursor = contentResolver.query(newuri, columns, null, null, null);
        if (cursor != null) {
            final int COLUMN_ID = cursor.getColumnIndex(_id);
            final int COLUMN_PATH = cursor.getColumnIndex(_data);
            final int COLUMN_NAME = cursor.getColumnIndex(_display_name);
            final int ALBUM_NAME = cursor.getColumnIndex(album);
            final int ALBUM_ID = cursor.getColumnIndex(album_id);
            final int ARTIST = cursor.getColumnIndex(artist);
            final int ARTIST_ID = cursor.getColumnIndex(artist_id);
            final int ARTIST_KEY = cursor.getColumnIndex(artist_key);
            final int TITLE = cursor.getColumnIndex(title);
            final int DURATION = cursor.getColumnIndex(duration);
            final int COLUMN_DATE_ADDED = cursor.getColumnIndex(date_added);
            final int SIZE = cursor.getColumnIndex(_size);
            final int IS_MUSIC = cursor.getColumnIndex(is_music);

            while (cursor.moveToNext()) {
                Music music = new Music();
                music.setId(cursor.getString(COLUMN_ID));
                music.setPath(cursor.getString(COLUMN_PATH));
                music.setName(cursor.getString(COLUMN_NAME));
                music.setTitle(cursor.getString(TITLE));
                music.setAlbumName(cursor.getString(ALBUM_NAME));
                music.setAlbumId(cursor.getString(ALBUM_ID));
                music.setArtist(cursor.getString(ARTIST));
                music.setArtistId(cursor.getString(ARTIST_ID));
                music.setGenre(cursor.getString(ARTIST_KEY));
                music.setDuration(cursor.getString(DURATION));
                music.setDate(cursor.getString(COLUMN_DATE_ADDED));
                music.setSize(cursor.getString(SIZE));
                String musicId = cursor.getString(IS_MUSIC);
                // As in proceedMusicData, only rows with IS_MUSIC exactly 1 are kept, and a
                // non-numeric value throws NumberFormatException.
                if (musicId != null && Integer.parseInt(musicId) == 1) {
                    music.setType(MediaType.AUDIO);
                    list.add(music);
                }

            }
            cursor.close();
        }

        return list;
    }
}
