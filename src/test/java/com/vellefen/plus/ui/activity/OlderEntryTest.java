/*
 * Robolectric tests of the sign-in screens when no account is signed in: welcome, e-mail login,
 * registration, introduction and the choice among several accounts. Each test starts from
 * TestSupport.reset and its own StandInServer, and stops that server afterwards. The static stored
 * helper seeds a signed-in account the way a login leaves one, and OlderIndexTest also uses it.
 * The flow is followed through the intents that each screen starts, then checked against the
 * account store, StaticCache and the server's data and request log.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.manager.AccountsManager;
import com.vellefen.plus.model.Accounts;
import com.vellefen.plus.util.CommonUtil;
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
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older version's entry, as the host starts each screen: the welcome screen, the e-mail
 * login, the registration, the introduction and the choice among accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderEntryTest {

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

    /** An account of the older store, signed in by the server, as a login leaves it. */
    public static Accounts stored(StandInServer server, String userId, String name, int loginStatus) {
        // issueToken returns an array whose first two entries serve as the account's token and
        // secret, the two values that anAccountChosenAmongSeveralIsSignedIn sets through
        // setOauthToken and setOauthTokenSecret.
        String[] token = server.issueToken(userId);
        Accounts account = new Accounts(userId, token[0], token[1]);
        account.setName(name);
        // A loginStatus of 1 marks the account that the login test looks up as the signed-in one.
        account.setLoginStatus(loginStatus);
        // The account goes into the AccountsManager store, so activities built after this call
        // find it.
        AccountsManager.getInstance().insert(account);
        return account;
    }

    /**
     * Depth-first search that returns the first view of the given type, the root itself included.
     * It returns null when nothing in the tree matches.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        // The instanceof check in the loop condition lets a view that is not a ViewGroup skip the
        // loop and fall through to null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void withNoStoredAccountTheWelcomeOffersTheLoginWhichSignsInByEmail() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // With no stored account the welcome screen stays open and shows its register and login
        // choices.
        assertFalse(welcome.isFinishing());
        assertTrue(welcome.findViewById(R.id.welcome_regist_bg).isShown());
        welcome.findViewById(R.id.welcome_login_bg).performClick();
        LoginActivity login = TestSupport.follow(welcome);
        ((EditText) login.findViewById(R.id.login_username_ext)).setText("alice@example.com");
        ((EditText) login.findViewById(R.id.login_password_ext)).setText("alice-pass");
        login.findViewById(R.id.login_but_login).performClick();
        // The login screen finishes itself once the sign-in has succeeded.
        TestSupport.waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The e-mail address signs in as user 101, and that user is stored with loginStatus 1 and
        // set as the current user.
        Accounts stored = (Accounts) AccountsManager.getInstance().queryByFieldFirst("loginStatus", 1);
        assertEquals("alice", stored.getName());
        assertEquals("101", StaticCache.currentUserId);
        // the first login on this version shows the introduction
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(IntroductoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("user_id"));
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheLoginCanBeTriedAgain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_ext)).setText("alice@example.com");
        ((EditText) login.findViewById(R.id.login_password_ext)).setText("wrong");
        login.findViewById(R.id.login_but_login).performClick();
        // The button being enabled again marks the end of the failed attempt, so the wait relies
        // on the button being disabled while the request runs.
        TestSupport.waitFor(() -> login.findViewById(R.id.login_but_login).isEnabled());
        // The toast ends with the server's refusal text.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("密码无效"));
        assertNull(AccountsManager.getInstance().getLastLoginUserId());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aStoredAccountGoesFromTheWelcomeStraightToTheIndex() {
        stored(server, "101", "alice", 1);
        // With the introduction flag turned off, a stored account skips the introduction, and the
        // welcome screen finishes at once and starts IndexActivity.
        CommonUtil.savaShowIntroductoryParam(false);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(welcome.isFinishing());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("user_id"));
    }

    @Test
    public void theRegisterUrlOpensTheRegistrationWhichMakesTheAccountWithItsAvatar() throws Exception {
        Intent url = new Intent(Intent.ACTION_VIEW, Uri.parse("weicoplus://register"));
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, url).setup().get();
        // The package manager must resolve the view intent to RegistActivity, so the URL is routed
        // through the manifest and not only by building the activity directly.
        assertEquals(RegistActivity.class.getName(),
                regist.getPackageManager().resolveActivity(url, 0).activityInfo.name);
        // the avatar: picked in the gallery, then cropped
        regist.findViewById(R.id.regist_avatar).performClick();
        // The dialog's library choice starts a gallery pick, and its result is delivered by hand
        // below.
        ShadowDialog.getLatestDialog().findViewById(R.id.index_take_photo_dialog_library).performClick();
        File picture = new File(regist.getCacheDir(), "avatar.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
        // A real 64 by 64 PNG is written, so the path handed to the crop step points at an
        // existing file.
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        // The gallery result is delivered against the intent that the screen started; the screen
        // answers by starting the crop with the picture's path.
        shadowOf(regist).receiveResult(shadowOf(regist).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        Intent cut = shadowOf(regist).getNextStartedActivity();
        assertEquals(picture.getPath(), cut.getStringExtra("camera_cut_original_path"));
        shadowOf(regist).receiveResult(cut, Activity.RESULT_OK, new Intent().putExtra("camera_cut_result", picture.getPath()));

        ((EditText) regist.findViewById(R.id.regist_name_ext)).setText("dora");
        ((EditText) regist.findViewById(R.id.regist_username_ext)).setText("dora@example.com");
        ((EditText) regist.findViewById(R.id.regist_password_ext)).setText("dora-pass");
        regist.findViewById(R.id.regist_but_signin).performClick();
        // The registration's answer has arrived once the screen starts its next activity.
        TestSupport.waitFor(() -> shadowOf(regist).peekNextStartedActivity() != null);

        String userId = AccountsManager.getInstance().getLastLoginUserId();
        // The server holds the new user under the id now stored as the last login, with the name
        // typed in.
        assertEquals("dora", server.userJson(userId, userId).get("name").getAsString());
        // a new user sees the introduction, which hands on the avatar for the upload
        Intent next = shadowOf(regist).getNextStartedActivity();
        assertEquals(IntroductoryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_new_user", false));
        assertEquals(picture.getPath(), next.getStringExtra("file_path"));
    }

    @Test
    public void theIntroductionsLastPageStartsTheIndex() {
        Intent intent = new Intent().putExtra("user_id", "101");
        IntroductoryActivity intro = Robolectric.buildActivity(IntroductoryActivity.class, intent).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) intro.findViewById(R.id.introductory_container);
        // The introduction has three pages, so page index 2 is the last one.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        TestSupport.idle(10);
        // The pager's last child view is taken as the page just shown, and the first Button inside
        // it is tapped.
        find(pager.getChildAt(pager.getChildCount() - 1), Button.class).performClick();
        assertTrue(intro.isFinishing());
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        // Finishing the introduction clears show_introductory, so the next start goes straight to
        // the index.
        assertFalse(CommonUtil.getUpdaDateParam("show_introductory"));
    }

    @Test
    public void anAccountChosenAmongSeveralIsSignedIn() {
        ArrayList<Accounts> accounts = new ArrayList<Accounts>(Arrays.asList(
                new Accounts("101", server.issueToken("101")[0], ""), new Accounts("102", "", "")));
        String[] bobToken = server.issueToken("102");
        accounts.get(1).setOauthToken(bobToken[0]);
        accounts.get(1).setOauthTokenSecret(bobToken[1]);
        accounts.get(0).setName("alice");
        accounts.get(1).setName("bob");
        Intent intent = new Intent().putParcelableArrayListExtra("accounts_list", accounts);
        LoginUserSelectActivity select = Robolectric.buildActivity(LoginUserSelectActivity.class, intent).setup().get();
        ListView list = (ListView) select.findViewById(R.id.login_user_select_listview);
        // populateItems lays out the rows, so both accounts exist as child views that can be
        // tapped.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        // The tap on the second row chooses user 102.
        list.getChildAt(1).performClick();
        TestSupport.waitFor(() -> shadowOf(select).peekNextStartedActivity() != null);

        assertEquals("102", AccountsManager.getInstance().getLastLoginUserId());
        assertEquals("bob", ((Accounts) AccountsManager.getInstance().queryByFieldFirst("userId", "102")).getName());
        // Choosing the account makes the app fetch the signed-in profile through profile/me.
        assertTrue(server.log().contains("profile/me"));
    }
}
