/*
 * Lets the user pick up to three device photos for a collage and arrange them in a footer strip.
 * An album spinner and a three-column RecyclerView grid show the photos. Taps in the grid reach
 * the communication callback, which keeps three shared structures in step: a map from album name
 * to selected positions, the ordered Media list behind the footer slots, and a parallel list of
 * album and position references. Slot i in the footer shows mSelectedImages entry i. Tapping a
 * slot deselects it and shifts later images left. Dragging a slot swaps both drawables and list
 * entries, and the selection count sets the footer and the hosting FrameTVCollageActivity's Next
 * button.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments;

import android.content.ClipData;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.bumptech.glide.request.target.SimpleTarget;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.FragmentCommunication;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.FrameTVCollageActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.adapters.FrameTVCollageAlbumSpinnerAdapter;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.adapters.FrameTVImageSelectAdapter;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.multimedia.model.Media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * FrameTVCollageImageSelectFragment lets the user pick up to three photos for the Collage flow.
 */
public class FrameTVCollageImageSelectFragment extends Fragment {

    private static final String TAG = "FrameTVCollageImageSelectFragment";
    /**
     * Column count of the photo grid's GridLayoutManager.
     */
    private final int MY_PHOTOS_NUM_OF_COL = 3;
    private Spinner mAlbumSpinner;
    private List<String> mAlbums;
    private String mCurrentAlbum;
    private View mParent;
    private RecyclerView mRecyclerView;
    private FrameTVCollageAlbumSpinnerAdapter mFrameTVAlbumSpinnerAdapter;
    private FrameTVImageSelectAdapter mFrameTVImageSelectAdapter;
    private View mFrameGridView;
    private RelativeLayout footer;
    private ImageView mFirstSelection, mSecondSelection, mThirdSelection;
    /**
     * Selected photos in footer order; index 0 to 2 maps to the first to third slot, and
     * loadPhotos and both drag listeners rely on that order.
     */
    private List<Media> mSelectedImages;
    /**
     * Parallel to mSelectedImages: entry i holds the album and in-album position of selected photo
     * i, so both lists are added to, removed from and swapped together.
     */
    private List<ImageReference> mSelectedImageReference;
    /**
     * Number of selected photos; respondToUserAction sets it from mSelectedImages.size(),
     * deselectImage decrements it, and it is passed to the grid adapter when the album changes.
     */
    private int mSelectedImageCount;
    /**
     * Album name taken from the arguments; stays empty when none was passed.
     */
    private String mAlreadySelectedAlbum = "";
    /**
     * Spinner index of mAlreadySelectedAlbum, set by findAlbumIndex in onCreateView.
     */
    private int mAlreadySelected = -1;
    private RelativeLayout mFirstImageLayout, mSecondImageLayout, mThirdImageLayout;
    private ImageView mFirstCancelBn, mSecondCancelBn, mThirdCancelBn;
    /**
     * Album name to the grid positions selected in that album; deselectImage drops an album key
     * once its list empties, and the map is handed to the grid adapter to mark selected cells.
     */
    private Map<String, List<Integer>> mSelectedImagesMap;
    private List<SimpleTarget> targets = new ArrayList<>();
    /**
     * Grid position passed through to the image adapter; keeps the default when getInstance
     * received a negative position.
     */
    private int mSelectedImagePosition = FrameTVConstants.DEFAULT_INDEX_VALUE;

    /**
     * Stores the album name unconditionally but the image position only when it is zero or more,
     * so onCreateView keeps the default position for -1 or lower.
     */
    public static FrameTVCollageImageSelectFragment getInstance(String selectedAlbum, int selectedImagePosition) {
        FrameTVCollageImageSelectFragment frameTVCollageImageSelectFragment = new FrameTVCollageImageSelectFragment();
        Log.d(TAG, "selected album: " + selectedAlbum);
        Bundle args = new Bundle();
        args.putString("selected_album", selectedAlbum);
        if (selectedImagePosition > -1) {
            args.putInt("selected_image_position", selectedImagePosition);
        }
        frameTVCollageImageSelectFragment.setArguments(args);
        return frameTVCollageImageSelectFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Locks the host activity to portrait while this screen is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.frametv_collage_select_image, container, false);

        mParent = view;

        if (getArguments() != null && getArguments().containsKey("selected_album")) {
            mAlreadySelectedAlbum = getArguments().getString("selected_album");
            Log.d(TAG, "alreadySelectedAlbum" + mAlreadySelectedAlbum);
        }

        if (getArguments() != null && getArguments().containsKey("selected_image_position")) {
            mSelectedImagePosition = getArguments().getInt("selected_image_position");
            Log.d(TAG, "alreadySelectedPosition" + mAlreadySelected);
        }
        // Resolves the album name to its spinner index; a name that matches no album gives
        // INT_ZERO.
        mAlreadySelected = findAlbumIndex(mAlreadySelectedAlbum);

        // The selection starts empty for each newly created view.
        mSelectedImageCount = FrameTVConstants.FIRST_INDEX_VALUE;

        // Keep focus on the root view and consume key-down events reaching it
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Only ACTION_DOWN returns true; ACTION_UP and other actions return false and continue to
        // normal key handling.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                return event.getAction() == KeyEvent.ACTION_DOWN;
            }});

        // Initialize footer view
        footer = (RelativeLayout) view.findViewById(R.id.footer);
        // The footer consumes every touch, so presses on its empty area do not pass to views
        // beneath it; the drag listener lets a slot be dropped anywhere on the footer.
        footer.setOnTouchListener(new CollageFooterTouchListener());
        footer.setOnDragListener(new FooterDragListener());

        // Initialize the selected image slots and related actions: swap, remove etc
        mFirstImageLayout = (RelativeLayout) view.findViewById(R.id.first_image_selected_layout);
        mSecondImageLayout = (RelativeLayout) view.findViewById(R.id.second_image_selected_layout);
        mThirdImageLayout = (RelativeLayout) view.findViewById(R.id.third_image_selected_layout);

        mFirstSelection = (ImageView) view.findViewById(R.id.first_image_selected);
        // Each slot gets its own listener instance because ImageTouchListener keeps per-gesture
        // state: the down point and the click flag.
        mFirstSelection.setOnTouchListener(new ImageTouchListener());
        // Accepts drops from another slot and swaps the two photos.
        mFirstSelection.setOnDragListener(new ImageDragListener());
        mFirstCancelBn = (ImageView) view.findViewById(R.id.first_image_cancel);

        mSecondSelection = (ImageView) view.findViewById(R.id.second_image_selected);
        mSecondSelection.setOnTouchListener(new ImageTouchListener());
        mSecondSelection.setOnDragListener(new ImageDragListener());
        mSecondCancelBn = (ImageView) view.findViewById(R.id.second_image_cancel);

        mThirdSelection = (ImageView) view.findViewById(R.id.third_image_selected);
        mThirdSelection.setOnTouchListener(new ImageTouchListener());
        mThirdSelection.setOnDragListener(new ImageDragListener());
        mThirdCancelBn = (ImageView) view.findViewById(R.id.third_image_cancel);

        mAlbumSpinner = (Spinner) view.findViewById(R.id.frametv_album_spinner);

        // With a null or empty album list, none of the adapters or selection collections below are
        // created and only a log line is written.
        mAlbums = FrameTVContentsDataManager.getDevicePhotosCategoryNames();
        if (mAlbums != null && !mAlbums.isEmpty()) {
            // The current album starts as the argument album, or as the entry at INT_ZERO when
            // findAlbumIndex found no match.
            mCurrentAlbum = mAlbums.get(mAlreadySelected);
            String[] albumsArray = new String[mAlbums.size()];
            albumsArray = mAlbums.toArray(albumsArray);
            // The three selection structures are created together here and are used only through
            // the callbacks and listeners below.
            mSelectedImagesMap = new HashMap<String, List<Integer>>();
            mSelectedImages = new ArrayList<Media>();
            mSelectedImageReference = new ArrayList<ImageReference>();

            mFrameTVAlbumSpinnerAdapter = new FrameTVCollageAlbumSpinnerAdapter(getContext(), albumsArray, mAlbums.get(mAlreadySelected));
            mAlbumSpinner.setAdapter(mFrameTVAlbumSpinnerAdapter);

            mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_content_body);
            // With nested scrolling off, the grid does not hand its scroll to a scrolling parent.
            mRecyclerView.setNestedScrollingEnabled(false);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setDrawingCacheEnabled(true);
            mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            // Keeps up to 20 off-screen grid item views ready for reuse without rebinding.
            mRecyclerView.setItemViewCacheSize(20);
            mRecyclerView.setLayoutManager(new GridLayoutManager(BaseActivity.getActivity().getApplicationContext(), MY_PHOTOS_NUM_OF_COL));
            mRecyclerView.addItemDecoration(new ItemDecoration());

            String album;
            // An empty argument album falls back to the first album in the list.
            if(mAlreadySelectedAlbum.length() > 0){
                album = mAlreadySelectedAlbum;
            }else{
                album = mAlbums.get(0);
            }
            Log.d(TAG, "selecting album: " + album);
            // The adapter reports taps through communication, the callback defined further down.
            mFrameTVImageSelectAdapter = new FrameTVImageSelectAdapter(getContext(), album, communication, mSelectedImagePosition, mAlreadySelectedAlbum);
            mRecyclerView.setAdapter(mFrameTVImageSelectAdapter);
            // The spinner is positioned on the chosen album before its listener is attached.
            mAlbumSpinner.setSelection(mAlbums.indexOf(album));
            mAlbumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // setSelectedPosition returns the album name at that position; the grid then
                    // reloads for that album and is told how many photos are already selected.
                    mCurrentAlbum = mFrameTVAlbumSpinnerAdapter.setSelectedPosition(position);
                    mFrameTVImageSelectAdapter.updateAlbumName(mCurrentAlbum, mSelectedImageCount);
                    mFrameTVImageSelectAdapter.notifyDataSetChanged();

                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            Log.i(TAG, "Check storage permission");
        }
        return view;

    }

    /**
     * Compares albumName by equals against the current device album list and returns its index; a
     * null list or a name with no match returns INT_ZERO. Example: for albums Camera and
     * Screenshots, "Screenshots" gives 1 and "Downloads" gives INT_ZERO.
     */
    private int findAlbumIndex(String albumName){
        List<String> albumLists = FrameTVContentsDataManager.getDevicePhotosCategoryNames();
        if (albumLists == null) {
            return FrameTVConstants.INT_ZERO;
        }
        for(int i = 0; i < albumLists.size(); i++){
            if(albumLists.get(i).equals(albumName)){
                return i;
            }
        }
        return FrameTVConstants.INT_ZERO;
    }

    /**
     * Shows or hides the three slot layouts together, and raises each visible slot's cancel icon
     * above its siblings so it draws over the photo. Hidden slots use GONE, so they take no layout
     * space.
     */
    private void setBottomSelectionVisibility(boolean isFirstVisible, boolean isSecondVisible, boolean isThirdVisible) {
        int firstVisibility = View.GONE;
        int secondVisibility = View.GONE;
        int thirdVisibility = View.GONE;
        if (isFirstVisible) {
            firstVisibility = View.VISIBLE;
            mFirstCancelBn.bringToFront();
        }
        if (isSecondVisible) {
            secondVisibility = View.VISIBLE;
            mSecondCancelBn.bringToFront();
        }
        if (isThirdVisible) {
            thirdVisibility = View.VISIBLE;
            mThirdCancelBn.bringToFront();
        }
        mFirstImageLayout.setVisibility(firstVisibility);
        mSecondImageLayout.setVisibility(secondVisibility);
        mThirdImageLayout.setVisibility(thirdVisibility);
    }


    /**
     * Returns the field itself, so the caller sees later additions, removals and swaps.
     */
    public List<Media> getSelectedImages() {
        return mSelectedImages;
    }


    /**
     * Scales bitmap to 300x300 with Utils.getResizedBitmap, draws the source at the origin of that
     * result, then centers the cancel icon on it and shows it in view over the shadow background.
     * Centering example: on a 300 pixel result, an icon 60 pixels wide is drawn at x = (300 - 60)
     * / 2 = 120.
     */
    public void drawPhotosWithCancelIcon(Bitmap bitmap, ImageView view){

        Bitmap bitmapToDrawInTheCenter = BitmapFactory.decodeResource(getResources(), R.drawable.cancel_icon);

        Bitmap resultBitmap = Utils.getResizedBitmap(bitmap, 300, 300);

        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(bitmap, new Matrix(), null);
        canvas.drawBitmap(bitmapToDrawInTheCenter, (resultBitmap.getWidth() - bitmapToDrawInTheCenter.getWidth()) / 2, (resultBitmap.getHeight() - bitmapToDrawInTheCenter.getHeight()) / 2, new Paint());

        view.setImageBitmap(resultBitmap);
        view.setBackground(getResources().getDrawable(R.drawable.shadow));

    }

    /**
     * Removes the image shown in the touched slot from the selection and shifts the remaining images.
     *
     * @param touchedViewId id of the touched selection slot
     */
    private void deselectImage(int touchedViewId) {
        // albumName and position record where the removed photo came from before the lists shrink;
        // the map update after the switch uses them.
        String albumName = "";
        int position = 0;
        for(ImageReference iR : mSelectedImageReference){
            Log.d(TAG,"deselectImage:"+iR.mAlbumName);
        }
        // Each case reads the reference at the slot's index, removes that index from both parallel
        // lists, then shifts the drawables of later slots one slot left so slot i still shows
        // mSelectedImages entry i.
        switch (touchedViewId) {
            case R.id.first_image_selected:
                Log.d(TAG, "deselect first image");
                albumName = mSelectedImageReference.get(FrameTVConstants.FIRST_INDEX_VALUE).mAlbumName;
                position = mSelectedImageReference.get(FrameTVConstants.FIRST_INDEX_VALUE).mImageIndex;
                mSelectedImages.remove(FrameTVConstants.FIRST_INDEX_VALUE);
                mSelectedImageReference.remove(FrameTVConstants.FIRST_INDEX_VALUE);
                // Only this case hides the footer when nothing remains; the other cases leave it
                // visible.
                if (mSelectedImages.size() == FrameTVConstants.INT_ZERO) {
                    // All selected images have been removed. Image Selection view should be hidden at this point
                    mFirstSelection.setImageDrawable(getResources().getDrawable(R.drawable.shadow));
                    footer.setVisibility(View.GONE);
                } else if (mSelectedImages.size() == FrameTVConstants.INT_ONE) {
                    // Only One Image is selected and there is only one visible image slot
                    // Copy image two to image one
                    mFirstSelection.setImageDrawable(mSecondSelection.getDrawable());
                    mSecondSelection.setImageDrawable(getResources().getDrawable(R.drawable.shadow));
                    setBottomSelectionVisibility(true, false, false);
                } else {
                    // Copy image two to image one
                    // Copy image three to image two
                    mFirstSelection.setImageDrawable(mSecondSelection.getDrawable());
                    mSecondSelection.setImageDrawable(mThirdSelection.getDrawable());
                    mThirdSelection.setImageDrawable(getResources().getDrawable(R.drawable.shadow));
                    setBottomSelectionVisibility(true, true, false);
                }
                break;
            case R.id.second_image_selected:
                Log.d(TAG, "deselect second image");
                albumName = mSelectedImageReference.get(FrameTVConstants.SECOND_INDEX_VALUE).mAlbumName;
                position = mSelectedImageReference.get(FrameTVConstants.SECOND_INDEX_VALUE).mImageIndex;
                mSelectedImages.remove(FrameTVConstants.SECOND_INDEX_VALUE);
                mSelectedImageReference.remove(FrameTVConstants.SECOND_INDEX_VALUE);
                // Example: with three selected, removing index 1 leaves two, so the old third
                // photo moves to slot two and slot three hides; with two selected, one remains and
                // only slot one stays.
                if (mSelectedImages.size() == FrameTVConstants.INT_TWO) {
                    // Copy image three to image two and hide Image Three
                    mSecondSelection.setImageDrawable(mThirdSelection.getDrawable());
                    mThirdSelection.setImageDrawable(getResources().getDrawable(R.drawable.shadow));
                    setBottomSelectionVisibility(true, true, false);
                } else {
                    // Hide Image two in this case
                    mSecondSelection.setImageDrawable(getResources().getDrawable(R.drawable.shadow));
                    setBottomSelectionVisibility(true, false, false);
                }

                break;
            case R.id.third_image_selected:
                Log.d(TAG, "deselect third image");
                // The third slot is made visible only for three selections, so two remain and the
                // first two slots stay shown.
                albumName = mSelectedImageReference.get(FrameTVConstants.THIRD_INDEX_VALUE).mAlbumName;
                position = mSelectedImageReference.get(FrameTVConstants.THIRD_INDEX_VALUE).mImageIndex;
                mSelectedImages.remove(FrameTVConstants.THIRD_INDEX_VALUE);
                mSelectedImageReference.remove(FrameTVConstants.THIRD_INDEX_VALUE);
                mThirdSelection.setImageDrawable(getResources().getDrawable(R.drawable.shadow));
                setBottomSelectionVisibility(true, true, false);
                break;
        }

        // Removes the position from its album's list and drops the album key once nothing in it is
        // selected, so the map holds only albums with selections.
        List<Integer> images = mSelectedImagesMap.get(albumName);
        if (images.contains(position)) {
            images.remove(images.indexOf(position));
            if (images.size() > 0) {
                mSelectedImagesMap.put(albumName, images);
            } else {
                mSelectedImagesMap.remove(albumName);
            }
        }

        // The grid adapter receives the updated map and the deselected cell so its selection marks
        // match the footer.
        mFrameTVImageSelectAdapter.updateSelectedMap(mSelectedImagesMap, albumName);
        mFrameTVImageSelectAdapter.updateDeselect(albumName, position);

        // The count never goes below zero; under two selections the activity's Next button is
        // hidden.
        if (mSelectedImageCount > 0) {
            mSelectedImageCount--;
            if (mSelectedImageCount < 2) {
                ((FrameTVCollageActivity) getActivity()).mNext.setVisibility(View.GONE);
            }
        }
        // Requests a redraw of the footer after the slot changes.
        footer.invalidate();
    }

    /**
     * Loads each selected photo into the slot of the same index with Glide, at a size
     * Utils.getTargetImageDimen derives from the file and a 300x300 bound. Entries past index 2
     * match no case and get no slot. Any exception stops the remaining loads and is only logged.
     */
    private void loadPhotos() {
        Log.d(TAG, "loadPhotos");
        try {
            int k;
            for (int i = 0; i < mSelectedImages.size(); i++) {

                k = i;
                String mPath = mSelectedImages.get(i).getPath();
                Log.d(TAG, "loading " + mPath);

                Utils.ImageDimension calculatedDimens =
                        Utils.getTargetImageDimen(mPath, 300, 300);

                int calculatedTargetWidth = calculatedDimens.mWidth;
                int calculatedTargetHeight = calculatedDimens.mHeight;
                Log.d(TAG, "resize requested to:" + calculatedTargetWidth + "x" + calculatedTargetHeight);
                switch (k) {
                    case 0:
                        FrameTVImageLoader.setImageWithGlide(getContext(), mFirstSelection, mSelectedImages.get(i).getPath(), calculatedTargetWidth, calculatedTargetHeight);
                        break;
                    case 1:
                        FrameTVImageLoader.setImageWithGlide(getContext(), mSecondSelection, mSelectedImages.get(i).getPath(), calculatedTargetWidth, calculatedTargetHeight);
                        break;
                    case 2:
                        FrameTVImageLoader.setImageWithGlide(getContext(), mThirdSelection, mSelectedImages.get(i).getPath(), calculatedTargetWidth, calculatedTargetHeight);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Local Image Loading Exception : " + e.getMessage());
        }
    }

    /**
     * The grid adapter calls this on each tap, passing position, the cell's index in albumName,
     * and selectedImage, which says whether the tap selects or deselects it. The callback updates
     * the map, rebuilds the ordered lists, and then sets the footer, slots and Next button from
     * the count.
     */
    FragmentCommunication communication = new FragmentCommunication() {

        @Override
        public void respondToUserAction(int position, String albumName, boolean selectedImage) {

            Log.d(TAG, "user action on album : " + albumName + " position " + position);
            Log.d(TAG, "selected Image " + selectedImage);
            if (selectedImage) {
                // Selecting: a position already in its album's list is not added twice.
                if (mSelectedImagesMap.containsKey(albumName)) {
                    List<Integer> images = mSelectedImagesMap.get(albumName);
                    if (!images.contains(position)) {
                        images.add(position);
                        mSelectedImagesMap.put(albumName, images);
                    }
                } else {
                    // Position -100 for an album with no selections adds nothing and only
                    // refreshes the grid.
                    if(position != -100) {
                        // Add images to the list in case of the selection
                        List<Integer> images = new ArrayList<Integer>();
                        images.add(position);
                        mSelectedImagesMap.put(albumName, images);
                    }else{
                        mFrameTVImageSelectAdapter.notifyDataSetChanged();
                    }

                }
            } else {
                // Deselecting: the Media at position is looked up in that album's photo list. Its
                // index in mSelectedImages is taken before that Media is removed, so the same
                // index is removed from the reference list and both lists stay aligned.
                if (mSelectedImagesMap.containsKey(albumName)) {
                    List<Integer> images = mSelectedImagesMap.get(albumName);
                    if (images.contains(position)) {
                        images.remove(images.indexOf(position));
                        Media m = FrameTVContentsDataManager.getmLocalPhotosMap(albumName).get(position);
                        mSelectedImageReference.remove(mSelectedImages.indexOf(m));
                        mSelectedImages.remove(m);
                        mSelectedImagesMap.put(albumName, images);
                    }
                }
            }
            // The adapter field is null until onCreateView assigns it.
            if(mFrameTVImageSelectAdapter != null){
                mFrameTVImageSelectAdapter.updateSelectedMap(mSelectedImagesMap, albumName);
            }


            // Walks every album in the map and appends any selected Media not already in
            // mSelectedImages, so earlier selections keep their slots and new ones go to the end.
            // Each appended photo gets a reference built from this call's albumName and position.
            Iterator entries = mSelectedImagesMap.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry thisEntry = (Map.Entry) entries.next();
                String key = (String) thisEntry.getKey();
                List<Integer> images = (List<Integer>) thisEntry.getValue();
                Log.d(TAG, "images selected in " + key + " : " + images.size());

                List<Media> media = FrameTVContentsDataManager.getmLocalPhotosMap(key);
                for (Integer i : images) {
                    if (!mSelectedImages.contains(media.get(i))) {
                        mSelectedImages.add(media.get(i));
                        mSelectedImageReference.add(new ImageReference(albumName, position));
                    }
                }
            }
            // The count drives the switch. At 0 the footer hides and the method returns before the
            // invalidate. At 1 one slot shows and Next is hidden. At 2 the coach screen, two slots
            // and Next show. At 3 all three slots show. Any other count matches no case and
            // changes no visibility.
            mSelectedImageCount = mSelectedImages.size();
            Log.d(TAG, "size :" + mSelectedImageCount);
            switch (mSelectedImageCount) {
                case 0:
                    // Footer is hidden.
                    footer.setVisibility(View.GONE);
                    return;
                case 1:
                    ((FrameTVCollageActivity) getActivity()).mNext.setVisibility(View.GONE);
                    footer.setVisibility(View.VISIBLE);
                    setBottomSelectionVisibility(true, false, false);
                    loadPhotos();
                    break;
                case 2:
                    ((FrameTVCollageActivity) getActivity()).showCoachScreen();
                    footer.setVisibility(View.VISIBLE);
                    ((FrameTVCollageActivity) getActivity()).mNext.setVisibility(View.VISIBLE);
                    setBottomSelectionVisibility(true, true, false);
                    loadPhotos();
                    break;
                case 3:
                    footer.setVisibility(View.VISIBLE);
                    ((FrameTVCollageActivity) getActivity()).mNext.setVisibility(View.VISIBLE);
                    setBottomSelectionVisibility(true, true, true);
                    loadPhotos();
                    break;
            }
            footer.invalidate();

        }

    };

    /**
     * This class adds spacing between the items of a RecyclerView grid
     */
    private static class ItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Adds the dimen_2dp_w dimension to the right and bottom of every cell, giving gaps
         * between columns and between rows.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Padding between the grid items
            outRect.right = ResourceUtils.getDimension(R.dimen.dimen_2dp_w);
            outRect.bottom = ResourceUtils.getDimension(R.dimen.dimen_2dp_w);
        }
    }

    /**
     * Consumes every touch on the footer; as a static class it reads no fragment state.
     */
    private static class CollageFooterTouchListener implements View.OnTouchListener {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    }

    @SuppressWarnings("deprecation")
    private static class DragShadow extends View.DragShadowBuilder {

        ColorDrawable greyBox = new ColorDrawable(Color.LTGRAY);

        public DragShadow(View view) {
            super(view);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            greyBox.draw(canvas);
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize,
                                           Point shadowTouchPoint) {
            View v = getView(); //dragged selection ImageView
            int height = v.getHeight();
            int width = v.getWidth();
            greyBox.setBounds(0, 0, width, height);
            shadowSize.set(width, height);
            shadowTouchPoint.set(width / 2, height / 2);
        }
    }

    /**
     * Album name and in-album grid position of one selected photo, one instance per
     * mSelectedImages entry.
     */
    private class ImageReference {
        public String mAlbumName;
        public int mImageIndex;

        public ImageReference(String albumName, int index) {
            mAlbumName = albumName;
            mImageIndex = index;
        }
    }


    /**
     * Handles drops on the footer outside the slots by picking the target slot from the last drag
     * x position.
     */
    private class FooterDragListener implements View.OnDragListener {

        /**
         * Target region of the current drag, where 0 is first, 1 center and 2 last. It starts at 0
         * and keeps the previous drag's value until a location event updates it.
         */
        private byte mMoveSide = 0;

        @Override
        public boolean onDrag(View view, DragEvent event) {
            DisplayMetrics dm = SmartViewApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics();
            int deviceWidthPixels = dm.widthPixels;
            int dragEvent = event.getAction();
            int draggedIndex;
            int targetIndex;
            ImageView target;
            ImageView dragged;
            float eventX;

            switch (dragEvent) {

                // The x position is split at 45% and 55% of the display width. On a 1080 pixel
                // wide display, x below 486 targets the first slot, above 594 the last, and
                // anything between them the center.
                case DragEvent.ACTION_DRAG_LOCATION:
                    eventX = event.getX();
                    if (eventX < deviceWidthPixels * 0.45f) {
                        mMoveSide = 0; //first
                    } else if (eventX > deviceWidthPixels * 0.55f) {
                        mMoveSide = 2; //last
                    } else {
                        mMoveSide = 1;//center
                    }
                    break;

                // A drop maps the region to a slot index and view; any other region value falls
                // through to the first slot.
                case DragEvent.ACTION_DROP:
                    draggedIndex = 0;
                    switch (mMoveSide) {
                        case 1: {
                            targetIndex = 1;
                            target = mSecondSelection;
                            break;
                        }
                        case 2: {
                            targetIndex = 2;
                            target = mThirdSelection;
                            break;
                        }
                        default:
                        case 0: {
                            targetIndex = 0;
                            target = mFirstSelection;
                            break;
                        }
                    }

                    // Local state is the slot ImageView that ImageTouchListener passed to
                    // startDrag, and its id identifies the dragged slot; an unknown id keeps index
                    // 0.
                    dragged = (ImageView) event.getLocalState();
                    switch (dragged.getId()) {
                        case R.id.first_image_selected:
                            draggedIndex = 0;
                            break;
                        case R.id.second_image_selected:
                            draggedIndex = 1;
                            break;
                        case R.id.third_image_selected:
                            draggedIndex = 2;
                            break;
                        default:
                            break;
                    }

                    // With two selections the third slot is hidden, so a drop on the right side
                    // targets the second slot instead.
                    if (mSelectedImages.size() == 2 && targetIndex == 2) {
                        targetIndex = 1;
                        target = mSecondSelection;
                    }

                    // Dropping onto its own slot changes nothing. Otherwise drawables and both
                    // parallel lists swap together so slot order still matches list order.
                    // Example: dragging slot 0 to the right with three photos swaps list entries 0
                    // and 2.
                    if (targetIndex != draggedIndex) {

                        Drawable target_draw = target.getDrawable();
                        Drawable dragged_draw = dragged.getDrawable();

                        dragged.setImageDrawable(target_draw);
                        target.setImageDrawable(dragged_draw);

                        Collections.swap(mSelectedImages, targetIndex, draggedIndex);
                        Collections.swap(mSelectedImageReference, targetIndex, draggedIndex);
                    }
                    break;
            }
            // Returning true for every event keeps the footer receiving location and drop events
            // for the drag.
            return true;
        }
    }


    /**
     * Tells a tap from a drag on a footer slot. A move beyond SCROLL_THRESHOLD pixels on either
     * axis from the down point starts a drag, and a gesture that ends without such a move
     * deselects the slot.
     */
    private class ImageTouchListener implements View.OnTouchListener {

        private final float SCROLL_THRESHOLD = 10;
        private float mDownX;
        private float mDownY;
        private boolean isOnClick;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.d(TAG, "ACTION_DOWN");
                    mDownX = motionEvent.getX();
                    mDownY = motionEvent.getY();
                    isOnClick = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // isOnClick is cleared on the first large move, so a drag starts at most once
                    // per gesture. Example: down at (50, 50) and a move to (62, 52) differ by 12
                    // on x, past 10, so the gesture is a drag.
                    if (isOnClick && (Math.abs(mDownX - motionEvent.getX()) > SCROLL_THRESHOLD || Math.abs(mDownY - motionEvent.getY()) > SCROLL_THRESHOLD)) {
                        Log.i(TAG, "movement detected");
                        isOnClick = false;

                        // A drag needs at least two photos to swap; with one photo the move only
                        // cancels the tap.
                        if (mSelectedImages.size() > 1) {
                            ClipData data = ClipData.newPlainText("", "");
                            DragShadow dragShadow = new DragShadow(view);
                            // The slot view is passed as local state so the drop listeners can
                            // read its id.
                            view.startDrag(data, dragShadow, view, 0);
                        }
                    }
                    break;
                // ACTION_CANCEL is handled like ACTION_UP, so a cancelled gesture without movement
                // also deselects the slot.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (isOnClick) {
                        Log.i(TAG, "onClick ");
                        deselectImage(view.getId());
                    }
                    break;
                default:
                    break;
            }
            // Returning true keeps this listener receiving the rest of the gesture's events.
            return true;
        }
    }

    /**
     * Drop listener on each slot that swaps the dragged slot's photo with the photo of the slot it
     * lands on, both in the views and in the two parallel lists.
     */
    class ImageDragListener implements View.OnDragListener {


        public boolean onDrag(View v, DragEvent event) {

            int dragEvent = event.getAction();
            int targetIndex;
            int draggedIndex;
            ImageView target;
            ImageView dragged;

            switch (dragEvent) {

                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.i(TAG, "Entered");
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    Log.i(TAG, "Exited");
                    break;
                case DragEvent.ACTION_DROP:
                    // Both indices stay 0 for ids not listed in the switches below.
                    targetIndex = 0;
                    draggedIndex = 0;

                    target = (ImageView) v;
                    switch (target.getId()) {
                        case R.id.first_image_selected:
                            targetIndex = 0;
                            break;
                        case R.id.second_image_selected:
                            targetIndex = 1;
                            break;
                        case R.id.third_image_selected:
                            targetIndex = 2;
                            break;
                    }

                    dragged = (ImageView) event.getLocalState();
                    switch (dragged.getId()) {
                        case R.id.first_image_selected:
                            draggedIndex = 0;
                            break;
                        case R.id.second_image_selected:
                            draggedIndex = 1;
                            break;
                        case R.id.third_image_selected:
                            draggedIndex = 2;
                            break;
                    }

                    // Unlike the footer listener there is no equality check; dropping a slot on
                    // itself swaps an entry with itself and leaves everything unchanged.
                    Drawable target_draw = target.getDrawable();
                    Drawable dragged_draw = dragged.getDrawable();

                    dragged.setImageDrawable(target_draw);
                    target.setImageDrawable(dragged_draw);

                    Collections.swap(mSelectedImages, targetIndex, draggedIndex);
                    Collections.swap(mSelectedImageReference, targetIndex, draggedIndex);
                    break;
            }

            // Returning true for every event, including ACTION_DRAG_STARTED, keeps the slot
            // eligible to receive the drop.
            return true;
        }
    }


}
