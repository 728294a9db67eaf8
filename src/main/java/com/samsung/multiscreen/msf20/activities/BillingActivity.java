/*
 * Runs a card-registration web flow in a WebView and reports how it ended to this app through a
 * broadcast limited to its own package. The auth and success URLs come from intent extras in
 * onCreate or onNewIntent, and loadurl then opens the auth URL. Each time a page finishes loading,
 * its URL is checked against the auth URL and two fixed card-entry pages. Any other page ends the
 * flow: it sends a success code if it equals the success URL and a failure code otherwise, then
 * the activity finishes. The back key and the close button send a cancel code instead.
 */
package com.samsung.multiscreen.msf20.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.utils.Log;

public class BillingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView close;
    private static final String TAG = BillingActivity.class.getSimpleName();
    /**
     * Result codes sent under KEY_RESULT. Each one is paired with the MESSAGE_ string that has the
     * same suffix, which is sent under KEY_DESCRIPTION.
     */
    private static final String CARD_REGISTRATION_SUCCESS = "10001";
    private static final String ERROR_CARD_REGISTRATION_FAILED = "10002";
    private static final String ERROR_CARD_REGISTRATION_CANCELED_FROM_MOBILE = "10003";
    private static final String MESSAGE_CARD_REGISTRATION_SUCCESS = "Card registration is successful.";
    private static final String MESSAGE_ERROR_CARD_REGISTRATION_FAILED = "Card registration is failed.";
    private static final String MESSAGE_ERROR_CARD_REGISTRATION_CANCELED_FROM_MOBILE = "Card registration is canceled from Mobile.";
    /**
     * Extra keys and the broadcast action. They are package-private so the caller that starts this
     * activity and the receiver of the result can use the same names.
     */
    static final String KEY_RESULT = "result";
    static final String KEY_DESCRIPTION = "description";
    static final String KEY_AUTH_URL = "auth_url";
    static final String KEY_SUCCESS_URL = "success_url";
    static final String ACTION_BILLING_CHECKOUT_RESULT = "com.samsung.action.billingcheckout.result";

    /**
     * Page that marks a successful registration. It is compared by exact string equality, so a URL
     * that differs only by a query string or a trailing slash counts as a failure.
     */
    private String successUrl;

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * First page of the flow. Its own finished load is ignored, so it does not end the flow.
     */
    private String authURL;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_billing);
        Intent intent = getIntent();
        authURL = intent.getStringExtra(KEY_AUTH_URL);
        successUrl = intent.getStringExtra(KEY_SUCCESS_URL);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        this.close = (ImageView) findViewById(R.id.btn_close);
        this.close.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
                                     @Override
                                     public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                         // The spinner is shown at every page start and hidden at
                                         // every page finish, so it also follows each redirect
                                         // inside the flow.
                                         showProgressBar();
                                         super.onPageStarted(view, url, favicon);
                                     }

                                     @Override
                                     public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                                         // Load errors are only logged here, and no result is
                                         // broadcast from this callback.
                                         Log.i(TAG, "error : " + error.toString());
                                         super.onReceivedError(view, request, error);
                                     }

                                     @Override
                                     public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                                         Log.i(TAG, "onReceivedHttpAuthRequest realm : " + realm);
                                         Log.i(TAG, "onReceivedHttpAuthRequest host : " + host);
                                         // The default handling is kept, so this client supplies
                                         // no credentials for HTTP authentication.
                                         super.onReceivedHttpAuthRequest(view, handler, host, realm);
                                     }

                                     @Override
                                     public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                                         Log.i(TAG, "onReceivedHttpError error : " + errorResponse.toString());
                                         super.onReceivedHttpError(view, request, errorResponse);
                                     }

                                     @Override
                                     public void onPageFinished(WebView view, String url) {
                                         hideProgressBar();
                                         Log.i(TAG, "load url : " + url);
                                         Log.i(TAG, "success url : " + successUrl);
                                         super.onPageFinished(view, url);
                                         // Pages of the card entry flow itself produce no result yet
                                         if (url.toString().equals(authURL) ||
                                                 url.toString().equals("https://dev.payments.example/portal/payon/na/cardInfo.do") ||
                                                 url.toString().equals("https://sbox.payments.example/portal/payon/na/cardInfo.do")) {
                                             Log.i(TAG, "auth url loaded, no need to take any action");
                                         } else {
                                             // Any page outside the card-entry set ends the flow.
                                             // For example, if successUrl is X and the page that
                                             // finished is X, code 10001 is sent. Any other URL,
                                             // such as an error or redirect page, sends 10002.
                                             // setPackage limits delivery to receivers in this
                                             // app.
                                             Intent intent = new Intent(ACTION_BILLING_CHECKOUT_RESULT);
                                             intent.setPackage(getPackageName());
                                             // If the intent carried no success URL, successUrl is
                                             // null and equals returns false, so every page that
                                             // ends the flow reports failure.
                                             if (url.toString().equals(successUrl)) {
                                                 Log.i(TAG, "credit card registration success, send code " + CARD_REGISTRATION_SUCCESS);
                                                 intent.putExtra(KEY_RESULT, CARD_REGISTRATION_SUCCESS);
                                                 intent.putExtra(KEY_DESCRIPTION, MESSAGE_CARD_REGISTRATION_SUCCESS);
                                             } else {
                                                 Log.i(TAG, "credit card registration failure, send code " + ERROR_CARD_REGISTRATION_FAILED);
                                                 intent.putExtra(KEY_RESULT, ERROR_CARD_REGISTRATION_FAILED);
                                                 intent.putExtra(KEY_DESCRIPTION, MESSAGE_ERROR_CARD_REGISTRATION_FAILED);
                                             }
                                             sendBroadcast(intent);
                                             // The activity closes right after the broadcast, so
                                             // later page loads in this flow send nothing more.
                                             finish();
                                         }
                                     }
                                 }
        );
        loadurl();
    }

    /**
     * Loads the auth URL only when it is non-null and non-empty. Otherwise the WebView stays
     * blank, and a result is sent only when the user backs out.
     */
    private void loadurl()
    {
        Log.i(TAG, "loading url : " + authURL);
        if (authURL != null && authURL.isEmpty() == false) {
            webView.loadUrl(authURL);
        }
    }

    /**
     * Replaces both URLs with the new intent's extras and restarts the flow in the existing
     * WebView. If an extra is absent, its field becomes null.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        authURL = intent.getStringExtra(KEY_AUTH_URL);
        successUrl = intent.getStringExtra(KEY_SUCCESS_URL);
        Log.i(TAG, "onNewIntent authURL : " + authURL);
        Log.i(TAG, "onNewIntent successUrl : " + successUrl);
        loadurl();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // The close button goes through onBackPressed, so it reports the same cancel code as
            // the system back key.
            case R.id.btn_close:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * The visibility check skips redundant setVisibility calls. Hiding uses GONE, so the bar gives
     * up its layout space.
     */
    void showProgressBar() {
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    void hideProgressBar() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The cancel result is broadcast first. The WebView is then destroyed and its field
        // cleared before the superclass closes the activity.
        Intent intent = new Intent(ACTION_BILLING_CHECKOUT_RESULT);
        intent.setPackage(getPackageName());
        intent.putExtra(KEY_RESULT, ERROR_CARD_REGISTRATION_CANCELED_FROM_MOBILE);
        intent.putExtra(KEY_DESCRIPTION, MESSAGE_ERROR_CARD_REGISTRATION_CANCELED_FROM_MOBILE);
        sendBroadcast(intent);
        webView.destroy();
        webView=null;
        super.onBackPressed();
    }
}
