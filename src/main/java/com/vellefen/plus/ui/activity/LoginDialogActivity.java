/*
 * Login screen offering three routes: Sina authorization through a separate activity started for a
 * result, WeChat authorization whose outcome arrives through a watcher notification, and
 * email/password login. Each successful route builds an Account from the server response, stores
 * it with AccountStore.setCurrentAccount, sets RESULT_OK and calls finish, which is overridden to
 * close with a downward transition. The three routes share one progress-dialog reference, mDialog,
 * which dismissDialog closes. mHasFocus and mNeedToShowDialog defer creating that dialog while the
 * window lacks focus. The watcher is registered in onCreate and removed in onDestroy, which also
 * cancels a pending Sina server request.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.wpvolley.Request;
import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.koushikdutta.async.future.FutureCallback;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.BaseActivity;
import com.vellefen.core.provider.UIRequestListener;
import com.vellefen.core.utils.JsonUtil;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.lightroom.core.util.StringUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.Account;
import com.vellefen.plus.model.WPLoginUser;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.model.WxAuthToken;
import com.vellefen.plus.model.jsonModel.AccountsResponse;
import com.vellefen.plus.network.PlusVolleyError;
import com.vellefen.plus.network.RequestManager;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.network.VellefenWxApi;
import com.vellefen.plus.network.util.SHA1;
import com.vellefen.plus.network.watcher.WPWatcherManager;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.UIManager;

import java.security.SecureRandom;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialogActivity extends BaseActivity {

    /**
     * These eight fields are null until ButterKnife.inject runs in onCreate. mWayLayout (the
     * choice of login routes) and mLoginLayout (the email form) are toggled so that only one of
     * them is visible at a time.
     */
    @InjectView(R.id.login_dialog_way_layout) LinearLayout mWayLayout;
    @InjectView(R.id.login_dialog_sina_btn) Button mSina_btn;
    @InjectView(R.id.login_dialog_vellefen_btn) Button mVellefen_btn;
    @InjectView(R.id.login_dialog_login_layout) LinearLayout mLoginLayout;
    @InjectView(R.id.login_dialog_input_mail) EditText mInputMail;
    @InjectView(R.id.login_dialog_input_password) EditText mInputPassword;
    @InjectView(R.id.login_dialog_login_btn) Button mLogin_btn;
    @InjectView(R.id.login_dialog_close) ImageView mClose;

    /**
     * One reference is shared by all routes, and each new progress dialog overwrites it.
     * dismissDialog therefore only closes the most recently created one.
     */
    private Dialog mDialog;
    /**
     * Kept so onDestroy can cancel the Sina server call if the screen goes away first.
     */
    private Request mSinaLoginRequest;
    /**
     * Prefix of the state value sent with each WeChat auth request; weixinLogin appends a random
     * long to it.
     */
    public final static String WECHAT_AUTH = "wechat_auth_";
    private IWXAPI api;
    /**
     * Mirrors the last value passed to onWindowFocusChanged, and decides in
     * requestWeixinAccessToken whether the dialog is shown now or deferred.
     */
    private boolean mHasFocus;
    /**
     * Set when a WeChat token arrives while the window is unfocused. It is cleared when the
     * deferred dialog is created or when the WeChat flow completes.
     */
    private boolean mNeedToShowDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login);
        // Must follow setContentView: the injector looks the views up in the inflated layout and
        // throws if any is missing.
        ButterKnife.inject(this);

        initListener();
    }

    @Override
    public void initResourceAndColor() {

    }

    @Override
    public void initListener() {
        // The observer is keyed on this activity, which is how onDestroy removes it. The
        // notification's data is cast to String and handed to requestWeixinAccessToken, which
        // exchanges it for a WxAuthToken.
        WPWatcherManager.getInstance().addWeixinAuthWatcher(this, new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                String accessToken = (String) data;
                LogUtil.d("微信授权成功" + accessToken);

                requestWeixinAccessToken(accessToken);
            }
        });
    }

    @Override
    public void initView() {

    }

    @Override
    public void onBackPressed() {
        // While the email form is showing, Back returns to the route choice instead of leaving the
        // screen.
        if (mLoginLayout.getVisibility() == View.VISIBLE) {
            mLoginLayout.setVisibility(View.GONE);
            mWayLayout.setVisibility(View.VISIBLE);
            return;

        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Overriding finish gives every exit that calls it the PRESENT_DOWN transition, including
        // both success paths and the close button.
        finishWithAnim(TransactionUtil.Transaction.PRESENT_DOWN);
    }


    @OnClick(R.id.login_dialog_vellefen_btn)
    public void onWayVellefen() {

        // The choice panel becomes INVISIBLE here, so it keeps its space; onBackPressed later
        // restores it to VISIBLE.
        mLoginLayout.setVisibility(View.VISIBLE);
        mWayLayout.setVisibility(View.INVISIBLE);

        MobclickAgent.onEvent(this, "UMFTapLogin");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10013) {
            switch (resultCode){
                case Activity.RESULT_OK:
                    LogUtil.d("授权成功");
                    // The token is parsed from the result extras. data is read only on RESULT_OK.
                    Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(data.getExtras());
                    LogUtil.d(accessToken.toString());
                    loginSinaAfterAuth(accessToken);

                    MobclickAgent.onEvent(this,"UMFLoginSinaSuc");

                    break;
                case Activity.RESULT_CANCELED:
                    LogUtil.d("授权取消");
                    break;
                case Activity.RESULT_FIRST_USER:
                    LogUtil.d("授权失败");
                    break;
            }

        }
    }

    /**
     * Records focus and, once focus returns, creates the progress dialog that
     * requestWeixinAccessToken deferred.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mHasFocus = hasFocus;

        if (hasFocus) {
            // show the progress dialog that was deferred while the window had no focus
            if (mNeedToShowDialog) {
                // The flag is cleared before the dialog is created, so the next focus change
                // cannot create a second one.
                mNeedToShowDialog = false;
                mDialog = Utils.createProgressDialog(LoginDialogActivity.this, R.string.logining);
                mDialog.setCanceledOnTouchOutside(false);
            }
        }
    }

    private void loginSinaAfterAuth(Oauth2AccessToken accessToken) {
        // An invalid session stops the route before any dialog or server request is created.
        if (!accessToken.isSessionValid()) {
            Toast.makeText(me, "Login fail", Toast.LENGTH_LONG).show();
            return;
        }
        LogUtil.d("token:" + accessToken.getToken());
        mDialog = Utils.createProgressDialog(LoginDialogActivity.this, R.string.logining);
        mDialog.setCanceledOnTouchOutside(false);
        // Sends uid, token and expiry to the server. The returned Request is kept so onDestroy can
        // cancel it.
        mSinaLoginRequest = VellefenPlusApi.sinaLoginAccount(
                accessToken.getUid(), accessToken.getToken(),
                accessToken.getExpiresTime(), RequestManager.getRequestQueue(), new RequestListener<AccountsResponse>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();
                        UIManager.getInstance().showNoticeToast(WApplication.getContext()
                                                                            .getString(R.string.login_fail), 0);
                        LogUtil.e(error);

                        MobclickAgent.onEvent(LoginDialogActivity.this, "UMELoginSinaVellefenError");
                    }

                    @Override
                    public void onResponse(AccountsResponse response) {
                        dismissDialog();
                        // A response with an empty userId is treated as a failed login, even
                        // though the request itself succeeded.
                        if (!StringUtil.isEmpty(response.userId)) {
                            final WPUser user = response.wpUser;
                            final String userId = response.userId;
                            user.setNewUser(response.isNewUser);
                            final Account account = new Account(user);
                            account.setAccessToken(response.oauthToken);
                            account.setAccessTokenSecret(response.oauthTokenSecret);
                            // Only this route marks the account as bound to Sina and stores the
                            // Sina token in the user settings.
                            account.getUserSettings().setBindSina(true);
                            account.getUserSettings().setSinaAccessToken(accessToken);
                            // The account is stored before setResult and finish, so it is already
                            // in place when the activity closes.
                            AccountStore.getInstance().setCurrentAccount(account, me);

                            MobclickAgent.onEvent(LoginDialogActivity.this, "UMFLoginVellefenSuc");

                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            UIManager.getInstance().showNoticeToast(WApplication.getContext()
                                                                                .getString(R.string.login_fail), 0);

                            MobclickAgent.onEvent(LoginDialogActivity.this, "UMELoginSinaVellefenError");
                        }
                    }
                });
    }

    @OnClick(R.id.login_dialog_weixin_btn)
    public void weixinLogin() {
        // A new API object is created on each tap. When the WeChat app is missing, the method
        // shows a toast and returns before registering or sending anything.
        api = WXAPIFactory.createWXAPI(me, "YOUR_WEIXIN_APP_ID",false);
        if (!api.isWXAppInstalled()) {
            UIManager.getInstance().showNoticeToast(getString(R.string.not_install_weixin));
            return;
        }
        api.registerApp("YOUR_WEIXIN_APP_ID");

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state is the prefix plus a signed random long, for example "wechat_auth_-4821". The
        // reply is not handled in this method: the flow resumes when the watcher set up in
        // initListener fires.
        req.state = WECHAT_AUTH + new SecureRandom().nextLong();
        api.sendReq(req);

        MobclickAgent.onEvent(this, "UMFLoginWeixinTap");
    }

    private void requestWeixinAccessToken(String accessToken) {
        // When the window is unfocused the dialog is not created yet; onWindowFocusChanged creates
        // it once focus returns.
        if (mHasFocus) {
            mDialog = Utils.createProgressDialog(LoginDialogActivity.this, R.string.logining);
            mDialog.setCanceledOnTouchOutside(false);
        } else {
            mNeedToShowDialog = true;
        }

        VellefenWxApi.getAccessToken(accessToken, new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // There are three outcomes: an exception, an unusable token (null after parsing,
                // or errcode above 0), or success. Both failures clear the deferred flag, so no
                // dialog appears later, and dismiss any dialog already shown.
                if (e != null) {
                    LogUtil.e(e);
                    UIManager.getInstance().showNoticeToast("授权失败" + e.getMessage());
                    mNeedToShowDialog = false;
                    dismissDialog();
                } else {
                    WxAuthToken token = JsonUtil.getInstance().fromJson(result, WxAuthToken.class);
                    // errcode 0 or below counts as success. For example, errcode 5 shows the
                    // failure toast with the token's errmsg.
                    if (token == null || token.getErrcode() > 0) {
                        UIManager.getInstance().showNoticeToast("授权失败" + (token == null ? "" : token.getErrmsg()));
                        mNeedToShowDialog = false;
                        dismissDialog();
                    } else {

                        MobclickAgent.onEvent(LoginDialogActivity.this, "UMFLoginWeixinSuc");

                        // On success the progress dialog stays up; loginWeixinAfterAuth dismisses
                        // it when the server replies.
                        loginWeixinAfterAuth(token);
                    }

                }
            }
        });
    }

    private void loginWeixinAfterAuth(WxAuthToken token) {
        UIManager.getInstance().showNoticeToast("微信授权成功，请求服务器数据");
        // Forwards the WeChat access token, openid and expiry to the server login.
        VellefenWxApi.LoginByWeixin(token.getAccessToken(), token.getOpenid(), token.getExpiresIn(), new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Clearing the flag and dismissing before the branch ends the dialog for both
                // success and failure.
                mNeedToShowDialog = false;
                dismissDialog();

                if (e != null) {
                    e.printStackTrace();
                    UIManager.getInstance().showNoticeToast(WApplication.getContext()
                                                                        .getString(R.string.login_fail), 0);

                    MobclickAgent.onEvent(LoginDialogActivity.this, "UMFLoginWexinVellefenError");
                } else {

                    AccountsResponse response = JsonUtil.getInstance().fromJson(result, AccountsResponse.class);
                    // A null parse or an empty userId counts as a failed login.
                    if (response == null || StringUtil.isEmpty(response.userId)) {
                        UIManager.getInstance().showNoticeToast(WApplication.getContext()
                                                                            .getString(R.string.login_fail), 0);

                        MobclickAgent.onEvent(LoginDialogActivity.this, "UMFLoginWexinVellefenError");
                    } else {
                        // Unlike the Sina route, no bind flag or third-party token is stored in
                        // the user settings here.
                        final WPUser user = response.wpUser;
                        final String userId = response.userId;
                        user.setNewUser(response.isNewUser);
                        final Account account = new Account(user);
                        account.setAccessToken(response.oauthToken);
                        account.setAccessTokenSecret(response.oauthTokenSecret);
                        AccountStore.getInstance().setCurrentAccount(account, me);

                        MobclickAgent.onEvent(LoginDialogActivity.this, "UMFLoginVellefenWXSuc");

                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                }
            }
        });
    }

    /**
     * Null-safe and idempotent. It does nothing if no dialog was ever created or it is already
     * closed, and it keeps the reference.
     */
    private void dismissDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    @OnClick(R.id.login_dialog_sina_btn)
    public void clickOnSina() {
        // The request code must match the 10013 check in onActivityResult, or the Sina result is
        // ignored.
        startActivityForResult(new Intent(this, SinaAuthManagerActivity.class), 10013);

        MobclickAgent.onEvent(this, "UMFLoginSinaTap");
    }

    @OnClick(R.id.login_dialog_forget)
    public void clickOnForget() {
        // Opens the page through ACTION_VIEW in whichever app handles the URI.
        Uri uri = Uri.parse("http://accounts.example/account/forget");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    @OnClick(R.id.login_dialog_close)
    public void clickOnClose() {
        finish();
    }


    @OnClick(R.id.login_dialog_login_btn)
    public void clickOnVellefen() {
        // Both values are trimmed, so whitespace-only input counts as empty and is rejected below.
        String mail = mInputMail.getText().toString().trim();
        String pw = mInputPassword.getText().toString().trim();

        if (StringUtil.isAnyEmpty(mail, pw)) {
            UIManager.getInstance().showNoticeToast(WApplication.getContext()
                                                                .getString(R.string.password_required), 0);
            return;
        }
        // Only the SHA1 digest of the password's bytes (platform default charset) is passed to
        // loginAccount.
        final String password = new SHA1().getDigestOfString(pw.getBytes());
        mDialog = Utils.createProgressDialog(LoginDialogActivity.this, R.string.logining);
        mDialog.setCanceledOnTouchOutside(false);
        // On success the account is stored at once and the profile is then fetched. Both profile
        // outcomes set RESULT_OK and finish, so a failed profile fetch does not undo the login.
        VellefenPlusApi.loginAccount(mail, password, new RequestListener<WPLoginUser>() {

            @Override
            public void onResponse(WPLoginUser response) {
                final String userId = response.getUserId();
                final Account account = new Account(response.getUser());
                account.setUserId(response.getUserId());
                account.setAccessToken(response.getOauthToken());
                account.setAccessTokenSecret(response.getOauthTokenSecret());

                AccountStore.getInstance().setCurrentAccount(account, me);

                MobclickAgent.onEvent(LoginDialogActivity.this, "UMFLoginSucc");

                VellefenPlusApi.getUserProfile(userId, userId, 1, new UIRequestListener<WPUser>() {
                    @Override
                    public void UIResponse(WPUser response) {
                        account.setUser(response);
                        // Replaces the stored account's user with the freshly fetched profile.
                        AccountStore.getInstance().updateAccount(account, me);
                        setResult(Activity.RESULT_OK);
                        dismissDialog();
                        finish();
                    }

                    @Override
                    public void UIErrorResponse(VolleyError error) {
                        LogUtil.e(error);
                        setResult(Activity.RESULT_OK);
                        dismissDialog();
                        finish();
                    }
                });
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.d(error.getMessage());
                if (error instanceof PlusVolleyError) {
                    if (((PlusVolleyError) error).errorCode == -12312) {
                        analysisErrorInfo(error.getMessage());
                    }
                }

                UIManager.getInstance().showNoticeToast(WApplication.getContext()
                                                                    .getString(R.string.login_fail), 0);
                dismissDialog();
            }

            // Expects JSON of the form {"response":{"error_code":N}}. Codes 1 to 4 each append
            // their own reason and anything else appends name_or_password_error. For example, N=1
            // yields login_fail + "," + the password_incorrect text.
            private void analysisErrorInfo(String message) {
                String prefix = WApplication.getContext().getString(R.string.login_fail);
                try {
                    JSONObject errorJson = new JSONObject(message);
                    JSONObject errorResponse = errorJson.getJSONObject("response");
                    // optInt yields 0 when error_code is absent, which falls to the default
                    // branch.
                    int errorCode = errorResponse.optInt("error_code");
                    switch (errorCode){
                        case 3:
                            prefix += "," + WApplication.getContext().getString(R.string.incorrect) + "key";
                            break;
                        case 4:
                            prefix += "," + WApplication.getContext().getString(R.string.auth_fail);
                            break;
                        case 1:
                            prefix += "," + WApplication.getContext().getString(R.string.password_incorrect);
                            break;
                        case 2:
                            prefix += "," + WApplication.getContext().getString(R.string.unsupport_request);
                            break;
                        default:
                            prefix += "," + WApplication
                                    .getContext()
                                    .getString(R.string.name_or_password_error);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when the message is not JSON or lacks "response". Any occurrence of
                    // "403" in the message selects password_error.
                    if(message.indexOf("403") != -1){
                        prefix += getString(R.string.password_error);
                    } else
                        prefix += "," + WApplication.getContext().getString(R.string.name_or_password_error);
                }

                UIManager.getInstance().showNoticeToast(prefix, 0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the Sina server request if it is still pending when the screen is destroyed.
        mDialog = null;
        if (mSinaLoginRequest != null) {
            mSinaLoginRequest.cancel();
        }
        // Removes the observer registered under this activity in initListener.
        WPWatcherManager.getInstance().removeListener(this);
    }

}
