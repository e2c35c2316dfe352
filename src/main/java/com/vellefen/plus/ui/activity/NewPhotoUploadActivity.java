/*
 * Screen for composing a photo note: it decodes the picture whose path arrives in the launching
 * intent, lets the user write text with inline emoji or canned phrases, attach a location,
 * mentioned friends and tags through three picker dialogs, and choose share targets. Almost all
 * draft state lives in the SendNote singleton held as mSendNote, so initView rebuilds the text,
 * chips and share toggles from it on each launch, and every picker, toggle and keystroke writes
 * back into it. onCreate must run getPicturePath, initView and bindListener in that order, since
 * each later step uses the bitmap or views the earlier one set up. Share targets are keyed by
 * integer type codes 2 to 9 in mShareToMap; tapping an unbound account starts a binding flow whose
 * result returns through onActivityResult or an HTTP callback into changeBgAfterBind. Sending
 * saves the toggles with updateSelectedState, refreshes the stored note draft, broadcasts
 * create.note.receiver.action and finishes.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.adapter.PhotoUploadPagerAdapter;
import com.vellefen.plus.manager.AccountsManager;
import com.vellefen.plus.manager.BindInfoManager;
import com.vellefen.plus.manager.NoteDraftManager;
import com.vellefen.plus.model.BindInfo;
import com.vellefen.plus.model.SendNote;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.plus.view.PhotoUploadExpressionList;
import com.vellefen.plus.view.PhotoUploadLocationDialog;
import com.vellefen.plus.view.PhotoUploadMentionDialog;
import com.vellefen.plus.view.PhotoUploadPointLayout;
import com.vellefen.plus.view.PhotoUploadTagsDialog;
import com.vellefen.plus.view.YesOrNoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.RequestToken;

/**
 * Also acts as the click listener for every control registered in bindListener, initView,
 * initShareView and initEMojiView; onClick dispatches on the view id.
 */
public class NewPhotoUploadActivity extends Activity implements OnClickListener {

    public static final String PICTURE_PATH = "picture_path";

    /**
     * Decoded photo from getSDCardImg; it stays null when the path is missing or decoding fails,
     * and the top image then keeps its layout default. It is recycled and cleared in onDestroy.
     */
    private Bitmap mBitmap;

    private RelativeLayout mRootLayout;

    private TextView mCreateTime, mCreateDate;

    private ImageView mImageView;

    private RelativeLayout mEMojiIcon;

    private EditText mInputEdit;

    private TextView mInputText;

    private Button mSendButton;

    private ImageView mCancleButton;

    private ScrollView mBottomShareLayout;

    /**
     * Share rows: each platform has a container whose selected state marks it as chosen, a text
     * that is white (255, 255, 255) when the account is bound or the row is chosen and grey (155,
     * 155, 155) otherwise, and an icon selected together with the container.
     */
    private RelativeLayout mSinaWeiboContainer, mQQZoneContainer, mTencentWeiboContainer, mDoubanContainer;

    private RelativeLayout mFaceBookContainer, mTwitterContainer, mRenrenContainer, mWeixinContainer;

    private TextView mSinaWeiboText, mQQZoneText, mTencentWeiboText, mDoubanText;

    private TextView mFaceBookText, mTwitterText, mRenrenText, mWeixinText;

    private ImageView mSinaWeiboIcon, mQQZoneIcon, mTencentWeiboIcon, mDoubanIcon;

    private ImageView mFaceBookIcon, mTwitterIcon, mRenrenIcon, mWeixinIcon;

    /**
     * Filled by initShareView from the cached bind rows, one per type code 2 to 8; a null field
     * means no bound account, and changeShareBg then starts a binding flow instead of selecting
     * the row. These are the values put into mShareToMap.
     */
    BindInfo mSinaWeiboBindInfo, mQzoneBindInfo, mTencentWeiboBindInfo, mDoubanBindInfo, mRenrenBindInfo, mFaceBookBindInfo,
            mTwitterBindInfo;

    /**
     * Bottom emoji panel; it and mBottomShareLayout are shown one at a time, and every control
     * that opens a picker swaps the emoji panel back out first.
     */
    private RelativeLayout mBottomEMojiLayout;

    /**
     * Chips for location, mentions and tags; the location chip swaps between mOffLocationLayout
     * (nothing chosen) and mOnLocationLayout (a description set), while the other two stay visible
     * and switch icon, text and background.
     */
    private RelativeLayout mWithLayout, mOffLocationLayout, mOnLocationLayout, mTagLayout;

    private TextView mOnLocation, mWithPeople, mTagName;

    private ImageView mOnLocationIcon, mWithIcon, mTagIcon, mOnLocationChoosedIcon, mWithChoosedIcon, mTagChoosedIcon;

    /**
     * Emoji panel tabs: mode 1 returns to the keyboard, modes 2 and 3 switch between the emoji
     * pager and the text phrase pager, and mode 4 deletes backwards; mEmojiModeSelected is the
     * sliding underline under the active tab.
     */
    private Button mEmojiMode1, mEmojiMode2, mEmojiMode3, mEmojiMode4;

    private TextView mEmojiModeSelected;

    private LayoutInflater mInflater;

    /**
     * Emoji pager and text phrase pager; changeExpressionStatus keeps exactly one of them and its
     * point indicator visible.
     */
    private ViewPager mEMojiPager, mTxtPager;

    private PhotoUploadPagerAdapter mEMojiAdapter, mTxtAdapter;

    private List<View> mEMojiViews, mTxtViews;

    private PhotoUploadPointLayout mEMojiPointLayout, mTxtPointLayout;

    private PhotoUploadExpressionList mUpdataExpressionList;

    private PhotoUploadExpressionList.EMojiClickCallBack mEMojiClickCallBack;

    private PhotoUploadExpressionList.TxtClickCallBack mTxtClickCallBack;

    /**
     * Arguments to changeExpressionStatus choosing which pager is visible.
     */
    private static final int EMOJI_SHOW = 1001;

    private static final int TXT_SHOW = 1002;

    /**
     * Picker dialogs created in initView and released in onDestroy; their show and cancel
     * listeners drive the screen's shrink animations and the chip refresh.
     */
    private PhotoUploadMentionDialog mMentionDialog;

    private PhotoUploadLocationDialog mLocationDialog;

    private PhotoUploadTagsDialog mTagsDialog;

    /**
     * Path read from the intent extras; copied into the shared note as mSendNotePath on send.
     */
    private String picturePath = "";

    /**
     * Resolved through the application context when the activity object is constructed, before
     * onCreate runs, and shown as a toast when the type 9 row is tapped but checkAppExit reports
     * its package absent.
     */
    String weinxinUninstallStr = VellefenPlusApplication.context.getResources().getString(R.string.weixin_uninstall);

    /**
     * Measured width of the mode 2 tab; it stays 0 until the first layout pass, which lets the
     * global layout listener size the underline only once.
     */
    private int mEmojiModeSelectedWidth = 0;

    /**
     * Shared draft holder: this activity keeps no copy of its own of the text, location, mentions,
     * tags or share selection, so that state outlives the activity being finished and reopened.
     */
    private SendNote mSendNote = SendNote.getInstance();

    /**
     * Frees the bitmap and tears down the three picker dialogs; the location dialog drops its
     * location listener first so it stops receiving updates once the screen is gone. Nulling the
     * other fields lets go of the views, adapters and bind infos held by this instance.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (mBitmap != null) {
            if (!mBitmap.isRecycled())
                mBitmap.recycle();
            mBitmap = null;
        }
        if (mLocationDialog != null) {
            mLocationDialog.removeLocationListener();
        }
        mSendButton.setEnabled(true);
        mSendButton.setClickable(true);
        mInflater = null;
        mEMojiViews = null;
        mTxtViews = null;
        mEMojiAdapter = null;
        mTxtAdapter = null;
        mEMojiPointLayout = null;
        mTxtPointLayout = null;
        mUpdataExpressionList = null;
        mSinaWeiboBindInfo = null;
        mQzoneBindInfo = null;
        mTencentWeiboBindInfo = null;
        mDoubanBindInfo = null;
        mRenrenBindInfo = null;
        mFaceBookBindInfo = null;
        mTwitterBindInfo = null;
        if (mMentionDialog != null) {
            mMentionDialog.destory();
            mMentionDialog = null;
        }
        if (mLocationDialog != null) {
            mLocationDialog.destory();
            mLocationDialog = null;
        }
        if (mTagsDialog != null) {
            mTagsDialog.destory();
            mTagsDialog = null;
        }

    }

    /**
     * requestWindowFeature must come before setContentView or the platform throws; getPicturePath
     * runs before initView so mBitmap is ready when the image view is filled, and bindListener and
     * getCreateDate need the views that initView looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.send_note_layout);
        mInflater = LayoutInflater.from(this);
        getPicturePath();
        initView();
        bindListener();
        getCreateDate();

    }

    /**
     * Shows the current local time and date in the header, zero-padding each part to two digits by
     * hand: hour 9 and minute 5 give 09:05, and Calendar.MONTH counts from 0, so index 2 becomes 3
     * and is shown as 03.
     */
    private void getCreateDate() {

        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        String monthStr;
        String dayStr;
        String hourStr;
        String minuteStr;
        if (month < 10) {
            monthStr = "0" + month;
        } else {
            monthStr = String.valueOf(month);
        }
        if (day < 10) {
            dayStr = "0" + day;
        } else {
            dayStr = String.valueOf(day);
        }
        if (hour < 10) {
            hourStr = "0" + hour;
        } else {
            hourStr = String.valueOf(hour);
        }
        if (minute < 10) {
            minuteStr = "0" + minute;
        } else {
            minuteStr = String.valueOf(minute);
        }

        mCreateTime.setText(hourStr + ":" + minuteStr);

        mCreateDate.setText(year + "/" + monthStr + "/" + dayStr);
    }

    /**
     * Returns null for an empty path, a missing file or a directory. Decoding retries after an
     * OutOfMemoryError with inSampleSize 2 and then 3 so a large photo can still load at reduced
     * size; if the last attempt also runs out of memory the method returns null rather than
     * throwing.
     */
    public Bitmap getSDCardImg(String path) {

        Bitmap photo = null;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }
            if (file.isFile()) {
                boolean isDecodeSuccess = true;
                BitmapFactory.Options ops = new BitmapFactory.Options();
                ops.inSampleSize = 1;
                try {
                    photo = BitmapFactory.decodeFile(file.getPath(), ops);
                } catch (OutOfMemoryError e) {

                    isDecodeSuccess = false;
                    e.printStackTrace();
                }
                // The flag, not a null photo, decides whether to retry, so a file that decodeFile
                // cannot read and returns null for is not tried again.
                if (!isDecodeSuccess) {
                    try {
                        ops.inSampleSize = 2;
                        photo = BitmapFactory.decodeFile(file.getPath(), ops);
                        isDecodeSuccess = true;
                    } catch (OutOfMemoryError e) {

                        isDecodeSuccess = false;
                        e.printStackTrace();
                    }
                }
                if (!isDecodeSuccess) {
                    try {
                        ops.inSampleSize = 3;
                        photo = BitmapFactory.decodeFile(file.getPath(), ops);

                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return photo;
    }

    /**
     * Reads the publish_picture_path extra; with no extras at all picturePath stays the empty
     * string and mBitmap stays null. A bundle without that key gives a null path, which
     * TextUtils.isEmpty in getSDCardImg treats as empty.
     */
    private void getPicturePath() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            picturePath = bundle.getString("publish_picture_path");
            mBitmap = getSDCardImg(picturePath);
        }

    }

    /**
     * Wires the header and chip controls to this activity's onClick; the share rows, emoji tabs,
     * editor and photo get their listeners where they are looked up.
     */
    private void bindListener() {

        mCancleButton.setOnClickListener(this);

        mSendButton.setOnClickListener(this);

        mOnLocationLayout.setOnClickListener(this);
        mOffLocationLayout.setOnClickListener(this);
        mWithLayout.setOnClickListener(this);
        mTagLayout.setOnClickListener(this);

        mEMojiIcon.setOnClickListener(this);

    }

    /**
     * Hides the soft keyboard attached to whichever view holds focus; it does nothing when no view
     * is focused or the focused view has no window token.
     */
    private void hideSoftKeyboardNotAlways(Activity activity) {

        if (activity != null) {
            View v = activity.getCurrentFocus();
            if (v != null) {
                IBinder iBinder = v.getWindowToken();
                if (iBinder != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    /**
     * Opens the keyboard for mInputEdit, but only when some view in the activity is focused and
     * attached; the focused view serves only as the guard, and the request always targets the
     * editor.
     */
    private void showSoftKeyboard(Activity activity) {

        if (activity != null) {
            View v = activity.getCurrentFocus();
            if (v != null) {
                IBinder token = v.getWindowToken();
                if (token != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(mInputEdit, 0);
                }
            }
        }

    }

    /**
     * Finds every view, restores the draft text from the shared note, wires the text mirror,
     * builds the share and emoji panels and the three picker dialogs, then syncs the chips with
     * whatever the shared note already holds.
     */
    protected void initView() {

        mRootLayout = (RelativeLayout) findViewById(R.id.send_note_root);

        mCreateTime = (TextView) findViewById(R.id.send_note_top_time);
        mCreateDate = (TextView) findViewById(R.id.send_note_top_date);

        mOnLocationLayout = (RelativeLayout) findViewById(R.id.send_note_location_on_layout);
        mOnLocation = (TextView) findViewById(R.id.send_note_location_on);
        mOnLocationIcon = (ImageView) findViewById(R.id.send_note_location_on_icon);
        mOnLocationChoosedIcon = (ImageView) findViewById(R.id.send_note_location_on_choosed_icon);
        mOffLocationLayout = (RelativeLayout) findViewById(R.id.send_note_location_off_layout);

        mWithLayout = (RelativeLayout) findViewById(R.id.send_note_with_layout);
        mWithPeople = (TextView) findViewById(R.id.send_note_with);
        mWithIcon = (ImageView) findViewById(R.id.send_note_with_icon);
        mWithChoosedIcon = (ImageView) findViewById(R.id.send_note_with_choosed_icon);

        mTagLayout = (RelativeLayout) findViewById(R.id.send_note_tag_layout);
        mTagName = (TextView) findViewById(R.id.send_note_tag);
        mTagIcon = (ImageView) findViewById(R.id.send_note_tag_icon);
        mTagChoosedIcon = (ImageView) findViewById(R.id.send_note_tag_choosed_icon);

        mCancleButton = (ImageView) findViewById(R.id.send_note_cancle);

        mEMojiIcon = (RelativeLayout) findViewById(R.id.send_note_input_emoji);
        mInputEdit = (EditText) findViewById(R.id.send_note_input_edit);
        mInputText = (TextView) findViewById(R.id.send_note_input_text);
        // A draft left from an earlier visit is put back with the cursor placed at its end so
        // typing continues after it.
        if (mSendNote.mSendContent != null && mSendNote.mSendContent.length() > 0) {
            mInputEdit.setText(mSendNote.mSendContent);
            mInputEdit.setSelection(mInputEdit.length());
            mInputText.setText(mSendNote.mSendContent);
        }

        mInputEdit.setOnClickListener(this);
        // mInputText mirrors the editor: while a picker is up the editor is hidden and this
        // TextView shown in its place, so the typed text stays on screen. Each change also stores
        // the Editable itself in the shared note, keeping any emoji spans along with the text.
        mInputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                mInputText.setText(s);
                mSendNote.mSendContent = s;
            }
        });
        mSendButton = (Button) findViewById(R.id.send_note_send);
        mSendButton.setSelected(true);

        mImageView = (ImageView) findViewById(R.id.send_note_top_image);
        mImageView.setOnClickListener(this);
        if (mBitmap != null) {
            mImageView.setImageBitmap(mBitmap);
        }

        initShareView();
        initEMojiView();

        // Every picker gets the same pair of listeners: on show the whole screen shrinks to 95%
        // around its centre over 300 ms and the cancel button shrinks to nothing, both held by
        // setFillAfter; on cancel both scale back and the matching chip is refreshed from the
        // shared note.
        mLocationDialog = new PhotoUploadLocationDialog(this, mInflater);
        mLocationDialog.setOnShowListener(new PhotoUploadLocationDialog.OnShowListener() {

            @Override
            public void onShow(Dialog dialog) {

                mInputEdit.setVisibility(View.INVISIBLE);
                mInputText.setVisibility(View.VISIBLE);
                ScaleAnimation scale = new ScaleAnimation(1, 0.95f, 1, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(300);
                scale.setFillAfter(true);
                mRootLayout.startAnimation(scale);

                ScaleAnimation scale2 = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.45f);
                scale2.setFillAfter(true);
                scale2.setDuration(300);
                mCancleButton.startAnimation(scale2);

            }
        });
        mLocationDialog.setOnCancelListener(new PhotoUploadLocationDialog.OnCancelListener() {

            @Override
            public void onCancel(Dialog dialog) {

                ScaleAnimation scale = new ScaleAnimation(0.95f, 1, 0.95f, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.45f);
                scale.setDuration(300);
                scale.setFillAfter(true);
                mRootLayout.startAnimation(scale);

                mInputEdit.setVisibility(View.VISIBLE);
                mInputText.setVisibility(View.INVISIBLE);

                // Reads the location the dialog stored in the shared note and updates the chip;
                // this happens before the dialog input is cleared below.
                changeLocationLayout();

                ScaleAnimation scale2 = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                scale2.setFillAfter(true);
                scale2.setDuration(300);
                mCancleButton.startAnimation(scale2);

                mLocationDialog.clearInput();

            }
        });
        mMentionDialog = new PhotoUploadMentionDialog(this, mInflater);
        mMentionDialog.setOnShowListener(new PhotoUploadMentionDialog.OnShowListener() {

            @Override
            public void onShow(Dialog dialog) {

                mInputEdit.setVisibility(View.INVISIBLE);
                mInputText.setVisibility(View.VISIBLE);
                ScaleAnimation scale = new ScaleAnimation(1, 0.95f, 1, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(300);
                scale.setFillAfter(true);
                mRootLayout.startAnimation(scale);

                // Unlike the location picker, the mention and tag pickers also hide the cancel
                // button outright on show and make it visible again on cancel.
                mCancleButton.setVisibility(View.INVISIBLE);
                ScaleAnimation scale2 = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.45f);
                scale2.setFillAfter(true);
                scale2.setDuration(300);
                mCancleButton.startAnimation(scale2);

            }
        });
        mMentionDialog.setOnCancelListener(new PhotoUploadMentionDialog.OnCancelListener() {

            @Override
            public void onCancel(Dialog dialog) {

                mInputEdit.setVisibility(View.VISIBLE);
                mInputText.setVisibility(View.INVISIBLE);

                ScaleAnimation scale = new ScaleAnimation(0.95f, 1, 0.95f, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(300);
                scale.setFillAfter(true);
                mRootLayout.startAnimation(scale);

                // The mention picker's cancel does not clear its input, unlike the location and
                // tag pickers.
                changeWithLayout();

                mCancleButton.setVisibility(View.VISIBLE);
                ScaleAnimation scale2 = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                scale2.setFillAfter(true);
                scale2.setDuration(300);
                mCancleButton.startAnimation(scale2);

            }
        });
        mTagsDialog = new PhotoUploadTagsDialog(this, mInflater);
        mTagsDialog.setOnShowListener(new PhotoUploadTagsDialog.OnShowListener() {

            @Override
            public void onShow(Dialog dialog) {

                mInputEdit.setVisibility(View.INVISIBLE);
                mInputText.setVisibility(View.VISIBLE);
                ScaleAnimation scale = new ScaleAnimation(1, 0.95f, 1, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(300);
                scale.setFillAfter(true);
                mRootLayout.startAnimation(scale);

                mCancleButton.setVisibility(View.INVISIBLE);
                ScaleAnimation scale2 = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.45f);
                scale2.setFillAfter(true);
                scale2.setDuration(300);
                mCancleButton.startAnimation(scale2);

            }
        });
        mTagsDialog.setOnCancelListener(new PhotoUploadTagsDialog.OnCancelListener() {

            @Override
            public void onCancel(Dialog dialog) {

                ScaleAnimation scale = new ScaleAnimation(0.95f, 1, 0.95f, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(300);
                scale.setFillAfter(true);
                mRootLayout.startAnimation(scale);

                mInputEdit.setVisibility(View.VISIBLE);
                mInputText.setVisibility(View.INVISIBLE);

                changeTagLayout();

                mCancleButton.setVisibility(View.VISIBLE);
                ScaleAnimation scale2 = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                scale2.setFillAfter(true);
                scale2.setDuration(300);
                mCancleButton.startAnimation(scale2);
                mTagsDialog.clearInput();
            }
        });

        // Run once at start so the chips reflect a draft carried over in the shared note;
        // changeWithLayout comes after initShareView because it may select the type 2 share row,
        // whose views that method looks up.
        changeLocationLayout();
        changeTagLayout();
        changeWithLayout();

    }

    /**
     * Shows one mentioned name, or a count when there are several: two entries in
     * mMentionSinaUsers plus one in mMentionVellefenUserIds shows 3 followed by the
     * mention_friends string. Any mMentionSinaUsers entry also puts type 2 into mShareToMap and
     * selects its row; changeShareBg reverses this by clearing those mentions when the row is
     * deselected.
     */
    private void changeWithLayout() {
        if (mSendNote.mMentionSinaUsers.size() + mSendNote.mMentionVellefenUserIds.size() > 0) {
            if (mSendNote.mMentionSinaUsers.size() + mSendNote.mMentionVellefenUserIds.size() == 1) {
                if (mSendNote.mMentionSinaUsers.size() == 1) {
                    mWithPeople.setText(mSendNote.mMentionSinaUsers.getUserName(0));
                } else {
                    mWithPeople.setText(mSendNote.mMentionVellefenUserIds.getUserName(0));
                }
            } else {
                mWithPeople.setText(String.valueOf(mSendNote.mMentionSinaUsers.size() + mSendNote.mMentionVellefenUserIds.size())
                        + getResources().getString(R.string.mention_friends));
            }
            mWithLayout.setBackgroundResource(R.drawable.compose_button_mention_selector);
            mWithLayout.setPadding(0, 0, 0, 0);
            mWithIcon.setVisibility(View.GONE);
            mWithChoosedIcon.setVisibility(View.VISIBLE);
            if (mSendNote.mMentionSinaUsers.size() > 0) {
                mSendNote.mShareToMap.put(2, mSinaWeiboBindInfo);
                mSinaWeiboIcon.setSelected(true);
                mSinaWeiboText.setTextColor(Color.rgb(255, 255, 255));
                mSinaWeiboContainer.setSelected(true);
            }
        } else {
            mWithIcon.setVisibility(View.VISIBLE);
            mWithChoosedIcon.setVisibility(View.INVISIBLE);
            mWithPeople.setText("");
            mWithLayout.setBackgroundResource(R.drawable.send_note_tag_selector);
            mWithLayout.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Acts only when the shared note has a non-empty location description; otherwise the chip is
     * left as it is, and the remove action in showRemoveDialog is what resets it. The background,
     * 2 dp top padding and chosen icon are reapplied only when the shown text differs from the
     * description, so repeated calls change nothing.
     */
    private void changeLocationLayout() {
        if (mSendNote.mSendLocation.getDescription() != null && mSendNote.mSendLocation.getDescription().length() > 0) {
            if (mOffLocationLayout.getVisibility() != View.GONE) {
                if (mOffLocationLayout.getVisibility() != View.GONE) {
                    mOffLocationLayout.setVisibility(View.GONE);
                }
                if (mOnLocationLayout.getVisibility() != View.VISIBLE) {
                    mOnLocationLayout.setVisibility(View.VISIBLE);
                }
            }
            if (!mOnLocation.getText().toString().equals(mSendNote.mSendLocation.getDescription())) {
                mOnLocation.setText(mSendNote.mSendLocation.getDescription());
                mOnLocationLayout.setBackgroundResource(R.drawable.compose_button_location_selector);
                mOnLocationLayout.setPadding(0, CommonUtil.dpToPixels(2), 0, 0);
                if (mOnLocationIcon.getVisibility() != View.GONE) {
                    mOnLocationIcon.setVisibility(View.GONE);
                    mOnLocationChoosedIcon.setVisibility(View.VISIBLE);
                }
            }
            // Keeps the dialog's highlighted entry in step with the chip.
            mLocationDialog.setSelectedName(mSendNote.mSendLocation.getDescription());
        }
    }

    /**
     * Same pattern as changeWithLayout over mTagIds and mExtendTags: a single tag shows its name,
     * read from mTagIds when that list holds it and from mExtendTags otherwise, and two or more
     * show the count followed by the selected_tags string. With none it restores the plain icon,
     * empty text and default background.
     */
    private void changeTagLayout() {
        if (mSendNote.mTagIds.size() + mSendNote.mExtendTags.size() > 0) {
            mTagIcon.setVisibility(View.INVISIBLE);
            mTagChoosedIcon.setVisibility(View.VISIBLE);
            if (mSendNote.mTagIds.size() + mSendNote.mExtendTags.size() == 1) {
                if (mSendNote.mTagIds.size() == 1) {
                    mTagName.setText(mSendNote.mTagIds.getTagName(0));
                } else {
                    mTagName.setText(mSendNote.mExtendTags.get(0));
                }
            } else {
                mTagName.setText(String.valueOf(mSendNote.mTagIds.size() + mSendNote.mExtendTags.size())
                        + getResources().getString(R.string.selected_tags));
            }
            mTagLayout.setBackgroundResource(R.drawable.compose_button_tag_selector);
            mTagLayout.setPadding(0, 0, 0, 0);
        } else {
            mTagIcon.setVisibility(View.VISIBLE);
            mTagChoosedIcon.setVisibility(View.INVISIBLE);
            mTagName.setText("");
            mTagLayout.setBackgroundResource(R.drawable.send_note_tag_selector);
            mTagLayout.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * First maps the current user's cached bind rows to the per-platform fields by type code, then
     * for each row colours the text and preselects the row when its stored bindTime is the string
     * "true" or the shared note already lists that type. This restores the choice saved by
     * updateSelectedState at the last send, or made earlier in the same draft.
     */
    private void initShareView() {

        List<BindInfo> cacheBindInfoList = BindInfoManager.getInstance().queryByField("currentUserId", StaticCache.currentUserId);
        for (int i = 0, size = cacheBindInfoList.size(); i < size; i++) {
            BindInfo cacheBindInfo = cacheBindInfoList.get(i);
            int type = cacheBindInfo.getOpenPlatformType();
            // Types outside 2 to 8 are ignored; if two rows share a type, the later one wins.
            switch (type) {
                case 2:
                    mSinaWeiboBindInfo = cacheBindInfo;
                    break;
                case 3:
                    mQzoneBindInfo = cacheBindInfo;
                    break;
                case 4:
                    mTencentWeiboBindInfo = cacheBindInfo;
                    break;
                case 5:
                    mDoubanBindInfo = cacheBindInfo;
                    break;
                case 6:
                    mRenrenBindInfo = cacheBindInfo;
                    break;
                case 7:
                    mFaceBookBindInfo = cacheBindInfo;
                    break;
                case 8:
                    mTwitterBindInfo = cacheBindInfo;
                    break;
            }
        }

        mBottomShareLayout = (ScrollView) findViewById(R.id.send_note_bottom_share_layout);

        mSinaWeiboContainer = (RelativeLayout) findViewById(R.id.send_note_share_sina_container);
        mSinaWeiboContainer.setOnClickListener(this);
        mSinaWeiboContainer.setSelected(false);
        mSinaWeiboText = (TextView) findViewById(R.id.send_note_share_sina_text);
        // The type 2 field is then replaced by getBindInfoByType(2), so what the loop stored for
        // type 2 is not what this row uses.
        mSinaWeiboBindInfo = BindInfoManager.getInstance().getBindInfoByType(2);
        mSinaWeiboIcon = (ImageView) findViewById(R.id.send_note_share_sina_icon);
        if (mSinaWeiboBindInfo != null) {
            mSinaWeiboText.setTextColor(Color.rgb(255, 255, 255));
        } else {
            mSinaWeiboText.setTextColor(Color.rgb(155, 155, 155));
        }
        if (mSinaWeiboBindInfo != null) {
            // A type already present in mShareToMap means it was chosen earlier in this draft and
            // must stay selected even if bindTime says otherwise.
            if ("true".equals(mSinaWeiboBindInfo.getBindTime()) || mSendNote.mShareToMap.containsKey(2)) {
                mSendNote.mShareToMap.put(2, mSinaWeiboBindInfo);
                mSinaWeiboIcon.setSelected(true);
                mSinaWeiboText.setTextColor(Color.rgb(255, 255, 255));
                mSinaWeiboContainer.setSelected(true);
            }
            // Second way to preselect type 2: any bindTime other than "false", null included,
            // selects it while StaticCache.sinaBindInfo is set.
            if (!"false".equals(mSinaWeiboBindInfo.getBindTime()) && StaticCache.sinaBindInfo != null) {
                mSendNote.mShareToMap.put(2, mSinaWeiboBindInfo);
                mSinaWeiboIcon.setSelected(true);
                mSinaWeiboText.setTextColor(Color.rgb(255, 255, 255));
                mSinaWeiboContainer.setSelected(true);
            }
        }

        mFaceBookContainer = (RelativeLayout) findViewById(R.id.send_note_share_facebook_container);
        mFaceBookContainer.setOnClickListener(this);
        mFaceBookContainer.setSelected(false);
        mFaceBookText = (TextView) findViewById(R.id.send_note_share_facebook_text);
        mFaceBookIcon = (ImageView) findViewById(R.id.send_note_share_facebook_icon);
        if (mFaceBookBindInfo != null) {
            mFaceBookText.setTextColor(Color.rgb(255, 255, 255));
        } else {
            mFaceBookText.setTextColor(Color.rgb(155, 155, 155));
        }
        if (mFaceBookBindInfo != null) {
            if ("true".equals(mFaceBookBindInfo.getBindTime()) || mSendNote.mShareToMap.containsKey(7)) {
                mSendNote.mShareToMap.put(7, mFaceBookBindInfo);
                mFaceBookContainer.setSelected(true);
                mFaceBookText.setTextColor(Color.rgb(255, 255, 255));
                mFaceBookIcon.setSelected(true);
            }
        }

        mQQZoneContainer = (RelativeLayout) findViewById(R.id.send_note_share_qqzone_container);
        mQQZoneContainer.setOnClickListener(this);
        mQQZoneContainer.setSelected(false);
        mQQZoneText = (TextView) findViewById(R.id.send_note_share_qqzone_text);
        mQQZoneIcon = (ImageView) findViewById(R.id.send_note_share_qqzone_icon);
        if (mQzoneBindInfo != null) {
            mQQZoneText.setTextColor(Color.rgb(255, 255, 255));
        } else {
            mQQZoneText.setTextColor(Color.rgb(155, 155, 155));
        }
        if (mQzoneBindInfo != null) {
            if ("true".equals(mQzoneBindInfo.getBindTime()) || mSendNote.mShareToMap.containsKey(3)) {
                mSendNote.mShareToMap.put(3, mQzoneBindInfo);
                mQQZoneContainer.setSelected(true);
                mQQZoneText.setTextColor(Color.rgb(255, 255, 255));
                mQQZoneIcon.setSelected(true);
            }
        }

        mDoubanContainer = (RelativeLayout) findViewById(R.id.send_note_share_douban_container);
        mDoubanContainer.setOnClickListener(this);
        mDoubanContainer.setSelected(false);
        mDoubanText = (TextView) findViewById(R.id.send_note_share_douban_text);
        mDoubanIcon = (ImageView) findViewById(R.id.send_note_share_douban_icon);
        if (mDoubanBindInfo != null) {
            mDoubanText.setTextColor(Color.rgb(255, 255, 255));
        } else {
            mDoubanText.setTextColor(Color.rgb(155, 155, 155));
        }
        if (mDoubanBindInfo != null) {
            if ("true".equals(mDoubanBindInfo.getBindTime()) || mSendNote.mShareToMap.containsKey(5)) {
                mSendNote.mShareToMap.put(5, mDoubanBindInfo);
                mDoubanContainer.setSelected(true);
                mDoubanText.setTextColor(Color.rgb(255, 255, 255));
                mDoubanIcon.setSelected(true);
            }
        }

        mTwitterContainer = (RelativeLayout) findViewById(R.id.send_note_share_twitter_container);
        mTwitterContainer.setOnClickListener(this);
        mTwitterContainer.setSelected(false);
        mTwitterText = (TextView) findViewById(R.id.send_note_share_twitter_text);
        mTwitterIcon = (ImageView) findViewById(R.id.send_note_share_twitter_icon);
        if (mTwitterBindInfo != null) {
            mTwitterText.setTextColor(Color.rgb(255, 255, 255));
        } else {
            mTwitterText.setTextColor(Color.rgb(155, 155, 155));
        }
        if (mTwitterBindInfo != null) {
            if ("true".equals(mTwitterBindInfo.getBindTime()) || mSendNote.mShareToMap.containsKey(8)) {
                mSendNote.mShareToMap.put(8, mTwitterBindInfo);
                mTwitterContainer.setSelected(true);
                mTwitterText.setTextColor(Color.rgb(255, 255, 255));
                mTwitterIcon.setSelected(true);
            }
        }

        mWeixinContainer = (RelativeLayout) findViewById(R.id.send_note_share_weixin_container);
        mWeixinContainer.setOnClickListener(this);
        mWeixinContainer.setSelected(false);
        mWeixinText = (TextView) findViewById(R.id.send_note_share_weixin_text);
        mWeixinIcon = (ImageView) findViewById(R.id.send_note_share_weixin_icon);

        // Type 9 has no BindInfo; it is offered only when checkAppExit finds its package, and its
        // saved choice comes from getWeixinSelected rather than a bindTime. It is stored in
        // mShareToMap with a null value, so code that tests for it must use containsKey rather
        // than get.
        if (CommonUtil.checkAppExit("com.tencent.mm")) {
            mWeixinText.setTextColor(Color.rgb(255, 255, 255));
            if (CommonUtil.getWeixinSelected()) {
                mSendNote.mShareToMap.put(9, null);
                mWeixinContainer.setSelected(true);
            }
        } else {
            mWeixinText.setTextColor(Color.rgb(155, 155, 155));
        }

        mRenrenContainer = (RelativeLayout) findViewById(R.id.send_note_share_renren_container);
        mRenrenContainer.setOnClickListener(this);
        mRenrenContainer.setSelected(false);
        mRenrenText = (TextView) findViewById(R.id.send_note_share_renren_text);
        mRenrenIcon = (ImageView) findViewById(R.id.send_note_share_renren_icon);
        if (mRenrenBindInfo != null) {
            mRenrenText.setTextColor(Color.rgb(255, 255, 255));
        } else {
            mRenrenText.setTextColor(Color.rgb(155, 155, 155));
        }
        if (mRenrenBindInfo != null) {
            if ("true".equals(mRenrenBindInfo.getBindTime()) || mSendNote.mShareToMap.containsKey(6)) {
                mSendNote.mShareToMap.put(6, mRenrenBindInfo);
                mRenrenContainer.setSelected(true);
                mRenrenText.setTextColor(Color.rgb(255, 255, 255));
                mRenrenIcon.setSelected(true);
            }
        }
        mTencentWeiboContainer = (RelativeLayout) findViewById(R.id.send_note_share_tencent_weibo_container);
        mTencentWeiboContainer.setOnClickListener(this);
        mTencentWeiboContainer.setSelected(false);
        mTencentWeiboText = (TextView) findViewById(R.id.send_note_share_tencent_weibo_text);
        mTencentWeiboIcon = (ImageView) findViewById(R.id.send_note_share_tencent_weibo_icon);
        if (mTencentWeiboBindInfo != null) {
            mTencentWeiboText.setTextColor(Color.rgb(255, 255, 255));
        } else {
            mTencentWeiboText.setTextColor(Color.rgb(155, 155, 155));
        }
        if (mTencentWeiboBindInfo != null) {
            if ("true".equals(mTencentWeiboBindInfo.getBindTime()) || mSendNote.mShareToMap.containsKey(4)) {
                mSendNote.mShareToMap.put(4, mTencentWeiboBindInfo);
                mTencentWeiboContainer.setSelected(true);
                mTencentWeiboText.setTextColor(Color.rgb(255, 255, 255));
                mTencentWeiboIcon.setSelected(true);
            }
        }

    }

    /**
     * Builds the bottom panel: tab buttons, an emoji pager and a text phrase pager, each fed pages
     * by PhotoUploadExpressionList with a click callback and paired with a point indicator sized
     * to its page count. initExpressClickCallBack has to run first, since its callbacks are handed
     * to getEmojiViews and getTxtViews.
     */
    private void initEMojiView() {

        mBottomEMojiLayout = (RelativeLayout) findViewById(R.id.send_note_bottom_emoji_layout);

        mEmojiMode1 = (Button) findViewById(R.id.send_note_emoji_mode_1);
        mEmojiMode1.setOnClickListener(this);
        mEmojiMode2 = (Button) findViewById(R.id.send_note_emoji_mode_2);
        mEmojiMode2.setOnClickListener(this);
        mEmojiMode3 = (Button) findViewById(R.id.send_note_emoji_mode_3);
        mEmojiMode3.setOnClickListener(this);
        mEmojiMode4 = (Button) findViewById(R.id.send_note_emoji_mode_4);
        mEmojiMode4.setOnClickListener(this);
        mEmojiModeSelected = (TextView) findViewById(R.id.send_note_emoji_mode_selected_label);
        ViewTreeObserver vto = mEmojiMode2.getViewTreeObserver();
        // Sizes the underline from the measured mode 2 tab once layout happens: a 200 px tab with
        // 20 dp worth 40 px gives a 160 px underline, which is then moved under tab 2 with that
        // tab marked selected. The listener stays registered, and the zero-width check turns later
        // layout passes into no-ops.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                if (mEmojiModeSelectedWidth == 0) {
                    mEmojiModeSelectedWidth = mEmojiMode2.getMeasuredWidth();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mEmojiModeSelected.getLayoutParams();
                    params.width = mEmojiModeSelectedWidth - CommonUtil.dpToPixels(20);
                    mEmojiModeSelected.setLayoutParams(params);
                    // No duration is set, so the underline jumps straight to 80 dp and
                    // setFillAfter keeps it there; the tab 2 and tab 3 clicks later animate
                    // between this spot and half the screen width plus 10 dp.
                    TranslateAnimation transAnimation = new TranslateAnimation(0, CommonUtil.dpToPixels(80), 0, 0);
                    transAnimation.setFillAfter(true);
                    mEmojiModeSelected.startAnimation(transAnimation);
                    mEmojiMode2.setSelected(true);
                    mEmojiMode2.setTextColor(Color.rgb(0, 79, 197));
                    mEmojiMode3.setSelected(false);
                    mEmojiMode3.setTextColor(Color.rgb(113, 121, 132));
                }
            }
        });

        initExpressClickCallBack();

        mUpdataExpressionList = new PhotoUploadExpressionList(this);

        mEMojiPager = (ViewPager) findViewById(R.id.send_note_emoji_container);
        mEMojiPointLayout = (PhotoUploadPointLayout) findViewById(R.id.send_note_emoji_point_layout);
        mEMojiAdapter = new PhotoUploadPagerAdapter();
        mEMojiViews = new ArrayList<View>();
        mEMojiViews = mUpdataExpressionList.getEmojiViews(mEMojiClickCallBack);
        mEMojiPointLayout.stuffContainer((mUpdataExpressionList.getEMojiPageNum()));
        mEMojiAdapter.setViews(mEMojiViews);
        mEMojiPager.setAdapter(mEMojiAdapter);
        // Moves the indicator dot to the current page; the null check covers callbacks after
        // onDestroy has cleared the indicator.
        mEMojiPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                if (mEMojiPointLayout != null) {
                    mEMojiPointLayout.setCurrentPoint(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mTxtPager = (ViewPager) findViewById(R.id.send_note_txt_container);
        mTxtPointLayout = (PhotoUploadPointLayout) findViewById(R.id.send_note_txt_point_layout);
        mTxtAdapter = new PhotoUploadPagerAdapter();
        mTxtViews = new ArrayList<View>();
        mTxtViews = mUpdataExpressionList.getTxtViews(mTxtClickCallBack);
        mTxtPointLayout.stuffContainer(mUpdataExpressionList.getTxtPageNum());
        mTxtAdapter.setViews(mTxtViews);
        mTxtPager.setAdapter(mTxtAdapter);
        mTxtPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                if (mTxtPointLayout != null) {
                    mTxtPointLayout.setCurrentPoint(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Both callbacks insert at the cursor, or append when the cursor sits at the end of the text.
     * Emoji go in as the bracketed spannable from appendEmoji and phrases as plain text.
     */
    private void initExpressClickCallBack() {

        mEMojiClickCallBack = new PhotoUploadExpressionList.EMojiClickCallBack() {

            @Override
            public void emojiCallBack(String desc, String drawable) {

                Editable editable = mInputEdit.getText();
                int index = mInputEdit.getSelectionStart();
                if (index != mInputEdit.getText().toString().length()) {
                    editable.insert(index, appendEmoji(desc, drawable));
                } else {
                    editable.append(appendEmoji(desc, drawable));
                }
            }
        };
        mTxtClickCallBack = new PhotoUploadExpressionList.TxtClickCallBack() {

            @Override
            public void txtCallBack(String content) {

                Editable editable = mInputEdit.getText();
                int index = mInputEdit.getSelectionStart();
                if (index != mInputEdit.getText().toString().length()) {
                    editable.insert(index, content);
                } else {
                    editable.append(content);
                }
            }
        };

    }

    /**
     * Builds "[desc]" with an ImageSpan covering all of it, so the editor shows the picture while
     * the text keeps the bracket form that removeEmoji searches for; for desc smile that is the 7
     * characters [smile]. getIdentifier returns 0 for an unknown drawable name, and the plain
     * bracketed text is returned instead.
     */
    private SpannableStringBuilder appendEmoji(String emoji, String drawable) {

        String str = "[" + emoji + "]";
        SpannableStringBuilder ss = new SpannableStringBuilder(str);
        int resource = getResources().getIdentifier(drawable, "drawable", "com.vellefen.plus");
        if (resource != 0) {
            Drawable imageDrawable = getResources().getDrawable(resource);
            int intrinsicWidth = imageDrawable.getIntrinsicWidth();
            int intrinsicHeight = imageDrawable.getIntrinsicHeight();
            imageDrawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            ImageSpan span = new ImageSpan(imageDrawable, ImageSpan.ALIGN_BOTTOM);
            ss.setSpan(span, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ss;
    }

    // 删除表情的时候将其作为整体删除，没有的话按单个字删除
    private void removeEmoji() {

        // Works only on the text before the cursor. Example: "hi[smile]" with the cursor at the
        // end gives start 2 and end 9; an ImageSpan lies in that range, so all 7 characters go at
        // once and "hi" remains. If the text ends in ']' but no span is found there, as in a typed
        // "a]", the fallback below removes just the ']'.
        Editable edit = mInputEdit.getText();
        int index = mInputEdit.getSelectionStart();
        String content = edit.toString().substring(0, index);
        int lengthOfContent = content.length();

        boolean deleteSuccess = false;
        if (content != null && lengthOfContent > 0 && content.charAt(lengthOfContent - 1) == ']') {
            // 如果是表情的话才去找原来含有的表情资源
            int start = content.lastIndexOf('[');
            int end = content.lastIndexOf(']') + 1;
            if (end > start) {
                ImageSpan[] imgSpans = edit.getSpans(start, end, ImageSpan.class);
                if (imgSpans != null && imgSpans.length > 0) {
                    edit.delete(start, end);
                    edit.removeSpan(imgSpans[imgSpans.length - 1]);
                    deleteSuccess = true;
                }
            }
        }

        // With the cursor at position 0 the text before it is empty and nothing is removed.
        if (!deleteSuccess && content != null && content.length() > 0) {
            // 默认单个字删除
            mInputEdit.getText().delete(lengthOfContent - 1, lengthOfContent);
        }

    }

    /**
     * Replaces the stored draft: the old one is cleared, SendNote rebuilds noteDraft, and that is
     * inserted. The content and picture path are then copied into the shared note before the
     * broadcast, so a receiver of create.note.receiver.action finds them there, and RESULT_OK is
     * set before finish so the caller sees it.
     */
    private void sendCreateNoteBroadCast() {

        NoteDraftManager.getInstance().clearDraft();
        SendNote.getInstance().initNoteDraft();
        NoteDraftManager.getInstance().insert(SendNote.getInstance().noteDraft);

        mSendNote.mSendContent = mInputEdit.getText();
        mSendNote.mSendNotePath = picturePath;

        sendBroadcast(new Intent("create.note.receiver.action"));
        setResult(RESULT_OK);
        finish();

    }

    /**
     * Small dialog for a chip that already holds a value, with one action that clears the value
     * from the shared note and resets the chip, and one that reopens the matching picker. id picks
     * the chip; any other id leaves the dialog with its layout's texts and no click handlers.
     */
    private void showRemoveDialog(int id) {

        final Dialog dialog = new Dialog(this, R.style.fullscreendialog);
        View view = mInflater.inflate(R.layout.send_note_remove_dialog, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        TextView title = (TextView) view.findViewById(R.id.send_note_remove_dialog_title);
        TextView remove = (TextView) view.findViewById(R.id.send_note_remove_dialog_remove);
        TextView edit = (TextView) view.findViewById(R.id.send_note_remove_dialog_edit);

        switch (id) {
            case R.id.send_note_location_on_layout:
                title.setText(getResources().getString(R.string.send_note_location));
                remove.setText(getResources().getString(R.string.remove_selected_location));
                remove.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // mLocationId is cleared separately from clearLocation, and the dialog's
                        // own selection box is reset so reopening the picker starts with nothing
                        // chosen.
                        mSendNote.clearLocation();
                        mSendNote.mLocationId = "";
                        mOnLocation.setText("");
                        mOnLocationLayout.setBackgroundResource(R.drawable.send_note_tag_selector);
                        mOnLocationLayout.setPadding(0, 0, 0, 0);
                        mOnLocationIcon.setVisibility(View.VISIBLE);
                        mOnLocationChoosedIcon.setVisibility(View.GONE);

                        mLocationDialog.clearLocationBox();

                        dialog.cancel();
                    }
                });
                edit.setText(getResources().getString(R.string.edit_location));
                edit.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Closes this dialog before opening the picker, and swaps the emoji panel
                        // back to the share panel as a direct chip tap does.
                        dialog.cancel();
                        if (mBottomEMojiLayout.getVisibility() != View.GONE) {
                            mBottomEMojiLayout.setVisibility(View.GONE);
                            mBottomShareLayout.setVisibility(View.VISIBLE);
                        }
                        mLocationDialog.show();
                    }
                });
                break;
            case R.id.send_note_tag_layout:
                title.setText(getResources().getString(R.string.timeline_more_tag));
                remove.setText(getResources().getString(R.string.remove_selected_tags));
                remove.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        mSendNote.mExtendTags.clear();
                        mSendNote.mTagIds.clear();

                        mTagIcon.setVisibility(View.VISIBLE);
                        mTagChoosedIcon.setVisibility(View.INVISIBLE);
                        mTagName.setText("");
                        mTagLayout.setBackgroundResource(R.drawable.send_note_tag_selector);
                        mTagLayout.setPadding(0, 0, 0, 0);

                        dialog.cancel();
                    }
                });
                edit.setText(getResources().getString(R.string.edit_tag));
                edit.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog.cancel();
                        if (mBottomEMojiLayout.getVisibility() != View.GONE) {
                            mBottomEMojiLayout.setVisibility(View.GONE);
                            mBottomShareLayout.setVisibility(View.VISIBLE);
                        }
                        mTagsDialog.show();
                    }
                });
                break;
            case R.id.send_note_with_layout:
                title.setText(getResources().getString(R.string.notification_title_friendsfeed));
                remove.setText(getResources().getString(R.string.remove_selected_friends));
                remove.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        mSendNote.mMentionSinaUsers.clear();
                        mSendNote.mMentionVellefenUserIds.clear();

                        mWithIcon.setVisibility(View.VISIBLE);
                        mWithChoosedIcon.setVisibility(View.INVISIBLE);
                        mWithPeople.setText("");
                        mWithLayout.setBackgroundResource(R.drawable.send_note_tag_selector);
                        mWithLayout.setPadding(0, 0, 0, 0);

                        dialog.cancel();
                    }
                });
                edit.setText(getResources().getString(R.string.edit_friends));
                edit.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog.cancel();
                        if (mBottomEMojiLayout.getVisibility() != View.GONE) {
                            mBottomEMojiLayout.setVisibility(View.GONE);
                            mBottomShareLayout.setVisibility(View.VISIBLE);
                        }
                        mMentionDialog.show();
                    }
                });

                break;

        }

        // Window settings are applied after the content is set; they make the dialog
        // fullscreen-flagged, give it a transparent background and size it to a 258 by 136 dp box.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.setLayout(CommonUtil.dpToPixels(258), CommonUtil.dpToPixels(136));
        dialogWindow.setWindowAnimations(R.style.take_photo_dialog_animation);
        dialog.show();

    }

    /**
     * While the emoji panel is open, any key only closes it and the method returns false without
     * calling super. Otherwise Back ends the screen with RESULT_CANCELED, leaving the shared draft
     * as it is, and the key is still passed to the default handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = false;
        if (mBottomEMojiLayout.getVisibility() == View.VISIBLE) {
            mBottomEMojiLayout.setVisibility(View.GONE);
            mBottomShareLayout.setVisibility(View.VISIBLE);
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                setResult(RESULT_CANCELED);
                finish();
            }
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.send_note_location_on_layout:
                hideSoftKeyboardNotAlways(this);
                // The remove dialog appears only when the shared note has a location and the chip
                // shows text; otherwise the picker opens directly, with the editor swapped for its
                // mirror first.
                if (mSendNote.mSendLocation.getDescription().length() > 0 && mOnLocation.getText().toString().length() > 0) {
                    showRemoveDialog(R.id.send_note_location_on_layout);
                } else {
                    mInputEdit.setVisibility(View.INVISIBLE);
                    mInputText.setVisibility(View.VISIBLE);
                    if (mBottomEMojiLayout.getVisibility() != View.GONE) {
                        mBottomEMojiLayout.setVisibility(View.GONE);
                        mBottomShareLayout.setVisibility(View.VISIBLE);
                    }
                    mLocationDialog.show();
                }
                break;
            // The off layout has no value to remove, so it always opens the picker.
            case R.id.send_note_location_off_layout:
                hideSoftKeyboardNotAlways(this);
                mInputEdit.setVisibility(View.INVISIBLE);
                mInputText.setVisibility(View.VISIBLE);
                if (mBottomEMojiLayout.getVisibility() != View.GONE) {
                    mBottomEMojiLayout.setVisibility(View.GONE);
                    mBottomShareLayout.setVisibility(View.VISIBLE);
                }
                mLocationDialog.show();
                break;
            // Same choice as the location chip, based on the combined mention count and the chip
            // text.
            case R.id.send_note_with_layout:
                hideSoftKeyboardNotAlways(this);
                if ((mSendNote.mMentionVellefenUserIds.size() + mSendNote.mMentionSinaUsers.size()) > 0
                        && mWithPeople.getText().toString().length() > 0) {
                    showRemoveDialog(R.id.send_note_with_layout);
                } else {
                    mInputEdit.setVisibility(View.INVISIBLE);
                    mInputText.setVisibility(View.VISIBLE);
                    if (mBottomEMojiLayout.getVisibility() != View.GONE) {
                        mBottomEMojiLayout.setVisibility(View.GONE);
                        mBottomShareLayout.setVisibility(View.VISIBLE);
                    }
                    mMentionDialog.show();
                }
                break;
            // Same choice again, based on the combined tag count and the chip text.
            case R.id.send_note_tag_layout:
                hideSoftKeyboardNotAlways(this);
                if ((mSendNote.mTagIds.size() + mSendNote.mExtendTags.size()) > 0 && mTagName.getText().toString().length() > 0) {
                    showRemoveDialog(R.id.send_note_tag_layout);
                } else {
                    mInputEdit.setVisibility(View.INVISIBLE);
                    mInputText.setVisibility(View.VISIBLE);
                    if (mBottomEMojiLayout.getVisibility() != View.GONE) {
                        mBottomEMojiLayout.setVisibility(View.GONE);
                        mBottomShareLayout.setVisibility(View.VISIBLE);
                    }
                    mTagsDialog.show();
                }
                break;
            // Confirming leaves with RESULT_OK, the same result sending gives, and touches nothing
            // in the shared note, so the draft text and picks are still there on the next launch.
            case R.id.send_note_cancle:
                YesOrNoDialog yesOrNoDialog = new YesOrNoDialog(this,
                        mInflater,
                        getResources().getString(R.string.give_up_edit),
                        getResources().getString(R.string.yes),
                        getResources().getString(R.string.no),
                        false);

                yesOrNoDialog.setYesOrNoListener(new YesOrNoDialog.YesOrNoListener() {

                    @Override
                    public void onYesListener() {

                        setResult(RESULT_OK);
                        finish();

                    }

                    @Override
                    public void onNoListener() {

                    }
                });
                yesOrNoDialog.show();

                break;
            // Tapping the photo finishes without setting a result.
            case R.id.send_note_top_image:
                finish();
                break;
            // Returns to typing: the keyboard is requested for the editor and the share panel
            // replaces the emoji panel.
            case R.id.send_note_emoji_mode_1:
                showSoftKeyboard(this);
                mBottomEMojiLayout.setVisibility(View.GONE);
                mBottomShareLayout.setVisibility(View.VISIBLE);
                break;
            // Slides the underline from the tab 3 spot to the tab 2 spot over 200 ms; with a 720
            // px wide screen the tab 3 spot is 360 px plus 10 dp.
            case R.id.send_note_emoji_mode_2:
                if (!mEmojiMode2.isSelected()) {
                    mEmojiMode2.setSelected(true);
                    mEmojiMode3.setSelected(false);
                    mEmojiMode2.setTextColor(Color.rgb(0, 79, 197));
                    mEmojiMode3.setTextColor(Color.rgb(113, 121, 132));
                    TranslateAnimation transAnimation = new TranslateAnimation(
                            (VellefenPlusApplication.screenWidth / 2 + CommonUtil.dpToPixels(10)), CommonUtil.dpToPixels(80), 0, 0);
                    transAnimation.setDuration(200);
                    transAnimation.setFillAfter(true);
                    mEmojiModeSelected.startAnimation(transAnimation);
                    changeExpressionStatus(EMOJI_SHOW);
                }
                break;
            // Mirror of the tab 2 case, sliding the underline the other way and showing the text
            // phrase pager.
            case R.id.send_note_emoji_mode_3:
                if (!mEmojiMode3.isSelected()) {
                    mEmojiMode2.setSelected(false);
                    mEmojiMode3.setSelected(true);
                    mEmojiMode2.setTextColor(Color.rgb(113, 121, 132));
                    mEmojiMode3.setTextColor(Color.rgb(0, 79, 197));
                    TranslateAnimation transAnimation = new TranslateAnimation(
                            CommonUtil.dpToPixels(80), (VellefenPlusApplication.screenWidth / 2 + CommonUtil.dpToPixels(10)), 0, 0);
                    transAnimation.setDuration(200);
                    transAnimation.setFillAfter(true);
                    mEmojiModeSelected.startAnimation(transAnimation);
                    changeExpressionStatus(TXT_SHOW);
                }
                break;
            // Acts as backspace, deleting a bracketed emoji as one unit.
            case R.id.send_note_emoji_mode_4:
                removeEmoji();
                break;
            // A tap in the editor closes the emoji panel so the share panel is back under the
            // text.
            case R.id.send_note_input_edit:
                if (mBottomEMojiLayout.getVisibility() == View.VISIBLE) {
                    mBottomEMojiLayout.setVisibility(View.GONE);
                    mBottomShareLayout.setVisibility(View.VISIBLE);
                }
                break;
            // Order matters: updateSelectedState persists the share toggles before
            // sendCreateNoteBroadCast finishes the activity, and the button is disabled so further
            // taps while the screen closes do nothing.
            case R.id.send_note_send:
                hideSoftKeyboardNotAlways(this);
                updateSelectedState();
                sendCreateNoteBroadCast();
                mSendButton.setEnabled(false);
                mSendButton.setClickable(false);
                break;
            // Toggles between the emoji panel and the share panel; the share panel becomes
            // INVISIBLE rather than GONE so it keeps its space, and bringToFront lifts the emoji
            // panel over it.
            case R.id.send_note_input_emoji:
                hideSoftKeyboardNotAlways(this);
                if (mBottomEMojiLayout.getVisibility() == View.VISIBLE) {
                    mBottomEMojiLayout.setVisibility(View.GONE);
                    mBottomShareLayout.setVisibility(View.VISIBLE);
                } else {
                    mBottomEMojiLayout.setVisibility(View.VISIBLE);
                    mBottomShareLayout.setVisibility(View.INVISIBLE);
                    mBottomEMojiLayout.bringToFront();
                }

                break;
            // Each row passes its own views, bind info and type code; type 9 passes null because
            // it has no bind info.
            case R.id.send_note_share_sina_container:
                changeShareBg(v, mSinaWeiboIcon, mSinaWeiboText, mSinaWeiboBindInfo, 2);
                break;
            case R.id.send_note_share_facebook_container:
                changeShareBg(v, mFaceBookIcon, mFaceBookText, mFaceBookBindInfo, 7);
                break;
            case R.id.send_note_share_qqzone_container:
                changeShareBg(v, mQQZoneIcon, mQQZoneText, mQzoneBindInfo, 3);
                break;
            case R.id.send_note_share_douban_container:
                changeShareBg(v, mDoubanIcon, mDoubanText, mDoubanBindInfo, 5);
                break;
            case R.id.send_note_share_twitter_container:
                changeShareBg(v, mTwitterIcon, mTwitterText, mTwitterBindInfo, 8);
                break;
            case R.id.send_note_share_weixin_container:
                changeShareBg(v, mWeixinIcon, mWeixinText, null, 9);
                break;
            case R.id.send_note_share_renren_container:
                changeShareBg(v, mRenrenIcon, mRenrenText, mRenrenBindInfo, 6);
                break;
            case R.id.send_note_share_tencent_weibo_container:
                changeShareBg(v, mTencentWeiboIcon, mTencentWeiboText, mTencentWeiboBindInfo, 4);
                break;
        }
    }

    /**
     * Persists the share choice for the next launch: each bound platform's bindTime becomes the
     * string "true" or "false" depending on whether its type is in mShareToMap, and
     * BindInfoManager writes that row back; initShareView reads these on the next visit. Type 9 is
     * saved through setWeixinSelectedParam, and only while checkAppExit finds its package. Unbound
     * platforms are skipped.
     */
    public void updateSelectedState() {
        LogUtil.debugLog(this, "updateSelectedState", "begin size==" + mSendNote.mShareToMap.size());
        if (mSinaWeiboBindInfo != null) {
            if (mSendNote.mShareToMap.containsKey(2)) {
                mSinaWeiboBindInfo.setBindTime("true");
            } else {
                mSinaWeiboBindInfo.setBindTime("false");
            }
            BindInfoManager.getInstance().update(mSinaWeiboBindInfo);
        }
        if (mFaceBookBindInfo != null) {
            if (mSendNote.mShareToMap.containsKey(7)) {
                mFaceBookBindInfo.setBindTime("true");
            } else {
                mFaceBookBindInfo.setBindTime("false");
            }
            BindInfoManager.getInstance().update(mFaceBookBindInfo);
        }
        if (mQzoneBindInfo != null) {
            if (mSendNote.mShareToMap.containsKey(3)) {
                mQzoneBindInfo.setBindTime("true");
            } else {
                mQzoneBindInfo.setBindTime("false");
            }
            BindInfoManager.getInstance().update(mQzoneBindInfo);
        }
        if (mDoubanBindInfo != null) {
            if (mSendNote.mShareToMap.containsKey(5)) {
                mDoubanBindInfo.setBindTime("true");
            } else {
                mDoubanBindInfo.setBindTime("false");
            }
            BindInfoManager.getInstance().update(mDoubanBindInfo);
        }
        if (mTwitterBindInfo != null) {
            if (mSendNote.mShareToMap.containsKey(8)) {
                mTwitterBindInfo.setBindTime("true");
            } else {
                mTwitterBindInfo.setBindTime("false");
            }
            BindInfoManager.getInstance().update(mTwitterBindInfo);
        }

        if (CommonUtil.checkAppExit("com.tencent.mm")) {
            if (mSendNote.mShareToMap.containsKey(9)) {
                CommonUtil.setWeixinSelectedParam(true);
            } else {
                CommonUtil.setWeixinSelectedParam(false);
            }
        }

        if (mRenrenBindInfo != null) {
            if (mSendNote.mShareToMap.containsKey(6)) {
                mRenrenBindInfo.setBindTime("true");
            } else {
                mRenrenBindInfo.setBindTime("false");
            }
            BindInfoManager.getInstance().update(mRenrenBindInfo);
        }

        if (mTencentWeiboBindInfo != null) {
            if (mSendNote.mShareToMap.containsKey(4)) {
                mTencentWeiboBindInfo.setBindTime("true");
            } else {
                mTencentWeiboBindInfo.setBindTime("false");
            }
            BindInfoManager.getInstance().update(mTencentWeiboBindInfo);
        }
    }

    /**
     * Shows one pager with its indicator, hides the other and notifies the shown pager's adapter.
     * Any value other than the two constants changes nothing.
     */
    private void changeExpressionStatus(int which) {

        if (which == EMOJI_SHOW) {
            mEMojiPager.setVisibility(View.VISIBLE);
            mEMojiPointLayout.setVisibility(View.VISIBLE);
            mTxtPager.setVisibility(View.GONE);
            mTxtPointLayout.setVisibility(View.GONE);
            mEMojiAdapter.notifyDataSetChanged();
        }
        if (which == TXT_SHOW) {
            mEMojiPager.setVisibility(View.GONE);
            mEMojiPointLayout.setVisibility(View.GONE);
            mTxtPager.setVisibility(View.VISIBLE);
            mTxtPointLayout.setVisibility(View.VISIBLE);
            mTxtAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Request codes are the share type codes, the same ones changeShareBg passes when it opens
     * WebViewActivity, so 2, 3, 4, 5 and 8 route to the matching row and other codes are ignored.
     * changeBgAfterBind selects the row only for RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                changeBgAfterBind(resultCode, mSinaWeiboContainer, mSinaWeiboIcon, mSinaWeiboText, mSinaWeiboBindInfo, 2);
                break;
            case 3:
                changeBgAfterBind(resultCode, mQQZoneContainer, mQQZoneIcon, mQQZoneText, mQzoneBindInfo, 3);
                break;
            case 4:
                changeBgAfterBind(resultCode, mTencentWeiboContainer, mTencentWeiboIcon, mTencentWeiboText, mTencentWeiboBindInfo, 4);
                break;
            case 5:
                changeBgAfterBind(resultCode, mDoubanContainer, mDoubanIcon, mDoubanText, mDoubanBindInfo, 5);
                break;
            case 8:
                changeBgAfterBind(resultCode, mTwitterContainer, mTwitterIcon, mTwitterText, mTwitterBindInfo, 8);
                break;
        }

    }

    /**
     * Runs after registFacebook is started for type 7 in changeShareBg. On success it shows a
     * toast and, if no type 7 bind info was loaded, takes the one AccountsManager now holds and
     * selects the row on the UI thread; it then replaces the stored type 7 row with the current
     * bind info.
     */
    ResponseWrapper accountFaceBookBindResponse = new HttpResponseWrapper() {

        @Override
        public void onSuccess(String response) {

            CommonUtil.showToast(NewPhotoUploadActivity.this, getResources().getString(R.string.share_setting_bind_success));
            if (mFaceBookBindInfo == null) {
                mFaceBookBindInfo = AccountsManager.getInstance().facebookBindInfo;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        changeBgAfterBind(RESULT_OK, mFaceBookContainer, mFaceBookIcon, mFaceBookText, mFaceBookBindInfo, 7);
                    }
                });

            }
            BindInfoManager.getInstance().deleteCurrentTypeBindInfo(7);
            BindInfoManager.getInstance().insert(mFaceBookBindInfo);
        }

        @Override
        public void onError(String json) {
            LogUtil.errorLog(NewPhotoUploadActivity.this, "onError", "facebook bind failed" + json);
            CommonUtil.showToast(NewPhotoUploadActivity.this, getResources().getString(R.string.share_setting_bind_failed));
        }
    };

    /**
     * Type 6 counterpart of the callback above, started by registRenren; on success it fills
     * mRenrenBindInfo from AccountsManager when that field was null and selects the row on the UI
     * thread.
     */
    ResponseWrapper accountRenRenBindResponse = new HttpResponseWrapper() {

        @Override
        public void onSuccess(String response) {

            CommonUtil.showToast(NewPhotoUploadActivity.this, getResources().getString(R.string.share_setting_bind_success));
            if (mRenrenBindInfo == null) {
                mRenrenBindInfo = AccountsManager.getInstance().renrenBindInfo;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        changeBgAfterBind(RESULT_OK, mRenrenContainer, mRenrenIcon, mRenrenText, mRenrenBindInfo, 6);
                    }
                });
            }
        }

        @Override
        public void onError(String json) {
            CommonUtil.showToast(NewPhotoUploadActivity.this, getResources().getString(R.string.share_setting_bind_failed));
        }
    };

    /**
     * Marks a row as chosen after a binding attempt. While the mention dialog is showing it only
     * asks that dialog to refresh and leaves the row as it is; otherwise, on the UI thread and
     * only for RESULT_OK, it selects the row and puts bindInfo under type in mShareToMap.
     * resultCode is read inside the Runnable, so the parameter must stay effectively final.
     */
    public void changeBgAfterBind(int resultCode, final View shareContainer, final ImageView shareIcon, final TextView shareText, final BindInfo bindInfo, final int type) {
        if (mMentionDialog.isShow()) {
            mMentionDialog.notifyUpdate();
        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (resultCode == RESULT_OK) {
                        shareContainer.setSelected(true);
                        shareIcon.setSelected(true);
                        shareText.setTextColor(Color.rgb(255, 255, 255));
                        mSendNote.mShareToMap.put(type, bindInfo);
                    }
                }
            });
        }
    }

    /**
     * Toggles one share row. Deselecting clears the row and its icon and removes the type from
     * mShareToMap; for type 2 it also empties mMentionSinaUsers so changeWithLayout stops
     * selecting the row again. Selecting a bound row, or type 9 when its app is present, adds it
     * to mShareToMap; an unbound row starts that platform's binding flow instead and stays
     * unselected until changeBgAfterBind hears back.
     */
    private void changeShareBg(View v, ImageView shareIcon, TextView shareText, BindInfo bindInfo, int type) {

        if (v.isSelected()) {
            v.setSelected(false);
            shareIcon.setSelected(false);
            // Text stays white for a bound account and turns grey for an unbound one, except type
            // 2, whose colour is left unchanged here.
            if (bindInfo != null) {
                shareText.setTextColor(Color.rgb(255, 255, 255));
            } else if (type != 2) {
                shareText.setTextColor(Color.rgb(155, 155, 155));
            }
            LogUtil.debugLog(this, "changeShareBg", "bindInfo=" + bindInfo + "--size==" + mSendNote.mShareToMap.size() + "--type==" + type);
            // Type 9 arrives with null bind info, so for it the containsKey test is what allows
            // the removal.
            if (bindInfo != null || mSendNote.mShareToMap.containsKey(type)) {
                mSendNote.mShareToMap.remove(type);
            }
            if (type == 9) {
                mSendNote.mShareToMap.remove(9);
            }
            LogUtil.debugLog(this, "changeShareBg", "--size==" + mSendNote.mShareToMap.size());
            if (type == 2) {
                mSendNote.mMentionSinaUsers.clear();
                changeWithLayout();
            }
        } else {
            if (type == 9) {
                if (CommonUtil.checkAppExit("com.tencent.mm")) {
                    mSendNote.mShareToMap.put(type, bindInfo);
                    shareIcon.setSelected(true);
                    shareText.setTextColor(Color.rgb(255, 255, 255));
                    v.setSelected(true);
                } else {
                    CommonUtil.showToast(this, weinxinUninstallStr);
                }
            } else {
                if (bindInfo != null) {
                    mSendNote.mShareToMap.put(type, bindInfo);
                    shareIcon.setSelected(true);
                    shareText.setTextColor(Color.rgb(255, 255, 255));
                    v.setSelected(true);
                } else {

                    // Binding flows: 3, 4 and 5 open an authorization URL in WebViewActivity with
                    // the type as request code, 6 and 7 register through AccountsManager with the
                    // HTTP callbacks above, 2 calls AccountsManager.ssoLogin, and 8 fetches a
                    // request token first.
                    switch (type) {
                        case 2:
                            AccountsManager.getInstance().ssoLogin(this);
                            break;
                        case 3:

                            String qzoneAuthUrl = HttpVellefenPlusService.getInstance().qzoneAuthorize("token", "YOUR_QZONE_APP_ID", "http://qzs.qq.com/open/mobile/login/proxy.html", "", "", "mobile");
                            WebViewActivity.show(this, qzoneAuthUrl, 3);
                            break;
                        case 4:
                            String tencentWeiboAuthUrl = HttpVellefenPlusService.getInstance().tencentWeiBoAuth("token", "YOUR_TENCENT_WEIBO_APP_KEY", "http://callback.example", "", "", "");
                            WebViewActivity.show(this, tencentWeiboAuthUrl, 4);
                            break;
                        case 5:
                            String doubanAuthUrl = HttpVellefenPlusService.getInstance().doubanAuth();
                            WebViewActivity.show(this, doubanAuthUrl, 5);
                            break;
                        case 6:

                            AccountsManager.getInstance().registRenren(StaticCache.account, this, accountRenRenBindResponse);
                            break;
                        case 7:

                            AccountsManager.getInstance().registFacebook(StaticCache.account, this, accountFaceBookBindResponse);
                            break;
                        case 8:
                            // getOAuthRequestToken does network I/O, so it runs on a new thread
                            // and only the WebViewActivity launch, carrying the token and its
                            // secret, goes back to the UI thread. A TwitterException is only
                            // printed, and the row stays unselected.
                            final Twitter twitter = CommonUtil.getTwitter();
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    RequestToken reqToken;
                                    try {
                                        reqToken = twitter.getOAuthRequestToken();
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                WebViewActivity.show(NewPhotoUploadActivity.this, reqToken.getAuthenticationURL(), 8, reqToken.getToken(), reqToken.getTokenSecret());
                                            }
                                        });

                                    } catch (TwitterException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }).start();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Ends page tracking under the same page name that onResume starts, so each visit is reported
     * as one page session.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("发送照片页");
        MobclickAgent.onPause(this);
    }

    /**
     * Starts the page tracking that onPause ends, using the same page name.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("发送照片页");
        MobclickAgent.onResume(this);
    }
}
