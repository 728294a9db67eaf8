/*
 * Shows the apps of the shared data manager as a three-column grid, reusing the content-body
 * layout. getInstance only stores the managers in static fields, so it must run before
 * onCreateView. The adapter is attached only when a data manager has been set; otherwise the grid
 * stays empty.
 */
package com.samsung.multiscreen.msf20.fragments.Eden;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.adapters.eden.EdenMyAppsRecyclerViewAdapter;
import com.samsung.multiscreen.msf20.multiscreen.data.EdenDataManager;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.views.ResourceUtils;

public class EdenMyAppsFragment extends Fragment{
    private static final String TAG = EdenMyAppsFragment.class.getSimpleName();

    /**
     * Number of grid columns; 12 apps, for example, fill 4 rows.
     */
    private static final int spanCount = 3;
    /**
     * Static, so the last getInstance call decides the managers for every instance.
     */
    static EdenDataManager edenDataManager;
    static EdenProvider edenProvider;


    public EdenMyAppsFragment() {
    }

    public static EdenMyAppsFragment getInstance(EdenDataManager edendatamanager, EdenProvider edenprovider) {
        EdenMyAppsFragment edenMyAppsFragment;

        edenMyAppsFragment = new EdenMyAppsFragment();

        edenDataManager = edendatamanager;
        edenProvider = edenprovider;
        return edenMyAppsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_body, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_content_body);
        recyclerView.setNestedScrollingEnabled(false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        gridLayoutManager.setSpanCount(spanCount);

        recyclerView.addItemDecoration(new ItemDecoration());
        recyclerView.setLayoutManager(gridLayoutManager);
        // Without a data manager, the RecyclerView has a layout manager but no adapter and shows
        // nothing.
        if (edenDataManager != null) {
            recyclerView.setAdapter(new EdenMyAppsRecyclerViewAdapter(getActivity(), edenProvider, edenDataManager));
        }

        return view;
    }

    /**
     * Gives every cell the same right and bottom gap and no left or top offset, so the first
     * column and first row sit against the list's edges.
     */
    private static class ItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets (Rect outRect, View view, RecyclerView parent, RecyclerView.State state){
            outRect.right = ResourceUtils.getDimension(R.dimen.dimen_5dp_w);
            outRect.bottom = ResourceUtils.getDimension(R.dimen.dimen_5dp_w);
        }
    }
}
