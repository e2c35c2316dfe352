/*
 * Robolectric tests of IndexActivity, the main screen, started as the registration chain and the
 * welcome screen start it. Each test starts from TestSupport.reset and its own StandInServer, and
 * seeds the account through OlderEntryTest.stored. One test checks the four tabs, the start of
 * MessagePushService and the upload of a new user's avatar. The other clears the version-check
 * preferences and the download folder, so that the server's newer version is offered and its file
 * downloaded.
 */
package com.vellefen.plus.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.vellefen.core.utils.FileUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.OlderSupport;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.service.MessagePushService;
import com.vellefen.plus.ui.fragment.DiscoverFragment;
import com.vellefen.plus.ui.fragment.FriendsTimelineFragment;
import com.vellefen.plus.ui.fragment.FriendsTrendFragment;
import com.vellefen.plus.ui.fragment.ProfileFragment;
import com.vellefen.plus.util.CommonUtil;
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
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older main screen, as the registration's chain starts it for a new user: its four tabs,
 * the avatar upload and the message poll it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderIndexTest {

    /**
     * A new server is started for each test and stopped after it.
     */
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

    @Test
    public void theIndexShowsItsFourTabsAndUploadsTheNewUsersAvatar() throws Exception {
        // StaticCache is set from the stored account, so user 101 counts as signed in before the
        // screen is built.
        StaticCache.initAccount(OlderEntryTest.stored(server, "101", "alice", 1));
        File avatar = new File(WApplication.getContext().getCacheDir(), "cut.jpg");
        // A real 32 by 32 JPEG is written, so the path in file_path names a file that can be
        // uploaded.
        Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(avatar));
        // These are the extras that the introduction hands on after a registration.
        Intent intent = new Intent().putExtra("user_id", "101").putExtra("is_new_user", true).putExtra("file_path", avatar.getPath());
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, intent).setup().get();

        boolean polling = false;
        for (Intent started : shadowOf(index).getAllStartedServices()) {
            // The |= keeps polling true once any started service is MessagePushService.
            polling |= started.getComponent().getClassName().equals(MessagePushService.class.getName());
        }
        assertTrue(polling);
        // The upload has finished once the server's avatar for user 101 contains the uploaded
        // image's path.
        TestSupport.waitFor(() -> server.userJson("101", "101").get("avatar").getAsString().contains("/images/upload_"));

        ViewPager pager = (ViewPager) index.findViewById(R.id.tab_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(index.mFragmentList.get(0) instanceof FriendsTimelineFragment);
        assertTrue(index.mFragmentList.get(1) instanceof FriendsTrendFragment);
        assertTrue(index.mFragmentList.get(2) instanceof DiscoverFragment);
        assertTrue(index.mFragmentList.get(3) instanceof ProfileFragment);
        index.findViewById(R.id.tab_discover_txt).performClick();
        TestSupport.idle(10);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, index.findViewById(R.id.tab_discover_select).getVisibility());
        // The discover tab is at pager index 2 and becomes the current fragment.
        assertTrue(index.mCurrentFragment instanceof DiscoverFragment);
        index.findViewById(R.id.tab_profile_txt).performClick();
        TestSupport.idle(10);
        assertEquals(3, pager.getCurrentItem());
        // The profile tab is at pager index 3, and mCurrentFragment is left null there.
        assertNull(index.mCurrentFragment);
        // the "me" tab shows the user the older login signed in
        ProfileFragment me = (ProfileFragment) index.mFragmentList.get(3);
        TestSupport.waitFor(() -> server.log().contains("note/user_timeline") && "alice".equals(OlderSupport.<android.widget.TextView>field(me, "mUserName").getText().toString()));
    }

    @Test
    public void onAFreshInstallTheIndexOffersTheServersNewerVersionAndDownloadsIt() throws Exception {
        // Clearing the check_version_key preferences makes the version check run as on a fresh
        // install.
        WApplication.getContext().getSharedPreferences("check_version_key", 0).edit().clear().commit();
        // Deleting the parent folder of PICTURE_PATH removes any earlier update.apk, so the
        // download must create the file anew.
        FileUtil.deleteFile(new File(CONSTANT.PICTURE_PATH).getParentFile());
        OlderEntryTest.stored(server, "101", "alice", 1);
        CommonUtil.savaShowIntroductoryParam(false);
        // A stored account with the introduction turned off leads from the welcome screen straight
        // to IndexActivity.
        assertTrue(TestSupport.follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get()) instanceof IndexActivity);

        // the server's 1.1 is newer than the app's 1.0
        OlderSupport.waitLong(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.yes_or_no_choose_yes) != null);
        android.widget.TextView offer = (android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.yes_or_no_dialog_description);
        // The dialog's description is the server's release note followed by a newline.
        assertEquals("Faster timelines\n", offer.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_or_no_choose_yes).performClick();
        File apk = new File(CONSTANT.PICTURE_PATH, "update.apk");
        // The download is complete once update.apk exists with exactly the content the server
        // serves.
        TestSupport.waitFor(() -> apk.exists() && new String(Files.readAllBytes(apk.toPath()), "UTF-8").equals("update of version 1.1"));
    }
}
