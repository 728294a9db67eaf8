/*
 * Backs a multi-column RecyclerView grid of photos and videos from a Media list, padding the last
 * row with blank cells and ending with one full-width footer. getItemCount and getItemViewType
 * decide the slot layout, onCreateViewHolder sizes each cell for phone or larger screens, and
 * onBindViewHolder loads thumbnails through Glide and wires clicks. The shared field
 * mPreviewPosition marks at most one video slot that plays a muted inline preview; changing it and
 * calling notifyItemChanged makes RecyclerView rebind that slot with a different view type.
 * Tapping a photo, thumbnail or preview overlay starts MediaSlideShowActivity on a background
 * thread.
 */
package com.samsung.multiscreen.msf20.adapters.Media;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MediaSlideShowActivity;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.util.CompatibilityUtils;

import java.io.File;
import java.util.List;

/**
 * Adapter that displays images/videos in a multiple column list
 */
public class MediaGridImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = MediaGridImageAdapter.class.getSimpleName();
    private static final int VIEW_TYPE_PHOTO = 0;
    private static final int VIEW_TYPE_VIDEO = 1;
    private static final int VIEW_TYPE_VIDEO_PREVIEW = 2;
    private static final int VIEW_TYPE_EMPTY = 3;
    private static final int VIEW_TYPE_FOOTER = 4;
    /**
     * Cell sizes are read once at class initialisation, so the phone-or-larger choice is fixed for
     * the process; the footer height is the same on both.
     */
    private static final int DIMEN_PHOTO = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_84dp_w : R.dimen.dimen_194dp_w);
    private static final int DIMEN_VIDEO_WIDTH = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_350dp_w : R.dimen.dimen_790dp_w);
    private static final int DIMEN_VIDEO_HEIGHT = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_197dp_w : R.dimen.dimen_444dp_w);
    private static final int DIMEN_FOOTER = ResourceUtils.getDimension(R.dimen.dimen_97dp_h);
    /**
     * Sentinel for mPreviewPosition meaning no slot is previewing; it can never equal a real
     * adapter position.
     */
    private static final int INVALID_POSITION = -1;
    private Context mContext;
    private List<? extends Media> mMediaList;
    private String mSelectedAlbumId;
    /**
     * Number of columns; must be positive, since getItemCount divides and takes a remainder by it.
     */
    private int mSpanCount;
    private String mAlbumName;
    /**
     * Adapter position of the video playing inline, or INVALID_POSITION; read by getItemViewType,
     * so a change only shows once that slot is rebound.
     */
    private int mPreviewPosition = INVALID_POSITION;

    public MediaGridImageAdapter(Context context, List<? extends Media> list, int spanCount) {
        this.mContext = context;
        this.mMediaList = list;
        this.mSpanCount = spanCount;
    }

    @Override
    public int getItemViewType(int position) {
        Log.d(TAG, "getItemViewType::Position : " + position);
        int viewType;
        // Positions past the media list are padding: the very last slot is the footer and any slot
        // between is a blank filler cell.
        if (position < mMediaList.size()) {
            // The preview check comes before the media type, so the previewing slot gets its own
            // view type and RecyclerView inflates the preview layout for it.
            if (mPreviewPosition == position) {
                viewType = VIEW_TYPE_VIDEO_PREVIEW;
            } else {
                switch (mMediaList.get(position).getType()) {
                    case IMAGE:
                        viewType = VIEW_TYPE_PHOTO;
                        break;
                    case VIDEO:
                        viewType = VIEW_TYPE_VIDEO;
                        break;
                    // Any media type other than IMAGE or VIDEO is shown as a photo cell.
                    default:
                        viewType = VIEW_TYPE_PHOTO;
                        break;
                }
            }
        } else {
            viewType = (position == getItemCount() - 1) ? VIEW_TYPE_FOOTER : VIEW_TYPE_EMPTY;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        int itemCount;
        if (mMediaList == null) {
            itemCount = 0;
        } else {
            // Rounds the media count up to a whole row, then adds one footer slot. Example with
            // span 3: 7 items gives (7/3 + 1) * 3 + 1 = 10 slots, which is 7 media, 2 blanks and
            // the footer; 6 items gives 7; an empty list gives 1, just the footer.
            itemCount = mMediaList.size() % mSpanCount != 0 ? (mMediaList.size() / mSpanCount + 1) * mSpanCount + 1 : mMediaList.size() + 1;
        }
        return itemCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder");
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The inflated layouts' own sizes are overridden with the device-dependent dimensions;
        // filler and footer cells are bare Views with no content.
        switch (viewType) {
            case VIEW_TYPE_PHOTO:
                View imageView = inflater.inflate(R.layout.myphone_photos, parent, false);
                imageView.getLayoutParams().width = DIMEN_PHOTO;
                imageView.getLayoutParams().height = DIMEN_PHOTO;
                holder = new PhotoViewHolder(imageView);
                break;
            case VIEW_TYPE_VIDEO:
                View videoView = inflater.inflate(R.layout.myphone_videos, parent, false);
                videoView.getLayoutParams().width = DIMEN_VIDEO_WIDTH;
                videoView.getLayoutParams().height = DIMEN_VIDEO_HEIGHT;
                holder = new VideoViewHolder(videoView);
                break;
            case VIEW_TYPE_VIDEO_PREVIEW:
                View previewView = inflater.inflate(R.layout.myphone_videos_preview, parent, false);
                previewView.getLayoutParams().width = DIMEN_VIDEO_WIDTH;
                previewView.getLayoutParams().height = DIMEN_VIDEO_HEIGHT;
                holder = new VideoPreviewViewHolder(previewView);
                break;
            case VIEW_TYPE_EMPTY:
                View dummyView = new View(parent.getContext());
                dummyView.setLayoutParams(new RecyclerView.LayoutParams(DIMEN_PHOTO, DIMEN_PHOTO));
                holder = new ViewHolder(dummyView);
                break;
            case VIEW_TYPE_FOOTER:
                View footerView = new View(parent.getContext());
                footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DIMEN_FOOTER));
                holder = new ViewHolder(footerView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder:Position : " + position);
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_PHOTO:
                ImageView imageView = ((PhotoViewHolder) holder).photo;
                // The placeholder is set first, so a recycled view never shows the previous item's
                // image while Glide loads.
                imageView.setImageResource(R.drawable.photo_list_placeholder);
                setImageWithGlide(imageView, position);
                imageView.setOnClickListener(new OnClickListener(position));
                break;

            case VIEW_TYPE_VIDEO:
                ImageView videoImgView = ((VideoViewHolder) holder).video;
                videoImgView.setImageResource(R.drawable.video_16_9);
                setImageWithGlide(videoImgView, position);

                ((VideoViewHolder) holder).title.setText(mMediaList.get(position).getTitle());
                // Duration is either a plain millisecond count or a colon-separated clock string;
                // each is converted to milliseconds before formatting. A null duration leaves
                // whatever text the view already holds.
                String duration = mMediaList.get(position).getDuration();
                if (duration != null) {
                    if (!duration.contains(":")) {
                        ((VideoViewHolder) holder).duration.setText(Util.millisIntoDurationString(Long.parseLong(duration)));
                    } else {
                        ((VideoViewHolder) holder).duration.setText(Util.millisIntoDurationString(convertTimeInMillis(duration)));
                    }
                }
                videoImgView.setOnClickListener(new OnClickListener(position));

                ((VideoViewHolder) holder).preview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int oldPreviewPosition = mPreviewPosition;
                        // The holder's current adapter position is read at click time rather than
                        // the bind-time position. The old slot is rebound back to a thumbnail and
                        // the new one is rebound as a preview, so only one preview is shown.
                        mPreviewPosition = holder.getAdapterPosition();
                        if (oldPreviewPosition != INVALID_POSITION) {
                            notifyItemChanged(oldPreviewPosition);
                        }
                        notifyItemChanged(mPreviewPosition);
                    }
                });
                break;
            case VIEW_TYPE_VIDEO_PREVIEW:
                final VideoView videoView = ((VideoPreviewViewHolder) holder).videoView;
                // Playback starts only once the player is prepared, and the preview is muted.
                videoView.setVideoPath(mMediaList.get(position).getPath());
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        videoView.start();
                        mp.setVolume(0, 0);
                    }
                });
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // When playback ends, clearing the preview and rebinding the slot turns it
                        // back into a thumbnail cell.
                        mPreviewPosition = INVALID_POSITION;
                        notifyItemChanged(holder.getAdapterPosition());
                    }
                });
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        mPreviewPosition = INVALID_POSITION;
                        notifyItemChanged(holder.getAdapterPosition());
                        // Returning false leaves VideoView's own error handling to run after the
                        // preview has been cleared.
                        return false;
                    }
                });

                ((VideoPreviewViewHolder) holder).gradient.setOnClickListener(new OnClickListener(position));

                ((VideoPreviewViewHolder) holder).title.setText(mMediaList.get(position).getTitle());
                // Reuses the duration variable declared in the VIDEO case; parsing follows the
                // same millisecond-or-clock-string rule.
                duration = mMediaList.get(position).getDuration();
                if (duration != null) {
                    if (!duration.contains(":")) {
                        ((VideoPreviewViewHolder) holder).duration.setText(Util.millisIntoDurationString(Long.parseLong(duration)));
                    } else {
                        ((VideoPreviewViewHolder) holder).duration.setText(Util.millisIntoDurationString(convertTimeInMillis(duration)));
                    }
                }

                ((VideoPreviewViewHolder) holder).stop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stop button ends the preview the same way completion does, by
                        // clearing the marker and rebinding the slot.
                        mPreviewPosition = INVALID_POSITION;
                        notifyItemChanged(holder.getAdapterPosition());
                    }
                });
                break;
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        Log.d(TAG, "onViewRecycled:Position : " + holder.getAdapterPosition());
        // Cancels any pending Glide load on the recycled thumbnail, then clears Glide's whole
        // memory cache on every recycle, not just this view's image.
        if (holder instanceof PhotoViewHolder) {
            ImageView imageView = ((PhotoViewHolder) holder).photo;
            Glide.clear(imageView);
        } else if (holder instanceof VideoViewHolder) {
            ImageView imageView = ((VideoViewHolder) holder).video;
            Glide.clear(imageView);
        }
        Glide.get(mContext).clearMemory();
    }

    private void setImageWithGlide(final ImageView imageView, int position) {
        // Loads the file at the item's path, center-cropped, without Glide's memory cache; the
        // custom ViewTarget draws the loaded drawable's current frame.
        Glide.with(mContext).load(new File(mMediaList.get(position).getPath())).skipMemoryCache(true).centerCrop().into(new ViewTarget<ImageView, GlideDrawable>(imageView) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation glideAnimation) {
                this.view.setImageDrawable(resource.getCurrent());
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // On a failed load the click listener is replaced, so tapping that cell shows a
                // no-contents toast instead of opening the slideshow until the view is bound
                // again.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(mContext, R.string.ACTION_ERROR_NO_CONTENTS, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Converts duration of video from string to long
     *
     * @param input represents duration in string
     * @return duration in milliseconds
     */
    private static Long convertTimeInMillis(String input) {
        Long timeInMillis;
        // Fields are read right to left as seconds, minutes and hours. Example: "1:02:03" gives
        // 3600000 + 120000 + 3000 = 3723000; "02:03" gives 123000. Any other field count uses only
        // the first field, as seconds. A non-numeric field throws NumberFormatException.
        String[] str = input.split(":");
        if (str.length == 3) {
            timeInMillis = Long.parseLong(str[0]) * 60 * 60 * 1000 + Long.parseLong(str[1]) * 60 * 1000 + Long.parseLong(str[2]) * 1000;
        } else if (str.length == 2) {
            timeInMillis = Long.parseLong(str[0]) * 60 * 1000 + Long.parseLong(str[1]) * 1000;
        } else {
            timeInMillis = Long.parseLong(str[0]) * 1000;
        }
        return timeInMillis;
    }

    /**
     * Passed on to the slideshow activity as its "AlbumName" extra.
     */
    public void setAlbumName(String albumName) {
        this.mAlbumName = albumName;
    }

    /**
     * Passed on to the slideshow activity as its "selectedAlbumId" extra.
     */
    public void setSelectedAlbumId(String albumId) {
        this.mSelectedAlbumId = albumId;
    }

    private List<? extends Media> getMediaList() {
        return mMediaList;
    }

    /**
     * Any preview is cleared with the old list, because its position would point into the new
     * list; no change notification is sent here.
     */
    public void setMediaList(List<? extends Media> list) {
        this.mPreviewPosition = INVALID_POSITION;
        this.mMediaList = list;
    }

    /**
     * first and last are the visible position range; a preview outside it is dropped without a
     * rebind, so its slot shows a thumbnail the next time it is bound.
     */
    public void stopPreview(int first, int last) {
        Log.d(TAG, first + " " + last);
        // stop preview for off screen items
        if (mPreviewPosition < first || mPreviewPosition > last) {
            mPreviewPosition = INVALID_POSITION;
        }
    }

    private void launchMediaInSlideShow(List<? extends Media> mediaList, int selectedMediaPosition) {
        Intent mediaSlideShowIntent = new Intent(mContext, MediaSlideShowActivity.class);
        Bundle extra = new Bundle();
        // The tapped item's media type goes in a Bundle as a Serializable, while the album id, the
        // tapped index and the album name go in as plain extras.
        extra.putSerializable("media_type", mediaList.get(selectedMediaPosition).getType());
        mediaSlideShowIntent.putExtras(extra);
        mediaSlideShowIntent.putExtra("selectedAlbumId", mSelectedAlbumId);
        mediaSlideShowIntent.putExtra("CurrentSelectedMedia", selectedMediaPosition);
        mediaSlideShowIntent.putExtra("AlbumName", mAlbumName);
        mContext.startActivity(mediaSlideShowIntent);
    }

    /**
     * Holder for the blank filler and footer cells, which have no subviews and are never bound.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        private ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView photo;

        private PhotoViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.iv_photo);
        }
    }

    private static class VideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView video;
        private TextView title;
        private TextView duration;
        private FrameLayout preview;

        private VideoViewHolder(View itemView) {
            super(itemView);
            video = (ImageView) itemView.findViewById(R.id.img_video);
            title = (TextView) itemView.findViewById(R.id.txt_title);
            duration = (TextView) itemView.findViewById(R.id.txt_duration);
            preview = (FrameLayout) itemView.findViewById(R.id.frame_preview);
        }
    }

    /**
     * Holds the inline preview layout: the playing VideoView, title and duration text, a tappable
     * gradient overlay and a stop button.
     */
    private static class VideoPreviewViewHolder extends RecyclerView.ViewHolder {
        private VideoView videoView;
        private TextView title;
        private TextView duration;
        private View gradient;
        private FrameLayout stop;

        private VideoPreviewViewHolder(View itemView) {
            super(itemView);
            videoView = (VideoView) itemView.findViewById(R.id.video_view);
            title = (TextView) itemView.findViewById(R.id.txt_title);
            duration = (TextView) itemView.findViewById(R.id.txt_duration);
            stop = (FrameLayout) itemView.findViewById(R.id.frame_stop);
            gradient = itemView.findViewById(R.id.view_gradient);
        }
    }

    /**
     * Slideshow click handler that holds the adapter position given at bind time, which becomes
     * the slideshow's selected index.
     */
    private class OnClickListener implements View.OnClickListener {
        int position;

        public OnClickListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(final View v) {
            // Runs on the calling thread. The activity launch runs on a new thread.
            DMRProvider.getInstance().checkArtMode();
            mPreviewPosition = INVALID_POSITION;
            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            // The slideshow intent is built and started on a new thread, using the position
            // captured when this listener was made.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    launchMediaInSlideShow(getMediaList(), position);
                }
            }).start();
        }
    }
}
