/*
 * Drives the settings page of SecondActivity, opened with SettingFragment as its class_name,
 * against a StandInServer with user 101 signed in through OlderSupport. setUp waits until the page
 * has fetched the private config, so later toggles start from the server's values. The open and
 * back helpers move between sub-pages through the page buttons and the title bar's back icon, and
 * open checks mTopFragment each time. The tests then check the effect on the server: the privacy
 * config read back after the activity is destroyed, the feedback route, and the downloaded update
 * file.
 */
package com.vellefen.plus.ui.fragment;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.OlderSupport;
import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.manager.SettingManager;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The older settings in SecondActivity, each page reached from the settings page: privacy, push,
 * share bindings, accounts, about and feedback (the bindings' own jobs are the shares' tests), and
 * the check for updates.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderSettingsTest {

    private StandInServer server;
    /**
     * The controller is kept so the privacy test can pause, stop and destroy the activity itself,
     * which is the point at which the privacy setting is expected on the server.
     */
    private org.robolectric.android.controller.ActivityController<SecondActivity> controller;
    private SecondActivity second;

    @Before
    public void setUp() {
        TestSupport.reset();
        server = StandInServer.start();
        OlderSupport.signIn(server, "101");
        controller = Robolectric.buildActivity(SecondActivity.class,
                new Intent().putExtra("class_name", SettingFragment.class.getName())).setup();
        second = controller.get();
        TestSupport.waitFor(() -> server.log().contains("profile/get_private_config"));
    }

    @After
    public void tearDown() {
        OlderSupport.settle();
        server.stop();
    }

    /** Opens a page from the settings page and returns when it shows. */
    private void open(int button, Class<?> page) {
        second.findViewById(button).performClick();
        // The 100 ms idle lets the main looper run the queued page change before mTopFragment is
        // checked.
        TestSupport.idle(100);
        assertTrue(page.isInstance(second.mTopFragment));
    }

    private void back() {
        second.mBackIcon.performClick();
        TestSupport.idle(100);
    }

    @Test
    public void privacyAndPushAreKeptAndThePrivacyIsSentOnLeaving() {
        open(R.id.setting_fragment_privacy_setting, SettingPrivacyFragment.class);
        // The starting value comes from the server's config, so the test records it instead of
        // assuming it and expects one tap on the comment switch to flip it.
        boolean friendsOnly = SettingManager.getInstance().getCurrentSetting().isOnlyFriendsComment();
        second.findViewById(R.id.setting_privacy_fragment_comment).performClick();
        assertEquals(!friendsOnly, SettingManager.getInstance().getCurrentSetting().isOnlyFriendsComment());
        back();
        open(R.id.setting_fragment_push_setting, SettingPushFragment.class);
        second.findViewById(R.id.setting_push_fragment_receive_like_close).performClick();
        // Tapping the close option for like notifications sets likeNotify to 0 in the current
        // setting at once, before anything is sent.
        assertEquals(0, SettingManager.getInstance().getCurrentSetting().getLikeNotify());
        back();
        // The second back leaves the settings page itself, which finishes SecondActivity.
        back();
        assertTrue(second.isFinishing());
        // Only after pause, stop and destroy is the server expected to hold the new privacy value.
        // A start value of false, flipped to true, must read back as comment_config 1; a start of
        // true must read back as 0.
        controller.pause().stop().destroy();
        TestSupport.waitFor(() -> OlderSupport.answer(r -> HttpVellefenPlusService.getInstance().getProfilePrivateConfig("101", r))
                .optJSONObject("response").optInt("comment_config") == (friendsOnly ? 0 : 1));
    }

    @Test
    public void theBindingsAccountsAboutAndFeedbackPagesOpenAndTheFeedbackIsSent() {
        open(R.id.setting_fragment_bind_btn, ShareSettingFragment.class);
        back();
        open(R.id.setting_fragment_account_manager, AccountsManagerFragment.class);
        back();
        open(R.id.setting_fragment_about, AboutFragment.class);
        back();
        open(R.id.setting_fragment_feedback, FeedBackFragment.class);
        ((EditText) second.findViewById(R.id.feedback_fragment_input)).setText("More filters, please");
        // The first child of the title bar's right layout acts as the send control; the wait ends
        // once the server has logged the feedback route.
        second.mSecondIndexRightLayout.getChildAt(0).performClick();
        TestSupport.waitFor(() -> server.log().contains("feedback"));
    }

    @Test
    public void theUpdateCheckOffersTheServersNewerVersionAndDownloadsIt() {
        // The server is given a release named 1.2, whose description the offer dialog is expected
        // to show with a trailing newline.
        server.release(3, "1.2");
        second.findViewById(R.id.setting_fragment_check_updata).performClick();
        // The check answers asynchronously, so the test waits until the latest dialog has a yes
        // button before reading its description.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.yes_or_no_choose_yes) != null);
        TextView offer = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.yes_or_no_dialog_description);
        assertEquals("Faster timelines\n", offer.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_or_no_choose_yes).performClick();
        // Accepting the offer saves the package as update.apk under CONSTANT.PICTURE_PATH; the
        // wait compares its bytes with the text expected for version 1.2.
        File apk = new File(CONSTANT.PICTURE_PATH, "update.apk");
        TestSupport.waitFor(() -> apk.exists() && new String(Files.readAllBytes(apk.toPath()), "UTF-8").equals("update of version 1.2"));
    }
}
