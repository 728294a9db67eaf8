/*
 * Shows a horizontal strip of matte style tiles that the user picks from. Each entry in the list
 * is bound to a label taken from a string-id map and an image built by FrameTVMatteCreator from
 * the entry plus the "_polar" suffix. The tile at mSelectedPosition is drawn larger and raised,
 * with its label visible, and every other tile is drawn smaller and flat, with its label hidden. A
 * tap on a tile sends its position to the shared adapter listener. That listener stores the
 * position and passes the view on to the fragment's listener.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.collageview.adapters;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVMatteCreator;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.FrameTVSinglePhotoViewActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.matte.FrameTVMatteActivity;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.TextView400;

import java.util.List;

public class FrameTVMatteSelectAdapter extends RecyclerView.Adapter<FrameTVMatteSelectAdapter.ViewHolder> {

    private final String             TAG               = FrameTVMatteSelectAdapter.class.getSimpleName();
    /**
     * Index of the highlighted tile. It starts at 0, so the first matte is selected until a tap or
     * setItemPosition changes it.
     */
    private       int                mSelectedPosition = 0;
    private       List<String>       mMatteLists;
    private View.OnClickListener     mFragmentClickListener;
    private View.OnClickListener     mAdapterClickListener;
    private       Context            mContext;
    private final String DEFAULT_COLOR_MATTE           = "_polar";

    {
        // Set up in an instance initializer, so this one listener exists before the constructor
        // runs and is shared by every bound tile.
        mAdapterClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives the tapped view the id frametv_single_view_selected, which is the id the
                // receiving onClick switches on.
                v.setId(R.id.frametv_single_view_selected);
                // The tag is the decimal position string set in onBindViewHolder, e.g. "3" becomes
                // 3. Nothing is notified here, so the highlight moves only after a later notify
                // rebinds the tiles.
                mSelectedPosition = Integer.valueOf((String) v.getTag());
                // mFragmentClickListener comes from the constructor and must be non-null before
                // any tile is tapped.
                mFragmentClickListener.onClick(v);
            }
        };
    }

    public FrameTVMatteSelectAdapter(Context context, View.OnClickListener listener, List<String> matteLists) {
        mFragmentClickListener = listener;
        mMatteLists = matteLists;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(layoutInflater.inflate(R.layout.frametv_detail_bottom_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.i(TAG, "Selected Position : " + position);
        ImageView iView = holder.imageView;
        iView.setClickable(true);
        // The position is stored as a String because the click listener parses it back with
        // Integer.valueOf.
        iView.setTag(String.valueOf(position));
        iView.setOnClickListener(mAdapterClickListener);
        if (position == mSelectedPosition) {
            setItemSelected(holder, position);
        } else {
            setItemUnselected(holder, position);
        }
        String internalName = mMatteLists.get(position);
        String matteName = internalName + DEFAULT_COLOR_MATTE;
        // The map value is unboxed to int, so an entry with no label id throws a
        // NullPointerException here.
        int stringId = FrameTVConstants.mMattNameStringIdMap.get(internalName);
        holder.mText.setText(mContext.getResources().getString(stringId));
        // This runs after setItemSelected or setItemUnselected, so the creator's drawable replaces
        // the resource image those methods set.
        iView.setImageDrawable(FrameTVMatteCreator.getMatte(matteName));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items instead of throwing.
        return (mMatteLists == null) ? FrameTVConstants.INT_ZERO : mMatteLists.size();
    }

    /**
     * Only stores the index. The caller must notify the adapter for the highlight to be redrawn.
     */
    public void setItemPosition(int position) {
        mSelectedPosition = position;
    }


    public void setItemSelected(ViewHolder viewHolder, int position) {
        if (viewHolder != null) {
            Log.d(TAG, "setItemSelected");
            viewHolder.mText.setVisibility(View.VISIBLE);
            ImageView imageView = viewHolder.imageView;
            // Elevation lifts the selected tile above its neighbours. setItemUnselected resets it
            // to 0.
            ViewCompat.setElevation(imageView, Utils.convertHeightPixelValue(R.dimen.dimen_5dp_h));

            RelativeLayout.LayoutParams childParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            childParams.height = FrameTVSinglePhotoViewActivity.SELECTED_IMAGE_HEIGHT;
            childParams.width = FrameTVSinglePhotoViewActivity.SELECTED_IMAGE_WIDTH;
            int leftMargin = Utils.convertWidthPixelValue(R.dimen.dimen_6dp_w);
            int topMargin = Utils.convertHeightPixelValue(R.dimen.dimen_13dp_h);
            // The matte-colour sizes on these lines are the height and width that stay on the
            // tile.
            childParams.height = FrameTVMatteActivity.SELECTED_MATTE_COLOR_HEIGHT;
            childParams.width = FrameTVMatteActivity.SELECTED_MATTE_COLOR_WIDTH;
            leftMargin = Utils.convertWidthPixelValue(R.dimen.dimen_7dp_w);
            // The selected tile uses the 7dp left margin and the shared 13dp top margin, with no
            // extra offset.
            childParams.setMargins(leftMargin, topMargin, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
            childParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView.setLayoutParams(childParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String matteName = mMatteLists.get(position) + DEFAULT_COLOR_MATTE;
            // The key is the list entry plus "_polar". A key missing from the map unboxes null and
            // throws.
            imageView.setImageResource(FrameTVConstants.mMatteResourceMap.get(matteName));
        }

    }

    public void setItemUnselected(ViewHolder viewHolder, int position) {
        if (viewHolder != null) {
            Log.d(TAG, "unsetItemSelected");
            ImageView imageView = viewHolder.imageView;
            // INVISIBLE, not GONE, keeps the label's space, so unselected tiles take up the same
            // layout room.
            viewHolder.mText.setVisibility(View.INVISIBLE);

            ViewCompat.setElevation(imageView, 0);
            int imageSizeDiff =
                    FrameTVSinglePhotoViewActivity.SELECTED_IMAGE_HEIGHT - FrameTVSinglePhotoViewActivity
                    .UNSELECTED_IMAGE_HEIGHT;

            RelativeLayout.LayoutParams childParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            childParams.height = FrameTVSinglePhotoViewActivity.UNSELECTED_IMAGE_HEIGHT;
            childParams.width = FrameTVSinglePhotoViewActivity.UNSELECTED_IMAGE_WIDTH;
            int leftMargin = Utils.convertWidthPixelValue(R.dimen.dimen_1dp_w);
            int topMargin = Utils.convertHeightPixelValue(R.dimen.dimen_13dp_h);
            childParams.height = FrameTVMatteActivity.UNSELECTED_MATTE_COLOR_HEIGHT;
            childParams.width = FrameTVMatteActivity.UNSELECTED_MATTE_COLOR_WIDTH;
            // Pushes the smaller unselected tile down by the selected matte height minus the
            // unselected matte height, e.g. 120 - 80 = 40 px below the shared top margin.
            int paddding = FrameTVMatteActivity.SELECTED_MATTE_COLOR_HEIGHT - FrameTVMatteActivity
                    .UNSELECTED_MATTE_COLOR_HEIGHT;
            leftMargin = Utils.convertWidthPixelValue(R.dimen.dimen_2dp_w);
            // A 2dp left margin. The top margin adds the height difference so smaller tiles sit
            // lower than the selected one.
            childParams.setMargins(leftMargin, topMargin + paddding, FrameTVConstants.INT_ZERO, FrameTVConstants
                    .INT_ZERO);
            childParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView.setLayoutParams(childParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String matteName = mMatteLists.get(position) + DEFAULT_COLOR_MATTE;
            imageView.setImageResource(FrameTVConstants.mMatteResourceMap.get(matteName));
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView400   mText;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.photo_detail_bottom);
            mText = (TextView400) itemView.findViewById(R.id.phot_detail_bottom_title);
            RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) mText.getLayoutParams();
            int leftMargin = Utils.convertWidthPixelValue(R.dimen.dimen_6dp_w);
            int topMargin = Utils.convertHeightPixelValue(R.dimen.dimen_13dp_h);
            // The title sits below the tallest tile: 13dp plus the selected matte height plus an
            // adaptive 70 units.
            topMargin += FrameTVMatteActivity.SELECTED_MATTE_COLOR_HEIGHT + Utils.getAdaptiveHeightValue(70);
            textParams.setMargins(leftMargin, topMargin, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
            mText.setLayoutParams(textParams);

        }
    }
}
