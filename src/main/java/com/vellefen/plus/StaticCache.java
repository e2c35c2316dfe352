/*
 * Process-wide static holder for the logged-in session. initAccount copies the user id and OAuth
 * token and secret from an Accounts record, mirrors them into AccountStore when its current uid
 * differs, and loads the matching User row. It then loads the Sina binding through
 * initSinaBindInfo, which sets the shared sinaAccessToken. initAccount is also called from
 * MessagePushManager's timer thread, and every field is a plain static field.
 */
package com.vellefen.plus;

import android.text.TextUtils;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.vellefen.plus.manager.BindInfoManager;
import com.vellefen.plus.manager.UserManager;
import com.vellefen.plus.model.Account;
import com.vellefen.plus.model.Accounts;
import com.vellefen.plus.model.BindInfo;
import com.vellefen.plus.model.Comment;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.model.User;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StaticCache {
	public static Comment newComment;
	
	//是否更新综合流时间线
	public static boolean updateTimeline;
	
	//是否更新私信列表
	public static boolean updateDirectMessage;
	
	//消息数
	public static int messageCount;
	
	public static int dmCount;
	
	//当前登录用户信息
	public static Accounts account;
	
	//私信目标用户id集合
	public static Set<String> dmToUserIdSet = new HashSet<String>();
	
	//第三方绑定信息
	public static BindInfo sinaBindInfo;
	//新浪授权token
	public static Oauth2AccessToken sinaAccessToken = new Oauth2AccessToken();
	
	public static List<Tag> updateTagList;
	
	public static User currentUser;
	public static String currentUserId;
	public static String currentOauthToken;
	public static String currentOauthTokenSecret;
	
	/**
	 * account and its user id must be non-null, because equals is called on getUserId().
	 */
	public static void initAccount(Accounts account){		
		StaticCache.account = account;
		currentUserId = account.getUserId();
		currentOauthToken = account.getOauthToken();
		currentOauthTokenSecret = account.getOauthTokenSecret();
		// The user the older login signs in is the current account of the newer screens it hosts too.
		if (!account.getUserId().equals(AccountStore.getCurUid(WApplication.getContext()))) {
			WPUser user = new WPUser();
			user.setUserId(account.getUserId());
			user.setName(account.getName());
			user.setAvatar(account.getAvatar());
			Account current = new Account(user);
			current.setAccessToken(currentOauthToken);
			current.setAccessTokenSecret(currentOauthTokenSecret);
			AccountStore.getInstance().setCurrentAccount(current, WApplication.getContext());
		}
				
		
		LogUtil.debugLog("", "StaticCache >initAccount:", "currentUserId=" + currentUserId
			 + "account.getUserId()==" + account.getUserId()
			 + "--currentUser==" + currentUser);
		
		
		// Looks up the User with type 1 and this user id.
		Map<String,Object> paramMaps = new HashMap<String,Object>();
		paramMaps.put("type", 1);
		paramMaps.put("currentUserId", currentUserId);
		// This local shadows the static field, which is why the assignments below qualify
		// StaticCache.currentUser.
		User currentUser = (User) UserManager.getInstance().queryByFieldsFirst(paramMaps);
		if(currentUser != null) {
			StaticCache.currentUser = currentUser;
			
			LogUtil.debugLog("", "StaticCache >initAccount:", "username=" + StaticCache.currentUser.getName());
		} else {
			// Reset to null so that a previous user does not outlive an account switch.
			StaticCache.currentUser = null;
			LogUtil.errorLog("", "StaticCache >initAccount:", "currentUser is null");
		}
		
		// When no binding exists, the previously loaded sinaBindInfo and token are kept.
		BindInfo bindInfo = BindInfoManager.getInstance().getBindInfoByType(2); //第三方绑定信息 2：sina
		if(bindInfo!=null){
			initSinaBindInfo(bindInfo);
		}
	}
	
	public static void initSinaBindInfo(BindInfo bindInfo) {
		sinaBindInfo = bindInfo;
		// Passing null clears sinaBindInfo but leaves sinaAccessToken unchanged.
		if (sinaBindInfo!=null) {			
			String expriedTime = sinaBindInfo.getExpiredTiem();
			LogUtil.debugLog("", "StaticCache >initAccount",
					"--expriedTime2==" + expriedTime);
			
			LogUtil.debugLog("", "StaticCache >initAccount:", "sinaBindInfo.getName" + sinaBindInfo.getName());
			
			// Expiry is applied only together with a non-empty token.
			if(!TextUtils.isEmpty(sinaBindInfo.getAccessToken())){
				sinaAccessToken.setToken(sinaBindInfo.getAccessToken());
				if(!TextUtils.isEmpty(expriedTime)){
					// A value containing "-" is treated as date text and passed to
					// CommonUtil.formatDate before being parsed. Otherwise it must already be
					// numeric; for example, "12345" parses directly, and a non-numeric value
					// throws NumberFormatException.
					if(expriedTime.indexOf("-") > -1){
						expriedTime = CommonUtil.formatDate("yyyy-MM-dd HH:mm:ss", expriedTime);
					}
					sinaAccessToken.setExpiresTime(Long.parseLong(expriedTime));
				}					
			}				
		}else{
			LogUtil.errorLog("", "initAccount", "sina weibo not bind");
		}
	}
	
	public static void initUser(User user) {
		currentUser = user;	
	}
	
	/**
	 * expriedTime must be a numeric string; null or non-numeric text throws NumberFormatException
	 * after the token has already been set.
	 */
	public static void initSinaAccessToken(String token, String expriedTime) {
		sinaAccessToken.setToken(token);			
		sinaAccessToken.setExpiresTime(Long.parseLong(expriedTime));
	}	
}
