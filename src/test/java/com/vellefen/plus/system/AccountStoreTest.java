/*
 * Checks how AccountStore picks the current account. The account set last is current and first in
 * getAccounts; a stored id with no matching row falls back to the latest login; and loginOut hands
 * over to the remaining account and then to none. Each test separates its two logins with a short
 * sleep, and setUp resets shared state because the store is a singleton.
 */
package com.vellefen.plus.system;

import com.vellefen.plus.TestSupport;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.Account;
import com.vellefen.plus.model.WPUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

    /**
     * A singleton, so its state carries over between tests unless TestSupport.reset clears it.
     */
    private final AccountStore store = AccountStore.getInstance();

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Token and secret are built from the id, so user 2 gets token2 and secret2, and each
     * assertion can tell the accounts apart.
     */
    private static Account account(String userId) {
        WPUser user = new WPUser();
        user.setUserId(userId);
        user.setName("user " + userId);
        Account account = new Account(user);
        account.setAccessToken("token" + userId);
        account.setAccessTokenSecret("secret" + userId);
        return account;
    }

    @Test
    public void theAccountSetLastIsCurrentAndStored() throws InterruptedException {
        assertNull(store.getCurrentAccount(WApplication.getContext()));
        store.setCurrentAccount(account("1"), WApplication.getContext());
        // A short pause so the two logins get different times; the order of getAccounts and the
        // fallback depend on those times.
        Thread.sleep(5);
        store.setCurrentAccount(account("2"), WApplication.getContext());
        assertEquals("2", AccountStore.getCurUid(WApplication.getContext()));
        assertEquals("token2", store.getCurrentAccount(WApplication.getContext()).getAccessToken());
        // newest login first
        assertEquals("2", store.getAccounts(WApplication.getContext()).get(0).getUserId());
        assertEquals(2, store.getAccounts(WApplication.getContext()).size());
    }

    @Test
    public void aStoredIdWithNoRowFallsBackToTheLatestLogin() throws InterruptedException {
        store.setCurrentAccount(account("1"), WApplication.getContext());
        Thread.sleep(5);
        store.setCurrentAccount(account("2"), WApplication.getContext());
        // Points the stored current id at user 99, who has no row.
        com.vellefen.plus.preferences.WLPreferences.getInstance().mGlobal
                .setStringValue("KEY_PREFERENCE_CUR_USER_ID", "99");
        // Instead of null, the newest login, user 2, comes back.
        assertEquals("2", store.getCurrentAccount(WApplication.getContext()).getUserId());
    }

    @Test
    public void loggingOutLeavesTheOtherAccountCurrentOrNone() throws InterruptedException {
        store.setCurrentAccount(account("1"), WApplication.getContext());
        Thread.sleep(5);
        store.setCurrentAccount(account("2"), WApplication.getContext());
        // The first loginOut removes user 2 and leaves user 1 current.
        store.loginOut(WApplication.getContext());
        assertEquals("1", AccountStore.getCurUid(WApplication.getContext()));
        // The second loginOut leaves no account, so getCurrentAccount returns null.
        store.loginOut(WApplication.getContext());
        assertNull(store.getCurrentAccount(WApplication.getContext()));
    }
}
