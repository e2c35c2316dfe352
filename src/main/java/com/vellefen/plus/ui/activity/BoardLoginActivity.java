/*
 * Entry screen before login: it shows a hot-boards list that scrolls itself slowly back and forth,
 * plus a start button. HotBoardsProvider loads the boards, and this activity, as the DataConsumer,
 * fills the adapter and starts a Timer that nudges the list every 30 ms on the UI thread. Touching
 * or dragging the list stops the timer, and going idle restarts it. The start button opens a login
 * dialog; a successful result routes new users to user recommendations and others to MainActivity,
 * follows a fixed account, and finishes.
 */
package com.vellefen.plus.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.BaseActivity;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.dataProvider.HotBoardsProvider;
import com.vellefen.plus.model.Account;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.adapter.HotBoardAdapter;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.widget.WPListView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BoardLoginActivity extends BaseActivity implements DataConsumer, WPListView.FooterStateListener {

    @InjectView(R.id.list_view)
    public WPListView mListView;

    private HotBoardsProvider mHotProvider;
    private HotBoardAdapter mAdapter;
    @InjectView(R.id.start)
    public TextView mTextView;


    @OnClick(R.id.start)
    public void startLogin() {
        // The button is hidden while the login dialog is up, and onResume shows it again when this
        // screen returns.
        mTextView.setVisibility(View.INVISIBLE);
        ActivityUrlMap.startActivityForResultWithUrl(ActivityUrlMap.getLoginDialog(), 10017, null, TransactionUtil.Transaction.PRESENT_UP);
        // Records an analytics event for the tap.
        MobclickAgent.onEvent(this, "UMFTapBegin");
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board_login);
        ButterKnife.inject(this);
        initView();
        initListener();
        // Listeners are attached before loadNew, so scroll and touch handling is already in place
        // when data arrives.
        initData();

    }

    /**
     * Timer is non-null exactly while auto-scrolling runs, so it doubles as the running flag.
     */
    private Timer scrollTimer = null;
    /**
     * Direction of the nudge: moveScrollView scrolls by -subX, so 1 moves one pixel toward the top
     * and -1 one pixel toward the bottom.
     */
    float subX = 1;
    private TimerTask scrollerSchedule;

    public void startAutoScrolling() {
        // Repeated calls while the timer exists do nothing, so the idle scroll callback and data
        // load cannot stack timers.
        if (scrollTimer == null) {
            scrollTimer = new Timer();
            final Runnable Timer_Tick = new Runnable() {
                public void run() {
                    moveScrollView();
                }
            };

            if (scrollerSchedule != null) {
                scrollerSchedule.cancel();
                scrollerSchedule = null;
            }

            scrollerSchedule = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so the scroll is posted to the UI
                    // thread, where list views must be changed.
                    runOnUiThread(Timer_Tick);
                }
            };
            // First run after 30 ms, then every 30 ms, which is about 33 one-pixel steps a second.
            scrollTimer.schedule(scrollerSchedule, 30, 30);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void moveScrollView() {
        // The check is strictly greater than KITKAT, so on KITKAT and below the timer still fires
        // but the list does not move.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mListView.scrollListBy(-(int) subX);
        }
    }

    public void stopAutoScrolling() {
        if (scrollTimer != null) {
            // Cancelling the Timer also drops its scheduled task, and nulling it lets
            // startAutoScrolling build a new one.
            scrollTimer.cancel();
            scrollTimer = null;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10017 && resultCode == Activity.RESULT_OK) {
            Account account = AccountStore.getInstance().getCurrentAccount(me);
            // With no stored account the screen stays open and nothing else happens.
            if (account != null) {
                if (account.getUser().isNewUser()) {
                    ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getRecommendUserActivity(), TransactionUtil.Transaction.PUSH_IN);
                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
                // The follow request is fire-and-forget: both callbacks are empty, and this screen
                // finishes at once.
                followVellefenPai(account);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTextView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // The Timer thread keeps running until cancelled, so it is stopped before the activity
        // goes away.
        stopAutoScrolling();
        super.onDestroy();
    }

    @Override
    public void initView() {
        mTextView.setPadding(0, 0, 0, 0);
        mListView.setDisableFooterLoading();

        ImageView emptyView = (ImageView) findViewById(R.id.empty_bg);
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
        rl.width = WApplication.requestScreenWidth();
        // Multiplying then dividing by 640 keeps the height equal to the width, so a
        // 1080-pixel-wide screen gives a 1080-by-1080 background.
        rl.height = rl.width * 640 / 640;
        emptyView.setLayoutParams(rl);
        mListView.setEmptyView(emptyView);
    }

    @Override
    public void initData() {
        super.initData();
        if (mHotProvider == null)
            mHotProvider = new HotBoardsProvider(this);
        if (mAdapter == null)
            mAdapter = new HotBoardAdapter(this);

        mListView.setAdapter(mAdapter);
        mHotProvider.loadNew();
    }

    @Override
    public void initListener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Auto-scroll resumes only when the list is idle; flings and drags stop it.
                    startAutoScrolling();
                } else {
                    stopAutoScrolling();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // At the top, subX becomes -1 so the list heads down; once the last item is
                // visible it becomes 1 and heads back up. In between it keeps its last direction.
                if (firstVisibleItem == 0) {
                    subX = -1;
                } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    subX = 1;
                }
            }
        });

        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                stopAutoScrolling();
                // Returning false leaves the touch to the list, so manual scrolling still works
                // after the timer stops.
                return false;
            }
        });
    }

    @Override
    public void initResourceAndColor() {

    }

    @Override
    public void didFinishedLoadingData(DataProvider provider, Object objects, LoadingType type) {

        // The provider's result is cast to a raw List, so it must deliver a List or this throws
        // ClassCastException.
        mAdapter.setItems(((List) (objects)));
        mAdapter.notifyDataSetChanged();

        startAutoScrolling();
    }

    @Override
    public void didLoadDataFail(DataProvider provider, String failMsg, LoadingType type) {
        UIManager.getInstance().showNoticeToast(failMsg, Toast.LENGTH_LONG);
        // The failure text is shown twice: as a long toast and in the list footer.
        mListView.setNoticeFooter(failMsg, "", null, "", null);
    }

    @Override
    public WPNoticeFootView getEmptyContentFooter() {
        return null;
    }

    @Override
    public void footViewVisible() {
    }

    private void followVellefenPai(Account account) {
        VellefenPlusApi.followUser(account.getUserId(), "368009670335701030", "follow", 0, new RequestListener<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(String response) {

            }
        });
    }
}
