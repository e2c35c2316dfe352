/*
 * Holds a user profile that is both a row of the ORMLite table "user" and a value built from a
 * server JSON object. The JSON constructor reads each key with opt* calls, so absent keys become
 * "" or 0, and it builds nested User objects for "common" and Note objects for "notes" by
 * recursion. Notes and tags can also be kept as raw JSON array text in notesStr and tagsStr; these
 * are persisted as columns and turned into lists only when parserNotesObject or parserTagsObject
 * is called. The no-arg constructor, and the JSON one for a non-null object, stamp currentUserId
 * from StaticCache, and copy moves a subset of profile fields from another instance.
 */
package com.vellefen.plus.model;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.vellefen.plus.StaticCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "user")
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	@DatabaseField
	private String avatar;
	@DatabaseField
	private String created_at;
	@DatabaseField
	private String description;
	@DatabaseField
	private int favour_c;
	@DatabaseField
	private int followed;
	@DatabaseField
	private int followers_c;
	@DatabaseField
	private int following;
	@DatabaseField
	private int following_c;
	@DatabaseField
	private String gender;
	@DatabaseField
	private boolean special;
	@DatabaseField
	private String location;
	@DatabaseField
	private String name;
	@DatabaseField
	private int note_c;
	@DatabaseField
	private int share_config;
	@DatabaseField
	private String sina_id;
	@DatabaseField
	private String sina_name;
	@DatabaseField
	private String user_id;
	@DatabaseField
	private String web;
	private String id;
	@DatabaseField
	private int ban;
	@DatabaseField
	private String city;
	@DatabaseField
	private String country;
	@DatabaseField
	private int dm_flag;
	@DatabaseField
	private String email;
	@DatabaseField
	private String fullname;
	@DatabaseField
	private String state;
	@DatabaseField
	private String tel;
	@DatabaseField
	private String birthday;
	@DatabaseField
	private int like_c;
	@DatabaseField
	private int liking_c;
	@DatabaseField
	private int mention_c;
	
	// 该用户关注的共同关注的人
	private List<User> commonUser;
	/**
	 * Not persisted, like commonUser; the JSON constructor fills it only when "notes" is present
	 * and not JSON null, otherwise it stays null, so callers must expect null rather than an empty
	 * list.
	 */
	private List<Note> recommendUserNotes;
	public List<Note> getRecommendUserNotes() {
		return recommendUserNotes;
	}

	public void setRecommendUserNotes(List<Note> recommendUserNotes) {
		this.recommendUserNotes = recommendUserNotes;
	}
	
	public String getRecommendReason() {
		return recommendReason;
	}

	public void setRecommendReason(String recommendReason) {
		this.recommendReason = recommendReason;
	}
	
	/**
	 * Not a column and not read from JSON; each new instance starts with the empty string, not
	 * null.
	 */
	private String recommendReason = "";
	
	/**
	 * Builds a new list on each call from the notesStr text; a null or empty string gives an empty
	 * list. A JSONException is only printed, so malformed text yields whatever was parsed before
	 * the failure: for "[{...}, 5]" the first element becomes a Note, getJSONObject(1) throws, and
	 * a one-element list is returned.
	 */
	public List<Note> parserNotesObject() {
		List<Note> notes = new ArrayList<Note>();
		try {
			if (!TextUtils.isEmpty(notesStr)) {
				JSONArray notesObj = new JSONArray(notesStr);
				if (notesObj != null) {
					for (int i = 0; i < notesObj.length(); i++) {
						JSONObject each = notesObj.getJSONObject(i);
						notes.add(new Note(each));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return notes;
	}
	
	/**
	 * Same parsing as parserNotesObject, applied to tagsStr and producing Tag objects; empty, null
	 * or malformed text gives an empty or partial list instead of an exception.
	 */
	public List<Tag> parserTagsObject() {
		List<Tag> tags = new ArrayList<Tag>();
		try {
			if (!TextUtils.isEmpty(tagsStr)) {
				JSONArray tagsObj = new JSONArray(tagsStr);
				if (tagsObj != null) {
					for (int i = 0; i < tagsObj.length(); i++) {
						JSONObject each = tagsObj.getJSONObject(i);
						tags.add(new Tag(each));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tags;
	}
	
	// 会员信息中的 phone
	@DatabaseField
	private int phone;
	
	// 是否是会员
	@DatabaseField
	private int vipFlag;
	
	// 会员描述
	@DatabaseField
	private String vipDescription;
	
	@DatabaseField(generatedId = true)
	private int seqId;

	/**
	 * Taken from StaticCache.currentUserId when the object is constructed, not when it is saved,
	 * so later changes to the cache do not reach existing instances. When ORMLite loads a row, the
	 * stored column replaces the value set by the no-arg constructor.
	 */
	@DatabaseField
	private String currentUserId;

	@DatabaseField
	private String renren_id;

	@DatabaseField
	private int sns;

	/**
	 * Raw JSON array text for notes, persisted as a column; the JSON constructor does not set it,
	 * so it is filled only through setNotesStr, copy or a loaded row.
	 */
	@DatabaseField
	private String notesStr;

	@DatabaseField
	private String tagsStr;
	
	/**
	 * Package-private and persisted, but never set by the JSON constructor, so it stays 0 unless
	 * setType is called or a stored row is loaded.
	 */
	@DatabaseField
	int type;
	
	public int getPhone() {
		return phone;
	}

	public void setPhone(int phone) {
		this.phone = phone;
	}

	public String getVipDescription() {
		return vipDescription;
	}

	public void setVipDescription(String vipDescription) {
		this.vipDescription = vipDescription;
	}

	public int getVipFlag() {
		return vipFlag;
	}

	public void setVipFlag(int vipFlag) {
		this.vipFlag = vipFlag;
	}


	public List<User> getCommonUser() {
		return commonUser;
	}

	public void setCommonUser(List<User> commonUser) {
		this.commonUser = commonUser;
	}

	public int getLiking_c() {
		return liking_c;
	}

	public void setLiking_c(int liking_c) {
		this.liking_c = liking_c;
	}

	public int getMention_c() {
		return mention_c;
	}

	public void setMention_c(int mention_c) {
		this.mention_c = mention_c;
	}

	/**
	 * Overwrites 16 fields with the other user's values, among them notesStr and tagsStr; user_id,
	 * seqId, currentUserId, followed, following and the vip fields keep this object's values. A
	 * null argument throws NullPointerException at the first getter.
	 */
	public void copy(User user) {
		this.avatar = user.getAvatar();
		this.name = user.getName();	
		this.created_at = user.getCreated_at();
		this.description = user.getDescription();
		this.favour_c = user.getFavour_c();
		this.followers_c = user.getFollowers_c();
		this.following_c = user.getFollowing_c();
		this.gender = user.getGender();
		this.location = user.getLocation();
		this.note_c = user.getNote_c();
		this.country = user.getCountry();
		this.city = user.getCity();
		this.web = user.getWeb();
		this.sina_id = user.getSina_id();
		this.notesStr = user.getNotesStr();
		this.tagsStr = user.getTagsStr(); 
	}

	/**
	 * ORMLite builds loaded rows through this no-arg constructor and then assigns the stored
	 * columns over its defaults.
	 */
	public User() {
		this.currentUserId = StaticCache.currentUserId;
	}

	/**
	 * A null json leaves every field at its default, including currentUserId, which then stays
	 * null.
	 */
	public User(JSONObject json) {
		if (json != null) {
			this.currentUserId = StaticCache.currentUserId;
			this.avatar = json.optString("avatar");
            // When "avatar" is missing or empty and "avatar_source" holds a non-null value, that
            // value plus a fixed suffix is used: "img/a.jpg" becomes
            // "img/a.jpg?imagePreviewEx/26". optString returns "" for a missing key, so the length
            // check never sees null.
            if (avatar.length() <= 0&&!json.isNull("avatar_source")){
                avatar = json.optString("avatar_source") + "?imagePreviewEx/26";
            }
			this.created_at = json.optString("created_at");
			this.description = json.optString("description");
			this.favour_c = json.optInt("favour_c");
			this.followed = json.optInt("followed");
			this.followers_c = json.optInt("followers_c");
			this.following = json.optInt("following");
			this.following_c = json.optInt("following_c");
			this.gender = json.optString("gender");
			// Only a super_followed value of exactly 1 sets special; any other number, or a
			// missing key read as 0 by optInt, leaves it false.
			if (json.optInt("super_followed") == 1) {
				this.special = true;
			} else {
				this.special = false;
			}
			this.location = json.optString("location");
			this.like_c = json.optInt("like_c");
			this.name = json.optString("name");
			this.note_c = json.optInt("note_c");
			this.share_config = json.optInt("share_config");
			this.sina_id = json.optString("sina_id");
			this.sina_name = json.optString("sina_name");
			this.user_id = json.optString("user_id");
			this.web = json.optString("web");
			this.ban = json.optInt("ban");
			this.city = json.optString("city");
			this.country = json.optString("country");
			this.dm_flag = json.optInt("dm_flag");
			this.email = json.optString("email");
			this.fullname = json.optString("fullname");
			this.state = json.optString("state");
			this.tel = json.optString("tel");
			this.birthday = json.optString("birthday");
			this.liking_c = json.optInt("liking_c");
			this.mention_c = json.optInt("mention_c");
			// isNull is true for both a missing key and JSON null, so commonUser stays null in
			// either case. Each entry is parsed by this same constructor; an entry that is not an
			// object gives null from optJSONObject and so a User with all defaults and no
			// currentUserId.
			if (!json.isNull("common")) {
				this.commonUser = new ArrayList<User>();
				JSONArray array = json.optJSONArray("common");
				for (int i = 0; i < array.length(); i++) {
					User user = new User(array.optJSONObject(i));
					commonUser.add(user);
				}
			}
			
			if (!json.isNull("notes")) {
				this.recommendUserNotes = new ArrayList<Note>();
				JSONArray array = json.optJSONArray("notes");
				for (int i = 0; i < array.length(); i++) {
					Note note = new Note(array.optJSONObject(i));
					recommendUserNotes.add(note);
				}
			}
			
			// With a vip object, phone and vipFlag come from it and vipDescription only from
			// other_info.desc, staying null if other_info is absent; without one, vipFlag is set
			// to 0 and vipDescription to "" while phone stays 0.
			if (!json.isNull("vip")) {
				JSONObject vipObject = json.optJSONObject("vip");
				this.phone = vipObject.optInt("phone");
				this.vipFlag = vipObject.optInt("vip_flag");
				JSONObject otherObject = vipObject.optJSONObject("other_info");
				if (otherObject != null) {
					this.vipDescription = otherObject.optString("desc");
				}
			} else {
				this.vipFlag = 0;
				this.vipDescription = "";
			}
		}
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getFavour_c() {
		return favour_c;
	}

	public void setFavour_c(int favour_c) {
		this.favour_c = favour_c;
	}

	public int getFollowed() {
		return followed;
	}

	public void setFollowed(int followed) {
		this.followed = followed;
	}

	public int getFollowers_c() {
		return followers_c;
	}

	public void setFollowers_c(int followers_c) {
		this.followers_c = followers_c;
	}

	public int getFollowing() {
		return following;
	}

	public void setFollowing(int following) {
		this.following = following;
	}

	public int getFollowing_c() {
		return following_c;
	}

	public void setFollowing_c(int following_c) {
		this.following_c = following_c;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public boolean isSpecial() {
		return special;
	}

	public void setSpecial(boolean special) {
		this.special = special;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNote_c() {
		return note_c;
	}

	public void setNote_c(int note_c) {
		this.note_c = note_c;
	}

	public int getShare_config() {
		return share_config;
	}

	public void setShare_config(int share_config) {
		this.share_config = share_config;
	}

	public String getSina_id() {
		return sina_id;
	}

	public void setSina_id(String sina_id) {
		this.sina_id = sina_id;
	}

	public String getSina_name() {
		return sina_name;
	}

	public void setSina_name(String sina_name) {
		this.sina_name = sina_name;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getWeb() {
		return web;
	}

	public void setWeb(String web) {
		this.web = web;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getBan() {
		return ban;
	}

	public void setBan(int ban) {
		this.ban = ban;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public int getDm_flag() {
		return dm_flag;
	}

	public void setDm_flag(int dm_flag) {
		this.dm_flag = dm_flag;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getLike_c() {
		return like_c;
	}

	public void setLike_c(int like_c) {
		this.like_c = like_c;
	}

	public String getRenren_id() {
		return renren_id;
	}

	public void setRenren_id(String renren_id) {
		this.renren_id = renren_id;
	}

	public int getSns() {
		return sns;
	}

	public void setSns(int sns) {
		this.sns = sns;
	}

	public String getTagsStr() {
		return tagsStr;
	}

	public void setTagsStr(String tagsStr) {
		this.tagsStr = tagsStr;
	}

	public String getNotesStr() {
		return notesStr;
	}

	public void setNotesStr(String notesStr) {
		this.notesStr = notesStr;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCurrentUserId() {
		return currentUserId;
	}

	public void setCurrentUserId(String currentUserId) {
		this.currentUserId = currentUserId;
	}
}
