package com.pv.twonky.mediacontrol;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pv.nmc.tm_dms_cp_j;
import com.pv.nmc.tm_dms_cp_statusListenerInterface;
import com.pv.nmc.tm_nmc_async_resultListenerInterface;
import com.pv.nmc.tm_nmc_common_j;
import com.pv.nmc.tm_nmc_progressListenerInterface;
import com.pv.twonky.metadata.MediaContainerMetadata;
import com.pv.twonky.metadata.MediaItemMetadata;
import com.pv.twonky.metadata.Metadata;
import com.pv.twonky.metadata.ServerMetadata;
import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_byte_array_class_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;
import com.pv.util.Log;
import com.pv.util.ObserverSet;
import com.pv.util.TextUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** \internal Provides DMS-specific methods (e.g. browsing, bookmarks) */
class ServerContextImpl extends ContextBaseImpl implements ServerContext {
    /** Tag for Android system log */
    static final String TAG = "ServerContext";

    //// Private data /////////////////////////////////////////////////////////
    private final static String SCALED_IMAGE_URL_MIN_VERSION = "8.0.0";

    /**
     * Listener set for server status events; installListener and uninstallListener attach and
     * detach the native callback for this context, and the callback reports mThis as the source,
     * so a wrapper registered through setThis appears in events instead of this object.
     */
    private final ObserverSet<ServerStatusListener> mServerStatusListeners = new ObserverSet<ServerStatusListener>(
            ServerStatusListener.class) {
        protected void installListener() {
            // The native side passes the context number, an event code and one string; the context
            // number is not used, and for most codes the string is a single bookmark that is
            // converted with Bookmark.toBookmarkOrNull.
            tm_dms_cp_statusListenerInterface callback = new tm_dms_cp_statusListenerInterface() {
                public void statusCallback(int nContext, int nServerEvent,
                        String strMetadata) {
                    ServerStatusListener proxy = mServerStatusListeners
                            .proxy();
                    // Only codes 1, 2, 3, 4, 8 and 32 are handled; any other code matches no case,
                    // so no listener hears about it.
                    switch (nServerEvent) {
                    // Code 1 reports an update with a null set of changed objects, unlike code 3
                    // below, which can pass a set.
                    case 1:
                        proxy.onServerUpdated(mThis,
                                Bookmark.toBookmarkOrNull(strMetadata), null);
                        break;

                    case 2:
                        proxy.onServerLost(mThis,
                                Bookmark.toBookmarkOrNull(strMetadata));
                        break;

                    case 4:
                        proxy.onServerDetected(mThis,
                                Bookmark.toBookmarkOrNull(strMetadata));
                        break;

                    case 8:
                        proxy.onServerOfflineLoaded(mThis,
                                Bookmark.toBookmarkOrNull(strMetadata));
                        break;

                    // Example: a string "a,p,b,q" splits into four entries, and the loop below
                    // reads indexes 0 and 2, so only "a" and "b" are turned into bookmarks with
                    // createBookmark.
                    case 3: {
                        // We get the object IDs as a comma-separated string;
                        // only every second entry is used
                        String[] children = strMetadata.split(",");
                        Bookmark bookmark = null;
                        Set<Bookmark> all = null;
                        // String.split drops trailing empty strings, so a string made only of
                        // commas, such as ",,", yields an empty array; in that case both bookmark
                        // and all stay null and listeners get onServerUpdated with two nulls.
                        if (children.length > 0) {
                            all = new HashSet<Bookmark>();
                            for (int i = 0; i < children.length; i += 2) {
                                // createBookmark returns null when the context is no longer valid
                                // or the native conversion gives nothing, so failed entries are
                                // skipped rather than added as nulls.
                                Bookmark temp = createBookmark(children[i]);
                                if (temp != null) {
                                    all.add(temp);
                                    if (bookmark == null) {
                                        // The first bookmark that converts decides the reported
                                        // device; later entries only add to the set, and the
                                        // HashSet collapses equal bookmarks.
                                        bookmark = temp.getDeviceBookmark();
                                    }
                                }
                            }
                            // When no entry converted, listeners get a null set and the device
                            // bookmark of the current browse location, which is itself null if
                            // getBookmark fails.
                            if (all.isEmpty()) {
                                // Something failed, let's try the main bookmark
                                all = null;
                                bookmark = getBookmark();
                                if (bookmark != null) {
                                    bookmark = bookmark.getDeviceBookmark();
                                }
                            }
                        }
                        proxy.onServerUpdated(mThis, bookmark, all);
                    }
                        break;

                    case 32:
                        // Code 32 passes its string as a single bookmark, the same way as codes 1,
                        // 2, 4 and 8.
                        proxy.onContainerItemCountUpdated(mThis,
                                Bookmark.toBookmarkOrNull(strMetadata));
                        break;
                    }
                }
            };
            // Registration is per context: it passes mContext, so only events for this handle
            // reach this callback.
            tm_dms_cp_j.tm_dmscp_register_callback_j(mContext, callback);
        }

        protected void uninstallListener() {
            // Registering null detaches the callback, so no native events reach the Java listeners
            // after this point.
            tm_dms_cp_j.tm_dmscp_register_callback_j(mContext, null);
        }
    };

    //// Public / package-local methods ////////////////////////////////////////

    private static int createContext() {
        // -1 marks failure in two ways: the native call reports an error through check(), or it
        // reports success yet leaves the holder at its starting value of -1; either way the caller
        // gets -1.
        int result = -1;
        tm_int32_class_j contextID = new tm_int32_class_j(-1);
        if (check(tm_dms_cp_j.tm_dmscp_create_context_jni(contextID))
                && contextID.Value != -1) {
            result = contextID.Value;
        }
        return result;
    }

    /**
     * Returns null instead of throwing when no native context could be created, so callers must
     * test for null before use.
     */
    static ServerContextImpl createServerContext() {
        // Get a media server proxy
        int contextID = createContext();
        return (contextID == -1 ? null : new ServerContextImpl(contextID));
    }

    /**
     * The two ioctls below set event modes for this context; if either fails, the object is still
     * built and usable, and the failure is only logged.
     */
    private ServerContextImpl(int context) {
        super(context);
        if (!ioCtl("SetContainerIDEvtMode PASSTHROUGH")) {
            Log.w(TAG, "Failed to set server update event mode: "
                    + MediaControlResult.getLastResult());
            // The last result is cleared after logging so the constructor's failed ioctl does not
            // show up as the error of the caller's next operation.
            MediaControlResult.clearLastResult();
        }
        if (!ioCtl("SetContainerCountUpdate 1")) {
            Log.w(TAG, "Failed to set container count update event mode: "
                    + MediaControlResult.getLastResult());
            MediaControlResult.clearLastResult();
        }
    }

    /**
     * Source object for every status event; it starts as this and is changed only through setThis.
     */
    private ServerContext mThis = this;

    /**
     * Lets a wrapping ServerContext set itself, so that server status events
     * report the wrapper as their source.
     */
    void setThis(ServerContext wrapped) {
        // Rejecting null keeps mThis non-null, so listeners never receive a null source.
        if (wrapped == null) {
            throw new NullPointerException();
        }
        mThis = wrapped;
    }

    @Override
    void doClose() {
        // Order matters: the status listeners and the progress callback are detached before the
        // native context is deleted, because both detach calls still need mContext to be a live
        // handle.
        mServerStatusListeners.close(true);
        tm_dms_cp_j.tm_dmscp_register_progress_callback_j(mContext, null, 0);
        tm_dms_cp_j.tm_dmscp_delete_context_jni(mContext);
    }

    @Override
    int doSetProgressListener(
            final tm_nmc_progressListenerInterface listenerWrapper, int mask) {
        // The mask is passed straight to the native registration and its return code is handed
        // back to the base class unchanged.
        return tm_dms_cp_j.tm_dmscp_register_progress_callback_j(mContext,
                listenerWrapper, mask);
    }

    @Override
    int doIoCtl(String param, tm_string_class_j result) {
        return tm_dms_cp_j.tm_dmscp_ioctl_jni(mContext, param, 0, result);
    }

    @Override
    int doIoCtlAsync(String param,
            tm_nmc_async_resultListenerInterface<? super String> listener,
            int timeoutMillis, tm_int32_class_j asyncID) {
        return tm_dms_cp_j.tm_dmscp_ioctl_async_jni(mContext, param, listener,
                timeoutMillis, asyncID);
    }

    //// PUBLIC INTERFACE OVERRIDES ////////////////////////////////////////////
    public boolean deleteObject() {
        // Returns false without any native call when the context is invalid; otherwise the result
        // is whatever check() makes of the native code.
        return checkValid()
                && check(tm_dms_cp_j.tm_dmscp_delete_object_jni(mContext));
    }

    public String getDeviceInfo() {
        String result = null;
        if (checkValid()) {
            final tm_string_class_j info = new tm_string_class_j(null);
            // The result of check() is ignored here: the holder's value is returned even when the
            // call failed, so the caller may get null and must look at MediaControlResult to learn
            // why.
            check(tm_dms_cp_j.tm_dmscp_get_device_info_jni(mContext, 0, info));
            result = info.Value;
        }
        return result;
    }

    public String getMetadata() {
        String result = null;
        if (checkValid()) {
            final tm_byte_array_class_j metadata = new tm_byte_array_class_j(
                    null);
            check(tm_dms_cp_j.tm_dmscp_get_metadata_jni(mContext, 0, metadata));
            // The native layer returns raw bytes, and convertToString turns them into text for the
            // caller.
            result = metadata.convertToString();
        }
        return result;
    }

    public String extractMetadata(String metafield, int metafieldIndex) {
        String result = null;
        if (checkValid()) {
            tm_byte_array_class_j result_j = new tm_byte_array_class_j(null);
            final int errorCode = tm_dms_cp_j
                    .tm_dmscp_extract_metadata_jni(mContext, metafield,
                            metafieldIndex, 0, result_j);
            final boolean check = check(errorCode);
            // A missing or zero-length byte array gives null rather than an empty string, so null
            // means both "failed" and "field empty" to callers.
            if (check && result_j.Value != null && result_j.Value.length > 0) {
                result = result_j.convertToString();
            }
        }
        return result;
    }

    public Metadata loadMetadata() {
        Metadata result = null;
        if (checkValid()) {
            // Level 0 is treated as the server itself, so a ServerMetadata is built; other levels
            // choose container or item metadata by isDirectory(). Each choice is built on the
            // current bookmark and then filled by the receiver during the native load.
            if (getLevel() == 0) {
                result = new ServerMetadata(getBookmark());
            } else if (isDirectory()) {
                result = new MediaContainerMetadata(getBookmark());
            } else {
                result = new MediaItemMetadata(getBookmark());
            }
            MetadataReceiver receiver = new MetadataReceiver(result);
            if (check(tm_dms_cp_j.tm_dmscp_load_metadata_jni(mContext,
                    receiver, 1))) {
                // propertiesChanged is called only after a successful load, so observers of the
                // metadata object are never told about a partial fill; on failure the partly
                // filled object is dropped and null is returned.
                result.propertiesChanged();
            } else {
                result = null;
            }
        }
        return result;
    }

    public ServerMetadata loadDeviceMetadata() {
        // Loads metadata for the device that owns the current location rather than for the
        // location itself; it returns null when the location is unknown or the native load fails.
        ServerMetadata result = null;
        if (checkValid()) {
            Bookmark currentLocation = getBookmark();
            if (currentLocation != null) {
                result = new ServerMetadata(
                        currentLocation.getDeviceBookmark());
                MetadataReceiver receiver = new MetadataReceiver(result);
                if (check(tm_dms_cp_j.tm_dmscp_load_metadata_jni(mContext,
                        receiver, 2))) {
                    result.propertiesChanged();
                } else {
                    result = null;
                }
            }
        }
        return result;
    }

    public boolean download(String metafield, int metafieldIndex,
            @NonNull OutputStream stream) {
        boolean result = false;
        if (checkValid()) {
            // The caller's stream is wrapped so the native download can write into it; the result
            // is true only when the native download call succeeds.
            DownloadStreamWrapper downloadWrapper = new DownloadStreamWrapper(
                    stream);
            result = check(tm_dms_cp_j.tm_dmscp_download_jni(mContext,
                    downloadWrapper, metafield, metafieldIndex, 0));
        }
        return result;
    }

    public int getCount() {
        // Returns 0 for an invalid context, and also 0 if the native call fails without filling
        // the holder, so 0 can't tell an empty container from an error.
        int result = 0;
        if (checkValid()) {
            tm_int32_class_j count = new tm_int32_class_j(0);
            check(tm_dms_cp_j.tm_dmscp_get_count_jni(mContext, count));
            result = count.Value;
        }
        return result;
    }

    public int getIndex() {
        // -1 is returned for an invalid context and stays in place if the native call leaves the
        // holder untouched.
        int result = -1;
        if (checkValid()) {
            tm_int32_class_j index = new tm_int32_class_j(-1);
            check(tm_dms_cp_j.tm_dmscp_get_index_jni(mContext, index));
            result = index.Value;
        }
        return result;
    }

    public boolean setMetadata(String metafield, int metafieldIndex,
            String value) {
        return checkValid()
                && check(tm_dms_cp_j.tm_dmscp_set_metadata_jni(mContext,
                        metafield, metafieldIndex, value));
    }

    public boolean goIndex(int index) {
        return checkValid()
                && check(tm_dms_cp_j.tm_dmscp_go_index_jni(mContext, index));
    }

    public boolean goBookmark(@NonNull Bookmark bookmark) {
        // The bookmark is passed in its string form; a null bookmark would throw in toString()
        // before any native call is made.
        return checkValid()
                && check(tm_dms_cp_j.tm_dmscp_go_bookmark_jni(mContext,
                        bookmark.toString()));
    }

    public boolean goBookmarkSorted(@NonNull Bookmark bookmark,
            String defaultSort, boolean fallbackToDeviceSort) {
        boolean result = false;
        if (checkValid()) {
            // A sort-failed flag is created only when fallback is requested; with no fallback it
            // stays null, and the native call then has nowhere to report a dropped sort.
            tm_boolean_class_j sortFailed = null;
            if (fallbackToDeviceSort) {
                sortFailed = new tm_boolean_class_j(false);
            }
            final int resultJ = tm_dms_cp_j.tm_dmscp_go_bookmark_sorted_jni(
                    mContext, bookmark.toString(), defaultSort,
                    fallbackToDeviceSort, sortFailed);
            // When the native side reports that the sort failed, the method returns true whatever
            // resultJ was, and sets INVALID_PARAM as the last result so a caller can tell the
            // requested sort was not used.
            if (sortFailed != null && sortFailed.Value) {
                result = true;
                MediaControlResult.setLastResult(MediaControlResult.INVALID_PARAM);
            } else {
                result = check(resultJ);
            }
        }
        return result;
    }

    public Bookmark getBookmark() {
        Bookmark result = null;
        if (checkValid()) {
            final tm_string_class_j storage = new tm_string_class_j(null);
            // The holder is read whether or not check() succeeded; a failed call normally leaves
            // it null, and toBookmarkOrNull then gives null.
            final int resultJ = tm_dms_cp_j.tm_dmscp_get_bookmark_jni(mContext,
                    0, storage);
            check(resultJ);
            result = Bookmark.toBookmarkOrNull(storage.Value);
        }
        return result;
    }

    public String[] getServerUrls(@NonNull ServerType type) {
        String[] result = null;
        if (checkValid()) {
            // The buffer starts at 32 entries and grows until the native count fits. Trace: a
            // first pass with newCount 0 allocates 32 and calls the native function; a reply of 5
            // ends the loop and the array is trimmed to 5; a reply of 40 allocates 40 and asks
            // again; a reply of exactly 32 doubles to 64 and asks again.
            final int maxCount = 32;
            int newCount = 0;
            int count;
            for (count = maxCount;
                    count >= newCount;
                    count = tm_dms_cp_j.tm_dmscp_get_server_urls_jni(mContext,
                            type.mId, result)) {
                // Because the loop test is count >= newCount, a buffer filled exactly counts as
                // possibly too small, which is why equality leads to the doubling branch.
                if (count > newCount) {
                    // More URLs reported than fit, grow to the reported size
                    newCount = count;
                } else {
                    // Buffer was filled exactly, there may be more, so double
                    // it
                    newCount += count;
                }
                result = new String[newCount];
            }

            // A count smaller than the buffer means every URL fit; copying into an array of
            // exactly count entries keeps unused null slots from reaching the caller, and a reply
            // of 0 gives an empty array, not null.
            if (count < newCount && result != null) {
                // Trim the array
                String[] temp = new String[count];
                System.arraycopy(result, 0, temp, 0, count);
                result = temp;
            }
        }
        return result;
    }

    public int getGlobalItemRequestCount() {
        // The trailing word "global" selects the setting shared by all contexts, while the
        // per-context getter further down sends the same command without it.
        return checkValid() ? ioCtl("GetDMSItemCache global", 0) : 0;
    }

    public boolean setGlobalItemRequestCount(int count) {
        // The count is written into the command as decimal text; for example 50 sends
        // "SetDMSItemCache 50 global".
        return checkValid() && ioCtl("SetDMSItemCache " + count + " global");
    }

    public Bookmark getTempBookmark() {
        Bookmark result = null;
        if (checkValid()) {
            final tm_string_class_j storage = new tm_string_class_j(null);
            final int resultJ = tm_dms_cp_j.tm_dmscp_get_temp_bookmark_jni(
                    mContext, storage);
            // As with getBookmark, the holder is read even after a failed call, so null is the
            // failure signal for the caller.
            check(resultJ);
            result = Bookmark.toBookmarkOrNull(storage.Value);
        }
        return result;
    }

    public int getLevel() {
        int result = 0;
        if (checkValid()) {
            tm_int32_class_j level = new tm_int32_class_j(0);
            // Level 0 is also what an invalid context returns, the same value loadMetadata treats
            // as the server level.
            check(tm_dms_cp_j.tm_dmscp_get_level_jni(mContext, level));
            result = level.Value;
        }
        return result;
    }

    public String getLevelName() {
        String result = null;
        if (checkValid()) {
            final tm_string_class_j name = new tm_string_class_j(null);
            check(tm_dms_cp_j.tm_dmscp_get_levelname_jni(mContext, 0, name));
            result = name.Value;
        }
        return result;
    }

    public String[] getSearchCapabilities() {
        String[] result = null;
        if (checkValid()) {
            final tm_string_class_j capabilities = new tm_string_class_j(null);
            final int errorCode = tm_dms_cp_j
                    .tm_dmscp_get_search_capabilities_jni(mContext, 0,
                            capabilities);
            if (check(errorCode)) {
                // An empty reply is mapped to a zero-length array by hand, because "".split(",")
                // would give a one-element array holding an empty string; a reply of "a,b" gives
                // two entries.
                if (capabilities.Value.length() == 0) {
                    result = new String[0];
                } else {
                    result = capabilities.Value.split(",");
                }
            } else {
                result = null;
            }
        }
        return result;
    }

    public String[] getSortCapabilities() {
        String[] result = null;
        if (checkValid()) {
            final tm_string_class_j capabilities = new tm_string_class_j(null);
            final int errorCode = tm_dms_cp_j
                    .tm_dmscp_get_sort_capabilities_jni(mContext, 0,
                            capabilities);
            // Same parsing as getSearchCapabilities: an empty reply gives no entries, and a failed
            // call gives null.
            check(errorCode);
            if (check(errorCode)) {
                if (capabilities.Value.length() == 0) {
                    result = new String[0];
                } else {
                    result = capabilities.Value.split(",");
                }
            } else {
                result = null;
            }
        }
        return result;
    }

    public boolean goDirectory() {
        // The navigation calls below share one shape: false for an invalid context, otherwise the
        // verdict of check() on the native code.
        return checkValid()
                && check(tm_dms_cp_j.tm_dmscp_go_directory_jni(mContext));
    }

    public boolean goHome() {
        return checkValid()
                && check(tm_dms_cp_j.tm_dmscp_go_home_jni(mContext));
    }

    public boolean goParent() {
        return checkValid()
                && check(tm_dms_cp_j.tm_dmscp_go_parent_jni(mContext));
    }

    public boolean isDirectory() {
        boolean result = false;
        if (checkValid()) {
            final tm_boolean_class_j directory = new tm_boolean_class_j(false);
            check(tm_dms_cp_j.tm_dmscp_is_directory_jni(mContext, directory));
            // false is returned for an invalid context as well as for a non-directory, so callers
            // can't tell the two apart by this value.
            result = directory.Value;
        }
        return result;
    }

    public boolean search(String criteria) {
        // The criteria string is handed to the native layer as UTF-8 bytes through
        // toNullOrUtf8Bytes rather than as a Java string.
        return checkValid()
                && check(tm_dms_cp_j.tm_dmscp_search_jni(mContext,
                        toNullOrUtf8Bytes(criteria)));
    }

    public boolean searchLevel(String criteria) {
        return checkValid()
                && check(tm_dms_cp_j.tm_dmscp_search_level_jni(mContext,
                        toNullOrUtf8Bytes(criteria)));
    }

    public boolean setSortOption(String sort) {
        // The sort string is passed unchanged; whether it is accepted is decided by the native
        // layer and seen only through check().
        return checkValid()
                && check(tm_dms_cp_j.tm_dmscp_set_sort_option_jni(mContext,
                        sort));
    }

    public Bookmark upload(@NonNull InputStream content,
            @NonNull String filename, String targetProtocol, int retryCount,
            int fileSize) {
        Bookmark result = null;
        // The returned bookmark names the newly created object; it is read even when check()
        // failed, so null is how the caller sees failure.
        if (checkValid()) {
            final tm_string_class_j newBookmark = new tm_string_class_j(null);
            final UploadStreamWrapper uploadWrapper = new UploadStreamWrapper(
                    content);
            final int errorCode;
            // The filename goes through toNullOrUtf8Bytes, while the target protocol is passed as
            // a Java string; the 0 argument is forwarded unchanged.
            errorCode = tm_dms_cp_j.tm_dmscp_upload_jni(mContext,
                    uploadWrapper, toNullOrUtf8Bytes(filename),
                    targetProtocol, retryCount, 0, newBookmark, fileSize);
            check(errorCode);
            result = Bookmark.toBookmarkOrNull(newBookmark.Value);
        }
        return result;
    }

    public Bookmark upload(@NonNull InputStream content,
            @NonNull String filename, String targetProtocol, int retryCount,
            int fileSize, final UploadCallback callback) {
        final Bookmark result;
        if (!checkValid()) {
            result = null;
        } else {
            final tm_string_class_j newBookmark = new tm_string_class_j(null);
            final ReportingUploadStreamWrapper uploadWrapper;
            // Unlike the plain upload, this wrapper is also given the callback and the declared
            // file size, so it holds everything needed for reporting during the transfer.
            uploadWrapper = new ReportingUploadStreamWrapper(callback,
                    content, fileSize);
            final int errorCode;
            errorCode = tm_dms_cp_j.tm_dmscp_upload_jni(mContext,
                    uploadWrapper, toNullOrUtf8Bytes(filename),
                    targetProtocol, retryCount, 0, newBookmark, fileSize);
            check(errorCode);
            Bookmark uploadedBookmark = Bookmark
                    .toBookmarkOrNull(newBookmark.Value);
            // Once the native upload has produced a bookmark, it is handed to the reporting
            // wrapper, which also holds the callback; a null bookmark is not passed on.
            if (uploadedBookmark != null) {
                uploadWrapper.setBookmark(uploadedBookmark);
            }
            result = uploadedBookmark;
        }
        return result;
    }

    public Bookmark uploadPlaylist(@NonNull InputStream content,
            @NonNull String filename, @NonNull MediaType type,
            @NonNull PlaylistFormat format, int retryCount, int fileSize) {
        Bookmark result = null;
        if (checkValid()) {
            final tm_string_class_j newBookmark = new tm_string_class_j(null);
            final UploadStreamWrapper uploadWrapper = new UploadStreamWrapper(
                    content);
            final int errorCode;
            // The playlist upload passes media type and format as numeric codes from their enums,
            // and unlike the file uploads takes no file size.
            errorCode = tm_dms_cp_j.tm_dmscp_upload_playlist_jni(mContext,
                    uploadWrapper, filename, type.getCode(),
                    format.getCode(), retryCount, 0, newBookmark);
            check(errorCode);
            result = Bookmark.toBookmarkOrNull(newBookmark.Value);
        }
        return result;
    }

    /** Per-context counterpart of {@link #getGlobalItemRequestCount} */
    public int getItemRequestCount() {
        // Reads the per-context item request setting; it differs from the global getter only by
        // the missing "global" word.
        return checkValid() ? ioCtl("GetDMSItemCache", 0) : 0;
    }

    /** Per-context counterpart of {@link #setGlobalItemRequestCount} */
    public boolean setItemRequestCount(int count) {
        return checkValid() && ioCtl("SetDMSItemCache " + count);
    }

    public String getUploadProtocolInfo(@NonNull String filename) {
        String result = null;
        if (checkValid()) {
            // The filename is appended after a single space with no quoting; for example
            // "song.mp3" produces "GetDMSUploadProtocolInfo song.mp3".
            result = ioCtl("GetDMSUploadProtocolInfo " + filename, null);
        }
        return result;
    }

    public MediaType getCurrentLevelMediaType() {
        MediaType result = null;
        if (checkValid()) {
            String mediaType = ioCtl("GetLevelMediaType", null);
            // The ioctl's text reply is converted by MediaType.fromString; null is returned when
            // the context is invalid.
            result = MediaType.fromString(mediaType);
        }
        return result;
    }

    public Bookmark getKnownBookmarkMapping(@NonNull WellKnownBookmark mapType) {
        // The enum's toString() form becomes the argument of the ioctl, and the text reply is
        // converted into a Bookmark or null.
        return checkValid() ? Bookmark.toBookmarkOrNull(ioCtl(
                "GetKnownBookmarkMapping " + mapType.toString(), null)) : null;
    }

    public String getItemPath() {
        return checkValid() ? ioCtl("GetItemPath", null) : null;
    }

    /**
     * Template for the async methods below: the observer is built first because the native call
     * writes the operation id into observer.getIdHolder(); the long timeout is narrowed with
     * AsyncHandler.toInt before it is passed.
     */
    public AsyncOperation getMetadataAsync(int offset, int count,
            boolean lowercaseTagNames,
            AsyncListener<? super String> listener,
            long timeoutMillis) {
        AsyncOperation result = null;
        if (checkValid()) {
            AsyncHandler.ByteArrayToStringHandler observer = new AsyncHandler.ByteArrayToStringHandler(
                    listener);
            boolean ok = check(tm_dms_cp_j.tm_dmscp_get_metadata_async_jni(
                    mContext, offset, count,
                    lowercaseTagNames, observer, AsyncHandler.toInt(timeoutMillis),
                    observer.getIdHolder()));
            // If the native start fails, no completion will come for this observer, so it is
            // released here and null is returned instead of a handle.
            if (!ok) {
                observer.release();
            }
            // On success the caller gets the observer wrapped as an AsyncOperation; the result
            // string reaches the listener through the byte-to-string handler.
            result = ok ? observer.wrap() : null;
        }
        return result;
    }
    
    /**
     * Same start, release and wrap pattern; NullHandler is used because the listener gets only
     * completion, not a value.
     */
    public AsyncOperation setMetadataAsync(String node, int index, String value, AsyncListener<?> listener, long timeoutMillis) {
        AsyncOperation result = null;
        if (checkValid()) {
            AsyncHandler.NullHandler observer = new AsyncHandler.NullHandler(listener);
            boolean ok = check(tm_dms_cp_j.tm_dmscp_set_metadata_async_jni(
                    mContext, node, index, value, observer, AsyncHandler.toInt(timeoutMillis),
                    observer.getIdHolder()));
            if (!ok) {
                observer.release();
            }
            result = ok ? observer.wrap() : null;
        }
        return result;
    }
    
    public AsyncOperation reloadMetadataAsync(AsyncListener<?> listener, long timeoutMillis) {
        // Both public reload methods share one private worker and differ only in the flush flag:
        // false here, true in the flush-and-reload variant.
        return reloadMetadataAsync(false, listener, timeoutMillis);
    }
    
    public AsyncOperation flushAndReloadMetadataAsync(AsyncListener<?> listener, long timeoutMillis) {
        return reloadMetadataAsync(true, listener, timeoutMillis);
    }
    
    private AsyncOperation reloadMetadataAsync(boolean flush, AsyncListener<?> listener, long timeoutMillis) {
        AsyncOperation result = null;
        if (checkValid()) {
            AsyncHandler.NullHandler observer = new AsyncHandler.NullHandler(listener);
            // The flush flag is passed straight to the native reload call, which decides whether
            // to discard data before reloading.
            boolean ok = check(tm_dms_cp_j.tm_dmscp_reload_metadata_async_jni(
                    mContext, flush, observer, AsyncHandler.toInt(timeoutMillis),
                    observer.getIdHolder()));
            if (!ok) {
                observer.release();
            }
            result = ok ? observer.wrap() : null;
        }
        return result;
    }
    
    public AsyncOperation searchAsync(String criteria, AsyncListener<?> listener,
            long timeoutMillis) {
        AsyncOperation result = null;
        if (checkValid()) {
            AsyncHandler.NullHandler observer = new AsyncHandler.NullHandler(listener);
            // The criteria are converted to UTF-8 bytes as in the blocking search, then the native
            // search is started with the usual observer and id holder.
            boolean ok = check(tm_dms_cp_j.tm_dmscp_search_async_jni(mContext,
                    toNullOrUtf8Bytes(criteria), observer,
                    AsyncHandler.toInt(timeoutMillis), observer.getIdHolder()));
            if (!ok) {
                observer.release();
            }
            result = ok ? observer.wrap() : null;
        }
        return result;
    }

    public AsyncOperation searchLevelAsync(String criteria, AsyncListener<?> listener,
            long timeoutMillis) {
        AsyncOperation result = null;
        if (checkValid()) {
            AsyncHandler.NullHandler observer = new AsyncHandler.NullHandler(listener);
            // The level-scoped search differs from searchAsync only in the native entry point it
            // calls.
            boolean ok = check(tm_dms_cp_j.tm_dmscp_search_level_async_jni(mContext,
                    toNullOrUtf8Bytes(criteria), observer,
                    AsyncHandler.toInt(timeoutMillis), observer.getIdHolder()));
            if (!ok) {
                observer.release();
            }
            result = ok ? observer.wrap() : null;
        }
        return result;
    }

    public AsyncOperation goParentAsync(AsyncListener<?> listener,
            long timeoutMillis) {
        AsyncOperation result = null;
        if (checkValid()) {
            AsyncHandler.NullHandler observer = new AsyncHandler.NullHandler(listener);
            // Async parent navigation; the listener is told only about completion, and no handle
            // is returned if the start fails.
            boolean ok = check(tm_dms_cp_j.tm_dmscp_go_parent_async_jni(
                    mContext, observer, AsyncHandler.toInt(timeoutMillis),
                    observer.getIdHolder()));
            if (!ok) {
                observer.release();
            }
            result = ok ? observer.wrap() : null;
        }
        return result;
    }

    public AsyncOperation goDirectoryAsync(AsyncListener<?> listener,
            long timeoutMillis) {
        AsyncOperation result = null;
        if (checkValid()) {
            AsyncHandler.NullHandler observer = new AsyncHandler.NullHandler(listener);
            // Async directory navigation with the same start, release and wrap steps.
            boolean ok = check(tm_dms_cp_j.tm_dmscp_go_directory_async_jni(
                    mContext, observer, AsyncHandler.toInt(timeoutMillis),
                    observer.getIdHolder()));
            if (!ok) {
                observer.release();
            }
            result = ok ? observer.wrap() : null;
        }
        return result;
    }

    public AsyncOperation goIndexAsync(int index,
            AsyncListener<?> listener, long timeoutMillis) {
        AsyncOperation result = null;
        if (checkValid()) {
            AsyncHandler.NullHandler observer = new AsyncHandler.NullHandler(listener);
            // The index is passed unchanged to the native layer, which decides whether it is
            // valid.
            boolean ok = check(tm_dms_cp_j.tm_dmscp_go_index_async_jni(
                    mContext, index, observer, AsyncHandler.toInt(timeoutMillis),
                    observer.getIdHolder()));
            if (!ok) {
                observer.release();
            }
            result = ok ? observer.wrap() : null;
        }
        return result;
    }

    public AsyncOperation uploadPlaylistAsync(String outputName,
            AsyncListener<? super Bookmark> listener, long timeoutMillis) {
        AsyncOperation result = null;
        if (checkValid()) {
            // StringToBookmarkHandler turns the native string reply into a Bookmark before it
            // reaches the listener.
            AsyncHandler.StringToBookmarkHandler observer =
                    new AsyncHandler.StringToBookmarkHandler(listener);
            boolean ok = check(tm_dms_cp_j.tm_dmscp_upload_playlist_async_jni(
                    mContext, outputName, observer, 
                    AsyncHandler.toInt(timeoutMillis), observer.getIdHolder()));
            if (!ok) {
                observer.release();
            }
            result = ok ? observer.wrap() : null;
        }
        return result;
    }

    public AsyncOperation deleteObjectAsync(@NonNull Bookmark objectID,
            AsyncListener<?> listener, long timeoutMillis) {
        AsyncOperation result = null;
        if (checkValid()) {
            AsyncHandler.NullHandler observer = new AsyncHandler.NullHandler(listener);
            // The object to delete is named by its bookmark string, unlike the blocking
            // deleteObject, which deletes at the context's current position.
            boolean ok = check(tm_dms_cp_j.tm_dmscp_delete_object_async_jni(
                    mContext, objectID.toString(), observer,
                    AsyncHandler.toInt(timeoutMillis), observer.getIdHolder()));
            if (!ok) {
                observer.release();
            }
            result = ok ? observer.wrap() : null;
        }
        return result;
    }

    public AsyncOperation getBookmarkAsync(
            AsyncListener<? super Bookmark> listener, long timeoutMillis) {
        AsyncOperation result = null;
        if (checkValid()) {
            // The current location arrives as a string and is delivered to the listener as a
            // Bookmark.
            AsyncHandler.StringToBookmarkHandler observer =
                    new AsyncHandler.StringToBookmarkHandler(listener);
            boolean ok = check(tm_dms_cp_j.tm_dmscp_get_bookmark_async_jni(
                    mContext, observer, AsyncHandler.toInt(timeoutMillis),
                    observer.getIdHolder()));
            if (!ok) {
                observer.release();
            }
            result = ok ? observer.wrap() : null;
        }
        return result;
    }

    public AsyncOperation goBookmarkAsync(@NonNull Bookmark objectID,
            AsyncListener<?> listener, long timeoutMillis) {
        AsyncOperation result = null;
        if (checkValid()) {
            AsyncHandler.NullHandler observer = new AsyncHandler.NullHandler(listener);
            // Async navigation to a bookmark, passed in its string form.
            boolean ok = check(tm_dms_cp_j.tm_dmscp_go_bookmark_async_jni(
                    mContext, objectID.toString(), observer, AsyncHandler.toInt(timeoutMillis),
                    observer.getIdHolder()));
            if (!ok) {
                observer.release();
            }
            result = ok ? observer.wrap() : null;
        }
        return result;
    }
    
    public AsyncOperation goBookmarkSortedAsync(@NonNull Bookmark objectID, String filter, 
            boolean useUnsortedIfInvalid,
            AsyncListener<? super Boolean> listener, long timeoutMillis) {
        AsyncOperation result = null;
        if (checkValid()) {
            // The listener receives a Boolean passed through IdentityHandler unchanged; the filter
            // string and the fallback flag go straight to the native call.
            AsyncHandler.IdentityHandler<Boolean> observer =
                    new AsyncHandler.IdentityHandler<Boolean>(listener, false);
            boolean ok = check(tm_dms_cp_j.tm_dmscp_go_bookmark_sorted_async_jni(
                    mContext, objectID.toString(), filter, useUnsortedIfInvalid, observer,
                    AsyncHandler.toInt(timeoutMillis), observer.getIdHolder()));
            if (!ok) {
                observer.release();
            }
            result = ok ? observer.wrap() : null;
        }
        return result;
    }
    
    public AsyncOperation getServerUrlsAsync(@NonNull ServerType type, AsyncListener<? super String> listener,
            long timeoutMillis) {
        AsyncOperation result = null;
        if (checkValid()) {
            // IdentityHandler passes the native String result to the listener unchanged, with no
            // splitting into separate URLs.
            AsyncHandler.IdentityHandler<String> observer = new AsyncHandler.IdentityHandler<String>(listener);
            boolean ok = check(tm_dms_cp_j.tm_dmscp_get_server_urls_async_jni(
                    type.mId, observer, AsyncHandler.toInt(timeoutMillis),
                    observer.getIdHolder()));
            if (!ok) {
                observer.release();
            }
            result = ok ? observer.wrap() : null;
        }
        return result;
    }    

    @Nullable
    public Bookmark createPlaylist(@NonNull String title, @NonNull Bookmark container) {
        Bookmark result = null;
        if (checkValid()) {
            String bmkText = createPlaylist(title, container.toString());
            result = Bookmark.toBookmarkOrNull(bmkText);
        }
        return result;
    }
    
    @Nullable
    public Bookmark createPlaylist(@NonNull String title, @NonNull MediaType type) {
        Bookmark result = null;
        if (checkValid()) {
            tm_string_class_j storage = new tm_string_class_j(null);
            // Creates a playlist typed by a media code rather than inside a given container; the
            // new playlist's bookmark is read from the holder.
            int nativeResult = tm_dms_cp_j.tm_dmscp_playlist_create_from_playlistType_jni(mContext, title, type.getCode(), true, storage);
            check(nativeResult);
            result = Bookmark.toBookmarkOrNull(storage.Value);
        }
        return result;
    }

    public int getNumPlaylistItems(@Nullable Bookmark playlist) {
        // A null playlist gives 0 without any native call, the same value as an empty playlist.
        return checkValid() && playlist != null ? getNumPlaylistItems(playlist.toString()) : 0;
    }

    public int getPlaylistItemPosition(@Nullable Bookmark playlistItemID) {
        // A null item gives -1 here without any native call.
        return checkValid() && playlistItemID != null ? getPlaylistItemPosition(playlistItemID.toString()) : -1;
    }
    
    @Nullable
    public Bookmark addToPlaylist(@Nullable Bookmark playlist, @Nullable Bookmark source) {
        Bookmark result = null;
        // Either bookmark being null skips the native call and returns null, the same as a failed
        // append.
        if (checkValid() && playlist != null && source != null) {
            String bmkText = addToPlaylist(playlist.toString(), source.toString());
            result = Bookmark.toBookmarkOrNull(bmkText);
        }
        return result;
    }

    /**
     * Insert form: same null rules as the append form, with the position passed on to the string
     * overload.
     */
    public Bookmark addToPlaylist(Bookmark playlist, Bookmark source, int position) {
        Bookmark result = null;
        if (checkValid() && playlist != null && source != null) {
            String bmkText = addToPlaylist(playlist.toString(), source.toString(), position);
            result = Bookmark.toBookmarkOrNull(bmkText);
        }
        return result;
    }

    public int addToPlaylist(Bookmark playlist, Bookmark[] sources) {
        int result = 0;
        if (checkValid() && playlist != null && sources != null) {
            String[] bookmarks = new String[sources.length];
            // The loop walks from the last element down; any null entry aborts before the native
            // call, so the playlist is never partly extended and the result is 0.
            for (int i = bookmarks.length; --i >= 0;) {
                if (sources[i] == null) {
                    // Can't produce a Bookmark-array of strings if a null is
                    // present
                    return result;
                }
                bookmarks[i] = sources[i].toString();
            }
            // The returned count comes from the native list append, so it can be smaller than
            // sources.length when some objects are not added.
            result = addToPlaylist(playlist.toString(), bookmarks);
        }
        return result;
    }

    public int addContainerToPlaylist(Bookmark playlist, Bookmark source) {
        // Null arguments or an invalid context give 0 without any native call.
        return checkValid() && playlist != null && source != null
                ? addContainerToPlaylist(playlist.toString(), source.toString()) : 0;
    }

    public boolean removeFromPlaylist(@NonNull Bookmark playlistItemID) {
        // The bookmark is converted to its string form and removed through the string overload.
        return checkValid() && removeFromPlaylist(playlistItemID.toString());
    }

    public int movePlaylistItem(@NonNull Bookmark playlistItemID, int targetPosition) {
        // Returns 0 for an invalid context, otherwise the index reported by the string overload.
        return !checkValid() ? 0 : movePlaylistItem(playlistItemID.toString(), targetPosition);
    }

    public String createPlaylist(String title, String containerID) {
        String result = null;
        if (checkValid()) {
            tm_string_class_j storage = new tm_string_class_j(null);
            // The new playlist's id is returned as raw text even when check() failed, in which
            // case it is normally null.
            int nativeResult = tm_dms_cp_j.tm_dmscp_playlist_create_jni(
                    mContext, title, containerID, storage);
            check(nativeResult);
            result = storage.Value;
        }
        return result;
    }

    public int getNumPlaylistItems(String playlistID) {
        int result = 0;
        if (checkValid()) {
            tm_int32_class_j count = new tm_int32_class_j(0);
            // Count of entries in the playlist named by its id, 0 when the context is invalid.
            int nativeResult = tm_dms_cp_j.tm_dmscp_playlist_get_num_items_jni(
                    mContext, playlistID, count);
            check(nativeResult);
            result = count.Value;
        }

        return result;
    }

    public int getPlaylistItemPosition(String playlistItemID) {
        int result = 0;
        if (checkValid()) {
            tm_int32_class_j position = new tm_int32_class_j(0);
            // The position comes from the native layer; an invalid context gives 0.
            int nativeResult = tm_dms_cp_j
                    .tm_dmscp_playlist_get_item_position_jni(mContext,
                            playlistItemID, position);
            check(nativeResult);
            result = position.Value;
        }

        return result;
    }
    
    public String addToPlaylist(String playlistID, String objectID) {
        String result = null;
        if (checkValid()) {
            tm_string_class_j newID = new tm_string_class_j(null);
            // Appends one object at the end; the holder receives the id of the new playlist entry,
            // not the id of the source object.
            int nativeResult = tm_dms_cp_j.tm_dmscp_playlist_append_item_jni(
                    mContext, playlistID, objectID, newID);
            check(nativeResult);
            result = newID.Value;
        }
        return result;
    }

    public String addToPlaylist(String playlistID, String objectID,
            int targetPosition) {
        String result = null;
        if (checkValid()) {
            tm_string_class_j newID = new tm_string_class_j(null);
            // Inserts at targetPosition; the trailing null is an optional output that this
            // overload does not use.
            int nativeResult = tm_dms_cp_j.tm_dmscp_playlist_add_item_jni(
                    mContext, playlistID, objectID, targetPosition, newID, null);
            check(nativeResult);
            result = newID.Value;
        }
        return result;
    }

    public int addToPlaylist(String playlistID, String[] objectIDs) {
        int result = 0;
        if (checkValid()) {
            tm_int32_class_j count = new tm_int32_class_j(0);
            // Appends every id in one native call; count receives how many were added.
            int nativeResult = tm_dms_cp_j
                    .tm_dmscp_playlist_append_list_jni(mContext, playlistID,
                            objectIDs, count);
            check(nativeResult);
            result = count.Value;
        }

        return result;
    }

    public int addContainerToPlaylist(String playlistID, String containerID) {
        int result = 0;
        if (checkValid()) {
            tm_int32_class_j count = new tm_int32_class_j(0);
            // Appends a whole container's content; count receives the number of entries added to
            // the playlist.
            int nativeResult = tm_dms_cp_j.tm_dmscp_playlist_append_container_jni(
                    mContext, playlistID, containerID, count);
            check(nativeResult);
            result = count.Value;
        }
        return result;
    }

    public boolean removeFromPlaylist(String playlistItemID) {
        boolean result;
        if (!checkValid()) {
            result = false;
        } else {
            int nativeResult = tm_dms_cp_j.tm_dmscp_playlist_remove_item_jni(
                    mContext, playlistItemID);
            // Unlike most string overloads here, the result is the verdict of check(), so false
            // also covers a native failure.
            result = check(nativeResult);
        }
        return result;
    }

    public int movePlaylistItem(String playlistItemID, int targetPosition) {
        int result = 0;
        if (checkValid()) {
            tm_int32_class_j realIndex = new tm_int32_class_j(0);
            // The returned value is the index reported by the native layer in realIndex, which
            // callers should use rather than assuming targetPosition.
            int nativeResult = tm_dms_cp_j.tm_dmscp_playlist_move_item_jni(
                    mContext, playlistItemID, targetPosition, realIndex);
            check(nativeResult);
            result = realIndex.Value;
        }
        return result;
    }

    public Bookmark createBookmark(String objectID) {
        Bookmark result = null;
        if (checkValid()) {
            tm_string_class_j bookmark = new tm_string_class_j(null);
            // Converts a raw object id into a bookmark for this context's server; the status
            // callback uses this same method for each id in event code 3.
            int nativeResult = tm_dms_cp_j.tm_dmscp_create_bookmark_jni(
                    mContext, objectID, bookmark);
            check(nativeResult);
            result = Bookmark.toBookmarkOrNull(bookmark.Value);
        }
        return result;
    }

    public void addServerStatusListener(@NonNull ServerStatusListener listener) {
        // Adding listeners goes through the ObserverSet, which owns the native callback
        // registration shown at the top of the class.
        mServerStatusListeners.add(listener);
    }

    public void removeServerStatusListener(ServerStatusListener listener) {
        mServerStatusListeners.remove(listener);
    }

    public void removeAllServerStatusListeners() {
        // Clears every registered status listener in one call.
        mServerStatusListeners.clear();
    }

    public boolean isServerOnline() {
        boolean result = false;
        if (checkValid()) {
            tm_boolean_class_j online = new tm_boolean_class_j(false);
            int nativeResult = tm_nmc_common_j.tm_nmc_check_is_online_jni(
                    mContext, online);
            boolean successful = check(nativeResult);
            // True only when the native check succeeded and the online flag was set; a failed
            // check gives false even if the flag was left true.
            if (successful && online.Value) {
                result = true;
            }
        }
        return result;
    }

    public boolean wakeUpServer() {
        // The wake-up request goes through the common native module rather than the server module,
        // but uses the same context handle.
        return checkValid() && check(tm_nmc_common_j.tm_nmc_wakeup_device_jni(mContext));
    }

    public void fireKnownServers() {
        tm_dms_cp_j.tm_dmscp_fire_known_devices_jni(mContext);
    }

    public boolean enableRatingContentBrowsing() {
        // Sends the restricted-content ioctl with 1 to enable it; the disable variant below sends
        // 0.
        return ioCtl("SetRestrictedContentViewEnabled 1");
    }

    public boolean disableRatingContentBrowsing() {
        return ioCtl("SetRestrictedContentViewEnabled 0");
    }

    public boolean isSameDevice(Bookmark bookmark1, Bookmark bookmark2) {
        // A null bookmark on either side gives false without calling the native comparison.
        return bookmark1 != null && bookmark2 != null &&  tm_nmc_common_j.tm_nmc_is_same_device(bookmark1.toString(),
                bookmark2.toString());
    }
    
    @NonNull
    public MediaControlResult multiuserCheckAccess(String username, String password) {
        MediaControlResult result;
        if (!checkValid()) {
            // A closed context yields CONTEXT_CLOSED rather than null, which keeps the non-null
            // promise of the return type.
            result = MediaControlResult.CONTEXT_CLOSED;
        } else {
            int code = tm_dms_cp_j.tm_dmscp_multiuser_check_access_jni(mContext, username, password);
            check(code);
            // The native code is both recorded through check() and turned into a result object, so
            // callers can use either the return value or the last result.
            result = MediaControlResult.toResult(code);
        }
        return result;
    }
    
    @NonNull
    public MediaControlResult multiuserLogin(String username, String password) {
        MediaControlResult result;
        if (!checkValid()) {
            result = MediaControlResult.CONTEXT_CLOSED;
        } else {
            int code = tm_dms_cp_j.tm_dmscp_multiuser_login_jni(mContext, username, password);
            check(code);
            // Same mapping as the access check: the native login code becomes the returned
            // MediaControlResult.
            result = MediaControlResult.toResult(code);
        }
        return result;
    }
    
    @NonNull
    public MediaControlResult multiuserLogout() {
        MediaControlResult result;
        if (!checkValid()) {
            result = MediaControlResult.CONTEXT_CLOSED;
        } else {
            int code = tm_dms_cp_j.tm_dmscp_multiuser_logout_jni(mContext);
            check(code);
            // Logout follows the same code-to-result mapping and needs no credentials.
            result = MediaControlResult.toResult(code);
        }
        return result;
    }

    public AsyncOperation getCountAsync(AsyncListener<Integer> listener,
            long timeoutMillis) {
        AsyncOperation result = null;
        if (checkValid()) {
            // The listener receives the Integer from IdentityHandler as is; on a failed start the
            // observer is released and null is returned.
            AsyncHandler.IdentityHandler<Integer> observer = new AsyncHandler.IdentityHandler<Integer>(
                    listener);
            boolean ok = check(tm_dms_cp_j.tm_dmscp_get_count_async_jni(
                    mContext, observer, AsyncHandler.toInt(timeoutMillis),
                    observer.getIdHolder()));
            if (!ok) {
                observer.release();
            }
            result = ok ? observer.wrap() : null;
        }
        return result;
    }

    public boolean resetAudiobookPosition() {
        // Blocking form of the audiobook position reset; returns false for an invalid context or a
        // failed native call.
        return checkValid()
                && check(tm_dms_cp_j.tm_dmscp_reset_audiobook_position_jni(mContext));
    }
    
    public AsyncOperation resetAudiobookPositionAsync(AsyncListener<?> listener, long timeoutMillis) {
        AsyncOperation result = null;
        if (checkValid()) {
            // Async form of the reset; the listener is told only about completion.
            AsyncHandler.NullHandler observer = new AsyncHandler.NullHandler(listener);
            boolean ok = check(tm_dms_cp_j.tm_dmscp_reset_audiobook_position_async_jni(
                    mContext, observer, AsyncHandler.toInt(timeoutMillis),
                    observer.getIdHolder()));
            if (!ok) {
                observer.release();
            }
            result = ok ? observer.wrap() : null;
        }
        return result;
    }  
    
    public String getScaledImageUrl(int width, int height, @NonNull ImageScaleMode scaleMode) {
        String result = null;
        if (checkValid()) {
            try {
                // The server is identified from its KNOWN_SERVER metadata field, and a scaled URL
                // is requested only when that check passes and the reported version is at least
                // SCALED_IMAGE_URL_MIN_VERSION; otherwise null is returned without a native call.
                KnownServer knownServer = KnownServer.newInstance(extractMetadata(ServerMetadata.KNOWN_SERVER, 0));
                if (knownServer.isTwonkyServer() &&
                        TextUtils.isVersionAtLeast(SCALED_IMAGE_URL_MIN_VERSION, knownServer.getVersion())) {
                    // Locale.US keeps the digits in ASCII whatever the default locale; for example
                    // 320 and 240 produce "320x240".
                    String resolution = String.format(Locale.US, "%dx%d", width, height);
                    tm_string_class_j storage = new tm_string_class_j(null);
                    int nativeResult = tm_dms_cp_j.tm_dmscp_get_scaled_image_url_jni(mContext, resolution,
                            scaleMode.getCode(), storage);
                    boolean successfull = check(nativeResult);
                    // By precedence the test reads !successfull || (value non-null && empty), so
                    // both a failed call and an empty URL turn into null.
                    if (!successfull || storage.Value != null && storage.Value.length() == 0) {
                        storage.Value = null;
                    }
                    // The IllegalArgumentException catch that follows covers the whole try block,
                    // so any such exception during server identification, the version comparison
                    // or the native request ends with null.
                    result = storage.Value;
                }
            } catch (IllegalArgumentException ignored) {}
        }
        return result;
    }
    
}
