package com.samsung.multiscreen.msf20;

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

    /** Launches the app and connects it to the stand-in TV of this name; returns the home screen. */
    public static MainActivity connect(final String tvName) throws Exception {
        Host.connectWifi();
        Host.setUpPhone();
        StandInTvs.start();
        Web.start();
        Record.clear();
        Phone.launch();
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
        return main;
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
