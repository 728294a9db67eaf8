/*
 * Runs a search screen: the user types a term or taps a recent one, the term is sent to one of two
 * remote search endpoints depending on the connected TV's model year, and the recent-search list
 * is updated on screen and in the disk cache. The search response is parsed into paired program
 * ids and poster URLs. One details request is then sent per id, and once all of them have
 * answered, the collected details go to a results fragment. Caught errors and empty responses at
 * the search step fall back to showing that fragment with null results. The search methods set
 * shared fields (client string, timestamps, host) that the details step reads later.
 */
package com.samsung.multiscreen.msf20.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.api.RestService;
import com.samsung.multiscreen.msf20.fragments.SearchResultsFragment;
import com.samsung.multiscreen.msf20.models.search.ProgramDetails;
import com.samsung.multiscreen.msf20.multiscreen.cache.DiskCacheManager;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.multiscreen.search.SearchInfo;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Mainly used for the initial search, which then goes to the {SearchResultsFragment}.
 */
public class SearchActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * The TAG
     */
    private static final String TAG = SearchActivity.class.getSimpleName();

    /**
     * The EditText linked to the SearchActivity
     */
    private EditText searchBarEditText;

    /**
     * The Cancel button for the search bar
     */
    private TextView400 cancelButton;

    /**
     * The "Clear" button for the list of recent search term strings. Clears the strings in the DiskCache as well
     */
    private TextView400 clearRecentSearches;

    /**
     * The ListView for the list of recent search term strings
     */
    private ListView recentSearchListView;

    /**
     * The Adapter of the recentSearchListView
     */
    private ArrayAdapter<String> recentSearchAdapter;

    /**
     * A {String} list of recent search term strings
     */
    static List<String> values;

    /**
     * The main content SearchResultsFragment
     */
    private Fragment searchResultsFragment;

    /**
     * Container for the layout with the remote controller keys
     */
    private RelativeLayout remoteKeysArea;

    /**
     * Client identification string, rebuilt on each search that reaches the network and then
     * reused by the per-program details requests in getSearchResultsInfo, so those requests carry
     * the value from the latest search.
     */
    private String smartTvClient = "";
    private String timeStamp = "";
    private String localTime = "";
    /**
     * Both patterns are the same, and both are formatted from the device's local clock, so
     * timeStamp and localTime get the same text: year-month-day, a literal T, 24-hour time, then a
     * literal Z appended without any time zone conversion.
     */
    private CharSequence dateFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private CharSequence localdateFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private String host = "";
    /**
     * Fixed country value sent with every search and details request, whatever the TV or locale.
     */
    private final String countryCode = "US";

    /**
     * Creates the SearchActivity
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before init(), because init() looks up every view by id and
        // would get null views otherwise.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        init();
    }

    /**
     * Initializes the SearchActivity with the Cancel button, the Clear button for recent searches, the recent search list view, and the main
     * search edit text
     */
    private void init() {
        // Looked up and stored here, but no other code in this class reads it.
        remoteKeysArea = (RelativeLayout) findViewById(R.id.rc_remote_layout);
        cancelButton = (TextView400) findViewById(R.id.search_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSearch();
            }
        });

        clearRecentSearches = (TextView400) findViewById(R.id.search_clear_button);
        clearRecentSearches.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // values is the same list object the adapter was built on, so clearing it empties
                // the on-screen list once notifyDataSetChanged runs; the disk cache is cleared
                // separately so the history does not come back on the next launch.
                values.clear();
                try {
                    DiskCacheManager.getInstance().clearSearchStrings();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                recentSearchAdapter.notifyDataSetChanged();
            }
        });

        // Restores the saved history. A null from the cache is replaced with an empty list so the
        // adapter and the later add/remove calls always have a list to work on.
        values = DiskCacheManager.getInstance().getSearchStrings();
        if(values == null) {
            values = new ArrayList<String>() {
            };
        }
        recentSearchListView = (ListView) findViewById(R.id.recent_search_list_view);
        // ArrayAdapter keeps a reference to the list it is given, so later changes to values in
        // searchButtonPressed and in the clear handler show up after notifyDataSetChanged without
        // building a new adapter.
        recentSearchAdapter = new ArrayAdapter<String>(this, R.layout.search_list_view_row, R.id.search_list_view_single_row, values);
        recentSearchListView.setAdapter(recentSearchAdapter);

        recentSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Tapping a recent term runs the full search again, which also moves that term to
                // the front of the history.
                String itemValue = (String) recentSearchListView.getItemAtPosition(position);
                searchButtonPressed(itemValue);
            }
        });

        searchBarEditText = (EditText) findViewById(R.id.search_edit_text);
        searchBarEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action starts a search. Returning false for any other
                // action leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchTerm = searchBarEditText.getText().toString();
                    searchButtonPressed(searchTerm);
                    handled = true;
                }
                return handled;
            }
        });

        searchBarEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Works out whether the tap landed on the right-hand compound drawable (index
                    // 2 is the right slot) by comparing the touch x with the view width minus the
                    // drawable width. For example, with a width of 600 and a 48-wide icon, any
                    // release at x of 552 or more clears the text.
                    if (event.getX() >= (searchBarEditText.getWidth() - searchBarEditText.getCompoundDrawables()[2].getBounds().width())) {
                        searchBarEditText.setText("");
                        // Clearing the text also focuses the field, so the user can type again
                        // right away. Consuming the event keeps the tap from also moving the
                        // cursor.
                        if (searchBarEditText.hasFocus() == false) {
                            searchBarEditText.requestFocus();
                        }
                        consumed = true;
                    }

                }
                return consumed;
            }
        });
    }

    /**
     * When cancel is pressed, removes the keyboard and goes back
     */
    public void dismissSearch() {
        // The keyboard is hidden before leaving, while the focused view and its window token still
        // exist.
        hideKeyboard();
        onBackPressed();
    }

    /**
     * Runs a search for the given term and adds it to the front of the recent search strings, which are also stored in the DiskCache
     * @param searchTerm the search term that the user searched for
     */
    public void searchButtonPressed(String searchTerm) {
        // Reads the model year from the connected device's service info. The chain has no null
        // checks, so it depends on a device being connected when a search is made.
        TVINFO _nfo = (TVINFO) deviceManager.getConnectedDevice().getDeviceInfo(DMRProvider.class).getDeviceService().getService();
        // Newer TV models use the v4 search API
        if (_nfo.m_nModelYear>=10){
            performSearchV4(searchTerm);
        }else{
            performSearchV3(searchTerm);
        }

        // Removing an existing copy first keeps each term in the list only once and moves it to
        // the top. For example, with ["a","b"], searching "b" gives ["b","a"], and searching "c"
        // gives ["c","a","b"].
        if (values.contains(searchTerm)) {
            values.remove(searchTerm);
        }
        // History is updated while the network search is still pending, so a term is recorded
        // whether or not the search succeeds.
        values.add(0, searchTerm);
        DiskCacheManager.getInstance().addSearchString(searchTerm);
        recentSearchAdapter.notifyDataSetChanged();
    }

    /**
     * Builds and sends the older-format search request, then parses the reply into two parallel
     * lists (program ids and poster URLs) that must stay index-aligned for getSearchResultsInfo.
     */
    private void performSearchV3(final String text) {
        final List<String> programIds = new ArrayList<>();
        final List<String> programImageUrls = new ArrayList<>();
        hideKeyboard();
        SearchInfo searchInfo = SmartViewApplication.getInstance().getSearchInfo();
        // Without search info or a usable host, no request is sent and the empty results fragment
        // is shown at once. The text "NULL" in any letter case counts as missing, along with null
        // and empty.
        if (searchInfo == null) {
            getSearchResultsInfo(null, null, text);
        } else {
            host = searchInfo.getGpmurl();
            if(host == null || host.isEmpty() || host.equalsIgnoreCase("NULL")) {
                getSearchResultsInfo(null, null, text);
            } else {
                // Both stamps are recomputed per search from the current clock and stored in
                // fields. Only timeStamp is sent by this version of the request.
                timeStamp = (DateFormat.format(dateFormat, new Date())).toString();
                localTime = (DateFormat.format(localdateFormat, new Date())).toString();
                String firmwareVersion = searchInfo.getFirmcode();
                // The firmware code is placed twice in the client string with no separators, for
                // example code F1 yields the form OTN-FW/F1T-INFOLINK/F1Volt/1.1.
                smartTvClient = "OTN-FW/" + firmwareVersion + "T-INFOLINK/" + firmwareVersion + "Volt/1.1";
                // A new Retrofit client is built per search, because the base URL comes from the
                // TV's search info and can change between searches.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(host)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                RestService restService = retrofit.create(RestService.class);
                String lang = searchInfo.getLang();
                // Cuts the locale at the first dot, dropping any encoding suffix. For example,
                // en_US.UTF-8 becomes en_US, and a value with no dot is sent as it is.
                if (lang.contains(".")) {
                    lang = lang.substring(0, lang.indexOf('.'));
                }
                Call<ResponseBody> call = restService.searchv3(searchInfo.getPsid(),
                        smartTvClient,
                        searchInfo.getAtoken(),
                        text,
                        countryCode,
                        lang,
                        searchInfo.getModelid(),
                        searchInfo.getFirmcode(),
                        timeStamp,
                        searchInfo.getScreen(),
                        searchInfo.getModelgroup());
                // The reply is handled asynchronously. Any path that does not reach
                // getSearchResultsInfo with collected ids ends in getSearchResultsInfo with nulls,
                // so the user always sees a results screen after a caught error.
                call.enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Log.d(TAG, "success");
                        try {
                            if (response.body() != null) {
                                String jsonData = response.body().string();
                                JSONObject jObject = new JSONObject(jsonData);
                                // JSONObject.getJSONObject throws JSONException when the key is
                                // missing or is not an object, so a reply without rsp or tvcontent
                                // ends in the outer JSONException catch and shows empty results.
                                if (jObject.getJSONObject("rsp") != null) {
                                    JSONArray tvContent = (JSONArray) jObject.getJSONObject("rsp").get("tvcontent");
                                    if (tvContent != null) {
                                        if (tvContent.length() > 0) {
                                            for (int i = 0; i < tvContent.length(); i++) {
                                                try {
                                                    // Each item is parsed inside its own try, so one
                                                    // malformed entry is skipped without losing the
                                                    // others.
                                                    JSONObject umdProgram = ((JSONObject) tvContent.get(i)).getJSONObject("umd_program");
                                                    if (umdProgram != null) {
                                                        if (umdProgram.get("id") != null) {
                                                            // The id is added before the poster is read, so a
                                                            // missing poster or images object throws after the
                                                            // id is already in programIds. The catch below then
                                                            // pads the image list to keep the two lists the same
                                                            // length.
                                                            programIds.add(umdProgram.get("id").toString());
                                                            JSONObject poster = umdProgram.getJSONObject("poster");
                                                            if (poster != null) {
                                                                JSONObject images = poster.getJSONObject("images");
                                                                if (images != null) {
                                                                    programImageUrls.add(images.get("url").toString());
                                                                } else {
                                                                    programImageUrls.add("");
                                                                }
                                                            }
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    // Keep one image url per program id
                                                    if (programImageUrls.size() < programIds.size()) {
                                                        programImageUrls.add("");
                                                    }
                                                }
                                            }
                                            // The return skips the fallback below. Without it, a
                                            // successful parse would also trigger an empty-results
                                            // display.
                                            if (programIds.size() > 0) {
                                                getSearchResultsInfo(programIds, programImageUrls, text);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                            // Reached when the body is null, tvcontent is empty, or every item
                            // failed to give an id.
                            getSearchResultsInfo(null, null, text);
                        } catch (IOException e) {
                            e.printStackTrace();
                            getSearchResultsInfo(null, null, text);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            getSearchResultsInfo(null, null, text);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.d(TAG, "fails");
                        getSearchResultsInfo(null, null, text);
                    }
                });
            }
        }
    }

    /**
     * Same flow as performSearchV3, sent to searchv4 with extra arguments: localTime and several
     * fixed literal values. Parsing, list pairing and fallbacks are the same as in V3, so a change
     * to one usually belongs in both.
     */
    private void performSearchV4(final String text) {
        final List<String> programIds = new ArrayList<>();
        final List<String> programImageUrls = new ArrayList<>();
        hideKeyboard();
        SearchInfo searchInfo = SmartViewApplication.getInstance().getSearchInfo();
        if (searchInfo == null) {
            getSearchResultsInfo(null, null, text);
        } else {
            host = searchInfo.getGpmurl();
            if(host == null || host.isEmpty() || host.equalsIgnoreCase("NULL")) {
                getSearchResultsInfo(null, null, text);
            } else {
                // localTime is sent only by this version, as its own argument after timeStamp.
                timeStamp = (DateFormat.format(dateFormat, new Date())).toString();
                localTime = (DateFormat.format(localdateFormat, new Date())).toString();
                String firmwareVersion = searchInfo.getFirmcode();
                smartTvClient = "OTN-FW/" + firmwareVersion + "T-INFOLINK/" + firmwareVersion + "Volt/1.1";
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(host)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                RestService restService = retrofit.create(RestService.class);
                String lang = searchInfo.getLang();
                if (lang.contains(".")) {
                    lang = lang.substring(0, lang.indexOf('.'));
                }
                // Argument order must match the searchv4 declaration in RestService, since the
                // values are passed by position. The literal strings are sent the same on every
                // call.
                Call<ResponseBody> call = restService.searchv4(searchInfo.getPsid(),
                        smartTvClient,
                        searchInfo.getAtoken(),
                        "text",
                        text,
                        countryCode,
                        lang,
                        searchInfo.getModelid(),
                        searchInfo.getFirmcode(),
                        timeStamp,
                        localTime,
                        searchInfo.getScreen(),
                        searchInfo.getModelgroup(),
                        "114a5ded-114a-4ded-114a-9ded114a5ded",
                        "1",
                        "other",
                        "1");
                call.enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Log.d(TAG, "success");
                        try {
                            if (response.body() != null) {
                                String jsonData = response.body().string();
                                JSONObject jObject = new JSONObject(jsonData);
                                if (jObject.getJSONObject("rsp") != null) {
                                    JSONArray tvContent = (JSONArray) jObject.getJSONObject("rsp").get("tvcontent");
                                    if (tvContent != null) {
                                        if (tvContent.length() > 0) {
                                            // Each item gets its own try, as in V3, so an entry
                                            // without umd_program is skipped and the rest are
                                            // still read.
                                            for (int i = 0; i < tvContent.length(); i++) {
                                                try {
                                                    JSONObject umdProgram = ((JSONObject) tvContent.get(i)).getJSONObject("umd_program");
                                                    if (umdProgram != null) {
                                                        if (umdProgram.get("id") != null) {
                                                            programIds.add(umdProgram.get("id").toString());
                                                            JSONObject poster = umdProgram.getJSONObject("poster");
                                                            if (poster != null) {
                                                                JSONObject images = poster.getJSONObject("images");
                                                                if (images != null) {
                                                                    programImageUrls.add(images.get("url").toString());
                                                                } else {
                                                                    programImageUrls.add("");
                                                                }
                                                            }
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    // Keep one image url per program id
                                                    if (programImageUrls.size() < programIds.size()) {
                                                        programImageUrls.add("");
                                                    }
                                                }
                                            }
                                            if (programIds.size() > 0) {
                                                getSearchResultsInfo(programIds, programImageUrls, text);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                            // Fallback for a missing body, an empty tvcontent array, or no usable
                            // ids, so the user still gets the empty results screen.
                            getSearchResultsInfo(null, null, text);
                        } catch (IOException e) {
                            e.printStackTrace();
                            getSearchResultsInfo(null, null, text);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            getSearchResultsInfo(null, null, text);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.d(TAG, "fails");
                        getSearchResultsInfo(null, null, text);
                    }
                });
            }
        }
    }

    /**
     * With null programIds, the results fragment is shown with no results and no details request
     * is made.
     */
    private void getSearchResultsInfo(final List<String> programIds, final List<String> imageUrls, final String text) {
        // Search info is read again here because the details request needs the TV's language and
        // model id.
        SearchInfo searchInfo = SmartViewApplication.getInstance().getSearchInfo();
        // Without results, or without the TV's search information, it shows "no results".
        if(programIds == null) {
            showSearchResultsFragment(text, null, null);
        } else if(searchInfo != null) {
                // One client is shared by all the details requests of this search. It has a fixed
                // base URL, unlike the search step, which uses the TV-supplied host.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://program-details.example")
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                RestService restService = retrofit.create(RestService.class);
                final List<ProgramDetails> programDetailsList = new ArrayList<>();
                final List<String> programImageUrls = new ArrayList<>();
                String lang = searchInfo.getLang();
                // Same locale trimming as the search step, for example en_US.UTF-8 becomes en_US.
                if (lang.contains(".")) {
                    lang = lang.substring(0, lang.indexOf('.'));
                }
                String modelId = searchInfo.getModelid();
                // Counts finished requests, both successes and failures, so the results are shown
                // exactly once, when the count reaches the number of ids. For example, with 3 ids,
                // whichever callback raises the count to 3 shows the fragment.
                final AtomicInteger completed = new AtomicInteger();
                for (int i = 0; i < programIds.size(); i++) {
                    // The loop index is copied into a final local so each callback can pick the
                    // image URL paired with its own id, even though callbacks may finish in any
                    // order.
                    final int finalI = i;
                    Call<ProgramDetails> call = restService.programInfo(countryCode, lang, modelId, smartTvClient, programIds.get(i));
                    call.enqueue(new retrofit2.Callback<ProgramDetails>() {
                        @Override
                        public void onResponse(Call<ProgramDetails> call, Response<ProgramDetails> response) {
                            Log.d(TAG, "success");
                            if(response.body() != null) {
                                if(response.body().getRsp() != null) {
                                    programDetailsList.add(response.body());
                                    // A detail and its URL are added together in the same
                                    // callback, so the two result lists stay paired. Their order
                                    // follows the order in which replies arrive, not the order of
                                    // programIds.
                                    programImageUrls.add(imageUrls.get(finalI));
                                }
                            }
                            // Results are shown only from the last callback to complete, once
                            // every id in programIds has replied. The detail and image lists hold
                            // every entry that arrived, and an empty detail list is passed as null.
                            if(completed.incrementAndGet() == programIds.size()) {
                                // If no request returned usable details, nulls are passed so the
                                // fragment shows no results instead of an empty list.
                                if(programDetailsList.size() > 0) {
                                    showSearchResultsFragment(text, programDetailsList, programImageUrls);
                                } else {
                                    showSearchResultsFragment(text, null, null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ProgramDetails> call, Throwable t) {
                            Log.d(TAG, "fail");
                            // A failed request still counts toward completion. Without this, one
                            // network error would stop the results from ever being shown.
                            if(completed.incrementAndGet() == programIds.size()) {
                                if(programDetailsList.size() > 0) {
                                    showSearchResultsFragment(text, programDetailsList, programImageUrls);
                                } else {
                                    showSearchResultsFragment(text, null, null);
                                }
                            }
                        }
                    });
                }
        }
    }

    /**
     * Shows the SearchResultsFragment with the search term and results as arguments
     */
    private void showSearchResultsFragment(String text, List<ProgramDetails> programDetailsList, List<String> programImageUrls) {
        Log.d(TAG, "ShowSearchResultsFragment");
        // The transaction is created before the finishing check, but it is committed only when the
        // activity is still alive.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        searchResultsFragment = getSupportFragmentManager().findFragmentByTag("SearchResultsFragment");
        // Results arrive through asynchronous callbacks, so the activity may already be finishing.
        // In that case no fragment transaction is made.
        if(!isFinishing()) {
            if(searchResultsFragment == null) {
                searchResultsFragment = SearchResultsFragment.newInstance(text, programDetailsList, programImageUrls);
                // The fragment is added by tag only, with no container view id, and the tag is how
                // the next search finds it. commitAllowingStateLoss lets the commit go through
                // even if the callback arrives after the activity's state was saved.
                ft.add(searchResultsFragment, "SearchResultsFragment").commitAllowingStateLoss();
            } else {
                // The previous results fragment is detached in its own transaction, and a new
                // instance with the new arguments is added under the same tag, so each search
                // shows a fresh fragment instead of updating the old one.
                searchResultsFragment.getFragmentManager().beginTransaction().detach(searchResultsFragment).commitAllowingStateLoss();
                searchResultsFragment = SearchResultsFragment.newInstance(text, programDetailsList, programImageUrls);
                ft.add(searchResultsFragment, "SearchResultsFragment").commitAllowingStateLoss();
            }
        } else {
            Log.d(TAG, "SearchActivity finished before loading the results");
        }
    }

    /**
     * Hides the soft keyboard if a view currently has focus
     */
    private void hideKeyboard() {
        // The focused view supplies the window token that the input method manager needs; with no
        // focus there is nothing to hide.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Always leaves the touch event unconsumed.
     *
     * @param view The View the touch event has been dispatched to.
     * @param motionEvent The MotionEvent object containing full information about
     *        the event.
     * @return always false
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false lets touches go on to the views' own handlers, such as the clear-icon
        // listener on the search field.
        return false;
    }
}
