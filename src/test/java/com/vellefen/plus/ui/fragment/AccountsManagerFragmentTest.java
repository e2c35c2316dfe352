/*
 * Checks the account manager page that SecondActivity shows when its "class_name" extra names
 * AccountsManagerFragment, using accounts stored through OlderEntryTest.stored against a
 * StandInServer started for each test. Each test stores alice with 1, passes her to
 * StaticCache.initAccount, and stores the others with 0. It then drives the list rows: a long
 * press and confirm deletes an account, and a tap switches to it. The account helper reads the
 * stored rows back, so the assertions check stored state and not only what the list shows.
 */
package com.vellefen.plus.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.manager.AccountsManager;
import com.vellefen.plus.model.Accounts;
import com.vellefen.plus.ui.activity.IndexActivity;
import com.vellefen.plus.ui.activity.OlderEntryTest;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountsManagerFragmentTest {

    private StandInServer server;

    @Before
    public void setUp() {
        TestSupport.reset();
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the first stored row whose userId matches, or null when none matches; the deletion
     * check below relies on that null.
     */
    private static Accounts account(String userId) {
        return (Accounts) AccountsManager.getInstance().queryByFieldFirst("userId", userId);
    }

    @Test
    public void aStoredAccountIsDeletedAndAnotherSwitchedTo() {
        StaticCache.initAccount(OlderEntryTest.stored(server, "101", "alice", 1));
        OlderEntryTest.stored(server, "102", "bob", 0);
        OlderEntryTest.stored(server, "103", "carol", 0);
        Intent intent = new Intent().putExtra("class_name", AccountsManagerFragment.class.getName());
        SecondActivity second = Robolectric.buildActivity(SecondActivity.class, intent).setup().get();
        ListView list = (ListView) second.findViewById(R.id.account_manager_listview);
        // Robolectric does not lay out the ListView, so populateItems builds its child rows from
        // the adapter; without it getChildCount would stay 0. It is called again after the delete
        // to rebuild the shorter list.
        shadowOf(list).populateItems();
        assertEquals(3, list.getChildCount());
        // Row 0 is alice, the signed-in account, so it shows the selection icon.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.account_manager_item_icon_select).getVisibility());

        // A long press on carol's row, the third, opens the yes/no dialog; pressing yes deletes
        // 103, so two rows remain.
        list.getChildAt(2).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_or_no_choose_yes).performClick();
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        assertNull(account("103"));

        // Tapping bob's row switches accounts: bob's status becomes 1, alice's becomes 0, and the
        // current user id follows. IndexActivity is started and the settings host finishes.
        list.getChildAt(1).performClick();
        assertEquals(1, account("102").getLoginStatus());
        assertEquals(0, account("101").getLoginStatus());
        assertEquals("102", StaticCache.currentUserId);
        assertEquals(IndexActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }

    @Test
    public void aLongPressOnAnotherAccountOnlyAsksToDeleteIt() {
        StaticCache.initAccount(OlderEntryTest.stored(server, "101", "alice", 1));
        OlderEntryTest.stored(server, "102", "bob", 0);
        Intent intent = new Intent().putExtra("class_name", AccountsManagerFragment.class.getName());
        SecondActivity second = Robolectric.buildActivity(SecondActivity.class, intent).setup().get();
        ListView list = (ListView) second.findViewById(R.id.account_manager_listview);
        shadowOf(list).populateItems();
        View bob = list.getChildAt(1);
        // the finger is held down past the long-press time, then lifted
        long down = android.os.SystemClock.uptimeMillis();
        bob.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Idling 1000 ms lets the long-press timer fire while the finger is still down; the up
        // event that follows must not count as a tap.
        TestSupport.idle(1000);
        bob.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        TestSupport.idle(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The current user and bob's status are unchanged, so releasing after the long press did
        // not switch accounts.
        assertEquals("101", StaticCache.currentUserId);
        assertEquals(0, account("102").getLoginStatus());
    }
}
