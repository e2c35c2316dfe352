/*
 * Launch screen that starts the message pull service, fits the splash image to the screen width,
 * and after a short delay hands off to either the main screen or the login board. Which screen
 * comes next depends on whether AccountStore holds a current account. Either way the splash
 * activity then finishes, so it is not left on the back stack.
 */
package com.vellefen.plus.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.vellefen.core.BaseActivity;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.service.VellefenPlusMessagePullService;
import com.vellefen.plus.system.AccountStore;

public class SplashActivity extends BaseActivity {

    @InjectView(R.id.splash_bg)
    public ImageView mSplashImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.inject(this);
        // The pull service is started before any navigation decision, so it runs whether or not an
        // account exists.
        startPullService();
        // 将闪屏图片适配到屏幕宽度
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSplashImage.getLayoutParams();
        params.width = WApplication.requestScreenWidth();
        // Multiplying by 640 and dividing by 640 makes the height equal the width, so the image is
        // square: a 1080 px wide screen gives a 1080 x 1080 image.
        params.height = WApplication.requestScreenWidth() * 640 / 640;
        mSplashImage.setLayoutParams(params);
        // initActivity runs on the main thread after 333 ms. The splash stays visible for at least
        // that long.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                initActivity();
            }
        }, 333);

    }

    public void initActivity() {
        //如果有账户
        if(AccountStore.getInstance().getCurrentAccount(this) != null){
            // An account is stored, so the login flow is skipped and the main screen opens.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }else{
            //引导页
            startActivity(new Intent(this, BoardLoginActivity.class));
            finish();
        }
        // The grow-fade transition is applied after either startActivity/finish pair, so both
        // paths use the same animation.
        TransactionUtil.doAnimationWith(this,TransactionUtil.Transaction.GROW_FADE);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void initResourceAndColor() {

    }

    /**
     * startService is called on every onCreate. The platform delivers each call to the same
     * running service instance.
     */
    private void startPullService() {
        startService(new Intent(this, VellefenPlusMessagePullService.class));
    }

}
