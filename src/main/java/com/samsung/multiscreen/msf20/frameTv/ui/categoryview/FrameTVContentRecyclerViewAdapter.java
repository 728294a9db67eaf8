/*
 * Binds a vertical list of category rows for one Frame TV tab. Each row shows a category title, a
 * see-all icon and a horizontal RecyclerView filled by a child adapter. Each row id in the array
 * is resolved to a display name through FrameTVContentsDataManager using the tab index, and that
 * name decides the icon's visibility, the title margins and which content lists are checked.
 * Clicking the icon reads the category id from its tag, asks the activity to open the grid view
 * for it, and may send an analytics event. The activity reference is shared by holders, the
 * listener and child adapters, and is cleared when the adapter detaches.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.categoryview;

import android.os.Build;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.frameTv.FrameTVActivity;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.multimedia.model.Media;

import java.util.List;

public class FrameTVContentRecyclerViewAdapter extends RecyclerView.Adapter<FrameTVContentRecyclerViewAdapter.ViewHolder> {

    private static final String TAG = "FrameTVContentRecyclerViewAdapter";
    /**
     * Converted once from dimension resources when the class loads; in most tabs this is added to
     * FIRST_ROW_TOP_MARGINE to give the first row's top margin.
     */
    private static final int TAB_LIST_VIEW_TOP_OFFSET = Utils.convertHeightPixelValue(R.dimen.dimen_54dp_h);
    private static final int FIRST_ROW_TOP_MARGINE = Utils.convertHeightPixelValue(R.dimen.dimen_42dp_h);
    private static final int OTHER_ROW_TOP_MARGINE = Utils.convertHeightPixelValue(R.dimen.dimen_17dp_h);
    /**
     * Category ids, one per row, indexed directly by adapter position; its length is the item
     * count, and a null array gives zero rows.
     */
    private String[] mCategoryNames;

    /**
     * Tab index passed to every data-manager lookup; it also selects the margin and see-all rules
     * in onBindViewHolder.
     */
    private int mTabPosition = FrameTVConstants.DEFAULT_INDEX_VALUE;
    private FrameTVActivity mFrameTVActivity;

    public FrameTVContentRecyclerViewAdapter(int position, FrameTVActivity frameTVActivity, String[] ids) {
        mCategoryNames = ids;
        mTabPosition = position;
        mFrameTVActivity = frameTVActivity;
        Log.i(TAG, "FrameTVContentRecyclerViewAdapter Position : " + position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Every row uses the same header layout wrapped in ViewCategory, which onBindViewHolder
        // casts to without checking viewType.
        return new ViewCategory(layoutInflater.inflate(R.layout.frametv_content_header, parent, false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The position must lie within mCategoryNames; getItemCount reports the array's length, so
     * positions from RecyclerView fit.
     */
    private String getCategoryId(int positoin) {
        Log.i(TAG, "getCategoryId : " + positoin + " , value : " + mCategoryNames[positoin]);
        return mCategoryNames[positoin];
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Log.i(TAG, "onBindViewHolder: position: " + position + " FrameContentItem : "+ getCategoryId(position));

        String category = FrameTVContentsDataManager.getCategoryName(getCategoryId(position), mTabPosition);

        // A category id with no display name gives an empty row: a blank title, a hidden icon with
        // no tag, and no child adapter, so the horizontal list shows nothing.
        if(category == null){
            Log.i(TAG, "Display category name is null - category id : " + getCategoryId(position));
            ((ViewCategory) holder).textCagtory.setText("");
            ((ViewCategory) holder).imgSeeAll.setVisibility(View.INVISIBLE);
            ((ViewCategory) holder).imgSeeAll.setTag(null);
            ((ViewCategory) holder).setLists(null);
        }else {
            // The filtered name is used only for display; the raw name is used for every
            // comparison below.
            String mCategory = Utils.filterCategoryName(category);
            Log.d(TAG, "Check Category name : " + category + ", category id : " + getCategoryId(position));
            ((ViewCategory) holder).textCagtory.setText(mCategory);
            ((ViewCategory) holder).imgSeeAll.setVisibility(View.VISIBLE);
            // The icon is hidden in both branches. Only tab 1 or the artist category stores the
            // category id as the tag that contentLaunchListener reads, and later checks decide
            // whether the icon is shown.
            if (mTabPosition == 1 || category.equals(FrameTVContentsDataManager.ARTIST_CATEGORY_NAME) ) {
                ((ViewCategory) holder).imgSeeAll.setVisibility(View.INVISIBLE);
                ((ViewCategory) holder).imgSeeAll.setTag(getCategoryId(position));
            } else {
                ((ViewCategory) holder).imgSeeAll.setVisibility(View.INVISIBLE);
            }

            // setTextAppearance(int) exists only from API 23, so older versions use the overload
            // that takes a Context.
            if (Build.VERSION.SDK_INT < 23) {
                ((ViewCategory) holder).textCagtory.setTextAppearance(mFrameTVActivity.getApplicationContext(), R.style.text_content_title);
            } else {
                ((ViewCategory) holder).textCagtory.setTextAppearance(R.style.text_content_title);
            }

            ((ViewCategory) holder).imgSeeAll.setClickable(true);
            ((ViewCategory) holder).imgSeeAll.setOnClickListener(contentLaunchListener);
            LinearLayout.LayoutParams categoyrTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Example: in tab 0 the row at FIRST_INDEX_VALUE gets a top margin of 42dp_h plus
            // 54dp_h. In tab 3 or 4 it gets only 17dp_h. Tab 2 skips the first-row case, so every
            // row there gets 17dp_h.
            int firstRowTopOffset = FIRST_ROW_TOP_MARGINE + TAB_LIST_VIEW_TOP_OFFSET;

            if(mTabPosition == 3 || mTabPosition == 4){
                firstRowTopOffset = OTHER_ROW_TOP_MARGINE;
            }

            if(position == FrameTVConstants.FIRST_INDEX_VALUE && mTabPosition != 2) {

                categoyrTextLayoutParams.setMargins(FrameTVConstants.INT_ZERO, firstRowTopOffset,
                        FrameTVConstants.INT_ZERO, Utils.convertHeightPixelValue(R.dimen.dimen_10dp_h));
            }else{
                categoyrTextLayoutParams.setMargins(FrameTVConstants.INT_ZERO, OTHER_ROW_TOP_MARGINE,
                        FrameTVConstants.INT_ZERO, Utils.convertHeightPixelValue(R.dimen.dimen_10dp_h));
            }


            ((ViewCategory) holder).categoryTextLayout.setLayoutParams(categoyrTextLayoutParams);

            int viewType = FrameTVContentsDataManager.getViewType(mTabPosition, category);
            List<Media> mediaList = FrameTVContentsDataManager.getmLocalPhotosMap(category);
            List<FrameContentItem> frameContentItems = FrameTVContentsDataManager.getContentItemList(mTabPosition, category);
            // In tab 1 the icon shows only when the category has content: view type 1 checks the
            // local media list, and any other view type checks the frame content items. For
            // example, view type 1 with an empty media list leaves the icon invisible.
            if (mTabPosition == 1 && ((viewType != 1 && frameContentItems!=null && !frameContentItems.isEmpty()) || (viewType == 1 && mediaList !=  null && !mediaList.isEmpty()))) {
                ((ViewCategory) holder).imgSeeAll.setVisibility(View.VISIBLE);
            }
            // Later checks override earlier ones: the artist category shows the icon, and the
            // recently-set category ends GONE whatever the tab-1 check decided.
            if (category.equals(FrameTVContentsDataManager.ARTIST_CATEGORY_NAME)) {
                ((ViewCategory) holder).imgSeeAll.setVisibility(View.VISIBLE);
            }

            if (category.equals(FrameTVContentsDataManager.MY_GALLERY_RECENTLY_SET_CATEGORY_NAME)) {
                ((ViewCategory) holder).imgSeeAll.setVisibility(View.GONE);
            }

            // A new child adapter is built on every bind and replaces the one on the reused
            // holder's horizontal list.
            FrameTVContentRecyclerViewChildAdapter adapter= new FrameTVContentRecyclerViewChildAdapter(mTabPosition, getCategoryId(position), mFrameTVActivity);
            ((ViewCategory) holder).setLists(adapter);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Cleared on detach; ViewCategory's constructor and the click listener both dereference
        // it, so no rows may be created or clicked after this.
        mFrameTVActivity = null;
    }

    @Override
    public int getItemCount() {
        if(mCategoryNames == null) {
            Log.e(TAG, "mCategoryNames is null");
            return FrameTVConstants.INT_ZERO;
        }
        return mCategoryNames.length;
    }

    /**
     * The action and contentId are only logged. Both overloads reload the whole id array for the
     * current tab and call no notify method themselves.
     */
    public void updateFrameContentsMap(int action, String contentId) {
        Log.i(TAG, "updateFrameContentsMap categoryId : " + contentId);
        mCategoryNames = FrameTVContentsDataManager.getCategories(mTabPosition);
    }

    public void updateFrameContentsMap() {
        mCategoryNames = FrameTVContentsDataManager.getCategories(mTabPosition);
    }

    public class ViewCategory extends ViewHolder {
        public TextView600 textCagtory;
        public ImageView imgSeeAll;
        public PercentRelativeLayout categoryTextLayout;
        public RecyclerView mRecyclerView;

        /**
         * Reads mFrameTVActivity from the outer adapter, so it must run while the adapter still
         * holds the activity.
         */
        public ViewCategory(View itemView) {
            super(itemView);
            textCagtory = (TextView600) itemView.findViewById(R.id.frametv_header1);
            imgSeeAll = (ImageView) itemView.findViewById(R.id.frametv_see_all);
            categoryTextLayout = (PercentRelativeLayout) itemView.findViewById(R.id.frametv_content_category_text_layout);
            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.frametv_recycler_viewHorizontal);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mFrameTVActivity.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
            // Nested scrolling is off for the inner list, and setHasFixedSize declares that
            // adapter changes will not change the list's size.
            mRecyclerView.setNestedScrollingEnabled(false);
            mRecyclerView.setHasFixedSize(true);
        }

        /**
         * Passing null removes the current adapter; the empty-row case relies on this.
         */
        public void setLists(FrameTVContentRecyclerViewChildAdapter adapter) {
            mRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * One listener is shared by every row's icon; the row is identified only by the view's tag.
     */
    private View.OnClickListener contentLaunchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the category id set during binding. The activity opens the grid view
            // for it in the current tab before any analytics is sent.
            String mode  = v.getTag().toString();
            mFrameTVActivity.launchFrameTVMyPhotosGridViewFragment(mode, mTabPosition);

            if(mode != null){
                int type= FrameTVConstants.DEFAULT_INDEX_VALUE;
                // Names are matched ignoring case and mapped to fixed type codes; any other
                // category keeps DEFAULT_INDEX_VALUE, and no event is sent.
                if(mode.equalsIgnoreCase(FrameTVContentsDataManager.ARTIST_CATEGORY_NAME)){
                    type = 42;
                }else if(mode.equalsIgnoreCase(FrameTVContentsDataManager.MY_GALLERY_RECENTLY_SET_CATEGORY_NAME)){
                    type = 45;
                }else if(mode.equalsIgnoreCase(FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME)){
                    type = 44;
                }else if(mode.equalsIgnoreCase(FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME)){
                    type = 43;
                }

                if(type != FrameTVConstants.DEFAULT_INDEX_VALUE) {
                    AnalyticsManager.getInstance().sendSelectMore(type, "");
                    Log.d(TAG, "contentLaunchListener: Sending sendSelectMore for type - " + type);
                }
            }
        }
    };
}
