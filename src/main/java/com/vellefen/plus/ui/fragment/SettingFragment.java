/*
 * Shows the settings screen: the current user's photo-saving preferences as three check rows,
 * buttons that open other settings screens, a logout button in the title bar, and an update
 * checker. The Setting record is read from local storage first; only when none exists is it
 * fetched from the server, built with fixed local defaults, stored, and redrawn through the
 * handler on the handler's thread. Each toggle changes the checkbox and the shared mSetting
 * together and writes the record back at once. The update path runs CheckVerisionTask, which may
 * start DownloadApkTask; the downloaded installer opens only if its package name and signatures
 * match the running app. initResponse must run in onCreate before onCreateView, because
 * getSettingInformation passes the wrapper it builds to the server request.
 */
package com.vellefen.plus.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.utils.FileUtil.StreamUtil;
import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.SettingManager;
import com.vellefen.plus.manager.UserManager;
import com.vellefen.plus.model.Setting;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.ProfilePhotosActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.view.YesOrNoDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener{
	private View mRootView;
	private RelativeLayout mSaveOriginalBtn;
	private RelativeLayout mSaveFilterBtn;
	private RelativeLayout mSavingFlowBtn;
	private Button mAboutBtn,mFeedBackBtn,mAccountBtn,mBindBtn,mMentionMeBtn,mPrivacyBtn,mLikePhotosBtn,mPushBtn,mClearCacheBtn,mCheckUpdataBtn;
	/**
	 * Created and shown by CheckVerisionTask.onPreExecute and cancelled in its onPostExecute.
	 */
	private ProgressDialog mDialog;
	//CheckBox组件
	private CheckBox mSaveOriginal;
	private CheckBox mSaveFilter;
	private CheckBox mSavingFlow;
	/**
	 * Built by initResponse and handed to the server request in getSettingInformation.
	 */
	private ResponseWrapper mResponseWrapper;
	private User mUser;
	/**
	 * Shared by onCreate, the server callback, updataView and onClick; it stays null until a local
	 * record or a server reply exists, and every toggle checks for that.
	 */
	private Setting mSetting;
	/**
	 * The SETTING code makes the handler redraw the checkboxes from mSetting.
	 */
	private static final int SETTING = 1;
	private static final int USER = 2;
	/**
	 * Filled in the background by CheckVerisionTask with one update note per line, then shown as
	 * the text of the update dialog.
	 */
	private String versionDescription = "";
	
	
	/**
	 * 在UI线程中更新界面
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		// A Handler made with no Looper posts to the thread that built the fragment, so network
		// callbacks reach the views through it and never touch them directly.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SETTING:
				updataView(mSetting);
				break;
			}
		}
	};
	/**
	 * 显示设置界面
	 */
	public static void show(BaseFragmentActivity activity ,Bundle bundle){
		activity.addFragment(new SettingFragment(), bundle);
	}
	/**
	 * 初始化时获取数据
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Local lookup by the current user id; this is null on a first run, and the server fetch
		// then happens in getSettingInformation.
		if (mSetting == null) {
			mSetting = (Setting) SettingManager.getInstance().queryByFieldFirst("currentUserId", StaticCache.currentUserId);
		}
		// This must come before onCreateView, because getSettingInformation passes
		// mResponseWrapper to the request and would otherwise pass null.
		initResponse();
		loadUserInfo();
	}

	/**
	 * 创建主View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Runs before the views exist, so a server reply can only be drawn later through the
		// handler, not by the updataView call below.
		getSettingInformation();
		mInflater = inflater;
		mRootView = mInflater.inflate(R.layout.setting_fragment, null);
		mSaveOriginalBtn = (RelativeLayout) mRootView.findViewById(R.id.setting_fragment_save_original);
		mSaveOriginalBtn.setOnClickListener(this);
		mSaveOriginal = (CheckBox) mRootView.findViewById(R.id.setting_fragment_save_original_box);
		// The boxes cannot take taps themselves; only a tap on the whole row goes through onClick,
		// so the box state and mSetting change together.
		mSaveOriginal.setClickable(false);
		mSaveOriginal.setEnabled(false);
		mSaveFilterBtn = (RelativeLayout) mRootView.findViewById(R.id.setting_fragment_save_render);
		mSaveFilterBtn.setOnClickListener(this);
		mSaveFilter = (CheckBox) mRootView.findViewById(R.id.setting_fragment_save_render_box);
		mSaveFilter.setClickable(false);
		mSaveFilter.setEnabled(false);
		mSavingFlowBtn = (RelativeLayout) mRootView.findViewById(R.id.setting_fragment_saving_flow);
		mSavingFlowBtn.setOnClickListener(this);
		mSavingFlow = (CheckBox) mRootView.findViewById(R.id.setting_fragment_saving_flow_box);
		mSavingFlow.setClickable(false);
		mSavingFlow.setEnabled(false);
		
		mPrivacyBtn = (Button) mRootView.findViewById(R.id.setting_fragment_privacy_setting);//隐私设置
		mPrivacyBtn.setOnClickListener(this);
		mPushBtn = (Button) mRootView.findViewById(R.id.setting_fragment_push_setting);// 推送设置
		mPushBtn.setOnClickListener(this);
		mAccountBtn = (Button) mRootView.findViewById(R.id.setting_fragment_account_manager);// 账号管理
		mAccountBtn.setOnClickListener(this);
		mClearCacheBtn = (Button) mRootView.findViewById(R.id.setting_fragment_clear_cache);// 清除缓存
		mClearCacheBtn.setOnClickListener(this);
		mCheckUpdataBtn = (Button) mRootView.findViewById(R.id.setting_fragment_check_updata);// 软件更新
		mCheckUpdataBtn.setOnClickListener(this);
		mLikePhotosBtn = (Button) mRootView.findViewById(R.id.setting_fragment_like_photo);// 喜欢的照片
		mLikePhotosBtn.setOnClickListener(this);
		mMentionMeBtn = (Button) mRootView.findViewById(R.id.setting_fragment_mention_me_photo);// 提到我的照片
		mMentionMeBtn.setOnClickListener(this);
		
		mBindBtn = (Button) mRootView.findViewById(R.id.setting_fragment_bind_btn);// 分享绑定
		mBindBtn.setOnClickListener(this);
		mAboutBtn = (Button) mRootView.findViewById(R.id.setting_fragment_about);// 关于
		mAboutBtn.setOnClickListener(this);
		mFeedBackBtn = (Button) mRootView.findViewById(R.id.setting_fragment_feedback);// 意见反馈
		mFeedBackBtn.setOnClickListener(this);
		
		// Draws the stored values now; when mSetting is still null this does nothing, and the
		// handler redraws once the server reply arrives.
		updataView(mSetting);
		return mRootView;
	}
	/**
	 * 请求UserInfo并传给Handler
	 */
	private void loadUserInfo(){
		// Parses response.user into mUser; a missing "response" object throws inside the try and
		// is printed and swallowed, and errors from the server are ignored.
		UserManager.getInstance().getAccountProfile(new HttpResponseWrapper(){
			@Override
			public void onSuccess(String json) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONObject response = jsonObject.optJSONObject("response");
					mUser = new User(response.optJSONObject("user"));
					Message message = handler.obtainMessage();
					message.what = USER;
					handler.sendMessage(message);
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}

			@Override
			public void onError(String json) {
			}
		});
	}
	/**
	 * 请求Setting并传给Handler
	 */
	private void initResponse(){
		// Each server flag becomes true only when it equals 1: dm_config 1 gives receiveAllDM
		// true, while 0, 2 or a missing key (optInt gives 0) gives false.
		mResponseWrapper  = new HttpResponseWrapper(){
			@Override
			public void onSuccess(String json) {
				try{
					// A fresh record each time, so no value from an earlier record carries over.
					mSetting = new Setting();
					mSetting.setCurrentUserId(StaticCache.currentUserId);
					JSONObject jsonObject = new JSONObject(json);
					JSONObject  response = jsonObject.optJSONObject("response");
					int i = response.optInt("dm_config");
					if (i == 1) {
						mSetting.setReceiveAllDM(true);
					}else {
						mSetting.setReceiveAllDM(false);
					}
					i = response.optInt("comment_config");
					if (i == 1) {
						mSetting.setOnlyFriendsComment(true);
					}else {
						mSetting.setOnlyFriendsComment(false);
					}
					i = response.optInt("share_config");
					if (i == 1) {
						mSetting.setShareWeiboShowName(true);
					}else {
						mSetting.setShareWeiboShowName(false);
					}
					// The server does not supply these local preferences, so they get fixed
					// defaults: keep originals on, keep filtered copies off, saving traffic on,
					// and all three notification counts at zero.
					mSetting.setSaveOriginal(true);
					mSetting.setSaveFilter(false);
					mSetting.setSavingFlow(true);

					mSetting.setCommentNotify(0);
					mSetting.setFollowNotify(0);
					mSetting.setLikeNotify(0);
					// Stored before the redraw message, so later lookups by user id find this
					// record and skip the network.
					SettingManager.getInstance().insertOrUpdate(mSetting);
					Message message = handler.obtainMessage();
					message.what = SETTING;
					handler.sendMessage(message);
			
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String json) {
			}
		};
	}
	/**
	 * 获取设置的信息
	 */
	private void getSettingInformation(){
		// The local lookup is repeated here in case onCreate ran before a record existed; the
		// network is used only if both lookups find nothing.
		if (mSetting == null) {
			mSetting = (Setting) SettingManager.getInstance().queryByFieldFirst("currentUserId", StaticCache.currentUserId);
		}
		if (mSetting == null) {
			SettingManager.getInstance().getUserSettingInformation(mResponseWrapper);
		}
	}
	/**
	 * 更新界面,显示内容
	 * @param s
	 */
	private void updataView(Setting s){
		// With a null setting the boxes keep their inflated state.
		if (s!= null) {
			//checkbox设置
			if (s.isSaveOriginal()) {
				mSaveOriginal.setChecked(true);
			} else {
				mSaveOriginal.setChecked(false);
			}
			
			if (s.isSaveFilter()) {
				mSaveFilter.setChecked(true);
			} else {
				mSaveFilter.setChecked(false);
			}
			
			if (s.isSavingFlow()) {
				mSavingFlow.setChecked(true);
			} else {
				mSavingFlow.setChecked(false);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroy() {
		// Sends the privacy settings to the server each time this fragment is destroyed.
		super.onDestroy();
		//上传隐私设置
		SettingManager.getInstance().uploadPrivacyInformation();
	}
	@Override
	protected void initArgs(Bundle bundle) {

	}
	/**
	 * 初始化标题栏
	 */
	@Override
	public void initTitleBar() {
		
		// Assumes the host is a SecondActivity; any other host fails this cast.
		SecondActivity secondActicity = (SecondActivity) mActivity;
		TextView title  = (TextView) secondActicity.findViewById(R.id.second_titlebar_title);
		title.setText(getResources().getString(R.string.set));
		
		// Clears the right side of the title bar first, so calling this again does not stack a
		// second logout button.
		secondActicity.mSecondIndexRightLayout.removeAllViews();
		final Button mLogoutBtn = new Button(mActivity);
		mLogoutBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The button stays selected while the confirmation dialog is open; both the yes
				// and the no paths clear it again.
				mLogoutBtn.setSelected(true);
				String title = getResources().getString(R.string.logout_current_account)+"?";
				final YesOrNoDialog dialog = new YesOrNoDialog(mActivity,mActivity.getLayoutInflater(),
						title,getResources().getString(R.string.yes),getResources().getString(R.string.no),false);
				dialog.setYesOrNoListener(new YesOrNoDialog.YesOrNoListener() {
					
					@Override
					public void onYesListener() {
						dialog.cancel();
						// The dialog is closed before logout runs, so it does not outlive the
						// session it asked about.
						mActivity.logout();
						mLogoutBtn.setSelected(false);
					}
					
					@Override
					public void onNoListener() {
						dialog.cancel();
						mLogoutBtn.setSelected(false);
					}
				});	
				dialog.show();
			}
		});
		// Gives the runtime-made button an id, which the separator needs for its LEFT_OF rule.
		mLogoutBtn.setId(mLogoutBtn.hashCode());
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(CommonUtil.dpToPixels(80), RelativeLayout.LayoutParams.MATCH_PARENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params1.addRule(RelativeLayout.CENTER_VERTICAL);
		mLogoutBtn.setText(R.string.logout_current_account);
		mLogoutBtn.setTextSize(14);
		mLogoutBtn.setGravity(Gravity.CENTER);
		mLogoutBtn.setBackgroundResource(R.drawable.list_press_selected_selector);
		mLogoutBtn.setTextColor(Color.WHITE);
		secondActicity.mSecondIndexRightLayout.addView(mLogoutBtn, params1);
		
		TextView sp = new TextView(mActivity);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(CommonUtil.dpToPixels(2), RelativeLayout.LayoutParams.MATCH_PARENT);
		// A right margin of -1dp pulls the 2dp separator one dp over the button's left edge.
		params2.setMargins(0, 0, CommonUtil.dpToPixels(-1), 0);
		params2.addRule(RelativeLayout.LEFT_OF, mLogoutBtn.getId());
		sp.setBackgroundResource(R.drawable.navbar_icon_sp);
		secondActicity.mSecondIndexRightLayout.addView(sp, params2);
		
		// Brings the button above the separator where the two overlap.
		mLogoutBtn.bringToFront();
	}

	
	
	/**
	 * download the APK
	 */
	private void downloadAPK() {
		// A fixed file name, so each download overwrites the previous installer in the same
		// folder.
		String apkName = "update" + ".apk";
		File appDir = new File(CONSTANT.PICTURE_PATH);
		if (!appDir.exists()) {
			// mkdirs also creates the missing parents (VellefenPlus/), which a fresh install lacks.
			appDir.mkdirs();
		}
		File saveFile = new File(appDir, apkName);
		// The string argument is never read by doInBackground.
		new DownloadApkTask(saveFile).execute("");
	}
	/**
	 * 页面统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so each visit to this page is timed from resume to
		// pause.
		MobclickAgent.onPageStart("设置页"); //统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("设置页"); //统计页面
	}
	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		// Dispatches on the view id; the three check rows toggle local preferences, and the other
		// ids open screens or start tasks.
		switch (v.getId()) {
		case R.id.setting_fragment_like_photo:
			intent = new Intent(mActivity, ProfilePhotosActivity.class);
			intent.putExtra("type", ProfilePhotosActivity.LIKE_PHOTOS);
			mActivity.startActivity(intent);
			break;
		case R.id.setting_fragment_mention_me_photo:
			intent = new Intent(mActivity, ProfilePhotosActivity.class);
			intent.putExtra("type", ProfilePhotosActivity.MENTION_PHOTOS);
			mActivity.startActivity(intent);
			break;
		case R.id.setting_fragment_bind_btn:
			SecondActivity.addShareSettingFragment(mActivity);
			break;
		case R.id.setting_fragment_privacy_setting:
			SecondActivity.addSettingPrivacyFragment(mActivity);
			break;
		case R.id.setting_fragment_push_setting:
			SecondActivity.addSettingPushFragment(mActivity);
			break;
		case R.id.setting_fragment_account_manager:
			SecondActivity.addAccountsManagerFragment(mActivity);
			break;
		case R.id.setting_fragment_save_original:
			// A tap before any setting is loaded does nothing, because there is no record to
			// change yet.
			if (mSetting == null) {
				break;
			}
			// The checkbox is read as the current value; the analytics event is sent only when an
			// option is turned off.
			if (mSaveOriginal.isChecked()) {
				mSaveOriginal.setChecked(false);
				mSetting.setSaveOriginal(false);
				MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UMENG_EVENT_SETTING_SAVE_ORIGINAL_PHOTO"));
			} else {
				mSaveOriginal.setChecked(true);
				mSetting.setSaveOriginal(true);
			}
			// Each toggle writes the whole record at once, so nothing is lost if the screen is
			// destroyed straight after.
			SettingManager.getInstance().update(mSetting);
			break;
		case R.id.setting_fragment_save_render:
			if (mSetting == null) {
				break;
			}
			if (mSaveFilter.isChecked()) {
				mSaveFilter.setChecked(false);
				mSetting.setSaveFilter(false);
				MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UMENG_EVENT_SETTING_SAVE_PROCESSED_PHOTO"));
			} else {
				mSaveFilter.setChecked(true);
				mSetting.setSaveFilter(true);
			}
			SettingManager.getInstance().update(mSetting);
			break;
		case R.id.setting_fragment_saving_flow:
			if (mSetting == null) {
				break;
			}
			if (mSavingFlow.isChecked()) {
				mSavingFlow.setChecked(false);
				mSetting.setSavingFlow(false);
				MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UMENG_EVENT_SETTING_NETWORK_TRAFFIC_OPTIMIZE"));
			} else {
				mSavingFlow.setChecked(true);
				mSetting.setSavingFlow(true);
			}
			SettingManager.getInstance().update(mSetting);
			break;
		case R.id.setting_fragment_about:
			SecondActivity.addAboutFragment(mActivity);
			break;
		case R.id.setting_fragment_feedback:
			SecondActivity.addFeedBackFragment(mActivity);
			break;
		case R.id.setting_fragment_clear_cache:
			mActivity.clearCache();
			break;
		// 进行检测版本
		case R.id.setting_fragment_check_updata:
			// Starts the version check; a newer version leads to the download dialog in
			// CheckVerisionTask.
			new CheckVerisionTask().execute("");
			break;
		}
	}
	/**
	 * 下载更新包
	 */
	private class DownloadApkTask extends AsyncTask<String, Integer, Boolean>{
		/**
		 * onPreExecute posts notification 1 and a toast on the UI thread, doInBackground writes
		 * the installer to file, and onPostExecute removes notification 1 and opens the installer
		 * or shows a failure toast.
		 */
		private File file ;
		public DownloadApkTask(File file) {
			this.file = file;
		}
		NotificationManager manager ;
		Notification notification;
		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			manager = (NotificationManager) mActivity.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			notification = new Notification(R.drawable.icon, "开始下载更新包",
					System.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			Intent nullIntent = new Intent();
			PendingIntent pIntent = PendingIntent.getActivity(mActivity, 0,
					nullIntent, 0);
			// This builder notification replaces the one made above and is posted under id 1, the
			// same id onPostExecute cancels.
			notification = new NotificationCompat.Builder(mActivity).setSmallIcon(R.drawable.icon).setTicker("开始下载更新包").setAutoCancel(true).setContentTitle("正在下载微可拍更新包").setContentText("")
					.setContentIntent(pIntent).getNotification();
			manager.notify(1, notification);
			Toast.makeText(mActivity, "开始下载", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return downloadFile(file);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			manager.cancel(1);
			// The && means the signature check runs only after a successful download; a download
			// that fails or does not match shows the same failure toast.
			if (result && isSignedAsThisApp(file)) {
				openFile(file);
			} else {
				Toast.makeText(mActivity, "下载失败", Toast.LENGTH_SHORT).show();
			}
		}
		/**
		 * 校验安装包的包名与签名是否与当前应用一致
		 * @param f
		 * @return
		 */
		private boolean isSignedAsThisApp(File f) {
			// Returns false for a missing activity or file, for any archive it cannot read, and
			// for any exception.
			if (mActivity == null || f == null || !f.exists()) {
				return false;
			}
			try {
				PackageManager pm = mActivity.getPackageManager();
				String packageName = mActivity.getPackageName();
				PackageInfo archiveInfo = pm.getPackageArchiveInfo(f.getAbsolutePath(), PackageManager.GET_SIGNATURES);
				// The archive must parse, carry at least one signature, and name the same package
				// as the running app.
				if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
						|| !packageName.equals(archiveInfo.packageName)) {
					return false;
				}
				PackageInfo installedInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
				if (installedInfo == null || installedInfo.signatures == null || installedInfo.signatures.length == 0) {
					return false;
				}
				// Compared as sets, so order and repeats do not matter: archive {A,B} against
				// installed {B,A} matches, but {A} against {A,B} does not.
				return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
						.equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
			} catch (Exception e) {
				return false;
			}
		}
		/**
		 * 打开文件
		 * @param f
		 */
		private void openFile(File f) {
			if(mActivity != null){
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				// Hands the file to the system installer through a file URI with the
				// package-archive MIME type.
				intent.setDataAndType(Uri.fromFile(f),"application/vnd.android.package-archive" );
				mActivity.startActivity(intent);
			}
		}
		/**
		 * 获取下载包文件
		 * @param file
		 * @return
		 */
		private boolean downloadFile(File file) {
			// Returns true only after a 200 response whose whole body was written to the file; a
			// non-200 code or any exception gives false.
			InputStream is = null;
			FileOutputStream fos = null;
			HttpURLConnection conn = null;
			try {
				int downFileSize = 0;
				URL url = new URL(VellefenPlusApi.serverUrl("http://updates.example/app-release.apk"));
				conn = (HttpURLConnection) url.openConnection();
				if (conn != null) {
					// Waits at most 10,000 ms between reads of the response.
					conn.setReadTimeout(10 * 1000);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					conn.connect();
					if (conn.getResponseCode() == 200) { // 得到服务器返回的响应码
						is = conn.getInputStream();
						fos = new FileOutputStream(file);
						// Copies the body in 1024-byte chunks until read returns -1 at the end of
						// the stream.
						byte[] buffer = new byte[1024];
						int i = -1;
						while ((i = is.read(buffer)) != -1) {
							downFileSize += i;
							fos.write(buffer, 0, i);
						}
						fos.flush();
						fos.close();
						is.close();
					} else {
						return false;
					}
					return true;
				}
			} catch (Exception e) {
				return false;
			} finally {
				// The finally block closes both streams and disconnects on every path, the early
				// returns included.
				StreamUtil.close(fos);
				StreamUtil.close(is);
				if (conn != null) {
					conn.disconnect();
				}
			}
			// Reached only when openConnection gives null.
			return false;
		}
	}
	/**
	 * 检查服务器版本
	 */
	private class CheckVerisionTask extends AsyncTask<String, Integer, Boolean>{
		/**
		 * Shows a progress dialog on the UI thread and clears the text from any earlier check, so
		 * update notes are not appended twice.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new ProgressDialog(mActivity);
			mDialog.show();
			versionDescription = "";
		}
		@Override
		protected Boolean doInBackground(String... params) {
			String json = downloadVersion();
			// Both versions start at 0; if the reply is empty or not JSON, the constructor throws
			// and 0 > 0 is false, so the user is told the app is up to date.
			double serverVersion = 0;
			double localVersion = 0;
			try {
				JSONObject jsonObject = new JSONObject(json);
				// A missing curVersion gives NaN, and NaN > local is false. Example: curVersion
				// 1.3 against app_version "1.2" gives true and offers the update.
				serverVersion = jsonObject.optDouble("curVersion");
				JSONArray jsonArray = jsonObject.optJSONArray("updateInfo");
				// A missing updateInfo array is skipped, leaving the description empty.
				for (int i=0; jsonArray != null && i<jsonArray.length(); i++) {
					versionDescription = versionDescription + jsonArray.optString(i)+"\n";
				}
				// The local version is the app_version string resource read as a double.
				localVersion = Double.valueOf(getResources().getString(R.string.app_version));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return serverVersion > localVersion ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {			
			super.onPostExecute(result);
			// The progress dialog closes before either result is shown.
			mDialog.cancel();
			if (result) {
				// A yes starts the download in the background and then closes the dialog; a no
				// only closes it.
				final YesOrNoDialog dialog = new YesOrNoDialog(mActivity, mInflater, "有新版本,是否更新?", versionDescription, "后台下载", "以后再说", 190, true);
				dialog.setYesOrNoListener(new YesOrNoDialog.YesOrNoListener() {
					@Override
					public void onYesListener() {
						downloadAPK();
						dialog.cancel();
					}
					@Override
					public void onNoListener() {
						dialog.cancel();
					}
				});
				dialog.show();
			} else {
				Toast.makeText(mActivity, "当前版本为最新版本", Toast.LENGTH_SHORT).show();
			}
		}
		/**
		 * 获取网址版本
		 * @return
		 */
		private String downloadVersion() {
			// Returns "" if there is no connection, the response is not 200, or anything fails;
			// otherwise it saves the body to Version.txt, reads it back as UTF-8, deletes the file
			// and returns the text.
			String json = "";
			InputStream is = null;
			FileOutputStream fos = null;
			FileInputStream fin = null;
			HttpURLConnection conn = null;
			try {
				int downFileSize = 0;
				URL url = new URL(VellefenPlusApi.serverUrl("http://updates.example/versioncheck/androidupdate.txt"));
				conn = (HttpURLConnection) url.openConnection();
				// The empty result leads CheckVerisionTask to report no update.
				if (conn == null) {
					return json;
				}
				
				conn.setReadTimeout(10 * 1000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				
				File file = new File(CONSTANT.PICTURE_PATH);
				if (!file.exists()) {
					// Creates any missing folders on the path, so the temporary file can be
					// written.
					file.mkdirs();
				}
				File versionFile = new File(file, "Version.txt");
				boolean flag = false;
				if (conn.getResponseCode() == 200) { // 得到服务器返回的响应码
					is = conn.getInputStream();
					fos = new FileOutputStream(versionFile);
					byte[] buffer = new byte[1024];
					int i = -1;
					while ((i = is.read(buffer)) != -1) {
						downFileSize += i;
						fos.write(buffer, 0, i);
					}
					fos.flush();
					fos.close();
					is.close();
					flag = true;
				}
                if (flag) {
                	try {
                		fin= new FileInputStream(versionFile);    
                        // Sizes the buffer from available() on the local file and fills it with
                        // one read.
                        int length  = fin.available();
                        byte [] buffer = new byte[length];
                        fin.read(buffer);       
                        json = EncodingUtils.getString(buffer, "UTF-8"); 
                        fin.close();    
                        if(versionFile.exists()){
                        	// The temporary file is removed once it has been read; it is deleted
                        	// only on this path.
                        	versionFile.delete();
                        }
                	}catch (Exception e) {
						e.printStackTrace();
					}
                }
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				StreamUtil.close(fos);
				StreamUtil.close(is);
				StreamUtil.close(fin);
				if (conn != null) {
					conn.disconnect();
				}
			}
			return json;
	  }
	}
}
