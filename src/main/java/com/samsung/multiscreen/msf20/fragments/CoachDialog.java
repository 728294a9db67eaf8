package com.samsung.multiscreen.msf20.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.fragments.Media.CoachShown;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.views.TextView600;

public class CoachDialog extends DialogFragment {

    /**
     * Static and also stored in the arguments; onCreate reloads it from the arguments, so a
     * recreated dialog sees the type it was created with.
     */
    private static CoachShown coachType = CoachShown.NO_COACH_SHOWN;

    private static final String ARG_COACH_TYPE = "coach_type";

    public static CoachDialog newInstance(CoachShown type) {
        CoachDialog f = new CoachDialog();
        Bundle args = new Bundle();
        // The coach type is kept in the arguments so it survives recreation of the dialog.
        args.putSerializable(ARG_COACH_TYPE, type);
        f.setArguments(args);
        coachType = type;
        return f;
    }

    @Override
    public void onCreate(@Nullable  Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            coachType = (CoachShown) getArguments().getSerializable(ARG_COACH_TYPE);
            // No frame on top of the full-screen platform theme, so the coach layout covers the
            // whole screen.
            setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout params on the XML root are not applied.
        View v = inflater.inflate(R.layout.activity_coach, null);

        // Make the dialog background fully transparent
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ImageButton ib = ((ImageButton) v.findViewById(R.id.ib_frametv_mark));
        TextView600 frameCoachText = (TextView600) v.findViewById(R.id.tv_coach_text_frame);

        // Only show FrameTV related information if connected to the FrameTV
        if(DMRProvider.getInstance().isConnectedToFrameTv()) {
            ib.setVisibility(View.VISIBLE);
            frameCoachText.setVisibility(View.VISIBLE);
            // Only EDEN_COACH gets the art mode text; every other type gets the switch TV text.
            if(coachType == CoachShown.EDEN_COACH)
                frameCoachText.setText(getResources().getString(R.string.MAPP_SID_FRAMETV_YOU_CAN_TAP_SWITCH_TO_ART_MODE));
            else
                frameCoachText.setText(getResources().getString(R.string.MAPP_SID_FRAMETV_TAP_SWITCH_TV));
        } else {
            ib.setVisibility(View.GONE);
            frameCoachText.setVisibility(View.GONE);
        }

        v.findViewById(R.id.btn_dismiss_coach).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called when the user dismissed the coach window. Save that the user has now seen the information
                // and then dismiss the fragment
                SmartViewApplication.getInstance().setHasShownCoach(coachType);
                dismiss();
            }
        });

        ((CheckBox) v.findViewById(R.id.cb_coach_show)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keep track of if this coach screen should show the next time the user wants the information
                SmartViewApplication.getInstance().getSharedPreferences().setShowCoach(!isChecked);
            }
        });

        return v;
    }
}
