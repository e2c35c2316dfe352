/*
 * Declares a static ReferenceQueue for activities and a map from phantom references of activities
 * to strings, with static READ and PUT entry points.
 */
package com.vellefen.plus.util;

import android.app.Activity;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.HashMap;
import java.util.Map;

public class ActivityMemoryMonitor {

    private static final ReferenceQueue<Activity> REFERENCE_QUEUE = new ReferenceQueue<>();
    private static final Map<PhantomReference<Activity>, String> MAP = new HashMap<>();

    public static void READ() {
    }
    public static void PUT(Activity activity) {
    }
	
}
