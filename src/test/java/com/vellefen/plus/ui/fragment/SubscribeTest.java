/*
 * Tests SubscribeFragment, reached as the FRAGMENT_TWO page of MainTimelineFragment in
 * MainActivity. openAs signs a user in on a StandInServer before building MainActivity, and
 * subscribePage taps the page indicator to reach the page and returns its fragment. One test lists
 * user 101's two boards and opens one. The other signs in 103, who has no subscriptions, and
 * follows the offer to the discover tab.
 */
package com.vellefen.plus.ui.fragment;

import android.view.View;
import android.widget.ListAdapter;

import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.ui.activity.MainActivity;
import com.vellefen.plus.ui.adapter.UserSubscribesAdapter;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab's page of the boards I subscribe to.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {

    private StandInServer server;

    @Before
    public void setUp() {
        TestSupport.reset();
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs the user in, opens the main screen and turns its home tab to the subscribed boards. */
    private SubscribeFragment subscribePage(MainActivity main) {
        // The home timeline fragment sits in main_container, and a short idle lets its view and
        // pager indicator exist before the tap.
        MainTimelineFragment home = (MainTimelineFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        TestSupport.idle(10);
        ((android.view.ViewGroup) home.getView().findViewById(R.id.pagerindicator)).getChildAt(MainTimelineFragment.FRAGMENT_TWO).performClick();
        return (SubscribeFragment) home.getFragmentById(MainTimelineFragment.FRAGMENT_TWO).fragment;
    }

    private MainActivity openAs(String userId) {
        // Signing in comes before MainActivity is built, so the main screen starts for that user.
        TestSupport.signIn(server, userId);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void mySubscribedBoardsAreListedNewestFirstAndOpen() {
        MainActivity main = openAs("101");
        SubscribeFragment page = subscribePage(main);
        // The adapter is set only once the page loads, so the wait checks it for null before
        // counting the two boards in the unwrapped adapter.
        TestSupport.waitFor(() -> page.mList.getAdapter() != null && ((UserSubscribesAdapter) rows(page)).getCount() == 2);
        UserSubscribesAdapter boards = (UserSubscribesAdapter) rows(page);
        assertEquals("Rainy days", boards.getItem(0).getBoardName());
        assertEquals("Noodles", boards.getItem(1).getBoardName());
        View rainy = boards.getView(0, null, page.mList);
        // The first board, Rainy days, shows its new-count badge.
        assertEquals(View.VISIBLE, rainy.findViewById(R.id.new_count).getVisibility());

        // The item click passes position and id 1; opening a board starts an activity whose Uri
        // host is board_timeline.
        page.mList.performItemClick(boards.getView(1, null, page.mList), 1, 1);
        assertEquals("board_timeline", shadowOf(main).getNextStartedActivity().getData().getHost());
    }

    @Test
    public void withNoSubscriptionsTheHotNotesAreOffered() {
        MainActivity main = openAs("103");
        SubscribeFragment page = subscribePage(main);
        // The wait covers both the boards request and the end of the refresh, so the empty state
        // is built before the last row is read.
        TestSupport.waitFor(() -> server.log().contains("user/subscribed/pagination/boards") && !page.mSwipeRefreshLayout.isRefreshing());
        ListAdapter list = page.mList.getAdapter();
        // The last position of the list's own adapter holds the row with the action button, which
        // switches MainActivity to the discover tab.
        list.getView(list.getCount() - 1, null, page.mList).findViewById(R.id.action_btn).performClick();
        assertEquals(MainActivity.TAB_DISCOVER, main.getCurrentTab());
    }

    /**
     * Unwraps the header adapter, so positions count boards only and the cast to
     * UserSubscribesAdapter holds.
     */
    private static ListAdapter rows(SubscribeFragment page) {
        return ((android.widget.HeaderViewListAdapter) page.mList.getAdapter()).getWrappedAdapter();
    }
}
