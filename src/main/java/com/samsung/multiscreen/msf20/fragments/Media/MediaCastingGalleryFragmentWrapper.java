/*
 * Shows the local photos or videos of one album in a swipeable pager and a horizontal thumbnail
 * strip, and casts the selected item to a TV through the shared MultiMediaWrapper. Most state
 * lives in static fields that newInstance fills before the view is built, so newInstance must run
 * before onCreateView, which finishes the activity when no media list is present. Swipes,
 * thumbnail taps, send results and TVStateListener callbacks all meet in imagePosition and
 * setItemSelected, which keep pager, strip and TV on the same item. A slide show sends queue-mode
 * items one by one, rescheduling mRunnable on mHandler after each image success, after a video
 * stops, or after some send failures. Choosing another album in the spinner hands the new list to
 * the ClearFragment listener so the fragment is rebuilt.
 */
package com.samsung.multiscreen.msf20.fragments.Media;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.adapters.Media.MediaCastingSpinnerAlbumAdapter;
import com.samsung.multiscreen.msf20.adapters.Media.MediaGalleryThumbnailAdapter;
import com.samsung.multiscreen.msf20.adapters.Media.MediaGalleryViewPagerAdapter;
import com.samsung.multiscreen.msf20.adapters.Media.MediaGalleryViewPagerOnClickListener;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.models.CustomMedia;
import com.samsung.multiscreen.msf20.multimedia.MediaUtils;
import com.samsung.multiscreen.msf20.multimedia.RenderedMediaInfo;
import com.samsung.multiscreen.msf20.multimedia.RenderingStatusListener;
import com.samsung.multiscreen.msf20.multimedia.control.PlayLocalMediaHandler;
import com.samsung.multiscreen.msf20.multimedia.queue.MediaItem;
import com.samsung.multiscreen.msf20.multimedia.sdk.MultiMediaWrapper;
import com.samsung.multiscreen.msf20.multimedia.sdk.TVStateListener;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.smartview.dlna.control.multiscreen.PlayMediaResult;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.util.ImageUtil;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.model.util.VideoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as a RenderingStatusListener from onCreateView until onDestroy; its callbacks post all view
 * changes through runOnUiThread.
 */
public class MediaCastingGalleryFragmentWrapper extends Fragment implements MediaGalleryViewPagerOnClickListener,
        RenderingStatusListener {
    /**
     * Delay between images in a slide show: 10000 ms is 10 seconds, posted after each successful
     * image send. Videos do not use it; they advance from onRendererStopped.
     */
    public static final long SLIDE_SHOW_TIME = 10000; // in ms

    /**
     * Delay before mRunnable runs after a send failure with one of the codes listed in
     * onMediaSendFail; because mRunnable increments imagePosition first, the failed item is not
     * resent.
     */
    public static final int MEDIA_SEND_FAIL_COOL_OFF_TIME = 400;

    /**
     * Short pause between a video stopping on the TV and the next slide-show send.
     */
    public static final int DELAY_MEDIA_SEND_FROM_ONRENDERERSTOPPED = 200;

    /**
     * Unselected thumbnails are square: width reads the same dimension resource as height, once,
     * when the class loads.
     */
    public static final int UNSELECTED_IMAGE_HEIGHT = ResourceUtils.getDimension(R.dimen.dimen_36dp_h);

    public static final int UNSELECTED_IMAGE_WIDTH = ResourceUtils.getDimension(R.dimen.dimen_36dp_h);

    /**
     * Size given to the thumbnail at the current position; also square.
     */
    public static final int SELECTED_IMAGE_HEIGHT = ResourceUtils.getDimension(R.dimen.dimen_48dp_h);

    public static final int SELECTED_IMAGE_WIDTH = ResourceUtils.getDimension(R.dimen.dimen_48dp_h);

    private static final String TAG = MediaCastingGalleryFragmentWrapper.class.getSimpleName();

    /**
     * Label used as both id and name of the synthetic first spinner entry for videos;
     * setAlbumToDisplay matches this id to load every video instead of one bucket.
     */
    private static final String ALL_VIDEOS = ResourceUtils.getString(R.string.MAPP_SID_EDEN_ALL_VIDEOS);

    /**
     * These static fields are shared by every instance and outlive a single fragment, so a rebuilt
     * fragment picks up the last album, list and position; newInstance overwrites them.
     */
    private static String albumName;

    private static List<? extends Media> localMedia;

    /**
     * Index into localMedia of the item being shown or sent; written from the UI thread and from
     * background send threads alike, and must stay within localMedia's bounds.
     */
    private static int imagePosition;

    /**
     * Thumbnail index last enlarged, so setItemSelected knows which one to shrink.
     */
    private static int previousPosition;

    private static String selectedAlbumId;

    /**
     * Spinner index of the displayed album; -1 until initAlbumPicker runs, and saved to
     * preferences when leaving.
     */
    private static int currentSelectedAlbumIndex = -1;

    /**
     * True while a slide show runs. A drag, album change, back press, end button or
     * stopPlayListToTV clears it, and mRunnable does nothing while it is false.
     */
    private static boolean shouldPlayPlayList = false;

    AnalyticsManager analyticsManager;

    private ContentResolver contentResolver;

    private ViewPager viewPagerBody;

    private SeekBar videoSeekBar;

    private TextView400 currentDuration;

    private TextView400 totalDuration;

    private RelativeLayout videoSeekBarRelativeLayout;

    private Media currentlyPlayingMedia;

    private RecyclerView launcherRecyclerView;

    private MediaGalleryThumbnailAdapter launcherRecyclerViewAdapter;

    private MediaGalleryViewPagerAdapter mMediaGalleryViewPagerAdapter;

    private Spinner albumPicker;

    private MediaCastingSpinnerAlbumAdapter arrayAdapter;

    /**
     * Bound to the looper of the thread that constructs the fragment; used only to post and remove
     * mRunnable.
     */
    private Handler mHandler = new Handler();

    private ClearFragment clearFragmentListener;

    /**
     * Spinner entries, filled once in initAlbumPicker.
     */
    private List<CustomMedia> albumNames = new ArrayList<>();

    private MultiMediaWrapper mMultiMediaWrapper;

    /**
     * Set by checkIfOrientationChanged by comparing the current orientation with the one stored in
     * app preferences.
     */
    private boolean orientationChanged = false;

    private ImageView startSlideShow;

    /**
     * Target view for the Glide load in loadThumbnail; the item goes to the TV only after its file
     * decodes into this view.
     */
    private ImageView dummy;

    private ImageView endSlideShow;

    private boolean isTheCurrentVideoOver = false;

    /**
     * One slide-show step. It is posted on mHandler but does its work on a new thread so the
     * blocking send stays off the handler's thread. The flag is read when it runs, so clearing
     * shouldPlayPlayList after posting cancels the step.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (shouldPlayPlayList) {
                        imagePosition++;
                        // Running past the last item ends the slide show rather than looping: with
                        // 3 items and imagePosition 2, the increment gives 3, which exceeds 2, so
                        // the position resets to 0 and playback stops.
                        if (imagePosition > localMedia.size() - 1) {
                            Log.i(TAG, "Media Sending setting imagePosition to 0");
                            imagePosition = 0;
                            stopPlayListToTV();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Stopping the TV item is itself pushed to another thread,
                                    // with no result handler.
                                    mMultiMediaWrapper.stopItem(null);
                                }
                            }).start();
                        } else {
                            final MediaItem mediaItem =
                                    new MediaItem(localMedia.get(imagePosition), MediaItem.PlayMode.QUEUE_MODE);
                            // A success records the item as rendered and calls onMediaSendSuccess,
                            // which schedules the next step for images; a failure goes to
                            // onMediaSendFail, which may schedule it after a cool-off.
                            mMultiMediaWrapper.sendMedia(mediaItem,
                                    new MultiMediaControlHandler<PlayMediaResult>() {
                                        @Override
                                        public void onResult(PlayMediaResult playMediaResult) {
                                            if (!playMediaResult.isSuccess()) {
                                                // Errors are received
                                                Log.w(TAG, "Media Sending Failed : "
                                                        + playMediaResult.getActionErrorCode());
                                                onMediaSendFail(playMediaResult);
                                            } else {
                                                Log.d(TAG,
                                                        "Media Sending Success : Media Position : "
                                                                + imagePosition);
                                                RenderedMediaInfo.getInstance()
                                                        .setMediaItemToRender(mediaItem);
                                                onMediaSendSuccess();
                                            }
                                        }
                                    });
                        }
                    }
                }
            }).start();
        }
    };

    /**
     * Stores the arguments in static fields rather than a Bundle, so the returned fragment carries
     * none of its own and a later call changes the data for any live instance. pos must be a valid
     * index into media; previousPosition starts equal to it, so the first selection shrinks the
     * same thumbnail it then enlarges.
     */
    public static MediaCastingGalleryFragmentWrapper newInstance(final String album,
            final String albumId,
            final int pos, final List<? extends Media> media) {
        final MediaCastingGalleryFragmentWrapper fragment = new MediaCastingGalleryFragmentWrapper();
        albumName = album;
        selectedAlbumId = albumId;
        imagePosition = pos;
        previousPosition = imagePosition;
        localMedia = media;
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        mMultiMediaWrapper = SmartViewApplication.getInstance().getMultiMediaWrapper();
        analyticsManager = AnalyticsManager.getInstance();

        // Registered here and unregistered in onDestroy; renderer callbacks touch views, so they
        // assume onCreateView has finished.
        TVStateListener.getInstance().registerRenderingStatusListener(MediaCastingGalleryFragmentWrapper.this);

        checkIfOrientationChanged();
        final View view = inflater.inflate(R.layout.casting_fragment, container, false);
        contentResolver = getActivity().getContentResolver();

        viewPagerBody = (ViewPager) view.findViewById(R.id.landscape_view_pager);

        // With no list from newInstance in this process there is nothing to show, so the host
        // activity is finished and no view is returned.
        if (localMedia == null) {
            getActivity().finish();
            return null;
        }

        mMediaGalleryViewPagerAdapter =
                new MediaGalleryViewPagerAdapter(getActivity().getSupportFragmentManager(), localMedia, this);
        viewPagerBody.setAdapter(mMediaGalleryViewPagerAdapter);
        viewPagerBody.setCurrentItem(imagePosition);
        viewPagerBody.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset,
                    final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                Log.d(TAG, "Media Sending onPageSelected : Position : " + position);
                centerSelectedImage(position);
                setItemSelected(position);

                if (!shouldPlayPlayList) {
                    sendMediaToTV();
                    stopPlayListToTV();
                }
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
                // A user drag ends the slide show before the swipe settles, so the following
                // onPageSelected sends the swiped page.
                if(state == ViewPager.SCROLL_STATE_DRAGGING){
                    shouldPlayPlayList=false;
                }
            }
        });

        videoSeekBar = (SeekBar) view.findViewById(R.id.landscape_video_seek_bar);
        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int i, final boolean b) {
                Log.d(TAG, "onProgressChanged started");
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                Log.d(TAG, "onStartTrackingTouch started");
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                Log.v(TAG, "onStopTrackingTouch ENTRY");

                if (currentlyPlayingMedia == null || currentlyPlayingMedia.getType() != MediaType.VIDEO) {
                    return;
                }

                int duration = Integer.parseInt(currentlyPlayingMedia.getDuration());
                int progress = videoSeekBar.getProgress();
                long millisDurationFromProgress = MediaUtils.millisDurationFromProgress(progress, duration);

                Log.v(TAG, "onStopTrackingTouch progress " + progress + " durationMillis "
                        + millisDurationFromProgress);

                final long durationMillis = millisDurationFromProgress;

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        mMultiMediaWrapper.seekItem(new MultiMediaControlHandler<Boolean>() {
                            @Override
                            public void onResult(Boolean aBoolean) {
                                Log.v(TAG, "onStopTrackingTouch onResult ENTRY");
                            }
                        }, durationMillis);
                    }
                }).start();
            }
        });

        totalDuration = (TextView400) view.findViewById(R.id.video_duration);
        currentDuration = (TextView400) view.findViewById(R.id.video_current_progress);

        videoSeekBarRelativeLayout = (RelativeLayout) view.findViewById(R.id.landscape_seek_bar_rl);

        launcherRecyclerView = (RecyclerView) view.findViewById(R.id.landscape_recycler_view);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        launcherRecyclerView.setLayoutManager(linearLayoutManager);

        launcherRecyclerViewAdapter =
                new MediaGalleryThumbnailAdapter(getContext(), localMedia, new MediaGalleryViewPagerOnClickListener() {
                    @Override
                    public void onItemClick(final int position) {
                        // Tapping the thumbnail already selected does nothing.
                        if (imagePosition != position) {
                            Log.d(TAG, "onItemClick : Position : " + position);
                            centerSelectedImage(position);
                            imagePosition = position;
                            setItemSelected(imagePosition);
                            viewPagerBody.setCurrentItem(imagePosition);

                            // While a slide show runs, the setCurrentItem above does not send,
                            // because onPageSelected skips sending while the flag is set, so the
                            // tapped item is sent here; outside a slide show onPageSelected has
                            // already sent it. Either way the slide show then ends.
                            if (shouldPlayPlayList) {
                                sendMediaToTV();
                            }

                            stopPlayListToTV();
                        }
                    }
                }, imagePosition);
        launcherRecyclerView.setAdapter(launcherRecyclerViewAdapter);

        // Thumbnails may not be laid out yet, in which case setItemSelected only records the
        // position and informs the adapter.
        setItemSelected(imagePosition);
        viewPagerBody.setCurrentItem(imagePosition);
        initAlbumPicker(view);

        startSlideShow = (ImageView) view.findViewById(R.id.start_slideshow);
        dummy = (ImageView) view.findViewById(R.id.dummy);

        // The static flag survives recreation, so the button shows pause when a slide show was
        // already running.
        if (shouldPlayPlayList) {
            startSlideShow.setImageResource(R.drawable.slideshow_pause_button);
        } else {
            Log.i(TAG, "Media Sending" + " set Slide show button in onCreateView");
            startSlideShow.setImageResource(R.drawable.slideshow_button);
        }
        startSlideShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Pausing only clears the flag; any posted mRunnable then does nothing when it
                // fires. Playing starts from the current item, not the next one.
                if (shouldPlayPlayList) {
                    Log.d(TAG, "Media Sending startSlideShow:pauseItem");
                    startSlideShow.setImageResource(R.drawable.slideshow_button);
                    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    shouldPlayPlayList = false;
                } else {
                    Log.d(TAG, "startSlideShow:playItem");
                    startSlideShow.setImageResource(R.drawable.slideshow_pause_button);
                    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    startPlaylistToTV();
                }
            }
        });

        endSlideShow = (ImageView) view.findViewById(R.id.end_slideshow);
        endSlideShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Mini-player update is requested before saving state and leaving.
                TVStateListener.getInstance().setUpdateMiniPlayer(true);
                closeActivitySaveState();
            }
        });

        view.setFocusableInTouchMode(true);
        view.requestFocus();

        // The item at the starting position is cast as soon as the view is built.
        sendMediaToTV();
        return view;
    }

    /**
     * Writes the same return-state preferences as closeActivitySaveState but does not trigger back
     * navigation itself; the caller is left to do that.
     */
    public void handleBackPress() {
        TVStateListener.getInstance().setUpdateMiniPlayer(true);
        shouldPlayPlayList = false;

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("IsAnyAlbumSelected", true);
        edit.putBoolean("ReturningFromPhotosCasting", true);

        edit.putInt("AlbumSelected", currentSelectedAlbumIndex);
        edit.apply();
    }

    /**
     * Scrolls the strip so position lands near the middle. The count is last minus first fully
     * visible index, one less than the number shown: with first 2, last 8 and a 720 px strip, the
     * count is 6, each item gets 120 px, and the even branch offsets by 3*120-60 = 300 px. With 5
     * and 600 px, the odd branch gives 2*120 = 240 px. With one or no fully visible items the
     * count is 0 and nothing scrolls.
     */
    private void centerSelectedImage(final int position) {
        LinearLayoutManager layoutManager =
                ((LinearLayoutManager) launcherRecyclerView.getLayoutManager());

        int lastVisible =
                layoutManager.findLastCompletelyVisibleItemPosition();
        int firstVisiblePosition =
                layoutManager.findFirstCompletelyVisibleItemPosition();
        int visibleItemsCount = lastVisible - firstVisiblePosition;

        if (visibleItemsCount > 0) {
            int widthPerItem = layoutManager.getWidth() / visibleItemsCount;

            if ((visibleItemsCount & 1) == 0) {
                // it is even
                layoutManager.scrollToPositionWithOffset(
                        position, visibleItemsCount / 2 * widthPerItem - widthPerItem / 2);
            } else {
                layoutManager.scrollToPositionWithOffset(
                        position, visibleItemsCount / 2 * widthPerItem);
            }
        }
    }

    /**
     * Compares the orientation stored in app preferences with the current one and stores the
     * current one. On first use it stores portrait without reading the device, leaving
     * orientationChanged false. Configuration values 2 and 1 are ORIENTATION_LANDSCAPE and
     * ORIENTATION_PORTRAIT; any other value changes nothing.
     */
    private void checkIfOrientationChanged() {
        final String prevOrientation =
                SmartViewApplication.getInstance().getSharedPreferences().getLastDeviceOrientation();

        if (prevOrientation == null) {
            SmartViewApplication.getInstance().getSharedPreferences().setLastDeviceOrientation("portrait");
        } else {
            final Integer currentOrientation = getResources().getConfiguration().orientation;
            if (currentOrientation == 2) { // landscape
                if (prevOrientation.equals("landscape")) {
                    orientationChanged = false;
                } else {
                    orientationChanged = true;
                }

                SmartViewApplication.getInstance().getSharedPreferences()
                        .setLastDeviceOrientation("landscape");

            } else { // portrait
                if (currentOrientation == 1) {
                    if (prevOrientation.equals("portrait")) {
                        orientationChanged = false;
                    } else {
                        orientationChanged = true;
                    }

                    SmartViewApplication.getInstance().getSharedPreferences()
                            .setLastDeviceOrientation("portrait");

                }
            }
        }
    }

    /**
     * Push-mode cast of the item at imagePosition. A pending slide-show step is cancelled first so
     * it cannot send a different item right after. The send itself happens in loadThumbnail once
     * the file decodes; the seek bar is reset and shown or hidden for the item's type on the UI
     * thread.
     */
    private void sendMediaToTV() {
        Log.d(TAG, "sendMediaToTV : Position : " + imagePosition);

        mHandler.removeCallbacks(mRunnable);

        final MediaItem mediaItem = new MediaItem(localMedia.get(imagePosition),
                MediaItem.PlayMode.PUSH_MODE);

        loadThumbnail(mediaItem);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentDuration.setText("00:00:00");
                totalDuration.setText("00:00:00");
                videoSeekBar.setProgress(0);

                showSeekBar(localMedia.get(imagePosition));
            }
        });
    }

    private void loadThumbnail(final MediaItem mediaItem) {

        // Memory cache is skipped, so each call decodes the file again. On success the item is
        // sent with a PlayLocalMediaHandler tied to the pager's progress bar; on failure only a
        // toast appears and nothing reaches the TV.
        Glide.with(getContext())
                .load(new File(mediaItem.getMedia().getPath()))
                .skipMemoryCache(true)
                .into(new ViewTarget<ImageView, GlideDrawable>(dummy) {
                    @Override
                    public void onResourceReady(final GlideDrawable resource,
                            final GlideAnimation glideAnimation) {
                        Log.i(TAG, "Image bitmap loading success, sent image on TV");
                        mMultiMediaWrapper.sendMedia(mediaItem,
                                new PlayLocalMediaHandler(mediaItem, getActivity(),
                                        viewPagerBody.findViewById(R.id.progressBar2)));
                    }

                    @Override
                    public void onLoadFailed(final Exception e, final Drawable errorDrawable) {
                        Log.i(TAG, "Image bitmap loading error, not sent image on TV");
                        Toast.makeText(getActivity(), R.string.ACTION_ERROR_NO_CONTENTS,
                                Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Sets the flag and sends the current item in queue mode from a new thread. Only an image
     * schedules the next step on success; a video advances when onRendererStopped reports it
     * finished. The UI is not refreshed here because the current page is already shown.
     */
    private void startPlaylistToTV() {
        shouldPlayPlayList = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final MediaItem mediaItem =
                        new MediaItem(localMedia.get(imagePosition), MediaItem.PlayMode.QUEUE_MODE);

                mMultiMediaWrapper.sendMedia(mediaItem,
                        new MultiMediaControlHandler<PlayMediaResult>() {
                            @Override
                            public void onResult(PlayMediaResult playMediaResult) {
                                if (!playMediaResult.isSuccess()) {
                                    // Errors are received
                                    Log.w(TAG,
                                            "Media Sending Failed : " + playMediaResult
                                                    .getActionErrorCode());
                                    onMediaSendFail(playMediaResult);
                                } else {
                                    Log.d(TAG, "Media Sending Success : "
                                            + "Media Position : " + imagePosition);
                                    RenderedMediaInfo.getInstance()
                                            .setMediaItemToRender(mediaItem);
                                    if (localMedia.get(imagePosition).getType() == MediaType.IMAGE) {
                                        mHandler.postDelayed(mRunnable, SLIDE_SHOW_TIME);
                                    }
                                }
                            }
                        });
            }
        }).start();
    }

    /**
     * Clears the flag even when the activity is gone, which is enough to stop the slide show,
     * since a still-posted mRunnable checks it. Button and progress reset only when there is an
     * activity to post to.
     */
    private void stopPlayListToTV() {
        shouldPlayPlayList = false;
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Media Sending" + " set Slide show button in stopPlayListToTV");
                startSlideShow.setImageResource(R.drawable.slideshow_button);
                currentDuration.setText("00:00:00");
                videoSeekBar.setProgress(0);
            }
        });
    }

    /**
     * Clicks from the pager adapter are ignored; thumbnail taps go through the listener given to
     * MediaGalleryThumbnailAdapter.
     */
    @Override
    public void onItemClick(final int position) {

    }

    /**
     * Saves that an album was selected, that the user is returning from casting, and the spinner
     * index; apply writes in the background. Back navigation then closes this screen.
     */
    private void closeActivitySaveState() {
        shouldPlayPlayList = false;
        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("IsAnyAlbumSelected", true);
        edit.putBoolean("ReturningFromPhotosCasting", true);

        edit.putInt("AlbumSelected", currentSelectedAlbumIndex);
        edit.apply();
        getActivity().onBackPressed();
    }

    private void initAlbumPicker(final View view) {
        // The current item's type decides whether photo or video albums are listed.
        final MediaType type = localMedia.get(imagePosition).getType();

        albumNames.addAll(type == MediaType.IMAGE ? MediaUtils
                .getPhotosAlbumList(contentResolver) : MediaUtils.getVideosAlbumList(contentResolver));

        // For videos a synthetic first entry for all videos is built from the first video in date
        // order, renamed to ALL_VIDEOS; this needs at least one video, since get(0) is taken.
        if (type == MediaType.VIDEO) {
            final Media media = MediaUtils.getVideosListByDate(contentResolver).get(0);
            media.setId(ALL_VIDEOS);
            media.setName(ALL_VIDEOS);
            albumNames.add(0, new CustomMedia(media));
        }

        albumPicker = (Spinner) view.findViewById(R.id.landscape_album_picker);
        // Index of the album whose id matches selectedAlbumId, ignoring case; 0 when none match.
        currentSelectedAlbumIndex = findWhichListWasBeingDisplayed(albumNames);
        arrayAdapter =
                new MediaCastingSpinnerAlbumAdapter(getContext(), albumNames, albumName, currentSelectedAlbumIndex);
        albumPicker.setAdapter(arrayAdapter);
        albumPicker.setSelection(currentSelectedAlbumIndex);
        albumPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The spinner reports a selection once for its initial setSelection; the first call
            // only sets this flag so the album shown is not reloaded.
            boolean isLoaded = false;

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
                    final long id) {
                // A real change ends any slide show, loads the chosen album and asks the listener
                // to rebuild the fragment, so setClearFragmentListener must have been called by
                // then.
                if (isLoaded) {
                    arrayAdapter.setSelected(position);
                    currentSelectedAlbumIndex = position;
                    shouldPlayPlayList = false;

                    localMedia = setAlbumToDisplay(albumNames.get(position));
                    clearFragmentListener.clearFragmentAndCreateAgain(albumNames.get(position).getName(),
                            localMedia, albumNames.get(position).getId());
                }
                isLoaded = true;
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {

            }
        });
    }

    /**
     * Chooses the loader by album type: photos by bucket, videos either all by date for the
     * ALL_VIDEOS id or by bucket ordered by date. Any other type falls back to the photo bucket
     * loader.
     */
    private List<? extends Media> setAlbumToDisplay(final CustomMedia customMedia) {
        List<? extends Media> mediaList;
        switch (customMedia.getType()) {
            case IMAGE:
                mediaList = ImageUtil.getPhotosInBucket(contentResolver, customMedia.getId());

                break;
            case VIDEO:
                if (customMedia.getId().equalsIgnoreCase(ALL_VIDEOS)) {
                    mediaList = MediaUtils.getVideosListByDate(contentResolver);
                } else {
                    mediaList = VideoUtil.getVideosInBucketOrderByDate(contentResolver, customMedia.getId());
                }
                break;

            default:
                mediaList = ImageUtil.getPhotosInBucket(contentResolver, customMedia.getId());
        }

        return mediaList;
    }

    /**
     * A null selectedAlbumId matches nothing, because equalsIgnoreCase returns false for null, so
     * the result is 0.
     */
    private int findWhichListWasBeingDisplayed(final List<CustomMedia> allAlbums) {
        for (int i = 0; i < allAlbums.size(); i++) {
            if (allAlbums.get(i).getId().equalsIgnoreCase(selectedAlbumId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The adapter learns the position first, then the previous thumbnail is shrunk and the new one
     * enlarged. Holders not laid out or off screen come back null and are skipped; setElevation
     * exists only from API 21, hence the version check.
     */
    public void setItemSelected(final int position) {
        launcherRecyclerViewAdapter.setItemPosition(position);
        setItemUnselected(previousPosition);
        previousPosition = position;
        imagePosition = position;
        MediaGalleryThumbnailAdapter.ViewHolder viewHolder =
                (MediaGalleryThumbnailAdapter.ViewHolder) launcherRecyclerView
                        .findViewHolderForAdapterPosition(position);
        if (viewHolder != null) {
            // Here I set on the parent view the elevation
            View parentView = (viewHolder.itemView);

            if (Build.VERSION.SDK_INT >= 21) {
                parentView.setElevation(5);
            }

            ImageView imageView = viewHolder.imageView;
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            params.height = SELECTED_IMAGE_HEIGHT;
            params.width = SELECTED_IMAGE_WIDTH;
            params.addRule(RelativeLayout.ALIGN_BOTTOM);

            imageView.setLayoutParams(params);
        }
    }

    /**
     * Reverses setItemSelected for one thumbnail: zero elevation and the smaller size, when its
     * holder is laid out.
     */
    public void setItemUnselected(final int position) {
        MediaGalleryThumbnailAdapter.ViewHolder oldViewHolder =
                (MediaGalleryThumbnailAdapter.ViewHolder) launcherRecyclerView
                        .findViewHolderForAdapterPosition(position);
        if (oldViewHolder != null) {
            // Here I set on the parent view the elevation
            View oldParentView = (oldViewHolder.itemView);

            if (Build.VERSION.SDK_INT >= 21) {
                oldParentView.setElevation(0);
            }

            ImageView oldImageView = oldViewHolder.imageView;
            RelativeLayout.LayoutParams oldParams =
                    (RelativeLayout.LayoutParams) oldImageView.getLayoutParams();
            oldParams.height = UNSELECTED_IMAGE_HEIGHT;
            oldParams.width = UNSELECTED_IMAGE_WIDTH;
            oldParams.addRule(RelativeLayout.ALIGN_BOTTOM);

            oldImageView.setLayoutParams(oldParams);
        }
    }

    public void setClearFragmentListener(
            final ClearFragment clearFragmentListener) {
        this.clearFragmentListener = clearFragmentListener;
    }

    /**
     * Touches views directly, so callers must be on the UI thread; the seek bar is shown for
     * videos only.
     */
    private void showSeekBar(final Media media) {
        if (media.getType() == MediaType.VIDEO) {
            videoSeekBarRelativeLayout.setVisibility(View.VISIBLE);

        } else {
            videoSeekBarRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Safe to call from background callbacks because the change is posted to the UI thread.
     */
    private void hideSeekBar() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoSeekBarRelativeLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only non-image renders move the gallery, because the slideshow position drives images. The
     * media must be in localMedia: indexOf returns -1 otherwise, and the gallery is left as it is.
     */
    @Override
    public void onRendererPlaying(final Media media) {
        Log.d(TAG, "Media Sending onRendererPlaying : Media Position imagePosition : " + imagePosition);
        // Kept for the seek handler and onRendererStopped, which both branch on its type.
        currentlyPlayingMedia = media;

        if (currentlyPlayingMedia.getType() != MediaType.IMAGE) {
            // Found by Media equality in the current list.
            int position = localMedia.indexOf(media);

            Log.d(TAG, "Media Sending onRendererPlaying : Media Position position : " + position);

            if (position < 0) {
                return;
            }

            imagePosition = position;

            // setCurrentItem fires onPageSelected only when the page actually changes, and outside
            // a slide show that listener sends the page.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSeekBar(localMedia.get(imagePosition));
                    Log.i(TAG, "Media Sending "
                            + " onRendererPlaying imagePosition " + imagePosition);
                    setItemSelected(imagePosition);
                    viewPagerBody.setCurrentItem(imagePosition);
                }
            });
        }
    }

    @Override
    public void onRendererStopped() {
        Log.d(TAG, "onRendererStopped : Media Position : " + imagePosition);

        // For a video, or when nothing is known to be playing, the seek bar is reset but kept
        // visible; for an image it is hidden.
        if (currentlyPlayingMedia == null || currentlyPlayingMedia.getType() == MediaType.VIDEO) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentDuration.setText("00:00:00");
                    videoSeekBar.setProgress(0);
                }
            });

        } else {
            hideSeekBar();
        }

        // In a slide show a finished video triggers the next step after a short delay; any earlier
        // pending step is removed first so only one runs.
        if (shouldPlayPlayList) {
            if (localMedia.get(imagePosition).getType() == MediaType.VIDEO) {
                Log.d(TAG, "onRenderedStop video is over");
                isTheCurrentVideoOver = true;
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, DELAY_MEDIA_SEND_FROM_ONRENDERERSTOPPED);
            }
        }
    }

    @Override
    public void onRendererPaused() {
        Log.d(TAG, "onRendererPaused");
    }

    @Override
    public void onRendererResumed() {
        Log.d(TAG, "onRendererResumed");
    }

    @Override
    public void onMediaRendererOtherDevice() {
        Log.d(TAG, "onMediaRendererOtherDevice");
        stopPlayListToTV();
    }

    @Override
    public void onRendererExitTVIR() {
        Log.d(TAG, "Media Sending onRendererExitTVIR" + " ENTRY");

        // The slide show ends and the mini player is asked to refresh.
        stopPlayListToTV();
        TVStateListener.getInstance().setUpdateMiniPlayer(true);
    }

    @Override
    public void mediaRenderingProgress(final String current, final String total) {
        Log.d(TAG, "mediaRenderingProgress");
        final int progress = MediaUtils.progressFromMillisDuration(
                MediaUtils.millisFromDurationString(current),
                MediaUtils.millisFromDurationString(total));

        int currentInt = Util.millisFromDurationString(current) / 1000;
        int totalInt = Util.millisFromDurationString(total) / 1000;
        if (currentInt == totalInt) {
            Log.d(TAG, "mRenderingProgress, Current Progress = Total Progress");
            isTheCurrentVideoOver = true;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentDuration.setText(current);
                totalDuration.setText(total);
                videoSeekBar.setProgress(progress);
            }
        });
    }

    @Override
    public void onRendererVolumeChanged() {
        Log.d(TAG, "onRendererVolumeChanged");
    }

    /**
     * Runs on the send thread. The sent item becomes the current one; the UI moves to it only
     * while the activity is alive. The next step is posted regardless of the activity state, but
     * only for images in a running slide show.
     */
    private void onMediaSendSuccess() {
        Log.i(TAG, "Media Sending" + "  onMediaSendSuccess ENTRY imagePosition " + imagePosition);
        currentlyPlayingMedia = localMedia.get(imagePosition);

        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            Log.i(TAG, "Media Sending" + " onMediaSendSuccess Activity finishing destroyed imagePosition " + imagePosition);

        } else {
            Log.i(TAG, "Media Sending" + "  onMediaSendSuccess update UI imagePosition " + imagePosition);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSeekBar(localMedia.get(imagePosition));
                    Log.i(TAG, "Media Sending" + "  onMediaSendSuccess imagePosition " + imagePosition);
                    setItemSelected(imagePosition);
                    viewPagerBody.setCurrentItem(imagePosition);
                }
            });
        }

        if (shouldPlayPlayList) {
            if (localMedia.get(imagePosition).getType() == MediaType.IMAGE) {
                mHandler.postDelayed(mRunnable, SLIDE_SHOW_TIME);
            }
        }
    }

    private void onMediaSendFail(PlayMediaResult playMediaResult) {
        Log.i(TAG, "Media Sending onMediaSendFail ENTRY error " + playMediaResult.getActionErrorCode()
                + " text " + playMediaResult.getActionErrorText());

        // Codes 25, 704 and 702 post the next step after MEDIA_SEND_FAIL_COOL_OFF_TIME, and 705
        // and 1000 end the slide show. Any other code only logs, so nothing is rescheduled and the
        // slide show waits until the user or a callback moves it.
        switch (playMediaResult.getActionErrorCode()) {

            // retry the next item after a cool-off period
            case 25:
            case 704:
                mHandler.postDelayed(mRunnable, MEDIA_SEND_FAIL_COOL_OFF_TIME);
                break;
            // Handled exactly like 25 and 704.
            case 702:

                mHandler.postDelayed(mRunnable, MEDIA_SEND_FAIL_COOL_OFF_TIME);
                break;
            // give up on the slide show
            case 705:
                stopPlayListToTV();
                break;

            case 1000:
                stopPlayListToTV();
                break;

            default:
                Log.w(TAG, "onMediaSendFail Not handled case " + playMediaResult.getActionErrorCode());
                break;
        }
        Log.i(TAG, "Media Sending onMediaSendFail EXIT");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        Glide.get(getContext()).clearMemory();

        mHandler.removeCallbacks(mRunnable);

        TVStateListener.getInstance().unregisterRenderingStatusListener(this);

        if (RenderedMediaInfo.getInstance().getNowRenderingMediaItem() != null) {
            mMultiMediaWrapper.stopItem(null);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d(TAG, "ORIENTATION_PORTRAIT");
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    startSlideShow.getLayoutParams();

            layoutParams.addRule(RelativeLayout.LEFT_OF, endSlideShow.getId());
            startSlideShow.setLayoutParams(layoutParams);

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d(TAG, "ORIENTATION_LANDSCAPE");
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    startSlideShow.getLayoutParams();

            layoutParams.removeRule(RelativeLayout.LEFT_OF);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            startSlideShow.setLayoutParams(layoutParams);
        }
    }

    /**
     * Implemented by the host to replace this fragment with a new one for the chosen album name,
     * its media list and its id.
     */
    public interface ClearFragment {

        void clearFragmentAndCreateAgain(final String albumName, final List<? extends Media> allMedia,
                final String albumId);
    }
}
