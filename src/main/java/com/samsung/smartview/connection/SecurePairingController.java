/*
 * Runs PIN pairing with a TV and reports each outcome to a SecurePairingControllerListener as a
 * PairingCloseReason plus a payload. startPairing either validates a stored PairingInfo by opening
 * a session with its PIN, or asks the TV to show a PIN and then opens a pairing session;
 * startNewSession later submits the user's PIN. Most callbacks post a Runnable tagged MESSAGE_ID
 * to the handler, so results run on the thread that built the controller and cancel can drop
 * pending ones. The inner callbacks share hostIp, hostUdn, pinCode, pairingTask and mPairingInfo.
 */
package com.samsung.smartview.connection;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.smartview.service.pairing.PairingError;
import com.samsung.smartview.service.pairing.PairingHostType;
import com.samsung.smartview.service.pairing.PairingInfo;
import com.samsung.smartview.service.pairing.PairingService;
import com.samsung.smartview.service.pairing.PairingServiceImpl;
import com.samsung.smartview.service.pairing.PairingTask;
import com.samsung.smartview.service.pairing.SecurePairingCallback;
import com.samsung.smartview.service.pairing.SecurePairingSessionInfo;
import com.samsung.smartview.service.pairing.pin.HidePinTask;
import com.samsung.smartview.service.pairing.pin.PinCallback;
import com.samsung.smartview.service.pairing.pin.ShowPinTask;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.HttpClient;

public final class SecurePairingController {

    private static final String CLASS_NAME = SecurePairingController.class.getSimpleName();
    /**
     * Tags every Runnable posted to the handler, so cancel can remove all pending ones with a
     * single removeMessages call.
     */
    private static final int MESSAGE_ID = 100500;

    private final Logger logger = Logger.getLogger(SecurePairingController.class.getName());

    // Constants
    private static final int TRY_COUNT_MAX = 5;

    // Dependencies
    private final PairingService pairingService;
    /**
     * Receives every result; endPairing passes mPairingInfo as the payload, which on failure is
     * null unless validatePin had stored a PairingInfo.
     */
    private final SecurePairingControllerListener securePairingCallback;
    private final HttpClient httpClient;

    // Data
    private String hostUdn;
    /**
     * Result of the last successful session, or the stored info being validated.
     */
    private PairingInfo mPairingInfo;
    private String hostIp;
    /**
     * Latest session or pairing request, replaced by each start call; cancel stops only this one.
     */
    private PairingTask pairingTask;
    /**
     * PIN of the current session, copied into the PairingInfo built on success.
     */
    private String pinCode;
    /**
     * Also sets the service timeout, stops cancel from reporting CANCELED, and makes a failed
     * validation end as AUTOCONNECT_NOT_SUCCESS.
     */
    private boolean mAutoConnect;

    // Runtime Fields
    private final AtomicInteger tryCount = new AtomicInteger(0);
    /**
     * Built with no Looper argument, so the controller must be constructed on a thread that has a
     * Looper, and posted results run on that thread.
     */
    private final Handler handler = new Handler();
    private volatile boolean isValidationTask;
    /**
     * Read only on a NOT_PAIRED failure, where it turns that failure into CANCELED.
     */
    private boolean userCancel = false;


    public SecurePairingController(SecurePairingControllerListener pairingCallback,
                                   PairingService pairingService,
                                   HttpClient httpClient) {
        this.pairingService = pairingService;
        securePairingCallback = pairingCallback;
        this.httpClient = httpClient;
        mPairingInfo = null;
    }


    public void startPairing(String hostUdn, String ipHostAddress, boolean autoConnect, PairingInfo pairingInfo) {

        // A missing address or identifier ends pairing at once with UNKNOWN, before any field is
        // set.
        if (ipHostAddress == null || hostUdn == null) {
            endPairing(PairingCloseReason.UNKNOWN);
            return;
        }

        this.hostUdn = hostUdn;
        hostIp = ipHostAddress;
        mAutoConnect = autoConnect;

        ((PairingServiceImpl) pairingService).setTimeOut(mAutoConnect);

        // Without stored info the TV is asked to show a PIN; InnerPinCallback then opens the
        // pairing session.
        if(pairingInfo == null) {
            AsyncTask.execute(new ShowPinTask(hostIp, httpClient, new InnerPinCallback()));
        } else {
            validatePin(pairingInfo);
        }
    }

    public void cancel() {
        logger.entering(CLASS_NAME, "cancel");

        logger.fine("canceling pairing...");

        // pairingTask is null until a session or pairing request has started.
        if(pairingTask!= null) { pairingTask.cancel(); }
        // Drops results that were already posted but have not yet run.
        handler.removeMessages(MESSAGE_ID);

        // In auto-connect mode cancel reports nothing to the listener.
        if(!mAutoConnect) {
            endPairing(PairingCloseReason.CANCELED);
        }

        logger.exiting(CLASS_NAME, "cancel");

    }

    public void endPairing(PairingCloseReason pairingReason) {

        // Every reason except PAIRING_RUNNING_ERROR also sends an asynchronous request to hide the
        // PIN on the TV at hostIp.
        if(pairingReason != PairingCloseReason.PAIRING_RUNNING_ERROR) {
            AsyncTask.execute(new HidePinTask(hostIp, httpClient));
        }

        securePairingCallback.onComplete(pairingReason, mPairingInfo);
    }

    private void validatePin(PairingInfo pairingInfo) {
        logger.entering(CLASS_NAME, "validatePin", pairingInfo);
        mPairingInfo = pairingInfo;
        isValidationTask = true;
        // The stored PIN is kept so that a successful validation rebuilds PairingInfo with the
        // same PIN.
        pinCode = pairingInfo.getPinCode();
        pairingTask  = pairingService.startSession(hostIp, PairingHostType.GOLF_P, pairingInfo.getPinCode(), new ValidationSecurePairingCallback());
    }


    /**
     * Handles the session opened from stored pairing info; success goes straight to the listener,
     * not through endPairing, so no hide request is sent.
     */
    private final class ValidationSecurePairingCallback implements SecurePairingCallback {

        @Override
        public void onSuccess(final SecurePairingSessionInfo pairingInfo) {
            logger.fine("Pin is up to date");
            isValidationTask = false;
            Message message = Message
                    .obtain(handler, new Runnable() {
                        @Override
                        public void run() {
                            mPairingInfo = new PairingInfo(hostUdn, pinCode, pairingInfo);
                            securePairingCallback.onComplete(PairingCloseReason.SUCCESS, mPairingInfo);
                        }
                    });
            message.what = MESSAGE_ID;
            message.sendToTarget();
        }

        @Override
        public void onFail(final PairingError pairingError) {
            // In auto-connect mode any failure ends at once on the calling thread, without going
            // through the handler.
            if(mAutoConnect) {
                endPairing(PairingCloseReason.AUTOCONNECT_NOT_SUCCESS);
            } else {
                Message message = Message
                        .obtain(handler, new Runnable() {
                            @Override
                            public void run() {
                                logger.entering(CLASS_NAME, "ValidationSecurePairingCallback:onFail", pairingError);
                                switch (pairingError) {
                                    case SERVER_NOTSTARTED:
                                        endPairing(PairingCloseReason.SERVER_NOTSTARTED);
                                        break;
                                    // Any other error falls back to the normal flow: the TV shows
                                    // a PIN and InnerPinCallback opens a pairing session.
                                    default:
                                        logger.fine("Pin is not up to date");
                                        AsyncTask.execute(new ShowPinTask(hostIp, httpClient, new InnerPinCallback()));
                                        break;
                                }
                            }
                        });
                isValidationTask = false;
                message.what = MESSAGE_ID;
                message.sendToTarget();
            }
        }
    }

    /**
     * Submits a PIN in a session whose result goes to InnerSecurePairingCallback; pinCode is
     * updated first so a success stores this PIN.
     */
    public void startNewSession(String hostIp, String pinCode) {
        this.pinCode = pinCode;
        pairingTask  = pairingService.startSession(hostIp, PairingHostType.GOLF_P, pinCode, new InnerSecurePairingCallback());
    }

    /**
     * Opens a pairing session without a PIN, after the TV has shown one.
     */
    private void startNewPairing(String hostIp) {
        pairingTask  = pairingService.startPairing(hostIp, PairingHostType.GOLF_P, new InnerSecurePairingCallback());
    }

    private final class InnerSecurePairingCallback  implements SecurePairingCallback {

        private final String CLASS_NAME = InnerSecurePairingCallback.class.getSimpleName();
        private final Logger logger = Logger.getLogger(InnerSecurePairingCallback.class.getName());

        @Override
        public void onSuccess(final SecurePairingSessionInfo pairingInfo) {
            logger.entering(CLASS_NAME, "onSuccess " + pairingInfo);
            // A null session info is reported directly, not through the handler, as SHOW_PIN_CODE
            // with the number of PINs rejected so far.
            if (pairingInfo == null) {
                securePairingCallback.onComplete(PairingCloseReason.SHOW_PIN_CODE, tryCount.get());
            } else {
                Message message = Message
                        .obtain(handler, new Runnable() {
                            @Override
                            public void run() {
                                logger.entering(CLASS_NAME, "InnerSecurePairingCallback:onSuccess");
                                mPairingInfo = new PairingInfo(hostUdn, pinCode, pairingInfo);
                                endPairing(PairingCloseReason.SUCCESS);
                            }
                        });
                message.what = MESSAGE_ID;
                message.sendToTarget();
                logger.exiting(CLASS_NAME, "onSuccess");
            }
        }

        @Override
        public void onFail(final PairingError pairingError) {
            logger.entering(CLASS_NAME, "onFail " + pairingError);
            Message message = Message
                    .obtain(handler, new Runnable() {

                        @Override
                        public void run() {
                            logger.entering(CLASS_NAME, "InnerSecurePairingCallback:onFail", pairingError);
                            switch (pairingError) {

                                case SERVER_NOTSTARTED:
                                    endPairing(PairingCloseReason.SERVER_NOTSTARTED);
                                    break;
                                case NOT_PAIRED:
                                    if(userCancel) {
                                        endPairing(PairingCloseReason.CANCELED);
                                    } else {
                                        // tryCount is never reset in this class; with
                                        // TRY_COUNT_MAX at 5, rejections one to four show the PIN
                                        // again and the fifth ends with PAIRING_MAX_TRY_COUNT.
                                        if (tryCount.incrementAndGet() == TRY_COUNT_MAX) {
                                            endPairing(PairingCloseReason.PAIRING_MAX_TRY_COUNT);
                                        } else {
                                            // Once the TV shows the PIN again, InnerPinCallback
                                            // opens a new pairing session.
                                            AsyncTask.execute(new ShowPinTask(hostIp, httpClient, new InnerPinCallback(), false));
                                        }
                                    }
                                    break;

                                // Case order does not matter here: OTHER still maps to
                                // PAIRING_UNKNOWN_ERROR, and any error not named ends as UNKNOWN.
                                default:
                                    logger.logp(
                                            Level.WARNING, CLASS_NAME, "InnerSecurePairingCallback",
                                            "Unhandled case", pairingError);
                                    endPairing(PairingCloseReason.UNKNOWN);
                                    break;
                                case OTHER:
                                    endPairing(PairingCloseReason.PAIRING_UNKNOWN_ERROR);
                                    break;
                            }
                        }
                    });
            message.what = MESSAGE_ID;
            message.sendToTarget();
            logger.exiting(CLASS_NAME, "onFail");
        }
    }
    /**
     * Handles the TV's reply to a show-PIN request: success opens a pairing session and failure
     * ends pairing.
     */
    private class InnerPinCallback implements PinCallback {

        @Override
        public void onSuccess() {
            Message message = Message
                    .obtain(handler, new Runnable() {
                        @Override
                        public void run() {
                            logger.entering(CLASS_NAME, "InnerPinCallback:onSuccess");
                            startNewPairing(hostIp);
                        }
                    });
            message.what = MESSAGE_ID;
            message.sendToTarget();
        }

        @Override
        public void onFail(final PairingError cause) {
            Message message = Message
                    .obtain(handler, new Runnable() {
                        @Override
                        public void run() {
                            logger.entering(CLASS_NAME, "InnerPinCallback:onFail", cause);
                            switch (cause) {
                                case RUNNING:
                                    // This is the one reason for which endPairing sends no hide
                                    // request.
                                    endPairing(PairingCloseReason.PAIRING_RUNNING_ERROR);
                                    break;
                                case OTHER:
                                    endPairing(PairingCloseReason.UNAVAILABLE);
                                    break;
                                case SERVER_NOTSTARTED:
                                    endPairing(PairingCloseReason.SERVER_NOTSTARTED);
                                    break;
                                // Unlike the session callback, here OTHER maps to UNAVAILABLE and
                                // any unnamed cause to PAIRING_UNKNOWN_ERROR.
                                default:
                                    logger.logp(Level.WARNING, CLASS_NAME, "InnerPinCallback", "Unhandled case", cause);
                                    endPairing(PairingCloseReason.PAIRING_UNKNOWN_ERROR);
                            }
                        }
                    });
            message.what = MESSAGE_ID;
            message.sendToTarget();
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Set before startNewSession so that the NOT_PAIRED failure that follows ends as CANCELED.
     */
    public void setUserCancel(boolean userCancel) {
        this.userCancel = userCancel;
    }
}
