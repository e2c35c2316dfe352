/*
 * Holds one photo or video post parsed by Gson and derives the view-ready fields that display code
 * reads. decorateContent runs its steps in order: generateSize sizes the image from its URL, and
 * generateTags fills tagMap, the location and locationTags, returning the description with tags
 * appended. After that, buildShowDesc renders that text with tagMap, buildShowComments previews up
 * to five comments, and the time, board label, join flag, user name and avatar are set.
 * decorateForBoardTimeLine reuses that pass and then clears the parts that view does not show.
 * adapterNoteUrl and getSquareImageUrl make sized image URLs by replacing the query of the photo
 * URL, and the video helpers map the video URL to cache file paths.
 */
package com.vellefen.plus.model;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;

import com.google.gson.annotations.SerializedName;
import com.vellefen.core.fileDownLoader.FileDownloader;
import com.vellefen.core.provider.Decorator;
import com.vellefen.core.utils.DateUtil;
import com.vellefen.core.utils.FileUtil;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.NetWorkUtils;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.data.WPDataCache;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.util.RenderingUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WPNote extends BaseType implements Decorator {
    /**
     * Type codes for adapterNoteUrl; any other value returns the photo URL unchanged.
     */
    public static final int AVATAR = 0;
    public static final int SMALL = 1;
    public static final int WIDTH640 = 2;
    public static final int SQUARE_LARGE = 5;
    public static final int LARGE = 6;

    @SerializedName("note_id")
    private String noteId;

    @SerializedName("photo_url")
    private String photoUrl;

    @SerializedName("video")
    private String videoUrl;

    @SerializedName("user")
    private WPUser user;

    @SerializedName("description")
    private String description;

    @SerializedName("init_time")
    private Date initTime;

    /**
     * Transient, so Gson neither fills nor writes it. setAttachBoard also marks the board as
     * recommended.
     */
    public transient WPBoard attachBoard;

    public WPBoard getBoard() {
        return board;
    }

    public void setBoard(WPBoard board) {
        this.board = board;
    }

    @SerializedName("board")
    private WPBoard board;

    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("like_c")
    private int likeCount;

    @SerializedName("comment_c")
    private int commentCount;

    @SerializedName("location")
    private Location location;

    @SerializedName("tags")
    private List<WPNoteTag> tags;

    @SerializedName("with")
    private List<WPUser> withUsers;

    @SerializedName("like")
    private List<WPUser> likeUsers;

    @SerializedName("comment")
    private List<WPComment> comments;

    @SerializedName("liked")
    private boolean liked;

    @SerializedName("notefavour")
    private boolean collected;

    /**
     * Without SerializedName, Gson maps this under its own field name.
     */
    private String maxId;

    private transient FileDownloader mDownloader;

    /**
     * The transient display fields below are filled by decorateContent, and some are cleared again
     * by decorateForBoardTimeLine.
     */
    public transient String allCommentsAndLikes;

    /**
     * Not transient, so Gson serializes it. decorateContent sets it only when getInitTime is
     * non-null.
     */
    public String timeString;

    /**
     * Maps a normal tag's title to its id. generateTags fills it and RenderingUtil.commonRender
     * reads it in buildShowDesc. A repeated title keeps the id of the last tag.
     */
    public transient HashMap<String, String> tagMap = new HashMap<String, String>();

    public transient String userAvatarUrl;

    public transient String userName;

    public transient SpannableStringBuilder showDescription;

    public transient SpannableStringBuilder showComments;

    public transient SpannableStringBuilder boardContent;

    public transient List<WPNoteTag> locationTags;

    public boolean inBoardTimeLine = false;

    public boolean couldJoinBoard = false;

    /**
     * Default image size, replaced by generateSize when the URL carries a size. viewWidth is the
     * screen width at construction, and viewHeight is the image height scaled to that width.
     */
    public int width = 640;

    public int height = 640;

    public int viewHeight = 0;

    public int viewWidth = WApplication.requestScreenWidth();

    public void setInitTime(Date initTime) {
        this.initTime = initTime;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getMaxId() {
        return maxId;
    }

    public void setMaxId(String maxId) {
        this.maxId = maxId;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getPhotoUrl() {
        // An empty URL is logged with the note's JSON and replaced by the "1x1" text, so callers
        // never receive null or empty. generateSize then reads a 1 by 1 size from it.
        if (StringUtil.isEmpty(photoUrl)) {
            LogUtil.d("errorNote" + this.toJson());
            return "1x1";
        }
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public WPUser getUser() {
        return user;
    }

    public String getUserAvatarUrl() {
        // Empty text when there is no user; otherwise the user's avatar-size URL.
        return getUser() != null ?
                getUser().adapterNoteUrl(AVATAR) : "";
    }

    public WPBoard getAttachBoard() {
        return this.attachBoard;
    }

    public void setAttachBoard(WPBoard board) {
        if (board != null) {
            board.isRecommand = true;
        }
        this.attachBoard = board;
    }

    public void setUser(WPUser user) {
        this.user = user;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Prefers createdAt and falls back to initTime.
     */
    public Date getInitTime() {
        return createdAt != null ? createdAt : initTime;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public List<WPNoteTag> getLocationTags() {
        return locationTags;
    }

    public void setLocationTags(List<WPNoteTag> locationTags) {
        this.locationTags = locationTags;
    }

    public List<WPUser> getWithUsers() {
        return withUsers;
    }

    public void setWithUsers(List<WPUser> withUsers) {
        this.withUsers = withUsers;
    }

    public List<WPUser> getLikeUsers() {
        // Creates and stores an empty list on the first call, so additions made through the
        // returned list persist.
        if (likeUsers != null)
            return likeUsers;
        likeUsers = new ArrayList<WPUser>();
        return likeUsers;
    }

    public void setLikeUsers(List<WPUser> likeUsers) {
        this.likeUsers = likeUsers;
    }

    public List<WPComment> getComments() {
        return comments;
    }

    public void setComments(List<WPComment> comments) {
        this.comments = comments;
    }

    public void setLiked(boolean isLike) {
        this.liked = isLike;
    }

    public boolean getLiked() {
        return this.liked;
    }

    public boolean getCollected() {
        return collected;
    }

    public void setCollected(boolean isCollected) {
        this.collected = isCollected;
    }

    public List<WPNoteTag> getTags() {
        return tags;
    }

    public void setTags(List<WPNoteTag> tags) {
        this.tags = tags;
    }

    // Reads the "_WIDTHxHEIGHT" suffix of the photo url to get the image size
    private void generateSize() {
        // The query after ? is dropped first; the escape is needed because split takes a regex.
        // Example: with path a_800x600 and viewWidth 1080, width is 800, height 600 and viewHeight
        // 600 × 1080 / 800 = 810. The "1x1" placeholder gives width and height 1 and a viewHeight
        // equal to viewWidth.
        String[] set = getPhotoUrl().split("\\?");
        this.width = 640;
        this.height = 640;
        // A part that is not a number throws, and the exception is caught and printed. A size
        // parsed before the failure stays, and viewHeight keeps its previous value, 0 on a fresh
        // note.
        try {
            if (set.length >= 1) {
                String[] s = set[0].split("_");
                String[] last = s[s.length - 1].split("x");
                if (last.length >= 2) {
                    String w = last[0];
                    String h = last[1];
                    this.width = Integer.parseInt(w);
                    this.height = Integer.parseInt(h);
                    int height = (int) ((float) this.height * ((float) viewWidth / (float) this.width));
                    this.viewHeight = height;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null description is treated as empty before it is trimmed. Normal tags fill tagMap
     * (title to id) for rendering and are appended as " #title#". Location tags fill Location
     * names 1 to 3.
     */
    public String generateTags() {
        String des = this.getDescription();
        des = Utils.removeBlackLines(des == null ? "" : des.trim());
        if (this.tags != null && this.tags.size() > 0) {
            // A missing location is replaced by a new Location, which is stored back whenever the
            // tag list is non-empty, so getLocation is non-null after that.
            Location local;
            if (this.getLocation() == null)
                local = new Location();
            else
                local = this.getLocation();
            for (WPNoteTag tag : this.tags) {
                if (tag.getTagType() == WPNoteTag.TAG_TYPE_NORMAL) {
                    this.tagMap.put(tag.getTagTitle(), tag.getTagID());
                    // A tag is appended only when its title is not already in the text. Example:
                    // description "sunset #beach#" with normal tags beach and sea gives "sunset
                    // #beach# #sea#".
                    if (!des.contains(tag.getTagTitle())) {
                        des += " #" + tag.getTagTitle() + "#";
                    }
                }
                if (tag.getTagType() == WPNoteTag.TAG_TYPE_LOCATION) {
                    local.setLocationName1(tag.getTagTitle());
                    if (this.locationTags == null)
                        this.locationTags = new ArrayList<>();
                    this.locationTags.add(tag);
                } else if (tag.getTagType() == WPNoteTag.TAG_TYPE_LOCATION_CITY) {
                    local.setLocationName2(tag.getTagTitle());
                    if (this.locationTags == null)
                        this.locationTags = new ArrayList<>();
                    this.locationTags.add(tag);
                } else if (tag.getTagType() == WPNoteTag.TAG_TYPE_LOCATION_COUNTRY) {
                    local.setLocationName3(tag.getTagTitle());
                    if (this.locationTags == null)
                        this.locationTags = new ArrayList<>();
                    this.locationTags.add(tag);
                }
            }
            // ComparatorTag puts location, city and country tags in that order because their types
            // are 10, 11 and 12. Collections.sort is stable, so tags of the same type keep their
            // order.
            if (this.locationTags != null)
                Collections.sort(this.locationTags, new ComparatorTag());
            this.setLocation(local);
        }
        return des;
    }


    @Override
    public void decorateContent() {
        // Order matters: generateTags must run before buildShowDesc because it fills tagMap, which
        // the rendering reads.
        generateSize();
        String des = generateTags();
        showDescription = buildShowDesc(des);
        showComments = buildShowComments(getComments());
        allCommentsAndLikes = this.buildShowAllCount();

        Date initTime = this.getInitTime();
        // timeString keeps its previous value when neither date is set.
        if (initTime != null) {
            timeString = DateUtil.dateStringSmart(initTime, WApplication.getContext());
        }
        // Category 1 is labelled with the Activity string and other categories with the board
        // string. The board name is HTML-encoded and coloured.
        if (this.getBoard() != null) {
            if (this.getBoard().getCategoryId() == 1) {
                String label = WApplication.getContext().getResources().getString(R.string.Activity);
                boardContent = (SpannableStringBuilder) Html.fromHtml(label +
                        "  <font color='#00b0ff'>" + htmlText(getBoard().getBoardName()) + "</font>");
            } else {
                String label = WApplication.getContext().getResources().getString(R.string.board);
                boardContent = (SpannableStringBuilder) Html.fromHtml(label +
                        "  <font color='#00b0ff'>" + htmlText(getBoard().getBoardName()) + "</font>");
            }
        }
        // Set true for a note with no board whose user id equals the current account id; nothing
        // here resets it to false.
        if (this.getBoard() == null) {
            if (this.getUser() != null &&
                    this.getUser().getUserId().equals(AccountStore.getCurUid(WApplication.getContext()))) {
                this.couldJoinBoard = true;
            }
        }
        if (getUser() != null) {
            userName = getUser().getName();
            userAvatarUrl = getUserAvatarUrl();
        } else {
            userName = WApplication.getAppResources().getString(R.string.user_not_exists);
            userAvatarUrl = "";
        }
        if (NetWorkUtils.isWiFiUsed(WApplication.getContext())) {
        }
    }

    /**
     * The full decoration runs first, so setting the flag and clearing the comments, count text
     * and board label must come after it.
     */
    public void decorateForBoardTimeLine() {
        decorateContent();
        inBoardTimeLine = true;
        showComments = null;
        allCommentsAndLikes = null;
        boardContent = null;
    }


    //用来传递给UI层的内容
    private synchronized SpannableStringBuilder buildShowDesc(String content) {
        // Empty or null text yields null rather than an empty builder. Otherwise tags are rendered
        // via tagMap, then newlines, then the HTML becomes spans with ClickSpan links, and last
        // the expressions are converted.
        if (StringUtil.isEmpty(content)) {
            return null;
        }
        content += " ";

        String rendered = RenderingUtil.commonRender(content, tagMap);
        SpannableStringBuilder ssb = RenderingUtil.convetExpression(
                htmlFormat(RenderingUtil.getInstance().renderNewline(rendered)));
        return ssb;
    }

    private synchronized String buildShowAllCount() {
        // The count line is a fixed resource string with no numbers in it.
        return WApplication.getContext().getString(R.string.all_like_and_cmt_text);
    }


    private synchronized SpannableStringBuilder buildShowComments(List<WPComment> comments) {
        SpannableStringBuilder ssb;
        if (comments == null || comments.size() == 0) {
            return null;
        }

        if (comments != null) {
            // Only the first five comments are shown. For example, 7 comments give lines for
            // indices 0 to 4, joined by newlines with none after index 4. A comment without a user
            // is left out.
            int length = comments.size() > 5 ? 5 : comments.size();
            String commentsText = "";
            for (int i = 0; i < length; i++) {
                WPComment comment = comments.get(i);
                if (comment.getUser() == null) {
                    continue;
                }
                if (i == length - 1) {
                    commentsText += comment.getUser().getName() + ": " + comment.getContent();
                } else {
                    commentsText += comment.getUser().getName() + ": " + comment.getContent() + "\n";
                }
            }
            ssb = RenderingUtil.convetExpression(
                    htmlFormat(RenderingUtil.rendexShowComment(commentsText)));
        } else {
            ssb = RenderingUtil.convetExpression("");
        }
        return ssb;
    }

    public String getSquareUrl() {
        return adapterNoteUrl(SMALL);
    }

    /**
     * Drops the query from the photo URL and appends a sizing query. Example: "a.jpg?v=2" gives
     * "a.jpg?imageView2/1/w/200/h/200" with SMALL and just "a.jpg" with WIDTH640.
     */
    public String adapterNoteUrl(int type) {
        String newurl = "";
        if (TextUtils.isEmpty(getPhotoUrl()))
            return newurl;
        String strings[] = getPhotoUrl().split("\\?");
        switch (type) {
            case AVATAR:
                newurl = strings[0] + "?imageView2/1/w/90/h/90";
                break;
            case SMALL:
                newurl = strings[0] + "?imageView2/1/w/200/h/200";
                break;
            case WIDTH640:
                newurl = strings[0];
                break;
            case SQUARE_LARGE:
                newurl = strings[0] + "?imageMogr2/thumbnail/640x640";
                break;
            case LARGE:
                newurl = strings[0] + "?imageMogr2/thumbnail/960x960";
                break;
            default:
                newurl = getPhotoUrl();
                break;
        }
        return newurl;
    }

    /**
     * Reads the field directly, so a null photoUrl is caught and yields empty text instead of the
     * "1x1" placeholder. Example: bounds 300 gives "a.jpg?imageView2/1/w/300/h/300".
     */
    public String getSquareImageUrl(int bounds) {
        String newUrl = "";
        try {
            String[] strings = photoUrl.split("\\?");
            newUrl = strings[0] + "?imageView2/1/w/" + bounds + "/h/" + bounds;
        } catch (NullPointerException e) {
        }
        return newUrl;
    }

    private static String htmlText(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    public Spanned htmlFormat(String detail) {
        Spanned doc = Html.fromHtml(detail);
        if (doc instanceof SpannableStringBuilder) {
            URLSpan[] urls = doc.getSpans(0, doc.length(), URLSpan.class);
            for (URLSpan url : urls) {
                RenderingUtil.ClickSpan myURLSpan = new RenderingUtil.ClickSpan(url.getURL());
                ((Spannable) doc)
                        .setSpan(myURLSpan, doc.getSpanStart(url),
                                doc.getSpanEnd(url),
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                ((SpannableStringBuilder) doc).removeSpan(url);
            }
        }
        return doc;
    }

    /**
     * Empty text when there is no video. Otherwise the path is the cache folder's video directory
     * plus the MD5 of the video URL and ".mp4", so one URL maps to one file name.
     * FileUtil.checkFile is called on that directory first.
     */
    public String getLocalVideoUrl() {
        String path = "";
        if (TextUtils.isEmpty(this.videoUrl)) {
            return path;
        }
        String folderPath = WPDataCache.getInstance().getCacheFolder() + "/video";
        FileUtil.checkFile(folderPath);
        path = WPDataCache.getInstance().getCacheFolder() + "/video/" + StringUtil.md5(this.getVideoUrl()) + ".mp4";
        return path;
    }

    /**
     * Uses the same directory and hash as getLocalVideoUrl with a "temp" prefix, so the temporary
     * and final files for one video have different names.
     */
    public String getLocalTempVideoUrl() {
        String path = "";
        if (TextUtils.isEmpty(this.videoUrl)) {
            return path;
        }
        String folderPath = WPDataCache.getInstance().getCacheFolder() + "/video";
        FileUtil.checkFile(folderPath);
        path = WPDataCache.getInstance().getCacheFolder() + "/video/temp" + StringUtil.md5(this.getVideoUrl()) + ".mp4";
        return path;
    }

    /**
     * Orders tags by tagType ascending. Equal types return 0.
     */
    public class ComparatorTag implements Comparator {
        /**
         * The comparator is raw, so the casts throw ClassCastException for anything but a
         * WPNoteTag.
         */
        public int compare(Object lhs, Object rhs) {
            WPNoteTag tag0 = (WPNoteTag) lhs;
            WPNoteTag tag1 = (WPNoteTag) rhs;
            return tag0.getTagType() < tag1.getTagType() ? -1 : (tag0.getTagType() > tag1.getTagType() ? 1 : 0);
        }
    }

    public interface itemSelectListener {
        public void onItemSelect(int postion);
    }


}
