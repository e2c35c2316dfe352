package com.vellefen.plus.ui.activity;

import android.support.v4.view.ViewPager;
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
}
