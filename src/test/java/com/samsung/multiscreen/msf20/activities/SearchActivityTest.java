package com.samsung.multiscreen.msf20.activities;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.TvSession;
import com.samsung.multiscreen.msf20.fragments.SearchResultsFragment;
import com.samsung.multiscreen.msf20.fragments.SearchSelectedResultFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import standin.Phone;
import standin.tv.Record;
import standin.tv.StandInTvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The TV content search: it searches the program-search server with the TV's search information, shows the
 * results, a result's details and "no results", launches a provider's content on the TV, and keeps the recent
 * searches until they are cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchActivityTest {

    private static final String TV = "Living Room TV";
    private static final String SEARCH = "program-details.example";

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void aSearchShowsItsResultsAndLaunchesAProvidersContentOnTheTv() throws Exception {
        TvSession.connect(TV);
        Phone.tap("fab_search");
        Phone.settle();
        assertEquals(SearchActivity.class, Phone.front().getClass());

        Phone.type("search_edit_text", "harbour");
        awaitShown("Harbour Lights");
        assertNotNull(find(SEARCH, "/searchall/service/v3/search?"));
        assertNotNull(find(SEARCH, "/eden/service/v1/program/P1001"));
        Phone.tap("Harbour Lights");
        awaitShown("Drama, Romance | 90min | 2015");
        // Details the system brings back in a new process, after it ended the app in the background, show the
        // same program.
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
        search.get().getSupportFragmentManager().beginTransaction().add(SearchSelectedResultFragment.newInstance(
                SearchResultsFragment.searchString, SearchResultsFragment.programDetailsList.get(0),
                SearchResultsFragment.programImageUrls.get(0)), "SearchSelectedResultFragment").commitNow();
        Bundle state = new Bundle();
        search.pause().saveInstanceState(state).stop().destroy();
        for (String name : new String[] {"text", "programImageUrl", "programDetails"}) {
            ReflectionHelpers.setStaticField(SearchSelectedResultFragment.class, name, null);
        }
        search = Robolectric.buildActivity(SearchActivity.class).setup(state);
        TextView info = (TextView) search.get().getSupportFragmentManager()
                .findFragmentByTag("SearchSelectedResultFragment").getView()
                .findViewById(R.id.search_result_single_content_info);
        assertEquals("Drama, Romance | 90min | 2015", info.getText().toString());
        search.pause().stop().destroy();
        Phone.tap("search_provider_description");
        Phone.await("the provider's content launched on the TV", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Record.Entry launch = find(TvSession.ip(TV), "{");
                return launch != null && launch.what.contains("movie:harbour-lights")
                        && launch.what.contains("\"isSearch\":\"true\"");
            }
        });

        Phone.back();
        Phone.type("search_results_edit_text", "nothing like it");
        awaitShown("No results");

        Phone.tap("search_cancel");
        Phone.settle();
        // What was launched on the TV is worked with the remote, which came up on the home screen.
        assertNotNull(Phone.find("rc_mute"));
        Phone.back();
        Phone.settle();
        Phone.tap("fab_search");
        Phone.settle();
        ListView recent = (ListView) Phone.front().findViewById(R.id.recent_search_list_view);
        assertEquals(2, recent.getCount());
        assertEquals("nothing like it", recent.getItemAtPosition(0));
        Phone.tap("Clear");
        assertEquals(0, recent.getCount());

        // Without the TV's search information it searches nowhere and says so.
        SmartViewApplication.getInstance().setSearchInfo(null);
        int requests = Record.of(SEARCH).size();
        Phone.type("search_edit_text", "harbour");
        awaitShown("No results");
        assertEquals(requests, Record.of(SEARCH).size());
    }

    private static void awaitShown(final String text) {
        Phone.await(text + " shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Phone.find(text) != null;
            }
        });
    }

    /** The first request or message this host received whose kind is a launch, or whose text starts so. */
    private static Record.Entry find(String host, String start) {
        for (Record.Entry entry : Record.of(host)) {
            if (entry.what.startsWith(start) && (start.startsWith("/") || entry.kind.equals("launch"))) {
                return entry;
            }
        }
        return null;
    }
}
