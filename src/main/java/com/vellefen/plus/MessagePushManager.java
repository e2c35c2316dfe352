/*
 * Singleton that polls the server on a java.util.Timer for notification counts.
 * initMessagePullTask cancels any running timer and schedules a task that runs at once and then
 * every period ms. Each run resolves a user id, marks that stored account as logged in, loads it
 * into StaticCache and requests notifyCounter with notifyCounterResponse. That response forwards
 * JSON to the listener, and when the screen status is 1 it chains a friend-feed count request
 * whose result reaches the listener as "##" plus the count. A listener must be set before
 * responses arrive.
 */
package com.vellefen.plus;

import android.text.TextUtils;

import com.vellefen.plus.manager.AccountsManager;
import com.vellefen.plus.model.Accounts;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.net.ThirdHttpResponseWrapper;
import com.vellefen.plus.util.LogUtil;

import java.sql.Connection;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagePushManager {

	/** 消息拉取周期 */
	public static final int MESSAGE_PULL_PERIOD = 30 * 1000;
	
	/** 后台消息拉取周期 */
	public static final int BACK_MESSAGE_PULL_PERIOD = 30 * 1000;

	/** 和服务器连接状态 */
	public boolean isConnected() {
		// Returns false in every case.
		return false;
	}

	public MessagePushListener getListener() {
		return mListener;
	}

	public void setListener(MessagePushListener listener) {
		mListener = listener;
	}

	MessagePushListener mListener;

	/**
	 * Created eagerly, and the private constructor leaves this as the only instance.
	 */
	public static MessagePushManager instance = new MessagePushManager();

	Connection mConn;

	int mScreenStatus;
	
	int period;

	Timer mTimer;

	TimerTask mMessagePullTask;

	private MessagePushManager() {

	}

	public static MessagePushManager getInstance() {
		return instance;
	}

	/**
	 * Does nothing with the user id.
	 */
	public void send(String userId) {

	}

	final ResponseWrapper friendsFeedCountResponse = new HttpResponseWrapper() {

		@Override
		public void onSuccess(String jsonCount) {
			try {
				JSONObject jsonObj = new JSONObject(jsonCount);
				JSONObject json = jsonObj.optJSONObject("response");
				// A missing "response" object counts as 0, so nothing is sent. For example, count
				// 3 with screen status 1 sends "##3" to the listener.
				int friendsFeedCount = json == null ? 0 : json.optInt("count");
				if (friendsFeedCount > 0 && mScreenStatus == 1) {
					mListener.getPushMessage("##" + friendsFeedCount,
							mScreenStatus);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String errorJson) {

		}

	};

	final ResponseWrapper notifyCounterResponse = new ThirdHttpResponseWrapper() {

		@Override
		public void onSuccess(String jsonCount) {

		}

		@Override
		public void onError(String errorJson) {

		}

		@Override
		public void onConnectedError(String errorJson) {

		}

		@Override
		public void response(String json) {
			// A plain substring test on the raw text; the JSON is not parsed here.
			if (json.indexOf("type") > -1) {
				mListener.getPushMessage(json, mScreenStatus);
			}
			if (mScreenStatus == 1) {
				HttpVellefenPlusService.getInstance().notifyFriendNotifyCount(
						StaticCache.currentUserId, true,
						friendsFeedCountResponse);
			}
		}

	};

	public void initMessagePullTask(final int screenStatus, final String userId) {
		// A shared field that the callbacks read when a response arrives, so a later call changes
		// what responses from earlier polls see.
		this.mScreenStatus = screenStatus;
		LogUtil.warnLog(this, "initMessagePullTask",
				"initMessagePullTask execute,screenStatus==" + mScreenStatus
						+ "--userId==" + userId);
		// Cancelling first ensures that only one timer is polling after repeated calls.
		cancleMessagePullTask();
		mTimer = new Timer();
		mMessagePullTask = new TimerTask() {
			@Override
			public void run() {
				LogUtil.warnLog(this, "initMessagePullTask",
						"run execute,screenStatus==" + mScreenStatus
								+ "--userId==" + userId);
				String loginUserId = null;
				// A null or empty argument falls back to the last logged-in user.
				if (TextUtils.isEmpty(userId)) {
					loginUserId = AccountsManager.getInstance()
							.getLastLoginUserId();
					LogUtil.warnLog(this, "initMessagePullTask",
							"initMessagePullTask --loginUserId==" + loginUserId);
				} else {
					loginUserId = userId;
				}

				if (!TextUtils.isEmpty(loginUserId)) {
					Accounts account = (Accounts) AccountsManager.getInstance()
							.queryByFieldFirst("userId", loginUserId);
					if (account != null) {
						account.setLoginStatus(1);
						account.setLastLoginTime(new Date());
						StaticCache.initAccount(account);
						HttpVellefenPlusService.getInstance().notifyCounter(
								loginUserId, notifyCounterResponse);
					} else {
						LogUtil.errorLog(this, "", "not invoke notify count");
					}
				}
			}
		};
		// Statuses 0 and 3 take the background period, and all others take the foreground one;
		// both are 30 000 ms at present.
		switch (mScreenStatus) {
		case 0:
		case 3:
			period = BACK_MESSAGE_PULL_PERIOD;			
			break;
		case 1:
			period = MESSAGE_PULL_PERIOD; 
			break;
		case 2:
			period = MESSAGE_PULL_PERIOD;			
			break;
		default:
			period = MESSAGE_PULL_PERIOD;
		}	
		// Zero delay means the first poll runs at once; Timer.schedule then repeats it with a
		// fixed delay.
		mTimer.schedule(mMessagePullTask, 0, period);
	}

	public void cancleMessagePullTask() {
		if (mTimer != null) {
			mTimer.cancel();
			LogUtil.debugLog(this, "cancleMessagePullTask",
					"timer is cancleed==" + mTimer);
			// Nulling the field makes repeated cancels harmless.
			mTimer = null;
		}
	}

	public interface MessagePushListener {

		/**
		 * message is either raw notify-counter JSON or "##" followed by the friend-feed count.
		 */
		public void getPushMessage(String message, int screenStatus);

	}
}
