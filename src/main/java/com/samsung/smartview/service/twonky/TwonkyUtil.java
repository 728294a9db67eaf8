/*
 * Collects static helpers that bridge the Android device and a Twonky-style media-control library:
 * naming the local device, matching a renderer to a TV, turning local file paths into playable or
 * thumbnail URIs, estimating bit-rate load against Wi-Fi link speed, and caching thumbnails on
 * external storage. The URI helpers first look up a local-file bookmark from the media server and
 * move the given ServerContext to it, so they change that context's position as a side effect.
 * Both URI helpers then swap the loopback host:port in the result for a server address reported by
 * MediaControl.ioCtl. Errors are logged and reported through null, negative or false results
 * rather than thrown.
 */
package com.samsung.smartview.service.twonky;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;

import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.RendererContext;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.twonky.mediacontrol.ThumbnailInfo;
import com.pv.twonky.mediacontrol.ThumbnailType;
import com.pv.twonky.metadata.MediaObjectMetadata;
import com.pv.twonky.metadata.MediaResource;
import com.pv.twonky.metadata.RendererMetadata;
import com.samsung.smartview.util.CompatibilityUtils;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.logging.Logger;

public final class TwonkyUtil {

    private static final String CLASS_NAME = TwonkyUtil.class.getName();

    private static final Logger logger = Logger.getLogger(CLASS_NAME);

    private static final String PHONE_PREFIX = "[Phone]";

    private static final String TABLET_PREFIX = "[Tablet]";

    private static final String DEVICE_NAME_SUFFIX = "_SVMA";

    /**
     * Upper bounds for the image resource chosen in getURIFromPath; a resource larger in either
     * dimension is never preferred.
     */
    private static final int DEFAULT_MAX_WIDTH = 1920;

    private static final int DEFAULT_MAX_HEIGHT = 1080;

    private static final int BUFF_SIZE = 1024;

    /**
     * Class is declared final and has private constructor in order to avoid its extension.
     */
    private TwonkyUtil() {
        // nothing to do
    }

    /**
     * Gets local device's bluetooth name without prefixes.
     * 
     * @return String representation of device name.
     */
    public static String getLocalBluetoothName() {
        logger.entering(CLASS_NAME, "getLocalBluetoothName");
        // getDefaultAdapter returns null on hardware without Bluetooth, so the null case is logged
        // and turned into a null name below instead of a call on a missing adapter.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            logger.warning("device does not support bluetooth");
        }
        String friendlyName = mBluetoothAdapter != null ? mBluetoothAdapter.getName() : null;
        logger.exiting(CLASS_NAME, "getLocalBluetoothName friendlyName: " + friendlyName);
        return friendlyName;
    }

    /**
     * Returns the device name built from the bluetooth name with a phone or tablet prefix.
     * 
     * @param withSuffix - if true device name will have additional suffix.
     * 
     * @return device name based on its bluetooth name friendly name and suffix
     */
    public static String getDeviceName(boolean withSuffix) {
        logger.entering(CLASS_NAME, "getDeviceName");
        String deviceName;

        // The prefix is chosen from CompatibilityUtils.isTablet(), and the optional suffix is
        // appended after it, so a tablet named "Tab" with withSuffix true yields
        // "[Tablet]Tab_SVMA".
        String friendlyName = getLocalBluetoothName();

        if (CompatibilityUtils.isTablet()) {
            deviceName = TABLET_PREFIX + friendlyName;
        } else {
            deviceName = PHONE_PREFIX + friendlyName;
        }

        if (withSuffix) {
            deviceName += DEVICE_NAME_SUFFIX;
        }
        logger.exiting(CLASS_NAME, "getDeviceName deviceName " + deviceName);
        return deviceName;
    }

    /**
     * Returns "" for null or empty input, and otherwise upper-cases only the first character, so
     * "hello world" becomes "Hello world" and "Hello" is returned unchanged.
     */
    public static String capitalizeFirstChar(String line) {
        char firstChar;
        if ((line != null) && (!line.isEmpty())) {
            firstChar = line.charAt(0);
            if (!Character.isUpperCase(firstChar))
                line = "" + Character.toUpperCase(firstChar) + line.substring(1);
        } else {
            line = "";
        }

        return line;
    }

    /**
     * Reports whether the renderer's device metadata points at the TV described by tvInfo; any
     * null input, empty TV IP or missing metadata gives false.
     */
    public static boolean checkDMRonTV(TVINFO tvInfo, RendererContext rendererContext) {
        logger.entering(CLASS_NAME, "checkDMRonTV");

        if (tvInfo == null || rendererContext == null) {
            logger.exiting(CLASS_NAME, "checkDMRonTV return false");
            return false;
        }

        String tvIP = tvInfo.m_szIP;

        if (tvIP == null || tvIP.isEmpty()) {
            logger.exiting(CLASS_NAME, "checkDMRonTV return false");
            return false;
        }

        RendererMetadata dmrMetadata = rendererContext.loadDeviceMetadata();
        if (dmrMetadata != null) {
            String dmrBaseUrl = dmrMetadata.getValue(RendererMetadata.BASE_URL, 0);
            // Matching is a substring test on the IP followed by a colon, so the base URL must
            // carry an explicit port after the host for a match.
            if (dmrBaseUrl != null && dmrBaseUrl.contains(tvIP + ":")) {
                logger.info("TV matched");
                logger.exiting(CLASS_NAME, "checkDMRonTV return true");
                return true;
            }
        }

        logger.exiting(CLASS_NAME, "checkDMRonTV return false");
        return false;
    }

    /**
     * Resolves a local file path to a network URI served by the media server, preferring for
     * images the largest resolution that fits within 1920x1080; returns null when the path,
     * bookmark or server context is missing or when no server addresses are reported.
     */
    public static String getURIFromPath(String path, ServerContext serverContext) {
        String tmpURI = null;

        String tmpBookmark = null;
        String mediaServerAddresses = null;

        if (path != null) {
            tmpBookmark = MediaControl.getMediaServer().getLocalFileBookmark(path);

            if ((tmpBookmark != null) && (serverContext != null)) {
                Bookmark bookmark = Bookmark.toBookmark(tmpBookmark);
                // Moves the shared server context onto the file's item, so every extractMetadata
                // call below reads that item's resources.
                serverContext.goBookmark(bookmark);

                // Check if resource type is image.
                // If media type does not equals to 'Image' then no resolution filtering is required.
                boolean imageResource = false;
                String mediaType = serverContext.extractMetadata(MediaResource.RESOURCE_MEDIA_TYPE, 0);
                if (mediaType != null && mediaType.contains("Image")) {
                    imageResource = true;
                }

                // Get default URI for the resource
                tmpURI = serverContext.extractMetadata(MediaResource.RESOURCE_URI, 0);

                // Go through the media resources and check if resolution is in expected range
                // if so replace the result
                if (imageResource) { // images only
                    int currentWidth = 0;
                    int currentHeight = 0;
                    int preferedIndex = -1;
                    // At most ten resources are inspected, and the scan stops at the first index
                    // with no resolution.
                    for (int i = 0; i < 10; i++) {
                        String resolution = serverContext.extractMetadata(MediaResource.RESOURCE_RESOLUTION, i);
                        if (resolution != null) {
                            // The greedy patterns split a value such as "1280x720" into "1280"
                            // (everything before the first x) and "720" (everything after the last
                            // x); unparsable values are logged and skipped.
                            String widthStr = resolution.replaceFirst("x.*$", "");
                            String heightStr = resolution.replaceFirst("^.*x", "");

                            try {
                                int tmpWidth = Integer.parseInt(widthStr);
                                int tmpHeight = Integer.parseInt(heightStr);

                                // A candidate wins only if both dimensions grow and stay within
                                // the limits; for resources 640x480, 1280x720 and 3840x2160, index
                                // 1 (1280x720) is chosen because the third exceeds 1920x1080.
                                if (tmpWidth > currentWidth
                                        && tmpWidth <= DEFAULT_MAX_WIDTH
                                        && tmpHeight > currentHeight
                                        && tmpHeight <= DEFAULT_MAX_HEIGHT) {

                                    currentWidth = tmpWidth;
                                    currentHeight = tmpHeight;
                                    preferedIndex = i;
                                }
                            } catch (NumberFormatException e) {
                                logger.warning(e.getMessage());
                            }
                        } else {
                            break;
                        }
                    }

                    if (preferedIndex >= 0) {
                        String preferedURI = serverContext.extractMetadata(MediaResource.RESOURCE_URI, preferedIndex);
                        if (preferedURI != null)
                            tmpURI = preferedURI;
                    }
                }

                // Replace (localhost:port) part of the url with actual server
                // address/port
                if (tmpURI != null) {
                    mediaServerAddresses = MediaControl.ioCtl("GetServerAddresses", null);
                    if (mediaServerAddresses != null) {
                        String[] addresses = mediaServerAddresses.split(",");
                        for (String address : addresses) {
                            if (!address.contains("127.0.0.1")) {
                                String pattern = "127.0.0.1:[0-9]+";
                                tmpURI = tmpURI.replaceFirst(pattern, address);
                            }
                        }
                    } else {
                        // Without server addresses the loopback URI would not be reachable from
                        // another device, so the result becomes null.
                        tmpURI = null;
                    }
                }
            }
        }

        return tmpURI;
    }

    /**
     * Returns the ratio of the highest resource bit rate of the file to the Wi-Fi link speed times
     * 1024, or -1 for missing context, file name, link speed or metadata, and -2 when no positive
     * bit rate is found.
     */
    public static double getMediaBitRate(String fileName, Context context, ServerContext serverContext) {
        if (context == null) {
            return -1;
        }

        if (fileName == null) {
            return -1;
        }

        long links = 0;
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            if (wifiInfo != null) {
                int linkSpeed = wifiInfo.getLinkSpeed();
                // getLinkSpeed is reported in Mbps, so a 54 Mbps link gives 55296 here, and a
                // resource bit rate of 27648 later gives a factor of 0.5.
                links = linkSpeed * 1024;
            }
        }

        // guard for zero value and negative
        if (links <= 0) {
            logger.warning("Failed to get link speed from WiFi, returning error");
            return -1;
        }

        int resBitRate;

        resBitRate = 0;
        String tmpBookmark = null;

        tmpBookmark = MediaControl.getMediaServer().getLocalFileBookmark(fileName);

        // When the bookmark or server context is missing, resBitRate stays 0 and the method ends
        // in the -2 branch after logging.
        if ((tmpBookmark != null) && (serverContext != null)) {
            Bookmark bookmark = Bookmark.toBookmark(tmpBookmark);
            serverContext.goBookmark(bookmark);

            if (serverContext.loadMetadata() == null) {
                return -1;
            }

            // Only MediaObjectMetadata exposes the per-resource map used below; any other metadata
            // type gives -1.
            if (!(serverContext.loadMetadata() instanceof MediaObjectMetadata)) {
                return -1;
            }

            MediaObjectMetadata objMetadata = null;
            try {
                objMetadata = (MediaObjectMetadata)serverContext.loadMetadata();
            } catch (ClassCastException ex) {
                logger.warning("ClassCastException " + ex);
                ex.printStackTrace();
            }

            if (objMetadata == null) {
                return -1;
            }

            Map<String, MediaResource> resMap = objMetadata.getResources();
            int tmpBitRate;
            MediaResource mediaRes;

            // Keeps the largest bit rate across all resources of the item; resources without the
            // attribute read as 0 and never win.
            for (String key : resMap.keySet()) {
                mediaRes = resMap.get(key);
                tmpBitRate = mediaRes.getAsInt("Resource@bitrate", 0);
                if (tmpBitRate > resBitRate) {
                    resBitRate = tmpBitRate;
                }
            }

        } else {
            logger.warning("Server context or bookmark not initialized");
        }

        double netLoadFactor;
        if (resBitRate > 0) {
            netLoadFactor = resBitRate / (double)links;
        } else {
            // No bit rate found
            netLoadFactor = -2;
        }

        return netLoadFactor;
    }

    /**
     * Gets the thumbnail URI from the given path. This method is based on MediaControl. Depending on server state it can
     * work for long period of time and blocks further execution.
     * 
     * @param path media path to the item.
     * @param serverContext MediaControl ServerContext from which the thumbnail information is taken.
     * @param rightURIbookmark bookmark of the media server to navigate to first.
     * @return URI to the image thumbnail of the media content.
     */
    public static String getThumbnailURIFromPath(String path, ServerContext serverContext, Bookmark rightURIbookmark) {

        String tmpBookmark = null;
        String tmpURI = null;
        String mediaServerAddresses = null;

        if ((path == null) || (serverContext == null) || (rightURIbookmark == null)) {
            return tmpURI;
        }

        // The context is first positioned at the given server bookmark before the local-file
        // bookmark is resolved and navigated to.
        serverContext.goBookmark(rightURIbookmark);

        tmpBookmark = MediaControl.getMediaServer().getLocalFileBookmark(path);

        if (tmpBookmark != null) {
            Bookmark bookmark = Bookmark.toBookmark(tmpBookmark);
            serverContext.goBookmark(bookmark);
        } else {
            return tmpURI;
        }

        ThumbnailInfo thmbInfo = serverContext.getBestThumbnailUri(ThumbnailType.ITEM_ON_SERVER, "", 0, false);
        if (thmbInfo != null) {
            tmpURI = thmbInfo.url;

            int resWidth = 0;
            int resHeight = 0;
            String tmpResolution;
            int i;
            for (i = 0; i < 10; i++) {
                tmpResolution = serverContext.extractMetadata(MediaResource.RESOURCE_RESOLUTION, i);
                if (tmpResolution != null) {
                    String widthStr = tmpResolution.replaceFirst("x.*$", "");
                    String heightStr = tmpResolution.replaceFirst("^.*x", "");

                    try {
                        int tmpWidth = Integer.parseInt(widthStr);
                        int tmpHeight = Integer.parseInt(heightStr);

                        // Unlike getURIFromPath there is no upper limit, and a resource replaces
                        // the current one when either dimension is larger.
                        if ((tmpWidth > resWidth) || (tmpHeight > resHeight)) {
                            resWidth = tmpWidth;
                            resHeight = tmpHeight;
                        }
                    } catch (NumberFormatException nfe) {
                        logger.warning(nfe.getMessage());
                    }
                } else {
                    break;
                }
            }

            if ((resWidth != 0) && (resHeight != 0)) {
                // The smaller of the two factors scales the resolution so one side lands on 140 or
                // 102 and the other is at least that; 1920x1080 gives factors 13.71 and 10.59, so
                // the size becomes 181x102.
                double xFactor = resWidth / 140.;
                double yFactor = resHeight / 102.;
                double fact = Math.min(xFactor, yFactor);
                if (fact > 0.) {
                    long scaleX = Math.round(resWidth / fact);
                    long scaleY = Math.round(resHeight / fact);

                    // Only a URL that already has a query is rewritten: everything after the first
                    // '?' is replaced by the computed size, for example "?181x102".
                    if (tmpURI.contains("?")) {
                        int kInd = tmpURI.indexOf('?');
                        tmpURI = tmpURI.substring(0, kInd) + "?" + scaleX + "x" + scaleY;
                        logger.info("Replacing thumbnail URI");
                    }
                }
            }
        }

        if (tmpURI != null) {
            mediaServerAddresses = MediaControl.ioCtl("GetServerAddresses", null);
            if (mediaServerAddresses != null) {
                String[] addresses = mediaServerAddresses.split(",");
                for (String address : addresses) {
                    if (!address.contains("127.0.0.1")) {
                        String pattern = "127.0.0.1:[0-9]+";
                        tmpURI = tmpURI.replaceFirst(pattern, address);
                    }
                }
            } else {
                tmpURI = null;
            }
        }

        return tmpURI;
    }

    /**
     * Encodes path and file name
     * 
     * @param path is path of file which should be encoded
     * @return encoded path
     */
    public static String encodePath(String path) {
        // Null input gives "", and empty segments are dropped, so "/sdcard//my music/" becomes
        // "/sdcard/my%20music"; only spaces are encoded and every kept segment gets a leading
        // slash.
        String resultPath = "";
        if (path != null) {
            String[] folders = path.split("/");

            if (folders.length > 0) {
                for (String folder : folders) {
                    if ((folder != null) && (!folder.isEmpty())) {
                        folder = folder.replace(" ", "%20");
                        resultPath += "/" + folder;
                    }
                }
            }
        }
        return resultPath;
    }

    /**
     * Copies a music thumbnail file into the albumarts cache under external storage using fileName
     * as the target name; an existing target is never overwritten, and all failures are logged
     * without being thrown.
     */
    public static void copyMusicThumbnail(String dataPath, String fileName) {
        InputStream in = null;
        OutputStream out = null;

        String dirToSave = Environment.getExternalStorageDirectory() + "/twonky/tmscache/albumarts";

        try {
            File albumArtsDir = new File(dirToSave);
            boolean succeed = true;
            // The directory is created on demand, and a failed mkdirs ends the copy before any
            // file is touched.
            if (!albumArtsDir.exists()) {
                succeed = albumArtsDir.mkdirs();
            }
            if (!succeed) {
                return;
            }

            String fileToSave = dirToSave + File.separator + fileName;

            File targetFile = new File(fileToSave);
            if (targetFile.exists()) {
                return;
            }

            // createNewFile also guards against another creator racing between the exists check
            // and this point, since it returns false when the file already exists.
            succeed = targetFile.createNewFile();
            if (!succeed) {
                return;
            }

            in = new FileInputStream(dataPath);
            out = new FileOutputStream(fileToSave);

            byte[] buffer = new byte[1024];
            int read;

            // Copies in 1024-byte chunks until read returns -1, writing only the bytes actually
            // read in each pass.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

            out.flush();

        } catch (FileNotFoundException e) {
            logger.severe(e.getMessage());
        } catch (Exception e) {
            logger.severe(e.getMessage());
        } finally {
            // Both streams are closed here, including after an early failure; a close error is
            // dropped because the copy outcome has already been logged.
            try {

                if (null != in) {
                    in.close();
                }

                if (null != out) {
                    out.close();
                }
            } catch (IOException e1) {
                // ignored
            }
        }
    }

    /**
     * Writes the MediaStore MINI_KIND thumbnail of video id as a PNG into the same albumarts
     * cache, skipping the write when no thumbnail is available or the target already exists.
     */
    public static void copyVideoThumbnail(ContentResolver cr, long id, String fileName) {
        Bitmap thumbnailBitmap = null;
        FileOutputStream fos = null;

        try {
            // Failure to fetch the thumbnail is logged and treated like a missing thumbnail, so
            // the method returns before any directory or file is created.
            thumbnailBitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MINI_KIND,
                    null);
        } catch (Exception ex) {
            logger.severe(ex.getMessage());
        }

        if (thumbnailBitmap == null) {
            return;
        }

        String dirToSave = Environment.getExternalStorageDirectory() + "/twonky/tmscache/albumarts";

        try {
            File albumArtsDir = new File(dirToSave);
            boolean succeed = true;
            if (!albumArtsDir.exists()) {
                succeed = albumArtsDir.mkdirs();
            }
            if (!succeed) {
                return;
            }

            String fileToSave = dirToSave + File.separator + fileName;

            File targetFile = new File(fileToSave);
            if (targetFile.exists()) {
                return;
            }

            succeed = targetFile.createNewFile();
            if (!succeed) {
                return;
            }

            ByteArrayOutputStream fout = new ByteArrayOutputStream();
            // The bitmap is encoded into memory first and written in one call; PNG is lossless, so
            // the quality value of 100 has no effect on the output.
            thumbnailBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);

            byte[] logo = fout.toByteArray();

            fos = new FileOutputStream(targetFile);
            fos.write(logo);
            fos.flush();

        } catch (FileNotFoundException e) {
            logger.severe(e.getMessage());
        } catch (Exception e) {
            logger.severe(e.getMessage());
        } finally {
            try {

                if (null != fos) {
                    fos.close();
                }
            } catch (IOException e1) {
                // ignored
            }
        }
    }

    /**
     * Writes the bitmap as PNG to the given path and returns false only when opening, compressing
     * or closing throws.
     */
    public static boolean saveBitmapInFile(String toFilePath, Bitmap bmp) {
        boolean subResult = true;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(toFilePath);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            logger.throwing(CLASS_NAME, "saveBitmapInFile", e);
            subResult = false;
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    logger.throwing(CLASS_NAME, "saveBitmapInFile", e);
                    subResult = false;
                }
        }
        return subResult;
    }

    /**
     * Makes device id using Wi-Fi MAC address.
     * 
     * @param context application context
     * @return device ID
     */
    public static String getDeviceId(Context context) {
        // Builds an id from the Wi-Fi MAC address with colons turned into hyphens, so
        // "aa:bb:cc:dd:ee:ff" becomes "aa-bb-cc-dd-ee-ff".
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();

        String strMac = wi.getMacAddress();
        // When no MAC address is reported, a fixed all-zero address is used so the result is never
        // null.
        if (null == strMac) {
            strMac = "00:00:00:00:00:00";
        }

        strMac = strMac.replace(":", "-");

        return strMac;
    }
}
