/*
 * Shows search results in a full-screen dialog and lets the user search again, clear the query,
 * cancel, or open one result. newInstance puts the query, the result list and the image URL list
 * in static fields, and onCreateView reads them to fill the header, the edit field and the list. A
 * search from the field is handed to the SearchActivity host and logged through KpiService. A
 * tapped row opens SearchSelectedResultFragment on top through the fragment back stack.
 */
package com.samsung.multiscreen.msf20.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.SearchActivity;
import com.samsung.multiscreen.msf20.adapters.SearchResultsAdapter;
import com.samsung.multiscreen.msf20.kpi.KpiService;
import com.samsung.multiscreen.msf20.kpi.SmartViewConstants;
import com.samsung.multiscreen.msf20.models.search.ProgramDetails;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.multiscreen.msf20.views.TextView600;

import java.util.List;

public class SearchResultsFragment extends DialogFragment {
    private SearchSelectedResultFragment searchSelectedResultFragment;
    private RecyclerView.Adapter adapter;
    private KpiService mKpiService;
    public static String searchString;
    /**
     * Read by the same index as programImageUrls when a row is tapped, so both lists must be in
     * the same order and the URL list must have at least as many entries.
     */
    public static List<ProgramDetails> programDetailsList;
    public static List<String> programImageUrls;

    public SearchResultsFragment() {
        // Empty constructor is required for DialogFragment
        // Make sure not to add arguments to the constructor
        // Use `newInstance` instead as shown below
    }

    /**
     * Stores the data only in the static fields, not in arguments, so it must run before the view
     * is created, and the latest call decides what every instance shows.
     */
    public static SearchResultsFragment newInstance(String searchStr, List<ProgramDetails> list, List<String> imageUrls) {
        programImageUrls = imageUrls;
        programDetailsList = list;
        searchString = searchStr;
        SearchResultsFragment frag = new SearchResultsFragment();
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is built, which is why it sits in onCreate;
        // STYLE_NO_TITLE drops the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light);
        mKpiService = KpiService.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.search_results, container, false);

        TextView600 searchText = (TextView600) v.findViewById(R.id.search_results_search_text);
        searchText.setText(searchString);

        final EditText editText = (EditText) v.findViewById(R.id.search_results_edit_text);
        editText.setText(searchString);

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.requestFocus();
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; other actions return false and
                // keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchTerm = editText.getText().toString();
                    ((SearchActivity) getActivity()).searchButtonPressed(searchTerm);

                    // KPI service
                    StringBuffer temp = new StringBuffer();
                    // Builds the log payload "q=<term>;t=<time>", e.g. "q=news;t=" followed by
                    // whatever getCurrentDateTime returns.
                    temp.append("q=" + searchTerm + ";");
                    temp.append("t=" + mKpiService.getCurrentDateTime());
                    mKpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_SEARCH_TERM.id, SmartViewConstants.KPI_EVENT.EVENT_SEARCH_TERM.name, temp.toString());

                    return true;
                }
                return false;
            }
        });

        editText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 is the right slot in the left, top, right, bottom array returned by
                // getCompoundDrawables.
                final int DRAWABLE_RIGHT = 2;

                // A release whose X lies within the right drawable's width of the field's
                // right edge counts as a tap on the clear icon.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // Example: in a 600 px wide field with a 48 px icon, any release at X of 552
                    // or more counts as a clear tap.
                    if(event.getX() >= (editText.getWidth() - editText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        // Tapping the right drawable clears the text
                        editText.setText("");
                        // If the field is not focused, clearing and then requesting focus gives it
                        // focus after the text is emptied.
                        if (!editText.hasFocus()) {
                            editText.clearFocus();
                            editText.requestFocus();
                        }
                        // Returning true consumes the touch, so it is not also passed on to the
                        // field.
                        return true;
                    }
                }
                // Touches anywhere else return false, so the field keeps its normal behaviour.
                return false;
            }
        });

        TextView400 cancelButton = (TextView400) v.findViewById(R.id.search_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden with the fragment's window token before going back, so it
                // does not stay open over the previous screen.
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                getActivity().onBackPressed();
            }
        });

        TextView600 noResults = (TextView600) v.findViewById(R.id.no_search_results);
        // Only null counts as no results. In that case the message is shown and the header is
        // cleared. An empty list takes the else branch and shows an empty list with no message.
        if (programDetailsList == null) {
            noResults.setVisibility(View.VISIBLE);
            searchText.setText("");
        }
        else {
            RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
            LinearLayoutManager layout = new LinearLayoutManager(getActivity());

            recyclerView.setLayoutManager(layout);
            adapter = new SearchResultsAdapter(getContext(), programDetailsList, programImageUrls, new SearchResultsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    // Looks for a detail dialog already added under this tag. A new one is added
                    // only when none is found, so further taps while one is shown open nothing.
                    searchSelectedResultFragment = (SearchSelectedResultFragment)
                            getFragmentManager().findFragmentByTag("SearchSelectedResultFragment");
                    if (searchSelectedResultFragment == null) {
                        searchSelectedResultFragment = SearchSelectedResultFragment.newInstance(searchString, programDetailsList.get(position), programImageUrls.get(position));
                        // Added with addToBackStack so a back-stack pop removes it;
                        // commitAllowingStateLoss commits even after the activity's state has been
                        // saved.
                        ft
                        .addToBackStack(null)
                        .add(searchSelectedResultFragment, "SearchSelectedResultFragment")
                        .commitAllowingStateLoss();
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        }

        return v;
    }
}
