/*
 * Shows a list of tracks in a RecyclerView with three row kinds: a plain track row, a row for the
 * track now rendering on the TV (matched by id against RenderedMediaInfo) that carries a seek bar,
 * and one footer spacer after the last track. Tapping a plain row asks the shared
 * MultiMediaPlaylist to play from that track and shows a loading spinner on the row. Further taps
 * are ignored until mDismissProgressBarRunnable fires after the timeout. The playing row's holder
 * is kept in mHolder so that setProgress, called from outside, can update its times and seek bar.
 * Releasing the seek bar turns its position in seconds into milliseconds and asks
 * MultiMediaWrapper to seek.
 */
package com.samsung.multiscreen.msf20.adapters.music;

import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.multimedia.RenderedMediaInfo;
import com.samsung.multiscreen.msf20.multimedia.queue.MediaItem;
import com.samsung.multiscreen.msf20.multimedia.queue.MultiMediaPlaylist;
import com.samsung.multiscreen.msf20.multimedia.sdk.MultiMediaWrapper;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.twonky.MultiMediaTVListener;

import java.util.List;

public class MusicPlayAllListAdapter extends RecyclerView.Adapter<MusicPlayAllListAdapter.ViewHolder>
    implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = MusicPlayAllListAdapter.class.getName();

    /**
     * ARGB colour applied as a MULTIPLY filter to the spinner's indeterminate drawable in
     * showProgressBar.
     */
    private static final int LOADING_PROGRESS_BAR_COLOR = 0xFF2EB0C8;
    /**
     * Delay in milliseconds after which the spinner is hidden and taps are accepted again.
     */
    private static final int LOADING_PROGRESS_BAR_TIMEOUT = 3000;

    private static final int VIEW_TYPE_MUSIC_ITEM = 0;
    private static final int VIEW_TYPE_MUSIC_ITEM_PLAYING = 1;
    private static final int VIEW_TYPE_FOOTER = 2;
    /**
     * Count of leading characters dropped from the time strings in setProgress, so "00:00:00" is
     * shown as "00:00".
     */
    private static final int START_INDEX = 3;

    /**
     * Height of the blank footer row, read once when the class loads.
     */
    private static final int DIMEN_FOOTER = ResourceUtils.getDimension(R.dimen.dimen_97dp_h);

    private MultiMediaWrapper mMultiMediaWrapper;
    private MultiMediaPlaylist mMultiMediaPlaylist;
    /**
     * Holder of the most recently bound playing row, which setProgress writes into; it stays null
     * until a playing row has been bound.
     */
    private ViewHolder mHolder;
    /**
     * Set while a play request or a pending track change is showing the spinner; only
     * mDismissProgressBarRunnable clears it, so taps stay blocked for up to
     * LOADING_PROGRESS_BAR_TIMEOUT.
     */
    private boolean mDoNotProcessClick;
    /**
     * Row whose spinner was shown last, used so only one spinner is visible at a time.
     */
    private ViewHolder mLastItemClickHolder;
    private List<Music> mMusicList;
    private Handler mLoadingProgressBarHandler = new Handler();
    /**
     * Posted by showProgressBar with the timeout delay; hides the last spinner and re-enables
     * taps.
     */
    private Runnable mDismissProgressBarRunnable = new Runnable() {
        @Override
        public void run() {
            if (mLastItemClickHolder != null) {
                mLastItemClickHolder.loadingProgressBar.setVisibility(View.GONE);
                mDoNotProcessClick = false;
            }
        }
    };

    /**
     * The list is kept by reference, so changes to it show up only after the adapter is notified.
     */
    public MusicPlayAllListAdapter(List<Music> musicList) {
        mMusicList = musicList;
        mMultiMediaWrapper = SmartViewApplication.getInstance().getMultiMediaWrapper();
        mMultiMediaPlaylist = SmartViewApplication.getInstance().getMultiMediaPlaylist();
        mDoNotProcessClick = false;
    }

    @Override
    public MusicPlayAllListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder");

        View view;
        MusicPlayAllListAdapter.ViewHolder rowViewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // An unknown view type leaves rowViewHolder null.
        switch (viewType) {
            case VIEW_TYPE_MUSIC_ITEM: {
                view = inflater.inflate(R.layout.music_play_all_list_item, parent, false);
                rowViewHolder = new MusicPlayAllListAdapter.ViewHolder(view);
                break;
            }
            case VIEW_TYPE_MUSIC_ITEM_PLAYING: {
                view = inflater.inflate(R.layout.music_play_all_list_item_playing, parent, false);
                rowViewHolder = new MusicPlayAllListAdapter.ViewHolder(view);
                break;
            }
            case VIEW_TYPE_FOOTER: {
                // The footer is a bare View of full width and fixed height, so none of the
                // holder's child views exist for it.
                view = new View(parent.getContext());
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, DIMEN_FOOTER);
                view.setLayoutParams(layoutParams);
                rowViewHolder = new MusicPlayAllListAdapter.ViewHolder(view);
                break;
            }
        }

        return rowViewHolder;
    }

    @Override
    public void onBindViewHolder(final MusicPlayAllListAdapter.ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder : Position : " + position);

        // Footer rows need no binding, so they fall through the switch.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MUSIC_ITEM: {
                final Music item = mMusicList.get(position);
                holder.title.setText(item.getTitle());

                holder.artist.setText(item.getArtist());
                holder.duration.setText(Util.millisIntoMusicDuration(durationOf(item)));
                // When the TV has started moving to the next track and this row is that track, the
                // spinner is shown and taps are blocked; this keeps the spinner after a rebind.
                if (isShowProgressBar(item)) {
                    mDoNotProcessClick = true;
                    showProgressBar(holder);
                }

                // Click listeners
                holder.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DMRProvider.getInstance().checkArtMode();

                        if (!mDoNotProcessClick) {
                            mDoNotProcessClick = true;
                            // The adapter position is mapped to the index of the same track in the
                            // shared playlist's music list (by equals); indexOf gives -1 if the
                            // track is not there. The position used is the one captured when the
                            // row was bound.
                            mMultiMediaPlaylist.playMediaList(mMultiMediaPlaylist.getMusicList().
                                    indexOf(mMusicList.get(position)), false);
                            showProgressBar(holder);
                        }
                    }
                });
                break;
            }

            case VIEW_TYPE_MUSIC_ITEM_PLAYING: {

                final Music item = mMusicList.get(position);
                // Remembered so later setProgress calls update this row.
                mHolder = holder;
                holder.title.setText(item.getTitle());
                holder.artist.setText(item.getArtist());
                holder.duration.setText(Util.millisIntoMusicDuration(durationOf(item)));
                // The seek bar runs in whole seconds; for example, a duration of 215000 ms gives a
                // maximum of 215.
                mHolder.seekBar.setMax((int) durationOf(item) / 1000);
                mHolder.seekBar.setOnSeekBarChangeListener(this);
                // Resets the row to zero elapsed, with the full duration as the remaining time.
                setProgress("00:00:00", 0, Util.millisIntoDurationString(durationOf(item)));
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra position for the footer.
        return mMusicList.size() + 1;
    }

    /**
     * Caches the child views of a row; in the footer all of these are null because its bare View
     * has none of these ids.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout item;
        private TextView title;
        private TextView artist;
        private TextView duration;
        private TextView elapsed;
        private SeekBar seekBar;
        private TextView remaining;
        private ProgressBar loadingProgressBar;

        public ViewHolder(View view) {
            super(view);
            item = (RelativeLayout) view.findViewById(R.id.rl_item);
            seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
            title = (TextView) view.findViewById(R.id.txt_title);
            artist = (TextView) view.findViewById(R.id.txt_artist);
            duration = (TextView) view.findViewById(R.id.txt_duration);
            elapsed = (TextView) view.findViewById(R.id.txt_elapsed_time);
            remaining = (TextView) view.findViewById(R.id.txt_remaining_time);
            loadingProgressBar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Log.d(TAG, "getItemViewType : Position : " + position);
        int viewType;
        // Positions past the last track are the footer.
        if (position < mMusicList.size()) {
            MediaItem item = RenderedMediaInfo.getInstance().getNowRenderingMediaItem();
            // A track is the playing row when its id matches the now-rendering media id, ignoring
            // case.
            if (item != null && mMusicList.get(position).getId().
                    equalsIgnoreCase(item.getMedia().getId())) {
                viewType = VIEW_TYPE_MUSIC_ITEM_PLAYING;
            } else {
                viewType = VIEW_TYPE_MUSIC_ITEM;
            }
        } else {
            viewType = VIEW_TYPE_FOOTER;
        }
        return viewType;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek bar position is in seconds. For example, with a duration of 200000 ms:
        // maxProgress is 200, progress 50 gives fraction 0.25, and seekTime is 50000 ms.
        int progress = seekBar.getProgress();
        MediaItem item = RenderedMediaInfo.getInstance().getNowRenderingMediaItem();
        if (item != null) {
            Media media = item.getMedia();
            // With no known duration there is nothing to scale against, so no seek is sent.
            if (TextUtils.isEmpty(media.getDuration())) {
                return;
            }
            Long totalDuration = Long.parseLong(media.getDuration());
            // The division is done on the Long before it becomes a float, so any leftover
            // milliseconds are dropped.
            float maxProgress = (totalDuration / 1000);
            float fraction = progress / maxProgress;
            long seekTime = (long) (totalDuration * fraction);
            mMultiMediaWrapper.seekItem(new MultiMediaControlHandler<Boolean>() {
                @Override
                public void onResult(Boolean aBoolean) {
                    // ignore
                }
            }, seekTime);
        }

    }

    /**
     * Both strings must be at least START_INDEX characters long, or substring throws; calls made
     * before any playing row is bound do nothing.
     */
    public void setProgress(String elapsedTime, int progress, String remainingTime) {
        if (mHolder != null) {
            mHolder.elapsed.setText(elapsedTime.substring(START_INDEX));
            mHolder.seekBar.setProgress(progress);
            mHolder.remaining.setText(remainingTime.substring(START_INDEX));
        }
    }

    /**
     * Only toggles the last spinner's visibility; it neither touches mDoNotProcessClick nor
     * cancels the pending timeout.
     */
    public void setProgressBar(boolean show) {
        if (mLastItemClickHolder != null) {
            if (show) {
                mLastItemClickHolder.loadingProgressBar.setVisibility(View.VISIBLE);
            } else {
                mLastItemClickHolder.loadingProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns 0 for a null or empty duration; a non-numeric value throws NumberFormatException.
     */
    private static long durationOf(Media media) {
        return TextUtils.isEmpty(media.getDuration()) ? 0 : Long.parseLong(media.getDuration());
    }

    /**
     * Moves the spinner to the given row and restarts the timeout, so only the most recent tap or
     * pending track holds the spinner.
     */
    private void showProgressBar(ViewHolder holder) {
        // hide progress bar of last clicked item
        if (mLastItemClickHolder != null) {
            mLastItemClickHolder.loadingProgressBar.setVisibility(View.GONE);
        }
        // show progress bar for current item
        holder.loadingProgressBar.setVisibility(View.VISIBLE);
        // set progress bar color
        holder.loadingProgressBar.getIndeterminateDrawable()
                .setColorFilter(LOADING_PROGRESS_BAR_COLOR, PorterDuff.Mode.MULTIPLY);
        // update last clicked item progress bar
        mLastItemClickHolder = holder;

        // if progress bar not dismissed, dismiss when timeout
        mLoadingProgressBarHandler.removeCallbacks(mDismissProgressBarRunnable);
        mLoadingProgressBarHandler.postDelayed(mDismissProgressBarRunnable, LOADING_PROGRESS_BAR_TIMEOUT);
    }

    /**
     * True only when the TV render state is NEXT_STARTED_STATE and the given track equals the
     * media about to be rendered.
     */
    private boolean isShowProgressBar(Music item) {
        boolean returnValue = false;
        if (MultiMediaWrapper.getInstance().getTVRenderState()
                == MultiMediaTVListener.TVRenderListener.
                        TVRenderState.NEXT_STARTED_STATE) {
            // show progress bar for the item that is about to be rendered
            MediaItem mediaItem = RenderedMediaInfo.getInstance().getMediaItemToRender();
            if (item.equals(mediaItem.getMedia())) {
                returnValue = true;
            }
        }
        return returnValue;
    }
}
