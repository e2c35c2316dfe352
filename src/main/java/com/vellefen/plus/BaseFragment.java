/*
 * Abstract base for support-library fragments that logs each lifecycle step and gives subclasses
 * fixed hooks. onCreate binds the host as a BaseFragmentActivity and passes getArguments() to
 * initArgs, and every onResume calls initTitleBar so the title bar is reapplied each time the
 * fragment returns. onStop switches RequestManager loading back on, and onDestroy ends with
 * clear(). initIndexTitle wires the index title bar icons on an IndexActivity host, depending on
 * which fragment the activity reports as current.
 */
package com.vellefen.plus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.IndexActivity;
import com.vellefen.plus.ui.activity.NewMessageActivity;
import com.vellefen.plus.ui.fragment.FriendsTimelineFragment;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.plus.view.CircleProgress;
import com.vellefen.plus.view.pull.refresh.PullToRefreshListView;
import com.vellefen.volley.RequestManager;

/**
 * 基础Fragment类
 * 
 */
@SuppressLint({ "NewApi", "NewApi" })
public abstract class BaseFragment extends Fragment {

	// 根Fragment容器的id
	public static final int ROOT_FRAGMENT_ID = R.id.index_tab_layout;

	// 非根Fragment容器的id
	public static final int CONTENT_FRAGMENT_ID = R.id.pager;

	// 是否为tab页中容器中的fragment
	public boolean isInTab;

	/** 该BaseFragment所在的Activity对象的引用 */
	protected BaseFragmentActivity mActivity;

	/** 该BaseFragment加载视图时使用的 LayoutInflater */
	protected LayoutInflater mInflater;

	// The image loader and the pull-to-refresh list of the subclasses that show them.
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected PullToRefreshListView mPullToRefreshListView;
	
	// Delegates unchanged to the superclass clone.
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	@Override
	public void onAttach(Activity activity) {
		LogUtil.warnLog(this, "", "##execute onAttach==" + this);
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.warnLog(this, "", "##execute onCreate==" + this);
		// The network status check runs before super.onCreate, on every creation of the fragment.
		CommonUtil.currentNetworkStatus();
		super.onCreate(savedInstanceState);
		// mActivity stays null until this point, so anything that uses it must run after onCreate.
		// A host that is not a BaseFragmentActivity fails here with a ClassCastException.
		mActivity = (BaseFragmentActivity)getActivity();
		
		// This is null when no arguments were set, so initArgs implementations must accept a null
		// bundle.
		Bundle args = getArguments();
		initArgs(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}

	// Empty refresh hook that subclasses may override.
	public void onRefresh() {

	}

	/**
	 * 在onCreate中用getArguments()的结果初始化参数
	 * 
	 * @param bundle
	 */
	protected abstract void initArgs(Bundle bundle);

	@Override
	public void onResume() {	
		super.onResume();
		LogUtil.warnLog(this, "", "##execute onResume==" + this);
		// Runs after super.onResume, so a title bar changed by another fragment is restored
		// whenever this one comes back to the front.
		initTitleBar();
	}

	public abstract void initTitleBar();

	@Override
	public void onStart() {	
		LogUtil.warnLog(this, "", "##execute onStart==" + this);
		super.onStart();
	}

	// Public download views left for subclasses or callers to assign; nothing here sets them.
	public ImageView downLoadCancelIcon;

	public CircleProgress downLoadProgressBar;

	@Override
	public void onPause() {	
		super.onPause();
		LogUtil.warnLog(this, "", "##execute onPause==" + this);
	}

	@Override
	public void onStop() {	
		LogUtil.warnLog(this, "", "##execute onStop==" + this);
		super.onStop();
		// Set after super.onStop on every stop, whichever subclass is stopping.
		RequestManager.setLoad(true);		
	}

	@Override
	public void onDetach() {	
		LogUtil.warnLog(this, "", "##execute onDetach==" + this);
		super.onDetach();
	}

	@Override
	public void onDestroy() {	
		LogUtil.warnLog(this, "", "##execute onDestroy==" + this);
		super.onDestroy();
		// clear() runs after super.onDestroy, so overrides release their own resources as the
		// final step.
		clear();
	}

	// Base version only logs; subclasses extend it to free what they hold.
	public void clear() {
		LogUtil.warnLog(this, "clear", "##execute clear==" + this);
	}

	// Hooks for subclasses in a pager: the page has moved from fromPager to now, or is about to
	// move from now to toPager.
	public void currentPage(int fromPager, int now) {
	}

	// Empty by default, like currentPage.
	public void beforePage(int now, int toPager) {
	}

	/**
	 * 初始化首页标题栏的图标及点击事件
	 */
	public void initIndexTitle() {
		// Call only after onCreate, because mActivity is dereferenced here.
		LogUtil.debugLog(this, "initIndexTitle:", "mCurrentFragment=="
				+ mActivity.mCurrentFragment);
		// The host must be an IndexActivity, or this cast throws.
		final IndexActivity indexActivity = (IndexActivity) mActivity;
		RelativeLayout mIndexTitleLayout = indexActivity.mIndexTitleLayout;
		indexActivity.mLogoLayout = (RelativeLayout) mIndexTitleLayout
				.findViewById(R.id.index_titlebar_logo_layout);
		indexActivity.mTimeLineTypeIcon = (ImageView) mIndexTitleLayout
				.findViewById(R.id.index_titlebar_timeline_tpye_icon);
		// Only the friends timeline gets the clickable logo that opens the timeline-type popup.
		// Any other fragment clears the background (resource 0 removes it), hides the type icon
		// and removes the listener, so a click handler from an earlier fragment cannot fire.
		if (mActivity.mCurrentFragment instanceof FriendsTimelineFragment) {
			indexActivity.mTimeLineTypeIcon.setVisibility(View.VISIBLE);
			indexActivity.mLogoLayout
					.setBackgroundResource(R.drawable.navbar_icon_selector);
			indexActivity.mLogoLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LogUtil.debugLog(BaseFragment.this, "onClick",
							"logoIcon execute");
					indexActivity.showTimeLineTypePop();
				}
			});
		} else {
			indexActivity.mLogoLayout.setBackgroundResource(0x00);
			indexActivity.mTimeLineTypeIcon.setVisibility(View.GONE);
			indexActivity.mLogoLayout.setOnClickListener(null);
		}

		indexActivity.mCameraIcon = (ImageView) mIndexTitleLayout
				.findViewById(R.id.index_titlebar_camera_icon);
		// A tap shows the camera dialog and then records an analytics event.
		indexActivity.mCameraIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.debugLog(BaseFragment.this, "onClick",
						"cameraIcon execute");
				indexActivity.showSelectCameraDialog();
				MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UMENG_EVENT_CAMERA_TAB_TAPPED"));
			}
		});

		indexActivity.mMessageIcon = (ImageView) mIndexTitleLayout
				.findViewById(R.id.index_titlebar_message_icon);
		// A tap opens NewMessageActivity and then records an analytics event.
		indexActivity.mMessageIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.debugLog(BaseFragment.this, "onClick",
						"mMessageIcon execute");
				Intent intent = new Intent(mActivity,
						NewMessageActivity.class);
				mActivity.startActivity(intent);
				MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UMENG_EVENT_MESSAGE_TAB_TAPPED"));
			}
		});
		// Only looked up here so the activity keeps a reference; it gets no click handler.
		indexActivity.mMessageNewIcon = (TextView) mIndexTitleLayout
				.findViewById(R.id.index_titlebar_message_new_icon);
	}

}
