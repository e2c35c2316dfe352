package com.vellefen.plus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.vellefen.core.utils.JsonUtil;
import com.vellefen.plus.db.DaoFactory;
import com.vellefen.plus.model.Account;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.network.watcher.WPWatcherManager;
import com.vellefen.plus.preferences.PreferencesAbstract;
import com.vellefen.plus.preferences.WLPreferences;
import com.vellefen.standin.StandInServer;
import com.vellefen.volley.RequestManager;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.ActivityUrlMap;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share. Robolectric keeps the app's static state from one test to the next, so
 * each test starts by clearing the parts a test can see.
 */
public class TestSupport {

    public static void reset() {
        // the preferences object outlives the test that wrote it
        try {
            Field settings = PreferencesAbstract.class.getDeclaredField("mSettings");
            settings.setAccessible(true);
            ((SharedPreferences) settings.get(WLPreferences.getInstance().mGlobal)).edit().clear().commit();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        WLPreferences.getInstance().mGlobal.setStringValue("KEY_PREFERENCE_CUR_USER_ID", "none");
        // the user has answered the older home's update offer "later" (the offer's own test takes it)
        WApplication.getContext().getSharedPreferences("check_version_key", 0).edit()
                .putBoolean("is_need_show_update_dialog", false).commit();
        setField(AccountStore.getInstance(), "currentAccount", null);
        setStatic(ActivityUrlMap.class, "mOpenTime", 0L);
        // the older version's database helper and session outlive a test too
        android.database.sqlite.SQLiteDatabase db = DaoFactory.getInstance().getHelper().getWritableDatabase();
        android.database.Cursor tables = db.rawQuery("select name from sqlite_master where type = 'table'"
                + " and name not like 'android%' and name not like 'sqlite%'", null);
        while (tables.moveToNext()) {
            db.execSQL("delete from " + tables.getString(0));
        }
        tables.close();
        StaticCache.account = null;
        StaticCache.currentUserId = null;
        forgetListeners();
        // the older screens' image loader: a batch left on the last test's looper holds back later answers
        try {
            Field queue = RequestManager.class.getDeclaredField("sQueue");
            queue.setAccessible(true);
            if (queue.get(null) != null) {
                ((com.android.volley.RequestQueue) queue.get(null)).stop();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        setStatic(RequestManager.class, "sImageLoader", null);
    }

    /** Screens of earlier tests still listen to the app's events (the hub is static); each test starts without them. */
    @SuppressWarnings("unchecked")
    private static void forgetListeners() {
        try {
            Field field = WPWatcherManager.class.getDeclaredField("_observers");
            field.setAccessible(true);
            for (Object ref : new ArrayList<Object>(((Map<Object, ?>) field.get(null)).keySet())) {
                WPWatcherManager.getInstance().removeListener(ref);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds, while the network threads do their part;
     * fails after ten seconds.
     */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("waited ten seconds in vain");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signs the user in as a login would: the account with a token pair the server gave out.
     */
    public static Account signIn(StandInServer server, String userId) {
        String[] token = server.issueToken(userId);
        WPUser user = JsonUtil.getInstance().fromJson(server.userJson(userId, userId).toString(), WPUser.class);
        Account account = new Account(user);
        account.setAccessToken(token[0]);
        account.setAccessTokenSecret(token[1]);
        AccountStore.getInstance().setCurrentAccount(account, WApplication.getContext());
        return account;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void setStatic(Class<?> clazz, String name, Object value) {
        setField(clazz, name, value);
    }

    /**
     * Sets a field of the object, or a static field when the object is a class.
     */
    public static void setField(Object owner, String name, Object value) {
        try {
            Class<?> clazz = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner instanceof Class ? null : owner, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the screen that the activity asked for, as the system would.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        String name = next.getComponent() != null ? next.getComponent().getClassName()
                : from.getPackageManager().resolveActivity(next, 0).activityInfo.name;
        try {
            Class<T> clazz = (Class<T>) Class.forName(name);
            return Robolectric.buildActivity(clazz, new Intent(next)).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
