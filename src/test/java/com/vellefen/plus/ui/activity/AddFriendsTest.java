/*
 * Runs Robolectric tests of the add-friends screen, opened through its app URL, against a
 * StandInServer started for each test with user 101 signed in. Each tab of the screen holds a
 * fragment with a list. listOf reaches a tab's list, and the tests read rows through the adapter
 * wrapped inside the HeaderViewListAdapter, so counts leave header rows out. Follows and invites
 * are confirmed on the server's user records and request log, not only on screen.
 */
package com.vellefen.plus.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.ui.widget.WPListView;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddFriendsTest {

    private StandInServer server;

    @Before
    public void setUp() {
        TestSupport.reset();
        server = StandInServer.start();
        TestSupport.signIn(server, "101");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Needs the tab's fragment to exist and already have a view. The waits check the fragment for
     * null before calling this.
     */
    private static ListView listOf(AddFriendsActivity friends, int tab) {
        return (ListView) friends.mTabs.get(tab).fragment.getView().findViewById(R.id.list_view);
    }

    @Test
    public void theRecommendedUsersAreFollowedFromTheListAndWeiboAsksForABinding() {
        final AddFriendsActivity friends = Robolectric.buildActivity(AddFriendsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityUrlMap.getAddFriendslUrl()))).setup().get();
        // The conditions are joined with &&, so each later check runs only once the earlier one
        // holds. The recommended tab is ready when its wrapped adapter holds two users.
        TestSupport.waitFor(() -> friends.mTabs.get(0).fragment != null && listOf(friends, 0).getAdapter() != null
                && ((HeaderViewListAdapter) listOf(friends, 0).getAdapter()).getWrappedAdapter().getCount() == 2);
        final BindableAdapter<?> hot = (BindableAdapter<?>) ((HeaderViewListAdapter) listOf(friends, 0).getAdapter()).getWrappedAdapter();
        assertEquals("carol", ((WPUser) hot.getItem(1)).getName());

        ListView list = listOf(friends, 0);
        // List children count from the first visible row, headers included, so on the unscrolled
        // list the header count plus 1 is the second user's row.
        View carol = list.getChildAt(list.getHeaderViewsCount() + 1);
        carol.findViewById(R.id.userlist_add_friends).performClick();
        // Checked straight after the click, before any server answer, so the row must switch at
        // once. The wait below then confirms the follow reached the server.
        assertEquals(View.VISIBLE, carol.findViewById(R.id.goto_userprofile).getVisibility());
        TestSupport.waitFor(() -> server.userJson("103", "101").get("following").getAsBoolean());

        // no Weibo account is bound: the Weibo tab offers to bind one
        friends.mPager.setCurrentItem(1);
        TestSupport.idle(100);
        WPListView sina = (WPListView) listOf(friends, 1);
        assertNotNull(findText(sina, friends.getString(R.string.no_bind_account)));
        // No profile/recommend request may appear in the server log at all.
        assertTrue(!server.log().contains("profile/recommend"));
    }

    @Test
    public void withWeiboBoundItsFriendsOnThePlusAreFollowedAndTheOthersInvited() {
        // Binds a Weibo account by writing a token into the signed-in account and saving it before
        // the screen opens, so the Weibo tab finds it when it is created. The expiry is 3600000
        // ms, one hour ahead, so the token is not already expired.
        com.vellefen.plus.model.Account alice = com.vellefen.plus.system.AccountStore.getInstance().getCurrentAccount(com.vellefen.plus.WApplication.getContext());
        com.sina.weibo.sdk.auth.Oauth2AccessToken token = new com.sina.weibo.sdk.auth.Oauth2AccessToken();
        token.setUid("9001");
        token.setToken("wb-token-alice");
        token.setExpiresTime(System.currentTimeMillis() + 3600000);
        alice.getUserSettings().setSinaAccessToken(token);
        alice.getUserSettings().setBindSina(true);
        com.vellefen.plus.system.AccountStore.getInstance().updateAccount(alice, com.vellefen.plus.WApplication.getContext());

        final AddFriendsActivity friends = Robolectric.buildActivity(AddFriendsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityUrlMap.getAddFriendslUrl()))).setup().get();
        TestSupport.waitFor(() -> friends.mTabs.get(1).fragment != null && listOf(friends, 1).getAdapter() != null
                && ((HeaderViewListAdapter) listOf(friends, 1).getAdapter()).getWrappedAdapter().getCount() == 3);
        BindableAdapter<?> weibo = (BindableAdapter<?>) ((HeaderViewListAdapter) listOf(friends, 1).getAdapter()).getWrappedAdapter();
        // Row 0 is a user already on the app and row 1 one who is only on Weibo. Tapping the first
        // follows, and tapping the second asks to invite.
        assertEquals("carol", ((WPUser) weibo.getItem(0)).getName());
        assertEquals("dave_wb", ((WPUser) weibo.getItem(1)).getName());

        ListView list = listOf(friends, 1);
        // The row view is picked with the header count added, but the position and id passed are
        // the data index.
        list.performItemClick(list.getChildAt(list.getHeaderViewsCount()), 0, 0);
        TestSupport.waitFor(() -> server.userJson("103", "101").get("following").getAsBoolean());

        list.performItemClick(list.getChildAt(list.getHeaderViewsCount() + 1), 1, 1);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // Confirming the invite is seen through the 2/statuses/update.json request in the server
        // log.
        TestSupport.waitFor(() -> server.log().contains("2/statuses/update.json"));
    }

    @Test
    public void anInviteThroughWeChatReachesItOnceAndShowsItsOneAnswer() {
        AddFriendsActivity friends = Robolectric.buildActivity(AddFriendsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityUrlMap.getAddFriendslUrl()))).setup().get();
        friends.findViewById(R.id.yaoqing).performClick();
        // The popup's entries are tagged with their labels from the yaoqing array, and entry 0 is
        // the one this test taps.
        String weChat = friends.getResources().getStringArray(R.array.yaoqing)[0];
        org.robolectric.Shadows.shadowOf(friends.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag(weChat).performClick();
        TestSupport.idle(100);
        // WeChat is not installed here: the SDK sends nothing and says so
        assertEquals(1, ThirdPartyTest.weChatSends());
        // One send and one toast show that a single tap reaches the SDK once and its answer, the
        // literal text false, is shown once.
        assertEquals(1, org.robolectric.shadows.ShadowToast.shownToastCount());
        assertEquals("false", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose whole text equals
     * the string exactly, or null when none does. A view's own text is tested before its children.
     */
    private static View findText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
