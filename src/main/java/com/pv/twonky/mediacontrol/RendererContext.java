package com.pv.twonky.mediacontrol;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.pv.twonky.metadata.RendererMetadata;
import com.pv.util.DynamicProxy;

/**
 * A view of the media renderers on the network: it points at one of them (an index into the list
 * of renderers) and controls it, and it holds a queue of items to play on it.
 *
 * @see MediaControl#createRendererContext
 */
@DynamicProxy.ReportingInterface
public interface RendererContext {

    /** The number of renderers in the list. */
    @WorkerThread
    int getCount();

    /** Points the context at the renderer at this index of the list. */
    @WorkerThread
    boolean goIndex(int index);

    /** Points the context at the renderer of this bookmark. */
    @WorkerThread
    boolean goBookmark(@NonNull Bookmark bookmark);

    /** The bookmark of the renderer the context points at, or null. */
    @Nullable
    @WorkerThread
    Bookmark getBookmark();

    /**
     * A value of the renderer's metadata, or of the item it plays (e.g.
     * {@link com.pv.twonky.metadata.MediaItemMetadata#TRACK_URI}), or null.
     */
    @Nullable
    @WorkerThread
    String extractMetadata(String name, int index);

    /** Sets a property of the renderer. */
    @WorkerThread
    boolean setMetadata(String name, int index, String value);

    /** The metadata of the renderer the context points at, or null. */
    @Nullable
    @WorkerThread
    RendererMetadata loadDeviceMetadata();

    /** What the renderer is doing now, or null if it can't be read. */
    @Nullable
    @WorkerThread
    RendererState getState();

    @WorkerThread
    boolean stop();

    @WorkerThread
    boolean pause();

    @WorkerThread
    boolean resume();

    @WorkerThread
    boolean seekMillis(long millis);

    /** The renderer's volume in percent, or -1 if it can't be read. */
    @WorkerThread
    int getVolumePercent();

    @WorkerThread
    boolean setVolumePercent(int percent);

    /** Adds an item of a media server to the end of the queue. */
    @WorkerThread
    boolean addToQueue(@NonNull Bookmark item);

    @WorkerThread
    boolean clearQueue();

    /** A value of the metadata of the queue item at this index, or null. */
    @Nullable
    @WorkerThread
    String extractQueueItemMetadata(String name, int index);

    /** Sets a value of the metadata of the queue item at this index (e.g. the title shown). */
    @WorkerThread
    boolean setQueueItemMetadata(String name, int index, String value);

    /**
     * Plays the queue on the renderer from the item at this position.
     *
     * @return the operation, or null if it could not be started
     */
    @Nullable
    AsyncOperation playFromPositionAsync(int position, @Nullable AsyncListener<?> listener, long timeoutMillis,
            PlayMode... playModes);

    /** Whether the listeners hear of the next item while the current one is still playing. */
    boolean enablePreloadNotifications(boolean enableRendererNotifications, boolean enableQueueNotifications);

    void addRendererStatusListener(@NonNull RendererStatusListener listener);

    void removeRendererStatusListener(RendererStatusListener listener);

    void removeAllRendererStatusListeners();

    void addQueueStatusListener(@NonNull QueueStatusListener listener);

    void removeAllQueueStatusListeners();

    boolean isClosed();

    /** Lets go of the context; it can't be used afterwards. */
    void close();
}
