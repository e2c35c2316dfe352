/*
 * Runs an account-registration screen. It collects a display name, an email and a password,
 * optionally prefilled from a BindInfo passed in the intent, lets the user pick an avatar from the
 * camera or gallery and crop it, and submits the account through HttpVellefenPlusService. The
 * sign-in click handler validates the input and disables the button, then regist fills the shared
 * mNewAccounts and sends it. registResponse either hands the returned tokens and the cropped
 * avatar path to AccountsManager.afterLogin, or shows a failure toast and posts REGIST_FAILED to
 * mHandler, which restores the button. Avatar selection chains activity results: camera or gallery
 * first, then CutImageActivity, whose output path is kept in cutPath.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.AccountsManager;
import com.vellefen.plus.model.Accounts;
import com.vellefen.plus.model.BindInfo;
import com.vellefen.plus.model.SendNote;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.volley.RequestManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity {
    /**
     * Request codes for the three activities this screen starts; onActivityResult switches on
     * them, so they must stay distinct.
     */
    private static final int CAMERA_REQUEST = 1001;

    private static final int LIBRARY_REQUEST = 1002;

    private static final int CUT_REQUEST = 1003;

    /**
     * Message "what" values read by mHandler; in this class only REGIST_FAILED is sent.
     */
    public static final int REGIST_FAILED = 0;

    public static final int REGIST_SUCCESS = 1;

    /**
     * Absolute path of the file the camera was told to write to; it is saved in
     * onSaveInstanceState so it outlives a recreation while the camera app is in front.
     */
    private String takePhotoPath;

    /**
     * Path of the cropped avatar returned by CutImageActivity; it stays null until a crop succeeds
     * and is passed to afterLogin on a successful registration.
     */
    String cutPath;

    LayoutInflater mInflater;

    LinearLayout mSinaRegist, mRenrenRegist;

    EditText mNameTxt, mUserNameTxt, mPasswordTxt;

    BindInfo mBindInfo;

    /**
     * Prefill values copied from BindInfo in initArgs; all stay null on a plain registration, and
     * mOpenPlatFormId being empty marks it as such for afterLogin.
     */
    String mOpenPlatFormId, mName, mEmail, mAvatar, mGender;

    long mSinaId;

    /**
     * Single account object filled by regist and then by registResponse.onSuccess, so the success
     * callback relies on regist having run on the same instance.
     */
    Accounts mNewAccounts;

    Button mRegistBut;

    /**
     * Platform type sent with the account; it stays 1 unless a BindInfo overrides it in initArgs.
     */
    int mSns = 1;

    ProgressBar mRefreshProgress;

    ImageView mRefreshIcon, mAvatarImg;

    /**
     * Starts the screen without expecting a result, sliding in from the right; the "sns" extra is
     * written but initArgs reads only "bind_info".
     */
    public static void show(BaseActivity activity, int sns) {
        Intent intent = new Intent(activity, RegistActivity.class);
        intent.putExtra("sns", sns);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fragment_rightin,
                R.anim.fragment_leftout);
    }

    /**
     * Same as above but through startActivityForResult, so the caller gets RESULT_OK when mHandler
     * handles REGIST_SUCCESS.
     */
    public static void show(Activity activity, int sns, int requestCode) {
        Intent intent = new Intent(activity, RegistActivity.class);
        intent.putExtra("sns", sns);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.fragment_rightin,
                R.anim.fragment_leftout);
    }

    /**
     * Entry point for registering from a bound open-platform account; the BindInfo must be
     * Serializable because initArgs reads it with getSerializableExtra.
     */
    public static void show(Activity activity, BindInfo bindinfo) {
        Intent intent = new Intent(activity, RegistActivity.class);
        intent.putExtra("bind_info", bindinfo);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else so a camera result arriving after recreation still finds
        // the photo path.
        if (savedInstanceState != null) {
            takePhotoPath = savedInstanceState.getString("take_photo_path");
        }
        setContentView(R.layout.regist);
        mInflater = LayoutInflater.from(this);
        // initArgs must run before initView, because initView copies mName, mAvatar and mEmail
        // into the widgets.
        initArgs();
        mNewAccounts = new Accounts();
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("take_photo_path", takePhotoPath);
    }

    @Override
    void clear() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Weico注册页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Weico注册页");
        MobclickAgent.onPause(this);
    }

    /**
     * Callbacks for the registration request; the outcomes end either in
     * AccountsManager.afterLogin or in a REGIST_FAILED message that re-enables the button.
     */
    ResponseWrapper registResponse = new HttpResponseWrapper() {
        @Override
        public void onSuccess(String successJson) {
            try {
                // optJSONObject returns null when "response" is absent, so the optString below
                // then throws; the catch turns that into onError.
                JSONObject resp = new JSONObject(successJson)
                        .optJSONObject("response");
                String oauthToken = resp.optString("oauth_token");
                String oauthTokenSecret = resp
                        .optString("oauth_token_secret");
                String userId = resp.optString("user_id");
                mNewAccounts.setOauthToken(oauthToken);
                mNewAccounts.setOauthTokenSecret(oauthTokenSecret);
                LogUtil.debugLog(this, "regist oauth token", "mUserId==" + userId);
                mNewAccounts.setUserId(userId);
                mNewAccounts.setCreateTime(System.currentTimeMillis());
                // The last argument is true only when an open-platform id was bound, which tells
                // afterLogin this account came through binding.
                AccountsManager.getInstance().afterLogin(mHandler,
                        RegistActivity.this, mNewAccounts, true, cutPath,
                        TextUtils.isEmpty(mOpenPlatFormId) ? false : true);
                // The analytics event is chosen by whether the screen was opened with a BindInfo.
                if (mBindInfo != null) {
                    MobclickAgent.onEvent(RegistActivity.this,
                            CONSTANT.addNewLabl("UMENG_EVENT_SINA_LOGIN_REG_SUCCESS"));
                } else {
                    MobclickAgent.onEvent(RegistActivity.this,
                            CONSTANT.addNewLabl("UMENG_EVENT_DIRECT_REG_SUCCESS"));
                }

            } catch (Exception e) {
                LogUtil.debugLog(this, "regist resp", e.getMessage());
                // e.getMessage() may be null here; onError treats a null argument as a generic
                // failure.
                onError(e.getMessage());
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String errorJson) {
            String failStr = getResources().getString(R.string.regist_failed);
            // A cheap substring check guards parsing; bodies without "error_code", including null,
            // go straight to the generic toast.
            if(errorJson!=null && errorJson.indexOf("error_code")>-1) {
                try {
                    JSONObject resp = new JSONObject(errorJson)
                            .optJSONObject("response");
                    // A missing "response" object yields code 0, which falls to the default branch
                    // and the generic failure text.
                    int errorCode = resp == null ? 0 : resp.optInt("error_code");
                    switch (errorCode) {
                        // Each known server code appends a specific reason after failStr, for
                        // example code 3 reports the name as taken; unknown codes show failStr
                        // alone.
                        case 1:// 参数非法
                            CommonUtil.showToast(RegistActivity.this, failStr
                                    + "，发生参数非法错误");
                            break;
                        case 2:// 该邮箱已被注册
                            CommonUtil.showToast(RegistActivity.this, failStr
                                    + "，电子邮件已被注册");
                            break;
                        case 3:// 用户名已被占用
                            CommonUtil.showToast(RegistActivity.this, failStr
                                    + "，名字已被占用");
                            break;
                        case 4:// 用户名含有空格
                            CommonUtil.showToast(RegistActivity.this, failStr
                                    + "，用户名不允许包含空格");
                            break;
                        case 5:// 新浪微博账号已被绑定
                            CommonUtil.showToast(RegistActivity.this, failStr
                                    + "，该新浪微博帐号已绑定");
                            break;
                        case 6:// 超过20个字符
                            CommonUtil.showToast(RegistActivity.this, failStr
                                    + "，用户名太长，不允许超过20个字符");
                            break;
                        case 7:// 注册的账号过多
                            CommonUtil.showToast(RegistActivity.this, failStr
                                    + "，该设备注册太多账号");
                            break;
                        case 8:
                            CommonUtil.showToast(RegistActivity.this, failStr
                                    + "，用户名格式无效");
                            break;
                        default:
                            CommonUtil.showToast(RegistActivity.this, failStr);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtil.showToast(RegistActivity.this, failStr);
                }
            }
            else{
                CommonUtil.showToast(RegistActivity.this, failStr);
            }
            // Sent on every error path, so the button is re-enabled whatever toast was shown.
            Message msg = mHandler.obtainMessage(REGIST_FAILED);
            mHandler.sendMessage(msg);
        }

        @Override
        public void onConnectedError(String exception) {
            // Network failures skip parsing entirely and reset the button before showing the
            // failure toast with the no-network suffix.
            Message msg = mHandler.obtainMessage(REGIST_FAILED);
            mHandler.sendMessage(msg);
            CommonUtil.showToast(
                    RegistActivity.this,
                    getResources().getString(R.string.regist_failed)
                            + ":"
                            + getResources().getString(
                            R.string.no_network_connection_toast));
        }

    };



    /**
     * Runs on the thread that created the activity; it is handed to afterLogin in onSuccess, and
     * its messages drive both the finish-on-success and the button reset.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REGIST_SUCCESS:
                    CommonUtil.showToast(
                            RegistActivity.this,
                            getResources().getString(R.string.regist_success));
                    // Gives callers that used the requestCode overload of show a RESULT_OK before
                    // the reverse slide-out.
                    setResult(Activity.RESULT_OK);
                    RegistActivity.this.finish();
                    RegistActivity.this.overridePendingTransition(
                            R.anim.fragment_leftin, R.anim.fragment_rightout);
                    break;
                case REGIST_FAILED:
                    // Restores the label, colour and enabled state that the click handler changed
                    // before sending the request.
                    mRegistBut.setText(VellefenPlusApplication.context.getResources()
                            .getString(R.string.regist));
                    mRegistBut.setTextColor(getResources().getColor(
                            R.color.white));
                    mRegistBut.setEnabled(true);
                    break;
            }
            // Hides the spinner for either outcome; mRefreshProgress exists only after
            // initTitleBar has run.
            mRefreshProgress.setVisibility(View.GONE);
        }
    };

    private void initArgs() {
        mBindInfo = (BindInfo) getIntent().getSerializableExtra("bind_info");
        // Without a BindInfo nothing is prefilled and mSns keeps its default of 1.
        if (mBindInfo != null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            // Logs the authorization-success event one second after launch on the main looper;
            // removeCallbacks(this) is then a no-op cleanup of the already-run task.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MobclickAgent.onEvent(RegistActivity.this,
                            CONSTANT.addNewLabl("UMENG_EVENT_SINA_LOGIN_AUTH_SUCCESS"));
                    handler.removeCallbacks(this);
                }
            }, 1000);
            mEmail = mBindInfo.getEmail();
            mName = mBindInfo.getName();
            mAvatar = mBindInfo.getAvatar();
            mGender = mBindInfo.getGender();
            mOpenPlatFormId = mBindInfo.getPlatformUid();
            mSns = mBindInfo.getOpenPlatformType();
        }
    }

    @Override
    protected void initView() {
        mNameTxt = (EditText) findViewById(R.id.regist_name_ext);
        mNameTxt.setText(mName);
        mUserNameTxt = (EditText) findViewById(R.id.regist_username_ext);
        mPasswordTxt = (EditText) findViewById(R.id.regist_password_ext);
        mAvatarImg = (ImageView) findViewById(R.id.regist_avatar);
        // Only a non-empty avatar URL is fetched; otherwise the layout's default image stays until
        // the user picks one.
        if (!TextUtils.isEmpty(mAvatar)) {
            RequestManager.loadImage(mAvatar,
                    RequestManager.getImageListener(mAvatarImg));
        }
        mRegistBut = (Button) findViewById(R.id.regist_but_signin);
        mRegistBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and stop at the first failure: any empty field, then
                // the display-name rule, then password length, then the email format.
                if (TextUtils.isEmpty(mNameTxt.getText())
                        || TextUtils.isEmpty(mUserNameTxt.getText())
                        || TextUtils.isEmpty(mPasswordTxt.getText())) {
                    CommonUtil.showToast(
                            RegistActivity.this,
                            getResources().getString(
                                    R.string.login_name_password_empty));
                } else if (!CommonUtil.checkRegistUserName(mNameTxt.getText().toString())) {
                    CommonUtil.showToast(RegistActivity.this,
                            getResources().getString(R.string.regist_validation_str));
                } else if (mPasswordTxt.getText().length() < 6) {
                    CommonUtil.showToast(
                            RegistActivity.this, "密码最少六位");
                } else if (!CommonUtil.checkEmail(mUserNameTxt.getText()
                            .toString())) {
                    CommonUtil.showToast(RegistActivity.this, "请输入正确的邮箱");
                } else {
                    // Greys and disables the button and shows the spinner so the request cannot be
                    // sent twice; the REGIST_FAILED branch of mHandler undoes this.
                    mRegistBut.setTextColor(getResources().getColor(
                            R.color.white_50));
                    mRegistBut.setEnabled(false);
                    mRegistBut.setText(VellefenPlusApplication.context
                            .getResources().getString(R.string.regist_ing));
                    mRefreshProgress.setVisibility(View.VISIBLE);
                    // The email field is mUserNameTxt and the display name is mNameTxt, so the
                    // argument order maps email first, then name, then password.
                    regist(mUserNameTxt.getText().toString(), mNameTxt
                            .getText().toString(), mPasswordTxt.getText()
                            .toString(), 1);
                }
            }
        });
        mAvatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadAvatarDialog();
            }
        });

        // Ties the button's enabled state to the email field alone: empty text greys and disables
        // it, any text enables it.
        mUserNameTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                LogUtil.debugLog(this, "onTextChanged", "onTextChanged ,s=="
                        + s);
                if (TextUtils.isEmpty(s.toString())) {
                    mRegistBut.setTextColor(getResources().getColor(
                            R.color.white_50));
                    mRegistBut.setEnabled(false);
                } else {
                    mRegistBut.setTextColor(getResources().getColor(
                            R.color.white));
                    mRegistBut.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Set after the watcher is attached so the watcher fires and the button starts disabled
        // when no email was prefilled.
        mUserNameTxt.setText(mEmail);

        initTitleBar();
    }

    /**
     * Sets the title and back button, and adds the spinner shown while a request is in flight into
     * the right side of the title bar.
     */
    public void initTitleBar() {
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.regist_titlebar);
        RelativeLayout titleBarRight = (RelativeLayout) titleBar
                .findViewById(R.id.second_titlebar_right_layout);
        TextView title = (TextView) titleBar
                .findViewById(R.id.second_titlebar_title);
        title.setText(getResources().getString(R.string.title_regist_weicoplus));

        ImageView backIcon = (ImageView) titleBar
                .findViewById(R.id.second_titlebar_back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegistActivity.this.finish();
                RegistActivity.this.overridePendingTransition(
                        R.anim.fragment_leftin, R.anim.fragment_rightout);
            }
        });

        // Inflated without a parent so it can be added to titleBarRight with its own params; both
        // the refresh icon and progress start hidden.
        View view = LayoutInflater.from(this).inflate(
                R.layout.hot_notes_nav_loading_icon, null);
        mRefreshProgress = (ProgressBar) view
                .findViewById(R.id.hot_note_refresh_progress);
        mRefreshIcon = (ImageView) view.findViewById(R.id.hot_note_refresh_icon);
        mRefreshIcon.setVisibility(View.GONE);
        mRefreshProgress.setVisibility(View.GONE);
        // A 49dp square, vertically centred and pinned right with a 5dp right margin.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                CommonUtil.dpToPixels(49), CommonUtil.dpToPixels(49));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, 0, CommonUtil.dpToPixels(5), 0);
        titleBarRight.addView(view, params);
    }

    /**
     * Copies the entered values and the prefilled BindInfo fields into mNewAccounts, then sends it
     * with registResponse as the callback.
     */
    public void regist(final String email, final String username,
                       final String password, int sns) {
        mNewAccounts.setEmail(email);
        mNewAccounts.setName(username);
        mNewAccounts.setAvatar(mAvatar);
        mNewAccounts.setSinaId(mOpenPlatFormId);
        mNewAccounts.setGender(mGender);
        mNewAccounts.setSns(mSns);
        // Access token and its expiry time, stored as a string, are attached only when StaticCache
        // holds a token; otherwise those fields are left as they were.
        if (StaticCache.sinaAccessToken != null) {
            mNewAccounts.setAccessToken(StaticCache.sinaAccessToken.getToken());
            mNewAccounts.setExpiredTiem(String.valueOf(StaticCache.sinaAccessToken
                    .getExpiresTime()));
        }

        mNewAccounts.setPassword(password);
        mNewAccounts.setDeviceId(VellefenPlusApplication.getDeviceId_2());

        HttpVellefenPlusService.getInstance().registAccount(mNewAccounts,
                registResponse);
    }

    /**
     * Back finishes with the reverse slide animation. Other keys go to default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            RegistActivity.this.finish();
            RegistActivity.this.overridePendingTransition(
                    R.anim.fragment_leftin, R.anim.fragment_rightout);
            // Returning true consumes the key so the default back handling does not run after this
            // custom finish.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Makes sure the picture folder exists, names the file from CommonUtil.nowTime() with a .jpeg
     * suffix, and records its path before asking the camera app to write the full-size image
     * there.
     */
    public void takePhotograph() {
        File folder = new File(CONSTANT.PICTURE_PATH);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        String photoName = CommonUtil.nowTime() + ".jpeg";
        File fileTemp = new File(CONSTANT.PICTURE_PATH, photoName);
        // Must be stored before launching, since the camera result carries no path and the
        // CAMERA_REQUEST branch reads this field.
        takePhotoPath = fileTemp.toString();
        Uri pictureUriTemp = Uri.fromFile(fileTemp);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUriTemp);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    /**
     * Opens any app that can return an image; the chosen item arrives as a URI in onActivityResult
     * under LIBRARY_REQUEST.
     */
    private void takeLibrary() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, LIBRARY_REQUEST);

    }

    /**
     * Shows a small 258x140dp dialog with a transparent window background that closes on an
     * outside touch; each option cancels the dialog before starting its activity.
     */
    private void uploadAvatarDialog() {
        final View view = mInflater.inflate(R.layout.index_take_photo_dialog,
                null);
        final Dialog dialog = new Dialog(RegistActivity.this, R.style.fullscreendialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setLayout(CommonUtil.dpToPixels(258),
                CommonUtil.dpToPixels(140));
        window.setWindowAnimations(R.style.take_photo_dialog_animation);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        TextView title = (TextView) view
                .findViewById(R.id.index_take_photo_dialog_title);
        title.setText(getResources().getString(R.string.upload_avatar));
        TextView take = (TextView) view
                .findViewById(R.id.index_take_photo_dialog_take);
        TextView library = (TextView) view
                .findViewById(R.id.index_take_photo_dialog_library);

        take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                takePhotograph();
            }
        });

        library.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                takeLibrary();
            }
        });

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CAMERA_REQUEST: // 相机拍照之后
                // On success the photo at takePhotoPath is sent to CutImageActivity in avatar
                // mode; a cancelled capture leaves the avatar unchanged.
                if (resultCode == RESULT_OK && takePhotoPath.length() > 0) {
                    Intent intent = new Intent(this, CutImageActivity.class);
                    intent.putExtra("camera_cut_type", CutImageActivity.MODE_AVATAR);
                    intent.putExtra("camera_cut_original_path",
                            takePhotoPath);
                    startActivityForResult(intent, CUT_REQUEST);
                }
                break;
            case LIBRARY_REQUEST: // 从本地相册选取
                if (resultCode == RESULT_OK) {

                    if (data != null) {
                        // Marks the shared SendNote source as the library before the picked image
                        // is cropped.
                        SendNote.getInstance().mSource = SendNote.LIBRARY;
                        Uri originalUri = data.getData();
                        if (originalUri.toString().startsWith("file://")) {
                            String path = data.getDataString();
                            path = Uri.decode(path);
                            String libraryPath = path.replace("file://", "");
                            Intent intent = new Intent(this,
                                    CutImageActivity.class);
                            intent.putExtra("camera_cut_type", CutImageActivity.MODE_AVATAR);
                            intent.putExtra(
                                    "camera_cut_original_path",
                                    libraryPath);
                            startActivityForResult(intent, CUT_REQUEST);
                        } else {
                            // Other URIs are resolved to a filesystem path through the media DATA
                            // column.
                            String[] proj = {MediaStore.Images.Media.DATA};
                            Cursor cursor = managedQuery(originalUri, proj,
                                    null, null, null);
                            if (cursor != null) {
                                cursor.moveToFirst();
                                int columnIndex = cursor
                                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                String path = cursor.getString(columnIndex);
                                // Paths starting with "http" are refused with a toast, and so is a
                                // query that returns no cursor.
                                if (path == null
                                        || !path.startsWith("http")) {
                                    Intent intent = new Intent(this,
                                            CutImageActivity.class);
                                    intent.putExtra(
                                            "camera_cut_type", CutImageActivity.MODE_AVATAR);
                                    intent.putExtra(
                                            "camera_cut_original_path",
                                            path);
                                    startActivityForResult(intent, CUT_REQUEST);
                                } else {
                                    Toast.makeText(this,
                                            R.string.do_not_select_internet_picture,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(this,
                                        R.string.do_not_select_internet_picture,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                break;
            case CUT_REQUEST:
                // Decodes the cropped file at half width and half height (inSampleSize 2, so
                // 400x400 becomes 200x200) for the preview, while cutPath keeps the full file for
                // upload.
                if (resultCode == RESULT_OK && data != null) {
                    cutPath = data.getExtras().getString("camera_cut_result");
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    Bitmap bitmap = BitmapFactory.decodeFile(cutPath, options);
                    mAvatarImg.setImageBitmap(bitmap);
                }
                break;

            default:
                break;

        }

    }
}
