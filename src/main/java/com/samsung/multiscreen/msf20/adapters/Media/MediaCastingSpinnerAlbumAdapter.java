/*
 * Feeds the casting screen's album spinner from a CustomMedia list supplied by the caller. The
 * closed spinner always shows the album name string passed to the constructor, whatever position
 * is chosen. Drop-down rows show each album's name, a thumbnail loaded by Glide from its file
 * path, and a check mark on the row at mSelectedIndex. That index starts at the constructor's
 * value and changes through setSelected. Because the closed text is fixed at construction, moving
 * the selection changes the check mark but not the closed label.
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

public class MediaCastingSpinnerAlbumAdapter implements SpinnerAdapter {
    private Context mContext;
    private List<CustomMedia> mList;
    /**
     * Text for the closed spinner; no method here changes it after construction.
     */
    private String currentSelectedAlbum;
    private int mSelectedIndex;

    public MediaCastingSpinnerAlbumAdapter(Context context, List<CustomMedia> albumList, String currentSelectedAlbum,
                                           int albumSelectedIndex) {
        this.mContext = context;
        // The list is kept by reference, so addAll grows the caller's own list.
        this.mList = albumList;
        this.currentSelectedAlbum = currentSelectedAlbum;
        this.mSelectedIndex = albumSelectedIndex;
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
        // Ids come from the element's hashCode, so equal albums share an id.
        return mList.get(position).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderClosed viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.media_album_item_closed, parent, false);
            TextView400 tv = (TextView400) convertView
                    .findViewById(R.id.media_album_name);
            viewHolder = new ViewHolderClosed(tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderClosed) convertView.getTag();
        }
        // The position is ignored: the closed view shows currentSelectedAlbum even after
        // setSelected has moved the check mark to another row.
        viewHolder.name.setText(currentSelectedAlbum);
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
        // The cast requires each list element to also be a Media.
        final Media media = (Media) getItem(position);
        String path = media.getPath();
        viewHolder.name.setText(media.getName());
        // IMAGE items get the photo placeholder; every other type gets the video one, which also
        // serves as the Glide error image.
        int id = media.getType() == MediaType.IMAGE ? R.drawable.photo_list_placeholder : R.drawable.video_list_placeholder;
        // The placeholder goes in first so a reused row does not keep the previous album's
        // thumbnail while the new load runs.
        viewHolder.icon.setImageResource(id);
        // skipMemoryCache forces a fresh decode from the file on each bind, and centerCrop fills
        // the icon's box.
        Glide.with(mContext).load(new File(path)).skipMemoryCache(true).centerCrop().error(id).into(viewHolder.icon);
        // The match is by position only, so appending albums with addAll leaves the check mark on
        // the same index.
        if (position == mSelectedIndex) {
            viewHolder.check.setImageResource(R.drawable.checkmark_icon);
            viewHolder.check.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the check mark's space, so the album names stay aligned across rows.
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
