/*
 * Renders a spinner of TV devices whose list holds a string header at the first and last positions
 * and Device entries in between. getView draws the closed spinner as one name line; when a header
 * slot is selected, that line shows the connected device's friendly name. getDropDownView builds
 * each open row from scratch. It ticks the connected device, gives header rows an arrow unless
 * they carry the connect-to prompt, and shows a progress bar for devices that are powering down.
 * Both methods ask the DeviceManager for the connected device on every draw, so the marks follow
 * its current state.
 */
package com.samsung.multiscreen.msf20.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView600;

import java.util.List;

public class DeviceDropDownAdapter extends ArrayAdapter<Object> implements SpinnerAdapter {

    private static final String TAG = DeviceDropDownAdapter.class.getSimpleName();
    private Context context;
    /**
     * Same list handed to the superclass; its size decides which positions are treated as headers.
     */
    private List items;
    private DeviceManager deviceManager;

    public DeviceDropDownAdapter(Context context, List items, DeviceManager deviceManager) {
        super(context, -1, items);
        this.context = context;
        this.items = items;
        this.deviceManager = deviceManager;
    }

    /**
     * A new row is inflated on every call and convertView is ignored, so the holder set as the tag
     * is never read back here. Positions 0 and size-1 are cast to String and all others to Device,
     * so the list must be laid out that way for the casts to hold.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View viewToUse;
        Device info;
        String header = null;
        if (position == 0 || position == items.size() - 1) {
            header = (String) getItem(position);
            info = null;
        } else {
            info = (Device) getItem(position);
        }
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewToUse = mInflater.inflate(R.layout.header_device_drop_down_list_item, null);
        ViewHolder holder = new ViewHolder();
        holder.name = (TextView) viewToUse.findViewById(R.id.device_drop_down_text_view);
        holder.preIcon = (ImageView) viewToUse.findViewById(R.id.device_drop_down_image_view);
        holder.postIcon = (ImageView) viewToUse.findViewById(R.id.device_drop_down_tick);
        holder.progress = (ProgressBar) viewToUse.findViewById(R.id.pb_device_drop_down);
        viewToUse.setTag(holder);
        // The tick compares friendly names ignoring case rather than Device identity, so any
        // device whose friendly name matches the connected one's is ticked. Header rows, and rows
        // drawn while nothing is connected, start with the tick hidden.
        if (info != null && deviceManager.getConnectedDevice() != null) {
            Log.d(TAG, "Connected Device name " + deviceManager.getConnectedDevice().getName());
            Log.d(TAG, "Device name " + info.getName());
            String connectedDevice = Util.getFriendlyTvName(deviceManager.getConnectedDevice().getName());
            String device = Util.getFriendlyTvName(info.getName());
            if (connectedDevice.equalsIgnoreCase(device))
                holder.postIcon.setVisibility(View.VISIBLE);
        } else
            holder.postIcon.setVisibility(View.GONE);
        // Device rows show the friendly name. Header rows hide the leading icon, show the header
        // text, and show the arrow only when that text differs from the connect-to prompt. A
        // device with a null name falls through to the no-name string.
        if (info != null && info.getName() != null)
            holder.name.setText(Util.getFriendlyTvName(info.getName()));
        else if (header != null && info == null) {
            holder.name.setText(header);
            holder.preIcon.setVisibility(View.GONE);
            if (!header.equals(ResourceUtils.getString(R.string.MAPP_SID_SELECT_TV_CONNECT_TO))) {
                holder.postIcon.setImageResource(R.drawable.arrow_menu_icon);
                holder.postIcon.setVisibility(View.VISIBLE);
            } else {
                holder.postIcon.setVisibility(View.GONE);
            }
        } else
            holder.name.setText(R.string.no_name_tv);
        // A device that is powering down swaps its leading icon for the spinner; INVISIBLE keeps
        // the icon's space, so the text does not shift.
        if (info != null && info.getState() == Device.DeviceState.POWERING_DOWN) {

            holder.progress.setVisibility(View.VISIBLE);
            holder.preIcon.setVisibility(View.INVISIBLE);

        } else {
            holder.progress.setVisibility(View.GONE);
        }
        return viewToUse;
    }

    /**
     * Reuses convertView and its ViewHolderClosed tag when one is given. For a header position,
     * the text is left untouched when nothing is connected, so a recycled view keeps the name it
     * showed before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View viewToUse;
        ViewHolderClosed holder;
        if (convertView == null) {
            viewToUse = LayoutInflater.from(context).inflate(R.layout.device_drop_down_text_view, parent, false);
            TextView600 connectedTVName = (TextView600) viewToUse.findViewById(R.id.device_drop_down_text_view_name);
            holder = new ViewHolderClosed(connectedTVName);

            viewToUse.setTag(holder);
        } else {
            viewToUse = convertView;
            holder = (ViewHolderClosed) viewToUse.getTag();
        }
        if (position == 0 || position == items.size() - 1) {
            if (deviceManager.getConnectedDevice() != null)
                holder.name.setText(Util.getFriendlyTvName(deviceManager.getConnectedDevice().getName()));
        } else {
            Device info = (Device) getItem(position);
            holder.name.setText(Util.getFriendlyTvName(info.getName()));
        }
        return viewToUse;
    }

    /**
     * Static holder for the closed-state name view, created once per inflated view in getView.
     */
    private static class ViewHolderClosed {
        TextView600 name;

        public ViewHolderClosed(TextView600 name) {
            super();
            this.name = name;
        }
    }

    /**
     * Holds the views of one drop-down row; it is set as the row's tag, but rows are rebuilt on
     * every call.
     */
    private class ViewHolder {
        TextView name;
        ImageView preIcon;
        ImageView postIcon;
        ProgressBar progress;
    }

}
