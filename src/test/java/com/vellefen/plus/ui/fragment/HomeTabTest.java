package com.vellefen.plus.ui.fragment;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.vellefen.plus.TestSupport;
import com.vellefen.plus.data.WPDataCache;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.ui.activity.MainActivity;
import com.vellefen.plus.ui.itemView.WPNoteView;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The home tab, hosted in a plain activity until MainActivity hosts it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    private StandInServer server;

    @Before
    public void setUp() {
        TestSupport.reset();
        server = StandInServer.start();
        TestSupport.signIn(server, "101");
        WPDataCache.getInstance().clearCacheByKey("CACHE_KEY_FRIEND_TIME_LINE");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The home tab of a new main screen (added to it while it hosts no tabs yet). */
    public static HomeTimeLineFragment openHomeTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainTimelineFragment main;
        try {
            java.lang.reflect.Field tabs = MainActivity.class.getDeclaredField("mTabs");
            tabs.setAccessible(true);
            main = (MainTimelineFragment) ((Object[]) tabs.get(activity))[0];
        } catch (ReflectiveOperationException e) {
            main = new MainTimelineFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, main).commit();
        }
        final MainTimelineFragment home = main;
        TestSupport.waitFor(() -> home.getFragmentById(0) != null && home.getFragmentById(0).fragment != null);
        return (HomeTimeLineFragment) home.getFragmentById(0).fragment;
    }

    /** The row the home list shows for the note at this position. */
    public static WPNoteView row(HomeTimeLineFragment home, int position) {
        return (WPNoteView) notesOf(home).getView(position, null, home.mListView);
    }

    public static ListAdapter notesOf(HomeTimeLineFragment home) {
        ListAdapter adapter = home.mListView.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private int count(String route) {
        int n = 0;
        for (String r : server.log()) {
            n += r.equals(route) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theHomeTabListsTheFriendsNotesAndKeepsThemForTheNextStart() {
        HomeTimeLineFragment home = openHomeTab();
        TestSupport.waitFor(() -> notesOf(home).getCount() == 3);
        assertEquals("3002", ((WPNote) notesOf(home).getItem(0)).getNoteId());
        assertEquals("3001", ((WPNote) notesOf(home).getItem(2)).getNoteId());
        // pull to refresh asks for the newest again; the footer asks for the page after the last
        home.onRefresh();
        TestSupport.waitFor(() -> count("note/friend_timeline") == 2 && home.isNotInLoading());
        home.onLoadMore();
        TestSupport.waitFor(() -> count("note/friend_timeline") == 3 && home.isNotInLoading());
        assertEquals(3, notesOf(home).getCount());
        // the next start shows the kept list before any call
        HomeTimeLineFragment again = openHomeTab();
        TestSupport.waitFor(() -> notesOf(again).getCount() == 3);
        assertEquals(3, count("note/friend_timeline"));
    }
}
