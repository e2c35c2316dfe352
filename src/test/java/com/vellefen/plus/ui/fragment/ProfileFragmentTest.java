/*
 * Checks ProfileFragment hosted alone in a plain FragmentActivity, against a StandInServer with
 * user 101 signed in. setUp clears the user timeline, boards and profile cache keys so the
 * fragment has to load from the server. It then waits until both list routes are logged and the
 * swipe refresh has stopped, so the tests start on a loaded list. The tests read that list through
 * list(), see it switch from notes to boards, and follow taps on the header to
 * ProfileDetailActivity and to the cover picker and upload.
 */
package com.vellefen.plus.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.HeaderViewListAdapter;

import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.data.WPDataCache;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.ui.activity.ProfileDetailActivity;
import com.vellefen.plus.ui.activity.ProfileDetailTest;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My profile, hosted in a plain activity until MainActivity hosts its tabs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileFragmentTest {

    private StandInServer server;
    private FragmentActivity host;
    private ProfileFragment profile;

    @Before
    public void setUp() {
        TestSupport.reset();
        server = StandInServer.start();
        TestSupport.signIn(server, "101");
        for (String key : new String[]{"CACHE_KEY_USER_TIME_LINE", "CACHE_KEY_PROFILE_BOARDS", "CACHE_KEY_USER_PROFILE"}) {
            WPDataCache.getInstance().clearCacheByKey(key);
        }
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        profile = new ProfileFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, profile).commit();
        // mSwip is checked for null first because the commit is not run at once and the field is
        // unset until the fragment builds its view.
        TestSupport.waitFor(() -> profile.mSwip != null && server.log().contains("note/user_timeline")
                && server.log().contains("user/pagination/boards") && !profile.mSwip.isRefreshing());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private BindableAdapter<?> list() {
        // The adapter is cast straight to HeaderViewListAdapter, so this holds only while the list
        // has a header or footer; the wrapped BindableAdapter holds the items.
        return (BindableAdapter<?>) ((HeaderViewListAdapter) profile.mListView.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void myProfileShowsMyPhotosAndBoardsAndOpensTheEditor() {
        assertEquals("alice", profile.mUserName.getText().toString());
        // The photos list shows 3003 ahead of 3001.
        assertEquals("3003", ((WPNote) list().getItems().get(0)).getNoteId());
        assertEquals("3001", ((WPNote) list().getItems().get(1)).getNoteId());
        // The boards button switches the same list over to boards, so list() now returns WPBoard
        // items.
        profile.mListView.findViewById(R.id.btn_board).performClick();
        assertEquals("Cats", ((WPBoard) list().getItems().get(0)).getBoardName());
        assertEquals(2, list().getItems().size());

        // Tapping the avatar in the header starts ProfileDetailActivity.
        profile.mListView.findViewById(R.id.avatar_image).performClick();
        assertEquals(ProfileDetailActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewCoverIsPickedAndUploaded() throws Exception {
        profile.mListView.findViewById(R.id.layout_header_image).performClick();
        // Picking from the album starts an ACTION_PICK for a result, which is fed back with a
        // picture Uri from ProfileDetailTest.
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_album_function).performClick();
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ProfileDetailTest.pictureOnTheDevice()));
        // The toast marks the end of the upload. The server stores background_url with a {base}
        // prefix in place of its own address.
        TestSupport.waitFor(() -> "封面修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String cover = server.userJson("101", "101").get("background_url").getAsString();
        assertTrue(cover, cover.startsWith("{base}/images/upload_"));
        // The header view is looked up again on each check. Its mUserBgUrl must equal the stored
        // url with {base} replaced by the server's base url.
        TestSupport.waitFor(() -> profile.mListView.findViewById(R.id.layout_header_image) != null
                && cover.replace("{base}", server.baseUrl()).equals(
                ((com.vellefen.plus.ui.headerView.WPUserHeaderView) profile.mListView.findViewById(R.id.layout_header_image).getParent()).mUserBgUrl));
    }
}
