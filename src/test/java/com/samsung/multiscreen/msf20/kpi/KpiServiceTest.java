package com.samsung.multiscreen.msf20.kpi;

import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.TvSession;
import com.samsung.multiscreen.msf20.preferences.CompanionSharedPreferences;
import com.samsung.multiscreen.msf20.preferences.PreferencesParamNames;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import standin.Phone;
import standin.tv.Record;
import standin.tv.StandInTvs;
import standin.web.LogPolicy;
import standin.web.UsageLog;

import static org.junit.Assert.assertEquals;

/**
 * Usage logs: at the first screen the app fetches its log policy and sends the events it allows (focus, the
 * launch of content on the connected TV) to the log server the policy names; the policy is fetched again only
 * once it has expired.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KpiServiceTest {

    @Before
    public void setUp() throws Exception {
        TvSession.start();
        // The tests of this class share the app's statics (its preferences): each starts with no policy stored.
        CompanionSharedPreferences.getInstance(RuntimeEnvironment.getApplication())
                .putString(PreferencesParamNames.KPI_SERVICE_EXPIRE, "");
    }

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void theAppFetchesItsLogPolicyAndItsFocusAndContentLaunchEventsReachTheLogServer() {
        Phone.launch();
        Phone.settle();
        assertEquals(1, Record.of(LogPolicy.HOST).size());
        awaitLogged("APP_LOST_FOCUS");
        awaitLogged("APP_IN_FOCUS");

        Phone.tap("Living Room TV");
        Phone.settle();
        Phone.tap("OK");
        Phone.settle();
        TvSession.tapTile("The Long Road");
        awaitLogged("TV_CONTENT_LAUNCH");
    }

    @Test
    public void thePolicyIsFetchedAgainOnlyOnceItHasExpired() {
        KpiService kpiService = KpiService.getInstance();
        kpiService.init(RuntimeEnvironment.getApplication(), "edenmobile");
        CompanionSharedPreferences preferences = SmartViewApplication.getInstance().getSharedPreferences();

        preferences.putString(PreferencesParamNames.KPI_SERVICE_EXPIRE, expiry(60 * 60 * 1000));
        kpiService.initConfigurationFile();
        assertEquals(0, Record.of(LogPolicy.HOST).size());

        preferences.putString(PreferencesParamNames.KPI_SERVICE_EXPIRE, expiry(-60 * 1000));
        kpiService.initConfigurationFile();
        assertEquals(1, Record.of(LogPolicy.HOST).size());

        // The fetched policy's expiry is kept: it holds for now.
        kpiService.initConfigurationFile();
        assertEquals(1, Record.of(LogPolicy.HOST).size());
    }

    private static String expiry(long fromNowMs) {
        return new SimpleDateFormat(SmartViewConstants.KPI_DATE_TIME_FORMAT)
                .format(new Date(System.currentTimeMillis() + fromNowMs));
    }

    private static void awaitLogged(final String event) {
        Phone.await(event + " at the log server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Record.Entry entry : Record.of(UsageLog.HOST)) {
                    if ("log".equals(entry.kind) && entry.what.startsWith("S=edenmobile&")
                            && entry.what.contains("&e=" + event + "&")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
