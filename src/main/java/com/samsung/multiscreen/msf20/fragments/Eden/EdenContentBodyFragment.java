package com.samsung.multiscreen.msf20.fragments.Eden;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pv.util.Log;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.adapters.eden.EdenContentRecyclerViewAdapter;
import com.samsung.multiscreen.msf20.multiscreen.data.EdenDataManager;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenApp;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.views.ResourceUtils;

/**
 * This fragment displays the content of a single {@link EdenApp}.
 * <p>
 * Major components are as follows:
 * <ul>
 * <li>{@link EdenDataManager}</li>
 * <li>{@link EdenProvider} </li>
 * <li>{@link EdenContentRecyclerViewAdapter} </li>
 * </ul>
 * <br>
 */
public class EdenContentBodyFragment extends Fragment {
    private static final String TAG = EdenContentBodyFragment.class.getSimpleName();
    /**
     * Only the app id goes into the arguments. The data manager and provider are kept in static
     * fields that every instance shares.
     */
    private static final String APP_ID = "contentPartnerId";

    private static final int spanCount = 1;
    private EdenApp edenApp;
    static EdenDataManager edenDataManager;
    static EdenProvider edenProvider;

    public EdenContentBodyFragment() {
    }

    /**
     * Method to get instance of {@link EdenContentBodyFragment} for given {@link EdenApp}.<br>
     * Note that it requires {@link EdenDataManager} and {@link EdenProvider} for fetching data
     * which it will send to {@link EdenContentRecyclerViewAdapter}.<br>
     *
     * @param edendatamanager instance of EdenDataManager to find data of particular app
     * @param edenprovider    instance of EdenProvider passed on to the adapter
     * @param edenapp         EdenApp object whose content is required
     * @return newly created {@link EdenContentBodyFragment} object for given {@link EdenApp}
     */
    public static EdenContentBodyFragment getInstance(EdenDataManager edendatamanager, EdenProvider edenprovider, EdenApp edenapp) {
        Bundle bundle = new Bundle();
        bundle.putString(APP_ID, edenapp.getAppId());

        // These statics are shared by all instances, so each call replaces the manager and
        // provider for every existing body fragment too.
        edenDataManager = edendatamanager;
        edenProvider = edenprovider;

        EdenContentBodyFragment edenContentBodyFragment = new EdenContentBodyFragment();
        edenContentBodyFragment.setArguments(bundle);
        return edenContentBodyFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the fragment is recreated from its arguments without getInstance having set the
        // manager, edenApp stays null and the view is left empty.
        if (edenDataManager != null) {
            edenApp = edenDataManager.getEdenAppById(getArguments().getString(APP_ID));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_body, container, false);

        // With no app resolved, the inflated layout is returned without a layout manager or
        // adapter.
        if (edenApp != null) {
            Log.i(TAG, "onCreateView " + edenApp.getAppName());

            // RecyclerView
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_content_body);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.addItemDecoration(new ItemDecoration());
            // A span count of 1 makes this a single vertical column.
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
            // Items may move between spans to fill gaps left when item sizes change.
            staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
            recyclerView.setLayoutManager(staggeredGridLayoutManager);
            recyclerView.setAdapter(new EdenContentRecyclerViewAdapter(getActivity(), edenApp, edenProvider));
        }

        return view;
    }

    /**
     * Decoration class for {@link RecyclerView} for given {@link EdenContentBodyFragment}
     */
    public static class ItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Every item gets a right and bottom gap. There is no left or top offset, so the first
         * item sits flush with the top.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = ResourceUtils.getDimension(R.dimen.dimen_5dp_w);
            outRect.bottom = ResourceUtils.getDimension(R.dimen.dimen_8dp_w);
        }
    }
}
