/*
 * Checks three rules the server keeps, through the app's own VellefenPlusApi calls against a
 * StandInServer signed in as user 101: timeline paging by since and max ids, how likes are
 * counted, and who may delete a comment. Each helper hands its call an Answer and blocks in
 * Answer.await until the response or the error lands, so the calls in a test run strictly one
 * after another. setUp resets shared state before it starts the server, and tearDown stops the
 * server after each test.
 */
package com.vellefen.plus.dataProvider;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.model.jsonModel.LikeNoteResponse;
import com.vellefen.plus.model.jsonModel.TimeLineResponse;
import com.vellefen.plus.network.PlusVolleyError;
import com.vellefen.plus.network.RequestManager;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the home tab's jobs rest on, through the app's own calls.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteRulesTest {

    private StandInServer server;

    @Before
    public void setUp() {
        // Shared state is cleared first so that nothing left by an earlier test leaks into the
        // server or the sign-in.
        TestSupport.reset();
        server = StandInServer.start();
        TestSupport.signIn(server, "101");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for the call's answer: the response, or the error. */
    static class Answer<T> implements RequestListener<T> {
        volatile Object got;

        /**
         * A null response is stored as an empty string, so await, which waits for got to be
         * non-null, still returns on an empty success.
         */
        @Override public void onResponse(T response) { got = response == null ? "" : response; }

        @Override public void onErrorResponse(VolleyError error) { got = error; }

        Object await() {
            // got is volatile, so a write from the thread that delivers the callback is seen by
            // this polling loop.
            TestSupport.waitFor(() -> got != null);
            return got;
        }
    }

    private List<String> timeline(String sinceId, String maxId, int count) {
        Answer<TimeLineResponse> answer = new Answer<TimeLineResponse>();
        VellefenPlusApi.getFriendsNoteTimeLine(sinceId, maxId, count, RequestManager.getRequestQueue(), WApplication.getContext(), answer);
        List<String> ids = new ArrayList<String>();
        // If the call fails, await returns the VolleyError and this cast throws, which fails the
        // test.
        for (WPNote note : ((TimeLineResponse) answer.await()).getNotes()) {
            ids.add(note.getNoteId());
        }
        return ids;
    }

    @Test
    public void theTimelinePagesAfterMaxIdAndBeforeSinceId() {
        // Paging follows the position in the server's order 3002, 3003, 3001, not the numeric ids.
        // A count of 2 keeps the first two entries, maxId 3003 leaves what follows it, [3001], and
        // maxId 3001, the last entry, leaves nothing.
        assertEquals("[3002, 3003, 3001]", timeline(null, null, 24).toString());
        assertEquals("[3002, 3003]", timeline(null, null, 2).toString());
        assertEquals("[3001]", timeline(null, "3003", 2).toString());
        assertEquals("[]", timeline(null, "3001", 2).toString());
        // sinceId 3001 keeps what comes before 3001 in that order.
        assertEquals("[3002, 3003]", timeline("3001", null, 24).toString());
    }

    private int likes(String noteId) {
        Answer<WPNote> answer = new Answer<WPNote>();
        VellefenPlusApi.getNoteDetail(noteId, answer);
        return ((WPNote) answer.await()).getLikeCount();
    }

    private void like(String noteId, String action) {
        Answer<LikeNoteResponse> answer = new Answer<LikeNoteResponse>();
        VellefenPlusApi.doLikeNote(noteId, action, answer);
        answer.await();
    }

    @Test
    public void aLikeCountsOnceAndAnUnlikeTakesItBack() {
        assertEquals(0, likes("3003"));
        // A second like from the same user must not raise the count again.
        like("3003", "like");
        like("3003", "like");
        assertEquals(1, likes("3003"));
        like("3003", "unlike");
        assertEquals(0, likes("3003"));
        // An unlike with no like left keeps the count at 0 instead of taking it below zero.
        like("3003", "unlike");
        assertEquals(0, likes("3003"));
    }

    private Object delete(String commentId) {
        Answer<String> answer = new Answer<String>();
        VellefenPlusApi.deleteComment(commentId, answer);
        return answer.await();
    }

    @Test
    public void aCommentIsDeletedOnlyByItsAuthorOrTheNotesAuthor() {
        // bob may not delete alice's comment on alice's note
        TestSupport.signIn(server, "102");
        // Bob is neither the author of comment 4002 nor the author of the note, so the refusal
        // arrives as a PlusVolleyError.
        assertTrue(delete("4002") instanceof PlusVolleyError);
        // alice deletes bob's comment on her note, then her own
        TestSupport.signIn(server, "101");
        // A successful delete answers with a String, because Answer turns a null reply into an
        // empty string.
        assertTrue(delete("4001") instanceof String);
        assertTrue(delete("4002") instanceof String);
        // Deleting the same comment a second time fails, since it no longer exists.
        assertTrue(delete("4002") instanceof PlusVolleyError);
    }
}
