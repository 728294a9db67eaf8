/*
 * Fills a RecyclerView grid whose layout and data source are picked by one view type shared by
 * every position. Type 1 binds local media from mMedia. Type 2 binds content items from
 * mContentsLists into the same checkbox grid layout. Type 3 binds content items into the artwork
 * layout with a title and an artist. Every bound image carries its position as a String tag and
 * shares one touch listener: the listener records that position, then feeds the event to a gesture
 * detector whose listener is this adapter. The tap and long-press callbacks then act on that
 * recorded position, either toggling selection in photo management mode or opening the single
 * photo view.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.browseview;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.frameTv.FrameTVActivity;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.db.FrameToPhoneMapHelper;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses.Content;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.ConstantAspectImageView;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.multimedia.model.Media;

import java.util.List;

public class FrameTVBrowserViewAdapter extends RecyclerView.Adapter<FrameTVBrowserViewAdapter.ViewHolder> implements GestureDetector.OnGestureListener
{
	private final String TAG = "FrameTVBrowserViewAdapter";
	/**
	 * mViewType 1 reads mMedia and any other value reads mContentsLists; 3 also switches to the
	 * artwork layout. mSelectedPosition stays -1 until the first touch.
	 */
	private int mViewType = -1, mSelectedPosition = -1;
	private List<? extends Media> mMedia;
	private List<FrameContentItem> mContentsLists;
	private FrameTVBrowserViewFragment.NotifyLongKeyPress mNotifyLongKeyPress;
	private boolean mPhotoManagementMode = false;
	private GestureDetectorCompat mGestureDetectorCompat;
	private int mTabPosition;
	/**
	 * Width and height come from the same dimension, so local photos load into a square target.
	 */
	private static final int DEVICE_PHOTOS_DEFAULT_WIDTH = Utils.convertWidthPixelValue(R.dimen.dimen_150dp_w);
	private static final int DEVICE_PHOTOS_DEFAULT_HEIGHT = Utils.convertWidthPixelValue(R.dimen.dimen_150dp_w);


	private String mCategoryName;
	private FrameTVActivity mFrameTVActivity;
	private FrameToPhoneMapHelper mFrameToPhoneMapHelper;

	// Remembers the touched item position (stored in the view tag) before passing the event to the gesture detector
	private View.OnTouchListener mAdapterTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent e)
		{
			// The tag is the position written by onBindViewHolder, for example "4" becomes 4. It
			// is stored before the detector runs so that onSingleTapUp and onLongPress see the
			// touched item.
			mSelectedPosition = Integer.valueOf((String)v.getTag());
			Log.d(TAG, "OnTouchListener : mSelectedPoistion - " + mSelectedPosition + ", getSource : " + e.getSource());
			return mGestureDetectorCompat.onTouchEvent(e);
		}
	};


	/**
	 * The view type is taken as given here, while updateCategoryName derives it from the data
	 * manager. Both lists are loaded for the category so that either view type can be served.
	 */
	public FrameTVBrowserViewAdapter(int viewType, FrameTVBrowserViewFragment.NotifyLongKeyPress notifyLongKeyPress, String categoryName, int tabPosition, FrameTVActivity frameTVActivity) {
		Log.d(TAG, "ViewType : " + viewType);
		mViewType = viewType;
		mTabPosition = tabPosition;
		mMedia = FrameTVContentsDataManager.getmLocalPhotosMap(categoryName);
		mGestureDetectorCompat = new GestureDetectorCompat(BaseActivity.getActivity().getApplicationContext(), this);
		mNotifyLongKeyPress = notifyLongKeyPress;
		mCategoryName = categoryName;
		mFrameTVActivity = frameTVActivity;
		mContentsLists = FrameTVContentsDataManager.getContentItemList(mTabPosition, mCategoryName);
		Log.d(TAG, "size of mContentsLists :" + mContentsLists);
		mFrameToPhoneMapHelper = FrameToPhoneMapHelper.getInstance();
	}

    @Override
    public FrameTVBrowserViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder ev;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The layout follows the viewType argument reported by getItemViewType. Holders are
        // pooled per type, so each bound holder matches mViewType, and the ViewArtWorkHolder cast
        // in onBindViewHolder relies on this.
        if(viewType != 3)
		{
			View view = inflater.inflate(R.layout.frametv_myphoto_grid_item, parent, false);
			ev = new ViewHolder(view);
		} else
		{
			View view = inflater.inflate(R.layout.frametv_artwork_browse, parent, false);
			ev = new ViewArtWorkHolder(view);
		}
		return ev;
    }

	public class ViewArtWorkHolder extends ViewHolder
	{
		public ConstantAspectImageView imageView;
		public TextView600 mTitle, mArtist;

		public ViewArtWorkHolder(View itemView) {
			super(itemView);
			imageView = (ConstantAspectImageView) itemView.findViewById(R.id.photo_detail_bottom);
			mTitle    = (TextView600) itemView.findViewById(R.id.frametv_artwork_title);
			mArtist   = (TextView600) itemView.findViewById(R.id.frametv_artwork_artist);
		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView imageView, mChecker;

		public ViewHolder(View itemView) {
			super(itemView);
			imageView = (ImageView) itemView.findViewById(R.id.iv_eden_content);
			mChecker = (ImageView) itemView.findViewById(R.id.frametv_photo_checker);
		}
	}

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
	{
		// A shared per-position selection array from the fragment; a null array, or a position
		// past its end, counts as unchecked.
		boolean[] checkerArray = FrameTVBrowserViewFragment.getCheckData();
		if(mViewType != 3)
		{
			final ImageView iView = holder.imageView, checker = holder.mChecker;
			// onDown returns false, so the detector does not claim the down event; being clickable
			// lets the view consume it and keep receiving the rest of the gesture through the
			// touch listener.
			iView.setClickable(true);
			iView.setTag(String.valueOf(position));
			iView.setOnTouchListener(mAdapterTouchListener);
			if (mPhotoManagementMode)
			{
				checker.setVisibility(View.VISIBLE);
			} else {
				checker.setVisibility(View.INVISIBLE);
			}
			if (mViewType == 2)
			{
				if(checkerArray != null && checkerArray.length > position && checkerArray[position])
				{
					checker.setImageResource(R.drawable.checkbox_on);
				} else
				{
					checker.setImageResource(R.drawable.checkbox);
				}
				FrameTVImageLoader.loadTVImages(mContentsLists.get(position), iView);
			}
			else if(mViewType == 1)
			{

				// A local photo already mapped to the TV shows the saved icon and is forced
				// visible even outside management mode, which overrides the INVISIBLE set above.
				if(mFrameToPhoneMapHelper.containsImage(mMedia.get(position).getPath()))
				{
					checker.setImageResource(R.drawable.saved_photo_icon);
					checker.setVisibility(View.VISIBLE);
				} else if(checkerArray != null && checkerArray.length > position && checkerArray[position])
				{
					checker.setImageResource(R.drawable.checkbox_on);
				} else
				{
					checker.setImageResource(R.drawable.checkbox);
				}

				// Local photos load at the square default size, with a placeholder shown until
				// they arrive.
				FrameTVImageLoader.loadLocalPhotosWithPlaceHolder(mMedia.get(position), iView, DEVICE_PHOTOS_DEFAULT_WIDTH, DEVICE_PHOTOS_DEFAULT_HEIGHT);
			}
		}
		else
		{
			((ViewArtWorkHolder)holder).imageView.setClickable(true);
			((ViewArtWorkHolder)holder).imageView.setOnTouchListener(mAdapterTouchListener);
			((ViewArtWorkHolder)holder).imageView.setTag(String.valueOf(position));
			// Content items are cast to Content to read the title and artist name. This holder has
			// no checker, so management mode does not change how it looks.
			FrameTVImageLoader.loadTVImages(mContentsLists.get(position), ((ViewArtWorkHolder)holder).imageView);
			((ViewArtWorkHolder)holder).mTitle.setText(((Content)mContentsLists.get(position)).title);
			((ViewArtWorkHolder)holder).mArtist.setText(((Content)mContentsLists.get(position)).artist_name);
		}
    }




	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView)
	{
		super.onDetachedFromRecyclerView(recyclerView);
		// Drops the activity reference once the adapter leaves its RecyclerView, so the adapter no
		// longer holds the activity.
		mFrameTVActivity = null;
	}

	@Override
    public int getItemCount() {
		int count = 0;
		// Type 1 counts mMedia and types 2 and 3 count mContentsLists; a null list gives 0 items.
		if(mViewType == 1)
		{
			if(mMedia != null)
			{
				count = mMedia.size();
			}
		}
		else {
			if(mContentsLists != null)
			{
				count = mContentsLists.size();
			}
		}
		return count;
    }

	@Override
	public int getItemViewType(int position) {
		// The same type is returned for every position, so all holders in the list share one
		// layout.
		return mViewType;
	}

	public void setViewType(int viewType)
	{
		mViewType = viewType;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.d(TAG, "onSingleTapUp: mViewType - " + mViewType + ", mCategoryName - " + mCategoryName + ", mTabPosition - " + mTabPosition);

		// In management mode a tap toggles selection through the callback, except a type 1 photo
		// already on the TV. For example, with the mode on, type 1, and a mapped path, the tap
		// falls through and opens the single view instead.
		if(mPhotoManagementMode && (mViewType != 1 ||
				!mFrameToPhoneMapHelper.containsImage(mMedia.get(mSelectedPosition).getPath())))
		{
			mNotifyLongKeyPress.notifyPhotoManagementPhotos(mSelectedPosition);
		} else
		{
			mFrameTVActivity.launchFrameTVSinglePhotoViewActivity(mViewType, mSelectedPosition, mCategoryName, mTabPosition);
			// The click analytics event is sent only for type 3 items on tab 1 in the purchased
			// artwork category.
			if(mTabPosition == 1 && mViewType == 3 && mCategoryName.equalsIgnoreCase(FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME))
			{
				Content cont = (Content) mContentsLists.get(mSelectedPosition);
				AnalyticsManager.getInstance().sendClickEvent(60,cont.title,cont.getContentId(),String.valueOf(mSelectedPosition));
			}

		}
		// The tap is always reported as consumed.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// A long press asks the fragment to enter management mode only when it is not already
		// active.
		if(!mPhotoManagementMode)
		{
			mNotifyLongKeyPress.notifyLongKeyPress();
		}
		Log.d(TAG, "onLongPress: " + e.toString());
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		Log.d(TAG, "onScroll: " + e1.toString() + e2.toString());
		// Scroll, show press, down and fling only log; returning false leaves those events
		// unconsumed.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.d(TAG, "onShowPress: " + e.toString());
	}

	@Override
	public boolean onDown(MotionEvent e) {
		Log.d(TAG, "onDown: " + e.toString());
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.d(TAG, "onFling: " + e1.toString() + e2.toString());
		return false;
	}

	/**
	 * Reads mMedia, so the position must index the local media list used by type 1.
	 */
	public boolean isMediaItemSupported(int position)
	{
		return Utils.isSupportedImage(mMedia.get(position).getPath());
	}

	public void setPhotoManagementMode(boolean enable)
	{
		mPhotoManagementMode = enable;
	}

	public void updateFrameContentsLists(List<FrameContentItem> contentsLists)
	{
		mContentsLists = contentsLists;
	}

	public void updateCategoryName(String name)
	{
		mCategoryName = name;
		// Switching category recomputes the view type for the current tab and reloads both lists,
		// so later binds and counts use the new source.
		mViewType = FrameTVContentsDataManager.getViewType(mTabPosition, mCategoryName);
		mContentsLists = FrameTVContentsDataManager.getContentItemList(mTabPosition, mCategoryName);
		mMedia = FrameTVContentsDataManager.getmLocalPhotosMap(mCategoryName);
	}
}
