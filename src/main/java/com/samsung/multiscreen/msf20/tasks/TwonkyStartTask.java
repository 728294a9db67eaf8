/*
 * Waits in the background until the shared TwonkyService reports ready, then hands it the TVINFO
 * held by the device's DMR provider service and applies the Twonky options. The constructor takes
 * the service from the SmartViewShare singleton, so that singleton must be set up before the task
 * is built. doInBackground returns true once both calls finish and false when any exception is
 * thrown along the way.
 */
package com.samsung.multiscreen.msf20.tasks;

import android.os.AsyncTask;

import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.concurrent.TimeUnit;

public class TwonkyStartTask extends AsyncTask<Void, Void, Boolean> {

    private static final int TWONKY_WAIT_TIME = 100;
    Device device;

    private TwonkyService twonkyController ;
    public TwonkyStartTask(Device device) {
        super();
        this.device = device;
        this.twonkyController = SmartViewShare.getInstance().getTwonkyService();
    }

    protected Boolean doInBackground(final Void... args) {
        try {

            // Polls every 100 ms with no upper bound; an interrupt only prints a stack trace and
            // polling continues.
            while (!twonkyController.isReady()) {
                try {
                    TimeUnit.MILLISECONDS.sleep(TWONKY_WAIT_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // A service object of another type makes this cast throw, which the catch below turns
            // into a false result.
            TVINFO tvInfo =
                    (TVINFO) this.device.getDeviceInfo(DMRProvider.class).getDeviceService().getService();

            this.twonkyController.setDevice(tvInfo);
            this.twonkyController.setTwonkyOption();
            return true;
        } catch (final Exception e) {
            e.printStackTrace();
            onFail(e.getMessage(), e);
        }
        return false;
    }

    @Override
    protected void onPostExecute(final Boolean aBoolean) {
        super.onPostExecute(aBoolean);

    }

    private void onFail(String message, Throwable e){

    }
}
