/*
 * Sends Samsung account callbacks to every registered SamsungAccountListener through one shared,
 * lazily created instance. Listeners are kept in a copy-on-write list. Add, remove and clear
 * change that list under a lock on it. Each on* method loops over a snapshot of the list on the
 * caller's thread and calls the matching listener method with the same arguments. A listener added
 * or removed while a dispatch is running is not seen by that loop.
 */
package com.samsung.account.sdk;

import android.os.Bundle;

import com.samsung.account.sdk.ISamsungAccount.SamsungAccountListener;
import com.samsung.account.sdk.model.Event;
import com.samsung.account.sdk.model.SamsungUserInfo;
import com.samsung.account.sdk.util.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SamsungAccountCallBackDelegator {
    
    public static String LOG_TAG = "SamsungAccountCallBackDelegator";
     
    /**
     * The class-level lock makes the null check and the creation one step, so concurrent first
     * calls still share a single instance.
     */
    protected static synchronized SamsungAccountCallBackDelegator getInstance() {
        if ( sInstance == null ) {
            sInstance = new SamsungAccountCallBackDelegator();
        }
        
        return sInstance;
    }
    
    /**
     * There is no duplicate check, so a listener added twice is called twice for each event, and
     * one remove drops only its first copy.
     */
    protected void addSamsungAccountListener(SamsungAccountListener listener) {
        Logger.d(LOG_TAG, "addSamsungAccountListener()");
        synchronized(mLoginListener) {
            mLoginListener.add(listener);
        }
    }
    
    protected void removeSamsungAccountListener(SamsungAccountListener listener) {
        synchronized(mLoginListener) {
            mLoginListener.remove(listener);
        }
    }
    
    /**
     * Clearing the shared list affects every caller, so listeners must be added again before later
     * events reach them.
     */
    protected void removeAllListeners() {
        Logger.d(LOG_TAG, "removeAllListeners()");

        synchronized(mLoginListener) {
            mLoginListener.clear();
        }
    }
    
    protected void onLoginSuccuess(int requestId, SamsungUserInfo userinfo, int current_user_mcc) {
        Logger.d(LOG_TAG, "mLoginListener count = " + mLoginListener.size());
        // A runtime exception thrown by one listener propagates out of this loop, and the
        // listeners after it are not called. The same holds for every dispatch method below.
        for ( SamsungAccountListener listener : mLoginListener ) {
            listener.onSamsungLoginSuccuess(requestId, userinfo, current_user_mcc);
        }
    }
    
    protected void onLoginFailure(int requestId, int errorCode, String errorMessage, String countryCode, int current_user_mcc) {
        for ( SamsungAccountListener listener : mLoginListener ) {
            listener.onSamsungLoginFailure(requestId, errorCode, errorMessage, countryCode, current_user_mcc);
        }
    }
    
    protected void onLoginLoginProgress() {
        for ( SamsungAccountListener listener : mLoginListener ) {
            listener.onSamsungLoginProgress();
        }
    }
    
    protected void onReceiveAccessToken(int requestId, boolean isSuccess, Bundle bundle) {
        for ( SamsungAccountListener listener : mLoginListener ) {
            listener.onReceiveAccessToken(requestId, isSuccess, bundle);
        }
    }
    
    protected void onRequestTimedOut() {
        for ( SamsungAccountListener listener : mLoginListener ) {
            listener.onRequestTimedOut();
        }
    }
    
    protected void onError(int error) {
        for ( SamsungAccountListener listener : mLoginListener ) {
            listener.onError(error);
        }
    }
    
    protected void onUserBackgroundSignIn() {
        for ( SamsungAccountListener listener : mLoginListener  ) {
            listener.onUserBackgroundSignIn();
        }
    }
    
    protected void onUserSignOut() {
        for ( SamsungAccountListener listener : mLoginListener ) {
            listener.onUserSignOut();
        }
    }
    
    protected void onUserSignUp() {
        for ( SamsungAccountListener listener : mLoginListener ) {
            listener.onUserSignUp();
        }
    }
    
    protected void onEvent(Event event) {
        for ( SamsungAccountListener listener : mLoginListener ) {
            listener.onReport(event);
        }
    }

    private static SamsungAccountCallBackDelegator sInstance = null;
    protected SamsungAccountCallBackDelegator() {}
    
    /**
     * The copy-on-write list lets the dispatch loops iterate without locking, and without a
     * ConcurrentModificationException, while other threads change the listeners.
     */
    private List<SamsungAccountListener> mLoginListener = new CopyOnWriteArrayList<SamsungAccountListener>();
    
}
