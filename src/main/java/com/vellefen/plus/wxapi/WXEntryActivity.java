/*
 * Receives callbacks from the WeChat SDK. When started with the REGISTER extra it registers the
 * app, returns RESULT_OK and closes. Otherwise it passes the launch intent to the SDK, which calls
 * back onReq or onResp. onResp uses the auth state string in the response to tell share results
 * from login results. A successful login code goes to WPWatcherManager, and other outcomes show a
 * toast.
 */
package com.vellefen.plus.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vellefen.core.BaseActivity;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.network.watcher.WPWatcherManager;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	/**
	 * Boolean intent extra. When it is true, onCreate only registers the app with WeChat and
	 * closes, instead of handling a callback.
	 */
	public static final String REGISTER = "REGISTER";
	private static final String TAG = WXEntryActivity.class.getSimpleName();
	private IWXAPI api;

	@Override
	public void initView() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

		if (getIntent().getBooleanExtra(REGISTER, false)) {
			api.registerApp("YOUR_WECHAT_APP_ID");
			setResult(RESULT_OK);
			finish();
		} else {
			api.handleIntent(getIntent(), this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The activity can be reused when WeChat returns again, so storing the new intent makes
		// later getIntent calls see the latest callback.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void initListener() {

	}

	@Override
	public void initResourceAndColor() {

	}

	@Override
	public void onReq(BaseReq baseReq) {
		switch (baseReq.getType()) {
			default:
				break;
		}
	}

	@Override
	public void onResp(BaseResp baseResp) {
		String result = "";
		Bundle bd = new Bundle();
		// The state and token are read from the response's bundle form. A share response carries
		// no auth state, so state comes back null or empty.
		baseResp.toBundle(bd);
		String state = bd.getString("_wxapi_sendauth_resp_state");
		String code = bd.getString("_wxapi_sendauth_resp_token");
		LogUtil.d(state);
		if (TextUtils.isEmpty(state)) {
			// for share
			switch (baseResp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					result = WApplication.getContext().getString(R.string.share_success);
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					result = WApplication.getContext().getString(R.string.share_cancel);
					break;
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					result = WApplication.getContext().getString(R.string.share_fail);
					break;
				default:
					result = WApplication.getContext().getString(R.string.share_fail);
					break;
			}
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			finish();
		} else if (state.startsWith("wechat_auth_")) {
			// for login
			switch (baseResp.errCode) {
				// On success the auth code goes to the watcher manager and result stays empty, so
				// the toast below is skipped.
				case BaseResp.ErrCode.ERR_OK:
					WPWatcherManager.getInstance().notifyWeixinAuth(code);
					finish();
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					result = WApplication.getContext().getString(R.string.auth_cancel);
					break;
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					result = WApplication.getContext().getString(R.string.auth_fail);
					break;
				default:
					result = WApplication.getContext().getString(R.string.auth_fail);
					break;
			}
			// Only the cancel and failure cases set a message. The toast uses the application
			// context because the activity is about to finish.
			if (!TextUtils.isEmpty(result)) {
				Toast.makeText(WApplication.getContext(), result, Toast.LENGTH_LONG).show();
				finish();
			}
		} else {
			// A state without the "wechat_auth_" prefix is not handled, so the activity simply
			// closes.
			finish();
		}
	}
}
