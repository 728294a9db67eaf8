package com.samsung.account.sdk;

import android.app.Application;
import android.os.Bundle;

import com.samsung.account.sdk.model.Event;
import com.samsung.account.sdk.model.SamsungUserInfo;
import com.samsung.account.sdk.util.SamsungSDKLogger;

/**
 * <p>
 * SamsungAccount client SDK interface class.
 */
public interface ISamsungAccount {

    /**
     * initialize SamsungAccount SDK instance.
     * @param application application instance.
     * @param clientId client id for sdk.
     * @param clientSecret client secret.
     * @param samsungAccountListener {@link SamsungAccountListener}
     * @param redirectUri redirect URI.
     * @see SamsungAccountListener
     */
    public void init(Application application, String clientId, String clientSecret, SamsungAccountListener samsungAccountListener, String redirectUri);

    /**
     * deinitialize all resource and states
     */
    public void deinit();

    /**
     * set sdk logger.
     * @param logger logger used by the SDK.
     * @see SamsungSDKLogger
     */
    public void setLogger(SamsungSDKLogger logger);

    /**
     * unregister a delegate for SamsungAccount lifecycle.
     * @param delegate
     */
    public void removeSamsungAccountListener(SamsungAccountListener delegate);

    /**
     * trigger samsung login
     * @param requestID request id for retrieving the return value afterwards
     * @param resume whether resume the login process
     */
    public void loginToSamsungAccount(int requestID, boolean resume);

    /**
     * log out from samsung account
     */
    public void logoutFromSamsungAccount();

    /**
     * refresh access token
     * @param requestID request id for tokenlistener only
     */
    public void refreshAccessToken(int requestID);

    /**
     * check whether samsung account has been installed.
     */
    public boolean checkForSamsungAccount();

    public void enableABTest(int manualControl);

    public String getSamsungAccountsVersion();

    /**
     * get email information for current logined samsung account.
     */
    public String getEmail();

    /**
     * get country information for current logined samsung account.
     */
    public String getCountry();

    /**
     * get uid information for current logined samsung account
     */
    public String getSsoId();

    /**
     * get birthday information for current logined samsung account
     */
    public String getBirthdate();

    /**
     * Callbacks for login, token and account-state events. The delegator passes every event to
     * every registered listener, so a listener can receive results for requests it did not start.
     */
    public interface SamsungAccountListener {
        public void onSamsungLoginSuccuess(int requestId, SamsungUserInfo userinfo, int current_user_mcc);
        public void onSamsungLoginFailure(int requestId, int errorCode, String errorMessage, String countryCode, int current_user_mcc);
        public void onSamsungLoginProgress();
        /**
         * Compare requestId with the id you passed in to tell your own results from those of other
         * callers.
         */
        public void onReceiveAccessToken(int requestId, boolean isSuccess, Bundle bundle);
        public void onRequestTimedOut();
        /**
         * Only a bare int code arrives here, with no message or country, unlike
         * onSamsungLoginFailure.
         */
        public void onError(int error);
        public void onUserBackgroundSignIn();
        public void onUserSignOut();
        public void onUserSignUp();
        /**
         * report event
         * @param event
         * @see Event
         */
        public void onReport(Event event);
    }
}
