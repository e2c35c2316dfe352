/*
 * Holds one feed entry of a kind given by the type constants and stores it through ORMLite in the
 * message table. The JSON constructor reads the scalar fields directly. For each nested object or
 * array it both builds model objects and keeps the raw JSON text in a persisted String column,
 * while the model objects themselves are not columns. A Message loaded from the database therefore
 * has only the strings, and parserObject must run once to rebuild fromUser, toUser, tag, topic,
 * comment and the lists. The constructors set currentUserId from StaticCache.currentUserId.
 */
package com.vellefen.plus.model;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "message")
public class Message implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Values for the type field, passed in through the two-argument JSON constructor; the
     * one-argument JSON constructor stores 0, which matches none of them.
     */
    public static final int MESSAGE_TYPE = 1;//消息
    public static final int ACTIVITY_TYPE = 2;//热拍
    public static final int DM_TYPE = 3;//私信
    public static final int FRIENDSFEED_TYPE = 4;//我们的朋友

    /**
     * Local primary key generated by ORMLite on insert; it is unrelated to the server id field.
     */
    @DatabaseField(generatedId = true)
    int orderId;

    /**
     * Copied from StaticCache when the object is constructed; when ORMLite loads a row, the stored
     * column value replaces it.
     */
    @DatabaseField
    private String currentUserId;

    @DatabaseField
    String id;

    @DatabaseField
    int action;

    @DatabaseField
    String fromUserStr;

    /**
     * Not a column: filled by the JSON constructor, or by parserObject from fromUserStr; the same
     * holds for toUser, comment, tag, topic and the three lists.
     */
    User fromUser;

    @DatabaseField
    String toUserStr;

    User toUser;

    @DatabaseField
    String withUsersStr;

    /**
     * Starts empty and is only appended to, by the constructor and by parserObject, so calling
     * parserObject twice on one instance lists each user twice; users and notes behave the same
     * way.
     */
    List<User> withUsers = new ArrayList<>();

    @DatabaseField
    String noteStr;

    @DatabaseField
    String notesStr;

    /**
     * Collects both the entries of the notes array and the single note object, so one list carries
     * both sources.
     */
    List<Note> notes = new ArrayList<>();

    @DatabaseField
    String commentStr;

    Comment comment;

    @DatabaseField
    String tagStr;

    Tag tag;

    @DatabaseField
    String topicStr;

    Topic topic;

    @DatabaseField
    String createTime;

    @DatabaseField
    int initTime;

    @DatabaseField
    String content;

    @DatabaseField
    String usersStr;

    List<User> users = new ArrayList<>();

    @DatabaseField
    int type;//消息、热拍、私信或朋友动态

    @DatabaseField
    int status;

    @DatabaseField
    String replyId;

    @DatabaseField
    String replyContent;

    public Message() {
        currentUserId = StaticCache.currentUserId;
    }

    public Message(String content, int action) {
        this.content = content;
        this.action = action;
        currentUserId = StaticCache.currentUserId;
    }

    /**
     * Parses a server JSON message. optInt and optString give 0 and an empty string for missing
     * keys. Nested values are handled one key at a time: when a key is present, the model object
     * is built and its JSON text is kept in the matching String column for later reloading.
     */
    public Message(JSONObject json, int type) {

        try {
            this.type = type;
            LogUtil.debugLog(this, "Message", "--Message ==" + json.toString());
            currentUserId = StaticCache.currentUserId;
            // createTime is the local time of parsing, formatted by CommonUtil, not a time taken
            // from the JSON.
            createTime = CommonUtil.getDateStr(new Date());
            action = json.optInt("action");
            initTime = json.optInt("init_time");
            id = json.optString("id");
            content = json.optString("content");
            JSONArray notesObj = json.optJSONArray("notes");

            // Only the reply's id and content are kept; both are plain columns, so parserObject
            // has nothing to rebuild for them.
            JSONObject replyObj = json.optJSONObject("reply");
            if (replyObj != null) {
                replyContent = replyObj.optString("content");
                replyId = replyObj.optString("id");
            }
            if (notesObj != null) {
                for (int i = 0; i < notesObj.length(); i++) {
                    // getJSONObject throws JSONException when an element is not an object; the
                    // catch below then ends parsing, so every key handled after this point stays
                    // unset.
                    JSONObject noteObj = notesObj.getJSONObject(i);
                    notes.add(new Note(noteObj));
                }
                notesStr = notesObj.toString();
            }

            JSONObject fromObj = json.optJSONObject("from");
            if (fromObj != null) {
                fromUser = new User(fromObj);
                fromUserStr = fromObj.toString();
            }
            JSONObject toObj = json.optJSONObject("to");
            if (toObj != null) {
                toUser = new User(toObj);
                toUserStr = toObj.toString();
            }
            JSONObject tagObj = json.optJSONObject("tag");
            if (tagObj != null) {
                tag = new Tag(tagObj);
                tagStr = tagObj.toString();
            }
            JSONObject topicObj = json.optJSONObject("topic");
            if (topicObj != null) {
                topic = new Topic(topicObj);
                topicStr = topicObj.toString();
            }
            JSONObject commentObj = json.optJSONObject("comment");
            if (commentObj != null) {
                comment = new Comment(commentObj);
                commentStr = commentObj.toString();
            }

            // Appended after the notes array entries: a JSON with notes [A, B] and note C gives
            // [A, B, C], while parserObject reads noteStr before notesStr and gives [C, A, B] for
            // the same row.
            JSONObject noteObj = json.optJSONObject("note");
            if (noteObj != null) {
                notes.add(new Note(noteObj));
                noteStr = noteObj.toString();
            }
            JSONArray withObj = json.optJSONArray("with");
            if (withObj != null) {
                for (int i = 0; i < withObj.length(); i++) {
                    JSONObject each = withObj.getJSONObject(i);
                    withUsers.add(new User(each));
                }
                withUsersStr = withObj.toString();
            }
            JSONArray usersObj = json.optJSONArray("users");
            if (usersObj != null) {
                for (int i = 0; i < usersObj.length(); i++) {
                    JSONObject each = usersObj.getJSONObject(i);
                    users.add(new User(each));
                }
                usersStr = usersObj.toString();
            }
        } catch (JSONException e) {
            // The JSONException is printed and swallowed, so the constructor returns a partly
            // filled Message instead of throwing.
            e.printStackTrace();
        }
    }

    public Message(JSONObject json) {
        // Delegates with type 0.
        this(json, 0);
    }

    /**
     * Rebuilds the non-column objects from the stored JSON strings after a database load; an empty
     * or null string skips that field. Lists are appended to rather than replaced, so this should
     * run once per instance. Any JSONException stops the remaining fields and is only printed.
     */
    public void parserObject() {
        try {
            if (!TextUtils.isEmpty(fromUserStr)) {
                fromUser = new User(new JSONObject(fromUserStr));
            }
            if (!TextUtils.isEmpty(toUserStr)) {
                toUser = new User(new JSONObject(toUserStr));
            }
            if (!TextUtils.isEmpty(tagStr)) {
                tag = new Tag(new JSONObject(tagStr));
            }
            if (!TextUtils.isEmpty(topicStr)) {
                topic = new Topic(new JSONObject(topicStr));
            }
            if (!TextUtils.isEmpty(withUsersStr)) {
                JSONArray withObj = new JSONArray(withUsersStr);
                if (withObj != null) {
                    for (int i = 0; i < withObj.length(); i++) {
                        JSONObject each = withObj.getJSONObject(i);
                        withUsers.add(new User(each));
                    }
                }
            }
            if (!TextUtils.isEmpty(usersStr)) {
                JSONArray usersObj = new JSONArray(usersStr);
                if (usersObj != null) {
                    for (int i = 0; i < usersObj.length(); i++) {
                        JSONObject each = usersObj.getJSONObject(i);
                        users.add(new User(each));
                    }
                }
            }
            if (!TextUtils.isEmpty(noteStr)) {
                notes.add(new Note(new JSONObject(noteStr)));
            }
            if (!TextUtils.isEmpty(commentStr)) {
                comment = new Comment(new JSONObject(commentStr));
            }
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
    }

    public int getAction() {
        return action;
    }


    public void setAction(int action) {
        this.action = action;
    }

    public List<Note> getNotes() {
        return notes;
    }


    public void setNotes(List<Note> notes) {
        this.notes = notes;
    }


    public User getFromUser() {
        return fromUser;
    }


    /**
     * Sets only the object; fromUserStr is left as it was, so the change is not what gets stored
     * or rebuilt by parserObject. The other object setters behave the same way.
     */
    public void setFromUser(User fromUser) {
        this.fromUser = fromUser;
    }


    public List<User> getWithUsers() {
        return withUsers;
    }


    public void setWithUsers(List<User> withUsers) {
        this.withUsers = withUsers;
    }


    public int getInitTime() {
        return initTime;
    }


    public void setInitTime(int initTime) {
        this.initTime = initTime;
    }


    public String getId() {
        return id;
    }


    public void setId(String id) {
        this.id = id;
    }


    public String getWithUsersStr() {
        return withUsersStr;
    }


    public void setWithUsersStr(String withUsersStr) {
        this.withUsersStr = withUsersStr;
    }


    public String getNotesStr() {
        return notesStr;
    }


    public void setNotesStr(String notesStr) {
        this.notesStr = notesStr;
    }


    public String getFromUserStr() {
        return fromUserStr;
    }


    public void setFromUserStr(String fromUserStr) {
        this.fromUserStr = fromUserStr;
    }


    public String getContent() {
        return content;
    }


    public void setContent(String content) {
        this.content = content;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNoteStr() {
        return noteStr;
    }

    public void setNoteStr(String noteStr) {
        this.noteStr = noteStr;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public String getCommentStr() {
        return commentStr;
    }

    public void setCommentStr(String commentStr) {
        this.commentStr = commentStr;
    }

    public User getToUser() {
        return toUser;
    }

    public void setToUser(User toUser) {
        this.toUser = toUser;
    }

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    public String getToUserStr() {
        return toUserStr;
    }

    public void setToUserStr(String toUserStr) {
        this.toUserStr = toUserStr;
    }

    public String getTagStr() {
        return tagStr;
    }

    public void setTagStr(String tagStr) {
        this.tagStr = tagStr;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public String getUsersStr() {
        return usersStr;
    }

    public void setUsersStr(String usersStr) {
        this.usersStr = usersStr;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public String getTopicStr() {
        return topicStr;
    }

    public void setTopicStr(String topicStr) {
        this.topicStr = topicStr;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }
}
