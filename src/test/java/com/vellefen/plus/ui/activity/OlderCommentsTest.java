/*
 * Checks the older comment screen for a note against the server, with user 101 signed in through
 * OlderSupport.SignedIn. note and comments read server state through HttpVellefenPlusService,
 * using OlderSupport.answer to get each call's JSON reply. Each test builds a plain activity,
 * shows the comment screen from it with a freshly fetched note and follows to that screen. List
 * counts include one extra row beyond the comments, which the tests write as n + 1.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.OlderSupport;
import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.model.Note;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/**
 * A note's comments in the older CommentListActivity: listed, posted, deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderCommentsTest extends OlderSupport.SignedIn {

    /**
     * Builds a Note, as the screen is handed it, from the response object of a note request made
     * for user 101.
     */
    static Note note(String id) {
        return new Note(OlderSupport.answer(r -> HttpVellefenPlusService.getInstance().noteGet("101", id, r))
                .optJSONObject("response"));
    }

    /**
     * Lists up to 100 comments of the note from the server, in the server's order.
     */
    static JSONArray comments(String noteId) {
        return OlderSupport.answer(r -> HttpVellefenPlusService.getInstance().commentList(noteId, 100, null, null, r))
                .optJSONObject("response").optJSONArray("comments");
    }

    @Test
    public void theCommentsOfANoteAreListedPostedAndDeleted() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommentListActivity.show(from, note("3001"), false);
        CommentListActivity comments = TestSupport.follow(from);
        ListView list = ((com.vellefen.plus.view.pull.refresh.PullToRefreshListView) comments.findViewById(R.id.comment_list)).getRefreshableView();
        // The note's two comments plus the extra row.
        assertEquals(2 + 1, list.getCount());

        ((EditText) comments.findViewById(R.id.add_comment_ext)).setText("Nice one");
        comments.findViewById(R.id.add_comment_send_but).performClick();
        TestSupport.waitFor(() -> list.getCount() == 3 + 1);
        // The server lists the new comment first.
        assertEquals("Nice one", comments(("3001")).optJSONObject(0).optString("content"));

        // Scrolls row 1 into view and idles so the list lays it out. The child index is the
        // adapter position minus the first visible position.
        list.setSelection(1);
        TestSupport.idle(500);
        list.getChildAt(1 - list.getFirstVisiblePosition()).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_or_no_choose_yes).performClick();
        TestSupport.waitFor(() -> list.getCount() == 2 + 1);
        assertEquals("4001", comments("3001").optJSONObject(1).optString("comment_id"));
    }

    /** Two comments deleted one after the other, the first reply not yet shown, both leave the list. */
    @Test
    public void twoCommentsDeletedInARowBothLeaveTheList() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommentListActivity.show(from, note("3001"), false);
        CommentListActivity comments = TestSupport.follow(from);
        ListView list = ((com.vellefen.plus.view.pull.refresh.PullToRefreshListView) comments.findViewById(R.id.comment_list)).getRefreshableView();
        assertEquals(2 + 1, list.getCount());

        list.setSelection(1);
        TestSupport.idle(500);
        // Reads the app's HTTP pool executor reflectively, so the loop below can tell when no
        // request is running or queued.
        java.util.concurrent.ThreadPoolExecutor pool = OlderSupport.field(com.vellefen.plus.net.HttpThreadPool.getInstance(), "executor");
        for (int row = 1; row <= 2; row++) {
            if (row == 2) {
                // The list shows one row: it is scrolled to the next one by a layout pass of its
                // own, so the first reply still waits on the main thread.
                list.setSelection(2);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            }
            // Long-presses the comment at adapter position row, mapped to a child index by
            // subtracting the first visible position, and confirms the delete.
            list.getChildAt(row - list.getFirstVisiblePosition()).performLongClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.yes_or_no_choose_yes).performClick();
            // The server answers the delete before the next press.
            for (int deletes = row; server.log().stream().filter(r -> r.equals("comment/delete")).count() < deletes
                    || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty(); ) {
                Thread.sleep(10);
            }
        }
        // Both deletes leave only the extra row.
        TestSupport.waitFor(() -> list.getCount() == 0 + 1);
    }

    /** Two comments sent before either is answered are each shown with their own text. */
    @Test
    public void twoCommentsSentBeforeTheirAnswersAreEachShown() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommentListActivity.show(from, note("3001"), false);
        CommentListActivity comments = TestSupport.follow(from);
        ListView list = ((com.vellefen.plus.view.pull.refresh.PullToRefreshListView) comments.findViewById(R.id.comment_list)).getRefreshableView();

        ((EditText) comments.findViewById(R.id.add_comment_ext)).setText("First");
        // The second send follows the first at once. Both texts end up after the two existing
        // comments, at indexes 2 and 3 of the screen's own list, in the order sent.
        comments.findViewById(R.id.add_comment_send_but).performClick();
        ((EditText) comments.findViewById(R.id.add_comment_ext)).setText("Second");
        comments.findViewById(R.id.add_comment_send_but).performClick();
        TestSupport.waitFor(() -> list.getCount() == 4 + 1);
        assertEquals("First", comments.mCommentList.get(2).getContent());
        assertEquals("Second", comments.mCommentList.get(3).getContent());
    }

    /** The comments a note carries are shown as they are unless the note counts more. */
    @Test
    public void theListIsFetchedOnlyWhenTheNoteCountsMoreCommentsThanItCarries() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommentListActivity.show(from, note("3001"), false);
        TestSupport.follow(from);
        // The note carries its two comments, so showing it makes no list request.
        TestSupport.idle(100);
        assertEquals(0, server.log().stream().filter(r -> r.equals("comment/list")).count());

        for (String text : new String[]{"One", "Two"}) {
            // Adds two comments through the service directly. The note fetched next counts more
            // comments than it carries, so the screen fetches the list and shows all four.
            OlderSupport.answer(r -> HttpVellefenPlusService.getInstance().commentCreate("3001", "101", text, "", r));
        }
        CommentListActivity.show(from, note("3001"), false);
        CommentListActivity comments = TestSupport.follow(from);
        ListView list = ((com.vellefen.plus.view.pull.refresh.PullToRefreshListView) comments.findViewById(R.id.comment_list)).getRefreshableView();
        TestSupport.waitFor(() -> list.getCount() == 4 + 1);
    }
}
