/*
 * A BroadcastReceiver whose onReceive does nothing with the intent it is given.
 */
package com.vellefen.plus.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UploadFinishReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
