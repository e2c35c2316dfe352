/*
 * Manages the local Accounts table and drives third-party sign-in and account binding for Sina
 * Weibo, Renren and Facebook. Each platform flow authorizes, fetches the platform profile
 * asynchronously, fills a BindInfo, and sends it to the server through bindAccount with whichever
 * ResponseWrapper was last stored in mAccountBindResponse. afterLogin then records the signed-in
 * account and caches it in StaticCache. For a new account it also pulls the server's bind list and
 * profile before opening the next screen. Fields such as mAccounts, mHandler, rennClient and the
 * cached Sina values are shared between calls, so a flow must set them before the callbacks that
 * read them run.
 */
package com.vellefen.plus.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.GetUserParam;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;
import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.model.Accounts;
import com.vellefen.plus.model.BindInfo;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.net.ThirdHttpResponseWrapper;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.ui.activity.BaseActivity;
import com.vellefen.plus.ui.activity.IndexActivity;
import com.vellefen.plus.ui.activity.IntroductoryActivity;
import com.vellefen.plus.ui.activity.LoginActivity;
import com.vellefen.plus.ui.activity.LoginUserSelectActivity;
import com.vellefen.plus.ui.activity.NewRecommendSinaUserActivity;
import com.vellefen.plus.ui.activity.RegistActivity;
import com.vellefen.plus.ui.activity.SinaLoginActivity;
import com.vellefen.plus.ui.activity.SinaSSOActivity;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends DBManagerImpl over Accounts, so the inherited query, insert, update and executeRaw calls
 * act on the accounts table. The constructor is private, so the static instance is the only object
 * created here.
 */
public final class AccountsManager extends DBManagerImpl {

	static final String TAG = "vellefen.AccountsManager";
	
	/**
	 * Built eagerly at class load, so every caller of getInstance shares the same fields and the
	 * same in-flight callbacks.
	 */
	private static AccountsManager instance = new AccountsManager(Accounts.class);

	private AccountsManager(Class<Accounts> clazz) {
		super(clazz);
	}

	public static AccountsManager getInstance() {
		return instance;
	}
	
	/**
	 * Passes straight through to the Weibo SDK's asynchronous runner; the result arrives on
	 * listener, not as a return value.
	 */
	public void sinaLogin(String url, WeiboParameters params,String httpMethod, RequestListener listener){
		AsyncWeiboRunner.request(url, params, httpMethod, listener);
	}
	
	
	//======================renren=================================
	RennClient rennClient;
	/**
	 * Binds without a server response handler: mAccountBindResponse becomes null, so the later
	 * bindAccount call passes null to accountBind.
	 */
	public void registRenren(Accounts accounts,BaseActivity activity){
		registRenren(accounts,activity,null);
	}
	
	/**
	 * Must run before getRenRenUserInfo, which reads the uid and the token from rennClient; login
	 * is started immediately after init and scope setup.
	 */
	public void initRenren(Activity activity){
		rennClient = RennClient.getInstance(activity);
		rennClient.init("YOUR_RENREN_APP_ID", "YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET_KEY");
		rennClient.setScope("read_user_blog read_user_photo read_user_status read_user_album " +
				"read_user_comment read_user_share " +
				"publish_blog publish_share send_notification " +
				"photo_upload status_update create_album publish_comment publish_feed");
		rennClient.setTokenType("bearer");
		rennClient.login(activity);
	}
	
	/**
	 * Both fields are shared by every flow: registRenren, registFacebook and afterLogin overwrite
	 * them, so starting a second flow before the first one's callbacks run changes what those
	 * callbacks use.
	 */
	Accounts mAccounts;
	ResponseWrapper mAccountBindResponse;
	
	/**
	 * Stores the account and response handler first so the login callback and bindAccount can
	 * reach them later.
	 */
	public void registRenren(Accounts accounts,Activity activity,ResponseWrapper accountBindResponse){
		mAccounts = accounts;
		mAccountBindResponse = accountBindResponse;
		
		initRenren(activity);
		
		rennClient.setLoginListener(new RennClient.LoginListener() {
            @Override
            public void onLoginSuccess() {
                // Copies the Renren uid, as a string, and the access token onto the pending
                // account, then fetches the profile, which ends in bindAccount.
                LogUtil.debugLog(VellefenPlusApplication.context, "onComplete", "--renrenId==" + rennClient.getUid());
				String renrenId = "" + rennClient.getUid();
				mAccounts.setRenrenId(renrenId);
				mAccounts.setAccessToken(rennClient.getAccessToken().accessToken);
				LogUtil.debugLog(AccountsManager.this, "registRenren", "--rennClient.getAccessToken().expiresIn==" + rennClient.getAccessToken().expiresIn);
				
    			getRenRenUserInfo();
            }

            @Override
            public void onLoginCanceled() {

            }
        });
	}
	
	
	/**
	 * Passed to authorize in registFacebook; the 10 passed alongside has the same value as
	 * AUTHORIZE_ACTIVITY_RESULT_CODE.
	 */
	String[] permissions={"offline_access", "publish_stream","user_photos", "publish_checkins", "photo_upload"};
	public Facebook mFacebook;
	AsyncFacebookRunner mAsyncRunner;
	
	/**
	 * Each call builds a new Facebook session and runner, so getFacebookUserInfo uses the runner
	 * from the latest call; LoginDialogListener continues the flow.
	 */
	public void registFacebook(Accounts accounts,Activity activity,ResponseWrapper accountBindResponse){
		mAccounts = accounts;
		mAccountBindResponse = accountBindResponse;
		
		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		
		mFacebook.authorize(activity, permissions, 10, new LoginDialogListener());
	}
	
	
	private final class LoginDialogListener implements com.facebook.android.Facebook.DialogListener {
		
		  /**
		   * Stores the token and its expiry before requesting the profile, so the profile callback
		   * can send a complete BindInfo; getAccessExpires is passed to Date as milliseconds and
		   * formatted as "yyyy-MM-dd HH:mm:ss".
		   */
		  public void onComplete(Bundle values) {
		    	LogUtil.debugLog(AccountsManager.this, "LoginDialogListener.onComplete", "getAccessExpires= " + mFacebook.getAccessExpires());
		    	LogUtil.debugLog(AccountsManager.this, "LoginDialogListener.onComplete", "--getAccessExpires==" + new Date(mFacebook.getAccessExpires()).toString());
		    	facebookBindInfo.setAccessToken(mFacebook.getAccessToken());
		    	String expiresTime = CommonUtil.getDateStr("yyyy-MM-dd HH:mm:ss", new Date(mFacebook.getAccessExpires()));
		    	facebookBindInfo.setExpiredTiem(expiresTime);
		    	
		    	getFacebookUserInfo();
			
		    	
			}
			
		    /**
		     * Errors and cancel are only logged; nothing is bound and no handler is notified.
		     */
		    public void onFacebookError(FacebookError error) {
		    	LogUtil.debugLog(AccountsManager.this, "onFacebookError", "onFacebookError:" + error.getMessage());
		    }
		    public void onError(DialogError error) {
		    	LogUtil.debugLog(AccountsManager.this, TAG, "onkError:" + error.getMessage());
		    }
		    public void onCancel() {
		    	LogUtil.debugLog(AccountsManager.this, TAG, "onCancel :Action Canceled");
		    }
	}
	
	/**
	 * Kept between calls, so values from an earlier binding stay until overwritten; for Facebook
	 * the token is set in LoginDialogListener and the profile fields in FacebookUserInfoListener.
	 */
	public BindInfo facebookBindInfo = new BindInfo();
	public BindInfo renrenBindInfo = new BindInfo();

	
	/**
	 * Requires initRenren and a completed login, since both the request and the callback read the
	 * uid and the token from rennClient.
	 */
	public void getRenRenUserInfo(){
		GetUserParam getUserParam = new GetUserParam();
        getUserParam.setUserId(rennClient.getUid());
        try {
			rennClient.getRennService().sendAsynRequest(getUserParam, new RennExecutor.CallBack() {

			    public void onSuccess(RennResponse response) {
			    	LogUtil.debugLog(AccountsManager.this, "getRenRenUserInfo","--response ==" + response);
			    	String respStr = response.toString();
			    	// Cuts the JSON out of the response's text form: begin is just past the first
			    	// "response=" and the last character is dropped. With the marker at index 20
			    	// in a 120-character string, begin is 29 and jsonStr covers characters 29 to
			    	// 118; if the marker is absent, indexOf gives -1 and begin becomes 8.
			    	int begin = respStr.indexOf("response=") + "response=".length();
			    	String jsonStr = respStr.substring(begin, respStr.length() - 1);
			    	LogUtil.debugLog(AccountsManager.this, "getRenRenUserInfo","--jsonStr ==" + jsonStr);
					try {
						JSONObject respObj = new JSONObject(jsonStr).optJSONObject("response");
						JSONObject baseInfo = respObj.optJSONObject("basicInformation");
						JSONArray avatarInfo = respObj.optJSONArray("avatar");
						
						String name = respObj.optString("name");
						String sex = baseInfo.optString("SEX");
						String email = baseInfo.optString("email");
						String avatar = null;
						// Only the first avatar entry's url is used; with no avatar array or an
						// empty one, avatar stays null.
						if(avatarInfo != null && avatarInfo.length() > 0){
							JSONObject each = avatarInfo.optJSONObject(0);
							avatar = each.optString("url");
						}
						// Type 6 is the value this Renren flow sends; the Facebook flow sends 7
						// and the Sina flow 2.
						renrenBindInfo.setOpenPlatformType(6);
						renrenBindInfo.setPlatformUid(""+rennClient.getUid());
						renrenBindInfo.setAccessToken(rennClient.getAccessToken().accessToken);
						LogUtil.debugLog(AccountsManager.this, "getRenRenUserInfo", "--rennClient.getAccessToken().expiresIn==" + rennClient.getAccessToken().expiresIn);
						long expiresIn = rennClient.getAccessToken().expiresIn;
						// A non-positive expiresIn is replaced by the fixed fallback, so the
						// expiry always lies after now. For example, expiresIn 3600 gives now plus
						// 3,600,000 ms; the product is computed in long because expiresIn is long.
						if(expiresIn <= 0){
							expiresIn = 1595957;
						}
						String expiresTime = CommonUtil.getDateStr("yyyy-MM-dd HH:mm:ss", new Date(System.currentTimeMillis() + 1000 * expiresIn ));
						renrenBindInfo.setExpiredTiem(expiresTime);
						renrenBindInfo.setEmail(email);
						renrenBindInfo.setAvatar(avatar);
						renrenBindInfo.setName(name);
						// Only the first character of SEX is kept, so "male" becomes "m"; an empty
						// or missing value leaves the gender already on renrenBindInfo.
						if(!TextUtils.isEmpty(sex)){
							renrenBindInfo.setGender(sex.substring(0, 1));
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
			    	
			    	// This runs after the try/catch, and only when the JSON was parsed.
			    	bindAccount(StaticCache.currentUserId, renrenBindInfo);
			    }

			    // Failures are only logged; the uid and token already copied onto mAccounts stay
			    // there.
			    public void onFailed(String errorCode, String errorMessage) {
			    	LogUtil.debugLog(AccountsManager.this, "getRenRenUserInfo","--errorCode ==" + errorCode + "--errorMessage==" + errorMessage);
			    }
			});
		} catch (RennException e) {
			// A RennException thrown while sending is printed, and the flow stops without binding.
			e.printStackTrace();
		}
	}
	
	public void getBindInfo(){
		
	}
	
	/**
	 * Asks the Graph "me" endpoint for id, name, email, gender and picture through mAsyncRunner,
	 * so registFacebook must have created the runner; the reply goes to FacebookUserInfoListener.
	 */
	public void getFacebookUserInfo(){
		Bundle params = new Bundle();
    	params.putString("scope", "email");
    	params.putString("fields", "id,name,email,gender,picture");
    	mAsyncRunner.request("me", params, "GET", new FacebookUserInfoListener(), null);
	}
	

	
	/**
	 * Fills facebookBindInfo from the profile, keeping the token set earlier by
	 * LoginDialogListener, then binds it to StaticCache.currentUserId.
	 */
	public class FacebookUserInfoListener implements AsyncFacebookRunner.RequestListener {
	    public void onComplete(final String response, final Object state) {
	    	LogUtil.debugLog(AccountsManager.this, TAG, "response==" + response);
	    	try {
				JSONObject obj = new JSONObject(response);
				
				facebookBindInfo.setOpenPlatformType(7);
				facebookBindInfo.setPlatformUid(obj.optString("id"));
				facebookBindInfo.setEmail(obj.optString("email"));
				
				// The avatar url is read from picture.data.url in the profile JSON.
				JSONObject dataObj = obj.optJSONObject("picture").optJSONObject("data");
				facebookBindInfo.setAvatar(dataObj.optString("url"));
				facebookBindInfo.setName(obj.optString("name"));
				facebookBindInfo.setSessionKey(null);
				// Normalizes gender to one letter: "male" to "m", "female" to "f", and anything
				// else, including a missing field, to "u".
				String gender = obj.optString("gender");
				if("male".equals(gender)){
					gender = "m";
				}else if("female".equals(gender)){
					gender = "f";
				}else{
					gender = "u";
				}
				facebookBindInfo.setGender(gender);
				
				bindAccount(StaticCache.currentUserId,facebookBindInfo);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	    /**
	     * Transport and API errors are only logged together with the state object; no binding is
	     * sent.
	     */
	    public void onIOException(final IOException e, final Object state) {
	    	LogUtil.debugLog(AccountsManager.this, TAG, "onIOException e.getmessage==" + e.getMessage());
	    	LogUtil.debugLog(AccountsManager.this, TAG, "state==" + state);
	    }

	    public void onFileNotFoundException(final FileNotFoundException e,final Object state) {
	    	LogUtil.debugLog(AccountsManager.this, TAG, "onFileNotFoundException e.getmessage==" + e.getMessage());
	    	LogUtil.debugLog(AccountsManager.this, TAG, "state==" + state);
	    }

	    public void onMalformedURLException(final MalformedURLException e,final Object state) {
	    	LogUtil.debugLog(AccountsManager.this, TAG, "onMalformedURLException e.getmessage==" + e.getMessage());
	    	LogUtil.debugLog(AccountsManager.this, TAG, "state==" + state);
	    }

	    public void onFacebookError(final FacebookError e, final Object state) {
	    	LogUtil.debugLog(AccountsManager.this, TAG, "onFacebookError e.getmessage==" + e.getMessage());
	    	LogUtil.debugLog(AccountsManager.this, TAG, "state==" + state);
	    }
	}
	
	/**
	 * Called once the server has returned an account; newAccounts.getUserId must be set, since it
	 * is the lookup key. mHandler is saved here for getAccountProfile's messages.
	 */
	public void afterLogin(Handler handler,Activity activity ,Accounts newAccounts,boolean isNewUser,String avatarFilePath,boolean isWeiboLogin){
		mHandler = handler;
		mAccounts = (Accounts) getInstance().queryByFieldFirst("userId", newAccounts.getUserId());
		LogUtil.debugLog(this, "afterLogin", " newAccounts userId==" + newAccounts.getUserId() + "--isNewUser==" + isNewUser);
		
		//account exist , user update
		if(mAccounts != null){
			// Existing row: executeRaw first resets loginstatus to 0 on every row, then update
			// writes this account with status 1, leaving it as the only flagged row. Reversing the
			// two calls would clear the flag that was just written.
			LogUtil.debugLog(this, "afterLogin", " newAccounts userId==" + newAccounts.getUserId() + "--mAccounts==" + mAccounts.getUserId());
			mAccounts.setLoginStatus(1);
			mAccounts.setLastLoginTime(new Date());
			StaticCache.initAccount(mAccounts);
			getInstance().executeRaw("update accounts set loginstatus=0");
			getInstance().update(mAccounts);
			
			// Screen choice: the introductory screen when shouldShowHelpView is true, otherwise
			// the Sina recommendation list for Weibo logins or the index screen.
			if(VellefenPlusApplication.shouldShowHelpView()){
				IntroductoryActivity.show(activity,mAccounts.getUserId(),isNewUser,avatarFilePath,isWeiboLogin);
			}else{
				if(isWeiboLogin){
					NewRecommendSinaUserActivity.showForResult(activity, mAccounts.getUserId(), isNewUser, avatarFilePath, null);
				}else{
					IndexActivity.show(activity,mAccounts.getUserId(),isNewUser,avatarFilePath);
				}
			}
		}else{
			//account not exist, insert new user
			newAccounts.setLoginStatus(1);
			newAccounts.setLastLoginTime(new Date());
			mAccounts = newAccounts;
			
			// registSinaBindInfo is set by getAccountSinaLogin when the server had no account for
			// the Sina user; it is bound to the new userId before the row is inserted.
			if(!TextUtils.isEmpty(newAccounts.getSinaId())){
				bindAccount(newAccounts.getUserId(),registSinaBindInfo);
			}
			
			getInstance().insert(mAccounts);
			StaticCache.initAccount(mAccounts);
			
			// Runs after the insert and after initAccount; the reply refreshes the local bind
			// rows, while getAccountProfile opens the next screen once its own request returns.
			HttpVellefenPlusService.getInstance().accountBindInfo(StaticCache.currentUserId, getBindInfoResponse);
			
			getAccountProfile(activity,isNewUser,avatarFilePath,isWeiboLogin);
		}
		
		// Runs on both branches, after the navigation calls have been made.
		SettingManager.getInstance().setSettingDefault();
	}
	
	/**
	 * Replaces the local bind rows only when user_list has entries: deleteCurrentBindInfo runs
	 * first, then each entry is inserted, so a reply with three entries leaves three rows. An
	 * empty list keeps the existing rows and logs an error.
	 */
	ResponseWrapper getBindInfoResponse = new HttpResponseWrapper() {
		
		@Override
		public void onSuccess(String successJson) {
			LogUtil.debugLog(AccountsManager.this, "getBindInfoResponse", "json==" + successJson);
			try {
				JSONArray userListObj = new JSONObject(successJson).optJSONObject("response").optJSONArray("user_list");
				int size = userListObj.length();
				
				if(size > 0){
					BindInfoManager.getInstance().deleteCurrentBindInfo();
					for (int i = 0; i< userListObj.length();i++) {
						JSONObject each = userListObj.getJSONObject(i);
						BindInfo bindInfo = new BindInfo(each);
						BindInfoManager.getInstance().insert(bindInfo);
					}
				}else{
					LogUtil.errorLog(AccountsManager.this, "getBindInfoResponse", "没有绑定信息");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onError(String errorJson) {
			
		}
	};

	/**
	 * Uses mAccountBindResponse as it stands at call time, so the handler is the one stored by
	 * whichever of registRenren, registFacebook or getSinaUserInfo ran last.
	 */
	public void bindAccount(String userId, BindInfo bindInfo) {
		HttpVellefenPlusService.getInstance().accountBind(userId, bindInfo,mAccountBindResponse);
	}
	
	/**
	 * Loads the server profile, copies it onto mAccounts, updates the row, stores the user with
	 * type 1, and refreshes StaticCache before choosing a screen. mHandler must already be set,
	 * which afterLogin does.
	 */
	public void getAccountProfile(final Activity activity,final boolean isNewUser,final String avatarFilePath,final boolean isWeiboLogin){
		ResponseWrapper accountProfileResponse = new ThirdHttpResponseWrapper() {
			
			@Override
			public void response(String json) {
				try {
					JSONObject userObj = new JSONObject(json).optJSONObject("response").optJSONObject("user");
					User user = new User(userObj);
					
					// Each listed field, userId included, is taken from the server profile; only
					// the device id comes from the application.
					mAccounts.setUserId(user.getUser_id());
					mAccounts.setName(user.getName());
					mAccounts.setEmail(user.getEmail());
					mAccounts.setGender(user.getGender());
					mAccounts.setSinaId(user.getSina_id());
					mAccounts.setRenrenId(user.getRenren_id());
					mAccounts.setSns(user.getSns());
					mAccounts.setAvatar(user.getAvatar());
					mAccounts.setDeviceId(VellefenPlusApplication.getDeviceId_2());
					
					getInstance().update(mAccounts);
					
					user.setType(1);
					UserManager.getInstance().insert(user);
					
					StaticCache.initAccount(mAccounts);
					// New users always get the introductory screen and no handler message.
					// Existing users follow the same screen choice as afterLogin and then get
					// message 1 when the activity is one of the four login screens.
					if(isNewUser){
						IntroductoryActivity.show(activity,mAccounts.getUserId(),isNewUser,avatarFilePath,isWeiboLogin);
					}else{
						
						if(VellefenPlusApplication.shouldShowHelpView()){
							IntroductoryActivity.show(activity,mAccounts.getUserId(),isNewUser,avatarFilePath,isWeiboLogin);
						}else{
							if(isWeiboLogin){
								NewRecommendSinaUserActivity.showForResult(activity, mAccounts.getUserId(), isNewUser, avatarFilePath, null);
							}else{
								IndexActivity.show(activity,mAccounts.getUserId(),isNewUser,avatarFilePath);
							}
						}
						
						if(activity instanceof SinaSSOActivity){
							Message msg = mHandler.obtainMessage(1);
							mHandler.sendMessage(msg);
						}else if(activity instanceof SinaLoginActivity){
							Message msg = mHandler.obtainMessage(1);
							mHandler.sendMessage(msg);
						}else if(activity instanceof LoginActivity){
							Message msg = mHandler.obtainMessage(1);
							mHandler.sendMessage(msg);
						}else if(activity instanceof RegistActivity){
							Message msg = mHandler.obtainMessage(1);
							mHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					// Any exception while parsing or storing, such as a missing "response" or
					// "user" object, is routed to onConnectedError, so the screen gets message 0.
					onConnectedError(e.getMessage());
					e.printStackTrace();
				}
			}
			@Override
			public void onSuccess(String successJson) {}
			
			@Override
			public void onError(String errorJson) {}
			
			@Override
			public void onConnectedError(String exception) {
				if(activity instanceof SinaSSOActivity){
					Message msg = mHandler.obtainMessage(0);
					mHandler.sendMessage(msg);
				}else if(activity instanceof SinaLoginActivity){
					Message msg = mHandler.obtainMessage(0);
					mHandler.sendMessage(msg);
				}else if(activity instanceof LoginActivity){
					Message msg = mHandler.obtainMessage(0);
					mHandler.sendMessage(msg);
				}else if(activity instanceof RegistActivity){
					Message msg = mHandler.obtainMessage(0);
					mHandler.sendMessage(msg);
				}else if(activity instanceof LoginUserSelectActivity){
					Message msg = mHandler.obtainMessage(0);
					mHandler.sendMessage(msg);
				}
			}
		};
		UserManager.getInstance().getAccountProfile(accountProfileResponse);
	}
	

		String mGender;
		/**
		 * Set by getSinaUserInfo and read by getAccountSinaLogin for the server login call.
		 */
		String mSinaUserId;
		String mSinaEmail;
		String mSinaPassword;
		
	//======================sina=================================
	public static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 10;
	/**
	 * Set by afterLogin and getSinaUserInfo; getAccountProfile posts its results here.
	 */
	Handler mHandler;
	
	/**
	 * Opens the single-sign-on screen when CommonUtil.checkAppExit reports the Weibo package, else
	 * the web login screen; both start for a result on the fragment.
	 */
	public void ssoLogin(BaseFragment fragment) {
		if (CommonUtil.checkAppExit("com.sina.weibo"))
			SinaSSOActivity.startForResult(fragment);
		else
			SinaLoginActivity.showForResult(fragment);
	}
	/**
	 * Makes the same choice as the fragment overload, starting for a result on the activity
	 * instead.
	 */
	public void ssoLogin(Activity activity) {
		if (CommonUtil.checkAppExit("com.sina.weibo"))
			SinaSSOActivity.startForResult(activity);
		else
			SinaLoginActivity.showForResult(activity);
	}
	
	/**
	 * Returns the userId of the first account with loginStatus 1, or null when none matches. As a
	 * side effect, a found account is loaded into StaticCache.
	 */
	public String getLastLoginUserId() {
		String userId = null;
		Accounts accounts = (Accounts) getInstance().queryByFieldFirst("loginStatus", 1);
		LogUtil.warnLog(AccountsManager.this, "getLastLoginUserId", "--login accounts==" + accounts);
		if (accounts != null){
			userId = accounts.getUserId();
			LogUtil.warnLog(AccountsManager.this, "getLastLoginUserId", "--accounts.name" + accounts.getName());
			StaticCache.initAccount(accounts);
		}
		return userId;
	}
	
	/**
	 * Asks the server for the account linked to mSinaUserId, so getSinaUserInfo must have set it
	 * before this runs.
	 */
	public void getAccountSinaLogin(final Activity activity,final BindInfo bindInfo){
		ResponseWrapper accountSinaLoginResponse = new HttpResponseWrapper() {
			
			@Override
			public void onSuccess(String successJson) {
				try {
					JSONObject object = new JSONObject(successJson);
					//if response null, user not regist, use sina user info regist
					if(object.isNull("response")){
						// The bind info is kept in registSinaBindInfo so afterLogin can bind it
						// once registration creates the account; finish runs before
						// RegistActivity.show is called on the same activity.
						activity.finish();
						registSinaBindInfo = bindInfo;
						RegistActivity.show(activity,bindInfo);
					}else{
						Accounts accounts = new Accounts(object.optJSONObject("response"));
						boolean isNewUser = false;
						
						// An account with no name is treated as new and filled from the cached
						// Sina profile fields.
						if(TextUtils.isEmpty(accounts.getName())){
							accounts.setName(mSinaUserName);
							accounts.setEmail(mSinaEmail);
							accounts.setAvatar(mSinaAvatar);
							isNewUser = true;
						}
						
						// Binds before afterLogin, which reuses the mHandler saved by
						// getSinaUserInfo and marks the login as a Weibo login.
						bindAccount(accounts.getUserId(),bindInfo);
						
						
						afterLogin(mHandler,activity,accounts,isNewUser,null,true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(String errorJson) {}
		};
		HttpVellefenPlusService.getInstance().accountSinaLogin(mSinaUserId,0 ,accountSinaLoginResponse);
	}
	
	String mSinaAvatar;
	String mSinaUserName;
	BindInfo registSinaBindInfo;
	/**
	 * Entry point after Sina authorization: stores the handler and bind response, then requests
	 * the Weibo profile with StaticCache.sinaAccessToken. sinaUserId must parse as a long, or
	 * parseLong throws NumberFormatException before any request is made.
	 */
	public void getSinaUserInfo(Handler handler, final Activity activity,ResponseWrapper accountBindResponse,String sinaUserId,final BindInfo bindInfo){
		mHandler = handler;
		mAccountBindResponse = accountBindResponse;
		RequestListener showUserRequestListener = new RequestListener() {
			
			@Override
			public void onComplete(String response) {
				LogUtil.debugLog(AccountsManager.this, "getSinaUserInfo", "--resp==" + response);

				try {
					JSONObject userShowObj = new JSONObject(response);
					mSinaUserId = userShowObj.optString("id");
					mSinaAvatar = userShowObj.optString("avatar_large");
					mSinaUserName = userShowObj.optString("name");
					// Unlike the optString calls, getString throws JSONException when gender is
					// missing, which ends this callback before anything is cached or bound.
					String gender = userShowObj.getString("gender");
					
					bindInfo.setAvatar(mSinaAvatar);
					bindInfo.setName(mSinaUserName);
					bindInfo.setOpenPlatformType(2);
					LogUtil.debugLog(activity, "getSinaUserInfo", "--name==" + mSinaUserName);
					bindInfo.setGender(gender);
					
					StaticCache.initSinaBindInfo(bindInfo);
					bindInfo.setPlatformUid(mSinaUserId);
					
					// The friend-id upload starts here and does not wait for, or affect, the login
					// decision below. Its Long.parseLong needs a numeric id, so a missing "id",
					// which optString returns as an empty string, throws NumberFormatException.
					updateSinaUserInfo(mSinaUserId, bindInfo.getAccessToken());
					
					// With no flagged local account, the flow goes through the server login;
					// otherwise the binding is added to the current user.
					String lastUserId = getLastLoginUserId();
					
					if(TextUtils.isEmpty(lastUserId)){
						getAccountSinaLogin(activity, bindInfo);
					}else{
						//update sina bind info, then show sina user recommend list
						bindAccount(StaticCache.currentUserId,bindInfo);
						NewRecommendSinaUserActivity.showForResult(activity,null , false, null, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Request failures are only logged, and the caller's handler receives no message.
			@Override
			public void onIOException(IOException e) {
				LogUtil.debugLog(AccountsManager.this, "getSinaUserInfo", "--onioexception==" + e.getMessage());
			}
			
			@Override
			public void onError(WeiboException e) {
				LogUtil.debugLog(AccountsManager.this, "getSinaUserInfo", "--onerror==" + e.getStatusCode() + "message==" + e.getMessage());
			}
		};
		
		UsersAPI usersAPI = new UsersAPI(StaticCache.sinaAccessToken);
		usersAPI.show(Long.parseLong(sinaUserId), showUserRequestListener );
	}
	

	/**
	 * Fetches the Sina friend ids with the fixed arguments 5000 and 0, then uploads them for this
	 * Sina id after passing them through CommonUtil.crypter. Neither reply changes local state.
	 */
	public void updateSinaUserInfo(final String sinaIdStr,String acccesToken) { 
		long sinaId = Long.parseLong(sinaIdStr);
		//----------------sina follow id--------------------
		HttpVellefenPlusService.getInstance().getSinaFriendsIds(sinaId, acccesToken, 5000, 0, new ThirdHttpResponseWrapper() {
			
			@Override
			public void response(String json) {
				LogUtil.debugLog(AccountsManager.this, "getSinaFriendsId", "--getSinaFriendsId==" + json);
				// A reply counts as success when its text contains "ids" anywhere; all other
				// replies go to onError.
				if(json.indexOf("ids") > -1){
					onSuccess(json);
				}else{
					onError(json);
				}
			}
			
			@Override
			public void onSuccess(String successJson) {
				try {	
					JSONArray arr = new JSONObject(successJson).optJSONArray("ids");
					String str = null;
					// With no "ids" array, str stays null and null is passed to crypter.
					if(arr != null){
						str = arr.toString();
					}
					HttpVellefenPlusService.getInstance().uploadSinaFriends(sinaIdStr, CommonUtil.crypter(str), new HttpResponseWrapper() {
						
						@Override
						public void onSuccess(String successJson) {
						}
						
						@Override
						public void onError(String errorJson) {
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(String errorJson) {
				LogUtil.errorLog(AccountsManager.this, "onError", "onError" + errorJson);
			}
			
			@Override
			public void onConnectedError(String exception) {
				LogUtil.errorLog(AccountsManager.this, "onConnectedError", "onConnectedError" + exception);
			}
		});

	}

	/**
	 * The table name comes from the managed class, so Accounts gives "accounts", and userId is
	 * bound as a parameter. Returns true only when at least one row was deleted; zero rows or an
	 * SQLException give false.
	 */
	@SuppressLint("DefaultLocale")
	public boolean deleteAccount(String userId){
		boolean result = false;
		int deleteCount;
		try {
			deleteCount = dao.executeRaw("delete from " + clazz.getSimpleName().toLowerCase() + " where userId=?", userId);
			if(deleteCount > 0){
				result = true;
			}else{
				result = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
