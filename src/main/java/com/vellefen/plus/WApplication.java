/*
 * The Application subclass for the process. On startup it stores itself as the static context,
 * records platform-level flags and resets resource configuration to its defaults. It then starts
 * the network, controller and emotion subsystems, starts a service that copies assets, and
 * schedules timer tasks after a 3-second delay. Its static screen accessors cache DisplayMetrics
 * and density, and the "Again" variants reload them. Every static accessor reads mContext, so it
 * must run after onCreate.
 */
package com.vellefen.plus;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.vellefen.plus.emotion.EmotionUtil;
import com.vellefen.plus.network.RequestManager;
import com.vellefen.plus.service.CopyAssetsToSDCard;
import com.vellefen.plus.system.GlobalControllerManager;
import com.vellefen.plus.system.schedule.AutoCleanTask;
import com.vellefen.plus.system.schedule.RemindScoreTask;
import com.vellefen.plus.system.schedule.TimerManager;
import com.vellefen.plus.ui.VellefenPlusApplication;

public class WApplication extends VellefenPlusApplication
{
    public static boolean mInitFromOtherApp = false;

    /**
     * Display metrics
     */
    private static DisplayMetrics mDisplayMetrics;

    /**
     * Set in onCreate; until then it is null, and the static accessors below dereference it.
     */
    private static ContextWrapper mContext;

    private TimerManager cRemindManager;

    /**
     * Screen density
     */
    public static float mScreenDensity;

    /**
     * is honeycomb or above
     */
    public static Boolean mIsHoneyCombUp;

    /**
     * Is sandwich or above
     */
    public static Boolean mIsSandWithUp;

    /**
     * Loads metrics on first use or when reload is true; mScreenDensity is set only here, so it
     * stays 0 until the first call.
     */
    private static DisplayMetrics getDefaultDisplayMetrics(boolean reload)
    {
        if (mDisplayMetrics == null || reload) {
            mDisplayMetrics = mContext.getResources()
                    .getDisplayMetrics();
            mScreenDensity = mDisplayMetrics.density;
        }
        return mDisplayMetrics;
    }

    /**
     * request displaymetrics
     */
    public static void requestDisplayMetrics()
    {
        getDefaultDisplayMetrics(true);
    }

    public static int requestMinWidth() {
        requestDisplayMetrics();
        // Gives the short side whatever the orientation; 1080x1920 gives 1080.
        return Math.min(requestScreenWidth(), requestScreenHeight());
    }

    public static int requestMaxWidth() {
        requestDisplayMetrics();
        return Math.max(requestScreenWidth(), requestScreenHeight());
    }

    /**
     * Get default screen width;
     */
    public static int requestScreenWidth()
    {
        return getDefaultDisplayMetrics(false).widthPixels;
    }

    /**
     * Get last screen width from context.
     */
    public static int requestScreenWidthAgain()
    {
        return getDefaultDisplayMetrics(true).widthPixels;
    }

    /**
     * Get default screen height;
     */
    public static int requestScreenHeight()
    {
        return getDefaultDisplayMetrics(false).heightPixels;
    }

    /**
     * Get last screen height from context.
     */
    public static int requestScreenHeightAgain()
    {
        return getDefaultDisplayMetrics(true).heightPixels;
    }

    public static boolean isLandScapeMode()
    {
        // Reloads both dimensions, so the answer follows the current orientation.
        return requestScreenWidthAgain() > requestScreenHeightAgain();
    }

    public static String getVersionName()
    {
        return BuildConfig.VERSION_NAME;
    }

    public static String getVersionCode()
    {
        return String.valueOf(BuildConfig.VERSION_CODE);
    }

    public static String getHandSetInfo()
    {
        // Build.VERSION.SDK is the API level as a string.
        String handSetInfo = getContext().getString(R.string.photo_model) + ":" +
                android.os.Build.MODEL + ","
                + "SDK" + getContext().getString(R.string.version) + ":"
                + android.os.Build.VERSION.SDK + ","
                + getContext().getString(R.string.system_version) + ":"
                + android.os.Build.VERSION.RELEASE;
        return handSetInfo;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        mContext = this;

        // Ice Cream Sandwich is newer than Honeycomb, so both flags are set for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mIsHoneyCombUp = true;
            mIsSandWithUp = true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mIsHoneyCombUp = true;
            mIsSandWithUp = false;
        } else {
            mIsHoneyCombUp = false;
            mIsSandWithUp = false;
        }

        /** 获取Resources对象,按指定方式改变Configuration对象，将保证修改后的效果是全局的设置 */
        Resources res = getResources();
        // A fresh Configuration reset to defaults (for example a font scale of 1) is applied
        // before the initializers below read resources.
        Configuration config = new Configuration();

        config.setToDefaults();

        res.updateConfiguration(config, res.getDisplayMetrics());

        RequestManager.init(this);
        GlobalControllerManager.initInstance(this);
        EmotionUtil.init(this);
        copyWhiteThemeToSDCard();
        scheduleTask();
    }

    private void scheduleTask(){
        // After this line cRemindManager is never null, so the next check always passes.
        if(cRemindManager == null)
            cRemindManager = new TimerManager();
        if(cRemindManager != null){
            // The Handler is created on the main thread during onCreate, so the tasks are set up
            // there 3000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clears old tasks first so a second run does not register duplicates.
                    cRemindManager.stopAndClearTask();
                    cRemindManager.addTask(new RemindScoreTask());
                    // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, which is passed to
                    // AutoCleanTask.
                    int t = 1000*60*60*24;
                    cRemindManager.addTask(new AutoCleanTask(t));
                    cRemindManager.fire();
                }
            }, 3000);
        }
    }

    public static ContextWrapper getContext()
    {
        return mContext;
    }

    public static Resources getAppResources()
    {
        return mContext.getResources();
    }

    private void copyWhiteThemeToSDCard(){
        // Starts the copy service with an explicit intent; the copying happens inside the service.
        startService(new Intent(mContext, CopyAssetsToSDCard.class));
    }
}
