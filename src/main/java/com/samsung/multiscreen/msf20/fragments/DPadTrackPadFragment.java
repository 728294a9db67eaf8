/*
 * Lets the user choose between a track pad and a D-pad remote, storing the choice as a boolean in
 * the app's shared preferences. onCreateView sets this fragment as the click listener for both
 * rows and keeps references to the two check marks. onResume sets the marks from the stored value,
 * and onClick writes the new value and updates the marks at once. After either method runs,
 * exactly one check mark is visible.
 */
package com.samsung.multiscreen.msf20.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;

public class DPadTrackPadFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout trackPadRL;
    private RelativeLayout dPadRL;
    private ImageView trackPadCheckMark;
    private ImageView dPadCheckMark;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // set the layout to the fragment
        View view = inflater.inflate(R.layout.trackpad_dpad_selection, container, false);

        trackPadRL = (RelativeLayout)view.findViewById(R.id.trackpad_selection_rl);
        trackPadRL.setOnClickListener(this);

        dPadRL = (RelativeLayout)view.findViewById(R.id.dpad_selection_rl);
        dPadRL.setOnClickListener(this);

        trackPadCheckMark = (ImageView)view.findViewById(R.id.trackpad_check_mark);
        dPadCheckMark = (ImageView)view.findViewById(R.id.dpad_check_mark);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // show the correct check mark
        if(SmartViewApplication.getInstance().getSharedPreferences().getShowTrackPad()) {
            trackPadCheckMark.setVisibility(View.VISIBLE);
            dPadCheckMark.setVisibility(View.GONE);
        } else {
            trackPadCheckMark.setVisibility(View.GONE);
            dPadCheckMark.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes no arguments; all state comes from the shared preferences.
     */
    public static DPadTrackPadFragment newInstance() {
        DPadTrackPadFragment dPadTrackPadFragment = new DPadTrackPadFragment();

        return dPadTrackPadFragment;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view match no case and change nothing.
        switch(v.getId()) {
            case R.id.dpad_selection_rl:
                // false in the preference means D-pad and true means track pad, matching how
                // onResume reads it.
                SmartViewApplication.getInstance().getSharedPreferences().setShowTrackPad(false);
                trackPadCheckMark.setVisibility(View.GONE);
                dPadCheckMark.setVisibility(View.VISIBLE);

                break;
            case R.id.trackpad_selection_rl:
                SmartViewApplication.getInstance().getSharedPreferences().setShowTrackPad(true);
                trackPadCheckMark.setVisibility(View.VISIBLE);
                dPadCheckMark.setVisibility(View.GONE);
                break;
        }
    }
}
