/*
 * Robolectric tests that drive the settings screen against a StandInServer. Each test starts from
 * TestSupport.reset and a fresh server, then signs in account 101 and stops the server afterwards.
 * Most tests open a SettingActivity, either by its URL or from the profile menu. They find a row
 * by its shown name with row(), tap it, and check the effects: preferences, caches, started
 * activities and services, dialogs, toasts, or the requests and feedback the server recorded.
 * Steps that finish in the background are polled with TestSupport.waitFor rather than asserted at
 * once.
 */
package com.vellefen.plus.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.data.WPDataCache;
import com.vellefen.plus.model.SearchHistory;
import com.vellefen.plus.preferences.WLPreferences;
import com.vellefen.plus.service.VellefenPlusMessagePullService;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.GlobalControllerManager;
import com.vellefen.plus.data.SearchHistoryDbHelper;
import com.vellefen.plus.theme.ThemeStore;
import com.vellefen.plus.ui.adapter.PhotosAdapter;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings and what they open: the rows of the raw JSON, the sub-pages and their switches,
 * clearing the cache, the theme, the version check, logging out; alice (101) is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Made in setUp and stopped in tearDown, so each test gets its own server; tests read its log
     * and feedbacks, and one changes its release with release().
     */
    private StandInServer server;

    @Before
    public void setUp() {
        // The order matters: state is reset before the server starts, and signing in takes the
        // started server, so it comes last.
        TestSupport.reset();
        server = StandInServer.start();
        TestSupport.signIn(server, "101");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Resolves through the application context, so assertions compare against the same text the
     * screens render.
     */
    private static String text(int id) {
        return WApplication.getContext().getString(id);
    }

    /**
     * Opens the top settings page by its URL instead of walking through the profile menu.
     */
    private static SettingActivity settings() {
        return BoardsTest.open(SettingActivity.class, "weicoplus://setting");
    }

    /** The row of the page whose name reads the text, as the list shows it. */
    private static View row(SettingActivity page, int nameId) {
        // Each row is built anew with getView and a null convertView, so rows off screen are found
        // too; rows without a setting_name view, such as group heads, are passed over by the null
        // check. Tapping the returned view reaches only listeners set on that view itself, since
        // it is not attached to the list.
        ListView list = page.settingList;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = (TextView) row.findViewById(R.id.setting_name);
            if (name != null && text(nameId).equals(name.getText().toString())) {
                return row;
            }
        }
        // Fails with the missing name instead of returning null, so a renamed row shows up
        // plainly.
        throw new AssertionError("no row " + text(nameId));
    }

    @Test
    public void mySettingsOpenFromMyProfileWithTheirRowsAndTheLikedPhotos() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_profile).performClick();
        // Without running the pending fragment transaction, the profile fragment's setting button
        // would not yet be in the hierarchy for the next lookup.
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.btn_profile_setting).performClick();
        String entry = main.getResources().getStringArray(R.array.proflie_options)[0];
        // The popup entries are found by a tag equal to their text, here the first entry of
        // proflie_options.
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag(entry).performClick();
        SettingActivity page = TestSupport.follow(main);
        // three groups, each a head and four rows
        assertEquals(15, page.settingList.getAdapter().getCount());
        // Only the top page shows the logout button; the store sub-page checks that it is GONE
        // there.
        assertEquals(View.VISIBLE, page.findViewById(R.id.setting_loginout).getVisibility());

        // Zeroes ActivityUrlMap's static mOpenTime by reflection before each row tap, so a value
        // left by an earlier open does not carry into this one.
        TestSupport.setStatic(com.vellefen.plus.system.ActivityUrlMap.class, "mOpenTime", 0L);
        row(page, R.string.profile_like_photos).performClick();
        MyPhotoActivity liked = TestSupport.follow(page);
        // The liked list fills from the server, so the test polls until it holds one note, which
        // must be 3002 and must have come from a note/like_timeline request.
        TestSupport.waitFor(() -> BoardsTest.rows(liked.mListView).getCount() == 1);
        assertEquals("3002", ((PhotosAdapter) BoardsTest.rows(liked.mListView)).getItems().get(0).getNoteId());
        assertTrue(server.log().contains("note/like_timeline"));

        TestSupport.setStatic(com.vellefen.plus.system.ActivityUrlMap.class, "mOpenTime", 0L);
        row(page, R.string.black_list).performClick();
        // The black list is checked only by the URL the page asks to open, getUserListUrl(4,
        // "101"), without following it.
        assertEquals(com.vellefen.plus.system.ActivityUrlMap.getUserListUrl(4, "101"), shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void theStoreAndPushPagesKeepTheirSwitches() {
        SettingActivity page = settings();
        row(page, R.string.store_setting).performClick();
        SettingActivity store = TestSupport.follow(page);
        assertEquals(text(R.string.store_setting), ((TextView) store.findViewById(R.id.setting_title)).getText().toString());
        assertEquals(View.GONE, store.findViewById(R.id.setting_loginout).getVisibility());
        // save_processed starts selected. After the tap, reading it with a default of true can
        // only give false if false was stored.
        View processed = row(store, R.string.save_processed);
        assertTrue(processed.findViewById(R.id.setting_checkbox).isSelected());
        processed.performClick();
        assertFalse(WLPreferences.getInstance().mGlobal.getBoolValue("save_processed", true));
        // The row is rebuilt, so its unselected checkbox shows the state as read again and not the
        // state of the view that was clicked.
        assertFalse(row(store, R.string.save_processed).findViewById(R.id.setting_checkbox).isSelected());
        row(store, R.string.save_unprocessed).performClick();
        // The default here is false, so true proves the tap wrote the preference.
        assertTrue(WLPreferences.getInstance().mGlobal.getBoolValue("save_unprocessed", false));

        // The push sub-page opens from the top page again, not from the store page.
        row(page, R.string.push_setting).performClick();
        SettingActivity push = TestSupport.follow(page);
        row(push, R.string.push_setting).performClick();
        assertFalse(WLPreferences.getInstance().mGlobal.getBoolValue("notify_settings", true));
    }

    @Test
    public void clearingTheCacheEmptiesTheDataCacheAndTheSearchHistory() {
        // Seeds one data-cache entry and one search history of type 1, so the clear has something
        // to remove in both stores; both checks poll because the clearing may finish after the tap
        // returns.
        WPDataCache.getInstance().saveObjectToCacheByKey("kept", "SOME_KEY");
        SearchHistory history = new SearchHistory();
        history.setSearchName("cats");
        history.setSearchType(1);
        new SearchHistoryDbHelper(WApplication.getContext()).record(history);

        row(settings(), R.string.clear_cache).performClick();
        TestSupport.waitFor(() -> WPDataCache.getInstance().getDataByKey("SOME_KEY", String.class) == null);
        TestSupport.waitFor(() -> new SearchHistoryDbHelper(WApplication.getContext()).getHistory(1).isEmpty());
    }

    @Test
    public void theOtherThemeRestartsTheMainScreen() {
        // Recording the starting theme lets the test pass from either theme. For example, with
        // white true, isDefaultTheme must turn false and G_keyTheme_id must read 0; the -1 default
        // makes a missing key fail.
        boolean white = ThemeStore.getInstance().isDefaultTheme();
        try {
            SettingActivity page = settings();
            row(page, R.string.change_white_theme).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
            assertEquals(!white, ThemeStore.getInstance().isDefaultTheme());
            assertEquals(white ? 0 : 1, WLPreferences.getInstance().mGlobal.getIntValue("G_keyTheme_id", -1));
            // Switching finishes the settings page and starts MainActivity from the application
            // context, which is where the intent is read.
            assertTrue(page.isFinishing());
            Intent next = shadowOf(WApplication.getContext()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            // Puts ThemeStore's currentTheme back by reflection in finally, so it runs even when
            // an assertion above fails.
            TestSupport.setField(ThemeStore.getInstance(), "currentTheme", white ? 1 : 0);
        }
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedAndTheSameVersionSaysSo() throws Exception {
        // the control JSON of the start names where the update is
        GlobalControllerManager.initInstance(WApplication.getContext());
        // The control file appears in the files directory only after initInstance's work, so the
        // test waits for it before clearing the static globalController by reflection.
        File control = new File(WApplication.getContext().getFilesDir(), GlobalControllerManager.FILE_PATH_GLOBAL_SETTING);
        TestSupport.waitFor(control::exists);
        TestSupport.setField(GlobalControllerManager.class, "globalController", null);

        SettingActivity page = settings();
        row(page, R.string.check_update).performClick();
        // The version check answers asynchronously, so the latest dialog may be null or lack its
        // buttons until then.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.positive_button) != null
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // Accepting starts a download, and the wait ends when an install intent for the
        // package-archive MIME type is started; the file it points at must hold exactly the
        // server's update body.
        TestSupport.waitFor(() -> shadowOf(WApplication.getContext()).peekNextStartedActivity() != null);
        Intent install = shadowOf(WApplication.getContext()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("update of version 1.1", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), StandardCharsets.UTF_8));

        // With the server's release changed by release(1, "1.0"), the same check must answer with
        // the latest_version toast. Resetting toasts first keeps an earlier toast from satisfying
        // the wait.
        server.release(1, "1.0");
        ShadowToast.reset();
        row(page, R.string.check_update).performClick();
        TestSupport.waitFor(() -> text(R.string.latest_version).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loggingOutForgetsTheAccountAndOpensTheBoardLogin() {
        SettingActivity page = settings();
        page.findViewById(R.id.setting_loginout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // Confirming logout clears the current account, starts the board login and stops the
        // message pull service.
        assertNull(AccountStore.getInstance().getCurrentAccount(WApplication.getContext()));
        assertEquals(BoardLoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(VellefenPlusMessagePullService.class.getName(), shadowOf(page).getNextStoppedService().getComponent().getClassName());

        // the next start: only the board login
        TestSupport.setField(AccountStore.getInstance(), "currentAccount", null);
        // With the store's cached account cleared, the splash can only go by what was stored. The
        // idle before reading lets its pending steps run first.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.idle(400);
        assertEquals(BoardLoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAboutScreenOpensTheAgreementInTheBrowser() {
        SettingActivity page = settings();
        row(page, R.string.about).performClick();
        AboutActivity about = TestSupport.follow(page);
        // The agreement opens in WebviewActivity, and its WebView is found by walking the window
        // instead of by an id.
        about.findViewById(R.id.user_agreement).performClick();
        WebviewActivity browser = TestSupport.follow(about);
        assertNotNull(browser);
        android.webkit.WebView web = findWebView(browser.getWindow().getDecorView());
        assertEquals("http://terms.example/protocol.html", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Depth-first search in child order that returns the first WebView, or null when the tree has
     * none.
     */
    private static android.webkit.WebView findWebView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aGroupIsAHeadThenItsRowsOnlyTheFirstWithoutSeparatorEachSwitchAtItsDefault() {
        // Builds the page straight from an intent with the store JSON and a title, bypassing the
        // URL routing.
        Intent intent = new Intent(WApplication.getContext(), SettingActivity.class)
                .putExtra(SettingActivity.SETTING_JSON_RAW, R.raw.setting_store)
                .putExtra(SettingActivity.SETTING_TITLE, "store");
        SettingActivity store = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        ListView list = store.settingList;
        // Three entries: position 0 is the group head, carrying setting_head text, and positions 1
        // and 2 are its rows.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(text(R.string.store_setting), ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.setting_head)).getText().toString());
        View first = list.getAdapter().getView(1, null, list);
        View second = list.getAdapter().getView(2, null, list);
        // The first row's separator is INVISIBLE, not GONE, while the second row's is VISIBLE.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.setting_sp).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.setting_sp).getVisibility());
        assertTrue(first.findViewById(R.id.setting_checkbox).isSelected());
        assertFalse(second.findViewById(R.id.setting_checkbox).isSelected());
    }

    @Test
    public void feedbackIsSentAnEmptyOneRefusedAndAnUnsentOneKept() {
        SettingActivity page = settings();
        row(page, R.string.feedback).performClick();
        FeedbackComposeActivity compose = TestSupport.follow(page);
        // An empty send is refused with the content_no_empty toast before any request.
        compose.mSend.performClick();
        assertEquals(text(R.string.content_no_empty), ShadowToast.getTextOfLatestToast());

        compose.mInput.setText("  The map is slow  ");
        compose.mSend.performClick();
        // A cleared input marks a finished send. The server stores it as the user id, a colon and
        // the text with the surrounding spaces gone.
        TestSupport.waitFor(() -> compose.mInput.getText().length() == 0);
        assertEquals("101: The map is slow", server.feedbacks().get(0));

        // An unsent draft is kept on back after confirming: the reopened composer shows it, and
        // the server still holds only the one earlier feedback.
        compose.mInput.setText("Later, maybe");
        compose.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertTrue(compose.isFinishing());
        FeedbackComposeActivity again = BoardsTest.open(FeedbackComposeActivity.class, com.vellefen.plus.system.ActivityUrlMap.getFeedback());
        assertEquals("Later, maybe", again.mInput.getText().toString());
        assertEquals(1, server.feedbacks().size());
    }
}
