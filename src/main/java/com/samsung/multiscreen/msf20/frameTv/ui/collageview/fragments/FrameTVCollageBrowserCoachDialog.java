/*
 * Shows the collage browser coach screen as a frameless dialog over a transparent window. Tapping
 * "got it" marks the coach as shown on the application object and closes the dialog. The checkbox
 * stores the inverse of its state as the show preference, so checking it means the coach is not
 * shown again. newInstance attaches an empty argument Bundle.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments;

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

public class FrameTVCollageBrowserCoachDialog extends DialogFragment {

    public static FrameTVCollageBrowserCoachDialog newInstance() {
        FrameTVCollageBrowserCoachDialog f = new FrameTVCollageBrowserCoachDialog();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with the full Theme removes the dialog frame. The transparent background
        // set in onCreateView then lets the coach layout cover the screen.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_collage_browser_coach, null);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        v.findViewById(R.id.button_got_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartViewApplication.getInstance().setHasShownCollageBrowserCoach(true);
                dismiss();
            }
        });
        CheckBox cb = (CheckBox) v.findViewById(R.id.cb_coach_show);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores !isChecked, so a checked box saves false and an unchecked box saves true.
                SmartViewApplication.getInstance().getSharedPreferences().setShowCollageBrowserCoach(!isChecked);
            }
        });
        return v;
    }
}
