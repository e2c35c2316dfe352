package com.vellefen.plus.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.vellefen.core.utils.JsonUtil;
import com.vellefen.plus.IMessagePullCallback;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.NotifyMessageInfo;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.preferences.PreferencesGlobal;
import com.vellefen.plus.preferences.WLPreferences;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.NotifyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pulls the signed-in user's unread counts (user/actionnotify/unread_num) every PULL_PERIOD while
 * it runs and hands them to NotifyManager, which shows them on the message tabs; registers the
 * Umeng push token for the user. SplashActivity starts it; SettingActivity stops it at logout.
 */
public class VellefenPlusMessagePullService extends Service {

    /** 消息拉取周期 */
    public static final int PULL_PERIOD = 30 * 1000;

    private final Handler mHandler = new Handler();

    /**
     * Gets each pulled answer: the counts, parsed, go to NotifyManager.
     */
    private final IMessagePullCallback mCallback = new IMessagePullCallback.Stub() {
        @Override
        public void doPullSuccess(String content) {
            NotifyManager.getInstance().setNotifies(parseUnreadCount(content));
        }
    };

    private final Runnable mPullTask = new Runnable() {
        @Override
        public void run() {
            // Pulls only while somebody is signed in; the next pull is planned either way.
            if (AccountStore.getInstance().getCurrentAccount(VellefenPlusMessagePullService.this) != null) {
                VellefenPlusApi.getUnreadMessage(AccountStore.getCurUid(VellefenPlusMessagePullService.this), new RequestListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            mCallback.doPullSuccess(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
            }
            mHandler.postDelayed(this, PULL_PERIOD);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler.post(mPullTask);
        // The push token Umeng gives this device is kept and registered for the signed-in user.
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String pushToken) {
                WLPreferences.getInstance().mGlobal.setStringValue(PreferencesGlobal.KEY_DEVICE_TOKEN, pushToken);
                if (AccountStore.getInstance().getCurrentAccount(VellefenPlusMessagePullService.this) != null) {
                    VellefenPlusApi.umengPushRegister(phoneDeviceId(), "android", pushToken, WApplication.getVersionName(), 0, new RequestListener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
                }
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });
    }

    /**
     * The device id as registerClientId sends it: a fixed value when the platform gives none.
     */
    private String phoneDeviceId() {
        String deviceId = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
        return deviceId == null ? "123456789" : deviceId;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mPullTask);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The answer is a list of {"type", "count", "user_id"}, one per category (per sender for
     * direct messages); they are summed per category as Utils.parseUnreadCount does.
     */
    static ArrayList<NotifyMessageInfo> parseUnreadCount(String content) {
        ArrayList<NotifyMessageInfo> infos = new ArrayList<NotifyMessageInfo>();
        List<LinkedTreeMap<String, String>> counts = (List<LinkedTreeMap<String, String>>) JsonUtil.getInstance()
                .fromJson(content, new TypeToken<List<LinkedTreeMap<String, String>>>() {
                }.getType());
        if (counts != null) {
            for (LinkedTreeMap<String, String> count : counts) {
                Utils.parseUnreadCount(infos, count);
            }
        }
        return infos;
    }
}
