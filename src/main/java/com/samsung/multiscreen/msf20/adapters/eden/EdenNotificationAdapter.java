/*
 * Shows one inflated row per Eden notification, with an icon, app name, episode and time label.
 * Binding loads the icon with Picasso from a resource id when one is set, otherwise from the
 * notification's URL, and builds the time label through formatDate. Row taps go to the
 * OnClickCallback given at construction, together with the holder's current adapter position.
 */
package com.samsung.multiscreen.msf20.adapters.eden;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.services.GCMIntentService;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class EdenNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<GCMIntentService.EdenNotification> notifications;

    /**
     * Both formatters are built once with the default locale and reused for every row.
     */
    private final SimpleDateFormat hourFormat = new SimpleDateFormat("h:mm aa");
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d");
    private OnClickCallback onClickCallback;
    /**
     * The list reference is kept and read on every bind, so its size and order define the rows.
     */
    public EdenNotificationAdapter(ArrayList<GCMIntentService.EdenNotification> notifications, OnClickCallback callback) {
        this.notifications = notifications;
        this.onClickCallback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.eden_notification_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        GCMIntentService.EdenNotification noti = notifications.get(position);
        Context context  = viewHolder.imageView.getContext();
        // A resource id of zero means none was set, so the image comes from imageURL instead.
        if(noti.imageResID != 0) {
            Picasso.with(context).load(noti.imageResID).into(viewHolder.imageView);
        }
        else {
            Picasso.with(context).load(noti.imageURL).into(viewHolder.imageView);
        }
        viewHolder.appName.setText(noti.appName);
        viewHolder.episode.setText(noti.episode);

        viewHolder.time.setText(formatDate(noti.time));
        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, so it reflects earlier inserts or removals; it
                // can be RecyclerView.NO_POSITION while a layout is pending.
                onClickCallback.onClick(viewHolder.getAdapterPosition(), viewHolder.view);
            }
        });
    }

    /**
     * Times from today show the clock time in the "h:mm aa" pattern; any other day shows the
     * abbreviated month and day of month. The boxed long goes to DateFormat.format(Object), which
     * treats a Number as milliseconds since the epoch.
     */
    public String formatDate(long timeInMS) {
        return DateUtils.isToday(timeInMS)? hourFormat.format(timeInMS) : dateFormat.format(timeInMS);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView appName, episode, time;
        private View view;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_app);
            appName = (TextView) itemView.findViewById(R.id.txt_app_name);
            episode = (TextView) itemView.findViewById(R.id.txt_episode);
            time = (TextView) itemView.findViewById(R.id.txt_time);
            view = itemView;
        }
    }

    /**
     * Implemented by the owner to react to a tapped row.
     */
    public interface OnClickCallback {
        void onClick(int position, View view);
    }

}
