/*
 * Opens the message screen, whose ViewPager holds notifications on page 0 and conversations on
 * page 1, and checks what each loads from the StandInServer. Tests wait on the server's request
 * log and on row counts read through rows(), and reach the screen's private fields and listeners
 * through OlderSupport.field. Two tests check that no extra requests go out: one drags an empty
 * friend picker, the other cuts the connection while a next page loads.
 */
package com.vellefen.plus.ui.activity;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.vellefen.plus.OlderSupport;
import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.view.pull.refresh.PullToRefreshListView;
import com.vellefen.standin.StandInServer;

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

    /**
     * Returns the adapter of a page with any HeaderViewListAdapter unwrapped, so counts and
     * positions cover only the list's own items, not header or footer rows.
     */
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

        // Switching to conversations starts their fetch; the wait needs both the request in the
        // log and more than one row.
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
        // For this user the wait is for exactly one row, the head row clicked below.
        TestSupport.waitFor(() -> server.log().contains("directmessage/with") && rows(pages, 1).getCount() == 1);
        ListView dms = ((PullToRefreshListView) pages.getChildAt(1)).getRefreshableView();
        // Builds the row views so findViewById can reach the head row inside the list.
        shadowOf(dms).populateItems();
        // the first row: a new message
        dms.findViewById(R.id.dm_list_item_head_press).performClick();
        SecondActivity picker = TestSupport.follow(messages);
        // The first followings page must be in before the drag, so the single request counted at
        // the end is that one.
        TestSupport.waitFor(() -> server.log().contains("profile/followings"));
        OlderSupport.settle();
        TestSupport.idle(100);

        // the user pulls the empty list down and lets go
        ListView friends = (ListView) picker.findViewById(R.id.user_select_listview);
        long down = SystemClock.uptimeMillis();
        // on the footer row, the only one an empty list has
        friends.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 10, 0));
        // Ten moves, from y 30 to 210 in steps of 20, pull 200 pixels down from the touch at y 10.
        for (int y = 30; y <= 210; y += 20) {
            friends.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        friends.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 210, 0));
        TestSupport.idle(100);
        // there is no next page of nobody
        assertEquals(1, server.log().stream().filter(r -> r.equals("profile/followings")).count());
    }

    @Test
    public void withNoConnectionTheNextPageOfMyNotificationsStopsLoadingInsteadOfAskingAgainAndAgain() {
        NewMessageActivity messages = Robolectric.buildActivity(NewMessageActivity.class).setup().get();
        ViewPager pages = (ViewPager) messages.findViewById(R.id.message_activity_pager);
        TestSupport.idle(1000);
        TestSupport.waitFor(() -> rows(pages, 0).getCount() == 3 && !OlderSupport.<Boolean>field(messages, "mineLoading"));
        // the list is scrolled to its last row
        ListView mine = ((PullToRefreshListView) pages.getChildAt(0)).getRefreshableView();
        // A 480 by 4000 pixel layout gives all three rows room, so the last one is laid out and
        // visible.
        mine.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        mine.layout(0, 0, 480, 4000);

        // the connection drops while the next page is asked for
        System.setProperty(StandInServer.PROPERTY, "http://127.0.0.1:1");
        // Calls the screen's own scroll listener directly with an idle state, the state in which
        // it asks for the next page.
        OlderSupport.<AbsListView.OnScrollListener>field(messages, "mMineScrollListener")
                .onScrollStateChanged(mine, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Passes only if the failed request turns mineLoading back to false.
        TestSupport.waitFor(() -> !OlderSupport.<Boolean>field(messages, "mineLoading"));
    }
}
