/*
 * Checks how WPPushIntentService handles a pushed message, and checks
 * VellefenPlusMessagePullService.parseUnreadCount. receive wraps a title, a text and a schema in
 * the JSON the service reads from the body extra. In the background the service posts a
 * notification whose tap carries the schema URI. With the push setting off it posts nothing. With
 * the app's task in front it opens a dialog for an app schema and does nothing for an http URL.
 * setUp resets shared state and builds a fresh service for each test.
 */
package com.vellefen.plus.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.NotifyMessageInfo;
import com.vellefen.plus.push.PushMessage;
import com.vellefen.plus.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The query names both users and the display name; the test expects the whole string back
     * unchanged as the tap's URI.
     */
    private static final String SCHEMA = "weicoplus://directmessage_timeline?from_id=101&to_id=102&user_name=bob&following=true";

    private WPPushIntentService service;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        TestSupport.reset();
        // The service is only built, not created; the tests call onMessage on it directly.
        service = Robolectric.buildService(WPPushIntentService.class).get();
        notifications = (NotificationManager) WApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Hands the service a message as the Umeng host does: its JSON in the extra "body". */
    private void receive(String schema) {
        // The schema is spliced into the JSON text without escaping, so it must not contain quotes
        // or backslashes.
        String body = "{\"msg_id\":\"m1\",\"display_type\":\"custom\",\"body\":{\"title\":\"bob\",\"text\":\"Dinner on Friday?\"},"
                + "\"extra\":{\"schema\":\"" + schema + "\"}}";
        service.onMessage(WApplication.getContext(), new Intent().putExtra("body", body));
        // Idling lets work posted to the main looper run before the assertions.
        TestSupport.idle(100);
    }

    /** Puts the app's task in front, as when one of its screens shows. */
    private void inFront() {
        // A running task whose top activity is MainActivity in the app's package, so the service
        // sees the app in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.vellefen.plus", MainActivity.class.getName());
        ActivityManager am = (ActivityManager) WApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Shadows the activity manager so that it reports this single task.
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    @Test
    public void aPushInTheBackgroundPostsANotificationWhoseTapAsksForItsScreen() {
        receive(SCHEMA);
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("bob", shadowOf(notification).getContentTitle().toString());
        assertEquals("Dinner on Friday?", shadowOf(notification).getContentText().toString());
        // The tap's PendingIntent keeps the intent it will send, and the shadow exposes it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The tap asks for its screen by the VIEW action, with the schema as data and the
        // PushMessage as a parcel.
        assertEquals("com.vellefen.weicoplus.VIEW", tap.getAction());
        assertEquals(Uri.parse(SCHEMA), tap.getData());
        assertEquals("bob", ((PushMessage) tap.getParcelableExtra("push_message")).title);
    }

    @Test
    public void withThePushSettingOffAPushPostsNothing() {
        // as the push page's one row stores it
        com.vellefen.plus.preferences.WLPreferences.getInstance().mGlobal.setBoolValue("notify_settings", false);
        // The global notify_settings value was set to false just above, so the message is dropped
        // before anything is posted.
        receive(SCHEMA);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aPushWhileTheAppShowsOpensADialogAndOneNotForTheAppNothing() {
        // the main screen shows a signed-in user's tabs
        com.vellefen.plus.model.WPUser user = new com.vellefen.plus.model.WPUser();
        // A current account, so that MainActivity can set up its tabs for a signed-in user.
        user.setUserId("101");
        com.vellefen.plus.system.AccountStore.getInstance().setCurrentAccount(new com.vellefen.plus.model.Account(user), WApplication.getContext());
        Robolectric.buildActivity(MainActivity.class).setup();
        inFront();
        receive("http://example.com/news");
        // A URL that is not an app schema opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, shadowOf(notifications).size());

        receive(SCHEMA);
        assertEquals(0, shadowOf(notifications).size());
        // The dialog's positive button starts the screen with the schema as its data.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        Intent opened = shadowOf(WApplication.getContext()).getNextStartedActivity();
        assertEquals(Uri.parse(SCHEMA), opened.getData());
    }

    @Test
    public void theUnreadCountsAddUpPerCategoryAndDirectMessagesPerSender() {
        // Types and counts are accepted both as strings and as numbers, and the numeric user_id
        // 103 is keyed as the text 103. Entries are grouped by type, type 9 first as it comes
        // first in the input, and its total is 2 + 1 = 3.
        ArrayList<NotifyMessageInfo> infos = VellefenPlusMessagePullService.parseUnreadCount(
                "[{\"type\":\"9\",\"count\":\"2\",\"user_id\":\"102\"},{\"type\":9,\"count\":1,\"user_id\":103},"
                        + "{\"type\":\"2\",\"count\":\"3\"},{\"type\":\"2\",\"count\":\"1\"}]");
        assertEquals(2, infos.size());
        assertEquals(9, infos.get(0).category);
        assertEquals(3, infos.get(0).total);
        // Each direct-message sender keeps its own count.
        assertEquals(2, infos.get(0).notifyInfoList.get("102").count);
        assertEquals(1, infos.get(0).notifyInfoList.get("103").count);
        // a repeated sender (here none) keeps the last count, the total adds up
        assertEquals(4, infos.get(1).total);
        // The type 2 entries have no user_id, so both go under the key null. Their total is 3 + 1
        // = 4, but the entry keeps only the last count, 1.
        assertEquals(1, infos.get(1).notifyInfoList.get(null).count);
        // An empty array gives an empty list, not null.
        assertTrue(VellefenPlusMessagePullService.parseUnreadCount("[]").isEmpty());
    }
}
