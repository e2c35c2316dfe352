package com.vellefen.plus.ui.fragment.msg;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.umeng.message.PushAgent;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.plus.OlderSupport;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.model.WPDirectMessage;
import com.vellefen.plus.model.NotifyMessageInfo;
import com.vellefen.plus.model.WPMessage;
import com.vellefen.plus.model.WPNotifyFeed;
import com.vellefen.plus.model.jsonModel.SendCommentResponse;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.service.VellefenPlusMessagePullService;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.NotifyManager;
import com.vellefen.plus.ui.activity.DMConversationActivity;
import com.vellefen.plus.ui.activity.MainActivity;
import com.vellefen.plus.ui.activity.SearchChatUserActivity;
import com.vellefen.plus.ui.activity.SettingActivity;
import com.vellefen.plus.ui.activity.SplashActivity;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message tabs, hosted as MainActivity hosts them, against the stand-in server as alice, to
 * whom bob has written once, whose note bob liked and commented on, and who follows bob.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Started in setUp and stopped in tearDown. Its log() holds the request paths it has served,
     * which the tests search and count.
     */
    private StandInServer server;
    /**
     * Kept so that tests can pause and resume the main screen before they check the tab tips.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    /**
     * Added by open. Its getFragmentById returns holders whose fragment field is the tab's
     * fragment.
     */
    private MsgFragment msg;

    @Before
    public void setUp() {
        TestSupport.reset();
        server = StandInServer.start();
    }

    /** Signs the user in and opens the message tabs in the main screen. */
    private void open(String userId) {
        TestSupport.signIn(server, userId);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        msg = new MsgFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, msg).commit();
        // Waits for both the holder and its fragment, because the tests cast and use the third
        // tab's fragment right after open returns, and either one may still be null at first.
        TestSupport.waitFor(() -> msg.getFragmentById(MsgFragment.FRAGMENT_THREE) != null
                && msg.getFragmentById(MsgFragment.FRAGMENT_THREE).fragment != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Counts data rows only. A list with header views returns a HeaderViewListAdapter, so the
     * wrapped adapter is counted instead: the conversation list with its start-chat header and one
     * conversation gives 1, not 2. A list with no adapter yet gives 0, so waitFor can poll it
     * before the list loads.
     */
    static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    /** The visibility of the unread mark of the first conversation. */
    private static int unreadPoint(ProfileDmFragment dms) {
        // The first conversation is the child right after the headers. -1 means the row is not
        // laid out yet, so waitFor keeps polling instead of failing.
        View row = dms.mListView.getChildAt(dms.mListView.getHeaderViewsCount());
        return row == null ? -1 : row.findViewById(R.id.message_point).getVisibility();
    }

    /**
     * Presses the positive button of the most recent dialog, so it must follow the click that
     * opens that dialog.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
    }

    @Test
    public void aConversationIsReadAnsweredAndDeleted() {
        open("101");
        ProfileDmFragment dms = (ProfileDmFragment) msg.getFragmentById(MsgFragment.FRAGMENT_THREE).fragment;
        TestSupport.waitFor(() -> rows(dms.mListView) == 1);
        // Item positions include the headers, so adding getHeaderViewsCount picks the first
        // conversation.
        dms.mListView.performItemClick(null, dms.mListView.getHeaderViewsCount(), 0);
        DMConversationActivity chat = TestSupport.follow(main);
        TestSupport.waitFor(() -> rows(chat.mListView) == 1);
        // the older page asked for as the screen appears comes back before the send
        TestSupport.idle(300);
        // Reads the private provider field by reflection and waits until its load has finished, so
        // the send below doesn't overlap a load.
        TestSupport.waitFor(() -> !OlderSupport.<DataProvider>field(chat, "dmConversationProvider").isLoading);
        assertEquals("bob", chat.mTitleName.getText().toString());

        // an empty message can't be sent
        assertFalse(chat.mDmSend.isEnabled());
        chat.mEditText.setText("See you there");
        assertTrue(chat.mDmSend.isEnabled());
        chat.mDmSend.performClick();
        // the reload after the send brings the message back with the server's id
        TestSupport.waitFor(() -> rows(chat.mListView) == 2 && server.log().contains("directmessage/create")
                && !"0".equals(((WPDirectMessage) chat.mListView.getItemAtPosition(1)).getId()));
        // The input box is emptied once the message is sent.
        assertEquals("", chat.mEditText.getText().toString());

        // Long-pressing the message at position 0 asks to delete it, and confirm accepts, which
        // leaves one message.
        chat.mListView.getOnItemLongClickListener().onItemLongClick(chat.mListView, null, 0, 0);
        confirm();
        TestSupport.waitFor(() -> rows(chat.mListView) == 1);

        // The single option of the options popup deletes the whole conversation once confirmed,
        // and the server sees this as directmessage/deleteall.
        chat.findViewById(R.id.messagechat_activity_options).performClick();
        PopupWindow options = shadowOf(chat.getApplication()).getLatestPopupWindow();
        options.getContentView().findViewById(R.id.dm_con_single_option).performClick();
        confirm();
        TestSupport.waitFor(() -> rows(chat.mListView) == 0);
        assertTrue(server.log().contains("directmessage/deleteall"));
    }

    @Test
    public void aNewConversationStartsFromAFollowedUser() {
        open("101");
        ProfileDmFragment dms = (ProfileDmFragment) msg.getFragmentById(MsgFragment.FRAGMENT_THREE).fragment;
        TestSupport.waitFor(() -> rows(dms.mListView) == 1);
        // getChildAt(0) is the list's header, which holds the start-chat button.
        View header = dms.mListView.getChildAt(0).findViewById(R.id.start_chat);
        header.performClick();
        SearchChatUserActivity search = TestSupport.follow(main);
        ListView users = (ListView) search.findViewById(R.id.search_chatuser_list);
        EditText input = (EditText) search.findViewById(R.id.search_chatuser_input);
        // With no query, the search lists alice's one followed user.
        TestSupport.waitFor(() -> rows(users) == 1);
        // A query that matches nobody goes to search/friend and empties the list. "bo" then brings
        // bob back.
        input.setText("zz");
        TestSupport.waitFor(() -> server.log().contains("search/friend") && rows(users) == 0);
        input.setText("bo");
        TestSupport.waitFor(() -> rows(users) == 1);
        TestSupport.setStatic(ActivityUrlMap.class, "mOpenTime", 0L);
        users.performItemClick(null, 0, 0);
        // The conversation opens from the search screen and shows bob's one earlier message.
        DMConversationActivity chat = TestSupport.follow(search);
        TestSupport.waitFor(() -> rows(chat.mListView) == 1);
        assertEquals("bob", chat.mTitleName.getText().toString());
    }

    @Test
    public void theNotificationsListWhatOthersDidAndOpeningThemCleansTheCount() {
        // Bob signs in first and comments on alice's note, naming her, so she has a mention
        // waiting before she opens the tabs.
        TestSupport.signIn(server, "102");
        final boolean[] done = new boolean[1];
        VellefenPlusApi.doComment("3001", "@alice the light!", "0", new RequestListener<SendCommentResponse>() {
            @Override
            public void onResponse(SendCommentResponse response) {
                done[0] = true;
            }

            // A failure leaves done false, so the wait below doesn't end on it.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        TestSupport.waitFor(() -> done[0]);
        open("101");
        ProfileMsgFragment notes = (ProfileMsgFragment) msg.getFragmentById(MsgFragment.FRAGMENT_TWO).fragment;
        // bob followed alice, liked and commented on her note twice, once naming her
        TestSupport.waitFor(() -> rows(notes.mAllWPListView) == 5);
        assertTrue(((WPMessage) notes.mAllWPListView.getItemAtPosition(0)).description.toString().contains("bob"));
        // Waits until the server has been asked to clean the unread notifications and the notify
        // preferences hold the key NOTIFY_ACTION + 3.
        TestSupport.waitFor(() -> server.log().contains("user/actionnotify/clean_unread")
                && Utils.getNofityPreferences(main).contains(NotifyMessageInfo.NOTIFY_ACTION + 3));
        // the next pull finds nothing unread there, the mention included
        NotifyManager.getInstance().mNotifies = null;
        // A new pull service fills mNotifies again. It was cleared just above so the wait can tell
        // this fresh pull from the earlier counts.
        ServiceController<VellefenPlusMessagePullService> pull = Robolectric.buildService(VellefenPlusMessagePullService.class).create();
        TestSupport.waitFor(() -> NotifyManager.getInstance().mNotifies != null);
        mainController.pause().resume();
        TestSupport.idle(100);
        assertFalse(msg.isTipShowing(1));
        // Destroyed so that it pulls no more for the rest of the test.
        pull.destroy();
        // The mention tab holds only the one comment that named alice.
        notes.mATMeMsgTab.performClick();
        TestSupport.waitFor(() -> rows(notes.mAtmeWPListView) == 1);
        assertEquals(13, ((WPMessage) notes.mAtmeWPListView.getItemAtPosition(0)).action);
    }

    @Test
    public void theFeedShowsWhatTheFollowedUsersDid() {
        open("101");
        FriendFeedFragment feed = (FriendFeedFragment) msg.getFragmentById(MsgFragment.FRAGMENT_ONE).fragment;
        // Two rows for bob's two actions, checked in order by their text.
        TestSupport.waitFor(() -> rows(feed.mWPListView) == 2);
        assertEquals("bob liked a photo of alice",
                ((WPNotifyFeed) feed.mWPListView.getItemAtPosition(0)).description.toString());
        assertEquals("bob followed alice",
                ((WPNotifyFeed) feed.mWPListView.getItemAtPosition(1)).description.toString());
    }

    @Test
    public void theMessageTabsBadgeShowsFromTheFirstPullOnTheHomeTab() {
        TestSupport.signIn(server, "101");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServiceController<VellefenPlusMessagePullService> pull =
                Robolectric.buildService(VellefenPlusMessagePullService.class).create();
        // Without the message tabs ever being opened, the pull alone makes the message tab's tip
        // visible while the home tab stays current.
        TestSupport.waitFor(() -> main.findViewById(R.id.main_tab_msg_tip).getVisibility() == View.VISIBLE);
        assertEquals(MainActivity.TAB_HOME, main.getCurrentTab());
        pull.destroy();
    }

    @Test
    public void thePulledCountsShowOnTheTabsAndTheConversationUntilItIsRead() {
        open("101");
        ProfileDmFragment dms = (ProfileDmFragment) msg.getFragmentById(MsgFragment.FRAGMENT_THREE).fragment;
        // the notifications tab loads at once, and opening them cleans their count
        TestSupport.waitFor(() -> rows(dms.mListView) == 1 && server.log().contains("user/actionnotify/clean_unread"));
        // the start of the program starts the pull service, as the system would
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The service is built from the intent SplashActivity itself started, and startCommand(0,
        // 1) below delivers that intent the way the system's start call would.
        Intent started = shadowOf(splash).getNextStartedService();
        ServiceController<VellefenPlusMessagePullService> pull =
                Robolectric.buildService(VellefenPlusMessagePullService.class, started).create().startCommand(0, 1);
        // The pulled counts have reached the main screen.
        TestSupport.waitFor(() -> main.getMsgInfoList() != null);
        // Umeng gives the device its push token, which is registered for alice
        PushAgent.getInstance(main).getRegisterCallback().onSuccess("umeng-token-1");
        TestSupport.waitFor(() -> server.log().contains("push/register"));
        mainController.pause().resume();
        TestSupport.idle(100);
        // Tip 1 stays hidden because its notifications were already cleaned. Tip 2 shows the
        // unread conversation, and the check after reading it expects it gone.
        assertFalse(msg.isTipShowing(1));
        assertTrue(msg.isTipShowing(2));

        ((ViewGroup) msg.getView().findViewById(R.id.pagerindicator)).getChildAt(MsgFragment.FRAGMENT_THREE).performClick();
        // After the third indicator child is clicked to show the conversations tab, the first
        // conversation shows its unread mark.
        TestSupport.waitFor(() -> unreadPoint(dms) == View.VISIBLE);

        TestSupport.setStatic(ActivityUrlMap.class, "mOpenTime", 0L);
        dms.mListView.performItemClick(null, dms.mListView.getHeaderViewsCount(), 0);
        // The intent is only peeked, not taken, and is kept so the chat's result can be handed
        // back to main.
        Intent asked = shadowOf(main).peekNextStartedActivity();
        DMConversationActivity chat = TestSupport.follow(main);
        chat.finish();
        // Robolectric doesn't deliver activity results on its own, so the finished chat's result
        // code and intent are fed to main. Main then cleans the conversation's unread count.
        shadowOf(main).receiveResult(asked, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        TestSupport.waitFor(() -> server.log().contains("user/dm/clean_unread") && !msg.isTipShowing(2)
                && unreadPoint(dms) == View.GONE);

        // it pulls again after its period, until the logout stops it
        int pulls = Collections.frequency(server.log(), "user/actionnotify/unread_num");
        // With the pull count noted just above, one more period must bring exactly one more
        // unread_num request.
        TestSupport.idle(VellefenPlusMessagePullService.PULL_PERIOD);
        TestSupport.waitFor(() -> Collections.frequency(server.log(), "user/actionnotify/unread_num") == pulls + 1);
        // Logging out stops the pull service. Robolectric only records the stop, which is why
        // pull.destroy() follows.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_loginout).performClick();
        confirm();
        assertEquals(VellefenPlusMessagePullService.class.getName(),
                shadowOf(settings).getNextStoppedService().getComponent().getClassName());
        pull.destroy();
        // After a full period plus a margin, the count is still exactly one above the earlier
        // count, because the destroyed service no longer pulls.
        TestSupport.idle(VellefenPlusMessagePullService.PULL_PERIOD);
        TestSupport.idle(500);
        assertEquals(pulls + 1, Collections.frequency(server.log(), "user/actionnotify/unread_num"));
    }
}
