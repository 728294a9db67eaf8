/*
 * Runs a DTCP move download of one media-server item through the native tm_dms_cp_j control-point
 * calls, and tracks its progress for callers. init() opens a native context on the source
 * bookmark, reads the device name and protocol info, and opens a move session that reports the
 * target path. start() runs the session and then finishes it, which also frees the context that
 * init() stored. update() polls the native status into the size, position and status fields. The
 * static helpers open and free their own short-lived contexts to look up bookmarks in the local
 * server's "dlna" album folder or to delete an object.
 */
package com.pv.download.dtcpmove;

import com.pv.nmc.tm_dms_cp_j;
import com.pv.twonky.metadata.MediaResource;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_int64_class_j;
import com.pv.types.tm_string_class_j;

import java.net.URI;

/**
 * Call init() first, because start(), update() and cancel() all act on the session id that only a
 * successful init() stores.
 */
public class DtcpMoveSession
{
    private static final int DTCP_MOVE = 1;
    private static final int DTCP_COPY = 2;

    /**
     * Simplified status values exposed by getDownloadStatus(); update() maps the native session
     * status onto these.
     */
    private static final int STATUS_OK        = 0;
    private static final int STATUS_COMPLETED = 1;
    private static final int STATUS_FAILED    = 2;

    /**
     * Native context handle set by init() and freed by tmDmscpDtcpMoveDownloadFinish(), so it must
     * stay valid between init() and start().
     */
    private int  context;
    /**
     * Stays -1 until the native session opens; each session helper checks it before calling native
     * code.
     */
    private int  sessionId       = -1;
    private int  status          = STATUS_OK;


    /**
     * Both stay at their initial values until update() gets a successful status reply; fileSize
     * starts at -1, meaning the size is not yet known.
     */
    private long fileSize;
    private long received;

    private String deviceName;

    private String bookmark; // source resource bookmark
    private String finalBookmark;   // bookmark of the target resource
    /**
     * The key is the source bookmark, so getName() and getId() both return that bookmark.
     */
    private String key;

    private MediaResource resource;

    private String protocolInfo;
    private String targetName;      // file name of the target
    private String targetDest;      // full path of the target


    public DtcpMoveSession(String bookmark, MediaResource resource)
    {
        this.bookmark = bookmark;
        this.resource = resource;
        this.key = bookmark;
        this.fileSize = -1;
    }


    public String getName() { return key; }

    public String getBookmark() { return bookmark; }

    /**
     * Resolved lazily from targetName with everything from the first dot removed, so "clip.mp4"
     * and "clip.v2.mp4" are both looked up as "clip". A null lookup result is not cached, so a
     * later call searches again.
     */
    public String getFinalBookmark() {
        if (finalBookmark == null) {
            String path = getSecureFolderBookmark("dlna");
            if (targetName != null) {
                String name = targetName;
                int idx = name.indexOf(".");
                if (idx >= 0)
                    name = name.substring(0, idx);
                finalBookmark = getPersistentBookmark(path, name);
            }
        }
        return finalBookmark;
    }

    public URI getSource() { return null; }

    public String getSourceDevice() { return deviceName; }

    public String getId() { return key; }

    public String getTargetName() { return targetName; }
    public String getTargetDest() { return targetDest; }

    /**
     * Returns 0 on success; on failure sessionId stays -1, so later session calls do nothing or
     * return an error.
     */
    public int init() {
        return tmDmscpDtcpMoveDownloadInit(bookmark);
    }
    /**
     * Finish always runs after start, even when start failed, and it frees the context, so the
     * session cannot be started a second time.
     */
    public int start() {
        int res = tmDmscpDtcpMoveDownloadStart(sessionId);
        tmDmscpDtcpMoveDownloadFinish(sessionId);
        return res;
    }
    public void cancel() { tmDmscpDtcpMoveDownloadCancel(sessionId); }
    /**
     * Refreshes fileSize, received and status from the native session; when there is no session it
     * returns 0 and leaves them unchanged.
     */
    public int update() {
        return tmDmscpDtcpMoveDownloadStatus(sessionId);
    }

    public int getDownloadStatus() { return status; }
    public long getDownloadSize() { return fileSize; }
    public long getDownloadPosition() { return received; }

    /**
     * A fixed type is reported whatever the source protocol info says.
     */
    public String getContentType() {
        return "application/octet-stream";
    }

    /**
     * Looks up the exact name given, with no extension stripping, in the local server's "dlna"
     * album folder; returns null if targetName is null or no match is found.
     */
    public static String resolveTargetBookmark(String targetName) {
        if (targetName == null)
            return null;
        String path = getSecureFolderBookmark("dlna");
        return getPersistentBookmark(path, targetName);
    }

    /**
     * Opens a temporary context, moves it to the bookmark and deletes that object; returns true
     * only if all three native calls return 0.
     */
    public static boolean deleteObject(String bookmark) {
        boolean success = false;
        if (bookmark != null) {
            tm_int32_class_j contextObj = new tm_int32_class_j(0);
            int err = tm_dms_cp_j.tm_dmscp_create_context_jni(contextObj);
            if (err == 0) {
                if (tm_dms_cp_j.tm_dmscp_go_bookmark_jni(contextObj.Value, bookmark) == 0) {
                    if (tm_dms_cp_j.tm_dmscp_delete_object_jni(contextObj.Value) == 0) {
                        success = true;
                    }
                }
            }
            tm_dms_cp_j.tm_dmscp_delete_context_jni(contextObj.Value);
        }
        return success;
    }


    /**
     * After init_with_selector succeeds, targetDest holds the full target path from the native
     * layer, and targetName is taken from it or from the source title.
     */
    private int tmDmscpDtcpMoveDownloadInit(String bookmark)
    {
        tm_int32_class_j contextObj = new tm_int32_class_j(0);
        int retval = tm_dms_cp_j.tm_dmscp_create_context_jni(contextObj);
        
        if (retval == 0) {
            context = contextObj.Value;
            retval = tm_dms_cp_j.tm_dmscp_go_bookmark_jni(context, bookmark);
            
            if (retval == 0) {
                tm_string_class_j deviceNameObj = new tm_string_class_j("");
                // The device name is optional; if it cannot be read, the download still goes
                // ahead.
                int err = tm_dms_cp_j.tm_dmscp_extract_metadata_jni(contextObj.Value, "friendlyName", 0, 0, deviceNameObj);
                if (err == 0)
                    deviceName = deviceNameObj.Value;
                protocolInfo = getProtocolInfo(contextObj);

                tm_int32_class_j sessionIdObj = new tm_int32_class_j(-1);
                tm_string_class_j targetNameObj = new tm_string_class_j("");
                retval = tm_dms_cp_j.tm_dmscp_dtcp_move_download_init_with_selector_jni(context, targetNameObj, sessionIdObj);
                if (retval == 0) {
                    sessionId = sessionIdObj.Value;
                    targetDest = targetNameObj.Value;

                    // resolve target name
                    if (targetDest != null) {
                        // Takes the text after the last slash, so "/a/b/clip.mp4" gives
                        // "clip.mp4". A path ending in "/" or with no slash leaves targetName
                        // unset, and the title fallback below is used.
                        int idx = targetDest.lastIndexOf("/");
                        if (idx >= 0 && idx < targetDest.length()-1)
                            targetName = targetDest.substring(idx+1, targetDest.length());
                    }

                    // if we for any reason don't have the target name at this stage
                    // we use the title of the original file
                    if (targetName == null || targetName.length() == 0) {
                        tm_string_class_j titleObj = new tm_string_class_j("");
                        if (tm_dms_cp_j.tm_dmscp_extract_metadata_jni(contextObj.Value, "Title", 0, 0, titleObj) == 0)
                            targetName = titleObj.Value;
                    }
                } else {
                    sessionId = -1;
                }
            }
        }
        return retval;
    }

    /**
     * Error 14 is returned without calling native code when no session was opened.
     */
    private int tmDmscpDtcpMoveDownloadStart(int sessionId)
    {
        int retval;
        if (sessionId >= 0) {
            retval = tm_dms_cp_j.tm_dmscp_dtcp_move_download_start_jni(sessionId);
        }
        else {
            retval = 14;
        }
        return retval;
    }

    /**
     * The context is freed whether or not a session exists, because init() may have created it
     * before session setup failed.
     */
    private int tmDmscpDtcpMoveDownloadFinish(int sessionId)
    {
        int retval = 0;
        if (sessionId >= 0)
            retval = tm_dms_cp_j.tm_dmscp_dtcp_move_download_finish_jni(sessionId);

        // delete the context
        tm_dms_cp_j.tm_dmscp_delete_context_jni(context);
        return retval;
    }

    /**
     * Cancel is sent only once the session reports received bytes. While nothing has arrived and
     * the native status is 1 or 2, it polls every 500 ms for at most 30 polls (about 15 s). Any
     * other status or a status error ends the wait without cancelling and returns 0.
     */
    private int tmDmscpDtcpMoveDownloadCancel(int sessionId)
    {
        int retval = 0;
        if (sessionId < 0)
            return retval;

        // wait until data has been received before cancelling
        boolean done = false;
        int loop = 30;
        do {
            tm_int64_class_j receivedObj = new tm_int64_class_j(0);
            tm_int64_class_j filesizeObj = new tm_int64_class_j(0);
            tm_int32_class_j statusObj   = new tm_int32_class_j(0);

            int err = tm_dms_cp_j.tm_dmscp_dtcp_move_download_status_jni(sessionId, receivedObj, filesizeObj, statusObj);
            if (err == 0) {
                long received = receivedObj.Value;
                int downloadStatus = statusObj.Value;
                if (received > 0) {
                    retval = tm_dms_cp_j.tm_dmscp_dtcp_move_download_cancel_jni(sessionId);
                    done = true;
                }
                else {
                    if (downloadStatus == 2 || 
                        downloadStatus == 1) {
                        try { Thread.sleep(500); } catch (InterruptedException e) {}
                    } else done = true;
                }
            } else done = true;
        } while (!done && --loop > 0);

        return retval;
    }

    /**
     * Native status 3 maps to completed, 4 and 5 to failed, and any other value to OK. A failed
     * status query also marks the download failed and returns the native error.
     */
    private int tmDmscpDtcpMoveDownloadStatus(int sessionId)
    {
        int retval = 0;

        tm_int64_class_j receivedObj = new tm_int64_class_j(0);
        tm_int64_class_j filesizeObj = new tm_int64_class_j(0);
        tm_int32_class_j statusObj   = new tm_int32_class_j(0);

        if (sessionId >= 0) {
            retval = tm_dms_cp_j.tm_dmscp_dtcp_move_download_status_jni(sessionId, receivedObj, filesizeObj, statusObj);
            if (retval == 0) {
                fileSize = filesizeObj.Value;
                received = receivedObj.Value;
                int s = statusObj.Value;
                switch (s) {
                    case 4 :
                    case 5 :
                        status = STATUS_FAILED;
                        break;
                    case 3 :
                        status = STATUS_COMPLETED;
                        break;
                    default:
                        status = STATUS_OK;
                }
            } else {
                status = STATUS_FAILED;
            }
        }

        return retval;
    }

    /**
     * Walks the item's resources looking for one that allows DTCP move or copy, and stops at the
     * first such resource whose URI contains "quality=mobile". Example: resource 0 can copy with
     * no mobile tag and resource 1 can move with "quality=mobile", so index 1 is used. If no
     * resource allows move or copy, the current protocolInfo field is returned; if some do but
     * none is tagged mobile, the result is null.
     */
    private String getProtocolInfo(tm_int32_class_j contextObj) {
        tm_string_class_j valueObj = new tm_string_class_j("");
        int err = tm_dms_cp_j.tm_dmscp_extract_metadata_jni(contextObj.Value, "Resource.Count", 0, 0, valueObj);
        // Falls back to the current field value, which is still null during the first init() call.
        if (err != 0)
            return protocolInfo;

        int resCount = 0;
        try {
            resCount = Integer.parseInt(valueObj.Value);
        }
        catch (NumberFormatException e) {
            return null;
        }

        // check the available resources for suitable tags
        Boolean mobileFound = false;
        int mobileIndex = -1;
        for (int i=0; i < resCount; i++) {
            tm_string_class_j boolValueObj = new tm_string_class_j("");
            Boolean canMove = false;
            err = tm_dms_cp_j.tm_dmscp_extract_metadata_jni(contextObj.Value, "DtcpCanMove", i, 0, boolValueObj);
            if (err == 0)
                canMove = boolValueObj.Value.equals("1");
    
            boolValueObj = new tm_string_class_j("");
            Boolean canCopy = false;
            err = tm_dms_cp_j.tm_dmscp_extract_metadata_jni(contextObj.Value, "DtcpCanCopy", i, 0, boolValueObj);
            if (err == 0)
                canCopy = boolValueObj.Value.equals("1");

            if (canMove || canCopy) {
                // mobileIndex is set before the URI check, so it can point at a movable resource
                // whose URI could not be read. It only matters when mobileFound is true, and then
                // it is the matching index.
                mobileIndex = i;

                tm_string_class_j resourceUriObj = new tm_string_class_j("");
                err = tm_dms_cp_j.tm_dmscp_extract_metadata_jni(contextObj.Value, "Resource@URI", i, 0, resourceUriObj);
                if (err != 0)
                    continue;
    
                String uri = resourceUriObj.Value;
                if (uri != null && uri.contains("quality=mobile")) {
                    mobileFound = true;
                    break;
                }
            }
        }
        if (mobileIndex < 0)
            return protocolInfo; // no resources which can be moved or copied

        if (!mobileFound)
            return null; // resource for mobile could not be found

        tm_string_class_j protocolObj = new tm_string_class_j("");
        err = tm_dms_cp_j.tm_dmscp_extract_metadata_jni(contextObj.Value, "Resource@ProtocolInfo", mobileIndex, 0, protocolObj);
        if (err == 0)
            protocolInfo = protocolObj.Value;

        return protocolInfo;
    }

    /**
     * Finds the first server that reports isLocalDevice "true" and leaves the context positioned
     * on it. It then opens ".,video/albums" there and returns the bookmark of the first folder
     * whose title equals name exactly. It returns null at any failed step, and the temporary
     * context is freed on every path after creation.
     */
    private static String getSecureFolderBookmark(String name)
    {
        String folderBookmark = null;
        if (name == null)
            return folderBookmark;

        tm_int32_class_j contextObj = new tm_int32_class_j(0);
        int err = tm_dms_cp_j.tm_dmscp_create_context_jni(contextObj);
        if (err != 0) {
            tm_dms_cp_j.tm_dmscp_delete_context_jni(contextObj.Value);
            return folderBookmark;
        }

        tm_int32_class_j numOfServersObj = new tm_int32_class_j(0);
        err = tm_dms_cp_j.tm_dmscp_get_count_jni(contextObj.Value, numOfServersObj);
        int serverIndex = -1;
        if (err == 0) {
            for (int i=0; i < numOfServersObj.Value; i++) {
                err = tm_dms_cp_j.tm_dmscp_go_index_jni(contextObj.Value, i);
                if (err == 0) {
                    // find the local server
                    tm_string_class_j isLocalObj = new tm_string_class_j("");
                    err = tm_dms_cp_j.tm_dmscp_extract_metadata_jni(contextObj.Value, "isLocalDevice", 0, 0, isLocalObj);
                    if (err == 0) {
                        if (isLocalObj.Value != null && isLocalObj.Value.equals("true")) {
                            serverIndex = i;
                            break;
                        }
                    }
                }
            }
        }
        // Without a local server there is no album folder to search, so the method returns null.
        if (serverIndex < 0) {
            tm_dms_cp_j.tm_dmscp_delete_context_jni(contextObj.Value);
            return folderBookmark;
        }

        err = tm_dms_cp_j.tm_dmscp_go_bookmark_jni(contextObj.Value, ".,video/albums");
        if (err == 0) {
            tm_int32_class_j numOfFoldersObj = new tm_int32_class_j(0);
            err = tm_dms_cp_j.tm_dmscp_get_count_jni(contextObj.Value, numOfFoldersObj);
            if (err == 0) {
                tm_string_class_j folderBookmarkObj = new tm_string_class_j("");
                for (int i=0; i < numOfFoldersObj.Value; i++) {
                    if (tm_dms_cp_j.tm_dmscp_go_index_jni(contextObj.Value, i) == 0) {
                        tm_string_class_j titleObj = new tm_string_class_j("");
                        err = tm_dms_cp_j.tm_dmscp_extract_metadata_jni(contextObj.Value, "Title", 0, 0, titleObj);
                        if (err == 0) {
                            if (titleObj.Value != null && titleObj.Value.equals(name)) {
                                err = tm_dms_cp_j.tm_dmscp_get_bookmark_jni(contextObj.Value, 0, folderBookmarkObj);
                                if (err == 0) {
                                    folderBookmark = folderBookmarkObj.Value;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        tm_dms_cp_j.tm_dmscp_delete_context_jni(contextObj.Value);
        return folderBookmark;
    }

    /**
     * First searches the parent for "title=" plus the filename and takes the PersistentBookmark of
     * the first hit. If the search returns error 9, it lists the parent directory instead.
     */
    private static String getPersistentBookmark(String parent, String filename)
    {
        String bookmark = null;

        if (parent == null || filename == null)
            return bookmark;

        String search = "title=" + filename;
        tm_int32_class_j contextObj = new tm_int32_class_j(0);
        tm_string_class_j bookmarkObj = new tm_string_class_j("");

        int err = tm_dms_cp_j.tm_dmscp_create_context_jni(contextObj);
        if (err == 0) {
            err = tm_dms_cp_j.tm_dmscp_go_bookmark_jni(contextObj.Value, parent);
            if (err == 0) {
                err = tm_dms_cp_j.tm_dmscp_search_jni(contextObj.Value, search);
                if (err == 0) {
                    err = tm_dms_cp_j.tm_dmscp_extract_metadata_jni(contextObj.Value, "PersistentBookmark", 0, 0, bookmarkObj);
                    if (err != 0) {
                        tm_dms_cp_j.tm_dmscp_delete_context_jni(contextObj.Value);
                        return null;
                    }
                } else if (err == 9) {
                    // search failed, look for the object by title in the directory
                    err = tm_dms_cp_j.tm_dmscp_go_directory_jni(contextObj.Value);
                    if (err == 0) {
                        tm_int32_class_j numOfItemsObj = new tm_int32_class_j(0);
                        err = tm_dms_cp_j.tm_dmscp_get_count_jni(contextObj.Value, numOfItemsObj);
                        if (err == 0) {
                            for (int i = 0; i < numOfItemsObj.Value; i++) {
                                err = tm_dms_cp_j.tm_dmscp_go_index_jni(contextObj.Value, i);
                                if (err == 0) {
                                    tm_string_class_j metadataObj = new tm_string_class_j("");
                                    err = tm_dms_cp_j.tm_dmscp_extract_metadata_jni(contextObj.Value, "Title", 0, 0, metadataObj);
                                    if (err == 0) {
                                        if (metadataObj.Value != null && filename.indexOf(metadataObj.Value) == 0) {
                                            err = tm_dms_cp_j.tm_dmscp_extract_metadata_jni(contextObj.Value, "PersistentBookmark", 0, 0, bookmarkObj);
                                            if (err != 0) {
                                                tm_dms_cp_j.tm_dmscp_delete_context_jni(contextObj.Value);
                                                return null;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        tm_dms_cp_j.tm_dmscp_delete_context_jni(contextObj.Value);
        // An empty extracted value counts as not found and gives null.
        if (bookmarkObj.Value != null && bookmarkObj.Value.length() > 0)
            bookmark = bookmarkObj.Value;
        return bookmark;
    }
}
