/*
 * Feeds a spinner of media albums from a list of CustomMedia supplied by the caller. The closed
 * spinner shows the name of the item at the given position. Each drop-down row shows the album
 * name, a thumbnail that Glide loads from the item's file path, and a check mark on the row at
 * mSelectedIndex. The selected index is kept here rather than read from the spinner, so callers
 * keep it in step through setSelected. addAll appends to the same list object the caller passed
 * in.
 */
package com.samsung.multiscreen.msf20.adapters.Media;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.models.CustomMedia;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.util.MediaType;

import java.io.File;
import java.util.List;

public class MediaAlbumSpinnerAdapter implements SpinnerAdapter {
    private Context mContext;

    /**
     * Held by reference and not copied, so addAll and any outside edits to the passed list both
     * change what the spinner shows.
     */
    private List<CustomMedia> mList;

    /**
     * Starts at 0, so the first row carries the check mark until setSelected is called.
     */
    private int mSelectedIndex;

    public MediaAlbumSpinnerAdapter(Context context, List<CustomMedia> albumList) {
        this.mContext = context;
        this.mList = albumList;
    }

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
        // Ids come from the element's hashCode, so two equal albums get the same id.
        return mList.get(position).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderClosed viewHolder;
        // A row is inflated only when the spinner has none to reuse. The holder stored as the
        // view's tag spares later findViewById calls on the reused view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.media_image_music_folder_spinner, parent, false);
            TextView400 tv = (TextView400) convertView
                    .findViewById(R.id.media_image_music_folder_textview);
            viewHolder = new ViewHolderClosed(tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderClosed) convertView.getTag();
        }
        // The cast requires every list element to also be a Media. The closed view shows only that
        // item's name.
        viewHolder.name.setText(((Media) getItem(position)).getName());
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.media_album_item, parent, false);
            TextView tv = (TextView) convertView.findViewById(R.id.tv_album_name);
            ImageView iv = (ImageView) convertView.findViewById(R.id.iv_album_icon);
            ImageView check = (ImageView) convertView.findViewById(R.id.iv_album_checked);
            viewHolder = new ViewHolder(tv, iv, check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Same cast as in getView: every element must also be a Media.
        final Media media = (Media) getItem(position);
        String path = media.getPath();
        viewHolder.name.setText(media.getName());
        // Image items use the photo placeholder, and every other type, video included, uses the
        // video one. The same resource is passed to Glide below as its error image.
        int id = media.getType() == MediaType.IMAGE ? R.drawable.photo_list_placeholder : R.drawable.video_list_placeholder;
        // Setting the placeholder first replaces a thumbnail left over from the row's previous
        // album while Glide loads the new one.
        viewHolder.icon.setImageResource(id);
        // skipMemoryCache makes each load decode from the file again instead of reusing Glide's
        // memory cache, and centerCrop fills the icon's box.
        Glide.with(mContext).load(new File(path)).skipMemoryCache(true).centerCrop().error(id).into(viewHolder.icon);
        if (position == mSelectedIndex) {
            viewHolder.check.setImageResource(R.drawable.checkmark_icon);
            viewHolder.check.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the check mark's space, so names line up in every
            // row.
            viewHolder.check.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Adds all the given albums to the list.
     *
     * @param albumNames the albums to add.
     */
    public void addAll(List<? extends  CustomMedia> albumNames) {
        this.mList.addAll(albumNames);
    }

    /**
     * Sets the selected position.
     *
     * @param index the selected index.
     */
    public void setSelected(int index) {
        mSelectedIndex = index;
    }

    /**
     * Gets the list selected position.
     *
     * @return the selected index.
     */
    public int getSelected() {
        return mSelectedIndex;
    }

    private static class ViewHolder {
        TextView name;

        ImageView icon;

        ImageView check;

        public ViewHolder(TextView name, ImageView icon, ImageView check) {
            this.name = name;
            this.icon = icon;
            this.check = check;
        }
    }
    private static class ViewHolderClosed {
        TextView400 name;

        private ViewHolderClosed(TextView400 name) {
            this.name = name;
        }
    }
}
