/*
 * Robolectric tests of UserProfileActivity against a StandInServer that is started in setUp after
 * TestSupport.reset and stopped in tearDown. The open helper signs in, builds the profile screen
 * from a URL, reads its private mHeader view by reflection into the header field, and waits for
 * the first load. The helpers text, list, refresh and more all read or drive that profile and
 * header, so open must run before them. The tests cover what a profile shows, following and
 * unfollowing, blocking and reporting, and a follow refused because the viewer is blocked.
 */
package com.vellefen.plus.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.HeaderViewListAdapter;

import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.ui.headerView.WPUserHeaderView;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    private StandInServer server;
    private UserProfileActivity profile;
    private WPUserHeaderView header;

    @Before
    public void setUp() {
        TestSupport.reset();
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the profile the URL names, as user, and waits for its header and lists. */
    private void open(String user, String url) throws Exception {
        TestSupport.signIn(server, user);
        profile = Robolectric.buildActivity(UserProfileActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        // mHeader is private, so it is read by reflection; the header holds the counts, the follow
        // button and the tab buttons that the tests press.
        Field field = UserProfileActivity.class.getDeclaredField("mHeader");
        field.setAccessible(true);
        header = (WPUserHeaderView) field.get(profile);
        // The wait needs both the boards request in the log and the swipe layout no longer
        // refreshing, so the first load has ended before any assertion.
        TestSupport.waitFor(() -> server.log().contains("user/pagination/boards") && !profile.mSwip.isRefreshing());
    }

    private BindableAdapter<?> list() {
        // The list view carries header views, so getAdapter returns a HeaderViewListAdapter, and
        // the BindableAdapter with the rows is the one it wraps.
        return (BindableAdapter<?>) ((HeaderViewListAdapter) profile.mListView.getAdapter()).getWrappedAdapter();
    }

    private String text(int id) {
        return ((android.widget.TextView) header.findViewById(id)).getText().toString();
    }

    /** Pulls to refresh and waits for the header to load the user again. */
    private void refresh() {
        // Only log entries after this index count, so the profile/user call made when the screen
        // opened cannot end the wait early.
        final int calls = server.log().size();
        profile.mSwip.startRefreshing(true);
        TestSupport.waitFor(() -> server.log().subList(calls, server.log().size()).contains("profile/user") && !profile.mSwip.isRefreshing());
    }

    @Test
    public void aProfileByNameShowsTheUserTheirNotesAndBoards() throws Exception {
        open("101", ActivityUrlMap.getProfileUrlWithName("bob"));
        assertEquals("bob", profile.mUserNameTextView.getText().toString());
        assertEquals("Food, mostly", text(R.id.text_desc));
        // The follower and like buttons show their count first, so startsWith("1 ") checks for a
        // count of one.
        assertTrue(text(R.id.btn_follower).startsWith("1 "));
        assertTrue(text(R.id.btn_like).startsWith("1 "));
        assertEquals(profile.getString(R.string.followed_each), text(R.id.profile_addfriends_btn));
        assertEquals("3002", ((WPNote) list().getItem(0)).getNoteId());

        // Pressing the boards tab changes the rows of the same wrapped adapter to boards.
        header.findViewById(R.id.btn_board).performClick();
        assertEquals("Noodles", ((WPBoard) list().getItem(0)).getBoardName());

        header.findViewById(R.id.btn_follower).performClick();
        // The follower button opens list type 1 for bob, whose id is 102.
        assertEquals(ActivityUrlMap.getUserListUrl(1, "102"), shadowOf(profile).getNextStartedActivity().getDataString());
    }

    @Test
    public void followingAndUnfollowingChangeTheButtonAndTheCounts() throws Exception {
        open("103", ActivityUrlMap.getProfileUrlWithId("102"));
        assertEquals(profile.getString(R.string.follow), text(R.id.profile_addfriends_btn));
        header.findViewById(R.id.profile_addfriends_btn_layout).performClick();
        // The button shows "followed" as soon as it is tapped, before the follow request is waited
        // for in the log.
        assertEquals(profile.getString(R.string.followed), text(R.id.profile_addfriends_btn));
        TestSupport.waitFor(() -> server.log().contains("profile/follow"));
        // A refresh reloads the user so the follower count reflects the follow, going from 1 to 2.
        refresh();
        assertTrue(text(R.id.btn_follower).startsWith("2 "));

        header.findViewById(R.id.profile_addfriends_btn_layout).performClick();
        // Unfollowing asks for confirmation first, and here the dialog's negative button is the
        // one that carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.negative_button).performClick();
        assertEquals(profile.getString(R.string.follow), text(R.id.profile_addfriends_btn));
        // The server's record for users 102 and 103 is read until its following flag is false, so
        // the unfollow has reached the server before the refresh.
        TestSupport.waitFor(() -> !server.userJson("102", "103").get("following").getAsBoolean());
        refresh();
        assertTrue(text(R.id.btn_follower).startsWith("1 "));
    }

    /** Opens the more menu and taps its entry. */
    private void more(String entry) {
        profile.mMore.performClick();
        // Menu entries are found by a tag equal to their text.
        profile.popupWindowView.mPopupWindow.getContentView().findViewWithTag(entry).performClick();
    }

    @Test
    public void aUserIsBlockedUnblockedAndReported() throws Exception {
        open("101", ActivityUrlMap.getProfileUrlWithId("102"));
        more(profile.getString(R.string.add_block));
        // The block is taken as done once the expected toast text appears; the server then shows
        // it from both sides, as blocking on one record and blocked on the other.
        TestSupport.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.userJson("102", "101").get("blocking").getAsBoolean());
        assertTrue(server.userJson("101", "102").get("blocked").getAsBoolean());

        more(profile.getString(R.string.remove_block));
        TestSupport.waitFor(() -> "移除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.userJson("102", "101").get("blocking").getAsBoolean());

        // The second entry of proflie_other_options opens a confirm dialog, and its positive
        // button sends the report that the server records as "101: user 102".
        more(profile.getResources().getStringArray(R.array.proflie_other_options)[1]);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        TestSupport.waitFor(() -> server.reports().contains("101: user 102"));
    }

    @Test
    public void whoBlockedMeCannotBeFollowed() throws Exception {
        // User 102 blacklists 103 through the API directly, before 103 opens 102's profile.
        TestSupport.signIn(server, "102");
        final boolean[] done = new boolean[1];
        com.vellefen.plus.network.VellefenPlusApi.addBlackList("103", new com.android.wpvolley.toolbox.RequestListener<String>() {
            public void onResponse(String response) {
                done[0] = true;
            }

            public void onErrorResponse(com.android.wpvolley.VolleyError error) {
            }
        });
        // Waits for the blacklist reply; the error handler does nothing, so only a successful
        // reply sets the flag.
        TestSupport.waitFor(() -> done[0]);
        open("103", ActivityUrlMap.getProfileUrlWithId("102"));
        header.findViewById(R.id.profile_addfriends_btn_layout).performClick();
        // The tap is refused with the be_blocked toast, the button keeps its follow text, and no
        // follow request is sent.
        assertEquals(profile.getString(R.string.be_blocked), ShadowToast.getTextOfLatestToast());
        assertEquals(profile.getString(R.string.follow), text(R.id.profile_addfriends_btn));
        assertFalse(server.log().contains("profile/follow"));
    }
}
