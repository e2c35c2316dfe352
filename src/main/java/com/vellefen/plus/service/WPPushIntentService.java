package com.vellefen.plus.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;
import com.vellefen.core.utils.ActivityUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.preferences.WLPreferences;
import com.vellefen.plus.push.PushMessage;
import com.vellefen.plus.ui.adapter.SettingAdapter;
import com.vellefen.plus.ui.widget.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class WPPushIntentService extends UmengBaseIntentService {

    /**
     * Both the dialog button and the notification tap send this action with the schema URI, so an
     * activity must accept that pair for the launch to work.
     */
    private final String WP_GETUI_ACTION = "com.vellefen.weicoplus.VIEW";
    /**
     * Fetched on first use in notifyPushMessage and reused for later messages while this service
     * instance lives.
     */
    private NotificationManager cNmanager;

    public WPPushIntentService() {
    }

    @Override
    protected void onMessage(final Context context, Intent intent) {
        super.onMessage(context, intent);
        String message = intent.getStringExtra("body");
        UMessage msg = null;
        try {
            msg = new UMessage(new JSONObject(message));
            if (msg == null)
                return;
            final PushMessage pushMessage = new PushMessage();
            pushMessage.title = msg.title;
            pushMessage.content = msg.text;
            // Absent from the extra map gives null, which isVellefenPlusUri treats as not a match.
            pushMessage.schema = msg.extra.get("schema");
            // isVellefenPlusUri also rejects a null schema; the push setting off shows nothing.
            if (pushMessage.isVellefenPlusUri()
                    && WLPreferences.getInstance().mGlobal.getBoolValue(SettingAdapter.KEY_NOTIFY_SETTINGS, true)) {
                // The check is by package name, so any visible activity of the app gets a dialog
                // instead of a notification.
                if (ActivityUtil.hasActivityForeground(context, "com.vellefen.plus")) {
                    final Activity activity = ActivityUtil.getRunningActivity();
                    // With no running activity, or one that is closing, the message is dropped and
                    // the click below is not tracked.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    // The dialog is built and shown on the activity's UI thread through
                    // runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomDialog dialog = new CustomDialog.Builder(activity)
                                    .setTitle(pushMessage.title)
                                    .setMessage(pushMessage.content)
                                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // NEW_TASK is set because context is the service's
                                                // context, not an activity. A missing handler is
                                                // only logged.
                                                Intent intent = new Intent(WP_GETUI_ACTION, Uri.parse(pushMessage.schema));
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                context.startActivity(intent);
                                            } catch (ActivityNotFoundException anfe) {
                                                anfe.printStackTrace();
                                            }
                                        }
                                    })
                                    .setNegativeButton(R.string.alert_dialog_cancel, null)
                                    .create();
                            dialog.show();
                        }
                    });
                } else {
                    // A null or empty URL skips the download and posts at once with the bundled
                    // icon; the return also skips click tracking.
                    if (pushMessage.isLargeIconUrlEmpty()) {
                        notifyPushMessage(context, setPushMessageIcon(pushMessage, getDefaultLargeIcon(context)));
                        return;
                    }

                    // The notification is posted from the load callback: a failed load falls back
                    // to the default icon, and a null bitmap posts nothing.
                    Picasso.with(context)
                            .load(pushMessage.large_icon)
                            .into(new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    if (bitmap != null)
                                        notifyPushMessage(context, setPushMessageIcon(pushMessage, bitmap));
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    notifyPushMessage(context, setPushMessageIcon(pushMessage, getDefaultLargeIcon(context)));
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                }
                            });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Also reached after a JSONException, with msg still null.
        UTrack.getInstance(context).trackMsgClick(msg);
    }


    /**
     * Builds and posts one new notification per call, with the icon, text and tap intent taken
     * from message.
     */
    private void notifyPushMessage(Context context, PushMessage message) {
        //get NotificationManager.
        if (cNmanager == null) {
            cNmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setContentText(message.content)
                .setContentTitle(message.title)
                .setLargeIcon(message.largeBitmap)
                .setTicker(getString(R.string.app_name));


        // A null schema makes Uri.parse throw, so callers pass only messages that have already
        // passed isVellefenPlusUri.
        Intent pIntent = new Intent(WP_GETUI_ACTION, Uri.parse(message.schema));
        pIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The whole PushMessage, bitmap included, is parceled into the tap intent under
        // "push_message".
        pIntent.putExtra("push_message", message);
        // The request code is the time in milliseconds cut to its low 32 bits, so messages posted
        // at different times get separate PendingIntents and do not reuse one another's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), pIntent, PendingIntent.FLAG_ONE_SHOT);
        nBuilder.setContentIntent(contentIntent);
        Notification notification = nBuilder.getNotification();
        notification.icon = R.drawable.wp_notify_statusbar;
        // Sound is added to whatever defaults the builder already set.
        notification.defaults |= Notification.DEFAULT_SOUND;
        long currentTime = System.currentTimeMillis();
        // A time-based id makes each message a new notification; two posted within the same
        // millisecond share an id, and the later one replaces the earlier.
        int notifyId = (int) currentTime;
        cNmanager.notify(notifyId, notification);
    }

    private Bitmap getDefaultLargeIcon(Context context) {
        // Decoded again on each call; the bitmap is not cached.
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon_notify);
    }

    private PushMessage setPushMessageIcon(PushMessage pushMessage, Bitmap bitmap) {
        // Sets the bitmap on the same object and returns it, so the call can be nested inside
        // notifyPushMessage.
        pushMessage.largeBitmap = bitmap;
        return pushMessage;
    }

    private String parseExtraString(JSONObject obj) {
        // Returns "" when obj is null or has no "extra" key; otherwise optString gives the value
        // as a string.
        if (obj == null || !obj.has("extra")) {
            return "";
        }
        return obj.optString("extra");
    }


}
