/*
 * Drives UserListActivity in its liker and follower modes with user 103 signed in, setting itself
 * up instead of using the SignedIn base. Each test resets TestSupport and starts a fresh server.
 * tearDown calls OlderSupport.settle before it stops the server. open builds the activity from
 * type, user and note extras and returns its list, and name builds a fresh row to read the name
 * shown at a position.
 */
package com.vellefen.plus.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vellefen.plus.OlderSupport;
import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The older UserListActivity: a note's likers, followed from the list, and a user's followers.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderUserListTest {

    private StandInServer server;

    @Before
    public void setUp() {
        TestSupport.reset();
        server = StandInServer.start();
        // User 103 is signed in, so following 102 from the likers list makes a change on the
        // server that follows can check.
        OlderSupport.signIn(server, "103");
    }

    @After
    public void tearDown() {
        OlderSupport.settle();
        server.stop();
    }

    static ListView open(int type, String userId, String noteId) {
        UserListActivity users = Robolectric.buildActivity(UserListActivity.class, new Intent()
                .putExtra("type", type).putExtra("user_id", userId).putExtra("note_id", noteId)).setup().get();
        return (ListView) users.findViewById(R.id.user_list_activity_listview);
    }

    static String name(ListView list, int position) {
        // Builds the row with no view to recycle, so the adapter must create and fill a new one
        // for that position.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.user_list_activity_list_item_name)).getText().toString();
    }

    @Test
    public void aLikerIsFollowedFromTheListAndThenFollowsTheUser() {
        ListView likers = open(UserListActivity.LIKE_USERS, "101", "3001");
        // The adapter's count includes one item besides the users, as the no-connection test shows
        // by subtracting 1, so a count above 1 means at least one liker.
        TestSupport.waitFor(() -> likers.getAdapter().getCount() > 1);
        assertEquals("bob", name(likers, 0));
        // Tapping follow in bob's row must make 103 follow 102 on the server.
        likers.getAdapter().getView(0, null, likers).findViewById(R.id.user_list_activity_list_item_follow).performClick();
        TestSupport.waitFor(() -> OlderSupport.follows("103", "102"));

        ListView followers = open(UserListActivity.FOLLOWER, "102", null);
        // After the follow, 102's followers list must hold more than two items, with carol first.
        TestSupport.waitFor(() -> followers.getAdapter().getCount() > 2);
        assertEquals("carol", name(followers, 0));
    }

    @Test
    public void withNoConnectionTheListStopsLoadingInsteadOfAskingAgainAndAgain() {
        System.setProperty(StandInServer.PROPERTY, "http://127.0.0.1:1");
        ListView followers = open(UserListActivity.FOLLOWER, "102", null);
        // The list's context is the activity, whose private mFootView is read by reflection.
        View foot = OlderSupport.field(followers.getContext(), "mFootView");
        TestSupport.waitFor(() -> foot.getVisibility() == View.INVISIBLE);
        // The count minus the one extra item is 0, so no users were loaded.
        assertEquals(0, followers.getAdapter().getCount() - 1);
    }
}
