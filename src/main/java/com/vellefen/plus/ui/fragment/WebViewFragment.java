/*
 * Shows a web page with JavaScript enabled inside SecondActivity. show adds a new instance
 * carrying the bundle, initArgs copies the "url" and "title_name" strings out of it, onCreateView
 * builds a WebView and loads the url, and initTitleBar writes the title into SecondActivity's
 * title bar and clears its right-hand area.
 */
package com.vellefen.plus.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.SecondActivity;

/**
 * A web page ("url") inside SecondActivity, under the title "title_name".
 */
public class WebViewFragment extends BaseFragment {

    /**
     * Both fields stay null if initArgs receives no bundle.
     */
    private String mUrl;
    private String mTitle;

    public static void show(BaseFragmentActivity activity, Bundle bundle) {
        activity.addFragment(new WebViewFragment(), bundle);
    }

    @Override
    protected void initArgs(Bundle bundle) {
        if (bundle != null) {
            mUrl = bundle.getString("url");
            mTitle = bundle.getString("title_name");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(mActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps the links the user taps loading in this WebView rather than
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(mUrl);
        return webView;
    }

    @Override
    public void initTitleBar() {
        // The cast needs the host to be a SecondActivity, or this throws ClassCastException.
        SecondActivity activity = (SecondActivity) mActivity;
        ((TextView) activity.findViewById(R.id.second_titlebar_title)).setText(mTitle);
        // Empties mSecondIndexRightLayout, so this page shows no buttons there.
        activity.mSecondIndexRightLayout.removeAllViews();
    }
}
