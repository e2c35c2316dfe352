/*
 * Schedule task that clears WPDataCache in the background at a period read from preferences. It
 * stamps the run time before each clear, so later scheduling counts from the last run.
 */
package com.vellefen.plus.system.schedule;

import com.vellefen.core.utils.LogUtil;
import com.vellefen.plus.data.WPDataCache;
import com.vellefen.plus.preferences.WLPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AutoCleanTask extends ScheduleTask {


    private static final String KEY_LAST_CLEAN_DATE = "KEY_LAST_CLEAN_DATE";
    private final long expiredTime;

    public AutoCleanTask(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    @Override
    public String getDateKey() {
        return KEY_LAST_CLEAN_DATE;
    }

    @Override
    public long getPeriod() {
        // The period is stored as a millisecond string; an empty or non-positive value falls back
        // to 86400000 ms (24 hours), and a non-numeric value makes Long.valueOf throw.
        String periodStr = WLPreferences.getInstance().mGlobal.getStringValue("LAST_CLEAN_PERIOD", "");
        if (periodStr.length() == 0) {//默认是一天
            return 86400000L;
        } else {
            //能够执行这个的，必然是已经保存了值，可能这个值就是0
            long period = Long.valueOf(periodStr);
            return period > 0 ? period : 86400000L;
        }
    }

    @Override
    public boolean isExecute() {
        // Always true, so TimerExecutor always schedules this task.
        return true;
    }

    @Override
    public void onBeforeExecute() {
        super.onBeforeExecute();
        SimpleDateFormat sdf = new SimpleDateFormat(TimerExecutor.DATE_FORMAT);
        // Saved in TimerExecutor's date format so getLastExecuteDate can parse it on the next
        // startSchedule.
        WLPreferences.getInstance().mGlobal.setStringValue(getDateKey(), sdf.format(new Date()));
        LogUtil.d("自动清理开始");
    }

    @Override
    public void onAfterExecute() {
        super.onAfterExecute();
        LogUtil.d("自动清理完成");
    }

    @Override
    public void runInBackground() {
        WPDataCache.getInstance().clearDataCache();
    }

    @Override
    public void runInUI() {
        LogUtil.d("自动清理完成");
    }


}
