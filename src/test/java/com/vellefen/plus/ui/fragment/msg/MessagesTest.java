package com.vellefen.plus.ui.fragment.msg;

import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.ui.activity.DMConversationActivity;
import com.vellefen.plus.ui.activity.MainActivity;
import com.vellefen.plus.ui.activity.SearchChatUserActivity;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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

    private StandInServer server;
    private MainActivity main;
    private MsgFragment msg;

    @Before
    public void setUp() {
        TestSupport.reset();
        server = StandInServer.start();
        TestSupport.signIn(server, "101");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        msg = new MsgFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, msg).commit();
        TestSupport.waitFor(() -> msg.getFragmentById(MsgFragment.FRAGMENT_THREE) != null
                && msg.getFragmentById(MsgFragment.FRAGMENT_THREE).fragment != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
    }

    @Test
    public void aConversationIsReadAnsweredAndDeleted() {
        ProfileDmFragment dms = (ProfileDmFragment) msg.getFragmentById(MsgFragment.FRAGMENT_THREE).fragment;
        TestSupport.waitFor(() -> rows(dms.mListView) == 1);
        dms.mListView.performItemClick(null, dms.mListView.getHeaderViewsCount(), 0);
        DMConversationActivity chat = TestSupport.follow(main);
        TestSupport.waitFor(() -> rows(chat.mListView) == 1);
        assertEquals("bob", chat.mTitleName.getText().toString());

        // an empty message can't be sent
        assertFalse(chat.mDmSend.isEnabled());
        chat.mEditText.setText("See you there");
        assertTrue(chat.mDmSend.isEnabled());
        chat.mDmSend.performClick();
        TestSupport.waitFor(() -> rows(chat.mListView) == 2 && server.log().contains("directmessage/timeline")
                && server.log().lastIndexOf("directmessage/timeline") > server.log().indexOf("directmessage/create"));
        assertEquals("", chat.mEditText.getText().toString());

        chat.mListView.getOnItemLongClickListener().onItemLongClick(chat.mListView, null, 0, 0);
        confirm();
        TestSupport.waitFor(() -> rows(chat.mListView) == 1);

        chat.findViewById(R.id.messagechat_activity_options).performClick();
        PopupWindow options = shadowOf(chat.getApplication()).getLatestPopupWindow();
        options.getContentView().findViewById(R.id.dm_con_single_option).performClick();
        confirm();
        TestSupport.waitFor(() -> rows(chat.mListView) == 0);
        assertTrue(server.log().contains("directmessage/deleteall"));
    }

    @Test
    public void aNewConversationStartsFromAFollowedUser() {
        ProfileDmFragment dms = (ProfileDmFragment) msg.getFragmentById(MsgFragment.FRAGMENT_THREE).fragment;
        TestSupport.waitFor(() -> rows(dms.mListView) == 1);
        View header = dms.mListView.getChildAt(0).findViewById(R.id.start_chat);
        header.performClick();
        SearchChatUserActivity search = TestSupport.follow(main);
        ListView users = (ListView) search.findViewById(R.id.search_chatuser_list);
        EditText input = (EditText) search.findViewById(R.id.search_chatuser_input);
        TestSupport.waitFor(() -> rows(users) == 1);
        input.setText("zz");
        TestSupport.waitFor(() -> server.log().contains("search/friend") && rows(users) == 0);
        input.setText("bo");
        TestSupport.waitFor(() -> rows(users) == 1);
        TestSupport.setStatic(ActivityUrlMap.class, "mOpenTime", 0L);
        users.performItemClick(null, 0, 0);
        DMConversationActivity chat = TestSupport.follow(search);
        TestSupport.waitFor(() -> rows(chat.mListView) == 1);
        assertEquals("bob", chat.mTitleName.getText().toString());
    }
}
