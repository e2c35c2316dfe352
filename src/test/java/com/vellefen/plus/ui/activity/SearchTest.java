/*
 * Tests SearchActivity opened from its search URL, with 101 signed in and the search history
 * database emptied before each test. find types a word, taps search, waits for the search's dialog
 * to close and reads the names from the SearchAdapter that the list's HeaderViewListAdapter wraps.
 * history reads that adapter's history entries, which is what the list shows when no results are
 * shown. The tests then check the board and user tabs, the screens their results open, and how
 * history is kept for each tab.
 */
package com.vellefen.plus.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.HeaderViewListAdapter;

import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.data.SearchHistoryDbHelper;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.ui.adapter.SearchAdapter;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private StandInServer server;
    private SearchActivity search;

    @Before
    public void setUp() {
        TestSupport.reset();
        server = StandInServer.start();
        TestSupport.signIn(server, "101");
        // The history lives in a database that outlasts a single test, so it is emptied before the
        // activity reads it.
        new SearchHistoryDbHelper(WApplication.getContext()).clearHistory();
        search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityUrlMap.getSearchUrl()))).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SearchAdapter<?> shown() {
        return (SearchAdapter<?>) ((HeaderViewListAdapter) search.mList.getAdapter()).getWrappedAdapter();
    }

    /** Taps the view and waits for the search it starts to be shown. */
    private void tapAndWait(int id) {
        search.findViewById(id).performClick();
        // The latest dialog is taken to be the one the search opened; the wait ends when it is no
        // longer showing.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Types the word, taps search and gives the names found. */
    private List<String> find(String word) {
        search.mInput.setText(word);
        tapAndWait(R.id.search_search);
        List<String> names = new ArrayList<String>();
        // Board results are WPBoard and user results are UserSearchVo; an item of any other type
        // fails the cast.
        for (Object item : shown().getItems()) {
            names.add(item instanceof com.vellefen.plus.model.WPBoard
                    ? ((com.vellefen.plus.model.WPBoard) item).getBoardName()
                    : ((com.vellefen.plus.model.UserSearchVo) item).getName());
        }
        return names;
    }

    private List<String> history() {
        List<String> names = new ArrayList<String>();
        // shown() is read again on each pass, so the adapter in the list at that moment is used.
        for (int i = 0; i < shown().getCount(); i++) {
            names.add(shown().getHistoryItem(i).getSearchName());
        }
        return names;
    }

    @Test
    public void aWordFindsBoardsAndUsersWhoseScreensOpen() {
        assertEquals("[Cats]", find("cat").toString());
        // The header shows the result count followed by the board_count string: "1" for the one
        // board, Cats.
        assertEquals("1" + search.getString(R.string.board_count), search.mHeaderView.getText().toString());
        search.mList.performItemClick(null, 0, 0);
        // Tapping the first result must start the Cats board timeline, with board id 2003.
        assertEquals(ActivityUrlMap.getUrlBoardTimeLineUrl("2003", "Cats"), shadowOf(search).getNextStartedActivity().getDataString());

        // ActivityUrlMap's static mOpenTime is set to 0 before another screen is opened in the
        // same test, as these tests do before each later open.
        TestSupport.setStatic(ActivityUrlMap.class, "mOpenTime", 0L);
        tapAndWait(R.id.search_tab_user);
        assertEquals("[bob]", find("bo").toString());
        search.mList.performItemClick(null, 0, 0);
        // Tapping bob must open user 102's profile.
        assertEquals("weicoplus://user_profile?user_id=102", shadowOf(search).getNextStartedActivity().getDataString());
    }

    @Test
    public void theHistoryKeepsEachWordOnceLatestFirstPerTabAndClears() {
        search.findViewById(R.id.search_tab_user).performClick();
        // alice, bob, then alice again: the repeat moves alice to the front without adding a
        // second entry, giving [alice, bob].
        find("alice");
        find("bob");
        find("alice");
        // Tapping search_clear puts the history back in the list in place of the last results.
        search.findViewById(R.id.search_clear).performClick();
        assertEquals("[alice, bob]", history().toString());

        // a blank word asks the server nothing and shows the history
        final int calls = server.log().size();
        // A word of only spaces sends no request, so the log size stays the same, and the history
        // stays on show.
        search.mInput.setText("  ");
        search.findViewById(R.id.search_search).performClick();
        assertEquals(calls, server.log().size());
        assertEquals("[alice, bob]", history().toString());

        search.findViewById(R.id.search_tab_board).performClick();
        // The board tab has its own history, which is empty because only user searches were made.
        assertEquals("[]", history().toString());

        // The database is emptied directly, and switching back to the user tab reads it again, so
        // alice is gone.
        new SearchHistoryDbHelper(search).clearHistory();
        search.findViewById(R.id.search_tab_user).performClick();
        assertFalse(history().contains("alice"));
    }
}
