/*
 * Exercises IndexActivity's older friends timeline and friends trend under OlderSupport.SignedIn,
 * which supplies the server field used here. Each test builds IndexActivity, idles, then waits on
 * the unwrapped adapter until the notes arrive before touching rows made with getView. Clicks on a
 * row's like, comment and more buttons are checked through the server log, through a read-back via
 * HttpVellefenPlusService, or through the activity that starts next. The notes helper unwraps the
 * HeaderViewListAdapter of the pull-to-refresh list, so positions count notes and not headers.
 */
package com.vellefen.plus.ui.fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.OlderSupport;
import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.ui.activity.CommentListActivity;
import com.vellefen.plus.ui.activity.IndexActivity;
import com.vellefen.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The older version's friends' timeline in IndexActivity, with its like, comment and more actions.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderTimelineTest extends OlderSupport.SignedIn {

    @Test
    public void theTimelineShowsMyNotesAndMyFriendsAndLikesOne() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        FriendsTimelineFragment timeline = (FriendsTimelineFragment) index.mCurrentFragment;
        ListView list = timeline.mPullToRefreshListView.getRefreshableView();
        TestSupport.idle(1000);
        OlderSupport.waitLong(() -> notes(list).getCount() == 3);
        // Rows come straight from getView, so no layout pass is needed; row 0 is bob's note.
        assertEquals("bob", text(notes(list).getView(0, null, list), R.id.new_photos_timeline_item_name));

        // Row 1 holds note 3003, as the read-back below shows: after the like, the server must
        // report its favour as 1.
        View row = notes(list).getView(1, null, list);
        row.findViewById(R.id.timeline_item_image_like).performClick();
        TestSupport.waitFor(() -> server.log().contains("note/like"));
        assertEquals(1, OlderSupport.answer(r -> HttpVellefenPlusService.getInstance().noteGet("101", "3003", r))
                .optJSONObject("response").optInt("favour"));

        row.findViewById(R.id.timeline_item_image_comment).performClick();
        // Tapping comment on the same row must open CommentListActivity next.
        assertTrue(TestSupport.follow(index) instanceof CommentListActivity);

        notes(list).getView(0, null, list).findViewById(R.id.timeline_item_image_collection).performClick();
        TestSupport.idle(100);
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(R.string.timeline_more_spam).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.spam_type_copyright).performClick();
        TestSupport.waitFor(() -> server.log().contains("note/spam"));
    }

    @Test
    public void theFriendsTabShowsWhatMyFriendsDid() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The friends trend fragment is read from a private field of IndexActivity through
        // OlderSupport.field.
        FriendsTrendFragment trend = (FriendsTrendFragment) OlderSupport.field(index, "mFriendsTrendFragment");
        ListView list = trend.mPullToRefreshListView.getRefreshableView();
        TestSupport.idle(1000);
        OlderSupport.waitLong(() -> notes(list).getCount() == 2);
        // The two trend items are Message objects, and the first must carry action 2 as the server
        // sent it.
        assertEquals(2, ((com.vellefen.plus.model.Message) notes(list).getItem(0)).getAction());
    }

    @Test
    public void aTagSearchedFromTheMoreMenuOfMyNoteIsListed() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ListView list = ((FriendsTimelineFragment) index.mCurrentFragment).mPullToRefreshListView.getRefreshableView();
        TestSupport.idle(1000);
        OlderSupport.waitLong(() -> notes(list).getCount() == 3);
        // alice's own note: its more menu offers the tags
        notes(list).getView(1, null, list).findViewById(R.id.timeline_item_image_collection).performClick();
        TestSupport.idle(100);
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(R.string.timeline_more_tag).performClick();
        // The tag entry opens the tag dialog, which becomes the latest dialog.
        Dialog tags = ShadowDialog.getLatestDialog();
        ((EditText) tags.findViewById(R.id.send_note_tag_search_input)).setText("foo");
        ListView found = (ListView) tags.findViewById(R.id.send_note_tag_list);
        // the tag found (the search sends no photos of its notes, as for a tag with none yet)
        // and the row that creates a new one
        TestSupport.waitFor(() -> server.log().contains("tag/search") && found.getAdapter().getCount() == 2);
        // The extra idle lets the found list lay out its rows, so getChildAt(0) is not null.
        TestSupport.idle(100);
        assertEquals("food", text(found.getChildAt(0), R.id.send_note_tag_pop_item_name));
    }

    @Test
    public void withNoConnectionARefreshOfTheTimelineStopsInsteadOfAskingAgainAndAgain() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        FriendsTimelineFragment timeline = (FriendsTimelineFragment) index.mCurrentFragment;
        ListView list = timeline.mPullToRefreshListView.getRefreshableView();
        TestSupport.idle(1000);
        // Both the three notes and a cleared loading flag are required first, so the tap below
        // cannot land during the first load.
        OlderSupport.waitLong(() -> notes(list).getCount() == 3 && !OlderSupport.<Boolean>field(timeline, "loading"));
        // With the address property pointed at port 1 on the loopback, the refresh started by
        // tapping the index tab cannot connect.
        System.setProperty(StandInServer.PROPERTY, "http://127.0.0.1:1");
        index.findViewById(R.id.tab_index_txt).performClick();
        // The wait ends only when both the fragment's loading flag and the list's mRefreshing are
        // down, so a refresh that kept asking again would never end it; the three notes already
        // shown must remain.
        TestSupport.waitFor(() -> !OlderSupport.<Boolean>field(timeline, "loading")
                && !ReflectionHelpers.<Boolean>getField(timeline.mPullToRefreshListView, "mRefreshing"));
        assertEquals(3, notes(list).getCount());
    }

    static String text(View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    static ListAdapter notes(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }
}
