/*
 * Runs Robolectric tests that share a note to third-party platforms, against a local StandInServer
 * that is started before each test and stopped after it. One test signs in and fetches note 3002.
 * It then drives the share helper once per platform, through the note's menu dialog and share
 * pop-up, and checks each toast and the share records the server kept in order. Two tests call
 * ThirdShareManager directly with hand-built BindInfo objects and read the outcome through its
 * listener. The last one unbinds and rebinds a platform from the share settings screen.
 */
package com.vellefen.plus.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.manager.BindInfoManager;
import com.vellefen.plus.manager.NoteManager;
import com.vellefen.plus.manager.ThirdShareManager;
import com.vellefen.plus.model.BindInfo;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.ui.activity.OlderPhotoTest;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.ui.activity.WebViewActivity;
import com.vellefen.plus.ui.fragment.ShareSettingFragment;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A note shared from the older timeline's menu to each platform bound to the account, through the
 * stand-ins of those platforms.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderShareTest {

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

    /** Picks the platform in the note's menu and sends the text in the share pop-up. */
    private String share(TimeLineAction action, Note note, int platform) {
        // Opens the note's more menu. The dialog it shows is read below as the latest dialog, and
        // findViewWithTag finds its platform entry by the platform's string resource id.
        action.actionMore(note, 0);
        TestSupport.idle(100);
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(platform).performClick();
        // Choosing a platform shows a pop-up window, not a dialog, so its content comes from the
        // application's latest popup window.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) pop.findViewById(R.id.timeline_item_more_share_content)).setText("Beef noodles");
        // Clears earlier toasts so the wait below ends only on the toast this send produces.
        // Without it, every call after the first would return the previous platform's result at
        // once.
        ShadowToast.reset();
        pop.findViewById(R.id.timeline_item_more_share_send).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aNoteIsSharedToEachPlatformBound() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OlderPhotoTest.olderSignIn(server, activity);
        final List<Note> got = new ArrayList<Note>();
        // Fetches the note as the app does. onError adds nothing, so a failed fetch leaves the
        // list empty and the following wait never succeeds.
        NoteManager.getInstance().getOneNote("3002", new HttpResponseWrapper() {
            public void onSuccess(String json) {
                got.add(new Note(OlderPhotoTest.answer(json)));
            }

            public void onError(String json) {
            }
        });
        TestSupport.waitFor(() -> !got.isEmpty());
        TimeLineAction action = new TimeLineAction(activity, activity.getLayoutInflater(), new Handler(),
                activity.getWindow().getDecorView());

        // Every platform is expected to end with the same toast: the share_to and success strings
        // joined with no separator.
        String shared = activity.getString(R.string.share_to) + activity.getString(R.string.success);
        for (int platform : new int[]{R.string.share_setting_qzone, R.string.share_setting_tencent_weibo,
                R.string.share_setting_douban, R.string.share_setting_facebook, R.string.share_setting_twitter}) {
            // The platform's name is the assertion message, so a failure names the platform whose
            // toast differed.
            assertEquals(activity.getString(platform), shared, share(action, got.get(0), platform));
        }
        // The server keeps shares in the order they were sent, so index 0 is the loop's first
        // platform and index 1 its second. The second record shows the text followed directly by
        // the note's link, with no space.
        assertEquals("qq-openid-alice: Beef noodles", server.shares().get(0));
        assertEquals("tqq-openid-alice: Beef noodleshttp://share.example/note/3002", server.shares().get(1));
    }

    @Test
    public void aTokenThePlatformNeverIssuedIsReportedAsInvalid() {
        final List<String> errors = new ArrayList<String>();
        // The manager is a singleton, so each test installs its own listener. Here only errors are
        // kept, as the type number and the message joined by one space.
        ThirdShareManager.getInstance().setmShareResultListener(new ThirdShareManager.ShareResultListener() {
            public void onSuccess(int type, String account, String msg) {
            }

            public void onError(int type, String account, String msg) {
                errors.add(type + " " + msg);
            }
        });
        BindInfo stale = new BindInfo();
        stale.setAccessToken("qq-token-revoked");
        stale.setOpenId("qq-openid-alice");
        ThirdShareManager.getInstance().shareToQzone("Noodles", "http://share.example/note/3002", "{base}/images/n.jpg", "", stale);
        ThirdShareManager.getInstance().shareToTencentWeibo("Noodles", "http://share.example/note/3002", "{base}/images/n.jpg", stale);
        // The two shares answer asynchronously and in no fixed order, so the wait counts results
        // and the checks use contains rather than positions.
        TestSupport.waitFor(() -> errors.size() == 2);
        assertTrue(errors.contains("3 token is invalid"));
        assertTrue(errors.contains("4 token is invalid"));
    }

    @Test
    public void aTweetCarriesTheTextAndLinkWithThePicture() {
        final List<String> tweets = new ArrayList<String>();
        ThirdShareManager.getInstance().setmShareResultListener(new ThirdShareManager.ShareResultListener() {
            public void onSuccess(int type, String account, String msg) {
                tweets.add(msg);
            }

            public void onError(int type, String account, String msg) {
            }
        });
        BindInfo twitter = new BindInfo();
        twitter.setAccessToken("tw-token-alice");
        twitter.setAccessSecret("tw-secret");
        // The text ends in a space and the link is appended straight after it, which gives the
        // expected text, one space, then the link.
        ThirdShareManager.getInstance().shareToTwitter("Noodles ", "http://share.example/note/3002",
                CommonUtil.bitmapToInputStream(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)), twitter);
        // Read without waiting: the success callback must already have run when shareToTwitter
        // returns, or get(0) throws.
        assertEquals("Noodles http://share.example/note/3002", tweets.get(0));
        // The server log must show the update_with_media path, the request that carries the bitmap
        // along with the text.
        assertTrue(server.log().contains("1.1/statuses/update_with_media.json"));
    }

    @Test
    public void aPlatformIsUnboundAndBoundAgainOnItsOwnSignInPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OlderPhotoTest.olderSignIn(server, activity);
        // SecondActivity shows the fragment named by the class_name extra, here the share settings
        // screen.
        Intent intent = new Intent().putExtra("class_name", ShareSettingFragment.class.getName());
        SecondActivity settings = Robolectric.buildActivity(SecondActivity.class, intent).setup().get();
        TextView qzone = (TextView) settings.findViewById(R.id.share_setting_qzone_txt);
        // getCompoundDrawables returns left, top, right and bottom, so index 2 is the right-hand
        // drawable, present while the platform is bound.
        assertNotNull(qzone.getCompoundDrawables()[2]);

        qzone.performClick();
        // The click only asks for confirmation. The yes button does the unbinding, and the
        // drawable clears once that completes.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_or_no_choose_yes).performClick();
        TestSupport.waitFor(() -> qzone.getCompoundDrawables()[2] == null);
        assertNull(BindInfoManager.getInstance().getUnExpiredBindInfo(3));

        // A second click on the now-unbound entry starts a WebViewActivity for sign-in instead of
        // asking to unbind. Its url extra must point at the OAuth authorize path under the test
        // server's base URL.
        qzone.performClick();
        Intent signIn = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getStringExtra("url").startsWith(server.baseUrl() + "/graph.qq.com/oauth2.0/authorize?"));
    }
}
