/*
 * Shows a screen where the user links or unlinks third-party sharing accounts, with one TextView
 * row per platform keyed by an integer type code from 2 to 8. onCreateView fills two maps with the
 * same keys, one for row views and one for platform icons, and bindAction reads both to draw each
 * row's icon plus a checkmark when that platform is bound. Tapping a row either offers an unbind
 * dialog, when BindInfoManager holds an unexpired record for that type, or starts that platform's
 * authorization through AccountsManager, a WebViewActivity, or a Twitter request token. Outcomes
 * return through the response wrappers or onActivityResult, which update the stored records and
 * redraw the row.
 */
package com.vellefen.plus.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.AccountsManager;
import com.vellefen.plus.manager.BindInfoManager;
import com.vellefen.plus.model.BindInfo;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.ui.activity.WebViewActivity;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.plus.view.YesOrNoDialog;

import java.util.HashMap;
import java.util.Map;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.RequestToken;

public class ShareSettingFragment extends BaseFragment {
	public final static String TAG = "ShareSettingFragment";

	/**
	 * Maps type code to row view: 2 Sina, 3 QZone, 4 Tencent Weibo, 5 Douban, 6 Renren, 7
	 * Facebook, 8 Twitter. Its keys must match iconMap, because bindAction looks up both with the
	 * same code.
	 */
	Map<Integer, TextView> textViewMap;
	/**
	 * Opens the fragment with an empty argument bundle.
	 */
	public static void show(BaseFragmentActivity activity) {
		Bundle args = new Bundle();
		show(activity, args);
	}

	public static void show(BaseFragmentActivity activity, Bundle args) {
		activity.addFragment(new ShareSettingFragment(), args);
	}
	private View mRootLayout;
	private TextView mSina;
	private TextView mRenren;
	private TextView mQZone;
	private static final String CALLBACK = "auth://tauth.qq.com/";
	private TextView mTencentWeibo;
	private TextView mDouban;
	private TextView mFacaBook;
	private TextView mTwitter;
	/**
	 * Holds the type of the latest unbind request. showBindDialog sets it just before sending the
	 * request, and accountUnBindResponse reads it to know which record and row to clear.
	 */
	int deleteType;
	/**
	 * Bind record taken from AccountsManager in a bind callback, stamped with the current user id
	 * before it is stored.
	 */
	private BindInfo mBindInfo;
	Drawable mSinaIcon;
	Drawable mRenrenIcon;
	Drawable mQzoneIcon;
	Drawable mQQIcon;
	Drawable mDoubanIcon;
	Drawable mFacebookIcon;
	Drawable mTwitterIcon;
	Drawable mSelectIcon;
	/**
	 * Maps type code to the left-hand icon for that row, using the same keys as textViewMap.
	 */
	Map<Integer, Drawable> iconMap;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void onResume(){
		super.onResume();
		
	}

	private String scope = "get_user_info,get_user_profile,add_share";

	@SuppressLint("UseSparseArrays")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		mRootLayout = inflater.inflate(R.layout.share_setting_layout, null);
		mSina = (TextView) mRootLayout.findViewById(R.id.share_setting_sina_txt);
		mRenren = (TextView) mRootLayout.findViewById(R.id.share_setting_renren_txt);
		mQZone = (TextView) mRootLayout.findViewById(R.id.share_setting_qzone_txt);
		mTencentWeibo = (TextView) mRootLayout.findViewById(R.id.share_setting_tencent_weibo_txt);
		mDouban = (TextView) mRootLayout.findViewById(R.id.share_setting_douban_txt);
		mFacaBook = (TextView) mRootLayout.findViewById(R.id.share_setting_facebook_txt);
		mTwitter = (TextView) mRootLayout.findViewById(R.id.share_setting_twitter_txt);
		// The codes used as keys here are the same ones BindInfoManager and the unbind request use
		// for each platform.
		textViewMap = new HashMap<Integer, TextView>();
		textViewMap.put(2, mSina);
		textViewMap.put(3, mQZone);
		textViewMap.put(4, mTencentWeibo);
		textViewMap.put(5, mDouban);
		textViewMap.put(6, mRenren);
		textViewMap.put(7, mFacaBook);
		textViewMap.put(8, mTwitter);

		// initThemeResource must run first. initItemListener calls bindAction, and on the UI
		// thread runOnUiThread runs the update at once, so iconMap and mSelectIcon have to exist
		// already.
		initThemeResource();
		initItemListener();
		return mRootLayout;
	}

	@SuppressLint("UseSparseArrays")
	private void initThemeResource() {
		// Bounds are set on every drawable because setCompoundDrawables, unlike its
		// intrinsic-bounds variant, draws with the bounds already on the drawable. Without them
		// the icon would have zero size.
		mSinaIcon = getResources().getDrawable(R.drawable.icon_sina);
		mSinaIcon.setBounds(0, 0, mSinaIcon.getMinimumWidth(),
				mSinaIcon.getMinimumHeight());
		mRenrenIcon = getResources().getDrawable(R.drawable.icon_renren);
		mRenrenIcon.setBounds(0, 0, mRenrenIcon.getMinimumWidth(),
				mRenrenIcon.getMinimumHeight());
		mQzoneIcon = getResources().getDrawable(R.drawable.icon_qzone);
		mQzoneIcon.setBounds(0, 0, mQzoneIcon.getMinimumWidth(),
				mQzoneIcon.getMinimumHeight());
		// This icon is stored under type 4, the Tencent Weibo row.
		mQQIcon = getResources().getDrawable(R.drawable.icon_qq);
		mQQIcon.setBounds(0, 0, mQQIcon.getMinimumWidth(),
				mQQIcon.getMinimumHeight());
		mDoubanIcon = getResources().getDrawable(R.drawable.icon_douban);
		mDoubanIcon.setBounds(0, 0, mDoubanIcon.getMinimumWidth(),
				mDoubanIcon.getMinimumHeight());
		mFacebookIcon = getResources().getDrawable(R.drawable.icon_facebook);
		mFacebookIcon.setBounds(0, 0, mFacebookIcon.getMinimumWidth(),
				mFacebookIcon.getMinimumHeight());
		mTwitterIcon = getResources().getDrawable(R.drawable.icon_twitter);
		mTwitterIcon.setBounds(0, 0, mTwitterIcon.getMinimumWidth(),
				mTwitterIcon.getMinimumHeight());
		mSelectIcon = getResources().getDrawable(R.drawable.menu_icon_select);
		mSelectIcon.setBounds(0, 0, mSelectIcon.getMinimumWidth(),
				mSelectIcon.getMinimumHeight());

		iconMap = new HashMap<Integer, Drawable>();
		iconMap.put(2, mSinaIcon);
		iconMap.put(3, mQzoneIcon);
		iconMap.put(4, mQQIcon);
		iconMap.put(5, mDoubanIcon);
		iconMap.put(6, mRenrenIcon);
		iconMap.put(7, mFacebookIcon);
		iconMap.put(8, mTwitterIcon);
	}

	/**
	 * For each row, attaches a click listener that carries its type code. It also draws the
	 * checkmark now if an unexpired bind record exists for that type, so the screen opens showing
	 * the stored state.
	 */
	public void initItemListener() {
		for (Map.Entry<Integer, TextView> each : textViewMap.entrySet()) {
			each.getValue().setOnClickListener(new ItemOnclickListener(each.getKey()));
			bindAction(BindInfoManager.getInstance().getUnExpiredBindInfo(each.getKey()) != null, each.getKey());
		}
	}

	/**
	 * Handles the result of binding Renren, type 6.
	 */
	ResponseWrapper accountRenRenBindResponse = new HttpResponseWrapper() {
				@Override
				public void onSuccess(String successJson) {
					// clear() sets mRootLayout to null, so a response that arrives after the
					// fragment is cleared skips the toast and storage.
					if (mRootLayout != null) {
						CommonUtil
								.showToast(
										mActivity,
										mActivity
												.getResources()
												.getString(
														R.string.share_setting_bind_success));
						mBindInfo = AccountsManager.getInstance().renrenBindInfo;
						bindAction(true, 6);
						mBindInfo.setCurrentUserId(StaticCache.currentUserId);
						LogUtil.debugLog(this, "accountRenRenBindResponse",
								"StaticCache.currentUserId=="
										+ StaticCache.currentUserId
										+ "--mBindInfo.setCurrentUserId="
										+ mBindInfo.getCurrentUserId());
						// Removes any stored record of type 6 before inserting the new one, so the
						// old and new records do not both remain.
						BindInfoManager.getInstance().deleteCurrentTypeBindInfo(
								6);
						BindInfoManager.getInstance().insert(mBindInfo);
					}
				}

				@Override
				public void onError(String errorJson) {
					LogUtil.errorLog(ShareSettingFragment.this,
							"accountRenRenBindResponse", "errorJson=="
									+ errorJson);
				}
	};

	/**
	 * Handles the result of binding Facebook, type 7. Unlike the Renren handler, it shows the
	 * success toast before the mRootLayout check.
	 */
	ResponseWrapper accountFaceBookBindResponse = new HttpResponseWrapper() {
		@Override
		public void onSuccess(String successJson) {
			CommonUtil.showToast(mActivity, mActivity.getResources().getString(R.string.share_setting_bind_success));
			if (mRootLayout != null) {
				mBindInfo = AccountsManager.getInstance().facebookBindInfo;
				bindAction(true, 7);
				BindInfoManager.getInstance().deleteCurrentTypeBindInfo(
						7);
				mBindInfo.setCurrentUserId(StaticCache.currentUserId);
				BindInfoManager.getInstance().insert(mBindInfo);
			}

		}

		@Override
		public void onError(String errorJson) {
			LogUtil.errorLog(ShareSettingFragment.this,"accountFaceBookBindResponse", "errorJson=="+ errorJson);
		}
	};
	/**
	 * Handles the server reply to an unbind request for the platform stored in deleteType.
	 */
	public ResponseWrapper accountUnBindResponse = new HttpResponseWrapper() {

		@Override
		public void onSuccess(String successJson) {
			if (mRootLayout != null) {
				LogUtil.errorLog(ShareSettingFragment.this,"accountUnBindResponse","deleteType=="+ deleteType);
				// Removes the local record, so later clicks on this row start binding again
				// instead of offering to unbind.
				BindInfoManager.getInstance().deleteCurrentTypeBindInfo(deleteType);
				// 取消新浪绑定时清空缓存的绑定信息和AccessToken
				if (deleteType == 2) {
					StaticCache.sinaBindInfo = null;
					StaticCache.sinaAccessToken = new Oauth2AccessToken();
				}
				// Redraws the row without the checkmark.
				bindAction(false,deleteType);
				CommonUtil.showToast(
						mActivity,
						VellefenPlusApplication.context.getResources().getString(
								R.string.share_setting_unbind_success));
			}

		}

		@Override
		public void onError(String errorJson) {
			CommonUtil
					.showToast(
							mActivity,
							VellefenPlusApplication.context.getResources()
									.getString(
											R.string.share_setting_unbind_failed));
		}

		@Override
		public void onConnectedError(String exception) {
			// On a connection error the toast joins the unbind-success text and the no-network
			// text with a full-width comma. The local record and the icon are left unchanged.
			CommonUtil
					.showToast(
							mActivity,
							VellefenPlusApplication.context.getResources()
									.getString(
											R.string.share_setting_unbind_success)
									+ "，"
									+ VellefenPlusApplication.context
											.getResources()
											.getString(
													R.string.no_network_connection_toast));
		}
	};
	
	/**
	 * Click handler for one row. type is that row's code from textViewMap and is passed to
	 * showBindDialog.
	 */
	public class ItemOnclickListener implements View.OnClickListener{
		int type;
		public ItemOnclickListener(int type){
			this.type = type;
		}
		@Override
		public void onClick(View v) {
			// Branches on the clicked view id. Each case checks the code fixed for its view, which
			// equals the type taken from textViewMap for that view.
			switch (v.getId()) {
			case R.id.share_setting_sina_txt:
				if (BindInfoManager.getInstance().getUnExpiredBindInfo(
						2) != null) {
					showBindDialog(mActivity.getResources().getString(
							R.string.share_setting_sina), type);
				} else {
					// Sina binding starts from AccountsManager's single sign-on with this
					// fragment; no response wrapper is passed here.
					AccountsManager.getInstance().ssoLogin(
							ShareSettingFragment.this);
				}
				break;
			case R.id.share_setting_renren_txt:
				if (BindInfoManager.getInstance().getUnExpiredBindInfo(
						6) != null) {
					showBindDialog(mActivity.getResources().getString(
							R.string.share_setting_renren), type);
				} else {
					AccountsManager.getInstance().registRenren(
							StaticCache.account, mActivity,
							accountRenRenBindResponse);
				}
				break;
			case R.id.share_setting_qzone_txt:
				if (BindInfoManager.getInstance().getUnExpiredBindInfo(
						3) != null) {
					showBindDialog(mActivity.getResources().getString(
							R.string.share_setting_qzone), type);
				} else {
					// Builds the QZone authorize URL and opens it in a WebViewActivity. The 3
					// passed is this row's type code, and onActivityResult treats its requestCode
					// as such a code.
					String qzoneAuthUrl = HttpVellefenPlusService
							.getInstance()
							.qzoneAuthorize(
									"token",
									"YOUR_QZONE_APP_ID",
									"http://qzs.qq.com/open/mobile/login/proxy.html",
									"", "", "mobile");
					WebViewActivity.show(ShareSettingFragment.this,
							qzoneAuthUrl, 3);
				}
				break;
			case R.id.share_setting_tencent_weibo_txt:
				if (BindInfoManager.getInstance().getUnExpiredBindInfo(
						4) != null) {
					showBindDialog(mActivity.getResources().getString(
							R.string.share_setting_tencent_weibo), type);
				} else {
					// Same web flow for Tencent Weibo, tagged with type 4.
					String tencentWeiboAuthUrl = HttpVellefenPlusService
							.getInstance().tencentWeiBoAuth("token",
									"YOUR_TENCENT_WEIBO_APP_ID", "http://app.example", "",
									"", "");
					WebViewActivity.show(ShareSettingFragment.this,
							tencentWeiboAuthUrl, 4);
				}
				break;
			case R.id.share_setting_douban_txt:
				if (BindInfoManager.getInstance().getUnExpiredBindInfo(
						5) != null) {
					showBindDialog(mActivity.getResources().getString(
							R.string.share_setting_douban), type);
				} else {
					// Douban's URL comes ready-made from doubanAuth, tagged with type 5.
					String doubanAuthUrl = HttpVellefenPlusService.getInstance()
							.doubanAuth();
					WebViewActivity.show(ShareSettingFragment.this,
							doubanAuthUrl, 5);

				}
				break;
			case R.id.share_setting_facebook_txt:
				if (BindInfoManager.getInstance().getUnExpiredBindInfo(7) != null) {
					showBindDialog(mActivity.getResources().getString(R.string.share_setting_facebook), type);
				} else {
					AccountsManager.getInstance().registFacebook(
							StaticCache.account, mActivity,
							accountFaceBookBindResponse);
				}
				break;
			case R.id.share_setting_twitter_txt:
				if (BindInfoManager.getInstance().getUnExpiredBindInfo(8) != null) {
					showBindDialog(mActivity.getResources().getString(R.string.share_setting_twitter), type);
				} else {
					final Twitter twitter = CommonUtil.getTwitter();
					// 获取RequestToken需要网络请求,放到子线程中执行
					new Thread(new Runnable() {
						public void run() {
							try {
								final RequestToken requestToken = twitter
										.getOAuthRequestToken();
								// Moves back to the UI thread to start the web activity. The
								// request token and its secret are passed along with type 8.
								mActivity
										.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												WebViewActivity
														.show(ShareSettingFragment.this,
																requestToken
																		.getAuthenticationURL(),
																8,
																requestToken
																		.getToken(),
																requestToken
																		.getTokenSecret());
											}
										});
							} catch (TwitterException e) {
								e.printStackTrace();
								CommonUtil.showToast(mActivity,
										VellefenPlusApplication.context
												.getString(R.string.no_network_connection_toast));
							}
						}
					}).start();
				}
				break;

			default:
				break;
			}
		}
		
	}

	/**
	 * Asks whether to unbind the named platform. Only a Yes answer sends the unbind request; both
	 * answers close the dialog.
	 */
	public void showBindDialog(String content,final int openPlatformType) {
		String desc = getResources().getString(
				R.string.do_you_want_unbind_start)
				+ content
				+ getResources().getString(R.string.do_you_want_unbind_end);
		final YesOrNoDialog dialog = new YesOrNoDialog(mActivity, mInflater,
				getResources().getString(R.string.share_setting_unbind), desc,
				getResources().getString(R.string.yes), getResources()
						.getString(R.string.no), 140);
		dialog.setYesOrNoListener(new YesOrNoDialog.YesOrNoListener() {
			@Override
			public void onYesListener() {
				// deleteType is set before the request so the response handler clears the right
				// record and row.
				deleteType = openPlatformType;
				HttpVellefenPlusService.getInstance().accountUnbind(
						StaticCache.currentUserId, openPlatformType,
						accountUnBindResponse);
				dialog.cancel();
			}

			@Override
			public void onNoListener() {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * A RESULT_OK marks the row of requestCode as bound and shows the success toast. requestCode
	 * must be one of the map keys from 2 to 8, because bindAction uses it directly. Any other
	 * result leaves the row unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.debugLog(this, "onActivityResult",
				"--bind third platform resultCode"+resultCode+"--requestCode=="+requestCode);
		if (resultCode == Activity.RESULT_OK) {
			bindAction(true, requestCode);
			CommonUtil
					.showToast(
							mActivity,
							VellefenPlusApplication.context
									.getResources()
									.getString(
											R.string.share_setting_bind_success));
			LogUtil.debugLog(this, "onActivityResult", "--bind third platform requestCode"+requestCode);

		} 
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Redraws one row with its platform icon on the left, adding the select icon on the right when
	 * bound. The work is posted with runOnUiThread so that response callbacks and background
	 * threads can call it too.
	 */
	public void bindAction(final boolean isBind, final int type) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isBind) {
					textViewMap.get(type).setCompoundDrawables(iconMap.get(type), null, mSelectIcon, null);
				} else {
					textViewMap.get(type).setCompoundDrawables(iconMap.get(type), null, null, null);
				}
			}
		});
	}

	@Override
	protected void initArgs(Bundle bundle) {

	}

	@Override
	public void initTitleBar() {
		// Requires the host activity to be a SecondActivity, since the title view and the
		// right-side layout are reached through that class.
		SecondActivity mActivity = (SecondActivity) this.mActivity;
		TextView title = (TextView) mActivity
				.findViewById(R.id.second_titlebar_title);
		title.setText(getResources().getString(R.string.profile_bind));
		// Empties the title bar's right-side area, so this screen shows no extra actions there.
		mActivity.mSecondIndexRightLayout.removeAllViews();
	};

	public void onPause() {
		super.onPause();
	};

	/**
	 * Drops the view, record and drawable references and empties both maps. The response wrappers
	 * check mRootLayout, so replies that arrive after this point skip their UI and storage work.
	 */
	public void clear(){
		super.clear();
		mRootLayout = null;
		mBindInfo = null;
		mSinaIcon = null;
		mRenrenIcon = null;
		mQzoneIcon = null;
		mQQIcon = null;
		mDoubanIcon = null;
		mFacebookIcon = null;
		mTwitterIcon = null;
		mSelectIcon = null;
		textViewMap.clear();
		textViewMap = null;
		iconMap.clear();
		iconMap = null;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
