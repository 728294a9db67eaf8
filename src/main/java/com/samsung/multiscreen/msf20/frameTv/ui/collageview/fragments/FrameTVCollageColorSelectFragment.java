/*
 * Lets the user pick a colour for the matte chosen earlier in the collage flow, then hands the
 * result to the hosting collage activity. Two controls stay in step: a ViewPager of matte previews
 * and a horizontal RecyclerView of colour tiles, where page index and tile index both mean the
 * same mMatteColors index. A change from either control updates mSelectedColor and rebuilds the
 * matte name. It then sends that name through SendMatte and scrolls the tile strip so the chosen
 * tile is centred. After the first layout, unless the crop coach has been shown, the matte view is
 * drawn into a bitmap and sent through SendBitmap. The preview button asks the activity to show
 * the collage.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.target.SimpleTarget;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.FrameTVCollageActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.SendBitmap;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.adapters.FrameTVCollageMattePagerAdapter;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.FrameTVSinglePhotoViewAdapter;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.matte.FrameTVMatteActivity;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.smartview.multimedia.model.Media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FrameTVCollageColorSelectFragment extends Fragment implements View.OnClickListener {

    private final static String TAG                    = FrameTVCollageColorSelectFragment.class.getSimpleName();
    private static final String SELECTED_IMAGES        = "selected_images";
    private static final String SELECTED_MATTE         = "selected_matte";
    /**
     * Static, so its value is shared across instances and readable through getSelectedMatteColor.
     * It is null until the first onCreateView sets it.
     */
    private static       String mFinalMatteColor;
    private              ImageView mSelectedImageFirst;
    private              ImageView mSelectedImageSecond;
    private              ImageView mSelectedImageThird;
    private              ViewPager mCollageMatteViewPager;
    private              ImageView mMatteImage;
    private              RelativeLayout mFinalMatte;
    private              Bitmap mFinalMatteBitmap;

    private              FrameTVCollageActivity   mActivity;
    private              SendBitmap mSendBitmap;
    private              SendMatte mSendMatte;
    private HashMap<String, String> mColorMap;
    private ArrayList<Media> mSelectedImages;
    private String mSelectedMatte;
    private FrameTVCollageMattePagerAdapter mFrameTVCollageMattePagerAdapter;
    /**
     * Index into FrameTVConstants.mMatteColors. It is also the current ViewPager page.
     */
    private int                             mSelectedColor;
    private int                             mPreviousSelectedColor;
    private RecyclerView                    mRecyclerView;
    private LinearLayoutManager             mLinearLayoutManager;
    private FrameTVSinglePhotoViewAdapter   mFrameTVSinglePhotoViewAdapter;
    private final List<SimpleTarget> targets = new ArrayList<SimpleTarget>();


    public static FrameTVCollageColorSelectFragment getInstance(ArrayList<Media> selectedImages, String
            selectedMatte) {
        FrameTVCollageColorSelectFragment frameTVCollageColorSelectFragment = new
                FrameTVCollageColorSelectFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(SELECTED_IMAGES, selectedImages);
        args.putString(SELECTED_MATTE, selectedMatte);
        frameTVCollageColorSelectFragment.setArguments(args);
        return frameTVCollageColorSelectFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The screen is locked to portrait before the layout is inflated.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mActivity = (FrameTVCollageActivity) getActivity();

        /** inflating the main layout **/
        View view = inflater.inflate(R.layout.frametv_collage_select_color, container, false);

        /** loading the images selected till now **/
        mSelectedImages = getArguments().getParcelableArrayList(SELECTED_IMAGES);
        /** printing the images received to check **/
        for (Media m : mSelectedImages) {
            Log.d(TAG, "selected Image path: " + m.getPath());
        }
        // The rest of onCreateView splits this name, so it must be non-null.
        mSelectedMatte = getArguments().getString(SELECTED_MATTE);
        Log.d(TAG, "selected matte: " + mSelectedMatte);
        mSelectedColor = FrameTVConstants.INT_ZERO;
        // The part before the first underscore keeps the matte style, and colour 0 is appended.
        // For example, "a_b" becomes "a_" plus mMatteColors[0]. A name with no underscore is kept
        // whole.
        mFinalMatteColor = mSelectedMatte.split("\\_")[0] + "_"
                + FrameTVConstants.mMatteColors[FrameTVConstants.INT_ZERO];

        /** click listener for preview button **/
        Button previewButton = (Button) view.findViewById(R.id.frametv_collage_preview);
        previewButton.setOnClickListener(this);

        /** implements mSendBitmap interface to send the bitmap to main activity for preview **/
        try {
            mSendBitmap = mActivity;
            Log.d(TAG, "mSendBitmap: " + mSendBitmap);
        } catch (ClassCastException e) {
            e.printStackTrace();
            Log.d(TAG, "Cant send bitmap for preview " + e.getMessage());
        }

        /** implements mSendMatte interface to send the matte to main activity for preview **/
        try {
            mSendMatte = mActivity;
        } catch (ClassCastException e) {
            e.printStackTrace();
            Log.d(TAG, "Cant send matte for preview " + e.getMessage());
        }

        // Sends the initial colour-0 matte so the activity has a value before the user picks
        // anything.
        mSendMatte.sendMatte(mFinalMatteColor);

        /** initializing and loading the selected matte**/
        mFinalMatte = (RelativeLayout) view.findViewById(R.id.frametv_color_main_view);
        ViewTreeObserver vto = mFinalMatte.getViewTreeObserver();
        // The listener is removed after the first capture. Capture waits for
        // layout because measured sizes are zero before it, and Bitmap.createBitmap rejects zero
        // sizes.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.d(TAG, "mFinalMatte onGlobalLayout ");
                // A capture happens only while the crop coach flag is false. Otherwise the
                // listener stays registered and takes no action.
                if (!SmartViewApplication.getInstance().hasShownCollageCropCoach()) {
                    mFinalMatte.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    sendBitmap();
                }
            }
        });

        /** initializing and loading the images **/
        mCollageMatteViewPager = (ViewPager) view.findViewById(R.id.frametv_color_center_image);
        mFrameTVCollageMattePagerAdapter = new FrameTVCollageMattePagerAdapter(getActivity()
                .getSupportFragmentManager(), mSelectedImages, 2, mSelectedMatte);
        // Page positions are used directly as colour indices in onPageSelected.
        mCollageMatteViewPager.setAdapter(mFrameTVCollageMattePagerAdapter);

        mCollageMatteViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "setting on page selected : " + position);
                Log.d(TAG, "position : " + position);
                Log.d(TAG, "count of mattes" + mFrameTVCollageMattePagerAdapter.getCount());
                updateColorPosition();
                // The page position becomes the colour index. The same update steps as a tile tap
                // follow.
                mSelectedColor = position;
                mFinalMatteColor = getSelectedMattefromColor(mSelectedColor);
                mSendMatte.sendMatte(mFinalMatteColor);
                selectedColorPosition();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.frametv_matte_color_recycler);
        Log.i(TAG, "calling adapter");

        // 5 selects the matte color mode of the adapter
        mFrameTVSinglePhotoViewAdapter = new FrameTVSinglePhotoViewAdapter(5,
                this,null, null, null);
        mRecyclerView.setAdapter(mFrameTVSinglePhotoViewAdapter);
        mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mFrameTVSinglePhotoViewAdapter);
        // Highlights and centres colour 0 when the view is first built.
        selectedColorPosition();

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
         /** selects the tapped matte color **/
            case R.id.frametv_single_view_selected:
                // The tile tag must be a decimal index string, e.g. "2" selects mMatteColors[2].
                mSelectedColor = Integer.valueOf((String) v.getTag());
                Log.i(TAG, "Get selected color : " + mSelectedColor);
                updateColorPosition();
                mFinalMatteColor = getSelectedMattefromColor(mSelectedColor);
                mSendMatte.sendMatte(mFinalMatteColor);
                // When the page changes, ViewPager dispatches onPageSelected, which runs the same
                // update steps a second time with the same index.
                mCollageMatteViewPager.setCurrentItem(mSelectedColor);
                selectedColorPosition();
               break;
            /** calls the activity to show the final collage preview **/
            case R.id.frametv_collage_preview:
                Log.i(TAG, "preview clicked");
                // The activity builds the preview from the matte and bitmap it has received so
                // far.
                mActivity.showPreview();
                break;
        }
    }

    /**
     * Keeps the style prefix from mSelectedMatte and swaps in the colour at selectedColor, which
     * must be within mMatteColors.
     */
    private String getSelectedMattefromColor(int selectedColor) {
       String matte = mSelectedMatte.split("\\_")[0] + "_" +
               FrameTVConstants.mMatteColors[selectedColor];
       Log.i(TAG, "new selected matte" + matte);
       return matte;
   }

    private void selectedColorPosition() {
        Log.i(TAG, "selectedColorPosition : " + mSelectedColor);
        mFrameTVSinglePhotoViewAdapter.setItemPosition(mSelectedColor);
        DisplayMetrics displayMetrics = SmartViewApplication.getInstance().getApplicationContext().getResources()
                .getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;

        // For example, a 1080 px wide screen with a 200 px selected tile gives (1080 - 200) / 2 =
        // 440. That places the tile's left edge 440 px from the left, so it sits centred.
        int middle = (screenWidth - FrameTVMatteActivity.SELECTED_MATTE_COLOR_WIDTH) / 2;
        mLinearLayoutManager.scrollToPositionWithOffset(mSelectedColor, middle);

        mPreviousSelectedColor = mSelectedColor;
        // A full rebind lets the adapter redraw every tile with the new highlight.
        mFrameTVSinglePhotoViewAdapter.notifyDataSetChanged();
    }

    /**
     * Functions to return the selected Image matte color.
     * @return String matte with the selected color.
     */
    public static String getSelectedMatteColor() {
        // May be read before any fragment has set it, in which case it is null.
        return mFinalMatteColor;
    }

    private void updateColorPosition() {
        mPreviousSelectedColor = mSelectedColor;
    }

    /**
     * function to create bitmap of the viewgroup and send it to the main collage activity.
     */
    private void sendBitmap() {
            // Measured sizes are zero before layout. This is why the method is only called from
            // the global layout listener.
            int width = mFinalMatte.getMeasuredWidth();
            int height = mFinalMatte.getMeasuredHeight();
            // RGB_565 uses 2 bytes per pixel and has no alpha channel, so transparent areas come
            // out opaque.
            Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas c = new Canvas(b);
            // Lays the view out at its current bounds before drawing, so the canvas gets the same
            // geometry shown on screen.
            mFinalMatte.layout(mFinalMatte.getLeft(), mFinalMatte.getTop(), mFinalMatte.getRight(), mFinalMatte
                    .getBottom());
            mFinalMatte.draw(c);
            mFinalMatteBitmap = b;
            // send bitmap
            if (mSendBitmap != null) {
                Log.d(TAG, "sending bitmap for preview");
                mSendBitmap.sendBitmap(mFinalMatteBitmap);
            }
    }
}
