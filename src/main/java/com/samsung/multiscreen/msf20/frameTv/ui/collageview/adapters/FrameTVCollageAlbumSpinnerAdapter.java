/*
 * Adapter for an album spinner. The closed view shows the filtered name of the album at a
 * position. Each dropdown row shows that name, a thumbnail of the album's first local photo, and a
 * check mark when its position equals mSelectedPosition. The constructor sets mSelectedPosition by
 * looking up the given album name, and setSelectedPosition changes it later. Both views store a
 * holder in the view tag so that reused views skip the findViewById lookups.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.collageview.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.smartview.multimedia.model.Media;

/**
 * An Adapter for Album categories spinner
 */
public class FrameTVCollageAlbumSpinnerAdapter extends ArrayAdapter<String> {
    private final String TAG = FrameTVCollageAlbumSpinnerAdapter.class.getSimpleName();
    /**
     * Index of the dropdown row that shows the check mark; it is compared with each position in
     * getDropDownView.
     */
    private int mSelectedPosition;
    private int mTabIndex;
    private String[] mAlbums;
    private Context mContext;

    /**
     * Thumbnail width and height passed to the image loader, read once when the class loads.
     */
    private static final int DIMEN = ResourceUtils.getDimension(R.dimen.dimen_20dp_w);

    /**
     * Cached views of one dropdown row, stored as the row's tag.
     */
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

    /**
     * Cached text view of the closed spinner; getView casts the tag to this type.
     */
    private static class ViewHolderClosed {
        TextView400 name;

        public ViewHolderClosed(TextView400 name) {
            this.name = name;
        }
    }

    public FrameTVCollageAlbumSpinnerAdapter(Context context, String[] albums, String albumName) {
        // The parent receives the album array and a row layout, but both overridden view methods
        // inflate their own layouts.
        super(context, R.layout.frametv_category_spinner_row, R.id.frametv_spinner_row_name, albums);
        Log.d(TAG, "context:" + context);
        mAlbums = albums;
        // If the name is absent, this falls back to FrameTVConstants.DEFAULT_INDEX_VALUE. For
        // example, albums {"A","B"} with "B" gives 1.
        mSelectedPosition = findSelectedAlbumIndex(albumName);

    }

    /**
     * Finds a index of the selected album name, from the Album Categories list
     *
     * @param albumName : Selected Album name
     * @return : Index of the selected album name if found, otherwise {@link FrameTVConstants#DEFAULT_INDEX_VALUE}
     */
    public int findSelectedAlbumIndex(String albumName) {
        // Linear, case-sensitive scan in which the first match wins when names repeat.
        for (int i = 0; i < mAlbums.length; i++) {
            if (mAlbums[i].equals(albumName)) {
                return i;
            }
        }
        return FrameTVConstants.DEFAULT_INDEX_VALUE;
    }

    /**
     * Sets the selected position of the album
     *
     * @param position : New position
     * @return Selected Album name
     */
    public String setSelectedPosition(int position) {

        mSelectedPosition = position;
        // There is no bounds check, and no notifyDataSetChanged call, so the check mark moves only
        // when rows are next drawn.
        return mAlbums[position];
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflates with BaseActivity.getActivity() rather than the context given to the
            // constructor.
            convertView = LayoutInflater.from(BaseActivity.getActivity()).inflate(R.layout.frametv_category_spinner_row, parent, false);
            TextView name = (TextView) convertView.findViewById(R.id.frametv_spinner_row_name);
            ImageView icon = (ImageView) convertView.findViewById(R.id.frametv_spinner_row_image);
            ImageView check = (ImageView) convertView.findViewById(R.id.frametv_spinner_checker);

            holder = new ViewHolder(name, icon, check);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String categoryName = mAlbums[position];
        Log.d(TAG, "position : " + position + " , name : " + categoryName + " size of categories : " + mAlbums.length);
        // Only the display text is filtered; the raw name from the line above is the key for the
        // photo lookup below.
        String albumName = Utils.filterCategoryName(mAlbums[position]);
        holder.name.setText(albumName);
        holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Requires each album's photo list to have an entry at FIRST_INDEX_VALUE, which becomes
        // the row thumbnail.
        FrameTVImageLoader.loadLocalPhotos(FrameTVContentsDataManager.getmLocalPhotosMap(categoryName).get(FrameTVConstants.FIRST_INDEX_VALUE), holder.icon, DIMEN, DIMEN);

        // Both branches set the visibility because a reused row may still show the previous row's
        // check. INVISIBLE keeps the space the mark would take.
        if (position == mSelectedPosition) {
            holder.check.setImageResource(R.drawable.frametv_checkmark_icon);
            holder.check.setVisibility(View.VISIBLE);
        } else {
            holder.check.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderClosed holder;
        if (convertView == null) {
            // The closed spinner uses a separate layout that has only a text view.
            convertView = LayoutInflater.from(BaseActivity.getActivity()).inflate(R.layout.media_image_music_folder_spinner, parent, false);
            TextView400 name = (TextView400) convertView.findViewById(R.id.media_image_music_folder_textview);
            holder = new ViewHolderClosed(name);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolderClosed) convertView.getTag();
        }

        // The closed view shows just the filtered name, with no icon or check mark.
        String albumName = Utils.filterCategoryName(mAlbums[position]);

        holder.name.setText(albumName);
        return convertView;
    }

}
