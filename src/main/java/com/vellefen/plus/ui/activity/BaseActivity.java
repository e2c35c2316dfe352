package com.vellefen.plus.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.plus.view.TitleBar;

/**
 * Subclasses are kept on the CommonUtil stack from onCreate until onDestroy, and must implement
 * clear() and initView().
 */
public abstract class BaseActivity extends FragmentActivity {
	public FragmentManager mManager;
	TitleBar mTitleBar;
	String mSinaUserId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before any content view is set, so subclasses
		// should call setContentView only after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		VellefenPlusApplication.setDensity(this);
		mManager = this.getSupportFragmentManager();
		LogUtil.warnLog(this, "onCreate", "--execute:" + this);
		CommonUtil.addStack(this);
		MobclickAgent.setDebugMode(true);
		// 以下两段代码分别用于统计程序异常信息和在线参数的设置
		MobclickAgent.setCatchUncaughtExceptions(true);
	}

	protected void onStart() {
		LogUtil.warnLog(this, "onStart", "--execute:" + this);
		super.onStart();
	}

	protected void onStop() {
		LogUtil.warnLog(this, "onStop", "--execute:" + this);
		super.onStop();
	}

	protected void onResume() {
		LogUtil.warnLog(this, "onResume", "execute onResume" + this);
		super.onResume();
	}

	protected void onPause() {
		LogUtil.warnLog(this, "onResume", "execute onPause" + this);
		super.onPause();
	}

	protected void onDestroy() {
		LogUtil.warnLog(this, "onDestroy", "--execute onDestroy" + this);

		// The activity leaves the stack and runs clear() before super.onDestroy, so clear() still
		// sees the activity undestroyed.
		CommonUtil.removeStack(this);
		clear();
		super.onDestroy();
	}

	abstract void clear();

	protected abstract void initView();

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private CustomOnKeyDown onKeyDown;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With a CustomOnKeyDown set, every key goes to it and super.onKeyDown is skipped, so the
		// default handling of that key does not run here.
		if (onKeyDown != null) {
			onKeyDown.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	public void setOnKeyDown(CustomOnKeyDown onKeyDown) {
		this.onKeyDown = onKeyDown;
	}

	public interface CustomOnKeyDown {
		abstract void onKeyDown(int keyCode, KeyEvent event);
	}
}
