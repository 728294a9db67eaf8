/*
 * Shows one search result in a full-screen dialog: artwork, title, a line of genres, runtime and
 * year, a description and a list of providers. After onCreate restores the static fields from the
 * arguments, onCreateView reads those fields to fill each view, taking everything from the Program
 * inside ProgramDetails. The back key and the header back button both call returnToSearchResults.
 * That method pops the activity's back stack and, when there is a parent fragment, the parent's
 * back stack too.
 */
package com.samsung.multiscreen.msf20.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.adapters.SearchResultProviderListAdapter;
import com.samsung.multiscreen.msf20.models.search.Program;
import com.samsung.multiscreen.msf20.models.search.ProgramDetails;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.squareup.picasso.Picasso;

/**
 * Detail dialog for one search result; newInstance passes its data in the arguments, and onCreate
 * reads them into static fields.
 */
public class SearchSelectedResultFragment extends DialogFragment {
    private static final String TAG = SearchSelectedResultFragment.class.getSimpleName();
    private static final String host = "https://ott.example";
    private static String text;
    private static String programImageUrl;
    private static ProgramDetails programDetails;
    private TextView600 header;
    private ImageView backButton;

    public SearchSelectedResultFragment() {
        // Empty constructor is required for DialogFragment
        // Make sure not to add arguments to the constructor
        // Use `newInstance` instead as shown below
    }

    /**
     * Overwrites the shared static state and puts the same values in the arguments, from which
     * onCreate sets that state again, also when the system recreates the dialog in a new process.
     */
    public static SearchSelectedResultFragment newInstance(String str, ProgramDetails singleProgramDetails, String imageUrl) {
        programImageUrl = imageUrl;
        programDetails = singleProgramDetails;
        text = str;
        SearchSelectedResultFragment frag = new SearchSelectedResultFragment();
        Bundle args = new Bundle();
        args.putString("text", str);
        args.putString("programImageUrl", imageUrl);
        // ProgramDetails goes into the Bundle as a Gson JSON string; onCreate parses it back into
        // a new ProgramDetails object.
        args.putString("programDetails", new Gson().toJson(singleProgramDetails));
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        text = getArguments().getString("text");
        programImageUrl = getArguments().getString("programImageUrl");
        programDetails = new Gson().fromJson(getArguments().getString("programDetails"), ProgramDetails.class);
        // setStyle has to run before the dialog is built, so it is called here and not in
        // onCreateView.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.search_selected_single_record, container, false);

        // getDialog is null when the fragment is not shown as a dialog, so the key listener is
        // attached only when a dialog exists.
        if (getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // Only the release of back triggers the pop, so a press and its release cause
                    // one pop, not two; returning false still lets the dialog run its own back
                    // handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        returnToSearchResults();
                    }
                    return false;
                }
            });
        }

        header = (TextView600) v.findViewById(R.id.settings_header_text_view);
        header.setText(text);

        backButton = (ImageView) v.findViewById(R.id.settings_header_back_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToSearchResults();
            }
        });

        ImageView image = (ImageView) v.findViewById(R.id.search_result_single_selected_icon);
        // Requires programDetails to hold a response with a program; every field below is read
        // from it.
        Program program = programDetails.getRsp().getProgram();
        // A null or empty URL falls back to the video_16_9 drawable; otherwise Picasso loads the
        // URL into the view.
        if (programImageUrl != null && !programImageUrl.isEmpty()) {
            Picasso.with(getContext()).load(programImageUrl).into(image);
        }
        else {
            image.setImageDrawable(ResourceUtils.getDrawable(R.drawable.video_16_9));
        }

        TextView400 contentName = (TextView400) v.findViewById(R.id.search_result_single_content_name);
        contentName.setText(program.getTitle());

        TextView400 contentInfo = (TextView400) v.findViewById(R.id.search_result_single_content_info);
        StringBuilder info = new StringBuilder();

        StringBuilder listString = new StringBuilder();

        // With two or more genres, each one goes through Util.convertFirstLetterToUpperCase and
        // gets ", " appended. The final two characters are then cut, so "A, B, " (length 6)
        // becomes substring(0, 4), which is "A, B".
        if (program.getGenres().size() > 1) {
            StringBuilder tempString = new StringBuilder();
            for (int i=0; i < program.getGenres().size(); i++) {
                String genre = Util.convertFirstLetterToUpperCase(program.getGenres().get(i));
                tempString.append(genre + ", ");
            }

            // Trim last comma
            listString = listString.append(tempString.substring(0, tempString.length()-2));
        }
        else if (program.getGenres().size() > 0) {
            // A single genre is added with no separator; with no genres this part stays empty and
            // info may begin with " | ".
            String provider = Util.convertFirstLetterToUpperCase(program.getGenres().get(0));
            listString.append(provider);
        }

        info.append(listString);

        String year = "";
        if (program.getOriginalDate() != null && program.getOriginalDate() != "") {
            // "2015-06-01" splits to the year at index 0 and "01-06-2015" to the year at index 2,
            // both "2015"; any other form leaves year empty and it is not shown.
            if (program.getOriginalDate().matches("\\d{4}-\\d{2}-\\d{2}")) {
                year = program.getOriginalDate().split("-")[0];
            }
            else if (program.getOriginalDate().matches("\\d{2}-\\d{2}-\\d{4}")) {
                year = program.getOriginalDate().split("-")[2];
            }
        }
        Integer runtime = program.getRuntime();

        if (runtime != null) {
            info.append(" | ");
            // Integer division by 60, labelled "min": 5400 gives "90min" and 119 gives "1min".
            info.append(Integer.valueOf(runtime/60).toString());
            info.append("min");
        }

        // Example of the whole line: "Drama, Comedy | 90min | 2015".
        if (year != "") {
            info.append(" | ");
            info.append(year);
        }
        contentInfo.setText(info);

        TextView400 contentDesc = (TextView400) v.findViewById(R.id.search_result_single_content_desc);
        // Without a description the view keeps whatever text the layout gives it.
        if (program.getDescription() != null && program.getDescription() != "") {
            contentDesc.setText(program.getDescription());
        }

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.search_providers_recycler_view);
        LinearLayoutManager layout = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layout);
        // The provider list gets the whole ProgramDetails, not just the Program read above.
        RecyclerView.Adapter adapter = new SearchResultProviderListAdapter(getContext(), programDetails);
        recyclerView.setAdapter(adapter);

        return v;
    }

    private void returnToSearchResults() {
        // Popping the activity's support back stack removes this dialog when it was added with
        // addToBackStack, as SearchResultsFragment does. When the dialog is nested, the parent's
        // manager is popped as well.
        getActivity().getSupportFragmentManager().popBackStack();
        if (getParentFragment() != null && getParentFragment().getFragmentManager() != null) {
            getParentFragment().getFragmentManager().popBackStack();
        }
    }
}
