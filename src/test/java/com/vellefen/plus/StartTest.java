/*
 * Checks where the splash screen routes after its delay: to the board login when no account is
 * stored, to the main screen when a user id is stored. Each test clears shared state with
 * TestSupport.reset first.
 */
package com.vellefen.plus;

import com.vellefen.plus.model.Account;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.ui.activity.BoardLoginActivity;
import com.vellefen.plus.ui.activity.MainActivity;
import com.vellefen.plus.ui.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void withNoAccountTheSplashOpensTheBoardLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the route waits 333 ms
        TestSupport.idle(300);
        // At 300 ms the 333 ms route has not fired, so nothing has been started yet.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // Another 100 ms brings the time to 400, past 333; the splash starts the login and
        // finishes itself.
        TestSupport.idle(100);
        BoardLoginActivity next = TestSupport.follow(splash);
        assertNotNull(next);
        assertEquals(true, splash.isFinishing());
        assertNotNull(next.findViewById(R.id.start));
    }

    @Test
    public void withAStoredAccountANewStartOpensTheMainScreen() {
        WPUser user = new WPUser();
        user.setUserId("101");
        // Storing the account keeps its user id; nulling the cached field below leaves only that
        // id, as on a fresh start.
        AccountStore.getInstance().setCurrentAccount(new Account(user), WApplication.getContext());
        // a new start: only the stored id is left
        TestSupport.setField(AccountStore.getInstance(), "currentAccount", null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 400 ms passes the 333 ms delay, so the route has run.
        TestSupport.idle(400);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
