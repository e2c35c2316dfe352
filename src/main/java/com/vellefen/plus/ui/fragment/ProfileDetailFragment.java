/*
 * Shows a user's profile, lets the current user edit its text fields and replace the avatar, and
 * sends the edits to the server. onCreate creates the handler and the network callbacks, then
 * requests the profile for user_id. The callbacks parse the JSON replies into fields and post a
 * message code to MyHandler, which fills the views, switches the title-bar controls and shows
 * toasts. Changing the avatar runs from a dialog to the camera or the gallery, then to
 * CutImageActivity for cropping, then to uploadAvatar. The title-bar check button validates the
 * name and sends every field through updataUserInformation.
 */
package com.vellefen.plus.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.UserManager;
import com.vellefen.plus.model.ChangeStatus;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.net.UploadResponseWrapper;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.CutImageActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.volley.RequestManager;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileDetailFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Message codes: the network callbacks post these and MyHandler switches on them.
	 */
	private static final int USER_RESPONSE = 1;
	private static final int UPDATA_RESPONSE = 2;
	private static final int UPLOAD_RESPONSE = 3;
	private static final int USER_FAILED = 4;
	/**
	 * Request codes for startActivityForResult; onActivityResult routes on them, so they must stay
	 * distinct.
	 */
	private static final int CAMERA_REQUEST = 1001;
	private static final int LIBRARY_REQUEST = 1002;
	private static final int CUT_REQUEST = 1003;
	
	private User mUser;
	/**
	 * Both callbacks are built once in initResponse and reused for every load and every save.
	 */
	private ResponseWrapper mUserReponse;
	private ResponseWrapper mUpdataResponse;
	/**
	 * Written by the update callback just before it posts a failed UPDATA_RESPONSE, and read by
	 * the handler to pick the toast text.
	 */
	private String failed_reason = "";

	private MyHandler handler;
	/**
	 * False until initTitleBar first runs; on any later call the check button is shown at once
	 * instead of the spinner.
	 */
	private boolean isCreated = false;
	private ImageView mFinish;
	private TextView mSp;
	private ProgressBar mProgressBar;
	private ImageView mAvatar;
	private EditText mNameInput;
	private TextView mEmail;
	private TextView mLocationInput;
	private EditText mWebInput;
	private EditText mDescriptionInput;
	
	private TextView mGender;
	private EditText mTrueNameInput;
	private EditText mPhotoNumInput;
	private TextView mBirthday;
	private View mRootView;
	private ImageView mAvatarLabel;
	/**
	 * Stays empty until initArgs sets it; only when it equals the current user id does stuffData
	 * fill full name, phone and birthday.
	 */
	private String user_id = "";
	/**
	 * Set by the upload callback before it posts UPLOAD_RESPONSE, and loaded into mAvatar by the
	 * handler when the result is true.
	 */
	private String mAvatarUrl = "";
	private ProgressBar mChangeAvatarProgress;

	public static void show(BaseFragmentActivity activity,Bundle bundle){
		activity.addFragment(new ProfileDetailFragment(), bundle);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CAMERA_REQUEST://摄像头
			// The data intent is not read here, because takePhotograph already chose the output
			// file and stored its path in takePhotoPath.
			if (resultCode == Activity.RESULT_OK) {
				if (takePhotoPath != null && takePhotoPath.length() > 0) {
					Intent intent = new Intent(mActivity, CutImageActivity.class);
					intent.putExtra("camera_cut_type", CutImageActivity.MODE_AVATAR);
					intent.putExtra("camera_cut_original_path",takePhotoPath);
					startActivityForResult(intent, CUT_REQUEST);
				}
			}
			break;
		case LIBRARY_REQUEST://图库
			if (resultCode != Activity.RESULT_OK || data ==null) { break; }
			Uri originalUri = data.getData();
			if (originalUri.toString().startsWith("file://")) {
				String photoPath = data.getDataString();
				photoPath = Uri.decode(photoPath);
				String prefix = "file://";
				photoPath = photoPath.replace(prefix, "");
				Intent intent = new Intent(mActivity, CutImageActivity.class);
				intent.putExtra("camera_cut_type", CutImageActivity.MODE_AVATAR);
				intent.putExtra("camera_cut_original_path",photoPath);
				startActivityForResult(intent, CUT_REQUEST);
			}else {
				String picturePath= "";
				// A content URI is resolved to a file path through the MediaStore DATA column. A
				// null or empty cursor, a null path or an "http" path is treated as a network
				// picture and rejected.
				Cursor cursor = mActivity.managedQuery(originalUri,new String[] { MediaStore.Images.Media.DATA }, null,null, null);
				if (cursor !=null && cursor.moveToFirst()) {
					picturePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					if (picturePath == null || picturePath.startsWith("http")) {
						Toast.makeText(mActivity,R.string.do_not_select_internet_picture, Toast.LENGTH_SHORT).show();
						break;
					}
					Intent intent = new Intent(mActivity, CutImageActivity.class);
					intent.putExtra("camera_cut_type", CutImageActivity.MODE_AVATAR);
					intent.putExtra("camera_cut_original_path", picturePath);
					startActivityForResult(intent, CUT_REQUEST);
				}else {
					Toast.makeText(mActivity,R.string.do_not_select_internet_picture, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case CUT_REQUEST:
			// The crop activity returns the path of the cropped file under "camera_cut_result";
			// the account is flagged as changed before the upload starts.
			if (resultCode != Activity.RESULT_OK || data ==null) break;
			Bundle bundle = data.getExtras();
			String croppedPath = bundle.getString("camera_cut_result");
			ChangeStatus.getInstance().setAccountChange(true);
			uploadAvatar(croppedPath);// 上传图片
			break;
		}
	}
	
	/**
	 * A null or empty path does nothing. Otherwise the old avatar is cleared and a spinner is
	 * shown, and each callback path then posts UPLOAD_RESPONSE with a Boolean in obj.
	 */
	private void uploadAvatar(final String path) {
		if (path != null && path.length() > 0) {
			mAvatar.setImageResource(0);
			mChangeAvatarProgress.setVisibility(View.VISIBLE);
			mChangeAvatarProgress.bringToFront();
			
			MobclickAgent.onEvent(mActivity,CONSTANT.addNewLabl("UMENG_EVENT_PROFILE_DETAIL_AVATAR_EDITED"));
			
			UserManager.getInstance().updataAvatar(StaticCache.currentUserId,
					path, new UploadResponseWrapper() {
						@Override
						public void onError(String errorJson) {
							handler.sendMessage(handler.obtainMessage(UPLOAD_RESPONSE, false));
						}

						@Override
						public void uploadProgress(int progress) {
						}
						@Override
						public void onSuccess(String successJson) {
							try {
								JSONObject json = new JSONObject(successJson);
								// An empty "response" counts as failure. A non-empty value goes
								// through imageUrlAdapter before the handler loads it.
								mAvatarUrl = json.optString("response");
								
								Message msg = handler.obtainMessage();
								if (mAvatarUrl != null && mAvatarUrl.length() > 0) {
									mAvatarUrl = CommonUtil.imageUrlAdapter(mAvatarUrl, 0);
									msg.obj = true;
								}else {
									msg.obj = false;
								}
								// The cropped copy is deleted after a successful parse and also in
								// the JSON error branch.
								File file = new File(path);
								if (file.exists()) {
									file.delete();
								}// 删除裁剪过的文件
								msg.what = UPLOAD_RESPONSE;
								handler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
								new File(path).delete();
								handler.sendMessage(handler.obtainMessage(UPLOAD_RESPONSE, false));
							}
						}
					});
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new MyHandler(this);
		if (savedInstanceState != null) {
			takePhotoPath = savedInstanceState.getString("take_photo_path");
		}
		initResponse();
		loadData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The inflater is kept in mInflater because the avatar dialog and the title bar inflate
		// layouts later.
		mInflater = inflater;
		mRootView = mInflater.inflate(R.layout.profile_detail, null);
		
		mAvatar = (ImageView) mRootView.findViewById(R.id.profile_detail_avatar);
		mAvatar.setOnClickListener(this);
		
		mAvatarLabel = (ImageView) mRootView.findViewById(R.id.profile_detail_avatar_edit_icon);
		mAvatarLabel.setOnClickListener(this);
		
		mChangeAvatarProgress = (ProgressBar) mRootView
				.findViewById(R.id.profile_detail_change_avatar_progress);

		mNameInput = (EditText) mRootView.findViewById(R.id.profile_detail_name);
		
		mEmail =  (TextView) mRootView.findViewById(R.id.profile_detail_email);

		mLocationInput = (TextView) mRootView.findViewById(R.id.profile_detail_location);

		mWebInput = (EditText) mRootView.findViewById(R.id.profile_detail_web);
		mDescriptionInput = (EditText) mRootView.findViewById(R.id.profile_detail_desciption);
		mTrueNameInput = (EditText) mRootView.findViewById(R.id.profile_detail_true_name);
		mPhotoNumInput = (EditText) mRootView.findViewById(R.id.profile_detail_tel);
		mGender = (TextView) mRootView.findViewById(R.id.profile_detail_gender);
		mGender.setOnClickListener(this);
		mBirthday = (TextView) mRootView.findViewById(R.id.profile_detail_birthday);
		mBirthday.setOnClickListener(this);

		return mRootView;
	}
	
	/**
	 * The reply goes to mUserReponse, which posts USER_RESPONSE or USER_FAILED.
	 */
	private void loadData(){

		UserManager.getInstance().getUserProfileInfo(user_id,mUserReponse);
	}
	
	private void stuffData(){
		// With no profile loaded only the default avatar is set; the fields keep whatever they
		// held.
		if (mUser != null) {
			String url = CommonUtil.imageUrlAdapter(mUser.getAvatar(),0);
			RequestManager.loadImage(url, RequestManager.getImageListener(mAvatar));
			mNameInput.setText(mUser.getName());
			
			mEmail.setText(mUser.getEmail());
			// Country and city are joined with no separator, so "China" and "Beijing" show as
			// "ChinaBeijing".
			mLocationInput.setText(mUser.getCountry() + mUser.getCity());
			
			mWebInput.setText(mUser.getWeb());
			mDescriptionInput.setText(mUser.getDescription());
			
			// Only "m" and "f" map to labels; any other code leaves the gender blank, and
			// updataUserInformation later sends a blank gender as "u".
			if (mUser.getGender().equals("m")) {
				mGender.setText(R.string.gender_m);
			}else if (mUser.getGender().equals("f")) {
				mGender.setText(R.string.gender_fm);
			}else
				mGender.setText("");
			// Full name, phone and birthday are filled only when viewing one's own profile.
			if (user_id.equals(StaticCache.currentUserId)) {
				mTrueNameInput.setText(mUser.getFullname());
				mPhotoNumInput.setText(mUser.getTel());
				mBirthday.setText(mUser.getBirthday());
			}
		}else {
			mAvatar.setBackgroundResource(R.drawable.avatar_default);
		}
	}
	
	private void initResponse(){
		// The "response" object is turned into mUser; if parsing throws, the exception is only
		// printed and no message is posted.
		mUserReponse = new HttpResponseWrapper() {
			@Override
			public void onSuccess(String successJson) {
				try {
					JSONObject json = new JSONObject(successJson);
					JSONObject response = json.optJSONObject("response");
					mUser = new User(response);
					
					Message msg = handler.obtainMessage();
					msg.what = USER_RESPONSE;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(String errorJson) {
				handler.sendEmptyMessage(USER_FAILED);
			}
		};
		// The update counts as successful only when "response" equals user_id and meta.code is
		// 200; for example response "42", user_id "42" and code 200 posts true.
		mUpdataResponse = new HttpResponseWrapper() {
			@Override
			public void onSuccess(String successJson) {
				Message msg = handler.obtainMessage();
				try {
					JSONObject json = new JSONObject(successJson);
					String response = json.optString("response");
					JSONObject meta = json.optJSONObject("meta");
					int code = meta.optInt("code");
					if (response.equals(user_id) && code==200){
						msg.what = UPDATA_RESPONSE;
						msg.obj = true;
					}else {
						// The reply "invalid name" gets its own reason text; every other failure,
						// including a missing meta that makes the parse throw, gets the generic
						// text.
						if (response.equals("invalid name")) {
							failed_reason = "名字重复了";
							msg.what = UPDATA_RESPONSE;
							msg.obj = false;
						}else {
							failed_reason = "修改失败";
							msg.what = UPDATA_RESPONSE;
							msg.obj = false;
						}
					}
					handler.sendMessage(msg);
				}catch (Exception e) {
					failed_reason = "修改失败";
					msg.what = UPDATA_RESPONSE;
					msg.obj = false;
					handler.sendMessage(msg);
				}
			}
			@Override
			public void onError(String errorJson) {
				failed_reason = "修改失败";
				handler.sendMessage(handler.obtainMessage(UPDATA_RESPONSE, false));
			}
		};
	}
	
	/**
	 * Builds a new User from the current view contents instead of editing mUser; mUser is read
	 * only to fire analytics events when the name or description changed.
	 */
	private void updataUserInformation() {
		MobclickAgent.onEvent(mActivity,CONSTANT.addNewLabl("UMENG_EVENT_PROFILE_DETAIL_EDITED"));
		
		User updatedUser = new User();
		updatedUser.setUser_id(StaticCache.currentUserId);
		updatedUser.setName(mNameInput.getText().toString());
		if (!updatedUser.getName().equals(mUser.getName())) {
			MobclickAgent.onEvent(mActivity,CONSTANT.addNewLabl("UMENG_EVENT_PROFILE_DETAIL_USERNAME_EDITED"));
		}
		// The gender code is recovered by matching the displayed label against the string
		// resources: the male label gives "m", the female label gives "f", anything else gives
		// "u".
		if (mGender.getText().toString().equals(getResources().getString(R.string.gender_m))) {
			updatedUser.setGender("m");
		}else if (mGender.getText().toString().equals(getResources().getString(R.string.gender_fm))) {
			updatedUser.setGender("f");
		}else {
			updatedUser.setGender("u");
		}
		updatedUser.setWeb(mWebInput.getText().toString());
		updatedUser.setDescription(mDescriptionInput.getText().toString());
		if (!updatedUser.getDescription().equals(mUser.getDescription())) {
			MobclickAgent.onEvent(mActivity,CONSTANT.addNewLabl("UMENG_EVENT_PROFILE_DETAIL_DESCRIPTION_EDITED"));
		}
		updatedUser.setFullname(mTrueNameInput.getText().toString());
		updatedUser.setBirthday(mBirthday.getText().toString());
		updatedUser.setTel(mPhotoNumInput.getText().toString());
		
		UserManager.getInstance().uploadAccountInfo(StaticCache.currentUserId, updatedUser,mUpdataResponse);
	}
	
/**
 * Opens a 258 by 140 dp transparent dialog with camera and gallery buttons; each button cancels
 * the dialog before it starts its activity.
 */
private void uploadAvatarDialog() {
		
	View layoutView = mInflater.inflate(R.layout.index_take_photo_dialog,null);
	
	final Dialog dialog = new Dialog(mActivity, R.style.fullscreendialog);// 创建自定义样式dialog
	dialog.setCanceledOnTouchOutside(true);// 监听是否点击外部取消dialog
	dialog.setContentView(layoutView);
	
	// 设置布局、动画、大小、背景
	Window window = dialog.getWindow();
	window.setLayout(CommonUtil.dpToPixels(258),CommonUtil.dpToPixels(140));
	window.setWindowAnimations(R.style.take_photo_dialog_animation);// 添加动画
	window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	
	// 设置标题
	TextView title = (TextView) layoutView.findViewById(R.id.index_take_photo_dialog_title);
	title.setText(getResources().getString(R.string.upload_avatar));
	// 设置按钮
	TextView take = (TextView) layoutView.findViewById(R.id.index_take_photo_dialog_take);
	TextView library = (TextView) layoutView.findViewById(R.id.index_take_photo_dialog_library);
	take.setOnClickListener(new View.OnClickListener() {// 拍照

			@Override
			public void onClick(View v) {
				dialog.cancel();
				takePhotograph();
			}

		});
	library.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.cancel();
			takeLibrary();
		}
	});
	
	dialog.show();
}

	/**
	 * The camera output file is named before launch, so the path has to live here and in the saved
	 * state until CAMERA_REQUEST returns.
	 */
	private String takePhotoPath;

	/**
	 * Creates the picture directory if needed and names the file from CommonUtil.nowTime() plus
	 * ".jpeg". The path is stored before the camera starts, because the camera writes to
	 * EXTRA_OUTPUT and onActivityResult reads the file from takePhotoPath.
	 */
	public void takePhotograph() {
		File file = new File(CONSTANT.PICTURE_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		String pictureName = CommonUtil.nowTime() + ".jpeg";
		File fileTemp = new File(CONSTANT.PICTURE_PATH, pictureName);
		takePhotoPath = fileTemp.toString();
		Uri pictureUriTemp = Uri.fromFile(fileTemp);
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUriTemp);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);// 1表示质量最高，0指的是最低
		startActivityForResult(intent, CAMERA_REQUEST);
	}
	
	/**
	 * Any app that can pick an image may answer, so the result can be a file URI or a content URI;
	 * onActivityResult handles both.
	 */
	private void takeLibrary(){
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, LIBRARY_REQUEST);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profile_detail_avatar:
			uploadAvatarDialog();
			break;
		case R.id.profile_detail_avatar_edit_icon:
			uploadAvatarDialog();
			break;
		case R.id.profile_detail_gender:
			// Female is on the negative button and male on the positive one; the dialog has no
			// choice that returns to an unset gender.
			new AlertDialog.Builder(mActivity)
						.setNegativeButton(R.string.gender_fm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mGender.setText(R.string.gender_fm);
								}
							})
						.setPositiveButton(R.string.gender_m,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mGender.setText(R.string.gender_m);
								}
							})
						.show();
			break;
		case R.id.profile_detail_birthday:
			// The picker opens on today's date in GMT+8. DatePicker months start at 0, so one is
			// added, and no part is zero-padded: month index 0 and day 5 give "-1-5" after the
			// year.
			Time time = new Time("GMT+8");
			time.setToNow();
			DatePickerDialog datePicker = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
					
					mBirthday.setText(year + "-" + String.valueOf(monthOfYear + 1) + "-" + dayOfMonth);
				}
			}, time.year, time.month, time.monthDay);
			datePicker.show();
			break;
		default:
			break;
		}
	}
	/**
	 * These lifecycle overrides only call the superclass.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("take_photo_path", takePhotoPath);
	}
	
	@Override
	protected void initArgs(Bundle args) {
		if (args != null) {
			user_id = args.getString("user_id");
			if (user_id == null || user_id.equals("")) {
				user_id = StaticCache.currentUserId;
			}
		}
	}

	/** 隐藏输入键盘 */
	private void hiddeSoftKeyboardNotAlways(Activity activity) {
		if(activity != null) {
			View v = activity.getCurrentFocus();
			if (v != null) {
				IBinder imm = v.getWindowToken();
				if (imm != null) {
					InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(imm,InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}


	@SuppressWarnings("deprecation")
	@Override
	public void initTitleBar() {
		SecondActivity activity = (SecondActivity) mActivity;
		TextView title = (TextView) activity.findViewById(R.id.second_titlebar_title);
		title.setText(getResources().getString(R.string.title_profile_description));
		activity.mSecondIndexRightLayout.removeAllViews();
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		
		mFinish = new ImageView(mActivity);
		mFinish.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The view gets an id from its hash code so that the separator's LEFT_OF rule can refer to
		// it.
		mFinish.setId(mFinish.hashCode());
		mFinish.setImageResource(R.drawable.navbar_icon_ok_selector);
		mFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A name that fails checkRegistUserName is not sent and a toast is shown instead;
				// the keyboard is hidden in both cases.
				if (CommonUtil.checkRegistUserName(mNameInput.getText().toString())) {
					updataUserInformation();
				}else {
					CommonUtil.showToast(mActivity, VellefenPlusApplication.context.getResources().getString(R.string.regist_validation_str));
				}
				hiddeSoftKeyboardNotAlways(mActivity);
			}
		});
		activity.mSecondIndexRightLayout.addView(mFinish, params);
		
		RelativeLayout.LayoutParams spParams = new RelativeLayout.LayoutParams(CommonUtil.dpToPixels(2),ViewGroup.LayoutParams.MATCH_PARENT);
		spParams.addRule(RelativeLayout.LEFT_OF,mFinish.getId());
		// The -1 dp right margin pulls the separator one dp over the button's left edge.
		spParams.setMargins(0, 0, CommonUtil.dpToPixels(-1), 0);
		
		mSp = new TextView(activity);
		mSp.setId(mSp.hashCode());
		mSp.setBackgroundResource(R.drawable.navbar_icon_sp);
		activity.mSecondIndexRightLayout.addView(mSp,spParams);
		
		View view = mInflater.inflate(R.layout.profile_follow_progressbar, null);
		
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
        progressParams.setMargins(0, 0, CommonUtil.dpToPixels(10), 0);
        
        mProgressBar = (ProgressBar) view.findViewById(R.id.profile_follow_progress);
        activity.mSecondIndexRightLayout.addView(view,progressParams);
        
        mSp.setVisibility(View.INVISIBLE);
		mFinish.setVisibility(View.INVISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		//防止title bar重载
		if (isCreated) {
			mFinish.setVisibility(View.VISIBLE);
			mSp.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
		}else {
			isCreated = true;
		}
	}
	
	
	private class MyHandler extends Handler{
		/**
		 * Holds the fragment weakly, and handleMessage drops any message once the reference has
		 * been cleared.
		 */
		private WeakReference<Fragment> reference;
		
		public MyHandler(Fragment fragment) {
			reference = new WeakReference<Fragment>(fragment);
		}
	
		@Override
		public void handleMessage(Message msg) {
			if (reference == null || reference.get() == null) return;
			super.handleMessage(msg);
			switch (msg.what) {
			case USER_RESPONSE:
				stuffData();
				// The title-bar views are null until initTitleBar runs, so they are switched only
				// when all of them exist.
				if (mFinish!=null&&mSp!=null&&mProgressBar!=null) {
					mFinish.setVisibility(View.VISIBLE);
					mSp.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.INVISIBLE);
					mFinish.bringToFront();
				}
				break;
			case USER_FAILED:
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.INVISIBLE);
				}
				Toast.makeText(mActivity, "加载失败", Toast.LENGTH_SHORT).show();
				break;
			case UPDATA_RESPONSE:
				// Every UPDATA_RESPONSE post from the update callbacks puts a Boolean in obj, so
				// the cast gets a value.
				boolean isOk = (Boolean)msg.obj;
				if (isOk) {
					Toast.makeText(mActivity, "修改成功", Toast.LENGTH_SHORT).show();
					ChangeStatus.getInstance().setAccountChange(true);
				}else {
					// failed_reason is set by the update callback before every failure is sent.
					Toast.makeText(mActivity, failed_reason, Toast.LENGTH_SHORT).show();
				}
				break;
			case UPLOAD_RESPONSE:
				boolean updateResult = (Boolean)msg.obj;
				// On success the new URL is loaded and the title-bar controls are restored. On
				// failure the old avatar is reloaded from mUser, because uploadAvatar cleared the
				// image before uploading.
				if (updateResult) {
					RequestManager.loadImage(mAvatarUrl, RequestManager.getImageListener(mAvatar));
					ChangeStatus.getInstance().setAccountChange(true);
					if (mChangeAvatarProgress != null && mFinish != null && mSp != null && mProgressBar != null) {
						mChangeAvatarProgress.setVisibility(View.INVISIBLE);
						mFinish.setVisibility(View.VISIBLE);
						mSp.setVisibility(View.VISIBLE);
						mProgressBar.setVisibility(View.INVISIBLE);
					}
				}else {
					Toast.makeText(mActivity,mActivity.getString(R.string.upload_failed), Toast.LENGTH_SHORT)
					.show();
					if (mChangeAvatarProgress != null) {
						mChangeAvatarProgress.setVisibility(View.INVISIBLE);
					}
					if (mUser != null) {
						RequestManager.loadImage(CommonUtil.imageUrlAdapter(mUser.getAvatar(),0), RequestManager.getImageListener(mAvatar));
					}
				}
				break;
			}
		}
	}
}
