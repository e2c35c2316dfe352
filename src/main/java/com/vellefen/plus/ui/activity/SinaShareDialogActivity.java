/*
 * Lets the user edit the share text while a counter shows how many characters remain, counting the
 * text and the fixed link together. onCreate fills the text from the intent and stores the link.
 * initListener wires the counter, cancel and send. send refuses to go over the limit; otherwise it
 * posts the text, link, picture and place through ThirdShareManager and closes. The text watcher
 * keeps the counter current after every edit.
 */
package com.vellefen.plus.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vellefen.core.BaseActivity;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.manager.ThirdShareManager;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.popwin.SharePopWindow;

/**
 * Shares a photo to Sina Weibo (URL dialog_share): the text, which the user may edit, then the
 * link (extras "template" and "template_url"), with the picture and place of the URL's query.
 */
public class SinaShareDialogActivity extends BaseActivity {

    /** The most a Weibo post may hold, counted as Utils.getContentCount counts. */
    public static final int MAX_SIZE = 140;

    /**
     * Editable text; the template link is never shown in it, only appended when counting and
     * sending.
     */
    private EditText mText;
    /**
     * Shows the result of left(), which goes negative once the limit is passed.
     */
    private TextView mCount;
    /**
     * Appended after the typed text both when counting and when sending, so the user cannot edit
     * it away.
     */
    private String mTemplateUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sina_share_dialog);
        mText = (EditText) findViewById(R.id.sina_share_text);
        mCount = (TextView) findViewById(R.id.sina_share_count);
        // A missing extra becomes "" so the counter and the sent text never gain a literal "null".
        mTemplateUrl = getIntent().getStringExtra("template_url") == null ? "" : getIntent().getStringExtra("template_url");
        mText.setText(getIntent().getStringExtra("template"));
        // The watcher is attached before the first count, and showCount then sets the starting
        // value, since setText above ran before any watcher existed.
        initListener();
        showCount();
    }

    /**
     * Remaining room for the text plus the link. For example, if Utils.getContentCount gives 150
     * for the two together, this returns 140 - 150 = -10.
     */
    private int left() {
        return MAX_SIZE - Utils.getContentCount(mText.getText().toString() + mTemplateUrl);
    }

    private void showCount() {
        mCount.setText(String.valueOf(left()));
    }

    @Override
    public void initListener() {
        // Only afterTextChanged acts, recomputing the counter once each edit is complete.
        mText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showCount();
            }
        });
        findViewById(R.id.sina_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.sina_share_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // Zero is still allowed; only a negative remainder blocks sending and keeps the dialog
        // open.
        if (left() < 0) {
            UIManager.getInstance().showNoticeToast(getString(R.string.word_over_limit));
            return;
        }
        // Without URL data the place is sent as empty strings and the picture as null.
        Uri uri = getIntent().getData();
        String lat = uri == null ? "" : uri.getQueryParameter(ActivityUrlMap.UrlParamKey.KEY_LAT);
        String lon = uri == null ? "" : uri.getQueryParameter(ActivityUrlMap.UrlParamKey.KEY_LON);
        String image = uri == null ? null : uri.getQueryParameter(ActivityUrlMap.UrlParamKey.KEY_IMAGE_URL);
        // The listener is set before share2Sina so the share's outcome is reported to it.
        ThirdShareManager.getInstance().setShareResultListener(new SharePopWindow.SimpleShareItemClickListener.MyShareResultListener());
        ThirdShareManager.getInstance().share2Sina(mText.getText().toString() + mTemplateUrl, image, lat, lon);
        // Closes as soon as the share is handed over, without waiting for its result.
        finish();
    }

    @Override
    public void initView() {
    }

    @Override
    public void initResourceAndColor() {
    }
}
