/*
 * Posts one filtered photo as a note: it renders the filtered image, uploads it to a storage host
 * with a server token, registers the upload to get a note id and photo URL, publishes the note
 * text and tags, binds it to a board when one is named, then shares to the chosen platforms one at
 * a time. Board creation runs beside the image work, and the two-slot uploadResult array joins
 * both branches in publishNote. Every step reports through updateState to SendNoteWatcher.
 * stopPost sets mCancel, which each asynchronous step checks so late callbacks do nothing.
 */
package com.vellefen.plus.network.postDraft;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.builder.Builders;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.provider.UIRequestListener;
import com.vellefen.core.utils.FileUtil;
import com.vellefen.core.utils.JsonUtil;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.NetWorkUtils;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.lightroom.core.util.BitmapUtil;
import com.vellefen.lightroom.service.WLDocument;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.Location;
import com.vellefen.plus.model.SendNoteVo;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.model.WPNoteTag;
import com.vellefen.plus.model.jsonModel.UploadImageResponse;
import com.vellefen.plus.model.jsonModel.WPBoardCreate;
import com.vellefen.plus.network.RequestManager;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.manager.ThirdShareManager;
import com.vellefen.plus.preferences.WLPreferences;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.UIManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Draft, which supplies the mText and mPostStates fields used here; this class fills in
 * startPost, clearDraft and the message hooks.
 */
public class NoteDraft extends Draft {
    /**
     * Storage upload endpoint; doIonUpload passes it through VellefenPlusApi.serverUrl before
     * loading, so the final URL depends on that call.
     */
    public static final String UP_HOST = "https://up.qiniu.com";
    private String mImageFileUrl;
    private String mUploadedImageUrl;
    /**
     * Source document holding the original image and its filter settings; rendering, the thumbnail
     * and the optional original-image copy all read it, and clearDraft sets it to null.
     */
    private WLDocument mFilterDocument;
    /**
     * Path of an already rendered image, where empty means none. startFilterBitmap fills it in the
     * background, and doProcessOrUpload uploads that file directly while it still exists, skipping
     * a second render.
     */
    private String mProcessedFileUrl = "";
    /**
     * Set by stopPost and not cleared anywhere in this class; each asynchronous stage and
     * updateState check it and return early, so callbacks that arrive after cancellation change
     * nothing.
     */
    private boolean mCancel = false;
    /**
     * Note being posted; picture registration writes its note id and photo URL, which createNote,
     * doShare and the share link then read.
     */
    private WPNote mNote;
    private String mLocationId;
    /**
     * EXIF text sent together with the stored key when the picture is registered with the server.
     */
    private String mExif;
    private String mCountryTag;
    private String mCityTag;

    /**
     * Mentioned user ids. They are read only when setWPNote runs buildMetionUserJson.
     */
    private Collection<String> metionUserIds;


    /**
     * Request string of existing tag ids, built by buildTagIdJson; empty when the note has no
     * tags.
     */
    private String tagIdJson;

    /**
     * Request string of new tag titles that have no id, built by buildExtendTagJson.
     */
    private String extendTagJson;

    /**
     * Comma-joined mentioned user ids, despite the Json suffix; empty when there are none.
     */
    private String withUserJson;

    /**
     * Target board, where null means no board. A board with an empty id is created on the server
     * during posting.
     */
    private WPBoard mBoard;
    private ProgressCallback mProgressCallBack;
    /**
     * Pattern with two %s slots; doShare formats an inline copy of the same pattern with the
     * current user id and the note id.
     */
    public static final String SHARE_NOTE_URL = "http://photos.example/%s/photo-%s";

    /**
     * Entries stored in shareList. doShare serves them in the fixed order Sina, Weixin, Qzone,
     * whatever order they were added in.
     */
    public static final String SINA = "Sina";
    public static final String WEIXIN = "Weixin";
    public static final String QZONE = "Qzone";

    /**
     * Receives the result of one platform share, records it as an analytics event, then moves on
     * to the next platform by trimming shareList.
     */
    private class MyShareResultListener implements ThirdShareManager.ShareResultListener {

        @Override
        public void onSuccess(int type, String typeStr, String success) {
            // An empty success string counts as a failed share even though the success callback
            // fired; only a non-empty one shows the success toast.
            if (!com.vellefen.lightroom.core.util.StringUtil.isEmpty(success)) {
                UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.share_to) + typeStr + WApplication.getContext().getString(R.string.success), Toast.LENGTH_SHORT);
                shareOk(type, typeStr);
            } else {
                shareFail(type, typeStr);
            }
            // Runs on both outcomes, so one failed platform does not stop the remaining shares.
            nextShare();
        }

        @Override
        public void onError(int type, String typeStr, String errorMsg) {
            UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.share_to) + typeStr + WApplication.getContext().getString(R.string.fail) + errorMsg, Toast.LENGTH_SHORT);
            shareFail(type, typeStr);
            nextShare();
        }

        /**
         * Removes the platform just served, following doShare's priority, and starts the next
         * round. Example with {Sina, Qzone}: after the Sina result Sina is removed and doShare
         * picks Qzone; after the Qzone result the last branch removes it without calling doShare
         * again, because the Qzone path has already set SendFinished.
         */
        private void nextShare() {
            if (shareList.contains(SINA)) {
                shareList.remove(SINA);
                doShare();
            } else if (shareList.contains(WEIXIN)) {
                shareList.remove(WEIXIN);
                doShare();
            } else {
                shareList.remove(QZONE);
            }
        }

        /**
         * Maps the type code to an analytics event: 1 Sina, 2 QZone, 3 Weixin timeline, 4 Weixin
         * friends. Any other code sends nothing. The event value is a fixed success label.
         */
        private void shareOk(int type, String typeStr) {
            switch (type) {
                case 1:
                    MobclickAgent.onEvent(WApplication.getContext(), "UMEPlatformShareSina", "成功");
                    break;
                case 2:
                    MobclickAgent.onEvent(WApplication.getContext(), "UMEPlatformShareQZone", "成功");
                    break;
                case 3:
                    MobclickAgent.onEvent(WApplication.getContext(), "UMEPlatformShareWeixinTimeline", "成功");
                    break;
                case 4:
                    MobclickAgent.onEvent(WApplication.getContext(), "UMEPlatformShareWeixinFriends", "成功");
                    break;
            }
        }

        /**
         * Uses the same type mapping as shareOk, with a fixed failure label as the event value.
         */
        private void shareFail(int type, String typeStr) {
            switch (type) {
                case 1:
                    MobclickAgent.onEvent(WApplication.getContext(), "UMEPlatformShareSina", "失败");
                    break;
                case 2:
                    MobclickAgent.onEvent(WApplication.getContext(), "UMEPlatformShareQZone", "失败");
                    break;
                case 3:
                    MobclickAgent.onEvent(WApplication.getContext(), "UMEPlatformShareWeixinTimeline", "失败");
                    break;
                case 4:
                    MobclickAgent.onEvent(WApplication.getContext(), "UMEPlatformShareWeixinFriends", "失败");
                    break;
            }
        }
    };

    public WPBoard getBoard() {
        return mBoard;
    }

    /**
     * Only passes the draft timestamp to Draft. setWPNote and sendNoteVo must still be supplied
     * before posting.
     */
    public NoteDraft(long aDate) {
        super(aDate);
    }

    public WPNote getmNote() {
        return mNote;
    }

    public void setmNote(WPNote aNote) {
        mNote = aNote;
    }

    public WLDocument getFilterDocument() {
        return mFilterDocument;
    }

    public void setFilterDocument(WLDocument aFilterDocument) {
        mFilterDocument = aFilterDocument;
    }

    /**
     * Entry point for the first attempt. With neither a filter document nor a rendered file there
     * is nothing to upload, so it fails at once with SendFail, which updateState also reports to
     * mPostStates as a failure.
     */
    @Override
    public void startPost() {
        if (!isValid()) {
            UIManager.getInstance().showNoticeToast("数据出现异常，不能处理");
            updateState(SendNoteStates.SendFail);
            return;
        }
        doProcessOrUpload();
    }

    /**
     * Publishes Cancel before raising mCancel, because updateState ignores every state once the
     * flag is set; swapping the two lines would hide the Cancel state. It then reports the draft
     * to mPostStates as failed.
     */
    public void stopPost() {
        updateState(SendNoteStates.Cancel);
        mCancel = true;
        if (mPostStates != null) {
            mPostStates.postFail(this);
        }
    }

    /**
     * Retry path. Both join slots go back to -1, so publishNote waits for a fresh picture result
     * and a fresh board result. A board created in an earlier attempt already carries an id, so
     * checkBoardState marks its slot done at once and does not create it again.
     */
    public void rePost() {
        if (!isValid()) {
            UIManager.getInstance().showNoticeToast("数据出现异常，不能处理");
            updateState(SendNoteStates.SendFail);
            return;
        }
        uploadResult = new int[]{-1, -1};
        updateState(SendNoteStates.SendRetry);
        doProcessOrUpload();
    }


    /**
     * Starts board handling first so that board creation runs beside image rendering and upload;
     * both branches meet in publishNote.
     */
    private void doProcessOrUpload() {
        checkBoardState();
        // Reuses a render from startFilterBitmap only when the path is set and the file is still
        // on disk; otherwise the filter is applied again.
        if (!StringUtil.isEmpty(mProcessedFileUrl) && FileUtil.exist(mProcessedFileUrl))
            uploadImage(mProcessedFileUrl);
        else {
            updateState(SendNoteStates.SendUNDefine);
            processImageWithFilter();
        }
    }

    /**
     * Deletes the rendered file and clears the path so the next post renders again. If the file is
     * already gone, the path is left as it was.
     */
    public void deleteFilteredBitmap() {
        if (FileUtil.exist(mProcessedFileUrl)) {
            FileUtil.deleteFile(mProcessedFileUrl);
            mProcessedFileUrl = "";
        }
    }

    /**
     * Pre-renders the filtered image on a new thread without a size argument and stores the result
     * path for doProcessOrUpload. If a post starts before onFinished runs, the path is still empty
     * and the post renders its own copy.
     */
    public void startFilterBitmap() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mFilterDocument.generateApplyFilterBitmap(WApplication.getContext(), true, new WLDocument.OnBitMapProcessedListener() {

                    @Override
                    public void onFinished(String aFilePath) {
                        // Written on the worker thread and read by doProcessOrUpload on whichever
                        // thread starts the post.
                        mProcessedFileUrl = aFilePath;
                    }
                });
            }
        }).start();
    }


    /**
     * Renders the filtered image on a worker thread, then continues with the upload from inside
     * the render callback.
     */
    private void processImageWithFilter() {
        if (mCancel)
            return;
        updateState(SendNoteStates.Processing);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Size limit passed to the renderer: 1280 when Wi-Fi is in use, 960 otherwise.
                int maxSize = 960;
                if (NetWorkUtils.isWiFiUsed(WApplication.getContext()))
                    maxSize = 1280;
                mFilterDocument.generateApplyFilterBitmap(WApplication.getContext(), true, maxSize, new WLDocument.OnBitMapProcessedListener() {

                    @Override
                    public void onFinished(String aFilePath) {
                        updateState(SendNoteStates.Uploading);
                        uploadImage(aFilePath);
                    }
                });
            }
        }).start();
    }

    /**
     * Copies images into the app directory according to two global preferences, then asks the
     * media scanner to index each copy. Both names share one millisecond timestamp, so a pair
     * reads <millis>.jpg and <millis>_filtered.jpg. Copy errors are printed and swallowed, so the
     * upload continues whatever happens here.
     */
    private void saveImageToSD(String fileUrlAfterFilter) {
        LogUtil.d("picture " + WLPreferences.getInstance().mGlobal.getBoolValue("save_unprocessed", false) + " " + WLPreferences.getInstance().mGlobal.getBoolValue("save_processed", false));
        long currentTimeMillis = System.currentTimeMillis();
        // The unprocessed copy is off unless save_unprocessed is set, and the copy needs the
        // filter document for the original path.
        if (WLPreferences.getInstance().mGlobal.getBoolValue("save_unprocessed", false)) {
            //保存原图
            LogUtil.d("保存原图");
            try {
                String path = Utils.getPlusDir() + currentTimeMillis + ".jpg";
                if (mFilterDocument != null) {
                    FileUtil.copyFile(new File(mFilterDocument.getOriginalImagePath()), new File(path));
                }
                WApplication.getContext().sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(new File(path))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The filtered copy is made by default, because save_processed defaults to true in this
        // check.
        if (WLPreferences.getInstance().mGlobal.getBoolValue("save_processed", true)) {
            //保存处理之后图片
            LogUtil.d("处理之后图片");
            try {
                String path = Utils.getPlusDir() + currentTimeMillis + "_filtered.jpg";
                FileUtil.copyFile(new File(fileUrlAfterFilter), new File(path));
                WApplication.getContext().sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(new File(path))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Upload chain for picture slot 0: fetch a token, send the file to the storage host, register
     * the returned key with the server, then store the note id and photo URL on mNote. Each
     * failure sets slot 0 to 0 and reports UploadingFail. Success sets slot 0 to 1 and calls
     * publishNote.
     */
    private void uploadImage(final String fileUrlAfterFilter) {
        if (mCancel)
            return;
        // Expected to return exactly {width, height}. Any other length stops here with a toast and
        // marks the picture slot failed.
        final int[] size = BitmapUtil.getScaleSizeOfBitMap(fileUrlAfterFilter);
        if (size.length != 2) {
            UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.image_read_failure), Toast.LENGTH_SHORT);
            uploadResult[0] = 0;
            updateState(SendNoteStates.UploadingFail);
            return;
        }
        // Local copies are made before any network work, so they exist even if the upload fails
        // later.
        saveImageToSD(fileUrlAfterFilter);
        LogUtil.d("----width" + size[0] + "height" + size[1]);
        updateState(SendNoteStates.Uploading);
        VellefenPlusApi.getPictureToken(new RequestListener<String>() {

            @Override
            public void onErrorResponse(VolleyError aError) {
                updateState(SendNoteStates.UploadingFail);
                uploadResult[0] = 0;
            }

            @Override
            public void onResponse(String aResponse) {
                try {
                    JSONObject responseObject = new JSONObject(aResponse.toString());
                    // The token authorises the storage upload, and original_id becomes the base of
                    // the storage key.
                    String uptoken = responseObject.getString("upload_token");
                    String pic_id = responseObject.getString("original_id");
                    // Appends the pixel size to the key. Example: original_id p1 with a 960 by 720
                    // image gives p1_960x720.
                    pic_id = pic_id + "_" + size[0] + "x" + size[1];
                    doIonUpload(new File(fileUrlAfterFilter), pic_id, uptoken, new FutureCallback<String>() {

                        @Override
                        public void onCompleted(Exception e, String aResult) {
                            try {
                                // After cancellation slot 0 stays at -1, so a board callback that
                                // reaches publishNote still finds the picture pending and stops.
                                if (mCancel)
                                    return;
                                if (e != null) {
                                    updateState(SendNoteStates.UploadingFail);
                                    uploadResult[0] = 0;
                                } else {
                                    JSONObject responseObject = new JSONObject(aResult.toString());
                                    // The storage host's JSON reply carries the stored key, which
                                    // the server needs to register the picture.
                                    String key = responseObject.getString("key");
                                    VellefenPlusApi.getUploadPicture(key, mExif, new RequestListener<UploadImageResponse>() {

                                        @Override
                                        public void onErrorResponse(VolleyError aError) {
                                            updateState(SendNoteStates.UploadingFail);
                                            uploadResult[0] = 0;
                                        }

                                        @Override
                                        public void onResponse(UploadImageResponse aResponse) {
                                            if (mCancel)
                                                return;
                                            try {
                                                if (aResponse != null) {
                                                    // Marks the picture slot done before the ids are
                                                    // stored; publishNote goes on only if the board slot
                                                    // is also 1.
                                                    uploadResult[0] = 1;
                                                    String note_id = aResponse.getNoteId();
                                                    String photo_url = aResponse.getPhotoUrl();
                                                    mNote.setNoteId(note_id);
                                                    mNote.setPhotoUrl(photo_url);
                                                    // Either this call or the board callback, whichever
                                                    // comes second, finds both slots filled and creates
                                                    // the note.
                                                    publishNote();
                                                } else {
                                                    updateState(SendNoteStates.UploadingFail);
                                                    uploadResult[0] = 0;
                                                }
                                            } catch (Exception e) {
                                                // Any exception while reading the response or
                                                // storing the ids counts as a picture failure.
                                                updateState(SendNoteStates.UploadingFail);
                                                uploadResult[0] = 0;
                                            }
                                        }

                                    });
                                }
                            } catch (Exception e1) {
                                // Covers JSON errors in the storage reply, including a missing key
                                // field.
                                e1.printStackTrace();
                                updateState(SendNoteStates.UploadingFail);
                                uploadResult[0] = 0;
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    updateState(SendNoteStates.UploadingFail);
                    uploadResult[0] = 0;
                }
            }

        });
    }

    /**
     * Sends a multipart request with token, key and file fields to the storage host and hands the
     * reply body, as a string, to futureCallback. Upload progress is written into sendNoteVo as it
     * arrives.
     */
    public void doIonUpload(File file, String fileKey, String uptoken, FutureCallback<String> futureCallback) {
        LogUtil.d("start upload");
        Builders.Any.B request = Ion.with(WApplication.getContext()).load(VellefenPlusApi.serverUrl(UP_HOST));
        Builders.Any.M m = request.uploadProgress(new ProgressCallback() {

            @Override
            public void onProgress(long downloaded, long total) {
                if (mCancel)
                    return;
                Utils.syso(downloaded + " " + total);
                // Percentage of bytes sent. Example: 512 of 2048 gives 100 * 512 / 2048 = 25.0.
                // The float multiply comes first, so the division is done in floating point.
                sendNoteVo.setUploadProcess(100f * downloaded / total);
                SendNoteWatcher.getInstance().uploadStateChange(sendNoteVo);
            }
        })
                .setMultipartParameter("token", uptoken)
                .setMultipartParameter("key", fileKey)
                .setMultipartFile("file", file);
        m.asString()
                .setCallback(futureCallback);
    }

    /**
     * Decides board slot 1. No board, or a board that already has an id, marks the slot done at
     * once. A board without an id is created on the server, and the slot stays at -1 until the
     * reply arrives.
     */
    private void checkBoardState() {
        if (mBoard == null)
            uploadResult[1] = 1;
        else {
            if (TextUtils.isEmpty(mBoard.getBoardId())) { //创建新的专辑
                createNewBoard(mBoard.getBoardName(), String.valueOf(mBoard.getCategoryId()));
            } else {
                uploadResult[1] = 1;
            }
        }
    }

    /**
     * Creates the board from its category and name only. Both outcomes call publishNote so the
     * join can finish: success stores the new id on mBoard and sets the slot to 1, and an error
     * sets it to 0.
     */
    private void createNewBoard(String name, String categoryid) {
        VellefenPlusApi.createBoard(categoryid, null, name, null, new UIRequestListener<WPBoardCreate>() {

            @Override
            public void UIResponse(WPBoardCreate aResponse) {
                LogUtil.d(aResponse.toJson());
                uploadResult[1] = 1;
                // Storing the id here also lets a later rePost skip creating the board.
                mBoard.setBoardId(aResponse.getBoardId());
                publishNote();
            }

            @Override
            public void UIErrorResponse(VolleyError aError) {
                uploadResult[1] = 0;
                LogUtil.e(aError);
                publishNote();
            }

        });
    }

    /**
     * Join slots for the two parallel branches: index 0 is picture registration and index 1 is
     * board readiness. Each holds -1 for pending, 0 for failed or 1 for done.
     */
    private int[] uploadResult = new int[]{-1, -1};

    /**
     * True only when both branches succeeded.
     */
    private boolean checkUploadResult() {
        return uploadResult[0] == 1 && uploadResult[1] == 1;    //pic&board=1
    }

    /**
     * True while either branch has not reported yet; publishNote waits in that case.
     */
    private boolean isUploading() {
        Log.i("devlog", "checkUploadResult " + uploadResult[0] + ", " + uploadResult[1]);
        return uploadResult[0] == -1 || uploadResult[1] == -1;
    }

    /**
     * Links the created note to the board using its board id and category id. Success completes
     * the post and starts sharing. createNote calls it only when mBoard is non-null and has a
     * name.
     */
    private void bindNote2Board(String aNoteId, String aPhotoUrl) {
        if (mCancel)
            return;
        updateState(SendNoteStates.BindBoarding);
        if (mBoard == null) {    //专辑是必选的
            LogUtil.d("专辑是必选的，不能为空");
            updateState(SendNoteStates.BindBoardFail);
        } else {
            String board_id = mBoard.getBoardId();
            long category_id = mBoard.getCategoryId();
            // The outer instance is captured because inside the listener this refers to the
            // listener itself.
            final NoteDraft self = this;
            VellefenPlusApi.bindNote2Board(board_id, category_id, aNoteId, new RequestListener<String>() {

                @Override
                public void onErrorResponse(VolleyError aError) {
                    if (mCancel)
                        return;
                    LogUtil.d("uploadFile" + aError.getMessage());
                    updateState(SendNoteStates.BindBoardFail);
                }

                @Override
                public void onResponse(String aResponse) {

                    if (mCancel)
                        return;
                    LogUtil.d("绑定专辑成功" + aResponse);
                    if (mPostStates != null) {
                        mPostStates.postSuccess(self);
                    }
                    doShare();
                    MobclickAgent.onEvent(WApplication.getContext(), "UMFPhotoSend");
                }

            });
        }
    }

    /**
     * Called from both the picture-registration callback and the board-creation callback, which
     * can arrive in either order. It is synchronized so the two never read the slots at the same
     * time. It returns without action while either slot is still -1. The board error path sets
     * slot 1 to 0 and then calls here as well.
     */
    private synchronized void publishNote() {
        // Waits for the second branch; whichever callback arrives last carries the note forward.
        if (isUploading())
            return;
        if (checkUploadResult()) {
            createNote(mNote.getNoteId(), mNote.getPhotoUrl());
        } else if (uploadResult[0] == 0) {
            // When both slots failed, this picture failure is the one reported, not the board
            // failure.
            updateState(SendNoteStates.UploadingFail);
        } else if (uploadResult[1] == 0) {
            updateState(SendNoteStates.UploadingBoardFail);
        }
    }

    /**
     * Publishes the note text with its location, tag strings and mentions for the registered note
     * id. A reply that parses and holds note_id counts as success; the post then either finishes
     * and shares or, when a named board is set, goes on to bind the note.
     */
    private void createNote(String aNoteId, String aPhotoUrl) {
        if (mCancel)
            return;
        LogUtil.d("uploadTestcreateNote");
        updateState(SendNoteStates.SendNote);
        final String noteId = aNoteId;
        final String phtotUrl = aPhotoUrl;
        final NoteDraft self = this;
        VellefenPlusApi.publishNote(aNoteId, mText, mNote.getLocation(), mLocationId, tagIdJson, extendTagJson, withUserJson, RequestManager.getRequestQueue(), new RequestListener<String>() {

            @Override
            public void onErrorResponse(VolleyError aError) {
                if (mCancel)
                    return;
                updateState(SendNoteStates.SendFail);
            }

            @Override
            public void onResponse(String aResponse) {
                if (mCancel)
                    return;
                try {
                    JsonObject response = JsonUtil.getInstance().fromJson(aResponse, JsonObject.class);
                    if (response != null && response.get("note_id") != null) {
                        // The check uses the board name, not the id, so a board object with an
                        // empty name is treated as no board.
                        if (mBoard == null || com.vellefen.lightroom.core.util.StringUtil.isEmpty(mBoard.getBoardName())) { //未绑定到专辑
                            if (mPostStates != null) {
                                mPostStates.postSuccess(self);
                            }
                            doShare();
                            MobclickAgent.onEvent(WApplication.getContext(), "UMFPhotoSend");
                        } else {
                            bindNote2Board(noteId, phtotUrl);
                        }
                    } else {
                        updateState(SendNoteStates.SendFail);
                    }
                } catch (IllegalStateException e) {
                    // Only IllegalStateException from parsing is caught here, and it is reported
                    // as SendFail.
                    updateState(SendNoteStates.SendFail);
                }
            }
        });
    }

    /**
     * Platforms still to share to. The share listener removes entries one by one as results
     * arrive, and an empty list means the post ends with SendFinished.
     */
    List<String> shareList = new ArrayList<>();

    /**
     * Built at construction from a string resource, so the application context must exist whenever
     * a draft is created.
     */
    final String appendInfo = " " + WApplication.getContext().getString(R.string.share_text);

    /**
     * Serves one platform per call, chosen by fixed priority; the share listener removes that
     * platform and calls back here for the next one. Qzone is the last stop: it marks SendFinished
     * before sharing, because its result does not lead back here.
     */
    private void doShare() {
        if (shareList.isEmpty()) {
            updateState(SendNoteStates.SendFinished);
        } else {
            String template_url = String.format(" >> http://photos.example/%s/photo-%s"
                    , AccountStore.getCurUid(WApplication.getContext())
                    , mNote.getNoteId());
            if (shareList.contains(SINA)) {
                updateState(SendNoteStates.SharingSina);
                ThirdShareManager.getInstance().setShareResultListener(new MyShareResultListener());
                Location location = mNote.getLocation();
                if (location != null) {
                    float lat = location.getLatitude();
                    float lon = location.getLongitude();
                    // Coordinates must lie within valid latitude and longitude ranges and neither
                    // may be zero. A location that fails this check makes no Sina share call in
                    // this branch.
                    if (lat <= 90f && lat >= -90f && lon >= -180f && lon <= 180f && lat != 0f && lon != 0f) {
                        if (!com.vellefen.lightroom.core.util.StringUtil.isEmpty(mNote.getDescription())) {
                            // have text add url
                            int share_url_length = Utils.getContentCount(template_url);
                            int content_length = Utils.getContentCount(mNote.getDescription());
                            // Fits the post into 140 units. If the link counts 40, a description
                            // counting under 100 is sent whole; otherwise Utils.catString cuts it
                            // to 100 before the link is added.
                            if (content_length < 140 - share_url_length) {
                                ThirdShareManager.getInstance().share2Sina(mNote.getDescription() + template_url, mNote.getPhotoUrl(), lat, lon);
                            } else {
                                String content = Utils.catString(mNote.getDescription(), 140 - share_url_length);
                                ThirdShareManager.getInstance().share2Sina(content + template_url, mNote.getPhotoUrl(), lat, lon);
                            }
                        } else {
                            // no text add note text
                            ThirdShareManager.getInstance().share2Sina(mNote.getDescription() + appendInfo + template_url, mNote.getPhotoUrl(), lat, lon);
                        }
                    }
                } else {
                    // Without a location the same length rule applies, and zero coordinates are
                    // passed.
                    if (!com.vellefen.lightroom.core.util.StringUtil.isEmpty(mNote.getDescription())) {
                        // have text add url
                        int share_url_length = Utils.getContentCount(template_url);
                        int content_length = Utils.getContentCount(mNote.getDescription());
                        if (content_length < 140 - share_url_length) {
                            ThirdShareManager.getInstance().share2Sina(mNote.getDescription() + template_url, mNote.getPhotoUrl(), 0, 0);
                        } else {
                            String content = Utils.catString(mNote.getDescription(), 140 - share_url_length);
                            ThirdShareManager.getInstance().share2Sina(content + template_url, mNote.getPhotoUrl(), 0, 0);
                        }
                    } else {
                        // no text add note text
                        ThirdShareManager.getInstance().share2Sina(mNote.getDescription() + appendInfo + template_url, mNote.getPhotoUrl(), 0, 0);
                    }
                }
            } else if (shareList.contains(WEIXIN)) {
                updateState(SendNoteStates.SharingWeixin);
                ThirdShareManager.getInstance().setShareResultListener(new MyShareResultListener());
                // Passes the photo URL in both image arguments.
                ThirdShareManager.getInstance().share2WeixinCircle(mNote.getDescription() + appendInfo + template_url, mNote.getPhotoUrl(), mNote.getPhotoUrl());
            } else if (shareList.contains(QZONE)) {
                updateState(SendNoteStates.SendFinished);
                // Delays the Qzone share by 500 ms on the main looper. Its result still goes
                // through a share listener, which removes the Qzone entry.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ThirdShareManager.getInstance().share2Qzone(mNote.getDescription() + appendInfo + template_url
                                , mNote.getPhotoUrl(), mNote.getPhotoUrl()
                                , new MyShareResultListener());
                    }
                }, 500);

            }

        }

    }

    /**
     * Collects the ids of tags that already have one and serialises them through JsonUtil.
     * Example: a tag with id 7 and a new tag titled sea give a list holding only 7.
     */
    private void buildTagIdJson() {
        if (mNote.getTags() != null && mNote.getTags().size() != 0) {
            List<String> tagIds = new ArrayList<String>();
            for (WPNoteTag t : mNote.getTags()) {
                if (!com.vellefen.lightroom.core.util.StringUtil.isEmpty(t.getTagID()))
                    tagIds.add(t.getTagID());
            }
            tagIdJson = JsonUtil.getInstance().toJson(tagIds);
        } else tagIdJson = "";
    }

    /**
     * Counterpart of buildTagIdJson: each tag without an id becomes a pair of its title and 0, so
     * the same example yields the single pair sea and 0. When tags exist but all of them have ids,
     * the result is the serialised empty list, not the empty string.
     */
    private void buildExtendTagJson() {
        if (mNote.getTags() != null && mNote.getTags().size() != 0) {
            List<String[]> tagNames = new ArrayList<String[]>();
            for (WPNoteTag t : mNote.getTags()) {
                if (com.vellefen.lightroom.core.util.StringUtil.isEmpty(t.getTagID())) {
                    tagNames.add(new String[]{t.getTagTitle(), "0"});
                }
            }
            extendTagJson = JsonUtil.getInstance().toJson(tagNames);
        } else extendTagJson = "";
    }

    /**
     * Joins the ids with a comma separator, so u1 and u2 become u1,u2.
     */
    private void buildMetionUserJson() {
        if (metionUserIds != null && metionUserIds.size() != 0) {

            withUserJson = com.vellefen.lightroom.core.util.StringUtil.join(metionUserIds, ",");
        } else withUserJson = "";

    }

    /**
     * Stores the note, copies its description into mText, and builds the tag and mention strings
     * at this moment. Tag or mention changes made after this call are not sent, so
     * setMetionUserIds must come first.
     */
    public void setWPNote(WPNote aNote) {
        mNote = aNote;
        mText = aNote.getDescription();
        buildTagIdJson();
        buildExtendTagJson();
        buildMetionUserJson();
    }

    /**
     * Each true call appends one entry and each false call removes one, so repeated true calls
     * leave duplicate entries, and each of them takes its own share round.
     */
    public void setShare2Sina(boolean isShare2Sina) {
        if (isShare2Sina) {
            shareList.add(SINA);
        } else shareList.remove(SINA);

    }

    public void setShare2Weixin(boolean isShare2Weixin) {
        if (isShare2Weixin) {
            shareList.add(WEIXIN);
        } else shareList.remove(WEIXIN);
    }

    public void setShare2Qzone(boolean isShare2Qzone) {
        if (isShare2Qzone) {
            shareList.add(QZONE);
        } else shareList.remove(QZONE);
    }

    public void setBoard(WPBoard aBoard) {
        mBoard = aBoard;
    }

    public void setExif(String aExif) {
        this.mExif = aExif;
    }

    public void setLocationId(String aLocationId) {
        mLocationId = aLocationId;
    }

    public void setMetionUserIds(Collection<String> metionUsers) {
        this.metionUserIds = metionUsers;
    }

    /**
     * All three Draft message hooks return null, so this class supplies no type or message text.
     */
    @Override
    public String draftType() {
        return null;
    }

    @Override
    public String successMsg() {
        return null;
    }

    @Override
    public String failMsg() {
        return null;
    }

    /**
     * Progress view of this post. updateState and the upload progress callback both dereference
     * it, so it must be set before posting. The transient modifier keeps it out of Java
     * serialization.
     */
    public transient SendNoteVo sendNoteVo;

    /**
     * Single funnel for state changes. It does nothing after cancellation, reports retryable
     * states to mPostStates as failures, then pushes the state to SendNoteWatcher through
     * sendNoteVo.
     */
    protected void updateState(SendNoteStates aState) {
        if (mCancel)
            return;
        if (SendNoteStates.isRetryAble(aState)) {
            if (mPostStates != null) {
                mPostStates.postFail(this);
            }
        }
        LogUtil.d("当前状态" + aState);
        sendNoteVo.setStates(aState);
        SendNoteWatcher.getInstance().uploadStateChange(sendNoteVo);
    }

    public Bitmap getThumbBitmap() {
        // Returns null once clearDraft has released the document.
        return mFilterDocument == null ? null : mFilterDocument.getThumbnailBitmap();
    }

    /**
     * Releases the filter document; after this, a post is valid only if a rendered file still
     * exists.
     */
    @Override
    public void clearDraft() {
        if (mFilterDocument != null) {
            mFilterDocument.clearDocument();
            mFilterDocument = null;
        }

    }

    private boolean isValid() {
        return mFilterDocument != null || FileUtil.exist(mProcessedFileUrl);
    }

    /**
     * Posting states whose localised labels are read from resources when the enum class is first
     * initialised, so the application context must be available by then.
     */
    public enum SendNoteStates {
        SendUNDefine(WApplication.getContext().getString(R.string.init)),
        SendFail(WApplication.getContext().getString(R.string.send_fail)),
        Processing(WApplication.getContext().getString(R.string.filter_processing) + "..."),
        Uploading(WApplication.getContext().getString(R.string.image_uploading) + "..."),
        SendNote(WApplication.getContext().getString(R.string.sending) + "..."),
        BindBoarding(WApplication.getContext().getString(R.string.board_binding) + "..."),
        SharingSina(WApplication.getContext().getString(R.string.share_to_sina) + "..."),
        SharingWeixin(WApplication.getContext().getString(R.string.share_to_weixin) + "..."),
        SendFinished(WApplication.getContext().getString(R.string.send_complete)),
        BindBoardFail(WApplication.getContext().getString(R.string.bind_board_fail)),
        UploadingFail(WApplication.getContext().getString(R.string.image_upload_fail)),
        UploadingBoardFail(WApplication.getContext().getString(R.string.image_board_fail)),
        UploadingVideoFail(WApplication.getContext().getString(R.string.video_upload_fail)),
        ProcessingFail(WApplication.getContext().getString(R.string.filter_fail)),
        SendRetry(WApplication.getContext().getString(R.string.repost)),
        Cancel(WApplication.getContext().getString(R.string.send_cancel)),
        Waiting(WApplication.getContext().getString(R.string.waiting));


        private String description;


        SendNoteStates(String description) {
            this.description = description;
        }

        public String value() {
            return this.description;
        }

        /**
         * States after which a retry is offered; updateState reports each of them to mPostStates
         * as a failure.
         */
        private static List<SendNoteStates> retryAbleStates = Arrays.asList(
                SendFail, BindBoardFail, UploadingFail, UploadingVideoFail, ProcessingFail);

        public static boolean isRetryAble(SendNoteStates aState) {
            return retryAbleStates.contains(aState);
        }
    }
}
