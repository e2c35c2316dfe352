/*
 * Exercises the per-note menu on a board timeline against a server started for each test, with
 * user 101 signed in. Most tests open a board whose timeline holds one note and open that note's
 * menu through menuOn. They pick an entry through BoardsTest.tapEntry, then check the server's
 * records, toasts, broadcasts or the activity started. Tests that start a new screen first zero
 * ActivityUrlMap.mOpenTime, so the opening is not treated as following too soon after the previous
 * screen.
 */
package com.vellefen.plus.ui.activity;

import android.content.Intent;
import android.util.Pair;

import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.SharePlatform;
import com.vellefen.plus.model.ShareAbleNote;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.ui.popwin.SharePopWindow;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "more" actions on a note: report, delete, save the picture, its photo info and a
 * message to its author; alice (101) is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteActionsTest {

    private StandInServer server;

    @Before
    public void setUp() {
        TestSupport.reset();
        server = StandInServer.start();
        // Signs in user 101, the user every menu action here is performed as.
        TestSupport.signIn(server, "101");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(int id) {
        return WApplication.getContext().getString(id);
    }

    /** The board's timeline with its menu open on its one note. */
    private static BoardTimeLineActivity menuOn(String boardId) {
        // Waits for the board's single note, then builds that note's row view and presses its more
        // button. This opens the menu that tapEntry picks from.
        BoardTimeLineActivity board = BoardsTest.open(BoardTimeLineActivity.class, ActivityUrlMap.getUrlBoardTimeLineUrl(boardId, ""));
        TestSupport.waitFor(() -> BoardsTest.rows(board.mListView).getCount() == 1);
        board.mListView.getAdapter().getView(1, null, board.mListView).findViewById(R.id.more).performClick();
        return board;
    }

    private void waitForToast(int id) {
        // Polls until the most recent toast has the given string's text; an earlier toast with
        // another text does not satisfy it.
        TestSupport.waitFor(() -> text(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anotherUsersNoteIsReportedAndItsAuthorMessaged() {
        BoardTimeLineActivity noodles = menuOn("2002");
        BoardsTest.tapEntry(SharePlatform.Platform.report);
        // The report-type list is the second child of the parent of the dialog's title layout; its
        // entry at position 1 is clicked.
        android.widget.ListView types = (android.widget.ListView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(R.id.title_layout).getParent()).getChildAt(1);
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        waitForToast(R.string.report_success);
        // The server's report list holds exactly one entry, for user 101 and note 3002.
        assertEquals("[101: note 3002 1]", server.reports().toString());

        // Reopens the menu on the same note, this time for the chat entry.
        noodles.mListView.getAdapter().getView(1, null, noodles.mListView).findViewById(R.id.more).performClick();
        TestSupport.setStatic(ActivityUrlMap.class, "mOpenTime", 0L);
        BoardsTest.tapEntry(SharePlatform.Platform.chat);
        Intent chat = shadowOf(noodles).getNextStartedActivity();
        // Chat opens the conversation between user 101 and the note's author, user 102.
        assertEquals(ActivityUrlMap.getChatTimeLine("101", "102", "bob", true), chat.getDataString());
    }

    @Test
    public void myNoteIsDeletedAndLeavesTheList() {
        BoardTimeLineActivity cats = menuOn("2003");
        BoardsTest.tapEntry(SharePlatform.Platform.delete);
        // Confirms the delete question. The row is expected to leave the list once the success
        // toast has appeared.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        waitForToast(R.string.delete_success);
        TestSupport.waitFor(() -> BoardsTest.rows(cats.mListView).getCount() == 0);
        assertTrue(server.log().contains("note/delete"));
    }

    @Test
    public void someoneElsesNoteCannotBeDeleted() {
        // Calls the menu's click listener directly with a delete entry for this board's note,
        // rather than going through the menu.
        BoardTimeLineActivity noodles = BoardsTest.open(BoardTimeLineActivity.class, ActivityUrlMap.getUrlBoardTimeLineUrl("2002", ""));
        TestSupport.waitFor(() -> BoardsTest.rows(noodles.mListView).getCount() == 1);
        WPNote bobs = (WPNote) BoardsTest.rows(noodles.mListView).getItem(0);
        new SharePopWindow.SimpleShareItemClickListener(noodles).onPlatformClick(ShareAbleNote.fromWPNote(bobs),
                new SharePlatform(text(R.string.delete), 0, SharePlatform.Platform.delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        waitForToast(R.string.delete_fail);
        // The server refuses, a failure toast appears and the note stays in the list.
        assertEquals(1, BoardsTest.rows(noodles.mListView).getCount());
    }

    @Test
    public void thePictureIsSavedAndTheMediaScannerTold() {
        menuOn("2002");
        BoardsTest.tapEntry(SharePlatform.Platform.download);
        // Saving ends with a media-scanner broadcast. The test waits until the first broadcast has
        // that action, then reads the saved file's path from its data and expects a non-empty
        // file.
        TestSupport.waitFor(() -> !shadowOf(WApplication.getContext()).getBroadcastIntents().isEmpty()
                && Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(shadowOf(WApplication.getContext()).getBroadcastIntents().get(0).getAction()));
        File saved = new File(shadowOf(WApplication.getContext()).getBroadcastIntents().get(0).getData().getPath());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void thePhotoInfoShowsItsExif() {
        BoardTimeLineActivity night = menuOn("2001");
        TestSupport.setStatic(ActivityUrlMap.class, "mOpenTime", 0L);
        BoardsTest.tapEntry(SharePlatform.Platform.detail);
        ImageInfoActivity info = TestSupport.follow(night);
        // Waits for more than two rows. Each row is a Pair, and the second values are joined into
        // one text that serves both as the search target and as the failure message.
        TestSupport.waitFor(() -> info.mList.getAdapter() != null && BoardsTest.rows(info.mList).getCount() > 2);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < BoardsTest.rows(info.mList).getCount(); i++) {
            Pair<?, ?> row = (Pair<?, ?>) BoardsTest.rows(info.mList).getItem(i);
            shown.append(row.second).append('\n');
        }
        assertTrue(shown.toString(), shown.toString().contains("Vellefen"));
        assertTrue(shown.toString(), shown.toString().contains("alice"));
        assertTrue(server.log().contains("note/exif"));
    }
}
