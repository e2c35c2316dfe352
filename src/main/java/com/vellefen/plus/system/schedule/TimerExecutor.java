/*
 * Runs one ScheduleTask periodically on a java.util.Timer, starting from the last run time stored
 * in preferences under the task's date key. Each tick calls the before, background and after hooks
 * on the timer thread, then posts a message so runInUI runs on the Handler's thread.
 */
package com.vellefen.plus.system.schedule;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.vellefen.core.utils.LogUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.preferences.WLPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 执行者
 * 负责执行
 */
public class TimerExecutor {

  /**
   * 设置全平台统一的日期格式,一般存储到缓存中，打印输出就是如果是某一天这一天要统一，最好都用同一个格式
   */
  public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
  private static final String TAG = TimerExecutor.class.getSimpleName();

  private SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
  private Timer timer = new Timer();
  private final ScheduleTask scheduleTask;
  /**
   * Set from the task's hashCode to tag this task's messages.
   */
  private int Msg_what_code;

  public TimerExecutor(ScheduleTask scheduleTask) {
    this.scheduleTask = scheduleTask;
    Msg_what_code = scheduleTask.hashCode();
  }

  /**
   * 启动定时器
   */
  public void startSchedule() {
    // When the gate is false, nothing is scheduled and onWaitingExecute is not called.
    if (!scheduleTask.isExecute()) {
      return;
    }
    Date lastExecuteDate = getLastExecuteDate(scheduleTask.getDateKey());
    //下次执行的时间
    Date nextDate = new Date(lastExecuteDate.getTime() + scheduleTask.getPeriod());
    ///////////////////////////////////////////////////////////////////////////
    // 若上次执行的时间与当前时间间隔超过了周期时间，则立即执行也就是：
    // 如果下次执行的时间已经在当前时间之前了，那么这个任务需要马上执行
    // 一般只需要设置nextDate为当前时间就可以了
    // 设置好下次执行的时间后会自动开始执行
    ///////////////////////////////////////////////////////////////////////////
    if (nextDate.before(new Date())) {
      // Example: a last run at 08:00 with a one-day period, checked at 10:00 the next day, gives a
      // next run of 08:00, which has already passed, so the task starts now.
      nextDate = new Date();
    }
    LogUtil.d(WApplication.getContext().getString(R.string.next_deal_time) + "：" + sdf.format(nextDate));
    //启动定时器
    @SuppressWarnings("UnnecessaryLocalVariable")
    final Handler mainHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        //执行完成后调用主线程中的执行代码
        if (msg.what == Msg_what_code) {
          scheduleTask.runInUI();
        }
      }
    };

    // The period is read once here, so later preference changes apply only after a new
    // startSchedule; it must be positive, because scheduleAtFixedRate rejects zero or less.
    timer.scheduleAtFixedRate(new TimerTask() {

      @Override
      public void run() {
        scheduleTask.onBeforeExecute();
        scheduleTask.runInBackground();
        scheduleTask.onAfterExecute();
        //执行完成后调用主线程中的执行代码
        Message msg = new Message();
        msg.what = Msg_what_code;
        mainHandler.sendMessage(msg);
      }
    }, nextDate, scheduleTask.getPeriod());
    scheduleTask.onWaitingExecute(TimerExecutor.this);
  }


  private Date getLastExecuteDate(String dateKey) {
    Date lastExecuteDate;
    String lastExecuteDateStr = WLPreferences.getInstance().mGlobal.getStringValue(dateKey, "");
    LogUtil.d(WApplication.getContext().getString(R.string.last_deal_time) + "：" + lastExecuteDateStr);
    ///////////////////////////////////////////////////////////////////////////
    // 若空，表示首次执行，记录下当前时间
    ///////////////////////////////////////////////////////////////////////////
    if (lastExecuteDateStr.length() == 0) {
      lastExecuteDate = new Date();
      if (scheduleTask.executeOnFirstTime()) {
        // Backdating by one period makes the first computed next run equal to now.
        lastExecuteDate.setTime(lastExecuteDate.getTime() - scheduleTask.getPeriod());
      }
      WLPreferences.getInstance().mGlobal.setStringValue(dateKey, sdf.format(lastExecuteDate));
    } else {//若不为空，表示已不是首次运行
      try {
        lastExecuteDate = sdf.parse(lastExecuteDateStr);
      } catch (ParseException e) {
        // An unparseable stored date counts as now, which pushes the next run a full period ahead.
        lastExecuteDate = new Date();
      }
    }
    return lastExecuteDate;
  }

  public void stop() {
    Log.d("deleteFolderFile", "timeStop");
    // A cancelled Timer cannot schedule again, so calling startSchedule on this executor
    // afterwards throws.
    timer.cancel();
  }
}
