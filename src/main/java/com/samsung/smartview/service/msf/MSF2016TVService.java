/*
 * Connects a multiscreen RemoteControl session to the app: it forwards keys, text and mouse input
 * to the TV, and turns the TV's callbacks into RemoteEvents posted through a Handler to the
 * subscribed listeners. setAppCache must be called before onSuccess or any callback, since both
 * write keyboard and readiness state into that cache. onSuccess takes the controller's
 * RemoteControl, starts a one-thread executor for mouse input and reads the current touch and IME
 * state; resetChannel or shutDown tears this down again. Password text is sent as an HTTPS POST
 * instead of through RemoteControl.
 */
package com.samsung.smartview.service.msf;

import android.os.Handler;
import android.util.Base64;

import com.pv.util.Log;
import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.RemoteControl;
import com.samsung.multiscreen.Result;
import com.samsung.smartview.MultiScreenController;
import com.samsung.smartview.remotecontrol.IRemoteEventListener;
import com.samsung.smartview.remotecontrol.RemoteEvents;
import com.samsung.smartview.service.common.AppCache;
import com.samsung.smartview.service.common.Event;
import com.samsung.smartview.service.common.EventSender;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.RemoteControlOperation;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.RemoteControlPNames;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class MSF2016TVService implements EventSender {

    private static final String CLASS_NAME = MSF2016TVService.class.getSimpleName();

    private static final Logger logger = Logger.getLogger(MSF2016TVService.class.getName());

    private static final String HTTP_POST = "POST";

    private static final String REMOTECONTROL_IME = "/remoteControl/imeInput/";

    /**
     * Copy-on-write set: listeners may subscribe or unsubscribe from any thread while events are
     * delivered, and adding the same listener twice keeps one entry.
     */
    private final Collection<IRemoteEventListener> listeners = new CopyOnWriteArraySet<IRemoteEventListener>();

    /**
     * Set at connect time by checkTouchAndImeStatus and later by onTouchEnabled; getTouchEnabled
     * only reads it.
     */
    private boolean mTouchEnabled;

    /**
     * Null until onSuccess and set back to null by resetChannel; send and the mouse tasks check
     * for null before using it.
     */
    private RemoteControl mRemoteControl;

    private Handler mHandler;

    /**
     * Created in onSuccess and shut down in resetChannel; having one thread keeps mouse moves and
     * clicks in the order they were submitted.
     */
    private ExecutorService executorService;

    private AppCache mAppCache;

    /**
     * Chooses how send delivers SEND_KEY_STRING text: Default goes through sendInputString,
     * Password goes through the HTTPS post, and any other type sends nothing.
     */
    private RemoteControl.InputType keyBoardInputType;

    /**
     * Static, so it is shared by all instances and replaced on each construction; it stays at its
     * previous value, null the first time, if TLS setup throws.
     */
    private static volatile SSLSocketFactory sTrustAllSocketFactory;

    private RemoteControl.OnRemoteControlListener onRemoteControlListener = new RemoteControl.OnRemoteControlListener() {

        @Override
        public void onKeyboardShow(RemoteControl.InputType type, int bytes) {
            logger.entering(CLASS_NAME, "onKeyboardShow");
            // Stored so that a later send of key text takes the path that matches the keyboard the
            // TV just opened.
            keyBoardInputType = type;
            RemoteEvents appEvent = RemoteEvents.SHOW_KEYBOARD;
            // Only the show event carries an input type to listeners; every other event passes
            // null.
            mHandler.post(new EventAppCallbackRunnable(appEvent, type));
            mAppCache.getCachedKeyBoardParams().setKeyBoardDisplayed(true);
            logger.exiting(CLASS_NAME, "onKeyboardShow");
        }

        @Override
        public void onKeyboardHide() {
            logger.entering(CLASS_NAME, "onKeyboardHide");
            RemoteEvents appEvent = RemoteEvents.HIDE_KEYBOARD;
            mAppCache.getCachedKeyBoardParams().setKeyBoardDisplayed(false);
            mHandler.post(new EventAppCallbackRunnable(appEvent, null));
        }

        @Override
        public void onTextInputInitiated() {
        }

        @Override
        public void onKeyboardSync(String text, int bytes) {
            logger.entering(CLASS_NAME, "onKeyboardSync, text " + text);
            RemoteEvents appEvent = RemoteEvents.SYNC_KEYBOARD;
            mAppCache.getCachedKeyBoardParams().setKeyString(text);
            mHandler.post(new EventAppCallbackRunnable(appEvent, null));
        }

        @Override
        public void onTouchEnabled(boolean touchEnabled) {
            logger.entering(CLASS_NAME, "onTouchEnabled mTouchEnabled: " + touchEnabled);
            mTouchEnabled = touchEnabled;
            logger.exiting(CLASS_NAME, "onTouchEnabled");
        }

        @Override
        public void onVoiceAppChange(int status) {
            // VOICE_HIDE is the default, so a status outside 0 to 3 (for example 7) matches no
            // case and still posts VOICE_HIDE.
            RemoteEvents appEvent = RemoteEvents.VOICE_HIDE;
            switch (status) {
                case 0: { logger.fine("Hide");
                    appEvent = RemoteEvents.VOICE_HIDE; break; }
                case 1: { logger.fine("Recording");
                    appEvent = RemoteEvents.VOICE_RECORDING; break; }
                case 2: { logger.fine("Processing");
                    appEvent = RemoteEvents.VOICE_PROCESSING; break; }
                case 3: { logger.fine("Inactive/Standby");
                    appEvent = RemoteEvents.VOICE_INACTIVE; break; }
            }
            mHandler.post(new EventAppCallbackRunnable(appEvent, null));
        }

        @Override
        public void onReady(boolean status) {
            logger.entering(CLASS_NAME, "onReady status: " + status);
            RemoteEvents appEvent = RemoteEvents.REMOTE_READY;
            // The ready flag goes into the shared cache, which is also passed to each listener
            // together with the event.
            mAppCache.setRemoteReady(status);
            mHandler.post(new EventAppCallbackRunnable(appEvent, null));
            logger.exiting(CLASS_NAME, "onReady");
        }

    };

    public MSF2016TVService() {
        logger.entering(CLASS_NAME, "MSF2016TVService");
        mTouchEnabled = false;
        mRemoteControl = null;
        // A Handler made this way binds to the Looper of the constructing thread, so the
        // constructor must run on a thread that has one, and events are delivered on that thread.
        mHandler = new Handler();
        keyBoardInputType = RemoteControl.InputType.Default;
        // Runs on every construction, rebuilding the shared socket factory that sendPasswordString
        // uses.
        trustAllHosts();
        logger.exiting(CLASS_NAME, "MSF2016TVService");
    }

    private static void trustAllHosts() {
        TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType)
                    throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType)
                    throws CertificateException {
            }
        } };

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            sTrustAllSocketFactory = sc.getSocketFactory();
        } catch (Exception e) {
            // On failure the exception is only printed, and the factory keeps its earlier value.
            e.printStackTrace();
        }
    }

    public void resetChannel(Result<Client> callback) {
        // Does nothing when no RemoteControl is held, so it is safe to call more than once.
        if (mRemoteControl != null) {
            if (executorService != null) {
                // shutdown lets mouse tasks already queued finish but refuses new ones; those
                // tasks read mRemoteControl when they run and skip the call once it is null.
                executorService.shutdown();
            }
            // The listener is detached first, so callbacks during or after the disconnect no
            // longer reach this service.
            mRemoteControl.setOnRemoteControlListener(null);
            mRemoteControl.removeAllListeners();
            if (mRemoteControl.isConnected()) {
                // The callback is invoked only when a connection exists; otherwise it is never
                // called.
                mRemoteControl.disconnect(callback);
            }
            mRemoteControl = null;
        }
    }

    public void shutDown() {
        logger.entering(CLASS_NAME, "shutDown");
        // Listeners are cleared first, so events still waiting on the Handler find no one to
        // deliver to.
        listeners.clear();
        resetChannel(new Result<Client>() {

            @Override
            public void onSuccess(Client client) {
                logger.info("Channel.disconnect() Success: " + client.toString());
            }

            @Override
            public void onError(com.samsung.multiscreen.Error error) {
                logger.warning("Channel.disconnect() Error: " + error.toString());
            }
        });
        logger.exiting(CLASS_NAME, "shutDown");
    }

    @Override
    public boolean getTouchEnabled() {
        logger.entering(CLASS_NAME, "getTouchEnabled mTouchEnabled: " + mTouchEnabled);
        logger.exiting(CLASS_NAME, "getTouchEnabled");
        return mTouchEnabled;
    }

    public RemoteControl.OnRemoteControlListener getOnRemoteControlListener() {
        logger.entering(CLASS_NAME, "getOnRemoteControlListener");
        logger.exiting(CLASS_NAME, "getOnRemoteControlListener");
        return onRemoteControlListener;
    }

    public void onSuccess() {
        logger.entering(CLASS_NAME, "onSuccess");
        // getRemoteControl must return non-null here, since checkTouchAndImeStatus calls it
        // straight away.
        mRemoteControl = MultiScreenController.getInstance().getRemoteControl();
        executorService = Executors.newFixedThreadPool(1);
        checkTouchAndImeStatus();
        logger.exiting(CLASS_NAME, "onSuccess");
    }

    private void checkTouchAndImeStatus() {
        logger.entering(CLASS_NAME, "checkTouchAndImeStatus");
        // Seeds touch, keyboard and IME text state from the TV at connect time; the callbacks keep
        // it current afterwards.
        mTouchEnabled = mRemoteControl.isTouchEnabled();
        logger.fine("mTouchEnabled " + mTouchEnabled);
        if (mRemoteControl.isIMEActive()) {
            logger.fine("isIMEActive true");
            mAppCache.getCachedKeyBoardParams().setKeyBoardDisplayed(true);
            keyBoardInputType = mRemoteControl.getIMEInputType();
            String text = mRemoteControl.getIMEText();
            mAppCache.getCachedKeyBoardParams().setKeyString(text);
            logger.fine("keyBoardInputType " + keyBoardInputType);
            logger.fine("IME text " + text);
        } else {
            logger.fine("isIMEActive false");
            mAppCache.getCachedKeyBoardParams().setKeyBoardDisplayed(false);
        }
        logger.exiting(CLASS_NAME, "checkTouchAndImeStatus");
    }

    /**
     * Only logs the connect error; no state is changed and no event is posted.
     */
    public void onError(com.samsung.multiscreen.Error error) {
        logger.entering(CLASS_NAME, "onError");
        if (error == null) {
            logger.warning("RemoteControl.connect::onError --> error null");
        } else {
            logger.warning("Connect Error: " + error.toString());
        }
        logger.exiting(CLASS_NAME, "onError");
    }

    public void setAppCache(AppCache appCache) {
        logger.entering(CLASS_NAME, "setAppCache");
        mAppCache = appCache;
        logger.exiting(CLASS_NAME, "setAppCache");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendMouseMove(final int x, final int y) {
        // Calls made before onSuccess or after resetChannel are dropped silently; otherwise the
        // move runs asynchronously on the single executor thread.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.execute(new Runnable() {

                public void run() {
                    logger.entering(CLASS_NAME, "sendMouseMove");
                    // The field is read once into a local, so a resetChannel running between the
                    // null check and the call cannot cause a NullPointerException.
                    RemoteControl remoteControl = mRemoteControl;
                    if (remoteControl != null) {
                        remoteControl.sendMouseMove(x, y);
                    }
                    logger.exiting(CLASS_NAME, "sendMouseMove");
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendMouseClick(final RemoteControl.ClickType clickType) {
        // Same gating and ordering as sendMouseMove, so clicks stay in order with moves on the
        // same thread.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.execute(new Runnable() {

                public void run() {
                    logger.entering(CLASS_NAME, "sendMouseClick");
                    RemoteControl remoteControl = mRemoteControl;
                    if (remoteControl != null) {
                        remoteControl.sendMouseClick(clickType);
                    }
                    logger.exiting(CLASS_NAME, "sendMouseClick");
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void send(final Event type) {
        logger.entering(CLASS_NAME, "send");
        // Only logged; the check below then skips all sending.
        if (mRemoteControl == null) {
            logger.warning("mRemoteControl == null");
        }
        if (type != null && mRemoteControl != null) {
            // Chooses by event name: SEND_KEY_STRING sends text, SEND_INPUT_END only ends input,
            // and anything else is treated as a remote key whose code and operation come from the
            // bundle.
            if (type.toString().equals(RemoteControlOperation.SEND_KEY_STRING.getName())) {
                final String text = type.getBundle().getString(
                        RemoteControlPNames.KEY_STRING_ENTITY);
                // Password input is not written to the log
                logger.fine(RemoteControlOperation.SEND_KEY_STRING.getName() + " Text: "
                        + (keyBoardInputType == RemoteControl.InputType.Password ? "***" : text));
                logger.fine("input type " + keyBoardInputType);
                // Default text and its input end go out synchronously on the caller's thread.
                if (keyBoardInputType == RemoteControl.InputType.Default) {
                    mRemoteControl.sendInputString(text);
                    logger.info("Send " + RemoteControlOperation.SEND_INPUT_END.getName());
                    mRemoteControl.sendInputEnd();
                } else if (keyBoardInputType == RemoteControl.InputType.Password) {
                    // A new thread is started for each password, because sendPasswordString does a
                    // blocking HTTPS request that must not run on the calling thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendPasswordString(text);
                        }
                    }).start();
                }
            } else if (type.toString().equals(RemoteControlOperation.SEND_INPUT_END.getName())) {
                logger.info(RemoteControlOperation.SEND_INPUT_END.getName());
                mRemoteControl.sendInputEnd();
            } else { // KEY code 
                String key = type.getBundle().getString(RemoteControlPNames.KEY_CODE_ENTITY);
                logger.info("key " + key);
                String keyOperation = type.getBundle().getString(
                        RemoteControlPNames.KEY_OPERATION_ENTITY);
                // Click is the default, and the string is compared ignoring case: "press" gives
                // Press, while an unknown value such as "Hold" stays Click.
                RemoteControl.KeyOperation operation = RemoteControl.KeyOperation.Click;
                if (keyOperation.equalsIgnoreCase("Press")) {
                    operation = RemoteControl.KeyOperation.Press;
                } else if (keyOperation.equalsIgnoreCase("Release")) {
                    operation = RemoteControl.KeyOperation.Release;
                } else if (keyOperation.equalsIgnoreCase("Click")) {
                    operation = RemoteControl.KeyOperation.Click;
                }
                mRemoteControl.sendRemoteKey(key, operation);
            }
        }
        logger.exiting(CLASS_NAME, "send");
    }

    private void sendPasswordString(String text) {
        logger.entering(CLASS_NAME, "sendPasswordString");
        // Base64 of the text's bytes in the platform charset; DEFAULT mode breaks lines every 76
        // characters, so newlines are removed to keep one URL segment. For example, "abc" encodes
        // to "YWJj".
        String data = new String(Base64.encodeToString(text.getBytes(), Base64.DEFAULT)
                .replaceAll("\n", ""));
        logger.fine(RemoteControlOperation.SEND_KEY_STRING.getName() + " Encoded Text prepared");
        // Prepare URL
        String requestUrl = MultiScreenController.getInstance().getHttpsTVURI()
                + REMOTECONTROL_IME + data;
        if (mRemoteControl.isSecurityMode()) {
            Log.d(CLASS_NAME, " isSecurityMode Enabled");
            String svToken = MultiScreenController.getInstance().getSecuritytoken();
            if (svToken != null && !svToken.isEmpty()) {
                requestUrl = requestUrl + "?token=" + svToken;
            }
        }
        HttpsURLConnection connection = null;
        try {
            URL passwordURL = new URL(requestUrl);
            connection = (HttpsURLConnection) passwordURL.openConnection();
            // The custom factory is used only if it was built; otherwise the connection keeps its
            // default factory.
            if (sTrustAllSocketFactory != null) {
                connection.setSSLSocketFactory(sTrustAllSocketFactory);
            }
            connection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
            connection.setRequestMethod(HTTP_POST);
            connection.setDoOutput(true);
            connection.connect();
            // Input end is sent only on HTTP 200; other response codes and the caught exceptions
            // finish without it.
            if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                logger.info("Received response HTTP_OK. Send "
                        + RemoteControlOperation.SEND_INPUT_END.getName());
                mRemoteControl.sendInputEnd();
            }
        } catch (MalformedURLException e) {
            logger.warning("MalformedURLException");
            e.printStackTrace();
        } catch (IOException e) {
            logger.warning("IOException");
            e.printStackTrace();
        } finally {
            // Runs on every path, including exceptions, so the connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
        logger.exiting(CLASS_NAME, "sendPasswordString");
    }

    @Override
    public void subscribeListener(IRemoteEventListener listener) {
        logger.entering(CLASS_NAME, "subscribeListener");
        // A listener already in the set is not added again, so it never gets an event twice.
        listeners.add(listener);
        logger.exiting(CLASS_NAME, "subscribeListener");
    }

    @Override
    public void unSubscribeListener(IRemoteEventListener listener) {
        logger.entering(CLASS_NAME, "unSubscribeListener");
        listeners.remove(listener);
        logger.exiting(CLASS_NAME, "unSubscribeListener");
    }

    @Override
    public AppCache getAppCache() {
        return mAppCache;
    }

    /**
     * Captures one event and its input type so that it can be posted to the Handler and delivered
     * later on the Handler's thread.
     */
    private class EventAppCallbackRunnable implements Runnable {

        private final RemoteEvents event;
        private final RemoteControl.InputType inputType;

        private EventAppCallbackRunnable(RemoteEvents event, RemoteControl.InputType inputType) {
            this.event = event;
            this.inputType = inputType;
        }

        public void run() {
            // Loops over a snapshot of the copy-on-write set, so listeners added or removed during
            // delivery do not affect this pass.
            for (IRemoteEventListener listener : listeners) {
                listener.onRemoteEvent(event, mAppCache, inputType);
            }
        }
    }
}
