package com.vellefen.plus.ui.fragment.discover;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.vellefen.core.utils.ActivityUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.model.WPTopic;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The discover tab's pages, hosted in a plain FragmentActivity until MainActivity hosts them,
 * with alice signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    private StandInServer server;
    private FragmentActivity host;

    @Before
    public void setUp() {
        TestSupport.reset();
        server = StandInServer.start();
        TestSupport.signIn(server, "101");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // the app's screens register themselves as the top screen; this host does it by hand
        ActivityUtil.addActivity(host);
    }

    @After
    public void tearDown() {
        ActivityUtil.removeActivity(host);
        server.stop();
    }

    private <T extends Fragment> T show(T fragment) {
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        return fragment;
    }

    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    @Test
    public void theBoardTabListsTheHotBoardsAndOpensOne() {
        NormalBoardFragment boards = show(new NormalBoardFragment());
        TestSupport.waitFor(() -> rows(boards.mListView).getCount() == 3);
        assertTrue(server.log().contains("boards/hots"));
        WPBoard first = (WPBoard) rows(boards.mListView).getItem(0);
        rows(boards.mListView).getView(0, null, boards.mListView).findViewById(R.id.cover_view).performClick();
        Intent next = shadowOf(host).getNextStartedActivityForResult().intent;
        assertTrue(next.getDataString().startsWith("weicoplus://board_timeline?board="));
        assertTrue(next.getData().getQueryParameter("board").contains(first.getBoardId()));
    }

    @Test
    public void theTopicTabListsTheTopicsAndOpensOne() {
        TopicFragment topics = show(new TopicFragment());
        TestSupport.waitFor(() -> rows(topics.mListView).getCount() == 2);
        assertEquals("cats", ((WPTopic) rows(topics.mListView).getItem(0)).getTag());
        rows(topics.mListView).getView(0, null, topics.mListView).performClick();
        assertEquals("weicoplus://topic_notes?tag_id=5003&tag_name=cats", shadowOf(host).getNextStartedActivity().getDataString());
    }
}
