package com.vellefen.plus.ui.activity;

import android.net.Uri;
import android.os.Bundle;

/**
 * The in-app browser for a page given in the "url" extra, titled "title_name" until the page
 * names itself.
 */
public class WebViewActicity extends WebviewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().setData(new Uri.Builder().appendQueryParameter("url", getIntent().getStringExtra("url")).build());
        super.onCreate(savedInstanceState);
        mWebTitle.setText(getIntent().getStringExtra("title_name"));
    }
}
