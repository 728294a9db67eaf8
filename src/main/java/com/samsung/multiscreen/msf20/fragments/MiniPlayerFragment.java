/*
 * Shows a compact player for audio being rendered on the TV: title, artist, elapsed and remaining
 * time, a seek bar and a play/pause button. The fragment registers with TVStateListener in
 * onCreate and unregisters in onDestroy. Between those calls, renderer callbacks are posted to the
 * UI thread with runOnUiThread before any view is touched. The seek bar works in whole seconds,
 * while media durations and seek targets are in milliseconds. mIsPlaying is changed only through
 * togglePlayPauseImage, and it decides whether a tap resumes or pauses. The fragment switches the
 * host activity's music bar and mini remote between visible and invisible, and a tap on the title
 * opens PlayAllMusicActivity for the current category.
 */
package com.samsung.multiscreen.msf20.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.pv.twonky.mediacontrol.RendererStatus;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.activities.PlayAllMusicActivity;
import com.samsung.multiscreen.msf20.fragments.Media.MediaPlayAllMusicFragment;
import com.samsung.multiscreen.msf20.multimedia.RenderedMediaInfo;
import com.samsung.multiscreen.msf20.multimedia.RenderingStatusListener;
import com.samsung.multiscreen.msf20.multimedia.queue.MediaItem;
import com.samsung.multiscreen.msf20.multimedia.queue.MultiMediaPlaylist;
import com.samsung.multiscreen.msf20.multimedia.queue.PlayListStatus;
import com.samsung.multiscreen.msf20.multimedia.sdk.MultiMediaWrapper;
import com.samsung.multiscreen.msf20.multimedia.sdk.TVStateListener;
import com.samsung.multiscreen.msf20.multimedia.sort.MusicSortCategory;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.model.util.MusicUtil;

import java.text.Normalizer;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class that handles draw of music progress and music progress operates like mini remote
 */

public class MiniPlayerFragment extends Fragment implements View.OnClickListener, RenderingStatusListener {

  private static final String TAG = MiniPlayerFragment.class.getSimpleName();

  private ImageView mPlayPause;
  private TextView400 mCurrentTime;
  /**
   * Bound to the view with id txt_music_current_time, but it shows the remaining time, while
   * mCurrentTime (bound to txt_music_total_time) shows the elapsed time.
   */
  private TextView400 mLeftTime;
  private TextView600 mMusicTitle;
  private TextView400 mMusicDiscription;
  private SeekBar mMediaProgress;
  /**
   * This view and mMiniRemoteControl belong to the host activity's layout, not this fragment's, so
   * they are looked up through getActivity() in onCreateView.
   */
  private View miniPlayerMusicProgress;
  private View mMiniRemoteControl;

  private MultiMediaWrapper mMultiMediaWrapper;
  /**
   * Set only in togglePlayPauseImage. It reflects the last confirmed or reported renderer state,
   * not the tap itself.
   */
  private boolean mIsPlaying;
  /**
   * Taken from the application in onCreate and read in onRendererStopped. setCurrentMediaInPlayAll
   * reads its own copy instead.
   */
  private MultiMediaPlaylist mMultiMediaPlaylist;
  private RelativeLayout music_mini_player_text_relative_layout;
  private RelativeLayout mMiniPlayerLayout;
  /**
   * Only onStopTrackingTouch acts, so a seek is sent once per drag, not for every progress step.
   */
  SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
      // empty implementation
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

      Log.d(TAG, "seek onProgressChanged progress : " + progress);
    }

    // Converts the seconds-based progress back to milliseconds. For a duration of "200000",
    // maxSeekBar is 200 and progress 50 gives a fraction of 0.25, so seekTime is 50000 and
    // timeLeft is 150000. The division to seconds is on longs, so a duration of 200500 also gives
    // 200.
    public void onStopTrackingTouch(SeekBar seekBar) {

      int progressValue = seekBar.getProgress();

      Log.d(TAG, "seek onStopTrackingTouch progress : " + seekBar.getProgress());

      MediaItem mediaItems = RenderedMediaInfo.getInstance().getNowRenderingMediaItem();

      if (mediaItems != null) {

        Media media = mediaItems.getMedia();

        // The media duration must be a numeric millisecond string here; as in updateMiniPlayerUI
        // an empty or missing duration is skipped.
        if (TextUtils.isEmpty(media.getDuration())) {
          return;
        }
        long mediaDuration = Long.parseLong(media.getDuration());

        float maxSeekBar = mediaDuration / DateUtils.SECOND_IN_MILLIS;

        float progressInPercentage = progressValue / maxSeekBar;

        final long seekTime = (long) (mediaDuration * progressInPercentage);

        final long timeLeft = mediaDuration - seekTime;

        Log.d(TAG, "seek onStopTrackingTouch progress media seekTime : " + seekTime);

        // Labels are updated before the renderer answers, so they show the target position even if
        // the seek fails. Each keeps the text after its first three characters, the same shape as
        // the "00:00" reset in updateMiniPlayerUI.
        mCurrentTime.setText(Util.millisIntoDurationString(seekTime).substring(3));
        mLeftTime.setText(Util.millisIntoDurationString(timeLeft).substring(3));

        // The seek result is only logged. Later mediaRenderingProgress callbacks overwrite the
        // labels and the bar with what the renderer reports.
        mMultiMediaWrapper.seekItem(new MultiMediaControlHandler<Boolean>() {

          @Override
          public void onResult(Boolean aBoolean) {

            Log.i(TAG, "seek seekItem onResult aBoolean " + aBoolean);

          }
        }, seekTime);
      }
    }
  };

  /**
   * Fragments are recreated by the framework through a public no-argument constructor, so this
   * must stay.
   */
  public MiniPlayerFragment() {
  }

  /**
   * Takes no arguments and sets no Bundle; all state comes from application singletons at runtime.
   */
  public static MiniPlayerFragment newInstance() {
    MiniPlayerFragment fragment = new MiniPlayerFragment();

    return fragment;
  }

  /**
   * Registration here pairs with the unregister in onDestroy, so callbacks can arrive while no
   * view exists yet or after onDestroyView.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    mMultiMediaWrapper = SmartViewApplication.getInstance().getMultiMediaWrapper();

    mMultiMediaPlaylist = SmartViewApplication.getInstance().getMultiMediaPlaylist();

    // register listener to receive callback for TV status
    TVStateListener.getInstance().registerRenderingStatusListener(this);
  }

  /**
   * Refreshes the UI from the item currently rendering, so the bar is correct after returning to
   * the screen. Non-audio items leave the views untouched.
   */
  @Override
  public void onStart() {
    super.onStart();

    MediaItem mediaItems = RenderedMediaInfo.getInstance().getNowRenderingMediaItem();

    if ((mediaItems != null) && (mediaItems.getMedia().getType() == MediaType.AUDIO)) {

      Media media = mediaItems.getMedia();

      setMiniPlayer(media);
    }
  }

  /**
   * The layout is inflated without a parent, so its root layout parameters are not applied from a
   * container. The host activity must already have set its content view, because mini_player_music
   * and mini_player are found there.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    mMiniPlayerLayout = (RelativeLayout) inflater.inflate(R.layout.mini_player_music_progress, null);

    mMiniPlayerLayout.findViewById(R.id.fl_music_mini_player_pull_up).setOnClickListener(this);
    mPlayPause = (ImageView) mMiniPlayerLayout.findViewById(R.id.img_music_play_pause);
    mPlayPause.setOnClickListener(this);

    mCurrentTime = (TextView400) mMiniPlayerLayout.findViewById(R.id.txt_music_total_time);
    mLeftTime = (TextView400) mMiniPlayerLayout.findViewById(R.id.txt_music_current_time);
    mMusicTitle = (TextView600) mMiniPlayerLayout.findViewById(R.id.txt_music_title);
    mMusicDiscription = (TextView400) mMiniPlayerLayout.findViewById(R.id.txt_music_discription);
    mMediaProgress = (SeekBar) mMiniPlayerLayout.findViewById(R.id.seekbar_music);
    mMediaProgress.setOnSeekBarChangeListener(seekBarChangeListener);

    // Root of mini player
    miniPlayerMusicProgress = getActivity().findViewById(R.id.mini_player_music);
    mMiniRemoteControl = getActivity().findViewById(R.id.mini_player);

    music_mini_player_text_relative_layout = (RelativeLayout) mMiniPlayerLayout
        .findViewById(R.id.music_mini_player_text_relative_layout);

    music_mini_player_text_relative_layout.setOnClickListener(this);

    return mMiniPlayerLayout;

  }

  /**
   * The pull-up control and the text area both open the full player. The button toggles between
   * resume and pause.
   */
  @Override
  public void onClick(View v) {

    switch (v.getId()) {
      case R.id.fl_music_mini_player_pull_up:
      case R.id.music_mini_player_text_relative_layout:
        // pull up
        Log.d(TAG, "Remote arrow up is pressed");
        MediaItem mediaItems = RenderedMediaInfo.getInstance().getNowRenderingMediaItem();

        if ((mediaItems != null) && (mediaItems.getMedia().getType() == MediaType.AUDIO)) {

          setCurrentMediaInPlayAll((Music) mediaItems.getMedia());
        }

        break;

      case R.id.img_music_play_pause:

        // play pause
        Log.d(TAG, "Play pause is pressed mIsPlaying : " + mIsPlaying);
        // The icon changes only when the wrapper reports success. A failed call leaves mIsPlaying
        // as it was, so the next tap tries the same action again.
        if (!mIsPlaying) {
          mMultiMediaWrapper.resumeItem(new MultiMediaControlHandler<Boolean>() {

            @Override
            public void onResult(Boolean aBoolean) {

              Log.i(TAG, "resumeItem onResult aBoolean " + aBoolean);

              if (aBoolean) {

                togglePlayPauseImage(true);
              }

            }
          });

        } else {
          mMultiMediaWrapper.pauseItem(new MultiMediaControlHandler<Boolean>() {

            @Override
            public void onResult(Boolean aBoolean) {

              Log.i(TAG, "pauseItem onResult aBoolean " + aBoolean);

              if (aBoolean) {
                togglePlayPauseImage(false);
              }
            }
          });

        }


        break;

    }
  }

  /**
   * Rebuilds the track list of the playlist's category from the content resolver and finds the
   * tapped track's position in it. If that fails, it uses the item queued to render. It then
   * starts PlayAllMusicActivity with the category, id and name. If the application's playlist is
   * null, nothing is started.
   */
  private void setCurrentMediaInPlayAll(Music media) {
    Log.v(TAG, "setCurrentMediaInPlayAll ENTRY music " + media.getTitle());

    SmartViewApplication smartViewApplication = (SmartViewApplication) getActivity().getApplication();
    // Shadows the field and is read fresh from the application on each tap.
    MultiMediaPlaylist mMultiMediaPlaylist = smartViewApplication.getMultiMediaPlaylist();

    if (mMultiMediaPlaylist != null) {
      String categoryId = mMultiMediaPlaylist.getId();
      String categoryName = mMultiMediaPlaylist.getName();
      MusicSortCategory category = mMultiMediaPlaylist.getCategory();

      Log.d(TAG, "setCurrentMediaInPlayAll " + categoryId + " " + categoryName + " " + category);

      int mCurrentPlayingItemIndex;

      List<Music> musicList = null;

      // Each category has its own loader and order (albums and genres by title, artists by album
      // id). SONGS loads all tracks and ignores categoryId. An unmatched category leaves musicList
      // null.
      if (category == MusicSortCategory.ALBUMS) {

        musicList = MusicUtil.getAlbumMusicOrderedByTitle(getActivity().getContentResolver(), categoryId);

      } else if (category == MusicSortCategory.ARTISTS) {

        musicList = MusicUtil.getArtistMusicOrderedByAlbumId(getActivity().getContentResolver(), categoryId);

      } else if (category == MusicSortCategory.GENRES) {

        musicList = MusicUtil.getGenreSongsOrderedByTitle(getActivity().getContentResolver(), categoryId);

      } else if (category == MusicSortCategory.PLAYLISTS) {

        musicList = MusicUtil.getPlaylistByID(getActivity().getContentResolver(), categoryId);
      } else if (category == MusicSortCategory.SONGS) {

        musicList = MusicUtil.getMusicTracksOrderedByTitle(getActivity().getContentResolver());
      }

      Log.d(
          TAG,
          "setCurrentMediaInPlayAll musicList "
              + ((musicList != null && musicList.size() > 0) ? musicList.get(0).getName() : "No music in musicList"));

      Intent mPlayingIntent = new Intent(getActivity(), PlayAllMusicActivity.class);

      // IS_PLAYALL is false, so the activity is opened on the current track rather than asked to
      // start playing the whole list.
      mPlayingIntent.putExtra(MediaPlayAllMusicFragment.IS_PLAYALL, false);

      MediaItem renderingMediaItem = RenderedMediaInfo.getInstance().getMediaItemToRender();

      Media renderingmedia = null;

      if (renderingMediaItem != null) {
        renderingmedia = renderingMediaItem.getMedia();
      }

      // contains and indexOf rely on Music equality. If neither this media nor the queued media is
      // found, PLAYING_INDEX is left out of the intent.
      if (musicList != null && musicList.contains(media)) {

        mCurrentPlayingItemIndex = musicList.indexOf(media);

        Log.d(TAG, "setCurrentMediaInPlayAll mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex);

        mPlayingIntent.putExtra(MediaPlayAllMusicFragment.PLAYING_INDEX, mCurrentPlayingItemIndex);

      } else if ((renderingmedia != null) && musicList != null && musicList.contains(renderingmedia)) {

        mCurrentPlayingItemIndex = musicList.indexOf(renderingmedia);

        Log.d(TAG, "setCurrentMediaInPlayAll mCurrentPlayingItemIndex " + mCurrentPlayingItemIndex);

        mPlayingIntent.putExtra(MediaPlayAllMusicFragment.PLAYING_INDEX, mCurrentPlayingItemIndex);
      }

      // Every recognised category sends the same three extras, differing only in the CATEGORY
      // value.
      if (category == MusicSortCategory.ALBUMS) {

        mPlayingIntent.putExtra(MediaPlayAllMusicFragment.CATEGORY, MusicSortCategory.ALBUMS);
        mPlayingIntent.putExtra(MediaPlayAllMusicFragment.ID, categoryId);
        mPlayingIntent.putExtra(MediaPlayAllMusicFragment.NAME, categoryName);

        Log.d(TAG, "setCurrentMediaInPlayAll ALBUMS Album id " + categoryId + " Album Name " + categoryName);

      } else if (category == MusicSortCategory.ARTISTS) {

        mPlayingIntent.putExtra(MediaPlayAllMusicFragment.CATEGORY, MusicSortCategory.ARTISTS);
        mPlayingIntent.putExtra(MediaPlayAllMusicFragment.ID, categoryId);
        mPlayingIntent.putExtra(MediaPlayAllMusicFragment.NAME, categoryName);

        Log.d(TAG, "setCurrentMediaInPlayAll ARTISTS Artist id " + categoryId + " Artist name " + categoryName);

      } else if (category == MusicSortCategory.GENRES) {

        mPlayingIntent.putExtra(MediaPlayAllMusicFragment.CATEGORY, MusicSortCategory.GENRES);

        mPlayingIntent.putExtra(MediaPlayAllMusicFragment.ID, categoryId);
        mPlayingIntent.putExtra(MediaPlayAllMusicFragment.NAME, categoryName);

        Log.d(TAG, "setCurrentMediaInPlayAll GENRES id " + categoryId + " name " + categoryName);

      } else if (category == MusicSortCategory.PLAYLISTS) {

        mPlayingIntent.putExtra(MediaPlayAllMusicFragment.CATEGORY, MusicSortCategory.PLAYLISTS);

        mPlayingIntent.putExtra(MediaPlayAllMusicFragment.ID, categoryId);
        mPlayingIntent.putExtra(MediaPlayAllMusicFragment.NAME, categoryName);

        Log.d(TAG, "setCurrentMediaInPlayAll PLAYLISTS id " + categoryId + " name " + categoryName);

      } else if (category == MusicSortCategory.SONGS) {

        mPlayingIntent.putExtra(MediaPlayAllMusicFragment.CATEGORY, MusicSortCategory.SONGS);

        mPlayingIntent.putExtra(MediaPlayAllMusicFragment.ID, categoryId);
        mPlayingIntent.putExtra(MediaPlayAllMusicFragment.NAME, categoryName);

        Log.d(TAG, "setCurrentMediaInPlayAll SONGS id " + categoryId + " name " + categoryName);

      } else {
        // The activity is still started below, but without category, id, name or index extras.
        Log.w(TAG, "setCurrentMediaInPlayAll Unhandled Category");
      }

      startActivity(mPlayingIntent);

    }

    Log.v(TAG, "setCurrentMediaInPlayAll EXIT");

  }

  /**
   * Audio shows the music bar. Any other media type hands the area back to the TV mini remote. A
   * null media is ignored.
   */
  @Override
  public void onRendererPlaying(final Media media) {

    Log.v(TAG, "onRendererPlaying ENTRY");
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {

        if (media != null) {

          if (media.getType() == MediaType.AUDIO) {

            setMiniPlayer(media);

          } else {
            showTVMiniPlayer();
          }
        }
      }
    });

    Log.v(TAG, "onRendererPlaying EXIT");
  }

  @Override
  public void onRendererStopped() {

    Log.v(TAG, "onRendererStopped ENTRY");
    // Only an UNKNOWN playlist status hides the music bar. For other statuses the audio player
    // stays in place, and the EXIT log is written only inside this branch.
    if (mMultiMediaPlaylist.getPlayListStatus() == PlayListStatus.UNKNOWN) {

      getActivity().runOnUiThread(new Runnable() {

        @Override
        public void run() {

          showTVMiniPlayer();

        }
      });

      Log.v(TAG, "onRendererStopped EXIT");
    }
  }

  /**
   * Only the icon and mIsPlaying change. The title and progress keep their last values.
   */
  @Override
  public void onRendererPaused() {
    Log.v(TAG, "onRendererPaused ENTRY");
    getActivity().runOnUiThread(new Runnable() {

      @Override
      public void run() {

        togglePlayPauseImage(false);

      }
    });

    Log.v(TAG, "onRendererPaused EXIT");
  }

  @Override
  public void onRendererResumed() {
    Log.v(TAG, "onRendererResumed ENTRY");
    getActivity().runOnUiThread(new Runnable() {

      @Override
      public void run() {

        togglePlayPauseImage(true);

      }
    });

    Log.v(TAG, "onRendererResumed EXIT");
  }

  /**
   * Another device took over the renderer, so the audio bar is hidden.
   */
  @Override
  public void onMediaRendererOtherDevice() {
    Log.v(TAG, "onMediaRendererOtherDevice ENTRY");
    getActivity().runOnUiThread(new Runnable() {

      @Override
      public void run() {
        showTVMiniPlayer();
      }
    });
    Log.v(TAG, "onMediaRendererOtherDevice EXIT");
  }

  @Override
  public void onRendererExitTVIR() {
    Log.v(TAG, "onRendererExitTVIR ENTRY");
    getActivity().runOnUiThread(new Runnable() {

      @Override
      public void run() {
        showTVMiniPlayer();
      }
    });
    Log.v(TAG, "onRendererExitTVIR EXIT");
  }

  /**
   * Both strings are parsed to whole seconds. For "00:01:05" and "00:03:20", duration is 65 and
   * the total is 200, so timeLeft is 135000 ms. The bar moves to 65 on a seconds scale, and the
   * elapsed label shows "01:05".
   */
  @Override
  public void mediaRenderingProgress(final String currentProgress, final String totalDuration) {
    Log.v(TAG, "mediaRenderingProgress ENTRY");
    getActivity().runOnUiThread(new Runnable() {

      @Override
      public void run() {

        int duration = millisFromDurationString(currentProgress) / 1000;
        int totalDurationInMillis = millisFromDurationString(totalDuration) / 1000;
        final int timeLeft = (totalDurationInMillis - duration) * 1000;

        mCurrentTime.setText(currentProgress.substring(3));
        mLeftTime.setText(Util.millisIntoDurationString(timeLeft).substring(3));
        mMediaProgress.setProgress(duration);
        Log.d(TAG, "currentProgress : " + currentProgress + " Media Progress : " + duration);
      }
    });
    Log.v(TAG, "mediaRenderingProgress EXIT");
  }

  /**
   * Volume changes do not affect this player; the call is only logged.
   */
  @Override
  public void onRendererVolumeChanged() {
    Log.d(TAG, "onRendererVolumeChanged ENTRY");
  }

  /**
   * While playing, the button shows the pause icon, and while paused it shows the play icon. The
   * icon always names the action the next tap will take.
   */
  private void togglePlayPauseImage(boolean isPlaying) {
    mIsPlaying = isPlaying;
    Log.i(TAG, "togglePlayPauseImage ENTRY mIsPlaying " + mIsPlaying);
    if (mIsPlaying) {
      mPlayPause.setImageResource(R.drawable.mini_remote_pause);
    } else {
      mPlayPause.setImageResource(R.drawable.mini_remote_play);
    }

    Log.i(TAG, "togglePlayPauseImage EXIT mIsPlaying " + mIsPlaying);
  }


  /**
   * Returns 0 for null, empty or unmatched input. NFKC folds compatibility forms such as
   * full-width digits into ASCII, so the ASCII-only \d can match them. For "01:02:03" the result
   * is 3000 + 120000 + 3600000 = 3723000. Two-digit fields cap the value at 99:59:59, which still
   * fits in an int.
   */
  private int millisFromDurationString(String duration) {
    if ((duration == null) || (duration.isEmpty() == true)) {
      return 0;
    }

    duration = Normalizer.normalize(duration, Normalizer.Form.NFKC);
    String mediaLocalDurationRegex = "\\d{2}:\\d{2}:\\d{2}";
    Pattern mediaLocalPattern = Pattern.compile(mediaLocalDurationRegex);
    Matcher m = mediaLocalPattern.matcher(duration);
    long millis = 0;
    // find() accepts the pattern anywhere, and the fields come from the match. A string without
    // the pattern returns 0.
    if (m.find()) {
      String[] tokens = m.group().split(":");
      int hours = Integer.parseInt(tokens[0]);
      int minutes = Integer.parseInt(tokens[1]);
      int sec = Integer.parseInt(tokens[2]);

      millis = TimeUnit.SECONDS.toMillis(sec);
      if (minutes > 0) {
        millis += TimeUnit.MINUTES.toMillis(minutes);
      }
      if (hours > 0) {
        millis += TimeUnit.HOURS.toMillis(hours);
      }
    }
    return (int) millis;
  }

  /**
   * The argument is not used. The item is re-read from RenderedMediaInfo, so the UI always follows
   * the item now rendering, and nothing changes if there is none.
   */
  public void setMiniPlayer(Media media) {

    MediaItem mediaItems = RenderedMediaInfo.getInstance().getNowRenderingMediaItem();

    if (mediaItems == null) {
      Log.w(TAG, "setMiniPlayer getNowRenderingMediaItem == null return");

      return;
    }

    updateMiniPlayerUI(mediaItems.getMedia());
  }

  /**
   * Resets the bar to zero and sets its maximum to the duration in seconds. It shows the full
   * duration as time left, fills in the title and artist, and syncs the icon with the wrapper's
   * renderer state. The media is cast to Music, so callers must pass audio. An empty duration
   * gives a maximum of 0.
   */
  private void updateMiniPlayerUI(Media media) {
    Log.v(TAG, "updateMiniPlayerUI ENTRY");
    int duration = 0;

    if ((media != null) && !TextUtils.isEmpty(media.getDuration())) {
      // The int cast applies to the parsed long before the division, so "200000" gives 200
      // seconds.
      duration = (int) Long.parseLong(media.getDuration()) / 1000;
      mLeftTime.setText(Util.millisIntoDurationString((Long.parseLong(media.getDuration()))).substring(3));
    }

    Log.d(TAG, "max progress : " + duration);

    Log.d(TAG, "setMiniPlayer title " + media.getTitle());

    mMusicTitle.setText(media.getTitle());
    mMusicDiscription.setText(((Music) media).getArtist());

    mCurrentTime.setText("00:00");
    mMediaProgress.setProgress(0);
    mMediaProgress.setMax(duration);

    // With no renderer state available, the icon and mIsPlaying keep their previous values.
    if (mMultiMediaWrapper.getState() != null) {
      if (mMultiMediaWrapper.getState().status == RendererStatus.PLAYING) {
        togglePlayPauseImage(true);
      } else {
        togglePlayPauseImage(false);
      }
    }

    // Showing the bar last means it appears only after all its fields hold the new track.
    showAudioMiniPlayer();

    Log.v(TAG, "updateMiniPlayerUI EXIT");
  }

  /**
   * Unlike setMiniPlayer, this uses the item queued to render, so it can fill the bar before the
   * renderer reports playback. It does nothing when no item is queued.
   */
  public void showAudioMiniPlayerByDirectCall() {

    MediaItem renderingMediaItem = RenderedMediaInfo.getInstance().getMediaItemToRender();

    if (renderingMediaItem != null) {

      Media renderingMedia = renderingMediaItem.getMedia();

      updateMiniPlayerUI(renderingMedia);

    }

  }

  /**
   * Hides the mini remote and shows the music bar. The bar is brought to the front and the
   * floating button moved to position 2 only when the activity is not showing its remote fragment.
   * The host must be a BaseActivity.
   */
  public void showAudioMiniPlayer() {

    mMiniRemoteControl.setVisibility(View.INVISIBLE);

    miniPlayerMusicProgress.setVisibility(View.VISIBLE);
    if (!((BaseActivity) getActivity()).showingRemoteFragment) {
      miniPlayerMusicProgress.bringToFront();
      if (getActivity() instanceof MainActivity) {
        ((MainActivity) getActivity()).mFloatingButtonPosition = 2;
        ((MainActivity) getActivity()).showFloatingButtonPosition();
      }
    }
  }

  /**
   * Only hides the music bar; mini remote visibility is left to the activity. In MainActivity the
   * floating button position is reset to 0 in every case, but it is redrawn only when the remote
   * fragment is not showing.
   */
  public void showTVMiniPlayer() {
    Log.v(TAG, "showTVMiniPlayer ENTRY");
    miniPlayerMusicProgress.setVisibility(View.INVISIBLE);

    if (getActivity() instanceof MainActivity) {
      ((MainActivity) getActivity()).mFloatingButtonPosition = 0;

      // if showingRemoteFragment is true, the current remote fragmen will be showed always
      if (((BaseActivity) getActivity()).showingRemoteFragment) {

        Log.v(TAG, "showTVMiniPlayer showingRemoteFragment == true EXIT");
        return;
      }

      ((MainActivity) getActivity()).showFloatingButtonPosition();

    }
    Log.v(TAG, "showTVMiniPlayer EXIT");
  }

  /**
   * Stops renderer callbacks. Without this, callbacks after destruction would call getActivity()
   * on a detached fragment.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    TVStateListener.getInstance().unregisterRenderingStatusListener(this);
  }
}
