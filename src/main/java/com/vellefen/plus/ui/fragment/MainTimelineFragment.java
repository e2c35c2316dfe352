/*
 * Hosts two tabs, HomeTimeLineFragment under attention and SubscribeFragment under subscribe, plus
 * a button that opens the add-friends screen. Selecting the subscribe tab while its tip shows
 * hides the tip and stores the current time under G_KEY_BOARD_UPDATE_TIME. HomeTimeLineFragment
 * compares board update times against that value, so the tip comes back only for boards updated
 * later.
 */
package com.vellefen.plus.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.preferences.WLPreferences;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.ui.indicatorUI.IndicatorFragment;
import com.vellefen.plus.ui.indicatorUI.TabInfo;

import java.util.List;

public class MainTimelineFragment extends IndicatorFragment {
	public static final int FRAGMENT_ONE   = 0;
	public static final int FRAGMENT_TWO   = 1;
	public static final int FRAGMENT_THREE = 2;

	@InjectView(R.id.friend_add)
	ImageView mAddFriends;


	/**
	 * The order of the entries sets the tab order, matching the FRAGMENT_ONE and FRAGMENT_TWO
	 * indices.
	 */
	@Override protected int supplyTabs(List<TabInfo> tabList){
		tabList.add(new TabInfo(FRAGMENT_ONE, getString(R.string.attention), HomeTimeLineFragment.class));
		tabList.add(new TabInfo(FRAGMENT_TWO, getString(R.string.subscribe), SubscribeFragment.class));
		return 0;
	}

	@Override public int getPageMargin(){
		return Utils.dpToPix(2);
	}

	@Override protected int getMainViewResId(){
		return R.layout.fragment_main_time_line;
	}


	@Override public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.inject(this,view);
	}

	@Override public void onPageSelected(int position){
		super.onPageSelected(position);
		// HomeTimeLineFragment turns this tip on through showBoardTips(1, true) when a newer board
		// update arrives.
		if(position == FRAGMENT_TWO && isTipShowing(position)){
			showBoardTips(FRAGMENT_TWO,false);
			//标记这个board已经看过
			WLPreferences.setLong("G_KEY_BOARD_UPDATE_TIME",System.currentTimeMillis());
		}
	}

	@OnClick(R.id.friend_add)
	public void mAddFriendsClick(){
		MobclickAgent.onEvent(
				getActivity(), "UMEProfileAddFriend");
		ActivityUrlMap.startActivityWithUrl(
				ActivityUrlMap.getAddFriendslUrl(), TransactionUtil.Transaction.PUSH_IN);
	}

}
