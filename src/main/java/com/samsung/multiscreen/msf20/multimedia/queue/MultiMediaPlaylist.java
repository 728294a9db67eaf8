package com.samsung.multiscreen.msf20.multimedia.queue;

import android.app.Activity;
import android.content.Intent;

import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.activities.PlayAllMusicActivity;
import com.samsung.multiscreen.msf20.fragments.Media.MediaPlayAllMusicFragment;
import com.samsung.multiscreen.msf20.multimedia.RenderedMediaInfo;
import com.samsung.multiscreen.msf20.multimedia.RenderingStatusListener;
import com.samsung.multiscreen.msf20.multimedia.control.PlayLocalMediaHandler;
import com.samsung.multiscreen.msf20.multimedia.sdk.MultiMediaWrapper;
import com.samsung.multiscreen.msf20.multimedia.sdk.TVStateListener;
import com.samsung.multiscreen.msf20.multimedia.sort.MusicSortCategory;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.smartview.dlna.control.multiscreen.PlayMediaResult;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MediaType;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link MultiMediaPlaylist} provides playlist functionality for
 * Music. It is a singleton class. It is implementing
 * {@link RenderingStatusListener} interface and implements
 * its callback to decide to play next /previous item
 * in the playlist. The list field
 * is used to keep the playlist of music items.
 */
public class MultiMediaPlaylist implements RenderingStatusListener {

    /**
     * Nothing here is synchronized: the send callbacks, the renderer callbacks and the work thread
     * started by playMedia all read and write the index and status fields.
     */
    private static final String TAG = MultiMediaPlaylist.class.getSimpleName();

    /**
     * Equals what List.indexOf returns for a missing item, so the results of indexOf can be stored
     * straight into the index fields.
     */
    private static final int INVALID_INDEX = -1;

    private static final int ZERO = 0;

    /**
     * Created lazily by getInstance. There is no locking, so the first call should come from one
     * thread.
     */
    private static MultiMediaPlaylist mMultiMediaPlaylist = null;

    /**
     * The music list containing the items.
     */
    private List<Music> mMusicList;

    /**
     * The unsupported music list containing the items.
     */
    private List<Music> mUnsupportedMusic;

    /**
     * True if the player shall be in full screen
     */
    private boolean mShowFullPlayer;

    /** Flag if shuffle option is on */
    private boolean mShuffleOn;

    /** Repeat option */
    private PlayListRepeatOptions mRepeatOptions;

    /** Object to the MultiMediaWrapper */
    private MultiMediaWrapper mMultiMediaWrapper;

    /** Object to Activity */
    private Activity mActivity;

    /** True if playlist correctly initialized */
    private boolean mIsInitialized;

    /** Stores the current playlist status */
    private PlayListStatus mPlayListStatus;

    /** Stores the current playing item index */
    private int mCurrentPlayingItemIndex;

    /** Stores the next playing item index */
    private int mNextItemIndex;

    /** Stores the Last played item index */
    private int mLastPlayedItemIndex;

    /** List which stores the activities that wanted for immediate call backs from Playlist */
    private List<Activity> mActivityList;

    /** Stores the current ID */
    private String id;

    /** Stores the current Name */
    private String name;

    /** MusicSortCategory object */
    private MusicSortCategory category;

    /** MusicSortCategory object */
    private MusicSortCategory mMusicSortCategory;

    /**
     * Provide the playlist instance
     *
     * @return the playlist instance
     */
    public static MultiMediaPlaylist getInstance(Activity activity) {
        Log.v(TAG, "MultiMediaPlaylist getInstance ENTRY");

        // Only the activity passed on the first call is kept. Later arguments are ignored, so
        // intents are always started from that first activity.
        if (mMultiMediaPlaylist == null) {
            mMultiMediaPlaylist = new MultiMediaPlaylist(activity);
        }
        return mMultiMediaPlaylist;
    }

    private MultiMediaPlaylist() {
        Log.v(TAG, "MultiMediaPlaylist ENTRY");
    }

    private MultiMediaPlaylist(Activity activity) {
        Log.v(TAG, "MultiMediaPlaylist ENTRY  Param1: " + activity.toString());
        mActivity = activity;
        mShuffleOn = false;
        mRepeatOptions = PlayListRepeatOptions.REPEAT_OFF;
        mIsInitialized = false;
        mPlayListStatus = PlayListStatus.UNKNOWN;
        mCurrentPlayingItemIndex = INVALID_INDEX;
        mLastPlayedItemIndex = INVALID_INDEX;
        mNextItemIndex = INVALID_INDEX;
        mActivityList = new ArrayList<>();
    }

    /**
     * Initialize the playlist. It allocates the lists for the playlist.
     *
     * @return true if the initialization was OK
     */
    public boolean init() {
        Log.v(TAG, "init ENTRY");

        boolean returnValue = true;

        // This wrapper is used by the control methods below. Until init runs, those methods do
        // nothing because mIsInitialized is false.
        mMultiMediaWrapper = SmartViewApplication.getInstance()
                .getMultiMediaWrapper();

        mMusicList = new ArrayList<>();
        mUnsupportedMusic = new ArrayList<>();
        // After this, renderer reports drive the queue: onRendererStopped is what moves playback
        // on to the next track.
        TVStateListener.getInstance().registerRenderingStatusListener(this);

        mIsInitialized = true;

        return returnValue;
    }

    /**
     * Deinitialize the playlist. It clears the lists of the playlist, moves the playlist status to
     * unknown.
     *
     * @return true if the deinitialization was OK
     */
    public boolean deinit() {
        Log.v(TAG, "deinit ENTRY");

        boolean returnValue = true;

        // Cleared first so the public play and control methods ignore calls from here on.
        mIsInitialized = false;

        TVStateListener.getInstance().unregisterRenderingStatusListener(this);

        mPlayListStatus = PlayListStatus.UNKNOWN;
        mCurrentPlayingItemIndex = INVALID_INDEX;
        mNextItemIndex = INVALID_INDEX;
        // Lists are cleared, not dropped, so getMusicList still returns an empty list. init must
        // have run before this, because the lists are created there.
        mMusicList.clear();
        mUnsupportedMusic.clear();

        return returnValue;
    }

    /**
     * Register for direct calls from MultiMediaPlaylist
     */
    public void registerForDirectCalls(Activity activity) {
        // Registering the same activity twice has no effect, so each activity gets one callback
        // per event.
        if (!mActivityList.contains(activity)) {
            mActivityList.add(activity);
            Log.d(TAG, "added");
        } else {
            Log.d(TAG, "Already added");
        }
    }

    /**
     * Deregister for direct calls from MultiMediaPlaylist
     */
    public void deRegisterForDirectCalls(Activity activity) {
        if (mActivityList.contains(activity)) {
            mActivityList.remove(activity);
            Log.d(TAG, "removed");
        } else {
            Log.d(TAG, "Not added");
        }
    }

    /**
     * Send the results to the callers
     *
     * @param event the message passed to each registered activity
     */
    private void sendDirectResults(final DirectCallMessage event) {
        // Every registered activity must be a BaseActivity. Any other type fails the cast here.
        for (Activity activity : mActivityList) {
            ((BaseActivity) activity).handleDirectCall(event);
        }
    }

    /**
     * Create a music playlist from the parsed music files. It clears the existing music list and
     * reinitializes it with the newly received music list.
     *
     * @param musicList, the music list to be set
     */
    public void setMusicPlaylist(List<Music> musicList) {
        Log.v(TAG, "setMusicPlaylist ENTRY");

        // Before init, or after deinit, the call is ignored and the previous contents stay.
        if (mIsInitialized) {

            /* Clear the UnSupported Music List mUnsupportedMusic */
            mUnsupportedMusic.clear();

            /* Clear the Music List mMusicList */
            mMusicList.clear();

            /* Here we are copying the list and not
             * overwriting it
             */
            mMusicList.addAll(musicList);
        }
    }

    /**
     * Return the music list
     *
     * @return the music list
     */
    public List<Music> getMusicList() {
        // This returns the live list, so callers see later clears and refills.
        return mMusicList;
    }

    /**
     * This method is called on user actions for playing items from the list.
     *
     * It sets the index for the next item to be played and calls the
     * #playMedia()
     *
     * @param position, the order number for the item to be played
     */
    public void playMediaList(int position) {
        Log.v(TAG, "playMediaList ENTRY");

        if (mIsInitialized) {
            // The position is not checked here. playMedia reads it when its thread runs.
            mNextItemIndex = position;

            playMedia();
        }
    }

    /**
     * This method is called on user actions for playing items from the list.
     *
     * It sets the index for the next item to be played and calls the
     * #playMedia()
     *
     * @param position, the order number for the item to be played
     * @param isPlayerFullScreen, true to open the full player once the item is sent
     */
    public void playMediaList(int position, boolean isPlayerFullScreen) {
        Log.v(TAG, "playMediaList ENTRY");

        if (mIsInitialized) {
            // This is a one-shot flag: it is reset after the first successful send.
            mShowFullPlayer = isPlayerFullScreen;
            mNextItemIndex = position;
            playMedia();
        }
    }

    /**
     * This method is called on user actions for playing the previous item in the list.
     *
     * It sets the index for the next item to be played
     * and calls the playMedia()
     */
    public boolean playPreviousItem() {
        Log.v(TAG, "playPreviousItem ENTRY");

        boolean returnValue = false;

        if (mIsInitialized) {
            // This moves mNextItemIndex even when it returns false. In that case the index is
            // clamped to 0.
            boolean canPrevious = previousItemId();
            if (canPrevious) {
                playMedia();
                returnValue = true;
            } else {
                Log.d(TAG, "playPreviousItem did not play previous song");
            }
        }

        return returnValue;
    }

    /**
     * This method is called on user actions for playing the next item in the list.
     *
     * It sets the index for the next item to be played
     * and calls the playMedia()
     */
    public boolean playNextItem() {
        Log.v(TAG, "playNextItem ENTRY");

        boolean returnValue = false;

        if (mIsInitialized) {
            // This moves mNextItemIndex even when it returns false. In that case the index is
            // clamped to the last item.
            boolean nextItemReturn = nextItemId();
            if (nextItemReturn) {
                playMedia();
                returnValue = true;
            } else {
                Log.d(TAG, "playNextItem did not play next song");
            }
        }

        return returnValue;
    }

    /**
     * This method is called on user actions for resume of the item.
     */
    public void resumeItem() {
        Log.v(TAG, "resumeItem ENTRY");

        if (mIsInitialized) {
            mMultiMediaWrapper
                    .resumeItem(new MultiMediaControlHandler<Boolean>() {
                        @Override
                        public void onResult(Boolean aBoolean) {
                            Log.i(TAG, "resumeItem onResult aBoolean " + aBoolean);
                        }
                    });
        }
    }

    /**
     * This method is called on user actions for pause of the item which is playing.
     */
    public void pauseItem() {
        Log.d(TAG, "pauseItem ENTRY");

        if (mIsInitialized) {
            mMultiMediaWrapper
                    .pauseItem(new MultiMediaControlHandler<Boolean>() {
                        @Override
                        public void onResult(Boolean aBoolean) {
                            Log.i(TAG, "pauseItem onResult aBoolean " + aBoolean);
                        }
                    });
        }
    }

    /**
     * This method is called on user actions for stop of the item.
     */
    public void stopItem() {
        Log.v(TAG, "stopItem ENTRY");

        // The playlist status is left unchanged. If it is still PLAYING or PAUSED, the renderer's
        // stop report makes onRendererStopped advance to the next track.
        if (mIsInitialized) {
            mMultiMediaWrapper
                    .stopItem(new MultiMediaControlHandler<Boolean>() {
                        @Override
                        public void onResult(Boolean aBoolean) {
                            Log.i(TAG, "stopItem onResult aBoolean " + aBoolean);
                        }
                    });
        }
    }

    /**
     * Stops the rendering if the playlist is playing or paused.
     */
    public void stopPlaylistRendering() {
        Log.v(TAG, "stopPlaylistRendering ENTRY");

        if (mIsInitialized) {
            // The status is set before the stop request, so the stop report that follows finds
            // STOPPED and does not start the next track.
            if ((mPlayListStatus == PlayListStatus.PLAYING) || (mPlayListStatus == PlayListStatus.PAUSED)) {
                mPlayListStatus = PlayListStatus.STOPPED;
                mMultiMediaWrapper
                        .stopItem(new MultiMediaControlHandler<Boolean>() {
                            @Override
                            public void onResult(Boolean aBoolean) {
                                Log.i(TAG, "stopItem onResult aBoolean " + aBoolean);
                            }
                        });
            }
        }
    }

    /**
     * This method plays the one item at a time from the list.
     */
    private void playMedia() {
        Log.v(TAG, "playMedia ENTRY");

        // This covers calls made before init, such as from renderer callbacks.
        if (mMultiMediaWrapper == null) {
            mMultiMediaWrapper = MultiMediaWrapper.getInstance();
        }

        // The send runs off the calling thread. The index is taken when playMedia is called,
        // not when the runnable runs.
        final int itemIndex = mNextItemIndex;
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (itemIndex < 0 || itemIndex >= mMusicList.size()) {
                    /* Index is outside the list, move on to the next item */
                    if (!mMusicList.isEmpty()) {
                        playNextItem();
                    }
                } else {
                    // Items are always sent in QUEUE_MODE. onRendererPlaying only tracks
                    // queue-mode audio as part of this playlist.
                    final MediaItem mediaItem = new MediaItem(mMusicList.get(itemIndex),
                            MediaItem.PlayMode.QUEUE_MODE);

                    mMultiMediaWrapper.sendMedia(mediaItem, new PlayLocalMediaHandler(mediaItem, mActivity, null) {

                                @Override
                                public void onResult(PlayMediaResult result) {
                                    super.onResult(result);

                                    if (result.isSuccess()) {
                                        Log.i(TAG, "playMedia onResult Media sent success");

                                        // Cleared before opening, so later automatic advances do
                                        // not reopen the full player.
                                        if (mShowFullPlayer) {
                                            mShowFullPlayer = false;
                                            openPlayAllScreen((Music) mediaItem.getMedia());
                                        }
                                        // Registered activities are told on every successful send,
                                        // including automatic advances.
                                        sendDirectResults(DirectCallMessage.SHOW_MINI_PLAYER_REMOTE);
                                    } else {
                                        Log.w(TAG, "Media sent failure " + result.getActionErrorCode());
                                        switch (result.getActionErrorCode()) {
                                            // For 25 and 704, the item saved as unsupported comes
                                            // from RenderedMediaInfo, not from the mediaItem sent
                                            // here. Playback then skips ahead.
                                            case 25:
                                            case 704:
                                                // Save the unsupported Item
                                                final MediaItem mediaItemToRender = RenderedMediaInfo
                                                        .getInstance().getMediaItemToRender();
                                                if (mediaItemToRender != null
                                                        && mediaItemToRender.getMedia() instanceof Music) {
                                                    Music music = (Music) mediaItemToRender.getMedia();
                                                    addUnsupportedItem(music);
                                                }
                                                playNextItem();
                                                break;
                                            // 702 skips ahead without marking the item.
                                            case 702:
                                                playNextItem();
                                                break;
                                            // Setting UNKNOWN means a later renderer stop does not
                                            // advance the queue.
                                            case 705:
                                                mPlayListStatus = PlayListStatus.UNKNOWN;
                                                Log.w(TAG, "mPlayListStatus set to PlayListStatus.UNKNOWN");
                                                break;
                                            case 1000:
                                                mPlayListStatus = PlayListStatus.UNKNOWN;
                                                Log.w(TAG, "mPlayListStatus set to PlayListStatus.UNKNOWN");
                                                break;
                                            // These codes are only logged. Status and indices are
                                            // left as they were.
                                            case 1001:
                                            case 1002:
                                                Log.w(TAG, "ACTION_ERROR_ADDTOQUEUE_FAILED or ACTION_ERROR_GET_TWONKY_BOOKMARK_FAILED");
                                                break;
                                            default:
                                                Log.w(TAG, "Not handled case " + result.getActionErrorCode());
                                                break;

                                        }
                                    }
                                }
                            }
                    );
                }
            }
        }).start();
    }

    /**
     * Opens the Play All Screen Activity when playing songs.
     *
     * @param music the music item that is being played
     */
    private void openPlayAllScreen(Music music) {
        Log.v(TAG, "openPlayAllScreen ENTRY music " + music.getTitle());

        Log.d(TAG, "openPlayAllScreen " + id + " " + name + " " + category);

        Log.d(TAG,"openPlayAllScreen mMusicList " + ((mMusicList.size() > 0)? mMusicList.get(0).getName(): "No music in mMusicList"));

        // The intent is started from the activity kept by getInstance.
        Intent intent = new Intent(mActivity, PlayAllMusicActivity.class);
        intent.putExtra(MediaPlayAllMusicFragment.IS_PLAYALL, false);

        /*
         * Pass the index of the currently playing music object
         */
        if (mMusicList.contains(music)) {
            int mCurrentPlayingItemIndex = mMusicList.indexOf(music);
            Log.d(TAG,"openPlayAllScreen mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex);
            intent.putExtra(MediaPlayAllMusicFragment.PLAYING_INDEX, mCurrentPlayingItemIndex);
        }

        // Each known category passes the same three extras: category, id and name. Any other
        // value, including null, passes none of them, only IS_PLAYALL and the playing index.
        if (category == MusicSortCategory.ALBUMS) {
            intent.putExtra(MediaPlayAllMusicFragment.CATEGORY, MusicSortCategory.ALBUMS);
            intent.putExtra(MediaPlayAllMusicFragment.ID, id);
            intent.putExtra(MediaPlayAllMusicFragment.NAME, name);

            Log.d(TAG,"openPlayAllScreen ALBUMS Album id " + id + " Album Name " + name);
        } else if (category == MusicSortCategory.ARTISTS) {
            intent.putExtra(MediaPlayAllMusicFragment.CATEGORY, MusicSortCategory.ARTISTS);
            intent.putExtra(MediaPlayAllMusicFragment.ID, id);
            intent.putExtra(MediaPlayAllMusicFragment.NAME, name);

            Log.d(TAG,"openPlayAllScreen ARTISTS Artist id " +  id + " Artist name " + name);
        } else if (category == MusicSortCategory.GENRES) {
            intent.putExtra(MediaPlayAllMusicFragment.CATEGORY, MusicSortCategory.GENRES);
            intent.putExtra(MediaPlayAllMusicFragment.ID, id);
            intent.putExtra(MediaPlayAllMusicFragment.NAME, name);

            Log.d(TAG,"openPlayAllScreen GENRES id "+ id  + " name " + name);
        } else if (category == MusicSortCategory.PLAYLISTS) {
            intent.putExtra(MediaPlayAllMusicFragment.CATEGORY, MusicSortCategory.PLAYLISTS);
            intent.putExtra(MediaPlayAllMusicFragment.ID, id);
            intent.putExtra(MediaPlayAllMusicFragment.NAME, name);

            Log.d(TAG,"openPlayAllScreen PLAYLISTS id " +  id + " name " + name);
        } else if (category == MusicSortCategory.SONGS) {
            intent.putExtra(MediaPlayAllMusicFragment.CATEGORY, MusicSortCategory.SONGS);
            intent.putExtra(MediaPlayAllMusicFragment.ID, id);
            intent.putExtra(MediaPlayAllMusicFragment.NAME, name);

            Log.d(TAG,"openPlayAllScreen SONGS id " +  id  + " name " + name);
        } else {
            Log.w(TAG, "openPlayAllScreen Unhandled Category");
        }

        mActivity.startActivity(intent);

        Log.v(TAG, "openPlayAllScreen EXIT");
    }

    /**
     * The method moves the next item index forward in the list.
     *
     * @return true if there is a next item to be played
     */
    private boolean nextItemId() {
        Log.v(TAG, "nextItemId ENTRY mNextItemIndex " + mNextItemIndex);

        boolean nextPlay = true;

        int totalItems = mMusicList.size();

        // Example with 5 items: index 4 becomes 5, which equals the size. With REPEAT_ALL or
        // shuffle on, it wraps to 0. Otherwise it stays at 4 and the method returns false.
        mNextItemIndex++;

        if(mNextItemIndex >= totalItems) {
            // Shuffle does not reorder anything here. It only makes the end of the list wrap, the
            // same as REPEAT_ALL.
            if((mRepeatOptions == PlayListRepeatOptions.REPEAT_ALL) || (mShuffleOn)) {
                mNextItemIndex = ZERO;
            } else {
                // With an empty list this sets the index to -1 and returns false.
                mNextItemIndex = totalItems - 1; // So that next time when used presses next we will be in good state.
                nextPlay = false;
            }
        }

        Log.v(TAG, "nextItemId EXIT mNextItemIndex " + mNextItemIndex);

        return nextPlay;
    }

    /**
     * The method moves the next item index backward in the list.
     *
     * @return true if there is a previous item to be played
     */
    private boolean previousItemId() {
        Log.v(TAG, "previousItemId ENTRY mNextItemIndex " + mNextItemIndex);

        boolean previousPlay = true;

        int totalItems = mMusicList.size();

        // Example with 5 items: index 0 becomes -1. With REPEAT_ALL or shuffle on, it wraps to 4.
        // Otherwise it stays at 0 and the method returns false.
        mNextItemIndex--;

        if(mNextItemIndex == INVALID_INDEX) {
            // Shuffle only affects wrapping at the start of the list. It does not change the
            // order.
            if((mRepeatOptions == PlayListRepeatOptions.REPEAT_ALL) || (mShuffleOn)) {
                mNextItemIndex = totalItems-1;
            } else {
                mNextItemIndex = ZERO; // So that next time when used presses previous we will be in good state.
                previousPlay = false;
            }
        }

        Log.v(TAG, "previousItemId EXIT mNextItemIndex " + mNextItemIndex +
                " mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex);

        return previousPlay;
    }

    /**
     * This is called when the renderer reports play status.
     * Note: We have to check if this music is present in the Music List, if not we need to retrieve the music
     * from the item sent for rendering.
     *
     * @param media the media being played
     */
    @Override
    public void onRendererPlaying(Media media) {

        Log.v(TAG, "onRendererPlaying ENTRY mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex
                 + " mNextItemIndex " + mNextItemIndex);

        Log.i(TAG, "onRendererPlaying media " + media.getName());

        Log.i(TAG,"onRendererPlaying mMusicList " + ((mMusicList.size() > 0)? mMusicList.get(0).getName(): "No music in mMusicList"));

        // Precondition: a now-rendering item must be set, because it is dereferenced without a
        // null check.
        MediaItem currentPlayingMediaItem = RenderedMediaInfo.getInstance().
                getNowRenderingMediaItem();

        // Only queue-mode audio counts as playlist playback. Anything else goes to the else
        // branch.
        if ((currentPlayingMediaItem.getPlayMode() == MediaItem.PlayMode.QUEUE_MODE)
                && (currentPlayingMediaItem.getMedia().getType() == MediaType.AUDIO)) {
            if (mMusicList.contains(currentPlayingMediaItem.getMedia())) {
                Log.d(TAG,"onRendererPlaying mMusicList contains " + currentPlayingMediaItem.getMedia().getName());
                mPlayListStatus = PlayListStatus.PLAYING;
                // The current index is only updated for tracks found in the list.
                mCurrentPlayingItemIndex = mMusicList.indexOf(currentPlayingMediaItem.getMedia());
            } else {
                Log.d(TAG,"onRendererPlaying mMusicList DOES NOT contains " + currentPlayingMediaItem.getMedia().getName());
                /* Fall back to the item that was sent for rendering */
                MediaItem mediaItemToRender = RenderedMediaInfo.getInstance().getMediaItemToRender();
                RenderedMediaInfo.getInstance().setNowRenderingMediaItem(mediaItemToRender);
                // If the sent item is also missing from the list, status and index stay as they
                // were.
                if (mMusicList.contains(mediaItemToRender.getMedia())) {
                    Log.d(TAG, "onRendererPlaying mMusicList contains " + mediaItemToRender.getMedia().getName());
                    mPlayListStatus = PlayListStatus.PLAYING;
                    mCurrentPlayingItemIndex = mMusicList.indexOf(mediaItemToRender.getMedia());
                }
                // The full player's now-playing item is switched to the sent item even when it is
                // not in the list.
                MultiMediaWrapper.getInstance().setNowPlayingItemForceFull(mediaItemToRender.getMedia());
            }
        } else {
            // to record when player is going from playList to another media type
            Log.i(TAG, "onRendererPlaying MediaType " + currentPlayingMediaItem.getMedia().getType());
            // UNKNOWN is left alone. Any other state becomes STOPPED, so a later renderer stop
            // does not advance the queue.
            if(mPlayListStatus != PlayListStatus.UNKNOWN) {
                mPlayListStatus = PlayListStatus.STOPPED;
            }
        }


        Log.v(TAG, "onRendererPlaying EXIT mCurrentPlayingItemIndex " +
                mCurrentPlayingItemIndex + " Media title " + currentPlayingMediaItem.getMedia().getTitle());
    }

    /**
     * This is called when the AV renderer reports stopped status.
     */
    @Override
    public void onRendererStopped() {
        Log.v(TAG, "onRendererStopped ENTRY");
        Log.d(TAG, "mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex);

        MediaItem mediaItem = RenderedMediaInfo.getInstance().
                getNowRenderingMediaItem();

        // With no now-rendering item, the status check below still decides whether to advance.
        if(mediaItem != null) {
            MediaType mediaType = mediaItem.getMedia().getType();
            // Stops of non-audio media never move the music queue.
            if (mediaType != MediaType.AUDIO) {
                Log.d(TAG, "onRendererStopped mediatype is " + mediaType);
                Log.v(TAG, "onRendererStopped EXIT");
                return;
            }
        }

        // if the playlist was playing or paused, move on to the next item
        if ((PlayListStatus.PLAYING == mPlayListStatus) || (PlayListStatus.PAUSED == mPlayListStatus)) {
            boolean nextItemReturn = nextItemId();
            if (nextItemReturn) {
                // The current index stays INVALID until onRendererPlaying reports the new track.
                playMedia();
                mCurrentPlayingItemIndex = INVALID_INDEX;
            } else {
                // At the end of the list without wrap, UNKNOWN keeps further stop reports from
                // advancing.
                mPlayListStatus = PlayListStatus.UNKNOWN;
                Log.d(TAG, "onRendererStopped did not play next song. mPlayListStatus " + mPlayListStatus);
            }
        }

        Log.v(TAG, "onRendererStopped EXIT");
    }

    /**
     * This is called when the AV renderer reports paused status.
     */
    @Override
    public void onRendererPaused() {
        Log.v(TAG, "onRendererPaused ENTRY");

        // PAUSED still lets a later renderer stop advance to the next track.
        mPlayListStatus = PlayListStatus.PAUSED;
    }

    /**
     * This is called when the AV renderer reports resumed status.
     */
    @Override
    public void onRendererResumed() {
        Log.v(TAG, "onRendererResumed ENTRY");

        mPlayListStatus = PlayListStatus.PLAYING;
    }

    /**
     * Modifying the Playlist status
     */
    @Override
    public void onMediaRendererOtherDevice() {
        Log.v(TAG, "onMediaRendererOtherDevice ENTRY");

        // Set unconditionally. STOPPED keeps stop reports from advancing the queue.
        mPlayListStatus = PlayListStatus.STOPPED;

        Log.v(TAG, "onMediaRendererOtherDevice EXIT");
    }

    /**
     * To handle the IRTV stop event modifying the Playlist status
     */
    @Override
    public void onRendererExitTVIR() {
        Log.v(TAG, "onRendererExitTVIR ENTRY");

        // UNKNOWN and STOPPED are left as they are. Only an active playlist is marked STOPPED.
        if (PlayListStatus.PLAYING == mPlayListStatus || PlayListStatus.PAUSED == mPlayListStatus) {
            mPlayListStatus = PlayListStatus.STOPPED;
        }

        Log.v(TAG, "onRendererExitTVIR EXIT");
    }

    @Override
    public void mediaRenderingProgress(String currentProgress, String totalDuration) {
        // Do nothing
    }

    /**
     * To handle the IRTV Volume change
     */
    @Override
    public void onRendererVolumeChanged() {
        Log.d(TAG, "onRendererVolumeChanged ENTRY");
        // do nothing
    }

    /**
     * This method returns the current playing item index
     * @return mCurrentPlayingItemIndex - current playing item index
     */
    public int getCurrentPlayingItemIndex() {
        return  mCurrentPlayingItemIndex;
    }

    /**
     * This method returns the current play list status
     * @return mPlayListStatus - the current play list status
     */
    public PlayListStatus getPlayListStatus() {
        return mPlayListStatus;
    }

    /**
     * This method returns whether shuffle is on or not
     *
     * @return true if shuffle is on, else false
     */
    public boolean isShuffleOn() {
        return mShuffleOn;
    }

    /**
     * This method sets the shuffle ON / OFF for the shuffle option.
     * */
    public void setShuffleOn(boolean shuffleOn) {
        mShuffleOn = shuffleOn;
    }

    /**
     * This method returns different states of repeat like OFF/ALL/SINGLE
     * @return mRepeatOptions
     */
    public PlayListRepeatOptions getRepeatOptions() {
        return mRepeatOptions;
    }

    /**
     * This method sets the repeat option for the playlist
     * @param repeatON - true when repeat need to be enabled
     */
    public void setRepeatOptions(boolean repeatON) {
        Log.i(TAG, "setRepeatOptions ENTRY repeatON " + repeatON);
        if(repeatON) {
            // REPEAT_SINGLE is never set here. Any value other than REPEAT_ALL leaves the end of
            // the list without wrap.
            mRepeatOptions = PlayListRepeatOptions.REPEAT_ALL;
        } else {
            mRepeatOptions = PlayListRepeatOptions.REPEAT_OFF;
        }
        Log.i(TAG, "setRepeatOptions EXIT mRepeatOptions " + mRepeatOptions);
    }

    /**
     * Create a music playlist from the updated Queue. It clears the existing music list and
     * reinitializes it with the updated queue list.
     * Also update the mCurrentPlayingItemIndex value accordingly.
     *
     * @param musicList, the music list to be updated
     */
    public void updateMusicPlaylist(List<Music> musicList) {
        Log.v(TAG, "updateMusicPlaylist ENTRY");

        Log.d(TAG,"mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex + " mShuffleOn " + mShuffleOn);

        // With no known playing track, the list is not replaced at all.
        if (mCurrentPlayingItemIndex == INVALID_INDEX) {
            Log.w(TAG, "mCurrentPlayingItemIndex is -1");
            Log.v(TAG, "updateMusicPlaylist EXIT");
            return;
        }

        // The playing track is captured before the clear, so it can be found again in the new
        // list.
        Music currentPlayingMusic = mMusicList.get(mCurrentPlayingItemIndex);

        mMusicList.clear();
        mMusicList.addAll(musicList);

        // This gives INVALID_INDEX if the playing track is not in the new list.
        mCurrentPlayingItemIndex = mMusicList.indexOf(currentPlayingMusic);
        // Next is aligned with current, so the next step moves from the playing track's new
        // position.
        mNextItemIndex = mCurrentPlayingItemIndex;

        Log.d(TAG,"After update mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex);

        Log.v(TAG, "updateMusicPlaylist EXIT");
    }

    /**
     * This method add the unsupported item to the List.
     */
    public void addUnsupportedItem(Music item) {
        // Duplicates are not checked. The same track can be added more than once.
        mUnsupportedMusic.add(item);
    }

    /**
     * This method checks if the item is unsupported
     *
     * @param item the music item to check
     * @return true if the item was marked as unsupported
     */
    public boolean isUnsupportedContent(Music item) {
        // This is cleared by setMusicPlaylist and deinit, so marks last only for the current list.
        return mUnsupportedMusic.contains(item);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MusicSortCategory getCategory() {
        return category;
    }

    /**
     * This is read by openPlayAllScreen to choose the extras it sends.
     */
    public void setCategory(MusicSortCategory category) {
        this.category = category;
    }
}
