/*
 * Lays out a grid of the installed apps from EdenDataManager, with six fixed cells before them and
 * blank fillers plus a footer after them. getItemCount and getItemViewType share the same
 * arithmetic based on rows of three. Positions 0 to 2 are blank spacers, 3 is the titled
 * sub-header and 4 to 5 reuse the header layout without text. Apps start at 6, empty cells pad the
 * last app row, and the final position is the footer. onCreateViewHolder builds a view for each
 * type, and onBindViewHolder fills only app and sub-header cells. Tapping or long-pressing an app
 * icon plays a shimmer and launches the app on the connected device when that device offers an
 * EdenProvider.
 */
package com.samsung.multiscreen.msf20.adapters.eden;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.multiscreen.data.EdenDataManager;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenApp;
import com.samsung.multiscreen.msf20.multiscreen.presentation.IconLoader;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.AnimationHelper;
import com.samsung.multiscreen.msf20.views.ConstantAspectImageView;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView600;

import java.util.List;

public class EdenMyAppsRecyclerViewAdapter extends RecyclerView.Adapter<EdenMyAppsRecyclerViewAdapter.ViewHolder> {

    private static final String TAG = EdenMyAppsRecyclerViewAdapter.class.getSimpleName();

    /**
     * Number of positions per row in all index arithmetic; the first two rows, six positions, come
     * before the first app.
     */
    private static final int MAX_SPAN_COUNT = 3;
    /**
     * Used only in getItemCount's evenly divisible case, where MAX_SPAN_COUNT + SUB_HEADER_COUNT
     * accounts for the six leading positions.
     */
    private static final int SUB_HEADER_COUNT = 3;
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_APP = 1;
    private static final int VIEW_TYPE_EMPTY = 2;
    private static final int VIEW_TYPE_FOOTER = 3;
    private static final int VIEW_TYPE_SUB_HEADER = 4;
    private static final int VIEW_TYPE_DUMMY = 5;

    /**
     * Width of every spacer, filler and footer view; empty fillers are square at this size.
     */
    private static final int DIMEN_APP = ResourceUtils.getDimension(R.dimen.dimen_113dp_w);
    private static final int DIMEN_HEADER = ResourceUtils.getDimension(R.dimen.dimen_53dp_h);

    private static final int DIMEN_FOOTER = ResourceUtils.getDimension(R.dimen.dimen_97dp_h);

    /**
     * Shared IconLoader obtained through getInstance; it loads each app's icon into the icon view
     * while binding.
     */
    private IconLoader iconHelper;
    /**
     * Read once in the constructor; every count, view type and index calculation uses this list,
     * so its size decides the whole layout.
     */
    private List<EdenApp> installedApps;
    private final Activity context;
    /**
     * Taken from the application object and consulted at tap time, so a launch goes to whichever
     * device is connected at that moment.
     */
    DeviceManager deviceManager;

    public EdenMyAppsRecyclerViewAdapter(Activity context, EdenProvider edenProvider, EdenDataManager edenDataManager) {
        this.context = context;
        this.deviceManager = ((SmartViewApplication) context.getApplication()).getDeviceManager();
        iconHelper = IconLoader.getInstance(context, edenProvider);
        installedApps = edenDataManager.getInstalledApps();
    }

    @Override
    public EdenMyAppsRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder");

        EdenMyAppsRecyclerViewAdapter.ViewHolder holder = null;

        View v;
        LayoutInflater vi = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                v = new View(parent.getContext());
                v.setLayoutParams(new RecyclerView.LayoutParams(DIMEN_APP, DIMEN_HEADER));
                holder = new ViewHolder(v);
                break;

            case VIEW_TYPE_APP:
                v = vi.inflate(R.layout.eden_content_image, parent, false);
                holder = new ViewHolderImage(v);
                break;

            case VIEW_TYPE_SUB_HEADER:
            case VIEW_TYPE_DUMMY:
                v = vi.inflate(R.layout.eden_my_apps_header, parent, false);
                holder = new ViewHolderText(v);
                break;

            case VIEW_TYPE_EMPTY:
                v = new View(parent.getContext());
                v.setLayoutParams(new RecyclerView.LayoutParams(DIMEN_APP, DIMEN_APP));
                holder = new ViewHolder(v);
                break;

            case VIEW_TYPE_FOOTER:
                v = new View(parent.getContext());
                v.setLayoutParams(new RecyclerView.LayoutParams(DIMEN_APP, DIMEN_FOOTER));
                holder = new ViewHolder(v);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final EdenMyAppsRecyclerViewAdapter.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder : position : " + position);

        switch (holder.getItemViewType()) {
            case VIEW_TYPE_APP:
                // Apps start after the six leading positions, so position 7 maps to installedApps
                // index 1.
                final EdenApp app = installedApps.get(position - (MAX_SPAN_COUNT * 2));
                ((ViewHolderImage) holder).imageView.setTag(app);
                iconHelper.loadImage(app, ((ViewHolderImage) holder).imageView, false);
                ((ViewHolderImage) holder).imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The shimmer starts first and shows load progress on the icon's parent
                        // when it completes; the launch below is issued right away, without
                        // waiting for the animation.
                        AnimationHelper.startAlphaShimmerAnimation(view, new AnimationHelper.AnimationListener() {
                            @Override
                            public void onComplete() {
                                AnimationHelper.showLoadProgress(1000, context, (View) view.getParent());

                            }
                        });
                        // The launch and haptic feedback happen only when a device is connected
                        // and has an EdenProvider; otherwise the tap only animates.
                        if (deviceManager != null && deviceManager.getConnectedDevice() != null && deviceManager.getConnectedDevice().hasProvider(EdenProvider.class)) {
                            deviceManager.getConnectedDevice().getProvider(EdenProvider.class).launchEdenApp(app);
                            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        }
                    }
                });
                ((ViewHolderImage) holder).imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        AnimationHelper.startAlphaShimmerAnimation(view, new AnimationHelper.AnimationListener() {
                            @Override
                            public void onComplete() {
                                AnimationHelper.showLoadProgress(1000, context, (View) view.getParent());

                            }
                        });
                        if (deviceManager != null && deviceManager.getConnectedDevice() != null && deviceManager.getConnectedDevice().hasProvider(EdenProvider.class)) {
                            deviceManager.getConnectedDevice().getProvider(EdenProvider.class).launchEdenApp(app);
                            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        }

                        return true;
                    }
                });
                ((ViewHolderImage) holder).imageView.setTag(app);
                break;

            case VIEW_TYPE_SUB_HEADER:
                ((ViewHolderText) holder).textView600.setText(ResourceUtils.getString(R.string.COM_TV_SID_MY_APPS_KR_PANEL));
                // Before API 23 only setTextAppearance(Context, int) exists; the single-argument
                // overload is available from M on.
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    ((ViewHolderText) holder).textView600.setTextAppearance(context, R.style.text_content_title);
                } else {
                    ((ViewHolderText) holder).textView600.setTextAppearance(R.style.text_content_title);
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = VIEW_TYPE_APP;
        if (position < MAX_SPAN_COUNT) {
            type = VIEW_TYPE_HEADER;
        } else if (position == MAX_SPAN_COUNT) {
            type = VIEW_TYPE_SUB_HEADER;
        } else if (position < MAX_SPAN_COUNT * 2) {
            type = VIEW_TYPE_DUMMY;
        } else if (position >= installedApps.size() + (MAX_SPAN_COUNT * 2)) {
            if (position == getItemCount() - 1) {
                type = VIEW_TYPE_FOOTER;
            } else {
                type = VIEW_TYPE_EMPTY;
            }
        }

        return type;
    }

    @Override
    public long getItemId(int position) {
        return installedApps.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        int itemCount;
        if (installedApps.size() % MAX_SPAN_COUNT != 0) {
            itemCount = MAX_SPAN_COUNT * (2 + installedApps.size() / MAX_SPAN_COUNT) + MAX_SPAN_COUNT + 1;
        } else {
            itemCount = (installedApps.size() + MAX_SPAN_COUNT + SUB_HEADER_COUNT + 1);
        }
        return itemCount;
    }

    /**
     * Bare holder for the spacer, filler and footer views, and the base class of the two content
     * holders.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the icon view of an app cell; the inflated layout must contain iv_eden_content as a
     * ConstantAspectImageView, or the cast fails.
     */
    public static class ViewHolderImage extends ViewHolder {
        public ConstantAspectImageView imageView;

        public ViewHolderImage(View itemView) {
            super(itemView);

            imageView = (ConstantAspectImageView) itemView.findViewById(R.id.iv_eden_content);
        }
    }

    /**
     * Holds the header text view and is used for both sub-header and dummy positions.
     */
    public class ViewHolderText extends ViewHolder {

        public TextView600 textView600;

        public ViewHolderText(View itemView) {
            super(itemView);

            textView600 = (TextView600) itemView.findViewById(R.id.tv_eden_header1);
        }
    }
}
