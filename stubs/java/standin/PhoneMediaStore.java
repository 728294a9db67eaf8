/*
 * Builds an in-memory SQLite copy of the media tables from the files that scan() finds, and
 * answers query() against it. scan() walks the folders in sorted name order and inserts one row
 * per image, video or song. index() then derives albums, artists and genres from the song rows and
 * writes their ids back into them. Playlists come last, because each entry is matched to an audio
 * row by its normalised path. query() turns the matched URI code into a table or view name, and
 * codes above BY_ID mean a single row chosen by _id.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.Mp3File;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Stand-in for the phone's media store (the "media" content provider), which Robolectric lacks: it serves
 * the media store's tables (images, videos, audio with its albums, artists, genres and playlists and their
 * members) for the media files on the phone's storage that {@link Host#setUpMedia} put there, as a phone's
 * media scanner would have indexed them. What it reads from each file: an image's size (the JDK's image
 * readers), a video's length (an MP4's movie header), a song's ID3 tags and length (the mp3agic library)
 * or a sound file's length (the JDK's sound readers), else its file name; the folder a file is in is its bucket (an album of photos or videos). A
 * playlist is an .m3u file, named after its file, whose lines name the songs. The tables live in an
 * SQLite database, so the app's own queries (selections, sort orders) run on them as written.
 */
public class PhoneMediaStore extends ContentProvider {

    private static final String UNKNOWN = "<unknown>";
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "m4v", "3gp", "mkv", "avi", "mov", "webm", "ts",
            "wmv");
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "flac", "ogg", "wav", "wma", "aiff");
    private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

    static {
        String[] types = {"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "bmp", "image/bmp", "webp", "image/webp", "mp4", "video/mp4", "m4v", "video/mp4", "3gp", "video/3gpp",
                "mkv", "video/x-matroska", "avi", "video/avi", "mov", "video/quicktime", "webm", "video/webm",
                "ts", "video/mp2ts", "wmv", "video/x-ms-wmv", "mp3", "audio/mpeg", "m4a", "audio/mp4a-latm",
                "aac", "audio/aac", "flac", "audio/flac", "ogg", "application/ogg", "wav", "audio/x-wav",
                "wma", "audio/x-ms-wma", "aiff", "audio/x-aiff"};
        for (int i = 0; i < types.length; i += 2) {
            MIME_TYPES.put(types[i], types[i + 1]);
        }
    }

    private static final String MEDIA_COLUMNS = "_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, "
            + "title TEXT, mime_type TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER";
    private static final String AUDIO_COLUMNS = MEDIA_COLUMNS + ", album TEXT, album_id INTEGER, artist TEXT, "
            + "artist_id INTEGER, artist_key TEXT, album_key TEXT, title_key TEXT, duration INTEGER, "
            + "is_music INTEGER, genre TEXT";

    private static final int IMAGES_MEDIA = 1;
    private static final int VIDEO_MEDIA = 2;
    private static final int AUDIO_MEDIA = 3;
    private static final int ALBUMS = 4;
    private static final int ARTISTS = 5;
    private static final int GENRES = 6;
    private static final int GENRE_MEMBERS = 7;
    private static final int PLAYLISTS = 8;
    private static final int PLAYLIST_MEMBERS = 9;
    private static final int BY_ID = 100;
    private static final String[] TABLES = {null, "images", "video", "audio", "albums", "artists", "genres",
            "genre_members", "playlists", "playlist_members"};

    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String[][] paths = {{"images/media", "1"}, {"video/media", "2"}, {"audio/media", "3"},
                {"audio/albums", "4"}, {"audio/artists", "5"}, {"audio/genres", "6"}, {"audio/playlists", "8"}};
        for (String[] path : paths) {
            // Any volume name fits the wildcard, and every volume reads the same tables here,
            // whereas Android's media store keeps its internal and external volumes apart.
            URIS.addURI(MediaStore.AUTHORITY, "*/" + path[0], Integer.parseInt(path[1]));
            URIS.addURI(MediaStore.AUTHORITY, "*/" + path[0] + "/#", BY_ID + Integer.parseInt(path[1]));
        }
        URIS.addURI(MediaStore.AUTHORITY, "*/audio/genres/#/members", GENRE_MEMBERS);
        URIS.addURI(MediaStore.AUTHORITY, "*/audio/playlists/#/members", PLAYLIST_MEMBERS);
    }

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        String image = MEDIA_COLUMNS + ", bucket_id INTEGER, bucket_display_name TEXT, datetaken INTEGER, "
                + "width INTEGER, height INTEGER, mini_thumb_magic INTEGER";
        mDb.execSQL("CREATE TABLE images (" + image + ")");
        mDb.execSQL("CREATE TABLE video (" + image + ", duration INTEGER, resolution TEXT)");
        mDb.execSQL("CREATE TABLE audio (" + AUDIO_COLUMNS + ")");
        mDb.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, album_key TEXT, artist TEXT, "
                + "numsongs INTEGER, album_art TEXT)");
        mDb.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT, artist_key TEXT, "
                + "number_of_tracks INTEGER, number_of_albums INTEGER)");
        mDb.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT)");
        mDb.execSQL("CREATE TABLE genres_map (genre_id INTEGER, audio_id INTEGER)");
        mDb.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT, date_added INTEGER)");
        mDb.execSQL("CREATE TABLE playlists_map (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER, "
                + "play_order INTEGER)");
        // A genre's members are its songs (their ids are the songs' own); a playlist's members are its entries,
        // each with an id of its own and the song's as audio_id, in play order.
        mDb.execSQL("CREATE VIEW genre_members AS SELECT audio.*, genre_id, audio._id AS audio_id "
                + "FROM audio JOIN genres_map ON audio._id = genres_map.audio_id");
        StringBuilder songColumns = new StringBuilder();
        for (String column : AUDIO_COLUMNS.split(", ")) {
            if (!column.startsWith("_id ")) {
                songColumns.append("audio.").append(column.substring(0, column.indexOf(' '))).append(", ");
            }
        }
        mDb.execSQL("CREATE VIEW playlist_members AS SELECT playlists_map._id AS _id, " + songColumns
                + "playlist_id, audio_id, play_order FROM audio JOIN playlists_map ON audio._id = playlists_map.audio_id");
        return true;
    }

    /** Indexes the media files under these folders (a phone's media scan); returns how many it indexed. */
    public int scan(File... folders) {
        List<File> files = new ArrayList<File>();
        for (File folder : folders) {
            collect(folder, files);
        }
        List<File> playlists = new ArrayList<File>();
        int count = 0;
        for (File file : files) {
            String extension = extension(file);
            if (IMAGES.contains(extension)) {
                addImageOrVideo("images", file);
            } else if (VIDEOS.contains(extension)) {
                addImageOrVideo("video", file);
            } else if (AUDIO.contains(extension)) {
                addAudio(file);
            } else if (extension.equals("m3u") || extension.equals("m3u8")) {
                playlists.add(file);
                continue;
            } else {
                continue;
            }
            count++;
        }
        index();
        for (File playlist : playlists) {
            addPlaylist(playlist);
        }
        return count;
    }

    private static void collect(File file, List<File> files) {
        File[] children = file.listFiles();
        if (children == null) {
            if (file.isFile() && !file.getName().startsWith(".")) {
                files.add(file);
            }
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            collect(child, files);
        }
    }

    private void addImageOrVideo(String table, File file) {
        ContentValues values = media(file);
        File folder = file.getParentFile();
        values.put("bucket_id", folder.getPath().toLowerCase(Locale.ROOT).hashCode());
        values.put("bucket_display_name", folder.getName());
        values.put("datetaken", file.lastModified());
        if (table.equals("images")) {
            int[] size = imageSize(file);
            if (size != null) {
                values.put("width", size[0]);
                values.put("height", size[1]);
            }
        } else {
            // Only ISO media headers are read, so mkv, avi, webm, wmv and ts videos get no
            // duration here, whereas Android's media scanner fills it in for those formats as
            // well.
            long duration = isoMediaDuration(file);
            if (duration >= 0) {
                values.put("duration", duration);
            }
        }
        mDb.insert(table, null, values);
    }

    private void addAudio(File file) {
        ContentValues values = media(file);
        String title = null;
        String artist = null;
        String album = null;
        String genre = null;
        if (extension(file).equals("mp3")) {
            try {
                Mp3File mp3 = new Mp3File(file.getPath());
                ID3v1 tags = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : mp3.hasId3v1Tag() ? mp3.getId3v1Tag() : null;
                if (tags != null) {
                    title = tags.getTitle();
                    artist = tags.getArtist();
                    album = tags.getAlbum();
                    genre = tags.getGenreDescription();
                }
            } catch (Exception e) {
                // Not an MP3 the library can read: what the file name says stands.
            }
        }
        long duration = audioDuration(file);
        values.put("title", blank(title) ? values.getAsString("title") : title.trim());
        artist = blank(artist) ? UNKNOWN : artist.trim();
        album = blank(album) ? file.getParentFile().getName() : album.trim();
        values.put("artist", artist);
        values.put("artist_key", MediaStore.Audio.keyFor(artist));
        values.put("album", album);
        values.put("album_key", MediaStore.Audio.keyFor(album));
        values.put("title_key", MediaStore.Audio.keyFor(values.getAsString("title")));
        if (duration >= 0) {
            values.put("duration", duration);
        }
        // Every audio file is marked as music in this stub, whereas Android's media store sets
        // is_music per file, leaving it off for sounds such as ringtones and notifications.
        values.put("is_music", 1);
        values.put("genre", blank(genre) ? null : genre.trim());
        mDb.insert("audio", null, values);
    }

    /** Fills in the albums, artists and genres of the songs, and each song's album and artist ids. */
    private void index() {
        Map<String, List<String[]>> albums = new TreeMap<String, List<String[]>>();
        Map<String, TreeSet<String>> artists = new TreeMap<String, TreeSet<String>>();
        Map<String, Integer> tracks = new HashMap<String, Integer>();
        Map<String, List<Long>> genres = new TreeMap<String, List<Long>>(String.CASE_INSENSITIVE_ORDER);
        try (Cursor songs = mDb.query("audio", new String[] {"_id", "album", "artist", "genre"}, null, null, null,
                null, "_id")) {
            while (songs.moveToNext()) {
                String album = songs.getString(1);
                String artist = songs.getString(2);
                if (!albums.containsKey(album)) {
                    albums.put(album, new ArrayList<String[]>());
                }
                albums.get(album).add(new String[] {artist});
                if (!artists.containsKey(artist)) {
                    artists.put(artist, new TreeSet<String>());
                }
                artists.get(artist).add(album);
                tracks.put(artist, tracks.containsKey(artist) ? tracks.get(artist) + 1 : 1);
                if (songs.getString(3) != null) {
                    if (!genres.containsKey(songs.getString(3))) {
                        genres.put(songs.getString(3), new ArrayList<Long>());
                    }
                    genres.get(songs.getString(3)).add(songs.getLong(0));
                }
            }
        }
        for (Map.Entry<String, List<String[]>> album : albums.entrySet()) {
            ContentValues values = new ContentValues();
            values.put("album", album.getKey());
            values.put("album_key", MediaStore.Audio.keyFor(album.getKey()));
            values.put("artist", album.getValue().get(0)[0]);
            values.put("numsongs", album.getValue().size());
            long id = mDb.insert("albums", null, values);
            ContentValues song = new ContentValues();
            song.put("album_id", id);
            mDb.update("audio", song, "album = ?", new String[] {album.getKey()});
        }
        for (Map.Entry<String, TreeSet<String>> artist : artists.entrySet()) {
            ContentValues values = new ContentValues();
            values.put("artist", artist.getKey());
            values.put("artist_key", MediaStore.Audio.keyFor(artist.getKey()));
            values.put("number_of_tracks", tracks.get(artist.getKey()));
            values.put("number_of_albums", artist.getValue().size());
            long id = mDb.insert("artists", null, values);
            ContentValues song = new ContentValues();
            song.put("artist_id", id);
            mDb.update("audio", song, "artist = ?", new String[] {artist.getKey()});
        }
        for (Map.Entry<String, List<Long>> genre : genres.entrySet()) {
            ContentValues values = new ContentValues();
            values.put("name", genre.getKey());
            long id = mDb.insert("genres", null, values);
            for (Long song : genre.getValue()) {
                ContentValues member = new ContentValues();
                member.put("genre_id", id);
                member.put("audio_id", song);
                mDb.insert("genres_map", null, member);
            }
        }
    }

    /** A playlist file: each line that isn't a comment names a song, relative to the playlist's folder. */
    private void addPlaylist(File file) {
        List<Long> songs = new ArrayList<Long>();
        try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                File song = new File(line.replace('\\', '/'));
                if (!song.isAbsolute()) {
                    song = new File(file.getParentFile(), song.getPath());
                }
                try (Cursor found = mDb.query("audio", new String[] {"_id"}, "_data = ?",
                        new String[] {song.toPath().normalize().toString()}, null, null, null)) {
                    if (found.moveToFirst()) {
                        songs.add(found.getLong(0));
                    }
                }
            }
        } catch (IOException e) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("name", baseName(file.getName()));
        values.put("_data", file.getPath());
        values.put("date_added", file.lastModified() / 1000);
        long id = mDb.insert("playlists", null, values);
        for (int i = 0; i < songs.size(); i++) {
            ContentValues member = new ContentValues();
            member.put("playlist_id", id);
            member.put("audio_id", songs.get(i));
            member.put("play_order", i + 1);
            mDb.insert("playlists_map", null, member);
        }
    }

    private static ContentValues media(File file) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", file.getName());
        values.put("title", baseName(file.getName()));
        values.put("mime_type", MIME_TYPES.get(extension(file)));
        values.put("_size", file.length());
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        return values;
    }

    /** The image's width and height as its header gives them, or null if the JDK reads no such image. */
    private static int[] imageSize(File file) {
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            if (readers != null && readers.hasNext()) {
                ImageReader reader = readers.next();
                try {
                    reader.setInput(in);
                    return new int[] {reader.getWidth(0), reader.getHeight(0)};
                } finally {
                    reader.dispose();
                }
            }
        } catch (IOException e) {
            // Not an image the JDK reads.
        }
        return null;
    }

    /** The duration (ms) of a song (MP3, or a sound format the JDK reads), or -1 if it is unknown. */
    public static long audioDuration(File file) {
        try {
            if (extension(file).equals("mp3")) {
                return new Mp3File(file.getPath()).getLengthInMilliseconds();
            }
            AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
            if (format.getFrameLength() > 0 && format.getFormat().getFrameRate() > 0) {
                return (long) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
            }
        } catch (Exception e) {
            // Not a song the library or the JDK can read: its length is unknown.
        }
        return -1;
    }

    /**
     * The duration (ms) of an ISO media file (MP4, 3GP, MOV) from its movie header box (moov/mvhd), or -1 if it
     * has none.
     */
    public static long isoMediaDuration(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long start = 0;
            long end = in.length();
            for (String wanted : new String[] {"moov", "mvhd"}) {
                long found = -1;
                while (found < 0 && start + 8 <= end) {
                    in.seek(start);
                    long size = in.readInt() & 0xffffffffL;
                    byte[] type = new byte[4];
                    in.readFully(type);
                    long header = 8;
                    if (size == 1) {
                        size = in.readLong();
                        header = 16;
                    } else if (size == 0) {
                        size = end - start;
                    }
                    if (size < header) {
                        return -1;
                    }
                    if (new String(type, StandardCharsets.ISO_8859_1).equals(wanted)) {
                        found = start + header;
                        end = start + size;
                    } else {
                        start += size;
                    }
                }
                if (found < 0) {
                    return -1;
                }
                start = found;
            }
            in.seek(start);
            boolean wide = in.readInt() >>> 24 == 1;
            in.skipBytes(wide ? 16 : 8);
            long timescale = in.readInt() & 0xffffffffL;
            long duration = wide ? in.readLong() : in.readInt() & 0xffffffffL;
            return timescale == 0 ? -1 : duration * 1000 / timescale;
        } catch (IOException e) {
            return -1;
        }
    }

    private static String extension(File file) {
        String name = file.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    private static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = URIS.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return null;
        }
        List<String> args = new ArrayList<String>();
        String where = null;
        if (match > BY_ID) {
            match -= BY_ID;
            where = "_id = ?";
            args.add(uri.getLastPathSegment());
        } else if (match == GENRE_MEMBERS || match == PLAYLIST_MEMBERS) {
            where = (match == GENRE_MEMBERS ? "genre_id" : "playlist_id") + " = ?";
            args.add(uri.getPathSegments().get(3));
            if (sortOrder == null && match == PLAYLIST_MEMBERS) {
                sortOrder = "play_order";
            }
        }
        if (selection != null && !selection.trim().isEmpty()) {
            where = where == null ? selection : where + " AND (" + selection + ")";
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return mDb.query(TABLES[match], projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives null for every URI, whereas Android's media provider reports a MIME type
        // (a directory or item type) for its media URIs.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // This stub rejects every insert, whereas Android's media store accepts inserts from apps,
        // such as a new playlist or a saved image, under its own permission rules.
        throw new UnsupportedOperationException("the stand-in media store is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // This stub rejects every delete, whereas Android's media store lets apps delete rows,
        // within its permission rules.
        throw new UnsupportedOperationException("the stand-in media store is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // This stub rejects every update, whereas Android's media store accepts updates from apps,
        // such as renaming a playlist, within its permission rules.
        throw new UnsupportedOperationException("the stand-in media store is read-only");
    }
}
