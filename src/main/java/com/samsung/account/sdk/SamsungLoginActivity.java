package com.samsung.account.sdk;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.samsung.account.sdk.util.AndroidBug5497Workaround;
import com.samsung.account.sdk.util.Logger;

public class SamsungLoginActivity extends Activity {

    // ***********************************
    // PUBLIC CONSTANTS
    // ***********************************

    public static final int LAUNCH_SAMSUNG_ACCOUNT_ACTIVITY_LOGIN_ID = 54321;


    // ***********************************
    // PRIVATE CLASS VARIABLES
    // ***********************************

    private static final String LOG_TAG = "SamsungLoginActivity";

    private SamsungAccount mSamsungAccount;  //instance created for the activity
    private SamsungAccountCallBackDelegator mLoginCallBackDelegator;

    private View mProgressbar;
    private boolean mForceForeground; //for determinening foreground vs. background signin
    private int mRequestCode;         //request code for the activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.samsung_login_activity);
        mSamsungAccount = (SamsungAccount) SamsungAccount.getInstance();
        mLoginCallBackDelegator = SamsungAccountCallBackDelegator.getInstance();
        mProgressbar = findViewById(R.id.loading_progress);

        //Work around the webview not being resized properly
        AndroidBug5497Workaround.assistActivity(this);

        // On other manufacturers, login runs in this app's own WebView fragment. The progress bar
        // is hidden because the fragment shows its own spinner.
        if (!SamsungAccountUtils.isSamsungDevice()) {        //opening up our own webview login in non-samsung device
            Logger.d(LOG_TAG, "Opening Webview");
            mProgressbar.setVisibility(View.GONE);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            SamsungWebviewFragment webviewFrag = new SamsungWebviewFragment();
            fragmentTransaction.add(R.id.rootView, webviewFrag).commit();
        } else {
            Logger.d(LOG_TAG, "Opening SamsungAccountActivity");
            mForceForeground = getIntent().getBooleanExtra(SamsungAccountUtils.FORCE_FOREGROUND_EXTRA, false);//forcing samnsung signin to be on foreground
            // The default of -1 matters: startActivityForResult with a negative request code never
            // delivers onActivityResult, so this activity then gets no result back.
            mRequestCode = getIntent().getIntExtra(SamsungAccountUtils.REQUEST_CODE_EXTRA, -1); //getting request code for signin

            try {
                // background is always false here, so with an existing account the token is
                // requested in the foreground.
                Intent loginIntent = SamsungAccountUtils.getSamsungLoginIntent(this, false, mForceForeground, mSamsungAccount.getClientKey(), mSamsungAccount.getClientSecret());
                startActivityForResult(loginIntent, mRequestCode);
            } catch (ActivityNotFoundException e){
                // Only a missing handler is caught, and in that case the activity is closed.
                mLoginCallBackDelegator.onError(111);
                finish();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(LOG_TAG, "onActivityResult()");

        // Progress is signalled only on RESULT_OK. Every result, including cancel, is still
        // forwarded and then ends this activity.
        if (resultCode == Activity.RESULT_OK){
            mLoginCallBackDelegator.onLoginLoginProgress();
        }
        mSamsungAccount.returnFromSamsungAccountForeground(requestCode, resultCode, data);
        finish();
    }

}
