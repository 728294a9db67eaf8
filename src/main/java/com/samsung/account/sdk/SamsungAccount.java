/*
 * A singleton that connects an app to the on-device account service and reports login and token
 * results through a shared callback delegator. Where SamsungAccountUtils.isSamsungDevice() is
 * true, init binds the account service, registers an AIDL callback once mLoginConnection connects,
 * and registers four broadcast receivers. Token requests then go through the bound ISAService, or
 * through a broadcast intent if binding failed, and answers arrive in SACallback or
 * SamsungSigninBroadcastReceiver. On other devices, tokens are refreshed over HTTPS on a
 * background thread, using a refresh token kept in default shared preferences. init must run first
 * because every other method relies on the context, preferences and timer it sets, and deinit
 * tears all of this down and drops the singleton.
 */
package com.samsung.account.sdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import com.msc.sa.aidl.ISACallback;
import com.msc.sa.aidl.ISAService;
import com.samsung.account.sdk.model.Event;
import com.samsung.account.sdk.model.SamsungUserInfo;
import com.samsung.account.sdk.util.Logger;
import com.samsung.account.sdk.util.SamsungSDKLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SamsungAccount implements ISamsungAccount {

    /**
     * Error codes passed to the delegator's onError: 113 comes from samsungAccountFailure when it
     * does not relaunch login, 114 comes from the HTTPS refresh when there is no data connection,
     * and 111 comes from loginToSamsungAccount when the account APK is not installed.
     */
    public static final int SAMSUNG_ACCOUNT_FAILURE_ERROR = 113;
    public static final int NO_NETWORK_ERROR = 114;
    public static final int NO_SAMSUNG_ACCOUNT_ERROR = 111;


    /**
     * Event and callback types: refreshAccessToken sends 101 when it asks the bound service and
     * 102 when it falls back to a broadcast, and results from the login activity carry 102 while
     * results from the service or the token broadcast carry 101.
     */
    public static final int TYPE_BACKGROUND_INTENT = 101;
    public static final int TYPE_FOREGROUND_INTENT = 102;


    public static final String SAMSUNG_ACCOUNT_BACKGROUND_SIGNIN_ERROR = "background_signin_error";
    /**
     * Result codes compared against activity results and the "result_code" broadcast extra; -1 and
     * 0 match the platform's Activity.RESULT_OK and RESULT_CANCELED values.
     */
    public static final int SAMSUNG_RESULT_FAILED = 1;
    public static final int SAMSUNG_RESULT_OKAY = -1;
    public static final int SAMSUNG_RESULT_CANCELED = 0;
    public static final int SAMSUNG_RESULT_NETWORK_ERROR = 3;
    public static final int SAMSUNG_RESULT_UPGRADE = 10;
    

    /**
     * These keys are used in both directions: the first three appear in the "additional" array of
     * each token request, and all of them are read back as extras or bundle entries from
     * responses.
     */
    public static final String SAMSUNG_COUNTRY_KEY = "cc";
    public static final String SAMSUNG_ERROR_CODE_KEY = "error_code";
    public static final String SAMSUNG_ERROR_MSG_KEY = "error_message";

    /** key used to find error in the HTTP response from the token server */
    protected static final String SAMSUNG_ERROR = "error";
    /** key used to find error_description in the HTTP response from the token server */
    protected static final String SAMSUNG_ERROR_DESCRIPTION_KEY = "error_description";

    public static final String SAMSUNG_GUID_KEY = "user_id";
    public static final String SAMSUNG_ACCESS_TOKEN = "access_token";
    public static final String SAMSUNG_BDAY_KEY = "birthday";
    public static final int ACCOUNT_DOES_NOT_EXIST = 112;

    private Context mAppContext;
    private SharedPreferences mPref;
    /**
     * One editor is kept and reused for every preference write, and each write is followed by its
     * own commit.
     */
    private SharedPreferences.Editor mPrefEditor;
    /**
     * Non-null only between onServiceConnected and an unbind or disconnect; every service call
     * checks it first.
     */
    private ISAService mISaService;
    private SACallback mSACallback;
    private AccountManager mAccountManager;

    /**
     * Registration code returned by registerCallback, also persisted under the reg_code preference
     * so a later connection can unregister the previous callback; a null value makes
     * sendSSOTokenRequest return without sending.
     */
    private String mRegCode;
    private SamsungAccountCallBackDelegator mLoginCallBackDelegator;
    private SamsungExternalSigninBroadcastReciver mExternalSigninReceiver;
    private SamsungSigninBroadcastReceiver mSigninReceiver;
    private SamsungSignupBroadcastReceiver mSignupReceiver;
    private SamsungSignoutBroadcastReceiver mSignoutReceiver;

    private String mClientKey;
    private String mClientSecret;

    /**
     * Both timer fields are created in init; startTimer and endTimer skip their work while the
     * handler is still null.
     */
    private Handler mSamsungAccountTimeoutHandler;
    private Runnable mSamsungAccountTimeout;

    /**
     * Cached user data, filled from token responses and cleared to null on sign-out or logout.
     */
    private String mSSID;
    private String mBirthdate;
    private String mSGUID;
    private String mCountryCode;
    /**
     * Email the app already knows about; onServiceConnected requests a token only when the device
     * account's email differs from it.
     */
    private String mCurrentEmail = null;

    // Request id used for access token requests made by the SDK itself.
    private static final int ACCESS_TOKEN_REQUEST_ID = 12345;

    // Connection timeout for HTTP connections. 20 seconds
    private static final int DEFAULT_HTTP_MANAGER_CONNECT_TIMEOUT_MS = 1000 * 20;

    // Read timeout for HTTP connections. 30 seconds
    private static final int DEFAULT_HTTP_MANAGER_READ_TIMEOUT_MS = 1000 * 30;

    /**
     * mServiceFailed is true when no explicit service intent could be built or bindService
     * returned false, and it routes requests to the broadcast path instead of the binder.
     */
    private boolean mServiceFailed = false;
    /**
     * Set when a token broadcast arrives but no account is on the device; checkForSamsungAccount
     * then returns false until a login attempt, sign-up or external sign-in clears it.
     */
    private boolean mSamsungAccountFailed = false;
    /**
     * True while a token request is outstanding; it blocks a second sendSSOTokenRequest and makes
     * the external sign-in receiver ignore the broadcast that answers our own request.
     */
    private boolean mSamsungRequestSent = false;
    private boolean isDeinitCalled = false;
    /**
     * Alternates samsungAccountFailure between relaunching the login screen and reporting error
     * 113.
     */
    private boolean mLaunchSAPostGracePeriod = true;
    /**
     * Cleared by the first service connection, or by the first loginToSamsungAccount call that
     * reaches the service path before that connection arrives.
     */
    private boolean isFirstRun = true;
    private static final String LOG_TAG = "SamsungAccountSDK";
    private static ISamsungAccount sInstance;
    private static final long SAMSUNG_ACCOUNT_TIMEOUT_MS = 1000 * 20;
    
    /**
     * Registers the SDK callback with the service once the bind from
     * initializeSamsungAccountService or sendSSOTokenRequest completes.
     */
    ServiceConnection mLoginConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.d(LOG_TAG, "#########onServiceConnected()#########");
            // A bind can finish after deinit has already run; in that case the connection is
            // released at once instead of registering a callback.
            if (isDeinitCalled) {
                Logger.d(LOG_TAG, "Deinit is Called, unbind the service");
                unBindService();
            } else {
                isFirstRun = false;
                mISaService = ISAService.Stub.asInterface(service);
                mSACallback = new SACallback();

                try {
                    // Any code saved by an earlier session is unregistered first, so the service
                    // does not keep a stale callback for this package.
                    mRegCode = mPref.getString("com.samsung.account.sdk.reg_code", null);

                    if (mRegCode != null) {
                        mISaService.unregisterCallback(mRegCode);
                    }
                    mRegCode = mISaService.registerCallback(mClientKey, mClientSecret, mAppContext.getPackageName(), mSACallback);

                    // registerCallback is tried once more on a null result; if the retry is also
                    // null, null is stored and later token requests return without sending.
                    if (mRegCode == null) {
                        mRegCode = mISaService.registerCallback(mClientKey, mClientSecret, mAppContext.getPackageName(), mSACallback);
                    }

                    mPrefEditor.putString("com.samsung.account.sdk.reg_code", mRegCode).commit();

                    // Example: mCurrentEmail "a@x" with device account "a@x" sends nothing, while
                    // a device account "b@x" or a null mCurrentEmail with any account sends a
                    // token request.
                    String email = getEmail();
                    if (email != null && (mCurrentEmail == null || !email.equals(mCurrentEmail))) {
                        sendSSOTokenRequest();
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG, "Exception using Samsung Account service from SamsungLoginSDK:", e);
                    SendEvent(100, "Exception using Samsung Account service from SamsungLoginSDK:", e);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.d(LOG_TAG, "onServiceDisconnected()");
            // This is called when the connection with the service has been  unexpectedly disconnected -- that is, its process crashed.
            mISaService = null;
        }
    };

    /**
     * Lazy, synchronized singleton; because deinit sets sInstance to null, the next call builds a
     * new object with all of its flags reset.
     */
    public static synchronized ISamsungAccount getInstance() {
        if (sInstance == null) {
            sInstance = new SamsungAccount();
        }
        return sInstance;
    }

    private SamsungAccount() {
        Logger.d(LOG_TAG, "SamsungAccount()");
        mLoginCallBackDelegator = SamsungAccountCallBackDelegator.getInstance();
    }

    /**
     * Preferences, client key and secret are set before binding because onServiceConnected reads
     * them. AccountManager is obtained only when GET_ACCOUNTS is granted; without it, getEmail on
     * the service path always returns null. The listener is added to the delegator on every call.
     */
    @Override
    public void init(Application context, String clientKey, String clientSecret, SamsungAccountListener samsungAccountCallbackListener, String currentEmail) {
        Logger.d(LOG_TAG, "init()");
        mAppContext = context.getApplicationContext();
        mCurrentEmail = currentEmail;
        isDeinitCalled = false;
        mLoginCallBackDelegator.addSamsungAccountListener(samsungAccountCallbackListener);
        if (ContextCompat.checkSelfPermission(mAppContext, "android.permission.GET_ACCOUNTS") == PackageManager.PERMISSION_GRANTED) {
            mAccountManager = AccountManager.get(mAppContext);
        }
        mPref = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        mPrefEditor = mPref.edit();

        mClientKey = clientKey;
        mClientSecret = clientSecret;

        if (SamsungAccountUtils.isSamsungDevice()) {
            Logger.d(LOG_TAG, "initialize samsung account service");
            initializeSamsungAccountService();
            registerBroadcasts();
        }

        mSamsungAccountTimeoutHandler = new Handler(Looper.getMainLooper());
        // On expiry this only notifies the delegator of a timeout; mSamsungRequestSent and the
        // cached fields are left as they are.
        mSamsungAccountTimeout = new Runnable() {
            @Override
            public void run() {
                Logger.e(LOG_TAG, "Samsung Accounts timed out");
                mLoginCallBackDelegator.onRequestTimedOut();
            }
        };
    }

    /**
     * The flag is set first so that a bind completing later, or a late SACallback answer, is
     * ignored. Each receiver is unregistered only if it is non-null and is then nulled, so a
     * second deinit does not unregister it twice; the receivers exist only on the service path.
     */
    @Override
    public void deinit() {
        Logger.d(LOG_TAG, "deinit()");
        isDeinitCalled = true;

        unBindService();

        if (mSigninReceiver != null) {
            mAppContext.unregisterReceiver(mSigninReceiver);
            mSigninReceiver = null;
        }
        if (mSignupReceiver != null) {
            mAppContext.unregisterReceiver(mSignupReceiver);
            mSignupReceiver = null;
        }
        if (mSignoutReceiver != null) {
            mAppContext.unregisterReceiver(mSignoutReceiver);
            mSignoutReceiver = null;
        }
        if (mExternalSigninReceiver != null) {
            mAppContext.unregisterReceiver(mExternalSigninReceiver);
            mExternalSigninReceiver = null;
        }

        if (mSamsungAccountTimeoutHandler != null) {
            mSamsungAccountTimeoutHandler.removeCallbacks(mSamsungAccountTimeout);
        }
        mLoginCallBackDelegator.removeAllListeners();
        sInstance = null;
    }

    /**
     * The callback is unregistered before unbinding while the binder is still usable. An exception
     * from either call, such as unbinding a connection that was never bound, is reported as event
     * 100 and leaves the three fields unchanged.
     */
    private void unBindService() {
        Logger.d(LOG_TAG, "unBindService()");
        try {
            Logger.d(LOG_TAG, "mISaService = " + mISaService);
            if (mISaService != null && mRegCode != null) {
                Logger.d(LOG_TAG, "Calling unregisterCallback()");
                mISaService.unregisterCallback(mRegCode);
            }

            mAppContext.unbindService(mLoginConnection);
            mISaService = null;
            mSACallback = null;
            mRegCode = null;
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Exception using Samsung Account service:", e);
            SendEvent(100, "Exception using Samsung Account service:", e);
        }
    }


    @Override
    public boolean checkForSamsungAccount() {
        return (!mSamsungAccountFailed && getEmail() != null);
    }

    /**
     * Without the account service: a stored email means a silent HTTPS refresh, otherwise the
     * login activity opens. With the service: no account, or forceShowAPK, opens the activity if
     * the APK is installed, else error 111; an existing account is refreshed through the service
     * or by broadcast, and the timeout starts.
     */
    @Override
    public void loginToSamsungAccount(int reqCode, boolean forceShowAPK) {
        Logger.d(LOG_TAG, "loginToSamsungAccount()");
        mSamsungAccountFailed = false;
        Intent i = new Intent(mAppContext, SamsungLoginActivity.class);
        // Needed because the activity is started from the application context, which has no task
        // of its own.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!SamsungAccountUtils.isSamsungDevice()) {
            if (getEmail() != null) { // Refresh accestoken
                refreshAccessToken(ACCESS_TOKEN_REQUEST_ID);
            } else {
                mAppContext.startActivity(i);
            }
        } else {
            if (getEmail() == null || forceShowAPK) {
                if (SamsungAccountUtils.checkForSamsungAccountInstallation(mAppContext)) {
                    i.putExtra("forceForeground", forceShowAPK);
                    i.putExtra("requestCode", reqCode);
                    mAppContext.startActivity(i);
                } else {
                    mLoginCallBackDelegator.onError(NO_SAMSUNG_ACCOUNT_ERROR);
                }
            } else {
                if (mServiceFailed) {
                    mAppContext.sendBroadcast(SamsungAccountUtils.getSamsungLoginIntent(mAppContext, true, false, mClientKey, mClientSecret));
                } else {
                    // If the service has not connected yet, the first such call returns without a
                    // request, timer or sent flag; onServiceConnected sends its own request later
                    // when the email differs from mCurrentEmail.
                    if (isFirstRun){
                        isFirstRun = false;
                        return;
                    }
                    sendSSOTokenRequest();
                }
                startTimer();
            }
            // Set on every service-path branch that gets this far, including when only the
            // activity was opened, so the external sign-in receiver ignores broadcasts until a
            // result clears it.
            mSamsungRequestSent = true;
        }
    }

    /**
     * Clears the cached user data, resets the grace-period start to 0 and removes the stored email
     * that getEmail reads on the non-service path; the stored refresh token and the device account
     * are left alone.
     */
    @Override
    public void logoutFromSamsungAccount() {
        Logger.d(LOG_TAG, "logoutFromSamsungAccount");
        mSSID = null;
        mBirthdate = null;
        mSGUID = null;
        mCountryCode = null;
        mPrefEditor.putLong("com.samsung.mdl.radio.sa_grace_period", 0L).commit();
        mPrefEditor.remove("com.samsung.account.sdk.email").commit();

        mLoginCallBackDelegator.onUserSignOut();
    }

    /**
     * With the service bound, the request carries the current token as "expired_access_token"; if
     * the binder is null, nothing is sent and no callback follows. If binding failed, the same
     * token goes in a broadcast. Without the account service, the HTTPS refresh runs instead.
     */
    @Override
    public void refreshAccessToken(int requestID) {
        Logger.d(LOG_TAG, "refreshAccessToken()");
        if (SamsungAccountUtils.isSamsungDevice()) {
            if (!mServiceFailed) {
                try {
                    if (mISaService != null) {
                        Bundle additionalParamtersBundle = new Bundle();
                        String[] param = {SAMSUNG_GUID_KEY, SAMSUNG_BDAY_KEY, SAMSUNG_COUNTRY_KEY};
                        additionalParamtersBundle.putStringArray("additional", param);
                        additionalParamtersBundle.putString("expired_access_token", mSSID);
                        SendEvent(TYPE_BACKGROUND_INTENT, null, null);
                        // The flag takes whatever the service returns, so a rejected request
                        // leaves no request marked outstanding.
                        mSamsungRequestSent = mISaService.requestAccessToken(requestID, mRegCode, additionalParamtersBundle);
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG, "Exception using Samsung Account service from SamsungLoginSDK:", e);
                    SendEvent(100, "Exception using Samsung Account service from SamsungLoginSDK:", e);
                }
            } else {
                Intent i = SamsungAccountUtils.getSamsungLoginIntent(mAppContext, true, false, mClientKey, mClientSecret);
                i.putExtra("expired_access_token", mSSID);
                mAppContext.sendBroadcast(i);
                mSamsungRequestSent = true;
                SendEvent(TYPE_FOREGROUND_INTENT, null, null);
            }
        } else {
            requestAccessTokenFromHybridWeb(requestID);
        }
    }

    @Override
    public void removeSamsungAccountListener(SamsungAccountListener samsungAccountListener) {
        if (mLoginCallBackDelegator != null) {
            mLoginCallBackDelegator.removeSamsungAccountListener(samsungAccountListener);
        }
    }

    @Override
    public void enableABTest(int testFID) {
        // Intentionally empty
    }

    @Override
    public void setLogger(SamsungSDKLogger logger) {
        Logger.setInstance(logger);
    }

    /**
     * Returns the installed account APK's versionName, "webview" without the account service, or
     * null when the package is not found.
     */
    @Override
    public String getSamsungAccountsVersion() {
        String accountsVersion = null;
        try {
            if (SamsungAccountUtils.isSamsungDevice()) {
                accountsVersion = mAppContext.getPackageManager().getPackageInfo("com.osp.app.signin", 0).versionName;
            } else {
                accountsVersion = "webview";
            }
            Logger.d(LOG_TAG, "Samsung Accounts version:" + accountsVersion);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(LOG_TAG, "Unable to get Samsung Accounts version", e);
        }
        return accountsVersion;
    }

    /**
     * Handles a result with its request code and optional data intent. Each extra overwrites its
     * cached field only when present, so a missing extra keeps the older value. OKAY reports
     * success; FAILED or CANCELED reports failure with the error extras; UPGRADE reports failure
     * without them; any other code, such as 3, sends no callback.
     */
    protected void returnFromSamsungAccountForeground(int reqCode, int result, Intent data) {
        Logger.d(LOG_TAG, "returnFromSamsungAccountForeground() resultCode = " + result);
        if (data != null) {
            Logger.d(LOG_TAG, "data != null");
            if (data.getStringExtra(SAMSUNG_ACCESS_TOKEN) != null) {
                mSSID = data.getStringExtra(SAMSUNG_ACCESS_TOKEN);
                Logger.d(LOG_TAG, "mSSID = " + (mSSID != null ? "[hidden]" : null));
                // Reset the Samsung Account grace period if everything is good.
                mPrefEditor.putLong("com.samsung.mdl.radio.sa_grace_period", 0L).commit();
            }

            if (data.getStringExtra(SAMSUNG_BDAY_KEY) != null) {
                mBirthdate = data.getStringExtra(SAMSUNG_BDAY_KEY);
                Logger.d(LOG_TAG, "mBirthdate = " + mBirthdate);
            }

            if (data.getStringExtra(SAMSUNG_COUNTRY_KEY) != null) {
                mCountryCode = data.getStringExtra(SAMSUNG_COUNTRY_KEY);
            }
            if (data.getStringExtra(SAMSUNG_GUID_KEY) != null) {
                mSGUID = data.getStringExtra(SAMSUNG_GUID_KEY);
            }
            Logger.d(LOG_TAG, "returnFromSamsungAccountForeground() mSSID = " + (mSSID != null ? "[hidden]" : null) + "mBirthdate = " + mBirthdate + "mCountryCode = " + mCountryCode + "mSGUID = " + mSGUID);
        }
        // Cleared before dispatch so the external sign-in receiver reacts to later broadcasts
        // again.
        mSamsungRequestSent = false;
        if (result == SamsungAccount.SAMSUNG_RESULT_OKAY) { // OKAY
            SamsungUserInfo userInfo = new SamsungUserInfo(mSSID, mSGUID, getEmail(), mCountryCode, mBirthdate);
            mLoginCallBackDelegator.onLoginSuccuess(reqCode, userInfo, SamsungAccount.TYPE_FOREGROUND_INTENT);
        } else if (result == SamsungAccount.SAMSUNG_RESULT_FAILED || result == SamsungAccount.SAMSUNG_RESULT_CANCELED) { // FAILED OR CANCELED
            // Re-arming this flag means the next failure outside the grace period relaunches login
            // instead of reporting error 113.
            mLaunchSAPostGracePeriod = true;
            String errorCode = null;
            String errorText = null;
            if (data != null) {
                errorCode = data.getStringExtra(SAMSUNG_ERROR_CODE_KEY);
                errorText = data.getStringExtra(SAMSUNG_ERROR_MSG_KEY);
            }

            mLoginCallBackDelegator.onLoginFailure(reqCode, result, errorCode, errorText, SamsungAccount.TYPE_FOREGROUND_INTENT);
        } else if (result == SamsungAccount.SAMSUNG_RESULT_UPGRADE) { // UPGRADE
            mLaunchSAPostGracePeriod = true;
            mLoginCallBackDelegator.onLoginFailure(reqCode, result, null, null, SamsungAccount.TYPE_FOREGROUND_INTENT);
        }
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not running. A null explicit intent, meaning no
     * matching service could be resolved, or a false bindService result, marks the service as
     * failed so requests go by broadcast.
     */
    private void initializeSamsungAccountService() {
        Logger.d(LOG_TAG, "initializeSamsungAccountService()");
        // Launch Samsung Account Service in background to speed up communication if it isn't running already
        Intent samsungAccountServiceIntent = new Intent("com.msc.action.samsungaccount.REQUEST_SERVICE");

        samsungAccountServiceIntent = SamsungAccountUtils.createExplicitIntent(mAppContext, samsungAccountServiceIntent);
        if (samsungAccountServiceIntent != null) {
            mServiceFailed = (!mAppContext.bindService(samsungAccountServiceIntent, mLoginConnection, Context.BIND_AUTO_CREATE));
        } else {
            mServiceFailed = true;
        }
        Logger.d(LOG_TAG, "Samsung Account Service launch result:" + !mServiceFailed);
    }

    /**
     * Registers, on the application context, receivers for email-validation completion,
     * access-token responses, account sign-out and account sign-in; deinit and finish unregister
     * exactly these four.
     */
    private void registerBroadcasts() {
        Logger.d(LOG_TAG, "registerBroadcasts()");
        mSigninReceiver = new SamsungSigninBroadcastReceiver();
        mSignupReceiver = new SamsungSignupBroadcastReceiver();

        IntentFilter signupFilter = new IntentFilter("com.osp.app.signin.action.EMAIL_VALIDATION_COMPLETED");
        mAppContext.registerReceiver(mSignupReceiver, signupFilter);
        IntentFilter signinFilter = new IntentFilter("com.msc.action.ACCESSTOKEN_V02_RESPONSE");
        mAppContext.registerReceiver(mSigninReceiver, signinFilter);

        mSignoutReceiver = new SamsungSignoutBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SAMSUNGACCOUNT_SIGNOUT_COMPLETED");
        mAppContext.registerReceiver(mSignoutReceiver, intentFilter);

        IntentFilter externalSignFilter = new IntentFilter("android.intent.action.SAMSUNGACCOUNT_SIGNIN_COMPLETED");
        mExternalSigninReceiver = new SamsungExternalSigninBroadcastReciver();
        mAppContext.registerReceiver(mExternalSigninReceiver, externalSignFilter);
    }

    /**
     * Sends a request to the Samsung Account Service to get a new access token
     */
    private synchronized void sendSSOTokenRequest() {
        Logger.d(LOG_TAG, "sendSSOTokenRequest()");
        if (mRegCode == null) {
            return;
        } else {
            Bundle bundle = new Bundle();
            String[] param = {SAMSUNG_GUID_KEY, SAMSUNG_BDAY_KEY, SAMSUNG_COUNTRY_KEY};
            bundle.putStringArray("additional", param);
            try {
                if (mISaService != null) {
                    if (!mSamsungRequestSent) {
                        mSamsungRequestSent = mISaService.requestAccessToken(ACCESS_TOKEN_REQUEST_ID, mRegCode, bundle);
                        // The timeout starts even when requestAccessToken returned false.
                        startTimer();
                    } else {
                        Logger.e(LOG_TAG, "Already sent a request to SA service for access token, ignoring");
                    }
                } else {
                    Intent samsungAccountServiceIntent = new Intent("com.msc.action.samsungaccount.REQUEST_SERVICE");
                    samsungAccountServiceIntent = SamsungAccountUtils.createExplicitIntent(mAppContext, samsungAccountServiceIntent);
                    if (samsungAccountServiceIntent != null) {
                        mServiceFailed = (!mAppContext.bindService(samsungAccountServiceIntent, mLoginConnection, Context.BIND_AUTO_CREATE));
                    } else {
                        mServiceFailed = true;
                    }
                    Logger.i(LOG_TAG, "Samsung Account Service re-launch result:" + !mServiceFailed);
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG, "Exception using Samsung Account service from SamsungLoginSDK:", e);
                SendEvent(100, "Exception using Samsung Account service from SamsungLoginSDK:", e);
            }
        }
    }

    /**
     * Sends a request to get a new access token for Hybrid Web
     */
    private void requestAccessTokenFromHybridWeb(final int requestID) {
        Logger.d(LOG_TAG, "requestAccessTokenFromHybridWeb()");
        
        new Thread() {
            public void run() {
                super.run();
                HttpsURLConnection httpsURLConnection = null;
                if (SamsungAccountUtils.hasDataConnection(mAppContext)) {
                    try {
                        URL url = new URL("https://auth.samsungosp.com/auth/oauth2/token");
                        
                        httpsURLConnection = (HttpsURLConnection) url.openConnection();
                        httpsURLConnection.setConnectTimeout(DEFAULT_HTTP_MANAGER_CONNECT_TIMEOUT_MS);
                        httpsURLConnection.setReadTimeout(DEFAULT_HTTP_MANAGER_READ_TIMEOUT_MS);
                        httpsURLConnection.setRequestMethod("POST");
                        httpsURLConnection.setDoInput(true);
                        httpsURLConnection.setDoOutput(true);
                        List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
                        urlParameters.add(new BasicNameValuePair("grant_type", "refresh_token"));
                        urlParameters.add(new BasicNameValuePair("refresh_token", getRefreshToken()));
                        urlParameters.add(new BasicNameValuePair("client_id", mClientKey));
                        urlParameters.add(new BasicNameValuePair("client_secret", mClientSecret));
                        
                        OutputStream os = httpsURLConnection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                        writer.write(getEncodedUrlParams(urlParameters));
                        writer.flush();
                        writer.close();
                        os.close();

                        // A status of 400 or more is read from the error stream so that the
                        // server's JSON error body still reaches the parser.
                        InputStream input = httpsURLConnection.getResponseCode() >= 400 ? httpsURLConnection.getErrorStream() : httpsURLConnection.getInputStream();
                        BufferedReader br = new BufferedReader(new InputStreamReader(input));

                        StringBuffer sb = new StringBuffer();

                        while (true) {
                            String line = br.readLine();
                            if (line == null)
                                break;

                            sb.append(line);
                            // A carriage return replaces each line ending that readLine removes.
                            char ch = (char) 13;
                            sb.append(ch);
                        }

                        br.close();
                        input.close();
                        String response = sb.toString();
                        Logger.d(LOG_TAG, "Response received, length = " + response.length());
                        onReceiveAccessTokenFromHybridWeb(response.toString(), requestID);
                    } catch (SocketTimeoutException e) {
                        // A socket timeout also tells the delegator the request timed out, while
                        // any other exception is reported only as event 100.
                        mLoginCallBackDelegator.onRequestTimedOut();
                        Logger.e(LOG_TAG, "SocketTimeoutException while requesting new access token form Hybrid Web", e);
                        SendEvent(100, "SocketTimeoutException while requesting new access token form Hybrid Web", e);
                    } catch (Exception e) {
                        Logger.e(LOG_TAG, "Exception while requesting new access token form Hybrid Web", e);
                        SendEvent(100, "Exception while requesting new access token form Hybrid Web", e);
                    } finally {
                        if (httpsURLConnection != null) {
                            httpsURLConnection.disconnect();
                        }
                    }
                }else{
                    mLoginCallBackDelegator.onError(NO_NETWORK_ERROR);
                }
            }
        }.start();
    }

    /**
     * Joins URL-encoded pairs with '&'; for example, ("a","x y") and ("b","1&2") give
     * "a=x+y&b=1%262". An empty list gives an empty string.
     */
    private String getEncodedUrlParams(List<NameValuePair> urlParameters) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean isFirstParameter = true;
        for (NameValuePair nameValuePair : urlParameters) {
            if(isFirstParameter){
                isFirstParameter = false;
            }else{
                result.append("&");
            }

            result.append(URLEncoder.encode(nameValuePair.getName(),"UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(nameValuePair.getValue(),"UTF-8"));
        }

        return result.toString();
    }
    
    /**
     * An "error" key marks failure, and then error, error_code and error_description must all be
     * present, or the JSONException handler runs. On success the new refresh token is persisted
     * and the access token is cached; the two expiry values are only logged. The delegator is
     * always called at the end, even after a parse failure.
     */
    private void onReceiveAccessTokenFromHybridWeb(String response, int requestId) {
        Logger.d(LOG_TAG, "##########onReceiveAccessTokenFromHybridWeb##########");
        boolean isSuccess = false;
        
        String token_type = null;
        String access_token = null;
        long access_token_expires_in = 0;
        String refresh_token = null;
        long refresh_token_expires_in  = 0;

        Bundle bundle = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has(SAMSUNG_ERROR)) {
                String error = jsonObject.getString(SAMSUNG_ERROR);
                String error_code = jsonObject.getString(SAMSUNG_ERROR_CODE_KEY);
                String error_description = jsonObject.getString(SAMSUNG_ERROR_DESCRIPTION_KEY);
                Logger.e(LOG_TAG, "onReceiveAccessTokenFromHybridWeb error:" + error + ", error code:" + error_code + ", error description:" + error_description);
                bundle.putString(SAMSUNG_ERROR_CODE_KEY,error_code);
                bundle.putString(SAMSUNG_ERROR_MSG_KEY,error_description);
            }else{
                isSuccess = true;
                token_type = jsonObject.getString("token_type");
                access_token = jsonObject.getString("access_token");
                access_token_expires_in = jsonObject.getLong("access_token_expires_in");
                refresh_token = jsonObject.getString("refresh_token");
                refresh_token_expires_in  = jsonObject.getLong("refresh_token_expires_in");
                Logger.d(LOG_TAG, "onReceiveAccessTokenFromHybridWeb token_type:" + token_type
                        +", access_token:" + (access_token != null ? "[hidden]" : null)
                        + ", access_token_expires_in:" + access_token_expires_in
                        + ", refresh_token:" + (refresh_token != null ? "[hidden]" : null)
                        + ", refresh_token_expires_in:" + refresh_token_expires_in);
                setRefreshToken(refresh_token);
                setSSID(access_token);

            }
        } catch (JSONException e) {
            Logger.e(LOG_TAG, "Exception while parsing JSON response form Hybrid Web", e);
            SendEvent(100, "Exception while parsing JSON response form Hybrid Web", e);
        }

        if (isSuccess) {
            mSSID = access_token;
            bundle.putString(SAMSUNG_ACCESS_TOKEN,access_token);

        }
        mLoginCallBackDelegator.onReceiveAccessToken(requestId, isSuccess, bundle);
    }

    /**
     * Any pending timeout is removed before posting, so at most one is ever queued and each call
     * restarts the full 20 seconds.
     */
    protected void startTimer() {
        if (mSamsungAccountTimeoutHandler != null) {
            mSamsungAccountTimeoutHandler.removeCallbacks(mSamsungAccountTimeout);
            mSamsungAccountTimeoutHandler.postDelayed(mSamsungAccountTimeout, SAMSUNG_ACCOUNT_TIMEOUT_MS);
        }
    }

    /**
     * Called by the receivers and SACallback once an answer arrives, so the timeout does not fire
     * after a response.
     */
    protected void endTimer() {
        if (mSamsungAccountTimeoutHandler != null) {
            mSamsungAccountTimeoutHandler.removeCallbacks(mSamsungAccountTimeout);
        }
    }

    /**
     * Unregisters the same four receivers as deinit, but leaves the service bound.
     */
    private void finish() {
        if (mSigninReceiver != null) {
            mAppContext.unregisterReceiver(mSigninReceiver);
            mSigninReceiver = null;
        }
        if (mSignupReceiver != null) {
            mAppContext.unregisterReceiver(mSignupReceiver);
            mSignupReceiver = null;
        }
        if (mSignoutReceiver != null) {
            mAppContext.unregisterReceiver(mSignoutReceiver);
            mSignoutReceiver = null;
        }
        if (mExternalSigninReceiver != null) {
            mAppContext.unregisterReceiver(mExternalSigninReceiver);
            mExternalSigninReceiver = null;
        }
    }

    /**
     * Events carry type 100 for caught exceptions and 101 or 102 for the kind of token request
     * sent.
     */
    private void SendEvent(int code, String Message, Exception ex) {
        Logger.d(LOG_TAG, "SendReport()");
        Event event = new Event();
        event.setType(code);
        event.setException(ex);
        event.setMessage(Message);
        mLoginCallBackDelegator.onEvent(event);
    }

    /**
     * Sets the Samsung Account grace period if not already set.
     * returns false if the grace period is over
     */
    private boolean checkSamsungAccountGracePeriod() {
        boolean inGracePeriod;
        long gracePeriod = mPref.getLong("com.samsung.mdl.radio.sa_grace_period", 0);
        if (gracePeriod == 0) {// this is the fist time we are considering it
            inGracePeriod = true;
            mPrefEditor.putLong("com.samsung.mdl.radio.sa_grace_period", System.currentTimeMillis()).commit();
        } else if ((System.currentTimeMillis() - gracePeriod) >= 172800000000L) {
            inGracePeriod = false;
        } else {
            inGracePeriod = true;
        }
        return inGracePeriod;
    }

    /**
     * Only reached on a failure outside the grace period. The first call opens the login activity
     * in the foreground with request code -1; the next call reports error 113. The flag is
     * re-armed after that error and whenever the login activity returns failure, canceled or
     * upgrade.
     */
    private void samsungAccountFailure() {
        Logger.d(LOG_TAG, "Samsung Account failed outside grace period");
        if (mLaunchSAPostGracePeriod) {
            mLaunchSAPostGracePeriod = false;
            loginToSamsungAccount(-1, true);
        } else {
            mLaunchSAPostGracePeriod = true;
            mLoginCallBackDelegator.onError(SAMSUNG_ACCOUNT_FAILURE_ERROR);
        }
    }


    /**
     * Stores the email that getEmail returns when the account service is not used.
     */
    protected void setEmail(String email) {
        Logger.d(LOG_TAG, "setEmail " + email);
        mPrefEditor.putString("com.samsung.account.sdk.email", email);
        mPrefEditor.commit();
    }

    protected String getRefreshToken() {
        String refreshToken = mPref.getString("com.samsung.account.sdk.refresh_token", null);
        Logger.d(LOG_TAG, "getRefreshToken " + (refreshToken != null ? "[hidden]" : null));

        return refreshToken;
    }

    protected void setRefreshToken(String refreshToken) {
        Logger.d(LOG_TAG, "setRefreshToken " + (refreshToken != null ? "[hidden]" : null));
        mPrefEditor.putString("com.samsung.account.sdk.refresh_token", refreshToken);
        mPrefEditor.commit();
    }

    /**
     * Without the account service, this returns the stored email. Otherwise it returns the name of
     * the first account of the "com.osp.app.signin" type, or null if no permission was granted at
     * init, no such account exists or its name is null.
     */
    @Override
    public String getEmail() {
        String email = null;

        if (!SamsungAccountUtils.isSamsungDevice()) {
            email = mPref.getString("com.samsung.account.sdk.email", null);
        } else {
            if (mAccountManager != null) {
                Account[] samsungAccnts = mAccountManager.getAccountsByType("com.osp.app.signin");
                if (samsungAccnts.length > 0 && samsungAccnts[0].name != null) {
                    email = samsungAccnts[0].name;
                }
            }
        }
        return email;
    }

    @Override
    public String getBirthdate() {
        return mBirthdate;
    }

    @Override
    public String getCountry() {
        return mCountryCode;
    }

    @Override
    public String getSsoId() {
        return mSSID;
    }

    protected void setSSID(String sSSID) {
        mSSID = sSSID;
    }

    protected void setBirthdate(String sbirthdate) {
        mBirthdate = sbirthdate;
    }

    protected void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    protected void setSGUID(String countryCode) {
        mSGUID = countryCode;
    }

    protected String getClientKey() {
        return mClientKey;
    }

    protected String getClientSecret(){
        return mClientSecret;
    }

    /**
     * Handles token responses that arrive as broadcasts. A missing result_code counts as CANCELED.
     * With an account present, OKAY overwrites all four cached fields, each null if its extra is
     * missing. CANCELED, FAILED and NETWORK_ERROR report failure and then check the grace period.
     * Without an account, the failure is reported and mSamsungAccountFailed is set.
     */
    private class SamsungSigninBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(LOG_TAG, "SamsungSigninBroadcastReceiver onReceive()");
            endTimer();
            if (intent != null) {
                int result = intent.getIntExtra("result_code", SamsungAccount.SAMSUNG_RESULT_CANCELED);
                String email = getEmail();

                // The version is used only in the no-account error message.
                String accountVersion = getSamsungAccountsVersion();

                if (email != null) {
                    Logger.d(LOG_TAG, "Samsung Account APK return broadcast received.  result = " + result);
                    mSamsungAccountFailed = false;
                    mSamsungRequestSent = false;

                    switch (result) {
                        case SamsungAccount.SAMSUNG_RESULT_OKAY:

                            mSSID = intent.getStringExtra(SAMSUNG_ACCESS_TOKEN);
                            mSGUID = intent.getStringExtra(SAMSUNG_GUID_KEY);
                            mBirthdate = intent.getStringExtra(SAMSUNG_BDAY_KEY);
                            mCountryCode = intent.getStringExtra(SAMSUNG_COUNTRY_KEY);

                            // Reset the Samsung Account grace period if everything is good.
                            if (mSSID != null) {
                                mPrefEditor.putLong("com.samsung.mdl.radio.sa_grace_period", 0L).commit();
                            }
                            SamsungUserInfo userInfo = new SamsungUserInfo(mSSID, mSGUID, getEmail(), mCountryCode, mBirthdate);
                            mLoginCallBackDelegator.onLoginSuccuess(-1, userInfo, SamsungAccount.TYPE_BACKGROUND_INTENT);
                            break;
                        case SamsungAccount.SAMSUNG_RESULT_CANCELED:
                        case SamsungAccount.SAMSUNG_RESULT_FAILED:
                        case SamsungAccount.SAMSUNG_RESULT_NETWORK_ERROR:
                            String errorCode = intent.getStringExtra(SAMSUNG_ERROR_CODE_KEY);
                            String errorString = intent.getStringExtra(SAMSUNG_ERROR_MSG_KEY);
                            mLoginCallBackDelegator.onLoginFailure(-1, result, errorCode, errorString, SamsungAccount.TYPE_BACKGROUND_INTENT);

                            if (!checkSamsungAccountGracePeriod()) {
                                samsungAccountFailure();
                            }
                            // Upgrade results are not handled here
                            break;
                    }
                } else {
                    String errorMsg = "Samsung Account APK return broadcast received, but no Samsung account found.  result = " + result + ", SAccount ver: " + accountVersion;
                    Logger.d(LOG_TAG, errorMsg);
                    mLoginCallBackDelegator.onLoginFailure(-1, result, SAMSUNG_ACCOUNT_BACKGROUND_SIGNIN_ERROR, errorMsg, SamsungAccount.TYPE_BACKGROUND_INTENT);
                    mSamsungAccountFailed = true;
                }
            }

        }
    }

    /**
     * The SIGNIN_COMPLETED broadcast reaches the app only as onUserBackgroundSignIn while no
     * request of ours is outstanding.
     */
    private class SamsungExternalSigninBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(LOG_TAG, "SamsungExternalSigninBroadcastReciver onReceive()");
            if (!mSamsungRequestSent) {// Only want broadcasts from other signin sources, ignore our own broadcast
                Logger.d(LOG_TAG, "Samsung Account APK external signin broadcast received");
                mSamsungAccountFailed = false;
                mLoginCallBackDelegator.onUserBackgroundSignIn();
            } else {
                Logger.d(LOG_TAG, "Samsung Account APK external signin but waiting for our own");
            }
        }
    }

    /**
     * Same clearing as logoutFromSamsungAccount, except that the stored email is kept; its own
     * LOG_TAG shadows the outer one.
     */
    private class SamsungSignoutBroadcastReceiver extends BroadcastReceiver {
        public static final String LOG_TAG = "SamsungSignoutBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(SamsungSignoutBroadcastReceiver.LOG_TAG, "onReceive()");
            mSSID = null;
            mBirthdate = null;
            mSGUID = null;
            mCountryCode = null;
            mPrefEditor.putLong("com.samsung.mdl.radio.sa_grace_period", 0L).commit();
            mLoginCallBackDelegator.onUserSignOut();

        }
    }

    /**
     * On email-validation completion, the timeout stops, the missing-account flag clears and the
     * delegator is told of the sign-up.
     */
    private class SamsungSignupBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            endTimer();
            mSamsungAccountFailed = false;
            mLoginCallBackDelegator.onUserSignUp();
        }
    }

    /**
     * Binder stub that the service calls with token results. Answers after deinit, or when no
     * account email is found, are dropped with no callback. A failure outside the grace period
     * goes to samsungAccountFailure instead of the delegator, and a failure inside it is
     * forwarded. A success with a token resets the grace period.
     */
    public class SACallback extends ISACallback.Stub {
        public SACallback() {
        }

        public void onReceiveAccessToken(int reqCode, boolean result, Bundle data) throws RemoteException {
            Logger.d(LOG_TAG, "##########onReceiveAccessToken()##########");
            if (isDeinitCalled) {
                Logger.d(LOG_TAG, "Deinit is Called, returning");
            } else {
                String email = getEmail();

                if (email != null) {
                    mSamsungRequestSent = false;
                    endTimer();
                    email = getEmail();
                    if (email != null && data != null) {
                        // When data is present, all four cached fields are overwritten, and any
                        // key missing from the bundle becomes null.
                        mSSID = data.getString(SAMSUNG_ACCESS_TOKEN);
                        mBirthdate = data.getString(SAMSUNG_BDAY_KEY);
                        mCountryCode = data.getString(SAMSUNG_COUNTRY_KEY);
                        mSGUID = data.getString(SAMSUNG_GUID_KEY);
                        Logger.d(LOG_TAG, "onReceiveAccessToken() mSSID = " + (mSSID != null ? "[hidden]" : null) + "mBirthdate = " + mBirthdate + "mCountryCode = " + mCountryCode + "mSGUID = " + mSGUID);
                    }

                    if (!result) {
                        Logger.d(LOG_TAG, "onReceiveAccessToken() isSucces is false");
                        if (!checkSamsungAccountGracePeriod()) {
                            samsungAccountFailure();
                            return;
                        }
                    } else {// Reset the Samsung Account grace period if everything is good.
                        if (mSSID != null) {
                            mPrefEditor.putLong("com.samsung.mdl.radio.sa_grace_period", 0L).commit();
                        }
                    }

                    mLoginCallBackDelegator.onReceiveAccessToken(reqCode, result, data);
                }
            }
        }
    }
}
