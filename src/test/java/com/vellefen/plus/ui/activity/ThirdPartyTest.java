/*
 * Robolectric tests for signing in, binding accounts and sharing through Weibo, WeChat and QQ
 * against a fresh StandInServer per test. setUp signs nobody in; tests that need account 101 call
 * signIn themselves. Sign-in results are delivered by hand: Weibo results go back through
 * receiveResult using aliceWeibo's extras, and WeChat answers come as a SendAuth.Resp passed to
 * WXEntryActivity.onResp. Assertions read AccountStore, the Weibo statuses and request log the
 * server kept, toasts, and WeChat SDK log lines counted by weChatSends. weChatAt supplies a proxy
 * IWXAPI for the timeline-level check.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.manager.ThirdShareManager;
import com.vellefen.plus.model.Account;
import com.vellefen.plus.model.SharePlatform;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.wxapi.WXEntryActivity;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in and sharing through Sina Weibo, WeChat and QQ. Their sign-in stand-ins refuse, so
 * the tests hand in what the real hosts would hand in: a Weibo token, a WeChat authorization code.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest {

    /**
     * A new server per test, started in setUp and stopped in tearDown.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        // Reset runs first, so no account or cache from an earlier test is carried in.
        TestSupport.reset();
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(int id) {
        return WApplication.getContext().getString(id);
    }

    /** The extras the Weibo host returns for alice's Weibo account. */
    private static Bundle aliceWeibo() {
        // The same bundle serves both as result extras handed to screens and as input to
        // Oauth2AccessToken.parseAccessToken, so every test sees Weibo uid 9001 and token
        // wb-token-alice; expires_in is given as a string.
        Bundle values = new Bundle();
        values.putString("uid", "9001");
        values.putString("access_token", "wb-token-alice");
        values.putString("expires_in", "3600");
        return values;
    }

    private static Account bindAliceWeibo() {
        // Needs a signed-in account, because the current account is used without a null check. The
        // bind flag and token are stored back with updateAccount before any share reads them.
        Account alice = AccountStore.getInstance().getCurrentAccount(WApplication.getContext());
        alice.getUserSettings().setBindSina(true);
        alice.getUserSettings().setSinaAccessToken(Oauth2AccessToken.parseAccessToken(aliceWeibo()));
        AccountStore.getInstance().updateAccount(alice, WApplication.getContext());
        return alice;
    }

    @Test
    public void sinaSignInIsRefusedByTheStandInAndAHandedInTokenSignsIn() {
        LoginDialogActivity dialog = Robolectric.buildActivity(LoginDialogActivity.class).setup().get();
        dialog.findViewById(R.id.login_dialog_sina_btn).performClick();
        // Peeking leaves the started intent queued, so follow on the next line can still take the
        // Weibo screen.
        Intent asked = shadowOf(dialog).peekNextStartedActivityForResult().intent;
        SinaAuthManagerActivity weibo = TestSupport.follow(dialog);
        assertTrue(weibo.isFinishing());
        assertEquals(1, shadowOf(weibo).getResultCode());
        shadowOf(dialog).receiveResult(asked, shadowOf(weibo).getResultCode(), shadowOf(weibo).getResultIntent());
        assertNull(AccountStore.getInstance().getCurrentAccount(WApplication.getContext()));
        assertFalse(dialog.isFinishing());

        // Only RESULT_OK with the Weibo extras signs in; the server maps Weibo uid 9001 to user
        // 101.
        shadowOf(dialog).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtras(aliceWeibo()));
        TestSupport.waitFor(dialog::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        Account alice = AccountStore.getInstance().getCurrentAccount(WApplication.getContext());
        assertEquals("101", alice.getUserId());
        assertTrue(alice.getUserSettings().isBindSina());
        assertTrue(SinaAuthManagerActivity.isSessionValid());
    }

    @Test
    public void weChatSignInWithoutTheAppSaysSoAndAnAuthorizationCodeSignsIn() {
        LoginDialogActivity dialog = Robolectric.buildActivity(LoginDialogActivity.class).setup().get();
        // WeChat is not installed here, so the tap only shows the not_install_weixin toast.
        dialog.findViewById(R.id.login_dialog_weixin_btn).performClick();
        assertEquals(text(R.string.not_install_weixin), ShadowToast.getTextOfLatestToast());

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-bob";
        resp.state = "wechat_auth_42";
        resp.errCode = 0;
        // Stands in for the client's callback: an authorization code with errCode 0 must finish
        // the entry screen and the dialog opened earlier, sign in user 102 and reach
        // account/weixin_login.
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        TestSupport.waitFor(dialog::isFinishing);
        assertEquals("102", AccountStore.getCurUid(WApplication.getContext()));
        assertTrue(server.log().contains("account/weixin_login"));
    }

    @Test
    public void aWeChatCodeItDoesNotKnowSignsNobodyIn() {
        LoginDialogActivity dialog = Robolectric.buildActivity(LoginDialogActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-unknown";
        resp.state = "wechat_auth_42";
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        // String.valueOf turns a missing toast into "null" instead of throwing, so the poll can
        // run before any toast appears.
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("invalid code"));
        assertFalse(dialog.isFinishing());
        // The unknown code stops before account/weixin_login is ever requested.
        assertFalse(server.log().contains("account/weixin_login"));
    }

    private UserBindActivity bindScreen() {
        return BoardsTest.open(UserBindActivity.class, ActivityUrlMap.getUserBind());
    }

    private static void tapRow(ListView list, int position) {
        // Goes through the list's item-click listener with a freshly built row, passing the
        // position as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void sinaIsBoundWithAHandedInTokenAndUnboundAndQqRefuses() {
        TestSupport.signIn(server, "101");
        UserBindActivity binds = bindScreen();
        ListView rows = (ListView) binds.findViewById(R.id.user_bind_list);
        tapRow(rows, 0);
        Intent asked = shadowOf(binds).peekNextStartedActivityForResult().intent;
        SinaAuthManagerActivity weibo = TestSupport.follow(binds);
        shadowOf(binds).receiveResult(asked, shadowOf(weibo).getResultCode(), shadowOf(weibo).getResultIntent());
        assertFalse(AccountStore.getInstance().getCurrentAccount(binds).getUserSettings().isBindSina());

        shadowOf(binds).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtras(aliceWeibo()));
        Account stored = AccountStore.getInstance().getCurrentAccount(binds);
        assertTrue(stored.getUserSettings().isBindSina());
        assertEquals("wb-token-alice", stored.getUserSettings().getSinaAccessToken().getToken());

        // Tapping the bound Weibo row asks for confirmation, and confirming unbinds it.
        tapRow(rows, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertFalse(AccountStore.getInstance().getCurrentAccount(binds).getUserSettings().isBindSina());

        tapRow(rows, 1);
        // QQ refuses with the authrize_fail toast and stays unbound.
        assertEquals(text(R.string.authrize_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(AccountStore.getInstance().getCurrentAccount(binds).getUserSettings().isBindQzone());
    }

    @Test
    public void aSinaTokenHandedInAfterTheBindScreenWasRecreatedStillBindsSina() {
        TestSupport.signIn(server, "101");
        ActivityController<UserBindActivity> controller = Robolectric.buildActivity(UserBindActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityUrlMap.getUserBind()))).setup();
        tapRow((ListView) controller.get().findViewById(R.id.user_bind_list), 0);
        // The request is captured from the first instance, but the result goes to the recreated
        // one, so binding must not depend on the old activity object.
        Intent asked = shadowOf(controller.get()).peekNextStartedActivityForResult().intent;
        // the screen is made anew while the Weibo host is open, as on turning the phone
        UserBindActivity binds = controller.recreate().get();
        shadowOf(binds).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtras(aliceWeibo()));
        Account stored = AccountStore.getInstance().getCurrentAccount(binds);
        assertTrue(stored.getUserSettings().isBindSina());
        assertEquals("wb-token-alice", stored.getUserSettings().getSinaAccessToken().getToken());
    }

    /** Bob's note on his board, as its row shows it. */
    private static View bobsNote(BoardTimeLineActivity noodles) {
        // The count comes from BoardsTest.rows, but the row view is taken at position 1 of the
        // list's own adapter.
        TestSupport.waitFor(() -> BoardsTest.rows(noodles.mListView).getCount() == 1);
        return noodles.mListView.getAdapter().getView(1, null, noodles.mListView);
    }

    @Test
    public void aPhotoIsSharedToWeiboThroughTheShareDialog() {
        TestSupport.signIn(server, "101");
        bindAliceWeibo();
        BoardTimeLineActivity noodles = BoardsTest.open(BoardTimeLineActivity.class, ActivityUrlMap.getUrlBoardTimeLineUrl("2002", "Noodles"));
        View note = bobsNote(noodles);
        note.findViewById(R.id.more).performClick();
        BoardsTest.tapEntry(SharePlatform.Platform.sina);

        SinaShareDialogActivity share = TestSupport.follow(noodles);
        share.findViewById(R.id.sina_share_send).performClick();
        TestSupport.waitFor(() -> !server.weiboStatuses().isEmpty());
        String status = server.weiboStatuses().get(0);
        assertTrue(status, status.startsWith("9001: "));
        assertTrue(status, status.contains("Beef noodles, again"));
        assertTrue(status, status.contains(String.format(">>http://share.example/%s/photo-%s", "102", "3002")));
        assertTrue(status, status.endsWith("images/note_3002.jpg]"));
        // The success toast is the three strings share, sina and success joined with nothing
        // between them.
        TestSupport.waitFor(() -> (text(R.string.share) + text(R.string.sina) + text(R.string.success)).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unboundPlatformsOpenTheBindingAndTheOthersReportTheirRefusal() {
        TestSupport.signIn(server, "101");
        BoardTimeLineActivity noodles = BoardsTest.open(BoardTimeLineActivity.class, ActivityUrlMap.getUrlBoardTimeLineUrl("2002", "Noodles"));
        View note = bobsNote(noodles);
        note.findViewById(R.id.more).performClick();
        BoardsTest.tapEntry(SharePlatform.Platform.qzone);
        // QQ is unbound at first, so choosing it opens the bind screen instead of sharing.
        assertEquals(UserBindActivity.class.getName(), shadowOf(noodles).getNextStartedActivity().getComponent().getClassName());

        Account alice = AccountStore.getInstance().getCurrentAccount(noodles);
        alice.getUserSettings().setBindQzone(true);
        AccountStore.getInstance().updateAccount(alice, noodles);
        note.findViewById(R.id.more).performClick();
        BoardsTest.tapEntry(SharePlatform.Platform.qzone);
        // Once the bind flag is stored, the share is tried and fails; the reason follows a
        // full-width colon.
        assertEquals(text(R.string.share) + text(R.string.qzone) + text(R.string.fail) + "：QQ is not installed", ShadowToast.getTextOfLatestToast());

        // WeChat is not installed: the SDK does not send the page, once the picture is in
        int toasts = ShadowToast.shownToastCount();
        note.findViewById(R.id.more).performClick();
        BoardsTest.tapEntry(SharePlatform.Platform.weixin);
        // the picture comes after the loader's batch delay
        TestSupport.waitFor(() -> {
            // Each poll advances 100 before checking, and the extra 500 afterwards shows that no
            // second send follows.
            TestSupport.idle(100);
            return weChatSends() > 0;
        });
        TestSupport.idle(500);
        assertEquals(1, weChatSends());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // The toast ends with the false result the SDK returned for the send.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("：false"));
        assertTrue(server.weiboStatuses().isEmpty());
    }

    /** How many shares reached the WeChat SDK, as its log tells. */
    static long weChatSends() {
        // Counts lines under the SDK's log tag whose message starts with sendReq.
        return ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().filter(l -> l.msg.startsWith("sendReq")).count();
    }

    @Test
    public void aWeiboFriendIsInvitedWithAPostAndAnOverlongOrExpiredOneIsNot() {
        TestSupport.signIn(server, "101");
        bindAliceWeibo();
        InviteSinaUserActivity invite = BoardsTest.open(InviteSinaUserActivity.class, ActivityUrlMap.getInviteSinaUserActivity());
        invite.clickOnSend("@dave_wb " + text(R.string.invite_sina_user_content) + "alice");
        TestSupport.waitFor(() -> server.weiboStatuses().size() == 1);
        assertEquals("9001: @dave_wb " + text(R.string.invite_sina_user_content) + "alice", server.weiboStatuses().get(0));

        StringBuilder tooLong = new StringBuilder();
        // The loop runs from 0 through MAX_SIZE inclusive, so the text is one character over the
        // limit; for a limit of 140 that would be 141 characters.
        for (int i = 0; i <= SinaShareDialogActivity.MAX_SIZE; i++) {
            tooLong.append('字');
        }
        invite.clickOnSend(tooLong.toString());
        assertEquals(text(R.string.content_too_long), ShadowToast.getTextOfLatestToast());

        Account alice = AccountStore.getInstance().getCurrentAccount(invite);
        // Expiry is set one second in the past and stored, so the next send is refused with
        // sina_auth_overtime and the Weibo screen is started again. The status count staying at 1
        // shows that neither later send posted.
        alice.getUserSettings().getSinaAccessToken().setExpiresTime(System.currentTimeMillis() - 1000);
        AccountStore.getInstance().updateAccount(alice, invite);
        invite.clickOnSend("@dave_wb hi");
        assertEquals(text(R.string.sina_auth_overtime), ShadowToast.getTextOfLatestToast());
        assertEquals(SinaAuthManagerActivity.class.getName(), shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, server.weiboStatuses().size());
    }

    @Test
    public void theIntroductionPostsToWeiboWithItsPictureOnItsLastPage() {
        TestSupport.signIn(server, "101");
        bindAliceWeibo();
        IntroActivity intro = BoardsTest.open(IntroActivity.class, ActivityUrlMap.getIntroActivity());
        // Four taps on bottom_text go through the pages; after the last one the screen finishes
        // and the Weibo post with its picture is made.
        for (int page = 0; page < 4; page++) {
            intro.findViewById(R.id.bottom_text).performClick();
        }
        assertTrue(intro.isFinishing());
        TestSupport.waitFor(() -> server.weiboStatuses().size() == 1);
        assertTrue(server.weiboStatuses().get(0), server.weiboStatuses().get(0).startsWith("9001: ")
                && server.weiboStatuses().get(0).endsWith("http://app.example/jump [picture]"));
    }

    /** A WeChat handle whose installed client reports the given API level. */
    private static IWXAPI weChatAt(final int level) {
        // Only getWXAppSupportAPI answers, with the given level. Every other method returns null,
        // which would throw if its return type were primitive.
        return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> "getWXAppSupportAPI".equals(method.getName()) ? level : null);
    }

    @Test
    public void theMomentsNeedAClientThatSupportsTheTimeline() {
        // The two levels differ by one, so support starts exactly at 0x21020001.
        assertTrue(ThirdShareManager.isTimelineSupport(weChatAt(0x21020001)));
        assertFalse(ThirdShareManager.isTimelineSupport(weChatAt(0x21020000)));
    }

    @Test
    public void aWeiboPostWithoutATokenOrTextIsRefusedAndTheListenerHearsWhy() {
        TestSupport.signIn(server, "101");
        final List<String> heard = new ArrayList<String>();
        // The listener goes on the shared ThirdShareManager instance, and the results arrive
        // later, so each step waits for the list to grow by one.
        ThirdShareManager.getInstance().setShareResultListener(new ThirdShareManager.ShareResultListener() {
            @Override
            public void onSuccess(int type, String account, String msg) {
                heard.add("ok " + type);
            }

            @Override
            public void onError(int type, String account, String msg) {
                heard.add("error " + type + " " + msg);
            }
        });
        // no Weibo token on the account
        ThirdShareManager.getInstance().share2Sina("hello");
        TestSupport.waitFor(() -> heard.size() == 1);
        // With no Weibo token, the error is reported with type 1 and a message containing 21332.
        assertTrue(heard.get(0), heard.get(0).startsWith("error 1 ") && heard.get(0).contains("21332"));

        bindAliceWeibo();
        // Even with a token bound, empty text is refused with a "content is null" error.
        ThirdShareManager.getInstance().share2Sina("");
        TestSupport.waitFor(() -> heard.size() == 2);
        assertTrue(heard.get(1), heard.get(1).contains("content is null"));

        ThirdShareManager.getInstance().share2Sina("hello");
        TestSupport.waitFor(() -> heard.size() == 3);
        // A token and text give success type 1, and the server records the status under uid 9001.
        assertEquals("ok 1", heard.get(2));
        assertEquals("9001: hello", server.weiboStatuses().get(0));
    }
}
