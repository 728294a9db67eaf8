package com.samsung.multiscreen.msf20.frameTv.ui.collageview.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.FragmentCommunication;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.smartview.multimedia.model.Media;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An Adapter which populates the gridView for given folder name received in constructor and implemented using {@link android.support.v7.widget.RecyclerView}.
 * @see android.support.v7.widget.RecyclerView
 */
public class FrameTVImageSelectAdapter extends RecyclerView.Adapter<FrameTVImageSelectAdapter.ViewHolder> {
    private static final String TAG = FrameTVImageSelectAdapter.class.getSimpleName();

    /**
     * Both sides use the width-based dimension, so grid thumbnails are square.
     */
    private static final int DEVICE_PHOTOS_DEFAULT_WIDTH = Utils.convertWidthPixelValue(R.dimen.dimen_150dp_w);
    private static final int DEVICE_PHOTOS_DEFAULT_HEIGHT = Utils.convertWidthPixelValue(R.dimen.dimen_150dp_w);

    private List<Media> mMedia;
    private boolean[] mCheckerArray;
    private int count;
    private String mAlbumName;
    private Context mContext;
    private List<String> mAlreadySelectedAlbums = new ArrayList<>();
    private FragmentCommunication mCommunicator;
    /**
     * Counts selections across all albums, not just this one; updateDeselect and updateAlbumName
     * change it from outside.
     */
    private int mSelectedImageCount = FrameTVConstants.FIRST_INDEX_VALUE;
    /**
     * True only after the constructor restores a selection. Any click or map update clears it, and
     * while it is set updateAlbumName keeps the restored album's state.
     */
    private boolean mFirst;
    private final int SELECT_3_TIMES = 3;
    private final int SELECT_2_ITMES = 2;
    private Map<String, List<Integer>> mSelectedImagesMap;

    /**
     * Constructor to initialize image view selection features and counter for selected images
     *
     * @param context             : Application context for current activity
     * @param categoryName        : Album name for which image icons to be populated
     * @param communication       : Communication interface implemented from activity to be used when image view is clicked
     * @param alreadySelected     : Index of image for the specific album already selected on recreation of activity
     * @param alreadySelectedName : Name of album whose image is selected on recreation of activity
     */
    public FrameTVImageSelectAdapter(Context context, String categoryName, FragmentCommunication communication, int alreadySelected, String alreadySelectedName) {
        Log.d(TAG, "albumName " + categoryName);
        // The map must return a non-null list for the album, because its size is read at once.
        mMedia = FrameTVContentsDataManager.getmLocalPhotosMap(categoryName);
        Log.d(TAG, "mMedia.size(): " + mMedia.size());
        mContext = context;
        mCheckerArray = new boolean[mMedia.size()];
        mCommunicator = communication;
        mAlbumName = categoryName;

        // alreadySelected must be a valid index in this album. The callback fires during
        // construction, so the communicator must be ready before the adapter exists.
        if (alreadySelected > -1) {
            mSelectedImageCount++;
            count++;
            Log.d(TAG, "alreadySelected " + alreadySelected);
            mAlreadySelectedAlbums.add(alreadySelectedName);
            mCheckerArray[alreadySelected] = true;
            communication.respondToUserAction(alreadySelected, alreadySelectedName, true);
            mFirst = true;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.frametv_myphoto_grid_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view, mCommunicator);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: position " + position);
        //populate the view with the image and its check mark
        final ImageView iView = holder.imageView;
        final ImageView checker = holder.mChecker;
        final FragmentCommunication communication = holder.mCommunication;

        iView.setClickable(true);
        iView.setTag(String.valueOf(position));

        Log.d(TAG, "checker " + mCheckerArray[position]);
        // Unselected items show an empty box only while fewer than three are picked; at the limit
        // they get the INT_ZERO resource instead.
        if (mCheckerArray[position]) {
            checker.setImageDrawable(mContext.getResources().getDrawable(R.drawable.checkbox_on));
        } else {
            if (mSelectedImageCount < SELECT_3_TIMES) {
                checker.setImageDrawable(mContext.getResources().getDrawable(R.drawable.checkbox));
            } else {
                checker.setImageResource(FrameTVConstants.INT_ZERO);
            }
        }

        iView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "count : " + mSelectedImageCount);
                Log.d(TAG, "image clicked");
                Log.d(TAG, "check " + mCheckerArray[position]);
                if (mCheckerArray[position]) {
                    mCheckerArray[position] = false;
                    checker.setImageDrawable(mContext.getResources().getDrawable(R.drawable.checkbox));
                    mSelectedImageCount--;
                    count--;
                    communication.respondToUserAction(position, mAlbumName, false);
                    mFirst = false;

                    // mSelectedImagesMap must already be set through updateSelectedMap. An album
                    // stays listed while the map holds two or more indices for it.
                    if (mAlreadySelectedAlbums.contains(mAlbumName) && mSelectedImagesMap.get(mAlbumName).size() < 2) {
                        mAlreadySelectedAlbums.remove(mAlreadySelectedAlbums.indexOf(mAlbumName));
                    }
                    // Dropping from three to two sends the same -100 signal as reaching three, so
                    // the listener must tell the two cases apart by its own state.
                    if (mSelectedImageCount == SELECT_2_ITMES) {
                        communication.respondToUserAction(-100, null, true);
                    }

                } else {
                    // At three selections a further tap only logs and changes nothing.
                    if (mSelectedImageCount < SELECT_3_TIMES) {
                        mCheckerArray[position] = true;
                        checker.setImageDrawable(mContext.getResources().getDrawable(R.drawable.checkbox_on));
                        count++;
                        mSelectedImageCount++;
                        communication.respondToUserAction(position, mAlbumName, true);
                        mFirst = false;

                        // An album is recorded once, however many of its images are picked.
                        if (!mAlreadySelectedAlbums.contains(mAlbumName)) {
                            mAlreadySelectedAlbums.add(mAlbumName);
                        }
                        if (mSelectedImageCount == SELECT_3_TIMES) {
                            communication.respondToUserAction(-100, null, true);
                        }
                    } else {
                        Log.d(TAG, "max count reached for image selection");
                    }
                }

            }
        });
        FrameTVImageLoader.setImageWithGlide(mContext, iView, mMedia.get(position).getPath(),
                DEVICE_PHOTOS_DEFAULT_WIDTH, DEVICE_PHOTOS_DEFAULT_HEIGHT);

    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        Log.d(TAG, "onViewRecycled:Position : " + holder.getAdapterPosition());

        // Only holders still bound to a position are cleared. clearMemory empties Glide's whole
        // memory cache, not just this image.
        if (holder.getAdapterPosition() >= 0) {
            Glide.clear((holder.imageView));
            Glide.get(mContext).clearMemory();
        }
    }

    @Override
    // Return the number of photos in the album (invoked by the layout manager)
    public int getItemCount() {
        // A null media list shows an empty grid.
        return (mMedia != null) ? mMedia.size() : 0;
    }

    // View holder for a photo grid item
    public class ViewHolder extends RecyclerView.ViewHolder {


        public ImageView imageView;
        public ImageView mChecker;
        FragmentCommunication mCommunication;

        public ViewHolder(View itemView, FragmentCommunication Communicator) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.iv_eden_content);
            this.mChecker = (ImageView) itemView.findViewById(R.id.frametv_photo_checker);
            // Forces the checker visible whatever the layout declares.
            this.mChecker.setVisibility(View.VISIBLE);
            this.mCommunication = Communicator;
        }
    }

    /**
     * Function to update Deselect view
     *
     * @param mSelected : Album name of deselected image
     * @param position  : Index of image for specific album name
     */
    public void updateDeselect(String mSelected, int position) {
        Log.d(TAG, "updateDeselect:" + mSelected + ":" + position);
        // The album match ignores case. The counter drops even when the image belongs to another
        // album, and the full rebind brings back empty boxes below the limit.
        if (mAlbumName.equalsIgnoreCase(mSelected)) {
            Log.d(TAG, "updateDeselect un checking check mark " + position);
            mCheckerArray[position] = false;
        }
        mSelectedImageCount--;
        notifyDataSetChanged();


    }

    /**
     * Function to update the selected images Map
     *
     * @param selectedImagesMap : Map of Album name and selected images for the Album
     * @param name              : Name of the Album
     */
    public void updateSelectedMap(Map<String, List<Integer>> selectedImagesMap, String name) {
        mFirst = false;
        mSelectedImagesMap = selectedImagesMap;
        // Drops the album from the selected list once the map has no entry for it, which keeps
        // later map lookups for listed albums non-null.
        if (!mSelectedImagesMap.containsKey(name)) {
            mAlreadySelectedAlbums.remove(name);
        }
    }

    /**
     * Function to update Album and the image count for the selected images
     *
     * @param categoryName : Album name
     * @param count        : Number of images selected
     */
    public void updateAlbumName(String categoryName, int count) {
        Log.d(TAG, "update album to " + categoryName);
        // Nothing here notifies the adapter, so callers must refresh the grid. Here the checker
        // array is rebuilt from the map, and every stored index must fit the new album's size.
        if (!mFirst) {
            mAlbumName = categoryName;
            mSelectedImageCount = count;
            mMedia = FrameTVContentsDataManager.getmLocalPhotosMap(mAlbumName);
            mCheckerArray = new boolean[mMedia.size()];
            if (mAlreadySelectedAlbums.contains(categoryName)) {
                if (mSelectedImagesMap != null) {
                    final List<Integer> selectedImages = mSelectedImagesMap.get(categoryName);

                    // An album in the selected list must have a map entry, or unboxing the missing
                    // list throws.
                    for (int i : selectedImages) {
                        mCheckerArray[i] = true;
                    }
                }
            }
        } else {
            if (!mAlreadySelectedAlbums.contains(categoryName)) {
                mAlbumName = categoryName;
                mSelectedImageCount = count;
                mMedia = FrameTVContentsDataManager.getmLocalPhotosMap(mAlbumName);
                mCheckerArray = new boolean[mMedia.size()];
            } else {
                // Switching to the restored album keeps its state once. Clearing the flag makes
                // the next switch rebuild normally.
                mFirst = false;
            }
        }
    }
}
