/*
 * Shows a list of strings, one single-text row per entry, and inflates a fresh row on every call
 * instead of reusing convertView. The constructor's list is also the adapter's backing list, so
 * getCount and getView read the same entries.
 */
package com.samsung.multiscreen.msf20.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.views.TextView400;

import java.util.List;

public class SearchListAdapter extends ArrayAdapter<String> {
    private Context context;
    List<String> values;
    private TextView400 textView;

    public SearchListAdapter(Context context, List values) {
        super(context, -1, values);
        this.values = values;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View viewToUse;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewToUse = mInflater.inflate(R.layout.search_list_view_row, null);
        textView = (TextView400) viewToUse.findViewById(R.id.search_list_view_single_row);
        textView.setText(values.get(position));
        viewToUse.setTag(textView);
        return viewToUse;
    }
}
