/*
 * Drives the board login screen and its login dialog against a server started for each test. It
 * covers hot boards being listed, a known user reaching the main screen, a new user being sent to
 * the recommendations and bad input being refused. setUp resets shared state, starts the server
 * and builds the board login activity, whose list is filled from the hot-boards request. The
 * typing helper keeps the intent the board screen started, so a test can later hand the dialog's
 * result back with receiveResult.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Logs every request path it serves; tests read the log to confirm that a call was, or was
     * not, made.
     */
    private StandInServer server;
    private BoardLoginActivity boardLogin;
    /** What the board login asked for: the login dialog, for a result. */
    private Intent asked;

    @Before
    public void setUp() {
        TestSupport.reset();
        server = StandInServer.start();
        boardLogin = Robolectric.buildActivity(BoardLoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Counts board rows without headers or footers. If the list's adapter is a
     * HeaderViewListAdapter, the wrapped adapter is counted instead, and a missing adapter counts
     * as 0.
     */
    private int boardsShown() {
        ListAdapter adapter = boardLogin.mListView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    @Test
    public void theBoardLoginShowsTheHotBoards() {
        // Waits for the first rows, then expects exactly three and a request to the hot-boards
        // path.
        TestSupport.waitFor(() -> boardsShown() > 0);
        assertEquals(3, boardsShown());
        assertTrue(server.log().contains("commons/boards/hots"));
    }

    /** Taps start, follows the URL to the login dialog and types the e-mail and password. */
    private LoginDialogActivity typeLogin(String mail, String password) {
        boardLogin.findViewById(R.id.start).performClick();
        // Peeked, which leaves the intent queued; a copy is kept as the request that receiveResult
        // answers later.
        asked = shadowOf(boardLogin).peekNextStartedActivity();
        LoginDialogActivity dialog = TestSupport.follow(boardLogin);
        // Presses the dialog's account-login button before the mail and password fields are
        // filled.
        dialog.findViewById(R.id.login_dialog_vellefen_btn).performClick();
        dialog.mInputMail.setText(mail);
        dialog.mInputPassword.setText(password);
        dialog.findViewById(R.id.login_dialog_login_btn).performClick();
        return dialog;
    }

    @Test
    public void aKnownUserLogsInAndOpensTheMainScreen() {
        final LoginDialogActivity dialog = typeLogin("alice@example.com", "alice-pass");
        // On success the dialog finishes with RESULT_OK, and the account store holds user 101 as
        // the current account.
        TestSupport.waitFor(dialog::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals("101", AccountStore.getCurUid(WApplication.getContext()));
        assertEquals("alice", AccountStore.getInstance().getCurrentAccount(WApplication.getContext()).getName());

        // Returns the dialog's result to the board screen. The screen then sends the follow
        // request and starts the main screen before finishing.
        shadowOf(boardLogin).receiveResult(asked, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> server.log().contains("profile/follow"));
        assertEquals(MainActivity.class.getName(), shadowOf(boardLogin).getNextStartedActivity().getComponent().getClassName());
        assertTrue(boardLogin.isFinishing());
    }

    @Test
    public void aNewUserGoesToTheRecommendations() {
        LoginDialogActivity dialog = typeLogin("carol@example.com", "carol-pass");
        TestSupport.waitFor(dialog::isFinishing);
        // more than the second between two screens that a user takes to type
        TestSupport.setStatic(com.vellefen.plus.system.ActivityUrlMap.class, "mOpenTime", 0L);
        shadowOf(boardLogin).receiveResult(asked, Activity.RESULT_OK, null);
        // A new user is routed by URL to the recommendation screen instead of the main screen.
        assertEquals("weicoplus://recommend_user", shadowOf(boardLogin).peekNextStartedActivity().getDataString());
        NewUserRecommendActivity recommend = TestSupport.follow(boardLogin);
        // the first topic (cats) is ticked already; ticks the other (food) too, and done
        ((android.view.ViewGroup) recommend.findViewById(R.id.new_user_recommend_layout)).getChildAt(1).performClick();
        ((android.view.ViewGroup) recommend.findViewById(R.id.second_titlebar_right_layout)).getChildAt(0).performClick();
        // Done starts the main screen at once. The follows are sent in the background, so the test
        // waits until the server reports "following" true for both user pairs (101, 103) and (102,
        // 103).
        assertEquals(MainActivity.class.getName(), shadowOf(recommend).getNextStartedActivity().getComponent().getClassName());
        TestSupport.waitFor(() -> server.userJson("101", "103").get("following").getAsBoolean()
                && server.userJson("102", "103").get("following").getAsBoolean());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        LoginDialogActivity dialog = typeLogin("alice@example.com", "wrong");
        // Refusal shows as toasts. The latest is the plain failure text, and a toast joining it
        // with the incorrect-password reason was also shown.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(WApplication.getContext().getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast(WApplication.getContext().getString(R.string.login_fail) + ","
                + WApplication.getContext().getString(R.string.password_incorrect)));
        // No account is stored and the dialog stays open for another try.
        assertNull(AccountStore.getInstance().getCurrentAccount(WApplication.getContext()));
        assertEquals(false, dialog.isFinishing());
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnyCall() {
        // An empty password is caught in the dialog itself: the required-field toast appears and
        // the token path never reaches the server.
        typeLogin("alice@example.com", "");
        assertEquals(WApplication.getContext().getString(R.string.password_required), ShadowToast.getTextOfLatestToast());
        assertEquals(false, server.log().contains("oauth/access_token"));
    }
}
