/*
 * Classifies media URLs by file extension into video, audio, image or other, and builds protocol
 * strings of the form "http-get:*:<mime>:*" either from the extension through Android's
 * MimeTypeMap or from a Content-Type response header. getFileExtensionsFromUrl is the shared step:
 * it lowercases the URL and collects the extension of the last path segment and then of each
 * decoded query value. getMediaType(String) and parseProtocolFromUrl walk that list in order and
 * stop at the first hit. getMediaType(MediaResource) tries the resource type, then the metadata
 * type, then the URL extension.
 */
package com.pv.twonky.utils;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.pv.twonky.mediacontrol.MediaType;
import com.pv.twonky.metadata.MediaResource;
import com.pv.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaTypeUtil {
	private static final String TAG = MediaTypeUtil.class.getSimpleName();

	public static final String OTHER = "other";
	public static final String VIDEO = "Video";
	public static final String AUDIO = "Audio";
	public static final String IMAGE = "Image";
	/**
	 * Keys are lowercase extensions without the dot, and values are one of the three type
	 * constants; lookups match only because getFileExtensionsFromUrl lowercases its input.
	 */
	private static final Map<String, String> sMediaTypes = new HashMap<>();


	static {
		sMediaTypes.put("mp4", VIDEO);
		sMediaTypes.put("3gp", VIDEO);
		sMediaTypes.put("m4v", VIDEO);
		sMediaTypes.put("3g2", VIDEO);
		sMediaTypes.put("wmv", VIDEO);
		sMediaTypes.put("asf", VIDEO);
		sMediaTypes.put("mov", VIDEO);
		sMediaTypes.put("ism", VIDEO);
		sMediaTypes.put("ismv", VIDEO);
		sMediaTypes.put("tts", VIDEO);
		sMediaTypes.put("m2ts", VIDEO);
		sMediaTypes.put("mts", VIDEO);
		sMediaTypes.put("ts", VIDEO);
		sMediaTypes.put("m2t", VIDEO);
		sMediaTypes.put("mkv", VIDEO);
		sMediaTypes.put("avi", VIDEO);
		sMediaTypes.put("divx", VIDEO);

		sMediaTypes.put("mp3", AUDIO);
		sMediaTypes.put("m4a", AUDIO);
		sMediaTypes.put("wma", AUDIO);
		sMediaTypes.put("isma", AUDIO);

		sMediaTypes.put("bmp", IMAGE);
		sMediaTypes.put("gif", IMAGE);
		sMediaTypes.put("jpg", IMAGE);
		sMediaTypes.put("jpeg", IMAGE);
		sMediaTypes.put("png", IMAGE);
	}

	private MediaTypeUtil() {
	}

	@NonNull
	public static String getMediaType(@Nullable String url) {
		List<String> fileExtensionsFromUrl = getFileExtensionsFromUrl(url);
		// get first extension with supported type
		for (String fileExtension : fileExtensionsFromUrl) {
			if (sMediaTypes.containsKey(fileExtension)) return sMediaTypes.get(fileExtension);
		}

		// Also reached for a null or blank URL, because the extension list is then empty.
		return OTHER;
	}

	@NonNull
	public static MediaType getMediaType(@Nullable MediaResource mediaResource) {
		if (mediaResource == null)
			return MediaType.UNKNOWN;

		MediaType mediaType = mediaResource.getMediaType();

		// Each fallback runs only when the previous source still reports UNKNOWN.
		if(mediaType.equals(MediaType.UNKNOWN)) {
			// Try to get the resource type from metadata.
			mediaType = mediaResource.getMediaObjectMetadata().getMediaType();

			if (mediaType.equals(MediaType.UNKNOWN)) {
				// Try to guess the resource type from URL extension.
				String mediaTypeFromUrl = getMediaType(mediaResource.getUrl());
				mediaType = MediaType.fromString(mediaTypeFromUrl);
			}
		}

		return mediaType;
	}

	@Nullable
	public static String parseProtocolFromUrl(@Nullable String url) {
		String protocol = null;

		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		// trying to get Mime-Type from URL file extension
		List<String> fileExtensionsFromUrl = MediaTypeUtil.getFileExtensionsFromUrl(url);
		// The first extension for which MimeTypeMap knows a MIME type wins; for example ".png"
		// gives "http-get:*:image/png:*". The result is null when no extension maps or the URL is
		// null or blank.
		for (String fileExtension : fileExtensionsFromUrl) {
			String type = mimeTypeMap.getMimeTypeFromExtension(fileExtension);
			if (!TextUtils.isEmpty(type)) {
				protocol = String.format("http-get:*:%s:*", type);
				Log.v(TAG, "protocol from url: " + protocol);
				break;
			}
		}

		return protocol;
	}

	// opens a connection to the URL, so it can be very time consuming
	@Nullable
	@WorkerThread
	public static String parseProtocolFromHeader(@Nullable String url) {
		String protocol = null;
		if (TextUtils.isEmpty(url)) return protocol;

		URL urlObject;
		try {
			urlObject = new URL(url);
		} catch (MalformedURLException e) {
			return protocol;
		}

		URLConnection urlConnection;
		try {
			urlConnection = urlObject.openConnection();
		} catch (IOException e) {
			return protocol;
		}

		// Reading the header fields is what actually connects to the server.
		List<String> contentTypeList = urlConnection.getHeaderFields().get("Content-Type");
		if (contentTypeList != null && !contentTypeList.isEmpty()) {
			String contentType = contentTypeList.get(0);
			if (!TextUtils.isEmpty(contentType)) {
				// Drops parameters and spaces, so "audio/mpeg; charset=utf-8" becomes
				// "audio/mpeg".
				String mimeType = contentType.split(";")[0].trim();
				if (!TextUtils.isEmpty(mimeType)) {
					protocol = String.format("http-get:*:%s:*", mimeType);
				}
			}
		}
		// Only HTTP connections are disconnected; connections for other URL schemes are left as
		// they are.
		if (urlConnection instanceof HttpURLConnection) {
			((HttpURLConnection) urlConnection).disconnect();
		}
		Log.v(TAG, "protocol from header: " + protocol);
		return protocol;
	}

	@NonNull
	public static List<String> getFileExtensionsFromUrl(@Nullable String url) {
		List<String> extensions = new ArrayList<>();
		if (url == null) {
			return extensions;
		}

		// Lowercasing lets extensions match the lowercase keys of sMediaTypes.
		String filePath = url.trim().toLowerCase();
		if (TextUtils.isEmpty(filePath)) {
			return extensions;
		}

		// An absolute local path is treated as a plain file path with no query parsing, so
		// "/sdcard/song.mp3" gives ["mp3"].
		if (filePath.startsWith("/")) {
			String extension = parseExtension(filePath);
			if (!TextUtils.isEmpty(extension)) {
				extensions.add(extension);
			}
		} else {
			Uri uri = Uri.parse(filePath);
			String extension = parseExtension(uri.getLastPathSegment());
			if (!TextUtils.isEmpty(extension)) {
				extensions.add(extension);
			}

			// Values are decoded only after splitting on '&' and '=', so an encoded '&' or '='
			// inside a value does not break the pairs. A pair without '=' or with more than one
			// '=' is skipped, and repeated extensions are added once.
			String query = uri.getEncodedQuery();
			if (!TextUtils.isEmpty(query)) {
				String[] keyValuePairs = query.split("&");
				for (String pair : keyValuePairs) {
					String[] keyValue = pair.split("=");
					if (keyValue.length == 2) {
						String line = Uri.decode(keyValue[1]);
						extension = parseExtension(line);
						if (!TextUtils.isEmpty(extension) && !extensions.contains(extension)) {
							extensions.add(extension);
						}
					}
				}
			}
		}

		return extensions;
	}

	/**
	 * Returns the text after the last dot: "a.tar.gz" gives "gz". It returns null for an empty
	 * path, a path with no dot, or one ending in a dot.
	 */
	private static String parseExtension(String path) {
		String ext = null;
		if (!TextUtils.isEmpty(path)) {
			int lastDotIndex = path.lastIndexOf(".");
			if (lastDotIndex != -1 && lastDotIndex != path.length() - 1) {
				ext = path.substring(lastDotIndex + 1);
			}
		}

		return ext;
	}
}
