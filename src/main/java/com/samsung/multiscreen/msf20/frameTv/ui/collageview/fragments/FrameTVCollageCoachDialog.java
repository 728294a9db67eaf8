/*
 * Shows the collage coach screen as a frameless dialog over a transparent window. The MATTE_ONLY
 * argument picks which of two menu views is visible, and the other is set to GONE. Tapping "got
 * it" marks this coach as shown on the application object and dismisses the dialog. The checkbox
 * stores the inverse of its state as the show preference.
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
import com.samsung.multiscreen.msf20.views.TextView600;

public class FrameTVCollageCoachDialog extends DialogFragment {

    /**
     * The Bundle key for the matte-only flag. newInstance writes it and onCreateView reads it.
     */
    public static String MATTE_ONLY = "matte only";

    public static FrameTVCollageCoachDialog newInstance(boolean onlyMatte) {
        FrameTVCollageCoachDialog f = new FrameTVCollageCoachDialog();
        Bundle b = new Bundle();
        b.putBoolean(MATTE_ONLY, onlyMatte);
        f.setArguments(b);
        return f;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_collage_coach, null);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        v.findViewById(R.id.button_got_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartViewApplication.getInstance().setHasShownCollageCoach(true);
                dismiss();
            }
        });

        // if matte only change the layout
        View collageView = v.findViewById(R.id.collage_coach_menu);
        View matteOlnyView = v.findViewById(R.id.collage_matte_menu);
        // getArguments() is non-null only when the dialog is built through newInstance. A missing
        // key reads as false, which shows the collage menu.
        boolean isOnlyMatte = getArguments().getBoolean(MATTE_ONLY);
        if (isOnlyMatte) {
            matteOlnyView.setVisibility(View.VISIBLE);
            collageView.setVisibility(View.GONE);

        } else {
            collageView.setVisibility(View.VISIBLE);
            matteOlnyView.setVisibility(View.GONE);
        }
        TextView600 saveTView = (TextView600) v.findViewById(R.id.coach_save);
        // A single line plus the selected state is what a TextView needs for marquee scrolling, if
        // the layout sets marquee ellipsizing.
        saveTView.setSingleLine(true);
        saveTView.setSelected(true);


        CheckBox cb = (CheckBox) v.findViewById(R.id.cb_coach_show);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box saves false, so the collage coach is not shown again.
                SmartViewApplication.getInstance().getSharedPreferences().setShowCollageCoach(!isChecked);
            }
        });
        return v;
    }
}
