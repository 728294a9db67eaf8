/*
 * Handles the TV's reply to a request to play local media. A constructor can first show a progress
 * view. onResult then takes one of two paths: it either records the media item as the one to
 * render in the shared RenderedMediaInfo singleton, or reports the failure code through a log line
 * and, for most codes, a short toast. In both paths the progress view is hidden afterwards.
 */
package com.samsung.multiscreen.msf20.multimedia.control;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.multimedia.RenderedMediaInfo;
import com.samsung.multiscreen.msf20.multimedia.queue.MediaItem;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.util.RunUtil;
import com.samsung.smartview.dlna.control.multiscreen.PlayMediaResult;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;

/**
 * This class is responsible to treat result coming from an action PlayLocalMedia sent by the
 * mobile, the callback {@link MultiMediaControlHandler#onResult(Object)} return {@link PlayMediaResult} which permits
 * to know if the action is success or not
 */
public class PlayLocalMediaHandler implements MultiMediaControlHandler<PlayMediaResult> {
    private final Activity mActivity;
    protected MediaItem mMediaItem;
    /**
     * Shared singleton that the success path writes to, so other code reading RenderedMediaInfo
     * sees the pending item.
     */
    protected RenderedMediaInfo mRenderedMediaInfo;

    private static final String TAG = PlayLocalMediaHandler.class.getSimpleName();
    /**
     * Optional progress indicator; null turns off both the show in the constructor and the hide in
     * onResult.
     */
    private View view = null;

    /**
     * Sets the activity and the shared render info; the media item and progress view stay null.
     */
    public PlayLocalMediaHandler(Activity activity) {
        mActivity = activity;
        mRenderedMediaInfo = RenderedMediaInfo.getInstance();
    }

    /**
     * Posts the view's show step through RunUtil.runOnUI right away, so the view stays shown until
     * onResult hides it.
     */
    public PlayLocalMediaHandler(MediaItem mediaItem, Activity activity, View progressBarToShowAndHide) {
        mActivity = activity;
        mMediaItem = mediaItem;
        mRenderedMediaInfo = RenderedMediaInfo.getInstance();
        view = progressBarToShowAndHide;
        if (view != null) {
            RunUtil.runOnUI(new Runnable() {

                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                }

            });
        }
    }

    @Override
    public void onResult(PlayMediaResult result) {
        Log.w(TAG, "Media sent result " + result.toString());
        // On failure the error code picks the feedback. For example, codes 25 and 704 share one
        // branch that logs and shows the unsupported-objects toast. Codes 1001, 1002 and 701 only
        // log and show no toast.
        if (!result.isSuccess()) {
            Log.w(TAG, "ActionError Code " + result.getActionErrorCode());
            // Action error codes reported by the TV
            switch (result.getActionErrorCode()) {
                case 702:

                    Toast.makeText(mActivity, R.string.ACTION_ERROR_NO_CONTENTS, Toast.LENGTH_SHORT).show();
                    break;

                case 705:
                    Toast.makeText(mActivity, R.string.ACTION_ERROR_TRANSPORT_IS_LOCKED, Toast.LENGTH_SHORT).show();
                    break;

                case 1001:
                case 1002:
                    Log.w(TAG, "ACTION_ERROR_ADDTOQUEUE_FAILED or ACTION_ERROR_GET_TWONKY_BOOKMARK_FAILED");
                    break;

                case 701:
                    Log.d(TAG, "ACTION_ERROR_TRANSITION_NOT_AVAILABLE, treat it as success case");
                    break;

                case 25:
                case 704:
                    Log.d(TAG, "ACTION_ERROR_FORMAT_NOT_SUPPORTED_FOR_PLAYBACK or ACTION_ERROR_NO_SUPPORTED_OBJECTS");
                    Toast.makeText(mActivity, R.string.ACTION_ERROR_NO_SUPPORTED_OBJECTS, Toast.LENGTH_SHORT).show();
                    break;

                case 1000:
                    Toast.makeText(mActivity, R.string.ACTION_ERROR_TV_NOT_RESPOND, Toast.LENGTH_SHORT).show();
                    break;

                // Any code not listed above logs a warning and shows a generic toast.
                default:
                    Log.w(TAG, "Unhandled case");
                    Toast.makeText(mActivity, R.string.ACTION_ERROR_NOT_HANDLED_CASE, Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            Log.i(TAG, "PlayLocalMediaHandler onResult Media sent success");
            // Only a successful result updates shared state. With the single-argument constructor
            // mMediaItem is null, so null is stored.
            mRenderedMediaInfo.setMediaItemToRender(mMediaItem);
        }

        // Runs after either branch, so the progress view is hidden whether the request succeeded
        // or failed.
        if (view != null) {
            RunUtil.runOnUI(new Runnable() {

                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                }

            });
        }
    }
}
