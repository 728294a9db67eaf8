/*
 * Drives a full-screen music player that casts a list of local songs to a TV renderer and mirrors
 * the renderer's state on screen. The song list is loaded from the content resolver using the
 * category and id in the launching intent, handed to the app-wide MultiMediaPlaylist, optionally
 * shuffled around the starting song, and then played, while MultiMediaWrapper handles seeking and
 * volume. Rendering callbacks from TVStateListener update titles, art, the play/pause icon, times
 * and the seek bar on the UI thread, and button clicks send play, pause, skip, shuffle and repeat
 * commands back to the playlist. mMusicList, mCurrentPlayingItemIndex and the shuffle and repeat
 * flags are shared by the click handlers, the callbacks and a single-thread executor that reorders
 * the list. onCreateView calls getMusicInfo before init, so the list and indexes exist before any
 * UI code reads them.
 */
package com.samsung.multiscreen.msf20.fragments.Media;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.MusicPlayAllListActivity;
import com.samsung.multiscreen.msf20.multimedia.MediaUtils;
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
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MusicUtil;
import com.samsung.smartview.util.CompatibilityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MediaPlayAllMusicFragment extends Fragment implements RenderingStatusListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private static final String TAG = MediaPlayAllMusicFragment.class.getSimpleName();
    /**
     * Art size is picked once when the class loads, using the phone dimension resources on phones
     * and the larger ones otherwise; onCreateView applies it to mMusicArt.
     */
    private static final int DIMEN_MUSIC_ART_HEIGHT = ResourceUtils.getDimension(
            CompatibilityUtils.isPhone() ? R.dimen.dimen_466dp_h : R.dimen.dimen_1100dp_h);
    private static final int DIMEN_MUSIC_ART_WIDTH = ResourceUtils.getDimension(
            CompatibilityUtils.isPhone() ? R.dimen.dimen_360dp_w : R.dimen.dimen_800dp_w);
    /**
     * Intent extra keys shared with the launching screen and with MusicPlayAllListActivity;
     * getMusicInfo reads them, and the playlist button writes CATEGORY, ID and NAME back out.
     */
    public static String STARTING_INDEX = "STARTING_INDEX";
    public static String IS_PLAYALL = "isplayall";
    public static String ID = "id";
    public static String CATEGORY = "category";
    public static String NAME = "name";
    public static String PLAYING_INDEX = "playingIndex";
    private static final int REQUEST_CODE = 100;
    private static final String ZERO_PROGRESS = "00:00";
    private static final String DELIMITER_IN_DURATION = ":";
    /**
     * Used by setAlphaAndEnableState, so a disabled rewind or forward button is drawn at half
     * opacity.
     */
    private static float DISABLED_ALPHA = 0.5f;
    private static float ENABLED_ALPHA = 1.0f;
    /**
     * Marks that there is no item; updateMusicPlaylist and updateMusicPlaylistPlayAll return
     * without reordering when their index holds it.
     */
    private static final int INVALID_INDEX = -1;
    private static final int ZERO = 0;
    /**
     * True when the screen was opened to start a new list (STARTING_INDEX is read), false when it
     * attaches to a list already playing (PLAYING_INDEX is read).
     */
    public boolean isPlayAll;
    private MusicSortCategory mCategory;
    private String mID;
    private String mName;
    private boolean mRepeatOn;
    private boolean mShuffleOn;
    /**
     * True when the button should show the play icon, meaning playback is paused, stopped or
     * unknown; onClick reads it to choose between pause and resume.
     */
    private boolean mShowPlayImage;
    private MultiMediaPlaylist mMultiMediaPlaylist;
    private MultiMediaWrapper mMultiMediaWrapper;
    private Map<String, Album> mAlbums;
    private List<Music> mMusicList = new ArrayList<Music>();
    private int mStartingIndex;
    /**
     * Index into mMusicList of the song the TV is playing; every reorder of mMusicList moves
     * songs, so the code that reorders looks this song up again by value.
     */
    private int mCurrentPlayingItemIndex;
    /**
     * Index to start from when this screen itself starts playback; set to INVALID_INDEX when
     * attaching to a list that is already playing.
     */
    private int mToBePlayedItemIndex;

    //Player
    private SeekBar mVolume;
    private ImageView mMusicArtDummy;
    private ImageView mMusicArt;
    private TextView400 mMusicAlbum;
    private TextView600 mMusicSongTitle;
    private TextView400 mMusicArtist;
    private ImageView mShuffle;
    private ImageView mRepeat;
    private ImageView mRewind;
    private ImageView mPlayPause;
    private ImageView mForward;
    private SeekBar mSeekBar;
    private TextView400 mLeftTime;
    private TextView400 mCurrentTime;
    private ImageView mMusicBack;
    private ImageView mMusicPlayList;
    private ImageButton mBack;
    /**
     * Holds the unshuffled order, saved when shuffle is turned on and copied back when it is
     * turned off.
     */
    private List<Music> mBackupPlaylist = null;

    /**
     * One worker thread, so shuffle reordering and skip commands from onClick run one at a time in
     * the order they were clicked.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Listens to the song position bar; the fragment itself listens to the volume bar, which keeps
     * the two sets of SeekBar callbacks apart.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.v(TAG, "onStartTrackingTouch ENTRY");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.v(TAG, "onStopTrackingTouch ENTRY");
            // The duration is held as a string of milliseconds and parsed here; the new position
            // is sent only when the finger lifts, not during the drag.
            int totalDuration = Integer.parseInt(mMusicList.get(mCurrentPlayingItemIndex).getDuration());
            int progress = mSeekBar.getProgress();

            // Calculate seeking position by multiplying Total duration to remote's seek bar's current position
            long durationMillis = MediaUtils.millisDurationFromProgress(progress, totalDuration);

            // Calculate time left to complete the song for left duration
            long leftDuration = totalDuration - durationMillis;

            // Update progress of current and left duration
            mCurrentTime.setText(Util.millisIntoDurationString(durationMillis).substring(3));
            mLeftTime.setText(Util.millisIntoDurationString(leftDuration).substring(3));
            Log.v(TAG, "onStopTrackingTouch progress " + progress + " durationMillis " + durationMillis);

            // Seek media content to updated progress
            mMultiMediaWrapper.seekItem(new MultiMediaControlHandler<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    Log.v(TAG, "onStopTrackingTouch onResult ENTRY");
                }
            }, durationMillis);
        }
    };
    /**
     * Written by the volume bar callbacks on the UI thread and read by mRunnable on the scheduler
     * thread, hence volatile.
     */
    private volatile int mProgress;
    private ScheduledExecutorService mScheduler;
    /**
     * Sends the latest volume to the TV, then re-schedules itself 100 ms later, so during a drag
     * the TV volume follows the bar about ten times a second until onStopTrackingTouch shuts the
     * scheduler down.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "mRunnable");
            mMultiMediaWrapper.setVolume(mProgress);
            mScheduler.schedule(mRunnable, 100L, TimeUnit.MILLISECONDS);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Album map keyed by album id; setMusicArt uses it to find cover art files.
        mAlbums = MusicUtil.getMapWithMusicAlbums(getContext().getContentResolver());
        mMultiMediaPlaylist = SmartViewApplication.getInstance().getMultiMediaPlaylist();
        mMultiMediaWrapper = SmartViewApplication.getInstance().getMultiMediaWrapper();
        // Registers for rendering callbacks; onDestroy unregisters, so the two calls must stay
        // paired.
        TVStateListener.getInstance().registerRenderingStatusListener(this);
        // The shuffle, repeat and play/pause state starts from the shared playlist, so the screen
        // shows whatever state the playlist already holds.
        if (mMultiMediaPlaylist != null) {
            mShuffleOn = mMultiMediaPlaylist.isShuffleOn();
            // Any repeat option other than REPEAT_OFF counts as on, because the screen has a
            // single on/off toggle.
            if (mMultiMediaPlaylist.getRepeatOptions() == PlayListRepeatOptions.REPEAT_OFF) {
                mRepeatOn = false;
            } else {
                mRepeatOn = true;
            }
            // The play icon shows for PAUSED, STOPPED and UNKNOWN; any other status shows the
            // pause icon.
            if ((mMultiMediaPlaylist.getPlayListStatus() == PlayListStatus.PAUSED)
                    || (mMultiMediaPlaylist.getPlayListStatus() == PlayListStatus.STOPPED)
                    || (mMultiMediaPlaylist.getPlayListStatus() == PlayListStatus.UNKNOWN)) {
                mShowPlayImage = true;
            } else {
                mShowPlayImage = false;
            }
        } else { // MultiMediaPlaylist is null
            Log.w(TAG, "mMultiMediaPlaylist is null");
            mRepeatOn = false;
            mShuffleOn = false;
            mShowPlayImage = true;
        }
        // Starts empty and is filled only when shuffle is turned on.
        mBackupPlaylist = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflation and view lookup must finish before getMusicInfo and init run, because those
        // set button states and texts.
        RelativeLayout playallMusicLayout = (RelativeLayout) inflater.inflate(R.layout.playall_music_fragment,
                container, false);

        mMusicArtDummy = (ImageView) playallMusicLayout.findViewById(R.id.playall_music_art_dummy);
        mMusicArt = (ImageView) playallMusicLayout.findViewById(R.id.playall_music_art);
        mMusicArt.setLayoutParams(new FrameLayout.LayoutParams(DIMEN_MUSIC_ART_WIDTH, DIMEN_MUSIC_ART_HEIGHT));
        mMusicAlbum = (TextView400) playallMusicLayout.findViewById(R.id.playall_music_album);
        mMusicSongTitle = (TextView600) playallMusicLayout.findViewById(R.id.playall_music_songtitle);
        mMusicArtist = (TextView400) playallMusicLayout.findViewById(R.id.playall_music_artist);
        mShuffle = (ImageView) playallMusicLayout.findViewById(R.id.img_shuffle);
        mRepeat = (ImageView) playallMusicLayout.findViewById(R.id.img_repeat);
        mRewind = (ImageView) playallMusicLayout.findViewById(R.id.img_rwd);
        mPlayPause = (ImageView) playallMusicLayout.findViewById(R.id.img_play_pause);
        mForward = (ImageView) playallMusicLayout.findViewById(R.id.img_fwd);
        mMusicBack = (ImageView) playallMusicLayout.findViewById(R.id.playall_music_back);
        mMusicPlayList = (ImageView) playallMusicLayout.findViewById(R.id.playall_music_playlist);
        mSeekBar = (SeekBar) playallMusicLayout.findViewById(R.id.playall_music_seek_bar);
        mLeftTime = (TextView400) playallMusicLayout.findViewById(R.id.playall_music_current_progress);
        mCurrentTime = (TextView400) playallMusicLayout.findViewById(R.id.playall_music_duration);
        mBack = (ImageButton) playallMusicLayout.findViewById(R.id.playall_arrow_down_icon);

        mShuffle.setOnClickListener(this);
        mRepeat.setOnClickListener(this);
        mRewind.setOnClickListener(this);
        mPlayPause.setOnClickListener(this);
        mForward.setOnClickListener(this);
        mMusicBack.setOnClickListener(this);
        mMusicPlayList.setOnClickListener(this);
        mBack.setOnClickListener(this);

        mVolume = (SeekBar) playallMusicLayout.findViewById(R.id.seek_bar_volume);

        // Without a shared playlist no songs are loaded and nothing plays; the views keep their
        // layout defaults, though the seek listeners and volume are still set up.
        if (mMultiMediaPlaylist != null) {
            getMusicInfo();
            init();
            // Playback starts here only for a fresh play-all, at the index init chose; with
            // shuffle on, init has already moved the starting song to index 0.
            if (isPlayAll) {
                mMultiMediaPlaylist.playMediaList(mToBePlayedItemIndex, false);
            }
        } else {
            Log.w(TAG, "mMultiMediaPlaylist == null");
        }
        // Listeners are attached after the initial texts are set; setVolume runs after mVolume has
        // its listener, so its setProgress can also update mProgress through onProgressChanged.
        mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mVolume.setOnSeekBarChangeListener(this);
        setVolume();
        return playallMusicLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v(TAG, "onStart ENTRY");
        // Refreshes labels and art on return to the screen, but only when the TV is rendering a
        // queue-mode item from this list and the playlist is playing or paused.
        MediaItem currentPlayingMediaItem = RenderedMediaInfo.getInstance().getNowRenderingMediaItem();
        if ((currentPlayingMediaItem != null)
                && (currentPlayingMediaItem.getPlayMode() == MediaItem.PlayMode.QUEUE_MODE)
                && (mMusicList.contains(currentPlayingMediaItem.getMedia()))) {
            if ((mMultiMediaPlaylist.getPlayListStatus() == PlayListStatus.PLAYING)
                    || (mMultiMediaPlaylist.getPlayListStatus() == PlayListStatus.PAUSED)) {
                // The index is looked up by value in the current order of the list, which may be
                // shuffled.
                int musicItem = mMusicList.indexOf(currentPlayingMediaItem.getMedia());
                Music mediaItem = mMusicList.get(musicItem);
                mMusicAlbum.setText(mediaItem.getAlbumName());
                mMusicSongTitle.setText(mediaItem.getTitle());
                mMusicArtist.setText(mediaItem.getArtist());
                setMusicArt(musicItem);
            }
        }
        Log.v(TAG, "onStart EXIT");
    }

    /**
     * Shows the cover of the song at musicItem, using the default music drawable directly when the
     * album is unknown or has an empty or null art path.
     */
    private void setMusicArt(int musicItem) {
        Log.v(TAG, "setMusicArt ENTRY");
        Album album = mAlbums.get(mMusicList.get(musicItem).getAlbumId());
        if ((album != null) && (album.getArt() != null) && (!album.getArt().isEmpty())) {
            // The memory cache is skipped, so each cover is decoded again from its file; the
            // callback sets the loaded bitmap on mMusicArt.
            Glide.with(getContext())
                    .load(new File(album.getArt()))
                    .asBitmap().skipMemoryCache(true).error(R.drawable.music_1_1_full)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            mMusicArt.setImageBitmap(resource);
                        }
                    });
        } else {
            mMusicArt.setImageResource(R.drawable.music_1_1_full);
        }
        Log.v(TAG, "setMusicArt EXIT");
    }

    /**
     * Without the wrapper the screen cannot talk to the TV, so the activity is closed; a negative
     * volume reading is ignored and the bar keeps its position.
     */
    private void setVolume() {
        if (mMultiMediaWrapper == null) {
            getActivity().finish();
        } else {
            int vol = mMultiMediaWrapper.getVolume();
            if (vol >= ZERO) {
                mVolume.setProgress(vol);
            }
        }
    }

    /**
     * Reads the launch extras, loads the songs for the chosen category, gives them to the shared
     * playlist and sets the skip buttons; it must run before init, which indexes into mMusicList.
     */
    private void getMusicInfo() {
        Intent intent = getActivity().getIntent();
        isPlayAll = intent.getExtras().getBoolean(IS_PLAYALL);
        mCategory = (MusicSortCategory) intent.getExtras().getSerializable(CATEGORY);
        mID = intent.getStringExtra(ID);
        mName = intent.getStringExtra(NAME);
        int tempIndex;
        // Only the index field matching the launch type is set: STARTING_INDEX for play-all,
        // PLAYING_INDEX for a list already playing.
        if (isPlayAll) {
            mStartingIndex = intent.getExtras().getInt(STARTING_INDEX);
            tempIndex = mStartingIndex;
        } else {
            mCurrentPlayingItemIndex = intent.getExtras().getInt(PLAYING_INDEX);
            tempIndex = mCurrentPlayingItemIndex;
        }

        // Each category uses its own query and order, with mID selecting the album, artist, genre
        // or playlist; SONGS loads every track and ignores mID, and any other category leaves
        // mMusicList as it was.
        if (mCategory == MusicSortCategory.ALBUMS) {
            mMusicList = MusicUtil.getAlbumMusicOrderedByTitle(getActivity().getContentResolver(), mID);
        } else if (mCategory == MusicSortCategory.ARTISTS) {
            mMusicList = MusicUtil.getArtistMusicOrderedByAlbumId(getActivity().getContentResolver(), mID);
        } else if (mCategory == MusicSortCategory.GENRES) {
            mMusicList = MusicUtil.getGenreSongsOrderedByTitle(getActivity().getContentResolver(), mID);
        } else if (mCategory == MusicSortCategory.PLAYLISTS) {
            mMusicList = MusicUtil.getPlaylistByID(getActivity().getContentResolver(), mID);
        } else if (mCategory == MusicSortCategory.SONGS) {
            mMusicList = MusicUtil.getMusicTracksOrderedByTitle(getActivity().getContentResolver());
        }
        mMultiMediaPlaylist.setMusicPlaylist(mMusicList);
        // With repeat or shuffle on, both skip buttons are simply enabled; otherwise their state
        // depends on where tempIndex sits in the list.
        if (mRepeatOn || mShuffleOn) {
            enableRewindForward();
        } else {
            setRewindForwardStatus(tempIndex);
        }
        Log.d(TAG, "getMusicInfo isPlayAll " + isPlayAll + " mCategory " + mCategory +
                " mID " + mID + " mName " + mName + " mStartingIndex " + mStartingIndex + " mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex);
    }

    /**
     * Fills every player widget for the song at musicItem and resets the elapsed time to 00:00,
     * while the other time label starts at the full duration.
     */
    private void initUI(int musicItem) {
        Log.d(TAG, "initUI AlbumID " + mMusicList.get(musicItem).getAlbumId());
        setRepeatImage();
        setShuffleImage();
        setPlayPauseImage();
        setMusicArt(musicItem);
        mMusicAlbum.setText(mMusicList.get(musicItem).getAlbumName());
        mMusicSongTitle.setText(mMusicList.get(musicItem).getTitle());
        mMusicArtist.setText(mMusicList.get(musicItem).getArtist());
        mCurrentTime.setText(ZERO_PROGRESS);
        String duration = mMusicList.get(musicItem).getDuration();
        if (duration != null) {
            String totalDuration = Util.millisIntoDurationString(Long.parseLong(duration));
            // Keeps the text after the first ':', so 00:04:10 is shown as 04:10; a null duration
            // leaves the label unchanged.
            int firstPosition = totalDuration.indexOf(DELIMITER_IN_DURATION);
            mLeftTime.setText(totalDuration.substring(firstPosition + 1));
        }
    }

    /**
     * Chooses the song shown first and, with shuffle on, reorders mMusicList and sends the new
     * order to the shared playlist before initUI indexes into it.
     */
    private void init() {
        if (isPlayAll) {
            mToBePlayedItemIndex = mStartingIndex;
            if (mShuffleOn) {
                // Example: the list A B C D E with starting index 2 becomes C followed by A, B, D
                // and E in random order, and mToBePlayedItemIndex becomes 0.
                updateMusicPlaylistPlayAll();
                mMultiMediaPlaylist.setMusicPlaylist(mMusicList);
            }
            initUI(mToBePlayedItemIndex);
        } else {
            if (mShuffleOn) {
                updateMusicPlaylist();
                mMultiMediaPlaylist.setMusicPlaylist(mMusicList);
            }
            // Attaching to a list already playing starts nothing here, so there is no index to
            // play; the UI shows mCurrentPlayingItemIndex instead, taken after any shuffle.
            mToBePlayedItemIndex = INVALID_INDEX;
            initUI(mCurrentPlayingItemIndex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow drops shuffle or skip tasks still waiting in the queue and interrupts one
        // that is running.
        Glide.get(getContext()).clearMemory();
        TVStateListener.getInstance().unregisterRenderingStatusListener(this);
        executorService.shutdownNow();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onRendererPlaying(Media media) {
        Log.v(TAG, "onRendererPlaying ENTRY title " + media.getTitle());
        // Update the UI only when an item of this list is playing in queue mode
        MediaItem currentPlayingMediaItem = RenderedMediaInfo.getInstance().getNowRenderingMediaItem();
        // Only a queue-mode item that belongs to this list, while the playlist reports PLAYING,
        // updates the screen; the index comes from the playlist rather than from searching
        // mMusicList.
        if ((currentPlayingMediaItem.getPlayMode() == MediaItem.PlayMode.QUEUE_MODE) && (mMusicList.contains(currentPlayingMediaItem.getMedia()))
                && (mMultiMediaPlaylist.getPlayListStatus() == PlayListStatus.PLAYING)) {
            mCurrentPlayingItemIndex = mMultiMediaPlaylist.getCurrentPlayingItemIndex();
            Log.i(TAG, "onRendererPlaying mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex);
            mShowPlayImage = false;
            // View changes are posted to the UI thread; the flag is cleared first so that
            // setPlayPauseImage, called from initUI, draws the pause icon.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initUI(mCurrentPlayingItemIndex);
                    // With repeat or shuffle on, the skip buttons stay enabled; otherwise they
                    // follow the new song's position in the list.
                    if (!mRepeatOn && !mShuffleOn) {
                        setRewindForwardStatus(mCurrentPlayingItemIndex);
                    }
                }
            });
        } else {
            Log.d(TAG, "onRendererPlaying UI not updated");
        }
        Log.v(TAG, "onRendererPlaying EXIT");
    }

    /**
     * Enables rewind and forward by position in the 0-based list: one song disables both, index 0
     * disables only rewind, the last index disables only forward, and any other index enables
     * both. Example: with 5 songs, index 4 gives rewind on and forward off.
     */
    private void setRewindForwardStatus(int index) {
        Log.v(TAG, "setRewindForwardStatus ENTRY mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex);
        if (mMusicList.size() == 1) {
            setAlphaAndEnableState(mRewind, false);
            setAlphaAndEnableState(mForward, false);
        } else if (index == 0) {
            setAlphaAndEnableState(mRewind, false);
            setAlphaAndEnableState(mForward, true);
        } else if (index == mMusicList.size() - 1) {
            setAlphaAndEnableState(mRewind, true);
            setAlphaAndEnableState(mForward, false);
        } else {
            setAlphaAndEnableState(mRewind, true);
            setAlphaAndEnableState(mForward, true);
        }
        Log.v(TAG, "setRewindForwardStatus EXIT");
    }

    private void enableRewindForward() {
        setAlphaAndEnableState(mRewind, true);
        setAlphaAndEnableState(mForward, true);
    }

    private void setAlphaAndEnableState(View view, boolean enable) {
        view.setEnabled(enable);
        view.setAlpha(enable ? ENABLED_ALPHA : DISABLED_ALPHA);
    }

    @Override
    public void onRendererStopped() {
        Log.v(TAG, "onRendererStopped ENTRY");
        // Besides showing the play icon, a stop resets the position bar and both time labels to
        // zero.
        mShowPlayImage = true;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setPlayPauseImage();
                mSeekBar.setProgress(ZERO);
                mCurrentTime.setText(ZERO_PROGRESS);
                mLeftTime.setText(ZERO_PROGRESS);
            }
        });
        Log.v(TAG, "onRendererStopped EXIT");
    }

    @Override
    public void onRendererPaused() {
        Log.v(TAG, "onRendererPaused ENTRY");
        // The flag is set first and the icon is redrawn on the UI thread; onClick later reads the
        // same flag to decide that the next press resumes.
        mShowPlayImage = true;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setPlayPauseImage();
            }
        });
    }

    @Override
    public void onRendererResumed() {
        Log.v(TAG, "onRendererResumed ENTRY");
        // Clearing the flag makes the next press of the button send pause.
        mShowPlayImage = false;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setPlayPauseImage();
            }
        });
    }

    @Override
    public void onMediaRendererOtherDevice() {
        Log.v(TAG, "onMediaRendererOtherDevice ENTRY");
        getActivity().finish();
        Log.v(TAG, "onMediaRendererOtherDevice EXIT");
    }

    @Override
    public void onRendererExitTVIR() {
        Log.v(TAG, "onRendererExitTVIR ENTRY");
        getActivity().finish();
        Log.v(TAG, "onRendererExitTVIR EXIT");
    }

    /**
     * Converts the renderer's position and duration strings to milliseconds, computes the
     * remaining time and the bar progress, then shows them. Example: if the strings parse to 90
     * 000 and 240 000 ms, 150 000 ms remain.
     */
    @Override
    public void mediaRenderingProgress(final String currentProgress, final String totalDuration) {
        // The cut position after the first ':' in currentProgress is reused on the remaining-time
        // string, so both labels drop the same leading field.
        final int firstPosition = currentProgress.indexOf(DELIMITER_IN_DURATION);
        int curProgress = MediaUtils.millisFromDurationString(currentProgress);
        int totalProgress = MediaUtils.millisFromDurationString(totalDuration);
        final int leftProgress = totalProgress - curProgress;
        final int progress = MediaUtils.progressFromMillisDuration((curProgress), totalProgress);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCurrentTime.setText(currentProgress.substring(firstPosition + 1));
                mLeftTime.setText(Util.millisIntoDurationString(leftProgress).substring(firstPosition + 1));
                mSeekBar.setProgress(progress);
            }
        });
    }

    @Override
    public void onRendererVolumeChanged() {
        Log.d(TAG, "onRendererVolumeChanged ENTRY");
        // setVolume moves the bar to the wrapper's volume; it touches views, so it runs on the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVolume();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Log.v(TAG, "onClick ID: " + v.getId());
        // A preferences editor is prepared for every click, though only the two closing buttons
        // write to it; art mode is checked before any action.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        DMRProvider.getInstance().checkArtMode();
        switch (v.getId()) {
            case R.id.img_shuffle:
                // This uses the flag before toggleShuffleImage flips it: turning shuffle on
                // enables both skip buttons, and turning it off restores the position-based state
                // unless repeat keeps them enabled.
                if (!mShuffleOn) {
                    enableRewindForward();
                } else {
                    if (!mRepeatOn) {
                        setRewindForwardStatus(mCurrentPlayingItemIndex);
                    }
                }
                toggleShuffleImage();
                // The task runs after the flag has flipped, so updateMusicPlaylist shuffles or
                // restores according to the new state; the playlist then gets the flag first and
                // the new order second.
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        updateMusicPlaylist();
                        mMultiMediaPlaylist.setShuffleOn(mShuffleOn);
                        mMultiMediaPlaylist.updateMusicPlaylist(mMusicList);
                    }
                });
                break;
            case R.id.img_rwd:
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        mMultiMediaPlaylist.playPreviousItem();
                    }
                });
                break;
            case R.id.img_play_pause:
                // UNKNOWN or STOPPED means nothing is being rendered, so the list starts again at
                // the current song, or at 0 when there is none; otherwise the pause icon sends
                // pause and the play icon sends resume, and the icon itself changes only when
                // onRendererPaused or onRendererResumed arrives.
                if ((PlayListStatus.UNKNOWN == mMultiMediaPlaylist.getPlayListStatus()) ||
                        (PlayListStatus.STOPPED == mMultiMediaPlaylist.getPlayListStatus())) {
                    mToBePlayedItemIndex = (mCurrentPlayingItemIndex != INVALID_INDEX) ? mCurrentPlayingItemIndex : 0;
                    mMultiMediaPlaylist.playMediaList(mToBePlayedItemIndex, false);
                } else {
                    boolean playPause = mShowPlayImage ? false : true;
                    if (playPause) {
                        mMultiMediaPlaylist.pauseItem();
                    } else {
                        mMultiMediaPlaylist.resumeItem();
                    }
                }
                break;
            case R.id.img_fwd:
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        mMultiMediaPlaylist.playNextItem();
                    }
                });
                break;
            case R.id.img_repeat:
                // Same enabling rule as for shuffle, checked before toggleRepeatImage flips
                // mRepeatOn; the playlist is then given the new value.
                if (!mRepeatOn) {
                    enableRewindForward();
                } else {
                    if (!mShuffleOn) {
                        setRewindForwardStatus(mCurrentPlayingItemIndex);
                    }
                }
                toggleRepeatImage();
                mMultiMediaPlaylist.setRepeatOptions(mRepeatOn);
                break;
            case R.id.playall_arrow_down_icon:
                // Both closing buttons set the ReturningFromMusicCasting preference before
                // finishing; only the back button stops rendering on the TV first.
                editor.putBoolean("ReturningFromMusicCasting", true).apply();
                getActivity().finish();
                break;
            case R.id.playall_music_back:
                mMultiMediaPlaylist.stopPlaylistRendering();
                editor.putBoolean("ReturningFromMusicCasting", true).apply();
                getActivity().finish();
                break;
            case R.id.playall_music_playlist:
                // Opens the list screen for the same category; on return, onActivityResult
                // recognises it by REQUEST_CODE.
                Intent intent = new Intent(getContext(), MusicPlayAllListActivity.class);
                intent.putExtra(CATEGORY, mCategory);
                intent.putExtra(ID, mID);
                intent.putExtra(NAME, mName);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            default:
                Log.w(TAG, "Wrong onClick received");
                break;
        }
    }

    private void togglePlayPauseImage() {
        Log.v(TAG, "togglePlayPauseImage ENTRY mShowPlayImage " + mShowPlayImage);
        mShowPlayImage = !mShowPlayImage;
        Log.v(TAG, "togglePlayPauseImage EXIT mShowPlayImage " + mShowPlayImage);
    }

    /**
     * Draws the play or pause icon from mShowPlayImage, so callers set the flag before calling.
     */
    private void setPlayPauseImage() {
        Log.v(TAG, "setPlayPauseImage ENTRY mShowPlayImage " + mShowPlayImage);
        if (mShowPlayImage) {
            mPlayPause.setImageResource(R.drawable.mini_remote_play);
        } else {
            mPlayPause.setImageResource(R.drawable.mini_remote_pause);
        }
        Log.v(TAG, "setPlayPauseImage EXIT");
    }

    /**
     * Flips the flag and redraws the icon only; onClick passes the new value to the playlist
     * afterwards.
     */
    private void toggleRepeatImage() {
        Log.v(TAG, "toggleRepeatImage ENTRY mRepeatOn " + mRepeatOn);
        mRepeatOn = !mRepeatOn;
        setRepeatImage();
        Log.v(TAG, "toggleRepeatImage EXIT mRepeatOn " + mRepeatOn);
    }

    private void setRepeatImage() {
        Log.v(TAG, "setRepeatImage ENTRY mRepeatOn " + mRepeatOn);
        if (mRepeatOn) {
            mRepeat.setImageResource(R.drawable.repeat_blue);
        } else {
            mRepeat.setImageResource(R.drawable.repeat);
        }
        Log.v(TAG, "setRepeatImage EXIT");
    }

    /**
     * Flips the flag and redraws the icon; the playlist learns the new value from the worker task
     * that onClick submits.
     */
    private void toggleShuffleImage() {
        Log.v(TAG, "toggleShuffleImage ENTRY mShuffleOn " + mShuffleOn);
        mShuffleOn = !mShuffleOn;
        setShuffleImage();
        Log.v(TAG, "toggleShuffleImage EXIT mShuffleOn " + mShuffleOn);
    }

    private void setShuffleImage() {
        Log.v(TAG, "setShuffleImage ENTRY mShuffleOn " + mShuffleOn);
        if (mShuffleOn) {
            mShuffle.setImageResource(R.drawable.shuffle_blue);
        } else {
            mShuffle.setImageResource(R.drawable.shuffle);
        }
        Log.v(TAG, "setShuffleImage EXIT");
    }

    /**
     * Reorders mMusicList in place around the current song, shuffling the others when mShuffleOn
     * is true and copying back the saved order when it is false, then looks
     * mCurrentPlayingItemIndex up again so it still points at the same song; with no current song
     * it does nothing.
     */
    private void updateMusicPlaylist() {
        Log.v(TAG, "updateMusicPlaylist ENTRY");
        if (mCurrentPlayingItemIndex == INVALID_INDEX) {
            Log.v(TAG, "updateMusicPlaylist mCurrentPlayingItemIndex == INVALID_INDEX EXIT");
        } else {
            if (mShuffleOn) {
                // Creating shuffled list
                Log.d(TAG, "mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex + " mShuffleOn " + mShuffleOn);

                // Get current playing music
                Music currentPlayingMusic = mMusicList.get(mCurrentPlayingItemIndex);

                // List to do temporary shuffling
                List<Music> tempListForShuffling = new ArrayList<Music>();

                // Shuffled list, starting with the current item
                List<Music> shuffledList = new ArrayList<Music>();

                // Add currently played item to shuffledList
                shuffledList.add(currentPlayingMusic);

                // Adding previous to currently playing item in list to be shuffled
                if (mCurrentPlayingItemIndex > 0) {
                    // The subList views are copied into tempListForShuffling before mMusicList is
                    // cleared, so clearing the list cannot affect them.
                    List<Music> previousToNowPlaying = mMusicList.subList(0, mCurrentPlayingItemIndex);
                    tempListForShuffling.addAll(previousToNowPlaying);
                }

                // Adding next to currently playing item in list to be shuffled
                if (mCurrentPlayingItemIndex < (mMusicList.size() - 1)) {
                    List<Music> nextToNowPlaying = mMusicList.subList(mCurrentPlayingItemIndex + 1, mMusicList.size());
                    tempListForShuffling.addAll(nextToNowPlaying);
                }

                // Doing shuffling and adding it to shuffledList
                Collections.shuffle(tempListForShuffling);
                shuffledList.addAll(tempListForShuffling);

                // For future use backup playlist
                mBackupPlaylist.clear();
                mBackupPlaylist.addAll(mMusicList);
                mMusicList.clear();
                mMusicList.addAll(shuffledList);

                mCurrentPlayingItemIndex = mMusicList.indexOf(currentPlayingMusic);
                // This method runs on the executor thread when called from onClick, so the button
                // update is posted to the UI thread; it acts only if repeat and shuffle are both
                // off when it runs.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mRepeatOn && !mShuffleOn) {
                            setRewindForwardStatus(mCurrentPlayingItemIndex);
                        }
                    }
                });
                Log.d(TAG, "After shuffle mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex);
            } else { // Turning off shuffle
                Log.d(TAG, "mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex + " mShuffleOn " + mShuffleOn);

                // Get current playing music
                Music currentPlayingMusic = mMusicList.get(mCurrentPlayingItemIndex);
                // Restoring [A,B,C,D,E] while C plays at shuffled index 0 sets the index back to
                // 2.
                mMusicList.clear();
                mMusicList.addAll(mBackupPlaylist);

                mCurrentPlayingItemIndex = mMusicList.indexOf(currentPlayingMusic);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mRepeatOn && !mShuffleOn) {
                            setRewindForwardStatus(mCurrentPlayingItemIndex);
                        }
                    }
                });
                Log.d(TAG, "After shuffle mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex);
            }
            Log.v(TAG, "updateMusicPlaylist EXIT");
        }
    }

    /**
     * Same reordering as updateMusicPlaylist but around mToBePlayedItemIndex, called from init
     * before playback starts; it has no branch for turning shuffle off and leaves the skip buttons
     * unchanged.
     */
    private void updateMusicPlaylistPlayAll() {
        Log.v(TAG, "updateMusicPlaylistPlayAll ENTRY");
        if (mToBePlayedItemIndex == INVALID_INDEX) {
            Log.v(TAG, "updateMusicPlaylist mToBePlayedItemIndex == INVALID_INDEX EXIT");
        } else {
            if (mShuffleOn) { // Creating shuffled list
                Log.d(TAG, "mToBePlayedItemIndex " + mToBePlayedItemIndex + " mShuffleOn " + mShuffleOn);

                // Get music to be played
                Music musicToPlay = mMusicList.get(mToBePlayedItemIndex);

                // List to do temporary shuffling
                List<Music> tempListForShuffling = new ArrayList<Music>();

                // Shuffled list, starting with the item to be played
                List<Music> shuffledList = new ArrayList<Music>();

                // Add item to be played to shuffledList
                shuffledList.add(musicToPlay);

                // Adding previous to item to be played in list to be shuffled
                if (mToBePlayedItemIndex > 0) {
                    List<Music> previousToMusicToPlay = mMusicList.subList(0, mToBePlayedItemIndex);
                    tempListForShuffling.addAll(previousToMusicToPlay);
                }

                // Adding next to item to be played in list to be shuffled
                if (mToBePlayedItemIndex < (mMusicList.size() - 1)) {
                    List<Music> nextToMusicToPlay = mMusicList.subList(mToBePlayedItemIndex + 1, mMusicList.size());
                    tempListForShuffling.addAll(nextToMusicToPlay);
                }

                // Doing shuffling and adding it to shuffledList
                Collections.shuffle(tempListForShuffling);
                shuffledList.addAll(tempListForShuffling);

                // For future use backup playlist
                mBackupPlaylist.clear();
                mBackupPlaylist.addAll(mMusicList);
                mMusicList.clear();
                mMusicList.addAll(shuffledList);

                // The song to play was added first, so this lookup gives 0.
                mToBePlayedItemIndex = mMusicList.indexOf(musicToPlay);
                Log.d(TAG, "After shuffle mToBePlayedItemIndex " + mToBePlayedItemIndex);
            }
            Log.v(TAG, "updateMusicPlaylistPlayAll EXIT");
        }
    }

    /**
     * After the list screen returns, whatever its result code, this reloads shuffle, repeat and
     * the song order from the shared playlist, then finds the now-playing song in that order to
     * reset the skip buttons.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            mShuffleOn = mMultiMediaPlaylist.isShuffleOn();
            setShuffleImage();
            if (mMultiMediaPlaylist.getRepeatOptions() == PlayListRepeatOptions.REPEAT_OFF) {
                mRepeatOn = false;
            } else {
                mRepeatOn = true;
            }
            setRepeatImage();
            // Refills the existing list object rather than replacing it, so the other code holding
            // mMusicList keeps working on the same list.
            mMusicList.clear();
            mMusicList.addAll(mMultiMediaPlaylist.getMusicList());
            MediaItem currentPlayingMediaItem = RenderedMediaInfo.getInstance().getNowRenderingMediaItem();
            if ((currentPlayingMediaItem != null)
                    && (currentPlayingMediaItem.getPlayMode() == MediaItem.PlayMode.QUEUE_MODE)
                    && (mMusicList.contains(currentPlayingMediaItem.getMedia()))) {
                mCurrentPlayingItemIndex = mMusicList.indexOf(currentPlayingMediaItem.getMedia());
                if (!mRepeatOn && !mShuffleOn) {
                    setRewindForwardStatus(mCurrentPlayingItemIndex);
                } else {
                    enableRewindForward();
                }
                Log.i(TAG, "onActivityResult mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex);
            }
        }
    }

    /**
     * Starts pushing volume to the TV: each drag gets a new scheduler, which runs mRunnable at
     * once with the bar's starting value.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.d(TAG, "onStartTrackingTouch");
        mProgress = seekBar.getProgress();
        mScheduler = Executors.newSingleThreadScheduledExecutor();
        mScheduler.execute(mRunnable);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.d(TAG, "onProgressChanged");
        // Also fires when setVolume sets the progress from code, not only when the user drags.
        mProgress = progress;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.d(TAG, "onStopTrackingTouch");
        // shutdown ends the repeating volume updates started in onStartTrackingTouch.
        mScheduler.shutdown();
    }
}
