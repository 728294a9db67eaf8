/*
 * Drives the whole app through the Phone and TvSession helpers, then checks two logs: the
 * analytics hits recorded under Tracker.RECORD and the entries recorded for EventLog.HOST. Before
 * each test a TV session starts, and after it every StandInTvs TV stops, so no TV outlives its
 * test. The test launches the phone, waits for the two focus hits, picks the TV and confirms, taps
 * a tile, and then waits for the two launch hits and for two event-log records. It reads the first
 * record as the request line and parses the second as a JSON body.
 */
package com.samsung.multiscreen.msf20.analytics;

import com.google.android.gms.analytics.Tracker;
import com.samsung.multiscreen.msf20.TvSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import standin.Phone;
import standin.tv.Record;
import standin.tv.StandInTvs;
import standin.web.EventLog;

import static org.junit.Assert.assertEquals;

/**
 * Analytics: the app's focus and launch events reach the analytics service (its stand-in records the hits), and
 * the launch of content on the TV is logged at the event log server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AnalyticsManagerTest {

    @Before
    public void setUp() throws Exception {
        TvSession.start();
    }

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void theAppsEventsReachTheAnalyticsAndAContentLaunchIsLoggedAtTheEventServer() throws Exception {
        Phone.launch();
        Phone.settle();
        // awaitHit scans the whole record on every poll, so these two waits prove that both focus
        // hits exist, not which came first.
        awaitHit("ea=APP_LOST_FOCUS, ec=App, el=&Timestamp=");
        awaitHit("ea=APP_IN_FOCUS, ec=App, el=&Timestamp=");

        Phone.tap("Living Room TV");
        Phone.settle();
        Phone.tap("OK");
        Phone.settle();
        TvSession.tapTile("The Long Road");
        awaitHit("ea=TV_CONTENT_LAUNCH, ec=Eden, el=AppName=Movies&Title=The Long Road&Timestamp=");
        awaitHit("ea=TV_APP_LAUNCH, ec=Eden, el=AppName=Movies&Timestamp=");
        // The wait ends only at exactly two entries for the event host; a third entry would keep
        // it polling.
        Phone.await("the launch at the event log server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Record.of(EventLog.HOST).size() == 2;
            }
        });
        Record.Entry posted = Record.of(EventLog.HOST).get(0);
        // kind and what are joined with a space, so an entry of kind "POST" with what "/log_event"
        // gives "POST /log_event".
        assertEquals("POST /log_event", posted.kind + " " + posted.what);
        // The second entry's what is the posted body, parsed as JSON to check each field.
        JSONObject event = new JSONObject(Record.of(EventLog.HOST).get(1).what);
        assertEquals("launch", event.getString("event"));
        assertEquals("standin.movies", event.getString("appId"));
        assertEquals("Movies", event.getString("appName"));
        assertEquals("movie:long-road-3", event.getString("metaTag"));
        assertEquals("The Long Road", event.getString("contentTitle"));
    }

    /**
     * A hit matches by substring. Because every expected fragment stops at "Timestamp=", the
     * timestamp's value is never compared.
     */
    private static void awaitHit(final String hit) {
        Phone.await(hit + " at the analytics", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Record.Entry entry : Record.of(Tracker.RECORD)) {
                    // An entry counts only if its kind is "hit", its text starts with the tracker
                    // prefix and an opening brace, and it contains the fragment anywhere after
                    // that.
                    if ("hit".equals(entry.kind) && entry.what.startsWith("UA-00000000-0 {") && entry.what.contains(hit)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
