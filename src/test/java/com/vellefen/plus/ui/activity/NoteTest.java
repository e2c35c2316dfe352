/*
 * Covers the home tab's notes for signed-in user 101: opening a note's detail, liking and
 * unliking, and listing, posting and deleting comments. It also checks how comment text is
 * rendered. Each test starts the server, signs in, opens the home tab and waits for its three
 * notes. The helpers build on one another: openDetail selects a row and follows to the detail
 * screen, openComments goes on from the detail page to the comments screen, and openAndComment
 * posts through that screen. fetch reads the server's current note through the app's own API, so
 * results can be checked on the server side.
 */
package com.vellefen.plus.ui.activity;

import android.app.Dialog;
import android.text.Spanned;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.ui.adapter.LikeCmtsAdapter;
import com.vellefen.plus.ui.fragment.HomeTabTest;
import com.vellefen.plus.ui.fragment.HomeTimeLineFragment;
import com.vellefen.plus.ui.fragment.NoteDetailFragment;
import com.vellefen.plus.ui.itemView.WPNoteView;
import com.vellefen.plus.util.RenderingUtil;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A note from the home tab: its detail, its comments and its like.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteTest {

    private StandInServer server;
    private HomeTimeLineFragment home;

    @Before
    public void setUp() {
        TestSupport.reset();
        server = StandInServer.start();
        TestSupport.signIn(server, "101");
        home = HomeTabTest.openHomeTab();
        // Every test relies on the home tab holding exactly three notes before it starts.
        TestSupport.waitFor(() -> HomeTabTest.notesOf(home).getCount() == 3);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The note as the server has it now, through the app's own call. */
    static WPNote fetch(String noteId) {
        // A one-slot array lets the anonymous listener hand the note back. An error response
        // leaves the slot empty, and the wait keeps polling.
        final WPNote[] got = new WPNote[1];
        VellefenPlusApi.getNoteDetail(noteId, new RequestListener<WPNote>() {
            @Override public void onResponse(WPNote note) { got[0] = note; }
            @Override public void onErrorResponse(VolleyError error) { }
        });
        TestSupport.waitFor(() -> got[0] != null);
        return got[0];
    }

    private NoteDetailActivity openDetail(int position) {
        // Selecting the row starts the detail activity. The test waits for the note request, then
        // idles 100 ms before returning the activity.
        HomeTabTest.row(home, position).mListener.onItemSelect(position);
        NoteDetailActivity detail = TestSupport.follow(home.getActivity());
        TestSupport.waitFor(() -> server.log().contains("note/get"));
        TestSupport.idle(100);
        return detail;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aNoteOpensItsDetailWithAuthorTextTagsAndComments() {
        NoteDetailActivity detail = openDetail(2);
        // Asks the detail's pager for the page at the position that was opened, 2, to read that
        // page's views.
        View page = ((NoteDetailFragment) detail.mPager.getAdapter().instantiateItem(detail.mPager, 2)).getView();
        assertEquals("alice", text(page, R.id.name));
        assertTrue(text(page, R.id.desc).contains("Rain on the bund"));
        assertTrue(text(page, R.id.desc).contains("night"));
        // The comment button shows the note's count of 2.
        assertEquals("2", text(page, R.id.comment_button));
        assertEquals(View.VISIBLE, page.findViewById(R.id.all_cmt_like).getVisibility());
    }

    @Test
    public void aNoteIsLikedAndUnlikedFromTheTimelineAndFromTheDetail() {
        // Row 0 is note 3002, which starts liked. The first press unlikes it, clearing the
        // selection and the count text, and the second likes it again with a count of 1 on the
        // server.
        WPNoteView row = HomeTabTest.row(home, 0);
        assertEquals("3002", ((WPNote) HomeTabTest.notesOf(home).getItem(0)).getNoteId());
        row.findViewById(R.id.thumb_layout).performClick();
        assertFalse(row.findViewById(R.id.thumb).isSelected());
        assertEquals("", text(row, R.id.thumb));
        TestSupport.waitFor(() -> !fetch("3002").getLiked());
        row.findViewById(R.id.thumb_layout).performClick();
        assertEquals("1", text(row, R.id.thumb));
        TestSupport.waitFor(() -> fetch("3002").getLiked() && fetch("3002").getLikeCount() == 1);

        // Detail position 1 is note 3003. Its like button turns selected with a count of 1, and
        // the server then reports the note as liked.
        NoteDetailActivity detail = openDetail(1);
        View page = ((NoteDetailFragment) detail.mPager.getAdapter().instantiateItem(detail.mPager, 1)).getView();
        page.findViewById(R.id.like_button).performClick();
        assertTrue(page.findViewById(R.id.like_button).isSelected());
        assertEquals("1", text(page, R.id.like_button));
        TestSupport.waitFor(() -> fetch("3003").getLiked());
    }

    @Test
    public void theCommentsAreListedPostedAndDeleted() {
        // Note 3001's comments open with two entries; the newest sits at adapter index 0.
        final LikeCmtsActivity cmts = openComments();
        final LikeCmtsAdapter adapter = adapterOf(cmts);
        assertEquals("@bob thanks!", adapter.getItem(0).getContent());
        // the likers: bob
        assertEquals(View.VISIBLE, cmts.findViewById(R.id.like_layout).getVisibility());

        // an empty comment is not sent
        cmts.findViewById(R.id.like_cmt_btn_send).performClick();
        assertEquals(2, adapter.getCount());
        assertFalse(server.log().contains("comment/create"));

        cmts.mAutoCompleteInput.setText("Nice one");
        cmts.findViewById(R.id.like_cmt_btn_send).performClick();
        // The new comment is placed at index 0 straight away and gets its id when the server
        // answers. The count becomes 3 and the description text starts with 3.
        TestSupport.waitFor(() -> adapter.getItem(0).getCommentId() != null);
        assertEquals(3, adapter.getCount());
        assertTrue(text(cmts.findViewById(R.id.comment_description), R.id.comment_description).startsWith("3"));

        // one's own comment is deleted after the question
        TestSupport.waitFor(() -> cmts.mCommentList.getChildCount() > 1);
        // The first child after the list's headers is the newest comment, the one just posted. A
        // long press asks whether to delete it.
        cmts.mCommentList.getChildAt(cmts.mCommentList.getHeaderViewsCount()).performLongClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.positive_button).performClick();
        TestSupport.waitFor(() -> server.log().contains("comment/delete"));
        // Both the server's note and the adapter go back to two comments.
        TestSupport.waitFor(() -> fetch("3001").getCommentCount() == 2);
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void aCommentWithATimeShowsItsColonInTheTimelinesCommentPreview() {
        // The colon inside the comment's time must survive into the timeline preview, which shows
        // the author name, a spaced colon and the text.
        openAndComment("see you at 10:30");

        // back on the home tab, a refresh brings the note with its newest comments
        home.onRefresh();
        // Waits for a finished refresh that again holds three notes, with the third note, 3001,
        // now counting three comments.
        TestSupport.waitFor(() -> HomeTabTest.notesOf(home).getCount() == 3 && home.isNotInLoading()
                && ((WPNote) HomeTabTest.notesOf(home).getItem(2)).getCommentCount() == 3);
        String preview = text(HomeTabTest.row(home, 2), R.id.comments_text);
        assertTrue(preview, preview.contains("alice : see you at 10:30"));
    }

    @Test
    public void theCommentsOpenFromTheNoteIdAloneWithTheirCountAndLikers() {
        // Opened straight from the comments URL with only the note id, the screen loads the two
        // comments itself. The count text starts with 2 and the likes row is visible.
        final LikeCmtsActivity cmts = BoardsTest.open(LikeCmtsActivity.class, ActivityUrlMap.getCmtLikesUrl("3001"));
        TestSupport.waitFor(() -> cmts.mCommentList.getAdapter() != null && adapterOf(cmts).getCount() == 2
                && !cmts.mSwipeRefreshLayout.isRefreshing());
        assertEquals("@bob thanks!", adapterOf(cmts).getItem(0).getContent());
        assertTrue(text(cmts.findViewById(R.id.comment_description), R.id.comment_description).startsWith("2"));
        assertEquals(View.VISIBLE, cmts.findViewById(R.id.like_layout).getVisibility());
    }

    @Test
    public void aDetailClosedWithinASecondShowsNoTipsAndKeepsThemForNextTime() {
        // Finishing at once and idling 1000 ms shows no tips popup. The show-tips preference still
        // reads true, which is also the default passed here when nothing is stored.
        NoteDetailActivity detail = openDetail(2);
        detail.finish();
        TestSupport.idle(1000);
        assertNull(shadowOf(detail.getApplication()).getLatestPopupWindow());
        assertTrue(detail.getSharedPreferences("show_tips", 0).getBoolean("is_show", true));
    }

    @Test
    public void aCommentWithALessThanSignShowsItAsTypedAndItsMentionStaysALink() {
        // Less-than and greater-than signs must display as typed, with a trailing space after the
        // text. Only the mention becomes a clickable span.
        final LikeCmtsActivity cmts = openAndComment("1<b and 2>a @bob");

        TestSupport.waitFor(() -> cmts.mCommentList.getChildCount() > 1);
        TextView shown = (TextView) cmts.mCommentList.getChildAt(cmts.mCommentList.getHeaderViewsCount())
                .findViewById(R.id.item_comment_content);
        assertEquals("1<b and 2>a @bob ", shown.getText().toString());
        Spanned spans = (Spanned) shown.getText();
        RenderingUtil.ClickSpan[] links = spans.getSpans(0, spans.length(), RenderingUtil.ClickSpan.class);
        assertEquals(1, links.length);
        assertEquals("@bob", spans.subSequence(spans.getSpanStart(links[0]), spans.getSpanEnd(links[0])).toString());
    }

    /** Opens the third note's comments and sends the text as a new comment, until it is stored. */
    private LikeCmtsActivity openAndComment(String text) {
        final LikeCmtsActivity cmts = openComments();
        final LikeCmtsAdapter adapter = adapterOf(cmts);
        cmts.mAutoCompleteInput.setText(text);
        cmts.findViewById(R.id.like_cmt_btn_send).performClick();
        TestSupport.waitFor(() -> adapter.getItem(0).getCommentId() != null);
        return cmts;
    }

    /** Opens the third note's comments from its detail page and waits for its two comments. */
    private LikeCmtsActivity openComments() {
        NoteDetailActivity detail = openDetail(2);
        View page = ((NoteDetailFragment) detail.mPager.getAdapter().instantiateItem(detail.mPager, 2)).getView();
        // Zeroes the last-open time so the comments screen is not refused as opened too soon after
        // the detail.
        TestSupport.setStatic(ActivityUrlMap.class, "mOpenTime", 0L);
        page.findViewById(R.id.comment_button).performClick();
        final LikeCmtsActivity cmts = TestSupport.follow(detail);
        // Waits for both of note 3001's comments and for the refresh indicator to stop before
        // returning.
        TestSupport.waitFor(() -> adapterOf(cmts).getCount() == 2 && !cmts.mSwipeRefreshLayout.isRefreshing());
        return cmts;
    }

    private static LikeCmtsAdapter adapterOf(LikeCmtsActivity cmts) {
        // The comment list's adapter is a header wrapper; the comments' own adapter is unwrapped
        // from it, and the cast fails if the wrapper is absent.
        return (LikeCmtsAdapter) ((HeaderViewListAdapter) cmts.mCommentList.getAdapter()).getWrappedAdapter();
    }
}
