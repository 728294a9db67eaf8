/*
 * Configures caller-supplied floating action buttons as a vertical stack and overlays them on an
 * activity. createFloatingActionButtons puts each button into one full-screen RelativeLayout and
 * anchors it to the bottom-end corner, raising it by one step per list index. It then adds that
 * layout as extra content above the activity's existing views. Each button takes its icon and id
 * from its FabInfo and shares one click listener. All buttons start invisible, so callers must
 * show them.
 */
package com.samsung.multiscreen.msf20.views;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;

import java.util.List;

public class FabFactory {
    private static final String TAG = FabFactory.class.getSimpleName();
    private static final float FAB_DEFAULT_ALPHA = 0.9f;

    public static final int FAB_LAYOUT_DEFAULT_OFFSET_TOP = 0;
    public static final int FAB_LAYOUT_DEFAULT_OFFSET_BOTTOM = 0;
    public static final int FAB_LAYOUT_DEFAULT_OFFSET_LEFT = 0;
    public static final int FAB_LAYOUT_DEFAULT_OFFSET_RIGHT = 0;

    /**
     * Pairs an existing FloatingActionButton with the view id and icon resource to assign to it;
     * the factory configures the referenced button and never creates one.
     */
    public static class FabInfo {
        private int mId;
        private int mIcon;
        private FloatingActionButton mRefFab;

        // Constructor
        public FabInfo(int resourceId, int resourceIconId, FloatingActionButton fab) {
            mId = resourceId;
            mIcon = resourceIconId;
            mRefFab = fab;
        }

        public FloatingActionButton getmRefFab() {
            return mRefFab;
        }

        protected int getmId() {
            return mId;
        }

        protected int getmIcon() {
            return mIcon;
        }
    }

    public static void createFloatingActionButtons(List<FabInfo> fabInfoLists,
                                                   View.OnClickListener listener, BaseActivity bActivity) {
        // Any null argument or an empty list logs an error and returns before anything is added to
        // the activity.
        if (fabInfoLists == null || fabInfoLists.size() == 0
                || listener == null || bActivity == null) {
            Log.e(TAG, "An input parameter is wrong");
            return ;
        }

        // Margins are read as pixel sizes from dimension resources and truncated to int.
        final int BASE_BOTTOM_MARGIN =
                (int) bActivity.getResources().getDimension(R.dimen.dimen_10dp_h);  // 10dp
        final int STEP_SIZE_BOTTOM_MARGIN =
                (int) bActivity.getResources().getDimension(R.dimen.dimen_60dp_h);  // 60dp
        final int DEFAULT_RIGHT_MARGIN =
                (int) bActivity.getResources().getDimension(R.dimen.dimen_10dp_w);  // 10dp

        // Layout Base for Floating Action Buttons
        RelativeLayout fabListsLayout = new RelativeLayout(bActivity);
        fabListsLayout.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
        fabListsLayout.setId(R.id.fab_lists_layout);

        for (int i = 0 ; i < fabInfoLists.size() ; i++) {
            FabInfo info = fabInfoLists.get(i);

            // Floating Action Button
            final FloatingActionButton fab = info.getmRefFab();
            // Returning here leaves the local layout unattached, so buttons already configured
            // earlier in the loop are not shown either.
            if (fab == null) {
                Log.e(TAG, "Reference Floating action button is null");
                return;
            }

            // Layout Parameter
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(
                            Utils.convertWidthPixelValue(R.dimen.dimen_65dp_w),
                            Utils.convertHeightPixelValue(R.dimen.dimen_65dp_h));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
            // The bottom margin grows by one step per index: with the 10dp and 60dp values noted
            // above, index 0 sits 10dp up and index 2 sits 2·60 + 10 = 130dp up.
            params.setMargins(FAB_LAYOUT_DEFAULT_OFFSET_LEFT, FAB_LAYOUT_DEFAULT_OFFSET_TOP,
                    DEFAULT_RIGHT_MARGIN, STEP_SIZE_BOTTOM_MARGIN * i + BASE_BOTTOM_MARGIN);
            fab.setLayoutParams(params);

            // other attributes
            fab.setClickable(true);
            // Elevation is set only on API level 23 (M) and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fab.setElevation(6);
            }
            fab.setImageResource(info.getmIcon());
            fab.setScaleType(ImageView.ScaleType.CENTER);
            fab.setId(info.getmId());
            fab.setOnClickListener(listener);
            fab.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
            fab.setAlpha(FAB_DEFAULT_ALPHA);
            fab.setVisibility(View.INVISIBLE);

            // addView throws if the button already has a parent, so each referenced button must be
            // detached when passed in.
            fabListsLayout.addView(fab);
        }

        // addContentView layers the overlay over the current content; each call adds another
        // full-screen layer with the same id.
        bActivity.addContentView(fabListsLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
