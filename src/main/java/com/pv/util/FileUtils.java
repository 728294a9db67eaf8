package com.pv.util;

import android.content.Context;

import java.io.File;

/**
 * File name helpers.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** The path of a folder of this name in the app's cache folder, which it creates if needed. */
    public static String getTempDirectory(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w("FileUtils", "cannot create " + dir);
        }
        return dir.getAbsolutePath();
    }

    /**
     * The extension of the file a URL names, without the dot and lower-cased (query and fragment
     * left out), or "" if it has none.
     */
    public static String getFileExtensionFromUrl(String url) {
        if (url == null) {
            return "";
        }
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = url.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        String path = url.substring(0, end);
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(java.util.Locale.US);
    }
}
