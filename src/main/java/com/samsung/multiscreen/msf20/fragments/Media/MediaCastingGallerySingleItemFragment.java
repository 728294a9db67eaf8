/*
 * Shows one local photo or video as a full-screen page in a gallery pager and casts it to the TV
 * when tapped. On creation it reads the "media" and "position" arguments, registers with
 * TVStateListener for renderer events, and loads the file through Glide. Photos are sized by
 * getDimension and decoded as ARGB_8888 when PNG and RGB_565 otherwise, while videos get a
 * centre-cropped image sized from the screen. A tap reports the page position to the pager
 * listener, toggles play or pause for a video, and on the first tap of a photo sends it to the TV
 * through MultiMediaWrapper. Renderer callbacks update isPlaying and swap the play and pause icons
 * on the UI thread, and onDestroy unregisters the listener.
 */
package com.samsung.multiscreen.msf20.fragments.Media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.adapters.Media.MediaGalleryViewPagerOnClickListener;
import com.samsung.multiscreen.msf20.multimedia.RenderingStatusListener;
import com.samsung.multiscreen.msf20.multimedia.control.PlayLocalMediaHandler;
import com.samsung.multiscreen.msf20.multimedia.queue.MediaItem;
import com.samsung.multiscreen.msf20.multimedia.sdk.MultiMediaWrapper;
import com.samsung.multiscreen.msf20.multimedia.sdk.TVStateListener;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.util.MediaType;

import java.io.File;

public class MediaCastingGallerySingleItemFragment extends Fragment implements View.OnClickListener, RenderingStatusListener {

    private static final String TAG = MediaCastingGallerySingleItemFragment.class.getSimpleName();

    /**
     * Media from the "media" argument. Its type selects photo or video behaviour, and its path is
     * both what Glide loads and what onRendererPlaying compares against the playing media.
     */
    private Media localMedia;

    private ImageView mImageView;

    /**
     * Set once this media has been sent to the TV so later taps do not send it again. Video pages
     * set it in onCreateView, so their first-tap send in onClick is skipped and sending goes
     * through play(true) instead.
     */
    private boolean hasBeenCasted = false;

    private MediaGalleryViewPagerOnClickListener mOnClickListener;

    /**
     * Page index from the arguments, passed to mOnClickListener on every tap.
     */
    private int position;

    private MultiMediaWrapper mMultiMediaWrapper;

    /**
     * Handler built without a MediaItem and used for resume and pause commands; each send of a new
     * item creates its own PlayLocalMediaHandler.
     */
    private MultiMediaControlHandler multiMediaControlHandler;

    private View playView;

    private View pauseView;

    private View progress;

    /**
     * True after the renderer reports this video playing or resumed. onClick uses it to choose
     * pause over play, and stop, pause, other-device and exit events clear it.
     */
    private boolean isPlaying = false;

    /**
     * MIME types compared with BitmapFactory's outMimeType. UNKNOWN carries no type and marks a
     * file whose bounds could not be read.
     */
    private enum ImageType {
        JPEG("image/jpeg"), PNG("image/png"), UNKNOWN(null);

        String imageType;

        ImageType(String imageType) {
            this.imageType = imageType;
        }
    }

    /**
     * Target decode size plus detected image type, as produced by getDimension.
     */
    private class Dimension {
        private int width;
        private int height;
        private ImageType imageType;

        private Dimension(int width, int height, ImageType imageType) {
            this.width = width;
            this.height = height;
            this.imageType = imageType;
        }
    }

    /**
     * Registers for renderer events before any view work, so the listener is added even when the
     * activity is already destroyed; in that case nothing is inflated and null is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        multiMediaControlHandler = new PlayLocalMediaHandler(getActivity());
        mMultiMediaWrapper = SmartViewApplication.getInstance().getMultiMediaWrapper();
        TVStateListener.getInstance().registerRenderingStatusListener(this);
        // The arguments must hold a "media" parcelable and a "position" int.
        localMedia = getArguments().getParcelable("media");
        position = getArguments().getInt("position");

        if (!getActivity().isDestroyed()) {
            view = inflater.inflate(R.layout.big_image_view, container, false);
            playView = view.findViewById(R.id.iv_play);
            pauseView = view.findViewById(R.id.iv_pause);
            progress = view.findViewById(R.id.progressBar2);
            ((ProgressBar) progress).getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.settings_white), PorterDuff.Mode.SRC_IN);
            mImageView = (ImageView) view.findViewById(R.id.single_image_view_pager);
            mImageView.setOnClickListener(this);
            // Screen size in pixels is the upper bound for photo decoding; for example a 4000x3000
            // JPEG on a 1080x1920 screen is loaded at 1080x810.
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            Log.d(TAG, "Device Width : " + width + " Device Height : " + height);
            // A placeholder shows until Glide finishes. PNGs keep their alpha channel through
            // ARGB_8888, and all other types, UNKNOWN included, use RGB_565 at two bytes per pixel
            // instead of four.
            if (localMedia.getType().equals(MediaType.IMAGE)) {
                mImageView.setImageResource(R.drawable.photo_full_placeholder);
                Dimension dimen = getDimension(width, height);
                Log.d(TAG, "Image Type : " + dimen.imageType + " Target Width : " + dimen.width + " Target Height : " + dimen.height);
                if (ImageType.PNG == dimen.imageType) {
                    setImageWithGlideARGB8888(getContext(), dimen.width, dimen.height);
                } else {
                    setImageWithGlideRGB565(getContext(), dimen.width, dimen.height);
                }
            } else if (localMedia.getType().equals(MediaType.VIDEO)) {
                // Videos start with the play icon. play(false) sends nothing, so nothing reaches
                // the TV until the user taps.
                playView.setVisibility(View.VISIBLE);
                play(false);
                hasBeenCasted = true;
                mImageView.setImageResource(R.drawable.video_full_placeholder);
                // The video image is sized from the screen dimensions rather than through
                // getDimension.
                setImageWithGlideRGB565Video(getContext(), width, height);
            }
        }
        return view;
    }

    /**
     * Loads the video file's image center-cropped while skipping Glide's memory cache. On success
     * the drawable is set and this fragment stays the click handler. On failure the click handler
     * is replaced with a no-content toast, so taps no longer play or cast.
     */
    private void setImageWithGlideRGB565Video(final Context context, final int width, final int height) {
        Glide.with(context)
                .load(new File(localMedia.getPath()))
                .skipMemoryCache(true)
                .override(height, width)
                .centerCrop()
                .into(new ViewTarget<ImageView, GlideDrawable>(mImageView) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation glideAnimation) {
                        mImageView.setImageDrawable(resource.getCurrent());
                        mImageView.setOnClickListener(MediaCastingGallerySingleItemFragment.this);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        mImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(context, R.string.ACTION_ERROR_NO_CONTENTS, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    /**
     * Non-PNG photos: fitted inside width x height while skipping the memory cache, with the same
     * success and failure handling of the click listener as the video loader.
     */
    private void setImageWithGlideRGB565(final Context context, int width, int height) {
        Glide.with(context)
                .load(new File(localMedia.getPath()))
                .skipMemoryCache(true)
                .override(width, height)
                .fitCenter()
                .into(new ViewTarget<ImageView, GlideDrawable>(mImageView) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation glideAnimation) {
                        mImageView.setImageDrawable(resource.getCurrent());
                        mImageView.setOnClickListener(MediaCastingGallerySingleItemFragment.this);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        mImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(context, R.string.ACTION_ERROR_NO_CONTENTS, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    /**
     * PNG photos: decoded as a Bitmap preferring ARGB_8888, and Glide sets the result on
     * mImageView itself. The listener only swaps the click handler, and failure shows the photo
     * placeholder.
     */
    private void setImageWithGlideARGB8888(final Context context, int width, int height) {
        Glide.with(context)
                .load(new File(localMedia.getPath()))
                .asBitmap()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .skipMemoryCache(true)
                .override(width, height)
                .fitCenter()
                .listener(new RequestListener<File, Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, File model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        mImageView.setOnClickListener(MediaCastingGallerySingleItemFragment.this);
                        // Returning false lets Glide go on to deliver the bitmap to mImageView.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, File model, Target<Bitmap> target, boolean isFirstResource) {
                        mImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(context, R.string.ACTION_ERROR_NO_CONTENTS, Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Returning false lets Glide show the error drawable.
                        return false;
                    }
                })
                .placeholder(R.drawable.photo_full_placeholder)
                .error(R.drawable.photo_full_placeholder)
                .into(mImageView);
    }

    /**
     * Every tap reports the position and gives haptic feedback. A video page sends pause when
     * isPlaying is true and play otherwise. A photo page sends itself to the TV in push mode on
     * its first tap only, and later taps just report the position.
     */
    @Override
    public void onClick(View view) {
        if (mOnClickListener != null) {
            mOnClickListener.onItemClick(position);
        }
        view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        if (localMedia.getType().equals(MediaType.VIDEO)) {
            if (isPlaying) {
                pause(true);
            } else {
                play(true);
            }
        }
        if (!hasBeenCasted) {
            MediaItem mediaItem = new MediaItem(localMedia, MediaItem.PlayMode.PUSH_MODE);
            // The progress bar inside this page's view goes to the handler; getView() is non-null
            // here because taps arrive only while the view exists.
            mMultiMediaWrapper.sendMedia(mediaItem, new PlayLocalMediaHandler(mediaItem, getActivity(), getView().findViewById(R.id.progressBar2)));
            hasBeenCasted = true;
        }
    }

    /**
     * Does nothing when shouldSendCommand is false. Otherwise, if the renderer is in paused
     * playback it is resumed. If the renderer has a state and this page is not playing, the video
     * is sent as a new push item. When the state is null nothing is sent.
     */
    private void play(boolean shouldSendCommand) {
        if (shouldSendCommand) {
            if (mMultiMediaWrapper.getState() != null && mMultiMediaWrapper.getState().status == RendererStatus.PAUSED_PLAYBACK) {
                mMultiMediaWrapper.resumeItem(multiMediaControlHandler);
            } else if (mMultiMediaWrapper.getState() != null && !isPlaying) {
                MediaItem mediaItem = new MediaItem(localMedia, MediaItem.PlayMode.PUSH_MODE);
                mMultiMediaWrapper.sendMedia(mediaItem, new PlayLocalMediaHandler(mediaItem, getActivity(), progress));
                hasBeenCasted = true;
            }
        }
    }

    /**
     * Pauses through the shared handler without touching isPlaying, which changes only when the
     * renderer's pause callback arrives.
     */
    private void pause(boolean shouldSendCommand) {
        if (shouldSendCommand) {
            mMultiMediaWrapper.pauseItem(multiMediaControlHandler);
        }
    }

    /**
     * Set by the gallery pager to learn which page was tapped. While it is null, taps still play,
     * pause or cast.
     */
    public void setOnClickListener(MediaGalleryViewPagerOnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    public void onRendererPlaying(Media media) {
        Log.d(TAG, "onRendererPlaying");
        // Only the video page whose media is playing shows pause. Other video pages show play.
        // Photos just hide the play and pause controls.
        if (localMedia.getType().equals(MediaType.VIDEO) && media != null && localMedia.getPath().equals(media.getPath())) {
            isPlaying = true;
            // View changes go through runOnUiThread so they run on the UI thread whichever thread
            // delivers the callback; the fragment must still be attached for getActivity() to be
            // non-null.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playView.setVisibility(View.GONE);
                    pauseView.setVisibility(View.VISIBLE);
                }
            });
        } else if (localMedia.getType().equals(MediaType.VIDEO)) {
            updateUIForOnPause();
        } else {
            hidePlayPause();
        }
    }

    /**
     * Stop, pause, other-device and exit events all return a video page to the play icon, and
     * photo pages ignore them.
     */
    @Override
    public void onRendererStopped() {
        Log.d(TAG, "onRendererStopped");
        updateUIForOnPause();
    }

    @Override
    public void onRendererPaused() {
        Log.d(TAG, "onRendererPaused");
        updateUIForOnPause();
    }

    @Override
    public void onRendererResumed() {
        Log.d(TAG, "onRendererResumed");
        if (localMedia.getType().equals(MediaType.VIDEO)) {
            isPlaying = true;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playView.setVisibility(View.GONE);
                    pauseView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onMediaRendererOtherDevice() {
        Log.d(TAG, "onMediaRendererOtherDevice");
        updateUIForOnPause();
    }

    @Override
    public void onRendererExitTVIR() {
        Log.d(TAG, "onRendererExitTVIR");
        updateUIForOnPause();
    }

    @Override
    public void mediaRenderingProgress(String currentTime, String totalDuration) {
        Log.d(TAG, "mediaRenderingProgress");
    }

    @Override
    public void onRendererVolumeChanged() {
        Log.d(TAG, "onRendererVolumeChanged");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        if (!getActivity().isDestroyed()) {
            Glide.clear(mImageView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        Glide.get(getContext()).clearMemory();
        TVStateListener.getInstance().unregisterRenderingStatusListener(this);
    }

    /**
     * Video pages only: clears isPlaying and shows play in place of pause.
     */
    private void updateUIForOnPause() {
        if (localMedia.getType().equals(MediaType.VIDEO)) {
            isPlaying = false;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pauseView.setVisibility(View.GONE);
                    playView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Hides both icons; photo pages call it whenever playback of any media starts.
     */
    private void hidePlayPause() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pauseView.setVisibility(View.GONE);
                playView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads only the file's bounds and MIME type without decoding pixels, then shrinks the size to
     * fit inside width x height, keeping the aspect ratio and never enlarging. When the bounds are
     * not both positive, as for an unreadable file, the screen size is returned with UNKNOWN.
     */
    private Dimension getDimension(int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localMedia.getPath(), options);
        int fileWidth = options.outWidth;
        int fileHeight = options.outHeight;
        String fileType = options.outMimeType;
        options.inJustDecodeBounds = false;
        Log.d(TAG, "File Type : " + fileType + " File Width : " + fileWidth + " File Height : " + fileHeight);
        int targetWidth = fileWidth;
        int targetHeight = fileHeight;
        if (fileWidth > 0 & fileHeight > 0) {
            ImageType imageType;
            // Any readable type other than PNG is treated as JPEG.
            if (ImageType.PNG.imageType.equalsIgnoreCase(fileType)) {
                imageType = ImageType.PNG;
            } else {
                imageType = ImageType.JPEG;
            }
            // Each pass fits the width first, then the height. For 1000x4000 into 1080x1920 the
            // width already fits, so the width becomes 1000/4000*1920 = 480 and the height 1920,
            // giving 480x1920. The int cast truncates, so a scaled side can lose up to one pixel.
            while (targetWidth > width || targetHeight > height) {
                if (targetWidth > width) {
                    targetHeight = (int) ((float) targetHeight / targetWidth * width);
                    targetWidth = width;
                } else {
                    targetWidth = (int) ((float) targetWidth / targetHeight * height);
                    targetHeight = height;
                }
            }
            return new Dimension(targetWidth, targetHeight, imageType);
        }
        return new Dimension(width, height, ImageType.UNKNOWN);
    }
}
