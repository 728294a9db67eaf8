package com.pv.twonky.mediacontrol;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.pv.twonky.metadata.Metadata;
import com.pv.twonky.metadata.ServerMetadata;
import com.pv.util.DynamicProxy;

import java.io.InputStream;
import java.io.OutputStream;

@DynamicProxy.ReportingInterface
public interface ServerContext {

    /**
     * Listeners added here are removed one at a time with removeServerStatusListener, or all at
     * once with removeAllServerStatusListeners.
     */
    void addServerStatusListener(@NonNull ServerStatusListener listener);

    void close();

    int getIndex();

    /**
     * Moves to the object at objectIndex and reports failure only through the boolean.
     * goIndexAsync is the non-blocking form.
     */
    @WorkerThread
    boolean goIndex(int objectIndex);

    /**
     * goHome, goDirectory and goParent report failure only through their boolean result, so check
     * it before reading the position again.
     */
    @WorkerThread
    boolean goHome();

    /**
     * goDirectoryAsync is the non-blocking form.
     */
    @WorkerThread
    boolean goDirectory();

    /**
     * goParentAsync is the non-blocking form.
     */
    @WorkerThread
    boolean goParent();

    /**
     * Get Bookmark for current navigating directory.
     *
     * @return bookmark for current navigating directory.
     */
    @Nullable
    @WorkerThread
    Bookmark getBookmark();

    /**
     * Get the bookmark mapped to a well-known bookmark.
     *
     * @return the mapped bookmark, or null.
     */
    @Nullable
    Bookmark getKnownBookmarkMapping(@NonNull WellKnownBookmark knownBookmark);

    /**
     * Get bookmark containing current path/index.
     *
     * @return bookmark containing current path/index.
     */
    @Nullable
    Bookmark getTempBookmark();

    /**
     * Jumps straight to a stored position and needs a non-null bookmark. goBookmarkAsync is the
     * non-blocking form.
     */
    @WorkerThread
    boolean goBookmark(@NonNull Bookmark bookmark);

    /**
     * Like goBookmark but with a column sort order, and a null sortOrder is allowed.
     * goBookmarkSortedAsync takes the same dummy flag and reports a Boolean to its listener.
     */
    @WorkerThread
    boolean goBookmarkSorted(@NonNull Bookmark bookmark, @Nullable String sortOrder, boolean dummy);

    /**
     * Create a bookmark for a specified path. Path does not need to exist.
     *
     * @param path
     * @return bookmark with specified path.
     */
    @Nullable
    Bookmark createBookmark(@Nullable String path);

    /**
     * Blocking query on the current position.
     */
    @WorkerThread
    boolean isDirectory();

    /**
     * Tells whether the passed in bookmarks are from the same device.
     * @param bookmark1
     * @param bookmark2
     * @return true if the bookmarks are from the same device
     */
    boolean isSameDevice(@Nullable Bookmark bookmark1, @Nullable Bookmark bookmark2);

    /**
     * Return the item path.
     *
     * @return the item path as String.
     */
    @Nullable
    String getItemPath();

    /**
     * Get metadata for current directory.
     *
     * @return metadata as a String.
     */
    @Nullable
    @WorkerThread
    String getMetadata();

    /**
     * Typed form of loading the current metadata, while getMetadata returns a String instead.
     */
    @Nullable
    @WorkerThread
    Metadata loadMetadata();

    /**
     * This count is read back by getItemRequestCount, and false means it was not accepted.
     */
    boolean setItemRequestCount(int numberOfItems);

    /**
     * Deprecated, though the matching getter getGlobalItemRequestCount is not.
     */
    @Deprecated
    boolean setGlobalItemRequestCount(int numberOfItems);

    int getItemRequestCount();

    int getGlobalItemRequestCount();

    /**
     * timeoutMs is in milliseconds, and a null listener is allowed.
     */
    boolean setProgressListener(@Nullable ProgressListener listener, int timeoutMs);

    /**
     * Get the count of items in the current directory.
     *
     * @return count.
     */
    @WorkerThread
    int getCount();

    /**
     * Get the Device info XML string.
     *
     * @return Device info XML string.
     */
    @Nullable
    String getDeviceInfo();

    /**
     * Load the Device info.
     *
     * @return Device metadata.
     */
    @Nullable
    @WorkerThread
    ServerMetadata loadDeviceMetadata();

    /**
     * Get the level of the directory.
     *
     * @return level.
     */
    @WorkerThread
    int getLevel();

    /**
     * Get the level name (usually the name of the directory).
     *
     * @return level name.
     */
    @Nullable
    @WorkerThread
    String getLevelName();

    /**
     * Protocol info for a content type, or null when none is available.
     */
    @Nullable
    String getUploadProtocolInfo(@NonNull String contentType);

    /**
     * UploadCallback.onOngoing reports sizes as ints, so it cannot report more than 2147483647
     * bytes. timeoutMs is in milliseconds, and a null result means no bookmark came back for the
     * upload.
     */
    @Nullable
    Bookmark upload(@NonNull InputStream inputStream, @NonNull String contentType, @Nullable String filename, int bufferSize, int timeoutMs, @Nullable UploadCallback uploadCallback);

    /**
     * The same upload without progress or abort callbacks.
     */
    @Nullable
    Bookmark upload(@NonNull InputStream inputStream, @NonNull String contentType, @Nullable String filename, int bufferSize, int timeoutMs);

    /**
     * Name, media type and format must all be non-null.
     */
    @Nullable
    Bookmark uploadPlaylist(@NonNull InputStream inputStream, @NonNull String playlistName, @NonNull MediaType mediaType, @NonNull PlaylistFormat format, int bufferSize, int timeoutMs);

    /**
     * Unlike uploadPlaylist, this takes no stream or format and allows a null name.
     */
    @Nullable
    AsyncOperation uploadPlaylistAsync(@Nullable String playlistName, @Nullable AsyncListener<? super Bookmark> listener, long handle);

    /**
     * Acts on the current position, whereas deleteObjectAsync takes an explicit bookmark.
     */
    boolean deleteObject();

    /**
     * Download data.
     *
     * @param bookmarkId bookmark ID
     * @param bytesToSkip
     * @param output
     * @return false if an error occurs during download.
     */
    boolean download(@Nullable String bookmarkId, int bytesToSkip, @NonNull OutputStream output);

    /**
     * Create a Playlist with the specified name.
     *
     * @param name the playlist name.
     * @return the playlist ID if successfully created, or null.
     */
    @Nullable
    String createPlaylist(@Nullable String name, @Nullable String containerId);

    /**
     * Create a Playlist at specified bookmark.
     *
     * @param name         the playlist name.
     * @param container    bookmark to create the playlist in.
     * @return the playlist bookmark if successfully created, or null.
     */
    @Nullable
    Bookmark createPlaylist(@NonNull String name, @NonNull Bookmark container);

    /**
     * Creates a playlist from a media type instead of inside a given container bookmark.
     */
    @Nullable
    Bookmark createPlaylist(@NonNull String name, @NonNull MediaType mediaType);

    /**
     * Get the number of items added to playlist.
     * @param playlistid
     * @return number of items added to playlist, or -1 on error.
     */
    @Deprecated
    int getNumPlaylistItems(@Nullable String playlistid);
    
    /**
     * Get the number of items added to playlist.
     * @param playlist
     * @return number of items added to playlist, or -1 on error.
     */
    int getNumPlaylistItems(@Nullable Bookmark playlist);
    
    /**
     * Add container to playlist. This adds all items from a container, in order, to a playlist.
     *
     * @param playlistId  the playlist ID.
     * @param containerId the container to add items from.
     * @return 0 on success, or positive error code on error.
     */
    @Deprecated
    int addContainerToPlaylist(@Nullable String playlistId, @Nullable String containerId);

    /**
     * Add container to playlist. This adds all items from a container, in order, to a playlist.
     *
     * @param playlist  the playlist to add items to.
     * @param container the container to add items from.
     * @return 0 on success, or positive error code on error.
     */
    int addContainerToPlaylist(@Nullable Bookmark playlist, @Nullable Bookmark container);
    
    /**
     * Non-deprecated overload of the ID-string form below, and the bookmark must be non-null.
     */
    int movePlaylistItem(@NonNull Bookmark bookmark, int position);
    
    /**
     * Move playlist item to another position.
     *
     * @param playlistItemId playlist item ID.
     * @param position       to move the item.
     * @return previous position of the item.
     */
    @Deprecated
    int movePlaylistItem(String playlistItemId, int position);

    /**
     * Get the position of the playlist item specified by bookmark.
     * @param playlistItem
     * @return position index, or -1.
     */
    int getPlaylistItemPosition(@Nullable Bookmark playlistItem);
    
    /**
     * Get the position of the playlist item specified by bookmark.
     * @param playlistItemId
     * @return position index, or -1.
     */
    @Deprecated
    int getPlaylistItemPosition(@Nullable String playlistItemId);
    
    /**
     * Delete service specific handle.
     *
     * @return false if deletion fails.
     */
    boolean removeFromPlaylist(@NonNull Bookmark bookmark);
    
    /**
     * Delete service specific handle.
     *
     * @return false if deletion fails.
     */
    @Deprecated
    boolean removeFromPlaylist(@Nullable String playlistItemId);
    
    
    /**
     * Add bookmark to bookmark.
     *
     * @param source bookmark.
     * @param target bookmark.
     * @return Bookmark for added item, or null.
     */
    @Nullable
    Bookmark addToPlaylist(@Nullable Bookmark target, @Nullable Bookmark source);
    
    /**
     * The array form returns an int rather than a Bookmark, so no bookmark comes back for each
     * added item.
     */
    int addToPlaylist(@Nullable Bookmark target, @Nullable Bookmark[] sources);
    
    /**
     * Add bookmark to bookmark, specifying position.
     *
     * @param target   bookmark.
     * @param source   bookmark.
     * @param position to insert into target playlist.
     * @return Bookmark for added item, or null.
     */
    @Nullable
    Bookmark addToPlaylist(@Nullable Bookmark target, @Nullable Bookmark source, int position);

    /**
     * Add item to playlist.
     *
     * @param playlistId         the playlist ID.
     * @param playlistInsertItem the item ID to add.
     * @return playlist item ID, or -1 on failure.
     */
    @Deprecated
    @Nullable
    String addToPlaylist(@Nullable String playlistId, @Nullable String playlistInsertItem);

    /**
     * Add item to playlist, specifying position.
     *
     * @param playlistId         the playlist ID.
     * @param playlistInsertItem the item ID to add.
     * @param insertBeforePos    position to insert into target playlist.
     * @return playlist item ID, or -1 on failure.
     */
    @Nullable
    @Deprecated
    String addToPlaylist(@Nullable String playlistId, @Nullable String playlistInsertItem, int insertBeforePos);

    /**
     * Deprecated ID-string array form; the Bookmark array overload is not deprecated.
     */
    @Deprecated
    int addToPlaylist(@Nullable String parent, @Nullable String[] playlistInsertItems);

    /**
     * Get the level type.
     *
     * @return levelType.
     */
    @Nullable MediaType getCurrentLevelMediaType();

    /**
     * Perform a search for the provided search expression and use service wide search capability.
     *
     * @param searchExpression the search expression.
     * @return true on success.
     */
    @WorkerThread
    boolean search(@Nullable String searchExpression);

    /**
     * Perform a search for the provided search expression and use level search capability.
     *
     * @param searchExpression the search expression.
     * @return true on success.
     */
    @WorkerThread
    boolean searchLevel(@Nullable String searchExpression);

    /**
     * Set the sort capability for the server.
     *
     * @param column the column name.
     * @return true on success.
     */
    boolean setSortOption(@Nullable String column);

    /**
     * Get the server URLs of the given type.
     *
     * @param serverType the server type.
     * @return the server URLs, or null.
     */
    @Deprecated
    @Nullable
    String[] getServerUrls(@NonNull ServerType serverType);

    /**
     * bookmarkId may be null, and coverSize is a plain int.
     */
    @Nullable
    @WorkerThread
    String extractMetadata(@Nullable String bookmarkId, int coverSize);

    /**
     * mediaType is an int here, unlike the MediaType enum used elsewhere in this interface.
     */
    @WorkerThread
    boolean setMetadata(@Nullable String bookmarkId, int mediaType, String metadataXML);

    /**
     * Software Control Call
     *
     * @param cmd command String.
     * @return true on success.
     */
    @WorkerThread
    boolean ioCtl(@Nullable String cmd);

    /**
     * Software Control Call
     *
     * @param optionName option name.
     * @param attribute attribute.
     * @return command value as an integer.
     */
    @WorkerThread
    int ioCtl(@Nullable String optionName, int attribute);

    /**
     * Software Control Call
     *
     * @param cmd command String.
     * @param attribute
     * @return incoming IOCtl - may be null
     */
    @WorkerThread
    @Nullable String ioCtl(@Nullable String cmd, @Nullable String attribute);

    /**
     * The scale mode is required, and width and height are plain ints.
     */
    @Nullable
    @WorkerThread
    String getScaledImageUrl(int width, int height, @NonNull ImageScaleMode imageScaleMode);

    /**
     * Return the list of supported search capabilities.
     *
     * @return the list of supported search capabilities or null.
     */
    @Nullable String[] getSearchCapabilities();

    /**
     * Return the list of supported sort capabilities.
     *
     * @return the list of supported sort capabilities or null.
     */
    @Nullable String[] getSortCapabilities();

    /**
     * @return number of icons.
     */
    int getIconCount();

    /**
     * @param index 0 .. getIconCount()-1.
     * @return the icon information.
     */
    @Nullable IconInfo getIconInfo(int index);

    /**
     * Get the metadata of a range of items asynchronously.
     */
    @Nullable AsyncOperation getMetadataAsync(int startPos, int maxItems, boolean thumbNails,
                                              @Nullable AsyncListener<? super String> listener, long handle);

    /**
     * Get Thumbnail URI.
     *
     * @param thumbnailType
     * @return Thumbnail URI.
     */
    @Nullable ThumbnailInfo getBestThumbnailUri(@NonNull ThumbnailType thumbnailType ,@Nullable String thumbnailMime, int maxSize, boolean forceCreate);

    @Nullable AsyncOperation getBestThumbnailUriAsync(@NonNull ThumbnailType thumbnailType, @NonNull String thumbnailMime, int maxSize, boolean forceCreate,
                                                      @Nullable AsyncListener<? super ThumbnailInfo> listener, long handle);

    /**
     * Load the metadata of the current directory asynchronously.
     */
    @Nullable AsyncOperation reloadMetadataAsync(@Nullable AsyncListener<?> listener, long handle);

    /**
     * Takes the same listener and handle arguments as reloadMetadataAsync.
     */
    @Nullable AsyncOperation flushAndReloadMetadataAsync(@Nullable AsyncListener<?> listener, long handle);

    /**
     * Move to the object specified by the current index.
     *
     * @param index index of the object to which to move
     * @param listener Get an object in "listener.onCompleted()"; else call "listener.onActionFailed" if not available. Pass in null to ignore
     */
    @Nullable AsyncOperation goIndexAsync(int index, @Nullable AsyncListener<?> listener, long handle);

    /**
     * Change the current directory to the directory specified by {@code bookmark} asynchronously.
     *
     * @param bookmark bookmark of the directory to move to.
     * @param listener Get the bookmark(s) in {@code listener.onCompleted()}; else call {@code listener.onActionFailed} if not available. Pass in null to ignore
     */
    @Nullable AsyncOperation goBookmarkAsync(@NonNull Bookmark bookmark, @Nullable AsyncListener<?> listener, long handle);

    /**
     * Change the current directory to the one specified by {@code bookmark} asynchronously,
     * sorted in by {@code sortOrder}.
     *
     * @param bookmark  Bookmark of the directory to move to.
     * @param sortOrder Columnar sort order.
     * @param listener  Get the bookmark(s) in {@code listener.onCompleted()}; else call {@code listener.onActionFailed} if not available. Pass in null to ignore.
     */
    @Nullable AsyncOperation goBookmarkSortedAsync(@NonNull Bookmark bookmark, @Nullable String sortOrder, boolean dummy, @Nullable AsyncListener<? super Boolean> listener, long handle);

    /**
     * Go to the parent directory asynchronously.
     *
     * @param listener Get an object in "listener.onCompleted()"; else call "listener.onActionFailed" if not available. Pass in null to ignore
     */
    @Nullable AsyncOperation goParentAsync(@Nullable AsyncListener<?> listener, long handle);

    /**
     * Non-blocking form of goDirectory.
     */
    @Nullable AsyncOperation goDirectoryAsync(@Nullable AsyncListener<?> listener, long handle);

    /**
     * Perform a search for the provided search expression asynchronously.
     *
     * @param searchExpression The search expression
     * @param listener Get results in "listener.onCompleted()"; else call "listener.onActionFailed" if not available. Pass in null to ignore
     */
    @Nullable AsyncOperation searchAsync(@Nullable String searchExpression, @Nullable AsyncListener<?> listener, long handle);

    /**
     * Non-blocking form of searchLevel.
     */
    @Nullable AsyncOperation searchLevelAsync(@Nullable String searchExpression, AsyncListener<?> listener, long handle);

    /**
     * Set the metadata of a bookmark asynchronously.
     *
     * @param listener Get an object in "listener.onCompleted()"; else call "listener.onActionFailed" if not available. Pass in null to ignore
     */
    @Nullable AsyncOperation setMetadataAsync(@Nullable String bookmarkId, int mediaType, @Nullable String metadataXML,
                                              @Nullable AsyncListener<?> listener, long handle);

    /**
     * Get the server URLs of the given type asynchronously.
     *
     * @param listener Get in "listener.onCompleted()"; else call "listener.onActionFailed" if not available. Pass in null to ignore
     */
    @Deprecated
    @Nullable AsyncOperation getServerUrlsAsync(@NonNull ServerType serverType, @Nullable AsyncListener<? super String> listener, long handle);

    /**
     * Return the count value. If there are no items in the current directory,
     * this function should return immediately with a value of 0.
     *
     * @param listener get the count in "listener.onCompleted()"; else call "listener.onActionFailed" if not available. Pass in null to ignore
     */
    @Nullable AsyncOperation getCountAsync(@Nullable AsyncListener<Integer> listener, long handle);

    /**
     * Get a {@code com.pv.twonky.mediacontrol.Bookmark} representing the directory you are currently in.
     *
     * @param listener get the bookmark in {@code listener.onCompleted()}; else call {@code listener.onActionFailed} if not available. Pass in null to ignore
     */
    @Nullable AsyncOperation getBookmarkAsync(@Nullable AsyncListener<? super Bookmark> listener, long handle);

    /**
     * Perform a soft control call.
     *
     * @param cmd         command string.
     * @param listener Get IOCtl result in "listener.onCompleted()"; else call "listener.onActionFailed" if not available. Pass in null to ignore
     */
    @Nullable AsyncOperation ioCtlAsync(@Nullable String cmd, @Nullable AsyncListener<? super String> listener, long handle);

    /**
     * Integer-result form of ioCtlAsync. The wildcard accepts an AsyncListener<Integer>,
     * AsyncListener<Number> or AsyncListener<Object>.
     */
    @Nullable AsyncOperation ioCtlIntAsync(@Nullable String cmd, @Nullable AsyncListener<? super Integer> listener, long handle);

    /**
     * Accepts null, unlike addServerStatusListener.
     */
    void removeServerStatusListener(@Nullable ServerStatusListener listener);

    void removeAllServerStatusListeners();

    boolean isServerOnline();

    boolean isClosed();

    /**
     * Resume playing from the last stored position for an audio book.
     * @return true if successful.
     */
    @WorkerThread
    boolean resetAudiobookPosition();

    /**
     * Resume playing from the last stored position for an audio book asynchronously.
     * @param listener
     * @param handle
     * @return the started operation. Actual response returned in {@code listener}.
     */
    @Nullable AsyncOperation resetAudiobookPositionAsync(@Nullable AsyncListener<?> listener, long handle);

    /**
     * Check if server is alive.
     *
     * @return true if server is online.
     */
    @WorkerThread
    boolean wakeUpServer();

    /**
     * Fires a 'm-search ssdp:discover' request on all IP-enabled interfaces.
     */
    void fireKnownServers();

    @NonNull
    @WorkerThread
    MediaControlResult multiuserLogin(@Nullable String user, @Nullable String password);

    @WorkerThread
    @NonNull MediaControlResult multiuserLogout();

    @NonNull
    @WorkerThread
    MediaControlResult multiuserCheckAccess(@Nullable String access, @Nullable String value);

    /**
     * Enables Rating Support for Content Browsing.
     * @return true if the operation succeeded.
     */
    boolean enableRatingContentBrowsing();

    /**
     * Disables Rating Support for Content Browsing.
     * @return true if the operation succeeded.
     */
    boolean disableRatingContentBrowsing();

    /**
     * Takes the object to delete as a non-null bookmark instead of acting on the current position
     * like deleteObject.
     */
    @Nullable
    AsyncOperation deleteObjectAsync(@NonNull Bookmark bookmarkId, @Nullable AsyncListener<?> listener, long handle);

    /**
     * Callbacks for one upload, each receiving that upload's bookmark. isAborted is a boolean
     * query, and the rest are notifications.
     */
    public interface UploadCallback {
        public void onAborted(Bookmark bookmark);
        public void onComplete(Bookmark bookmark);
        public void onFailed(Bookmark bookmark);
        public boolean isAborted(Bookmark bookmark);
        /**
         * Both counts are ints, so byte counts above 2147483647 cannot be reported.
         */
        public void onOngoing(Bookmark bookmark, int bytesWritten, int totalBytesSize);
        void onStarted(Bookmark bookmark);
    }
}
