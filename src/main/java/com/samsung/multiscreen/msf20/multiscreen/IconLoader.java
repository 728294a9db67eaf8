/*
 * Loads icon bitmaps into image views in one of three ways: from a cache, directly through Glide
 * for web-style URLs, or through a provider request run on a fixed pool of four threads. Requests
 * are tracked in shared static maps and two queues. loadImage and fetchImage enqueue an icon with
 * a retry count, and startFetching runs a single dispatcher thread that moves icons into the pool,
 * taking from the lazy queue before the opportunistic one. Each pool task blocks on an
 * IconFetchFuture whose get starts the provider request. A successful response caches the bitmap,
 * sets it on the bound view on the UI thread and clears the icon's tracking entries, while an
 * error or timeout queues the icon again until it has been queued five times.
 */
package com.samsung.multiscreen.msf20.multiscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pv.util.ThreadUtils;
import com.samsung.multiscreen.msf20.multimedia.MediaUtils;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenIcon;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.FrameProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.ConstantAspectImageView;

import java.io.File;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class IconLoader {
    private static final String TAG = IconLoader.class.getSimpleName();

    private static IconLoader INSTANCE = null; // Singleton reference for this
    private static final Integer MAX_RETRIES = 5;
    private static final int MAX_THREADS = 4; // Maximum threads to allow.
    /**
     * Assigned by the constructor, so it is null until the first getInstance call; the dispatcher
     * reads its active count to decide when to hand over more work.
     */
    private static ThreadPoolExecutor executorService = null; // Threads.
    // Maps to keep track of ongoing requests.
    private static Map<EdenIcon, IconFetchFuture> iconFetchFutureMap = new ConcurrentHashMap<EdenIcon, IconLoader.IconFetchFuture>();
    /**
     * Non-lazy icons waiting for dispatch; they are taken only while the lazy queue is empty.
     */
    private static Queue<EdenIcon> edenIconFetchQueueOppurtunistic = new ConcurrentLinkedQueue<EdenIcon>();
    /**
     * Lazy icons waiting for dispatch; this queue is always drained first.
     */
    private static Queue<EdenIcon> edenIconFetchQueueLazy = new ConcurrentLinkedQueue<EdenIcon>();
    /**
     * Binds each icon to the view that should show it; results are delivered only to the view
     * found here, so removing a binding stops delivery.
     */
    private static Map<EdenIcon, ImageView> edenIconImageViewMap = new ConcurrentHashMap<EdenIcon, ImageView>();
    /**
     * Counts how many times each icon has been queued, checked against MAX_RETRIES; only cleanup
     * clears a count, after a bitmap arrives.
     */
    private static Map<EdenIcon, Integer> retryMap = new ConcurrentHashMap<EdenIcon, Integer>();

    private EdenProvider edenProvider;
    private final Context context;
    /**
     * Timeout for the retrieval of each icon in milliseconds.
     */
    private static long TIME_OUT = 3000;
    /**
     * Ensures at most one dispatcher thread runs; it is set inside synchronized startFetching and
     * cleared under the same instance lock.
     */
    private boolean isFetching = false;
    /**
     * The dispatcher loop runs only while this is true; loadImage and fetchImage set it before
     * starting the dispatcher.
     */
    private boolean shouldFetch = false;

    private IconLoader(Context context, EdenProvider edenProvider) {
        this.edenProvider = edenProvider;
        this.context = context;
        // Initialize the ThreadsPool
        executorService = new ThreadPoolExecutor(MAX_THREADS, MAX_THREADS, 0L,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Returns a reference to the current instance.
     *
     * @return
     */
    public static IconLoader getInstance(Context context, EdenProvider edenProvider) {
        // The first call creates the instance and its thread pool; later calls return it and
        // ignore their arguments.
        if (INSTANCE == null) {
            INSTANCE = new IconLoader(context, edenProvider);
        }
        return INSTANCE;
    }

    public synchronized void loadImage(EdenIcon icon, ImageView imageView, boolean isLazy) {
        // A reused view is cleared and unbound from any earlier icon, so a late result for that
        // earlier icon finds no view and cannot overwrite this one.
        if( imageView != null){
            imageView.setImageBitmap(null);
            edenIconImageViewMap.values().remove(imageView);
        }
        Log.d(TAG, "loadImage : " + icon.getIconUrl());
        /*
         * Updating bindings
         */
        edenIconImageViewMap.put(icon, imageView);

        /*
         * If bitmap is in cache, update imageView, cleanup and return
         */
        Bitmap bitmap = MediaUtils.getBitmap(icon);
        // A cache hit passes addToCache false because the bitmap is already stored; the call also
        // drops any pending tracking for the icon.
        if (bitmap != null) {
            Log.d(TAG, "fetchIconRunnable: cached image:" + icon.getIconUrl());
            setImageAndDataStructAndCache(icon, bitmap, false);
        } else {
            /*
             * This is for the photo
             */
            if (icon.getIconUrl().startsWith("http") || icon.getIconUrl().contains(".net") ||
                    icon.getIconUrl().contains(".com")) {
                // Any URL that starts with "http" or contains ".net" or ".com" is loaded directly,
                // bypassing the queues and retry counts.
                fetchWithPicasso(icon, imageView);
            } else {
                // Any other identifier goes through the retrying provider path.
                shouldFetch = true;
                checkAndAddEntry(icon, isLazy);
                startFetching();
            }
        }
    }

    /**
     * Fetches the image into the cache without binding an image view.
     *
     * @param icon
     * @param isLazy
     */
    public synchronized void fetchImage(EdenIcon icon, boolean isLazy) {
        // Uses the same queue path as loadImage but binds no view, so the result is only cached
        // and the delivery step logs a missing view.
        shouldFetch = true;
        checkAndAddEntry(icon, isLazy);
        startFetching();
    }

    /**
     * Loads a remote image with Glide, fitting it to the center when its
     * aspect ratio differs from 16:9.
     *
     * @param icon
     * @param imageView
     */
    private void fetchWithPicasso(final EdenIcon icon, final ImageView imageView) {
        Log.d(TAG, "image url: " + icon.getIconUrl());

        // Only a FrameContentItem can enable fit-center, and only when its ratio is not exactly
        // equal as a float: 1920x1080 gives 1.7777778, equal to 16/9, so no fit-center, while
        // 1366x768 gives about 1.7786 and 1080x1080 gives 1.0, both fit-center.
        boolean isFitCenterEnabled = false;
        float normalArtworkRatio = (float) 16 / 9;
        if (icon instanceof FrameContentItem) {
            FrameContentItem cItem = (FrameContentItem) icon;
            // Float division: a zero height yields Infinity, or NaN for 0x0, and both differ from
            // 16/9, so fit-center is enabled.
            float itemRatio = (float) cItem.getWidth() / cItem.getHeight();
            if (normalArtworkRatio != itemRatio) {
                isFitCenterEnabled = true;
            }
            Log.d(TAG, "fetchWithPicasso contendId : " + cItem.getContentId() + ", isFitCenterEnabled : " + isFitCenterEnabled);

        }

        if (isFitCenterEnabled) {
            // The superclass call puts the bitmap on the target view; the helper then sets it on
            // whatever view is bound to the icon and clears the icon's entries, passing addToCache
            // false so this path never fills the MediaUtils cache.
            Glide.with(context).load(icon.getIconUrl()).asBitmap().skipMemoryCache(true).fitCenter().into(new BitmapImageViewTarget(imageView) {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                    super.onResourceReady(bitmap, anim);
                    setImageAndDataStructAndCache(icon, bitmap, false);

                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // A failure is only logged: no retry happens and the view binding stays in
                    // place.
                    Log.i(TAG, "Image not loaded successfully");
                }
            });
        } else {
            Glide.with(context).load(icon.getIconUrl()).asBitmap().skipMemoryCache(true).into(new BitmapImageViewTarget(imageView) {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                    super.onResourceReady(bitmap, anim);
                    setImageAndDataStructAndCache(icon, bitmap, false);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    Log.i(TAG, "Image not loaded successfully");
                }
            });
        }
    }

    private void checkAndAddEntry(EdenIcon icon, boolean isLazy) {
        // An icon that already has a pending future is not queued again, so repeated requests
        // while one is in flight are ignored.
        if (!iconFetchFutureMap.containsKey(icon)) {
            Integer integer = retryMap.get(icon);
            int retry = 0;
            if (integer == null) {
                retry = 0;
            } else {
                retry = integer;
            }
            // Traced: the first call finds no count, queues the icon and stores 1; the fifth
            // stores 5; a sixth sees 5 and is refused until a success clears the count.
            if (retry < MAX_RETRIES) {
                Log.d(TAG, "Retry #" + retry);
                IconFetchFuture scheduledFuture = new IconFetchFuture(icon, isLazy);
                // The future must be in the map before the icon is queued, because the pool task
                // looks it up by icon.
                iconFetchFutureMap.put(icon, scheduledFuture);
                if (isLazy) {
                    edenIconFetchQueueLazy.add(icon);
                } else {
                    edenIconFetchQueueOppurtunistic.add(icon);
                }
                retryMap.put(icon, ++retry);
            } else {
                Log.d(TAG, "Retry limit reached, ignoring");
            }
        }
    }

    private synchronized void startFetching() {
        if (!isFetching) {
            isFetching = true;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Busy-polls the queues and exits once both are empty.
                    while (true && shouldFetch) {

                        if (edenIconFetchQueueOppurtunistic.isEmpty() && edenIconFetchQueueLazy.isEmpty()) {
                            break;
                        }

                        // Hands over one icon per pass, and only while fewer than four pool
                        // threads are active; otherwise it polls again.
                        if (executorService.getActiveCount() < MAX_THREADS) {
                            try {
                                if (!edenIconFetchQueueLazy.isEmpty()) {
                                    EdenIcon icon = edenIconFetchQueueLazy.poll();
                                    executorService.execute(new FetchIconRunnable(icon, true));
                                } else {
                                    EdenIcon icon = edenIconFetchQueueOppurtunistic.poll();
                                    executorService.execute(new FetchIconRunnable(icon, false));
                                }
                            } catch (Exception e) {
                                // A failed hand-off is only logged, and the polled icon is not put
                                // back on a queue.
                                Log.e(TAG, "Attempted to add too many fetch runnables.");
                            }
                        }
                    }
                    // Clearing the flag under the instance lock pairs it with synchronized
                    // startFetching, so a caller sees either the running dispatcher or a cleared
                    // flag.
                    synchronized (IconLoader.this) {
                        isFetching = false;
                    }
                    // Catches icons queued after the loop saw both queues empty but before the
                    // flag was cleared, when startFetching would have returned without starting a
                    // thread.
                    if (shouldFetch && (!edenIconFetchQueueOppurtunistic.isEmpty() || !edenIconFetchQueueLazy.isEmpty())) {
                        startFetching();
                    }
                }
            }).start();
        }
    }

    /**
     * Sets the imageview and cleanup the data structures associated with
     * icon
     *
     * @param icon  - Eden icon details
     * @param bitmap - Bitmap to set to image view
     */
    private void setImageAndDataStructAndCache(final EdenIcon icon, final Bitmap bitmap, boolean addToCache) {
        // Any exception is only printed, so callers from response callbacks still go on to release
        // their latch.
        try {

            // The cache write runs on its own thread so the response callback is not held up; the
            // third argument differs by icon type, true for eden and false for frame.
            if (addToCache) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        switch (icon.getType()) {
                            case eden:
                                MediaUtils.addBitmap(icon, bitmap, true);
                                break;
                            case frame:
                                MediaUtils.addBitmap(icon, bitmap, false);
                                break;
                        }
                    }
                }).start();
            }

            final Bitmap b = bitmap;
            // The view is read now, before cleanup removes the binding below; looking it up inside
            // the UI runnable would usually find nothing.
            final ImageView view = edenIconImageViewMap.get(icon);
            ThreadUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // DO NOT CALL VIEW.setImageResource... this will create surplus
                    // memories, which we don't need
                    if (view != null) {
                        view.setImageBitmap(b);
                        if (view instanceof ConstantAspectImageView) {
                            // Height over width, for example 1080 / 1920 = 0.5625 for a landscape
                            // bitmap.
                            float ratio = (float) b.getHeight() / (float) b.getWidth();
                            ((ConstantAspectImageView) view).setAspect(ratio);
                        }
                        // Making sure
                        view.postInvalidate();
                    } else {
                        Log.e(TAG, "View is null for " + icon.getIconUrl());
                    }
                }
            });
            // Runs right after posting, not after the UI update, so the icon can be requested
            // again at once.
            cleanup(icon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Cleans up the data structs associated with the icon
     *
     * @param icon - Eden icon details
     */
    private void cleanup(EdenIcon icon) {
        // The lazy queue is not touched here, and clearing the retry count gives the icon a fresh
        // five attempts next time.
        edenIconImageViewMap.remove(icon);
        iconFetchFutureMap.remove(icon);
        retryMap.remove(icon);
        edenIconFetchQueueOppurtunistic.remove(icon);
    }

    /**
     * Threaded runnable to fetch the icon. Updates the UI on receiving result.
     */
    private class FetchIconRunnable implements Runnable {
        EdenIcon icon = null;
        boolean isLazy;

        /**
         * Carries the lazy flag so a failed fetch is queued again on the same queue.
         */
        public FetchIconRunnable(EdenIcon icon, boolean isLazy) {
            this.icon = icon;
            this.isLazy = isLazy;
        }

        @Override
        public void run() {
            Log.i(TAG, "fetchIconRunnable active Threads: " + executorService.getActiveCount());
            try {
                // get both starts the request and waits up to TIME_OUT (3000 ms). A timeout
                // throws, so it reaches the rescheduling path.
                iconFetchFutureMap.get(icon).get(TIME_OUT, TimeUnit.MILLISECONDS);
                // Restarts the dispatcher in case it exited while this task was blocked.
                startFetching();
            } catch (Exception e) {
                Log.e(TAG, "<< Exception retrieving Icon : " + icon.getIconUrl()
                        + " >>");
                e.printStackTrace();
                // Reached on timeout, where get has already dropped the future, or on any other
                // exception; the icon is queued again while attempts remain.
                checkAndAddEntry(icon, isLazy);
                startFetching();
            }
        }
    }

    /**
     * Future to track un-executed and in-progress requests. This future should
     * have the same lifecycle as the EdenIcon object it references. Once the
     * EdenIcon object has been disposed of, a cancel() call should be made.
     * Also, isCancelled is "true" then calls to get() will return immediately.
     */
    public class IconFetchFuture implements Future<Bitmap> {

        /**
         * A single-use latch tracks completion: a response, an error or a cancel releases it,
         * after which get returns the stored result, null in the last two cases.
         */
        private final EdenIcon icon;

        private final boolean isLazy;
        private volatile Bitmap result = null;
        private final CountDownLatch countDownLatch;
        private volatile boolean cancelled = false;

        public IconFetchFuture(EdenIcon icon, boolean isLazy) {
            this.icon = icon;
            this.isLazy = isLazy;
            countDownLatch = new CountDownLatch(1);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            Log.d(TAG, "cancel");

            /*
             * If the request is already done, then it cannot be cancelled.
             */
            boolean wasCancelled = false;
            // Only a future whose latch is still held can be cancelled; releasing the latch lets
            // any waiting get return null at once.
            if (!isDone()) {
                countDownLatch.countDown();
                cancelled = true;

                /*
                 * isCancelled() should return true if and only if the request
                 * has been cancelled before it was started.
                 */
                wasCancelled = true;
            }

            return wasCancelled;
        }

        @Override
        public Bitmap get() throws InterruptedException, ExecutionException {
            // Each get call issues the request again, so calling get twice sends two requests.
            fetchIcon();
            countDownLatch.await();
            return result;
        }

        @Override
        public Bitmap get(long timeout, TimeUnit unit)
                throws InterruptedException, ExecutionException,
                TimeoutException {
            fetchIcon();
            // On timeout this future is dropped from the map so the icon can be queued again.
            if (!countDownLatch.await(timeout, unit)) {
                // The identity check keeps a newer future for the same icon from being removed.
                if (iconFetchFutureMap.get(icon) == this) {
                    iconFetchFutureMap.remove(icon);
                }
                throw new TimeoutException();
            }
            return result;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public boolean isDone() {
            // Done means the latch reached zero, which covers success, error and cancellation
            // alike.
            return countDownLatch.getCount() == 0;
        }

        private void fetchIcon() {
            // A cancelled future makes no request; its latch is already released, so get returns
            // null without waiting.
            if (!isCancelled()) {
                Log.d(TAG, "fetchIconRunnable: Fetching image:" + icon.getIconUrl());
                switch (icon.getType()) {
                    case eden:
                        requestEden(icon);
                        break;
                    case frame:
                        requestFrame(icon);
                        break;
                }
            }

        }

        private void requestFrame(final EdenIcon icon) {

            // Frame thumbnails come from the provider of the currently connected device, with a
            // fresh random id for each request.
            FrameProvider provider = DeviceManager.getInstance()
                    .getConnectedDevice().getProvider(FrameProvider.class);

            provider.fetchFrameThumbnail(Utils.getRandomUUID(),
                    icon.getIconUrl(), new EdenProvider.EdenIconResponse() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            FrameContentItem item = (FrameContentItem) icon;
                            Log.d(TAG, "fetchIconRunnable: onResponse :: " + bitmap.getWidth() + ":" + bitmap.getHeight() + ", id : " + icon.getIconUrl());
                            Log.d(TAG, "Icon Url : " + icon.getIconUrl() + " Icon Width :  " + item.width + " Bitmap Width : " + bitmap.getWidth() + " Icon Height :  " + item.height + " Bitmap Height : " + bitmap.getHeight());
                            // The view and cache are updated first, then the result is stored
                            // before the latch is released so a waiting get sees it.
                            setImageAndDataStructAndCache(icon, bitmap, true);
                            result = bitmap;
                            countDownLatch.countDown();

                        }

                        @Override
                        public void onError(Error error) {
                            Log.e(TAG, "fetchIconRunnable: Bad Bitmap");
                            // The entry must be removed before checkAndAddEntry, which skips any
                            // icon that still has a map entry.
                            if (iconFetchFutureMap.get(icon) == IconFetchFuture.this) {
                                iconFetchFutureMap.remove(icon);
                            }
                            checkAndAddEntry(icon, isLazy);
                            // Releasing the latch on error lets the waiting get return null right
                            // away instead of running into the timeout.
                            result = null;
                            countDownLatch.countDown();
                        }
                    });
        }

        private void requestEden(final EdenIcon icon) {

            // Uses the provider passed to the first getInstance call.
            edenProvider.requestIcon(icon.getIconUrl(),
                    new EdenProvider.EdenIconResponse() {

                        @Override
                        public void onResponse(Bitmap bitmap) {
                            Log.d(TAG, "fetchIconRunnable: onResponse :: "
                                    + bitmap.getWidth() + ":" + bitmap.getHeight());
                            // Same order as the frame path: deliver and cache, store the result,
                            // then release the latch.
                            setImageAndDataStructAndCache(icon, bitmap, true);
                            result = bitmap;
                            countDownLatch.countDown();

                        }

                        @Override
                        public void onError(Error error) {
                            Log.e(TAG, "fetchIconRunnable: Bad Bitmap");
                            if (iconFetchFutureMap.get(icon) == IconFetchFuture.this) {
                                iconFetchFutureMap.remove(icon);
                            }
                            // Re-queues the icon on its original queue while attempts remain; the
                            // removal above makes this possible.
                            checkAndAddEntry(icon, isLazy);
                            result = null;
                            countDownLatch.countDown();
                        }
                    });
        }
    }

    /**
     * Reads the image length from the file's EXIF data, returning 800 when the tag is absent or
     * the file cannot be read.
     */
    public static int getCameraPhotoLength(String imagePath) {

        int length = 800;
        try {
            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            length = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 800);
        } catch (Exception e) {
            Log.d(TAG, "NO Exif data");
        }
        return length;
    }

    /**
     * Reads the image width from the file's EXIF data, returning 1200 when the tag is absent or
     * the file cannot be read.
     */
    public static int getCameraPhotoWidth(String imagePath) {

        int width = 1200;

        try {
            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1200);
        } catch (Exception e) {
            Log.d(TAG, "NO Exif data");
        }
        return width;
    }
}
