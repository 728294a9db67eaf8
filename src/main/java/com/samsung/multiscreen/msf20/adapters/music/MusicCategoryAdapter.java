/*
 * Supplies a spinner with a fixed list of category names. getView fills the closed spinner with
 * the name at a position. getDropDownView builds each open row from a reused holder and marks the
 * row whose index was last passed to setSelected. Observer registration is ignored, so changes to
 * the list passed in are never announced to the spinner.
 */
package com.samsung.multiscreen.msf20.adapters.music;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.views.TextView400;

import java.util.List;

/**
 * Spinner adapter over the music sorting categories (albums, artists, songs, genres, playlists).
 * The closed view shows the name of the item at the given position. The drop-down rows show the
 * name and a check mark on the row at mSelectedIndex.
 */
public class MusicCategoryAdapter implements SpinnerAdapter {
    private Context mContext;

    private List<String> mList;

    /**
     * Starts at 0, so the first row carries the check until setSelected is called. A value outside
     * 0..size-1 leaves every row unchecked.
     */
    private int mSelectedIndex;

    public MusicCategoryAdapter(Context context, List<String> categoryList) {
        this.mContext = context;
        this.mList = categoryList;
    }

    /**
     * The list is fixed, so observers are not kept.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item keeps its id only while it stays at the same
        // position.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.media_image_music_folder_spinner, parent, false);
            // The tag holds the name view itself, so a reused view skips the lookup. The cast when
            // filling it needs that view to be a TextView400.
            convertView.setTag(convertView.findViewById(R.id.media_image_music_folder_textview));
        }
        ((TextView400) convertView.getTag()).setText(mList.get(position));
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return mList.isEmpty();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.media_album_item, parent, false);
            TextView tv = (TextView) convertView.findViewById(R.id.tv_album_name);
            ImageView check = (ImageView) convertView.findViewById(R.id.iv_album_checked);
            // A category has no picture.
            convertView.findViewById(R.id.iv_album_icon).setVisibility(View.GONE);
            viewHolder = new ViewHolder(tv, check);
            // A reused row reads its views back from this holder instead of searching the layout
            // again.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(mList.get(position));
        // With five categories and setSelected(2), only the third row shows the check.
        if (position == mSelectedIndex) {
            viewHolder.check.setImageResource(R.drawable.checkmark_icon);
            viewHolder.check.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the check's space, so names stay aligned across
            // checked and unchecked rows.
            viewHolder.check.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Sets the selected position.
     *
     * @param index the selected index.
     */
    public void setSelected(int index) {
        // Nothing is redrawn here; the check moves only when the spinner next asks for its
        // drop-down rows.
        mSelectedIndex = index;
    }

    private static class ViewHolder {
        TextView name;

        ImageView check;

        ViewHolder(TextView name, ImageView check) {
            this.name = name;
            this.check = check;
        }
    }
}
