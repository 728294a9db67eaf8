/*
 * Shows the songs of one album, artist, genre or playlist, or the whole library, and lets the user
 * control the shared playback queue rendered on a TV. onCreate loads the songs through MusicUtil
 * by the category and id in the launching intent, binds them to the list adapter, and sets the
 * play/pause, shuffle and repeat buttons from the application-wide wrapper and playlist.
 * Play/pause clicks call the wrapper directly, while shuffle reordering and skip requests go to a
 * single background thread so they run one at a time in click order. Renderer callbacks arrive
 * through the registered listener and are posted to the UI thread to update progress, the header
 * and the buttons. onDestroy unregisters the listener and stops the thread.
 */
package com.samsung.multiscreen.msf20.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pv.twonky.mediacontrol.RendererStatus;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.adapters.music.MusicPlayAllListAdapter;
import com.samsung.multiscreen.msf20.multimedia.RenderedMediaInfo;
import com.samsung.multiscreen.msf20.multimedia.RenderingStatusListener;
import com.samsung.multiscreen.msf20.multimedia.queue.MediaItem;
import com.samsung.multiscreen.msf20.multimedia.queue.MultiMediaPlaylist;
import com.samsung.multiscreen.msf20.multimedia.queue.PlayListRepeatOptions;
import com.samsung.multiscreen.msf20.multimedia.queue.PlayListStatus;
import com.samsung.multiscreen.msf20.multimedia.sdk.MultiMediaWrapper;
import com.samsung.multiscreen.msf20.multimedia.sdk.TVStateListener;
import com.samsung.multiscreen.msf20.multimedia.sort.MusicSortCategory;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MusicUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Activity for the list of songs.
 */
public class MusicPlayAllListActivity extends BaseActivity implements View.OnClickListener,
                                                                      RenderingStatusListener
{
    private static final String TAG = MusicPlayAllListActivity.class.getSimpleName();
    private ImageView mShuffle, mRewind, mPlayPause, mForward, mRepeat;
    private MusicPlayAllListAdapter mAdapter;
    /**
     * mIsPlaying mirrors the play/pause icon last shown and decides whether a click pauses or
     * resumes; mRepeatOn and mShuffleOn are local copies of the playlist flags, flipped here
     * before being pushed to the playlist.
     */
    private boolean mIsPlaying, mRepeatOn, mShuffleOn;
    /**
     * Songs loaded in onCreate: the adapter's data, the order restored when shuffle is turned off,
     * and the size that bounds rewind/forward in plain mode.
     */
    private List<Music> mMusicList;
    private MultiMediaWrapper mMultiMediaWrapper;
    private MultiMediaPlaylist mMultiMediaPlaylist;

    /**
     * One worker thread, so shuffle and skip tasks run strictly in submission order and never
     * overlap; it is shut down in onDestroy.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Alpha for a disabled rewind/forward button, so it looks dimmed while not clickable.
     */
    private static float DISABLED_ALPHA = 0.5f;
    private static float ENABLED_ALPHA = 1.0f;
    private static final int ZERO = 0;
    /**
     * Value of getCurrentPlayingItemIndex that the checks below treat as "nothing playing".
     */
    private static final int INVALID_INDEX = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        setContentView(R.layout.activity_music_play_all_list);

        // Playlist and wrapper are shared through the application object, so their state outlives
        // this activity; the buttons are set from them below rather than from defaults.
        mMultiMediaPlaylist = SmartViewApplication.getInstance().getMultiMediaPlaylist();
        mMultiMediaWrapper = SmartViewApplication.getInstance().getMultiMediaWrapper();

        // Paired with the unregister call in onDestroy; callbacks can come from other threads, so
        // each handler posts its view work with runOnUiThread.
        TVStateListener.getInstance().registerRenderingStatusListener(this);

        Intent intent = getIntent();

        // getExtras() is dereferenced directly, so the launching intent must carry extras;
        // "category" holds a serialized MusicSortCategory.
        MusicSortCategory category =
            (MusicSortCategory) intent.getExtras().getSerializable("category");
        String id = intent.getStringExtra("id");
        String name = intent.getStringExtra("name");

        ((TextView) findViewById(R.id.txt_header)).setText(name);

        mShuffle = (ImageView) findViewById(R.id.img_shuffle);
        mRewind = (ImageView) findViewById(R.id.img_rwd);
        mPlayPause = (ImageView) findViewById(R.id.img_play_pause);
        mForward = (ImageView) findViewById(R.id.img_fwd);
        mRepeat = (ImageView) findViewById(R.id.img_repeat);

        findViewById(R.id.fl_back).setOnClickListener(this);
        mShuffle.setOnClickListener(this);
        mRewind.setOnClickListener(this);
        mPlayPause.setOnClickListener(this);
        mForward.setOnClickListener(this);
        mRepeat.setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        // The category picks the query and its ordering; SONGS ignores the id and loads every
        // track ordered by title.
        if (category == MusicSortCategory.ALBUMS)
        {
            mMusicList = MusicUtil.getAlbumMusicOrderedByTitle(getContentResolver(), id);
        }
        else if (category == MusicSortCategory.ARTISTS)
        {
            mMusicList = MusicUtil.getArtistMusicOrderedByAlbumId(getContentResolver(), id);
        }
        else if (category == MusicSortCategory.GENRES)
        {
            mMusicList = MusicUtil.getGenreSongsOrderedByTitle(getContentResolver(), id);
        }
        else if (category == MusicSortCategory.PLAYLISTS)
        {
            mMusicList = MusicUtil.getPlaylistByID(getContentResolver(), id);
        }
        else if (category == MusicSortCategory.SONGS)
        {
            mMusicList = MusicUtil.getMusicTracksOrderedByTitle(getContentResolver());
        }

        mAdapter = new MusicPlayAllListAdapter(mMusicList);
        recyclerView.setAdapter(mAdapter);

        // Without a renderer state the button keeps its layout image and mIsPlaying stays false,
        // so the first click resumes.
        if (mMultiMediaWrapper.getState() != null)
        {

            if (mMultiMediaWrapper.getState().status == RendererStatus.PLAYING)
            {
                togglePlayPauseImage(true);
            }
            else
            {
                togglePlayPauseImage(false);
            }
        }

        mShuffleOn = mMultiMediaPlaylist.isShuffleOn();
        // Repeat counts as on for any option other than REPEAT_OFF.
        mRepeatOn = mMultiMediaPlaylist.getRepeatOptions() != PlayListRepeatOptions.REPEAT_OFF;

        setRepeatImage();

        setShuffleImage();

        // Both skip buttons stay enabled whenever shuffle or repeat is on; only in plain mode are
        // they tied to the position in the queue.
        if (!mRepeatOn && !mShuffleOn)
        {
            setRewindForwardStatus();
        }
        else
        {
            enableRewindForward();
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.fl_back:
            {
                finish();
                break;
            }

            case R.id.img_shuffle:
            {
                // Decides the skip buttons from the state before the toggle: turning shuffle on
                // enables both, and turning it off limits them again only if repeat is also off.
                if (!mShuffleOn)
                {
                    enableRewindForward();
                }
                else
                {
                    if (!mRepeatOn)
                    {
                        setRewindForwardStatus();
                    }
                }

                // The toggle runs on the UI thread before the task is submitted, so run() already
                // sees the new mShuffleOn.
                toggleShuffleImage();

                executorService.submit(new Runnable()
                {
                    public void run()
                    {
                        //update play list
                        updateMusicPlaylist();
                        // The queue is reordered first, then the playlist's shuffle flag is set to
                        // match.
                        mMultiMediaPlaylist.setShuffleOn(mShuffleOn);
                    }
                });

                break;
            }

            case R.id.img_rwd:
            {
                // Only the request runs here; the buttons and header update later, when the
                // renderer reports the new item through onRendererPlaying.
                executorService.submit(new Runnable()
                {
                    public void run()
                    {
                        mMultiMediaPlaylist.playPreviousItem();
                    }
                });

                break;
            }

            case R.id.img_play_pause:
            {
                // The icon changes only when the wrapper reports true; a false result leaves both
                // the icon and mIsPlaying as they were.
                if (mIsPlaying)
                {
                    mMultiMediaWrapper.pauseItem(new MultiMediaControlHandler<Boolean>()
                    {
                        @Override
                        public void onResult(Boolean aBoolean)
                        {
                            if (aBoolean)
                            {
                                togglePlayPauseImage(false);
                            }
                        }
                    });
                }
                else
                {
                    mMultiMediaWrapper.resumeItem(new MultiMediaControlHandler<Boolean>()
                    {
                        @Override
                        public void onResult(Boolean aBoolean)
                        {
                            if (aBoolean)
                            {
                                togglePlayPauseImage(true);
                            }
                        }
                    });
                }

                break;
            }

            case R.id.img_fwd:
            {
                executorService.submit(new Runnable()
                {
                    public void run()
                    {
                        mMultiMediaPlaylist.playNextItem();
                    }
                });
                break;
            }

            case R.id.img_repeat:
            {
                // Same rule as for shuffle, with the roles of the two flags swapped.
                if (!mRepeatOn)
                {
                    enableRewindForward();
                }
                else
                {
                    if (!mShuffleOn)
                    {
                        setRewindForwardStatus();
                    }
                }

                toggleRepeatImage();
                // Sent on the UI thread with the value after the toggle, unlike the shuffle
                // change, which goes to the worker thread.
                mMultiMediaPlaylist.setRepeatOptions(mRepeatOn);

                break;
            }

            default:
            {
                break;
            }
        }
    }

    /**
     * Enables rewind/forward by where the current index sits in the queue. With 5 songs: index 0
     * gives rewind off and forward on, index 4 gives rewind on and forward off, and index 2 gives
     * both on. With index -1 it returns early and leaves the buttons as they were.
     */
    private void setRewindForwardStatus()
    {
        Log.v(TAG, "setRewindForwardStatus ENTRY");

        int index = mMultiMediaPlaylist.getCurrentPlayingItemIndex();

        if (index == INVALID_INDEX)
        {
            Log.d(TAG, "setRewindForwardStatus index = -1 return");
            return;
        }

        // Tested first, so a single-song list disables both buttons even though its index 0 would
        // match the next branch.
        if (mMusicList.size() == 1)
        {
            setAlphaAndEnableState(mRewind, false);
            setAlphaAndEnableState(mForward, false);
        }
        else if (index == 0)
        {
            setAlphaAndEnableState(mRewind, false);
            setAlphaAndEnableState(mForward, true);
        }
        //index is at end of the list
        else if (index == mMusicList.size() - 1)
        {
            setAlphaAndEnableState(mRewind, true);
            setAlphaAndEnableState(mForward, false);
        }
        else
        {
            setAlphaAndEnableState(mRewind, true);
            setAlphaAndEnableState(mForward, true);
        }

        Log.v(TAG, "setRewindForwardStatus EXIT");
    }

    private void enableRewindForward()
    {
        setAlphaAndEnableState(mRewind, true);
        setAlphaAndEnableState(mForward, true);
    }

    /**
     * Sets enabled state and alpha together so a button is only dimmed while it ignores clicks.
     */
    private void setAlphaAndEnableState(View view, boolean state)
    {
        view.setEnabled(state);

        if (state)
        {
            view.setAlpha(ENABLED_ALPHA);
        }
        else
        {
            view.setAlpha(DISABLED_ALPHA);
        }
    }

    @Override
    public void onRendererPlaying(Media media)
    {
        Log.d(TAG, "onRendererPlaying");

        // The listener may call from a non-UI thread, so every view and adapter change is posted
        // to the UI thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                // Hides the adapter's loading indicator and redraws the rows for the new item.
                mAdapter.setProgressBar(false);
                mAdapter.notifyDataSetChanged();

                togglePlayPauseImage(true);

                // Replaces the intent's header name with the album name of the item now rendering;
                // the cast requires that item's media to be Music.
                MediaItem mediaItem = RenderedMediaInfo.getInstance().getNowRenderingMediaItem();

                if (mediaItem != null)
                {
                    //update the header with album name
                    ((TextView) findViewById(R.id.txt_header)).setText(
                        ((Music) mediaItem.getMedia()).getAlbumName());
                }

                // The playing index has changed, so in plain mode the skip buttons are recomputed
                // from it.
                if (!mRepeatOn && !mShuffleOn)
                {
                    setRewindForwardStatus();
                }
            }
        });
    }

    @Override
    public void onRendererStopped()
    {
        Log.d(TAG, "onRendererStopped");

        // The adapter's progress bar is cleared on stop only when the playlist status is UNKNOWN;
        // any other status leaves it as it is.
        if (mMultiMediaPlaylist.getPlayListStatus() == PlayListStatus.UNKNOWN)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mAdapter.setProgressBar(false);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onRendererPaused()
    {
        Log.d(TAG, "onRendererPaused");

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                togglePlayPauseImage(false);
            }
        });
    }

    @Override
    public void onRendererResumed()
    {
        Log.d(TAG, "onRendererResumed");

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                togglePlayPauseImage(true);
            }
        });
    }

    @Override
    public void onMediaRendererOtherDevice()
    {
        Log.d(TAG, "onMediaRendererOtherDevice");
        // Rendering has moved to another device, so this screen is closed.
        finish();
    }

    @Override
    public void onRendererExitTVIR()
    {
        Log.d(TAG, "onRendererExitTVIR");
        // The TV side exited, so this screen is closed too.
        finish();
    }

    @Override
    public void mediaRenderingProgress(final String currentProgress, final String totalDuration)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Works in whole seconds. If the strings parse to 65000 and 210000 ms, curProgress
                // is 65 and totProgress is 210, so leftProgress is 145000 ms, which is formatted
                // back into a duration string for the adapter.
                int curProgress = Util.millisFromDurationString(currentProgress) / 1000;
                int totProgress = Util.millisFromDurationString(totalDuration) / 1000;
                int leftProgress = (totProgress - curProgress) * 1000;
                mAdapter.setProgress(currentProgress, curProgress,
                    Util.millisIntoDurationString(leftProgress));
            }
        });
    }

    @Override
    public void onRendererVolumeChanged()
    {
        Log.d(TAG, "onRendererVolumeChanged");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        TVStateListener.getInstance().unregisterRenderingStatusListener(this);
        // shutdownNow interrupts a running task and drops any queued ones, so no playlist change
        // starts after the activity is gone.
        executorService.shutdownNow();
    }

    /**
     * Runs on the worker thread and does nothing when nothing is playing. With shuffle on, the
     * current song moves to the front and the rest follow in random order: for queue [A,B,C,D,E]
     * at index 2, C stays first and [A,B,D,E] is shuffled after it, e.g. [C,E,A,D,B]. With shuffle
     * off, the queue returns to the loaded mMusicList order.
     */
    private void updateMusicPlaylist()
    {

        int index = mMultiMediaPlaylist.getCurrentPlayingItemIndex();

        if (index != INVALID_INDEX)
        {
            //update play list
            if (mShuffleOn)
            {
                // Reads the playlist's own list, so index refers to this list's order, which may
                // differ from mMusicList after an earlier shuffle.
                List<Music> mediaItems = mMultiMediaPlaylist.getMusicList();

                Music currentPlayingItem = mediaItems.get(index);

                //get all the items except now playing
                List<Music> tempListForShuffling = new ArrayList();

                //new play list with the now playing item first
                List<Music> orderedPlayList = new ArrayList<Music>();

                //add now playing item at position 0
                orderedPlayList.add(currentPlayingItem);

                //add items before now playing item
                if (index > 0)
                {
                    // Range checks skip the empty slices when the current song is first or last;
                    // addAll copies each subList view, so the shuffle below reorders only the
                    // copy.
                    tempListForShuffling.addAll(mediaItems.subList(0, index));
                }

                //add items after now playing item
                if (index < mediaItems.size() - 1)
                {
                    tempListForShuffling.addAll(mediaItems.subList(index + 1, mediaItems.size()));
                }

                Collections.shuffle(tempListForShuffling);

                //add shuffled items after now playing item
                orderedPlayList.addAll(tempListForShuffling);

                mMultiMediaPlaylist.updateMusicPlaylist(orderedPlayList);
            }
            else
            {
                mMultiMediaPlaylist.updateMusicPlaylist(mMusicList);
            }

            // This method runs on the worker thread, so the button update is posted to the UI
            // thread.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!mRepeatOn && !mShuffleOn)
                    {
                        setRewindForwardStatus();
                    }
                }
            });
        }
    }

    /**
     * Stores the state and shows the pause icon while playing and the play icon otherwise, so the
     * icon always shows the action a click will take.
     */
    private void togglePlayPauseImage(boolean isPlaying)
    {
        mIsPlaying = isPlaying;

        if (mIsPlaying)
        {
            mPlayPause.setImageResource(R.drawable.mini_remote_pause);
        }
        else
        {
            mPlayPause.setImageResource(R.drawable.mini_remote_play);
        }
    }

    /**
     * Flips the flag and then redraws the icon from it; the caller sends the new value to the
     * playlist.
     */
    private void toggleRepeatImage()
    {
        mRepeatOn = !mRepeatOn;

        setRepeatImage();
    }

    private void setRepeatImage()
    {
        if (mRepeatOn)
        {
            mRepeat.setImageResource(R.drawable.repeat_blue);
        }
        else
        {
            mRepeat.setImageResource(R.drawable.repeat);
        }
    }

    /**
     * Flips the flag and redraws the icon; the playlist is updated separately on the worker
     * thread.
     */
    private void toggleShuffleImage()
    {
        mShuffleOn = !mShuffleOn;
        setShuffleImage();
    }

    private void setShuffleImage()
    {
        if (mShuffleOn)
        {
            mShuffle.setImageResource(R.drawable.shuffle_blue);
        }
        else
        {
            mShuffle.setImageResource(R.drawable.shuffle);
        }
    }
}
