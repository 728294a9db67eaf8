/*
 * Lists discovered TV devices in recycled rows, each showing a friendly name. A row shows a TV
 * icon, or, while its device powers down, a white-tinted progress spinner with the row disabled.
 * Items are added into the adapter's own internal list by addAll, so later changes to the caller's
 * list are not seen until the adapter itself is updated.
 */
package com.samsung.multiscreen.msf20.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;

import java.util.List;

public class DeviceListAdapter extends ArrayAdapter<Device> {

    private static final String TAG = DeviceListAdapter.class.getSimpleName();
    private Context context;

    /**
     * Passing no list to super gives the adapter an empty internal list, which addAll then fills;
     * the resource id -1 is not used because getView inflates its own layout.
     */
    public DeviceListAdapter(Context context, List items) {
        super(context, -1);
        this.context = context;
        addAll(items);
    }

    /**
     * Rows are recycled through the ViewHolder tag, so both branches below set the progress
     * visibility, icon and enabled flag. Leaving one out would let a recycled row keep the
     * previous device's state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View viewToUse;
        Device device = getItem(position);
        ViewHolder holder;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            viewToUse = mInflater.inflate(R.layout.fragment_device_select_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) viewToUse.findViewById(R.id.tv_device_name);
            holder.id = (TextView) viewToUse.findViewById(R.id.tv_device_id);
            holder.icon = (ImageView) viewToUse.findViewById(R.id.iv_device_icon);
            holder.progress = (ProgressBar) viewToUse.findViewById(R.id.pb_device_select_item);
            viewToUse.setTag(holder);
        } else {
            viewToUse = convertView;
            holder = (ViewHolder) viewToUse.getTag();
        }
        // TextUtils.isEmpty treats null and "" alike, so both show the no-name string.
        if (!TextUtils.isEmpty(device.getName()))
            holder.name.setText(Util.getFriendlyTvName(device.getName()));
        else
            holder.name.setText(R.string.no_name_tv);
        if (device.getState() == Device.DeviceState.POWERING_DOWN) {
            holder.progress.setVisibility(View.VISIBLE);
            Drawable myDrawable = holder.progress.getIndeterminateDrawable();
            // Tinting the indeterminate drawable with SRC_IN recolours the spinner white while
            // keeping its shape.
            myDrawable.setColorFilter(context.getResources().getColor(R.color.settings_white), PorterDuff.Mode.SRC_IN);
            holder.icon.setVisibility(View.GONE);
            holder.icon.setImageResource(R.drawable.device_tv_icon);
            // The row stays disabled until it is rebound for a device that is no longer powering
            // down.
            if (null != viewToUse)
                viewToUse.setEnabled(false);

        } else {
            holder.progress.setVisibility(View.GONE);
            holder.icon.setImageResource(R.drawable.device_tv_icon);
            holder.icon.setVisibility(View.VISIBLE);
            if (null != viewToUse)
                viewToUse.setEnabled(true);
        }
        return viewToUse;

    }

    private class ViewHolder {
        TextView name;
        TextView id;
        ImageView icon;
        ProgressBar progress;
    }


}
