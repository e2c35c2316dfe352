/*
 * A horizontal row of notification counters. Each showMsg call appends one TextView per message
 * whose total is above zero, with an icon chosen from the message category and the count as its
 * text. The row is never cleared here, so calling showMsg again adds views after the existing
 * ones.
 */
package com.vellefen.plus.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellefen.plus.R;
import com.vellefen.plus.model.NotifyMessageInfo;

import java.util.ArrayList;

public class NotificationMsgView extends LinearLayout {

    public NotificationMsgView(Context context) {
        super(context);
        init(context);
    }

    public NotificationMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NotificationMsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setBackgroundResource(R.drawable.notify_layout_background_selector);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
    }

    /**
     * Inflates a detached TextView from the shared layout and puts the icon at its left, keeping
     * the drawable's own size.
     */
    private TextView newMsgTextView(int id, int drawableid) {
        TextView msg = (TextView) inflate(getContext(), R.layout.activity_notification_textview, null);
        msg.setId(id);
        msg.setCompoundDrawablesWithIntrinsicBounds(drawableid, 0, 0, 0);
        return msg;
    }

    public void showMsg(ArrayList<NotifyMessageInfo> msgList) {
        for (NotifyMessageInfo model : msgList) {
            // Totals of zero or below produce no view.
            if (model.total > 0) {
                int res = getDrawableIdByMsgType(model.category);
                // The drawable id doubles as the view id. Categories 4 and 31 share one icon, so
                // messages in both categories give two views with the same id.
                TextView tv = newMsgTextView(res, res);
                tv.setText(String.valueOf(model.total));
                addView(tv);
            }
        }
    }

    /**
     * Maps a message category to its icon. Categories 4 and 31 share one icon, and any category
     * not listed, such as 7, gets the default icon.
     */
    private int getDrawableIdByMsgType(int category) {
        switch (category) {
            case 2:
                return R.drawable.wp_notification_icon_notify_like;
            case 5:
                return R.drawable.wp_notification_icon_notify_comment;
            case 1:
                return R.drawable.wp_notification_icon_notify_follow;
            case 3:
                return R.drawable.wp_notification_icon_notify_at;
            case 4:
            case 31:
                return R.drawable.wp_notification_icon_notify_tuijian;

            case 10:
                return R.drawable.wp_notification_icon_notify_friend;
            case 30:
                return R.drawable.wp_notification_icon_notify_subscription;
            default:
                return R.drawable.wp_notification_icon_notify_dm;
        }
    }

}
