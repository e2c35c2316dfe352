/*
 * Maintains the current user's Setting row in the local database and keeps it in step with the
 * server. Defaults are built from the server's privacy config, fetched through UserManager. The
 * stored privacy flags can be sent back as "1"/"0" strings, while push-notification and
 * version-check requests go straight to HttpVellefenPlusService. Rows are keyed by currentUserId,
 * so StaticCache must hold the right user before any call.
 */
package com.vellefen.plus.manager;

import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.model.Setting;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.VellefenPlusApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingManager extends DBManagerImpl {

	private static SettingManager instance = new SettingManager(Setting.class);

	private SettingManager(Class<Setting> clazz) {
		super(clazz);
	}

	public static SettingManager getInstance() {
		if (instance == null) {
			instance = new SettingManager(Setting.class);
		}
		return instance;
	}

	/**
	 * 获取当前设置项
	 * 
	 * @return
	 */
	public Setting getCurrentSetting() {
		// Looks up by currentUserId alone, so one Setting row per user is expected, and the first
		// match is returned.
		Setting setting = (Setting) this.queryByFieldFirst("currentUserId",
				StaticCache.currentUserId);
		return setting;
	}

	/**
	 * 根据服务器的隐私配置设置默认的设置项
	 */
	public void setSettingDefault() {
		// All work happens in the callback: nothing is written until the config request succeeds,
		// and an error leaves the stored setting unchanged.
		UserManager.getInstance().getUserPrivateConfig(
				new HttpResponseWrapper() {
					@Override
					public void onSuccess(String json) {
						try {
							Setting s = new Setting();
							s.setCurrentUserId(StaticCache.currentUserId);

							JSONObject jsonObject = new JSONObject(json)
									.optJSONObject("response");
							// dm_config
							int dm_config = jsonObject.optInt("dm_config");
							// Only a value of exactly 1 turns a flag on. A 0, any other number, or
							// a missing key (optInt gives 0) turns it off; the same rule applies
							// to the two flags below.
							if (dm_config == 1)
								s.setReceiveAllDM(true);
							else
								s.setReceiveAllDM(false);

							// comment_config
							int comment_config = jsonObject
									.optInt("comment_config");
							if (comment_config == 1)
								s.setOnlyFriendsComment(true);
							else
								s.setOnlyFriendsComment(false);

							// share_config
							int share_config = jsonObject
									.optInt("share_config");
							if (share_config == 1)
								s.setShareWeiboShowName(true);
							else
								s.setShareWeiboShowName(false);

							// the rest
							s.setSaveOriginal(false);
							// These fields are not read from the server and always get these fixed
							// values; the notify levels are set to 2, 2 and 1.
							s.setSaveFilter(true);
							s.setSavingFlow(true);
							s.setLikeNotify(2);
							s.setCommentNotify(2);
							s.setFollowNotify(1);

							SettingManager.this.insertOrUpdate(s);

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onError(String error) {

					}
				});
	}

	/*
	 * 获取到用户的设置信息
	 */
	public void getUserSettingInformation(ResponseWrapper response) {
		UserManager.getInstance().getUserPrivateConfig(response);
	}

	public void uploadPrivacyInformation() {
		Setting currentSetting = (Setting) this.queryByFieldFirst("currentUserId",
				StaticCache.currentUserId);
		// With no stored row for the current user, nothing is sent.
		if (currentSetting != null) {
			// Booleans are encoded as "1"/"0", the same mapping setSettingDefault reads back, so a
			// later fetch reproduces the stored flags.
			String messageConfig = "";
			if (currentSetting.isReceiveAllDM()) {
				messageConfig = "1";
			} else {
				messageConfig = "0";
			}
			String commentConfig = "";
			if (currentSetting.isOnlyFriendsComment()) {
				commentConfig = "1";
			} else {
				commentConfig = "0";
			}
			String shareConfig = currentSetting.isShareWeiboShowName() ? "1"
					: "0";
			UserManager.getInstance().setUserPrivateConfig(
					StaticCache.currentUserId, messageConfig,
					commentConfig, shareConfig, new HttpResponseWrapper() {
						@Override
						public void onSuccess(String json) {

						}

						@Override
						public void onError(String error) {

						}
					});
		}

	}

	/*
	 * 获取到用户消息推送相关信息
	 */
	public void getPushConfig(ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().pushConfigGet(
				StaticCache.currentUserId, response);
	}

	/*
	 * 用户更新消息推送配置
	 */
	public void updataPushConfig(Setting currentSetting,
			ResponseWrapper response) {
		// The user id comes from the passed Setting rather than StaticCache, so the request
		// targets whichever user that object holds.
		HttpVellefenPlusService.getInstance().pushConfigUpdate(
				currentSetting.getCurrentUserId(),
				currentSetting.getLikeNotify(),
				currentSetting.getCommentNotify(),
				currentSetting.getFollowNotify(), response);
	}

	/**
	 * 检查版本更新.
	 * 
	 */

	public void checkVersionUpdate(ResponseWrapper response) {
		// Sends the version string from the app's string resources, so
		// VellefenPlusApplication.context must be set before calling.
		HttpVellefenPlusService.getInstance().checkVersionUpdate(
				VellefenPlusApplication.context.getResources().getString(
						R.string.app_version), response);
	}
}
