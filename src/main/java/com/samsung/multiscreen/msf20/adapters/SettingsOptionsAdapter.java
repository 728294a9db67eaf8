/*
 * Renders the settings option list from a string array, inflating a fresh row on each call with
 * the option text. Only position 1 gets a subtext, which names the current control mode. That
 * subtext reads the track-pad flag from the application's shared preferences each time the row is
 * drawn. It shows the trackpad string when the flag is set and the directional-pad string
 * otherwise.
 */
package com.samsung.multiscreen.msf20.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;

public class SettingsOptionsAdapter extends ArrayAdapter<Object> implements
		SpinnerAdapter {
	private String items[];
	private Context context;
	public SettingsOptionsAdapter(Context context,String[] items) {
		super(context, -1,items);
		this.items = items;
		this.context=context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View viewToUse;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewToUse = mInflater.inflate(R.layout.settings_custom_list_view,null);
		ViewHolder holder=new ViewHolder();
		holder.name=(TextView400)viewToUse.findViewById(R.id.settings_selection_text);
		holder.subtext=(TextView400)viewToUse.findViewById(R.id.settings_selection_subtext);
		holder.postIcon=(ImageView)viewToUse.findViewById(R.id.settings_selection_post_icon);
		viewToUse.setTag(holder);
		// Every position other than 1 hides the subtext; the post icon is found but left as the
		// layout sets it.
		if(position!=1)
		holder.subtext.setVisibility(View.GONE);
		else{
			if(SmartViewApplication.getInstance().getSharedPreferences().getShowTrackPad())
				holder.subtext.setText(ResourceUtils.getString(R.string.MAPP_SID_TRACKPAD));
			else
				holder.subtext.setText(ResourceUtils.getString(R.string.COM_TV_SID_DIRECTIONAL_PAD));
		}
		holder.name.setText(items[position]);
		return viewToUse;
	}

	private class ViewHolder {
		TextView400 name;
		ImageView postIcon;
		TextView400 subtext;
	}

}
