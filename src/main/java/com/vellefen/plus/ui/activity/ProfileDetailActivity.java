/*
 * Shows and edits the signed-in user's profile: name, email, gender, location, web address,
 * description and avatar. onCreate binds the views, creates the data provider, the location dialog
 * and the photo dialog, starts a provider load and fills the form from the account store's user;
 * each later provider result replaces mUser and refills the form. An avatar change runs camera or
 * album, then a square crop, then setPicToView, which writes the bitmap into mTempFile, uploads it
 * and reloads the profile. Finish checks the nickname with the server unless it is unchanged,
 * keeping the answer in mNameCheckResult, and only then sends the edited mUser.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.key.Constant;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.utils.ActivityUtil;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.base.SwipePlusActivity;
import com.vellefen.plus.dataProvider.ProfileDetailProvider;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.network.UploadClient;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.StaticCache;
import com.vellefen.plus.ui.headerView.PhotoDialogView;
import com.vellefen.plus.ui.widget.LocationDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As DataConsumer it receives the provider's load results, as View.OnClickListener it handles the
 * four views registered in initListener, and as the location listener it receives onSure.
 */
public class ProfileDetailActivity extends SwipePlusActivity implements DataConsumer, View.OnClickListener, LocationDialog.OnLocationClickListener {


    /**
     * The injected fields are filled by ButterKnife.inject in onCreate and stay null before that
     * call.
     */
    @InjectView(R.id.profile_detail_avatar)
    ImageView mAvatar;
    @InjectView(R.id.profile_detail_name)
    EditText mNameEditText;
    @InjectView(R.id.profile_detail_gender)
    TextView mGender;
    @InjectView(R.id.profile_detail_location)
    TextView mLocation;
    @InjectView(R.id.profile_detail_web)
    EditText mWebEditText;
    @InjectView(R.id.profile_detail_desciption)
    EditText mDesciptionEditText;
    @InjectView(R.id.profile_detail_finish)
    TextView mFinish;
    @InjectView(R.id.profile_detail_email)
    TextView mNameEmailText;
    /**
     * The injector wires the back view to this method, so the back icon and the system back key
     * end in the same onBackPressed result.
     */
    @OnClick(R.id.profile_detail_back)
    public void backClick() {
        onBackPressed();
    }
    @InjectView(R.id.profile_detail_back)
    ImageView mBack;
    /**
     * Created in initData; its results arrive in didFinishedLoadingData or didLoadDataFail.
     */
    private ProfileDetailProvider mProvider;
    private Picasso picasso;
    private RequestCreator requestAvatar;
    private Drawable defaultAvatar;
    private LocationDialog mLocationDialog;
    /**
     * Form edits reach this object only in sendEditRequest and onSure; a provider result replaces
     * it together with any values set by onSure.
     */
    private WPUser mUser;


    private static final int TAKE_AVATAR_REQUEST_CODE = 1;
    /**
     * The file the camera writes into and the file the cropped avatar is compressed into before
     * upload; camera and album starts each replace it with a fresh timestamped path.
     */
    private File mTempFile;
    private String mTakePhotoPath = "";
    /**
     * These codes tell the three returning screens apart in onActivityResult, so they have to stay
     * distinct.
     */
    private final int TAKE_PHOTO_REQUEST = 10004;
    private final int GET_PHOTO_REQUEST = 10005;
    private final int CUT_PHOTO_REQUEST = 10006;
    private Bitmap mCacheBitmap;
    private PhotoDialogView dialogView;
    private Dialog mPhotoDialog;
    /**
     * The latest crop result; mCacheBitmap points at the same bitmap once it is set.
     */
    private Bitmap showAvatarImage;
    /**
     * A value of 0 counts as a free or unchanged nickname, and any other value counts as taken.
     */
    private int mNameCheckResult = 1;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed screen is ignored here, so mTempFile and the avatar stay as they
        // were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PHOTO_REQUEST:
                    // The camera wrote its picture into mTempFile through EXTRA_OUTPUT, so the
                    // file, not data, feeds the cropper. The path is camera, then crop at 160,
                    // then CUT_PHOTO_REQUEST, then setPicToView.
                    startPhotoZoom(Uri.fromFile(mTempFile), 160);
                    break;
                case GET_PHOTO_REQUEST:
                    // The album and crop results both go to setPicToView, which tells them apart
                    // by whether the intent carries extras.
                    setPicToView(data);
                    break;
                case CUT_PHOTO_REQUEST:
                    setPicToView(data);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_detail);
        // Injection has to come first, because initData goes on to register listeners on the
        // injected views.
        ButterKnife.inject(this);
        // initData also creates mProvider, which loadNew below needs.
        initData();
        mLocationDialog = new LocationDialog(this);
        mLocationDialog.setLocationClickListener(this);
        // dialogView has to exist before initUserInfo, which passes the user to it.
        dialogView = PhotoDialogView.newInstance(this);
        dialogView.setOnCameraOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTakePhotoIntent();
            }
        });
        dialogView.setOnAlbumOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSelectPhotoIntent();
            }
        });
        mPhotoDialog = new Dialog(this, R.style.CustomDialogTheme);
        mPhotoDialog.setContentView(dialogView);

        Window dialogWindow = mPhotoDialog.getWindow();
        dialogWindow.setBackgroundDrawable(new BitmapDrawable());

        dialogWindow.setGravity(Gravity.CENTER);

        mProvider.loadNew();
        // The form is filled at once from the account store's user; the provider's answer refills
        // it through didFinishedLoadingData.
        mUser = AccountStore.getInstance().getCurrentAccount(ProfileDetailActivity.this).getUser();
        initUserInfo();

        // 昵称只允许字母、数字和下划线
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning an empty string drops the whole inserted chunk, and returning null
                // keeps it unchanged. Pasting "ab-c" therefore inserts nothing, while "ab_1"
                // passes. Character.isLetterOrDigit also accepts non-ASCII letters and digits.
                for (int i = start; i < end; i++) {
                    char car = source.charAt(i);
                    LogUtil.d(String.valueOf(car));
                    if (!String.valueOf(car).equals("_") && !Character.isLetterOrDigit(car)) {
                        return "";
                    }
                }
                return null;
            }
        };

        // setFilters replaces any filters the field had before, including ones set in the layout.
        mNameEditText.setFilters(new InputFilter[]{filter});
    }

    private void startTakePhotoIntent() {
        // onActivityResult reads the camera output back through mTempFile, so this field must keep
        // this value until the camera returns.
        mTempFile = new File(getPhotoFileName());
        Intent intent = getTakePickIntent(mTempFile);
        startActivityForResult(intent, TAKE_PHOTO_REQUEST);
    }

    //从相册选择并裁剪图片的页面
    private Intent getPhotoPickIntent(int imageSize) {
        // The picker is asked to crop a square of imageSize and return the bitmap under the "data"
        // extra. If it returns only a Uri, setPicToView takes its else branch and sends the image
        // to the cropper.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("vnd.android.cursor.dir/image");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", imageSize);//定义图片尺寸
        intent.putExtra("outputY", imageSize);
        intent.putExtra("return-data", true);
        return intent;
    }

    private void startSelectPhotoIntent() {
        // A fresh path means the cropped result is written to a new file instead of the path taken
        // from the user's avatar in initUserInfo.
        mTempFile = new File(getPhotoFileName());
        Intent intent = getPhotoPickIntent(160);
        startActivityForResult(intent, GET_PHOTO_REQUEST);
    }

    private Intent getTakePickIntent(File outputFile) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full image into the file, which is why the
        // TAKE_PHOTO_REQUEST case ignores the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));
        return intent;
    }


    //进入截图的页面
    private void startPhotoZoom(Uri uri, int size) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        // return-data puts the cropped bitmap into the result extras under "data", which
        // setPicToView reads after CUT_PHOTO_REQUEST.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CUT_PHOTO_REQUEST);
    }

    //将图片设置到view上并上传头像
    private void setPicToView(Intent picdata) {
        // The previous crop result is freed before the new one takes its place.
        if (showAvatarImage != null && !showAvatarImage.isRecycled()) {
            showAvatarImage.recycle();
            showAvatarImage = null;
        }
        // With extras the intent holds a cropped bitmap; without them it only points at a picked
        // image, which still needs cropping.
        if (picdata.getExtras() != null) {
            showAvatarImage = picdata.getParcelableExtra("data");
            // The dialog gets the bitmap even when it is null.
            dialogView.setmAvatar(showAvatarImage);
            if (showAvatarImage != null) {
                mCacheBitmap = showAvatarImage;

                // A failed write is only printed, and the upload below still goes ahead with
                // whatever the file holds.
                try {
                    FileOutputStream fos = new FileOutputStream(mTempFile);
                    mCacheBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            // mTempFile is non-null once initUserInfo has run, so in practice the upload runs
            // after every result that carries extras.
            if (mTempFile != null) {
                String url = VellefenPlusApi.getProfileSSLV1WithPath("account/updateavatar");
                UploadClient.uploadFile(mTempFile.getPath(), url, true, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        Toast.makeText(ProfileDetailActivity.this, WApplication.getContext().getString(R.string.avatar_change_success), Toast.LENGTH_SHORT).show();
                        // A reload brings the new avatar through didFinishedLoadingData and
                        // initUserInfo.
                        mProvider.loadNew();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        Toast.makeText(ProfileDetailActivity.this, WApplication.getContext().getString(R.string.avatar_change_fail), Toast.LENGTH_SHORT).show();

                    }
                });
            }
        } else {

            if (picdata.getData() != null) {
                // mTempFile keeps its fresh path and the picked file is only read. The crop result
                // returns with extras and takes the branch above.
                Uri pickedUri = picdata.getData();
                String pic_url = ActivityUtil.getPath(pickedUri, this);
                File pickedFile = new File(pic_url);
                // The album fallback crops at 180, while the camera path crops at 160.
                startPhotoZoom(Uri.fromFile(pickedFile), 180);
            }
        }

    }


    private String getPhotoFileName() {
        // The name has one-second resolution, so two calls within the same second return the same
        // path.
        final Date date = new Date(System.currentTimeMillis());
        // The quoted IMG is literal, so names are IMG_ followed by year, month, day, hour, minute
        // and second, joined by underscores.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy_MM_dd_HH_mm_ss");
        File fileDir = new File(Constant.PICTURE_PATH);
        // The outcome of mkdirs is ignored, so a directory that cannot be created only shows up
        // when the file is written.
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // The name is appended straight to Constant.PICTURE_PATH, so that path must end with a
        // separator for the file to land inside the directory.
        return Constant.PICTURE_PATH + dateFormat.format(date) + ".jpg";
    }

    @Override
    public void initListener() {
        super.initListener();
        // All four views go to onClick(View); the back view is wired separately by the injector.
        mAvatar.setOnClickListener(this);
        mFinish.setOnClickListener(this);
        mGender.setOnClickListener(this);
        mLocation.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        // The current uid is passed for both provider arguments.
        mProvider = new ProfileDetailProvider(this, AccountStore.getCurUid(this), AccountStore.getCurUid(this));
        picasso = Picasso.with(this);
        defaultAvatar = StaticCache.mAvatarLarge;
        initListener();
    }

    /**
     * Asks the server whether the trimmed nickname is taken, unless it equals the loaded name. The
     * answer goes to mNameCheckResult and colours the field white or red. Network errors are only
     * logged and leave mNameCheckResult and colour as they were.
     */
    private void checkNickName() {

        // The trimmed field is compared with the stored name; a match needs no request and counts
        // as free.
        if (mNameEditText.getText().toString().trim().equals(mUser.getName())) {
            mNameCheckResult = 0;
        } else {
            // The view changes below are posted with runOnUiThread, so they run on the UI thread
            // whichever thread delivers the response.
            VellefenPlusApi.checkName(AccountStore.getInstance().getCurUserId(ProfileDetailActivity.this), mNameEditText.getText().toString().trim(), new RequestListener<String>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Utils.syso(error.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // optInt yields 0 when "response" is missing or not a number, so such a
                        // reply counts as a free name.
                        mNameCheckResult = object.optInt("response");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (mNameCheckResult == 0) {
                                    mNameEditText.setTextColor(Color.WHITE);
                                } else {
                                    mNameEditText.setTextColor(Color.RED);
                                    Toast.makeText(ProfileDetailActivity.this, "昵称重复，请重新命名", Toast.LENGTH_LONG).show();
                                }
                            }
                        });


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void initUserInfo() {
        // Only the first call sets mTempFile, which keeps a path already chosen for the camera or
        // album.
        if (mTempFile == null) {
            if (mUser.getAvatar() != null) {
                mTempFile = new File(mUser.getAvatar());
            } else {
                mTempFile = new File(getPhotoFileName());
            }
        }


        // Runs on create and on each provider result, so it overwrites any unsaved edits in the
        // fields.
        mNameEditText.setText(TextUtils.isEmpty(mUser.getName()) ? "" : mUser.getName());
        mNameEmailText.setText(TextUtils.isEmpty(mUser.getEmail()) ? "" : mUser.getEmail());
        mWebEditText.setText(TextUtils.isEmpty(mUser.getWeb()) ? "" : mUser.getWeb());

        // setOnFocusChangeListener replaces the previous listener, so repeated calls leave one
        // listener per field. Focusing the web or description field only gives early nickname
        // feedback; Finish checks the name again on its own.
        mWebEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    checkNickName();
                }
            }
        });

        mDesciptionEditText.setText(TextUtils.isEmpty(mUser.getDescription()) ? "" : mUser.getDescription());

        mDesciptionEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    checkNickName();
                }

            }
        });

        // A null gender leaves the text as it was. "m" and "f" map to male and female, and
        // anything else shows in_secret, which sendEditRequest later turns into "u".
        if (mUser.getGender() != null) {
            if (mUser.getGender().equals("m")) {
                mGender.setText(WApplication.getContext().getString(R.string.male));
            } else if (mUser.getGender().equals("f")) {
                mGender.setText(WApplication.getContext().getString(R.string.female));
            } else {
                mGender.setText(WApplication.getContext().getString(R.string.in_secret));
            }
        }

        mLocation.setText(mUser.getLocation() == null ? "" : mUser.getLocation());

        // Without an avatar URL the ImageView keeps whatever it already shows.
        if(mUser.getAvatar()!=null&&!mUser.getAvatar().equals("")) {
            Ion.with(mAvatar)
                    .placeholder(StaticCache.mAvatarSmall)
                    .error(StaticCache.mAvatarSmall)
                    .transform(StaticCache.mRoundCornerTransformation)
                    .smartSize(true)
                    .load(mUser.adapterNoteUrl(0));
        }
        dialogView.setmAvatar(mUser);
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void didFinishedLoadingData(DataProvider provider, Object objects, LoadingType type) {
        // A null result keeps the current mUser and form as they are.
        if (objects != null) {
            mUser = (WPUser) objects;
            // The result is cast to WPUser, so a result of another type throws ClassCastException.
            initUserInfo();
        }
    }

    @Override
    public void didLoadDataFail(DataProvider provider, String failMsg, LoadingType type) {
    }

    public void sendEditRequest() {

        if (mUser != null) {
            // The name and web address are stored untrimmed, while the description is trimmed and
            // then passed through Utils.removeBlackLines.
            mUser.setName(mNameEditText.getText().toString());
            mUser.setWeb(mWebEditText.getText().toString());
            String description = mDesciptionEditText.getText().toString().trim();
            description = Utils.removeBlackLines(description);
            mUser.setDescription(description);
            // The gender is read back from the label: male becomes "m", female becomes "f", and
            // any other label, such as unpublished or in_secret, becomes "u".
            if (mGender.getText().toString().equals(WApplication.getContext().getString(R.string.male))) {
                mUser.setGender("m");
            } else if (mGender.getText().toString().equals(WApplication.getContext().getString(R.string.female))) {
                mUser.setGender("f");
            } else {
                mUser.setGender("u");
            }

            // The country, state and city were already set on mUser by onSure.
            VellefenPlusApi.uploadProfileInformation(AccountStore.getCurUid(this), mUser, new RequestListener<String>() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ProfileDetailActivity.this, WApplication.getContext().getString(R.string.data_modify_fail), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(final String jsonString) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ProfileDetailActivity.this, WApplication.getContext().getString(R.string.modify_success), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            // The extras match onBackPressed, so the caller receives the same
                            // result whether the profile was saved or not.
                            intent.putExtra("name", "jamie");
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            });
        }

    }

    /**
     * Used on the Finish path when the name check fails with a network error or an unreadable
     * reply.
     */
    private void showModifyFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ProfileDetailActivity.this, WApplication.getContext().getString(R.string.data_modify_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The screen leaves with RESULT_OK without saving anything, and finish is called in place
        // of super.onBackPressed.
        Intent intent = new Intent();
        intent.putExtra("name", "jamie");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_detail_finish:
                // Example: with a loaded name "amy", the text "amy" saves at once; "" shows an
                // error and sends nothing; "bob" is checked first and saved only if the server
                // answers 0.
                if (mNameEditText.getText().toString().trim().equals(mUser.getName())) {
                    mNameCheckResult = 0;
                    sendEditRequest();
                } else {
                    if (mNameEditText.getText().toString().trim().equals("")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ProfileDetailActivity.this, "用户名不能为空，请重新输入", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        VellefenPlusApi.checkName(AccountStore.getInstance().getCurUserId(ProfileDetailActivity.this), mNameEditText.getText().toString().trim(), new RequestListener<String>() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Utils.syso(error.getMessage());
                                showModifyFail();
                            }

                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    mNameCheckResult = object.optInt("response");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (mNameCheckResult == 0) {
                                                sendEditRequest();

                                            } else {
                                                // A taken name turns the field red, and it goes back
                                                // to white only when checkNickName later gets a 0.
                                                mNameEditText.setTextColor(Color.RED);
                                                Toast.makeText(ProfileDetailActivity.this, "昵称重复，请重新命名", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showModifyFail();
                                }
                            }
                        });
                    }

                }

                break;
            case R.id.profile_detail_avatar:
                // The check avoids calling show on a dialog that is already open.
                if (!mPhotoDialog.isShowing()) {
                    mPhotoDialog.show();
                }
                // Each of these clicks also starts an asynchronous nickname check that only
                // colours the field.
                checkNickName();
                break;
            case R.id.profile_detail_gender:
                // showDialog hands id 0 to onCreateDialog once and reuses that dialog on later
                // calls.
                showDialog(0);
                checkNickName();
                break;
            case R.id.profile_detail_location:
                mLocationDialog.show();
                checkNickName();
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The id is ignored. Positive sets male, neutral sets female and negative sets
        // unpublished, and each writes its label straight into mGender for sendEditRequest to map.
        AlertDialog genderDialog = new AlertDialog.Builder(this).setPositiveButton(getString(R.string.male), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mGender.setText(getString(R.string.male));
            }
        }).setNegativeButton(getString(R.string.unpublished), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mGender.setText(getString(R.string.unpublished));
            }
        }).setNeutralButton(getString(R.string.female), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mGender.setText(getString(R.string.female));
            }
        }).create();
        genderDialog.setCanceledOnTouchOutside(true);

        return genderDialog;
    }

    @Override
    public void onSure(String country, String state, String city) {
        // The location is kept only on mUser and is sent when the profile is saved; with no user
        // loaded the choice is dropped. Country A, state B and city C show as "A B C".
        if (mUser != null) {
            mUser.setCountry(country);
            mUser.setState(state);
            mUser.setCity(city);
            mLocation.setText(country + " " + state + " " + city);
        }
    }

    @Override
    protected void onDestroy() {
        if (mProvider != null) {
            // The consumer is cleared before super.onDestroy; mProvider is null only if onCreate
            // stopped before initData.
            mProvider.clearConsumer();
        }
        super.onDestroy();

    }
}
