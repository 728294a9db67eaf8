/*
 * Shows a page from a fixed web address in a WebView that is the root of the fragment's layout,
 * with JavaScript enabled.
 */
package com.samsung.multiscreen.msf20.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.samsung.multiscreen.msf20.R;

public class PrivacyPolicyWebViewFragment extends Fragment {
    private String hostUrl = "https://account.vendor.example/membership/pp";

    public PrivacyPolicyWebViewFragment() {
    }

    public static PrivacyPolicyWebViewFragment newInstance() {
        PrivacyPolicyWebViewFragment fragment = new PrivacyPolicyWebViewFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout's root must itself be a WebView, or this cast fails.
        WebView webView = (WebView) inflater.inflate(R.layout.fragment_privacy_policy_web_view, container, false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Loads on every view creation, so the page is fetched again whenever the view is rebuilt.
        webView.loadUrl(hostUrl);

        return webView;
    }
}
