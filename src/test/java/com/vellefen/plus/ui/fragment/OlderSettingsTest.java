package com.vellefen.plus.ui.fragment;

import android.content.Intent;
import android.widget.EditText;

import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.OlderSupport;
import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.manager.SettingManager;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The older settings in SecondActivity, each page reached from the settings page: privacy, push,
 * share bindings, accounts, about and feedback (the bindings' own jobs are the shares' tests).
 */
@RunWith(RobolectricTestRunner.class)
public class OlderSettingsTest {

    private StandInServer server;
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
        boolean friendsOnly = SettingManager.getInstance().getCurrentSetting().isOnlyFriendsComment();
        second.findViewById(R.id.setting_privacy_fragment_comment).performClick();
        assertEquals(!friendsOnly, SettingManager.getInstance().getCurrentSetting().isOnlyFriendsComment());
        back();
        open(R.id.setting_fragment_push_setting, SettingPushFragment.class);
        second.findViewById(R.id.setting_push_fragment_receive_like_close).performClick();
        assertEquals(0, SettingManager.getInstance().getCurrentSetting().getLikeNotify());
        back();
        back();
        assertTrue(second.isFinishing());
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
        second.mSecondIndexRightLayout.getChildAt(0).performClick();
        TestSupport.waitFor(() -> server.log().contains("feedback"));
    }
}
