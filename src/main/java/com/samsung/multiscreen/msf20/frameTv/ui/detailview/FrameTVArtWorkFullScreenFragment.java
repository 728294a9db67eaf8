/*
 * Shows one artwork or one local photo full screen; a tap anywhere on the page goes back. The
 * caller must hand over the item through setFrameContentItem or setMediaItem before the view is
 * created, because onCreateView reads those fields once. A content item is sized by getDimension
 * to fit the display while keeping its aspect ratio; a media item is handed to the loader unsized.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.detailview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.smartview.multimedia.model.Media;

/**
 * FullScreen Fragment for Full image view
 *
 */
public class FrameTVArtWorkFullScreenFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = FrameTVArtWorkFullScreenFragment.class.getSimpleName();
    private FrameContentItem mFrameContentItem;
    private Media mMedia;

    public static FrameTVArtWorkFullScreenFragment getInstance() {
        FrameTVArtWorkFullScreenFragment mFrameTVArtWorkFullScreenFragment = new FrameTVArtWorkFullScreenFragment();
        return mFrameTVArtWorkFullScreenFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.frametv_artwork_full_screen, container, false);

        ImageView imageView = (ImageView) rootView.findViewById(R.id.frametv_artwork_fullscreen);

        // A content item takes priority over media; when neither is set, the view shows no image.
        if (null != mFrameContentItem) {
            Dimension dimen = getDimension((int) mFrameContentItem.width, (int) mFrameContentItem.height);
            Log.d(TAG, "Target Width : " + dimen.width + " Target Height : " + dimen.height);
            imageView.getLayoutParams().width = dimen.width;
            imageView.getLayoutParams().height = dimen.height;
            FrameTVImageLoader.loadTVImages(mFrameContentItem, imageView);
        } else if (null != mMedia) {
            FrameTVImageLoader.loadLocalCenterImage(mMedia, imageView);
        }

        // The click listener is on the root view, so a tap anywhere on the page, not only on the
        // image, triggers back navigation.
        rootView.setOnClickListener(this);
        return rootView;
    }

    public void setFrameContentItem(FrameContentItem item) {
        this.mFrameContentItem = item;
    }

    public void setMediaItem(Media m) {
        this.mMedia = m;
    }

    @Override
    public void onClick(View v) {
        getActivity().onBackPressed();
    }

    /**
     * Shrinks the file size to fit the display, keeping its aspect ratio, and never enlarges it.
     * E.g. a 3840x2160 file on a 1080x1920 display: the width is too big, so the height becomes
     * 2160/3840*1080 = 607 and the width becomes 1080; both now fit, so the result is 1080x607.
     */
    private Dimension getDimension(int fileWidth, int fileHeight) {
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        Log.d(TAG, "Device Width : " + width + " Device Height : " + height);
        int imageWidth = fileWidth;
        int imageHeight = fileHeight;
        Log.d(TAG, "File Width : " + fileWidth + " File Height : " + fileHeight);

        // Each pass clamps one side; a second pass covers the case where fitting the width still
        // leaves the height too tall.
        while ((imageWidth > width) || (imageHeight > height)) {
            if (imageWidth > width) {
                imageHeight = (int) ((float) imageHeight / (float) imageWidth * (float) width);
                imageWidth = width;
            } else {
                imageWidth = (int) ((float) imageWidth / (float) imageHeight * (float) height);
                imageHeight = height;
            }
        }
        return new Dimension(imageWidth, imageHeight);
    }

    /**
     * Holder that returns both computed sides from getDimension.
     */
    private class Dimension {
        private int width;
        private int height;

        private Dimension(int width, int height) {
            this.width = width;
            this.height = height;

        }

    }
}
