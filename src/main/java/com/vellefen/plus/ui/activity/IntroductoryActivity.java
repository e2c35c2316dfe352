/*
 * Presents a three-page swipeable introduction and, from the start button on the last page, sends
 * the user on to the next screen. onCreate clears the show-introductory flag, saves the current
 * app version to preferences, reads the launch extras, builds the three page views into mViews and
 * binds them through a PagerAdapter. A dot indicator follows the selected page. The last page has
 * a check box row that is visible only for Weibo logins. While the box is selected, which it is at
 * first, the start button also requests a Weibo share and a follow before navigating. The back key
 * is consumed, so it does not close this screen.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.ThirdShareManager;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.plus.view.IntroductoryBottomDot;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IntroductoryActivity extends Activity {
	
	private ViewPager mPager;
	private List<View> mViews;
	private PagerAdapter mAdapter;
	private IntroductoryBottomDot mBottomDot;
	private ImageView mTopView;
	
	String mUserId;
	String mAvatarFilePath;
	boolean mIsNewUser;
	boolean mIsWeiboLogin;
	/**
	 * After layout, on screens whose height is below 1080, the top image's height is set to 240
	 * dp. The listener then removes itself, so it runs once.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			if(VellefenPlusApplication.screenHeight < 1080) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTopView.getLayoutParams();
				params.height = CommonUtil.dpToPixels(240);
				mTopView.setLayoutParams(params);
			}
			mTopView.getViewTreeObserver().removeGlobalOnLayoutListener( mGlobalLayoutListener );
		}
	};
    /**
     * The result of the follow request sent by followVellefenPlus is only logged. IO exceptions
     * are ignored.
     */
    RequestListener followPlusListener=new RequestListener() {
		
		@Override
		public void onIOException(IOException e) {
			
		}
		
		@Override
		public void onError(WeiboException e) {
			LogUtil.errorLog(IntroductoryActivity.this,"","--share to sina error=="+e.getMessage());
		}
		
		@Override
		public void onComplete(String response) {
			LogUtil.debugLog(IntroductoryActivity.this,"","--share to sina resp=="+response);
		}
	};
	
	/**
	 * The four extras are read back by initArgs. The one-argument show passes none, so there
	 * initArgs falls back to null strings and false flags.
	 */
	public static void show(Activity activity, String userId, boolean isNewUser, String avatarFilePath,boolean isWeiboLogin) {
		Intent intent = new Intent(activity, IntroductoryActivity.class);
		intent.putExtra("user_id", userId);
		intent.putExtra("file_path", avatarFilePath);
		intent.putExtra("is_new_user", isNewUser);
		intent.putExtra("is_weibo_login", isWeiboLogin);
		activity.startActivity(intent);
	}
	
	public static void show(Activity activity) {
		Intent intent = new Intent(activity, IntroductoryActivity.class);
		activity.startActivity(intent);
	}
	
	public void initArgs() {
		mUserId = getIntent().getStringExtra("user_id");
		mAvatarFilePath = getIntent().getStringExtra("file_path");
		mIsNewUser = getIntent().getBooleanExtra("is_new_user", false);
		mIsWeiboLogin = getIntent().getBooleanExtra("is_weibo_login", false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CommonUtil.savaShowIntroductoryParam(false);
		
		setContentView(R.layout.introductory_activity);
		mTopView = (ImageView) findViewById(R.id.introductory_top);
		mTopView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
		
		SharedPreferences preferences = getSharedPreferences("check_version_key", MODE_PRIVATE);
		// The app_version string is parsed as a double and stored as a float. A non-numeric value
		// would throw NumberFormatException and abort onCreate.
		double appVersion = Double.valueOf(getResources().getString(R.string.app_version)).doubleValue();
		preferences.edit().putFloat("check_version_number", (float) appVersion).commit();// 版本号写入配置文件
		
		// initArgs must run before stuffContainer, because page 2 reads mIsWeiboLogin while it is
		// built. initAdapter creates mViews, which stuffContainer then fills.
		initArgs();
		initAdapter();
		stuffContainer();
		mPager = (ViewPager) findViewById(R.id.introductory_container);
		mPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				mBottomDot.setCurrent(page);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		mBottomDot = (IntroductoryBottomDot) findViewById(R.id.introductor_bottom_dot);
		// Given the page count, which is 3 because stuffContainer builds three pages. It is also
		// set to page 0 to match the pager's first item.
		mBottomDot.stuffContainer(mViews.size());
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(0);
		mBottomDot.setCurrent(0);
		
		CONSTANT.compareTime();
		
	}
	
	private void initAdapter() {
		mViews = new ArrayList<View>();
		mAdapter = new PagerAdapter() {
			
			// Pages are built once and reused. instantiateItem adds the prebuilt view and returns
			// it as its key, and isViewFromObject matches it by identity.
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(mViews.get(position));
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mViews.get(position));
				return mViews.get(position);
			}
			
			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override
			public int getCount() {
				return (mViews != null) ? mViews.size() : 0;
			}
		};
	}
	
	private void stuffContainer() {
		for (int i = 0; i < 3; i++) {
			mViews.add(initPageView(i));
		}
	}
	
	/**
	 * Builds page 0, 1 or 2; any other index gives an empty container. Pages 0 and 1 share a
	 * layout and differ only in image and text. The top image is 240 dp tall on screens with
	 * height below 1080, and wraps its content otherwise.
	 */
	private View initPageView(int index) {
		RelativeLayout container = new RelativeLayout(this);
		
		ImageView topView = new ImageView(this);
		{
			// The view's hash code is used as its id, so the RelativeLayout BELOW rules below can
			// refer to this image.
			topView.setId(topView.hashCode());
		}
		switch (index) {
		case 0: {
			RelativeLayout.LayoutParams params = null;
			if(VellefenPlusApplication.screenHeight < 1080) {
				params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						CommonUtil.dpToPixels(240));
				
			} else {
				params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);

			}
			
			
			container.addView(topView, params);
			
			TextView bottomTextView = new TextView(this);
			{
				params = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.BELOW, topView.getId());
				params.setMargins(0, CommonUtil.dpToPixels(80), 0, 0);
				bottomTextView.setGravity(Gravity.CENTER);
				bottomTextView.setTextSize(18);
				bottomTextView.setTextColor(Color.WHITE);
				container.addView(bottomTextView, params);
			}
			
			topView.setImageResource(R.drawable.intro_1);
			bottomTextView.setText(R.string.introductory_page_1);
			break;
		}
			
		case 1: {
			RelativeLayout.LayoutParams params = null;
			if(VellefenPlusApplication.screenHeight < 1080) {
				params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						CommonUtil.dpToPixels(240));
				
			} else {
				params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
			}
			
			container.addView(topView, params);
			
			TextView bottomTextView = new TextView(this);
			{
				params = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.BELOW, topView.getId());
				params.setMargins(0, CommonUtil.dpToPixels(80), 0, 0);
				bottomTextView.setGravity(Gravity.CENTER);
				bottomTextView.setTextSize(18);
				bottomTextView.setTextColor(Color.WHITE);
				container.addView(bottomTextView, params);
			}
			topView.setImageResource(R.drawable.intro_2);
			bottomTextView.setText(R.string.introductory_page_2);
			break;
		}
		case 2: {
			RelativeLayout.LayoutParams params = null;
			if(VellefenPlusApplication.screenHeight < 1080) {
				params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						CommonUtil.dpToPixels(240));
				
			} else {
				params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
			}
			topView.setImageResource(R.drawable.intro_3);
			container.addView(topView, params);

			RelativeLayout checkContainer=new RelativeLayout(this);
			checkContainer.setId(checkContainer.hashCode());
			// The box starts selected. Both the box and the text beside it flip the same selected
			// state and swap its image.
			final ImageView box=new ImageView(this);
			box.setId(box.hashCode());
			box.setSelected(true);
			box.setImageResource(R.drawable.compose_icon_selected);
			RelativeLayout.LayoutParams boxParmas=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			boxParmas.addRule(RelativeLayout.CENTER_VERTICAL);
			checkContainer.addView(box,boxParmas);
			
			box.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(box.isSelected()){
						box.setImageResource(R.drawable.compose_icon_select);
						box.setSelected(false);
						
					}else{
						box.setImageResource(R.drawable.compose_icon_selected);
						box.setSelected(true);
					}
				}
			});
			
			TextView recommendSina=new TextView(this);
			recommendSina.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(box.isSelected()){
						box.setImageResource(R.drawable.compose_icon_select);
						box.setSelected(false);
						
					}else{
						box.setImageResource(R.drawable.compose_icon_selected);
						box.setSelected(true);
					}
				}
			});
			recommendSina.setTextSize(14);
			recommendSina.setTextColor(Color.rgb(153, 153, 153));
			recommendSina.setGravity(Gravity.CENTER);
			recommendSina.setText(R.string.introductory_checkbox_description);
			RelativeLayout.LayoutParams recommendSinaParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			recommendSinaParams.addRule(RelativeLayout.CENTER_VERTICAL);
			recommendSinaParams.addRule(RelativeLayout.RIGHT_OF,box.getId());
			recommendSinaParams.setMargins(CommonUtil.dpToPixels(5), 0, 0, 0);
			checkContainer.addView(recommendSina,recommendSinaParams);
			
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, CommonUtil.dpToPixels(40));
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.BELOW, topView.getId());
			params.setMargins(0, CommonUtil.dpToPixels(60), 0, 0);
			container.addView(checkContainer,params);
			
			// INVISIBLE rather than GONE keeps the row's space, so the start button, placed BELOW
			// checkContainer, stays in the same position either way.
			if(mIsWeiboLogin){
				checkContainer.setVisibility(View.VISIBLE);
			}else{
				checkContainer.setVisibility(View.INVISIBLE);
			}
			
			Button startBtn = new Button(this); 
			{
				startBtn.setBackgroundResource(R.drawable.introductry_start_btn_selector);
				startBtn.setPadding(0, 0, 0, 0);
				startBtn.setText(R.string.begin);
				startBtn.setGravity(Gravity.CENTER);
				startBtn.setTextColor(Color.WHITE);
				startBtn.setTextSize(18);
				params = new RelativeLayout.LayoutParams(CommonUtil.dpToPixels(230), CommonUtil.dpToPixels(44));
				params.addRule(RelativeLayout.BELOW, checkContainer.getId());
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.setMargins(0, CommonUtil.dpToPixels(10), 0, 0);
				startBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// The version is saved again under the same key as in onCreate, this time
						// parsed directly as a float.
						SharedPreferences preferences = getSharedPreferences("check_version_key", MODE_PRIVATE);			
						String appVersion = IntroductoryActivity.this.getResources().getString(R.string.app_version);
						float nowVersion = Float.parseFloat(appVersion);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putFloat("check_version_number", nowVersion);
						editor.commit();
						
						
						// Uses the box state even when the row is invisible. The box is selected
						// unless it was tapped.
						if(box.isSelected()){
							shareToWeibo();
							followVellefenPlus();
						}
						
						// Routing order: new users go first, then Weibo logins, and everyone else
						// goes to IndexActivity. finish then closes the introduction.
						if (mIsNewUser){
							NewUserRecommendActivity.show(IntroductoryActivity.this, mUserId, mIsNewUser, mAvatarFilePath);
						} else if (mIsWeiboLogin){
							NewRecommendSinaUserActivity.showForResult(IntroductoryActivity.this, mUserId, mIsNewUser, mAvatarFilePath, null);
						} else {
							IndexActivity.show(IntroductoryActivity.this,mUserId,mIsNewUser,mAvatarFilePath);
						}
						finish();
					}
				});
				container.addView(startBtn, params);
			}
			break;
		}
		}
		return container;
	}
	
	private void shareToWeibo(){
		String thirdShareTem = "我正在玩全新示例相机，不仅有高品质的照片还能找到自己的兴趣话题。快来示例相机跟我一起玩吧！下载链接>> ";
		String shareUrl = "http://share.app.example/intro";
		String sharePic = "http://cdn.app.example/Share_android_plus_weibo.jpg";
		// Sends the fixed message, link and image to Sina, with two 0.0 numeric arguments.
		ThirdShareManager.getInstance().shareToSina(thirdShareTem, shareUrl, sharePic, 0.0, 0.0);

	}
	
    private void followVellefenPlus(){
    	// Uses the cached Sina access token. The fixed account id and display name are passed to
    	// create, and the outcome arrives at followPlusListener.
    	FriendshipsAPI friendshipsAPI=new FriendshipsAPI(StaticCache.sinaAccessToken);
    	friendshipsAPI.create(2632612641L, "示例相机", followPlusListener);
    }

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for the back key consumes it. Other keys return false without calling
		// super, so Activity's default key handling is not run for them.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			return true;
		}
		return false;
	}
	
}
