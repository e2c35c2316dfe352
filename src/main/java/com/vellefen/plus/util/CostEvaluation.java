/*
 * Timing helper: the constructor stamps a start time, each evaluationHere call adds a stamp
 * labelled with its caller's method and line, and output logs the time between consecutive stamps
 * plus the total.
 */
package com.vellefen.plus.util;

import com.vellefen.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CostEvaluation {
    List<Cost> times = new ArrayList<Cost>();

    private static class Cost {
        String description;
        long cost;

        private Cost(String description, long cost) {
            this.description = description;
            this.cost = cost;
        }
    }

    public CostEvaluation() {
        times.add(new Cost("start", System.currentTimeMillis()));
    }

    private String createLog(StackTraceElement[] trace, String message) {
        // trace[1] is the caller of evaluationHere, because the Throwable is created inside that
        // method and trace[0] is evaluationHere itself.
        String callerMethodName = trace[1].getMethodName();
        int callerLinenumber = trace[1].getLineNumber();
        return String.format("[%s:%d] %s", callerMethodName, callerLinenumber, message);
    }

    public void evaluationHere(String msg) {
        String log = createLog(new Throwable().getStackTrace(), msg);
        times.add(new Cost(log, System.currentTimeMillis()));
    }

    public void output() {
        StringBuffer sb = new StringBuffer();
        Cost last = times.get(0);
        sb.append(last.description);
        int len = times.size();
        for (int i = 1; i < len; ++i) {
            Cost pair = times.get(i);
            // Example: stamps at 1000, 1030 and 1100 log [30] and [70], then total cost:100.
            sb.append('\n').append(pair.description).append('[').append(pair.cost - last.cost).append(']');
            last = pair;
        }
        sb.append('\n').append("total cost:").append(last.cost - times.get(0).cost);
        LogUtil.d(sb.toString());
    }

}
