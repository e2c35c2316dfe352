/*
 * Keeps a stack of BaseFragments in secondFragmentStack and shows its top entry in the
 * second_fragment_root container. It pushes with addFragment and pops with removeFragment, and
 * finishes the activity when a pop would leave the stack empty. Per-tab fragment lists in
 * indexFragmentMap let a tab be reset to its first fragment. Logout, new login and account
 * switching record login status on StaticCache.account through AccountsManager before opening
 * WelcomeActivity or IndexActivity. Cache clearing asks for confirmation, wipes image caches and
 * the current user's stored data, and deletes files under the video folder on a background thread.
 */
package com.vellefen.plus.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.AccountsManager;
import com.vellefen.plus.manager.DirectMessageManager;
import com.vellefen.plus.manager.MessageManager;
import com.vellefen.plus.manager.NoteManager;
import com.vellefen.plus.manager.UserManager;
import com.vellefen.plus.model.Accounts;
import com.vellefen.plus.service.MessagePushBinder;
import com.vellefen.plus.service.MessagePushService;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.plus.view.YesOrNoDialog;
import com.vellefen.volley.RequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseFragmentActivity extends BaseActivity {
	/**
	 * Every list holds fragments in push order, with the visible one last; only
	 * secondFragmentStack is changed by the methods below.
	 */
	protected List<BaseFragment> fragmentStack = new ArrayList<BaseFragment>();
	protected List<BaseFragment> friendsFragmentStack = new ArrayList<BaseFragment>();
	protected List<BaseFragment> cameraFragmentStack = new ArrayList<BaseFragment>();
	protected List<BaseFragment> discoverFragmentStack = new ArrayList<BaseFragment>();
	protected List<BaseFragment> profileFragmentStack = new ArrayList<BaseFragment>();
	protected List<BaseFragment> secondFragmentStack = new ArrayList<BaseFragment>();
	/**
	 * Maps a tab tag to its fragment list; gotoHomeFragment treats entry 0 as the tab's home
	 * fragment.
	 */
	protected Map<String, List<BaseFragment>> indexFragmentMap = new HashMap<String, List<BaseFragment>>();
	
	public BaseFragment mCurrentFragment;//当前主fragment
	public BaseFragment mTopFragment; //四个主Fragment上面的fragment
	public BaseFragment lastTabFragment;//Tab首页第一个
	public RelativeLayout mSecondIndexLayout;//二级页面的view
	protected Context mContext;
	boolean isFristCreate;
	
	public int mMessageCount,mDMCount,mFriendsFeedCount;
	
	public MessagePushBinder mServiceBinder = null;
	
	//-----------------------------------生命周期------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		CommonUtil.currentNetworkStatus();
		super.onCreate(savedInstanceState);
		
		// Set to true on every onCreate, including re-creation after a configuration change.
		isFristCreate = true;
		mContext = this;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * 将fragment压入二级页面栈并显示，之前的栈顶fragment被detach
	 */
	public void addFragment(BaseFragment fragment, Bundle bundle) {
		LogUtil.debugLog(this, "addFragment", "--begin secondFragmentStack.size()=="+secondFragmentStack.size());
		FragmentTransaction ft = mManager.beginTransaction();
		Fragment lastFragment = null;
		if (null != bundle) {
			fragment.setArguments(bundle);
		}
		// A slide animation is applied only when a bundle is given and it does not set
		// dont_show_fragment_animation, so a null bundle means no animation.
		if(null != bundle && !bundle.getBoolean("dont_show_fragment_animation")){
			ft.setCustomAnimations(R.anim.fragment_rightin, R.anim.fragment_leftout);
		}
		
		int size = secondFragmentStack.size();
		if (size>0){
			lastFragment = secondFragmentStack.get(size-1);
		}
		
		// The old top is detached rather than removed, so its instance stays in the manager and
		// removeFragment can attach it again; with an empty stack, replace clears whatever the
		// container already shows.
		if(lastFragment!=null){
			ft.detach(lastFragment);
			ft.add(R.id.second_fragment_root, fragment);
		}else{
			ft.replace(R.id.second_fragment_root, fragment);
		}

		// The stack and mTopFragment are updated at once, while the transaction itself is only
		// committed and runs later.
		secondFragmentStack.add(fragment);
		mTopFragment=fragment;
		ft.commit();
		
		LogUtil.debugLog(this, "addFragment", "--secondFragmentStack.size()=="+secondFragmentStack.size());
	}
	
	/**
	 * Pops the top fragment and re-shows the one below; with one or no entries it finishes the
	 * activity with RESULT_OK instead of leaving an empty container. Example: stack [A,B,C] has
	 * size 3, so B becomes mTopFragment, C is taken off the list and removed, and B is attached.
	 */
	public void removeFragment(){
		
		int size = secondFragmentStack.size();
		FragmentTransaction ft = mManager.beginTransaction();	
		if (size<=1) {
			mTopFragment = null;
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.activity_finish_enter_ani,	R.anim.activity_finish_exit_ani);
		}else{
			LogUtil.debugLog(this, "removeFragment", "--secondFragmentStack.size()=="+size);
			mTopFragment = secondFragmentStack.get(size - 2);
			Fragment currentFragment = secondFragmentStack.get(size - 1);
			// The reverse slide animation mirrors the one addFragment uses on push.
			ft.setCustomAnimations(R.anim.fragment_leftin,R.anim.fragment_rightout);
			secondFragmentStack.remove(size - 1);
			ft.attach(mTopFragment);
			ft.remove(currentFragment);
			ft.commit();
		}
	}
	
	/**
	 * Removes every fragment, newest first, in one transaction and then finishes; on an empty
	 * stack nothing happens and the activity stays open.
	 */
	public void clearFragment(){
		int size = secondFragmentStack.size();
		FragmentTransaction ft = mManager.beginTransaction();
		LogUtil.debugLog(this, "clearFragment", "--removeFragment secondFragmentStack.size=="+size);
		if(size > 0){			
			for(int i=size-1; i>=0;i--){
				Fragment currentFragment =secondFragmentStack.get(i);
				LogUtil.debugLog(this, "clearFragment", "--removeFragment=="+currentFragment+"--i=="+i);
				ft.remove(currentFragment);
			}
			ft.commit();
			setResult(RESULT_OK);
			finish();
		}
	}
	
	/**
	 * Resets a tab's list to its first fragment. Lists of size 0 or 1 are left unchanged. Example:
	 * [H,X,Y] becomes [H], Y is removed from the container and H is attached again.
	 */
	public void gotoHomeFragment(String tabTag){
		int size = indexFragmentMap.get(tabTag).size();
		if (size>1){
			Fragment homeFragment = indexFragmentMap.get(tabTag).get(0);
			Fragment currentFragment = indexFragmentMap.get(tabTag).get(size - 1);
			// The home fragment was read before the clear, so it can be put back as the only
			// entry.
			indexFragmentMap.get(tabTag).clear();
			indexFragmentMap.get(tabTag).add((BaseFragment) homeFragment);

			FragmentTransaction ft = mManager.beginTransaction();
			ft.remove(currentFragment);
			ft.attach(homeFragment);
			ft.commit();
			LogUtil.debugLog(this, "gotoHomeFragment", "--goto home from "+currentFragment);		
		}
	}
	
	/**
	 * On confirmation, image caches and the current user's data are cleared on this thread while
	 * the account row is kept (false); file deletion then runs in ClearCacheTask.
	 */
	public void clearCache() {
		String clearCache = getResources().getString(R.string.dialog_clear_cache);
		YesOrNoDialog yesOrNoDialog = new YesOrNoDialog(this,LayoutInflater.from(this),clearCache,getResources().getString(R.string.dialog_ok),getResources().getString(R.string.dialog_cancle),false);
		yesOrNoDialog.setYesOrNoListener(new YesOrNoDialog.YesOrNoListener() {
			@Override
			public void onYesListener() {
				clearImageCache();
				clearCurrentUserCache(StaticCache.currentUserId,false);
				new ClearCacheTask().execute("");
			}
			
			@Override
			public void onNoListener() {// do nothing but dismiss dialog
			}
		});
		yesOrNoDialog.show();
	}

	/**
	 * 用户注销：
	 * 这里不在进行清除数据的操作，只是进行退出登录
	 */
	public void logout(){
		// WelcomeActivity is started before this activity is popped or finished, and the push
		// service is stopped through the application context.
		WelcomeActivity.show(this,false);
		removeFragment();
		CommonUtil.finishActivityInStack(CommonUtil.getActivitySize()-2);
		// Login status 0 is written back through AccountsManager so the account stays stored but
		// logged out.
		StaticCache.account.setLoginStatus(0);
		AccountsManager.getInstance().update(StaticCache.account);
		
		//下线的时候把service关闭
		Intent messageServiceIntent = new Intent(VellefenPlusApplication.context, MessagePushService.class);
		VellefenPlusApplication.context.stopService(messageServiceIntent);
	}
	
	/**
	 * Marks the current account logged out the same way logout does, without closing anything, and
	 * returns the result of the update.
	 */
	public boolean newUserLogin(boolean isAnimation){
		WelcomeActivity.show(this,true);		
		StaticCache.account.setLoginStatus(0);
		return AccountsManager.getInstance().update(StaticCache.account);
	}
	
	public void clearImageCache() {
		RequestManager.clear();
		RequestManager.clearDiskCache();
	}
	
	/**
	 * 切换用户：当前账户设为未登录，目标账户设为已登录，然后打开新的IndexActivity
	 */
	public void switchAccount(String currentUserId){
		LogUtil.debugLog(this, "switchAccount", "--currentUserId=="+currentUserId+"--StaticCache.account.getUserId()=="+StaticCache.account.getUserId());
		//先把老的设置好
		StaticCache.account.setLoginStatus(0);
		AccountsManager.getInstance().update(StaticCache.account);
		
		Accounts switchAccounts = (Accounts) AccountsManager.getInstance().queryByFieldFirst("userId", currentUserId);
		switchAccounts.setLoginStatus(1);
		AccountsManager.getInstance().update(switchAccounts);
		// IndexActivity is then opened with StaticCache.currentUserId, read after initAccount has
		// been given the switched account.
		StaticCache.initAccount(switchAccounts);
		Intent switchIntent = new Intent();
		// The is_switch_account extra travels back to the caller through the RESULT_OK intent.
		switchIntent.putExtra("is_switch_account", true);
		setResult(RESULT_OK, switchIntent);
		IndexActivity.show(this, StaticCache.currentUserId, false, null);
		removeFragment();
		finish();		
	}
	
	/**
	 * 删除指定用户的缓存数据，isContainAccount为true时连账户一起删除
	 */
	public void clearCurrentUserCache(String currentUserId,boolean isContainAccount){
		// Deletes the user's notes, stored users, messages and direct messages; the account row is
		// deleted only when isContainAccount is true.
		NoteManager.getInstance().deleteByCurrentUserId(currentUserId);
		UserManager.getInstance().deleteExcludeAccountUser(currentUserId,1);
		MessageManager.getInstance().deleteByCurrentUserId(currentUserId);
		DirectMessageManager.getInstance().deleteByCurrentUserId(currentUserId);
		if(isContainAccount){
			AccountsManager.getInstance().deleteAccount(currentUserId);
		}
	}
	
	/** 其他方法 **/
	private class ClearCacheTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			RequestManager.clear();
			delAllFile(CONSTANT.VIDEO_PATH);
			return null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Toast.makeText(BaseFragmentActivity.this, R.string.clear_finish, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 删除指定文件夹下所有文件
	 * @param path 文件夹完整绝对路径
	 */
	private boolean delAllFile(String path) {
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// Avoids a doubled separator when path already ends with one.
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				delFolder(path + "/" + tempList[i]);// 再删除空文件夹
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 删除文件夹
	 * @param folderPath 文件夹完整绝对路径
	 */
	private void delFolder(String folderPath) {
		try {
			delAllFile(folderPath); // 删除完里面所有内容
			String filePath = folderPath;
			filePath = filePath.toString();
			java.io.File myFilePath = new java.io.File(filePath);
			myFilePath.delete(); // 删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		String name = intent.getStringExtra("name");
		if(!TextUtils.isEmpty(name)){
			if(name.equals(BigImageActivity.class.toString())){
				overridePendingTransition(R.anim.alpha_0_100, R.anim.alpha_100_0);
			}
		}else{
			overridePendingTransition(R.anim.activity_start_enter_ani, R.anim.activity_start_exit_ani);
		}
	}
	
}
