package com.samsung.multiscreen.msf20.activities;

import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;

import java.util.concurrent.Callable;

import standin.Host;
import standin.Phone;
import standin.tv.Record;
import standin.tv.StandInTvs;
import standin.web.Web;

/**
 * The start as the media tests need it: the phone on Wi-Fi with its media (from the test's own {@link MediaFolder}),
 * the stand-in TVs up, and the app connected to one of them by the user's tap, its tip closed.
 */
public final class ConnectedPhone {

    private ConnectedPhone() {
    }

    public static void connectTo(final String tvName) throws Exception {
        Host.connectWifi();
        Host.switchBluetoothOn();
        Host.setUpPhone();
        Host.setUpMedia();
        StandInTvs.start();
        Web.start();
        Record.clear();
        Phone.launch();
        Phone.settle();
        Phone.await(tvName + " in the device list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Phone.find(tvName) != null;
            }
        });
        Phone.tap(tvName);
        Phone.await(tvName + " connected", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DeviceManager.getInstance().isConnected();
            }
        });
        Phone.settle();
        if (Phone.find("OK") != null) {
            Phone.tap("OK");
        }
    }
}
