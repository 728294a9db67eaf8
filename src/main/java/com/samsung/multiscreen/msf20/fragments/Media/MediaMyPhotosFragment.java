/*
 * Shows the phone's photos or videos in a grid, filtered by an album chosen from a spinner, for
 * the media type passed through getInstance. onCreateView first checks read-storage permission.
 * Without it, a panel with a settings button appears. With it, the content resolver is queried, a
 * grid is built with four columns for photos or one for videos, and the album spinner is filled. A
 * spinner selection flows through onItemSelected and updateAlbum into setAlbumToDisplay, which
 * swaps the grid adapter's list. Default shared preferences carry two things across screens: a
 * saved album index, restored on the first selection, and a flag that makes onResume rebuild the
 * view.
 */
package com.samsung.multiscreen.msf20.fragments.Media;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.PermissionChecker;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.adapters.Media.MediaAlbumSpinnerAdapter;
import com.samsung.multiscreen.msf20.adapters.Media.MediaGridImageAdapter;
import com.samsung.multiscreen.msf20.models.CustomMedia;
import com.samsung.multiscreen.msf20.multimedia.MediaUtils;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.util.ImageUtil;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.model.util.VideoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance listens to both the album spinner and the app-settings button.
 */
public class MediaMyPhotosFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    private static final String TAG = MediaMyPhotosFragment.class.getSimpleName();
    /**
     * Bundle key under which getInstance stores the media type and onCreate reads it back.
     */
    private static final String MEDIA_TYPE = "media_type";
    /**
     * Column count for the grid; it is also handed to the grid adapter.
     */
    private static final int SPAN_COUNT_PHOTO = 4;
    private static final int SPAN_COUNT_VIDEO = 1;
    /**
     * Resolved once, when the class loads, so ResourceUtils must be able to read resources by
     * then.
     */
    private static final int MARGIN_BOTTOM_PHOTO = ResourceUtils.getDimension(R.dimen.dimen_5dp_w);
    private static final int MARGIN_BOTTOM_VIDEO = ResourceUtils.getDimension(R.dimen.dimen_11dp_w);
    /**
     * Localized label used as both the id and the name of the synthetic all-videos entry.
     * setAlbumToDisplay recognizes that entry by comparing its id to this string, ignoring case.
     */
    private static final String ALL_VIDEOS = ResourceUtils.getString(R.string.MAPP_SID_EDEN_ALL_VIDEOS);
    private Spinner albumPicker;
    private MediaGridImageAdapter adapter;
    /**
     * Spinner entries in display order. Both the spinner position and the saved preference index
     * are positions in this list.
     */
    private List<CustomMedia> albumNames = new ArrayList<>();
    private ContentResolver contentResolver;
    private MediaAlbumSpinnerAdapter arrayAdapter;
    private MediaType mMediaType;
    /**
     * Counts onItemSelected callbacks since the picker was set up. Only the callback seen while it
     * is zero looks at the saved album.
     */
    private int spinnerAdapterListenerCount = 0;
    /**
     * Set in onPause and cleared at the end of onResume, so onResume refreshes the album only when
     * coming back from a pause, not on the first resume.
     */
    private boolean retFromOnPause = false;

    public static Fragment getInstance(MediaType mediaType) {
        Fragment fragment = new MediaMyPhotosFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(MEDIA_TYPE, mediaType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be built through getInstance; otherwise there are no arguments and
        // this line throws.
        mMediaType = (MediaType) getArguments().getSerializable(MEDIA_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: MediaType : " + mMediaType);
        View view = inflater.inflate(R.layout.myphone, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        albumPicker = (Spinner) view.findViewById(R.id.lv_album_picker);
        TextView600 noPhotosTextView = (TextView600) view.findViewById(R.id.no_media);
        
        Context context = getContext();
        // Without the permission, the picker and grid are hidden and the permission panel shows.
        // Its texts use photo wording for IMAGE and video wording for any other type.
        if (!isStoragePermissionGranted()) {
            ((Spinner) view.findViewById(R.id.lv_album_picker)).setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            ((RelativeLayout) view.findViewById(R.id.rl_permission_deny)).setVisibility(View.VISIBLE);
            Button appSettings = (Button) view.findViewById(R.id.button_goto_app_settings);
            appSettings.setText(ResourceUtils.getString(mMediaType == MediaType.IMAGE ? R.string.MAPP_SID_ENABLE_PHOTO_ACCESS : R.string.MAPP_SID_EDEN_ENABLE_VIDEOS_ACCESS));
            // A null transformation shows the button label exactly as written instead of applying
            // the theme's all-caps transformation.
            appSettings.setTransformationMethod(null);
            appSettings.setOnClickListener(this);
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(ResourceUtils.getString(mMediaType == MediaType.IMAGE ? R.string.MAPP_SID_ALLOW_ACCESS_UR_PHOTOS : R.string.MAPP_SID_EDEN_ALLOW_ACCESS_TO_VIDEOSS));
            TextView message = (TextView) view.findViewById(R.id.message);
            message.setText(ResourceUtils.getString(mMediaType == MediaType.IMAGE ? R.string.MAPP_SID_EDEN_ALLOW_SMART_VIEW_PHOTOS_SAMSUNG_TV : R.string.MAPP_SID_EDEN_ALLOWS_SMART_VIEW_VIDEOS_SAMSUNG_TV));
        } else {
            contentResolver = context.getContentResolver();
            // The full list only decides between the grid and the empty message. The grid's
            // contents arrive later, through album selection.
            List<? extends Media> fullList;
            if (mMediaType == MediaType.IMAGE) {
                fullList = MediaUtils.getPhotosListByDate(contentResolver);
            } else {
                fullList = MediaUtils.getVideosListByDate(contentResolver);
            }
            if (fullList.size() > 0) {
                int spanCount = mMediaType == MediaType.IMAGE ? SPAN_COUNT_PHOTO : SPAN_COUNT_VIDEO;
                GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.addItemDecoration(new ItemDecoration());
                // The adapter starts with no list and is filled only when a spinner selection
                // reaches setAlbumToDisplay.
                adapter = new MediaGridImageAdapter(context, null, spanCount);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                // Reset so that the first selection after the view is rebuilt, including after
                // reloadFragment, can restore the saved album.
                spinnerAdapterListenerCount = 0;
                initAlbumPicker(view);
                // On every scroll, passes the first and last visible positions to the adapter's
                // stopPreview.
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        adapter.stopPreview(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
                    }
                });
            } else {
                // With no media, adapter and arrayAdapter stay null, which is why onResume checks
                // arrayAdapter before refreshing.
                albumPicker.setVisibility(View.GONE);
                noPhotosTextView.setVisibility(View.VISIBLE);
                noPhotosTextView.setText(ResourceUtils.getString(mMediaType == MediaType.IMAGE ? R.string.MAPP_SID_EDEN_NO_PHOTOS : R.string.MAPP_SID_EDEN_NO_VIDEOS));
            }
        }
        return view;
    }

    private boolean isStoragePermissionGranted() {
        return PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


    private void initAlbumPicker(View view) {
        // A new list on each call, so entries from a previous view are not appended twice.
        albumNames = new ArrayList<>();
        // addAll returns true only when the album query added at least one entry.
        boolean albumListModified = albumNames.addAll(mMediaType == MediaType.IMAGE ? MediaUtils.getPhotosAlbumList(contentResolver) : MediaUtils.getVideosAlbumList(contentResolver));
        // For videos, position 0 becomes a synthetic album built from the newest video, with its
        // id and name replaced by the ALL_VIDEOS label. That first element exists because
        // onCreateView calls this method only when the video list is non-empty. Every real album
        // therefore sits one position later.
        if (mMediaType == MediaType.VIDEO) {
            Media media = MediaUtils.getVideosListByDate(contentResolver).get(0);
            media.setId(ALL_VIDEOS);
            media.setName(ALL_VIDEOS);
            albumNames.add(0, new CustomMedia(media));
        }
        arrayAdapter = new MediaAlbumSpinnerAdapter(getContext(), albumNames);
        albumPicker.setAdapter(arrayAdapter);
        albumPicker.setOnItemSelectedListener(this);
        // The saved index is accepted only when the IsAnyAlbumSelected flag is set, the index is
        // not -1 and it is below the entry count. For example, with three albums a saved index of
        // 5 falls through to position 0.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        boolean newAlbumSelected = preferences.getBoolean("IsAnyAlbumSelected", false);
        int newAlbumIndex = preferences.getInt("AlbumSelected", -1);
        if (newAlbumSelected && newAlbumIndex != -1 && newAlbumIndex < albumNames.size()) {
            albumPicker.setSelection(newAlbumIndex);
        } else if (albumListModified || albumNames.size() > 0) {
            albumPicker.setSelection(0);
        }
    }

    private void setAlbumToDisplay(CustomMedia albumToDisplay) {
        // Picks the query by the album's type. IMAGE buckets are queried by id. VIDEO uses either
        // the full date-ordered list for the all-videos entry or that bucket ordered by date. Any
        // other type falls back to the photo query.
        switch (albumToDisplay.getType()) {
            case IMAGE:
                adapter.setMediaList(ImageUtil.getPhotosInBucket(contentResolver, albumToDisplay.getId()));
                adapter.setAlbumName(albumToDisplay.getName());
                break;
            case VIDEO:
                if (albumToDisplay.getId().equalsIgnoreCase(ALL_VIDEOS)) {
                    adapter.setMediaList(MediaUtils.getVideosListByDate(contentResolver));
                } else {
                    adapter.setMediaList(VideoUtil.getVideosInBucketOrderByDate(contentResolver, albumToDisplay.getId()));
                }
                adapter.setAlbumName(albumToDisplay.getName());
                break;
            default:
                adapter.setMediaList(ImageUtil.getPhotosInBucket(contentResolver, albumToDisplay.getId()));
                adapter.setAlbumName(albumToDisplay.getName());
                break;
        }
        // Called after both the list and the name are swapped so the whole grid redraws.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // On the first callback, restore a previously saved album selection if there is one
        if (spinnerAdapterListenerCount == 0) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            boolean newAlbumSelected = preferences.getBoolean("IsAnyAlbumSelected", false);
            int newAlbumIndex = preferences.getInt("AlbumSelected", -1);
            spinnerAdapterListenerCount += 1;
            if (newAlbumSelected && newAlbumIndex != -1 && newAlbumIndex < albumNames.size()) {
                // Removing the flag, with a synchronous commit, makes the saved album restore only
                // once. The AlbumSelected index itself is kept.
                preferences.edit().remove("IsAnyAlbumSelected").commit();
                albumPicker.setSelection(newAlbumIndex);
                // Updates the grid directly instead of relying on a callback from setSelection.
                updateAlbum(newAlbumIndex);
                return;
            }
            updateAlbum(position);
        } else {
            updateAlbum(position);
        }
        spinnerAdapterListenerCount += 1;
    }

    private void updateAlbum(int position) {
        Log.d(TAG, "Album change: MediaType : " + mMediaType);
        // Clears Glide's in-memory cache before loading the new album's media.
        Glide.get(getContext()).clearMemory();
        setAlbumToDisplay(albumNames.get(position));
        // The spinner adapter remembers the position, and onResume reads it back through
        // getSelected.
        arrayAdapter.setSelected(position);
        adapter.setSelectedAlbumId(albumNames.get(position).getId());
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Only the permission panel's settings button registers this listener.
            case R.id.button_goto_app_settings:
                startAppInfoActivity();
                break;
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: MediaType : " + mMediaType);
        super.onResume();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        // Runs before the album refresh. If it schedules a reattach, the view is rebuilt when that
        // transaction executes.
        reloadFragment(preferences, editor);
        // arrayAdapter is null when permission was denied or no media existed. Otherwise
        // updateAlbum re-queries the remembered album.
        if (retFromOnPause && arrayAdapter != null) {
            updateAlbum(arrayAdapter.getSelected());
        }
        retFromOnPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        retFromOnPause = true;
    }

    private void reloadFragment(SharedPreferences preferences, SharedPreferences.Editor editor) {
        // When the flag is set, detach followed by attach destroys the view and recreates it
        // through onCreateView, repeating the permission check and media queries. The flag is then
        // cleared with apply, which updates the in-memory preferences immediately and writes to
        // disk asynchronously.
        if (preferences.getBoolean("ReturningFromPhotosCasting", false)) {
            Log.d(TAG, "Fragemnt reloaded");
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.detach(this).attach(this).commit();
            editor.putBoolean("ReturningFromPhotosCasting", false);
            editor.apply();
        }
    }

    private void startAppInfoActivity() {
        Intent intent = new Intent();
        // Opens the system app-details screen for this package, where storage access can be
        // granted.
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getContext().getPackageName()));
        // The flags launch settings in a new task that is dropped from history once left and is
        // not listed in recents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        getContext().startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: MediaType : " + mMediaType);
        // Releases Glide's in-memory cache when the fragment is destroyed.
        Glide.get(getContext()).clearMemory();
    }

    /**
     * Adds only a bottom gap under each grid item: the photo margin for IMAGE and the video margin
     * for any other type.
     */
    private class ItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = mMediaType == MediaType.IMAGE ? MARGIN_BOTTOM_PHOTO : MARGIN_BOTTOM_VIDEO;
        }
    }
}
