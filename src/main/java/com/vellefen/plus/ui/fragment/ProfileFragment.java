/*
 * Shows the signed-in user's own profile as one list with a WPUserHeaderView header, switching
 * between a notes feed (PhotosAdapter fed by ProfileTimeLineProvider) and a boards feed
 * (HotBoardAdapter fed by UserBoardProvider). onAttach builds the providers and adapters, and
 * onCreateView then binds views and wires refresh, paging, the two tab buttons and a scroll
 * listener that fades in the title bar. Providers report back through the DataConsumer callbacks,
 * which store items in both adapters but redraw only the visible one, chosen by isBoard. A cover
 * change goes through the camera or gallery, then the image is decoded, re-encoded and uploaded.
 * Board delete and update notifications patch both adapters in place.
 */
package com.vellefen.plus.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.key.Constant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.utils.ActivityUtil;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.lightroom.core.util.BitmapUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.dataProvider.ProfileTimeLineProvider;
import com.vellefen.plus.dataProvider.TimeLineProvider;
import com.vellefen.plus.dataProvider.UserBoardProvider;
import com.vellefen.plus.model.Account;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.network.UploadClient;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.network.watcher.WPWatcherManager;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.theme.ThemeStore;
import com.vellefen.plus.ui.activity.NoteDetailActivity;
import com.vellefen.plus.ui.activity.ProfileDetailActivity;
import com.vellefen.plus.ui.adapter.HotBoardAdapter;
import com.vellefen.plus.ui.adapter.PhotosAdapter;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.headerView.ProfileBgDialogView;
import com.vellefen.plus.ui.headerView.WPUserHeaderView;
import com.vellefen.plus.ui.widget.PopupWindowView;
import com.vellefen.plus.ui.widget.TextClickListener;
import com.vellefen.plus.ui.widget.WPListView;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the data consumer for both providers, as the footer listener of the list, and as the
 * text-click listener of the settings popup.
 */
public class ProfileFragment extends BaseFragment implements DataConsumer,
		WPListView.FooterStateListener, TextClickListener {

	/**
	 * onDetach clears this, and onButtonPressed forwards only while it is set.
	 */
	private OnFragmentInteractionListener mListener;

	/**
	 * Another user's profile, as the older screens open it: the profile screen of the user's URL.
	 */
	public static void show(Activity activity, String userId) {
		ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getProfileUrlWithId(userId), TransactionUtil.Transaction.PUSH_IN);
	}
	public TextView getmUserName() {
		return mUserName;
	}


	/**
	 * Logs an analytics event before opening the add-friends screen by URL with a push-in
	 * transition.
	 */
	@OnClick(R.id.friend_add)
    public void mAddFriendsClick() {
		MobclickAgent.onEvent(getActivity(), "UMEProfileAddFriend");
		ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getAddFriendslUrl(), TransactionUtil.Transaction.PUSH_IN);
	}

	@OnClick(R.id.btn_profile_setting)
    public void openSetting(){
		// The popup is created once and reused, but its listener and items are set again on every
		// open, so the moreStrings loaded by the latest onCreateView are shown.
		if (popupWindowView == null) {
			popupWindowView = new PopupWindowView(getActivity());
		}
		popupWindowView.setPopOnClickListener(this);
		popupWindowView.setPopstuffContainer(moreStrings);
		popupWindowView.popShow(getActivity());
	}



	public void setmUserName(TextView mUserName) {
		this.mUserName = mUserName;
	}

	/**
	 * These fields are filled by ProfileFragment$$ViewInjector during ButterKnife.inject in
	 * onCreateView, which writes them directly, so they cannot be private.
	 */
	@InjectView(R.id.swip)
	SwipeRefreshLayout mSwip;
	@InjectView(R.id.list_view)
	WPListView mListView;
	@InjectView(R.id.title_bg)
	LinearLayout mTitleBg;
	@InjectView(R.id.user_name)
	TextView mUserName;
	@InjectView(R.id.friend_add)
	ImageView mAddFriends;
	@InjectView(R.id.btn_profile_setting)
	ImageView mProfileSetting;

	/**
	 * Saved scroll state of the boards feed (first visible row and that row's top offset). The
	 * scroll listener writes it while boards are shown, and changeAdapter restores it when
	 * switching to boards.
	 */
	int lastPosition = 0;
	int tempTop = 0;
	/**
	 * The same saved scroll state for the notes feed, restored when switching back to notes.
	 */
	int lastPosition2 = 0;
	int tempTop2 = 0;

	/**
	 * Providers and adapters are created in onAttach, so they outlive each view; the header is
	 * also kept across view recreation.
	 */
	private ProfileTimeLineProvider mProvider;
	private UserBoardProvider mBoardProvider;
	private PhotosAdapter mAdapter;
	private HotBoardAdapter mBoardAdapter;
	private WPUserHeaderView mHeader;


	private Dialog mBgDialog;
	private ProfileBgDialogView dialogView;

	/**
	 * Labels of the settings popup, loaded from R.array.proflie_options in onCreateView; onName
	 * matches the tapped text against the first three entries by position.
	 */
	private String[] moreStrings;

    /**
     * Request codes that onActivityResult routes; any other code falls into its header-reload
     * branch.
     */
    private final int TAKE_PHOTO_REQUEST = 10004;
    private final int GET_PHOTO_REQUEST = 10005;
    private final int CUT_PHOTO_REQUEST = 10006;

	private TextView mBtnBoard;
	private TextView mBtnPhoto;
	private Drawable emptyIcon;
	/**
	 * True while the boards feed is shown. It decides the adapter, the selected tab, which feed
	 * refresh and paging act on, which scroll state is saved, and the empty-footer text.
	 */
	boolean isBoard = false;

	PopupWindowView popupWindowView;

	/**
	 * Assigned at the end of onCreateView only to pick the initial nav icons; the scroll listener
	 * declares its own fields with the same names.
	 */
	Drawable add_drawable;
	Drawable add_drawable_default;
	Drawable setting_drawable;
	Drawable setting_drawable_default;


	public ProfileFragment() {

	}

	/**
	 * Set in onAttach to the current account's uid and passed as both user ids to
	 * ProfileTimeLineProvider.
	 */
	String userId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


	private void changeAdapter(){
		// Flips isBoard, shows the other adapter and restores that feed's saved scroll state. If
		// that provider has no more data, footer loading is disabled; otherwise the footer is
		// sized to the adapter's count and paging is re-enabled. Example: on notes with isBoard
		// false, a call sets isBoard to true, shows mBoardAdapter and scrolls to
		// lastPosition/tempTop.
		if(isBoard){
			isBoard = false;
			mListView.setAdapter(mAdapter);
			// Needed because didFinishedLoadingData notifies only the visible adapter, so items
			// loaded while this feed was hidden would otherwise not be drawn.
			mAdapter.notifyDataSetChanged();
			mListView.setSelectionFromTop(lastPosition2, tempTop2);
			if(mProvider.isNoMoreData){
				mListView.setDisableFooterLoading();
			}else{
				mListView.changeFooterView(mAdapter.getCount());
				mListView.enableFooterLoading();
			}
		}else{
			isBoard = true;
			mListView.setAdapter(mBoardAdapter);
			mBoardAdapter.notifyDataSetChanged();
			mListView.setSelectionFromTop(lastPosition, tempTop);
			if(mBoardProvider.isNoMoreData){
				mListView.setDisableFooterLoading();
			}else{
				mListView.changeFooterView(mBoardAdapter.getCount());
				mListView.enableFooterLoading();
			}
		}
	}

	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only RESULT_OK is handled. A camera result reads mTempFile, which was set before
			// launch; gallery and crop results carry a URI. Any other code, such as 10001 from the
			// profile detail screen, reloads the header for the current user.
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				case TAKE_PHOTO_REQUEST:
					setPicToView();
					break;
				case GET_PHOTO_REQUEST:
					setPicToView(data);
					break;
				case CUT_PHOTO_REQUEST:
					setPicToView(data);
					break;
				default:
					if(mHeader != null){
						mHeader.setUserId(AccountStore.getCurUid(getActivity()), AccountStore.getCurUid(getActivity()),null);
					}
					break;
				}}
			super.onActivityResult(requestCode, resultCode, data);
		}

    @Override
    @TargetApi(11)
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container,
                false);
		// Binding has to come first: every injected field used below is null until this call.
		ButterKnife.inject(this,view);
		moreStrings = WApplication.getContext().getResources().getStringArray(R.array.proflie_options);

		// The header outlives the view, so its listeners, the title alpha and the tab button
		// references are set up only when it is first created.
		if (mHeader == null) {
			mHeader = WPUserHeaderView.newInstance(getActivity());
			mHeader.setOnBgImageOnclick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(getActivity(), "UMEProfileCoverTap");
					// mBgDialog is built by initBgDialog later in this method, before any
					// tap can arrive.
					mBgDialog.show();
				}
			});

			mHeader.setOnAvatarOnclick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(getActivity(), "UMEProfileTapMyAvatar");
					startActivityForResult(new Intent(getActivity(), ProfileDetailActivity.class), 10001);
					getActivity().overridePendingTransition(R.anim.right_in,  R.anim.left_out);
				}
			});

			mHeader.setmCallBackForProfile(mCallBackForProfile);

			mTitleBg.setAlpha(0);
			mUserName.setAlpha(0);

			mBtnBoard = (TextView) mHeader.findViewById(R.id.btn_board);
			mBtnPhoto = (TextView) mHeader.findViewById(R.id.btn_photo);
		}

		// A kept header may already hold a loaded name, so it is copied into the title bar of the
		// new view.
		mUserName.setText(mHeader.mUserName.getText().toString());
		// A reused header can still be attached to the list of an earlier view; it is detached
		// first, since a view can have only one parent.
		if (mHeader.getParent() != null) {
			((ViewGroup) mHeader.getParent()).removeViewInLayout(mHeader);
		}
		mListView.addHeaderView(mHeader);
		getActivity().getWindow().getDecorView().setBackgroundDrawable(null);

		// The adapter is set after addHeaderView, because older platforms reject adding a header
		// once an adapter is set.
		if(isBoard){
			mListView.setAdapter(mBoardAdapter);
		}else{
			mListView.setAdapter(mAdapter);
		}
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setBottomMargin(Utils.dpToPix(0));


		mListView.mFooterListener = this;

		// Tapping the tab already shown reloads that feed; tapping the other tab selects it and
		// switches adapters.
		mBtnPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "UMEProfileMoments");
				if(isBoard){
					v.setSelected(true);
					mBtnBoard.setSelected(false);
					changeAdapter();
				}else{
					mProvider.loadNew();
				}
			}
		});
		mBtnBoard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isBoard){
					mBoardProvider.loadNew();
				}else{
					v.setSelected(true);
					mBtnPhoto.setSelected(false);
					changeAdapter();
				}
			}
		});
		if(isBoard){
			mBtnBoard.setSelected(true);
			mBtnPhoto.setSelected(false);
		}else{
			mBtnPhoto.setSelected(true);
			mBtnBoard.setSelected(false);
		}
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			Drawable add_drawable_default = getResources().getDrawable(R.drawable.wp_navbar_icon_add);
			Drawable add_drawable = ThemeStore.getInstance().getDrawableByAttrId(R.attr.icon_nav_add_friend);
			Drawable add_current_drawable = add_drawable_default;
			Drawable setting_drawable_default = getResources().getDrawable(R.drawable.wp_navbar_icon_setting);
			Drawable setting_drawable = ThemeStore.getInstance().getDrawableByAttrId(R.attr.icon_nav_setting);
			Drawable setting_current_drawable = setting_drawable_default;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// On idle, saves the first visible row and its top offset for the visible feed. At
				// row 0 (the header) both feeds get the value, so switching feeds after returning
				// to the top shows the top of either one.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					int position = mListView.getFirstVisiblePosition();
					View v = mListView.getChildAt(0);
					int top = 0;
					if(v != null){
						top = v.getTop();
					}
					if(position == 0){
						lastPosition = position;
						tempTop = top;
						lastPosition2 = position;
						tempTop2 = top;
					}else{
						if(isBoard){
							lastPosition = position;
							tempTop = top;
						}else{
							lastPosition2 = position;
							tempTop2 = top;
						}
					}
				}
			}

			@TargetApi(11)
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				View topChild = view.getChildAt(0);
				// threshold is half the header height minus 24dp. Example: with a 600px header
				// where 24dp is 72px, threshold is 228. A header top of -342 gives scale 1.5,
				// which shows the title name, switches the nav icons to the themed ones and sets
				// the title background alpha to 0.5.
				float threshold = mHeader.mHeaderHeight / 2
						- Utils.dpToPix(24);
				if (topChild != null) {
					// Once the header has scrolled off, the top child is a feed row, so the title
					// bar becomes fully opaque.
					if (topChild != mHeader) {
						mTitleBg.setAlpha(1);
						mUserName.setAlpha(1);
					} else {
						float scale = -topChild.getTop() / threshold;
						if (scale >= 1) {
							mUserName.setAlpha(1);
							mHeader.mUserName.setVisibility(View.GONE);
							// The *_current_drawable fields track the icon shown, so an image is
							// set only when it changes rather than on every scroll frame.
							if (add_current_drawable != add_drawable) {
								mAddFriends.setImageDrawable(add_drawable);
								add_current_drawable = add_drawable;
							}
							if (setting_current_drawable != setting_drawable) {
								mProfileSetting.setImageDrawable(setting_drawable);
								setting_current_drawable = setting_drawable;
							}
						} else {
							if (add_current_drawable != add_drawable_default) {
								mAddFriends.setImageDrawable(add_drawable_default);
								add_current_drawable = add_drawable_default;
							}
							if (setting_current_drawable != setting_drawable_default) {
								mProfileSetting.setImageDrawable(setting_drawable_default);
								setting_current_drawable = setting_drawable_default;
							}
							mUserName.setAlpha(0);
							mHeader.mUserName.setVisibility(View.VISIBLE);
						}
						// The background fades in over a second threshold span: scale 1 gives
						// alpha 0 and scale 2 gives alpha 1.
						mTitleBg.setAlpha(scale - 1);
					}
				}
			}
		});

		mSwip.setProgressBottomMargin(Utils.dpToPix(0));
        mSwip.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light);
        mSwip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If the visible adapter has items, only that feed loads new data. If it is empty,
                // both feeds load their cache, and didFinishedLoadingData then chains loadNew for
                // each. The header is reloaded either way.
                if(isBoard){
                   if (mBoardAdapter.getCount() > 0) {
                        mBoardProvider.loadNew();
                   } else {
                       mBoardProvider.loadCache();
                       mProvider.loadCache();
                   }
                }else{
                    if (mAdapter.getCount() > 0) {
                        mProvider.loadNew();
                    } else {
                        mBoardProvider.loadCache();
                        mProvider.loadCache();
                    }
				}
				mHeader.setUserId(AccountStore.getCurUid(getActivity()), AccountStore.getCurUid(getActivity()),null);
            }

            @Override
            public void onLoadMore() {
                // Loads the next page of whichever feed is shown.
                if(isBoard){
                    mBoardProvider.loadMore();
                }else{
                    mProvider.loadMore();
                }
            }
        });

		// Plain default icons; the choice below, based on the header name's visibility, replaces
		// them.
		mAddFriends.setImageDrawable(getResources()
				.getDrawable(R.drawable.wp_navbar_icon_add));
		mProfileSetting.setImageDrawable(getResources().getDrawable(R.drawable.wp_navbar_icon_setting));


		initBgDialog();

		initListener();

		add_drawable_default = getResources().getDrawable(R.drawable.wp_navbar_icon_add);
		add_drawable = ThemeStore.getInstance().getDrawableByAttrId(R.attr.icon_nav_add_friend);
		setting_drawable_default = getResources().getDrawable(R.drawable.wp_navbar_icon_setting);
		setting_drawable = ThemeStore.getInstance().getDrawableByAttrId(R.attr.icon_nav_setting);

		// The scroll listener hides the header name once the header is scrolled past a threshold,
		// so a hidden name means the themed icons match the scroll position the list had.
		if(mHeader.mUserName.getVisibility() == View.GONE){
			mAddFriends.setImageDrawable(add_drawable);
			mProfileSetting.setImageDrawable(setting_drawable);
		} else {
			mAddFriends.setImageDrawable(add_drawable_default);
			mProfileSetting.setImageDrawable(setting_drawable_default);
		}
        return view;
    }

    private void initListener() {
		// data is the deleted board id. The first matching board is removed from the boards
		// adapter, and notes in that board lose their board link. The loops run over copies so the
		// adapters can change while iterating.
		WPWatcherManager.getInstance().addBoardDeleteWatcher(this, new Observer() {
			@Override
			public void update(Observable observable, Object data) {
					LogUtil.d("个人页接收到board删除的监听");
					String boardId = (String) data;
					//删除的公共专辑
					List<WPBoard> items = new ArrayList<WPBoard>(mBoardAdapter.getItems());
					for(WPBoard wpBoard : items){
						if(boardId.equals(wpBoard.getBoardId())){
							mBoardAdapter.remove(wpBoard);
							mBoardAdapter.notifyDataSetChanged();
							break;
						}
					}
					//个人页专辑
					List<WPNote> notes = new ArrayList<WPNote>(mAdapter.getItems());
					for(WPNote wpNote : notes){
						if(wpNote.getBoard()!= null && boardId.equals(wpNote.getBoard().getBoardId())){
							wpNote.setBoard(null);
						}
					}
					// The copied list holds the same note objects, changed in place, and replaces
					// the adapter's list before the redraw.
					mAdapter.setItems(notes);
					mAdapter.notifyDataSetChanged();
			}
		});
		WPWatcherManager.getInstance().addBoardUpdateWatcher(this, new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				LogUtil.d("个人页接收到board更新的通知");
				// data is an array of board id, new name and category id as text. A null array is
				// ignored, and parseInt throws NumberFormatException if the third entry is not an
				// integer.
				String[] arrays = (String[])data;
				if(arrays != null){
					String boardId = arrays[0];
					String boardName = arrays[1];
					int categoryId = Integer.parseInt(arrays[2]);
					//公共专辑
					List<WPBoard> items = new ArrayList<WPBoard>(mBoardAdapter.getItems());
					for(WPBoard wpBoard : items){
						if(boardId.equals(wpBoard.getBoardId())){
							wpBoard.setBoardName(boardName);
							wpBoard.setCategoryId(categoryId);
							mBoardAdapter.notifyDataSetChanged();
							break;
						}
					}
					//个人页专辑
					List<WPNote> notes = new ArrayList<WPNote>(mAdapter.getItems());
					for(WPNote wpNote : notes){
						if(wpNote.getBoard() != null && boardId.equals(wpNote.getBoard().getBoardId())){
							wpNote.getBoard().setBoardName(boardName);
							wpNote.getBoard().setCategoryId(categoryId);
						}
					}
					mAdapter.setItems(notes);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}


    private void initBgDialog() {
    	// Builds the cover dialog: camera and album start their intents and close it, and cancel
    	// only closes it. Its window gets an empty bitmap background and is centered.
    	dialogView = ProfileBgDialogView.newInstance(getActivity());
    	dialogView.setOnCameraOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTakePhotoIntent();
				mBgDialog.dismiss();
			}
		});
    	dialogView.setOnAlbumOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSelectPhotoIntent();
				mBgDialog.dismiss();
			}
		});
    	dialogView.setOnCancelOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBgDialog.dismiss();
			}
		});
    	mBgDialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
    	mBgDialog.setContentView(dialogView);

    	Window dialogWindow = mBgDialog.getWindow();
    	dialogWindow.setBackgroundDrawable(new BitmapDrawable());
		dialogWindow.setGravity(Gravity.CENTER);

	}

    /**
     * Image file to upload as the cover. It is set to a fresh timestamped path before a camera
     * shot, or to the picked image's path in setPicToView(Intent), and setPicToView() reads it.
     */
    private File mTempFile;

	private void startTakePhotoIntent() {
		// The camera writes its shot into mTempFile through EXTRA_OUTPUT, so onActivityResult does
		// not need the result intent for this request.
		mTempFile = new File(getPhotoFileName());
		startActivityForResult(getTakePickIntent(mTempFile), TAKE_PHOTO_REQUEST);
	}



	/**
	 * @param size 裁剪图片宽高
	 * @return 返回Intent
	 */
	private Intent getPhotoPickIntent(final int size) {
		// Asks a picker for one image and adds square crop extras with size as both output sides.
		// With return-data false the result carries only a URI.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setType("vnd.android.cursor.dir/image");
		// 裁剪框比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 输出图片大小
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", false);
		return intent;
	}

	private void startSelectPhotoIntent() {
		// This fresh name is replaced by the picked file's path when the gallery result arrives.
		mTempFile = new File(getPhotoFileName());
        startActivityForResult(getPhotoPickIntent(300 ), GET_PHOTO_REQUEST);

	}



	private Intent getTakePickIntent(File f) {
		Intent intent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Passes the target file as a file URI so the camera app saves the full image there.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/**
	 *
	 * @param uri
	 * 裁剪图片方法实现
	 */
	private void startPhotoZoom(Uri uri, final int size) {
		// Sends the crop action for the URI with a square aspect and size as both output sides.
		// return-data is true, and the result comes back under CUT_PHOTO_REQUEST.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CUT_PHOTO_REQUEST);
	}


	/**
	 * 获取图库图片
	 *
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		// A result without an intent or without a URI is dropped. Otherwise the URI is resolved to
		// a file path and the shared upload path runs.
		if (picdata == null || picdata.getData() == null) {
			return;
		}
		Uri uri = picdata.getData();
		String picPath = ActivityUtil.getPath(uri,getActivity());
		mTempFile = new File(picPath);
		setPicToView();
	}

	private void setPicToView() {
	  // Decodes mTempFile through BitmapUtil with 960 as its size argument, stores it as
	  // picturebg.jpg in the app folder and uploads that copy to account/update_background.
	  // Nothing happens when mTempFile is null.
	  if (mTempFile!= null) {
	        String url = VellefenPlusApi.getProfileSSLV3WithPath("account/update_background");
	        Bitmap bitmap = BitmapUtil.decodeBitmap(mTempFile.getAbsolutePath(), 960, false);
			final File file = new File(Utils.getPlusDir() + "picturebg.jpg");
			BitmapUtil.storeImage(bitmap, file);
	        UploadClient.uploadFile(file.getAbsolutePath(), url, true,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							// The toast and dialog dismiss run only while the fragment is
							// attached, because getActivity is null after detach.
							if (isAdded()) {
								Toast.makeText(getActivity(), "封面修改成功",
										Toast.LENGTH_SHORT).show();
								mBgDialog.dismiss();
							}
							// Reloads the header so it fetches the new cover; the upload copy is
							// deleted after success or failure.
							mHeader.setUserId(
									AccountStore.getCurUid(getActivity()),
									AccountStore.getCurUid(getActivity()), null);
							if (file.exists()) {
								file.delete();
							}
						}
						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							if (isAdded()) {
								Toast.makeText(getActivity(), "封面修改失败",
										Toast.LENGTH_SHORT).show();
								mBgDialog.dismiss();
							}
							if (file.exists()) {
								file.delete();
							}
						}
					});
        }
    }


	private String getPhotoFileName() {
		// Builds a path under Constant.PICTURE_PATH named by the current time to the second,
		// creating the folder first. Example: a shot at 14:05:09 gives
		// IMG_<year>_<month>_<day>_14_05_09.jpg, and two calls in the same second give the same
		// name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyy_MM_dd_HH_mm_ss");
		File dir = new File(Constant.PICTURE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return Constant.PICTURE_PATH + dateFormat.format(date)
				+ ".jpg";
	}

	public void onButtonPressed(Uri uri) {
		// Forwards the URI only when a listener is set.
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	/**
	 * Starts a refresh the first time the view appears.
	 */
	@Override
	public void onViewAppearedFirstTime() {
		super.onViewAppearedFirstTime();
		mSwip.startRefreshing(true);
	}

	@Override
	public void onViewAppearedNotFirstTime() {
		super.onViewAppearedNotFirstTime();
		// Later appearances refresh again only when the list's own adapter, not mAdapter or
		// mBoardAdapter directly, reports exactly two rows.
		if (mListView.getAdapter().getCount() == 2) {
			mSwip.startRefreshing(true);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		emptyIcon = ThemeStore.getInstance().getDrawableByAttrId(
				R.attr.wp_empty_icon_photo);
		userId = AccountStore.getCurUid(getActivity());
		mProvider = new ProfileTimeLineProvider(this, getActivity(), userId, userId);
		mAdapter = new PhotosAdapter(getActivity());
		mAdapter.mItemSelectListener = new WPNote.itemSelectListener() {
			@Override
			public void onItemSelect(int index) {
				UIManager.mTimeLineProvider = mProvider;
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("KEY_PARAM_INDEX", index);
				intent.setClass(getActivity(), NoteDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
                TransactionUtil.doAnimationWith(getActivity(), TransactionUtil.Transaction.PRESENT_UP);

			}
		};
		mBoardProvider = new UserBoardProvider(this);
		mBoardAdapter = new HotBoardAdapter(getActivity());
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

    @Override
    public void tabToRefresh() {
        // Does nothing while either provider or the header is loading; otherwise it scrolls to the
        // top and refreshes.
        if (isNotInLoading()) {
            mListView.setSelection(0);
            mSwip.startRefreshing(true);
        }
    }

    @Override
	public void didFinishedLoadingData(DataProvider provider, Object objects,
			LoadingType type) {
		// Items go into the adapter matching the provider, but only the visible feed is notified
		// and has its footer resized; changeAdapter notifies the hidden one on switch.
		if(provider instanceof UserBoardProvider){
			mBoardAdapter.setItems((List<WPBoard>) objects);
			if(isBoard){
				mBoardAdapter.notifyDataSetChanged();
				mListView.changeFooterView(((List<WPBoard>) objects).size());
			}
			checkFinishLoading();
		}else if(provider instanceof TimeLineProvider){
			mAdapter.setItems((List<WPNote>) objects);
			if(!isBoard){
				mAdapter.notifyDataSetChanged();
				mListView.changeFooterView(((List<WPNote>) objects).size());
			}
			checkFinishLoading();
		}
		// A cache load from any provider is always followed by loadNew on the same provider, so
		// cached items show first and then get replaced.
		if(type == LoadingType.LOAD_CACHE){
			provider.loadNew();
		}
	}

	@Override
	public void didLoadDataFail(DataProvider provider, String failMsg,
			LoadingType type) {
		// Whichever feed failed, the spinner check runs, a toast shows, and the message goes into
		// the footer of the list as it is shown.
		checkFinishLoading();
		UIManager.getInstance().showNoticeToast(failMsg, 1);
		mListView.setNoticeFooter(failMsg, "", null, "", null);
	}

	@Override
	public WPNoticeFootView getEmptyContentFooter() {
		WPNoticeFootView wpNoticeFootView = WPNoticeFootView
				.newInstance(getActivity());
		// The empty-footer text follows isBoard at the moment the footer is built.
		if (isBoard) {
			wpNoticeFootView.setMsgLine1Text(WApplication.getContext()
					.getString(R.string.no_board_self));
			wpNoticeFootView.setMsgLine2Text(WApplication.getContext()
					.getString(R.string.no_board_self_2));
		} else {
			wpNoticeFootView.setMsgLine1Text(WApplication.getContext()
					.getString(R.string.no_photos));
			wpNoticeFootView.setMsgLine2Text(WApplication.getContext()
					.getString(R.string.say_hi_2_word));
		}

		return wpNoticeFootView;
	}

	@Override
	public void footViewVisible() {

		// Paging trigger from the list footer: loads the next page of the visible feed.
		if(isBoard){
			mBoardProvider.loadMore();
		}else{
			mProvider.loadMore();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Providers and header outlive views, so their consumer links and the header view are
		// released here rather than in onDestroyView.
		if (mProvider != null) {
			mProvider.clearConsumer();
		}
		if (mBoardProvider != null) {
			mBoardProvider.clearConsumer();
		}
		if (mHeader != null) {
			mHeader.destroyView();
		}
		super.onDestroy();
	}

	/**
	 * The header reports the loaded user here. This runs the spinner check, sets the title name,
	 * shows the VIP badge when getVipFlag is 3, and saves the user into the stored current
	 * account. A null user only triggers the spinner check.
	 */
	WPUserHeaderView.CallBackForProfile mCallBackForProfile = new WPUserHeaderView.CallBackForProfile() {
		@TargetApi(17)
		@Override
		public void callBackForName(WPUser user) {
			checkFinishLoading();
			if (user != null) {
				mUserName.setText(user.getName());
				if (user.getVipFlag() == 3) {
					mUserName.setCompoundDrawablesWithIntrinsicBounds( 0 , 0 ,  R.drawable.wp_profile_icon_vip, 0);
				} else {
					mUserName.setCompoundDrawablesWithIntrinsicBounds( 0 , 0 ,  0, 0);
				}
				Account account = AccountStore.getInstance().getCurrentAccount(
						getActivity());
				account.setUser(user);
				AccountStore.getInstance().updateAccount(account,
						getActivity());
			}
		}
	};


	@Override
	public void onName(String name) {
		// Compares the tapped text with the first three moreStrings entries in order: settings
		// screen, profile detail (request 10001, handled by onActivityResult's default branch),
		// topic screen. Any other text only closes the popup.
		if(name.equals(moreStrings[0])) {
			ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getSettingUrl());
			MobclickAgent.onEvent(getActivity(), "UMEProfileSetTap");
			popupWindowView.mPopupWindow.dismiss();
		} else if(name.equals(moreStrings[1])) {
			startActivityForResult(new Intent(getActivity(), ProfileDetailActivity.class), 10001);
			getActivity().overridePendingTransition(R.anim.right_in,  R.anim.left_out);
			MobclickAgent.onEvent(getActivity(), "UMEProfileEditTap");
			popupWindowView.mPopupWindow.dismiss();
		} else if(name.equals(moreStrings[2])) {
			ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUrlTopicActivity(), TransactionUtil.Transaction.PUSH_IN);
		popupWindowView.mPopupWindow.dismiss();
		} else {
			popupWindowView.mPopupWindow.dismiss();
		}
	}


	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}
	/**
	 * 判断数据是否加载完成
	 */
	public void checkFinishLoading(){
		// Stops the spinner only when both providers and the header are idle; if any of them is
		// not yet created, it stops the spinner at once. Every load callback calls this, so
		// whichever load finishes last ends the spinner.
		if(mProvider == null || mBoardProvider == null || mHeader == null){
			mSwip.setRefreshing(false);
			return;
		}
		if(!mProvider.isLoading && !mBoardProvider.isLoading && !mHeader.headerIsLoading()){
			mSwip.setRefreshing(false);
		}
	}

	/**
	 * Same test as checkFinishLoading but without the null guard, so onAttach and onCreateView
	 * must already have run.
	 */
	@Override
	public boolean isNotInLoading() {
		return !mProvider.isLoading && !mBoardProvider.isLoading && !mHeader.headerIsLoading();
	}


}
