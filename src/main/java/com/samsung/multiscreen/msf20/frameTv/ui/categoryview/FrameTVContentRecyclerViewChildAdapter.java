/*
 * Supplies the tiles of one category row on the Frame TV content screen, one adapter per tab
 * position and category. The constructor copies the row's items from FrameTVContentsDataManager
 * and reads a view type that steers every branch. Type 3 binds artwork tiles with text. Any other
 * type binds photo tiles, sized from the content list for two gallery categories and from the
 * local media list otherwise. Three gallery categories subscribe for upload updates, reload when a
 * matching update arrives, and unsubscribe on detach. Each image's tag holds an index that the
 * shared click listener reads to send analytics and open the single-photo view.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.categoryview;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTVActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTVResult;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentInterface;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses.Content;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses.FrameServerAccessory;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses.FrameServerPromotion;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.multimedia.model.Media;

import java.util.ArrayList;
import java.util.List;

public class FrameTVContentRecyclerViewChildAdapter extends RecyclerView.Adapter<FrameTVContentRecyclerViewChildAdapter.ViewHolder> implements FrameTVContentInterface {

  private final String TAG = "FrameTVContentRecyclerViewChildAdapter";
  /**
   * Base tile dimensions, passed through Utils.getAdaptiveWidthValue or getAdaptiveHeightValue
   * before use as pixel sizes.
   */
  private final int DEVICE_PHOTOS_DEFAULT_WIDTH = 633;
  private final int DEVICE_PHOTOS_DEFAULT_HEIGHT = 486;
  private final int ARTWORK_ONLY_PHOTO_HEIGHT = 363;
  /**
   * Trim limits: 20 characters for normal titles and artists, and 50 for the promotion tile's
   * subtitle.
   */
  private final int MAX_TITLE_ARTIST_TEXT_LEN = 20;
  private final int MAX_TITLE_TEXT_LEN = 50;
  /**
   * Returned by getItemViewType for the promotion tile so RecyclerView keeps its restyled holder
   * in a separate pool; it differs from types 1 and 3 tested in this class.
   */
  private final int PROMOTION_TILE_VIEW_TYPE = 4;
  /**
   * Adapter-owned list that updateContentLists clears and refills in place; it is indexed by
   * position for type 3 and the gallery photo categories.
   */
  private List<FrameContentItem> mContentsLists;
  /**
   * Assigned only when mViewType is 1; getItemCount and the local-photo bind branch read it.
   */
  private List<? extends Media> mMedia;
  private Context mContext;
  /**
   * Fixed for the adapter's lifetime; it picks the holder class, the bind branch and which list is
   * counted.
   */
  private int mViewType;
  private int mTabPosition;
  private String mCategoryName;
  private FrameTVActivity mFrameTVActivity = null;

  public FrameTVContentRecyclerViewChildAdapter(int tabPosition, String category, FrameTVActivity frameTVActivity) {
    mContext = BaseActivity.getActivity().getApplicationContext();
    mContentsLists = new ArrayList<>();
    // Items are copied into mContentsLists rather than kept by reference, so a later clear does
    // not touch the returned list. A null result leaves the row empty.
    List<FrameContentItem> list = FrameTVContentsDataManager.getContentItemList(tabPosition, category);
    if (list != null) {
      mContentsLists.addAll(list);
    }
    if (mContentsLists != null) {
      Log.d(TAG, "Page : " + tabPosition + " , category : " + category + ", size of lists : " + mContentsLists.size());
    }
    mTabPosition = tabPosition;
    mFrameTVActivity = frameTVActivity;
    mCategoryName = category;
    mViewType = FrameTVContentsDataManager.getViewType(mTabPosition, mCategoryName);
    Log.d(TAG, "Page : " + mTabPosition + " , mCategory : " + mCategoryName + ", mViewType : " + mViewType);
    // Only type 1 rows count and bind local device media, looked up by category name.
    if (mViewType == 1) {
      mMedia = FrameTVContentsDataManager.getmLocalPhotosMap(category);
    }
    // These three gallery categories receive updateContentsLists callbacks;
    // onDetachedFromRecyclerView undoes the registration.
    if (mCategoryName.equals(FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME) ||
        mCategoryName.equals(FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME) ||
        mCategoryName.equals(FrameTVContentsDataManager.MY_GALLERY_RECENTLY_SET_CATEGORY_NAME)) {
      Log.d(TAG, "registerCUS");
      FrameTVContentsDataManager.registerContentsUploadSubscribtion(this);
    }
  }

  @Override
  public FrameTVContentRecyclerViewChildAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    Log.d(TAG, "onCreateViewHolder: viewType - " + viewType + ", mTabPosition - " + mTabPosition + ", mCategoryName - " + mCategoryName);
    LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
    // Type 3 uses the artwork layout and every other type uses the photo layout. The holder
    // class follows mViewType, so all rows in one adapter share a single holder class.
    return mViewType == 3 ?
        new ViewHolderImage(layoutInflater.inflate(R.layout.frametv_category_item, viewGroup, false)) :
        new ViewPhotoHolderImage(layoutInflater.inflate(R.layout.frametv_category_photo_item, viewGroup, false));
  }

  @Override
  public void onBindViewHolder(FrameTVContentRecyclerViewChildAdapter.ViewHolder childHolder, int pos) {
    Log.d(TAG, "onBindViewHolder: position - " + pos + ", mTabPosition - " + mTabPosition + ", mCategoryName - " + mCategoryName);
    if (mViewType == 3) {
      ViewHolderImage viewHolderImage = (ViewHolderImage) childHolder;
      FrameContentItem obj = mContentsLists.get(pos);
      viewHolderImage.gradientView.setVisibility(View.VISIBLE);
      viewHolderImage.artViewTitle.setVisibility(View.VISIBLE);
      // For accessories the title view shows item_title and the artist view is left as is. Other
      // categories put artist_name in the title view and the work's title in the artist view.
      if (mCategoryName.equals(FrameTVContentsDataManager.ACCESSORIES_CATEGORY_NAME)) {
        viewHolderImage.artViewTitle.setText(Utils.trimText(MAX_TITLE_ARTIST_TEXT_LEN, ((FrameServerAccessory) obj).item_title));
      } else {
        viewHolderImage.artViewTitle.setText(Utils.trimText(MAX_TITLE_ARTIST_TEXT_LEN, ((Content) obj).artist_name));
      }
      viewHolderImage.artViewArtist.setVisibility(View.VISIBLE);
      if (!mCategoryName.equals(FrameTVContentsDataManager.ACCESSORIES_CATEGORY_NAME)) {
        viewHolderImage.artViewArtist.setText(Utils.trimText(MAX_TITLE_ARTIST_TEXT_LEN, ((Content) obj).title));
      }
      Log.d(TAG, "onBindViewHolder - artwork height : " + ARTWORK_ONLY_PHOTO_HEIGHT + ", photo height : "
          + DEVICE_PHOTOS_DEFAULT_HEIGHT + ", photo width : " + DEVICE_PHOTOS_DEFAULT_WIDTH);

      // Spotlight positions are offset by one; the shifted position is also used for the tag below
      if (mCategoryName.equalsIgnoreCase(FrameTVContentsDataManager.SPOTLIGHT_CATEGORY_NAME)) {
        // Example: position 3 becomes 2, and the promotion at index 1 + 2 = 3 is read. Position 0
        // becomes -1, so it gets no promotion lookup and no tag.
        pos--;
        if (pos != FrameTVConstants.INT_MINUS_ONE) {
          FrameServerPromotion promotion = null;
          promotion = FrameTVContentsDataManager.getFrameServerPromotionData(FrameTVConstants.INT_ONE + pos);
          // Non-content promotions show a collection label; a category link then replaces it with
          // the name looked up for the promotion's category id.
          if (!promotion.link_type.equalsIgnoreCase("content")) {
            viewHolderImage.artViewTitle.setText(Utils.trimText(MAX_TITLE_ARTIST_TEXT_LEN, mFrameTVActivity.getString(R.string.MAPP_SID_FRAMETV_COLLECTION)));
            if (promotion.link_type.equalsIgnoreCase("category")) {
              viewHolderImage.artViewTitle.setText(Utils.trimText(MAX_TITLE_ARTIST_TEXT_LEN, FrameTVContentsDataManager.getCategoryName(promotion.getCategoryId(), 2)));
            }
          }
        }
      }
      // For spotlight rows the tag holds the shifted index, so the click listener reads
      // mContentsLists one slot lower than the adapter position.
      if (pos != FrameTVConstants.INT_MINUS_ONE) {
        viewHolderImage.imageView.setTag(String.valueOf(pos));
      }

      // The promotion title tile has no image. Its image view is removed from the set, no click
      // listener is attached, and the text is restyled as a heading plus a single-line selected
      // subtitle. Its view type is its own, so its holder is never reused for another tile.
      if (!obj.getContentId().equals("__pROMOTION__Tile_nAME")) {
        // Regular tiles get the shared click listener, a fixed adaptive image height, and an image
        // load for this item.
        viewHolderImage.imageView.setOnClickListener(mAdapterClickListener);
        viewHolderImage.imageView.getLayoutParams().height = Utils.getAdaptiveHeightValue(ARTWORK_ONLY_PHOTO_HEIGHT);
        FrameTVImageLoader.loadTVImages(obj, viewHolderImage.imageView);
      }
      else {
        viewHolderImage.imageViewSet.removeView(viewHolderImage.imageView);
        ((ViewGroup.MarginLayoutParams) viewHolderImage.artViewTitle.getLayoutParams()).topMargin = 50;
        ((ViewGroup.MarginLayoutParams) viewHolderImage.artViewArtist.getLayoutParams()).topMargin = 25;
        // Text is sized in scaled pixels so it follows the user's font scale.
        viewHolderImage.artViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0F);
        viewHolderImage.artViewTitle.setTextColor(mContext.getResources().getColor(R.color.COLOR_666666));
        viewHolderImage.artViewArtist.setText(Utils.trimText(MAX_TITLE_TEXT_LEN, ((Content) obj).title));
        viewHolderImage.artViewArtist.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        viewHolderImage.artViewArtist.setTextColor(mContext.getResources().getColor(R.color.COLOR_000000));
        // Single-line and selected together let a long subtitle scroll as a marquee instead of
        // wrapping.
        viewHolderImage.artViewArtist.setSingleLine(true);
        viewHolderImage.artViewArtist.setSelected(true);
      }
    } else {
      // Photo tags keep the unshifted position, which the click listener uses as the index.
      ViewPhotoHolderImage holderImage = (ViewPhotoHolderImage) childHolder;
      holderImage.imageView.setTag(String.valueOf(pos));
      holderImage.imageView.setOnClickListener(mAdapterClickListener);
      int newWidth;
      if (mCategoryName.equals(FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME) ||
          mCategoryName.equals(FrameTVContentsDataManager.MY_GALLERY_RECENTLY_SET_CATEGORY_NAME)) {
        FrameContentItem item = mContentsLists.get(pos);
        // Width is scaled to the adaptive height; for a 1920x1080 item and a height of 486 it is
        // 1920 * 486 / 1080 = 864.
        newWidth = (int)((item.getWidth() * Utils.getAdaptiveHeightValue(DEVICE_PHOTOS_DEFAULT_HEIGHT))/item.getHeight());
        holderImage.imageView.getLayoutParams().width = newWidth;
        holderImage.imageView.getLayoutParams().height = Utils.getAdaptiveHeightValue(DEVICE_PHOTOS_DEFAULT_HEIGHT);

        FrameTVImageLoader.loadTVImages(mContentsLists.get(pos), holderImage.imageView);
      }
      else {
        holderImage.imageView.getLayoutParams().height = Utils.getAdaptiveHeightValue(DEVICE_PHOTOS_DEFAULT_HEIGHT);
        // Dimensions come from the media file's path. Integer division truncates: 4000x3000 at
        // height 486 gives 4000 * 486 / 3000 = 648.
        int width = Utils.getCameraPhotoOrientation(mMedia.get(pos).getPath()).mWidth;
        int height = Utils.getCameraPhotoOrientation(mMedia.get(pos).getPath()).mHeight;
        newWidth = (width * Utils.getAdaptiveHeightValue(DEVICE_PHOTOS_DEFAULT_HEIGHT)) / height;
        holderImage.imageView.getLayoutParams().width = newWidth;
        // The image is requested at the same width and height given to the layout params, so the
        // decoded bitmap matches the tile.
        FrameTVImageLoader.setImageWithPicasso(holderImage.imageView.getContext(), holderImage.imageView, newWidth, Utils.getAdaptiveHeightValue(DEVICE_PHOTOS_DEFAULT_HEIGHT), mMedia.get(pos));
      }
    }
  }

  @Override
  public void onDetachedFromRecyclerView(RecyclerView rView) {
    Log.d(TAG, "onDetachedFromRecyclerView: unregisterCUS.");
    super.onDetachedFromRecyclerView(rView);
    FrameTVContentsDataManager.UnregisterContentsUploadSubscribtion(this);
    mFrameTVActivity = null;
    mAdapterClickListener = null;
  }

  @Override
  public void onViewRecycled(ViewHolder holder) {
    super.onViewRecycled(holder);
    ImageView imageView = mViewType == 3 ?
        ((ViewHolderImage) holder).imageView :
        ((ViewPhotoHolderImage) holder).imageView;
    if (imageView != null) {
      imageView.setTag(null);
      imageView.setOnClickListener(null);
      Glide.clear(imageView);
    }
  }

  @Override
  public int getItemCount() {
    return (mViewType == 1) ?
        (mMedia == null || mMedia.isEmpty() ? FrameTVConstants.INT_ZERO : mMedia.size()) :
        (mContentsLists == null || mContentsLists.isEmpty() ?
            FrameTVConstants.INT_ZERO : mContentsLists.size());
  }

  @Override
  public void updateContentsLists(final int type, int tabPosition, final String categoryId, FrameTVResult result) {
    Log.d(TAG, "updateContentsLists - categoryId : " + categoryId + ", mCategoryName : " + mCategoryName);
    if ((tabPosition == mTabPosition) && mCategoryName.equals(categoryId)) {
      updateContentLists();
      notifyDataSetChanged();
    }
  }

  /**
   * If the refill throws, for example because the manager returns null, the exception is logged
   * and the list stays cleared, so the row shows empty after notify.
   */
  private void updateContentLists() {
    try {
      mContentsLists.clear();
      mContentsLists.addAll(FrameTVContentsDataManager.getContentItemList(mTabPosition, mCategoryName));
    } catch (Exception e) {
      Log.e(TAG, "updateContentLists: exception - " + e.getMessage());
    }
  }

  @Override
  public int getItemViewType(int position) {
    return (mViewType == 3 && FrameTVContentsDataManager.CONTENT_ID_PROMOTION_TILE_NAME.equals(mContentsLists.get(position).getContentId())) ?
        PROMOTION_TILE_VIEW_TYPE : mViewType;
  }

  /**
   * Shared by every tile, and it depends on the tag set during binding to recover the index.
   */
  private View.OnClickListener mAdapterClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      final int pos = Integer.valueOf(view.getTag().toString());
      Log.d(TAG, "Selected page : " + pos);
      if (pos >= 0 && !mContentsLists.isEmpty()) {
        int type = FrameTVConstants.DEFAULT_INDEX_VALUE;
        // Analytics type by tab: tab 0 gives 51, tab 2 outside accessories gives 52, and tab 1's
        // purchased-artwork category gives 53. Any other case keeps the default and sends nothing.
        if (mTabPosition == 0)
          type = 51;
        else if (mTabPosition == 2 && !mCategoryName.equalsIgnoreCase(FrameTVContentsDataManager.ACCESSORIES_CATEGORY_NAME))
          type = 52;
        else if (mTabPosition == 1 && mCategoryName.equalsIgnoreCase(FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME))
          type = 53;
        if (type != FrameTVConstants.DEFAULT_INDEX_VALUE) {
          // The cast to Content runs only on the branches above that assign a type.
          Content content = (Content)mContentsLists.get(pos);
          SmartViewApplication.getInstance().getAnalyticsManager().sendArtworkSelected(type, mCategoryName,
              content.title, content.getContentId());
          Log.d(TAG, "mAdapterClickListener: sending ArtworkSelected for type - " + type + ", mCategoryName - " + mCategoryName + ", title - " + content.title
              + ", contentId - " + content.getContentId());
        }
      }
      // The activity is opened on every click, whether or not analytics was sent.
      mFrameTVActivity.launchFrameTVSinglePhotoViewActivity(mViewType, pos, mCategoryName, mTabPosition);
    }
  };

  /**
   * Common base so onCreateViewHolder can return either holder class through one generic type.
   */
  public class ViewHolder extends RecyclerView.ViewHolder {
    public ViewHolder(View view) {
      super(view);
    }
  }

  public class ViewHolderImage extends ViewHolder {
    public ImageView imageView;
    public TextView600 artViewTitle;
    public View gradientView;
    public TextView600 artViewArtist;
    public PercentRelativeLayout imageViewSet;

    public ViewHolderImage(View view) {
      super(view);
      imageView = (ImageView) view.findViewById(R.id.iv_eden_content);
      artViewTitle = (TextView600) view.findViewById(R.id.frametv_artview_title);
      gradientView = view.findViewById(R.id.v_eden_content_gradient);
      artViewArtist = (TextView600) view.findViewById(R.id.frametv_artview_artist);
      imageViewSet = (PercentRelativeLayout) view.findViewById(R.id.frametv_category_view_layout);
      // The artwork container gets the adaptive default tile size plus a left margin from a width
      // dimension, set on each new holder.
      FrameLayout.LayoutParams iSet = new FrameLayout.LayoutParams(Utils.getAdaptiveWidthValue(DEVICE_PHOTOS_DEFAULT_WIDTH), Utils.getAdaptiveHeightValue(DEVICE_PHOTOS_DEFAULT_HEIGHT));
      iSet.setMargins(Utils.convertWidthPixelValue(R.dimen.dimen_7dp_w), FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
      imageViewSet.setLayoutParams(iSet);
      // Title and artist get the same adaptive left inset of 45, so both text lines line up.
      RelativeLayout.LayoutParams aArtist = (RelativeLayout.LayoutParams) artViewArtist.getLayoutParams();
      aArtist.setMargins(Utils.getAdaptiveWidthValue(45), FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
      artViewArtist.setLayoutParams(aArtist);
      RelativeLayout.LayoutParams aTitle = (RelativeLayout.LayoutParams) artViewTitle.getLayoutParams();
      aTitle.setMargins(Utils.getAdaptiveWidthValue(45), FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
      artViewTitle.setLayoutParams(aTitle);
    }
  }

  public class ViewPhotoHolderImage extends ViewHolder {
    public ImageView imageView;
    public RelativeLayout imageViewSet;

    public ViewPhotoHolderImage(View view) {
      super(view);
      imageView = (ImageView) view.findViewById(R.id.frametv_category_photo);
      imageViewSet = (RelativeLayout) view.findViewById(R.id.frametv_category_photo_set);
      // The photo container wraps its width, so the width set on the image during binding decides
      // the tile width, while the height stays at the adaptive default.
      RecyclerView.LayoutParams iSet = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, Utils.getAdaptiveHeightValue(DEVICE_PHOTOS_DEFAULT_HEIGHT));
      iSet.setMargins(Utils.convertWidthPixelValue(R.dimen.dimen_7dp_w), FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
      imageViewSet.setLayoutParams(iSet);
    }
  }
}
