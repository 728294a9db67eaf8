/*
 * Shows a frameless, full-screen coach over the collage image screen. Its checkbox saves the
 * inverse of its checked state as the "show collage image coach" preference. The "got it" button
 * marks the coach as shown on the application object, dismisses it and clears the activity's
 * isCoachShowing flag. Cancelling clears that flag too. Both paths cast the host to
 * FrameTVCollageActivity, so no other activity can host it.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.FrameTVCollageActivity;

/**
 * Coach dialog shown over the collage image screen, with an option
 * to not show it again.
 */
public class FrameTVCollageImageCoachDialog extends DialogFragment {

    /**
     * Arguments are empty, as the dialog needs no input.
     */
    public static FrameTVCollageImageCoachDialog newInstance() {
        FrameTVCollageImageCoachDialog f = new FrameTVCollageImageCoachDialog();

        Bundle args = new Bundle();

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame plus the plain full-screen theme lets the coach layout fill the window.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling, for example with back, bypasses the button listener, so the activity's
        // showing flag is reset here as well.
        super.onCancel(dialog);
        ((FrameTVCollageActivity)getActivity()).isCoachShowing = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_collage_image_coach, null);

        // A transparent window background leaves only the coach layout visible.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        CheckBox dontShow = (CheckBox)v.findViewById(R.id.cb_coach_reorder_show);
        dontShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means "don't show again", so the preference stores the negation.
                SmartViewApplication.getInstance().getSharedPreferences().
                        setShowCollageImageCoach(!isChecked);
            }
        });

        v.findViewById(R.id.button_got_it).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Marks the coach as shown on the application object before dismissing.
                SmartViewApplication.getInstance().setHasShownCollageImageCoach(true);

                dismiss();

                ((FrameTVCollageActivity)getActivity()).isCoachShowing = false;

            }
        });

        return v;
    }

}
