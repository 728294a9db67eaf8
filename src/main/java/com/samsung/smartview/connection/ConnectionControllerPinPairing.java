/*
 * Connects to a TV by PIN pairing, as a BaseConnection that hands the handshake to a
 * SecurePairingController and turns its results into ConnectionEvents for the IConnectionResponse.
 * connectToTV sets the service address from the TV's IP and then starts pairing, either by
 * validating a stored PairingInfo or by asking the TV to show a PIN. The user's PIN, a user cancel
 * or a timeout reach the controller through the overridden methods. PairingListener receives every
 * outcome as a PairingCloseReason plus an optional payload, and on success it stores the pairing
 * info and starts SmartViewService before reporting.
 */
package com.samsung.smartview.connection;

import android.content.Context;
import android.content.Intent;

import com.samsung.companion.CompanionContext;
import com.samsung.smartview.MultiScreenController;
import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.service.SmartViewService;
import com.samsung.smartview.service.pairing.PairingInfo;
import com.samsung.smartview.service.pairing.PairingService;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.logging.Logger;

import org.apache.http.client.HttpClient;

public class ConnectionControllerPinPairing extends BaseConnection implements CompanionContext {

    private static final String CLASS_NAME = ConnectionControllerPinPairing.class.getSimpleName();
    private static final Logger logger = Logger.getLogger(ConnectionControllerPinPairing.class.getName());
    private static final int ZERO = 0;

    /**
     * Created once in the constructor with this class's PairingListener, so every pairing outcome
     * for this connection comes back to PairingListener.onComplete.
     */
    private SecurePairingController mSecurePairingController;
    /**
     * Pairing saved from an earlier session, or null; null makes connectToTV ask the TV for a new
     * PIN instead of validating the stored one.
     */
    public PairingInfo mPairingInfo;

    public ConnectionControllerPinPairing(TVINFO tvInfo, boolean autoConnect, IConnectionResponse response, PairingInfo mPairingInfo) {
        super(tvInfo, autoConnect, response);
        this.mPairingInfo = mPairingInfo;

        PairingService pairingService = SmartViewShare.getInstance().getCompanionPairingService();
        HttpClient httpClient = SmartViewShare.getInstance().getHttpClient();
        mSecurePairingController = new SecurePairingController(new PairingListener(),
                pairingService,
                httpClient);
    }

    @Override
    public void connectToTV() {
        // The service address is set from the TV's IP and the shared context before pairing
        // starts.
        MultiScreenController.getInstance().setServiceUri2015TV(
                mTVInfo.m_szIP,
                SmartViewShare.getInstance().getContext());
        // The MAC is passed as the host identifier, which the controller copies into any
        // PairingInfo it builds on success.
        mSecurePairingController.startPairing(mTVInfo.m_szMAC, mTVInfo.m_szIP, mAutoConnect, mPairingInfo);
    }

    @Override
    public void setPinCode(String pin) {
        super.setPinCode(pin);
        // A wrong PIN makes the TV show a PIN again and counts one try; the fifth rejection ends
        // with PIN_PAIRING_MAX_TRY_COUNT.
        mSecurePairingController.startNewSession(mTVInfo.m_szIP, mPinCode);
    }

    @Override
    public void cancelConnectionProcess() {

        mSecurePairingController.cancel();
    }

    @Override
    public void cancelPinCodeInput() {
        super.cancelPinCodeInput();
        // The flag must be set before the session starts: the session's NOT_PAIRED failure then
        // ends pairing as CANCELED instead of counting a try and showing the PIN again.
        mSecurePairingController.setUserCancel(true);
        mSecurePairingController.startNewSession(mTVInfo.m_szIP, mPinCode);
    }

    @Override
    public void cancelConnectionTimeout() {
        super.cancelConnectionTimeout();
        // Ending with PAIRING_TIMEOUT also asks the TV to hide its PIN, and the result comes back
        // through PairingListener as PIN_PAIRING_TIMEOUT.
        mSecurePairingController.endPairing(PairingCloseReason.PAIRING_TIMEOUT);
    }

    /**
     * Called only on SUCCESS, after the new PairingInfo is stored in SmartViewShare.
     */
    private void startSmartViewService() {
        Context context = SmartViewShare.getInstance().getContext();
        Intent intent = new Intent(context, SmartViewService.class);
        context.startService(intent);
    }

    /**
     * Maps each PairingCloseReason to the matching ConnectionEvents value for the connection's
     * response listener.
     */
    private class PairingListener implements SecurePairingControllerListener {
        private final String CLASS_NAME = PairingListener.class.getSimpleName();
        private final Logger logger = Logger.getLogger(PairingListener.class.getName());

        @Override
        public void onComplete(Object... obj) {
            logger.entering(CLASS_NAME, "onComplete " + obj[ZERO]);
            // The first argument is a PairingCloseReason in every onComplete call made by
            // SecurePairingController.
            PairingCloseReason status = (PairingCloseReason) obj[ZERO];
            switch(status){
                case SUCCESS:
                    // On SUCCESS the second argument is the PairingInfo the controller just built
                    // from the host identifier, the PIN and the session info.
                    PairingInfo pairingInfo = (PairingInfo) obj[1];
                    SmartViewShare.getInstance().setPairingInfo(pairingInfo);
                    startSmartViewService();
                    mConnectionResponse.onComplete(ConnectionEvents.PIN_PAINRING_SUCCESS, pairingInfo);
                    break;
                case PAIRING_MAX_TRY_COUNT:
                    mConnectionResponse.onComplete(ConnectionEvents.PIN_PAIRING_MAX_TRY_COUNT);
                    break;
                case PAIRING_UNKNOWN_ERROR:
                    mConnectionResponse.onComplete(ConnectionEvents.PIN_PAIRING_UNKNOWN_ERROR);
                    break;
                case PAIRING_TIMEOUT:
                    mConnectionResponse.onComplete(ConnectionEvents.PIN_PAIRING_TIMEOUT);
                    break;
                case PAIRING_RUNNING_ERROR:
                    mConnectionResponse.onComplete(ConnectionEvents.PIN_PAIRING_RUNNING_ERROR);
                    break;
                case UNAVAILABLE:
                    mConnectionResponse.onComplete(ConnectionEvents.PIN_PAIRING_UNAVAILABLE);
                    break;
                case SERVER_NOTSTARTED:
                    mConnectionResponse.onComplete(ConnectionEvents.PIN_PAIRING_SERVER_NOTSTARTED);
                    break;
                case CANCELED:
                    mConnectionResponse.onComplete(ConnectionEvents.PIN_PAIRING_CANCELED);
                    break;
                case SHOW_PIN_CODE:
                    // For SHOW_PIN_CODE the second argument is the controller's count of rejected
                    // PINs, so 0 means the first prompt and 2 means two earlier PINs were wrong.
                    int tryCount = (Integer) obj[1];
                    if (tryCount == ZERO) {
                        logger.fine("SHOW_PIN_CODE_SCREEN tryCount " + tryCount);
                        mConnectionResponse.onComplete(ConnectionEvents.SHOW_PIN_CODE_SCREEN, tryCount);
                    } else {
                        logger.fine("INCORRECT_PIN_SHOW_PIN_CODE_SCREEN tryCount " + tryCount);
                        mConnectionResponse.onComplete(ConnectionEvents.INCORRECT_PIN_SHOW_PIN_CODE_SCREEN, tryCount);
                    }
                    break;
                case TRY_AGAIN:
                    mConnectionResponse.onComplete(ConnectionEvents.PIN_PAIRING_TRY_AGAIN);
                    break;
                case AUTOCONNECT_NOT_SUCCESS:
                    mConnectionResponse.onComplete(ConnectionEvents.PIN_PAIRING_AUTOCONNECT_NOT_SUCCESS);
                    break;
                case UNKNOWN:
                    mConnectionResponse.onComplete(ConnectionEvents.PIN_PAIRING_UNKNOWN);
                    break;
                // Any other reason lands here and is only logged.
                default:
                    logger.warning("Unhandled Case");
                    break;
            }
            logger.exiting(CLASS_NAME, "onComplete");
        }
    }
}
