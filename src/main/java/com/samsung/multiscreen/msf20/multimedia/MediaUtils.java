/*
 * Shared helpers for local media. They cover a two-layer bitmap cache, an in-memory LRU map over a
 * disk store, and builders that fill the disk layer with thumbnails and album art read from the
 * device MediaStore. They also build photo and video lists and albums, and convert between
 * duration strings, milliseconds and progress percentages. setMemoryCache must run before any
 * cache call, since it creates mMemoryCache and fetches the disk manager that every lookup and
 * insert uses. Bitmaps are keyed by a file path or album id string, or by an icon's URL. The
 * public addBitmap methods write to the disk layer only.
 */
package com.samsung.multiscreen.msf20.multimedia;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.models.CustomMedia;
import com.samsung.multiscreen.msf20.multiscreen.cache.DiskCacheManager;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenIcon;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.util.ImageUtil;
import com.samsung.smartview.multimedia.model.util.VideoUtil;
import com.samsung.smartview.util.CompatibilityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaUtils {

    private static String TAG = MediaUtils.class.getSimpleName();

    /**
     * Orders media oldest first by parsing getDate with Long.decode, and media with no date sort
     * before dated ones. For example, dates "5" and "9" compare as -1, null against "9" as -1, and
     * "9" against null as 1. A date Long.decode cannot parse throws NumberFormatException out of
     * the sort.
     */
    public static class MediaDateComparator implements Comparator<Media> {

        @Override
        public int compare(Media lhs, Media rhs) {

            // Both dates null gives 0; otherwise stays -1 when lhs has no date or is earlier than rhs.
            int result = lhs.getDate() == null && rhs.getDate() == null ? 0 : -1;

            if (lhs.getDate() != null) {
                if (rhs.getDate() == null) {
                    result = 1;
                } else if (Long.decode(lhs.getDate()) >= Long.decode(rhs.getDate())) {
                    // Reached only when lhs is not earlier: equal dates give 0 and a later lhs
                    // gives 1, so "9" against "5" gives 1.
                    result = Long.decode(lhs.getDate()) > Long.decode(rhs.getDate()) ? 1 : 0;
                }
            }

            return result;
        }
    }

    /**
     * Lower bound for the memory cache budget, in KiB: 16384 KiB, which is 16 MiB.
     */
    private final static int fixedSizeCache = 1024 * 16;
    private static int cacheSize;
    /**
     * Null until setMemoryCache runs. Its size and capacity are in KiB, because sizeOf counts each
     * bitmap in KiB.
     */
    private static LruCache<String, Bitmap> mMemoryCache;
    private static DiskCacheManager mDiskCacheManager;

    public static void setMemoryCache() {
        // Maximum heap in KiB, of which one eighth becomes the budget, raised to fixedSizeCache if
        // smaller. For a 64 MiB heap, 65536 / 8 = 8192, which is below 16384, so the budget is
        // 16384 KiB. For a 256 MiB heap it is 32768.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        MediaUtils.cacheSize = maxMemory / 8;

        if (cacheSize < fixedSizeCache) {
            cacheSize = fixedSizeCache;
        }

        mDiskCacheManager = DiskCacheManager.getInstance();

        // Each call builds a new cache, so bitmaps held by an earlier one are dropped.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts entries in KiB to match cacheSize; integer division makes a bitmap under
                // 1024 bytes count as 0.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Stores the bitmap on disk under key; a null key or bitmap is ignored.
     */
    public static void addBitmap(String key, Bitmap bitmap, boolean isMediaContent) {
        addBitmapToDiskCache(key, bitmap);
    }

    /**
     * Stores the bitmap on disk under the icon's URL; an icon with an empty URL gives no key and
     * is not stored.
     */
    public static void addBitmap(EdenIcon frameIcon, Bitmap bitmap, boolean isMediaContent) {
        addBitmapToDiskCache(frameIcon, bitmap);
    }

    /**
     * Clears one icon's image from a single layer. If it is in memory it is removed there and the
     * disk copy stays; otherwise the disk image is deleted instead.
     */
    public static void clearFrameTVImageFromMemoryCache(EdenIcon frameTVIcons) {
        String key = createKey(frameTVIcons);
        // A null key is only logged and the method goes on; the memory lookup then finds nothing,
        // so control takes the disk branch.
        if (key == null) {
            Log.i(TAG, "clearFrameTVImagesFromMemoryCache :: key is null : " + frameTVIcons.toString());
        }

        Bitmap bitmap = MediaUtils.getBitmapFromMemoryCache(key);
        if (bitmap != null) {
            mMemoryCache.remove(key);

            Log.i(TAG, "clearFrameTVImagesFromMemoryCache :: size : " + mMemoryCache.size() + ": removed contentIcon: " + frameTVIcons.toString() + ", getUrl : " + frameTVIcons.getIconUrl());
        } else {
            Log.i(TAG, "[Null] clearFrameTVImagesFromMemoryCache : removed contentIcon: " + frameTVIcons.toString() + ", getUrl : " + frameTVIcons.getIconUrl());
            mDiskCacheManager.deleteImage(key);
        }
    }

    /**
     * Checks memory first, then disk, and a disk hit is not copied into memory. Returns null when
     * neither layer has the key, or when the key is null.
     */
    public static Bitmap getBitmap(String mediaKey) {
        Bitmap bitmap = getBitmapFromMemoryCache(mediaKey);

        if (bitmap == null) {
            bitmap = getBitmapFromDiskCache(mediaKey);
        }

        return bitmap;
    }

    /**
     * Same memory-then-disk lookup, keyed by the icon's URL; an empty URL returns null.
     */
    public static Bitmap getBitmap(EdenIcon media) {
        Bitmap result = getBitmapFromMemoryCache(media);

        if (result != null) {
            Log.d(TAG, "getBitmapFromMemoryCache is valid : " + media.getIconUrl());
        } else {
            result = getBitmapFromDiskCache(media);
            Log.d(TAG, "getBitmapFromDiskCache result : " + result);
        }

        return result;
    }

    /**
     * A null key or bitmap is skipped without any log.
     */
    private static void addBitmapToDiskCache(String key, Bitmap bitmap) {

        if (key != null && bitmap != null) {
            mDiskCacheManager.addImage(key, bitmap);
        }
    }

    private static void addBitmapToDiskCache(EdenIcon frameIcon, Bitmap bitmap) {
        String key = createKey(frameIcon);

        if (key != null && bitmap != null) {
            mDiskCacheManager.addImage(key, bitmap);
        }
    }

    /**
     * A null key returns null without asking the disk manager.
     */
    private static Bitmap getBitmapFromDiskCache(String key) {
        Bitmap bitmap = null;

        if (key != null) {
            bitmap = mDiskCacheManager.getImage(key);
        }

        return bitmap;
    }

    private static Bitmap getBitmapFromDiskCache(EdenIcon frameIcon) {
        Bitmap bitmap = null;

        String key = createKey(frameIcon);

        if (key != null) {
            bitmap = mDiskCacheManager.getImage(key);
        }

        return bitmap;
    }

    /**
     * Adds only when the key is not yet cached and the bitmap fits in the space left, counted in
     * KiB. With a 16384 budget and 16000 in use, a 500 KiB bitmap is refused because 500 is not
     * below 384. A refused bitmap is logged and older entries are not evicted for it.
     */
    private static void addBitmapToMemoryCache(String key, Bitmap bitmap) {

        if (key != null && getBitmapFromMemoryCache(key) == null && bitmap != null) {
            if ((bitmap.getByteCount() / 1024) < (cacheSize - mMemoryCache.size())) {
                mMemoryCache.put(key, bitmap);
            } else {
                Log.d(TAG, "mMemoryCache is full");
            }
        }
    }

    /**
     * Same fit check as the String version, keyed by the icon's URL.
     */
    private static void addBitmapToMemoryCache(EdenIcon frameIcon, Bitmap bitmap) {
        String key = createKey(frameIcon);

        if (key != null && getBitmapFromMemoryCache(key) == null && bitmap != null) {
            if ((bitmap.getByteCount() / 1024) < (cacheSize - mMemoryCache.size())) {
                mMemoryCache.put(key, bitmap);
            } else {
                Log.d(TAG, "mMemoryCache is full");
            }
        }
    }

    /**
     * A null key returns null here instead of reaching LruCache.get, which rejects null keys.
     */
    private static Bitmap getBitmapFromMemoryCache(String key) {
        Bitmap bitmap = null;

        if (key != null) {
            bitmap = mMemoryCache.get(key);
        }

        return bitmap;
    }

    private static Bitmap getBitmapFromMemoryCache(EdenIcon media) {
        Bitmap bitmap = null;

        String key = createKey(media);

        if (key != null) {
            bitmap = mMemoryCache.get(key);
        }

        return bitmap;
    }

    /**
     * Walks photos newest first, centre-crops each one to a square thumbSize thumbnail, turns it by
     * its EXIF rotation and stores it in the disk cache, keyed by file path. A failure on one image
     * is printed and the loop goes on to the next.
     */
    public static void createPhotoThumbnails(Context context) {
        final String[] columns = {MediaStore.Images.Media.DATA};
        final String orderBy = MediaStore.Images.Media.DATE_TAKEN + " Desc";
        Cursor imageCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy);
        int thumbSize;

        // The square edge comes from a dimension resource: 84dp-wide on phones, 194dp-wide
        // otherwise, as ResourceUtils resolves it.
        if (CompatibilityUtils.isPhone()) {
            thumbSize = ResourceUtils.getDimension(R.dimen.dimen_84dp_w);
        } else {
            thumbSize = ResourceUtils.getDimension(R.dimen.dimen_194dp_w);
        }

        while (imageCursor.moveToNext()) {
            try {
                String path = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                Bitmap imageBitmap = BitmapFactory.decodeFile(path);
                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(imageBitmap, thumbSize, thumbSize);
                int orientation = getExifOrientation(path);

                // Only 90, 180 or 270 from getExifOrientation cause a rotation. createBitmap
                // returns a new bitmap turned by the matrix, with width and height swapped for 90
                // and 270.
                if (orientation > 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(orientation);
                    ThumbImage = Bitmap.createBitmap(ThumbImage, 0, 0, ThumbImage.getWidth(), ThumbImage.getHeight(), matrix, true);
                }
                addBitmapToDiskCache(path, ThumbImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        imageCursor.close();
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: ROTATE_90, ROTATE_180 and ROTATE_270
     * give 90, 180 and 270. A missing tag, a file ExifInterface cannot open, and any other value,
     * such as the flipped orientations, give 0.
     */
    public static int getExifOrientation(String filepath) {
        int degree = 0;
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        if (exif != null) {
            // -1 is the default returned when the file has no orientation tag.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        Log.d(TAG, "Image has rotated 90");
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        Log.d(TAG, "Image has rotated 180");
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        Log.d(TAG, "Image has rotated 270");
                        break;
                }
            }
        }

        return degree;
    }

    /**
     * Walks videos newest first and stores a MINI_KIND frame thumbnail on disk, keyed by the
     * video's file path. A video whose frame cannot be extracted is logged and skipped.
     */
    public static void createVideoThumbnails(Context context) {
        final String orderBy = MediaStore.Video.Media.DATE_TAKEN + " Desc";
        final String[] columns = {MediaStore.Video.Media.DATA};
        Cursor videoCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy);

        while (videoCursor.moveToNext()) {
            String videoPath = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
            Bitmap videoIcon = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);

            if (videoIcon != null) {
                addBitmapToDiskCache(videoPath, videoIcon);
            } else {
                Log.d(TAG, "Couldn't get the bitmap, not adding to cache");
            }
        }
        videoCursor.close();
    }

    /**
     * For each music track, sorted by title, opens the album-art URI for its album id and stores
     * the decoded cover on disk under that id as a string. Tracks on the same album therefore
     * write the same key again.
     */
    public static void createMusicAlbumArts(Context context) {
        String[] columns = {MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.ALBUM_ID};
        String selection = MediaStore.Audio.Media.IS_MUSIC + "= 1";
        String sort = MediaStore.Audio.Media.TITLE;
        Cursor musicCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, selection, null, sort);

        while (musicCursor.moveToNext()) {
            // Base album-art URI, to which the album id is appended; album 42 becomes
            // .../albumart/42.
            Uri albumCover = Uri.parse("content://media/external/audio/albumart");
            long id = musicCursor.getLong(musicCursor
                    .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            Uri uriAlbumCover = ContentUris.withAppendedId(albumCover, id);
            String pathAlbumID = musicCursor.getString(musicCursor
                    .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));

            // try-with-resources closes the stream. An IOException while opening or reading skips
            // that track. A stream that does not decode gives a null bitmap, which addBitmap
            // drops.
            try (InputStream fileStream = context.getContentResolver().openInputStream(uriAlbumCover)) {
                Bitmap albumCoverArt = BitmapFactory.decodeStream(fileStream);

                addBitmap(pathAlbumID, albumCoverArt, true);
            } catch (IOException e) {
                e.getMessage();
            }
        }
        musicCursor.close();
    }

    /**
     * Picks the largest power of the unit that is not above bytes and prints one decimal with that
     * power's prefix letter. In binary mode, 1536 bytes gives exp = floor(ln 1536 / ln 1024) = 1,
     * prefix K and 1536/1024 = 1.5, so "1.5KB". In SI mode, 999 gives "999B". The decimal
     * separator follows the default locale.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        String output;

        if (bytes < unit) {
            output = bytes + "B";
        } else {
            int exp = (int) (Math.log(bytes) / Math.log(unit));
            String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
            output = String.format("%.1f%sB", bytes / Math.pow(unit, exp), pre);
        }

        return output;
    }

    /**
     * Returns the app's versionName, or an empty string when context is null. If the package
     * lookup throws NameNotFoundException, it returns null.
     */
    public static String getAppVersion(Context context) {
        String output = null;

        try {
            PackageManager pm = null;
            if (context != null)
                pm = context.getPackageManager();
            PackageInfo pInfo = null;
            if (pm != null)
                pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            if (pInfo != null)
                output = pInfo.versionName;
            else
                output = "";
        } catch (PackageManager.NameNotFoundException e) {
            // unknown package: the version stays null
        }

        return output;
    }

    /**
     * Sorts in place, oldest first, by MediaDateComparator; Collections.sort is stable, so media
     * that compare equal keep their order.
     */
    public static void sortListByDate(List<? extends Media> list) {
        Collections.sort(list, new MediaDateComparator());
    }

    /**
     * Appends photos, then videos, and re-sorts the combined list by date so the two kinds
     * interleave oldest first.
     */
    public static List<? extends Media> getFullListByDate(ContentResolver resolver) {
        List<Media> LOCAL_LIST = new ArrayList<>();

        LOCAL_LIST.addAll(ImageUtil.getPhotosOrderByDate(resolver));
        LOCAL_LIST.addAll(VideoUtil.getVideosOrderByDate(resolver));
        MediaUtils.sortListByDate(LOCAL_LIST);

        return LOCAL_LIST;
    }

    public static List<? extends Media> getPhotosListByDate(ContentResolver resolver) {
        return ImageUtil.getPhotosOrderByDate(resolver);
    }

    public static List<? extends Media> getVideosListByDate(ContentResolver resolver) {
        return VideoUtil.getVideosOrderByDate(resolver);
    }

    /**
     * Wraps each photo bucket as a CustomMedia and sets its path to the first photo returned for
     * that bucket, which serves as its cover.
     */
    public static List<CustomMedia> getPhotosAlbumList(ContentResolver resolver) {
        List<CustomMedia> totalAlbums = new ArrayList<>();
        List<Media> imagesAlbums = ImageUtil.getPhotosBucketsOrderedByDate(resolver);

        for (Media mediaToBeAdded : imagesAlbums) {
            totalAlbums.add(new CustomMedia(mediaToBeAdded));
        }

        for (CustomMedia media : totalAlbums) {
            Media firstMedia = ImageUtil.getPhotosInBucket(resolver, media.getId()).get(0);
            if (firstMedia != null) {
                media.setPath(firstMedia.getPath());
            }
        }

        return totalAlbums;
    }

    /**
     * A video bucket whose name matches an album already in the list is folded into that album.
     * The earlier entry is flagged as having more media and takes the later bucket's id as its
     * album id, so with several duplicates the last id wins. Cover paths then come from the first
     * video of each kept bucket.
     */
    public static List<CustomMedia> getVideosAlbumList(ContentResolver resolver) {
        List<CustomMedia> totalAlbums = new ArrayList<>();
        List<Media> videoAlbums = VideoUtil.getVideosBucketsOrderByDate(resolver);

        for (Media mediaToBeAdded : videoAlbums) {

            /* Video album with the same name detected, NOT adding in to list */
            int listPosition = isUniqueVideoAlbum(totalAlbums, mediaToBeAdded);
            if (listPosition == -1) {
                totalAlbums.add(new CustomMedia(mediaToBeAdded));
            } else {
                totalAlbums.get(listPosition).setMoreMediaExists(true);
                totalAlbums.get(listPosition).setMediaAlbumId(mediaToBeAdded.getId());
            }
        }

        for (CustomMedia media : totalAlbums) {
            Media firstMedia = VideoUtil.getVideosInBucketOrderByDate(resolver, media.getId()).get(0);
            if (firstMedia != null) {
                media.setPath(firstMedia.getPath());
            }
        }

        return totalAlbums;
    }

    /**
     * Takes the merged image and video albums and sets each cover path from the first item of its
     * bucket, looked up by the album's type. Other types keep their path unchanged.
     */
    public static List<CustomMedia> getFullAlbumList(ContentResolver resolver) {
        List<CustomMedia> totalAlbums = mergeAlbums(resolver);

        for (CustomMedia media : totalAlbums) {
            Media firstMedia = null;

            switch (media.getType()) {
                case IMAGE:
                    firstMedia = ImageUtil.getPhotosInBucket(resolver, media.getId()).get(0);
                    break;
                case VIDEO:
                    firstMedia = VideoUtil.getVideosInBucketOrderByDate(resolver, media.getId()).get(0);
                    break;
                default:
                    break;
            }

            if (firstMedia != null) {
                media.setPath(firstMedia.getPath());
            }
        }

        return totalAlbums;
    }

    /**
     * Image albums are added first, so a video bucket named like a photo album is folded into that
     * photo album and flagged, not listed on its own.
     */
    private static List<CustomMedia> mergeAlbums(ContentResolver resolver) {
        List<CustomMedia> totalAlbums = new ArrayList<>();
        List<Media> imagesAlbums = ImageUtil.getPhotosBucketsOrderedByDate(resolver);
        List<Media> videoAlbums = VideoUtil.getVideosBucketsOrderByDate(resolver);

        for (Media mediaToBeAdded : imagesAlbums) {
            totalAlbums.add(new CustomMedia(mediaToBeAdded));
        }

        for (Media mediaToBeAdded : videoAlbums) {

            /* Video album with the same name detected, NOT adding in to list */
            int listPosition = isUniqueVideoAlbum(totalAlbums, mediaToBeAdded);
            if (listPosition == -1) {
                totalAlbums.add(new CustomMedia(mediaToBeAdded));
            } else {
                totalAlbums.get(listPosition).setMoreMediaExists(true); /* Flag for other videos too */
                totalAlbums.get(listPosition).setMediaAlbumId(mediaToBeAdded.getId());
            }
        }

        return totalAlbums;
    }

    /**
     * Returns the index of the first album with an equal name, or -1 when no name matches, which
     * means the album is new.
     */
    private static int isUniqueVideoAlbum(List<CustomMedia> list, Media videoAlbumToBeAdded) {
        for (int i = 0; i < list.size(); i++) {
            if (videoAlbumToBeAdded.getName().equals(list.get(i).getName()))
                return i;
        }
        return -1;
    }

    /**
     * Finds the first hh:mm:ss group and converts it to milliseconds; null, empty or unmatched
     * input gives 0. For example, "01:02:03" gives 3000 + 120000 + 3600000 = 3723000.
     */
    public static int millisFromDurationString(String durationString) {
        int result = 0;

        if (durationString != null && !durationString.isEmpty()) {
            // NFKC turns full-width digits and colons into ASCII, since \d here matches only ASCII
            // digits.
            String normalizedTime = Normalizer.normalize(durationString, Normalizer.Form.NFKC);
            // Each field needs exactly two digits, so "1:02:03" does not match. find also matches
            // inside longer text, so "101:02:03" yields "01:02:03".
            Pattern mediaLocalPattern = Pattern.compile("\\d{2}:\\d{2}:\\d{2}");
            Matcher m = mediaLocalPattern.matcher(normalizedTime);

            if (m.find()) {
                String[] array = m.group().split(":");
                int hours = Integer.parseInt(array[0]);
                int minutes = Integer.parseInt(array[1]);
                int seconds = Integer.parseInt(array[2]);
                long resultMillis = TimeUnit.SECONDS.toMillis(seconds);
                if (minutes > 0)
                    resultMillis += TimeUnit.MINUTES.toMillis(minutes);
                if (hours > 0)
                    resultMillis += TimeUnit.HOURS.toMillis(hours);

                // Two-digit fields cap the value at 99:59:59, which is 359999000 ms, so the cast
                // to int cannot overflow.
                result = (int) resultMillis;
            }
        }

        return result;
    }

    /**
     * Both values are cut to whole seconds by long division before the ratio, so progress moves in
     * one-second steps. For example, 90500 of 181000 ms gives 90/181, which is 49. A total under
     * 1000 ms makes totalSec 0. The ratio is then NaN or infinity, which intValue turns into 0 or
     * Integer.MAX_VALUE.
     */
    public static int progressFromMillisDuration(long millisDuration, long totalMillisDuration) {
        double currentSec = millisDuration / 1000;
        double totalSec = totalMillisDuration / 1000;
        Double progress = (currentSec / totalSec) * 100;
        return progress.intValue();
    }

    /**
     * Maps a percentage back to milliseconds in whole seconds. For example, 50 of 181000 ms gives
     * totalSec 181 and 90.5 seconds, which is truncated to 90, returning 90000.
     */
    public static int millisDurationFromProgress(int progress, int totalMillisDuration) {
        int totalSec = totalMillisDuration / 1000;
        int currentSec = (int) ((progress / 100.0) * totalSec);
        return currentSec * 1000;
    }

    /**
     * Formats as hh:mm:ss, each field being what is left after the larger units. Hours do not wrap
     * at 24 and grow past two digits, and 3723000 ms gives "01:02:03".
     */
    public static String millisIntoDurationString(long millis) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Prints only mm:ss and drops whole hours, so 3723000 ms and 123000 ms both give "02:03".
     */
    public static String millisIntoDurationStringTab(long millis) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Uses the icon's URL as its cache key; a null or empty URL gives null, which the add and get
     * methods treat as nothing to store or find.
     */
    private static String createKey(EdenIcon icon) {
        return TextUtils.isEmpty(icon.getIconUrl()) ? null : icon.getIconUrl();
    }
}
