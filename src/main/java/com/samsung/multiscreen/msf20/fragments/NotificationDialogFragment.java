/*
 * Shows a pushed notification as an untitled dialog pinned to the top of the screen. It reads the
 * notification object from the fragment arguments under the key "notification" and fills in the
 * app name, episode text and image. The hosting activity must implement
 * NotificationDialogListener; onAttach stores it. Each of the two buttons, and every dismissal,
 * reports a Response together with the notification. The button handlers only notify the listener
 * and do not close the dialog themselves.
 */
package com.samsung.multiscreen.msf20.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.services.GCMIntentService;
import com.squareup.picasso.Picasso;

public class NotificationDialogFragment extends DialogFragment {
    public enum Response {
        DONT_WATCH,
        WATCH_NOW,
        DISMISS
    }

    public interface NotificationDialogListener {
        void onNotificationDialogResponse(Response type, GCMIntentService.EdenNotification notification);
    }

    /**
     * Set in onAttach from the host activity. Every callback below dereferences it, so the
     * fragment must be attached before any click or dismissal.
     */
    NotificationDialogListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notification_dialog, container, false);
        View v = rootView.findViewById(R.id.notification_popup);
        // Assumes the layout gives the popup a bitmap background; any other drawable type makes
        // this cast throw.
        BitmapDrawable background = (BitmapDrawable) v.getBackground();
        // Copy of the same bitmap whose minimum width and height are 0, so the image's pixel size
        // no longer sets a floor on the popup's measured size.
        BitmapDrawable discartableBackground = new BitmapDrawable(getContext().getResources(), background.getBitmap()) {
            @Override
            public int getMinimumWidth() {
                return 0;
            }

            @Override
            public int getMinimumHeight() {
                return 0;
            }
        };
        // Carries over the original tiling so the copy draws the same way.
        discartableBackground.setTileModeXY(background.getTileModeX(), background.getTileModeY());
        v.setBackground(discartableBackground);
        // Requires arguments holding a serializable EdenNotification under "notification"; without
        // them this line or the next ones fail.
        final GCMIntentService.EdenNotification notification = (GCMIntentService.EdenNotification) getArguments().getSerializable("notification");

        ((TextView) v.findViewById(R.id.header)).setText(notification.appName);
        ((TextView) v.findViewById(R.id.subtext)).setText(notification.episode);
        ImageView appIcon = (ImageView) v.findViewById(R.id.app_icon);
        Picasso.with(getContext()).load(notification.imageURL).into(appIcon);
        v.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dismiss button reports DONT_WATCH, not DISMISS; DISMISS comes only from
                // onDismiss.
                listener.onNotificationDialogResponse(Response.DONT_WATCH, notification);
            }
        });
        v.findViewById(R.id.watch_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onNotificationDialogResponse(Response.WATCH_NOW, notification);
            }
        });
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setGravity(Gravity.TOP);
        // Must run before the dialog's content is set, which DialogFragment does after this method
        // returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reads the notification again because onCreateView keeps it only in a local variable.
        GCMIntentService.EdenNotification notification = (GCMIntentService.EdenNotification) getArguments().getSerializable("notification");

        // Fires on every dismissal, so a listener that closes the dialog after a button response
        // also receives DISMISS for the same notification.
        listener.onNotificationDialogResponse(Response.DISMISS, notification);
        super.onDismiss(dialog);
    }

    @Override
    public void onAttach(final Activity activity) {
        // Java assertions run only when enabled; otherwise a host that is not a listener fails on
        // the cast below with ClassCastException.
        assert activity instanceof NotificationDialogListener;
        listener = (NotificationDialogListener) activity;

        super.onAttach(activity);
    }
}
