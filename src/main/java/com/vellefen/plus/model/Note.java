/*
 * Holds one photo note with its author, comments, tagged users, likers and tags, and stores it
 * through ORMLite in the note table. The JSON constructor copies the scalar fields, renders the
 * description for display, and keeps each nested array and the author as JSON text in String
 * columns. The build methods turn those arrays into lists and derive showComment and the location,
 * city and country tags. The lists, author and derived tags are not columns, so a note loaded from
 * the database needs parserObject, which reparses the strings through the same build methods.
 */
package com.vellefen.plus.model;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.ContentRendering;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "note")
public class Note implements Serializable {

    private static final long serialVersionUID = 1967833335032596582L;
    /**
     * Local primary key generated by ORMLite; id and note_id are separate values.
     */
    @DatabaseField(generatedId = true)
    private int seqId;

    @DatabaseField
    private String id;

    /**
     * Starts as an empty string, so a note built without JSON returns empty text from getNote_id.
     */
    @DatabaseField
    private String note_id = "";
    
    /**
     * Not a column; starts at 1 and changes only through setViewType.
     */
    private int viewType = 1;
    
    /**
     * Not a column; becomes true in buildTags when a tag reports isShow, and nothing in this class
     * sets it back to false except the setter.
     */
    private boolean showLocation = false;
    
    @DatabaseField
    private String currentUserId;// 通过Uid来区分是哪个用户的timeline.

    /**
     * Set to timeline by the one-argument JSON constructor, or to the caller's value by the
     * two-argument one.
     */
    @DatabaseField
    private String type;

    @DatabaseField
    private String createTime;

    @DatabaseField
    private String description;

    /**
     * Display form of description, HTML-escaped and then rendered by ContentRendering in the
     * constructor; it is a column, so reloaded notes keep it without rendering again.
     */
    @DatabaseField
    private String showDesciption;

    @DatabaseField
    private String source;

    @DatabaseField
    private String photo_url;

    /**
     * Read from the JSON key like_c; comment_count likewise comes from comment_c.
     */
    @DatabaseField
    private int like_count;

    @DatabaseField
    private int comment_count;

    @DatabaseField
    private int favour;

    @DatabaseField
    private int notefavour;

    @DatabaseField
    private int could_comment;

    @DatabaseField
    private long init_time;

    @DatabaseField
    private String video;

    @DatabaseField
    private String video_url;
    
    /**
     * Not a column; produced by either buildComments method, so parserObject restores it only when
     * commentsStr is present.
     */
    private String showComment;//如果有评论

    /**
     * The JSON constructor always assigns a User here, passing null to User when the user key is
     * absent or not an object.
     */
    private User Author;

    /**
     * Assigned in buildTags from a tag of type 11; countryTag comes from type 12 in the same loop.
     */
    private Tag cityTag;//只用于显示 ，没有入库

    private Tag countryTag;//同上

    @DatabaseField
    private String authorStr;

    @DatabaseField
    private String commentsStr;

    /**
     * Null until buildComments receives a non-null array; each such call replaces it with a new
     * list.
     */
    private List<Comment> comments;//一条note包含若干评论

    @DatabaseField
    private String withUsersStr;

    private List<User> withUsers;//with本身就是个数组

    private List<User> likeUsers;//喜欢users

    @DatabaseField
    private String likeUsersStr;

    /**
     * Kept as text only: nothing in this class parses it, and locationTag comes from buildTags
     * instead.
     */
    @DatabaseField
    private String locationStr;

    private Tag locationTag;//有可能有location
    
    /**
     * Not a column; null until setDistance is called.
     */
    private String distance;

    @DatabaseField
    private String tagsStr;

    private List<Tag> tags;

    public String getDistance() {
        return distance;
    }

    /**
     * Formats the value from CommonUtil.GetDistance, which the thresholds and labels treat as
     * metres, without rounding. For example, 250.0 gives < 250.0m, 2500.0 gives < 2.5km, and
     * 10000.0 or more gives > 10km.
     */
    public void setDistance(double lat1, double lon1, double lat2, double lon2) {
        double s = CommonUtil.GetDistance(lat1, lon1, lat2, lon2);
        if (s < 1000) {
            distance = "< " + String.valueOf(s) + "m";
        }
        else if (s < 10000) {
            distance = "< " + String.valueOf(s / 1000) + "km";
        }
        else {
            distance = "> 10km";
        }
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    /**
     * Used when ORMLite creates a note from a row; only currentUserId is set before the row's
     * columns are copied in.
     */
    public Note() {
        currentUserId = StaticCache.currentUserId;
    }

    public Note(JSONObject object) {
        this(object, "timeline");
    }

    public Note(JSONObject object, String type) {
        // A null object returns at once, leaving every field at its default, including a null
        // currentUserId and an empty note_id.
        if (null == object) return;
        try {
            currentUserId = StaticCache.currentUserId;
            this.type = type;
            createTime = CommonUtil.getDateStr(new Date());
            note_id = object.optString("note_id");
            description = object.optString("description");
            // The description is HTML-escaped first, then passed through renderHttpText,
            // renderMentionText and renderNewline in that order; each step receives the previous
            // step's output, so reordering them changes the result.
            showDesciption = ContentRendering.getInstance().renderHttpText(TextUtils.htmlEncode(description));
            showDesciption = ContentRendering.getInstance().renderMentionText(showDesciption);
            showDesciption = ContentRendering.getInstance().renderNewline(showDesciption);
            source = object.optString("source");
            photo_url = object.optString("photo_url");
            like_count = object.optInt("like_c");
            comment_count = object.optInt("comment_c");
            favour = object.optInt("favour");
            notefavour = object.optInt("notefavour");
            could_comment = object.optInt("could_comment");
            init_time = object.optLong("init_time");

            // isNull is true for a missing key and for JSON null, so video and video_url stay null
            // unless video has a value.
            if (!object.isNull("video")) {
                video = object.optString("video");
                video_url = object.optString("video_url");
            }
            JSONObject author = object.optJSONObject("user");
            Author = new User(author);
            if (author != null) {
                authorStr = author.toString();
            }
            // When comment exists but is not an array, optJSONArray returns null and the toString
            // call throws; the catch below then leaves every later field unset. The same holds for
            // with, like, tags and location.
            if (!object.isNull("comment")) {
                JSONArray commentArray = object.optJSONArray("comment");
                commentsStr = commentArray.toString();
                buildComments(commentArray);
            }
            if (!object.isNull("with")) {
                JSONArray withArray = object.optJSONArray("with");
                withUsersStr = withArray.toString();
                buildWithUsers(withArray);
            }
            if (!object.isNull("like")) {
                JSONArray likeArray = object.optJSONArray("like");
                likeUsersStr = likeArray.toString();
                buildLikeUsers(likeArray);
            }

            if (!object.isNull("tags")) {
                JSONArray tagsArray = object.optJSONArray("tags");
                tagsStr = tagsArray.toString();
                buildTags(tagsArray);
            }
            if (!object.isNull("location")) {
                // Only the raw text is kept; no Tag is built from it here.
                locationStr = object.optJSONObject("location").toString();
            }
        }
        catch (Exception e) {
            // Catches any exception, so a bad field stops parsing at that point and the
            // constructor still returns a partly filled note.
            e.printStackTrace();
        }
    }

    /**
     * Reparses the stored strings after a database load. The build methods assign new lists, so
     * repeated calls replace rather than append, and buildComments and buildTags recompute
     * showComment, showLocation, locationTag, cityTag and countryTag. locationStr is not read
     * here, and a JSONException ends the remaining steps.
     */
    public void parserObject() {
        try {
            if (!TextUtils.isEmpty(authorStr)) {
                Author = new User(new JSONObject(authorStr));
            }
            if (!TextUtils.isEmpty(withUsersStr)) {
                JSONArray withArray = new JSONArray(withUsersStr);
                buildWithUsers(withArray);
            }
            if (!TextUtils.isEmpty(commentsStr)) {
                JSONArray commentArray = new JSONArray(commentsStr);
                buildComments(commentArray);
            }
            if (!TextUtils.isEmpty(likeUsersStr)) {
                JSONArray likeUsersArray = new JSONArray(likeUsersStr);
                buildLikeUsers(likeUsersArray);
            }
            if (!TextUtils.isEmpty(tagsStr)) {
                JSONArray tagsArray = new JSONArray(tagsStr);
                buildTags(tagsArray);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public Tag getLocationTag() {
        return locationTag;
    }

    public void setLocationTag(Tag locationTag) {
        this.locationTag = locationTag;
    }

    public Tag getCountryTag() {
        return countryTag;
    }

    public void setCountryTag(Tag countryTag) {
        this.countryTag = countryTag;
    }

    public Tag getCityTag() {
        return cityTag;
    }

    public void setCityTag(Tag cityTag) {
        this.cityTag = cityTag;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getShowComment() {
        return showComment;
    }

    public void setShowComment(String showComment) {
        this.showComment = showComment;
    }

    public String getShowDesciption() {
        return showDesciption;
    }

    public void setShowDesciption(String showDesciption) {
        this.showDesciption = showDesciption;
    }

    public boolean isShowLocation() {
        return showLocation;
    }

    public void setShowLocation(boolean showLocation) {
        this.showLocation = showLocation;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNote_id() {
        return note_id.length() > 0 ? note_id : "";
    }

    public void setNote_id(String note_id) {
        this.note_id = note_id;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public User getAuthor() {
        return Author;
    }

    public void setAuthor(User author) {
        Author = author;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getFavour() {
        return favour;
    }

    public void setFavour(int favour) {
        this.favour = favour;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public int getNotefavour() {
        return notefavour;
    }

    public void setNotefavour(int notefavour) {
        this.notefavour = notefavour;
    }


    public int getCould_comment() {
        return could_comment;
    }

    public void setCould_comment(int could_comment) {
        this.could_comment = could_comment;
    }

    public long getInit_time() {
        return init_time;
    }

    public void setInit_time(long init_time) {
        this.init_time = init_time;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public List<User> getWithUsers() {
        return withUsers;
    }

    public void setWithUsers(List<User> withUsers) {
        this.withUsers = withUsers;
    }

    /**
     * A note that came with no likers gets an empty list, stored on the note, so a like or an
     * unlike can change it.
     */
    public List<User> getLikeUsers() {
        if (likeUsers == null) {
            likeUsers = new ArrayList<User>();
        }
        return likeUsers;
    }

    public void setLikeUsers(List<User> likeUsers) {
        this.likeUsers = likeUsers;
    }

    public String getAuthorStr() {
        return authorStr;
    }

    public void setAuthorStr(String authorStr) {
        this.authorStr = authorStr;
    }

    public String getCommentsStr() {
        return commentsStr;
    }

    public void setCommentsStr(String commentsStr) {
        this.commentsStr = commentsStr;
    }

    public String getWithUsersStr() {
        return withUsersStr;
    }

    public void setWithUsersStr(String withUsersStr) {
        this.withUsersStr = withUsersStr;
    }

    public String getLikeUsersStr() {
        return likeUsersStr;
    }

    public void setLikeUsersStr(String likeUsersStr) {
        this.likeUsersStr = likeUsersStr;
    }

    public String getLocationStr() {
        return locationStr;
    }

    public void setLocationStr(String locationStr) {
        this.locationStr = locationStr;
    }


    public String getTagsStr() {
        return tagsStr;
    }

    public void setTagsStr(String tagsStr) {
        this.tagsStr = tagsStr;
    }

    public String getType() {
        return type;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
    
    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Builds the full comment list and a preview of the last five comments, one name: content line
     * each, with no newline after the final one. With 7 comments, indexes 2 to 6 are shown; with
     * 3, all of them; an empty array gives an empty list and an empty preview. The text goes
     * through CommonUtil.rendexShowComment before it is stored in showComment.
     */
    public void buildComments(JSONArray commentArray) {
        if (commentArray != null) {
            comments = new ArrayList<Comment>();
            Comment comment;
            String result = "";
            int length = commentArray.length();
            for (int i = 0; i < length; i++) {
                // optJSONObject yields null for an element that is not an object, and that null is
                // passed to Comment.
                comment = new Comment(commentArray.optJSONObject(i));
                comments.add(comment);
                if (i >= length - 5) {
                    if (i == length - 1) {
                        result += comment.getName() + ": " + comment.getContent();
                    }
                    else {
                        result += comment.getName() + ": " + comment.getContent() + "\n";
                    }
                }
            }
            showComment = CommonUtil.rendexShowComment(result);
        }
    }
    
    /**
     * Recomputes showComment from the existing list without changing the list, and does nothing
     * while comments is null. Unlike the array version, it takes the first five comments, and only
     * the list's last element omits the newline. With 7 comments, indexes 0 to 4 are shown and
     * each line ends with a newline; with 3, all are shown and the third has none.
     */
    public void buildComments() {
        if (comments != null) {
            Comment comment;
            String result = "";
            int size = comments.size();
            for (int i = 0; i < size; i++) {
                comment = comments.get(i);
                if (i < 5) {
                    if (i == size - 1) {
                        result += comment.getName() + ": " + comment.getContent();
                    }
                    else {
                        result += comment.getName() + ": " + comment.getContent() + "\n";
                    }
                }
            }
            showComment = CommonUtil.rendexShowComment(result);
        }
    }

    /**
     * Replaces withUsers with a new list of one User per element; a null array keeps the current
     * list.
     */
    public void buildWithUsers(JSONArray withArray) {
        if (withArray != null) {
            withUsers = new ArrayList<User>();
            User user;
            for (int i = 0; i < withArray.length(); i++) {
                user = new User(withArray.optJSONObject(i));
                withUsers.add(user);
            }
        }
    }

    /**
     * Works like buildWithUsers for likers; a null array leaves likeUsers as it was, and if that
     * is null, getLikeUsers turns it into an empty list on first call.
     */
    public void buildLikeUsers(JSONArray likeArray) {
        if (likeArray != null) {
            likeUsers = new ArrayList<User>();
            User user;
            for (int i = 0; i < likeArray.length(); i++) {
                user = new User(likeArray.optJSONObject(i));
                likeUsers.add(user);
            }
        }
    }

    /**
     * Builds tags without types 10, 11 and 12, while still checking every tag, excluded ones
     * included, for the shown location and for the city and country.
     */
    public void buildTags(JSONArray tagsArray) {
        if (tagsArray != null) {
            tags = new ArrayList<Tag>();
            Tag tag;
            for (int i = 0; i < tagsArray.length(); i++) {
                tag = new Tag(tagsArray.optJSONObject(i));
                // 类型 10、11、12 的标签不放入列表
                if ((tag.getTagType() != 10) && (tag.getTagType() != 11)
                        && (tag.getTagType() != 12)) {
                    tags.add(tag);
                }

                // When several tags report isShow, the last one wins; earlier values of
                // showLocation and locationTag are never cleared here.
                if (tag.isShow()) {//得到显示的位置tag
                    showLocation = true;
                    locationTag = tag;
                }
                // A type 11 or 12 tag is kept in cityTag or countryTag although it was left out of
                // tags above; a later match overwrites an earlier one.
                if (tag.getTagType() == 11) {
                    cityTag = tag;//得到城市
                }
                if (tag.getTagType() == 12) {
                    countryTag = tag;//得到国家
                }
            }
        }
    }
}
