/*
 * Lists users tied to a user or note: followers, following, likers or a black list, chosen by a
 * numeric type. onCreate injects views, loads the empty-state icon from the theme, and reads
 * user_id, note_id and user_type from the Intent's data URI. It then builds UsersProvider with
 * those values and the signed-in uid, and finally sets the title and adapter. The activity itself
 * serves as the refresh listener, footer listener and data consumer, so pull-to-refresh, footer
 * visibility and provider results all come back to its own methods.
 */
package com.vellefen.plus.ui.activity;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.key.Constant;
import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.base.SwipePlusActivity;
import com.vellefen.plus.dataProvider.UsersProvider;
import com.vellefen.plus.manager.ThirdShareManager;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.theme.ThemeStore;
import com.vellefen.plus.ui.adapter.UsersAdapter;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.widget.WPListView;

import java.util.List;

public class UsersActivity extends SwipePlusActivity implements DataConsumer, SwipeRefreshLayout.OnRefreshListener, WPListView.FooterStateListener {


    @InjectView(R.id.list_view)
    WPListView mListView;
    @InjectView(R.id.swip)
    SwipeRefreshLayout mSwipLayout;
    @InjectView(R.id.title_name)
    TextView mTitleName;
    @InjectView(R.id.back)
    ImageView mBack;

    /**
     * The adapter is created in initView with a mode that depends on mType.
     */
    UsersAdapter mUserAdapter;
    /**
     * Icon taken from the current theme and shown in the empty footer only on the signed-in user's
     * own lists.
     */
    private Drawable emptyIcon;

    /**
     * Default ids are kept only when the Intent has no data URI; initData replaces them otherwise.
     */
    private String mNoteId = "346190188990566400";
    private String mUserId = "1769576672166353696";
    // 1 = followers, 2 = following, 3 = likes, other = black list
    private int mType = 2;

    private UsersProvider mProvider;

    @OnClick(R.id.back)
    public void backOnClick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users);
        ButterKnife.inject(this);
        // The icon is loaded before any footer can be built, because getEmptyContentFooter reads
        // it.
        emptyIcon = ThemeStore.getInstance().getDrawableByAttrId(R.attr.wp_empty_icon_add);
        initData();
        // The provider is built after initData so that it gets the parsed type and ids, and before
        // initView, whose refresh and footer callbacks use it.
        mProvider = new UsersProvider(this, mType, mUserId, AccountStore.getCurUid(this), mNoteId);
        initView();
    }

    @Override
    public void initData() {
        if (getIntent() != null && getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            // When a URI is present, each parameter overwrites its default, and a parameter
            // missing from the URI becomes null.
            mUserId = uri.getQueryParameter("user_id");
            mNoteId = uri.getQueryParameter("note_id");
            String typeStr = uri.getQueryParameter("user_type");
            // user_type must be present and numeric. trim on a missing value throws
            // NullPointerException, and a non-numeric value throws NumberFormatException; for
            // example " 3 " parses to 3.
            mType = Integer.parseInt(typeStr.trim());
        }
    }

    @Override
    public void initView() {
        // Followers and following create the adapter as PROFILEUSER. Likes and every other type
        // create it as LIKEUSERS.
        if (mType == UsersProvider.USER_TYPE_FOLLOWING) {
            mTitleName.setText(getResources().getString(R.string.following));
            mUserAdapter = new UsersAdapter(this, UsersAdapter.PROFILEUSER);

        } else if (mType == UsersProvider.USER_TYPE_FOLLOWER) {
            mTitleName.setText(getResources().getString(R.string.follower));
            mUserAdapter = new UsersAdapter(this, UsersAdapter.PROFILEUSER);

        } else if (mType == UsersProvider.USER_TYPE_LIKERS) {
            mTitleName.setText(getResources().getString(R.string.like));
            mUserAdapter = new UsersAdapter(this, UsersAdapter.LIKEUSERS);

        } else {
            mTitleName.setText(getResources().getString(R.string.black_list));
            mUserAdapter = new UsersAdapter(this, UsersAdapter.LIKEUSERS);

        }
        mListView.setBackgroundDrawable(null);
        // The footer listener is assigned to the list's field directly, so getEmptyContentFooter
        // and footViewVisible are called on this activity.
        mListView.mFooterListener = this;
        mListView.setAdapter(mUserAdapter);
        // Pull-to-refresh calls this activity's onRefresh and onLoadMore.
        mSwipLayout.setOnRefreshListener(this);
        mSwipLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light);
        initListener();
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initResourceAndColor() {

    }

    @Override
    public void didFinishedLoadingData(DataProvider provider, Object objects, LoadingType type) {
        // The adapter's users are replaced by the delivered list, and the footer is then chosen
        // from its size.
        mUserAdapter.setmUsers((List) objects);
        mUserAdapter.notifyDataSetChanged();
        mSwipLayout.setRefreshing(false);
        mListView.changeFooterView(((List) objects).size());
    }

    @Override
    public void didLoadDataFail(DataProvider provider, String failMsg, LoadingType type) {
        mSwipLayout.setRefreshing(false);
        UIManager.getInstance().showNoticeToast(failMsg, Toast.LENGTH_SHORT);
        // The failure message goes both to a toast and to the list footer, and the spinner is
        // stopped so the user can pull to retry.
        mListView.setNoticeFooter(failMsg, "", null, "", null);
    }


    @Override
    public void onRefresh() {
        // Every pull asks for new data; unlike the subscriptions screen, there is no cache-first
        // step.
        mProvider.loadNew();
    }

    @Override
    public void onLoadMore() {
        mProvider.loadMore();
    }

    @Override
    public WPNoticeFootView getEmptyContentFooter() {
        WPNoticeFootView wpNoticeFootView = WPNoticeFootView.newInstance(this);
        // The icon and action buttons appear only when the listed user is the signed-in account; a
        // null mUserId counts as someone else's list.
        if (mUserId != null && mUserId.equals(AccountStore.getCurUid(this))) {
            wpNoticeFootView.setIcon(emptyIcon);
            // An empty follower list offers to invite friends by sharing a link to Weixin. Only
            // share errors produce feedback, as a toast; success does nothing.
            if (mType == UsersProvider.USER_TYPE_FOLLOWER) {
                wpNoticeFootView.setMsgLine2Text(
                        WApplication.getContext().getString(R.string.friend_attention_you)
                );
                wpNoticeFootView.setActionBtnText(
                        WApplication.getContext().getString(R.string.invent_weixin_friend),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ThirdShareManager.getInstance().setShareResultListener(new ThirdShareManager.ShareResultListener() {
                                    @Override
                                    public void onSuccess(int type, String typeStr, String success) {

                                    }

                                    @Override
                                    public void onError(int type, String typeStr, String errorMsg) {
                                        UIManager.getInstance().showNoticeToast(errorMsg, Toast.LENGTH_SHORT);
                                    }
                                });
                                ThirdShareManager.getInstance().share2Weixin("weicoplus", "", Constant.WEICOPLUS_URL);
                            }
                        }
                );
            } else if (mType == UsersProvider.USER_TYPE_FOLLOWING) {
                wpNoticeFootView.setMsgLine1Text(
                        WApplication.getContext().getString(R.string.no_friends)
                );
                wpNoticeFootView.setMsgLine2Text(
                        WApplication.getContext().getString(R.string.find_more_friend)
                );
                wpNoticeFootView.setActionBtnText(
                        WApplication.getContext().getString(R.string.now_add_friend),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityUrlMap.startActivityWithUrl(
                                        ActivityUrlMap.getAddFriendslUrl(),
                                        TransactionUtil.Transaction.PUSH_IN
                                );
                            }
                        }
                );
            } else {
                // Likers and any other type get no icon and a plain no-data message.
                wpNoticeFootView.setIcon(null);
                wpNoticeFootView.setMsgLine2Text(
                        WApplication.getContext().getString(R.string.no_data_return)
                );
            }

        } else {
            // On another user's list the icon is always cleared. Followers and following show a
            // "Ta" message with the first line and button cleared, while other types keep the
            // footer's remaining defaults.
            wpNoticeFootView.setIcon(null);
            if (mType == UsersProvider.USER_TYPE_FOLLOWER) {
                wpNoticeFootView.setMsgLine1Text(null);
                wpNoticeFootView.setMsgLine2Text(
                        "Ta" + WApplication.getContext().getString(R.string.no_attention_by_anyone)
                );
                wpNoticeFootView.setActionBtnText(null, null);
            } else if (mType == UsersProvider.USER_TYPE_FOLLOWING){
                wpNoticeFootView.setMsgLine1Text(null);
                wpNoticeFootView.setMsgLine2Text(
                        "Ta" + WApplication.getContext().getString(R.string.no_attention)
                );
                wpNoticeFootView.setActionBtnText(null, null);
            }
        }
        return wpNoticeFootView;
    }

    @Override
    public void footViewVisible() {
        // A visible footer loads the next page, the same as onLoadMore.
        mProvider.loadMore();
    }

    @Override
    public void onDestroy() {
        // The null check covers an onCreate that failed before the provider was built, for example
        // when user_type cannot be parsed.
        if (mProvider!= null) {
            mProvider.clearConsumer();
        }
        super.onDestroy();
    }

    @Override
    public void onViewAppearedFirstTime() {
        super.onViewAppearedFirstTime();
        // The first appearance starts a refresh, which reaches onRefresh and calls loadNew.
        mSwipLayout.startRefreshing(true);
    }


}
