/*
 * Shows three privacy toggles for the current user and saves every change at once. onCreate loads
 * the user's Setting through SettingManager, keyed by StaticCache.currentUserId. onCreateView
 * copies its flags onto checkboxes, and onClick flips one flag and its box together before saving
 * the whole Setting. If no Setting is found, the boxes keep their layout defaults and clicks
 * change nothing.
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

public class SettingPrivacyFragment extends BaseFragment implements View.OnClickListener {
	private RelativeLayout mCommentBtn;
	private RelativeLayout mDmBtn;
	private RelativeLayout mShareBtn;
	private CheckBox mCommentBox;
	private CheckBox mDmBox;
	private CheckBox mShareBox;
	/**
	 * Loaded in onCreate, which runs before onCreateView. It stays null when nothing matches the
	 * current user, and both the view setup and onClick check for that.
	 */
	private Setting mSetting;

	public static void show(final BaseFragmentActivity baseFragmentActivity, final Bundle src) {
		baseFragmentActivity.addFragment(new SettingPrivacyFragment(), src);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSettingInformation();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		mInflater = inflater;
		View mRootView = mInflater.inflate(R.layout.setting_privacy_fragment, null);

		mCommentBtn = (RelativeLayout) mRootView.findViewById(R.id.setting_privacy_fragment_comment);
		mCommentBtn.setOnClickListener(this);
		mDmBtn = (RelativeLayout) mRootView.findViewById(R.id.setting_privacy_fragment_dm);
		mDmBtn.setOnClickListener(this);
		mShareBtn = (RelativeLayout) mRootView.findViewById(R.id.setting_privacy_fragment_weiboname);
		mShareBtn.setOnClickListener(this);

		mCommentBox = (CheckBox) mRootView.findViewById(R.id.setting_privacy_fragment_comment_box);
		// Turning off clicking and enabled state keeps a tap from toggling the box on its own. A
		// box then changes only through onClick, which keeps it in step with mSetting.
		mCommentBox.setClickable(false);
		mCommentBox.setEnabled(false);
		mDmBox = (CheckBox) mRootView.findViewById(R.id.setting_privacy_fragment_dm_box);
		mDmBox.setClickable(false);
		mDmBox.setEnabled(false);
		mShareBox = (CheckBox) mRootView.findViewById(R.id.setting_privacy_fragment_weiboname_box);
		mShareBox.setClickable(false);
		mShareBox.setEnabled(false);

		if (mSetting != null) {
			if (mSetting.isOnlyFriendsComment()) {
				mCommentBox.setChecked(true);
			} else {
				mCommentBox.setChecked(false);
			}
			if (mSetting.isReceiveAllDM()) {
				mDmBox.setChecked(true);
			} else {
				mDmBox.setChecked(false);
			}
			// the share box is checked when the name is hidden
			if (mSetting.isShareWeiboShowName()) {
				mShareBox.setChecked(false);
			} else {
				mShareBox.setChecked(true);
			}
		}
		return mRootView;
	}

	private void getSettingInformation() {
		// Takes the first stored Setting whose currentUserId field equals the cached id. The cast
		// assumes the manager returns a Setting.
		mSetting = (Setting) SettingManager.getInstance().queryByFieldFirst("currentUserId", StaticCache.currentUserId);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same label, so the analytics library can time
		// each visit to this page.
		MobclickAgent.onPageStart("隐私设置页");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("隐私设置页");
	}

	@Override
	protected void initArgs(final Bundle src) {
	}

	@Override
	public void initTitleBar() {
		// Assumes the host is SecondActivity; any other host makes this cast throw
		// ClassCastException. The right-hand title bar area is emptied so this page shows nothing
		// there.
		SecondActivity secondActivity = (SecondActivity) mActivity;
		TextView mTitle = (TextView) secondActivity.findViewById(R.id.second_titlebar_title);
		mTitle.setText(getResources().getString(R.string.privacy_setting));
		secondActivity.mSecondIndexRightLayout.removeAllViews();
	}

	@Override
	public void onClick(View v) {
		if (mSetting == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.setting_privacy_fragment_comment:

			if (mCommentBox.isChecked()) {
				mCommentBox.setChecked(false);
				mSetting.setOnlyFriendsComment(false);
			} else {
				mCommentBox.setChecked(true);
				mSetting.setOnlyFriendsComment(true);
			}
			break;
		case R.id.setting_privacy_fragment_dm:
			if (mDmBox.isChecked()) {
				mDmBox.setChecked(false);
				mSetting.setReceiveAllDM(false);
			} else {
				mDmBox.setChecked(true);
				mSetting.setReceiveAllDM(true);
			}
			break;
		case R.id.setting_privacy_fragment_weiboname:
			// The click keeps the same inversion as the display code, so clearing the box sets
			// show-name to true.
			if (mShareBox.isChecked()) {
				mShareBox.setChecked(false);
				mSetting.setShareWeiboShowName(true);
			} else {
				mShareBox.setChecked(true);
				mSetting.setShareWeiboShowName(false);
			}
			break;
		}
		// Saves after any click while a Setting is loaded, even for an id not matched above. For
		// example, tapping the comment row while its box is checked stores onlyFriendsComment as
		// false.
		SettingManager.getInstance().insertOrUpdate(mSetting);
	}
}
