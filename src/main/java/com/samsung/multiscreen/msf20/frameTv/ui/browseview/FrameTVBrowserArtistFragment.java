/*
 * Shows the list of categories of one type for the browse-by-artist screen, with a letter index
 * beside it. The tab position passed to getInstance picks the category type, which feeds both the
 * RecyclerView adapter and the index built by AlphabetAdapter. Tapping a letter looks up the first
 * list position whose name starts with it, and goToSelectedSection smooth-scrolls the RecyclerView
 * there. The index ListView starts hidden. The close icon removes this fragment through the
 * activity, and the back icon finishes the activity.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.browseview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.FrameTVActivity;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.categoryview.FrameTVContentRecyclerViewAdapter;
import com.samsung.multiscreen.msf20.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * purpose : For show and handle the Artist list under Browser By Artist.
 */
public class FrameTVBrowserArtistFragment extends Fragment implements View.OnClickListener {
    private RecyclerView mRecyclerView;

    /**
     * Read from the arguments in onCreateView; 0 selects type 4 and any other value selects type
     * 3.
     */
    private int mTabPosition;
    /** The category type the list shows (4 on tab 0, else 3); the letter index is built from it. */
    private int mSubTabType;

    /**
     * @param tabPosition tab position
     * @return FrameTVBrowserArtistFragment
     */
    public static FrameTVBrowserArtistFragment getInstance(int tabPosition) {
        FrameTVBrowserArtistFragment frameTVBrowserArtistFragment = new FrameTVBrowserArtistFragment();
        Bundle args = new Bundle();
        // onCreateView reads this exact key back, so the fragment must be built through this
        // method.
        args.putInt("tab name key", tabPosition);
        frameTVBrowserArtistFragment.setArguments(args);
        return frameTVBrowserArtistFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mTabPosition = getArguments().getInt("tab name key");

        View view = inflater.inflate(R.layout.frametv_artist_browse_frament, container, false);
        ImageView iconCloseDialog = (ImageView) view.findViewById(R.id.frametv_artwork_exit);
        iconCloseDialog.setOnClickListener(this);

        ImageView imageBackToEden = (ImageView) view.findViewById(R.id.frametv_back_to_eden);
        imageBackToEden.setOnClickListener(this);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.frametv_artist_browse_recyclerview);

        ListView mListView = (ListView) view.findViewById(R.id.frametv_artist_indexer);

        List<Character> alphabet = new ArrayList<>();

        String mArtistOrAlbumTabIndicator = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

        for (int i = 0; i < mArtistOrAlbumTabIndicator.length(); i++) {

            alphabet.add(mArtistOrAlbumTabIndicator.charAt(i));
        }

        int subTabType;
        if (mTabPosition == 0) {

            subTabType = 4;
        } else {

            subTabType = 3;
        }
        // Must be set before the AlphabetAdapter is built below, because its constructor reads
        // mSubTabType to build the letter index.
        mSubTabType = subTabType;

        AlphabetAdapter<Character> mAlphabetAdapter = new AlphabetAdapter<>(getContext(),
                alphabet);
        mListView.setAdapter(mAlphabetAdapter);
        mListView.setVisibility(View.GONE);

        FrameTVContentRecyclerViewAdapter frameTVContentRecyclerViewAdapter =
                new FrameTVContentRecyclerViewAdapter(subTabType,
                        (FrameTVActivity) getActivity(),
                        FrameTVContentsDataManager.getCategories(subTabType));

        mRecyclerView.setNestedScrollingEnabled(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(frameTVContentRecyclerViewAdapter);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Close asks FrameTVActivity to remove the fragment by its tag; back to Eden finishes the
        // whole activity.
        switch (v.getId()) {
            case R.id.frametv_artwork_exit:
                ((FrameTVActivity) getActivity()).closeFragment("FrameTVBrowserArtistFragmentTAG");
                break;
            case R.id.frametv_back_to_eden:
                getActivity().finish();
                break;
        }
    }

    /**
     * Letter column adapter that also acts as a SectionIndexer. Sections are the letters as
     * strings, and mAlphaIndexerMap maps a first letter to a list position.
     */
    private class AlphabetAdapter<T> extends ArrayAdapter<T> implements SectionIndexer {
        private ArrayList<String> myElements;

        private String[] sections;

        private HashMap<String, Integer> mAlphaIndexerMap;

        /**
         * Position of the tapped letter. It starts at 0, so the first letter is drawn large until
         * another letter is tapped.
         */
        private int mSelectedPosition;

        /**
         * @param c Context
         * @param l List
         */
        public AlphabetAdapter(Context c, List<T> l) {
            super(c, 0, l);
            // The cast is unchecked, so no element is checked here; elements are only read through
            // String.valueOf below.
            myElements = (ArrayList<String>) l;
            sections = new String[myElements.size()];
            for (int i = 0; i < myElements.size(); i++) {
                // elements are not really Strings, so avoid the implicit String cast
                sections[i] = String.valueOf((Object) myElements.get(i));
            }

            mAlphaIndexerMap = new HashMap<>();
            // The index is built from the names of the type the list shows, so its positions
            // line up with the list.
            String[] name = FrameTVContentsDataManager.getCategories(mSubTabType);
            if (name == null) {
                Log.i(FrameTVBrowserArtistFragment.class.getSimpleName(),
                        "AlphabetAdapter : " + "names are null");
            } else {
                // Walking from the end lets earlier names overwrite later ones, so each letter
                // maps to its first position. For "Abe", "Ann", "Bob" the puts are B→2, A→1, A→0,
                // which leaves A→0 and B→2.
                for (int i = name.length - 1;
                     i >= 0; i--) {
                    String element = FrameTVContentsDataManager.getCategoryName(
                            name[i], mSubTabType);
                    Log.d(AlphabetAdapter.class.getSimpleName(), "newPoistion : element : "
                            + element + ", element.substring(0, 1) : " + element.substring(0, 1));
                    // Keys are the first character as stored, so a name that starts with a
                    // lowercase letter or a non-letter never matches an uppercase section. Every
                    // name must be non-empty for substring(0, 1).
                    mAlphaIndexerMap.put(element.substring(0, 1), i);
                }
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list supplies one and inflates the row layout only
            // otherwise.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.frametv_artist_alphabet, parent, false);
            }

            TextView mArtistText = (TextView) convertView.findViewById(R.id.frametv_artist_name_index);

            Log.d(AlphabetAdapter.class.getSimpleName(), "newPoistion 22: TEXT : "
                    + (sections[position]) + ", mAlphaIndexerMap.get(sections[sectionIndex] : "
                    + mAlphaIndexerMap.get(sections[position]));
            mArtistText.setText(sections[position]);

            // A new listener on each bind captures this row's position. notifyDataSetChanged
            // redraws every row, so the size highlight moves to the tapped letter.
            mArtistText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectedPosition = position;
                    goToSelectedSection(getPositionForSection(position));
                    notifyDataSetChanged();
                }
            });

            if (mSelectedPosition == position) {

                // Sizes are in scaled pixels: 17 for the selected letter and 12 for the rest.
                mArtistText.setTextSize(17f);
            } else {

                mArtistText.setTextSize(12f);
            }
            return convertView;
        }

        @Override
        public Object[] getSections() {
            return sections;
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // Returns the first position for the letter, or FrameTVConstants.DEFAULT_INDEX_VALUE
            // when no name starts with it, which goToSelectedSection treats as no scroll.
            return mAlphaIndexerMap.get(sections[sectionIndex]) != null ? mAlphaIndexerMap
                    .get(sections[sectionIndex]) : FrameTVConstants.DEFAULT_INDEX_VALUE;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Always answers section 0, whatever the position.
            return 0;
        }
    }

    private void goToSelectedSection(int newPoistion) {
        Log.d(AlphabetAdapter.class.getSimpleName(), "newPoistion : " + newPoistion);

        if (newPoistion != FrameTVConstants.DEFAULT_INDEX_VALUE) {
            // newPoistion is copied into a final local so the anonymous Runnable can capture it.
            final int pos = newPoistion;
            // Posting queues the scroll on the view's message queue, so it runs after the current
            // tap and redraw are handled.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.smoothScrollToPosition(pos);
                }
            });
        }
    }
}
