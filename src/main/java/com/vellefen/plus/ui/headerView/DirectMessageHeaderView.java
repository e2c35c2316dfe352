/*
 * A header for the direct-message list with two tappable entries. One opens the chat-user search
 * screen; the other shows a short toast and hides the message-number view. Views and click
 * handlers are bound in onFinishInflate, and newInstance inflates header_directmessage without a
 * parent.
 */
package com.vellefen.plus.ui.headerView;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.system.ActivityUrlMap;

public class DirectMessageHeaderView extends LinearLayout implements DataConsumer {
    @InjectView(R.id.start_chat)
    LinearLayout mChatLayout;
    @InjectView(R.id.stranger_chat)
    LinearLayout mStrangerChatLayout;
    @InjectView(R.id.message_number)
    TextView mMessageNumber;
    /**
     * Static, replaced by each newInstance call with the application context; strangerClick shows
     * its toast with it.
     */
    private static Context mContext;

    public DirectMessageHeaderView(Context context) {
        super(context);
    }

    public DirectMessageHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The annotation marks that the three-argument superclass constructor needs API level
     * HONEYCOMB or later.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DirectMessageHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static DirectMessageHeaderView newInstance(Context context) {
        mContext = context.getApplicationContext();
        return (DirectMessageHeaderView) inflate(context, R.layout.header_directmessage, null);
    }

    @OnClick(R.id.start_chat)
    public void chatClick() {
        // Opens the search screen with an upward transition, then logs the UMEMeDirNew analytics
        // event.
        ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getSearchChatUser(), TransactionUtil.Transaction.PRESENT_UP);
        MobclickAgent.onEvent(getContext(), "UMEMeDirNew");
    }

    @OnClick(R.id.stranger_chat)
    public void strangerClick() {
        Toast.makeText(mContext, "2", Toast.LENGTH_SHORT).show();
        // Uses GONE, so the number takes no layout space once the entry has been tapped.
        mMessageNumber.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    @Override
    public void didFinishedLoadingData(DataProvider dataProvider, Object data, LoadingType loadingType) {

    }

    @Override
    public void didLoadDataFail(DataProvider dataProvider, String errorMessage, LoadingType loadingType) {

    }
}
