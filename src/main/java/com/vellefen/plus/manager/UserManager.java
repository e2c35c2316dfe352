/*
 * Forwards profile, follow, block, recommendation and feedback requests to HttpVellefenPlusService
 * and manages User rows in the local database. The request methods return nothing and pass their
 * ResponseWrapper straight to the service, so results arrive only through that callback.
 * StaticCache.currentUserId is read at each call, so the account active at call time is the one
 * sent. The local methods use the inherited dao, clazz, queryRaw, queryByFields, insert and
 * update, and split rows by currentUserId and an integer type. Type 8 rows form a per-account
 * mention cache, written by insertOrUpdateMentionCache and read back by queryMentionCacheByTime.
 */
package com.vellefen.plus.manager;

import android.text.TextUtils;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.util.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Singleton database manager for User rows that also wraps the HttpVellefenPlusService profile calls;
 * most requests send StaticCache.currentUserId as the acting account.
 */
public final class UserManager extends DBManagerImpl{

	
	/**
	 * Created once when the class loads and bound to User.class; getInstance hands back this same
	 * object.
	 */
	public static UserManager instance = new UserManager(User.class);
	
	private UserManager(){}
	
	private UserManager(Class<User> clazz) {
		super(clazz);
	}
	
	public static UserManager getInstance(){
		return instance;
	}
	
	
	
	
	//关注该用户的人
	public void getUserFollowers(String user_id, int count, String max_id, ResponseWrapper response){
		// Pages by count and max_id, and the fixed "0" argument is sent unchanged on every call;
		// the current account is always passed as the viewer.
		HttpVellefenPlusService.getInstance().profileFollowers(user_id, StaticCache.currentUserId, count, "0", max_id, response);
	}
	
	//用户正在关注的人
	public void getUserFollowings(String user_id, int count, String max_id, ResponseWrapper response){
		// Uses the same paging arguments as getUserFollowers, including the fixed "0".
		HttpVellefenPlusService.getInstance().profileFollowing(user_id, StaticCache.currentUserId, count, "0", max_id, response);
	}
	
	/**
	 * 删除排除指定账号类型用户后的用户 
	 */
	public boolean deleteExcludeAccountUser(String currentUserId, int type){
		// Starts false, so a caught SQLException also reports false.
		boolean result = false;
		try {
			LogUtil.debugLog(this, "deleteByCurrentUserId", "delete table name ==" + clazz.getSimpleName().toLowerCase());
			// 转义单引号，防止 SQL 注入
			String escapedUserId = currentUserId == null ? null : currentUserId.replace("'", "''");
			// The table name is the lowercased simple class name, so for User.class this runs
			// against "user". Rows kept are those of other accounts and the rows of this account
			// whose type equals the given type.
			int deleteCount = dao.executeRaw("delete from " + clazz.getSimpleName().toLowerCase() + " where currentUserId='" +escapedUserId+ "' and type != " + type);
			// true means at least one row was deleted; zero matches return false, the same as a
			// failure.
			if (deleteCount > 0) {
				result = true;
			}else {
				result = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	
	
	//关注或取消关注指定用户
	public void toFollowUser(String to_id, String action, int superParam, ResponseWrapper response){
		// action and superParam are passed through untouched, with the current account as the
		// follower.
		HttpVellefenPlusService.getInstance().profileFollow(StaticCache.currentUserId, to_id, action, superParam, response);
	}
	
	
	//移除指定的粉丝用户
	public void removeFollower(String to_id, ResponseWrapper response){
		HttpVellefenPlusService.getInstance().profileRemoveFollower(StaticCache.currentUserId, to_id, response);
	}
	
	
	
	
	
	
	
	
	
	
	
	
	//获取用户资料信息
	public void getAccountProfile(ResponseWrapper response){
		HttpVellefenPlusService.getInstance().profileMe(StaticCache.currentUserId, response);
	}
	
	
	
	
	
	//获取用户资料信息
	public void getUserProfile(String user_id, int show_detail, ResponseWrapper response){
		HttpVellefenPlusService.getInstance().profileUser(user_id, StaticCache.currentUserId, show_detail, response);
	}
	
	/**获取服务器存储的用户的信息
	 */
	public void getUserProfileInfo(String user_id, ResponseWrapper response){
		// A null or empty id sends nothing, so the response callback is never invoked.
		if (!TextUtils.isEmpty(user_id))
			HttpVellefenPlusService.getInstance().accountInfo(user_id, StaticCache.currentUserId, response);
	}
	
	
	//获取私信、评论和微博转发的隐私设置
	public void getUserPrivateConfig(ResponseWrapper response){
		HttpVellefenPlusService.getInstance().getProfilePrivateConfig(StaticCache.currentUserId, response);
	}
	
	
	/**
	 * 用户隐私设置（私信、评论、转发）
	 */
	public void setUserPrivateConfig(String user_id, String dm_config, String comment_config, String share_config, ResponseWrapper response){
		// Unlike getUserPrivateConfig, the account comes from user_id rather than the current
		// account. comment_config is passed before dm_config, so the forwarding order differs from
		// this method's parameter order.
		HttpVellefenPlusService.getInstance().profilePrivateConfig(user_id, comment_config, dm_config, share_config, response);
	}
	
	
	
	/**
	 * 举报某人
	 */
	public void spamUser(String to_id, ResponseWrapper response){
		HttpVellefenPlusService.getInstance().profileSpam(StaticCache.currentUserId, to_id, response);
	}
	
	
	
	/**
	 * 拉黑某人
	 */
	public void addBlackList(String to_id, ResponseWrapper response){
		HttpVellefenPlusService.getInstance().profileBan(StaticCache.currentUserId, to_id, response);
	}
	
	/**
	 * 取消拉黑
	 */
	public void removeBlackList(String to_id, ResponseWrapper response){
		HttpVellefenPlusService.getInstance().profileUnban(StaticCache.currentUserId, to_id, response);
	}
	
	
	/**
	 * 获取新浪微博推荐的好友
	 */
	public void getSinaFriends(String user_id, ResponseWrapper response){
		// recommendSinaUser makes the same call with the same arguments.
		HttpVellefenPlusService.getInstance().profileRecommend(user_id, response);
	}
	
	
	
	/**上传用户的基本资料，资料编辑中使用
	 * @param user_id
	 * @param user
	 * @param response
	 */
	public void uploadAccountInfo(String user_id, User user, ResponseWrapper response){
		HttpVellefenPlusService.getInstance().accountUpdateInfo(user_id, user, response);
	}
	
	
	
	/**
	 * 上传头像
	 * @param user_id
	 * @param file_path 头像路径
	 * @param response
	 */
	public void updataAvatar(String user_id,String file_path, ResponseWrapper response){
		HttpVellefenPlusService.getInstance().accountUpdataAvatar(user_id, file_path, response);
	}
	
	
	// 推荐新用户列表
	public void recommendHotUserList(ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().recommendHotUser(StaticCache.currentUserId, response);
	}
	
	//推荐新浪微博 用户
	public void recommendSinaUser(String user_id, ResponseWrapper response){
		HttpVellefenPlusService.getInstance().profileRecommend(user_id, response);
	}
	
	// 刷新RecommendEmail列表
	public void recommendPhoneUser(String user_id, String email, String phone, ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().recommendEmail(user_id, email, phone, response);
	}
	
	
	
	
	
	
	
	
	/**
	 * 根据关键字搜索指定类型的用户列表
	 * @param type
	 * @param searchStr
	 * @return
	 */
	public List<User> searchUser(int type, String searchStr){
		// 转义单引号，防止 SQL 注入
		String escapedStr = searchStr == null ? null : searchStr.replace("'", "''");
		// Wraps the escaped text in a LIKE pattern, so "an" matches names containing "an"
		// anywhere; type is inserted as a bare number.
		return (List<User>) queryRaw("select * from user where type="+type+" and name like '%"+escapedStr+"%'");
	}
	
	
	/**
	 * Filters in memory with a case-sensitive substring test. With src "an", a user named "Joan"
	 * is kept. Users whose name is null are skipped, and an empty src keeps every user that has a
	 * name.
	 */
	public List<User> searchUserFromList(List<User> allList, String src) {
		int size = allList.size();
		List<User> result = new ArrayList<>();
		for (int i=0; i<size; i++) {
			User each = allList.get(i);
			if (each.getName() != null && each.getName().indexOf(src) > -1) {
				result.add(each);
			}
		}
		
		return result;
	}
	
	
	
	//批量关注好友
	public void followBatch(List<User> followingUsers, ResponseWrapper response) {
		int size = followingUsers.size();
		JSONArray followingIdsArray = new JSONArray();
		try {
			for (int i=0; i<size; i++) {
				User eachUser = followingUsers.get(i);
				// Index i follows the list position, so the ids form a dense array in list order.
				// A JSONException ends the loop, but whatever was collected is still sent.
				followingIdsArray.put(i, eachUser.getUser_id());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpVellefenPlusService.getInstance().followBatch(StaticCache.currentUserId, followingIdsArray.toString(), response);
	}
	
	
	/**
	 * Null or empty ids are dropped; the resulting array is logged and then sent the same way as
	 * in the list version.
	 */
	public void followBatch(String[] userIds, ResponseWrapper response) {
		int length = userIds.length;
		JSONArray followingIdsArray=new JSONArray();
		try {
			for (int i=0; i< length; i++) {
				if (!TextUtils.isEmpty(userIds[i])) {
					// Each id is appended after the last one, so skipped empty ids leave no gap.
					// For example {"a", "", "b"} gives ["a","b"].
					followingIdsArray.put(followingIdsArray.length(), userIds[i]);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.debugLog(this, "followBatch", "followingIdsArray.toString()==" + followingIdsArray.toString());
		HttpVellefenPlusService.getInstance().followBatch(StaticCache.currentUserId, followingIdsArray.toString(), response);
	}


	
	
	
	
	public void uploadFeedBack(String desc, ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().feedback(StaticCache.currentUserId, desc, response);
	}

	
	

	/**
	 * 获取@的联系人缓存
	 * @return List<User>
	 */
	public List<User> queryMentionCacheByTime(){
		List<User> result = null;
	    QueryBuilder<User, Integer> qb = dao.queryBuilder();
	    try {
	    	// Selects only the mention-cache rows (type 8) of the current account, newest
	    	// created_at first. On SQLException the result stays null rather than an empty list.
	    	Where<User, Integer> where = qb.where();
			where.eq("type", 8).and().eq("currentUserId", StaticCache.currentUserId);
			qb.orderBy("created_at", false);
			result = dao.query(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	    
	    return result;
	}
	
	
	/**
	 * Upsert keyed on the current account, type 8 and user_id. A match has avatar, name,
	 * created_at and type copied from user and is then updated. Otherwise user is inserted as
	 * given, so it appears in queryMentionCacheByTime only if its own type is 8 and its
	 * currentUserId is the current account.
	 */
	public void insertOrUpdateMentionCache(User user){
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("currentUserId", StaticCache.currentUserId);
		hashMap.put("type", 8);
		hashMap.put("user_id", user.getUser_id());
		List<User> users = queryByFields(hashMap);
		if (users != null && users.size() > 0) {
			// If several rows share the key, only the first is refreshed; copying a type other
			// than 8 moves that row out of the mention cache.
			User newUser = users.get(0);
			newUser.setAvatar(user.getAvatar());
			newUser.setName(user.getName());
			newUser.setCreated_at(user.getCreated_at());
			newUser.setType(user.getType());;
			update(newUser);
		} else
			insert(user);
	}
}
