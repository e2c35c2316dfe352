/*
 * Robolectric test of UsersActivity's four user lists, with user 101 signed in to a StandInServer
 * started fresh for each test. namesIn opens the screen for a list URL and returns the names it
 * shows once loaded. The test first has 101 blacklist 103, so that the blacklist has an entry.
 */
package com.vellefen.plus.ui.activity;

import android.content.Intent;
import android.net.Uri;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UsersActivityTest {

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

    /** Opens the list the URL names and gives the names it shows, once loaded. */
    static List<String> namesIn(StandInServer server, String url) {
        // Recording the log size before opening lets the wait require a new request from this
        // screen, since earlier requests are already in the log. Once that request is seen and the
        // refresh has ended, the adapter holds the loaded users.
        final int calls = server.log().size();
        final UsersActivity users = Robolectric.buildActivity(UsersActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        TestSupport.waitFor(() -> server.log().size() > calls && !users.mSwipLayout.isRefreshing());
        List<String> names = new ArrayList<String>();
        // Names are read from the adapter rows in order, so a single row of bob gives "[bob]".
        for (int i = 0; i < users.mUserAdapter.getCount(); i++) {
            names.add(users.mUserAdapter.getItem(i).getName());
        }
        return names;
    }

    @Test
    public void theFourListsShowFollowersFollowingsLikersAndTheBlacklist() {
        final boolean[] blocked = new boolean[1];
        VellefenPlusApi.addBlackList("103", new RequestListener<String>() {
            @Override
            public void onResponse(String response) {
                blocked[0] = true;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // The blacklist must be stored before list 4 loads, so the test waits for the reply.
        TestSupport.waitFor(() -> blocked[0]);

        assertEquals("[bob]", namesIn(server, ActivityUrlMap.getUserListUrl(1, "101")).toString());
        assertEquals("[bob]", namesIn(server, ActivityUrlMap.getUserListUrl(2, "101")).toString());
        // List 3 also takes a note id: the users who liked note 3001.
        assertEquals("[bob]", namesIn(server, ActivityUrlMap.getUserListUrl(3, "101", "3001")).toString());
        assertEquals("[carol]", namesIn(server, ActivityUrlMap.getUserListUrl(4, "101")).toString());
        // User 103 has no followers, so list 1 for 103 comes back as "[]".
        assertEquals("[]", namesIn(server, ActivityUrlMap.getUserListUrl(1, "103")).toString());
    }
}
