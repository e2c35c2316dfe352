/*
 * Holds the state of one photo note being composed, as a process-wide singleton: paths of the
 * original, filtered and cropped images, the filter index, EXIF values, text, tags, mentions,
 * location and the accounts to share to. parseSendNoteInstance copies a stored NoteDraft into
 * these fields, and initNoteDraft writes them back, storing tags as JSON arrays and lists as
 * comma-joined strings. uploadNote sends the image with its EXIF JSON. createNote reads tag and
 * mention data from noteDraft, so initNoteDraft must run before it. After creation, shareToThird
 * builds length-limited text for each bound platform, publishFinish logs analytics events and
 * keeps or deletes image files according to the user's settings, and reset clears everything for
 * the next note.
 */
package com.vellefen.plus.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;
import com.vellefen.plus.R;
import com.vellefen.plus.manager.BindInfoManager;
import com.vellefen.plus.manager.NoteManager;
import com.vellefen.plus.manager.SettingManager;
import com.vellefen.plus.manager.ThirdShareManager;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.CustomHashMap;
import com.vellefen.plus.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendNote {

    /**
     * Created on the first getInstance call. The field is public and not final, so other code can
     * read or replace it directly.
     */
    public static SendNote instance;
    /**
     * Values for mSource. publishFinish handles CAMERA on its own path and treats any other value
     * as a gallery pick.
     */
    public static final int CAMERA = 1;
    public static final int LIBRARY = 2;
    /**
     * Persisted draft that mirrors these fields. createNote reads tags and Vellefen mentions from
     * it, not from the live maps.
     */
    public NoteDraft noteDraft = new NoteDraft();

    public int mSource;
    public String mSendNotePath;// 最终发送图片的路径
    /**
     * Filter index, where 0 means no filter. publishFinish uses this to decide whether the
     * filtered image is kept.
     */
    public int mFileterType;
    public String mOriginalPath = "";// 原始图片的路径
    public String mFilterPath = "";// 处理滤镜之后图片的路径
    public String mCutPath = "";// 处理裁切之后图片的路径
    /**
     * Passed only to the Qzone share call in this class.
     */
    public String mDecription;
    public String mNoteId;
    /**
     * Image URL handed to each platform's share call in shareToThird.
     */
    public String mUrl;
    /**
     * Set to 1 by reset and sent unchanged to createNote.
     */
    public int mLocationVisiable;
    public String mLocationId;
    /**
     * Fallback coordinates. SendLocation.clear resets to them, and createNote sends them when no
     * location id has been chosen.
     */
    public double mOriginalLat = 0, mOriginalLon = 0;

    /**
     * Filled by addExifInformation and turned into JSON by resolveExifInformation when the image
     * is uploaded.
     */
    private String exposureTime, date, make, model;
    private double fNumber, focalLength;
    private int iso;
    /**
     * Holds the EXIF JSON most recently built by resolveExifInformation.
     */
    private String mExif = "";

    // 2**** send content
    public CharSequence mSendContent = "";
    /**
     * These are read from resources when the object is built, so VellefenPlusApplication.context must
     * be set before the first getInstance() call.
     */
    public String shareText1 = VellefenPlusApplication.context.getString(R.string.create_note_share_text1);
    public String shareText2 = VellefenPlusApplication.context.getString(R.string.create_note_share_text2);
    // 3**** 需要一个BindInfo的列表,待分享,有效的(有效指未过期,否则调用时会出问题)
    @SuppressLint("UseSparseArrays")
    public HashMap<Integer, BindInfo> mShareToMap = new HashMap<Integer, BindInfo>();
    // 2***** 图片加载成功后放入缓存的地址
    public String cachePhotoPath = "";
    // **** share-to 到新浪微博自己实现的listener
    RequestListener shareToSinaListener = new RequestListener() {

        @Override
        public void onIOException(IOException e) {
        }

        // Sina request failures and replies are only written to the debug log.
        @Override
        public void onError(WeiboException excep) {
            LogUtil.debugLog(SendNote.this, "", "--share to sina error=="
                    + excep.getMessage());

        }

        @Override
        public void onComplete(String resp) {
            LogUtil.debugLog(SendNote.this, "", "--share to sina resp=="
                    + resp);
        }
    };
    // **** 5 tags
    public CustomHashMap mTagIds = new CustomHashMap();
    /**
     * Free-text tags that have no ids. parseJsonArrayToList stores each one as its JSON text, and
     * resolveExtendTags writes each one as a [name, 0] pair.
     */
    public List<String> mExtendTags = new ArrayList<String>();

    // **** 6 mention app users
    public CustomHashMap mMentionVellefenUserIds = new CustomHashMap ();

    // **** 7 mention sina users
    public CustomHashMap mMentionSinaUsers =
            new CustomHashMap();

    // **** share-to which ? 分享到第三方的账号列表
    public List<String> mShareList = new ArrayList<String>();

    // **** location info
    public SendLocation mSendLocation = new SendLocation();


    /**
     * Location chosen for the note. Its lat, lon and desc fields are package-visible and are read
     * directly by initNoteDraft, createNote and shareToThird.
     */
    public class SendLocation {
        double lat;
        double lon;
        String desc;

        public void setLocation(double lat, double lon, String desc) {
            this.lat = lat;
            this.lon = lon;
            this.desc = desc;
        }

        /**
         * Falls back to mOriginalLat/Lon, so those must be loaded before this call if the fallback
         * is to hold the photo's own position.
         */
        public void clear() {
            lat = mOriginalLat;
            lon = mOriginalLon;
            desc = "";
        }

        public String getDescription() {
            return this.desc;
        }
    }

    /**
     * Returns the composing fields to an empty state for a new note. noteDraft, mSource,
     * mDecription and mExif are not touched.
     */
    public void reset() {
        exposureTime = "";
        fNumber = 0;
        date = "";
        make = "";
        model = "";
        iso = 0;
        focalLength = 0;
        cachePhotoPath = "";
        mSendNotePath = "";
        mFileterType = 0;
        mOriginalPath = "";
        mFilterPath = "";
        mCutPath = "";
        mNoteId = "";
        mUrl = "";

        mTagIds.clear();
        mExtendTags.clear();
        mMentionVellefenUserIds.clear();
        mMentionSinaUsers.clear();
        mShareList.clear();
        mShareToMap.clear();
        mSendContent = "";
        // This runs before mOriginalLat/Lon are zeroed, so the location keeps the previous photo's
        // coordinates until the next clear.
        mSendLocation.clear();
        mLocationVisiable = 1;
        mLocationId = "";
        mOriginalLat = 0;
        mOriginalLon = 0;
    }

    /**
     * Adds one entry per array element, keyed by position as "0", "1" and so on. Each value is the
     * second comma-separated piece of that element's JSON text. A null string leaves the map
     * unchanged, and a parse error stops at the failing element while keeping the entries added
     * before it.
     */
    public void parseJsonArrayToMap(CustomHashMap map,
                                    String jsonArrayStr) {
        if (jsonArrayStr != null) {
            try {
                JSONArray array = new JSONArray(jsonArrayStr);
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.getJSONObject(i);
                    String key_value = object.toString();
                    LogUtil.debugLog(this, "parseJsonArrayToMap", "--tag==" + key_value);
                    String[] key_value_array = key_value.split(",");
                    map.put(i + "", key_value_array[1]);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends each element's JSON text to mExtendTags without clearing the list first, so calling
     * it twice adds the same tags again.
     */
    public void parseJsonArrayToList(String jsonArrayStr) {
        if (jsonArrayStr != null) {
            try {
                JSONArray array = new JSONArray(jsonArrayStr);
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.getJSONObject(i);
                    mExtendTags.add(object.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes comma-joined platform numbers such as "2,5" and keeps only those whose BindInfo is
     * unexpired. An entry that is not a number makes Integer.parseInt throw NumberFormatException,
     * and nothing here catches it.
     */
    public void parseShareToMap(String shareStr) {
        if (!TextUtils.isEmpty(shareStr)) {
            String[] shareArray = shareStr.split(",");
            int len = shareArray.length;
            for (int i = 0; i < len; i++) {
                BindInfo bindInfo = BindInfoManager.getInstance()
                        .getUnExpiredBindInfo(Integer.parseInt(shareArray[i]));
                if (bindInfo != null)
                    mShareToMap.put(Integer.parseInt(shareArray[i]), bindInfo);
            }

        }
    }


    // 1* 解析数据库NoteDraft实例中的数据
    public void parseSendNoteInstance(){
        // Tag ids, extended tags and Vellefen mentions are not copied into fields here; they stay
        // in noteDraft, where createNote reads them.
        mSendNotePath = noteDraft.getSendNotePath();
        mFileterType = noteDraft.getFileterType();
        mOriginalPath  = noteDraft.getOriginalPath();
        mFilterPath = noteDraft.getFilterPath();
        mCutPath = noteDraft.getCutPath();
        mNoteId = noteDraft.getNoteId();
        mUrl = noteDraft.getUrl();

        String mentionSinaUsers = noteDraft.getMentionSinaUsers();
        if (!TextUtils.isEmpty(mentionSinaUsers)) {
            // Names are keyed "0", "1" and so on by position, the same key form that
            // parseJsonArrayToMap uses.
            String[] names = mentionSinaUsers.split(",");
            for (int i = 0; i < names.length; i++)
                mMentionSinaUsers.put(i + "", names[i]);
        }

        // Accounts whose binding has expired since the draft was saved are dropped here.
        parseShareToMap(noteDraft.getShareList());

        mSendContent = noteDraft.getSendContent();

        // The location is cleared after mOriginalLat/Lon are loaded, then filled from the stored
        // "lat,lon,desc" string.
        mLocationVisiable = noteDraft.getLocationVisiable();
        mLocationId = noteDraft.getLocationId();
        mOriginalLat = noteDraft.getOriginalLat();
        mOriginalLon = noteDraft.getOriginalLon();
        mSendLocation.clear();
        String location = noteDraft.getSendLocation();
        if (!TextUtils.isEmpty(location)) {
            // The limit of 3 keeps any commas in the description inside the third part, so
            // "31.2,121.4,A, B" gives desc "A, B". The "null" check undoes initNoteDraft, which
            // writes a null desc as the text "null".
            String[] parts = location.split(",", 3);
            if (parts.length == 3)
                mSendLocation.setLocation(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
                        "null".equals(parts[2]) ? "" : parts[2]);
        }
    }

    /**
     * 初始化NoteDraft实例
     */
    public void initNoteDraft(){
        noteDraft.setSendNotePath(mSendNotePath);
        noteDraft.setFileterType(mFileterType);
        noteDraft.setOriginalPath(mOriginalPath);
        noteDraft.setFilterPath(mFilterPath);
        noteDraft.setCutPath(mCutPath);
        noteDraft.setNoteId(mNoteId);
        noteDraft.setUrl(mUrl);

        // Stored as JSON text of the tag-id keys, for example ["12","40"]. resolveTagIds also
        // marks tags as changed.
        JSONArray tagIdsArray = resolveTagIds();
        if (tagIdsArray != null) {
            noteDraft.setTagIds(tagIdsArray.toString());
        }

        // Each extended tag is stored as a [name, 0] pair.
        JSONArray extendTagsArray = resolveExtendTags();
        if (extendTagsArray != null) {
            noteDraft.setExtendTags(extendTagsArray.toString());
        }

        noteDraft.setMentionVellefenUserIds(resolveMentionVellefenUsers());
        noteDraft.setMentionSinaUsers(resolveMentionSinaUsers());

        // Joins the share-target keys with commas and no trailing comma, so keys 2 and 5 give
        // "2,5", the form parseShareToMap reads back. The order follows HashMap iteration.
        StringBuffer bindStr = new StringBuffer();
        int len = mShareToMap.size(), index = 0;
        for(Map.Entry<Integer, BindInfo> entry : mShareToMap.entrySet()){
            index++;
            bindStr.append(entry.getKey());
            if(index != len){
                bindStr.append(",");
            }
        }
        noteDraft.setShareList(bindStr.toString());
        // Stored as plain text, so any span styling on the CharSequence is lost.
        noteDraft.setSendContent(mSendContent.toString());

        noteDraft.setLocationVisiable(mLocationVisiable);
        StringBuffer locationStr = new StringBuffer();
        // Saved as "lat,lon,desc". A null desc is written as "null", which parseSendNoteInstance
        // reads back as empty.
        locationStr.append(mSendLocation.lat).append(",").append(mSendLocation.lon).append(",").append(mSendLocation.desc);
        noteDraft.setSendLocation(locationStr.toString());
        noteDraft.setLocationId(mLocationId);
        noteDraft.setOriginalLat(mOriginalLat);
        noteDraft.setOriginalLon(mOriginalLon);

    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static SendNote getInstance() {
        if (instance == null) {
            instance = new SendNote();
        }
        return instance;
    }


    public void setLocation(double lat, double lon, String desc) {
        mSendLocation.setLocation(lat, lon, desc);
    }

    /**
     * Unlike setLocation, this also clears the location id, so createNote falls back to the
     * original coordinates.
     */
    public void clearLocation() {
        mSendLocation.clear();
        mLocationId = "";
    }

    public void setLocationId(String locationId) {
        mLocationId = locationId;
    }

    // **** 上传图片及exif信息
    public void uploadNote(ResponseWrapper response) {
        // The EXIF JSON is rebuilt from the current fields on each upload and is also kept in
        // mExif.
        NoteManager.getInstance().uploadNote(mSendNotePath, resolveExifInformation(), mFileterType, response);
    }

    /**
     * Only stores the values. They reach the server when uploadNote calls resolveExifInformation.
     */
    public void addExifInformation(int sendSource, String exposureTime, double fNumber, int iso, double focalLength, String date, String make, String model) {
        this.exposureTime = exposureTime;
        this.fNumber = fNumber;
        this.iso = iso;
        this.focalLength = focalLength;
        this.date = date;
        this.make = make;
        this.model = model;
    }

    /**
     * 添加使用的滤镜
     */
    public void addFilterName(Context context, int filterIndex) {
        mFileterType = filterIndex;
    }

    /**
     * With a non-empty location id, the chosen place is sent (lat, lon, desc and id). Otherwise
     * the photo's original coordinates are sent with an empty description and id "0". If the
     * stored tag JSON cannot be parsed, the JSONException is caught, and neither the request nor
     * the change flag is sent.
     */
    public void createNote(String content, ResponseWrapper listenr) {
        mSendContent = content;
        try {
            if (mLocationId != null && mLocationId.length() > 0)
                NoteManager.getInstance().createNote(mNoteId, mSendContent.toString(),
                        mSendLocation.lat, mSendLocation.lon, mSendLocation.desc, mLocationId, noteDraft.getMentionVellefenUserIds(), mLocationVisiable,
                        new JSONArray(noteDraft.getTagIds()), new JSONArray(noteDraft.getExtendTags()), listenr);
            else {
                NoteManager.getInstance().createNote(mNoteId, mSendContent.toString(),
                        mOriginalLat, mOriginalLon, "", "0", noteDraft.getMentionVellefenUserIds(), mLocationVisiable,
                        new JSONArray(noteDraft.getTagIds()), new JSONArray(noteDraft.getExtendTags()), listenr);
            }
            // Notes are marked as changed as soon as the request is issued, before any response
            // arrives.
            ChangeStatus.getInstance().setNoteChange(true);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Joins the mention names (the map values) with commas, so names a and b give "a,b"; an empty
     * map gives "".
     */
    private String resolveMentionSinaUsers() {
        String ids = "";
        Set<?> set = mMentionSinaUsers.getValuse().entrySet();
        Iterator<?> it = set.iterator();
        int index = 0;
        while (it.hasNext()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
            Object value = entry.getValue();
            if (index == 0)
                ids += value.toString();
            else
                ids += "," + value.toString();
            index++;
        }
        return ids;
    }

    /**
     * Wraps each tag name and each extended tag in # marks followed by a space, so "sun" and "sea"
     * give "#sun# #sea# ". Tag ids are not included.
     */
    public StringBuffer buildTagStr() {
        StringBuffer tagioStr = new StringBuffer();
        Set<?> set = mTagIds.getValuse().entrySet();
        Iterator<?> it = set.iterator();
        while (it.hasNext()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
            Object key = entry.getKey();
            Object value = entry.getValue();
            tagioStr.append("#").append(value).append("# ");
        }
        for (int i = 0; i < mExtendTags.size(); i++) {
            for (int j = 0; j < 2; j++) {
                if (j == 0)
                    tagioStr.append("#").append(mExtendTags.get(i)).append("# ");
            }
        }
        return tagioStr;
    }

    /**
     * Each buildShareToCommonStr() call shortens its own copy of the content, so every platform
     * in this HashMap loop starts from the full mSendContent.
     */
    public void shareToThird(BaseFragmentActivity act, ThirdShareManager.ShareResultListener listener, String mCreateNoteId) {
        // Link to the created note, passed with each share in cases 2 to 8.
        String linkUrl = "http://notes.example/note/" + mCreateNoteId;
        String shareLocationStr = "";
        // The location phrase is added only when a place description exists, and it ends in a
        // space.
        if (!TextUtils.isEmpty(mSendLocation.getDescription()))
            shareLocationStr = "在 " + mSendLocation.getDescription() + " ";
        String shareTagStr = buildTagStr().toString();
        ThirdShareManager.getInstance().setmShareResultListener(listener);

        LogUtil.debugLog(this, "shareToThird", "--mSendLocation.getDescription()=="
                + mSendLocation.getDescription());
        // The keys are platform numbers. Each case passes its own length budget to
        // buildShareToCommonStr (140, 80, 100 or 70), and only case 2 adds Sina mentions.
        for (Map.Entry<Integer, BindInfo> entry : mShareToMap.entrySet()) {
            switch (entry.getKey()) {
                case 2:
                    String shareSinaStr = buildShareToCommonStr(140, true, mCreateNoteId, shareTagStr,
                            shareLocationStr);

                    LogUtil.debugLog(this, "shareToThird", "--shareSinaStr==" + shareSinaStr);
                    ThirdShareManager.getInstance().shareToSina(shareSinaStr, linkUrl, mUrl, mSendLocation.lat, mSendLocation.lon);

                    break;
                case 3:
                    String shareQzoneStr = buildShareToCommonStr(80, false, mCreateNoteId, shareTagStr, shareLocationStr);
                    // A null BindInfo is reported to the listener as an error for that platform,
                    // and no share is made.
                    if (entry.getValue() != null)
                        ThirdShareManager.getInstance().shareToQzone(shareQzoneStr, linkUrl, mUrl, mDecription, entry.getValue());
                    else
                        listener.onError(entry.getKey(), "false", "");
                    break;
                case 4:
                    String shareTencentWeiboStr = buildShareToCommonStr(140, false, mCreateNoteId, shareTagStr, shareLocationStr);
                    if (entry.getValue() != null)
                        ThirdShareManager.getInstance().shareToTencentWeibo(shareTencentWeiboStr, linkUrl, mUrl, entry.getValue());
                    else
                        listener.onError(entry.getKey(), "false", "");
                    break;
                case 5:
                    String shareDoubanStr = buildShareToCommonStr(140, false, mCreateNoteId, shareTagStr, shareLocationStr);
                    if (entry.getValue() != null)
                        ThirdShareManager.getInstance().shareToDouban(shareDoubanStr, linkUrl, mUrl, mSendNotePath, entry.getValue());
                    else
                        listener.onError(entry.getKey(), "false", "");
                    break;
                case 6:
                    String shareRenrenStr = buildShareToCommonStr(100, false, mCreateNoteId, shareTagStr, shareLocationStr);
                    // Cases 6 to 8 go through getShortUrl, which receives the activity and, in
                    // case 8, an image stream.
                    ThirdShareManager.getInstance().getShortUrl(act, 6, shareRenrenStr, linkUrl, mUrl, entry.getValue(), null);
                    break;
                case 7:
                    String shareFacebookStr = buildShareToCommonStr(140, false, mCreateNoteId, shareTagStr,
                            shareLocationStr);
                    ThirdShareManager.getInstance().getShortUrl(act, 7, shareFacebookStr, linkUrl, mUrl, entry.getValue(), null);
                    break;
                case 8:
                    String shareTwitterStr = buildShareToCommonStr(70, false, mCreateNoteId, shareTagStr, shareLocationStr);
                    InputStream input = null;
                    try {
                        // If the file cannot be opened, the error is only printed, and input is
                        // passed on as null.
                        input = new FileInputStream(mSendNotePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ThirdShareManager.getInstance().getShortUrl(act, 8, shareTwitterStr, linkUrl, mUrl, entry.getValue(), input);
                    break;
                case 9:
                    // Sends only the image path and URL, with no text.
                    ThirdShareManager.getInstance().shareImageToWeixin(mSendNotePath, mUrl, true);
                    break;
                default:
                    break;

            }

        }

    }

    /**
     * @param iconFont     分享文字允许的最大长度
     * @param shareTagStr
     * @param shareLocationStr
     * @return
     */
    public String buildShareToCommonStr(int iconFont, boolean isShareToSina, String mCreateNoteId,
                                        String shareTagStr, String shareLocationStr) {
        // iconFont is the length budget, and 12 is taken off it before anything else. With no
        // content, the two share-text strings make up the text; otherwise the user's content is
        // used and cut to fit.
        StringBuffer result = new StringBuffer();
        int remainLength;
        if (TextUtils.isEmpty(mSendContent)) {
            remainLength = iconFont - 12
                    - CommonUtil.getStrLength(shareText1 + shareText2);
            remainLength = remainLength
                    - CommonUtil.getStrLength(shareTagStr + shareLocationStr);
            StringBuffer atNameStr = new StringBuffer();
            int index = 0;
            if (isShareToSina) {
                for (Map.Entry<String, String> entry : mMentionSinaUsers.getValuse()
                        .entrySet()) {
                    index++;
                    String name = entry.getValue().toString();
                    // The loop stops at the first name that would go past remainLength, so every
                    // later name is dropped, even a shorter one.
                    int neededLength = atNameStr.length() + CommonUtil.getStrLength(name) + 3;
                    if (neededLength > remainLength)
                        break;
                    else {
                        // The last map entry gets no trailing comma; each earlier one is followed
                        // by one.
                        if (index == mMentionSinaUsers.getValuse().entrySet().size())
                            atNameStr.append("@" + " ").append(name);
                        else
                            atNameStr.append("@" + " ").append(name).append(",");
                    }
                }
                // With no content, the mentions go between shareText1 and shareText2.
                result.append(shareText1).append(atNameStr).append(shareText2)
                        .append(shareTagStr).append(shareLocationStr);
            } else {
                result.append(shareText1).append(shareText2).append(shareTagStr)
                        .append(shareLocationStr);
            }
        } else {
            // Here only tags and location are taken from the budget before content and mentions.
            remainLength = iconFont - 12
                    - CommonUtil.getStrLength(shareTagStr + shareLocationStr);
            StringBuffer atNameStr = new StringBuffer();
            int index = 0;
            if (isShareToSina) {
                for (Map.Entry<String, String> entry : mMentionSinaUsers.getValuse()
                        .entrySet()) {
                    index++;
                    String name = entry.getValue().toString();
                    int neededLength = atNameStr.length() + CommonUtil.getStrLength(name) + 3;
                    if (neededLength > remainLength)
                        break;
                    else
                        atNameStr.append("@" + " ")
                                .append(name)
                                .append(
                                        index == mMentionSinaUsers.getValuse().entrySet()
                                                .size() ? "" : ","
                                );
                }
                // The mentions are taken off what is left, less one. For example, a remainLength
                // of 128 and mentions of length 20 leave 109 for the content.
                remainLength = remainLength - (CommonUtil.getStrLength(atNameStr.toString()) - 1);
                // Content is kept whole only when it is strictly shorter than remainLength; an
                // equal length goes to the cut branch.
                if (remainLength > CommonUtil.getStrLength(mSendContent.toString()))
                    result.append(mSendContent).append(" ").append(atNameStr).append(shareTagStr)
                            .append(shareLocationStr);
                else {
                    // Content that does not fit is cut to remainLength - 4 chars to leave room for
                    // "... ". Example: 100 left and 120 chars of content gives the first 96 chars.
                    // A remainLength below 4 leaves no content.
                    CharSequence cutContent = mSendContent.subSequence(0, Math.max(0, remainLength - 4));
                    result.append(cutContent).append("... ").append(atNameStr)
                            .append(shareTagStr).append(shareLocationStr);
                }
            } else {
                // Without mentions, a cut puts "... " at the very end, after the tags and
                // location.
                if (remainLength > CommonUtil.getStrLength(mSendContent.toString()))
                    result.append(mSendContent).append(shareTagStr).append(shareLocationStr);
                else {
                    CharSequence cutContent = mSendContent.subSequence(0, Math.max(0, remainLength - 4));
                    result.append(cutContent).append(shareTagStr).append(shareLocationStr)
                            .append("... ");
                }
            }
        }

        return result.toString();
    }

    /**
     * Puts the keys of mTagIds (the tag ids) into a JSON array in iteration order and marks tags
     * as changed; the values are not used. Any exception is printed, and the array built so far is
     * returned.
     */
    public JSONArray resolveTagIds() {
        JSONArray array = null;
        try {
            array = new JSONArray();
            Set<?> set = mTagIds.getValuse().entrySet();
            Iterator<?> it = set.iterator();
            int index = 0;
            while (it.hasNext()) {
                @SuppressWarnings("unchecked")
                Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
                Object key = entry.getKey();
                Object value = entry.getValue();
                array.put(index++, key);
            }
            ChangeStatus.getInstance().setTagChange(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Builds [[name, 0], ...] from mExtendTags, so ["sun"] gives [["sun",0]], and marks tags as
     * changed.
     */
    public JSONArray resolveExtendTags() {
        JSONArray array = null;
        try {
            array = new JSONArray();
            for (int i = 0; i < mExtendTags.size(); i++) {
                JSONArray pair = new JSONArray();
                for (int j = 0; j < 2; j++) {
                    if (j == 0)
                        pair.put(j, mExtendTags.get(i));
                    else
                        pair.put(j, 0);
                }
                array.put(i, pair);
            }
            ChangeStatus.getInstance().setTagChange(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Joins the map keys (the user ids) with commas, so ids 7 and 9 give "7,9"; an empty map gives
     * "".
     */
    private String resolveMentionVellefenUsers() {
        String ids = "";
        List<String> keyList = mMentionVellefenUserIds.getKeys();
        for (int i = 0; i < keyList.size(); i++) {
            if (i == 0)
                ids += keyList.get(i);
            else
                ids += "," + keyList.get(i);
        }
        return ids;
    }

    /**
     * 表中exif是一个由几个exif的key组成的json
     */
    private String resolveExifInformation() {
        // Exposure time, aperture and ISO are left out when they are empty or zero. Focal length
        // is written even when it is 0, and make and model are written whenever they are not null.
        JSONObject exifJson = new JSONObject();
        try {
            if (exposureTime != null && exposureTime.length() > 0) {
                exifJson.put("{Exif}.ExposureTime", exposureTime);
            }
            if (fNumber != 0) {
                exifJson.put("{Exif}.FNumber", fNumber);
            }
            exifJson.put("{Exif}.FocalLength", focalLength);
            if (iso != 0) {
                // ISO is stored as a one-element array, so 200 gives [200].
                JSONArray iso_array = new JSONArray();
                iso_array.put(iso);
                exifJson.put("{Exif}.ISOSpeedRatings", iso_array);
            }
            exifJson.put("{TIFF}.Make", make);
            exifJson.put("{TIFF}.Model", model);
            // The filter index is stored as the label that CommonUtil.getFilterType returns for
            // it.
            exifJson.put("FilterType", CommonUtil.getFilterType(VellefenPlusApplication.context, mFileterType));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mExif = exifJson.toString();
        return mExif;
    }

    /**
     * 分享核实处理，主要包括埋点，本地操作
     */
    public void publishFinish(Context context) {

        // Logs a created event and a filter event tagged with the filter label through
        // MobclickAgent, before any file handling.
        MobclickAgent.onEvent(context, CONSTANT.addNewLabl("UMENG_EVENT_PHOTO_CREATED_SUCCESS"));

        HashMap<String, String> filterMap = new HashMap<String, String>();
        filterMap.put("滤镜使用种类",
                CommonUtil.getFilterType(VellefenPlusApplication.context, mFileterType));
        MobclickAgent.onEvent(context, CONSTANT.addNewLabl("UMENG_EVENT_PHOTO_FILETER"), filterMap);

        // With no current setting, no file is kept or deleted.
        Setting setting = SettingManager.getInstance().getCurrentSetting();
        //对原始图片，滤镜处理后的图片，剪切后的图片分别进行处理

        if (setting != null) {
            // 选择的图片来自于相机
            if (mSource == CAMERA) {

                // For camera shots, the original is deleted unless the user keeps originals; if
                // they do, it is added to the media library.
                if (!setting.isSaveOriginal()) {
                    File file = new File(mOriginalPath);
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                } else {
                    CommonUtil.inserMideaLibrary(context, mOriginalPath);
                }

                //如果保存滤镜图片，并且选了使用了滤镜，则保存照片。
                if (setting.isSaveFilter() && mFileterType != 0) {
                    CommonUtil.inserMideaLibrary(context, mSendNotePath);
                } else {
                    // 删除滤镜图片
                    File file = new File(mSendNotePath);
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                }

                if (mCutPath != null && mCutPath.length() > 0) {

                    File file = new File(mCutPath);
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                }
            } else {
                // 选择的图片来自于图库
                if (setting.isSaveFilter() && mFileterType != 0) {
                    // Gallery picks leave mOriginalPath untouched; only the sent image is kept or
                    // deleted, by the same rule used for camera shots.
                    CommonUtil.inserMideaLibrary(context, mSendNotePath);
                } else {
                    // 删除滤镜图片
                    File file = new File(mSendNotePath);
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                }
            }

            // The cropped file is deleted for both sources. An empty mCutPath names no existing
            // file, so nothing is removed.
            File file = new File(mCutPath);
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

}
