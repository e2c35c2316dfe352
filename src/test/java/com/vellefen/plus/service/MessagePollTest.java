/*
 * Checks MessagePushService's poll of the unread counts. Started for a stored, signed-in user, it
 * fetches the counts, stores them through PushMessageManager, broadcasts them on
 * message.push.receiver.action and resets the counters on the server. A second test drives
 * MessagePushListener.getPushMessage directly with JSON counts and a state argument of 1, 2 or 3,
 * and checks which kinds become notifications and where a tap leads. tearDown destroys the service
 * each test created before it stops the server.
 */
package com.vellefen.plus.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.MessagePushManager;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.manager.PushMessageManager;
import com.vellefen.plus.manager.SettingManager;
import com.vellefen.plus.model.Accounts;
import com.vellefen.plus.model.PushMessage;
import com.vellefen.plus.model.Setting;
import com.vellefen.plus.net.ThirdHttpResponseWrapper;
import com.vellefen.plus.ui.activity.IndexActivity;
import com.vellefen.plus.ui.activity.OlderEntryTest;
import com.vellefen.standin.StandInServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older version's message poll: MessagePushService asks the server for the new counts every
 * 30 s, keeps them, tells the index or posts a notification whose tap opens the index.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagePollTest {

    private StandInServer server;
    private MessagePushService service;
    /**
     * Robolectric's application; its shadow records the broadcasts and activity starts the tests
     * read.
     */
    private final Application app = (Application) WApplication.getContext();

    @Before
    public void setUp() {
        TestSupport.reset();
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        // service is assigned in every test, so tearDown can always destroy it.
        service.onDestroy();
        server.stop();
    }

    /**
     * Scans the recorded broadcasts from the newest back and returns the latest one with the
     * poll's action, or null if there is none. Taking the latest means each check sees the most
     * recent counts.
     */
    private Intent told() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("message.push.receiver.action".equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    @Test
    public void thePollKeepsTheNewCountsTellsTheIndexAndClearsThemOnTheServer() throws Exception {
        OlderEntryTest.stored(server, "101", "alice", 1);
        service = Robolectric.buildService(MessagePushService.class, new Intent().putExtra("userId", "101"))
                .create().startCommand(0, 1).get();
        // Both conditions must hold, because the broadcast alone does not show that the reset
        // request has gone out.
        TestSupport.waitFor(() -> told() != null && server.log().contains("notify/reset_counter"));

        // bob followed alice, liked and commented on her note and wrote to her
        assertEquals(4, new JSONArray(told().getStringExtra("message_push")).length());
        assertTrue(told().getBooleanExtra("IS_ACTIVE", false));
        // Entries of type 9 are kept with the sender as getDmToUserId.
        List<?> kept = PushMessageManager.getInstance().queryByField("type", 9);
        assertEquals("102", ((PushMessage) kept.get(0)).getDmToUserId());
        // the server counts anew once the poll has reset its counters
        TestSupport.waitFor(() -> "[]".equals(counter()));
    }

    /** The counts the server has now, asked as the poll asks. */
    private String counter() {
        final String[] counts = new String[1];
        // Uses the same notifyCounter call the poll uses. Only response records the text.
        HttpVellefenPlusService.getInstance().notifyCounter("101", new ThirdHttpResponseWrapper() {
            public void response(String json) {
                counts[0] = json;
            }

            // Left empty, so these paths never fill counts.
            public void onSuccess(String json) {
            }

            public void onError(String json) {
            }
        });
        // The reply arrives on a callback, so the helper waits for it before it returns.
        TestSupport.waitFor(() -> counts[0] != null);
        return counts[0];
    }

    @Test
    public void awayFromTheScreenOnlyTheKindsTheSettingsAllowAreNotifiedAndATapOpensTheIndex() {
        // The account in StaticCache uses a token the server issued for 101 and an empty secret.
        StaticCache.initAccount(new Accounts("101", server.issueToken("101")[0], ""));
        Setting setting = new Setting();
        setting.setCurrentUserId("101");
        // Likes are set to 0 and comments to 2, so of the two kinds sent below only one posts a
        // notification.
        setting.setLikeNotify(0);
        setting.setCommentNotify(2);
        SettingManager.getInstance().insertOrUpdate(setting);
        // no account is stored as signed in, so the service's own poll asks nothing
        service = Robolectric.buildService(MessagePushService.class).create().startCommand(0, 1).get();
        // The shadow of this manager counts the posted notifications and returns them by id.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The listener is taken from MessagePushManager, so the calls below skip the network poll.
        MessagePushManager.MessagePushListener poll = MessagePushManager.getInstance().getListener();

        // In state 1 nothing is posted, but the broadcast carries the JSON unchanged.
        poll.getPushMessage("[{\"type\":5,\"count\":1}]", 1);
        assertEquals(0, shadowOf(notifications).size());
        assertEquals("[{\"type\":5,\"count\":1}]", told().getStringExtra("message_push"));

        // the home key pressed: the likes are not notified, the comments are
        poll.getPushMessage("[{\"type\":2,\"count\":3},{\"type\":5,\"count\":1}]", 2);
        // Only the comment kind is posted, under notification id 1.
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("2条新评论", shadowOf(notifications).getNotification(1).tickerText.toString());
        // The notification's number is 2.
        assertEquals(2, shadowOf(notifications).getNotification(1).number);

        // the index gone: a direct message gets a notification of its own
        poll.getPushMessage("[{\"type\":9,\"count\":1,\"user_id\":\"102\"}]", 3);
        // The direct message is posted under id 9, apart from id 1.
        Notification dm = shadowOf(notifications).getNotification(9);
        assertEquals("1条新私信", dm.tickerText.toString());
        // The contentIntent wraps a broadcast, so a tap is simulated by sending its saved intent.
        app.sendBroadcast(shadowOf(dm.contentIntent).getSavedIntent());
        // Idling lets the receiver run and start the index.
        TestSupport.idle(10);
        // The next started activity is IndexActivity, marked with is_notification set to true.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_notification", false));
    }
}
