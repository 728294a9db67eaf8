/*
 * Feeds a staggered grid with one app's content as a flat list of rows. A launch button comes
 * first, then a heading and its tiles for each shown accelerator section, and a footer spacer
 * last. getItemCount, getItem and getParentList each walk the app's accelerator sections in the
 * same order. They skip untitled sections, sections with an empty title whose first tile is of
 * type TC_TAG, and tiles of type TC_TAG. getItemViewType picks each row's kind from that walk,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it and attaches
 * click listeners that send launch requests through the connected device's EdenProvider. A locked
 * app, or one with no shown rows, gets a single placeholder row after the launch button.
 */
package com.samsung.multiscreen.msf20.adapters.eden;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenApp;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenSection;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenTile;
import com.samsung.multiscreen.msf20.multiscreen.presentation.IconLoader;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.RemoteProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.AnimationHelper;
import com.samsung.multiscreen.msf20.views.ConstantAspectImageView;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.util.CompatibilityUtils;

import java.util.Iterator;

public class EdenContentRecyclerViewAdapter extends RecyclerView.Adapter<EdenContentRecyclerViewAdapter.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int HEADER = 0;
    public static final int SUB_HEADER = 1;
    public static final int IMAGE_SINGLE = 2;
    public static final int IMAGE = 3;
    public static final int LAUNCH = 4;
    public static final int NO_CONTENT = 5;
    public static final int TC = 6;
    public static final int FOOTER = 7;
    public static final int LOCKED_APP = 8;
    /**
     * Compared with the app id in getItemViewType when deciding whether a tile becomes an
     * IMAGE_SINGLE row.
     */
    public static final String NETFLIX_ID = "11101200001";
    /**
     * App type for tiles that are never counted or indexed as rows; an empty-titled section led by
     * such a tile is skipped as a whole.
     */
    public static final String TC_TAG = "viewing";
    private static final String TAG = EdenContentRecyclerViewAdapter.class.getSimpleName();
    /**
     * Width and height of the no-content app icon, with a smaller dimension on phones.
     */
    private static final int DIMEN = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_250dp_w : R.dimen.dimen_556dp_w);
    /**
     * Fixed height of the empty footer row.
     */
    private static final int DIMEN_FOOTER = ResourceUtils.getDimension(R.dimen.dimen_97dp_h);
    /**
     * Both click listeners act only while this reports a connected device that has a
     * RemoteProvider.
     */
    DeviceManager deviceManager;
    private final EdenApp edenApp;
    private IconLoader iconHelper;
    /**
     * Used for the text appearance below API 23 and for the load-progress animation;
     * appLaunchListener also casts it to MainActivity.
     */
    private Activity context;

    public EdenContentRecyclerViewAdapter(Activity context, EdenApp edenApp, EdenProvider provider) {

        Log.i(TAG, " EdenContentRecyclerViewAdapter " + edenApp.getAppName() + " " + provider.toString());
        this.edenApp = edenApp;
        this.context = context;
        this.deviceManager = DeviceManager.getInstance();
        this.iconHelper = IconLoader.getInstance(context, provider);

    }

    /**
     * Inflates one holder per view type. FOOTER needs no layout and is a plain view of fixed
     * height spanning the parent's width. Unknown types fall back to the single-image layout.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater itemLayoutView = LayoutInflater.from(parent.getContext());
        ViewHolder viewHolder = null;
        switch (viewType) {
            case HEADER:
                viewHolder = new ViewHolderText(
                        itemLayoutView.inflate(R.layout.eden_content_header, parent, false));
                break;
            case SUB_HEADER:
                viewHolder = new ViewHolderText(
                        itemLayoutView.inflate(R.layout.eden_content_subheader, parent, false));
                break;
            case IMAGE_SINGLE:
                viewHolder = new ViewHolderImage(
                        itemLayoutView.inflate(R.layout.eden_content_single_image, parent, false));
                break;
            case IMAGE:
                viewHolder = new ViewHolderImage(itemLayoutView.inflate(R.layout.eden_content_image, parent, false));
                break;
            case LAUNCH:
                viewHolder = new ViewHolderImageButton(
                        itemLayoutView.inflate(R.layout.eden_content_launch_button, parent, false));
                break;
            case NO_CONTENT:
                viewHolder = new ViewHolderNoContent(
                        itemLayoutView.inflate(R.layout.eden_content_no_content, parent, false));
                break;
            case TC:
                viewHolder = null;
                break;
            case FOOTER:
                View footer = new View(parent.getContext());
                footer.setLayoutParams(
                        new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DIMEN_FOOTER));
                viewHolder = new ViewHolder(footer);
                break;
            case LOCKED_APP:
                viewHolder = new ViewHolderLockedApp(
                        itemLayoutView.inflate(R.layout.eden_content_locked_app, parent, false));
                break;
            default:
                viewHolder = new ViewHolderImage(
                        itemLayoutView.inflate(R.layout.eden_content_single_image, parent, false));
                break;

        }

        return viewHolder;
    }

    /**
     * Decides each row's kind in priority order: a TC_TAG tile wins first, then position 0 is
     * always the launch button, and position 1 is either a placeholder or the first heading.
     */
    @Override
    public int getItemViewType(int position) {
        int type;

        if (getItem(position) instanceof EdenTile && ((EdenTile) getItem(position)).getAppType().equals(TC_TAG)) {
            type = TC;
        } else if (position == 0) {
            type = LAUNCH;
        } else if (position == 1) {
            // A count of 2 means no section rows exist. Row 1 then becomes the lock notice when
            // getIsLock is the string "true", and the no-content icon otherwise.
            if (getItemCount() == 2) {
                if ("true".equals(edenApp.getIsLock())) {
                    type = LOCKED_APP;
                } else {
                    type = NO_CONTENT;
                }
            } else {
                type = HEADER;
            }

        } else if (getItem(position) instanceof EdenSection) {
            type = SUB_HEADER;
        } else if (position == getItemCount() - 1) {
            type = FOOTER;
        } else {
            // A tile is shown full width only when its section holds at most one tile, the app id
            // equals NETFLIX_ID, and that tile's play URL contains showprofilesgate in any letter
            // case. Otherwise the row is a grid IMAGE.
            EdenSection list = getParentList(position);
            if (list != null && list.getSection().size() <= 1 && edenApp.getAppId().equals(NETFLIX_ID) && isProfile(getParentList(position).getSection().get(0).getActionPlayUrl())) {
                type = IMAGE_SINGLE;
            } else {
                type = IMAGE;
            }
        }

        return type;
    }

    /**
     * Fills each holder by its view type. Heading, launch, single-image and placeholder rows span
     * every grid column, which requires the RecyclerView to use a StaggeredGridLayoutManager,
     * since the layout params are cast to that type.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Log.i(TAG, "onBindViewHolder: position: " + position + " size :" + getItemCount() + " " + holder.getItemViewType() + " " + edenApp.getAppName());

        if (holder.getItemViewType() == SUB_HEADER || holder.getItemViewType() == HEADER) {
            EdenSection section = (EdenSection) getItem(position);
            ((ViewHolderText) holder).textView600.setText(section.getTitle());

            // The setTextAppearance form that takes a Context is the only one available below API
            // 23 (M).
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                //noinspection deprecation
                ((ViewHolderText) holder).textView600.setTextAppearance(context, R.style.text_content_title);
            } else {
                ((ViewHolderText) holder).textView600.setTextAppearance(R.style.text_content_title);
            }

            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        } else if (holder.getItemViewType() == LAUNCH) {
            ((ViewHolderImageButton) holder).button.setOnClickListener(appLaunchListener);
            ((ViewHolderImageButton) holder).button.setTypeface(ResourceUtils.get600TypeFace());
            ((ViewHolderImageButton) holder).button.setTransformationMethod(null);

            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        } else if (holder.getItemViewType() == IMAGE) {
            EdenTile tile = (EdenTile) getItem(position);
            ((ViewHolderImage) holder).imageView.setOnClickListener(contentLaunchListener);
            // Storing the app id on the tile and the tile as the view's tag lets
            // contentLaunchListener launch the right content from the clicked view alone.
            tile.setDeepLinkAppId(edenApp.getAppId());
            ((ViewHolderImage) holder).imageView.setTag(tile);
            ((ViewHolderImage) holder).textView400.setText(tile.getTitle());

            // The overlay gradient is drawn only behind a non-empty title; clearing it otherwise
            // stops a recycled view from keeping an earlier row's gradient.
            if (tile.getTitle() != null && !tile.getTitle().isEmpty()) {
                ((ViewHolderImage) holder).gradientView.setBackground(ResourceUtils.getDrawable(R.drawable.eden_content_overlay_gradient));
            } else {
                ((ViewHolderImage) holder).gradientView.setBackground(null);
            }

            iconHelper.loadImage(tile, ((ViewHolderImage) holder).imageView, true);
        } else if (holder.getItemViewType() == IMAGE_SINGLE) {
            EdenTile tile = (EdenTile) getItem(position);
            ((ViewHolderImage) holder).imageView.setOnClickListener(contentLaunchListener);
            tile.setDeepLinkAppId(edenApp.getAppId());
            ((ViewHolderImage) holder).imageView.setTag(tile);
            ((ViewHolderImage) holder).imageView.setImageResource(R.drawable.dummy_img);
            iconHelper.loadImage(tile, ((ViewHolderImage) holder).imageView, true);
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        } else if (holder.getItemViewType() == NO_CONTENT) {
            // Replaces the last path segment of the app icon URL with 250x250.png, so a/b/icon.png
            // becomes a/b/250x250.png. The app's stored URL is changed, and repeating the step
            // leaves it the same.
            int index = edenApp.getIconUrl().lastIndexOf("/");
            edenApp.setIconUrl(edenApp.getIconUrl().substring(0, index) + "/250x250.png");
            iconHelper.loadImage(edenApp, ((ViewHolderNoContent) holder).imageView, true);

            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        } else if (holder.getItemViewType() == LOCKED_APP) {
            ((ViewHolderLockedApp) holder).imageView.setImageResource(R.drawable.app_lock);
            ((ViewHolderLockedApp) holder).imageView.setOnClickListener(null);
            // The locked row shows a fixed lock image with its click action removed.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }

    }

    /**
     * Handles taps on content tiles by reading the tile set as the view's tag during binding. Only
     * while a connected device offers a RemoteProvider does it play a shimmer on the tile's
     * parent, followed by a 1000 ms load progress, and ask that device's EdenProvider to act on
     * the tile.
     */
    private View.OnClickListener contentLaunchListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            final EdenTile tile = (EdenTile) v.getTag();
            if (tile != null && deviceManager.isConnected() && deviceManager.getConnectedDevice().hasProvider(RemoteProvider.class)) {
                tile.setAppName(edenApp.getAppName());
                AnimationHelper.startAlphaShimmerAnimation((View) v.getParent(), new AnimationHelper.AnimationListener() {
                    @Override
                    public void onComplete() {
                        AnimationHelper.showLoadProgress(1000, context, (View) v.getParent());
                    }

                });
                // Tiles whose action type is http_request, ignoring case, go to tuneMVPD; every
                // other tile, including one with a null action type, is launched as content.
                if (tile.getActionType() != null && tile.getActionType().equalsIgnoreCase("http_request")) {
                    deviceManager.getConnectedDevice().getProvider(EdenProvider.class).tuneMVPD(tile);
                } else {
                    deviceManager.getConnectedDevice().getProvider(EdenProvider.class).launchEdenContent(tile, false);
                }
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            }
        }
    };


    /**
     * Handles the launch button: while a connected device offers a RemoteProvider, it asks that
     * device's EdenProvider to launch the whole app.
     */
    private View.OnClickListener appLaunchListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            if (deviceManager.isConnected() && deviceManager.getConnectedDevice().hasProvider(RemoteProvider.class)) {

                deviceManager.getConnectedDevice().getProvider(EdenProvider.class).launchEdenApp(edenApp);

                // The remote is shown unless getIsLock is exactly the string "false", so a null or
                // "true" value also shows it; context must be a MainActivity here.
                if (!"false".equals(edenApp.getIsLock())) {

                    ((MainActivity) context).showRemote(true);
                }

                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            }


        }
    };

    /**
     * Ids come from the hashCode of the row's item; a position equal to getItemCount uses the
     * app's hash instead.
     */
    @Override
    public long getItemId(int i) {
        if (i == getItemCount()) {
            return edenApp.hashCode();
        }
        return getItem(i).hashCode();
    }

    /**
     * Counts one launch row, then for each shown section one heading plus its tiles not of type
     * TC_TAG, and adds one more for the footer or placeholder; a locked app skips the sections.
     * For example, one titled section with three tiles, one of them TC_TAG, gives 1 + 1 + 2 + 1 =
     * 5 rows: launch, heading, two tiles and footer.
     */
    @Override
    public int getItemCount() {
        int i = 1;
        if (!edenApp.getIsLock().equalsIgnoreCase("true")) {
            for (EdenSection section : edenApp.getApp().getAccelerators()) {
                if (section.getTitle() != null && !(section.getTitle().isEmpty() && section.getSection().get(0) != null && section.getSection().get(0).getAppType().equalsIgnoreCase(TC_TAG))) {
                    i++;

                    //SubHead
                    for (EdenTile tile : section.getSection()) {
                        if (!tile.getAppType().equals(TC_TAG)) {
                            i++;
                        }
                    }
                }
            }
        }
        // With nothing counted the result is 2: the launch row and one row that getItemViewType
        // turns into the lock or no-content placeholder.
        if (i == 1) {
            return i + 1;
        }
        return i + 1;
    }

    /**
     * Maps a row position to a section (for heading rows) or a tile, walking the sections in order
     * after subtracting one for the launch row. Position 0, the footer and any position past the
     * end give null. With sections A (tiles a1, a2) and B (tile b1), position 1 is A, 2 is a1, 3
     * is a2, 4 is B and 5 is b1.
     */
    private Object getItem(int position) {
        Object object = null;
        int count = 0;
        //header +1
        position = position - 1;
        for (EdenSection section : edenApp.getApp().getAccelerators()) {
            // A section with no title or a null first tile takes no slot; get(0) requires every
            // section to hold at least one tile.
            if (section.getTitle() == null || section.getSection().get(0) == null) {
                Log.e(TAG, "title == " + section.getTitle() + " section == : " + section.getSection().get(0));
                continue;
            } else if (section.getTitle().isEmpty() && section.getSection().get(0).getAppType().equalsIgnoreCase(TC_TAG)) {
                Log.e(TAG, "title.empty() ?  " + section.getTitle().isEmpty() + " App type : " + section.getSection().get(0).getAppType());
                continue;
            } else if (count == position) {
                //Subheading
                object = section;
                break;
            }
            // The heading takes one slot before the section's tiles.
            count++;
            for (EdenTile tile : section.getSection()) {
                if (tile.getAppType().equals(TC_TAG)) {
                    continue;
                } else if (count == position) {
                    return tile;
                } else {
                    count++;
                }
            }
        }
        return object;
    }

    /**
     * Returns the section holding the tile at a row position, using the same counting as getItem.
     * Position 0, heading positions and positions past the end give null.
     */
    private EdenSection getParentList(int position) {
        EdenSection section = null;
        int count = 0;
        //header +1
        position = position - 1;
        Iterator<EdenSection> iterator = edenApp.getApp().getAccelerators().iterator();
        while (iterator.hasNext()) {
            section = iterator.next();
            if (section.getTitle() == null || (section.getTitle().isEmpty() && section.getSection().get(0) != null && section.getSection().get(0).getAppType().equalsIgnoreCase(TC_TAG))) {
                continue;
            } else if (count == position) {
                //Subheading
                section = null;
                break;
            }
            count++;
            //SubHead
            for (EdenTile tile : section.getSection()) {
                if (tile.getAppType().equals(TC_TAG)) {
                    continue;
                } else if (count == position) {
                    return section;
                } else {
                    count++;
                }
            }
        }
        return null;
    }

    /**
     * True when the URL contains signup, login or showprofilesgate, ignoring case; a null URL
     * gives false.
     */
    private boolean isLogin(String url) {
        if (url != null) {
            String urlLower = url.toLowerCase();
            if (urlLower.contains("signup") || urlLower.contains("login") || urlLower.contains("showprofilesgate")) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the URL contains showprofilesgate in any letter case; a null URL gives false.
     */
    private boolean isProfile(String url) {
        if (url != null) {
            String urlLower = url.toLowerCase();
            if (urlLower.contains("showprofilesgate")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Base holder, used directly for the footer and extended by the typed holders below.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the tile image, its title and the gradient drawn behind the title; serves both the
     * IMAGE and IMAGE_SINGLE layouts.
     */
    public class ViewHolderImage extends ViewHolder {
        public TextView400 textView400;
        public ConstantAspectImageView imageView;
        public View gradientView;

        public ViewHolderImage(View itemView) {
            super(itemView);
            imageView = (ConstantAspectImageView) itemView.findViewById(R.id.iv_eden_content);
            textView400 = (TextView400) itemView.findViewById(R.id.tv_eden_title);
            gradientView = itemView.findViewById(R.id.v_eden_content_gradient);
        }
    }

    /**
     * Holder for the launch row; its button is looked up by the iv_eden_content id.
     */
    public class ViewHolderImageButton extends ViewHolder {
        public Button button;

        public ViewHolderImageButton(View itemView) {
            super(itemView);
            button = (Button) itemView.findViewById(R.id.iv_eden_content);
        }
    }

    public class ViewHolderText extends ViewHolder {
        public TextView600 textView600;

        public ViewHolderText(View itemView) {
            super(itemView);
            textView600 = (TextView600) itemView.findViewById(R.id.tv_eden_header1);
        }
    }

    /**
     * Sizes the icon to a DIMEN square once, when the holder is created, so every bind shows it at
     * that fixed size.
     */
    public class ViewHolderNoContent extends ViewHolder {
        public Button button;
        public ImageView imageView;

        public ViewHolderNoContent(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_eden_content);
            imageView.getLayoutParams().width = DIMEN;
            imageView.getLayoutParams().height = DIMEN;

        }
    }

    /**
     * Holder for the locked-app row; only imageView is looked up, and button stays null.
     */
    public class ViewHolderLockedApp extends ViewHolder {
        public Button button;
        public ImageView imageView;

        public ViewHolderLockedApp(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_eden_content);
        }
    }
}
