/*
 * Shows a full-screen subscription offer with no frame. The close control and the underlined
 * decline link both only dismiss it. The subscribe button dismisses it and then asks the hosting
 * FrameTVActivity to start the subscription flow. The offer text comes from a localized format
 * string, filled with the trial duration and price from FrameSubscriptionActivity's static
 * getters.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.subscription;

import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.FrameTVActivity;
import com.samsung.multiscreen.msf20.utils.Log;

public class FrameSubscriptionDialog extends DialogFragment {

    private static final String TAG = "FrameSubscriptionDialog";

    /**
     * Attaches an empty argument Bundle, so the fragment carries no per-instance data.
     */
    public static FrameSubscriptionDialog newInstance() {
        FrameSubscriptionDialog fragment = new FrameSubscriptionDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with the full-screen platform theme leaves out the dialog title and
        // frame.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.frametv_subscription_dialog, null);
        // A transparent window background means only the inflated layout is visible; getDialog()
        // is non-null here only when the fragment is shown as a dialog.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        v.findViewById(R.id.subs_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView no_thank_you_tv = (TextView) v.findViewById(R.id.no_thank_you);
        // OR-ing in the underline flag keeps the text view's existing paint flags.
        no_thank_you_tv.setPaintFlags(no_thank_you_tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        no_thank_you_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        v.findViewById(R.id.btn_subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and then casts the host, so a host that is not FrameTVActivity
                // throws ClassCastException after the dialog is gone.
                dismiss();
                ((FrameTVActivity) getActivity()).startSubscriptionActivity(20);
            }
        });

        Resources res = getResources();
        String price = FrameSubscriptionActivity.getSubscriptionPrice();
        // The trial duration fills the first placeholder and the price the second, so the
        // localized string must use that order.
        String feature_3_text = String.format(res.getString(R.string.MAPP_SID_FRAMETV_GET_MIX_DAYS_FREE_WITH_NO_COMMITMENT_PAY_JUST_MONTH_THEREAFTER),
                FrameSubscriptionActivity.getFreeTrialDuration(), price);
        ((TextView) v.findViewById(R.id.subs_feature_3_text)).setText(feature_3_text);

        return v;
    }
}
