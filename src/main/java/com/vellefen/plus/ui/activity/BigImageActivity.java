/*
 * Shows one image full screen, loaded through RequestManager from the URL passed as photo_url, and
 * a tap on the image closes it with a fade.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.vellefen.plus.R;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.plus.view.touchimage.ImageViewTouch;
import com.vellefen.volley.RequestManager;

/**
 * 全屏查看大图 <br/>
 * 单击关闭 <br/> 
 */
public class BigImageActivity extends BaseActivity1 {

	private ImageViewTouch mImageView;
	
	private String mUrl;

	public static void show(Activity activity, String photoUrl) {
		Intent intent = new Intent(activity, BigImageActivity.class);
		intent.putExtra("photo_url", photoUrl);
		// BaseFragmentActivity.startActivity reads this name to pick a fade-in transition.
		intent.putExtra("name", BigImageActivity.class.toString());//用以区分不同类的跳转
		activity.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title and fullscreen settings are applied before setContentView, as
		// requestWindowFeature must come before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.big_image);
		mImageView = (ImageViewTouch) findViewById(R.id.big_image);
		mUrl = getIntent().getStringExtra("photo_url");
		LogUtil.debugLog(this, "onCreate", "-------big image url=="+mUrl);
		RequestManager.loadImage(mUrl, RequestManager.getImageListener(mImageView));
		mImageView.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BigImageActivity.this.finish();
				overridePendingTransition(R.anim.alpha_0_100, R.anim.alpha_100_0);
			}
		});
	};

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * 回收bitmap
	 */
	private void clear(){
		// Drops the bitmap and the view reference once the activity is destroyed so the image
		// memory can be reclaimed.
		mImageView.setImageBitmap(null);
		mImageView = null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		clear();
	}
}
