/*
 * Keeps one TimerExecutor per added task, starts them all on fire, and stops them on
 * stopAndClearTask.
 */
package com.vellefen.plus.system.schedule;

import java.util.ArrayList;
import java.util.List;

public class TimerManager {
  private List<TimerExecutor> executors = new ArrayList<TimerExecutor>();

  public void addTask(ScheduleTask task) {
    executors.add(new TimerExecutor(task));
  }

  public void fire() {
    for (TimerExecutor executor : executors) {
      executor.startSchedule();
    }
  }

  public void stopAndClearTask() {
    for (TimerExecutor executor : executors) {
      executor.stop();
    }
    // A fresh list is needed because stopped executors cannot restart.
    executors = new ArrayList<TimerExecutor>();
  }
}
