/*
 * Lets the user write the text for an edited photo, choose a board, a location and friends to
 * mention, toggle sharing targets, and then queue the draft for posting. onCreate fills the screen
 * from the draft that PlusPosts reports as being edited, shows its processed image as the
 * background and watches global layout to measure the soft keyboard, whose height sizes the
 * emotion panel. Pickers started for a result return JSON in the "result" extra, and
 * onActivityResult parses it into the board, the location or friend mentions. The board and the
 * uploaded location id are written into mDraft as they change, while the text, mentions and EXIF
 * data are copied only in sendNote, which hands the draft to PlusPosts.addDraft. onDestroy asks
 * the draft to delete its filtered bitmap.
 */
package com.vellefen.plus.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.wpvolley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.BaseActivity;
import com.vellefen.core.provider.UIRequestListener;
import com.vellefen.core.utils.JsonUtil;
import com.vellefen.core.utils.KeyBoardUtil;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.lightroom.core.WLPhotoMetadata;
import com.vellefen.lightroom.core.util.StringUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.emotion.view.ExpressionView;
import com.vellefen.plus.model.Account;
import com.vellefen.plus.model.ExifContent;
import com.vellefen.plus.model.UserSearchVo;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.model.WPLocation;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.model.jsonModel.UploadLocationResponse;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.network.postDraft.NoteDraft;
import com.vellefen.plus.network.postDraft.PlusPosts;
import com.vellefen.plus.preferences.WLPreferences;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.theme.ThemeStore;
import com.vellefen.plus.ui.widget.CustomDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 编写图片的描述
 */

public class SendNoteComposeActivity extends BaseActivity {

    /**
     * Global preference key; it defaults to true so the board tip appears, and showTips writes
     * false so the tip is shown at most once.
     */
    private static  final String BOARD_JOIN_FLAG = "Board_Join_Flag";
    /**
     * Request codes that onActivityResult uses to tell apart the results of the pickers opened
     * from this screen.
     */
    private static final int REQUEST_FOUR_SQUARE = 10010;
    private static final int REQUEST_SEARCH_FRIEND = 10011;
    private static final int REQUEST_SEARCH_BOARD = 10012;
    private static final int REQUEST_SINA_AUTH = 10013;
    /**
     * Last positive keyboard height seen, kept while the keyboard is hidden so the emotion panel
     * can stay the size of the keyboard.
     */
    private int cStoreKeyBoardHeight;
    /**
     * Current gap between the root view's height and the bottom of the visible frame; hideKeyBoard
     * and onBackPressed treat any non-zero value as the keyboard being open.
     */
    private int cKeyBoardHeight;
    /**
     * Height left for content above the keyboard, from the top of the visible frame down to the
     * keyboard's edge.
     */
    private int mVisibleHeight ;

    @InjectView(R.id.send_note_title_bg)
    ImageView mBackground;

    @InjectView(R.id.send_note_input)
    EditText mInput;

    @InjectView(R.id.send_note_action)
    LinearLayout mAction;
    @InjectView(R.id.send_note_emotion_btn)
    ImageView mEmotionBtn;
    @InjectView(R.id.send_note_location_btn)
    LinearLayout mLocationBtn;
    @InjectView(R.id.send_note_location_icon)
    ImageView mLocationIcon;
    @InjectView(R.id.send_note_location)
    TextView mLocation;

    @InjectView(R.id.send_note_tag_btn)
    ImageView mTagBtn;
    @InjectView(R.id.send_note_friend_btn)
    ImageView mFriendBtn;

    @InjectView(R.id.send_note_send)
    TextView mSend;

    @InjectView(R.id.send_note_container)
    RelativeLayout mContainer;

    @InjectView(R.id.send_note_emotion_container)
    RelativeLayout mEmotionContainer;
    @InjectView(R.id.send_note_emotion)
    ExpressionView mEmotion;
    @InjectView(R.id.send_note_share_sina)
    ImageView mShareSina;
    @InjectView(R.id.send_note_share_weixin)
    ImageView mShareWeixin;
    @InjectView(R.id.send_note_share_qzone)
    ImageView mShareQzone;
    @InjectView(R.id.send_note_board)
    TextView mTxBoard;
    @InjectView(R.id.send_note_board_join)
    TextView mBoardJoinBtn;
    @InjectView(R.id.send_note_board_layout)
    LinearLayout mBoardLayout;
    @InjectView(R.id.send_note_tips_layout)
    LinearLayout mTipsLayout;

    @InjectView(R.id.title_back)
    ImageView mBack;
    @InjectView(R.id.send_note_title_container)
    RelativeLayout mHeaderLayout;

    private String mImagePath;
    private PopupWindow mTipPopWindow;
    private WPNote mNote;
    private WPBoard mBoard;
    private String mFourSquareId;
    /**
     * Mentioned users collected across picker results; putAll replaces an entry whose key was
     * already picked, so the same key is never mentioned twice, and sendNote sends the key set as
     * the mention ids.
     */
    private Map<String,UserSearchVo> friends = new HashMap<String,UserSearchVo>();
    /**
     * Draft being composed; it is shared with PlusPosts, so setters on it change the object that
     * is later queued.
     */
    private NoteDraft mDraft; //草稿箱
    /**
     * Location label colours: gray while no location is chosen, and blue once one is picked.
     */
    private int grayTextColor = ThemeStore.getInstance().getColorByAttrId(R.attr.color_font_2);
    private int blueTextColor = ThemeStore.getInstance().getColorByAttrId(R.attr.color_font_3);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen hides the status bar, so the visible frame's top is the window's top when
        // the keyboard height is measured.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_send_note_compose);
        // Injection must come before initData, because initData already writes to mInput,
        // mBoardLayout, mTxBoard and mSend.
        ButterKnife.inject(this);
        initData();
        initListener();
        initView();

        //处理图片
        Bitmap bg = BitmapFactory.decodeFile(mImagePath);
        mBackground.setImageBitmap(bg);

        // 监听键盘显示消失
        mContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // 当键盘弹出时此值会变小
                mContainer.getWindowVisibleDisplayFrame(r);
                int screenHeight = mContainer.getRootView().getHeight();
                // Example: with a root height of 1920 and a visible bottom of 1100, the keyboard
                // is 820 px tall; with no keyboard r.bottom equals 1920 and the difference is 0.
                int heightDifference = screenHeight - r.bottom;
                // Reacting only when the difference changes keeps repeated layout passes from
                // resizing the panel and writing preferences again.
                if (cKeyBoardHeight != heightDifference) {
                    cKeyBoardHeight = heightDifference;
                    // A zero difference (keyboard closed) only updates cKeyBoardHeight, so the
                    // stored height and the panel size stay as they were.
                    if (cKeyBoardHeight > 0) {
                        cStoreKeyBoardHeight = cKeyBoardHeight;
                        mVisibleHeight = screenHeight - cStoreKeyBoardHeight - r.top ;
                        adjustViewOnKeyBoardShow();
                        WLPreferences.setInt("G_keyboard_height", heightDifference);
                    }
                }
            }
        });

        // Expressions chosen in the panel are written into mInput.
        mEmotion.setEditText(mInput);
        mEmotion.show();

        if(mDraft != null){
            // Paired with deleteFilteredBitmap in onDestroy, which runs under the same null check
            // on mDraft.
            mDraft.startFilterBitmap();
        }

        MobclickAgent.onEvent(this,"UMFPhotoCompose");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from a picker, so the keyboard reopens on mInput
        // after 500 ms.
        mInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyBoardUtil.showSoftKeyboard(SendNoteComposeActivity.this,mInput);
            }
        },500);
    }

    /**
     * Gives the emotion panel the keyboard's height, so switching from the keyboard to the panel
     * keeps the input in the same place.
     */
    private void adjustViewOnKeyBoardShow() {
        if(cStoreKeyBoardHeight > 0){
            if(mEmotionContainer.getLayoutParams().height != cStoreKeyBoardHeight){
                mEmotionContainer.getLayoutParams().height = cStoreKeyBoardHeight;
                // Changing the LayoutParams height in place does not re-measure the view, so
                // requestLayout is needed for the new height to show.
                mEmotionContainer.requestLayout();
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Without an editing draft there is nothing to compose, so the activity stack is cleared
        // and the rest of the setup is skipped.
        mDraft = PlusPosts.getInstance().getEditingDraft();
        if(mDraft == null){
            UIManager.getInstance().clearActivity();
            return;
        }
        if(mDraft.getmNote() != null){
            mNote = mDraft.getmNote();
        }else{
            mNote = new WPNote();
        }
        if(!StringUtil.isEmpty(mNote.getDescription())){
            mInput.setText(mNote.getDescription());
            // Puts the cursor at the end of the restored description, so further typing continues
            // the text.
            mInput.setSelection(mNote.getDescription().length());
        }
        mImagePath = mDraft.getFilterDocument().getProcessedScreenSizeImagePath();
        LogUtil.d(mImagePath);
        LogUtil.d(" - " + new File(mImagePath).exists());

        // A stored false suppresses the tip; a board with category id 1 suppresses it as well
        // below.
        boolean showTips = WLPreferences.getInstance().mGlobal.getBoolValue(BOARD_JOIN_FLAG,true);
        if(mDraft.getBoard() != null){
            mBoard = mDraft.getBoard();
            // For category id 1 the board row is shown but disabled, so clickOnBoard cannot run,
            // the join button stays hidden and the name uses a fixed font colour.
            if(mDraft.getBoard().getCategoryId() == 1){
                mBoardLayout.setEnabled(false);
                mBoardJoinBtn.setVisibility(View.INVISIBLE);
                mBoardLayout.setVisibility(View.VISIBLE);
                mTxBoard.setTextColor(getResources().getColor(R.color.font_color_6));

                showTips = false;
            }else{
                mBoardJoinBtn.setVisibility(View.INVISIBLE);
                mBoardLayout.setVisibility(View.VISIBLE);
            }
            mTxBoard.setText(mDraft.getBoard().getBoardName());
        }
        if(showTips){
            // The delay gives the screen time to lay out, because showTips reads the join button's
            // height and top, and both are 0 before the first layout pass.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTips();
                }
            },666);
        }
        // Send gets its enabled state and active colour only 1200 ms after setup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSend.setEnabled(true);
                mSend.setTextColor(getResources().getColor(R.color.font_color_4_untheme));
            }
        },1200);

        mSend.setBackgroundDrawable(getResources().getDrawable(R.drawable.listpress_press_selector));
        mBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.listpress_press_selector));
    }

    @OnClick(R.id.send_note_location_btn)
    public void selectLocation(){
        // The current foursquare id is passed to the picker, and its answer comes back under
        // REQUEST_FOUR_SQUARE.
        ActivityUrlMap.startActivityForResultWithUrl(
                ActivityUrlMap.getSearchLocation(mFourSquareId)
                ,REQUEST_FOUR_SQUARE, null, TransactionUtil.Transaction.PRESENT_UP);
    }

    @OnClick(R.id.send_note_tag_btn)
    public void addTopicTag(){
        // Inserts "##" at the cursor and puts the cursor between the two marks: with "hi" and the
        // cursor at 2 the text becomes "hi##" and the cursor goes to 3.
        int foucsPosition = Selection.getSelectionStart(mInput.getText());
        mInput.getText().insert( foucsPosition, "##");
        mInput.setSelection(foucsPosition+1);
        KeyBoardUtil.showSoftKeyboard(this,mInput);
    }

    @OnClick(R.id.send_note_friend_btn)
    public void selectFriend(){
        // The friend picker always starts from an empty preset, and whatever it returns is merged
        // into friends rather than replacing it.
        String friendJson = "";
        ActivityUrlMap.startActivityForResultWithUrl(
                ActivityUrlMap.getSearchFriend(friendJson)
                , REQUEST_SEARCH_FRIEND, null, TransactionUtil.Transaction.PRESENT_UP);
    }


    @OnClick(R.id.send_note_board_join)
    public void selectBoard(){
        // Any tip still on screen is removed before the picker opens, because otherwise its
        // fill-after animation would keep it drawn.
        if(mTipsLayout.getVisibility() == View.VISIBLE){
            mTipsLayout.clearAnimation();
            mTipsLayout.setVisibility(View.GONE);
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("from_note_compose",true);
        ActivityUrlMap.startActivityForResultWithUrl(
                ActivityUrlMap.getUserBoardsUrl()
                , REQUEST_SEARCH_BOARD, bundle, TransactionUtil.Transaction.PRESENT_UP);
    }

    @OnClick(R.id.send_note_board_layout)
    public void clickOnBoard(){
        // Positive opens the board picker again; negative clears the board in both the screen and
        // the draft and brings back the join button.
        new CustomDialog.Builder(me)
                .setMessage(R.string.rebind_unbind)
                .setPositiveButton(R.string.rebind_board, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("from_note_compose",true);
                        ActivityUrlMap.startActivityForResultWithUrl(
                                ActivityUrlMap.getUserBoardsUrl()
                                , REQUEST_SEARCH_BOARD, bundle, TransactionUtil.Transaction.PRESENT_UP);
                    }
                })
                .setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTxBoard.setText("");
                        mBoard = null;
                        mDraft.setBoard(mBoard);
                        mBoardJoinBtn.setVisibility(View.VISIBLE);
                        mBoardLayout.setVisibility(View.INVISIBLE);
                    }
                }).create().show();
    }

    @OnClick(R.id.send_note_emotion_btn)
    public void hideKeyBoard(){
        // Acts as a toggle: closes the keyboard while it is measured as open (which shows the
        // emotion panel under it), and otherwise opens it.
        if(cKeyBoardHeight != 0)    KeyBoardUtil.hideSoftKeyboardNotAlways(this,mInput.getWindowToken());
        else KeyBoardUtil.showSoftKeyboard(this,mInput);
    }

    @OnClick(R.id.send_note_share_sina)
    public void enableShare2Sina(){
        Account account = AccountStore.getInstance().getCurrentAccount(this);
        // Three outcomes: bound with a valid session toggles the share, an expired session shows a
        // toast and starts authorization, and an account that is not bound gets the bind dialog.
        if(account.getUserSettings().isBindSina()){
            if (!SinaAuthManagerActivity.isSessionValid()){
                UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.sina_auth_overtime), Toast.LENGTH_SHORT);
                startActivityForResult(new Intent(this,SinaAuthManagerActivity.class), REQUEST_SINA_AUTH);
            }else{
                // The button's selected state is the share flag itself, and it is mirrored into
                // the draft on every toggle.
                boolean select = !mShareSina.isSelected();
                mShareSina.setSelected(select);
                mDraft.setShare2Sina(select);
            }
        }else{
            makeSureBind();
        }
    }

    @OnClick(R.id.send_note_tips_layout)
    public void clickOnTips(){
        LogUtil.d("click tips 1" + (mTipsLayout.getVisibility() == View.GONE));
        mTipsLayout.clearAnimation();
        mTipsLayout.setVisibility(View.GONE);
        LogUtil.d("click tips 2" + (mTipsLayout.getVisibility() == View.GONE));
    }

    @OnClick(R.id.send_note_share_weixin)
    public void enableShare2Weixin(){
        Account account = AccountStore.getInstance().getCurrentAccount(this);
        if(account.getUserSettings().isBindWeixin()){
            boolean select = !mShareWeixin.isSelected();
            mShareWeixin.setSelected(select);
            mDraft.setShare2Weixin(select);
        }else{
            // Unlike the other two targets, an unbound Weixin account gets a toast instead of the
            // bind dialog.
            UIManager.getInstance().showNoticeToast(getString(R.string.weixin_bind_fail),Toast.LENGTH_SHORT);
        }
    }

    @OnClick(R.id.send_note_share_qzone)
    public void enableShare2Qzone(){
        Account account = AccountStore.getInstance().getCurrentAccount(this);
        if(account.getUserSettings().isBindQzone()){
            boolean select = !mShareQzone.isSelected();
            mShareQzone.setSelected(select);
            mDraft.setShare2Qzone(select);
        }else{
            makeSureBind();
        }
    }

    /**
     * Confirmation dialog; cancel does nothing, and OK opens the account binding screen.
     */
    private void makeSureBind() {
        new CustomDialog.Builder(this)
                .setMessage(getString(R.string.bind_confirm))
                .setNegativeButton(R.string.alert_dialog_cancel,null)
                .setPositiveButton(R.string.alert_dialog_ok,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUserBind(), TransactionUtil.Transaction.PUSH_IN);
                    }
                })
                .create().show();
    }

    @OnClick(R.id.title_back)
    public void titleBack() {
        onBackPressed();
    }

    @OnClick(R.id.send_note_send)
    public void sendNote(){
        LogUtil.d("准备发送note的信息");

        MobclickAgent.onEvent(this,"UMFPhotoTapSend");

        //记录 描述描述
        String content = Utils.removeBlackLines(mInput.getText().toString());
        mNote.setDescription(content);
        //记录 @朋友
        mDraft.setMetionUserIds(friends.keySet());

        //记录 描述
        mDraft.setWPNote(mNote);

        //记录 Exif
        WLPhotoMetadata metaData = mDraft.getFilterDocument().getContent().getMetadata();
        ExifContent exifContent = new ExifContent();

        // Camera fields are copied only when the photo has metadata, but the filter type is always
        // set, so the EXIF string always carries it.
        if(metaData != null){
            exifContent.setExposureTime(metaData.getExposureTime());
            exifContent.setIso(metaData.getISO());
            exifContent.setfNumber(metaData.getFNumber());
            exifContent.setMake(metaData.getCameraManufacturer());
            exifContent.setModel(metaData.getCameraModel());
        }

        exifContent.setFilterType(mDraft.getFilterDocument().getFilterType());
        String exif = exifContent.resolveExif();
        LogUtil.d("滤镜信息 " + exif);
        mDraft.setExif(exif);

        LogUtil.d("sendNoteEmoji" + mInput.getText());

        // The screen is closed before the draft is queued, and the exit animation is applied last.
        UIManager.getInstance().clearActivity();

        PlusPosts.getInstance().addDraft(mDraft);

        overridePendingTransition(R.anim.present_back_appear,R.anim.present_down);
    }

    @Override
    public void onBackPressed() {
        // Closes the keyboard first when it is measured as open, then finishes with a slide-out
        // animation.
        if(cKeyBoardHeight != 0)    KeyBoardUtil.hideSoftKeyboardNotAlways(this,mInput.getWindowToken());
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.left_in,R.anim.right_out);
    }

    @Override
    public void initView() {
        int width = WApplication.requestScreenWidth();
        // The header keeps a 360:140 ratio to the screen width: a width of 1080 gives a height of
        // 420.
        int height = width * 140 / 360;
        mHeaderLayout.getLayoutParams().height = height;
    }

    @Override
    public void initListener() {
        mEmotion.setExpressionItemClickListener(new ExpressionView.ExpressionItemClickListener() {
            @Override
            public void onExpressionItemClick(String expressionName, ExpressionView.EmotionType emotionType) {
            }

            @Override
            public void onDeleteExpression() {
            }

            @Override
            public void onHideExpressionLayout() {
                // Closing the expression layout hands input back to the keyboard.
                KeyBoardUtil.showSoftKeyboard(me,mInput);
            }
        });
    }

    @Override
    public void initResourceAndColor() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker returns early, so the code below can read data for the three handled
        // request codes without checking it for null.
        if(resultCode == RESULT_CANCELED){
            LogUtil.d("用户取消操作");
            return;
        }

        switch(requestCode){
            case REQUEST_SEARCH_BOARD:
                String boardJson = data.getStringExtra("result");
                mBoardJoinBtn.setVisibility(View.INVISIBLE);
                mBoardLayout.setVisibility(View.VISIBLE);
                mBoard = JsonUtil.getInstance().fromJson(boardJson,WPBoard.class);
                mTxBoard.setText(mBoard.getBoardName());
                mDraft.setBoard(mBoard);
                break;
            case REQUEST_FOUR_SQUARE:
                String locationJson = data.getStringExtra("result");

                // An empty result means the user chose no location, so any previous location is
                // cleared.
                if(StringUtil.isEmpty(locationJson)){
                    removeLocation();
                    return;
                }

                WPLocation wpLocation = JsonUtil.getInstance().fromJson(locationJson,WPLocation.class);
                mFourSquareId = wpLocation.getFourSquareId();

                mLocationIcon.setSelected(true);
                mLocation.setText(generateLocationText(wpLocation));
                mLocation.setTextColor(blueTextColor);
                // The location id reaches the draft only when this upload answers; until then the
                // label shows the place but the draft holds the earlier id.
                uploadLocation(wpLocation.getLat(),wpLocation.getLon(),wpLocation.getName(),wpLocation.getDescription(),wpLocation.getCity(),wpLocation.getCountry());
                break;
            case REQUEST_SEARCH_FRIEND:
                String friendJson = data.getStringExtra("result");
                Map<String,UserSearchVo>pickedFriends = JsonUtil.getInstance().fromJson(friendJson, new TypeToken<Map<String,UserSearchVo>>(){}.getType());
                friends.putAll(pickedFriends);
                LogUtil.d("@人:" + friends);

                // Example: picking users named A and B appends " @A @B " at the cursor; users with
                // an empty name are skipped.
                StringBuffer description = new StringBuffer();
                if(pickedFriends.size() > 0 ) {
                    description.append(" ");
                    for(UserSearchVo friend:pickedFriends.values()){
                        if(!StringUtil.isEmpty(friend.getName())){
                            description.append("@").append(friend.getName()).append(" ");
                        }
                    }
                }
                addString(description.toString());
                break;

        }
    }



    public void showTips(){
        // The flag is cleared before anything else, so a tip that fails to show will still not be
        // offered again.
        WLPreferences.getInstance().mGlobal.setBoolValue(BOARD_JOIN_FLAG,false);

        LogUtil.d("a "+(mBoardJoinBtn.getHeight()) + " b " + mBoardJoinBtn.getTop() + " c " + mHeaderLayout.getHeight() + " d " + mBoardJoinBtn.getBottom());

        // The tip is placed below the join button, counting the title bar: a height of 40, a top
        // of 100 and a title height of 48 give a margin of 188.
        int marginTop = (int) (mBoardJoinBtn.getHeight() + mBoardJoinBtn.getTop() + getResources().getDimension(R.dimen.activity_title_height));
        mTipsLayout.setVisibility(View.VISIBLE);
        ((RelativeLayout.LayoutParams)mTipsLayout.getLayoutParams()).setMargins(0, marginTop, 0, 0);
        Animation animation = AnimationUtils.loadAnimation(this,R.anim.translate_tips_up);
        // Fill-after keeps the tip at its end position until the posted runnable clears the
        // animation and hides it.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding is posted so that it runs after the animation callback returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mTipsLayout.clearAnimation();
                        mTipsLayout.setVisibility(View.GONE);
                    }
                });

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mTipsLayout.startAnimation(animation);

    }

    private String generateLocationText(WPLocation wpLocation) {
        StringBuffer result = new StringBuffer();
        // Names longer than 14 characters are cut to 14 followed by "...": a 20-character name
        // becomes 17 characters.
        result.append(wpLocation.getName().length() > 14?wpLocation.getName().substring(0,14)+"...":wpLocation.getName());
        return result.toString();
    }

    private void uploadLocation(double lat, double lon, String name, String description, String city, String country) {
        VellefenPlusApi.uploadLocation(lat, lon, name, description
                , city, country, 0, new UIRequestListener<UploadLocationResponse>() {
                    @Override
                    public void UIResponse(UploadLocationResponse response) {
                        LogUtil.d(response.toJson());
                        String locationId = response.locationId;
                        if(!StringUtil.isEmpty(locationId)){
                            mDraft.setLocationId(locationId);
                        }
                    }

                    @Override
                    public void UIErrorResponse(VolleyError error) {
                        LogUtil.e(error);
                        UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.upload_location_fail), Toast.LENGTH_SHORT);
                        removeLocation();
                    }
                });

    }

    /**
     * Resets the label, colour and icon to the unchosen state and clears both the draft's location
     * id and the id that is passed to the picker.
     */
    private void removeLocation() {
        mLocationIcon.setSelected(false);
        mLocation.setText(WApplication.getContext().getString(R.string.choose_location));
        mLocation.setTextColor(grayTextColor);
        mDraft.setLocationId(null);
        mFourSquareId = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mDraft != null) {
            mDraft.deleteFilteredBitmap();
        }
    }

    /**
     * Inserts at the cursor when it lies inside the text; with no cursor, or with the cursor at
     * the end, the sequence is appended. For "abc", a cursor at 1 inserts after "a", and a cursor
     * at 3 appends.
     */
    public void addString(String sequence){
        int index = mInput.getSelectionStart();

        if( index < 0 || index >= mInput.getText().length()){
            // No cursor inside the text: append at the end.
            mInput.append(sequence);
        } else {
            // Insert at the cursor position.
            mInput.getEditableText().insert(index, sequence);
        }
    }
}
