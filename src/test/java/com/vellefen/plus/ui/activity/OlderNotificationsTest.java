package com.vellefen.plus.ui.activity;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.vellefen.plus.OlderSupport;
import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.view.pull.refresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older notifications screen: what others did for me, and my conversations.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderNotificationsTest extends OlderSupport.SignedIn {

    static ListAdapter rows(ViewPager pages, int page) {
        ListAdapter adapter = ((PullToRefreshListView) pages.getChildAt(page)).getRefreshableView().getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    @Test
    public void myNotificationsAndConversationsAreListed() {
        NewMessageActivity messages = Robolectric.buildActivity(NewMessageActivity.class).setup().get();
        ViewPager pages = (ViewPager) messages.findViewById(R.id.message_activity_pager);
        TestSupport.idle(1000);
        TestSupport.waitFor(() -> rows(pages, 0).getCount() == 3);
        assertEquals(5, ((com.vellefen.plus.model.Message) rows(pages, 0).getItem(0)).getAction());

        messages.findViewById(R.id.message_activity_dm_layout).performClick();
        TestSupport.waitFor(() -> server.log().contains("directmessage/with") && rows(pages, 1).getCount() > 1);
    }

    @Test
    public void aUserWhoFollowsNobodyCanDragTheEmptyFriendPicker() {
        // carol follows nobody
        OlderSupport.signIn(server, "103");
        NewMessageActivity messages = Robolectric.buildActivity(NewMessageActivity.class).setup().get();
        ViewPager pages = (ViewPager) messages.findViewById(R.id.message_activity_pager);
        messages.findViewById(R.id.message_activity_dm_layout).performClick();
        TestSupport.waitFor(() -> server.log().contains("directmessage/with") && rows(pages, 1).getCount() == 1);
        ListView dms = ((PullToRefreshListView) pages.getChildAt(1)).getRefreshableView();
        shadowOf(dms).populateItems();
        // the first row: a new message
        dms.findViewById(R.id.dm_list_item_head_press).performClick();
        SecondActivity picker = TestSupport.follow(messages);
        TestSupport.waitFor(() -> server.log().contains("profile/followings"));
        OlderSupport.settle();
        TestSupport.idle(100);

        // the user pulls the empty list down and lets go
        ListView friends = (ListView) picker.findViewById(R.id.user_select_listview);
        long down = SystemClock.uptimeMillis();
        // on the footer row, the only one an empty list has
        friends.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y <= 210; y += 20) {
            friends.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        friends.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 210, 0));
        TestSupport.idle(100);
        // there is no next page of nobody
        assertEquals(1, server.log().stream().filter(r -> r.equals("profile/followings")).count());
    }
}
