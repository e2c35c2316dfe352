/*
 * Broadcast receiver whose onReceive ignores every intent it receives.
 */
package com.vellefen.plus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MessagePushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
