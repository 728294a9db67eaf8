/*
 * Full-screen dialog that shows a photo's title, date and time, size and resolution. getInstance
 * packs the four strings into the fragment arguments and onCreateView reads them back into four
 * text views, so the fragment must be created through getInstance. Closing it by the back icon or
 * by cancel dismisses it and calls resetInfoFragment on the host, which must be a
 * FrameTVSinglePhotoViewActivity because of the cast.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.accessories;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.FrameTVSinglePhotoViewActivity;
import com.samsung.multiscreen.msf20.views.TextView400;

/**
 * purpose : Will show the details of the single photo slideshow for Pop up
 */
public class FrameTVSinglePhotoInfoFragment extends DialogFragment {
    /**
     * These argument keys are shared by getInstance and onCreateView; changing a key on only one
     * side leaves that label without its value.
     */
    private static final String KEY_PHOTO_DATE_TIME = "PhotoDateTime";

    private static final String KEY_PHOTO_TITLE = "PhotoTitle";

    private static final String KEY_PHOTO_SIZE = "PhotoSize";

    private static final String KEY_PHOTO_RESOLUTION = "PhotoResolution";

    /**
     * @param title      title
     * @param dateTime   dateTime
     * @param size       size
     * @param resolution resolution
     * @return FrameTVSinglePhotoInfoFragment
     */
    public static FrameTVSinglePhotoInfoFragment getInstance(String title, String dateTime, String size,
            String resolution) {
        FrameTVSinglePhotoInfoFragment dialogAbt = new FrameTVSinglePhotoInfoFragment();
        Bundle arg = new Bundle();
        arg.putString(KEY_PHOTO_TITLE, title);
        arg.putString(KEY_PHOTO_DATE_TIME, dateTime);
        arg.putString(KEY_PHOTO_SIZE, size);
        arg.putString(KEY_PHOTO_RESOLUTION, resolution);
        dialogAbt.setArguments(arg);
        return dialogAbt;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies a translucent, full-screen theme with no title bar. setStyle has to run before
        // the dialog is created, which is why it is called in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frametv_single_photo_info, container,
                false);
        TextView400 textView400 = (TextView400) view.findViewById(R.id.info_date_text);
        String data = getArguments().getString(KEY_PHOTO_DATE_TIME);
        setTextLabel(textView400, data);
        TextView400 textView4001 = (TextView400) view.findViewById(R.id.info_title_text);
        data = getArguments().getString(KEY_PHOTO_TITLE);
        setTextLabel(textView4001, data);
        TextView400 textView4002 = (TextView400) view.findViewById(R.id.info_size_text);
        data = getArguments().getString(KEY_PHOTO_SIZE);
        setTextLabel(textView4002, data);
        TextView400 textView4003 = (TextView400) view.findViewById(R.id.info_resolution_text);
        data = getArguments().getString(KEY_PHOTO_RESOLUTION);
        setTextLabel(textView4003, data);

        ImageView imageViewBack = (ImageView) view.findViewById(R.id.info_hdr_back);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, then lets the host activity clear its reference to this dialog.
                dismiss();
                ((FrameTVSinglePhotoViewActivity) getActivity()).resetInfoFragment();
            }
        });
        // The fragment is not retained, so after a configuration change it is rebuilt and its
        // labels are filled again from the saved arguments.
        setRetainInstance(false);

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    private void setTextLabel(TextView400 textView, String data) {
            textView.setText(data);

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel, such as the system back key, takes the same path as the back icon before the
        // base class handles it.
        dismiss();
        ((FrameTVSinglePhotoViewActivity) getActivity()).resetInfoFragment();
        super.onCancel(dialog);
    }
}
