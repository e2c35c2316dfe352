/*
 * Contract that TimerExecutor drives: it reads the key, the period and the isExecute gate, runs
 * the before, background and after hooks on the timer thread, and calls runInUI through a Handler.
 */
package com.vellefen.plus.system.schedule;

/**
 * 这是一个定时任务的抽象类
 */

public abstract class ScheduleTask {
  /**
   * 获取在SharePreferences中存储上次执行时间的key
   */
  public abstract String getDateKey();

  /**
   * 获取这个定时器任务的周期性间隔
   */
  @SuppressWarnings("SameReturnValue")
  public abstract long getPeriod();
  public abstract boolean isExecute();

  /**
   * True makes the first run happen immediately.
   */
  @SuppressWarnings("SameReturnValue")
  public boolean executeOnFirstTime(){
    return false;
  }

  /**
   * 定时器即将开始执行。在下次执行之前执行
   */
  public void onWaitingExecute(TimerExecutor timerExecutor){
  }
  public void onBeforeExecute(){
  }
  public void onAfterExecute(){
  }
  public abstract void runInBackground();
  public abstract void runInUI();


}
