/*
 * Shows the device's local music in a list driven by a category spinner, or a screen asking for
 * storage-read permission when it is not granted. onCreateView checks the permission and whether
 * any tracks exist, then wires the spinner. Each spinner choice makes onItemSelected rebuild the
 * layout manager and adapter from MusicUtil queries on the content resolver. For songs,
 * getMusicObjectList inserts letter headers and fills mMapIndex, and displayIndex builds an A–Z
 * bar whose touches go through displayListItem and scrollToPosition to jump to a header. onResume
 * forces a view rebuild once after the casting screen sets a shared-preference flag.
 */
package com.samsung.multiscreen.msf20.fragments.Media;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.adapters.music.MusicAlbumAdapter;
import com.samsung.multiscreen.msf20.adapters.music.MusicArtistAdapter;
import com.samsung.multiscreen.msf20.adapters.music.MusicCategoryAdapter;
import com.samsung.multiscreen.msf20.adapters.music.MusicGenreAdapter;
import com.samsung.multiscreen.msf20.adapters.music.MusicPlaylistAdapter;
import com.samsung.multiscreen.msf20.adapters.music.MyMusicAdapter;
import com.samsung.multiscreen.msf20.multimedia.sort.MusicSortCategory;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Artist;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.Playlist;
import com.samsung.smartview.multimedia.model.util.MusicUtil;
import com.samsung.smartview.util.CompatibilityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is also its own Comparator so album lists can be sorted by song count without a
 * separate class.
 */
public class MediaMyMusicFragment extends Fragment implements
        AdapterView.OnItemSelectedListener, View.OnClickListener, Comparator<Album> {

    private static final String TAG = MediaMyMusicFragment.class.getSimpleName();

    /**
     * Resolved once when the class loads, and used as the bottom gap under every list item.
     */
    private static final int MARGIN = ResourceUtils.getDimension(R.dimen.dimen_5dp_w);

    /**
     * ASCII codes for 'A', 'Z', 'a' and 'z'. They bound which title initials get their own letter
     * header, and map index-bar slots to letters.
     */
    private static final int INDEX_A = 65;
    private static final int INDEX_Z = 90;
    private static final int INDEX_a = 97;
    private static final int INDEX_z = 122;
    private static final int INDEX_HASH = 35; // For '#' character
    private static final int INDEX_LIST_SIZE = 27; // '#' and A~Z

    private static final int MAX_SPAN_COUNT = 2;

    private LinearLayout mIndexLayout;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private MusicCategoryAdapter mSpinnerAdapter;
    private Context mContext;
    private Spinner spinner;
    private ContentResolver mContentResolver;
    private TextView600 noMusicTextView;

    /**
     * Y coordinate of the latest touch on the index bar, relative to the bar, stored just before
     * displayListItem reads it.
     */
    private float mIndexY;

    /**
     * Maps an upper-case header ("#" or "A"–"Z") to the adapter position of that header's first
     * appearance. It is rebuilt only when the songs category is built.
     */
    private Map<String, Integer> mMapIndex;

    public static Fragment getInstance() {
        Log.d(TAG, "getInstance");
        return new MediaMyMusicFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.myphone, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mIndexLayout = (LinearLayout) view.findViewById(R.id.index_layout);
        spinner = (Spinner) view.findViewById(R.id.lv_album_picker);
        noMusicTextView = (TextView600) view.findViewById(R.id.no_media);
        mContext = getContext();
        // Without storage-read access the list and spinner are hidden and the permission panel is
        // shown; its button routes through onClick to the app settings screen.
        if (!Util.isPermissionGranted(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            spinner.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            RelativeLayout mPermissionTitleDeny = (RelativeLayout) view.findViewById(R.id.rl_permission_deny);
            mPermissionTitleDeny.setVisibility(View.VISIBLE);
            Button btnEnablePermission = (Button) view.findViewById(R.id.button_goto_app_settings);
            btnEnablePermission.setText(R.string.MAPP_SID_ENABLE_MEDIA_LIBRARY_ACCESS);
            btnEnablePermission.setTransformationMethod(null);
            btnEnablePermission.setOnClickListener(this);
            TextView tvTitle = (TextView) view.findViewById(R.id.title);
            tvTitle.setText(R.string.MAPP_SID_ALLOW_ACCESS_UR_MUSIC);
            TextView tvMessage = (TextView) view.findViewById(R.id.message);
            tvMessage.setText(R.string.MAPP_SID_ALLOW_PLAY_MUSIC_UR_TV);
        } else {
            // The decoration is added once per created view; a detach/attach from reloadFragment
            // runs onCreateView again and starts from a freshly inflated RecyclerView.
            mRecyclerView.addItemDecoration(new ItemDecoration());
            mContentResolver = mContext.getContentResolver();
            // The spinner is only set up when at least one track exists, so onItemSelected never
            // runs on a device with no music.
            if (MusicUtil.getMusicTracksOrderedByTitle(mContentResolver).size() > 0) {
                initMusicCategory(view);
            } else {
                spinner.setVisibility(View.GONE);
                noMusicTextView.setVisibility(View.VISIBLE);
                noMusicTextView.setText(ResourceUtils.getString(R.string.COM_HTS_SID_NO_MUSIC_LOWER));
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume called");
        reloadFragment();
    }

    /**
     * Checks if returning from music casting screen then properly
     * refresh the fragment
     */
    private void reloadFragment() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
                getActivity().getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        // The flag defaults to false, so without it set elsewhere the fragment is never reloaded
        // here.
        boolean isReturningFromCasting = sharedPref.getBoolean("ReturningFromMusicCasting", false);
        if (isReturningFromCasting) {
            Log.d(TAG, "Fragemnt reloaded");
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Detaching and reattaching the same fragment destroys and recreates its view, so
            // onCreateView re-queries the media store. The flag is cleared afterwards so the
            // reload happens once per return.
            ft.detach(this).attach(this).commitAllowingStateLoss();
            editor.putBoolean("ReturningFromMusicCasting", false);
            editor.apply();
        }
    }

    @Override
    public int compare(Album lhs, Album rhs) {
        // Song counts are stored as strings and parsed here; a non-numeric value makes parseInt
        // throw NumberFormatException during the sort.
        int x = Integer.parseInt(lhs.getSongs());
        int y = Integer.parseInt(rhs.getSongs());
        // Inverted result gives descending order: lhs with 12 songs and rhs with 5 returns -1, so
        // the 12-song album comes first.
        return ((x == y) ? 0 : ((x < y) ? 1 : -1));
    }

    private void initMusicCategory(View view) {
        // Spinner positions index directly into MusicSortCategory.values() in onItemSelected, so
        // this string array must list categories in the enum's declaration order.
        String[] musicType = getResources().getStringArray(R.array.multi_media_music_sorting_options);
        List<String> musicCategory = new ArrayList<>(Arrays.asList(musicType));
        mSpinnerAdapter = new MusicCategoryAdapter(mContext, musicCategory);
        spinner.setDropDownVerticalOffset(ResourceUtils.getDimension(R.dimen.dimen_7dp_w));
        spinner.setAdapter(mSpinnerAdapter);
        // Setting the listener triggers an initial onItemSelected for position 0, which fills the
        // list for the first category.
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        Log.d(TAG, "onItemSelected: Position : " + position);
        // Image memory is cleared on each category switch before the next adapter loads its
        // artwork.
        Glide.get(mContext).clearMemory();
        mSpinnerAdapter.setSelected(position);
        MusicSortCategory[] musicSortCategories = MusicSortCategory.values();
        // The index bar and empty-state text are hidden first; only the songs branch shows the bar
        // again, and only an empty result shows the text.
        mIndexLayout.setVisibility(View.GONE);
        noMusicTextView.setVisibility(View.GONE);

        switch (musicSortCategories[position]) {
            case ALBUMS:
                GridLayoutManager albumLayoutManager = new GridLayoutManager(mContext, MAX_SPAN_COUNT);
                mRecyclerView.setLayoutManager(albumLayoutManager);
                List<Album> albums = MusicUtil.getAlbumsListOrderedByAlbumName(mContentResolver);
                if (albums.size() > 0) {
                    // A new fragment instance is used only as a Comparator, so albums end up
                    // ordered by song count from most to fewest.
                    Collections.sort(albums, new MediaMyMusicFragment());
                    mAdapter = new MusicAlbumAdapter(mContext, albums);
                } else {
                    showNoMusicUI(musicSortCategories[position]);
                }
                break;
            case ARTISTS:
                LinearLayoutManager artistLayoutManager = new LinearLayoutManager(mContext);
                mRecyclerView.setLayoutManager(artistLayoutManager);
                List<Artist> artists = MusicUtil.getArtistsOrderedByName(mContentResolver);
                if (artists.size() > 0) {
                    mAdapter = new MusicArtistAdapter(mContext, artists);
                } else {
                    showNoMusicUI(musicSortCategories[position]);
                }
                break;
            case SONGS:
                LinearLayoutManager songLayoutManager = new LinearLayoutManager(mContext);
                mRecyclerView.setLayoutManager(songLayoutManager);
                List<Music> musicList = MusicUtil.getMusicTracksOrderedByTitle(mContentResolver);
                if (musicList.size() > 0) {
                    // The adapter receives both the header-interleaved list and the plain track
                    // list. getMusicObjectList must run before displayIndex, because the index
                    // bar's touches read the mMapIndex it fills.
                    mAdapter = new MyMusicAdapter(mContext, getMusicObjectList(musicList), musicList);
                    displayIndex();
                } else {
                    showNoMusicUI(musicSortCategories[position]);
                }
                break;
            case GENRES:
                LinearLayoutManager genreLayoutManager = new LinearLayoutManager(mContext);
                mRecyclerView.setLayoutManager(genreLayoutManager);
                List<Media> genres = MusicUtil.getMusicGenresOrderedByName(mContentResolver);
                if (genres.size() > 0) {
                    mAdapter = new MusicGenreAdapter(mContext, genres);
                } else {
                    showNoMusicUI(musicSortCategories[position]);
                }
                break;
            case PLAYLISTS:
                GridLayoutManager playlistsLayoutManager = new GridLayoutManager(mContext, MAX_SPAN_COUNT);
                mRecyclerView.setLayoutManager(playlistsLayoutManager);
                List<Playlist> playlists = MusicUtil.getPlaylist(mContentResolver);
                if (playlists.size() > 0) {
                    mAdapter = new MusicPlaylistAdapter(mContext, playlists);
                } else {
                    showNoMusicUI(musicSortCategories[position]);
                }
                break;
        }
        // When a category has no items, showNoMusicUI has set mAdapter to null, so this clears the
        // list instead of leaving the previous category's rows visible.
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Show no music UI.
     * @param noMusicText category for which no music was found
     */
    private void showNoMusicUI(MusicSortCategory noMusicText) {
        // Nulling the adapter here is what empties the RecyclerView once onItemSelected calls
        // setAdapter.
        mAdapter = null;
        noMusicTextView.setVisibility(View.VISIBLE);
        // The category's enum name is appended with its first letter upper-cased to the localized
        // "no music" prefix.
        noMusicTextView.setText(ResourceUtils.getString(R.string.no_music_for_folder) +
                                Util.convertFirstLetterToUpperCase(noMusicText.toString()));
    }

    /**
     * Displays the All items in Index bar.
     */
    private void displayIndex() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        TextView textView = (TextView) layoutInflater
                .inflate(R.layout.mymusic_index_item, null);
        // Zero height with weight 1 makes all 27 labels share the bar's height equally.
        // displayListItem relies on that when it divides the height by INDEX_LIST_SIZE.
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0, 1));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_10sp : R.dimen.dimen_15sp));
        char char_index = (char)INDEX_HASH;
        textView.setText(String.valueOf(char_index));
        // Existing labels are removed first so choosing Songs again does not stack a second set of
        // letters.
        mIndexLayout.removeAllViews();
        mIndexLayout.addView(textView);

        // The loop adds labels 'A' through 'Z' after '#', giving 27 in the same order
        // displayListItem decodes.
        for (char_index = (char)INDEX_A; char_index <= (char)INDEX_Z; ++char_index) {
            textView = (TextView) layoutInflater
                    .inflate(R.layout.mymusic_index_item, null);
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0, 1));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_10sp : R.dimen.dimen_15sp));
            textView.setText(String.valueOf(char_index));
            mIndexLayout.addView(textView);
        }
        mIndexLayout.setVisibility(View.VISIBLE);
        mIndexLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mIndexY = event.getY();
                displayListItem();
                // Returning true consumes the gesture so later move events keep arriving, letting
                // a drag along the bar scroll continuously.
                return true;
            }
        });
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_goto_app_settings:
                startAppInfoActivity();
                break;
        }
    }

    /**
     * Opens the system details screen for this package, where the user can grant storage access.
     * NO_HISTORY and EXCLUDE_FROM_RECENTS keep that screen out of the back stack and recents.
     */
    private void startAppInfoActivity() {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + getContext().getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        getContext().startActivity(i);
    }

    private List<Object> getMusicObjectList(List<Music> musicList) {
        char char_index;
        List<Object> objects = new ArrayList<>();
        if (!musicList.isEmpty()) {
            mMapIndex = new LinkedHashMap<>();
            // The header for a title is its first character; anything outside ASCII letters, such
            // as digits or accented letters, falls under '#'.
            char_index = musicList.get(0).getTitle().charAt(0);
            if((char_index < INDEX_A ||
                    char_index > INDEX_Z) && (char_index < INDEX_a || char_index > INDEX_z))
            {
                char_index = (char)INDEX_HASH;
            }
            String songHeader = String.valueOf(char_index);
            objects.add(songHeader.toUpperCase());
            // Index keys are upper case to match the letters of the index bar
            mMapIndex.put(songHeader.toUpperCase(), 0);
            objects.add(musicList.get(0));
            // Trace for titles "apple", "Banana", "berry": objects become ["A", apple, "B",
            // Banana, berry]. mMapIndex gets A→0 and B→2, because "berry" matches the "B" header
            // case-insensitively and adds no new one.
            for (int i = 1; i < musicList.size(); i++) {
                char_index = musicList.get(i).getTitle().charAt(0);
                if((char_index < INDEX_A ||
                        char_index > INDEX_Z) && (char_index < INDEX_a || char_index > INDEX_z))
                {
                    char_index = (char)INDEX_HASH;
                }

                // A header is added whenever the initial changes from the previous track, so if a
                // letter reappears after other letters a second header is inserted.
                if (!songHeader.equalsIgnoreCase(String.valueOf(char_index))) {
                    songHeader = String.valueOf(char_index);
                    objects.add(songHeader.toUpperCase());
                }
                // The map keeps only the first position seen for each key, so the index bar jumps
                // to a letter's earliest header.
                if (mMapIndex.get(songHeader.toUpperCase()) == null) {
                    // objects.size() - 1 is the position of the header just appended, or of the
                    // current header when no new one was added this round.
                    mMapIndex.put(songHeader.toUpperCase(), objects.size() - 1);
                }
                objects.add(musicList.get(i));
            }
        }
        return objects;
    }

    private void scrollToPosition(String key) {
        // Letters with no songs have no map entry, so touching them leaves the list where it is.
        if (mMapIndex.get(key) != null) {
            int position = mMapIndex.get(key);
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int firstPosition = mLayoutManager.findFirstVisibleItemPosition();
            int lastPosition = mLayoutManager.findLastVisibleItemPosition();
            // The gap between the last and first visible positions, for example 10 when rows 20–30
            // are on screen, is passed as the offset argument to scrollToPositionWithOffset.
            int showItems = lastPosition - firstPosition;
            mLayoutManager.scrollToPositionWithOffset(position, showItems);
        }
    }

    /**
     * Display List item.
     */
    public void displayListItem() {
        char char_index;

        int sideIndexHeight = mIndexLayout.getHeight();
        // With a bar 540 pixels tall each of the 27 slots covers 20 pixels.
        double pixelPerIndexItem = sideIndexHeight / (double) INDEX_LIST_SIZE;
        // Continuing that example, a touch at y = 45 gives slot 2, which becomes 2 + 64 = 66, the
        // code for 'B'. Small negative y values also truncate to 0 and map to '#'.
        int indexPosition = (int) (mIndexY / pixelPerIndexItem);
        // Slot 0 is the '#' label at the top; slots 1 to 26 add 64 to become the codes for 'A' to
        // 'Z'.
        if(indexPosition == 0) {
            indexPosition = INDEX_HASH; // charCode for '#'
        } else {
            indexPosition += INDEX_A -1;
        }

        char_index = (char)indexPosition;

        // A touch below the last label gives slot 27 or more, which decodes past 'Z' and is
        // ignored here.
        if (char_index == '#' ||
                ((char_index >= (char)INDEX_A) &&
                (char_index <= (char)INDEX_Z)))
        {
            scrollToPosition(String.valueOf(char_index));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Matches the clearing done on each category change, releasing cached image memory when
        // the fragment goes away.
        Glide.get(mContext).clearMemory();
    }

    /**
     * Adds MARGIN below every item in both the grid and the linear layouts; other sides are left
     * at zero.
     */
    private static class ItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = MARGIN;
        }
    }

}
