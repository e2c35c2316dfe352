/*
 * Shows a dismissible banner. A WebView is sized to the screen width minus 10dp at a 640:120
 * ratio, with a mask view of the same size laid over it and a close image at the right that calls
 * ClickCallBack.onCancel. The WebView starts transparent and is revealed when a page finishes
 * loading. BannerClient intercepts link taps, maps custom-scheme URLs to app screens and records
 * an analytics event instead of navigating.
 */
package com.vellefen.plus.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.R;
import com.vellefen.plus.manager.TopicManager;
import com.vellefen.plus.model.Topic;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.ui.activity.PartyActivity;
import com.vellefen.plus.ui.activity.ProfileActivity;
import com.vellefen.plus.ui.activity.TagNotesActivity;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class BannerView extends RelativeLayout {
    /**
     * Used to start activities from link taps inside the banner.
     */
    private Context mContext;
    private WebView mWebView;
    private ImageView mCancel;
    private ClickCallBack mCallBack;

    public BannerView(Context context) {
        super(context);
        init(context);
        initWebView();
    }


    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initWebView();
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        initWebView();
    }

    /**
     * Children are added as web view, then mask, then close button; RelativeLayout draws later
     * children on top, so the mask covers the page and the button stays above both.
     */
    private void init(Context context) {
        this.mContext = context;
        int width = VellefenPlusApplication.screenWidth - CommonUtil.dpToPixels(10);
        // For example, a width of 710 gives 120 * 710 / 640 = 133.125, which the cast truncates to
        // 133.
        int height = (int) (Float.valueOf(120f * width) / 640f);
        mWebView = new WebView(context);
        // The mask's ALIGN_TOP and ALIGN_LEFT rules need this id.
        mWebView.setId(mWebView.hashCode());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.setMargins(0, CommonUtil.dpToPixels(2), 0, CommonUtil.dpToPixels(2));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(mWebView, params);
        View v = new View(context);
        v.setBackgroundResource(R.drawable.timeline_banner_mask);
        RelativeLayout.LayoutParams mparams = new RelativeLayout.LayoutParams(width, height);
        mparams.addRule(RelativeLayout.ALIGN_TOP, mWebView.getId());
        mparams.addRule(RelativeLayout.ALIGN_LEFT, mWebView.getId());
        addView(v, mparams);
        mCancel = new ImageView(context);
        mCancel.setImageResource(R.drawable.compose_close);
        RelativeLayout.LayoutParams cparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cparams.addRule(RelativeLayout.CENTER_VERTICAL);
        cparams.setMargins(0, 0, CommonUtil.dpToPixels(5), 0);
        addView(mCancel, cparams);
        // Keeps the page hidden until onPageFinished reveals it.
        mWebView.setAlpha(0);
        mCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallBack != null) {
                    mCallBack.onCancel();
                }
            }
        });
    }

    /**
     * Wide viewport together with overview mode scales the page to the banner's width.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.setWebViewClient(new BannerClient());
    }

    public void setCallBack(ClickCallBack back) {
        mCallBack = back;
    }

    /**
     * TextUtils.isEmpty treats null like an empty string, so both hide only the WebView; the mask
     * and close button stay.
     */
    public void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            mWebView.setVisibility(VISIBLE);
            mWebView.loadUrl(url);
        } else {
            mWebView.setVisibility(GONE);
        }
    }

    /**
     * Returns true for every URL, so the WebView never loads a tapped link itself and each tap is
     * recorded as an analytics event.
     */
    private class BannerClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.indexOf("weicoplus://topic/") > -1) {
                int index = url.lastIndexOf("/");
                String topicName = url.substring(index + 1);
                try {
                    topicName = URLDecoder.decode(topicName, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // A cached topic opens its party screen. Any other name opens the tag notes screen
                // with BANNER_TAG_TIMELINE.
                Topic topic = TopicManager.getInstance().getSimplePartyCache(topicName);
                if (topic != null) {
                    Intent intent = new Intent(mContext, PartyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("party_id", topic.getTopicId());
                    bundle.putString("party_name", topic.getTopicName());
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, TagNotesActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", TagNotesActivity.BANNER_TAG_TIMELINE);
                    bundle.putString("tag", topicName);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            } else if (url.equals("weicoplus2://recommend_topic_user_list")) {
            } else if (url.indexOf("weicoplus://profile/name/") > -1) {
                int index = url.lastIndexOf("/");
                String name = url.substring(index + 1);
                try {
                    name = URLDecoder.decode(name, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(mContext, ProfileActivity.class);
                intent.putExtra("user_name", name);
                mContext.startActivity(intent);
            } else if (url.indexOf("weicoplus://profile/id/") > -1) {
                // Unlike the name path, the id segment is passed on without URL decoding.
                int index = url.lastIndexOf("/");
                String userId = url.substring(index + 1);
                Intent intent = new Intent(mContext, ProfileActivity.class);
                intent.putExtra("user_id", userId);
                mContext.startActivity(intent);
            } else if (url.indexOf("weicoplus://note/id/") > -1) {

            }
            //统计banner点击
            MobclickAgent.onEvent(mContext, CONSTANT.addNewLabl("UMENG_EVENT_FRIENDS_TIMELINE_BANNER_TAPPED"));
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Reveals the WebView once the page has loaded, so it stays hidden while loading.
            mWebView.setAlpha(255);
        }
    }

    /**
     * Called only from the close image's click listener.
     */
    public interface ClickCallBack {
        void onCancel();
    }


}
