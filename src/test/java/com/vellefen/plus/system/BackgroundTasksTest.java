/*
 * Checks the work the app does with no user action. AutoCleanTask, run through TimerManager,
 * clears WPDataCache only once its period has passed since KEY_LAST_CLEAN_DATE; the rating
 * reminder shows once per version; and GlobalControllerManager fetches the control JSON and keeps
 * it in a file. Each test sets the preferences and the cache before the tasks fire. Clearing the
 * manager's cached globalController makes getGlobalController build the control again.
 */
package com.vellefen.plus.system;

import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.data.WPDataCache;
import com.vellefen.plus.preferences.WLPreferences;
import com.vellefen.plus.system.schedule.AutoCleanTask;
import com.vellefen.plus.system.schedule.TimerExecutor;
import com.vellefen.plus.system.schedule.TimerManager;
import com.vellefen.plus.ui.activity.BoardLoginActivity;
import com.vellefen.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * What the app runs by itself: the timed tasks WApplication starts (the cache cleaning, the
 * rate-us reminder) and the control JSON it fetches at the start.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTasksTest {

    private static String daysAgo(int days) {
        // Multiplying in long arithmetic keeps large day counts from overflowing; for example, 2
        // days is 172800000 ms before now, written in TimerExecutor.DATE_FORMAT.
        return new SimpleDateFormat(TimerExecutor.DATE_FORMAT).format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    @Test
    public void theStartCleansAnOldCacheAndAsksForARatingOncePerVersion() {
        TestSupport.reset();
        // The last clean two days ago is older than the default one-day period.
        WLPreferences.getInstance().mGlobal.setStringValue("KEY_LAST_CLEAN_DATE", daysAgo(2));
        // The reminder is marked as not yet shown for this version, and its date is set three days
        // back.
        WLPreferences.getInstance().mGlobal.setStringValue("REMIND_SCORED", WApplication.getVersionName() + ";false");
        WLPreferences.getInstance().mGlobal.setStringValue("KEY_TIME_REMIND_SCORE_DATE", daysAgo(3));
        WPDataCache.getInstance().saveObjectToCacheByKey("old", "SOME_KEY");
        Robolectric.buildActivity(BoardLoginActivity.class).setup();

        // the tasks start three seconds after the application
        TestSupport.idle(3000);
        TestSupport.waitFor(() -> WPDataCache.getInstance().getDataByKey("SOME_KEY", String.class) == null);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.positive_button));
        // After asking, the flag for this version reads true, so the dialog is not shown again for
        // it.
        assertEquals(WApplication.getVersionName() + ";true", WLPreferences.getInstance().mGlobal.getStringValue("REMIND_SCORED", ""));
    }

    @Test
    public void aTaskWaitsUntilItsPeriodHasPassedSinceItsLastRun() throws Exception {
        TestSupport.reset();
        WLPreferences.getInstance().mGlobal.setStringValue("KEY_LAST_CLEAN_DATE", daysAgo(0));
        WPDataCache.getInstance().saveObjectToCacheByKey("fresh", "SOME_KEY");
        TimerManager timers = new TimerManager();
        // A one-day period with a clean today, so nothing is due yet.
        timers.addTask(new AutoCleanTask(86400000L));
        timers.fire();
        Thread.sleep(300);
        // After 300 ms the cache entry is still there.
        assertEquals("fresh", WPDataCache.getInstance().getDataByKey("SOME_KEY", String.class));

        // a period of its own, kept in the preferences: an hour, and the last run two hours ago
        timers.stopAndClearTask();
        // The stored period of 3600000 ms, one hour, takes the place of the 86400000 passed to the
        // task.
        WLPreferences.getInstance().mGlobal.setStringValue("LAST_CLEAN_PERIOD", "3600000");
        // The last run was 7200000 ms ago, two hours, which is more than the one-hour period, so
        // the clean runs.
        WLPreferences.getInstance().mGlobal.setStringValue("KEY_LAST_CLEAN_DATE",
                new SimpleDateFormat(TimerExecutor.DATE_FORMAT).format(new Date(System.currentTimeMillis() - 7200000L)));
        timers.addTask(new AutoCleanTask(86400000L));
        timers.fire();
        TestSupport.waitFor(() -> WPDataCache.getInstance().getDataByKey("SOME_KEY", String.class) == null);
        // Stopping the timer keeps it from firing after the test ends.
        timers.stopAndClearTask();
    }

    @Test
    public void aStoredCleaningPeriodOfZeroRunsTheTaskOnTheDefaultDay() {
        TestSupport.reset();
        // A stored period of 0 is not used, and the one-day default applies; the last clean two
        // days ago is therefore due.
        WLPreferences.getInstance().mGlobal.setStringValue("LAST_CLEAN_PERIOD", "0");
        WLPreferences.getInstance().mGlobal.setStringValue("KEY_LAST_CLEAN_DATE", daysAgo(2));
        WPDataCache.getInstance().saveObjectToCacheByKey("old", "SOME_KEY");
        TimerManager timers = new TimerManager();
        timers.addTask(new AutoCleanTask(86400000L));
        timers.fire();
        TestSupport.waitFor(() -> WPDataCache.getInstance().getDataByKey("SOME_KEY", String.class) == null);
        timers.stopAndClearTask();
    }

    @Test
    public void theApplicationFetchesTheControlJsonFromTheStandInAndKeepsIt() {
        TestSupport.reset();
        // the stand-in that runs before Robolectric creates WApplication
        String first = System.getProperty(StandInServer.PROPERTY);
        // The file where GlobalControllerManager keeps the fetched control.
        File kept = new File(WApplication.getContext().getFilesDir(), GlobalControllerManager.FILE_PATH_GLOBAL_SETTING);
        TestSupport.waitFor(() -> first != null && kept.exists());
        // With the cached controller cleared, it is read again, this time from the kept file.
        TestSupport.setField(GlobalControllerManager.class, "globalController", null);
        // The upgrade URL is built on the fetched base URL.
        assertEquals(first + "/update.example/vellefen-plus.apk",
                GlobalControllerManager.getInstance().getGlobalController().WPUpgradeUrl);
    }

    @Test
    public void withoutAFetchedControlTheBundledOneServesThroughTheServerSetting() {
        File kept = new File(WApplication.getContext().getFilesDir(), GlobalControllerManager.FILE_PATH_GLOBAL_SETTING);
        // Passes whether or not the file was there, but fails if it exists and cannot be deleted.
        assertTrue(!kept.exists() || kept.delete());
        // The cached controller is cleared so that the bundled control is read and not an earlier
        // one.
        TestSupport.setField(GlobalControllerManager.class, "globalController", null);
        StandInServer server = StandInServer.start();
        try {
            // The bundled control's upgrade URL comes out under the base URL of the server started
            // in this test.
            assertEquals(server.baseUrl() + "/update.example/vellefen-plus.apk",
                    GlobalControllerManager.getInstance().getGlobalController().WPUpgradeUrl);
        } finally {
            server.stop();
        }
    }
}
