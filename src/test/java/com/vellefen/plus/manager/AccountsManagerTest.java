/*
 * Checks which stored account AccountsManager reports as the last one signed in. Alice is stored
 * signed in and bob signed out; afterLogin with bob's tokens then makes bob the last login, marks
 * alice signed out and puts bob in StaticCache.account. Saving bob with login status 0 afterwards
 * leaves no last login at all.
 */
package com.vellefen.plus.manager;

import android.app.Activity;
import android.os.Handler;

import com.vellefen.plus.StaticCache;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.model.Accounts;
import com.vellefen.plus.ui.activity.OlderEntryTest;
import com.vellefen.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AccountsManagerTest {

    @Test
    public void ofTheStoredAccountsTheOneSignedInLastIsTheOneTheAppStartsWith() {
        TestSupport.reset();
        AccountsManager accounts = AccountsManager.getInstance();
        StandInServer server = StandInServer.start();
        try {
            // Alice is stored with 1 and bob with 0, and before the switch only alice is reported.
            OlderEntryTest.stored(server, "101", "alice", 1);
            Accounts bob = OlderEntryTest.stored(server, "102", "bob", 0);
            assertEquals("101", accounts.getLastLoginUserId());

            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // Bob's stored token and secret are reused, so the login goes through as the stored
            // bob.
            accounts.afterLogin(new Handler(), host, new Accounts("102", bob.getOauthToken(), bob.getOauthTokenSecret()), false, null, false);
            assertEquals("102", accounts.getLastLoginUserId());
            // afterLogin sets the previous account's status to 0, which leaves at most one account
            // at status 1.
            assertEquals(0, ((Accounts) accounts.queryByFieldFirst("userId", "101")).getLoginStatus());
            assertEquals("bob", StaticCache.account.getName());
            // afterLogin also asks the server for the private config. Waiting for that request in
            // the log keeps it inside the server's lifetime.
            TestSupport.waitFor(() -> server.log().contains("profile/get_private_config"));

            // signed out (BaseFragmentActivity.logout), the next start offers the login choices
            StaticCache.account.setLoginStatus(0);
            // Once no stored account has status 1, getLastLoginUserId gives null.
            accounts.update(StaticCache.account);
            assertNull(accounts.getLastLoginUserId());
        } finally {
            server.stop();
        }
    }
}
