/*
 * Schedule task that asks the user to rate the app once per app version. Its state is a preference
 * string "version;flag", where the flag records whether the dialog has been shown. isExecute
 * resets that state when the version changes. runInUI shows the dialog on the top activity and
 * sets the flag, or rolls the state back when no activity is open.
 */
package com.vellefen.plus.system.schedule;

import android.content.DialogInterface;

import com.vellefen.core.utils.ActivityUtil;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.preferences.WLPreferences;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.widget.CustomDialog;

/**
 * 提示用户评分，每个版本只提示一次
 */

public class RemindScoreTask extends ScheduleTask {

    private static final String KEY_TIME_REMIND_SCORE_DATE = "KEY_TIME_REMIND_SCORE_DATE";

    @Override
    public String getDateKey() {
        return KEY_TIME_REMIND_SCORE_DATE;
    }

    @Override
    public long getPeriod() {
        // Same fallback rule as the clean task, with 172800000 ms (48 hours) as the default.
        String periodStr = WLPreferences.getInstance().mGlobal.getStringValue("REMIND_SCORE_PERIOD", "");
        if (periodStr.length() == 0) {//默认是两天
            return 172800000L;
        } else {
            long period = Long.valueOf(periodStr);
            return period > 0 ? period : 172800000L;
        }
    }

    @Override
    public boolean isExecute() {
        @SuppressWarnings("UnnecessaryLocalVariable")
        String appVerison = WApplication.getVersionName();

        LogUtil.d("appversion : " + appVerison);
        // The default "0;false" means no version has been reminded yet.
        String remindScore = WLPreferences.getInstance().mGlobal.getStringValue("REMIND_SCORED", "0;false");//版本号;boolean值
        LogUtil.d("remindScore : " + remindScore);
        assert remindScore.indexOf(";") > 0;
        String remindedVersion = remindScore.split(";")[0];
        // Boolean.valueOf is true only for "true", ignoring case, so any other flag counts as not
        // yet reminded.
        @SuppressWarnings("UnnecessaryLocalVariable")
        boolean hasRemind = Boolean.valueOf(remindScore.split(";")[1]);
        //版本变了就重置提示状态和上次执行时间
        if (!remindedVersion.equals(appVerison)) {
            LogUtil.d("remindedVersion : " + hasRemind);
            // On a version change, e.g. stored "2.1;true" with current "2.2", the flag resets to
            // "2.2;false", and the cleared date key makes TimerExecutor treat the next start as a
            // first run.
            WLPreferences.getInstance().mGlobal.setStringValue("REMIND_SCORED", appVerison + ";false");
            WLPreferences.getInstance().mGlobal.setStringValue(getDateKey(), "");
        } else {
            LogUtil.d("hasRemind : " + hasRemind);
            return !hasRemind;
        }
        return true;
    }

    @Override
    public void runInBackground() {
        return;
    }

    @Override
    public void runInUI() {
        // isExecute runs again here on the UI side, so its version check and reset also happen
        // before the dialog.
        if (isExecute()) {
            if (ActivityUtil.getTopActivity() == null) {
                LogUtil.d("界面关闭了，不能进行提示");
                //如果界面关闭了，不能进行提示的话，那么我们会在下一时机进行提示，所以需要重新保存
                //这样下次就执行这个对话框
                WLPreferences.getInstance().mGlobal.setStringValue("REMIND_SCORED", WApplication.getVersionName() + ";false");
                // With the date key empty and executeOnFirstTime false, the next startSchedule
                // sets the next run one period after that start.
                WLPreferences.getInstance().mGlobal.setStringValue(getDateKey(), "");
            } else {
                LogUtil.d("进行评分" + ActivityUtil.getTopActivity());
                new CustomDialog.Builder(ActivityUtil.getTopActivity())
                        .setMessage(R.string.give_a_remark)
                        .setPositiveButton(R.string.good_praise,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        UIManager.getInstance().gotoScore();
                                        dialog.dismiss();
                                    }
                                })

                        .setNegativeButton(R.string.no_praise, null).create().show();
                LogUtil.d("记录当前版本已经提示过");
                String appVerison = WApplication.getVersionName();
                // Set as soon as the dialog is shown, whichever button is pressed later.
                WLPreferences.getInstance().mGlobal.setStringValue("REMIND_SCORED", appVerison + ";true");
            }
        }
    }
}
