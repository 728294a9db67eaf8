/*
 * Backs a category spinner over an array of category names, always showing each name after
 * Utils.filterCategoryName. The closed spinner shows only that name. Each drop-down row also shows
 * a thumbnail, plus a checkmark on the row at mSelectedPosition. The constructor sets that index
 * from a category name, and setSelectedPosition moves it. The photos-on-TV category takes its
 * thumbnail from its first TV content item, purchased artwork and recently set get none, and every
 * other category is treated as a local album that uses its first local media item.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.browseview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;

import java.util.List;

public class FrameTVCategorySpinnerAdapter  extends ArrayAdapter<String> {
	private Context mContext;
	private String[] mCategories;
	private int mSelectedPosition;
	private int mTabIndex;
	/**
	 * A square thumbnail size, used for both width and height when loading local photos.
	 */
	private static final int DIMEN = ResourceUtils.getDimension(R.dimen.dimen_20dp_w);


	private final static String TAG = "FrameTVCategorySpinnerAdapter";

	public FrameTVCategorySpinnerAdapter(Context context, String[] categories, String selectedCategory, int tabIndex) {
		super(context, R.layout.frametv_category_spinner_row, R.id.frametv_spinner_row_name, categories);

		mCategories = categories;
		mContext = context;
		mSelectedPosition = findSelectedCategoryIndex(selectedCategory);
		mTabIndex = tabIndex;
	}

	/**
	 * Matching is exact and case-sensitive, and the first match wins; a name not in the array
	 * yields DEFAULT_INDEX_VALUE.
	 */
	public int findSelectedCategoryIndex(String categoryName) {
		int i = 0;
		for(i = 0;i < mCategories.length; i++)
		{
			if(mCategories[i].equals(categoryName))
			{
				return i;
			}
		}
		return FrameTVConstants.DEFAULT_INDEX_VALUE;

	}

	/**
	 * Returns the category name at the new position, so position must lie within mCategories.
	 */
	public String setSelectedPosition(int position) {
		mSelectedPosition = position;
		return mCategories[position];
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A fresh row is inflated and its views are cached in the tag; recycled rows reuse the
		// cached holder instead of searching the views again.
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.frametv_category_spinner_row, parent, false);
			TextView tv = (TextView)convertView.findViewById(R.id.frametv_spinner_row_name);
			ImageView iv = (ImageView)convertView.findViewById(R.id.frametv_spinner_row_image);
			ImageView check = (ImageView)convertView.findViewById(R.id.frametv_spinner_checker);
			viewHolder = new ViewHolder(tv, iv, check);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String category = mCategories[position];
		Log.d(TAG, "position : " + position + " , name : " + category + " size of categories : " + mCategories.length );
		String displayName = Utils.filterCategoryName(mCategories[position]);
		viewHolder.name.setText(displayName);


		viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Clearing the drawable stops a recycled row from keeping the previous category's
		// thumbnail, and it leaves categories without a thumbnail blank.
		viewHolder.icon.setImageDrawable(null);
		if(category.equals(FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME))
		{
			List<FrameContentItem> fItems = FrameTVContentsDataManager.getContentItemList(mTabIndex, category);
			if(fItems != null && !fItems.isEmpty())
			{
				FrameTVImageLoader.loadTVImages(fItems.get(FrameTVConstants.FIRST_INDEX_VALUE), viewHolder.icon);
			}
		} else if( !category.equals(FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME)
				&& !category.equals(FrameTVContentsDataManager.MY_GALLERY_RECENTLY_SET_CATEGORY_NAME))
		{
			// Any category not handled above is loaded as a local album, using its first media
			// item at DIMEN by DIMEN.
			FrameTVImageLoader.loadLocalPhotos(
					FrameTVContentsDataManager.getmLocalPhotosMap(category).
							get(FrameTVConstants.FIRST_INDEX_VALUE),
					viewHolder.icon, DIMEN, DIMEN);
		}

		// Only the selected row gets the checkmark. Every other row is set INVISIBLE, which keeps
		// its space and clears a mark left from recycling.
		if(position == mSelectedPosition)
		{
			viewHolder.check.setImageResource(R.drawable.frametv_checkmark_icon);
			viewHolder.check.setVisibility(View.VISIBLE);
		}
			else
				viewHolder.check.setVisibility(View.INVISIBLE);

		return convertView;
	}

	/*
			Critical functionality  - override this function to set the item name
			 */

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The closed spinner uses its own layout and holder type, showing just the filtered name.
		ViewHolderClosed viewHolder;
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.media_image_music_folder_spinner, parent, false);
			TextView400 tv = (TextView400)convertView.findViewById(R.id.media_image_music_folder_textview);
			viewHolder = new ViewHolderClosed(tv);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolderClosed) convertView.getTag();
		}

		String displayName = Utils.filterCategoryName(mCategories[position]);
		viewHolder.name.setText(displayName);
		return convertView;
	}
	// ViewHolder caches calls to the framework's resource lookup functions.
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
	 * Caches the single text view of the closed spinner layout.
	 */
	private static class ViewHolderClosed {
		TextView400 name;

		public ViewHolderClosed(TextView400 name) {
			this.name = name;
		}
	}
}
