/*
 * Checks ActivityUrlMap.startActivityWithUrl with a BoardLoginActivity on top. With no account, a
 * profile URL is replaced by the login dialog URL, while a board timeline URL opens as given.
 * Signed in, the same URL opens once, a repeat within a second is dropped, and it opens again
 * after a second has passed.
 */
package com.vellefen.plus.system;

import android.content.Intent;
import android.net.Uri;

import com.vellefen.plus.TestSupport;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.Account;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.ui.activity.BoardLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityUrlMapTest {

    private BoardLoginActivity top;

    @Before
    public void setUp() {
        TestSupport.reset();
        // Starts are recorded on this activity, so started reads them from its shadow.
        top = Robolectric.buildActivity(BoardLoginActivity.class).setup().get();
    }

    private Uri started() {
        Intent intent = shadowOf(top).getNextStartedActivity();
        // Returns null when nothing was started; that is how a dropped tap shows.
        return intent == null ? null : intent.getData();
    }

    @Test
    public void withNoAccountOnlyTheBoardTimelineAndLoginOpen() {
        ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getProfileUrl("7", "seven"));
        // Without an account the profile is not opened; the login dialog URL is started instead.
        assertEquals("weicoplus://dialog_login", started().toString());

        // Shared state is reset before the board URL is tried.
        TestSupport.reset();
        String board = ActivityUrlMap.getUrlBoardTimeLineUrl("5", "five");
        ActivityUrlMap.startActivityWithUrl(board);
        // The board timeline needs no account and opens as given.
        assertEquals(board, started().toString());
    }

    @Test
    public void signedInTheUrlOpensItsScreenOncePerSecond() throws InterruptedException {
        WPUser user = new WPUser();
        user.setUserId("1");
        AccountStore.getInstance().setCurrentAccount(new Account(user), WApplication.getContext());

        String profile = ActivityUrlMap.getProfileUrl("7", "seven");
        ActivityUrlMap.startActivityWithUrl(profile);
        assertEquals(profile, started().toString());
        // a second tap within the second is dropped
        ActivityUrlMap.startActivityWithUrl(profile);
        assertNull(started());
        // Once the full second has passed, the same URL gets through again.
        Thread.sleep(1000);
        ActivityUrlMap.startActivityWithUrl(profile);
        assertEquals(profile, started().toString());
    }
}
