package com.samsung.multiscreen.msf20;

import android.view.View;

import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;

import java.util.concurrent.Callable;

import standin.Host;
import standin.Phone;
import standin.tv.Record;
import standin.tv.StandInTvs;
import standin.tv.TvSettings;
import standin.web.Web;

/**
 * The start of the tests of the connected app's jobs: the stand-in TVs and web servers up, the app launched and
 * connected, as its user connects it, to a stand-in TV.
 */
public final class TvSession {

    private TvSession() {
    }

    /** The phone on Wi-Fi with its own settings, the stand-in TVs and web servers up, nothing recorded yet. */
    public static void start() throws Exception {
        Host.connectWifi();
        Host.setUpPhone();
        StandInTvs.start();
        Web.start();
        Record.clear();
    }

    /**
     * Launches the app (after {@link #start()}; a test that has launched it already goes on from its screen) and
     * connects it to the stand-in TV of this name from the device list; returns the home screen, its tip closed.
     */
    public static MainActivity connect(final String tvName) throws Exception {
        if (Phone.front() == null) {
            start();
            Phone.launch();
        }
        final MainActivity main = (MainActivity) Phone.settle();
        Phone.await(tvName + " in the device list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Phone.find(tvName) != null;
            }
        });
        Phone.tap(tvName);
        Phone.await(tvName + " connected and its apps shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DeviceManager.getInstance().isConnected() && Phone.find("tab_layout") != null;
            }
        });
        Phone.settle();
        if (Phone.find("OK") != null) {
            Phone.tap("OK");
        }
        return main;
    }

    /**
     * Taps a content tile of the TV's apps by its title once its picture shows: the picture, which the TV sends
     * after the grid, is what takes the touch.
     */
    public static void tapTile(final String title) {
        Phone.await("the picture of " + title, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View shown = Phone.find(title);
                return shown != null
                        && ((View) shown.getParent()).findViewById(R.id.iv_eden_content).getHeight() > 0;
            }
        });
        Phone.tap(title);
    }

    /** The address of the stand-in TV of this name. */
    public static String ip(String tvName) {
        for (TvSettings.Tv tv : TvSettings.load()) {
            if (tv.name.equals(tvName)) {
                return tv.ip;
            }
        }
        throw new IllegalArgumentException(tvName);
    }
}
