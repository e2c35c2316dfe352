/*
 * Profile header that shows one WPUser: cover image, avatar, name, counts, description, age and
 * location line, web address, certification text and a follow button. setUserId creates a
 * ProfileProvider with this view as its consumer; the provider answers through
 * didFinishedLoadingData, which passes the user to setUser, and setUser redraws every widget from
 * mUser. Click handlers open other screens through ActivityUrlMap or send follow and unfollow
 * requests, switching the button at once and restoring it through setUser if the request fails.
 * Fields are bound in onFinishInflate, so the view must be inflated (see newInstance) before
 * setUser or any handler runs.
 */
package com.vellefen.plus.ui.headerView;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.dataProvider.ProfileProvider;
import com.vellefen.plus.dataProvider.UsersProvider;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.StaticCache;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.theme.ThemeStore;
import com.vellefen.plus.ui.widget.CustomDialog;

/**
 * Implements DataConsumer so that ProfileProvider results and failures arrive in
 * didFinishedLoadingData and didLoadDataFail.
 */
public class WPUserHeaderView extends RelativeLayout implements DataConsumer {

    /**
     * Receives the current user whenever setUser gets a non-null user, and also when loading
     * fails; in the failure case the user may still be null.
     */
    public interface CallBackForProfile{
        void callBackForName(WPUser user);
    }
    /**
     * These fields are not private so that the generated injector in the same package can assign
     * them.
     */
    @InjectView(R.id.user_name)
    public TextView mUserName;
    @InjectView(R.id.avatar_image)
    ImageView mAvatarView;
    @InjectView(R.id.layout_header_image)
    ImageView mHeaderImageView;
    @InjectView(R.id.btn_follower)
    TextView mBtnFollower;
    @InjectView(R.id.btn_following)
    TextView mBtnFollowing;
    @InjectView(R.id.btn_like)
    TextView mBtnSubscribe;
    @InjectView(R.id.btn_board)
    TextView mBtnBoard;
    @InjectView(R.id.btn_photo)
    TextView mBtnPhoto;
    @InjectView(R.id.location_desc)
    TextView mLocation;
    @InjectView(R.id.text_url)
    TextView mUrl;
    @OnClick(R.id.text_url)
    public void urlOnClick(){
        Uri uri;
        if(mUrl.getText().toString().startsWith("http")) {
            uri = Uri.parse(mUrl.getText().toString());
        }else{
            uri = Uri.parse("http://"+mUrl.getText().toString());
        }
        getContext().startActivity(new Intent(Intent.ACTION_VIEW,uri));
    }

    @InjectView(R.id.text_desc)
    TextView mTextDesc;
    @InjectView(R.id.follow_action_view)
    LinearLayout mFollowActionView;//关注分组按钮


    @InjectView(R.id.profile_addfriends_btn)
    TextView mAddFriendsBtn;
    @InjectView(R.id.profile_addfriends_btn_layout)
    LinearLayout mmAddFriendsBtnLayout;

    @InjectView(R.id.certification)
    TextView mCertification;

    /**
     * Set in onFinishInflate to 9/16 of the screen width; setUser also reads it to place the name
     * vertically.
     */
    public int mHeaderHeight;
    private ProfileProvider mProvider;
    /**
     * Last cover URL handed to Ion, kept so that changeBgImageWithUrl can skip reloading the same
     * image.
     */
    public String mUserBgUrl = "";
    /**
     * Written only by setUser; the click handlers and didLoadDataFail read it.
     */
    private WPUser mUser;

    @OnClick(R.id.btn_follower)
    public void openFollowers() {
        // The analytics event is sent even when no user has been loaded yet; only the navigation
        // is guarded.
        MobclickAgent.onEvent(getContext(), "UMEProfileFollower");
        if (mUser != null && mUser.getUserId() != null) {
            ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUserListUrl(UsersProvider.USER_TYPE_FOLLOWER, mUser.getUserId()), TransactionUtil.Transaction.PUSH_IN);
        }
    }

    @OnClick(R.id.btn_following)
    public void openFollowing() {
        MobclickAgent.onEvent(getContext(), "UMEProfileFollowing");
        if (mUser != null && mUser.getUserId() != null) {
            ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUserListUrl(UsersProvider.USER_TYPE_FOLLOWING, mUser.getUserId()), TransactionUtil.Transaction.PUSH_IN);
        }
    }

    @OnClick(R.id.btn_like)
    public void openLike() {
        if (mUser != null && mUser.getUserId() != null) {
            // On the signed-in user's own profile, the subscription list is opened for a result so
            // that a callback can follow; other profiles open it plainly.
            if (mUser.getUserId().equals(AccountStore.getCurUid(getContext()))) {
                //说明查看自己的订阅列表,需要点击回调
                ActivityUrlMap.startActivityForResultWithUrl(ActivityUrlMap.getUserSubscribes(mUser.getUserId()), 10018, null, TransactionUtil.Transaction.PUSH_IN);
            } else {
                ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUserSubscribes(mUser.getUserId()), TransactionUtil.Transaction.PUSH_IN);
            }
        }
    }

    CallBackForProfile mCallBackForProfile;

    public void setmCallBackForProfile(CallBackForProfile mCallBackForProfile) {
        this.mCallBackForProfile = mCallBackForProfile;
    }

    @OnClick(R.id.profile_msg_btn_layout)
    public void messageClick() {
        // Opens a chat between the signed-in uid and the shown user, so setUser must have stored a
        // user before this runs.
        ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getChatTimeLine(AccountStore.getCurUid(getContext()), mUser.getUserId(), mUser.getName(), true),
                TransactionUtil.Transaction.PUSH_IN);
    }

    public WPUserHeaderView(Context context) {
        super(context);
    }

    public WPUserHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WPUserHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @OnClick(R.id.profile_addfriends_btn_layout)
    public void addFriendsClick() {

            if (!mUser.isFollowing()) {
                if(mUser.isBlocked()){
                    Toast.makeText(getContext(),getResources().getString(R.string.be_blocked), Toast.LENGTH_SHORT).show();
                }else {
                    // The response callback is empty; only a failure changes state, in
                    // onErrorResponse below.
                    VellefenPlusApi.followUser(AccountStore.getCurUid(getContext()), mUser.getUserId(), "follow", 0, new RequestListener<String>() {
                        @Override
                        public void onResponse(String response) {

                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Failure reverts the flag, then setUser redraws the whole header from
                            // mUser, including the button.
                            mUser.setFollowing(false);
                            setUser(mUser);
                        }
                    });

                    // The button switches before the request answers. A failed request redraws the
                    // header as not following.
                    mUser.setFollowing(true);
                    // This styling repeats the isFollowing branch in setUser; the two must be
                    // changed together or the button will look different after a redraw.
                    mmAddFriendsBtnLayout.setBackgroundDrawable(ThemeStore.getInstance().getDrawableByAttrId(R.attr.bg_btn_followed_sel));
                    mmAddFriendsBtnLayout.setPadding(0, 0, 0, 0);
                    mAddFriendsBtn.setTextColor(getResources().getColor(R.color.white));
                    // isFollowed selects the mutual-follow label and icon instead of the plain
                    // followed ones.
                    if (mUser.isFollowed()) {
                        mAddFriendsBtn.setText(getResources().getString(R.string.followed_each));
                        mAddFriendsBtn.setCompoundDrawablesWithIntrinsicBounds(ThemeStore.getInstance().getDrawableByAttrId(R.attr.wp_profile_button_icon_each), null, null, null);

                    } else {
                        mAddFriendsBtn.setText(getResources().getString(R.string.followed));
                        mAddFriendsBtn.setCompoundDrawablesWithIntrinsicBounds(ThemeStore.getInstance().getDrawableByAttrId(R.attr.icon_ok), null, null, null);
                    }

                }
            } else {
                // The negative button unfollows and the positive one only closes the dialog.
                new CustomDialog.Builder(getContext())
                        .setMessage(getResources().getString(R.string.not_followed_user))
                        .setNegativeButton(getResources().getString(R.string.cancel_followed), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mUser.setFollowing(false);
                                // The button is redrawn as "follow" before the unfollow request is
                                // sent, with the same styling as setUser's not-following branch.
                                mmAddFriendsBtnLayout.setBackgroundDrawable(ThemeStore.getInstance().getDrawableByAttrId(R.attr.bg_btn_follow_sel));
                                mmAddFriendsBtnLayout.setPadding(0, 0, 0, 0);
                                mAddFriendsBtn.setText(getResources().getString(R.string.follow));
                                mAddFriendsBtn.setTextColor(getResources().getColor(R.color.white));
                                mAddFriendsBtn.setCompoundDrawablesWithIntrinsicBounds(ThemeStore.getInstance().getDrawableByAttrId(R.attr.icon_add), null, null, null);

                                VellefenPlusApi.followUser(AccountStore.getCurUid(getContext()), mUser.getUserId(), "unfollow", 0, new RequestListener<String>() {
                                    @Override
                                    public void onResponse(String response) {

                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A failed unfollow marks the user as followed again and
                                        // redraws through setUser.
                                        mUser.setFollowing(true);
                                        setUser(mUser);
                                    }
                                });
                            }
                        })
                        .setPositiveButton(getResources().getString(R.string.continue_followed), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create().show();
            }
        }

    public static WPUserHeaderView newInstance(Context context) {
        // Inflates with no parent; the cast only succeeds if the layout's root element is this
        // class.
        return (WPUserHeaderView) View.inflate(context, R.layout.header_profile, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding has to come first: the lines below read mHeaderImageView and mAvatarView, which
        // are null until inject runs.
        ButterKnife.inject(this);
        final int avatarOffset;
        // In the layout editor the fixed numbers are used instead of screen measurement.
        if (isInEditMode()) {
            //使用假数据 不做适配
            mHeaderHeight = 400;
            avatarOffset = 68;
        } else {
            //测量 宽高
            mHeaderHeight = (int) (WApplication.requestScreenWidth() * 9 / 16f);
            avatarOffset = Utils.dpToPix(34);
        }

        // The cover spans the full width at the computed height.
        mHeaderImageView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));

        LayoutParams avatarLayout = (LayoutParams) mAvatarView.getLayoutParams();
        // A negative top margin moves the avatar up by avatarOffset pixels (34dp on a device).
        avatarLayout.setMargins(0, 0 - avatarOffset, 0, 0);
        mAvatarView.setLayoutParams(avatarLayout);
    }

    public int getHeaderHeight() {
        return mHeaderHeight;
    }

    /**
     * Only stores the value; nothing is laid out again until setUser reads it on its next call.
     */
    public void setHeaderHeight(int mHeaderHeight) {
        this.mHeaderHeight = mHeaderHeight;
    }

    public void setUserId(String from, String userId, String userName) {
        // The view registers itself as the provider's consumer. The signed-in user's own id starts
        // from the cache; any other id, or a null one, loads fresh data.
        mProvider = new ProfileProvider(this, from, userId, userName, getContext());
        if (userId != null && userId.equals(AccountStore.getInstance().getCurUserId(getContext()))) {
            mProvider.loadCache();
        } else {
            mProvider.loadNew();
        }
    }

    public void setOnBgImageOnclick(OnClickListener listener) {
        // A null listener is ignored, so an earlier listener stays in place.
        if (listener != null)
            mHeaderImageView.setOnClickListener(listener);
    }

    public void setOnAvatarOnclick(OnClickListener listener) {
        if (listener != null)
            mAvatarView.setOnClickListener(listener);
    }

    //修改背景图片单独提出一个方法
    public void changeBgImageWithUrl(String url) {
        // Loads when nothing is stored yet or the URL differs; the same URL again does nothing.
        // E.g. stored "" then "a" loads, "a" again is skipped, then "b" loads. The profile_cover
        // drawable shows while loading and on error.
        if (mUserBgUrl == null || mUserBgUrl.equals("")) {
            mUserBgUrl = url;
            Ion.with(mHeaderImageView)
                    .placeholder(R.drawable.profile_cover)
                    .error(R.drawable.profile_cover)
                    .load(url);
        } else if (!mUserBgUrl.equals(url)) {
            mUserBgUrl = url;
            Ion.with(mHeaderImageView)
                    .placeholder(R.drawable.profile_cover)
                    .error(R.drawable.profile_cover)
                    .load(url);
        }
    }

    public void setBoardNumber(int number) {
        // Zero shows the bare label; any other value, negative included, shows "label N".
        if (number == 0) {
            mBtnBoard.setText(getResources().getString(R.string.board));
        } else
            mBtnBoard.setText(getResources().getString(R.string.board) + " " + number);
    }

    /**
     * 加个头部是否在刷新的状态获取
     */
    public boolean headerIsLoading() {
        // Returns false when setUserId was never called and so no provider exists.
        return mProvider != null ? mProvider.isLoading : false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void setUser(final WPUser user) {
        this.mUser = user;
        if (mUser == null)
            return;
        changeBgImageWithUrl(mUser.getBackgroundUrl());
        //此处需要回调一下去修改titleview
        if (mCallBackForProfile != null) {
            mCallBackForProfile.callBackForName(mUser);
        }
        String subscribs;
        String followings;
        String followers;
        // Counts of zero or less are shown as "0".
        if (user.getFollowersCount() > 0) {
            followers = user.getFollowersCount() + "";
        } else {
            followers = "0";
        }
        if (user.getFollowingCount() > 0) {
            followings = user.getFollowingCount() + "";
        } else {
            followings = "0";
        }
        if (user.getSubscribedCount() > 0) {
            subscribs = user.getSubscribedCount() + "";
        } else {
            subscribs = "0";
        }
        // Each count becomes an anchor whose href is the count itself, e.g. 12 becomes "<a
        // href=\"12\">12</a> " followed by the label; htmlFormat then gives the number its theme
        // colour.
        subscribs = "<a href=\"" + subscribs + "\">" + subscribs + "</a> " + getResources().getString(R.string.subscribe);
        followings = "<a href=\"" + followings + "\">" + followings + "</a> " + getResources().getString(R.string.following);
        followers = "<a href=\"" + followers + "\">" + followers + "</a> " + getResources().getString(R.string.follower);
        mBtnFollower.setText(htmlFormat(followers));
        mBtnFollowing.setText(htmlFormat(followings));
        mBtnSubscribe.setText(htmlFormat(subscribs));

        if (user.getDescription() != null && !user.getDescription().equals("")) {
            mTextDesc.setVisibility(View.VISIBLE);
            String str = user.getDescription().toString().trim();
            str = Utils.removeBlackLines(str);
            mTextDesc.setText(str);
        } else {
            mTextDesc.setVisibility(View.GONE);
        }

        //设置用户姓名
        mUserName.setText(user.getName());
        // The existing layout params are changed in place; adding the same centring rule on every
        // call has the same effect.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mUserName.getLayoutParams();

        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Places the name at half the header height less 24dp, e.g. a header of 607 gives 303,
        // minus 72 if Utils.dpToPix(24) returns 72, so a top margin of 231.
        lp.setMargins(0, mHeaderHeight / 2 - Utils.dpToPix(24), 0, 0);
        mUserName.setLayoutParams(lp);
        //下方可点击的文字个数修改
        if (user.getNoteCount() == 0) {
            mBtnPhoto.setText(getResources().getString(R.string.photo));
        } else
            mBtnPhoto.setText(getResources().getString(R.string.photo) + " " + user.getNoteCount());

        if (user.getBoards_c() == 0) {
            mBtnBoard.setText(getResources().getString(R.string.board));
        } else {
            mBtnBoard.setText(getResources().getString(R.string.board) + " " + user.getBoards_c());
        }

            /* 加载用户头像 */
        if (user != null && user.getAvatar() != null && !user.getAvatar().equals("")) {
            Ion.with(mAvatarView)
                    .placeholder(StaticCache.mAvatarLarge)
                    .error(StaticCache.mAvatarLarge)
                    .transform(StaticCache.mRoundCornerTransformation)
                    .smartSize(true)
                    .load(user.adapterNoteUrl(WPNote.AVATAR));
        }

        /*如果被查看用户是本人，不显示关注按钮 */

        String _currentUserId = AccountStore.getCurUid(getContext());
        // The follow and message actions are hidden on the signed-in user's own profile.
        if (_currentUserId != null && _currentUserId.equals(user.getUserId())) {
            mFollowActionView.setVisibility(View.GONE);
        } else {
            mFollowActionView.setVisibility(View.VISIBLE);
        }
        if (mUser.isFollowing()) {
            mmAddFriendsBtnLayout.setBackgroundDrawable(ThemeStore.getInstance().getDrawableByAttrId(R.attr.bg_btn_followed_sel));
            mmAddFriendsBtnLayout.setPadding(0, 0, 0, 0);
            mAddFriendsBtn.setTextColor(getResources().getColor(R.color.white));
            if (mUser.isFollowed()) {
                mAddFriendsBtn.setText(getResources().getString(R.string.followed_each));
                mAddFriendsBtn.setCompoundDrawablesWithIntrinsicBounds(ThemeStore.getInstance().getDrawableByAttrId(R.attr.wp_profile_button_icon_each), null, null, null);
            } else {
                mAddFriendsBtn.setText(getResources().getString(R.string.followed));
                mAddFriendsBtn.setCompoundDrawablesWithIntrinsicBounds(ThemeStore.getInstance().getDrawableByAttrId(R.attr.icon_ok), null, null, null);
            }
        } else {
            mAddFriendsBtn.setTextColor(getResources().getColor(R.color.white));
            mmAddFriendsBtnLayout.setBackgroundDrawable(ThemeStore.getInstance().getDrawableByAttrId(R.attr.bg_btn_follow_sel));
            mmAddFriendsBtnLayout.setPadding(0, 0, 0, 0);
            mAddFriendsBtn.setText(getResources().getString(R.string.follow));
            mAddFriendsBtn.setCompoundDrawablesWithIntrinsicBounds(ThemeStore.getInstance().getDrawableByAttrId(R.attr.icon_add), null, null, null);
        }
        // The location row is always visible: the parsed creation time with a suffix, plus the
        // location after a comma when one is set.
        String time = Utils.parseMoment(mUser.getCreatedAt());
        if (mUser.getLocation()!= null && !mUser.getLocation().equals("")) {
            mLocation.setText(time+"天, "+mUser.getLocation());
            mLocation.setVisibility(VISIBLE);
        } else {
            mLocation.setText(time+"天");
            mLocation.setVisibility(VISIBLE);
        }
        // Shown only for a non-empty address; urlOnClick reads this text.
        if (mUser.getWeb() != null && !mUser.getWeb().equals("")) {
            mUrl.setText(mUser.getWeb());
            mUrl.setVisibility(VISIBLE);
        } else {
            mUrl.setVisibility(View.GONE);
        }
        if (mUser.getReason() != null && !mUser.getReason().equals("")) {
            // Certification label text is followed directly by the reason, with no separator
            // added.
            mCertification.setText(getResources().getString(R.string.certification_user) + mUser.getReason());
            mCertification.setVisibility(VISIBLE);
        } else {
            mCertification.setVisibility(View.GONE);
        }
        // Only a flag of 3 shows the icon at the right of the name; any other value clears the
        // drawables.
        if (mUser.getVipFlag() == 3) {
            mUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wp_profile_icon_vip, 0);
        } else {
            mUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    public ImageView getHeaderImageView() {
        return mHeaderImageView;
    }

    /**
     * 格式化html
     */
    private Spanned htmlFormat(String content) {
        Spanned spanned = Html.fromHtml(content);
        if (spanned instanceof SpannableStringBuilder) {
            URLSpan[] urls = spanned.getSpans(0, spanned.length(), URLSpan.class);
            for (URLSpan url : urls) {
                ColorSpan colorSpan = new ColorSpan(url.getURL());
                ((Spannable) spanned).setSpan(colorSpan, spanned.getSpanStart(url),
                        spanned.getSpanEnd(url),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ((SpannableStringBuilder) spanned).removeSpan(url);
            }
        }
        return spanned;
    }


    @Override
    public void didFinishedLoadingData(DataProvider provider, Object results, LoadingType loadingType) {
        if (results != null) {
            setUser((WPUser) results);
        }
    }

    @Override
    public void didLoadDataFail(DataProvider provider, String message, LoadingType loadingType) {
        // The callback still receives mUser so that the title can be updated, even though it may
        // be null when nothing has loaded.
        UIManager.getInstance().showNoticeToast(message, 0);
        if (mCallBackForProfile != null) {
            mCallBackForProfile.callBackForName(mUser);
        }
    }

    /* 销毁引用 */
    public void destroyView() {
        // Detaches this view from the provider so that later results no longer call setUser; call
        // this when the header is discarded.
        if (mProvider != null) {
            mProvider.clearConsumer();
        }
    }


    /**
     * The url argument is not kept. The span draws its text in the theme's colour with the default
     * typeface and no underline, and its onClick is empty.
     */
    private class ColorSpan extends ClickableSpan {

        public ColorSpan(String url) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ThemeStore.getInstance().getColorByAttrId(R.attr.color_font_8));
            ds.setTypeface(Typeface.DEFAULT);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View view) {
        }
    }
}
