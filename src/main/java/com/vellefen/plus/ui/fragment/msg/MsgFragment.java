/*
 * Hosts three tabs (friend feed, messages and direct messages) in an indicator pager and keeps
 * their unread tips current. On resume it takes the notification list held by MainActivity and
 * passes it to updateNewMsgTip. That method sums totals into per-tab tips and keeps the
 * direct-message unread map for getDMUnreadInfoList. Activity results go only to the current tab's
 * fragment, and each page selection sends an analytics event.
 */
package com.vellefen.plus.ui.fragment.msg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.model.NotifyMessageInfo;
import com.vellefen.plus.system.NotifyManager;
import com.vellefen.plus.ui.activity.MainActivity;
import com.vellefen.plus.ui.indicatorUI.IndicatorFragment;
import com.vellefen.plus.ui.indicatorUI.TabInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MsgFragment extends IndicatorFragment {
    public final static int FRAGMENT_ONE = 0;
    public final static int FRAGMENT_TWO = 1;
    public final static int FRAGMENT_THREE = 2;

    private HashMap<String, NotifyMessageInfo.NotifyInfo> mDMUnreadInfoMap;

    @Override
    protected int supplyTabs(List<TabInfo> tabList) {
        // The three ids double as the page positions in onPageSelected and match the indexes
        // passed to updateChildTips.
        tabList.add(new TabInfo(FRAGMENT_ONE, getString(R.string.Feed), FriendFeedFragment.class));
        tabList.add(new TabInfo(FRAGMENT_TWO, getString(R.string.Msg), ProfileMsgFragment.class));
        tabList.add(new TabInfo(FRAGMENT_THREE, getString(R.string.DM), ProfileDmFragment.class));
        return 1;
    }

    @Override
    public int getPageMargin() {
        return Utils.dpToPix(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The update is posted to the indicator's queue and runs later, when the fragment may
        // already be detached, hence the null check on getActivity().
        mIndicator.post(new Runnable() {
            @Override
            public void run() {
                FragmentActivity fragmentActivity = getActivity();
                if (fragmentActivity != null) {
                    // The host is assumed to be MainActivity; any other activity makes this cast
                    // throw.
                    MainActivity mainActivity = (MainActivity) fragmentActivity;
                    ArrayList<NotifyMessageInfo> notifyMessageInfoArrayList = mainActivity.getMsgInfoList();
                    if (notifyMessageInfoArrayList != null) {
                        updateNewMsgTip(notifyMessageInfoArrayList);
                    }
                }
            }
        });
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        NotifyManager.getInstance().setIndicator(mIndicator);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the visible tab receives the result; neither the other tabs nor
        // super.onActivityResult are called.
        TabInfo tabInfo = getFragmentById(mCurrentTab);
        if (tabInfo != null) {
            Fragment fragment = tabInfo.fragment;
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void updateNewMsgTip(ArrayList<NotifyMessageInfo> notifyMessageInfoArrayList) {
        int orderTotal = 0, DMTotal = 0;
        for (NotifyMessageInfo notifyMessageInfo : notifyMessageInfoArrayList) {
            // An entry with category 9 sets the third tab's total and map, and a later such entry
            // overwrites them instead of adding. For example, totals of 3 (category 2), 0
            // (category 5) and 4 (category 9) give orderTotal 3 and DMTotal 4, so tips show on
            // tabs 1 and 2.
            if (notifyMessageInfo.category == 9) {
                DMTotal = notifyMessageInfo.total;
                mDMUnreadInfoMap = notifyMessageInfo.notifyInfoList;
                setNewMsgStatus(FRAGMENT_THREE);
            } else {
                orderTotal += notifyMessageInfo.total;
            }
        }

        // Tab 0's tip is always cleared here; only tabs 1 and 2 depend on the counts.
        mIndicator.updateChildTips(0, false);
        mIndicator.updateChildTips(1, orderTotal > 0);
        mIndicator.updateChildTips(2, DMTotal > 0);
    }

    public interface NewMsgNofity {
        void setNewMsgStatus(boolean hasNew);
    }

    private void setNewMsgStatus(int tab) {
        TabInfo tabInfo = getFragmentById(tab);
        if (tabInfo != null) {
            // Assumes the tab's fragment implements NewMsgNofity; a fragment that does not makes
            // this cast throw.
            NewMsgNofity newMsgNofity = (NewMsgNofity) tabInfo.fragment;
            if (newMsgNofity != null) {
                newMsgNofity.setNewMsgStatus(true);
            }
        }
    }

    public HashMap<String, NotifyMessageInfo.NotifyInfo> getDMUnreadInfoList() {
        // Null until an entry with category 9 has passed through updateNewMsgTip.
        return mDMUnreadInfoMap;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        switch (position) {
            case FRAGMENT_ONE:
                MobclickAgent.onEvent(getActivity(), "UMEMeFriendTap");
                break;
            case FRAGMENT_TWO:
                MobclickAgent.onEvent(getActivity(), "UMEMessageMyTap");
                break;
            case FRAGMENT_THREE:
                MobclickAgent.onEvent(getActivity(), "UMEMessageDirTap");
                break;
        }

    }
}
