/*
 * Broadcast receiver that, for any intent, logs its is_notification and user_id extras and opens
 * IndexActivity for StaticCache.currentUserId rather than the intent's user id.
 */
package com.vellefen.plus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vellefen.plus.ui.activity.IndexActivity;
import com.vellefen.plus.util.LogUtil;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The extras read here are used only in the log line.
		String mUserId = null;
		boolean mIsNotification = intent.getBooleanExtra("is_notification", false);
		mUserId = intent.getStringExtra("user_id");
		
		LogUtil.debugLog(this, "initArgs", "-- initArgs mIsNotification==" + mIsNotification
				+ "--mUserId==" + mUserId);				
				
		IndexActivity.show(context, StaticCache.currentUserId, true);
	}
}
