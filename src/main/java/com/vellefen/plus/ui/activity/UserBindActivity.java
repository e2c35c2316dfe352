/*
 * Shows the current account's social bindings as a list of four rows and lets the user bind or
 * unbind Sina and QQ Zone by tapping a row. onCreate injects the views, initView builds the rows
 * from the account's user settings, and initListener matches each tapped row by name to bindSina
 * or bindQzone. Unbinding asks for confirmation and then clears the flag and the token. Binding
 * runs an auth flow and, on success, stores the token and sets the flag. Each change is saved
 * through AccountStore and copied into the row's UserBind and the view's selected state. Sina auth
 * runs in a separate activity, and its result reaches onActivityResult, which passes it to a
 * callback kept in a field.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.base.SwipePlusActivity;
import com.vellefen.plus.model.Account;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.adapter.UserBindAdapter;
import com.vellefen.plus.ui.itemView.UserBindView;
import com.vellefen.plus.ui.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserBindActivity extends SwipePlusActivity{

    /**
     * One list row. name is both the label and the key that onItemClick compares with the BIND_
     * constants. active copies the account setting and is flipped together with the view's
     * selected state.
     */
    public static class UserBind{
        public String name;
        public boolean active;
        public int drawableId;
        public String unBindDescripion;
    }


    /**
     * These values come from string resources when the class is initialised, so the application
     * context must already exist before this class is first used. BIND_QZONE is the zone string
     * with "QQ" in front of it.
     */
    public static final String BIND_SINA = WApplication.getContext().getString(R.string.sina);
    public static final String BIND_QZONE = "QQ" + WApplication.getContext().getString(R.string.zone);
    public static final String BIND_WEIXIN = WApplication.getContext().getString(R.string.weixin);
    private static final String BIND_WEIXIN_CIRCLE = WApplication.getContext().getString(R.string.weixin_circle);


    /**
     * onActivityResult only logs this request code on RESULT_OK. Sina auth uses the literal 10013
     * instead.
     */
    private static final int REQUEST_WEIXIN_REGISTER = 10001;
    @InjectView(R.id.user_bind_list)
    ListView mUserBindList;

    private Account mCurrentAccount;
    private UserBindAdapter mAdapter;
    /**
     * This is set only when a tap starts Sina auth. It keeps that tap's row and view so the result
     * can update them.
     */
    private SinaAuthCallback mSinaAuthCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_bind);
        // Injection must run before initView, which uses mUserBindList. initView must run before
        // initListener, whose handler reads mAdapter.
        ButterKnife.inject(this);
        initView();
        initListener();
    }

    @Override
    public void initView(){
        // The rows are rebuilt from the stored account on every call. This lets onActivityResult
        // refresh the list after a save by calling initView again. The adapter positions are 0
        // Sina, 1 QQ Zone, 2 Weixin and 3 Weixin circle.
        mCurrentAccount = AccountStore.getInstance().getCurrentAccount(this);

        List<UserBind> binds = new ArrayList<>();
        UserBind sinaBind = new UserBind();
        sinaBind.name = BIND_SINA;
        sinaBind.active = mCurrentAccount.getUserSettings().isBindSina();
        sinaBind.drawableId = R.drawable.wp_more_icon_sina_select;
        binds.add(sinaBind);

        UserBind qzoneBind = new UserBind();
        qzoneBind.name = BIND_QZONE;
        qzoneBind.active = mCurrentAccount.getUserSettings().isBindQzone();
        qzoneBind.drawableId = R.drawable.wp_more_icon_qz_select;
        binds.add(qzoneBind);


        UserBind weixinBind = new UserBind();
        weixinBind.name = BIND_WEIXIN;
        weixinBind.active = mCurrentAccount.getUserSettings().isBindWeixin();
        weixinBind.drawableId = R.drawable.wp_more_icon_weixin_select;
        // Of the four rows, only the two Weixin rows get this text.
        weixinBind.unBindDescripion = getString(R.string.not_install_weixin);
        binds.add(weixinBind);
        UserBind weixinCircleBind = new UserBind();
        weixinCircleBind.name = BIND_WEIXIN_CIRCLE;
        weixinCircleBind.active =  mCurrentAccount.getUserSettings().isBindWeixin_circle();
        weixinCircleBind.drawableId = R.drawable.wp_more_icon_weixin_circle_select;
        weixinCircleBind.unBindDescripion = getString(R.string.not_install_weixin);
        binds.add(weixinCircleBind);

        mAdapter = new UserBindAdapter(this, binds);
        mUserBindList.setAdapter(mAdapter);
    }

    @OnClick(R.id.user_bind_back)
    public void clickOnBack(){
        onBackPressed();
    }

    @Override
    public void initListener(){

        mUserBindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast assumes that the adapter's rows are UserBindView instances. The view is
                // passed on so that a handler can change its selected state without rebuilding the
                // list.
                final UserBind userBind = mAdapter.getItem(position);
                final UserBindView userBindView = (UserBindView) view;

                // The rows are told apart by string equality with the same constants that initView
                // used as their names.
                if(BIND_SINA.equals(userBind.name)){
                    bindSina(userBind, userBindView);

                }else if(BIND_QZONE.equals(userBind.name)){
                    bindQzone(userBind, userBindView);

                }else if(BIND_WEIXIN.equals(userBind.name)){
                    //微信

                }else if(BIND_WEIXIN_CIRCLE.equals(userBind.name)){

                }

            }
        });

    }




    /**
     * An active row asks for confirmation, then logs out through QQAuth and clears the QQ Zone
     * flag and token. An inactive row starts the Tencent login instead.
     */
    private void bindQzone(final UserBind userBind, final UserBindView userBindView) {
        if(userBind.active){
            final CustomDialog.Builder builder = new CustomDialog.Builder(me);
            builder.setMessage(R.string.unbind_confirm)
                    .setNegativeButton(R.string.alert_dialog_cancel, null)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final QQAuth qqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", WApplication.getContext());
                            qqAuth.logout(WApplication.getContext());
                            // The account is saved first. The in-memory row and the view are then
                            // updated so the list matches the saved state without a reload.
                            mCurrentAccount.getUserSettings().setBindQzone(false);
                            mCurrentAccount.getUserSettings().removeQzoneAccessToken();
                            AccountStore.getInstance().updateAccount(mCurrentAccount,UserBindActivity.this);
                            userBind.active = false;
                            userBindView.setSelected(false);
                        }

                    }).create().show();
        }else {
            final Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
            tencent.loginWithOEM(this, "all", new IUiListener() {
                        @Override
                        public void onComplete(Object response) {
                            JSONObject object = (JSONObject) response;
                            final String token = object.optString("access_token");
                            // expires_in is a lifetime in seconds. It is added to the current
                            // epoch seconds to get an absolute expiry: with 3600 at 1,700,000,000
                            // the result is 1,700,003,600. If the field is absent, optLong gives
                            // 0, so the expiry equals now.
                            final long expireTime = object.optLong("expires_in") + System.currentTimeMillis() / 1000;
                            userBind.active = true;
                            mCurrentAccount.getUserSettings().setBindQzone(true);
                            mCurrentAccount.getUserSettings().setQZoneAccessToken(token, expireTime);
                            AccountStore.getInstance().updateAccount(mCurrentAccount,UserBindActivity.this);
                            userBindView.setSelected(true);
                        }

                        @Override
                        public void onError(UiError uiError) {
                            // A failed login only shows a toast. A cancel does nothing. In both
                            // cases the row and the account stay unbound.
                            Toast.makeText(UserBindActivity.this, WApplication.getContext().getString(R.string.authrize_fail), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }
                    , "10000144", "10000144", "xxxx");
        }
    }

    /**
     * Carries the work to do with the bundle that SinaAuthManagerActivity returns, applied to the
     * row and view captured when the row was tapped.
     */
    private interface SinaAuthCallback{
        void onComplete(Bundle bundle);
    }

    /**
     * Works like bindQzone, except that unbinding only resets the stored settings, and binding
     * runs in SinaAuthManagerActivity with request code 10013.
     */
    private void bindSina(final UserBind userBind,final UserBindView userBindView) {
        if(userBind.active){
            final CustomDialog.Builder builder = new CustomDialog.Builder(me);
            builder.setMessage(R.string.unbind_confirm)
                    .setNegativeButton(R.string.alert_dialog_cancel, null)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mCurrentAccount.getUserSettings().setBindSina(false);
                            mCurrentAccount.getUserSettings().setSinaAccessToken(null);
                            AccountStore.getInstance().updateAccount(mCurrentAccount,UserBindActivity.this);
                            userBind.active = false;
                            userBindView.setSelected(false);
                        }

                    }).create().show();
        }else {
            startActivityForResult(new Intent(this, SinaAuthManagerActivity.class), 10013);
            // The callback is assigned after the launch call. The result only arrives later
            // through onActivityResult, so the callback is already set when the result is
            // delivered.
            mSinaAuthCallback = new SinaAuthCallback() {
                @Override
                public void onComplete(Bundle values) {
                    UIManager.getInstance().Toast(WApplication.getContext().getString(R.string.authrize_success));
                    LogUtil.d("授权成功，根据授权信息进行登录");
                    // The token is built from the values in the returned result bundle and saved
                    // with the bind flag in one account update.
                    Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
                    userBind.active = true;
                    mCurrentAccount.getUserSettings().setBindSina(true);
                    mCurrentAccount.getUserSettings().setSinaAccessToken(accessToken);
                    AccountStore.getInstance().updateAccount(mCurrentAccount,UserBindActivity.this);
                    userBindView.setSelected(true);
                }
            };

        }
    }

    @Override
    public void initResourceAndColor(){

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The order of checks matters. Any cancel is handled first, whatever the request. Result
        // code 1 counts as a Sina failure only for request 10013. Only RESULT_OK goes on to the
        // request-code switch.
        if(resultCode == Activity.RESULT_CANCELED){
            LogUtil.d("取消操作");
        }else if(resultCode == 1 && requestCode == 10013){
            LogUtil.d("新浪授权失败");
        }else if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case REQUEST_WEIXIN_REGISTER:
                    LogUtil.d("注册微信成功");
                    break;
                case 10013:
                    LogUtil.d("新浪授权成功");
                    // mSinaAuthCallback is unset when this instance was recreated while auth was open.
                    if(mSinaAuthCallback != null){
                        mSinaAuthCallback.onComplete(data.getExtras());
                    }else {
                        // With no callback there is no row or view to update directly. This branch
                        // saves the same settings as the callback and then rebuilds the whole list
                        // from the account through initView.
                        UIManager.getInstance().Toast(WApplication.getContext().getString(R.string.authrize_success));
                        Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(data.getExtras());
                        mCurrentAccount.getUserSettings().setBindSina(true);
                        mCurrentAccount.getUserSettings().setSinaAccessToken(accessToken);
                        AccountStore.getInstance().updateAccount(mCurrentAccount,UserBindActivity.this);
                        initView();
                    }
                    break;

            }
        }
    }



    @Override
    public void finish() {
        // Every call to finish leaves with the POP_OUT transition instead of the default exit.
        finishWithAnim(TransactionUtil.Transaction.POP_OUT);

    }
}
