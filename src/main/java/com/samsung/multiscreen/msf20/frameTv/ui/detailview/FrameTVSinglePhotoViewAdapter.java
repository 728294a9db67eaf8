/*
 * Shows a row of selectable thumbnails for the frame TV detail and matte screens, where the view
 * type passed at construction picks one data source: TV content items, local media for a category,
 * matte name strings, or the fixed matte color array. Binding tags each image with its position,
 * sizes it as selected or unselected by comparing that position with mSelectedPosition, then loads
 * a picture or paints a color. A click parses the tag back into mSelectedPosition and forwards the
 * view to the fragment's listener. Selection changes made by clicks or setItemPosition appear only
 * when items are bound again.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.detailview;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.matte.FrameTVMatteActivity;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.smartview.multimedia.model.Media;

import java.util.List;

public class FrameTVSinglePhotoViewAdapter extends RecyclerView.Adapter<FrameTVSinglePhotoViewAdapter.ViewHolder> {
    private final String TAG = "FrameTVSinglePhotoViewAdapter";

    // View types: 1 = local photos, 2/3 = TV contents, 4/6 = matte lists, 5 = matte colors
    private int mViewType = -1;
    /**
     * Set only for view types 2 and 3; updateContentsLists replaces it and removeFrameContentItem
     * shrinks it.
     */
    private List<FrameContentItem> mContentsLists;
    /**
     * Each entry is split on underscores during binding. For "a_b", type 4 uses "b" as the color
     * key, while type 6 uses "a" for the label and the whole string for the drawable.
     */
    private List<String> mMatteLists;
    private List<? extends Media> mMedia;
    private String[] mColorList;
    private View.OnClickListener mFragmentClickListener;
    /**
     * Written by item clicks and by setItemPosition, and read by every bind to choose between the
     * selected and unselected layout.
     */
    private int mSelectedPosition = FrameTVConstants.DEFAULT_INDEX_VALUE;

    /**
     * Keeps only the source that matches viewType and ignores the other arguments. Type 1 ignores
     * both lists and fetches media by categoryName. Any other type keeps no source, so
     * getItemCount returns zero.
     */
    public FrameTVSinglePhotoViewAdapter(int viewType, View.OnClickListener listener, List<FrameContentItem> contentsLists, String categoryName, List<String> matteLists) {
        mViewType = viewType;
        mFragmentClickListener = listener;
        if (mViewType == 2 || mViewType == 3) {
            mContentsLists = contentsLists;
        } else if (mViewType == 1) {
            mMedia = FrameTVContentsDataManager.getmLocalPhotosMap(categoryName);
        } else if (mViewType == 4 || mViewType == 6) {
            mMatteLists = matteLists;
        } else if (mViewType == 5) {
            Log.d(TAG, "view" + mViewType);
            mColorList = FrameTVConstants.mMatteColors;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView400 mText;

        /**
         * Moves the title below the space a selected matte swatch takes: top margin is the 13dp
         * height dimension plus SELECTED_MATTE_COLOR_HEIGHT plus the adaptive 70 gap. The casts
         * require the title to sit in a RelativeLayout.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.photo_detail_bottom);
            mText = (TextView400) itemView.findViewById(R.id.phot_detail_bottom_title);
            RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) mText.getLayoutParams();
            int gapTextView = Utils.getAdaptiveHeightValue(70);
            textParams.setMargins(Utils.convertWidthPixelValue(R.dimen.dimen_6dp_w), Utils.convertHeightPixelValue(R.dimen.dimen_13dp_h) + FrameTVMatteActivity.SELECTED_MATTE_COLOR_HEIGHT + gapTextView, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
            mText.setLayoutParams(textParams);
        }
    }
    /**
     * Swaps only the list reference; nothing here tells the RecyclerView that the data changed.
     */
    public void updateContentsLists(List<FrameContentItem> lists) {
        mContentsLists = lists;
    }

    @Override
    public FrameTVSinglePhotoViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View v = layoutInflater.inflate(R.layout.frametv_detail_bottom_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder mViewHolder, final int position) {
        Log.d(TAG, "onBindViewHolder: Selected Position : " + mSelectedPosition);
        ImageView iv = mViewHolder.imageView;
        iv.setClickable(true);
        // The position is stored as a String tag because the click listener and both selection
        // helpers parse it back with Integer.valueOf, so it must be set before those helpers run.
        iv.setTag(String.valueOf(position));
        iv.setOnClickListener(mAdapterClickListener);
        // Type 5 passes the real position because its helpers repaint the swatch from mMatteColors
        // by index. The other types use the overloads that pass DEFAULT_INDEX_VALUE, which they
        // never read.
        if (mViewType == 5) {
            if (position == mSelectedPosition) {
                setItemSelected(mViewHolder, mSelectedPosition);
            } else {
                setItemUnselected(mViewHolder, position);
            }
        } else {
            if (position == mSelectedPosition) {
                setItemSelected(mViewHolder);
            } else {
                setItemUnselected(mViewHolder);
            }
        }

        if (mViewType == 2 || mViewType == 3) {
            FrameTVImageLoader.loadTVImages(mContentsLists.get(position), iv);
        } else if (mViewType == 1) {
            FrameTVImageLoader.loadLocalPhotosWithPlaceHolder(mMedia.get(position), iv, FrameTVSinglePhotoViewActivity.UNSELECTED_IMAGE_WIDTH, FrameTVSinglePhotoViewActivity.UNSELECTED_IMAGE_HEIGHT);
        } else if (mViewType == 4) {
            // Only the part after the first underscore picks the color from mMatteColorMap.
            String[] colors = mMatteLists.get(position).split("_");
            Log.i(TAG, "Selected Color : " + colors[1]);
            iv.setBackgroundColor(FrameTVConstants.mMatteColorMap.get(colors[1]));
        } else if (mViewType == 6) {
            // load arts image from mMatteLists
            String matteName = mMatteLists.get(position);
            // Names starting with "none" get the no-matte drawable and label and skip both map
            // lookups.
            if (matteName.startsWith("none")) {
                iv.setImageResource(R.drawable.no_matte);
                mViewHolder.mText.setText(R.string.COM_TV_SID_FRAMETV_NO_MATTE);
            } else {
                String[] colors = matteName.split("_");
                Log.i(TAG, "matte Name " + matteName);
                // A name missing from a map is only logged, and no image or text is set for it.
                if (!FrameTVConstants.mMatteResourceMap.containsKey(matteName)) {
                    Log.i(TAG, "mMatteResourceMap not contains " + matteName);
                } else {
                    Log.i(TAG, "mMatteResourceMap contains " + matteName);
                    iv.setImageResource(FrameTVConstants.mMatteResourceMap.get(matteName));
                }

                // The label key is the part before the first underscore, so "a_b" and "a_c" share
                // one label.
                if (!FrameTVConstants.mMattNameStringIdMap.containsKey(colors[0])) {
                    Log.i(TAG, "mMattNameStringIdMap not contains " + colors[0]);
                } else {
                    Log.i(TAG, "mMattNameStringIdMap contains " + colors[0]);
                    // The string is resolved through the application context because the adapter
                    // holds no context of its own.
                    mViewHolder.mText.setText(SmartViewApplication.getInstance().getApplicationContext().getResources().getString(FrameTVConstants.mMattNameStringIdMap.get(colors[0])));
                }
            }
        } else if (mViewType == 5) {
            Log.d(TAG, "Selected Color : " + mColorList[position]);
            iv.setBackgroundColor(FrameTVConstants.mMatteColorMap.get(mColorList[position]));
        }
    }

    /**
     * One listener is shared by all items. It gives the clicked view the
     * frametv_single_view_selected id before forwarding it, so the fragment's listener receives
     * that id. It stores the selection but rebinds nothing.
     */
    private View.OnClickListener mAdapterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setId(R.id.frametv_single_view_selected);
            mSelectedPosition = Integer.valueOf((String) (v.getTag()));
            mFragmentClickListener.onClick(v);
        }
    };


    @Override
    public int getItemCount() {
        int size = FrameTVConstants.INT_ZERO;
        if (mViewType == 2 || mViewType == 3) {
            size = (mContentsLists == null ? FrameTVConstants.INT_ZERO : mContentsLists.size());
        } else if (mViewType == 1) {
            size = (mMedia == null ? FrameTVConstants.INT_ZERO : mMedia.size());
        } else if (mViewType == 4 || mViewType == 6) {
            size = (mMatteLists == null ? FrameTVConstants.INT_ZERO : mMatteLists.size());
        } else if (mViewType == 5) {
            size = (mColorList == null ? FrameTVConstants.INT_ZERO : mColorList.length);
        } else {
            Log.e(TAG, "getItemCount: size is zero??");
        }
        return size;
    }


    /**
     * Only stores the index; items show the change when they are bound next.
     */
    public void setItemPosition(int position) {
        mSelectedPosition = position;
    }

    /**
     * Returns null for every type except the TV content types 2 and 3.
     */
    public FrameContentItem getItem(int position) {
        if (mViewType == 2 || mViewType == 3) {
            return mContentsLists.get(position);
        } else {
            return null;
        }
    }

    /**
     * Uses the int overload of List.remove, so the argument is an index, not an item.
     */
    public void removeFrameContentItem(int item) {
        mContentsLists.remove(item);
    }

    private void setItemSelected(ViewHolder viewHolder) {
        setItemSelected(viewHolder, FrameTVConstants.DEFAULT_INDEX_VALUE);
    }

    /**
     * Raises the elevation and enlarges the image to the selected size with margins of 6dp left
     * and 13dp top. Matte types use the matte swatch size and a 7dp left margin and show the
     * title. Photo types get the frame background instead.
     */
    private void setItemSelected(ViewHolder viewHolder, int position) {
        if (viewHolder != null) {
            Log.d(TAG, "setItemSelected - viewHolder : " + viewHolder);
            ImageView imageView = viewHolder.imageView;
            ViewCompat.setElevation(imageView, Utils.convertHeightPixelValue(R.dimen.dimen_5dp_h));
            int imageSelectedPosition = Integer.valueOf((String) imageView.getTag());
            RelativeLayout.LayoutParams selectedLayoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            selectedLayoutParams.height = FrameTVSinglePhotoViewActivity.SELECTED_IMAGE_HEIGHT;
            selectedLayoutParams.width = FrameTVSinglePhotoViewActivity.SELECTED_IMAGE_WIDTH;
            int leftMargin = Utils.convertWidthPixelValue(R.dimen.dimen_6dp_w);
            int topMargin = Utils.convertHeightPixelValue(R.dimen.dimen_13dp_h);
            // Matte types replace the photo size and left margin set above.
            if (mViewType == 4 || mViewType == 5 || mViewType == 6) {
                selectedLayoutParams.height = FrameTVMatteActivity.SELECTED_MATTE_COLOR_HEIGHT;
                selectedLayoutParams.width = FrameTVMatteActivity.SELECTED_MATTE_COLOR_WIDTH;
                leftMargin = Utils.convertWidthPixelValue(R.dimen.dimen_7dp_w);
            }
            selectedLayoutParams.setMargins(leftMargin, topMargin, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
            // CENTER_IN_PARENT is added again on every bind because the layout params object is
            // reused from the recycled view.
            selectedLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView.setLayoutParams(selectedLayoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (mViewType == 4 || mViewType == 5 || mViewType == 6) {
                if (mViewType == 4 || mViewType == 6 || mViewType == 5) {
                    Log.d(TAG, "setItemSelected - text top : ");
                    viewHolder.mText.setVisibility(View.VISIBLE);
                }
            } else {
                imageView.setBackgroundResource(R.drawable.frametv_image_bg);
            }
            // Set last so the swatch color replaces any background set above; position must be a
            // valid index into mMatteColors.
            if (mViewType == 5) {
                Log.d(TAG, "setItemSelected - position : " + position);
                imageView.setBackgroundColor(FrameTVConstants.mMatteColorMap.get(FrameTVConstants.mMatteColors[position]));
            }
        }
    }

    public void setItemUnselected(ViewHolder viewHolder) {
        setItemUnselected(viewHolder, FrameTVConstants.DEFAULT_INDEX_VALUE);
    }

    /**
     * Reverses setItemSelected: hides the title, clears the elevation and shrinks the image. The
     * height lost is added to the top margin, so the smaller thumbnail sits lower. For example,
     * selected 120 and unselected 90 gives a top margin of the 13dp dimension plus 30.
     */
    private void setItemUnselected(ViewHolder viewHolder, int position) {
        if (viewHolder != null) {
            Log.d(TAG, "unsetItemSelected");
            viewHolder.mText.setVisibility(View.GONE);
            ImageView imageView = viewHolder.imageView;
            ViewCompat.setElevation(imageView, 0);
            int imageUnSelectedPosition = Integer.valueOf((String) imageView.getTag());
            // Photo types measure this gap from the activity's image heights; matte types replace
            // it below with the swatch height gap.
            int paddding = FrameTVSinglePhotoViewActivity.SELECTED_IMAGE_HEIGHT - FrameTVSinglePhotoViewActivity.UNSELECTED_IMAGE_HEIGHT;
            RelativeLayout.LayoutParams unSelectedLayoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            unSelectedLayoutParams.height = FrameTVSinglePhotoViewActivity.UNSELECTED_IMAGE_HEIGHT;
            unSelectedLayoutParams.width = FrameTVSinglePhotoViewActivity.UNSELECTED_IMAGE_WIDTH;
            int leftMargin = Utils.convertWidthPixelValue(R.dimen.dimen_1dp_w);
            int topMargin = Utils.convertHeightPixelValue(R.dimen.dimen_13dp_h);
            if (mViewType == 4 || mViewType == 5 || mViewType == 6) {
                unSelectedLayoutParams.height = FrameTVMatteActivity.UNSELECTED_MATTE_COLOR_HEIGHT;
                unSelectedLayoutParams.width = FrameTVMatteActivity.UNSELECTED_MATTE_COLOR_WIDTH;
                paddding = FrameTVMatteActivity.SELECTED_MATTE_COLOR_HEIGHT - FrameTVMatteActivity.UNSELECTED_MATTE_COLOR_HEIGHT;
                leftMargin = Utils.convertWidthPixelValue(R.dimen.dimen_2dp_w);
            }
            // Only the top margin includes the height gap; the right and bottom margins stay zero.
            unSelectedLayoutParams.setMargins(leftMargin, topMargin + paddding, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
            unSelectedLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView.setLayoutParams(unSelectedLayoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Matte types keep their color background, since replacing it with the frame drawable
            // would erase the swatch painted during binding.
            if (mViewType == 4 || mViewType == 5 || mViewType == 6) {
                // do nothing
            } else {
                imageView.setBackgroundResource(R.drawable.frametv_image_bg);
            }
            // Repaints the swatch from the fixed matte color array by position, matching how it
            // was drawn while selected.
            if (mViewType == 5) {
                imageView.setBackgroundColor(FrameTVConstants.mMatteColorMap.get(FrameTVConstants.mMatteColors[position]));
            }
        }
    }
}
