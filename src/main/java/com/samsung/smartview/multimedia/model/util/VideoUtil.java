/*
 * Reads video rows from the device's external MediaStore through a ContentResolver and turns each
 * cursor row into an Image tagged as video, or groups rows into one Media entry per folder. The
 * three order helpers pass an ORDER BY clause to getVideosOrderedBy, while the id and bucket
 * lookups add a selection clause over the same shared projection. Each query method closes its
 * cursor after reading it. When the resolver returns no cursor, the list methods return an empty
 * list and getVideoById returns null.
 */
package com.samsung.smartview.multimedia.model.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.provider.MediaStore.Video;

import com.samsung.smartview.multimedia.model.Image;
import com.samsung.smartview.multimedia.model.Media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public final class VideoUtil {

	/**
	 * Projection shared by every query here. Indices are looked up by column name afterwards, so
	 * entry order does not matter, but a column dropped from this array makes getColumnIndex
	 * return -1 for it.
	 */
	private static final String columns[] = new String[] {
		      Video.Media.DATA,
		      Video.Media._ID,
		      Video.Media.DISPLAY_NAME,
		      Video.Media.BUCKET_DISPLAY_NAME,
		      Video.Media.BUCKET_ID,
		      Video.Media.MINI_THUMB_MAGIC,
		      Video.Media.DURATION,
		      Video.Media.SIZE,
		      Video.Media.DATE_TAKEN,
		      Video.Media.TITLE
		    };

	private VideoUtil() {
	}
	
	public static List<Image> getVideosOrderById(ContentResolver resolver) {
		// Highest _ID first.
		return getVideosOrderedBy(resolver, Video.Media._ID + " Desc");
	}
	
	public static List<Image> getVideosOrderByName(ContentResolver resolver) {
		// COLLATE NOCASE compares names without case, so "alpha" sorts before "Beta" even though
		// 'B' precedes 'a' in plain character order.
		return getVideosOrderedBy(resolver, Video.Media.DISPLAY_NAME + " COLLATE NOCASE Asc");
	}
	
	public static List<Image> getVideosOrderByDate(ContentResolver resolver) {
		return getVideosOrderedBy(resolver, Video.Media.DATE_TAKEN + " Desc");
	}
	
	/**
	 * Gets all the videos in the device in a specified order
	 * 
	 * @param resolver
	 * @return a list of all the videos in the device
	 */
	public static List<Image> getVideosOrderedBy(ContentResolver resolver, String orderBy) {
		List<Image> medias = new ArrayList<Image>();

		// A null selection matches every video row, and orderBy is passed through unchanged as the
		// sort clause.
		Cursor result = resolver.query(Video.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, orderBy);

		if (result != null) {
			int COLUMN_ID = result.getColumnIndex(Video.Media._ID);
			int COLUMN_PATH = result.getColumnIndex(Video.Media.DATA);// read path
			int COLUMN_NAME = result.getColumnIndex(Video.Media.DISPLAY_NAME);

			int BUCKET_NAME = result.getColumnIndex(Video.Media.BUCKET_DISPLAY_NAME);
			int BUCKET_ID = result.getColumnIndex(Video.Media.BUCKET_ID);
			
			int THUMB = result.getColumnIndex(Video.Media.MINI_THUMB_MAGIC);
			int DURATION = result.getColumnIndex(Video.Media.DURATION);
			int SIZE = result.getColumnIndex(Video.Media.SIZE);
			int DATE_TAKEN = result.getColumnIndex(Video.Media.DATE_TAKEN);
			int COLUMN_TITLE = result.getColumnIndex(Video.Media.TITLE);

			while (result.moveToNext()) {
				Image data = new Image();
				// Every column is read as a string, including the numeric duration, size and date,
				// so the Image holds them as text.
				data.setId(result.getString(COLUMN_ID));
				data.setPath(result.getString(COLUMN_PATH));
				data.setName(result.getString(COLUMN_NAME));
				data.setBucketName(result.getString(BUCKET_NAME));
				data.setBucketId(result.getString(BUCKET_ID));
				data.setThumb(result.getString(THUMB));
				data.setDuration(result.getString(DURATION));
				data.setSize(result.getString(SIZE));
				data.setDate(result.getString(DATE_TAKEN));
				data.setTitle(result.getString(COLUMN_TITLE));
				data.setType(MediaType.VIDEO);
				
				medias.add(data);
			}
			result.close();
		}
		return medias;
	}
	
	
	public static Image getVideoById(ContentResolver resolver, int imageId) {
		List<Image> videos = new ArrayList<Image>();

		// The id is an int, so the concatenated clause holds only digits, e.g. 42 gives "_id = 42
		// ".
		String selection = Video.Media._ID + " = " + imageId + " ";
		Cursor videoResult = resolver.query(Video.Media.EXTERNAL_CONTENT_URI, columns, selection,
				null, Video.Media._ID + " Desc");

		if (videoResult != null) {
			int COLUMN_ID = videoResult.getColumnIndex(Video.Media._ID);
			int COLUMN_PATH = videoResult.getColumnIndex(Video.Media.DATA);
			int COLUMN_NAME = videoResult.getColumnIndex(Video.Media.DISPLAY_NAME);
			// Unlike getVideosOrderedBy, bucket name and id are not read here, so the returned
			// Image has no bucket fields set.
			int COLUMN_THUMB = videoResult.getColumnIndex(Video.Media.MINI_THUMB_MAGIC);
			int COLUMN_DURATION = videoResult.getColumnIndex(Video.Media.DURATION);
			int COLUMN_SIZE = videoResult.getColumnIndex(Video.Media.SIZE);
			int COLUMN_DATE_TAKEN = videoResult.getColumnIndex(Video.Media.DATE_TAKEN);
			int COLUMN_TITLE = videoResult.getColumnIndex(Video.Media.TITLE);

			while (videoResult.moveToNext()) {
				Image data = new Image();
				data.setId(videoResult.getString(COLUMN_ID));
				data.setPath(videoResult.getString(COLUMN_PATH));
				data.setName(videoResult.getString(COLUMN_NAME));
				data.setThumb(videoResult.getString(COLUMN_THUMB));
				data.setDuration(videoResult.getString(COLUMN_DURATION));
				data.setSize(videoResult.getString(COLUMN_SIZE));
				data.setDate(videoResult.getString(COLUMN_DATE_TAKEN));
				data.setTitle(videoResult.getString(COLUMN_TITLE));
				data.setType(MediaType.VIDEO);
				
				videos.add(data);
			}
			videoResult.close();
		}
		// Only the first matching row is returned, or null when no video has that id.
		return !videos.isEmpty() ? videos.get(0) : null; 
	}
	
	// This function returns only folders with videos in it, newest first
	public static List<Media> getVideosBucketsOrderByDate(ContentResolver resolver) {
		Map<String, Media> map = new HashMap<String, Media>();
		// The DATE_TAKEN order here does not fix the result order, because rows go into a HashMap;
		// the final order comes from dateComparator.
		Cursor bucketCursor = resolver.query(Video.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, Video.Media.DATE_TAKEN + " Desc");
		if (bucketCursor == null) {
			return new ArrayList<Media>();
		}

		int COLUMN_PATH = bucketCursor.getColumnIndex(Video.Media.DATA);// read path
		int COLUMN_NAME = bucketCursor.getColumnIndex(Video.Media.DISPLAY_NAME);
		int COLUMN_BUCKET_NAME = bucketCursor.getColumnIndex(Video.Media.BUCKET_DISPLAY_NAME);
		int COLUMN_BUCKET_ID = bucketCursor.getColumnIndex(Video.Media.BUCKET_ID);
		
		while (bucketCursor.moveToNext()) {
			Media media = new Media();
			media.setId(bucketCursor.getString(COLUMN_BUCKET_ID));
			media.setName(bucketCursor.getString(COLUMN_BUCKET_NAME));
			
			String mediaName = bucketCursor.getString(COLUMN_NAME);
			String mediaPath = bucketCursor.getString(COLUMN_PATH);
			// Strips "/" plus the file name from the full path, e.g. "/sdcard/Movies/a.mp4" with
			// name "a.mp4" gives "/sdcard/Movies"; String.replace removes every occurrence of that
			// substring.
			String bucketPath = mediaPath.replace("/" + mediaName, "");
			media.setPath(bucketPath);
			// The folder date comes from Media.getFileDate on the folder path, not from the
			// video's DATE_TAKEN, and is kept as a decimal string that the comparator parses back.
			media.setDate(Long.toString(Media.getFileDate(bucketPath)));
			
			media.setType(MediaType.VIDEO);
			// Keyed by bucket id so each folder appears once; a later row from the same bucket
			// replaces the entry put by an earlier one.
			map.put(media.getId(), media);
		}
		bucketCursor.close();

		final Comparator<Media> dateComparator = new Comparator<Media>() {
			@Override
			public int compare(Media lhs, Media rhs) {
				final long lhsDate = Long.parseLong(lhs.getDate());
				final long rhsDate = Long.parseLong(rhs.getDate());
				// Sorts newest first: lhs 100 and rhs 200 return 1, so rhs is placed before lhs.
				return lhsDate < rhsDate ? 1 : lhsDate == rhsDate ? 0 : -1;
			}
		};

		List<Media> resultList = new ArrayList<Media>(map.values());
		Collections.sort(resultList, dateComparator);

		return resultList;
	}
	
	public static List<Image> getVideosInBucketOrderByDate(ContentResolver resolver, String bucketId) {
		List<Image> imgs = new ArrayList<Image>();

		// sqlEscapeString wraps the id in single quotes and doubles any quote inside it, e.g. abc
		// becomes 'abc'.
		String selection = Video.Media.BUCKET_ID + " = " + DatabaseUtils.sqlEscapeString(bucketId);
		Cursor videoResult = resolver.query(Video.Media.EXTERNAL_CONTENT_URI, columns, selection,
				null, Video.Media.DATE_TAKEN + " Desc");

		if (videoResult != null) {
			int COLUMN_ID = videoResult.getColumnIndex(Video.Media._ID);
			int COLUMN_PATH = videoResult.getColumnIndex(Video.Media.DATA);
			int COLUMN_NAME = videoResult.getColumnIndex(Video.Media.DISPLAY_NAME);
			int COLUMN_THUMB = videoResult.getColumnIndex(Video.Media.MINI_THUMB_MAGIC);
			int COLUMN_DURATION = videoResult.getColumnIndex(Video.Media.DURATION);
			int COLUMN_SIZE = videoResult.getColumnIndex(Video.Media.SIZE);
			int COLUMN_DATE_TAKEN = videoResult.getColumnIndex(Video.Media.DATE_TAKEN);
			int COLUMN_TITLE = videoResult.getColumnIndex(Video.Media.TITLE);

			// Same row mapping as getVideoById, so bucket fields are left unset even though every
			// row here shares the requested bucket.
			while (videoResult.moveToNext()) {
				Image data = new Image();
				data.setId(videoResult.getString(COLUMN_ID));
				data.setPath(videoResult.getString(COLUMN_PATH));
				data.setName(videoResult.getString(COLUMN_NAME));
				data.setThumb(videoResult.getString(COLUMN_THUMB));
				data.setDuration(videoResult.getString(COLUMN_DURATION));
				data.setSize(videoResult.getString(COLUMN_SIZE));
				data.setDate(videoResult.getString(COLUMN_DATE_TAKEN));
				data.setTitle(videoResult.getString(COLUMN_TITLE));
				data.setType(MediaType.VIDEO);
				
				imgs.add(data);
			}
			videoResult.close();
		}

		return imgs;
	}

}
