/*
 * Keeps a static, ordered registry of activities and answers questions from it: bottom, top and
 * topmost unfinished activity, a snapshot of the activity under the top, and closing everything
 * with or without exclusions. The registry only reflects what callers pass to addActivity and
 * removeActivity, so its order is registration order. The other methods are stateless helpers:
 * making an activity translucent through a hidden platform method, the status bar height,
 * foreground checks on process and top task, package install and version lookups, manifest
 * meta-data and resolving a media URI to a file path.
 */
package com.vellefen.core.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.vellefen.core.BaseActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityUtil {
    /**
     * Index 0 holds the first activity registered and the last index the most recent, which
     * getBottomActivity, getTopActivity, getSliderBackBitmap and getRunningActivity all rely on.
     */
    private static ArrayList<Activity> mActivities = new ArrayList<Activity>();


    public static void addActivity(Activity activity) {
        // Null and already registered activities are ignored, so each activity appears at most
        // once and remove(Object) later drops the only copy.
        if (activity == null || mActivities.contains(activity)) {
            return;
        }
        mActivities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        // Nothing is removed while one or fewer activities are registered, so the last entry
        // stays; for example, with [A], removing A leaves [A].
        if (mActivities.size() <= 1 || activity == null) {
            return;
        }
        if (mActivities.contains(activity)) {
            mActivities.remove(activity);
        }
    }


    public static Activity getBottomActivity() {
        if (mActivities.size() > 0) {
            return mActivities.get(0);
        }
        return null;
    }

    public static Activity getTopActivity() {
        if (mActivities.size() >= 1) {
            return mActivities.get(mActivities.size() - 1);
        }
        return null;
    }



    /**
     * Snapshot of the activity just below the top one.
     */
    public static Bitmap getSliderBackBitmap() {
        if (mActivities == null || mActivities.size() <= 1) {
            return null;
        }
        // At least two entries are needed for size - 2 to be a valid index; with [A, B, C], this
        // snapshots B.
        return activityToBitmap(mActivities.get(mActivities.size() - 2));
    }


    public static Bitmap getViewBitmap(View v) {
        // RGB_565 stores no alpha and uses two bytes per pixel, and createBitmap throws if the
        // view has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    static Bitmap activityToBitmap(Activity activity) {
        Bitmap b = null;
        if (activity == null) {
            return null;
        }
        // The decor view is the window's root, so the snapshot covers the whole window, not only
        // the content view.
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheEnabled(false);
        view.buildDrawingCache(false);
        // The pixels come from getViewBitmap, which draws the view into a new bitmap, not from the
        // drawing cache set up above.
        b = getViewBitmap(view);
        // A bitmap of zero height or width is reported as null, so callers need only one check.
        if (b == null || b.getHeight() == 0 || b.getWidth() == 0) {
            b = null;
        }
        return b;
    }

    public static void convertActivityToTranslucent(Activity activity) {
        // The hidden convertToTranslucent, which convertActivityToTransparent finds and calls.
        convertActivityToTransparent(activity);
    }

    /**
     * Converts an activity to translucent through the hidden convertToTranslucent method.
     */
    public static void convertActivityToTransparent(Activity activity) {
        try {
            // The listener type is a hidden nested class of Activity, so it is found by scanning
            // the declared classes by simple name. Any failure in this lookup or in the call below
            // is swallowed by the catch.
            Class<?>[] classes = Activity.class.getDeclaredClasses();
            Class<?> translucentConversionListenerClazz = null;
            for (Class clazz : classes) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                }
            }
            // From API 21 the method takes an ActivityOptions after the listener.
            Method method = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? Activity.class.getDeclaredMethod("convertToTranslucent",
                    translucentConversionListenerClazz, ActivityOptions.class)
                    : Activity.class.getDeclaredMethod("convertToTranslucent",
                    translucentConversionListenerClazz);
            // The target method is not public, so access must be enabled before invoke.
            method.setAccessible(true);
            // The null listener (and from API 21 null options) is wrapped in an array; a bare null
            // would be taken as an empty argument list.
            method.invoke(activity, new Object[method.getParameterTypes().length]);
        } catch (Throwable t) {
        }
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // The framework dimension is looked up by name, and getIdentifier returns 0 when it does
        // not exist, so the result then stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static Activity getRunningActivity() {
        if (mActivities == null || mActivities.isEmpty()) {
            return null;
        }

        int size = mActivities.size();
        // Walks from the top down and returns the first activity that is not finishing; for
        // example, with [A, B, C] where C is finishing, B is returned, and null is returned when
        // every entry is finishing.
        for (int index = size - 1; index >= 0; index--) {
            Activity activity = mActivities.get(index);

            if (activity == null || activity.isFinishing()) {
                continue;
            } else {
                return activity;
            }
        }

        return null;
    }


    public static boolean isProcessForeground(Context context) {
        boolean isForeground = false;
        // Processes are matched by this app's process name. Only the first matching entry decides
        // the result, and only IMPORTANCE_FOREGROUND counts, so a visible-only process gives
        // false.
        String processName = context.getApplicationInfo().processName;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningTaskList = am.getRunningAppProcesses();

        if (runningTaskList == null || runningTaskList.isEmpty()) {
            return isForeground;
        }
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : runningTaskList) {
            if (processName.contentEquals(appProcessInfo.processName)) {
                Log.i("ActivityUtil", "processName is " + processName + ", appProcessInfo.importance is " + appProcessInfo.importance);
                if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isForeground = true;
                }
                break;
            }
        }
        return isForeground;
    }

    public static boolean hasActivityForeground(Context context, String tmpPkgName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single top task is requested, and the package of its top activity is compared
        // with tmpPkgName.
        List<ActivityManager.RunningTaskInfo> runningTaskList = am.getRunningTasks(1);
        String mCurrentPkgName = "";
        if (runningTaskList != null && !runningTaskList.isEmpty()) {
            mCurrentPkgName = runningTaskList.get(0).topActivity.getPackageName();
        }
        return tmpPkgName.equals(mCurrentPkgName);
    }


    public static boolean isPackageInstalled(Context defaultContext, String packageName) {
        boolean installed;
        // The caller's own package is treated as installed without querying the PackageManager.
        if (packageName.equals(defaultContext.getPackageName())) {
            installed = true;
        } else {
            try {
                ApplicationInfo applicationInfo = defaultContext.getPackageManager()
                        .getApplicationInfo(packageName, PackageManager.GET_SHARED_LIBRARY_FILES);
                installed = (applicationInfo != null);
            } catch (PackageManager.NameNotFoundException e) {
                // A package that is not installed surfaces as NameNotFoundException and maps to
                // false.
                installed = false;
            }
        }

        return installed;
    }

    public static Context getContext(Context defaultContext, String packageName) {
        Context packageContext;
        // Returns defaultContext for the own package or for a package that is not installed, and
        // null only when createPackageContext throws, so callers must handle null.
        if (packageName.equals(defaultContext.getPackageName())) {
            packageContext = defaultContext;
        } else if (false == isPackageInstalled(defaultContext, packageName)) {
            packageContext = defaultContext;
        } else {
            try {
                // CONTEXT_IGNORE_SECURITY asks for the other package's context without the
                // security restrictions normally applied.
                packageContext = defaultContext.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                packageContext = null;
            } catch (SecurityException e) {
                e.printStackTrace();
                packageContext = null;
            }
        }

        return packageContext;
    }

    public static int getVersionCode(Context defaultContext, String packageName) {
        int versionCode = 0;
        try {
            // For a package that is not installed, getContext returns defaultContext, so
            // getPackageInfo on packageName throws and versionCode stays 0.
            Context packageContext = getContext(defaultContext, packageName);
            if (null != packageContext) {
                PackageInfo pi = packageContext.getPackageManager().getPackageInfo(packageName, 0);
                versionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }


    public static void clearNotifactions(Activity activity) {
        NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    public static String getVersionName(Context defaultContext, String packageName) {
        String versionName = "";
        try {
            Context packageContext = getContext(defaultContext, packageName);
            PackageManager pm = packageContext.getPackageManager();
            // The name queried comes from the resolved context, so when packageName is not
            // installed, the default context's own version name is returned.
            PackageInfo pi = pm.getPackageInfo(packageContext.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public static String getMetaDataValue(Context context, String name) {
        String value = "";
        final PackageManager packageManager = context.getPackageManager();

        try {
            // Meta-data is read from the com.vellefen.core package, not from the context's own
            // package.
            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.vellefen.core", PackageManager.GET_META_DATA);

            // If the package or its meta-data bundle is missing, the initial value is kept;
            // getString returns null when the key is absent or holds a non-string value, which
            // leads to the exception below.
            if (null != applicationInfo && null != applicationInfo.metaData) {
                value = applicationInfo.metaData.getString(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (null == value) {
            throw new RuntimeException("The name '" + name + "' is not defined in the manifest file's meta data.");
        }

        return value;
    }


    public static void closeAllActivity() {
        // Iterating from the top down means removing index i never shifts entries not yet visited;
        // every activity is finished, and the list ends empty.
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            LogUtil.d(mActivities.size() + " - " + mActivities.toString());
            Activity activity = mActivities.get(i);
            activity.finish();
            mActivities.remove(activity);
        }
    }


    public static void closeAllActivity(Class<? extends BaseActivity>... excludeActivity) {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            LogUtil.d(mActivities.size() + " - " + mActivities.toString());
            Activity activity = mActivities.get(i);
            boolean isExclude = false;
            // An activity is excluded when it is an instance of any given class, subclasses
            // included; with no classes passed, nothing is excluded.
            for(Class<? extends BaseActivity> clazz : excludeActivity) {
                if (clazz.isInstance(activity)) {
                    isExclude = true;
                    break;
                }
            }
            LogUtil.d("Activity " + activity + " isExclude " + isExclude);
            if (!isExclude) {
                // A non-excluded BaseActivity is only finished and stays in the list here, while
                // any other activity is finished and removed at once.
                if (activity instanceof BaseActivity) {
                    activity.finish();
                } else {
                    activity.finish();
                    mActivities.remove(activity);
                }
            }
        }
    }

    /**
     * Converted into an actual physical path
     */
    public static String getPath(Uri uri, Context context) {
        // Only the MediaStore DATA column, the file path, is requested for the URI.
        String[] proj = {MediaStore.Images.Media.DATA};
        String path = "";
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(uri, proj, null, null, null);
        try {
            if (cursor != null) {
                // On an empty cursor the read below throws; the catch logs it, and path keeps its
                // initial value.
                cursor.moveToFirst();
                int actual_image_column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(actual_image_column_index);
            } else {
                // A null cursor means the query returned nothing to read; the user gets a short
                // toast, and path keeps its initial value.
                Toast.makeText(context, "图片读取失败，请重试", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after an exception, so the cursor is always closed
            // once it exists.
            if (cursor != null) {
                cursor.close();
            }
        }

        return path;
    }

}
