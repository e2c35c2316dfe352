/*
 * Shows a settings list built from a raw JSON resource and runs the method named by a tapped item.
 * The same activity serves the main settings page and its sub-pages: openStoreSetting and
 * openPushSetting relaunch it with another raw resource and a title, and a title also hides the
 * logout button. Item names resolve by reflection to the public no-argument methods below.
 * Renaming one of those methods, or the matching name in the JSON, breaks that item without any
 * error. The other methods start screens by URL, log out, switch theme or clear caches on a
 * background task.
 */
package com.vellefen.plus.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.utils.ActivityUtil;
import com.vellefen.core.utils.FileUtil;
import com.vellefen.core.utils.JsonUtil;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.base.SwipePlusActivity;
import com.vellefen.plus.data.SearchHistoryDbHelper;
import com.vellefen.plus.data.WPDataCache;
import com.vellefen.plus.dataProvider.UsersProvider;
import com.vellefen.plus.model.SettingGroup;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.service.VellefenPlusMessagePullService;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.theme.ThemeStore;
import com.vellefen.plus.ui.adapter.SettingAdapter;
import com.vellefen.plus.ui.widget.CustomDialog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SettingActivity extends SwipePlusActivity
{

	/**
	 * Intent extra keys: SETTING_JSON_RAW holds a raw resource id (default R.raw.setting) and
	 * SETTING_TITLE holds a page title.
	 */
	public static final String SETTING_JSON_RAW = "setting_json";
	public static final String SETTING_TITLE = "setting_title";

	@InjectView(R.id.setting_list)
	ListView settingList;

	@InjectView(R.id.setting_title)
	TextView setting_title;

	@InjectView(R.id.setting_loginout)
	TextView mLoginOut;

	SettingAdapter mSettingAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ButterKnife.inject(this);
		initView();
		initListener();
	}

	@Override
	public void initView()
	{
		Intent intent = this.getIntent();
		String settingTitle = intent.getStringExtra(SETTING_TITLE);
		// Without this extra, the main settings resource is used.
		int settingId = intent.getIntExtra(SETTING_JSON_RAW, R.raw.setting);

		// A title marks a sub-page, which shows that title and hides the logout button.
		if (!StringUtil.isEmpty(settingTitle))
		{
			setting_title.setText(settingTitle);
			mLoginOut.setVisibility(View.GONE);
		}
		// The resource is read as UTF-8 text and parsed into a list of SettingGroup objects for
		// the adapter.
		String fileContent = FileUtil.readString(getResources().openRawResource(settingId), "UTF-8");
		List<SettingGroup> settingGroupList = JsonUtil.getInstance().fromJson(fileContent
				, new TypeToken<List<SettingGroup>>()
		{
		}.getType());
		mSettingAdapter = new SettingAdapter(this, settingGroupList,
				new SettingAdapter.SettingItemClickListener()
				{
					@Override
					public void onClick(String funcName)
					{
						if (!StringUtil.isEmpty(funcName))
						{
							try
							{
								// getMethod finds only public methods with no parameters, so
								// funcName must match one of those names exactly. A failed lookup,
								// or an exception thrown inside the method, is printed and
								// otherwise ignored.
								Method method = SettingActivity.class.getMethod(funcName);
								method.invoke(SettingActivity.this);
							} catch (NoSuchMethodException e)
							{
								e.printStackTrace();
							} catch (InvocationTargetException e)
							{
								e.printStackTrace();
							} catch (IllegalAccessException e)
							{
								e.printStackTrace();
							}
						}
					}
				});
		settingList.setAdapter(mSettingAdapter);
	}

	@Override
	public void initListener()
	{
		new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SettingActivity.this.finish();
			}
		};
	}

	@OnClick(R.id.setting_loginout)
	public void loginOut()
	{
		new CustomDialog.Builder(this).
				setMessage(WApplication.getContext().getString(R.string.confirm_exit)).
				setNegativeButton(R.string.alert_dialog_cancel, null).
				setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								//准备退出登录
								AccountStore.getInstance().loginOut(SettingActivity.this);
								// After the account is logged out, the login screen is started,
								// the message pull service is stopped, and
								// ActivityUtil.closeAllActivity is called with the login screen's
								// class.
								startActivity(new Intent(SettingActivity.this, BoardLoginActivity.class));
								me.stopService(new Intent(SettingActivity.this.me, VellefenPlusMessagePullService.class));
								ActivityUtil.closeAllActivity(BoardLoginActivity.class);
							}
						}).create().show();
	}


	@OnClick(R.id.title_back)
	public void back()
	{
		onBackPressed();
	}

	@Override
	public void initResourceAndColor()
	{
	}

	public void openFavorImage()
	{
		LogUtil.d("openFavorImage");
		MobclickAgent.onEvent(this, "UMESettingLiked");
		ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getLikePhoto(), TransactionUtil.Transaction.PUSH_IN);
	}

	public void openBlackList()
	{
		// Returns without navigating when there is no user or user id; otherwise it opens the
		// blacklist-type user list for that id.
		WPUser user = AccountStore.getInstance().getCurrentAccount(this).getUser();
		if (user == null || user.getUserId() == null)
			return;
		//4为黑名单
		ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUserListUrl(UsersProvider.USER_TYPE_BLACKLIST, user.getUserId()), TransactionUtil.Transaction.PUSH_IN);
	}

	public void inventWeiboFriends()
	{
		// Without a valid session, the auth screen is opened with request code 10013 instead; the
		// invite list opens only once a session exists.
		if (!SinaAuthManagerActivity.isSessionValid())
		{
			startActivityForResult(new Intent(this, SinaAuthManagerActivity.class), 10013);
		} else
		{
			MobclickAgent.onEvent(this, "UMESettingInvite");
			ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getInviteSinaUserActivity(), TransactionUtil.Transaction.PUSH_IN);
		}
	}


	public void bindShare()
	{
		LogUtil.d("bindShare");
		ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUserBind(),TransactionUtil.Transaction.PUSH_IN);
	}


	public void openStoreSetting()
	{
		LogUtil.d("openStoreSetting");
		// Opens another instance of this activity as a sub-page fed by the store settings
		// resource, with a slide-in transition.
		Intent storeSet = new Intent(SettingActivity.this,
				SettingActivity.class);
		storeSet.putExtra(SETTING_JSON_RAW, R.raw.setting_store);
		storeSet.putExtra(SETTING_TITLE, getString(R.string.store_setting));
		SettingActivity.this.startActivity(storeSet);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	public void openPushSetting()
	{
		MobclickAgent.onEvent(this, "UMESettingPush");
		LogUtil.d("openPushSetting");
		Intent itPush = new Intent(SettingActivity.this, SettingActivity.class);
		itPush.putExtra(SETTING_JSON_RAW, R.raw.setting_push);
		itPush.putExtra(SETTING_TITLE, getString(R.string.push_setting));
		SettingActivity.this.startActivity(itPush);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	public void openAccountManager()
	{
		LogUtil.d("openAccountManager");
	}

	public void openAbout()
	{
		LogUtil.d("openAbout");
		ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getAboutActivityUrl(), TransactionUtil.Transaction.PUSH_IN);
	}

	public void checkVersion()
	{

		Utils.checkNewVersion(this, true);
	}

	public void openFeedback()
	{
		LogUtil.d("openFeedback");
		ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getFeedback(), TransactionUtil.Transaction.PUSH_IN);
	}

	public void cleanCache()
	{
		MobclickAgent.onEvent(this, "UMESettingClearCache");
		new ClearCacheProgressTask().execute();
	}


	public void changeTheme()
	{
		String message;
		// The confirmation message is chosen from whether the default theme is currently active.
		if (ThemeStore.getInstance().isDefaultTheme())
		{
			message = getString(R.string.change_theme_black);
		} else
		{
			message = getString(R.string.change_white_theme);
		}
		new CustomDialog.Builder(this).
				setMessage(message).
				setNegativeButton(R.string.alert_dialog_cancel, null).
				setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								// The current theme is read again at confirm time: 0 is passed
								// when the default theme is active, otherwise 1.
								ThemeStore.getInstance().change2Theme(me, ThemeStore.getInstance().isDefaultTheme() ? 0 : 1);
							}
						}).create().show();
	}

	private class ClearCacheProgressTask extends AsyncTask<Object, Void, Integer>
	{
		private Dialog mProgressDialog;

		@Override
		protected void onPreExecute()
		{
			// Created on the UI thread before the background work starts, and dismissed in
			// onPostExecute.
			mProgressDialog = Utils.createProgressDialog(me, R.string.cleaning);
		}

		@Override
		protected Integer doInBackground(Object... params)
		{
			try
			{
				// Waits 500 ms, then clears the data cache, deletes the "ion" folder under the
				// cache directory and clears search history. Any exception ends the work and
				// returns 0, and success returns 1; onPostExecute does not read the value.
				TimeUnit.MILLISECONDS.sleep(500);
				WPDataCache.getInstance().clearDataCache();
				FileUtil.deleteFile(new File(getCacheDir(), "ion"));
				new SearchHistoryDbHelper(me).clearHistory();
			} catch (Exception e)
			{
				return 0;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			Window window = mProgressDialog.getWindow();
			// Dismisses only while the dialog's window is still attached, so nothing is done if it
			// was already detached.
			if (window != null && window.getDecorView().getParent() != null)
				mProgressDialog.dismiss();
		}
	}

	public void checkUpdate()
	{
		LogUtil.d("checkUpdate");
		ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getSearchUrl());
	}


	@Override
	public void finish()
	{
		// Closes through the base activity's finish overload, passing 0.
		super.finish(0);
	}
}
