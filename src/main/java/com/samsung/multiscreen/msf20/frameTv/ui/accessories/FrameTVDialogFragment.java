/*
 * Shows a full-screen, top-aligned notification dialog with a title, a message, an image of one
 * content item and two buttons that share one click listener. Callers create it through
 * getInstance, which puts the title and message in the arguments bundle. Callers then set the
 * listener and content item before the view is built, because onCreateView reads both fields.
 * Margins and image size are scaled from a 1440 by 2560 reference layout to the device's portrait
 * resolution. A dismissal seen in onDismiss is remembered and repeated in onResume.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.accessories;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.multiscreen.msf20.views.TextView700;

public class FrameTVDialogFragment extends DialogFragment {
    private static final String TITLE_KEY = "title key";

    private static final String CONTENTS_KEY = "contents key";

    private TextView700 mDismiss;

    private TextView700 mDelete;

    private View.OnClickListener mOnClickListener;

    private boolean dialogDismissed;

    private DialogInterface mDialog;

    private FrameContentItem mFrameContentItem;

    /**
     * Storing the texts in the arguments bundle lets onCreateView read them with getArguments.
     */
    public static FrameTVDialogFragment getInstance(String title, String contents) {

        FrameTVDialogFragment diaglog = new FrameTVDialogFragment();
        Bundle                arg     = new Bundle();
        arg.putString(TITLE_KEY, title);
        arg.putString(CONTENTS_KEY, contents);
        diaglog.setArguments(arg);

        return diaglog;
    }


    public void setOnClickListener(View.OnClickListener listener) {

        mOnClickListener = listener;
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

    }


    /**
     * Scales a size from the 1440-wide reference to the device width, truncating. For example, 147
     * on a 1080-wide device gives 147 * 1080 / 1440 = 110.25, which becomes 110.
     */
    private int getCalculatedWidth(int px) {

        float REFERENCE_WIDTH = 1440.0f;

        return (int) ((float) px * Utils.getPortraitDeviceResolution().mWidth / REFERENCE_WIDTH);
    }


    /**
     * Same scaling against a 2560-high reference. For example, 66 on a 1920-high device gives
     * 49.5, which becomes 49.
     */
    private int getCalculatedHeight(int px) {

        float REFERENCE_HEIGHT = 2560.0f;

        return (int) ((float) px * Utils.getPortraitDeviceResolution().mHeight / REFERENCE_HEIGHT);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frametv_dialog_fragment, container, false);

        TextView600 titleText = (TextView600) v.findViewById(R.id.frametv_dialog_title);
        titleText.setText(getArguments().getString(TITLE_KEY));
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        // Left margin is zero, the right margin scales with width, and the top and bottom margins
        // scale with height.
        titleParams.setMargins(FrameTVConstants.INT_ZERO,getCalculatedHeight(66),getCalculatedWidth(147),getCalculatedHeight(27));
        titleText.setLayoutParams(titleParams);

        TextView400 contentText = (TextView400) v.findViewById(R.id.frametv_dialog_contents);
        contentText.setText(getArguments().getString(CONTENTS_KEY));
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentText.getLayoutParams();
        contentParams.setMargins(FrameTVConstants.INT_ZERO,FrameTVConstants.INT_ZERO,FrameTVConstants.INT_ZERO,FrameTVConstants.INT_ZERO);
        contentText.setLayoutParams(contentParams);

        ImageView setImage = (ImageView) v.findViewById(R.id.frametv_set_image);
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) setImage.getLayoutParams();
        imageParams.width = getCalculatedWidth(495);
        imageParams.height = getCalculatedHeight(282);
        imageParams.setMargins(getCalculatedWidth(66),getCalculatedHeight(66),getCalculatedWidth(114),getCalculatedHeight(75));
        setImage.setLayoutParams(imageParams);

        mDismiss = (TextView700) v.findViewById(R.id.frametv_dialog_dismiss);
        // Both buttons get the same listener, so the listener must tell them apart, e.g. by view
        // id. If setOnClickListener was not called before this point, the buttons get null.
        mDismiss.setOnClickListener(mOnClickListener);
        mDismiss.setText(R.string.MAPP_SID_FRAMETV_DISMISS);

        mDelete = (TextView700) v.findViewById(R.id.frametv_dialog_view_on_tv);
        mDelete.setOnClickListener(mOnClickListener);
        mDelete.setText(R.string.MAPP_SID_FRAMETV_VIEW_ON_THE_FRAME);

        View layout = v.findViewById(R.id.frametv_dialog_fragment_layout);
        // The layout's size comes from Utils rather than from the scaled reference values used for
        // the inner views.
        layout.getLayoutParams().width = Utils.getSetNotificationWidthAndHeight().mWidth;
        layout.getLayoutParams().height = Utils.getSetNotificationWidthAndHeight().mHeight;
        // Uses whatever item setFrameContentItem stored before the view was created.
        FrameTVImageLoader.loadTVImages(mFrameContentItem, setImage);
        // DialogFragment has already created its dialog by the time onCreateView runs, so
        // getDialog is available here.
        getDialog().getWindow().setGravity(Gravity.TOP);
        // This flag goes on the hosting activity's window, not the dialog's, and nothing in this
        // class clears it.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return v;
    }


    @Override
    public void onResume() {

        super.onResume();
        // If onDismiss ran earlier, the stored dialog is dismissed again when the fragment
        // resumes. Both conditions must hold, so a fragment that was never dismissed is left open.
        if (dialogDismissed && mDialog != null) {
            mDialog.dismiss();

        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);
        // Keeps the dismissed dialog so that onResume can repeat the dismissal.
        mDialog = dialog;
        dialogDismissed = true;

    }

    public void setFrameContentItem(FrameContentItem frameContentItem) {

        this.mFrameContentItem = frameContentItem;
    }

    public FrameContentItem getFrameContentItem() {

        return mFrameContentItem;
    }


}
