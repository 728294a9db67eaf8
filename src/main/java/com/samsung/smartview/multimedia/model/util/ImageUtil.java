package com.samsung.smartview.multimedia.model.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.MediaStore;

import com.samsung.smartview.multimedia.model.Image;
import com.samsung.smartview.multimedia.model.Media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class with convenience methods to obtain information regarding photos or photo buckets.
 *
 */
public final class ImageUtil {

    /**
     * Shared projection for the three Image queries; each column index lookup below relies on its
     * column being listed here.
     */
    private static final String[] photoColumns = {MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MINI_THUMB_MAGIC, MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.TITLE};

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private ImageUtil() {
    }

    /**
     * Obtain the images in the external storage ordered by their capturing date.
     *
     * @param contentResolver The content resolver object
     * @return A list with the available images, where most recent images come first
     */
    public static List<Image> getPhotosOrderByDate(ContentResolver contentResolver) {
        // The string is passed as the SQL ORDER BY clause, so "Desc" puts the most recent
        // DATE_TAKEN first.
        return getPhotos(contentResolver, MediaStore.Images.Media.DATE_TAKEN + " Desc");
    }

    /**
     * Obtain the images in the external storage ordered by their MediaStore id.
     *
     * @param contentResolver The content resolver object
     * @return A list with the available images, where images with the highest id come first
     */
    public static List<Image> getPhotosOrderById(ContentResolver contentResolver) {
        return getPhotos(contentResolver, MediaStore.Images.Media._ID + " Desc");
    }

    /**
     * Obtain the images in the external storage ordered by their display names.
     *
     * @param contentResolver The content resolver object
     * @return A list with the available images, sorted by display name in ascending order
     */
    public static List<Image> getPhotosOrderByName(ContentResolver contentResolver) {
        return getPhotos(contentResolver, MediaStore.Images.Media.DISPLAY_NAME + " Asc");
    }

    /**
     * Obtain the images in the external storage ordered by the ordering argument.
     *
     * @param contentResolver The content resolver object
     * @param ordering        The ordering argument to be used to query the Images table
     * @return A list with the available images, sorted according to the ordering argument
     */
    public static List<Image> getPhotos(ContentResolver contentResolver, String ordering) {

        // The list is returned empty, never null, when the query yields no cursor or no rows.
        List<Image> images = new ArrayList<Image>();

        // The ordering string goes to the provider unchanged as the sort order; null leaves the
        // provider's default order.
        Cursor imageResult = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        photoColumns, null, null, ordering);

        if (imageResult != null) {

            int COLUMN_ID = imageResult.getColumnIndex(MediaStore.Images.Media._ID);

            int COLUMN_PATH = imageResult.getColumnIndex(MediaStore.Images.Media.DATA);

            int COLUMN_NAME = imageResult.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);

            int COLUMN_THUMB = imageResult.getColumnIndex(MediaStore.Images.Media.MINI_THUMB_MAGIC);

            int COLUMN_SIZE = imageResult.getColumnIndex(MediaStore.Images.Media.SIZE);

            int COLUMN_DATE_TAKEN = imageResult.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);

            int COLUMN_TITLE = imageResult.getColumnIndex(MediaStore.Images.Media.TITLE);

            while (imageResult.moveToNext()) {

                Image data = new Image();

                // Every column is read as a string, so id, size and date keep the text form of
                // their numbers.
                data.setId(imageResult.getString(COLUMN_ID));

                data.setPath(imageResult.getString(COLUMN_PATH));

                data.setName(getMediaNameWithoutExtension(imageResult.getString(COLUMN_NAME)));

                data.setThumb(imageResult.getString(COLUMN_THUMB));

                data.setSize(imageResult.getString(COLUMN_SIZE));

                data.setDate(imageResult.getString(COLUMN_DATE_TAKEN));

                data.setTitle(imageResult.getString(COLUMN_TITLE));

                data.setType(MediaType.IMAGE);

                images.add(data);

            }

            imageResult.close();
        }

        return images;

    }

    /**
     * Obtain the image with the given id in the external storage.
     *
     * @param contentResolver The content resolver object
     * @param id              The id of the Image in the MediaStore.Images table
     * @return The image with the given id, or null if there is none
     */
    public static Image getPhotoById(ContentResolver contentResolver, int id) {

        List<Image> images = new ArrayList<Image>();

        String orderBy = MediaStore.Images.Media._ID + " Desc";

        // The id is an int, so the selection holds only digits and needs no quoting; e.g. 42 gives
        // "_id = 42 ".
        String selection = MediaStore.Images.Media._ID + " = " + Integer.toString(id) + " ";

        Cursor imageResult = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        photoColumns, selection, null, orderBy);

        if (imageResult != null) {

            int COLUMN_ID = imageResult.getColumnIndex(MediaStore.Images.Media._ID);

            int COLUMN_PATH = imageResult.getColumnIndex(MediaStore.Images.Media.DATA);

            int COLUMN_NAME = imageResult.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);

            int COLUMN_THUMB = imageResult.getColumnIndex(MediaStore.Images.Media.MINI_THUMB_MAGIC);

            int COLUMN_SIZE = imageResult.getColumnIndex(MediaStore.Images.Media.SIZE);

            int COLUMN_DATE_TAKEN = imageResult.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);

            int COLUMN_TITLE = imageResult.getColumnIndex(MediaStore.Images.Media.TITLE);

            while (imageResult.moveToNext()) {

                Image data = new Image();

                data.setId(imageResult.getString(COLUMN_ID));

                data.setPath(imageResult.getString(COLUMN_PATH));

                data.setName(getMediaNameWithoutExtension(imageResult.getString(COLUMN_NAME)));

                data.setThumb(imageResult.getString(COLUMN_THUMB));

                data.setSize(imageResult.getString(COLUMN_SIZE));

                data.setDate(imageResult.getString(COLUMN_DATE_TAKEN));

                data.setTitle(imageResult.getString(COLUMN_TITLE));

                data.setType(MediaType.IMAGE);

                images.add(data);

            }

            imageResult.close();
        }


        // _ID is unique, so at most one row matches; null means no image has this id.
        return images.isEmpty() ? null : images.get(0);

    }

    /**
     * Obtain the photo/image buckets in the external storage where the most recently changed photo buckets come
     * first.
     * <p/>
     *
     * @return A list with the available photo buckets, where most recent macro-albums come first (based on date of change)
     */
    public static List<Media> getPhotosBucketsOrderedByDate(ContentResolver contentResolver) {

        // Keyed by bucket id so each bucket appears once; a later row for the same bucket replaces
        // the earlier entry.
        Map<String, Media> map = new HashMap<String, Media>();

        // Only DATA, DISPLAY_NAME, BUCKET_DISPLAY_NAME and BUCKET_ID are read below.
        String[] columns = {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.MINI_THUMB_MAGIC,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.DATE_TAKEN};

        Cursor bucketCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        columns, null, null, MediaStore.Images.Media.DATE_TAKEN + " Desc");

        if (bucketCursor != null) {

            int MEDIA_PATH = bucketCursor.getColumnIndex(MediaStore.Images.Media.DATA);

            int MEDIA_NAME = bucketCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);

            int BUCKET_NAME = bucketCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

            int BUCKET_ID = bucketCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

            while (bucketCursor.moveToNext()) {

                Media bucket = new Media();

                bucket.setId(bucketCursor.getString(BUCKET_ID));

                bucket.setName(bucketCursor.getString(BUCKET_NAME));

                String mediaName = bucketCursor.getString(MEDIA_NAME);

                String mediaPath = bucketCursor.getString(MEDIA_PATH);

                // A null DATA becomes empty so the replace below cannot throw.
                if (mediaPath == null) {
                    mediaPath = "";
                }

                // Removing "/" plus the file name leaves the folder, e.g.
                // "/sdcard/DCIM/Camera/a.jpg" with name "a.jpg" gives "/sdcard/DCIM/Camera".
                String bucketPath = mediaPath.replace("/" + mediaName, "");

                bucket.setPath(bucketPath);

                // The bucket date comes from the folder path rather than from DATE_TAKEN, so the
                // query's row order does not decide the final bucket order.
                bucket.setDate(Long.toString(Media.getFileDate(bucketPath)));

                bucket.setType(MediaType.IMAGE);

                map.put(bucket.getId(), bucket);

            }

            bucketCursor.close();

        }

        // Sorts newest first; Long.parseLong requires every bucket date to be numeric text.
        Comparator<Media> dateComparator = new Comparator<Media>() {
            @Override
            public int compare(Media media1, Media media2) {
                long milliseconds1 = Long.parseLong(media1.getDate());
                long milliseconds2 = Long.parseLong(media2.getDate());
                return milliseconds1 < milliseconds2 ? 1 :
                        milliseconds1 == milliseconds2 ? 0 : -1;
            }
        };

        // HashMap values come in no defined order; the sort is the only thing that orders the
        // result.
        List<Media> resultList = new ArrayList<Media>(map.values());

        Collections.sort(resultList, dateComparator);

        return resultList;
    }

    /**
     * Obtain the photos in the given photo/image bucket in the external storage ordered by their capturing date.
     * <p/>
     *
     * @return A list with the available photos from the given bucket, where most recent photos come first
     */
    public static List<Image> getPhotosInBucket(ContentResolver contentResolver, String bucketId) {

        List<Image> images = new ArrayList<Image>();

        // sqlEscapeString turns bucketId into a quoted SQL string literal, so quotes inside it
        // cannot break the selection.
        String selection = MediaStore.Images.Media.BUCKET_ID + " = " + DatabaseUtils.sqlEscapeString(bucketId);

        Cursor imageResult = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        photoColumns, selection, null, MediaStore.Images.Media.DATE_TAKEN
                        + " Desc");

        if (imageResult != null) {

            int COLUMN_ID = imageResult.getColumnIndex(MediaStore.Images.Media._ID);

            int COLUMN_PATH = imageResult.getColumnIndex(MediaStore.Images.Media.DATA);

            int COLUMN_NAME = imageResult.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);

            int COLUMN_THUMB = imageResult.getColumnIndex(MediaStore.Images.Media.MINI_THUMB_MAGIC);

            int COLUMN_SIZE = imageResult.getColumnIndex(MediaStore.Images.Media.SIZE);

            int COLUMN_DATE_TAKEN = imageResult.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);

            int COLUMN_TITLE = imageResult.getColumnIndex(MediaStore.Images.Media.TITLE);

            while (imageResult.moveToNext()) {

                Image image = new Image();

                image.setId(imageResult.getString(COLUMN_ID));

                image.setPath(imageResult.getString(COLUMN_PATH));

                image.setName(getMediaNameWithoutExtension(imageResult.getString(COLUMN_NAME)));

                image.setThumb(imageResult.getString(COLUMN_THUMB));

                image.setSize(imageResult.getString(COLUMN_SIZE));

                image.setDate(imageResult.getString(COLUMN_DATE_TAKEN));

                image.setTitle(imageResult.getString(COLUMN_TITLE));

                image.setType(MediaType.IMAGE);

                images.add(image);

            }

            imageResult.close();
        }

        return images;
    }

    /**
     * A null name becomes "". The index check is > 0, so a name starting with a dot keeps its
     * whole text. Only the last extension is dropped: "a.b.jpg" gives "a.b", ".hidden" and "photo"
     * stay as they are.
     */
    private static String getMediaNameWithoutExtension(String mediaName) {

        mediaName = mediaName == null ? "" : mediaName;

        return mediaName.indexOf(".") > 0 ? mediaName.substring(0, mediaName.lastIndexOf(".")) : mediaName;

    }

}
