/*
 * Shows the signed-in user's profile summary (avatar, name, email, like and mention counts), sends
 * taps on its rows to other screens, and lets the user replace the avatar. In onCreate it builds
 * one HTTP callback. When the profile request succeeds, that callback parses the user into mUser
 * and posts a message so stuffData redraws the views on the handler's thread. An avatar change is
 * a chain of activity results: the dialog starts the camera or a gallery pick, that image goes to
 * CutImageActivity for cropping, and the cropped file is uploaded. The upload callback reports
 * back through UPLOAD_AVATAR_RESULT.
 */
package com.vellefen.plus.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.UserManager;
import com.vellefen.plus.model.ChangeStatus;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.net.UploadResponseWrapper;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.CutImageActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on its own views; onClick picks the action from the view id.
 */
public class ProfileDescriptionFragment extends BaseFragment implements OnClickListener {

	private RelativeLayout mAvatarLayout;
	private ImageView mAvatar;
	private ProgressBar mChangeAvatarProgress;
	private ImageView mEdotIcon;

	private RelativeLayout mLikeLayout;
	private RelativeLayout mMentionLayout;
	private RelativeLayout mBindLayout;
	private RelativeLayout mInvitationLayout;
	private RelativeLayout mFeedbcakLayout;
	private RelativeLayout mAboutLayout;

	private TextView mName;
	private TextView mEmail;
	private TextView mLikeNum;
	private TextView mMentionNum;

	private User mUser;
	private ResponseWrapper mResponse;
	private View mRootView;

	/**
	 * The file the camera is told to write to. takePhotograph sets it before launching,
	 * CAMERA_REQUEST reads it, and it is saved and restored with the instance state so the path
	 * survives if the fragment is recreated while the camera is open.
	 */
	private String takePhotoPath;
	/**
	 * Written in the upload callback's onSuccess before the message is sent, and read by the
	 * handler only when that message carries true.
	 */
	private String uploadAvatarUrl;

	/**
	 * The first three codes tell the activity results apart in onActivityResult.
	 * UPLOAD_AVATAR_RESULT is a handler message code, and any other message code falls to the
	 * handler's default branch.
	 */
	private static final int CAMERA_REQUEST = 1001;
	private static final int LIBRARY_REQUEST = 1002;
	private static final int CUT_REQUEST = 1003;
	private static final int UPLOAD_AVATAR_RESULT = 1004;

	public static void show(BaseFragmentActivity activity, Bundle bundle) {
		activity.addFragment(new ProfileDescriptionFragment(),bundle);
	}

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the fragment.
	 * The network callbacks post here so view updates run on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPLOAD_AVATAR_RESULT:
				// obj is the Boolean set in uploadAvatar's callbacks; true means the server gave a
				// non-empty URL that has already gone through imageUrlAdapter. On failure
				// stuffData puts back the avatar from mUser, because uploadAvatar had swapped in
				// the default drawable; with mUser null the default stays.
				if ((Boolean)msg.obj) {
					mImageLoader.displayImage(uploadAvatarUrl, mAvatar);
				}else {
					Toast.makeText(mActivity, mActivity.getString(R.string.upload_failed),Toast.LENGTH_SHORT).show();
					stuffData();
				}
				// The progress bar shown by uploadAvatar is hidden whether or not the upload
				// succeeded.
				mChangeAvatarProgress.setVisibility(View.INVISIBLE);
				break;

			default:
				// Reached by the empty message from the profile callback, whose what is 0.
				stuffData();
			}
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CAMERA_REQUEST:
			if (resultCode == Activity.RESULT_OK) {
				// The crop screen is only started when takePhotograph left a non-empty path; the
				// photo itself is read from that file, not from the returned intent.
				if (takePhotoPath.length() > 0) {
					Intent cutIntent = new Intent(mActivity,CutImageActivity.class);
					cutIntent.putExtra("camera_cut_type", CutImageActivity.MODE_AVATAR);
					cutIntent.putExtra("camera_cut_original_path", takePhotoPath);
					startActivityForResult(cutIntent, CUT_REQUEST);
				}
			}
			break;
		case LIBRARY_REQUEST:
			if (resultCode == Activity.RESULT_OK && data != null) {// 判断选择图片是否成功
				Uri originalUri = data.getData();// 获得图片的uri
				// Turns the picked content URI into a file path through the MediaStore DATA
				// column. If the query gives no cursor or no first row, the pick is dropped
				// without any message.
				Cursor cursor = mActivity.managedQuery(originalUri,
						new String[] { MediaStore.Images.Media.DATA }, null,
						null, null);
				if (cursor == null || !cursor.moveToFirst()) {
					break;
				}
				String originalPath = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

				Intent cutIntent = new Intent(mActivity,CutImageActivity.class);
				cutIntent.putExtra("camera_cut_type", CutImageActivity.MODE_AVATAR);
				cutIntent.putExtra("camera_cut_original_path", originalPath);
				startActivityForResult(cutIntent, CUT_REQUEST);
			}
			break;
		case CUT_REQUEST:
			if (resultCode == Activity.RESULT_OK && data != null) {
				// The account-change flag is set before the upload starts, so it stays raised even
				// if the upload later fails.
				String avatarPath = data.getExtras().getString("camera_cut_result");//获取裁剪后图片路径
				ChangeStatus.getInstance().setAccountChange(true);
				uploadAvatar(avatarPath);
			}
			break;
		}

	}

	/**
	 * 上传图片
	 * @param path
	 */
	private void uploadAvatar(String path){
		// A null or empty path returns before any view is changed.
		if (path == null || path.length() <= 0) {
			return;
		}
		// The default drawable and the progress bar stay until the handler gets
		// UPLOAD_AVATAR_RESULT.
		mAvatar.setImageResource(R.drawable.avatar_default);
		mChangeAvatarProgress.setVisibility(View.VISIBLE);
		UserManager.getInstance().updataAvatar(StaticCache.currentUserId, path,
				new UploadResponseWrapper() {

					@Override
					public void onError(String error) {
						handler.sendMessage(handler.obtainMessage(UPLOAD_AVATAR_RESULT, false));
					}

					@Override
					public void onSuccess(String data) {
						try {
							JSONObject response = new JSONObject(data);
							// A missing or empty "response" value makes the message carry false.
							uploadAvatarUrl = response.optString("response");
							//处理返回值
							Message uploadMessage = handler.obtainMessage();
							uploadMessage.what = UPLOAD_AVATAR_RESULT;
							if (uploadAvatarUrl != null && uploadAvatarUrl.length() > 0) {
								uploadAvatarUrl = CommonUtil.imageUrlAdapter(uploadAvatarUrl, 0);
								uploadMessage.obj = true;
							}else {
								uploadMessage.obj = false;
							}
							//删除裁剪过的图片
							File f = new File(path);
							if (f.exists()) {
								f.delete();
							}
							handler.sendMessage(uploadMessage);
						} catch (JSONException e) {
							e.printStackTrace();
							File f = new File(path);
							if (f.exists()) {
								f.delete();
							}
							handler.sendMessage(handler.obtainMessage(UPLOAD_AVATAR_RESULT, false));
						}
					}

					@Override
					public void uploadProgress(int progress) {
					}
			});
	}
	
	/**
	 * Reads nothing from the arguments that show passes in.
	 */
	@Override
	protected void initArgs(Bundle bundle) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			takePhotoPath = savedInstanceState.getString("take_photo_path");
		}
		// mResponse must exist before onCreateView, because loadData hands it to
		// getAccountProfile.
		initResponse();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("take_photo_path", takePhotoPath);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		mRootView = mInflater.inflate(R.layout.profile_description, null);

		//头像及个人信息
		mAvatarLayout = (RelativeLayout) mRootView.findViewById(R.id.profile_description_avatar_layout);
		mAvatarLayout.setOnClickListener(this);
		mAvatar = (ImageView) mRootView.findViewById(R.id.profile_description_avatar);
		mAvatar.setOnClickListener(this);
		mChangeAvatarProgress = (ProgressBar) mRootView.findViewById(R.id.profile_description_change_avatar_progress);
		mEdotIcon = (ImageView) mRootView.findViewById(R.id.profile_description_avatar_edit);
		mEdotIcon.setOnClickListener(this);

		//喜欢的照片
		mLikeLayout = (RelativeLayout) mRootView.findViewById(R.id.profile_description_like_layout);
		mLikeLayout.setOnClickListener(this);
		//提到我的照片
		mMentionLayout = (RelativeLayout) mRootView.findViewById(R.id.profile_description_mention_layout);
		mMentionLayout.setOnClickListener(this);
		//绑定分享
		mBindLayout = (RelativeLayout) mRootView.findViewById(R.id.profile_description_bind_layout);
		mBindLayout.setOnClickListener(this);
		//邀请好友
		mInvitationLayout = (RelativeLayout) mRootView.findViewById(R.id.profile_description_invitation_layout);
		mInvitationLayout.setOnClickListener(this);
		//意见反馈
		mFeedbcakLayout = (RelativeLayout) mRootView.findViewById(R.id.profile_description_feedback_layout);
		mFeedbcakLayout.setOnClickListener(this);
		//关于我们
		mAboutLayout = (RelativeLayout) mRootView.findViewById(R.id.profile_description_about_layout);
		mAboutLayout.setOnClickListener(this);

		mName = (TextView) mRootView.findViewById(R.id.profile_description_name);
		mEmail = (TextView) mRootView.findViewById(R.id.profile_description_email);
		mLikeNum = (TextView) mRootView.findViewById(R.id.profile_description_like_number);
		mMentionNum = (TextView) mRootView.findViewById(R.id.profile_description_mention_number);

		// stuffData first shows whatever mUser already holds: nothing on first creation, or the
		// last loaded user when only the view is rebuilt. loadData then refreshes it from the
		// server.
		stuffData();
		loadData();

		return mRootView;
	}

	private void loadData() {
		UserManager.getInstance().getAccountProfile(mResponse);
	}

	private void initResponse() {
		mResponse = new HttpResponseWrapper() {

			@Override
			public void onError(String error) {

			}

			@Override
			public void onSuccess(String data) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					// The user is read from response.user. If either object is missing, the null
					// leads to an exception that the empty catch swallows, so mUser is unchanged
					// and no message is posted.
					JSONObject response = jsonObject.optJSONObject("response");
					JSONObject jUser = response.optJSONObject("user");
					mUser = new User(jUser);
					// obtainMessage() leaves what at 0, which the handler's default branch turns
					// into a redraw.
					handler.sendMessage(handler.obtainMessage());
				} catch (Exception e) {

				}
			}

		};
	}

	/**
	 * Does nothing while mUser is null; the like and mention counts are written with
	 * String.valueOf.
	 */
	private void stuffData() {
		if (mUser != null) {
			String url = CommonUtil.imageUrlAdapter(mUser.getAvatar(), 0);
			mImageLoader.displayImage(url, mAvatar);
			mName.setText(mUser.getName());
			mEmail.setText(mUser.getEmail());
			mLikeNum.setText(String.valueOf(mUser.getLiking_c()));
			mMentionNum.setText(String.valueOf(mUser.getMention_c()));
		}
	}


	/**
	 * Makes sure the picture directory exists and names the file from CommonUtil.nowTime() plus
	 * ".jpeg". takePhotoPath is stored before launch because the camera writes to that file
	 * through EXTRA_OUTPUT, and onActivityResult needs the path.
	 */
	public void takePhotograph(){
		File dir = new File(CONSTANT.PICTURE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String photoName = CommonUtil.nowTime() + ".jpeg";
		File fileTemp = new File(CONSTANT.PICTURE_PATH,photoName);
		takePhotoPath = fileTemp.toString();
		Uri pictureUriTemp = Uri.fromFile(fileTemp);
		Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, pictureUriTemp);
		intentCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(intentCamera, CAMERA_REQUEST);
	}

	/**
	 * 从图库获取
	 */
	private void takeLibrary(){
		// Any image type may be picked; the result comes back under LIBRARY_REQUEST.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, LIBRARY_REQUEST);
	}
	/**
	 * 换头像提示框
	 */
	private void uploadAvatarDialog(){
		// A 258 by 140 dp dialog with a transparent background. Each option cancels the dialog
		// before starting its activity.
		View contentView = mInflater.inflate(R.layout.index_take_photo_dialog, null);
		final Dialog dialog = new Dialog(mActivity,R.style.fullscreendialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(contentView);
		Window window = dialog.getWindow();  
		window.setLayout(CommonUtil.dpToPixels(258), CommonUtil.dpToPixels(140));
		window.setWindowAnimations(R.style.take_photo_dialog_animation); 
		window.setBackgroundDrawable(new ColorDrawable(0));
		TextView title = (TextView) contentView.findViewById(R.id.index_take_photo_dialog_title);
		title.setText(getResources().getString(R.string.upload_avatar));
		TextView take = (TextView) contentView.findViewById(R.id.index_take_photo_dialog_take);
		TextView library = (TextView) contentView.findViewById(R.id.index_take_photo_dialog_library);
		take.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				takePhotograph();
			}
		});
		library.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				takeLibrary();
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tap on the avatar layout opens the profile detail screen, while the avatar image and
		// the edit icon open the change-avatar dialog.
		case R.id.profile_description_avatar_layout:
			SecondActivity.addProfileDetailFragment(mActivity,StaticCache.currentUserId);
			break;
		case R.id.profile_description_avatar:
			uploadAvatarDialog();
			break;
		case R.id.profile_description_avatar_edit:
			uploadAvatarDialog();
			break;
		case R.id.profile_description_like_layout:
			// Until the profile load has filled mUser, the counts come from
			// StaticCache.currentUser.
			if (mUser == null) {
				SecondActivity.addLikePhotosFragment(mActivity, StaticCache.currentUser.getLiking_c());
			}else {
				SecondActivity.addLikePhotosFragment(mActivity, mUser.getLiking_c());
			}
			break;
		case R.id.profile_description_mention_layout:
			if (mUser == null) {
				SecondActivity.addMentionPhotosFragment(mActivity, StaticCache.currentUser.getMention_c());
			}else {
				SecondActivity.addMentionPhotosFragment(mActivity, mUser.getMention_c());
			}
			break;
		case R.id.profile_description_bind_layout:
			SecondActivity.addShareSettingFragment(mActivity);
			break;
		case R.id.profile_description_feedback_layout:
			SecondActivity.addFeedBackFragment(mActivity);
			break;
		case R.id.profile_description_about_layout:
			SecondActivity.addAboutFragment(mActivity);
			break;
		}
	}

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
	public void initTitleBar() {
		// Casts mActivity to SecondActivity, so it assumes it is hosted there. removeAllViews
		// clears whatever an earlier screen placed on the right of the title bar before the logout
		// button is added.
		SecondActivity activity = (SecondActivity) mActivity;
		TextView title = (TextView) activity.findViewById(R.id.second_titlebar_title);
		title.setText(activity.getResources().getString(R.string.title_profile_description));
		activity.mSecondIndexRightLayout.removeAllViews();
		RelativeLayout.LayoutParams saveButLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, CommonUtil.dpToPixels(34));
		saveButLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		saveButLp.addRule(RelativeLayout.CENTER_VERTICAL);
		saveButLp.setMargins(0, 0, CommonUtil.dpToPixels(10), 0);
		Button saveBut = new Button(mActivity);
		saveBut.setBackgroundResource(R.drawable.navbar_button_quit_selector);
		saveBut.setPadding(CommonUtil.dpToPixels(18), 0, CommonUtil.dpToPixels(18), 0);
		saveBut.setText(R.string.logout);
		saveBut.setTextSize(16);
		saveBut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.logout();
			}
		});
		activity.mSecondIndexRightLayout.addView(saveBut, saveButLp);
	}
}
