/*
 * Lets the current user choose who can trigger push notifications for likes, comments and follows,
 * and saves each choice at once. onCreate loads the user's Setting through SettingManager.
 * onCreateView binds the rows and display-only checkboxes, and updataView turns the three stored
 * integers into groups where one box is checked. onClick writes a new integer for the tapped row,
 * redraws every group through updataView, and saves the Setting with update. When no Setting is
 * stored, the boxes keep their layout defaults and clicks do nothing.
 */
package com.vellefen.plus.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.SettingManager;
import com.vellefen.plus.model.Setting;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.SecondActivity;

public class SettingPushFragment extends BaseFragment implements View.OnClickListener {
	private RelativeLayout mLikeCloseBtn;
	private RelativeLayout mLikeFriendsBtn;
	private RelativeLayout mLikeAllBtn;
	private RelativeLayout mCommentCloseBtn;
	private RelativeLayout mCommentFriendsBtn;
	private RelativeLayout mCommentAllBtn;
	private RelativeLayout mFollowCloseBtn;
	private RelativeLayout mFollowAllBtn;
	private CheckBox mLikeCloseBox;
	private CheckBox mLikeFriendsBox;
	private CheckBox mLikeAllBox;
	private CheckBox mCommentCloseBox;
	private CheckBox mCommentFriendsBox;
	private CheckBox mCommentAllBox;
	private CheckBox mFollowCloseBox;
	private CheckBox mFollowAllBox;
	/**
	 * Null when no Setting is stored for the current user. It is loaded in onCreate, which runs
	 * before onCreateView, so updataView sees it at the first draw.
	 */
	private Setting mSetting;

	public static void show(final BaseFragmentActivity baseFragmentActivity, final Bundle src) {
		baseFragmentActivity.addFragment(new SettingPushFragment(), src);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSettingInformation();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		mInflater = inflater;
		View mRootView = mInflater.inflate(R.layout.setting_push_fragment, null);

		mLikeCloseBtn = (RelativeLayout) mRootView.findViewById(R.id.setting_push_fragment_receive_like_close);
		mLikeCloseBtn.setOnClickListener(this);
		mLikeFriendsBtn = (RelativeLayout) mRootView.findViewById(R.id.setting_push_fragment_receive_like_friends);
		mLikeFriendsBtn.setOnClickListener(this);
		mLikeAllBtn = (RelativeLayout) mRootView.findViewById(R.id.setting_push_fragment_receive_like_all);
		mLikeAllBtn.setOnClickListener(this);
		mLikeCloseBox = (CheckBox) mRootView.findViewById(R.id.setting_push_fragment_receive_like_close_box);
		// Boxes are neither clickable nor enabled, so taps reach only the rows and every checked
		// state comes from updataView.
		mLikeCloseBox.setClickable(false);
		mLikeCloseBox.setEnabled(false);
		mLikeFriendsBox = (CheckBox) mRootView.findViewById(R.id.setting_push_fragment_receive_like_friends_box);
		mLikeFriendsBox.setClickable(false);
		mLikeFriendsBox.setEnabled(false);
		mLikeAllBox = (CheckBox) mRootView.findViewById(R.id.setting_push_fragment_receive_like_all_box);
		mLikeAllBox.setClickable(false);
		mLikeAllBox.setEnabled(false);

		mCommentCloseBtn = (RelativeLayout) mRootView.findViewById(R.id.setting_push_fragment_receive_comment_close);
		mCommentCloseBtn.setOnClickListener(this);
		mCommentFriendsBtn = (RelativeLayout) mRootView.findViewById(R.id.setting_push_fragment_receive_comment_friends);
		mCommentFriendsBtn.setOnClickListener(this);
		mCommentAllBtn = (RelativeLayout) mRootView.findViewById(R.id.setting_push_fragment_receive_comment_all);
		mCommentAllBtn.setOnClickListener(this);
		mCommentCloseBox = (CheckBox) mRootView.findViewById(R.id.setting_push_fragment_receive_comment_close_box);
		mCommentCloseBox.setClickable(false);
		mCommentCloseBox.setEnabled(false);
		mCommentFriendsBox = (CheckBox) mRootView.findViewById(R.id.setting_push_fragment_receive_comment_friends_box);
		mCommentFriendsBox.setClickable(false);
		mCommentFriendsBox.setEnabled(false);
		mCommentAllBox = (CheckBox) mRootView.findViewById(R.id.setting_push_fragment_receive_comment_all_box);
		mCommentAllBox.setClickable(false);
		mCommentAllBox.setEnabled(false);

		mFollowCloseBtn = (RelativeLayout) mRootView.findViewById(R.id.setting_push_fragment_receive_follow_close);
		mFollowCloseBtn.setOnClickListener(this);
		mFollowAllBtn = (RelativeLayout) mRootView.findViewById(R.id.setting_push_fragment_receive_follow_all);
		mFollowAllBtn.setOnClickListener(this);
		mFollowCloseBox = (CheckBox) mRootView.findViewById(R.id.setting_push_fragment_receive_follow_close_box);
		mFollowCloseBox.setClickable(false);
		mFollowCloseBox.setEnabled(false);
		mFollowAllBox = (CheckBox) mRootView.findViewById(R.id.setting_push_fragment_receive_follow_all_box);
		mFollowAllBox.setClickable(false);
		mFollowAllBox.setEnabled(false);
		// Runs only after every box field is assigned; calling it earlier would dereference null
		// fields.
		updataView();
		return mRootView;
	}

	private void getSettingInformation() {
		// Takes the first stored Setting whose currentUserId field equals the cached id, leaving
		// mSetting null when none matches.
		mSetting = (Setting) SettingManager.getInstance().queryByFieldFirst("currentUserId", StaticCache.currentUserId);
	}

	// notify values: 0 = off, 1 = friends only, anything else = everyone
	private void updataView() {
		// Each group acts like a radio group, with exactly one box checked. For example, a
		// likeNotify of 2 clears the close and friends boxes and checks the all box.
		if (mSetting != null) {
			if (mSetting.getLikeNotify() == 0) {
				mLikeCloseBox.setChecked(true);
				mLikeFriendsBox.setChecked(false);
				mLikeAllBox.setChecked(false);
			} else if (mSetting.getLikeNotify() == 1) {
				mLikeCloseBox.setChecked(false);
				mLikeFriendsBox.setChecked(true);
				mLikeAllBox.setChecked(false);
			} else {
				mLikeCloseBox.setChecked(false);
				mLikeFriendsBox.setChecked(false);
				mLikeAllBox.setChecked(true);
			}
			// Reassigned on every call, so each click reloads this drawable for all eight boxes.
			mLikeCloseBox.setButtonDrawable(getResources().getDrawable(R.drawable.setting_check_box_selector));
			mLikeFriendsBox.setButtonDrawable(getResources().getDrawable(R.drawable.setting_check_box_selector));
			mLikeAllBox.setButtonDrawable(getResources().getDrawable(R.drawable.setting_check_box_selector));
			if (mSetting.getCommentNotify() == 0) {
				mCommentCloseBox.setChecked(true);
				mCommentFriendsBox.setChecked(false);
				mCommentAllBox.setChecked(false);
			} else if (mSetting.getCommentNotify() == 1) {
				mCommentCloseBox.setChecked(false);
				mCommentFriendsBox.setChecked(true);
				mCommentAllBox.setChecked(false);
			} else {
				mCommentCloseBox.setChecked(false);
				mCommentFriendsBox.setChecked(false);
				mCommentAllBox.setChecked(true);
			}
			mCommentCloseBox.setButtonDrawable(getResources().getDrawable(R.drawable.setting_check_box_selector));
			mCommentFriendsBox.setButtonDrawable(getResources().getDrawable(R.drawable.setting_check_box_selector));
			mCommentAllBox.setButtonDrawable(getResources().getDrawable(R.drawable.setting_check_box_selector));
			// Follow has only two boxes: 0 checks close, and any other value, including the 1 that
			// onClick stores, checks all.
			if (mSetting.getFollowNotify() == 0) {
				mFollowCloseBox.setChecked(true);
				mFollowAllBox.setChecked(false);
			} else {
				mFollowCloseBox.setChecked(false);
				mFollowAllBox.setChecked(true);
			}
			mFollowCloseBox.setButtonDrawable(getResources().getDrawable(R.drawable.setting_check_box_selector));
			mFollowAllBox.setButtonDrawable(getResources().getDrawable(R.drawable.setting_check_box_selector));
		}
	}

	@Override
	protected void initArgs(final Bundle src) {

	}

	@Override
	public void initTitleBar() {
		// Assumes the host is SecondActivity; another host makes this cast throw
		// ClassCastException. The right-hand title bar area is emptied so this page shows nothing
		// there.
		SecondActivity secondActivity = (SecondActivity) mActivity;
		TextView mTitle = (TextView) secondActivity.findViewById(R.id.second_titlebar_title);
		mTitle.setText(getResources().getString(R.string.push_setting));
		secondActivity.mSecondIndexRightLayout.removeAllViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same label, so the analytics library can time
		// each visit to this page.
		MobclickAgent.onPageStart("推送设置页");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("推送设置页");
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// Without a loaded Setting, taps neither change boxes nor save anything.
		if (mSetting == null) {
			return;
		}
		// Each row stores a fixed value and leaves the boxes to updataView: like and comment use
		// 0, 1 and 2, and follow uses 0 and 1. For example, the comment-friends row sets
		// commentNotify to 1, and updataView then leaves only the comment friends box checked.
		switch (v.getId()) {
		case R.id.setting_push_fragment_receive_like_close:
			mSetting.setLikeNotify(0);
			break;
		case R.id.setting_push_fragment_receive_like_friends:
			mSetting.setLikeNotify(1);
			break;
		case R.id.setting_push_fragment_receive_like_all:
			mSetting.setLikeNotify(2);
			break;
		case R.id.setting_push_fragment_receive_comment_close:
			mSetting.setCommentNotify(0);
			break;
		case R.id.setting_push_fragment_receive_comment_friends:
			mSetting.setCommentNotify(1);
			break;
		case R.id.setting_push_fragment_receive_comment_all:
			mSetting.setCommentNotify(2);
			break;
		case R.id.setting_push_fragment_receive_follow_close:
			mSetting.setFollowNotify(0);
			break;
		case R.id.setting_push_fragment_receive_follow_all:
			mSetting.setFollowNotify(1);
			break;
		}
		// Refresh and save run after every click while a Setting is loaded, even for ids not
		// matched above, keeping the boxes and the stored Setting in step.
		updataView();
		// Persists the whole Setting, with all three notify values together. The boxes are already
		// refreshed by this point.
		SettingManager.getInstance().update(mSetting);
	}
}
