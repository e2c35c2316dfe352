package com.vellefen.plus.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.vellefen.plus.R;
import com.vellefen.plus.base.BasePlusActivity;
import com.vellefen.plus.model.NotifyMessageInfo;
import com.vellefen.plus.system.NotifyManager;
import com.vellefen.plus.ui.fragment.BaseFragment;
import com.vellefen.plus.ui.fragment.MainTimelineFragment;
import com.vellefen.plus.ui.fragment.ProfileFragment;
import com.vellefen.plus.ui.fragment.discover.DiscoveryFragment;
import com.vellefen.plus.ui.fragment.msg.MsgFragment;

import java.util.ArrayList;

/**
 * The main screen of a signed-in user: four tabs along the bottom, the home timeline, discover,
 * messages and my profile. Tapping the tab shown again refreshes it.
 */
public class MainActivity extends BasePlusActivity implements View.OnClickListener {

    public static final int TAB_HOME = 0;
    public static final int TAB_DISCOVER = 1;
    public static final int TAB_MSG = 2;
    public static final int TAB_PROFILE = 3;

    private static final int[] TAB_BUTTONS = {R.id.main_tab_home, R.id.main_tab_discover, R.id.main_tab_msg, R.id.main_tab_profile};

    final BaseFragment[] mTabs = new BaseFragment[4];
    private int mCurrentTab = -1;

    /**
     * The unread counts last pulled, which the message tab shows.
     */
    private ArrayList<NotifyMessageInfo> mMsgInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int id : TAB_BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
        mTabs[TAB_HOME] = new MainTimelineFragment();
        mTabs[TAB_DISCOVER] = new DiscoveryFragment();
        mTabs[TAB_MSG] = new MsgFragment();
        mTabs[TAB_PROFILE] = new ProfileFragment();
        showTab(TAB_HOME);
        NotifyManager.getInstance().setMainActivity(this);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_BUTTONS.length; i++) {
            if (TAB_BUTTONS[i] == v.getId()) {
                if (i == mCurrentTab) {
                    mTabs[i].tabToRefresh();
                } else {
                    showTab(i);
                }
            }
        }
    }

    /**
     * Each tab's fragment is added the first time it shows, and hidden, not removed, when another
     * shows, so it keeps its place.
     */
    public void showTab(int tab) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (mCurrentTab >= 0) {
            transaction.hide(mTabs[mCurrentTab]);
            findViewById(TAB_BUTTONS[mCurrentTab]).setSelected(false);
        }
        if (mTabs[tab].isAdded()) {
            transaction.show(mTabs[tab]);
        } else {
            transaction.add(R.id.main_container, mTabs[tab]);
        }
        transaction.commit();
        findViewById(TAB_BUTTONS[tab]).setSelected(true);
        mCurrentTab = tab;
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    /**
     * The counts pulled before the message tab first showed are taken from NotifyManager.
     */
    public ArrayList<NotifyMessageInfo> getMsgInfoList() {
        if (mMsgInfoList == null && NotifyManager.getInstance().mNotifies != null) {
            mMsgInfoList = new ArrayList<NotifyMessageInfo>(NotifyManager.getInstance().mNotifies);
        }
        return mMsgInfoList;
    }

    /**
     * Keeps the unread counts, shows the badge of the message tab and hands them to its fragment.
     */
    public void setMsgInfoList(ArrayList<NotifyMessageInfo> msgInfoList) {
        mMsgInfoList = msgInfoList;
        int total = 0;
        for (NotifyMessageInfo info : msgInfoList) {
            total += info.total;
        }
        findViewById(R.id.main_tab_msg_tip).setVisibility(total > 0 ? View.VISIBLE : View.GONE);
        if (mTabs[TAB_MSG].isAdded()) {
            mTabs[TAB_MSG].updateNewMsgTip(msgInfoList);
        }
    }

    /**
     * Opens the discover tab on its hot notes, its first page.
     */
    public void goTotHotNotes() {
        getIntent().putExtra("specified_tab_l1", 0);
        showTab(TAB_DISCOVER);
    }
}
