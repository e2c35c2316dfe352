/*
 * Tests MainActivity's discover tab with user 101 signed in on a StandInServer: hot notes, hot
 * boards and topics, each a page of DiscoveryFragment. setUp taps the discover tab and runs
 * pending transactions, so main_container already holds the DiscoveryFragment. The tab helper
 * opens a page and returns its list once it has rows. Tapping a board or topic row opens
 * BoardTimeLineActivity or TopicDetailActivity, whose notes are read with notes() through the
 * list_view id.
 */
package com.vellefen.plus.ui.fragment.discover;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.model.WPTopic;
import com.vellefen.plus.ui.activity.BoardTimeLineActivity;
import com.vellefen.plus.ui.activity.MainActivity;
import com.vellefen.plus.ui.activity.TopicDetailActivity;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The discover tab of the main screen, with alice signed in: its hot notes, its boards and its
 * topics.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    private StandInServer server;
    private MainActivity host;
    private DiscoveryFragment discover;

    @Before
    public void setUp() {
        TestSupport.reset();
        server = StandInServer.start();
        TestSupport.signIn(server, "101");
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.findViewById(R.id.main_tab_discover).performClick();
        // Without running the pending transactions, findFragmentById could still return the
        // fragment that the tab click replaces.
        host.getSupportFragmentManager().executePendingTransactions();
        discover = (DiscoveryFragment) host.getSupportFragmentManager().findFragmentById(R.id.main_container);
        TestSupport.idle(10);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Unwraps a HeaderViewListAdapter when the list has headers or footers, so positions count
     * data rows; a bare adapter is returned as it is.
     */
    static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * Reads the items of an opened screen's list_view through its BindableAdapter; callers wait
     * for a non-null list before counting it.
     */
    @SuppressWarnings("unchecked")
    static List<WPNote> notes(Activity screen) {
        return ((BindableAdapter<WPNote>) rows((ListView) screen.findViewById(R.id.list_view))).getItems();
    }

    /** Taps the tab's title and gives back its list once it shows rows. */
    private ListView tab(int position, int listId) {
        // Page 0 shows when the tab opens, so only the other pages need a tap on the indicator.
        if (position != 0) {
            discover.mIndicator.getChildAt(position).performClick();
        }
        // The page's fragment view must exist by this point; the wait then lasts until its adapter
        // has rows.
        ListView list = (ListView) discover.getFragmentById(position).fragment.getView().findViewById(listId);
        TestSupport.waitFor(() -> rows(list).getCount() > 0);
        return list;
    }

    @Test
    public void aHotBoardOpensItsTimeline() {
        ListView boards = tab(DiscoveryFragment.FRAGMENT_TWO, R.id.list_view);
        assertEquals(3, rows(boards).getCount());
        // The cover of row 2 opens the Night streets board, which loads both the board and its
        // notes through two routes.
        rows(boards).getView(2, null, boards).findViewById(R.id.cover_view).performClick();
        BoardTimeLineActivity board = TestSupport.follow(host);
        TestSupport.waitFor(() -> notes(board) != null && notes(board).size() == 1);
        assertEquals("3001", notes(board).get(0).getNoteId());
        assertEquals("Night streets", ((TextView) board.findViewById(R.id.title_name)).getText().toString());
        assertTrue(server.log().contains("board/get") && server.log().contains("boards/pagination/normal/timeline"));
    }

    @Test
    public void hotNotesAndATopicsNotesAreDiscovered() {
        // Hot notes sit in common_list_view, while the boards and topics pages use list_view.
        ListView hot = tab(DiscoveryFragment.FRAGMENT_ONE, R.id.common_list_view);
        @SuppressWarnings("unchecked")
        List<WPNote> hotNotes = ((BindableAdapter<WPNote>) rows(hot)).getItems();
        assertEquals("3002", hotNotes.get(0).getNoteId());
        assertEquals("3003", hotNotes.get(1).getNoteId());

        ListView topics = tab(DiscoveryFragment.FRAGMENT_THREE, R.id.list_view);
        assertEquals("cats", ((WPTopic) rows(topics).getItem(0)).getTag());
        // Tapping the cats topic opens TopicDetailActivity, titled by the tag and holding its
        // single note, 3003.
        rows(topics).getView(0, null, topics).performClick();
        TopicDetailActivity topic = TestSupport.follow(host);
        TestSupport.waitFor(() -> notes(topic) != null && notes(topic).size() == 1);
        assertEquals("3003", notes(topic).get(0).getNoteId());
        assertEquals("cats", ((TextView) topic.findViewById(R.id.title_name)).getText().toString());
    }
}
