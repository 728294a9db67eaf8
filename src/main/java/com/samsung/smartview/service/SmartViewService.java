/*
 * Runs the connection to a TV as an Android bound service. Each onStartCommand builds a socket
 * client for the TV address held by SmartViewShare, secured with pairing data when the session
 * asks for it. It wires that client, two plugins, an AppCache, a Handler and the shared HTTP
 * client into a fresh RestEmpService, replacing any earlier one, and initializes it on a
 * background StartTask. Clients bind through MyBinder to reach this object, then subscribe
 * listeners or take the EventSender. onDestroy shuts the service down and clears every field.
 */
package com.samsung.smartview.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.remotecontrol.IRemoteEventListener;
import com.samsung.smartview.service.common.AppCache;
import com.samsung.smartview.service.common.EventSender;
import com.samsung.smartview.service.emp.impl.common.RestEmpService;
import com.samsung.smartview.service.emp.impl.plugin.nnavi.NNaviOperation;
import com.samsung.smartview.service.emp.impl.plugin.nnavi.NNaviPlugin;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.RemoteControlPlugin;
import com.samsung.smartview.service.emp.spi.secure.PairingSecureContext;
import com.samsung.smartview.service.emp.spi.socket.client.WebSocketClient;
import com.samsung.smartview.service.emp.spi.socket.client.WebSocketClientImpl;
import com.samsung.smartview.service.pairing.PairingInfo;
import com.samsung.smartview.service.pairing.PairingService;
import com.samsung.smartview.websocket.io.spi.SocketIo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import org.apache.http.client.HttpClient;

public class SmartViewService extends Service {

    /**
     * String.format in onStartCommand puts the TV's IP address in place of %1$s.
     */
    private static final String WEB_SOCKET_URL_PATTERN = "http://%1$s:8000/com.samsung.companion";

    private static final String CLASS_NAME = SmartViewService.class.getSimpleName();

    private static final Logger logger = Logger.getLogger(SmartViewService.class.getName());

    /**
     * This task runs RestEmpService.init for the latest start, and is cancelled when a newer start
     * or onDestroy replaces it.
     */
    private AsyncTask mStartTask;

    private IBinder mBinder;

    /**
     * This is null until the first onStartCommand and again after onDestroy; each start replaces
     * it with a new instance.
     */
    private RestEmpService mRestEmpService;

    private SmartViewService mService;

    @Override
    public void onCreate() {

        logger.entering(CLASS_NAME, "onCreate");

        super.onCreate();

        mService = this;

        mBinder = new MyBinder();

        logger.exiting(CLASS_NAME, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        logger.entering(CLASS_NAME, "onStartCommand");

        WebSocketClient webSocketClient;

        try {
            // A malformed URL, for example from a bad IP string, returns before the teardown
            // below, so an earlier connection stays in place.
            SocketIo mSocketIo = new SocketIo(new URL(String.format(WEB_SOCKET_URL_PATTERN,
                    SmartViewShare.getInstance().getTvInfo().m_szIP)));
            PairingInfo pairingInfo = SmartViewShare.getInstance().getPairingInfo();
            // Secure mode attaches a PairingSecureContext built from the stored pairing info and
            // the pairing service's secure API; with no pairing info or a non-secure session the
            // socket gets none.
            if (pairingInfo != null && pairingInfo.getSessionInfo().isSecureMode()) {
                PairingService pairingService = SmartViewShare.getInstance().getCompanionPairingService();
                mSocketIo.setSecureContext(new PairingSecureContext(pairingInfo, pairingService.getSecurePairingApi()));
            }
            webSocketClient = new WebSocketClientImpl(mSocketIo);
        } catch (MalformedURLException e) {
            e.getMessage();
            logger.exiting(CLASS_NAME, "onStartCommand");
            return START_NOT_STICKY;
        }

        RemoteControlPlugin remoteControlPlugin = new RemoteControlPlugin();
        NNaviPlugin nNaviPlugin = new NNaviPlugin();
        HttpClient httpClient = SmartViewShare.getInstance().getHttpClient();

        // The previous task and service are torn down first so their executor and socket do not
        // linger; shutdown also clears the old listeners, which callers must subscribe again.
        if (mStartTask != null) {
            mStartTask.cancel(true);
        }
        if (mRestEmpService != null) {
            mRestEmpService.shutdown();
        }

        mRestEmpService = new RestEmpService();
        mRestEmpService.setAppCache(new AppCache());
        mRestEmpService.setWebSocketClient(webSocketClient);
        // The Handler is created on the thread running onStartCommand, which is the main thread
        // for a Service, so listener callbacks posted through it run there.
        mRestEmpService.setHandler(new Handler());
        mRestEmpService.setHttpClient(httpClient);
        // Plugins must be added before init runs in StartTask, because init copies the plugins
        // present at that moment into the socket message handler.
        mRestEmpService.addPlugin(remoteControlPlugin).addPlugin(nNaviPlugin);

        mStartTask = new StartTask().execute();

        logger.exiting(CLASS_NAME, "onStartCommand");

        return START_NOT_STICKY;
    }

    public class MyBinder extends Binder {
        public SmartViewService getService() {
            logger.entering("MyBinder", "getService");
            logger.exiting("MyBinder", "getService");
            return mService;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        logger.entering(CLASS_NAME, "onBind");

        logger.exiting(CLASS_NAME, "onBind");
        return mBinder;
    }

    /**
     * This returns null before the first start and after onDestroy.
     */
    public EventSender getRestEmpService() {

        logger.entering(CLASS_NAME, "getRestEmpService");

        logger.exiting(CLASS_NAME, "getRestEmpService");

        return mRestEmpService;
    }

    /**
     * A listener passed before the first start is dropped, and one added to a replaced instance is
     * lost when that instance shuts down.
     */
    public void subscribeListener(IRemoteEventListener listener) {

        logger.entering(CLASS_NAME, "subscribeListener");

        if (mRestEmpService != null) {
            logger.fine("subscribeListener : mRestEmpService");
            mRestEmpService.subscribeListener(listener);
        }

        logger.exiting(CLASS_NAME, "subscribeListener");
    }

    public void unSubscribeListener(IRemoteEventListener listener) {

        logger.entering(CLASS_NAME, "unSubscribeListener");

        if (mRestEmpService != null) {
            logger.fine("unSubscribeListener : mRestEmpService");
            mRestEmpService.unSubscribeListener(listener);
        }

        logger.exiting(CLASS_NAME, "unSubscribeListener");
    }

    @Override
    public void onDestroy() {

        logger.entering(CLASS_NAME, "onDestroy");

        super.onDestroy();

        if ((mStartTask != null) && (mStartTask.getStatus() == AsyncTask.Status.RUNNING)) {
            mStartTask.cancel(true);
        }

        if (mRestEmpService != null) {
            mRestEmpService.shutdown();
        }

        mStartTask = null;
        mBinder = null;
        mRestEmpService = null;
        mService = null;

        logger.exiting(CLASS_NAME, "onDestroy");
    }

    private class StartTask extends AsyncTask<Void, Void, Boolean> {

        private final String CLASS_NAME = StartTask.class.getSimpleName();

        private final Logger logger = Logger.getLogger(StartTask.class.getName());

        /**
         * This is captured when the task is constructed, just after the setup above, so a later
         * start that replaces mRestEmpService does not redirect this task.
         */
        private final RestEmpService mTaskService = mRestEmpService;

        @Override
        protected Boolean doInBackground(Void... params) {

            logger.fine(CLASS_NAME + " doInBackground ENTRY");

            // Any exception from init, including one from the blocking socket start, is printed
            // and reported as false.
            Boolean toReturn = false;

            try {
                toReturn = mTaskService.init();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return toReturn;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            super.onPostExecute(aBoolean);

            logger.entering(CLASS_NAME, "onPostExecute");

            // This runs on the main thread. After a successful init it asks the TV for its device
            // UID, and CommonResponseHandler.handleNNaviOperation passes the reply to
            // RemoteControlPlugin; on false nothing more is tried.
            if (aBoolean) {

                logger.fine("onPostExecute : aBoolean");

                mTaskService.send(NNaviOperation.GET_DEVICE_UID.onEvent());
            }

            logger.exiting(CLASS_NAME, "onPostExecute");
        }
    }
}
