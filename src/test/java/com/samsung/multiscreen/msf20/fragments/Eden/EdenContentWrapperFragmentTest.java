package com.samsung.multiscreen.msf20.fragments.Eden;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.TvSession;
import com.samsung.multiscreen.msf20.adapters.eden.EdenMyAppsRecyclerViewAdapter;
import com.samsung.multiscreen.msf20.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import standin.Phone;
import standin.tv.Record;
import standin.tv.RemoteChannel;
import standin.tv.StandInTvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The TV's apps: once connected, the grid shows the stand-in TV's launcher apps with their content rows, its
 * installed apps and its locked app; a tile and an app launch on the TV and bring up the remote; the TV's update
 * refreshes the grid (the coach shown with the first grid only).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EdenContentWrapperFragmentTest {

    private static final String TV = "Living Room TV";

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void theGridShowsTheTvsAppsAndLaunchesWhatIsTapped() throws Exception {
        final MainActivity main = TvSession.connect(TV);
        final String ip = TvSession.ip(TV);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        // Movies, News, Games, Kids, Browser, Apps, then the phone's photos, videos and music.
        assertEquals(9, tabs.getTabCount());

        TvSession.tapTile("The Long Road");
        awaitRecord(ip, "launch", "movie:long-road-3");
        assertTrue(main.findViewById(R.id.remote_fragment).isShown());
        Phone.back();
        Phone.settle();

        final ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        for (int i = 0; i < 3; i++) {
            Phone.swipe("view_pager", -0.8f);
            Phone.settle();
        }
        assertEquals(3, pager.getCurrentItem());
        assertTrue(Phone.find("Locked") != null);
        Phone.tap("Open on TV");
        awaitRecord(ip, "launch", "standin.kids");
        Phone.back();
        Phone.settle();

        Phone.swipe("view_pager", -0.8f);
        Phone.swipe("view_pager", -0.8f);
        Phone.settle();
        assertEquals(5, pager.getCurrentItem());
        RecyclerView installed = installedApps(pager);
        // Three spacers, the title and two blanks, the four installed apps, two blanks and the footer.
        assertEquals(13, installed.getAdapter().getItemCount());
        installed.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.iv_eden_content).performClick();
        awaitRecord(ip, "launch", "standin.music");

        RemoteChannel.appsUpdated(ip, "all");
        Phone.await("the grid asked for again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(ip, "ed.edenApp.get") == 2;
            }
        });
        Phone.settle();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        // The coach came with the first grid only.
        assertNull(Phone.find("Don't show again"));
    }

    private static void awaitRecord(final String ip, final String kind, final String part) {
        Phone.await(kind + " " + part + " on the TV", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Record.Entry entry : Record.of(ip)) {
                    if (entry.kind.equals(kind) && entry.what.contains(part)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private static RecyclerView installedApps(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView
                    && ((RecyclerView) child).getAdapter() instanceof EdenMyAppsRecyclerViewAdapter) {
                return (RecyclerView) child;
            }
            RecyclerView found = child instanceof ViewGroup ? installedApps((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int count(String ip, String kind) {
        int n = 0;
        for (Record.Entry entry : Record.of(ip)) {
            n += entry.kind.equals(kind) ? 1 : 0;
        }
        return n;
    }
}
