/*
 * Keeps a list of lifecycle listeners and calls each one after the platform's own start, stop and
 * destroy handling has run. A listener is added at most once, judged by contains.
 */
package com.vellefen.plus.cut;

import android.app.Activity;

import java.util.ArrayList;

/**
 * A screen that tells its listeners when it is started, stopped and destroyed, so work
 * running for it (CutImageActivity's background job) can follow it.
 */
public class MonitoredActivity extends Activity {

    private final ArrayList<LifeCycleListener> mListeners = new ArrayList<LifeCycleListener>();

    public interface LifeCycleListener {
        void onActivityDestroyed(MonitoredActivity activity);

        void onActivityStarted(MonitoredActivity activity);

        void onActivityStopped(MonitoredActivity activity);
    }

    /**
     * Empty implementations, so a listener overrides only the callbacks it needs.
     */
    public static class LifeCycleAdapter implements LifeCycleListener {
        public void onActivityDestroyed(MonitoredActivity activity) {
        }

        public void onActivityStarted(MonitoredActivity activity) {
        }

        public void onActivityStopped(MonitoredActivity activity) {
        }
    }

    public void addLifeCycleListener(LifeCycleListener listener) {
        // contains uses equals, so an equal listener already present is not added again and gets
        // one call per event.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeLifeCycleListener(LifeCycleListener listener) {
        // Removing an absent listener leaves the list unchanged.
        mListeners.remove(listener);
    }

    // Each walks a copy, since a listener may remove itself.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifeCycleListener listener : new ArrayList<LifeCycleListener>(mListeners)) {
            listener.onActivityDestroyed(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifeCycleListener listener : new ArrayList<LifeCycleListener>(mListeners)) {
            listener.onActivityStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifeCycleListener listener : new ArrayList<LifeCycleListener>(mListeners)) {
            listener.onActivityStopped(this);
        }
    }
}
