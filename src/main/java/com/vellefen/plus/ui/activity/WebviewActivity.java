/*
 * In-app browser for the page named in the "url" query parameter of the intent data. onCreate runs
 * initData, initView and initListener in that order, because the listeners need the WebView that
 * initView creates. Links that are not http or file go to the system browser, as do downloads and
 * load errors; every such hand-off also closes this screen. The chrome client drives a progress
 * strip sized to the screen width and takes the page's title. The web client records the current
 * page in mCurrentUrl, and refresh reloads that page.
 */
package com.vellefen.plus.ui.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.vellefen.core.BaseActivity;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.system.UIManager;

public class WebviewActivity extends BaseActivity {
    /**
     * Inner so it can reach the activity's progress strip and title view.
     */
    protected class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            mWebLoadProcess.setVisibility(View.VISIBLE);
            // The strip's width is the screen width scaled by percent; for example, 50 on a 1080
            // px screen gives 540 px.
            mWebLoadProcess.getLayoutParams().width = (int) (newProgress * WApplication.requestScreenWidth() / 100.);
            mWebLoadProcess.requestLayout();
            if (newProgress == 100) {
                // At 100 the full strip stays visible for 200 ms before being hidden.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebLoadProcess.setVisibility(View.GONE);
                    }
                }, 200);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            LogUtil.d("设置标题:" + title);
            // The page title replaces whatever title was set before.
            mWebTitle.setText(title);
        }
    }

    /**
     * Decides per link whether it loads here, goes to the system browser, or is dropped.
     */
    protected class MyWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d("open url:" + url);
            // "weicoplus" links go to the system browser, which also finishes this screen.
            if (url.startsWith("weicoplus")) {
                openWithSysBrowser(url);
            } else if (url.startsWith("http")) {
                // http and https links load inside the WebView, because false lets it continue.
                return false;
            } else {
                // Any other scheme is only logged; returning true means it is loaded nowhere.
                LogUtil.d("open url with sys:" + url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtil.d("start loading url:" + url);
            // Keeping the latest page here makes refresh reload where the user is, not the first
            // URL.
            mCurrentUrl = url;
            // The check's own toast is the only reaction when offline; loading goes on regardless.
            if (!checkConnectivity()) {
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtil.d("load url finished:" + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtil.d("出错了:" + description + ", 错误码:" + errorCode);
            // On any load error the user is told, and the failing URL is handed to the system
            // browser, which closes this screen.
            UIManager.getInstance().showNoticeToast("[" + errorCode + "]尝试用系统浏览器打开", Toast.LENGTH_SHORT);
            openWithSysBrowser(failingUrl);
        }
    }

    /**
     * Created in initView and placed inside mWebViewContainer; onDestroy removes and destroys it.
     */
    private WebView cWebView;
    private String mCurrentUrl;
    /**
     * Rotation played on the refresh icon each time refresh is tapped.
     */
    private Animation mRotate;

    @InjectView(R.id.web_title)
    TextView mWebTitle;
    @InjectView(R.id.web_back)
    ImageView mWebBack;
    @InjectView(R.id.web_refresh)
    ImageView mWebRefresh;
    @InjectView(R.id.web_view_container)
    FrameLayout mWebViewContainer;
    @InjectView(R.id.web_load_process)
    TextView mWebLoadProcess;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ButterKnife.inject(this);
        initData();
        initView();
        initListener();

        // With no url the bundled asset page is shown instead of a blank view.
        if (StringUtil.isEmpty(mCurrentUrl)) {
            mCurrentUrl = "file:///android_asset/test.html";
        }
        // A URL that is not http or file has already been passed to the system browser, so none of
        // the WebView setup below is needed.
        if (filterUrl(mCurrentUrl)) {
            finish();
            return;
        }
        WebSettings settings = cWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        // Removes the "searchBoxJavaBridge_" JavaScript interface so pages cannot call it.
        cWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        settings.setLoadWithOverviewMode(true);
        // Plugin state exists only from API 8, so it is set behind a version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            settings.setPluginState(WebSettings.PluginState.ON);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // From API 16, file: pages may not read other files or other origins through
            // JavaScript.
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        cWebView.requestFocus();
        // Scroll bars are drawn over the content, so they take no layout width.
        cWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        cWebView.loadUrl(mCurrentUrl);
    }

    @Override
    public void initView() {
        mRotate = AnimationUtils.loadAnimation(this, R.anim.image_rotate);

        // Built in code so that onDestroy can detach and destroy it explicitly.
        cWebView = new WebView(this);
        mWebViewContainer.addView(cWebView);

    }

    @Override
    public void initData() {
        super.initData();
        Uri data = getIntent().getData();
        // Expects the intent to carry a Uri; with no data, getData() returns null and this line
        // throws. A Uri without a "url" parameter leaves mCurrentUrl null, and onCreate then loads
        // the asset page.
        mCurrentUrl = data.getQueryParameter("url");
    }

    @Override
    public void initListener() {

        // Downloads are not handled here; the link goes to the system browser and this screen
        // closes.
        cWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                LogUtil.d("下载" + url);
                openWithSysBrowser(url);
            }
        });
        // Taking focus on touch lets the page receive key input. Returning false leaves the touch
        // itself to the WebView.
        cWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
        cWebView.setWebViewClient(new MyWebClient());
        cWebView.setWebChromeClient(new MyWebChromeClient());
    }


    @Override
    public void initResourceAndColor() {

    }


    @Override
    protected void onDestroy() {
        // The view is detached from its container before destroy is called.
        if (cWebView != null) {
            mWebViewContainer.removeView(cWebView);
            cWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the screen only when there is no page to go
        // back to.
        if (cWebView.canGoBack()) {
            cWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The on-screen back icon closes the screen at once, skipping page history.
     */
    @OnClick(R.id.web_back)
    public void clickBackBtn() {
        finish();
    }

    @OnClick(R.id.web_refresh)
    public void refresh() {
        // The spin is cleared and restarted so every tap shows it from the start.
        mWebRefresh.clearAnimation();
        mWebRefresh.startAnimation(mRotate);
        cWebView.stopLoading();
        // When offline, the page stays stopped and only the toast appears.
        if (checkConnectivity()) {
            cWebView.loadUrl(mCurrentUrl);
        }
    }


    protected boolean checkConnectivity() {
        LogUtil.d("检查网络连接问题");
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // A network counts as usable only if it exists, is connected and is available; otherwise
        // the user gets a toast.
        if (info == null || !info.isConnected() || !info.isAvailable()) {
            LogUtil.d("检查网络连接问题");
            UIManager.getInstance().showNoticeToast(getString(R.string.could_not_connect_internet), Toast.LENGTH_SHORT);
            return false;
        } else {
            return true;
        }
    }

    protected boolean filterUrl(String url) {
        // True means the URL was handed to the system browser and the caller should stop. "http"
        // also matches https, and "file" keeps asset pages in the app.
        if (!url.startsWith("http") && !url.startsWith("file")) {
            openWithSysBrowser(url);
            return true;
        }
        return false;
    }

    private void openWithSysBrowser(String url) {
        // An empty URL returns without finishing, so the screen stays open.
        if (StringUtil.isEmpty(url)) {
            return;
        }
        LogUtil.d("用系统浏览器打开：" + url);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        try {
            // If no app can open the URL, this is only logged; the screen closes either way.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.d("no activity for url:" + url);
        }
        finish();
    }

    @Override
    public void finish() {
        // Every finish call, including those in the hand-off and back paths, closes with the
        // pop-out transition.
        finishWithAnim(TransactionUtil.Transaction.POP_OUT);
    }
}
