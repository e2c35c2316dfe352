package com.vellefen.plus.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.cameralib.gl.PhotoShaderRenderer;
import com.vellefen.cameralib.gl.PixelBuffer;
import com.vellefen.cameralib.gl.ShaderManager;
import com.vellefen.cameralib.gl.ShaderString;
import com.vellefen.plus.R;
import com.vellefen.plus.model.SendNote;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.view.FilterPreviews;
import com.vellefen.volley.RequestManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class FilterActivity extends Activity implements View.OnClickListener {
	private static final int SEND_RESULT = 2;
	private static final int CUT_RESULT = 1;
	private ImageView mImageView;
	private ShaderString mShader;
	private List<ShaderString> mShaders;
	private FilterPreviews mHorizontalScrollView;
	private Bitmap mBitmap;
	private ImageView mBrightness;
	private ImageView mWhirl;
	private RelativeLayout mTopContainer;
	private RelativeLayout mCancle;
	private RelativeLayout mFinish;
	private ImageView mCut;
	private ImageView mFilter;
	private String cutPath = "";
	private String sendPath = "";
	private ProgressBar mProgressBar;
	/**
	 * Slide distances and hidden margins are derived from these two pixel heights.
	 */
	private int mScrollViewHeight = CommonUtil.dpToPixels(96);
	private int mTopContainerHeight = CommonUtil.dpToPixels(54);
	private static final int ANIMATION_TIME = 300;
	private SendNote mSendNote = SendNote.getInstance();
	private int toDegree = 0;
	/**
	 * False while FilterTask renders. Every control except cancel checks it.
	 */
	private boolean clickable = true;
	private boolean isHome = true;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// onRestart rebuilds the image only while isHome is true and then sets it back. It is
		// cleared before a result screen opens, since onRestart runs before this method.
		System.gc();
		switch (requestCode) {
		case CUT_RESULT:
			if (resultCode == RESULT_OK && data != null) {
				cutPath = data.getExtras().getString(
						"camera_cut_result");
				int mode = data.getExtras().getInt(
						"cut_mode_result");
				// Crop mode 1 pins the image to the start. Any other mode centers it.
				if (mode == 1)
					mImageView.setScaleType(ImageView.ScaleType.FIT_START);
				else
					mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// The crop starts a fresh rotation count before cutFinishResult reads toDegree.
				toDegree = 0;
				cutFinishResult(cutPath);
			} else {
				// The cut button recycled mBitmap before opening the cropper. The view is cleared
				// and a new bitmap is built so nothing draws the recycled one.
				mImageView.setImageBitmap(null);
				cutPath = "";
				mBitmap = initBitmap(mSendNote.mOriginalPath);
				mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				if (mShader != null)
					filterBitmap(mShader);
				else
					mImageView.setImageBitmap(mBitmap);
			}
			break;
		case SEND_RESULT:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			} else {
				// The saved JPEG is decoded first and then deleted. Swapping these two steps would
				// decode a missing file.
				// The saved JPEG already holds the user's turns, so they are not applied again.
				int savedDegree = toDegree;
				toDegree = 0;
				mBitmap = initBitmap(SendNote.getInstance().mSendNotePath);
				toDegree = savedDegree;
				mImageView.setImageBitmap(mBitmap);
				if (SendNote.getInstance().mSendNotePath != null
						&& SendNote.getInstance().mSendNotePath.length() > 0) {
					File file = new File(SendNote.getInstance().mSendNotePath);
					if (file.exists())
						file.delete();
				}
			}
			break;
		default:
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets RESULT_CANCELED and finishes, and the key is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(RESULT_CANCELED);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        RequestManager.clear();
        System.gc();
		this.setContentView(R.layout.filter);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mSendNote.mOriginalPath = bundle.getString("publish_picture_path");
			// EXIF metadata is copied into SendNote. Any exception while reading it is swallowed,
			// so the screen still opens without that metadata.
			try {
				ExifInterface exif = new ExifInterface(mSendNote.mOriginalPath);
				if (exif != null)
					setExifInformation(exif);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}
		mImageView = (ImageView) findViewById(R.id.filter_image);
		mHorizontalScrollView = (FilterPreviews) findViewById(R.id.filter_mode);
		mShaders = ShaderManager.getShaderManager(this).getAllShaders();
		mTopContainer = (RelativeLayout) findViewById(R.id.filter_top_layout);
		mHorizontalScrollView.stuffContainer(mShaders, 0, 0, 0);
		mHorizontalScrollView
				.setOnClickCallBack(new FilterPreviews.ClickCallBack() {
					// Every choice rebuilds the base bitmap from the crop file or the original
					// before filtering, so a new filter never stacks on an already filtered image.
					// Filter type 0 shows the plain bitmap with no render pass.
					public void callBack(ShaderString shader) {
						if (shader.getFilterType() == 0) {
							FilterActivity.this.mShader = shader;
							if (!cutPath.isEmpty()) {
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inJustDecodeBounds = true;
								mBitmap = BitmapFactory.decodeFile(
										cutPath, options);
								int sampleSize = Math.max(options.outWidth,
										options.outHeight) / 1080;
								if (sampleSize <= 0)
									sampleSize = 1;
								options.inJustDecodeBounds = false;
								options.inSampleSize = sampleSize;
								mBitmap = BitmapFactory.decodeFile(
										cutPath, options);
								Matrix matrix = new Matrix();
								float scale = 1.0f;
								if (Math.min(mBitmap.getWidth(),
										mBitmap.getHeight()) >= 680)
									scale = 680.0f
											/ Float.valueOf(Math.min(
													mBitmap.getWidth(),
													mBitmap.getHeight()));
								else if (Math.max(mBitmap.getWidth(),
										mBitmap.getHeight()) >= 1080)
									scale = 1080.0f
											/ Float.valueOf(Math.max(
													mBitmap.getWidth(),
													mBitmap.getHeight()));
								matrix.postScale(scale, scale);
								// A crop result carries no rotation of its own, so the user's
								// turns made since the crop are reapplied here.
								if (toDegree != 0)
									matrix.postRotate(toDegree);
								mBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
										mBitmap.getWidth(),
										mBitmap.getHeight(), matrix, true);
							} else {
								mBitmap = initBitmap(mSendNote.mOriginalPath);
							}
							mImageView.setImageBitmap(mBitmap);
						} else {
							if (!cutPath.isEmpty()) {
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inJustDecodeBounds = true;
								mBitmap = BitmapFactory.decodeFile(
										cutPath, options);
								int sampleSize = Math.max(options.outWidth,
										options.outHeight) / 1080;
								if (sampleSize <= 0)
									sampleSize = 1;
								options.inJustDecodeBounds = false;
								options.inSampleSize = sampleSize;
								mBitmap = BitmapFactory.decodeFile(
										cutPath, options);
								Matrix matrix = new Matrix();
								float scale = 1.0f;
								if (Math.min(mBitmap.getWidth(),
										mBitmap.getHeight()) >= 680)
									scale = 680.0f
											/ Float.valueOf(Math.min(
													mBitmap.getWidth(),
													mBitmap.getHeight()));
								else if (Math.max(mBitmap.getWidth(),
										mBitmap.getHeight()) >= 1080)
									scale = 1080.0f
											/ Float.valueOf(Math.max(
													mBitmap.getWidth(),
													mBitmap.getHeight()));
								matrix.postScale(scale, scale);
								if (toDegree != 0)
									matrix.postRotate(toDegree);
								mBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
										mBitmap.getWidth(),
										mBitmap.getHeight(), matrix, true);
							} else {
								mBitmap = initBitmap(mSendNote.mOriginalPath);
							}
							FilterActivity.this.mShader = shader;
							filterBitmap(shader);
							// mFileterType is recorded only for non-zero filter types.
							mSendNote.mFileterType = shader.getFilterType();
						}
					}
				});
		mBrightness = (ImageView) findViewById(R.id.filter_top_brightness);
		mBrightness.setSelected(false);
		mWhirl = (ImageView) findViewById(R.id.filter_top_whirl);
		mCancle = (RelativeLayout) findViewById(R.id.filter_bottom_cancle);
		mFinish = (RelativeLayout) findViewById(R.id.filter_bottom_finish);
		mCut = (ImageView) findViewById(R.id.filter_bottom_cut);
		mFilter = (ImageView) findViewById(R.id.filter_bottom_filter);
		mFilter.setSelected(true);
		mProgressBar = (ProgressBar) findViewById(R.id.filter_filter_progress);
		mBitmap = initBitmap(mSendNote.mOriginalPath);
		mImageView.setImageBitmap(mBitmap);
		bindListener();
	}

	private void bindListener() {
		mBrightness.setOnClickListener(this);
		mWhirl.setOnClickListener(this);
		mCancle.setOnClickListener(this);
		mFinish.setOnClickListener(this);
		mCut.setOnClickListener(this);
		mFilter.setOnClickListener(this);
		mImageView.setOnClickListener(this);
	}

	/**
	 * Decodes a photo scaled to fit the preview and turned by its EXIF orientation plus the user's
	 * turns in toDegree. Example: a 4000x3000 file gets sample size 4000/1080 = 3, decodes near
	 * 1333x1000, and its short side is then scaled by 680/1000 = 0.68 to about 906x680.
	 */
	private Bitmap initBitmap(String path) {
		Bitmap bitmap = null;
		ExifInterface exif = null;
		Matrix matrix = new Matrix();
		try {
			exif = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int degree = 0;
		int width = 0;
		int height = 0;
		if (exif != null) {
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				// For 90 and 270 degree orientations the stored width and length are swapped, so
				// width and height describe the upright picture. Only their maximum feeds the
				// sample size, so the swap does not change it.
				width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
				height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
				height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
				height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
				break;
			default:
				width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
				height = exif
						.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
				break;
			}
			// The EXIF turn and the user's turns are combined into one rotation, applied in the
			// single createBitmap call below.
			matrix.postRotate(degree + toDegree);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Size tags that are missing or zero fall back to a bounds-only decode. That decode
			// returns null, so bitmap is set again below.
			if (width <= 0 || height <= 0) {
				options.inJustDecodeBounds = true;
				bitmap = BitmapFactory.decodeFile(path, options);
				width = options.outWidth;
				height = options.outHeight;
			}
			int sampleSize = Math.max(width, height) / 1080;
			if (sampleSize <= 0)
				sampleSize = 1;
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			boolean success = false;
			try {
				bitmap = BitmapFactory.decodeFile(path, options);
				success = true;
			} catch (OutOfMemoryError e) {
			}
			// After an OutOfMemoryError the decode is retried with sample sizes one and then two
			// larger. The third attempt is not caught, so an OutOfMemoryError there reaches the
			// caller.
			if (!success) {
				try {
					options.inSampleSize = sampleSize + 1;
					bitmap = BitmapFactory.decodeFile(path, options);
					success = true;
				} catch (OutOfMemoryError e) {
				}
			}
			if (!success) {
				options.inSampleSize = sampleSize + 2;
				bitmap = BitmapFactory.decodeFile(path, options);
			}
		} else {
			// This branch runs only when ExifInterface could not be built, so only the user's
			// turns in toDegree are applied.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			width = options.outWidth;
			height = options.outHeight;
			int sampleSize = Math.max(width, height) / 1080;
			options.inJustDecodeBounds = false;
			if (sampleSize <= 0)
				sampleSize = 1;
			options.inSampleSize = sampleSize;
			bitmap = BitmapFactory.decodeFile(path, options);
			if (toDegree != 0)
				matrix.postRotate(toDegree);
		}
		float scale = 1.0f;
		// The short side is scaled to 680 px when it is at least 680. Otherwise a long side of
		// 1080 or more is scaled to 1080. Images smaller than both stay at scale 1.
		if (Math.min(bitmap.getWidth(), bitmap.getHeight()) >= 680)
			scale = 680.0f
					/ Float.valueOf(Math.min(bitmap.getWidth(),
							bitmap.getHeight()));
		else if (Math.max(bitmap.getWidth(), bitmap.getHeight()) >= 1080)
			scale = 1080.0f
					/ Float.valueOf(Math.max(bitmap.getWidth(),
							bitmap.getHeight()));
		if (scale != 1.0f)
			matrix.postScale(scale, scale);
		try {
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			System.gc();
		}
		return bitmap;
	}

	/**
	 * Loads the cropped file at preview size with the same sample and 680/1080 scaling rules as
	 * initBitmap, then reapplies the current filter if one is chosen.
	 */
	private void cutFinishResult(String pictureCutPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		mBitmap = BitmapFactory.decodeFile(pictureCutPath, options);
		int sampleSize = Math.max(options.outWidth, options.outHeight) / 1080;
		if (sampleSize <= 0)
			sampleSize = 1;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		mBitmap = BitmapFactory.decodeFile(pictureCutPath, options);
		Matrix matrix = new Matrix();
		float scale = 1.0f;
		if (Math.min(mBitmap.getWidth(), mBitmap.getHeight()) >= 680)
			scale = 680.0f
					/ Float.valueOf(Math.min(mBitmap.getWidth(),
							mBitmap.getHeight()));
		else if (Math.max(mBitmap.getWidth(), mBitmap.getHeight()) >= 1080)
			scale = 1080.0f
					/ Float.valueOf(Math.max(mBitmap.getWidth(),
							mBitmap.getHeight()));
		matrix.postScale(scale, scale);
		if (toDegree != 0)
			matrix.postRotate(toDegree);
		try {
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
					mBitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			System.gc();
		}
		if (mShader != null)
			filterBitmap(mShader);
		else
			mImageView.setImageBitmap(mBitmap);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setExifInformation(ExifInterface exif) {
		if (exif != null) {
			int roateValue = 0;
			int roate = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					-1);
			// Orientation values outside the four listed, including the -1 default for a missing
			// tag, leave the rotation at 0.
			switch (roate) {
			case ExifInterface.ORIENTATION_NORMAL:
				roateValue = 0;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				roateValue = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				roateValue = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				roateValue = 270;
				break;
			}
			double focalLength = exif.getAttributeDouble(
					ExifInterface.TAG_FOCAL_LENGTH, 0.0);
			int iso = exif.getAttributeInt(ExifInterface.TAG_ISO, 0);
			String speed = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
			double aperture = exif.getAttributeDouble(
					ExifInterface.TAG_APERTURE, 0.0);
			String dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
			String company = exif.getAttribute(ExifInterface.TAG_MAKE);
			String type = exif.getAttribute(ExifInterface.TAG_MODEL);
			mSendNote.addExifInformation(roateValue, speed, aperture, iso,
					focalLength, dateTime, company, type);
			double lat = exif.getAttributeDouble(
					ExifInterface.TAG_GPS_LATITUDE, 0);
			double lng = exif.getAttributeDouble(
					ExifInterface.TAG_GPS_LONGITUDE, 0);
			// GPS is stored only when both coordinates are non-zero. A missing tag reads as 0, so
			// a position exactly on the equator or prime meridian is not stored either.
			if (lat != 0 && lng != 0) {
				mSendNote.mOriginalLat = lat;
				mSendNote.mOriginalLon = lng;
			}
		}
	}

	/**
	 * Writes the current mBitmap as JPEG at quality 100 into CONSTANT.PICTURE_PATH. It records the
	 * path in SendNote, sets mFilterPath only when a shader is chosen, and uses filter name 0 when
	 * none is.
	 */
	private String savePicture(String sourcePath) {
		File path = new File(CONSTANT.PICTURE_PATH);
		if (!path.exists())
			path.mkdirs();
		String fileName = CommonUtil.nowTime() + ".jpeg";
		File file = new File(path, fileName);
		try {
			file.createNewFile();
			FileOutputStream fOut = new FileOutputStream(file);
			boolean written = mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			if (fOut != null) {
				fOut.flush();
				fOut.close();
			}
			if (!written)
				throw new IOException("JPEG not written");
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return "";
		}
		if (mShader != null) {
			mSendNote.mSendNotePath = file.getAbsolutePath();
			mSendNote.mFilterPath = file.getAbsolutePath();
		} else {
			mSendNote.mSendNotePath = file.getAbsolutePath();
			mSendNote.mFilterPath = "";
		}
		if (mShader != null)
			mSendNote.addFilterName(this, mShader.getFilterType());
		else
			mSendNote.addFilterName(this, 0);
		return file.getAbsolutePath();
	}

	protected void onDestroy() {
		super.onDestroy();
		// The view is cleared before the bitmap is recycled so it never draws a recycled bitmap.
		if (mImageView != null)
			mImageView.setImageBitmap(null);
		mImageView = null;
		if (mBitmap != null) {
			if (!mBitmap.isRecycled())
				mBitmap.recycle();
			mBitmap = null;
		}
		mShaders = null;
		mShader = null;
		if (mHorizontalScrollView != null)
			mHorizontalScrollView.destroy();
		mHorizontalScrollView = null;
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("照片处理页");
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("照片处理页");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (isHome) {
			// The rebuild starts from the crop file when there is one, otherwise from the
			// original path, which is centered.
			if (!cutPath.isEmpty()) {
				cutFinishResult(cutPath);
			} else {
				mBitmap = initBitmap(mSendNote.mOriginalPath);
				mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				if (mShader != null)
					filterBitmap(mShader);
				else
					mImageView.setImageBitmap(mBitmap);
			}
		}
		isHome = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The view drops its bitmap while stopped. onRestart redraws from the original when isHome
		// is set.
		mImageView.setImageBitmap(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.filter_image:
			if (clickable) {
				// Taps are ignored while the strip's slide is still running, so the two panels
				// cannot get out of step.
				if (mHorizontalScrollView.getAnimation() == null
						|| mHorizontalScrollView.getAnimation().hasEnded()) {
					if (mFilter.isSelected()) {
						TranslateAnimation scrollAnimation = new TranslateAnimation(
								0.0f, 0.0f, 0.0f, mScrollViewHeight);
						scrollAnimation.setDuration(ANIMATION_TIME);
						scrollAnimation.setAnimationListener(new Animation.AnimationListener() {
							public void onAnimationStart(Animation animation) {
							}

							public void onAnimationRepeat(Animation animation) {
							}

							// TranslateAnimation moves only the drawing, so the final position is
							// committed through layout margins. The hidden bottom margin of 66dp -
							// 96dp = -30dp is exactly the 96dp slide below the shown 66dp margin.
							public void onAnimationEnd(Animation animation) {
								RelativeLayout.LayoutParams rlp = (android.widget.RelativeLayout.LayoutParams) mHorizontalScrollView
										.getLayoutParams();
								rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
								rlp.setMargins(
										0,
										0,
										0,
										CommonUtil.dpToPixels(66)
												- mScrollViewHeight);
								mHorizontalScrollView.setLayoutParams(rlp);
								mHorizontalScrollView.clearAnimation();
								mHorizontalScrollView.setCanClick(false);
								// From the image tap, the filter button's selected state flips
								// only when the slide ends. From the button itself it flips at
								// once.
								mFilter.setSelected(false);
							}
						});
						mHorizontalScrollView.startAnimation(scrollAnimation);
						TranslateAnimation topAnimation = new TranslateAnimation(
								0.0f, 0.0f, 0.0f, -mTopContainerHeight);
						topAnimation.setDuration(ANIMATION_TIME);
						topAnimation.setAnimationListener(new Animation.AnimationListener() {
							public void onAnimationStart(Animation animation) {
							}

							public void onAnimationRepeat(Animation animation) {
							}

							public void onAnimationEnd(Animation animation) {
								RelativeLayout.LayoutParams rlp = (android.widget.RelativeLayout.LayoutParams) mTopContainer
										.getLayoutParams();
								rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
								// A top margin of minus the bar height keeps the top bar fully
								// above the screen once hidden.
								rlp.setMargins(0, -mTopContainerHeight, 0, 0);
								mTopContainer.setLayoutParams(rlp);
								mTopContainer.clearAnimation();
							}
						});
						mTopContainer.startAnimation(topAnimation);
					} else {
						TranslateAnimation scrollAnimation = new TranslateAnimation(
								0.0f, 0.0f, 0.0f, -mScrollViewHeight);
						scrollAnimation.setDuration(ANIMATION_TIME);
						scrollAnimation.setAnimationListener(new Animation.AnimationListener() {
							public void onAnimationStart(Animation animation) {
							}

							public void onAnimationRepeat(Animation animation) {
							}

							public void onAnimationEnd(Animation animation) {
								RelativeLayout.LayoutParams rlp = (android.widget.RelativeLayout.LayoutParams) mHorizontalScrollView
										.getLayoutParams();
								rlp.setMargins(0, 0, 0, CommonUtil.dpToPixels(66));
								mHorizontalScrollView.setLayoutParams(rlp);
								mHorizontalScrollView.clearAnimation();
								mFilter.setSelected(true);
								mHorizontalScrollView.setCanClick(true);
							}
						});
						mHorizontalScrollView.startAnimation(scrollAnimation);
						TranslateAnimation topAnimation = new TranslateAnimation(
								0.0f, 0.0f, 0.0f, mTopContainerHeight);
						topAnimation.setDuration(ANIMATION_TIME);
						topAnimation.setAnimationListener(new Animation.AnimationListener() {
							public void onAnimationStart(Animation animation) {
							}

							public void onAnimationRepeat(Animation animation) {
							}

							public void onAnimationEnd(Animation animation) {
								RelativeLayout.LayoutParams rlp = (android.widget.RelativeLayout.LayoutParams) mTopContainer
										.getLayoutParams();
								rlp.setMargins(0, 0, 0, 0);
								mTopContainer.setLayoutParams(rlp);
								mTopContainer.clearAnimation();
							}
						});
						mTopContainer.startAnimation(topAnimation);
					}
				}
			}
			break;

		case R.id.filter_top_brightness:
			if (clickable) {
				if (!mBrightness.isSelected())
					mBrightness.setSelected(true);
				else
					mBrightness.setSelected(false);
			}
			break;

		case R.id.filter_top_whirl:
			if (clickable) {
				// toDegree steps down by 90 per tap and wraps from -360 to 0, so it stays in {0,
				// -90, -180, -270}. Reloads from the source file reapply it.
				toDegree -= 90;
				Matrix matrix = new Matrix();
				matrix.postRotate(-90);
				mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
						mBitmap.getHeight(), matrix, true);
				mImageView.setImageBitmap(mBitmap);
				if (toDegree == 360 || toDegree == -360)
					toDegree = 0;
			}
			break;

		case R.id.filter_bottom_cancle:
			this.setResult(RESULT_CANCELED);
			finish();
			break;

		case R.id.filter_bottom_cut:
			if (clickable) {
				// The previous crop file is deleted and the preview bitmap recycled before the
				// cropper opens. onActivityResult rebuilds the bitmap on either outcome.
				if (cutPath != null && cutPath.length() > 0) {
					File file = new File(cutPath);
					if (file.exists())
						file.delete();
				}
				if (mBitmap != null && !mBitmap.isRecycled()) {
					mBitmap.recycle();
					mBitmap = null;
				}
				Intent intent = new Intent(FilterActivity.this,
						CutImageActivity.class);
				intent.putExtra("camera_cut_original_path", mSendNote.mOriginalPath);
				intent.putExtra("need_animation", true);
				isHome = false;
				startActivityForResult(intent, CUT_RESULT);
				overridePendingTransition(R.anim.bottom_to_top, R.anim.keep_enter);
			}
			break;

		case R.id.filter_bottom_filter:
			if (clickable) {
				if (mHorizontalScrollView.getAnimation() == null
						|| mHorizontalScrollView.getAnimation().hasEnded()) {
					if (mFilter.isSelected()) {
						mFilter.setSelected(false);
						TranslateAnimation scrollAnimation = new TranslateAnimation(
								0.0f, 0.0f, 0.0f, mScrollViewHeight);
						scrollAnimation.setDuration(ANIMATION_TIME);
						scrollAnimation.setAnimationListener(new Animation.AnimationListener() {
							public void onAnimationStart(Animation animation) {
							}

							public void onAnimationRepeat(Animation animation) {
							}

							public void onAnimationEnd(Animation animation) {
								RelativeLayout.LayoutParams rlp = (android.widget.RelativeLayout.LayoutParams) mHorizontalScrollView
										.getLayoutParams();
								rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
								rlp.setMargins(
										0,
										0,
										0,
										CommonUtil.dpToPixels(66)
												- mScrollViewHeight);
								mHorizontalScrollView.setLayoutParams(rlp);
								mHorizontalScrollView.clearAnimation();
								mHorizontalScrollView.setCanClick(false);
							}
						});
						mHorizontalScrollView.startAnimation(scrollAnimation);
						TranslateAnimation topAnimation = new TranslateAnimation(
								0.0f, 0.0f, 0.0f, -mTopContainerHeight);
						topAnimation.setDuration(ANIMATION_TIME);
						topAnimation.setAnimationListener(new Animation.AnimationListener() {
							public void onAnimationStart(Animation animation) {
							}

							public void onAnimationRepeat(Animation animation) {
							}

							public void onAnimationEnd(Animation animation) {
								RelativeLayout.LayoutParams rlp = (android.widget.RelativeLayout.LayoutParams) mTopContainer
										.getLayoutParams();
								rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
								rlp.setMargins(0, -mTopContainerHeight, 0, 0);
								mTopContainer.setLayoutParams(rlp);
								mTopContainer.clearAnimation();
							}
						});
						mTopContainer.startAnimation(topAnimation);
					} else {
						mFilter.setSelected(true);
						TranslateAnimation scrollAnimation = new TranslateAnimation(
								0.0f, 0.0f, 0.0f, -mScrollViewHeight);
						scrollAnimation.setDuration(ANIMATION_TIME);
						scrollAnimation.setAnimationListener(new Animation.AnimationListener() {
							public void onAnimationStart(Animation animation) {
							}

							public void onAnimationRepeat(Animation animation) {
							}

							public void onAnimationEnd(Animation animation) {
								RelativeLayout.LayoutParams rlp = (android.widget.RelativeLayout.LayoutParams) mHorizontalScrollView
										.getLayoutParams();
								rlp.setMargins(0, 0, 0, CommonUtil.dpToPixels(66));
								mHorizontalScrollView.setLayoutParams(rlp);
								mHorizontalScrollView.clearAnimation();
								mHorizontalScrollView.setCanClick(true);
							}
						});
						mHorizontalScrollView.startAnimation(scrollAnimation);
						TranslateAnimation topAnimation = new TranslateAnimation(
								0.0f, 0.0f, 0.0f, mTopContainerHeight);
						topAnimation.setDuration(ANIMATION_TIME);
						topAnimation.setAnimationListener(new Animation.AnimationListener() {
							public void onAnimationStart(Animation animation) {
							}

							public void onAnimationRepeat(Animation animation) {
							}

							public void onAnimationEnd(Animation animation) {
								RelativeLayout.LayoutParams rlp = (android.widget.RelativeLayout.LayoutParams) mTopContainer
										.getLayoutParams();
								rlp.setMargins(0, 0, 0, 0);
								mTopContainer.setLayoutParams(rlp);
								mTopContainer.clearAnimation();
							}
						});
						mTopContainer.startAnimation(topAnimation);
					}
				}
			}
			break;

		case R.id.filter_bottom_finish:
			if (clickable) {
				// The saved file holds mBitmap as currently shown, including crop, rotation and
				// filter. The bitmap is then recycled, and a cancelled upload reloads it from that
				// file.
				if (cutPath.length() > 0) {
					sendPath = savePicture(cutPath);
					mSendNote.mCutPath = cutPath;
				} else {
					sendPath = savePicture(mSendNote.mOriginalPath);
				}
				if (sendPath.length() > 0) {
					if (mBitmap != null && !mBitmap.isRecycled()) {
						mBitmap.recycle();
						mBitmap = null;
					}
					Intent intent = new Intent(FilterActivity.this, NewPhotoUploadActivity.class);
					intent.putExtra("publish_picture_path", sendPath);
					isHome = false;
					startActivityForResult(intent, SEND_RESULT);
				}
			}
			break;
		}
	}

	private void filterBitmap(ShaderString shaderString) {
		new FilterTask(shaderString).execute("");
	}

	/**
	 * Renders mBitmap through the shader off the UI thread and replaces mBitmap with the result.
	 * Controls stay disabled from onPreExecute until onPostExecute.
	 */
	private class FilterTask extends AsyncTask<String, String, Boolean> {
		private ShaderString mShader;

		public FilterTask(ShaderString mShader) {
			this.mShader = mShader;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			clickable = false;
			mProgressBar.setVisibility(View.VISIBLE);
			mHorizontalScrollView.setCanClick(false);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			PhotoShaderRenderer renderer = new PhotoShaderRenderer(
					FilterActivity.this, mShader, mBitmap);
			PixelBuffer pixelBuffer = new PixelBuffer(renderer.getHeight(),
					renderer.getWight());
			pixelBuffer.setRenderer(renderer);
			Bitmap rendered = pixelBuffer.getBitmap();
			if (rendered == null || rendered.isRecycled())
				return false;
			else {
				mBitmap = rendered;
				return true;
			}
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (mImageView == null)
				return;
			// Controls and the preview strip are re-enabled only when mBitmap is non-null. The
			// image is updated only when rendering succeeded.
			if (mBitmap != null) {
				if (result)
					mImageView.setImageBitmap(mBitmap);
				mProgressBar.setVisibility(View.INVISIBLE);
				mHorizontalScrollView.setCanClick(true);
				clickable = true;
			}
		}

	}

}
