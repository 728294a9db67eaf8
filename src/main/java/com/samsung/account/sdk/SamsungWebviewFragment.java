package com.samsung.account.sdk;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.samsung.account.sdk.model.SamsungUserInfo;
import com.samsung.account.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SamsungWebviewFragment extends Fragment {


    // ***********************************
    // PRIVATE CONSTANTS
    // ***********************************

    private static final String LOG_TAG = "SamsungWebviewFragment";
    /**
     * A URL with this prefix is a redirect whose remainder is the JSON login result, not a page to
     * load.
     */
    private static final String WEB_INTENT = "nativedata://";

    /**
     * Message codes for mWebViewShowingHandler; each is one higher than the last, giving 1, 2 and
     * 3.
     */
    private static final int LOAD_WEB_VIEW = 1;
    private static final int SHOW_ERROR = LOAD_WEB_VIEW + 1;
    private static final int HIDE_LOADING = SHOW_ERROR + 1;

    // ***********************************
    // PRIVATE CLASS VARIABLES
    // ***********************************

    private Handler mWebViewShowingHandler; //for determining whether webview is showing
    private WebView mWebby; //webview for showing samsung items
    private View mLoadingView; //spinner
    private View errorContainer; //error display for network
    private TextView errorText;
    private View back;  //back button for activity
    private SamsungAccount mSamsungAccount; //samsung account object
    private SamsungAccountCallBackDelegator mLoginCallBackDelegator; //callback methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoginCallBackDelegator = SamsungAccountCallBackDelegator.getInstance();
        mSamsungAccount = (SamsungAccount) SamsungAccount.getInstance();
        // The Handler is built in onCreate, before onCreateView posts to it. Messages are handled
        // later on the main thread, after the view fields have been assigned.
        mWebViewShowingHandler = new Handler() { //switches between the webview, loading and error views

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LOAD_WEB_VIEW:
                        mWebby.setVisibility(View.VISIBLE);
                        // The spinner is shown alongside the page; onPageFinished hides it.
                        mLoadingView.setVisibility(View.VISIBLE);
                        initWebViewClients();
                        break;

                    case SHOW_ERROR:
                        mWebby.setVisibility(View.GONE);
                        mLoadingView.setVisibility(View.GONE);
                        errorContainer.setVisibility(View.VISIBLE);
                        // arg1 holds a string resource id, so setText(int) looks the text up;
                        // onCreateView sends R.string.network_connection_disabled.
                        errorText.setText(msg.arg1);
                        break;


                    case HIDE_LOADING:
                        mLoadingView.setVisibility(View.GONE);
                        break;
                }
            }
        };
    }

    @SuppressLint("JavascriptInterface")
    //Opens up Webview for samsung login (using client_key)
    private void initWebViewClients() {

        Logger.d(LOG_TAG,"initJavaScriptConsoleHack()");
        mWebby.setWebViewClient(new WebViewClient() {

            @Override  //hides loading once the page has finished
            public void onPageFinished(WebView view, String url) {
                Logger.d(LOG_TAG, "WebViewClient.onPageFinished: " + url);
                mLoadingView.setVisibility(View.GONE);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.d(LOG_TAG, "WebViewClient.onPageStarted: " + url);

            }

            @Override //ultimately gets the JSON response from the webview.
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true stops the WebView from loading the URL itself; false lets any
                // other URL load as usual.
                boolean handled = false;
                Logger.d(LOG_TAG, "WebViewClient.shouldOverrideUrlLoading: " + url);

                if (url.startsWith(WEB_INTENT)) { //removing nativedata:// bit from beginning
                    String json = SamsungAccountUtils.removeStart(url,
                            WEB_INTENT);

                    Logger.d(LOG_TAG, "json = " + json);
                    processLoginResponse(json);
                    handled = true;
                } else if (url.contains("deviceInterfaceCloseOAuth2.do")) {
                    webView.loadUrl(SamsungAccountUtils
                            .getWebViewUrl(mSamsungAccount.getClientKey()));
                    handled = true;
                }
                return handled;
            }
        });
        // The first page is loaded only after the client is installed, so its redirects are
        // already being watched.
        mWebby.loadUrl(SamsungAccountUtils.getWebViewUrl(mSamsungAccount.getClientKey()));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_samsung_webview, container, false);
        mWebby = (WebView) rootView.findViewById(R.id.webview);
        mLoadingView = rootView.findViewById(R.id.loading_progress);
        errorContainer = rootView.findViewById(R.id.error_container);
        errorText = (TextView) rootView.findViewById(R.id.error_text);
        back = rootView.findViewById(R.id.error_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mWebby.setVerticalScrollBarEnabled(true);
        mWebby.setHorizontalScrollBarEnabled(false);
        mWebby.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebby.getSettings().setJavaScriptEnabled(true);

        // Connectivity is checked once, when the view is created; losing the network later does
        // not switch to the error panel.
        if (SamsungAccountUtils.hasDataConnection(getActivity())) {
            mWebViewShowingHandler.sendEmptyMessage(LOAD_WEB_VIEW);
        } else {
            Message m = mWebViewShowingHandler.obtainMessage(SHOW_ERROR,
                    R.string.network_connection_disabled, -1);
            mWebViewShowingHandler.sendMessage(m);

        }

        return rootView;
    }


    @SuppressWarnings("unused")
    private void processLoginResponse(String json) {
        Logger.d(LOG_TAG, "processLoginResponse()");
        try {
            JSONObject jsonObject = new JSONObject(json);
            // An "error" key takes the failure path. error_code and error_description must also be
            // present, or getString throws into the catch.
            if (jsonObject.has("error")) {
                String error = jsonObject.getString("error");
                String errorCode = jsonObject.getString("error_code");

                String errorDescription = jsonObject.getString("error_description");
                Logger.e(LOG_TAG, "processLoginResponse error:" + error
                        + ", error code:" + errorCode + ", error description:"
                        + errorDescription);
                mLoginCallBackDelegator.onLoginFailure(-1, 1, errorCode, errorDescription, 102);
            } else {
                // Every key read below must be present, and getLong also accepts numeric strings.
                // A missing key jumps to the catch, where it is logged and the failure callback fires.
                String close = jsonObject.getString("close");
                String closedAction = jsonObject.getString("closedAction");
                String guid = jsonObject.getString("userId");
                String email = jsonObject.getString("inputEmailID");
                String accessToken = jsonObject.getString("access_token");
                String refreshToken = jsonObject.getString("refresh_token");
                long accessTokenExpiration = jsonObject.getLong("access_token_expires_in");
                long refreshTokenExpiration = jsonObject.getLong("refresh_token_expires_in");
                Logger.d(LOG_TAG, "processLoginResponse userId (guid):" + guid + ", email:"
                        + email + ", close:" + close
                        + ", closedAction:" + closedAction
                        + ", access token expiration:" + accessTokenExpiration
                        + ", refresh expiration:" + refreshTokenExpiration);

               	// The user info gets the fixed country code and null as its last argument. The
               	// same email, id, token and country, plus the refresh token, are also written to
               	// the singleton account instance.
               	SamsungUserInfo userInfo = new SamsungUserInfo(accessToken,
                        guid, email, SamsungAccountUtils.getCountryCode(), null);
               	SamsungAccount sAccount= (SamsungAccount) SamsungAccount.getInstance();
               	sAccount.setEmail(email);
               	sAccount.setSGUID(guid);
               	sAccount.setSSID(accessToken);
               	sAccount.setCountryCode(SamsungAccountUtils.getCountryCode());
               	sAccount.setRefreshToken(refreshToken);
               	
                mLoginCallBackDelegator.onLoginSuccuess(-1, userInfo, 102);
                
            }

        } catch (JSONException e) {
            // A parse failure is reported with an empty error code and the exception message.
            Logger.e(LOG_TAG, e.getMessage(), e);
            mLoginCallBackDelegator.onLoginFailure(-1, 1, "", e.getMessage(), 102);
        } finally {
            // This runs after success, reported errors and parse failures alike, so the host
            // activity closes after every result.
            getActivity().finish();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending view-switch messages are dropped so that none run after the fragment is
        // destroyed.
        mWebViewShowingHandler.removeCallbacksAndMessages(null);
    }

}
