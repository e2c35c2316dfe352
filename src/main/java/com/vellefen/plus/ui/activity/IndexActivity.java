/*
 * Runs the home screen: a ViewPager holds the timeline, trend, discover and profile fragments, and
 * tab views, popups and a new-message panel sit around it. Photos come in through a chain of
 * onActivityResult request codes: camera or library, then an optional cut step, then
 * FilterActivity. A create-note broadcast starts the publish flow: mUploadResponse uploads the
 * image, then mCreateNoteResponse creates the note, and handler shares it through ShareResult
 * until addShareIcon has counted every result. Push broadcasts go through processMessage and
 * buildNewsCount, which rebuild the StaticCache counters and show the message panel. mScreenStatus
 * is 1 while the screen is in front, 2 after a screen-off or home press and 3 on destroy, and each
 * change is sent to the bound push service. At startup CheckVersionTask may open an update dialog,
 * whose download is installed only when its signature matches this app's.
 */
package com.vellefen.plus.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.HomeKeyObserver;
import com.vellefen.plus.R;
import com.vellefen.plus.ScreenLockObserver;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.AccountsManager;
import com.vellefen.plus.manager.NoteDraftManager;
import com.vellefen.plus.manager.PushMessageManager;
import com.vellefen.plus.manager.ThirdShareManager;
import com.vellefen.plus.manager.UserManager;
import com.vellefen.plus.model.Accounts;
import com.vellefen.plus.model.NoteDraft;
import com.vellefen.plus.model.PushMessage;
import com.vellefen.plus.model.SendNote;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.net.UploadResponseWrapper;
import com.vellefen.plus.service.MessagePushBinder;
import com.vellefen.plus.service.MessagePushService;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.ui.fragment.DiscoverFragment;
import com.vellefen.plus.ui.fragment.FriendsTimelineFragment;
import com.vellefen.plus.ui.fragment.FriendsTrendFragment;
import com.vellefen.plus.ui.fragment.ProfileFragment;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.plus.view.YesOrNoDialog;
import com.vellefen.volley.RequestManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * use to 首页
 */
@SuppressLint("HandlerLeak")
public class IndexActivity extends BaseFragmentActivity implements IWXAPIEventHandler {

    /**
     * What codes for handler; the create and share codes are posted by the publish callbacks
     * below.
     */
    public static final int MESSAGE_UPLOAD = 1;
    public static final int MESSAGE_CREATE = 2;
    public static final int MESSAGE_SHARE_SUCCESS = 3;
    public static final int MESSAGE_SHARE_FAILED = 4;

    /**
     * Request codes for the first image steps: a camera or library pick can lead to CUT_REQUEST,
     * and all three can lead to one of the publish codes.
     */
    private static final int CAMERA_REQUEST = 0;
    private static final int LIBRARY_REQUEST = 1;
    private static final int CUT_REQUEST = 2;

    /**
     * Request codes for FilterActivity; their results are only used to delete temporary cut and
     * original files when the user backs out.
     */
    private static final int PUBLISH_CAMERA_REQUEST = 3;
    private static final int PUBLISH_LIBRARY_REQUEST = 4;
    private static final int PUBLISH_CUT_REQUEST = 5;

    //首页*************************************************************************************
    public RelativeLayout mRootLayout;
    public RelativeLayout mIndexTitleLayout;
    public RelativeLayout mLogoLayout;
    public ImageView mCameraIcon;
    public RelativeLayout mIndexTabLayout;
    public ImageView mMessageIcon;
    TextView mTabIndexTxt;
    TextView mTabDiscoverTxt;
    TextView mTabFriendFeedTxt;
    TextView mTabProfileTxt;
    public ImageView mMoreIcon;
    public RelativeLayout mIndexCreateNoteLayout;
    public ImageView mCreateNoteImg;
    public TextView mUploadDesc;
    public ImageView mCreateNoteLayer1;
    public ImageView mCreateNoteLayer2;
    public LinearLayout mShareIconLayout;
    public ImageView mRepostIcon;
    public TextView mMessageNewIcon;
    public ImageView mOffIcon;
    public RelativeLayout mNewMessageRootLayout;
    RelativeLayout mNotifyFollowLayout;
    RelativeLayout mNotifyAtLayout;
    RelativeLayout mNotifyCommentLayout;
    RelativeLayout mNotifyLikeLayout;
    RelativeLayout mNotifyDMLayout;
    RelativeLayout mNotifyTuijianLayout;
    RelativeLayout mNotifyTaghotLayout;
    RelativeLayout mNotifyTagmeLayout;
    RelativeLayout mNotifyFriendLayout;
    public ImageView mFriendsFeedNewIcon;
    TextView mTabIndexSelectTxt;
    TextView mTabDiscoverSelectTxt;
    TextView mTabFriendFeedSelectTxt;
    TextView mTabProfileSelectTxt;
    /**
     * Both tab lists are filled in the order index, friendfeed, discover, profile, so list index
     * equals pager position and the tab_* tag values; changeTabBg relies on this.
     */
    public List<TextView> mTabViewList = new ArrayList<TextView>();
    public List<TextView> mTabViewSelectList = new ArrayList<TextView>();
    public ImageView mTimeLineTypeIcon;
    /**
     * Fragments are added in pager order; FragmentAdapter.getItem reads this list by position.
     */
    public List<Fragment> mFragmentList = new ArrayList<Fragment>();
    RelativeLayout mTimeLineTypePopLayout;
    /**
     * 0 until onCreate, 1 after onCreate or a return in onStart, 2 after screen-off or a home
     * press, 3 in onDestroy; each change is passed to mServiceBinder.startTask.
     */
    private int mScreenStatus = 0;
    /**
     * Share results counted so far: the successes here and every result in mTotalTount;
     * showCreateNoteLayout resets both to 0.
     */
    int mSuccessCount;
    int mTotalTount;
    ViewPager mViewPager;
    FragmentAdapter mPageadapter;
    int mCurrentPosition = 0;
    int mLastposition = 0;
    RelativeLayout mTitleMorePopLayout;
    ImageView mCameraTabImg;
    ImageView mFriendsFeedTabImg;
    ImageView mDiscoverTabImg;
    ImageView mProfileTabImg;
    ImageView mTimelineTabImg;
    /**
     * 0 means the all timeline and 1 the vip timeline, as set by timelineSwtichAction.
     */
    int mCurrentTimelineType;
    TextView mAllTxt;
    Drawable mSelectedIcon;
    TextView mVipTxt;
    PopupWindow mTimelineTypePop;
    PopupWindow mTitleMorePop;
    Fragment mFriendsTimelineFragment;
    Fragment mFriendsTrendFragment;
    Fragment mDiscoverFragment;
    Fragment mProfileFragment;
    String mUserID;
    String mAvatarFilePath;
    boolean mIsNewUser;
    LayoutInflater mInflater;
    Button mActivityTxt;
    Button mMessageTxt;
    float mSourceX;
    float mSourceY;
    float mPreviousX;
    float mPreviousY;
    int mSelectViewWidth;
    Bundle mBundle;
    String mCurrentTag;
    //首页*************************************************************************************

    //notify tab对应的count数
    TextView mNotifyFollowTxt;
    TextView mNotifyCommentTxt;
    TextView mNotifyLikeTxt;
    TextView mNotifyAtTxt;
    TextView mNotifyDMTxt;
    TextView mNotifyTuijianTxt;
    TextView mNotifyTaghotTxt;
    TextView mNotifyTagmeTxt;
    TextView mNotifyFriendTxt;

    boolean mCreateNoteResult;

    boolean mUploadResult;

    /**
     * Note id taken from the create-note response; MESSAGE_CREATE passes it to shareToThird.
     */
    String mCreateNoteId;

    /**
     * 1 when the upload step failed, 2 when note creation failed; reCreateNote retries only the
     * step that failed.
     */
    int mErrorType;

    /**
     * True from a home press until the next onStart; while true, screen on/off events do not
     * change mScreenStatus or mIsScreenOn.
     */
    boolean mIsHomeBack;

    /**
     * Set when a non-feed push arrives and cleared when the message panel is dismissed; onStart
     * rebuilds the counts only when it is set.
     */
    boolean mIsReceived;

    boolean mIsScreenOn;

    HomeKeyObserver mHomeKeyObserver;

    ScreenLockObserver mScreenLockObserver;

    NotificationManager mNotificationManager;

    /**
     * True only until the end of the first onStart, so that call skips the count rebuild onCreate
     * already did.
     */
    boolean mIsFirstStart;

    CreateNoteReceiver mCreateNoteReceiver;

    BroadcastReceiver mPushReceiver;

    private ResponseWrapper mUploadResponse;

    private ResponseWrapper mCreateNoteResponse;

    int mFilterId;

    /**
     * Page name sent with the quit analytics event; onPageSelected keeps it matched to the pager
     * position.
     */
    private String mCurrentPageName = "Timeline";

    /**
     * Armed by the first back press and reset 1000 ms later; a second press inside that window
     * closes the activity.
     */
    private boolean isExit = false;

    /**
     * Modes for checkToUpdateDialog; CHECK_VERSION is a handler what code whose obj holds one of
     * the two modes.
     */
    private static final int FORCEUPDATE = 1001;
    private static final int UPTODATE = 1002;
    private static final int CHECK_VERSION = 5;

    /**
     * Posted 1000 ms after a note is published with no share targets: it hides the progress bar
     * and, if the timeline is in front, starts its pull-to-refresh.
     */
    private Runnable refreshRunable = new Runnable() {
        @Override
        public void run() {
            showCreateNoteLayout(false);
            if (mCurrentFragment != null && mCurrentFragment instanceof FriendsTimelineFragment) {
                if (((FriendsTimelineFragment) mCurrentFragment).mPullToRefreshListView != null) {
                    ((FriendsTimelineFragment) mCurrentFragment).mPullToRefreshListView.startRefresh();
                }
            }
        }
    };


    private YesOrNoDialog mCheckVersionDialog = null;

    /**
     * Created while the activity is built, so the queued steps of the publish flow and the version
     * result run on that looper, one after another.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Arguments (0, screenWidth) put the progress bar at 100%: layer1 gets no right
                // margin and layer2 is pushed the full width, matching uploadProgress at 100.
                case MESSAGE_CREATE:
                    LogUtil.debugLog(IndexActivity.this, "shareToThird", "mShareToMap.size()==" + SendNote.getInstance().mShareToMap.size());
                    changeUploadProgress(0, VellefenPlusApplication.screenWidth);
                    // With share targets the bar stays up until addShareIcon has counted one
                    // result per target; without them the note is done now, so the draft is
                    // cleared and the bar hides through refreshRunable.
                    if (SendNote.getInstance().mShareToMap.size() > 0) {
                        mUploadDesc.setText(getResources().getString(R.string.create_note_share_ing));
                        SendNote.getInstance().shareToThird(IndexActivity.this, new ShareResult(), mCreateNoteId);
                        if (mCurrentFragment != null && mCurrentFragment instanceof FriendsTimelineFragment) {
                            if (((FriendsTimelineFragment) mCurrentFragment).mPullToRefreshListView != null) {
                                ((FriendsTimelineFragment) mCurrentFragment).mPullToRefreshListView.startRefresh();
                            }
                        }
                    } else {
                        mUploadDesc.setText(getResources().getString(R.string.create_note_success));
                        NoteDraftManager.getInstance().clearDraft();
                        handler.postDelayed(refreshRunable, 1000);
                        SendNote.getInstance().publishFinish(IndexActivity.this);
                        SendNote.getInstance().reset();
                    }
                    break;
                case MESSAGE_SHARE_SUCCESS:
                    addShareIcon(true, msg.arg1, msg.arg2);
                    break;
                case MESSAGE_SHARE_FAILED:
                    addShareIcon(false, msg.arg1, msg.arg2);
                    break;
                // msg.obj must be an Integer, since it is unboxed for the comparison. The forced
                // prompt always shows, but the optional one shows only while the saved flag is
                // true, which is also its default.
                case CHECK_VERSION:
                    SharedPreferences preferences = getSharedPreferences("check_version_key", 0);
                    boolean b = preferences.getBoolean("is_need_show_update_dialog", true);
                    if ((Integer) msg.obj == FORCEUPDATE) {
                        //New version isForceUpdate
                        checkToUpdateDialog(FORCEUPDATE);
                    } else if ((Integer) msg.obj == UPTODATE) {
                        if (b)
                            checkToUpdateDialog(UPTODATE);
                    }
                    break;
            }
        }
    };

    /**
     * Stores the service binder (a field shared with the base class); it stays null until the
     * connection arrives, so every user of it checks for null first.
     */
    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.debugLog(IndexActivity.this, "messagepush onServiceDisconnected", "execute");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.debugLog(IndexActivity.this, "messagepush onServiceConnected", "execute");
            mServiceBinder = MessagePushBinder.Stub.asInterface(service);
        }
    };


    /**
     *
     * @param context
     * @param id
     * @param isNotification notificaion come
     */
    public static void show(Context context,String id,boolean isNotification) {
        CommonUtil.clearStack();
        Intent intent = new Intent(context,IndexActivity.class);
        intent.putExtra("user_id", id);
        intent.putExtra("is_notification", isNotification);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts the screen from an activity; when isNewUser is true, initView uploads imageFilePath
     * as the avatar of id.
     */
    public static void show(Activity activity,String id,boolean isNewUser,String imageFilePath) {
        CommonUtil.clearStack();
        Intent intent = new Intent(activity,IndexActivity.class);
        intent.putExtra("user_id",id);
        intent.putExtra("file_path", imageFilePath);
        intent.putExtra("is_new_user", isNewUser);
        activity.startActivity(intent);
    }

    /**
     * init one of arguments, this method is preconditions the initStart
     */
    private void initArgs() {
        mUserID = getIntent().getStringExtra("user_id");
        mAvatarFilePath = getIntent().getStringExtra("file_path");
        mIsNewUser = getIntent().getBooleanExtra("is_new_user", false);
    }

    /**
     * Builds the dialog for the given mode, wires its buttons and shows it. Both yes buttons
     * download the package in the background to update.apk under CONSTANT.PICTURE_PATH, creating
     * the folder when it is missing.
     */
    private void checkToUpdateDialog(int mode) {
        switch (mode) {
            case FORCEUPDATE:
                // Forced mode: "no" closes this activity, so the screen can't be used until the
                // update is taken. Either button leaves the saved flag true.
                mCheckVersionDialog = new YesOrNoDialog(this, mInflater,
                        "新版本更新",
                        "当前版本已无法使用是否更新?",
                        "后台下载",
                        "以后再说",
                        140, true);
                mCheckVersionDialog.setYesOrNoListener(new YesOrNoDialog.YesOrNoListener() {

                    @Override
                    public void onYesListener() {
                        mCheckVersionDialog.cancel();
                        SharedPreferences preferences = getSharedPreferences("check_version_key", 0);
                        preferences.edit().putBoolean("is_need_show_update_dialog", true).commit();
                        String apkNewVersion = "update.apk";

                        File file = new File(CONSTANT.PICTURE_PATH);
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        File saveFilePath = new File(file, apkNewVersion);
                        // The task installs the file only after downloadFile and hasAppSignature
                        // both succeed.
                        new DownloadNewVersionTask(VellefenPlusApi.serverUrl("http://download.example/app-release.apk"), saveFilePath).execute("");
                        CommonUtil.savaAllUpDateParam(false,false,true);
                    }

                    @Override
                    public void onNoListener() {
                        mCheckVersionDialog.cancel();
                        SharedPreferences preferences = getSharedPreferences("check_version_key", 0);
                        preferences.edit().putBoolean("is_need_show_update_dialog", true).commit();
                        CommonUtil.savaAllUpDateParam(false,false,true);
                        finish();
                    }
                });
                break;

            // Optional mode: the body text is the description CheckVersionTask saved, with one
            // line per updateInfo entry.
            case UPTODATE:
                SharedPreferences preferences = getSharedPreferences("check_version_key", 0);
                String descriptionString = preferences.getString("new_version_description", "");
                mCheckVersionDialog = new YesOrNoDialog(this, mInflater,
                        "有新版本,是否更新",
                        descriptionString,
                        "后台下载",
                        "以后再说",
                        190, true);
                mCheckVersionDialog.setYesOrNoListener(new YesOrNoDialog.YesOrNoListener() {

                    @Override
                    public void onYesListener() {
                        SharedPreferences preferences = getSharedPreferences("check_version_key", 0);
                        preferences.edit().putBoolean("is_need_show_update_dialog", true).commit();
                        mCheckVersionDialog.cancel();
                        String apkNewVersion = "update.apk";
                        File file = new File(CONSTANT.PICTURE_PATH);
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        File saveFilePath = new File(file, apkNewVersion);
                        new DownloadNewVersionTask(VellefenPlusApi.serverUrl("http://download.example/app-release.apk"), saveFilePath).execute("");
                        CommonUtil.savaAllUpDateParam(false,false,true);

                    }

                    @Override
                    public void onNoListener() {
                        mCheckVersionDialog.cancel();
                        SharedPreferences preferences = getSharedPreferences("check_version_key", 0);
                        // Writing false here stops CheckVersionTask and the CHECK_VERSION case
                        // from offering the optional update again.
                        preferences.edit().putBoolean("is_need_show_update_dialog", false).commit();
                        CommonUtil.savaAllUpDateParam(false,false,false);
                    }
                });
                break;
        }
        if (mCheckVersionDialog != null) {
            mCheckVersionDialog.show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.debugLog(this, "onActivityResult", "requestCode = " + requestCode + "--resulecode = " + resultCode + "--data==" + data + "--path = " + takePhotoPath);
        switch (requestCode) {
            case CAMERA_REQUEST:

                // takePhotoPath is an instance field that starts as "", so a new instance of this
                // activity gets back "" from the camera. The path is then taken from
                // SendNote.cachePhotoPath, or else from the saved preference, which is cleared
                // after reading so it is used once.
                if (takePhotoPath.equals("") && SendNote.getInstance().cachePhotoPath.length() <= 0) {
                    SharedPreferences preferences = getSharedPreferences("cache_picture_path_key", MODE_PRIVATE);
                    takePhotoPath = preferences.getString("cache_picture_path", "");
                    SendNote.getInstance().cachePhotoPath = "";
                    preferences.edit().putString("cache_picture_path", "").commit();
                } else if (takePhotoPath.equals("") && SendNote.getInstance().cachePhotoPath.length() > 0) {
                    takePhotoPath = SendNote.getInstance().cachePhotoPath;
                    SendNote.getInstance().cachePhotoPath = "";
                }
                // A cancelled camera result or an unrecovered empty path does nothing. Before the
                // editor opens, cached requests are cleared and a collection is requested.
                if (resultCode == Activity.RESULT_OK && takePhotoPath.length() > 0) {
                    RequestManager.clear();
                    System.gc();
                    if (CommonUtil.needCut(takePhotoPath)) {
                        Intent intent = new Intent(IndexActivity.this, CutImageActivity.class);
                        intent.putExtra("camera_cut_type", CutImageActivity.MODE_CAMERA);
                        intent.putExtra("camera_cut_original_path", takePhotoPath);
                        intent.putExtra("cut_photo_size", true);
                        startActivityForResult(intent, CUT_REQUEST);
                    } else {
                        Intent intent = new Intent(this, FilterActivity.class);
                        intent.putExtra("publish_picture_path", takePhotoPath);
                        startActivityForResult(intent, PUBLISH_CAMERA_REQUEST);
                    }
                    SendNote.getInstance().mSource = SendNote.CAMERA;
                }
                break;
            case LIBRARY_REQUEST:
                if (resultCode == RESULT_OK && data != null) {
                    SendNote.getInstance().mSource = SendNote.LIBRARY;
                    Uri originalUri = data.getData();
                    //文件管理器
                    if (originalUri.toString().startsWith("file://")) {
                        String filePath = data.getDataString();
                        filePath = Uri.decode(filePath);
                        filePath = filePath.replace("file://", "");
                        if (CommonUtil.needCut(filePath)) {
                            RequestManager.clear();
                            System.gc();
                            Intent intent = new Intent(IndexActivity.this, CutImageActivity.class);
                            intent.putExtra("camera_cut_type", CutImageActivity.MODE_CAMERA);
                            intent.putExtra("camera_cut_original_path", filePath);
                            intent.putExtra("cut_photo_size", true);
                            startActivityForResult(intent, CUT_REQUEST);
                        } else {
                            RequestManager.clear();
                            System.gc();
                            Intent intent = new Intent(this, FilterActivity.class);
                            intent.putExtra("publish_picture_path", filePath);
                            startActivityForResult(intent, PUBLISH_LIBRARY_REQUEST);
                        }
                    } else {//MediaScanner
                        // Any other uri is looked up in the MediaStore DATA column. A null path, a
                        // path starting with "http" or an empty cursor shows the same toast and
                        // opens nothing.
                        Cursor cursor = managedQuery(originalUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            String photoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                            if(photoPath == null || photoPath.startsWith("http")){
                                Toast.makeText(mContext, R.string.do_not_select_internet_picture, Toast.LENGTH_SHORT).show();
                            }else if (CommonUtil.needCut(photoPath)) {
                                Intent intent = new Intent(this, CutImageActivity.class);
                                intent.putExtra("camera_cut_type", CutImageActivity.MODE_CAMERA);
                                intent.putExtra("camera_cut_original_path", photoPath);
                                intent.putExtra("cut_photo_size", true);
                                startActivityForResult(intent, CUT_REQUEST);
                            } else {
                                Intent intent = new Intent(this, FilterActivity.class);
                                intent.putExtra("publish_picture_path", photoPath);
                                startActivityForResult(intent, PUBLISH_LIBRARY_REQUEST);
                            }
                        }else {
                            Toast.makeText(mContext,R.string.do_not_select_internet_picture,Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            // On success the cut image path from the "camera_cut_result" extra goes to
            // FilterActivity; on cancel the original held in SendNote is deleted if it exists.
            case CUT_REQUEST:
                if (resultCode == RESULT_OK && data != null) {
                    String cutPath = data.getExtras().getString("camera_cut_result");
                    Intent intent = new Intent(this, FilterActivity.class);
                    intent.putExtra("publish_picture_path", cutPath);
                    startActivityForResult(intent, PUBLISH_CUT_REQUEST);
                } else {
                    if (SendNote.getInstance().mOriginalPath != null && SendNote.getInstance().mOriginalPath.length() > 0) {
                        File file = new File(SendNote.getInstance().mOriginalPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                }
                break;
            // Backing out of the filter after a camera photo deletes both the cut file and the
            // original.
            case PUBLISH_CAMERA_REQUEST:
                if (resultCode != RESULT_OK) {
                    if (SendNote.getInstance().mCutPath != null && SendNote.getInstance().mCutPath.length() > 0) {
                        File file = new File(SendNote.getInstance().mCutPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    if (SendNote.getInstance().mOriginalPath != null && SendNote.getInstance().mOriginalPath.length() > 0 ) {
                        File file = new File(SendNote.getInstance().mOriginalPath);
                        if(file.exists()) {
                            file.delete();
                        }
                    }
                }
                break;
            // After a library pick only the cut file is deleted; the picked original stays where
            // it is.
            case PUBLISH_LIBRARY_REQUEST:
                if(resultCode != RESULT_OK) {
                    if (SendNote.getInstance().mCutPath != null && SendNote.getInstance().mCutPath.length() > 0) {
                        File file = new File(SendNote.getInstance().mCutPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
                break;
            case PUBLISH_CUT_REQUEST:
                if(resultCode != RESULT_OK) {
                    if (SendNote.getInstance().mCutPath != null && SendNote.getInstance().mCutPath.length() > 0) {
                        File file = new File(SendNote.getInstance().mCutPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    if (SendNote.getInstance().mOriginalPath != null && SendNote.getInstance().mOriginalPath.length() > 0 ) {
                        File file = new File(SendNote.getInstance().mOriginalPath);
                        if(file.exists()) {
                            file.delete();
                        }
                    }
                }
                break;
            // Request code 101 comes from an activity started elsewhere; an OK result closes this
            // screen.
            case 101:
                LogUtil.debugLog(this, "onActivityResult", "--data==" + data);
                if (resultCode == RESULT_OK) {
                    this.finish();
                }
                break;
        }

    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        RequestManager.setLoad(true);
        mBundle = savedInstanceState;
        mScreenStatus = 1;
        initArgs();
        mIsFirstStart = true;
        CONSTANT.compareTime();

        final Handler delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = getSharedPreferences("first_install_key", MODE_PRIVATE);
                boolean fristInstall = preferences.getBoolean("fist_install", true);
                if (fristInstall) {
                    MobclickAgent.onEvent(mContext, CONSTANT.addNewLabl("UMENG_EVENT_APPLICATION_RUN_AT_FIRST_TIME"));
                }
                preferences.edit().putBoolean("fist_install", false).commit();
                delayHandler.removeCallbacks(this);
            }
        }, 1000);

        super.onCreate(savedInstanceState);
        // The version task starts before the layout exists; its onPostExecute runs later on this
        // thread, by which time mInflater, used by the dialog, is already set.
        CheckVersionTask task = new CheckVersionTask();
        task.execute("");
        mInflater = LayoutInflater.from(this);
        setContentView(R.layout.index_tab_layout);
        getWindow().setBackgroundDrawable(null);
        //第三方库appid注册
        ThirdShareManager.getInstance().registAppId(this);

        //初始化MessasingPushReceiver
        mPushReceiver = new PushReceiver();
        IntentFilter messasingPushFilter = new IntentFilter("message.push.receiver.action");
        registerPrivateReceiver(mPushReceiver, messasingPushFilter);

        //初始化新的发帖的FeedReceiver
        mCreateNoteReceiver = new CreateNoteReceiver();
        IntentFilter createNoteFilter = new IntentFilter("create.note.receiver.action");
        registerPrivateReceiver(mCreateNoteReceiver, createNoteFilter);

        //初始化屏幕开闭的广播
        registSereenBroadCast();
        //初始化Homekey的广播
        registHomekeyBroadCast();
        // Order matters: initResponse must come before loadNoteDraft, whose retry uses the
        // responses. initView must also come before it, because showCreateNoteLayout reads
        // mIndexTabLayout. initNotifyMessageLayout must run before initCacheNews, since
        // buildNewsCount(true) hides and fills those rows.
        startPushService();
        initResponse();
        initView();

        loadNoteDraft();

        //初始化新消息提醒的layout
        initNotifyMessageLayout();
        //清除所有的通知栏提醒信息
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification the app has posted, and the stored push records are updated to
        // match.
        mNotificationManager.cancelAll();
        //处理是否通知栏消息的标示
        boolean isNotificationResult = PushMessageManager.getInstance().updateIsNotification();
        LogUtil.warnLog(IndexActivity.this, "onCreate", this + "--isNotificationResult==" + isNotificationResult);

        //init read news count...
        initCacheNews();
    }


    // Only this app's own broadcasts reach the receiver: not exported from API 33, and before that
    // guarded by a signature permission that only this app holds.
    private void registerPrivateReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    //初始化屏幕开关事件的监听
    public void registSereenBroadCast() {
        // Screen on marks mIsScreenOn only when the service is bound and no home press is pending.
        // Screen off moves a foreground state (1) to 2 and tells the service, unless a home press
        // already did.
        mScreenLockObserver = new ScreenLockObserver(IndexActivity.this);
        mScreenLockObserver.requestScreenStateUpdate(new ScreenLockObserver.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                LogUtil.warnLog(IndexActivity.this, "onScreenOn", "--onScreenOn mScreenStatus==" + mScreenStatus + "--mServiceBinder==" + mServiceBinder + "--mIsHomeBack==" + mIsHomeBack);
                try {
                    if (mServiceBinder != null) {
                        //开屏触发
                        if(!mIsHomeBack) {
                            mIsScreenOn = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScreenOff() {
                LogUtil.warnLog(IndexActivity.this, "onScreenOff", "--onScreenOff mScreenStatus==" + mScreenStatus + "--mServiceBinder==" + mServiceBinder);
                try {
                    //锁屏触发
                    if (mScreenStatus == 1) {
                        if (mServiceBinder != null) {
                            if (!mIsHomeBack) {
                                mScreenStatus = 2;
                                mServiceBinder.startTask(2, StaticCache.currentUserId);
                            }
                        }

                    }
                    mIsScreenOn = false;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    //初始化homekey事件的监听
    public void registHomekeyBroadCast() {
        // A home press sends status 2 only when the state was 1, so it does not repeat a
        // screen-off report, then records 2 either way. mIsHomeBack stays true until onStart
        // clears it.
        mHomeKeyObserver = new HomeKeyObserver(IndexActivity.this);
        mHomeKeyObserver.setOnHomePressedListener(new HomeKeyObserver.OnHomePressedListener() {

            @Override
            public void onHomePressed() {
                LogUtil.warnLog(IndexActivity.this, "onHomePressed", "--onHomePressed mScreenStatus==" + mScreenStatus + "--mServiceBinder==" + mServiceBinder);
                try {
                    mIsHomeBack = true;
                    if (mServiceBinder != null && mScreenStatus == 1) {
                        mServiceBinder.startTask(2, StaticCache.currentUserId);
                    }
                    mScreenStatus = 2;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onHomeLongPressed() {
                LogUtil.warnLog(IndexActivity.this, "onHomeLongPressed", "--onHomeLongPressed execute==");

            }

        });
    }

    /**
     * A saved draft for the current user is loaded back into SendNote, and the bar appears in its
     * failed state with error type 1, so the retry button redoes the whole upload.
     */
    public void loadNoteDraft() {
        NoteDraft noteDraft = (NoteDraft) NoteDraftManager.getInstance().queryByFieldFirst("currentUserId", StaticCache.currentUserId);
        LogUtil.debugLog(this, "loadNoteDraft", "before currentUserId :" + StaticCache.currentUserId);
        if (noteDraft != null) {
            SendNote.getInstance().noteDraft = noteDraft;
            SendNote.getInstance().parseSendNoteInstance();
            showCreateNoteLayout(true);
            onCreateNoteError(1);
        }
    }


    /**
     * When no account is cached, the first account with loginStatus 1 is stamped with the current
     * time and cached. The service is then stopped and started again so it gets the current userId
     * extra, and bound so mServiceBinder gets set.
     */
    public void startPushService() {
        Intent intent = new Intent(VellefenPlusApplication.context, MessagePushService.class);
        LogUtil.errorLog(this, "startPushService", "before currentUserId :" + StaticCache.currentUserId + ",mUserId:" + mUserID);
        if (null == StaticCache.account) {
            Accounts accounts = (Accounts) AccountsManager.getInstance().queryByFieldFirst("loginStatus", 1);
            if (null != accounts) {
                accounts.setLastLoginTime(new Date());
                StaticCache.initAccount(accounts);
            }
            LogUtil.errorLog(this, "startPushService", "StaticCache.account:" + StaticCache.account);
        }
        intent.putExtra("userId", StaticCache.currentUserId);
        stopService(intent);
        startService(intent);
        bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void initView() {
        LogUtil.debugLog(IndexActivity.this, "initView", "execute initView");
        mRootLayout = (RelativeLayout) findViewById(R.id.index_root_layout);
        mIndexTabLayout = (RelativeLayout) findViewById(R.id.index_tab_layout);
        mMessageNewIcon = (TextView) findViewById(R.id.index_titlebar_message_new_icon);
        initCreateNoteLayout();
        changeUploadProgress(VellefenPlusApplication.screenWidth, 0);
        mViewPager = (ViewPager) findViewById(R.id.tab_pager);
        mMoreIcon = (ImageView) findViewById(R.id.index_titlebar_more_icon);
        mMoreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTitleMore();
            }
        });
        //底部tab
        mTabIndexTxt = (TextView) findViewById(R.id.tab_index_txt);
        mTabIndexTxt.setTag(tab_index);
        mTabIndexTxt.setOnClickListener(new OnTabClickListener());
        mTabDiscoverTxt = (TextView) findViewById(R.id.tab_discover_txt);
        mTabDiscoverTxt.setTag(tab_discover);
        mTabDiscoverTxt.setOnClickListener(new OnTabClickListener());
        mTabFriendFeedTxt = (TextView) findViewById(R.id.tab_friendfeed_txt);
        mTabFriendFeedTxt.setTag(tab_friendfeed);
        mTabFriendFeedTxt.setOnClickListener(new OnTabClickListener());
        mTabProfileTxt = (TextView) findViewById(R.id.tab_profile_txt);
        mTabProfileTxt.setTag(tab_profile);
        mTabProfileTxt.setOnClickListener(new OnTabClickListener());
        mFriendsFeedNewIcon = (ImageView) findViewById(R.id.tab_friendfeed_notification_new_icon);
        mTabIndexSelectTxt = (TextView) findViewById(R.id.tab_index_select);
        mTabDiscoverSelectTxt = (TextView) findViewById(R.id.tab_discover_select);
        mTabFriendFeedSelectTxt = (TextView) findViewById(R.id.tab_firendsfeed_select);
        mTabProfileSelectTxt = (TextView) findViewById(R.id.tab_profile_select);
        mTabViewList.add(mTabIndexTxt);
        mTabViewList.add(mTabFriendFeedTxt);
        mTabViewList.add(mTabDiscoverTxt);
        mTabViewList.add(mTabProfileTxt);
        mTabViewSelectList.add(mTabIndexSelectTxt);
        mTabViewSelectList.add(mTabFriendFeedSelectTxt);
        mTabViewSelectList.add(mTabDiscoverSelectTxt);
        mTabViewSelectList.add(mTabProfileSelectTxt);
        mIndexTitleLayout = (RelativeLayout) findViewById(R.id.index_title);
        LogUtil.warnLog(IndexActivity.this, "initView", "--execute initView mBundle ==" + mBundle);
        if (mBundle != null) {
        }
        initFragment();
        initTimeLineTypePopLayout();
        if (mIsNewUser) {
            uploadAvatar(mAvatarFilePath, mUserID);
        }
    }


    /**
     * Looks the create-note views up again each time, because showCreateNoteLayout(false) nulls
     * mCreateNoteImg and mIndexCreateNoteLayout.
     */
    private void initCreateNoteLayout() {
        mIndexCreateNoteLayout = (RelativeLayout) findViewById(R.id.index_create_note_layout);
        mUploadDesc = (TextView) findViewById(R.id.index_create_note_desc);
        mCreateNoteImg = (ImageView) findViewById(R.id.index_create_note_img);
        mCreateNoteLayer1 = (ImageView) findViewById(R.id.index_create_note_layer1);
        mCreateNoteLayer2 = (ImageView) findViewById(R.id.index_create_note_layer2);
        mShareIconLayout = (LinearLayout) findViewById(R.id.index_create_note_share_icon_layout);
        mRepostIcon = (ImageView) findViewById(R.id.index_create_note_repost);
        mOffIcon = (ImageView) findViewById(R.id.index_create_note_off);
        mRepostIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.debugLog(IndexActivity.this, "onCreateNoteError", "--mErrorType==" + mErrorType);
                reCreateNote();
            }
        });
        mOffIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCreateNoteLayout(false);
                NoteDraftManager.getInstance().clearDraft();
            }
        });
    }

    /**
     * Nothing is sent when filePath is null or empty. The response is parsed for meta.code, and a
     * JSONException is only printed.
     */
    private void uploadAvatar(String filePath, String userId) {
        if (null != filePath && filePath.length() > 0) {
            UserManager.getInstance().updataAvatar(userId, filePath, new UploadResponseWrapper() {
                @Override
                public void onSuccess(String successJson) {
                    try {
                        JSONObject rootObject = new JSONObject(successJson);
                        JSONObject metaObject = rootObject.optJSONObject("meta");
                        metaObject.optInt("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String errorJson) {

                }

                @Override
                public void uploadProgress(int progress) {

                }
            });

        }
    }

    /**
     * Resets the bar to 0% and retries by mErrorType: 1 uploads again (a success goes on to
     * createNote), and 2 only calls createNote with the saved content. Any other value, such as 0
     * before a failure, only resets the bar.
     */
    public void reCreateNote() {
        mRepostIcon.setVisibility(View.GONE);
        mOffIcon.setVisibility(View.GONE);
        mUploadDesc.setText(getResources().getString(R.string.create_note_ing));
        changeUploadProgress(VellefenPlusApplication.screenWidth, 0);
        switch (mErrorType) {
            case 1:
                SendNote.getInstance().uploadNote(mUploadResponse);
                break;
            case 2:
                SendNote.getInstance().createNote(SendNote.getInstance().mSendContent.toString(), mCreateNoteResponse);
                break;
        }
    }


    /**
     * Every call clears the share icons and both share counters. Showing decodes the preview with
     * inSampleSize 4, so a 1200x1600 photo loads as 300x400, one sixteenth of the pixels. It also
     * pulls the tab layout up 3dp with a negative top margin.
     */
    public void showCreateNoteLayout(boolean isShow) {
        int topMargin = CommonUtil.dpToPixels(-3);
        initCreateNoteLayout();
        mShareIconLayout.removeAllViews();
        mSuccessCount = 0;
        mTotalTount = 0;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mIndexTabLayout.getLayoutParams();
        if (isShow) {
            mIndexCreateNoteLayout.setVisibility(View.VISIBLE);
            mUploadDesc.setText(getResources().getString(R.string.create_note_ing));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            Bitmap bitmap = BitmapFactory.decodeFile(SendNote.getInstance().mSendNotePath, options);
            mCreateNoteImg.setImageBitmap(bitmap);
            //Set mCreateNoteLayout display...
            lp.setMargins(0, topMargin, 0, 0);
        } else {
            // Hiding drops the two view references; the next call finds them again through
            // initCreateNoteLayout.
            mIndexCreateNoteLayout.setVisibility(View.GONE);
            lp.setMargins(0, 0, 0, 0);
            mCreateNoteImg = null;
            mIndexCreateNoteLayout = null;
        }
        mIndexTabLayout.setLayoutParams(lp);

    }


    /**
     * Fragments are added in tab order 0..3, and mCurrentFragment starts as the timeline because
     * the pager opens on position 0. An offscreen limit of 4 keeps all four pages alive, and the
     * adapter is also the page listener.
     */
    public void initFragment() {
        //timeline
        mFriendsTimelineFragment = Fragment.instantiate(mContext, FriendsTimelineFragment.class.getName(),null);
        mFragmentList.add(mFriendsTimelineFragment);
        //trend
        mFriendsTrendFragment = Fragment.instantiate(mContext, FriendsTrendFragment.class.getName(), null);
        mFragmentList.add(mFriendsTrendFragment);
        //发现
        mDiscoverFragment = Fragment.instantiate(mContext, DiscoverFragment.class.getName(), null);
        mFragmentList.add(mDiscoverFragment);
        //个人
        mProfileFragment = Fragment.instantiate(mContext, ProfileFragment.class.getName(), null);
        mFragmentList.add(mProfileFragment);
        mCurrentFragment = (BaseFragment) mFriendsTimelineFragment;
        mPageadapter = new FragmentAdapter(mManager);
        mViewPager.setAdapter(mPageadapter);
        mViewPager.setOnPageChangeListener(mPageadapter);
        mViewPager.setOffscreenPageLimit(4);
    }

    /**
     * Restores the colour of the previous tab and hides its indicator, then highlights the new
     * one. For example, moving from 0 to 2 sets mLastposition 0 and mCurrentPosition 2.
     */
    public void changeTabBg(int position) {
        this.mLastposition = mCurrentPosition;
        this.mCurrentPosition = position;
        LogUtil.debugLog(this, "changeTabBg", "mCurrentPosition==" + mCurrentPosition + "mLastposition==" + mLastposition + ",screenWidth" + VellefenPlusApplication.screenWidth);

        this.mTabViewList.get(mLastposition).setTextColor(this.getResources().getColor(R.color.tab_text_color));
        this.mTabViewSelectList.get(mLastposition).setVisibility(View.INVISIBLE);
        LogUtil.debugLog(this, "changeTabBg", "mTabViewList.get(mCurrentPosition)==" + mTabViewList.get(mCurrentPosition));
        this.mTabViewList.get(mCurrentPosition).setTextColor(this.getResources().getColor(R.color.tab_text_select_color));
        this.mTabViewSelectList.get(mCurrentPosition).setVisibility(View.VISIBLE);
    }

    /**
     * A launch from a notification only counts messages and opens NewMessageActivity; a normal
     * launch counts them and shows the message panel.
     */
    private void initCacheNews() {
        Intent intent = getIntent();
        boolean isNotification = intent.getBooleanExtra("is_notification", false);
        if (isNotification) {
            buildNewsCount(false);
            final Intent messageIntent = new Intent(IndexActivity.this, NewMessageActivity.class);
            startActivity(messageIntent);
        } else {
            buildNewsCount(true);
        }

    }

    /**
     * Shows a 258x140 dp chooser. The camera icon stays selected while it is open, and the cancel
     * listener clears it; both buttons call cancel(), so it is cleared on either path.
     */
    public void showSelectCameraDialog() {
        View layout = mInflater.inflate(R.layout.index_take_photo_dialog, null);
        final Dialog dialog = new Dialog(mContext, R.style.fullscreendialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        window.setLayout(CommonUtil.dpToPixels(258), CommonUtil.dpToPixels(140));
        window.setWindowAnimations(R.style.take_photo_dialog_animation);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView title = (TextView) layout.findViewById(R.id.index_take_photo_dialog_title);
        title.setText(getResources().getString(R.string.publish_photo));
        TextView takePhoto = (TextView) layout.findViewById(R.id.index_take_photo_dialog_take);
        TextView selectLibrary = (TextView) layout.findViewById(R.id.index_take_photo_dialog_library);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                dialog.dismiss();
                takePhotograph();
                // Both choices log the same analytics event, with the chosen method as its value.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("创建照片方法", "打开相机");
                MobclickAgent.onEvent(mContext, CONSTANT.addNewLabl("UMENG_EVENT_CREATE_PHOTO_METHOD"), map);
            }
        });
        selectLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                takeLibrary();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("创建照片方法", "相册");
                MobclickAgent.onEvent(mContext, CONSTANT.addNewLabl("UMENG_EVENT_CREATE_PHOTO_METHOD"), map);
            }
        });
        mCameraIcon.setSelected(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mCameraIcon.setSelected(false);
            }
        });
        dialog.show();
    }


    /**
     * Resets SendNote, then makes a new jpeg file named by CommonUtil.nowTime. The path is kept in
     * the field, in SendNote.cachePhotoPath and in a preference, so onActivityResult can find it
     * even with a new activity instance.
     */
    public void takePhotograph() {
        SendNote.getInstance().reset();
        File pictureDir = new File(CONSTANT.PICTURE_PATH);
        if (!pictureDir.exists()) {
            pictureDir.mkdirs();
        }
        String photoName = CommonUtil.nowTime() + ".jpeg";
        File photoFile = new File(CONSTANT.PICTURE_PATH, photoName);
        takePhotoPath = photoFile.getAbsolutePath();
        SendNote.getInstance().cachePhotoPath = takePhotoPath;
        SharedPreferences preferences = getSharedPreferences("cache_picture_path_key", MODE_PRIVATE);
        preferences.edit().putString("cache_picture_path", takePhotoPath).commit();
        Uri photoUri = Uri.fromFile(photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, CAMERA_REQUEST);
    }


    private void takeLibrary() {
        SendNote.getInstance().reset();
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, LIBRARY_REQUEST);
    }


    /**
     * Pager positions. Position 1 is the friendfeed tab, and it holds FriendsTrendFragment.
     */
    static final int tab_index = 0;
    static final int tab_friendfeed = 1;
    static final int tab_discover = 2;
    static final int tab_profile = 3;

    //tab切换监听
    class OnTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            mLastposition = mCurrentPosition;
            int position = (Integer) view.getTag();
            if (mCurrentPosition == position) {
                if (mCurrentFragment != null) {
                    if (mCurrentFragment instanceof FriendsTimelineFragment) {
                        if (((FriendsTimelineFragment) mCurrentFragment).mPullToRefreshListView != null) {
                            ((FriendsTimelineFragment) mCurrentFragment).mPullToRefreshListView.startRefresh();
                        }
                    } else if (mCurrentFragment instanceof FriendsTrendFragment) {
                        if (((FriendsTrendFragment) mCurrentFragment).mPullToRefreshListView != null) {
                            ((FriendsTrendFragment) mCurrentFragment).mPullToRefreshListView.startRefresh();
                        }
                    } else if (mCurrentFragment instanceof DiscoverFragment) {
                        mCurrentFragment.onRefresh();
                    } else if ((Fragment) mCurrentFragment instanceof ProfileFragment) {
                        mCurrentFragment.onRefresh();
                    }
                }
            } else {
                mViewPager.setCurrentItem(position);
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.debugLog(this, "", "execute onkey down state=" + fragmentStack.size());
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!isExit){
                isExit = true;
                Toast.makeText(mContext,R.string.again_touch_back_return_desktop,Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                },1000);
            }else {
                MobclickAgent.onEvent(this, CONSTANT.addNewLabl("U_APP_QUIT"), mCurrentPageName);
                RequestManager.clear();
                RequestManager.setLoad(true);
                finish();
            }
        }

        return false;
    }


    /**
     * Serves pages from mFragmentList: getItem returns null for a position past the list, and
     * getCount is 0 once clear() has nulled the list. POSITION_NONE makes each data-set change
     * rebuild every page.
     */
    private class FragmentAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            LogUtil.debugLog(IndexActivity.this, "onPageScrolled", "position: " + position + ",positionOffset==" + positionOffset + ",positionOffsetPixels==" + positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case tab_index:
                    mCurrentPageName = "Timeline";
                    break;
                case tab_friendfeed:
                    mCurrentPageName = "Trend";
                    break;
                case tab_discover:
                    mCurrentPageName = "Discover";
                    break;
                case tab_profile:
                    mCurrentPageName = "Profile";
                    break;
            }
            IndexActivity.this.lastTabFragment = IndexActivity.this.mCurrentFragment;
            // the profile tab is the current version's ProfileFragment, which is no older BaseFragment
            Object page = IndexActivity.this.mPageadapter.instantiateItem(IndexActivity.this.mViewPager, position);
            IndexActivity.this.mCurrentFragment = page instanceof BaseFragment ? (BaseFragment) page : null;
            IndexActivity.this.changeTabBg(position);
            // Only the timeline page makes the logo clickable, to open the type popup, so
            // timelineSwtichAction's cast to FriendsTimelineFragment runs while the timeline is
            // current.
            if(IndexActivity.this.mCurrentFragment instanceof FriendsTimelineFragment) {
                mTimeLineTypeIcon.setVisibility(View.VISIBLE);
                mLogoLayout.setBackgroundResource(R.drawable.navbar_icon_selector);
                mLogoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtil.debugLog(IndexActivity.this, "onClick", "logoIcon execute");
                        showTimeLineTypePop();
                    }
                });
            }else {
                if(null != mTimeLineTypeIcon && null != mLogoLayout) {
                    mLogoLayout.setBackgroundResource(0);
                    mTimeLineTypeIcon.setVisibility(View.GONE);
                    mLogoLayout.setOnClickListener(null);
                }
            }
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            return super.instantiateItem(container, position);
        }
        @Override
        public void onPageScrollStateChanged(int state) {
            LogUtil.debugLog(IndexActivity.this, "onPageScrollStateChanged", "state==" + state);
        }

        @Override
        public Fragment getItem(int position) {
            LogUtil.debugLog(IndexActivity.this, "getItem", "position==" + position);
            Fragment fragment = null;
            if (mFragmentList.size() > position) {
                fragment = mFragmentList.get(position);
            }
            return fragment;
        }

        @Override
        public int getCount() {

            return mFragmentList != null ? mFragmentList.size() : 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LogUtil.debugLog(IndexActivity.this, "destroyItem", "position==" + position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }


    /**
     * Must run before any buildNewsCount(true) or removeNewMessageLayout, since both use these
     * rows and count views.
     */
    public void initNotifyMessageLayout() {
        mNewMessageRootLayout = (RelativeLayout) findViewById(R.id.index_message_push_pop);
        mNotifyFollowLayout = (RelativeLayout) mNewMessageRootLayout.findViewById(R.id.notify_follow_layout);
        mNotifyAtLayout = (RelativeLayout) mNewMessageRootLayout.findViewById(R.id.notify_at_layout);
        mNotifyLikeLayout = (RelativeLayout) mNewMessageRootLayout.findViewById(R.id.notify_like_layout);
        mNotifyCommentLayout = (RelativeLayout) mNewMessageRootLayout.findViewById(R.id.notify_comment_layout);
        mNotifyDMLayout = (RelativeLayout) mNewMessageRootLayout.findViewById(R.id.notify_dm_layout);
        mNotifyTuijianLayout = (RelativeLayout) mNewMessageRootLayout.findViewById(R.id.notify_tuijian_layout);
        mNotifyTaghotLayout = (RelativeLayout) mNewMessageRootLayout.findViewById(R.id.notify_taghot_layout);
        mNotifyTagmeLayout = (RelativeLayout) mNewMessageRootLayout.findViewById(R.id.notify_tagme_layout);
        mNotifyFriendLayout = (RelativeLayout) mNewMessageRootLayout.findViewById(R.id.notify_friend_layout);
        mNotifyFollowTxt = (TextView) mNewMessageRootLayout.findViewById(R.id.notify_follow_count);
        mNotifyAtTxt = (TextView) mNewMessageRootLayout.findViewById(R.id.notify_at_count);
        mNotifyLikeTxt = (TextView) mNewMessageRootLayout.findViewById(R.id.notify_like_count);
        mNotifyCommentTxt = (TextView) mNewMessageRootLayout.findViewById(R.id.notify_comment_count);
        mNotifyDMTxt = (TextView) mNewMessageRootLayout.findViewById(R.id.notify_dm_count);
        mNotifyTuijianTxt = (TextView) mNewMessageRootLayout.findViewById(R.id.notify_tuijian_count);
        mNotifyTaghotTxt = (TextView) mNewMessageRootLayout.findViewById(R.id.notify_taghot_count);
        mNotifyTagmeTxt = (TextView) mNewMessageRootLayout.findViewById(R.id.notify_tagme_count);
        mNotifyFriendTxt = (TextView) mNewMessageRootLayout.findViewById(R.id.notify_friend_count);
    }


    /**
     * Adds each record's count to the row for its type; types 3 and 13 both add to the at row, and
     * unknown types are only logged. The panel hides itself after 12000 ms unless already gone,
     * and a tap hides it and opens NewMessageActivity.
     */
    public void showMessagePushLayout(List<PushMessage> messageList) {
        if (null != messageList && messageList.size() != 0) {
            int size = messageList.size();
            for (int i = 0; i < size; i++) {
                final PushMessage pushMessage = messageList.get(i);
                int type = pushMessage.getType();
                int groupCount = pushMessage.getCount();
                // push message types
                switch (type) {
                    case 1:
                        setMessageCount(type, mNotifyFollowLayout, groupCount);
                        break;
                    case 2:
                        setMessageCount(type, mNotifyLikeLayout, groupCount);
                        break;
                    case 4:
                        setMessageCount(type, mNotifyTuijianLayout, groupCount);
                        break;
                    case 5:
                        setMessageCount(type, mNotifyCommentLayout, groupCount);
                        break;
                    case 3:
                        setMessageCount(type, mNotifyAtLayout, groupCount);
                        break;
                    case 13:
                        setMessageCount(type, mNotifyAtLayout, groupCount);
                        break;
                    case 9:
                        setMessageCount(type, mNotifyDMLayout, groupCount);
                        break;
                    case 18:
                        setMessageCount(type, mNotifyTaghotLayout, groupCount);
                        break;
                    case 19:
                        setMessageCount(type, mNotifyFriendLayout, groupCount);
                        break;
                    case 20:
                        setMessageCount(type, mNotifyTagmeLayout, groupCount);
                        break;
                    default:
                        LogUtil.errorLog(this, "showMessagePushLayout", "--new pushmessage type :" + type);
                        break;
                }
            }
            mNewMessageRootLayout.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.pop_message_show);
            mNewMessageRootLayout.setAnimation(anim);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation disMessageAnims = AnimationUtils.loadAnimation(IndexActivity.this, R.anim.pop_message_dismiss);
                    if (null != mNewMessageRootLayout && mNewMessageRootLayout.getVisibility() != View.GONE) {
                        mNewMessageRootLayout.startAnimation(disMessageAnims);
                        mNewMessageRootLayout.setVisibility(View.GONE);
                        mIsReceived = false;
                    }
                    handler.removeCallbacks(this);
                }
            }, 12000);

            displayNewMessageIcon();
            mNewMessageRootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Animation disMessageAnims = AnimationUtils.loadAnimation(IndexActivity.this, R.anim.pop_message_dismiss);
                    if (null != mNewMessageRootLayout) {
                        mNewMessageRootLayout.startAnimation(disMessageAnims);
                        mNewMessageRootLayout.setVisibility(View.GONE);
                        mIsReceived = false;
                    }
                    Intent intent = new Intent(IndexActivity.this, NewMessageActivity.class);
                    startActivity(intent);
                }
            });
        }
    }


    /**
     * Adds count to the number already in the row's second child, so two records of the same type
     * with counts 2 and 3 show "5". A count of 0 or less leaves the row untouched, and existing
     * non-empty text must parse as an integer.
     */
    public void setMessageCount(int type, RelativeLayout itemRl, int count) {
        if (count > 0) {
            if (itemRl.getVisibility() == View.GONE) {
                itemRl.setVisibility(View.VISIBLE);
            }
            TextView messageCount = (TextView) itemRl.getChildAt(1);
            LogUtil.debugLog(IndexActivity.this, "onClick", "setMessageCount==" + messageCount.getText() + "--count" + count + "--type==" + type);
            messageCount.setText(String.valueOf(!TextUtils.isEmpty(messageCount.getText()) ? count + Integer.parseInt(messageCount.getText().toString()) : count));
        }
    }


    /**
     * Shows messageCount + dmCount, capped at "99": a total of 120 shows "99" and 5 shows "5". A
     * total of 0 or less hides the badge.
     */
    public void displayNewMessageIcon() {
        int count = StaticCache.messageCount + StaticCache.dmCount;
        if (count > 0) {
            String message = count > 99 ? "99" : "" + count;
            mMessageNewIcon.setText(message);
            mMessageNewIcon.setVisibility(View.VISIBLE);
        } else {
            mMessageNewIcon.setText("");
            mMessageNewIcon.setVisibility(View.GONE);
        }
    }

    static final int MAX_MESSAGE_COUNT_DISPLAY = 10;

    /**
     * With showTab the friends-feed count from "##" pushes counts too; without it only DM and
     * message counts do.
     */
    public boolean hasNewMessage(boolean showTab) {
        boolean hasNewMessage = false;
        if (showTab) {
            if (mFriendsFeedCount > 0 || StaticCache.dmCount > 0 || StaticCache.messageCount > 0) {
                hasNewMessage = true;
            }
        } else {
            if (StaticCache.dmCount > 0 || StaticCache.messageCount > 0) {
                hasNewMessage = true;
            }
        }
        return hasNewMessage;
    }


    /**
     * Refreshes the badge and hides the panel once no DM or message count is left. Type 0 empties
     * every row, 9 only the DM row, and any other type every row except the DM row.
     */
    public void removeNewMessageLayout(int type) {
        displayNewMessageIcon();
        if (null != mNewMessageRootLayout) {
            LogUtil.debugLog(IndexActivity.this, "removeNewMessageLayout", "--remove mDMCount==" + StaticCache.dmCount + "--remove mMessageCount==" + StaticCache.messageCount + ",type==" + type);
            if (!hasNewMessage(false)) {
                mNewMessageRootLayout.setVisibility(View.GONE);
            }
            if (type == 0) {
                mNotifyFollowLayout.setVisibility(View.GONE);
                mNotifyCommentLayout.setVisibility(View.GONE);
                mNotifyLikeLayout.setVisibility(View.GONE);
                mNotifyAtLayout.setVisibility(View.GONE);
                mNotifyTuijianLayout.setVisibility(View.GONE);
                mNotifyTaghotLayout.setVisibility(View.GONE);
                mNotifyTagmeLayout.setVisibility(View.GONE);
                mNotifyFriendLayout.setVisibility(View.GONE);
                mNotifyDMLayout.setVisibility(View.GONE);
                mNotifyFollowTxt.setText("");
                mNotifyCommentTxt.setText("");
                mNotifyLikeTxt.setText("");
                mNotifyAtTxt.setText("");
                mNotifyTuijianTxt.setText("");
                mNotifyTaghotTxt.setText("");
                mNotifyTagmeTxt.setText("");
                mNotifyFriendTxt.setText("");
                mNotifyDMTxt.setText("");
            } else if (type == 9) {
                mNotifyDMLayout.setVisibility(View.GONE);
                mNotifyDMTxt.setText("");
            } else {
                mNotifyFollowLayout.setVisibility(View.GONE);
                mNotifyCommentLayout.setVisibility(View.GONE);
                mNotifyLikeLayout.setVisibility(View.GONE);
                mNotifyAtLayout.setVisibility(View.GONE);
                mNotifyTuijianLayout.setVisibility(View.GONE);
                mNotifyTaghotLayout.setVisibility(View.GONE);
                mNotifyTagmeLayout.setVisibility(View.GONE);
                mNotifyFriendLayout.setVisibility(View.GONE);
                mNotifyFollowTxt.setText("");
                mNotifyCommentTxt.setText("");
                mNotifyLikeTxt.setText("");
                mNotifyAtTxt.setText("");
                mNotifyTuijianTxt.setText("");
                mNotifyTaghotTxt.setText("");
                mNotifyTagmeTxt.setText("");
                mNotifyFriendTxt.setText("");
            }
        }
    }


    @Override
    void clear() {
        if (mFragmentList != null) {
            mFragmentList.clear();
        }

        mViewPager = null;
        mTimelineTypePop = null;
        mTitleMorePop = null;
        mDiscoverFragment = null;
        mProfileFragment = null;
        mFragmentList = null;
    }

    /**
     * The check icon gets bounds here because setCompoundDrawables draws a drawable only with
     * bounds already set.
     */
    public void initTimeLineTypePopLayout() {
        mTimeLineTypePopLayout = (RelativeLayout) mInflater.inflate(R.layout.timeline_type_pop, null);
        mAllTxt = (TextView) mTimeLineTypePopLayout.findViewById(R.id.timeline_pop_all_txt);
        mVipTxt = (TextView) mTimeLineTypePopLayout.findViewById(R.id.timeline_pop_vip_txt);
        mSelectedIcon = getResources().getDrawable(R.drawable.menu_icon_select);
        mSelectedIcon.setBounds(0, 0, mSelectedIcon.getMinimumWidth(), mSelectedIcon.getMinimumHeight());
        mAllTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timelineSwtichAction(0, true);
            }
        });
        mVipTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timelineSwtichAction(1, true);
            }
        });
    }


    /**
     * Refreshes the check mark for the current type without switching (changeSpecial false), then
     * opens a half-width, 106 dp popup under the title. A background is set because on older
     * platform versions PopupWindow needs one before outside touches dismiss it.
     */
    public void showTimeLineTypePop() {
        mLogoLayout.setSelected(true);
        timelineSwtichAction(mCurrentTimelineType, false);
        mTimelineTypePop = new PopupWindow(mTimeLineTypePopLayout, VellefenPlusApplication.screenWidth / 2, CommonUtil.dpToPixels(106));
        mTimelineTypePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mLogoLayout.setSelected(false);
            }
        });
        mTimelineTypePop.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        mTimeLineTypePopLayout.setPadding(0, 0, 0, 0);
        mTimelineTypePop.setOutsideTouchable(true);
        mTimelineTypePop.setFocusable(true);
        mTimelineTypePop.showAsDropDown(mIndexTitleLayout, 0, 0);
    }


    /**
     * Builds a new half-width, 256 dp menu on each call, 5 dp below and right of the camera icon;
     * dismissing it clears the more icon's selection.
     */
    private void showTitleMore() {
        MoreItemOnClickListener clickListener = new MoreItemOnClickListener();
        RelativeLayout moreTitleLayout = (RelativeLayout) mInflater.inflate(R.layout.index_titlebar_more_pop, null);
        mMoreIcon.setSelected(true);
        TextView refresh = (TextView) moreTitleLayout.findViewById(R.id.index_titlebar_more_refresh);
        TextView search = (TextView) moreTitleLayout.findViewById(R.id.index_titlebar_more_search);
        TextView set = (TextView) moreTitleLayout.findViewById(R.id.index_titlebar_more_set);
        TextView recommend = (TextView) moreTitleLayout.findViewById(R.id.index_titlebar_more_recommend);
        TextView feedBack = (TextView) moreTitleLayout.findViewById(R.id.index_titlebar_more_feedback);
        refresh.setOnClickListener(clickListener);
        search.setOnClickListener(clickListener);
        set.setOnClickListener(clickListener);
        recommend.setOnClickListener(clickListener);
        feedBack.setOnClickListener(clickListener);
        mTitleMorePop = new PopupWindow(moreTitleLayout, VellefenPlusApplication.screenWidth / 2, CommonUtil.dpToPixels(256));
        mTitleMorePop.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        moreTitleLayout.setPadding(0, 0, 0, 0);
        mTitleMorePop.setOutsideTouchable(true);
        mTitleMorePop.setFocusable(true);
        mTitleMorePop.showAsDropDown(mCameraIcon, CommonUtil.dpToPixels(5), CommonUtil.dpToPixels(5));
        mTitleMorePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mMoreIcon.setSelected(false);
            }
        });

    }


    /**
     * Each menu item runs its action, then the popup is dismissed; refresh covers discover,
     * profile and the timeline.
     */
    class MoreItemOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.index_titlebar_more_refresh:
                    if (mCurrentFragment instanceof DiscoverFragment) {
                        mCurrentFragment.onRefresh();
                    } else if ((Fragment) mCurrentFragment instanceof ProfileFragment) {
                        mCurrentFragment.onRefresh();
                    } else if (mCurrentFragment instanceof FriendsTimelineFragment) {
                        if (((FriendsTimelineFragment) mCurrentFragment).mPullToRefreshListView != null) {
                            ((FriendsTimelineFragment) mCurrentFragment).mPullToRefreshListView.startRefresh();
                        }
                    }
                    break;
                case R.id.index_titlebar_more_search:
                    Intent searchIntent = new Intent(IndexActivity.this, SearchActivity.class);
                    searchIntent.putExtra("type", 1);
                    startActivity(searchIntent);
                    break;
                case R.id.index_titlebar_more_set:
                    MobclickAgent.onEvent(mContext, CONSTANT.addNewLabl("UMENG_EVENT_PROFILE_SETTING_BUTTON_TAPPED"));
                    SecondActivity.addSettingFragment(IndexActivity.this);
                    break;
                case R.id.index_titlebar_more_recommend:
                    MobclickAgent.onEvent(mContext, CONSTANT.addNewLabl("UMENG_EVENT_PROFILE_FIND_FRIENDS_BUTTON_TAPPED"));
                    Intent intent = new Intent(IndexActivity.this, NewUserRecommendActivity.class);
                    startActivity(intent);
                    break;
                case R.id.index_titlebar_more_feedback:
                    SecondActivity.addFeedBackFragment(IndexActivity.this);
                    break;
            }

            mTitleMorePop.dismiss();
        }
    }


    /**
     * Type 0 selects the all timeline and 1 the vip timeline; either one updates the tab label and
     * moves the check mark. With changeSpecial the type is stored, the popup is closed and
     * dropped, and the timeline fragment switches mode, so the popup must be showing at that
     * point.
     */
    public void timelineSwtichAction(int type, boolean changeSpecial) {
        switch (type) {
            case 0:
                mTabIndexTxt.setText(getResources().getString(R.string.timeline_type_all));
                mAllTxt.setCompoundDrawables(null, null, mSelectedIcon, null);
                mVipTxt.setCompoundDrawables(null, null, null, null);
                break;
            case 1:
                mTabIndexTxt.setText(getResources().getString(R.string.timeline_type_vip));
                mVipTxt.setCompoundDrawables(null, null, mSelectedIcon, null);
                mAllTxt.setCompoundDrawables(null, null, null, null);
                break;
        }
        if (changeSpecial) {
            this.mCurrentTimelineType = type;
            mTimelineTypePop.dismiss();
            mTimelineTypePop = null;
            ((FriendsTimelineFragment) mCurrentFragment).changeSpecialMode(type);
        }
    }


    @Override
    protected void onDestroy() {
        try {
            mScreenStatus = 3;
            mServiceBinder.startTask(mScreenStatus, StaticCache.currentUserId);
            unbindService(mServiceConn);
            unregisterReceiver(mPushReceiver);
            unregisterReceiver(mCreateNoteReceiver);
            mScreenLockObserver.stopScreenStateUpdate();
            mHomeKeyObserver.stopWatch();

            handler.removeCallbacks(refreshRunable);
            RequestManager.setLoad(true);


        } catch (RemoteException e) {
            e.printStackTrace();
        }catch (NullPointerException nue) {}
        super.onDestroy();

    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtil.warnLog(this, "weixinonResp", this + "execute onResp-------" + baseResp.errCode);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsHomeBack = false;
        LogUtil.warnLog(IndexActivity.this, "onStart", this + "--mServiceBinder==" + mServiceBinder + "--mScreenStatus==" + mScreenStatus + "--mIsFirstStart==" + mIsFirstStart+ "--mIsReceived=="+mIsReceived);
        if (mServiceBinder != null && mScreenStatus != 1) {
            try {
                //清除所有的通知栏提醒信息
                mNotificationManager.cancelAll();
                //处理是否通知栏消息的标示
                boolean isNotification = PushMessageManager.getInstance().updateIsNotification();
                LogUtil.warnLog(IndexActivity.this, "onStart", this + "--is notification result==" + isNotification);
                //回到应用停止本地服务
                mScreenStatus = 1;
                mServiceBinder.startTask(mScreenStatus, StaticCache.currentUserId);
                //init cachenews
                if (!mIsFirstStart && mIsReceived) {
                    buildNewsCount(true);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mIsFirstStart = false;
        displayNewMessageIcon();

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Switches to the timeline, shows the bar at its current progress and starts the upload, whose
     * callbacks drive the rest of the publish flow.
     */
    class CreateNoteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mViewPager.setCurrentItem(tab_index);
            showCreateNoteLayout(true);
            SendNote.getInstance().uploadNote(mUploadResponse);
        }
    }

    class PushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            processMessage(intent);
        }
    }


    /**
     * A message starting with "##" carries the friends-feed count: "##12" sets 12 and shows the
     * dot, while "##x" is ignored. Any other message marks mIsReceived and rebuilds counts: with
     * no panel when MessageActivity is on top, with the panel when another activity is on top, and
     * with no panel when isActive is false. It does nothing when isActive is true but no top
     * activity is found.
     */
    public void processMessage(Intent intent) {
        String message = intent.getStringExtra("message_push");
        boolean isActive = intent.getBooleanExtra("IS_ACTIVE", false);
        LogUtil.debugLog(IndexActivity.this, "processMessage", "--message==" + message + "--isActive==" + isActive);
        if (message == null) {
            return;
        }
        if (message.startsWith("##")) {
            String countString = message.substring(2);
            try {
                mFriendsFeedCount = Integer.parseInt(countString);
            } catch (NumberFormatException e) {
                return;
            }
            mFriendsFeedNewIcon.setVisibility(View.VISIBLE);
        } else {
            Activity activity = CommonUtil.getTopActivity();
            mIsReceived = true;
            if (isActive) {
                if (null != activity) {
                    if (activity instanceof MessageActivity) {
                        buildNewsCount(false);
                        MessageActivity messageActivity = (MessageActivity) activity;
                        messageActivity.displayNewMessageIcon(true);
                    } else {
                        buildNewsCount(true);
                    }
                }
            } else {
                buildNewsCount(false);
            }
        }

    }


    /**
     * The upload success saves the note id and photo url in SendNote, then calls createNote. If
     * "response" is missing nothing happens and the bar stays in progress; parse errors are
     * swallowed the same way.
     */
    private void initResponse() {
        //本地图片上传response
        mUploadResponse = new UploadResponseWrapper() {
            @Override
            public void onSuccess(String data) {
                LogUtil.debugLog(this, "mUploadResponse", "--successJson==" + data);
                try {
                    JSONObject root = new JSONObject(data);
                    JSONObject response = root.optJSONObject("response");
                    if (response != null) {
                        String noteId = response.optString("note_id");
                        String photoUrl = response.optString("photo_url");
                        SendNote.getInstance().mNoteId = noteId;
                        SendNote.getInstance().mUrl = photoUrl;
                        mUploadResult = true;
                        SendNote.getInstance().createNote(SendNote.getInstance().mSendContent.toString(), mCreateNoteResponse);
                    }
                } catch (Exception e) {
                }


            }

            @Override
            public void onError(String errorJson) {
                LogUtil.debugLog(this, "mUploadResponse", "--errorJson==" + errorJson);
                onCreateNoteError(1);
            }

            @Override
            public void onConnectedError(String errorJson) {
                LogUtil.debugLog(this, "mUploadResponse", "--exception==" + errorJson);
                onCreateNoteError(1);
                // A connection error leaves the bar at half: with screenWidth 1080 both margins
                // become 540.
                int layer2Margin = (int) (VellefenPlusApplication.screenWidth / 100.0 * 50);
                int layer1Margin = VellefenPlusApplication.screenWidth - layer2Margin;
                changeUploadProgress(layer1Margin, layer2Margin);
            }

            @Override
            public void uploadProgress(int totalProgress) {
                // Maps 0..100 onto the screen width: with width 1080 and progress 30, layer2 gets
                // 1080/100.0*30 = 324 and layer1 gets 1080 - 324 = 756.
                int layer2Margin = (int) (VellefenPlusApplication.screenWidth / 100.0 * totalProgress);
                int layer1Margin = VellefenPlusApplication.screenWidth - layer2Margin;
                changeUploadProgress(layer1Margin, layer2Margin);
            }
        };

        //微博创建动态response
        mCreateNoteResponse = new HttpResponseWrapper() {
            @Override
            public void onSuccess(String successJson) {
                try {
                    LogUtil.debugLog(this, "mCreateNoteResponse", "--successJson==" + successJson);
                    JSONObject root = new JSONObject(successJson);
                    JSONObject response = root.optJSONObject("response");
                    mCreateNoteResult = true;
                    mCreateNoteId = null;
                    mCreateNoteId = response.optString("note_id");
                    if (!TextUtils.isEmpty(mCreateNoteId)) {
                        android.os.Message message = handler.obtainMessage();
                        message.what = MESSAGE_CREATE;
                        message.sendToTarget();
                    }

                } catch (Exception e) {
                }


            }

            @Override
            public void onError(String errorJson) {
                LogUtil.debugLog(this, "mCreateNoteResponse", "--errorJson==" + errorJson);
                onCreateNoteError(2);
            }

            @Override
            public void onConnectedError(String errorJson) {
                LogUtil.debugLog(this, "mCreateNoteResponse", "--exception==" + errorJson);
                onCreateNoteError(2);
            }
        };


    }

    /**
     * Runs on the UI thread so upload callbacks can call it. layer1 takes a right margin and
     * layer2 a left margin; every caller here passes two margins that add up to screenWidth.
     */
    public void changeUploadProgress(final int layer1Margin, final int layer2Margin) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debugLog(IndexActivity.this, "changeUploadProgress", "layer1Margin==" + layer1Margin + ",layer2Margin==" + layer2Margin);
                RelativeLayout.LayoutParams layer1Lp = (RelativeLayout.LayoutParams) mCreateNoteLayer1.getLayoutParams();
                layer1Lp.setMargins(0, 0, layer1Margin, 0);
                mCreateNoteLayer1.setLayoutParams(layer1Lp);
                RelativeLayout.LayoutParams layer2Lp = (RelativeLayout.LayoutParams) mCreateNoteLayer2.getLayoutParams();
                layer2Lp.setMargins(layer2Margin, 0, 0, 0);
                mCreateNoteLayer2.setLayoutParams(layer2Lp);

            }
        });
    }

    /**
     * Runs on the UI thread and shows the retry and close icons, with close brought to the front.
     * It records type so reCreateNote knows which step to repeat.
     */
    public void onCreateNoteError(final int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debugLog(this, "onCreateNoteError", "--errorType==" + type);
                mRepostIcon.setVisibility(View.VISIBLE);
                mOffIcon.setVisibility(View.VISIBLE);
                mOffIcon.bringToFront();
                mUploadDesc.setText(getResources().getString(R.string.create_note_failed));
                mErrorType = type;
            }
        });

    }


    /**
     * Turns each share result into a handler message: arg1 is the icon for share ids 2 to 9 (a
     * grey variant on failure) and stays 0 for any other id, and arg2 is the id itself.
     */
    class ShareResult implements ThirdShareManager.ShareResultListener {

        @Override
        public void onSuccess(int shareId, String shareName, String successJsonString) {
            android.os.Message message = handler.obtainMessage(MESSAGE_SHARE_SUCCESS);
            switch (shareId) {
                case 2:
                    message.arg1 = R.drawable.icon_sina;
                    break;
                case 3:
                    message.arg1 = R.drawable.icon_qzone;
                    break;
                case 4:
                    message.arg1 = R.drawable.icon_qq;
                    break;
                case 5:
                    message.arg1 = R.drawable.icon_douban;
                    break;
                case 6:
                    message.arg1 = R.drawable.icon_renren;
                    break;
                case 7:
                    message.arg1 = R.drawable.icon_facebook;
                    break;
                case 8:
                    message.arg1 = R.drawable.icon_twitter;
                    break;
                case 9:
                    message.arg1 = R.drawable.icon_weixin;
                    break;
            }
            message.arg2 = shareId;
            handler.sendMessage(message);

        }

        @Override
        public void onError(int shareId, String shareName, String failedJsonString) {
            android.os.Message message = handler.obtainMessage(MESSAGE_SHARE_FAILED);
            switch (shareId) {
                case 2:
                    message.arg1 = R.drawable.icon_sina_no;
                    break;
                case 3:
                    message.arg1 = R.drawable.icon_qzone_no;
                    break;
                case 4:
                    message.arg1 = R.drawable.icon_qq_no;
                    break;
                case 5:
                    message.arg1 = R.drawable.icon_douban_no;
                    break;
                case 6:
                    message.arg1 = R.drawable.icon_renren_no;
                    break;
                case 7:
                    message.arg1 = R.drawable.icon_facebook_no;
                    break;
                case 8:
                    message.arg1 = R.drawable.icon_twitter_no;
                    break;
                case 9:
                    message.arg1 = R.drawable.icon_weixin_no;
                    break;
            }
            message.arg2 = shareId;
            handler.sendMessage(message);
        }

    }


    /**
     * Counts every result but adds an icon only for successes. When the count reaches the number
     * of share targets, the bar hides, the draft is cleared and SendNote is finished and reset.
     * For example, with three targets and one failure, the third result triggers this with two
     * icons shown.
     */
    public void addShareIcon(boolean isSuccess, int resId, int type) {
        mTotalTount++;
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(resId);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(CommonUtil.dpToPixels(2), 0, 0, 0);
        if (isSuccess) {
            mShareIconLayout.addView(imageView, lp);
            mSuccessCount++;
        }
        LogUtil.debugLog(this, "addShareIcon", "execute addShareIcon:" + isSuccess + "mShareToMap.size()" + SendNote.getInstance().mShareToMap.size() + "--mSuccessCount==" + mSuccessCount + "--type==" + type);
        if (mTotalTount == SendNote.getInstance().mShareToMap.size()) {
            if (mSuccessCount >= 0) {
                mUploadDesc.setText(getResources().getString(R.string.create_note_share_success));
            }
            showCreateNoteLayout(false);
            //删除动态草稿箱
            NoteDraftManager.getInstance().clearDraft();
            SendNote.getInstance().publishFinish(this);
            SendNote.getInstance().reset();
        } else {
            //删除动态草稿箱
            NoteDraftManager.getInstance().clearDraft();
        }
    }


    /**
     * 取出数据库中保存的缓存信息，总结成今日信息数量，保存在内存中，供StaticCache读取
     *
     * @param isDisplay 是否显示新消息浮层
     */
    public void buildNewsCount(boolean isDisplay) {
        List<PushMessage> messageList = PushMessageManager.getInstance().queryByField("currentUserId", StaticCache.currentUserId);
        if (messageList != null) {
            StaticCache.messageCount = 0;
            StaticCache.dmCount = 0;
            StaticCache.dmToUserIdSet.clear();
            int size = messageList.size();
            for (int i = 0; i < size; i++) {
                PushMessage pushMessage = messageList.get(i);
                int type = pushMessage.getType();
                int groupCount = pushMessage.getCount();
                if (type == 9) {  //dm--type
                    StaticCache.dmCount += groupCount;
                    String toUserId = pushMessage.getDmToUserId();
                    StaticCache.dmToUserIdSet.add(toUserId);
                } else if (type < 17) {//message--type
                    StaticCache.messageCount += groupCount;
                }
            }
            LogUtil.debugLog(IndexActivity.this, "buildTabNewsCount", "message count==" + StaticCache.messageCount + ",dmCount==" + StaticCache.dmCount + "--isShowMessageLayout==" + isDisplay);
            // The rows are emptied before showMessagePushLayout adds the counts, so its per-row
            // sums start from zero rather than from the last panel.
            if (isDisplay) {
                removeNewMessageLayout(0);
                showMessagePushLayout(messageList);
            }
        }

    }

    private String takePhotoPath = "";

    private boolean forceUpdate = false;
    private boolean needUpdate = false;

    @Override
    public void onLowMemory() {
        LogUtil.debugLog(IndexActivity.this, "onLowMemory", "--execute onLowMemory");
    }

    /**
     * Fetches the version JSON, saves the updateInfo lines joined with a trailing newline each
     * (["a","b"] becomes "a\nb\n") and compares the app_version resource with curVersion. For
     * example, 1.2 against 1.3 sets needUpdate. Bad or empty JSON leaves both flags false, so no
     * dialog appears.
     */
    private class CheckVersionTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            String version = downloadVersion();
            try {
                JSONObject object = new JSONObject(version);
                double curVersion = object.optDouble("curVersion");
                boolean force = object.optBoolean("forceUpdate");
                JSONArray jsonArray = object.optJSONArray("updateInfo");
                String update = "";
                for (int i = 0; i < jsonArray.length(); i++) {
                    update += jsonArray.optString(i) + "\n";
                }
                if (Double.valueOf(getResources().getString(R.string.app_version)) < curVersion) {
                    needUpdate = true;
                }
                forceUpdate = force;
                SharedPreferences preferences = getSharedPreferences("check_version_key", 0);
                preferences.edit().putString("new_version_description", update).commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Forced only when a newer version exists and forceUpdate is set; a newer optional
            // version is offered only while the saved flag allows it.
            if (forceUpdate && needUpdate) {
                checkToUpdateDialog(FORCEUPDATE);
            } else if (needUpdate) {
                SharedPreferences preferences = getSharedPreferences("check_version_key", 0);
                boolean b = preferences.getBoolean("is_need_show_update_dialog", true);
                if (b)
                    checkToUpdateDialog(UPTODATE);
            }
        }
    }


    /**
     * Downloads the update package in the background while a notification with id 1 is shown, then
     * opens it when the download and the signature check both pass.
     */
    private class DownloadNewVersionTask extends AsyncTask<String, Integer, Boolean> {

        private static final int DOWN_VERSION = 0;
        private static final int DOWN_APK = 1;

        private String url;
        private File saveFile;

        private String version = "";

        private int type = DOWN_APK;

        public DownloadNewVersionTask(String url, File file) {
            this.url = url;
            saveFile = file;
        }

        /**
         * Posts notification id 1, which onPostExecute cancels after a good download, and shows a
         * toast.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (type == DOWN_APK) {
                manager = (NotificationManager) IndexActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                notification = new Notification(R.drawable.icon, "开始下载更新包", System.currentTimeMillis());
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                Intent i = new Intent();
                PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, i, 0);
                notification = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.drawable.icon).setTicker("开始下载更新包").setAutoCancel(true).setContentTitle("正在下载微可拍更新包").setContentText("").setContentIntent(pIntent).getNotification();
                manager.notify(1, notification);
                Toast.makeText(mContext, "开始下载", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean result = false;
            if (type == DOWN_VERSION) {
                version = downloadVersion(version);
                result = true;
            } else {
                try {
                    // Both checks must pass: the file must download with HTTP 200, and its
                    // signatures must match this app's. Any exception leaves the result false.
                    result = downloadFile(url, saveFile) && hasAppSignature(saveFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (type == DOWN_VERSION) {
                double onLineVersion = 0;
                double apkVersion = 0;
                double tmpVersion = 0;
                boolean needUpdate = false;
                if (aBoolean) {
                    try {
                        JSONObject object = new JSONObject(version);
                        onLineVersion = object.optDouble("curVersion");
                        needUpdate = object.optBoolean("forceUpdate");
                        apkVersion = Double.valueOf(getResources().getString(R.string.app_version));
                        SharedPreferences preferences = getSharedPreferences("check_version_key", 0);
                        tmpVersion = preferences.getFloat("check_version_number", 0);
                        preferences.edit().putFloat("check_version_number", (float) onLineVersion).commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                if (tmpVersion != 0) {
                    if (onLineVersion > apkVersion && needUpdate) {
                        checkToUpdateDialog(FORCEUPDATE);
                    } else if (onLineVersion > tmpVersion) {
                        checkToUpdateDialog(UPTODATE);
                    }

                } else {
                    if (onLineVersion > apkVersion && needUpdate) {
                        checkToUpdateDialog(FORCEUPDATE);
                    } else if (onLineVersion > apkVersion) {
                        checkToUpdateDialog(UPTODATE);
                    }
                }

            } else {
                // On success the installer opens and the notification is removed; on failure a
                // toast appears and the notification stays.
                if (aBoolean) {
                    openFile(saveFile);
                    manager.cancel(1);
                } else {
                    Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Copies the body in 1024-byte chunks after a 10 s read-timeout setup. It returns true only
     * for an HTTP 200 response copied to the end; any other status or any exception returns false.
     */
    private boolean downloadFile(String downUrl, File file) {
        boolean b = false;
        try {
            int fileSize = 0;
            URL url = new URL(downUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (connection == null) {
                return false;
            }
            connection.setReadTimeout(10 * 1000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            if (connection != null && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                FileOutputStream fout = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = in.read(buffer)) != -1) {
                    fileSize += len;
                    fout.write(buffer, 0, len);
                }
                fout.flush();
                fout.close();
                in.close();
                b = true;
            }
        } catch (Exception e) {
        }
        return b;
    }

    /**
     * Reads the package info and signatures of the downloaded file and returns false if they can't
     * be read, are empty, or the package name differs from this app's. It returns true only when
     * the signature array equals the installed app's, element by element.
     */
    private boolean hasAppSignature(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Hands the file to the package installer with the archive MIME type; a new-task flag is
     * added.
     */
    private void openFile(File file) {
        Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(android.content.Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(i);
    }

    /**
     * Notification state shared by DownloadNewVersionTask's onPreExecute and onPostExecute.
     */
    private NotificationManager manager;
    private Notification notification;

    private String downloadVersion(String version) {
        try {
            int fileSize = 0;
            URL url1 = new URL(VellefenPlusApi.serverUrl("http://version.example/versioncheck/update.txt"));
            HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
            if (connection == null) {
                return "";
            }
            connection.setReadTimeout(10 * 1000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            File file = new File(CONSTANT.PICTURE_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            File file1 = new File(file, "Version.txt");
            boolean b = false;
            if (connection != null && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                FileOutputStream fout = new FileOutputStream(file1);
                byte[] buffer = new byte[1024];
                int len = 0;
                b = true;
                while ((len = in.read(buffer)) != -1) {
                    fileSize += len;
                    fout.write(buffer, 0, len);
                }
                fout.flush();
                fout.close();
                in.close();
            }
            if (b) {
                try {
                    FileInputStream fin = new FileInputStream(file1);
                    int length = fin.available();
                    byte[] buffer = new byte[length];
                    fin.read(buffer);
                    version = EncodingUtils.getString(buffer, "UTF-8");
                    fin.close();
                    if (file1.exists()) {
                        file1.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Downloads the version file into Version.txt under CONSTANT.PICTURE_PATH, reads it back
     * whole, decodes it as UTF-8 and deletes it. A non-200 status or an error returns "", which
     * CheckVersionTask then fails to parse.
     */
    private String downloadVersion() {
        String version = "";
        try {
            int fileSize = 0;
            URL url1 = new URL(VellefenPlusApi.serverUrl("http://version.example/versioncheck/update.txt"));
            HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
            if (connection == null) {
                return "";
            }
            connection.setReadTimeout(10 * 1000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            File file = new File(CONSTANT.PICTURE_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            File file1 = new File(file, "Version.txt");
            boolean b = false;
            if (connection != null && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                FileOutputStream fout = new FileOutputStream(file1);
                byte[] buffer = new byte[1024];
                int len = 0;
                b = true;
                while ((len = in.read(buffer)) != -1) {
                    fileSize += len;
                    fout.write(buffer, 0, len);
                }
                fout.flush();
                fout.close();
                in.close();
            }
            if (b) {
                try {
                    FileInputStream fin = new FileInputStream(file1);
                    int length = fin.available();
                    byte[] buffer = new byte[length];
                    fin.read(buffer);
                    version = EncodingUtils.getString(buffer, "UTF-8");
                    fin.close();
                    if (file1.exists()) {
                        file1.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

}
