/*
 * Provides app-level UI actions: restarting on the main screen after a theme change, showing
 * toasts from any thread through the top activity, clearing activities and opening the store
 * listing. Every notice toast overload leads to showNoticeToast(String, int), which drops empty
 * text or text containing Constant.ERROR_NO_DATA and localizes the rest through ResUtil. The
 * instance is created eagerly and holds no state besides the public static fields.
 */
package com.vellefen.plus.system;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.key.Constant;
import com.vellefen.core.utils.ActivityUtil;
import com.vellefen.core.utils.ResUtil;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.dataProvider.TimeLineProvider;
import com.vellefen.plus.ui.activity.MainActivity;

/**
 * Used to operate UI elements.
 */
public class UIManager {

    private static UIManager ourInstance = new UIManager();

    public static UIManager getInstance() {
        return ourInstance;
    }

    private UIManager() {
    }

    public static TimeLineProvider mTimeLineProvider;

    public static String mPhotoFilePath;
    public static final int TYPE_TOAST_EMPTY = 0;
    public static final int TYPE_TOAST_API = 1;

    /**
     * Order matters: the drawables are reset before the screens close so the new MainActivity uses
     * the new theme. The start comes from the application context, which needs
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public void changeTheme() {
        StaticCache.resetStatic();
        ActivityUtil.closeAllActivity();
        Intent mIntent = new Intent(WApplication.getContext(), MainActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        WApplication.getContext().startActivity(mIntent);
    }

    public void showNoticeToast(int strId, int noticeType) {
        showNoticeToast(WApplication.getAppResources().getString(strId), noticeType);
    }

    public void showNoticeToast(String noticeStr) {
        showNoticeToast(noticeStr, TYPE_TOAST_EMPTY);
    }

    public void showNoticeToast(final String noticeStr, int noticeType) {

        if (StringUtil.isEmpty(noticeStr) || noticeStr.contains(Constant.ERROR_NO_DATA)) {
            return;
        }
        // Needs a top activity to exist. Posting to its UI thread lets background callbacks, such
        // as the update check, show a toast, while the toast itself uses the application context.
        ActivityUtil.getTopActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WApplication.getContext(), ResUtil.localizedString(noticeStr, WApplication.getContext()), Toast.LENGTH_LONG).show();
            }
        });

    }


    /**
     * 展示当前的Activity的Toast 生命周期有关
     */
    @Deprecated
    public void Toast(final String content) {
        ActivityUtil.getTopActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ActivityUtil.getTopActivity(), content, Toast.LENGTH_LONG).show();
            }
        });

    }


    public void openActivityWithUrl(String url) {
    }

    public void clearActivity() {
        ActivityUtil.closeAllActivity(MainActivity.class);
    }

    public void gotoScore() {
        // A market: URI opens the store listing for this package. Without an app that handles it,
        // ActivityNotFoundException leads to a "no store" toast.
        String mAddress = "market://details?id=" + "com.vellefen.plus";
        try {
            Intent marketIntent = new Intent("android.intent.action.VIEW");
            marketIntent.setData(Uri.parse(mAddress));
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityUtil.getTopActivity().startActivity(marketIntent);

        } catch (ActivityNotFoundException e) {
            UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.no_store_found), UIManager.TYPE_TOAST_EMPTY);
        }

    }

}
