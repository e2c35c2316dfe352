package com.vellefen.plus.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vellefen.plus.CrashHandler;
import com.vellefen.plus.R;
import com.vellefen.plus.util.CommonUtil;

/**
 * Static fields are filled in onCreate, so context and mConnectionType are null or 0 until the
 * application has been created.
 */
public class VellefenPlusApplication extends Application
{
	public static float density = 0;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int screenResolution = 0;
	public static String screen = "";
	private static VellefenPlusApplication instance;
	public static Context context;
	private CrashHandler handler;
	public static String mUserAgent;
	public static int mConnectionType;
	public static DisplayImageOptions mNoDefaultImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		context = this;
		initCacheParams();
		mUserAgent = CommonUtil.getUserAgent(VellefenPlusApplication.this);
		mConnectionType = CommonUtil.getConnectionType();
	}


	/**
	 * Needs context, so it must not be called before onCreate.
	 */
	public static String getDeviceId_2()
	{

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();

	}

	/**
	 * 
	 * get current app context
	 */
	public static Context getContext()
	{
		return context;
	}
	
	@SuppressWarnings("deprecation")
	public static void setDensity(Activity activity) {
		// density 0 means "not measured yet"; only the first call with a non-null activity fills
		// the screen fields. A 1080x1920 display gives screenResolution 2073600 and screen
		// "1080*1920".
		if (density == 0 && activity!=null) {
			DisplayMetrics metric = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
			density = metric.density;
			VellefenPlusApplication.screenResolution = metric.widthPixels*metric.heightPixels;
			VellefenPlusApplication.screenWidth = metric.widthPixels;
			VellefenPlusApplication.screenHeight = metric.heightPixels;
			VellefenPlusApplication.screen = metric.widthPixels+"*"+metric.heightPixels;
		}
	}
	
	
	public static void initCacheParams()
	{
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));

	}
	
	/**
	 * Shows help when app_version exceeds the cached version by more than 0.1; e.g. cached 1.2 and
	 * current 1.4 gives true. With no cached value (0.0), any version above 0.1 shows it. A
	 * non-numeric app_version throws NumberFormatException.
	 */
	public static Boolean shouldShowHelpView(){
		SharedPreferences preference = context.getSharedPreferences("check_version_key", Context.MODE_PRIVATE);
		float cacheVersion = preference.getFloat("check_version_number", (float) 0.0);
		Log.d("cacheVersion", ""+cacheVersion);
		String version = context.getResources().getString(R.string.app_version);
		Log.d("version", ""+version);
		float nowVersion = Float.parseFloat(version);
		if(nowVersion - cacheVersion > 0.1){
			return true;
		}else
			return false;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
		
	}
	
}
