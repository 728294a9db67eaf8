/*
 * Stores three kinds of data under one subdirectory of the app's cache directory: serialized
 * device descriptions keyed by P2P MAC, PNG bitmaps keyed by any string, and one JSON file holding
 * the recent search strings. Each keyed entry gets its own file, named by fileFor from a prefix
 * plus the MD5 hex of its key. getInstance lazily creates the single instance, and every public
 * instance method is synchronized, so read-modify-write steps such as addSearchString do not
 * interleave within the process. Read and write failures are logged and become null results or
 * no-ops; only clearSearchStrings throws.
 */
package com.samsung.multiscreen.msf20.multiscreen.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.models.DeviceDescriptionResponse;
import com.samsung.multiscreen.msf20.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps in the app's cache directory what outlives a run: the TVs' device descriptions (by P2P
 * MAC), image bitmaps (by key) and the recent search strings, newest first.
 */
public class DiskCacheManager {

    private static final String TAG = DiskCacheManager.class.getSimpleName();

    private static final String CACHE_DIR = "disk_cache";
    private static final String DEVICE_DESCRIPTION_PREFIX = "dd_";
    private static final String IMAGE_PREFIX = "img_";
    private static final String SEARCH_STRINGS_FILE = "search_strings";

    private static DiskCacheManager instance;

    private final File cacheDir;

    private DiskCacheManager(File cacheDir) {
        this.cacheDir = cacheDir;
        // The directory is created once, here; the result is not checked, so if this fails, later
        // writes fail and are only logged.
        cacheDir.mkdirs();
    }

    public static synchronized DiskCacheManager getInstance() {
        // The first call needs the application instance to exist, since its cache directory roots
        // the store.
        if (instance == null) {
            instance = new DiskCacheManager(new File(SmartViewApplication.getInstance().getCacheDir(), CACHE_DIR));
        }
        return instance;
    }

    /**
     * Decodes base64 image data, as the TV sends icons; null when it is not an image.
     */
    public static Bitmap convertBase64StringToBitmap(String base64String) {
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which is caught
            // below; valid base64 that is not an image makes decodeByteArray return null instead.
            byte[] bytes = Base64.decode(base64String, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "convertBase64StringToBitmap: not base64");
            return null;
        }
    }

    public synchronized void addDeviceDescription(String p2pMac, DeviceDescriptionResponse response) {
        File file = fileFor(DEVICE_DESCRIPTION_PREFIX, p2pMac);
        if (file == null || response == null) {
            return;
        }
        // FileOutputStream truncates any earlier file for the same MAC, so the newest description
        // replaces the old one.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(response);
        } catch (IOException e) {
            Log.e(TAG, "addDeviceDescription failed: " + e.getMessage());
        }
    }

    /**
     * The description last stored for the P2P MAC, or null.
     */
    public synchronized DeviceDescriptionResponse getDeviceDescriptionResult(String p2pMac) {
        File file = fileFor(DEVICE_DESCRIPTION_PREFIX, p2pMac);
        if (file == null || !file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // A file holding some other serialized class fails the cast, and that failure is
            // caught with the I/O errors.
            return (DeviceDescriptionResponse) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            Log.e(TAG, "getDeviceDescriptionResult failed: " + e.getMessage());
            return null;
        }
    }

    public synchronized void addImage(String key, Bitmap bitmap) {
        File file = fileFor(IMAGE_PREFIX, key);
        if (file == null || bitmap == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "addImage failed: " + e.getMessage());
        }
    }

    /**
     * The bitmap stored under the key, or null.
     */
    public synchronized Bitmap getImage(String key) {
        File file = fileFor(IMAGE_PREFIX, key);
        if (file == null || !file.exists()) {
            return null;
        }
        // decodeFile gives null when the stored file cannot be decoded.
        return BitmapFactory.decodeFile(file.getPath());
    }

    public synchronized void deleteImage(String key) {
        File file = fileFor(IMAGE_PREFIX, key);
        if (file != null) {
            // A missing file is fine here, and the result of delete is ignored.
            file.delete();
        }
    }

    /**
     * The recent search strings, newest first, or null when none are stored.
     */
    public synchronized List<String> getSearchStrings() {
        File file = new File(cacheDir, SEARCH_STRINGS_FILE);
        if (!file.exists()) {
            return null;
        }
        try (Reader reader = new FileReader(file)) {
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds an ArrayList
            // of String rather than raw objects.
            return new Gson().fromJson(reader, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (IOException | JsonParseException e) {
            Log.e(TAG, "getSearchStrings failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Stores the string as the newest one; an earlier copy of it is dropped.
     */
    public synchronized void addSearchString(String searchString) {
        // A missing or unreadable file yields null, and the list then starts empty, so the rewrite
        // below replaces any corrupt file.
        List<String> strings = getSearchStrings();
        if (strings == null) {
            strings = new ArrayList<>();
        }
        // Removing before inserting keeps each string once: with ["b","a"], adding "a" gives
        // ["b"], then ["a","b"].
        strings.remove(searchString);
        strings.add(0, searchString);
        // The whole list is rewritten each time; nothing limits its length.
        try (Writer writer = new FileWriter(new File(cacheDir, SEARCH_STRINGS_FILE))) {
            new Gson().toJson(strings, writer);
        } catch (IOException e) {
            Log.e(TAG, "addSearchString failed: " + e.getMessage());
        }
    }

    public synchronized void clearSearchStrings() throws IOException {
        File file = new File(cacheDir, SEARCH_STRINGS_FILE);
        // Throws only when a file exists and cannot be deleted; a missing file counts as already
        // cleared.
        if (file.exists() && !file.delete()) {
            throw new IOException("Could not delete " + file);
        }
    }

    /**
     * Keys may be URLs or MAC addresses, so files are named by the key's MD5; null for no key.
     */
    private File fileFor(String prefix, String key) {
        // A null or empty key means no entry, so callers return null or do nothing.
        if (key == null || key.isEmpty()) {
            return null;
        }
        try {
            StringBuilder name = new StringBuilder(prefix);
            // The String form of getBytes declares UnsupportedEncodingException, an IOException,
            // so it is caught with NoSuchAlgorithmException. Java requires MD5 and UTF-8 to exist,
            // so neither catch is expected to fire. The 16 digest bytes give 32 lowercase hex
            // characters; for example, "img_" plus 32 characters makes a 36-character name.
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"))) {
                name.append(String.format("%02x", b));
            }
            return new File(cacheDir, name.toString());
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
