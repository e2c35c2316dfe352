package com.vellefen.core;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.vellefen.core.utils.ActivityUtil;
import com.vellefen.core.utils.TransactionUtil;

/**
 * Base of the app's screens. Each one registers with ActivityUtil while it lives, so that the
 * URL navigation starts screens from the top one. Subclasses build their views in initView,
 * initListener and initResourceAndColor, and load in initData. onViewAppearedFirstTime runs once,
 * after the screen first shows.
 */
public abstract class BaseActivity extends FragmentActivity {

    protected BaseActivity me = this;

    private boolean mAppeared = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The top of the registry is the screen in front.
        ActivityUtil.removeActivity(this);
        ActivityUtil.addActivity(this);
        if (!mAppeared) {
            mAppeared = true;
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        onViewAppearedFirstTime();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        ActivityUtil.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Finishes with the given transition; screens that animate their close call it from finish().
     */
    public void finishWithAnim(TransactionUtil.Transaction transaction) {
        super.finish();
        TransactionUtil.doAnimationWith(this, transaction);
    }

    /**
     * Finishes with the transition of that place in TransactionUtil.Transaction (0: none).
     */
    public void finish(int transaction) {
        finishWithAnim(TransactionUtil.Transaction.values()[transaction]);
    }

    public abstract void initView();

    public abstract void initListener();

    public abstract void initResourceAndColor();

    public void initData() {
    }

    public void onViewAppearedFirstTime() {
    }
}
