package com.vellefen.plus.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.RemoteViews;

import com.vellefen.plus.MessagePushManager;
import com.vellefen.plus.R;
import com.vellefen.plus.manager.DirectMessageManager;
import com.vellefen.plus.manager.MessageManager;
import com.vellefen.plus.manager.PushMessageManager;
import com.vellefen.plus.manager.SettingManager;
import com.vellefen.plus.model.PushMessage;
import com.vellefen.plus.model.Setting;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.LogUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that keeps the push pull task running and turns each pushed message into a broadcast, a
 * status-bar notification, or both.
 */
public class MessagePushService extends Service {
	RemoteServiceBinder mBinder = new RemoteServiceBinder();
	NotificationManager mNotificationManager;
	public static final String XMPP_LOGIN_USER_ID = "userId";
	public static final String XMPP_LOGIN_PASSWORD = "password";
	String mUserId;
	String mPassword;
	Set<String> dmToUserIdSet;

	@Override
	public void onCreate() {
		LogUtil.warnLog(this, "onCreate", "onCreate remote:execute");
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.warnLog(this, "onStartCommand", "onStartCommand remote:execute");
		LogUtil.warnLog(this, "onStartCommand", "mConnectionType=="
				+ VellefenPlusApplication.mConnectionType);
		// After a START_STICKY restart the intent is null, so the user id and password from the
		// previous start are kept.
		if (intent != null) {
			mUserId = intent.getStringExtra(XMPP_LOGIN_USER_ID);
			mPassword = intent.getStringExtra(XMPP_LOGIN_PASSWORD);
		}
		initConnection();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.warnLog(this, "onBind", " onBind remote:execute");
		return mBinder.asBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUtil.warnLog(this, "onUnind", "onUnbind remote:execute");
		try {
			mBinder.disConnect();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return super.onUnbind(intent);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		LogUtil.warnLog(this, "onTaskRemoved",
				"onTaskRemoved remote:execute");
		mBinder.cancelTask();
		super.onDestroy();
	}
	
	@Override
	public void onDestroy() {
		LogUtil.warnLog(this, "onDestroy", "onDestroy remote:execute");
		mBinder.cancelTask();
		super.onDestroy();
	}

	/**
	 * 初始化推送连接
	 */
	public void initConnection() {
		try {
			mBinder.startTask(1, mUserId);
			MessagePushManager.getInstance().setListener(
					new MessagePushManager.MessagePushListener() {

						@Override
						public void getPushMessage(String message,
								int screenStatus) {
							LogUtil.warnLog(this, "initConnection",
									"--screenStatus==" + screenStatus
											+ "--message==" + message);
							// 以##开头的消息直接广播
							if (message.startsWith("##")) {
								sendBroadcast(message, true);
								return;
							}
							// A fresh set on every message; savePushMessage fills it with user
							// ids, and resetMessage iterates it, so it must be assigned before
							// resetMessage runs.
							dmToUserIdSet = new HashSet<String>();
							List<PushMessage> notificationList = PushMessageManager
									.getInstance().savePushMessage(message,
											dmToUserIdSet);
							// 重設消息數量
							resetMessage();
							if (notificationList == null
									|| notificationList.size() <= 0) {
								return;
							}
							// 清空消息数量
							resetMessage();
							// 根据屏幕状态发送广播或通知提醒
							switch (screenStatus) {
							case 1:
								sendBroadcast(message, true);
								break;
							case 2:
								sendBroadcast(message, false);
								sendNotificationByTwoType(notificationList);
								break;

							case 3:
								sendNotificationByTwoType(notificationList);
								break;

							default:
								break;
							}
						}
					});
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 發送廣播通知信息推送
	 */
	public void sendBroadcast(String message, boolean isActive) {
		LogUtil.warnLog(this, "sendBroadcast", "--broadcost message=="
				+ message);
		Intent i = new Intent("message.push.receiver.action");
		// Limits delivery to receivers in this app's own package.
		i.setPackage(getPackageName());
		i.putExtra("message_push", message);
		i.putExtra("IS_ACTIVE",
				isActive);
		sendBroadcast(i);
	}

	/**
	 * 顯示一般的文字信息
	 */
	public void sendNotificationByTwoType(List<PushMessage> notificationList) {
		if (notificationList == null || notificationList.size() <= 0) {
			return;
		}
		int size = notificationList.size();
		StringBuffer content = new StringBuffer();
		StringBuffer bigContent = new StringBuffer();
		// Full-width comma before Jelly Bean; newline from Jelly Bean on, where the expanded view
		// can show several lines.
		String splitStr = "，";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			splitStr = "\n";
		}
		Setting setting = SettingManager.getInstance().getCurrentSetting();
		PushMessage each = null;
		boolean isAdd = true;
		for (int i = 0; i < size; i++) {
			each = notificationList.get(i);
			// Drops types whose setting is 0. Type 6 follows the comment setting, like type 5.
			if ((each.getType() == 2 && setting
					.getLikeNotify() == 0)
					|| (each.getType() == 1 && setting
							.getFollowNotify() == 0)
					|| (each.getType() == 5 && setting
							.getCommentNotify() == 0)
					|| (each.getType() == 6 && setting
							.getCommentNotify() == 0)) {
				continue;
			}
			LogUtil.warnLog(this, "sendNotificationByTwoType",
					"--notification type==" + each.getType() + "--count=="
							+ each.getCount());
			String title = buildMessageTitle(each.getType(), each.getCount());
			// content takes only the title at index 0, then "..." once. For titles A, B, C the
			// result is "A..." and bigContent is "A\nB\nC". If index 0 is filtered out or is type
			// 9, content stays empty.
			if (each.getType() != 9) {
				if (i > 0) {
					if (isAdd) {
						isAdd = false;
						if (content.toString().length() > 0) {
							content.append("...");
						}
					}
				} else {
					content.append(title);
				}
				bigContent.append(title);
				// The separator is left off only after the last index, so a trailing separator
				// remains when the last entry is filtered out or is type 9.
				if (i != size - 1) {
					bigContent.append(splitStr);
				}

			}
			// 私信单独显示
			if (each.getType() == 9) {
				Notification notification = buildNotification(each.getType(),
						each.getCount(), title, title, title);
				mNotificationManager
						.notify(9,
								notification);
			} else {
				Notification notification = buildNotification(each.getType(),
						each.getCount(), title, content.toString(),
						bigContent.toString());
				mNotificationManager.notify(
						1, notification);
			}
		}
	}

	@SuppressLint("NewApi")
	public Notification buildNotification(int type, int count, String title,
			String content, String bigContent) {
		Notification notification = new Notification(R.drawable.icon, title,
				System.currentTimeMillis());
		String appName = VellefenPlusApplication.context.getResources()
				.getString(R.string.app_name);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Follow notifications (type 1) are posted without sound.
		if (type != 1) {
			notification.defaults = Notification.DEFAULT_SOUND;
		}
		notification.number = count;
		Intent intent = new Intent(
				"weicoplus_message_push_notification_action");
		intent.setPackage(getPackageName());
		intent.putExtra("user_id", mUserId);
		intent.putExtra("is_notification",
				true);
		// Request code 0 gives the same PendingIntent every time; its extras are replaced with the
		// current ones.
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Every platform gets the content view; only Jelly Bean and later have the big one.
		RemoteViews contentView = new RemoteViews(
				VellefenPlusApplication.context.getPackageName(),
				R.layout.notification_content_view);
		contentView.setTextViewText(
				R.id.notification_content_view_content,
				content.toString());
		notification.contentView = contentView;
		notification.contentIntent = pi;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			RemoteViews bigContentView = new RemoteViews(
					VellefenPlusApplication.context.getPackageName(),
					R.layout.notification_content_view);
			bigContentView.setTextViewText(
					R.id.notification_content_view_content,
					bigContent.toString());
			notification.bigContentView = bigContentView;
		}
		return notification;
	}

	/**
	 * Builds "<count><label>", e.g. type 5, count 3 gives "3条新评论". Types without a case, including
	 * 6, give an empty string.
	 */
	public String buildMessageTitle(int type, int count) {
		StringBuffer title = new StringBuffer();
		switch (type) {
		case 1:
			title.append(count).append("个新关注");
			break;
		case 2:
			title.append(count).append("个人赞了照片");
			break;
		case 3:
			title.append(count).append("张照片中@你");
			break;
		case 4:
			title.append(count).append("张照片被推荐到热门");
			break;
		case 5:
			title.append(count).append("条新评论");
			break;
		case 9:
			title.append(count).append("条新私信");
			break;
		case 13:
			title.append(count).append("条评论中@你");
			break;
		case 18:
			title.append(count).append("张照片被推荐到话题热门");
			break;
		case 20:
			title.append(count).append("个人参与了话题");
			break;

		default:
			break;
		}
		return title.toString();
	}

	/**
	 * True if any element of the JSON array passes the settings filter. Malformed JSON stops
	 * parsing, and the result so far is returned.
	 */
	public boolean isNotify(String message) {
		boolean result = false;
		Setting setting = SettingManager.getInstance().getCurrentSetting();
		try {
			JSONArray typeArr = new JSONArray(message);
			JSONObject each;
			int type;
			int count;
			for (int i = 0; i < typeArr.length(); i++) {
				each = typeArr.getJSONObject(i);
				type = each.optInt("type");
				count = each.optInt("count");
				count = Math.max(count, 1);
				String userId = each.optString("user_id");
				if ((type != 2 || setting
						.getLikeNotify() != 0)
						&& (type != 1 || setting
								.getFollowNotify() != 0)
						&& (type != 5 || setting
								.getCommentNotify() != 0)
						&& (type != 6 || setting
								.getCommentNotify() != 0)) {
					result = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void processMessageType() {
	}

	/**
	 * 清除所有的消息数量
	 */
	public void resetMessage()
	{
		// Resets the overall count, then the private-message count for each user id collected from
		// the last saved message.
		MessageManager messageManager = MessageManager.getInstance();
		messageManager.resetMessageCount(0, resetMessageCountResponse);
		Iterator<String> iterator = dmToUserIdSet.iterator();
		while(iterator.hasNext())
		{
			DirectMessageManager.getInstance().resetDirectMessageCount(iterator.next(), resetMessageCountResponse);
		}
		 
	}

	/**
	 * One callback shared by every reset request; the first success clears the whole user id set.
	 */
	ResponseWrapper resetMessageCountResponse = new HttpResponseWrapper()
	{
		@Override
		public void onSuccess(String successJson)
		{
			if(dmToUserIdSet != null)
			{
				dmToUserIdSet.clear();
			}
		}

		@Override
		public void onError(String errorJson)
		{
			
		}
	};
}
