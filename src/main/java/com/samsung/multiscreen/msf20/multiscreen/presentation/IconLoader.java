/*
 * Loads icon bitmaps into ImageViews. Web-style URLs go to Glide, and all other icons go through a
 * cache check and then a two-queue fetch pipeline. On a cache miss an icon is queued with a retry
 * count, and a single dispatcher thread hands queued icons to a four-thread pool. Each pool task
 * waits up to TIME_OUT on an IconFetchFuture that asks the EdenProvider for the bitmap. A reply is
 * shown on the UI thread and cached, while an error or timeout re-queues the icon until its
 * retries are used up.
 */
package com.samsung.multiscreen.msf20.multiscreen.presentation;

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
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenIcon;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.utils.Log;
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
    private static IconLoader INSTANCE = null;
    /**
     * Both core and maximum pool size; the dispatcher also uses it as the cap on active tasks
     * before handing out more work.
     */
    private static final int MAX_THREADS = 4;
    /**
     * Cap on how many times one icon may be queued; the count lives in retryMap and is reset only
     * by cleanup.
     */
    private static final Integer MAX_RETRIES = 5;
    /**
     * At most one outstanding future per icon; checkAndAddEntry skips an icon that already has
     * one, so a repeated request does not queue duplicates while a fetch is pending.
     */
    private static Map<EdenIcon, IconFetchFuture> iconFetchFutureMap = new ConcurrentHashMap<>();
    /**
     * Icons requested with isLazy false; the dispatcher takes from this queue only when the lazy
     * queue is empty.
     */
    private static Queue<EdenIcon> edenIconFetchQueueOppurtunistic = new ConcurrentLinkedQueue<>();
    private static Queue<EdenIcon> edenIconFetchQueueLazy = new ConcurrentLinkedQueue<>();
    /**
     * Which view should receive each icon's bitmap; loadImage removes a view from one earlier
     * entry before registering it again.
     */
    private static Map<EdenIcon, ImageView> edenIconImageViewMap = new ConcurrentHashMap<>();
    private static Map<EdenIcon, Integer> retryMap = new ConcurrentHashMap<>();
    /**
     * Longest time a worker blocks on one reply. On timeout the future is dropped and the worker
     * re-queues the icon within the retry limit.
     */
    private static long TIME_OUT = 500;             //500 milliseconds
    private static ThreadPoolExecutor executorService;
    /**
     * True while a dispatcher thread is running; read and written under this object's lock so only
     * one dispatcher starts at a time.
     */
    private boolean isFetching = false;
    private boolean shouldFetch = false;
    private EdenProvider edenProvider;
    private final Context context;

    public static IconLoader getInstance(final Context context, EdenProvider edenProvider) {
        if (INSTANCE == null) {
            INSTANCE = new IconLoader(context, edenProvider);
        }
        return INSTANCE;
    }


    private IconLoader(final Context context, EdenProvider edenProvider) {

        Log.i(TAG, "IconLoader Constructor");
        this.edenProvider = edenProvider;
        this.context = context;
        executorService = new ThreadPoolExecutor(MAX_THREADS, MAX_THREADS,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());

    }

    public synchronized void loadImage(final EdenIcon icon, ImageView imageView, boolean isLazy) {

        Log.d(TAG, " loadImage " + icon.getIconUrl() + " isLazy " + isLazy);

        // Clearing the bitmap stops a reused view from showing an old image while the new one
        // loads, and dropping its map entry stops an earlier icon's reply from landing in this
        // view.
        if (imageView != null) {
            Log.i(TAG, " loadImage imageView not null" + icon.getIconUrl());
            imageView.setImageBitmap(null);
            edenIconImageViewMap.values().remove(imageView);
        }

        // URLs that start with http or contain .net or .com are fetched by Glide; everything else
        // takes the cache-then-provider path.
        if (icon.getIconUrl().startsWith("http") || icon.getIconUrl().contains(".net") || icon.getIconUrl().contains(".com")) {

            Log.i(TAG, "loadImage icon starts with http" + icon.getIconUrl());
            fetchWithGlide(icon, imageView);

        } else {

            // The latest view registered for an icon is kept until cleanup. On this path
            // imageView must not be null, because ConcurrentHashMap rejects null values.
            if (edenIconImageViewMap.get(icon) != imageView) {
                Log.i(TAG, " loadImage :: edenIconImageViewMap does not contains this view for icon" + icon.getIconUrl());
                edenIconImageViewMap.put(icon, imageView);
            }
            Bitmap bitmap = MediaUtils.getBitmap(icon);

            // A cache hit shows the bitmap without writing it back (addToCache false); a miss
            // marks fetching as wanted, queues the icon and makes sure a dispatcher is running.
            if (bitmap != null) {
                Log.i(TAG, "loadImage bitmap not null cached image:" + icon.getIconUrl());
                setImageAndDataStructAndCache(icon, bitmap, false);
            } else {
                Log.i(TAG, "loadImage bitmap is null" + icon.getIconUrl());

                shouldFetch = true;
                checkAndAddEntry(icon, isLazy);
                startFetching();

            }
        }
    }

    private void fetchWithGlide(final EdenIcon icon, ImageView imageView) {

        Log.i(TAG, "fetchWithGlide url: " + icon.getIconUrl());
        // skipMemoryCache(true) keeps Glide from serving this bitmap from its memory cache; the
        // target draws into imageView, and success also calls setImageAndDataStructAndCache, which
        // updates any view registered for the icon and runs cleanup.
        Glide.with(context).load(icon.getIconUrl()).asBitmap().
                skipMemoryCache(true).
                into(new BitmapImageViewTarget(imageView) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
                super.onResourceReady(bitmap, anim);
                Log.i(TAG, " fetchWithGlide onResourceReady");
                setImageAndDataStructAndCache(icon, bitmap, false);

            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                Log.i(TAG, "fetchWithGlide Image loading failed");
                // On failure only the bookkeeping is cleared; nothing is retried on this path.
                cleanup(icon);
            }
        });


    }

    /**
     * Queues an icon unless a future is already pending for it. The first call stores a count of 1
     * and the fifth stores 5; a sixth call before cleanup only logs, so an icon is attempted at
     * most five times.
     */
    private void checkAndAddEntry(EdenIcon icon, boolean isLazy) {

        Log.i(TAG, "checkAndAddEntry");

        if (!iconFetchFutureMap.containsKey(icon)) {
            Integer storedRetries = retryMap.get(icon);

            int retry = storedRetries == null ? 0 : storedRetries;
            if (retry < MAX_RETRIES) {
                Log.i(TAG, "Retry #" + retry);

                IconFetchFuture scheduledFuture = new IconFetchFuture(icon, isLazy);
                iconFetchFutureMap.put(icon, scheduledFuture);

                if (isLazy) {
                    edenIconFetchQueueLazy.add(icon);
                } else {
                    edenIconFetchQueueOppurtunistic.add(icon);
                }

                retryMap.put(icon, ++retry);
            } else {
                Log.i(TAG, "Retry limit reached, ignoring");
            }
        }
    }

    /**
     * Starts at most one dispatcher thread. The thread loops while either queue holds icons and
     * hands one icon to the pool whenever fewer than MAX_THREADS tasks are active, taking lazy
     * icons first.
     */
    private synchronized void startFetching() {
        Log.i(TAG, "startFetching ");
        if (!isFetching) {
            isFetching = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (shouldFetch && (!edenIconFetchQueueOppurtunistic.isEmpty() || !edenIconFetchQueueLazy.isEmpty())) {
                        if (executorService.getActiveCount() < MAX_THREADS) {
                            try {
                                if (!edenIconFetchQueueLazy.isEmpty()) {
                                    Log.i(TAG, "startFetching edenIconFetchQueueLazy is not empty");
                                    EdenIcon icon = edenIconFetchQueueLazy.poll();
                                    executorService.execute(new FetchIconRunnable(icon, true));
                                } else {
                                    Log.i(TAG, "startFetching edenIconFetchQueueLazy is empty");
                                    EdenIcon icon = edenIconFetchQueueOppurtunistic.poll();
                                    executorService.execute(new FetchIconRunnable(icon, false));
                                }

                            } catch (Exception e) {
                                Log.e(TAG, "Attempted to add too many fetch runnables.");
                            }
                        }
                    }
                    // The flag is cleared under the lock and the queues are checked again, so an
                    // icon queued after the loop ended, while a startFetching call still saw
                    // isFetching true, still gets a dispatcher.
                    synchronized (IconLoader.this) {
                        isFetching = false;
                    }
                    if (shouldFetch && (!edenIconFetchQueueOppurtunistic.isEmpty() || !edenIconFetchQueueLazy.isEmpty())) {
                        startFetching();
                    }
                }
            }).start();
        }
    }

    /**
     * Caches only icons of type eden and only when addToCache is true, writing on a separate
     * thread apart from the caller.
     */
    private void setImageAndDataStructAndCache(final EdenIcon icon, final Bitmap bitmap, boolean addToCache) {
        Log.i(TAG, "setImageAndDataStructAndCache ");

        if (addToCache) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    switch (icon.getType()) {
                        case eden:
                            MediaUtils.addBitmap(icon, bitmap, true);
                            break;
                    }
                }
            }).start();
        }

        // The view is read before posting because cleanup below removes the icon's entry at once;
        // a lookup inside the UI runnable would usually find nothing.
        final ImageView view = edenIconImageViewMap.get(icon);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (view != null) {
                    Log.i(TAG, "setImageAndDataStructAndCache calling setImageBitmap");
                    view.setImageBitmap(bitmap);

                    if (view instanceof ConstantAspectImageView) {
                        // Aspect is height over width; for example, a bitmap 400 wide and 300 high
                        // gives 0.75.
                        float ratio = (float) bitmap.getHeight() / (float) bitmap.getWidth();
                        Log.i(TAG, "setImageAndDataStructAndCache ratio" + ratio);
                        ((ConstantAspectImageView) view).setAspect(ratio);
                    }

                    view.postInvalidate();
                }
            }
        });

        cleanup(icon);
    }

    /**
     * Drops the icon's view, future and retry count and removes it from the opportunistic queue
     * only; a later loadImage starts its retry count from 0 again.
     */
    private void cleanup(EdenIcon icon) {

        Log.i(TAG, "cleanup");
        edenIconImageViewMap.remove(icon);
        iconFetchFutureMap.remove(icon);
        retryMap.remove(icon);
        edenIconFetchQueueOppurtunistic.remove(icon);
    }

    /**
     * Pool task for one queued icon. Any exception from waiting, such as a timeout or no future
     * mapped for the icon, leads to checkAndAddEntry. Either way, startFetching is then called to
     * keep the dispatcher going.
     */
    private class FetchIconRunnable implements Runnable {
        EdenIcon icon = null;
        boolean isLazy;

        public FetchIconRunnable(EdenIcon icon, boolean isLazy) {
            this.icon = icon;
            this.isLazy = isLazy;
        }

        @Override
        public void run() {
            Log.i(TAG, "fetchIconRunnable active Threads: " + executorService.getActiveCount());
            try {
                Log.i(TAG, "FetchIconRunnable running");
                iconFetchFutureMap.get(icon).get(TIME_OUT, TimeUnit.MILLISECONDS);

                startFetching();
            } catch (Exception e) {
                Log.e(TAG, "Exception retrieving Icon");
                checkAndAddEntry(icon, isLazy);
                startFetching();
            }
        }
    }

    /**
     * Reads a file's EXIF image length, returning 800 when the tag is missing or the file cannot
     * be read; the width method below works the same with 1200.
     */
    public static int getCameraPhotoLength(String fileName) {
        int value = 800;
        try {
            File file = new File(fileName);
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            value = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 800);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    public static int getCameraPhotoWidth(String fileName) {
        int value = 1200;
        try {
            File file = new File(fileName);
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            value = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1200);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Future that requests an Eden icon and waits for its response.
     */
    public class IconFetchFuture implements Future<Bitmap> {

        /**
         * Set before the latch is released, so a get that returns after await sees the bitmap, or
         * null after an error or cancel.
         */
        private volatile Bitmap result = null;
        private volatile boolean cancelled = false;

        private final EdenIcon icon;
        private final boolean isLazy;
        /**
         * Count of one; released by a reply, an error or cancel, and isDone reports whether that
         * has happened.
         */
        private final CountDownLatch countDownLatch;

        public IconFetchFuture(EdenIcon icon, boolean isLazy) {
            this.icon = icon;
            this.isLazy = isLazy;
            this.countDownLatch = new CountDownLatch(1);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            Log.i(TAG, "cancel");
            if (isDone()) {
                Log.i(TAG, "cancel isdone");
                return false;

            } else {
                Log.i(TAG, "cancel isdone false");
                countDownLatch.countDown();
                cancelled = true;
                return true;
            }
        }

        @Override
        public Bitmap get() throws InterruptedException, ExecutionException {
            fetchIcon();
            countDownLatch.await();
            return result;
        }

        @Override
        public Bitmap get(long timeout, TimeUnit units) throws InterruptedException, ExecutionException, TimeoutException {
            fetchIcon();
            // On timeout this future is dropped from the map so the icon can be queued again.
            if (!countDownLatch.await(timeout, units)) {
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
            return countDownLatch.getCount() == 0;
        }

        /**
         * Requests the icon from its provider unless cancelled
         */
        private void fetchIcon() {

            if (isCancelled()) {

                Log.i(TAG, "fetchIcon isCancelled");

            } else {

                Log.i(TAG, "fetchIconRunnable: Fetching image:" + icon.getIconUrl());

                // Only the eden type sends a request; for other types nothing is sent and get
                // waits until cancel or timeout.
                switch (icon.getType()) {
                    case eden:

                        requestEden(icon);
                        break;
                }
            }
        }


        private void requestEden(final EdenIcon icon) {

            edenProvider.requestIcon(icon.getIconUrl(), new EdenProvider.EdenIconResponse() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    Log.i(TAG, "fetchIconRunnable: onResponse :: " + bitmap.getWidth() + ":" + bitmap.getHeight());

                    // The bitmap is shown and cached first; that call's cleanup removes this
                    // future from the map before waiters are released.
                    setImageAndDataStructAndCache(icon, bitmap, true);
                    result = bitmap;
                    countDownLatch.countDown();
                }

                @Override
                public void onError(Error error) {
                    Log.e(TAG, "fetchIconRunnable: Bad Bitmap");
                    // Removes the entry only if it still points at this future, so a newer future
                    // for the same icon is left alone; the removal lets checkAndAddEntry queue the
                    // icon again.
                    if (iconFetchFutureMap.get(icon) == IconFetchFuture.this) {
                        iconFetchFutureMap.remove(icon);
                    }
                    checkAndAddEntry(icon, isLazy);
                    result = null;
                    countDownLatch.countDown();
                }
            });

        }
    }


}
