/*
 * Shows the newest notes for one party tag in a list that switches between a one-per-row timeline
 * and a three-per-row wall, and lets the user publish a photo into that party from a camera button
 * in the title bar. onCreate sends the first tag-timeline request before any view exists. The
 * response callback parses the notes, trims each page to a multiple of three, rebuilds the wall
 * rows and posts NEW_NOTES_RESPONSE to the handler, which gives both lists to the adapter and
 * clears the loading flag. Publishing goes from camera or gallery, through optional cropping, to a
 * filter screen, chained by request codes in onActivityResult and sharing state through the
 * SendNote singleton.
 */
package com.vellefen.plus.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.adapter.PhotosAdapter;
import com.vellefen.plus.manager.NoteManager;
import com.vellefen.plus.manager.TagManager;
import com.vellefen.plus.model.ChangeStatus;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.model.SendNote;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.TimeLineAction;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.CutImageActivity;
import com.vellefen.plus.ui.activity.FilterActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.ui.activity.ShowVideoActivity;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.view.PhotosFragmentModeLeft;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情
 * 只有最新
 */
public class PartyDetailExcludeHotFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Request codes 1001 to 1006. The first three start capture, pick and crop; the three PUBLISH
	 * codes all launch FilterActivity, and they record which route led there so a cancel deletes
	 * the right temporary files.
	 */
	private final static int CAMERA_REQUEST = 1001;
	private final static int LIBRARY_REQUEST = CAMERA_REQUEST + 1;
	private final static int CUT_REQUEST = CAMERA_REQUEST + 2;
	private final static int PUBLISH_CAMERA_REQUEST = CAMERA_REQUEST + 3;
	private final static int PUBLISH_LIBRARY_REQUEST = CAMERA_REQUEST + 4;
	private final static int PUBLISH_CUT_REQUEST = CAMERA_REQUEST + 5;

	/**
	 * Message code used for both successful and failed note loads, so either outcome ends the
	 * loading state.
	 */
	private final static int NEW_NOTES_RESPONSE = 1;

	/**
	 * File the camera writes to; empty until takePhotograph runs and emptied again if the fragment
	 * is rebuilt, which is why the path is also kept in SendNote and SharedPreferences.
	 */
	private String takePhotoPath = "";

	public static void show(BaseFragmentActivity activity, Bundle args) {
		activity.addFragment(new PartyDetailExcludeHotFragment(), args);
	}

	/**
	 * Set from the "party_name" argument in initArgs; used as the tag to query, in the titles, and
	 * (filtered) as an extra tag on published notes.
	 */
	private String party_name = "";

	private View mRootView; // 根view
	private TimeLineAction mMoreAction; // 微评的收藏分享等;
	private List<Note> mHotNotes; // 热门微评的内容
	private List<Note> mNewTimeLineNotes;  // 最新微评的内容timeline
	private List<List<Note>> mNewWallNotes; // 最新微评的内容wall
	private PhotosAdapter mAdapter; // 列表的adapter
	private ListView mListView; // 列表
	private RelativeLayout mRootMode, mHeadMode; // 模式切换的mode
	private ImageView mRootModeWall, mHeadModeWall;  // 模式切换的wall
	private ImageView mRootModeTimeLine, mHeadModeTimeline; // 模式切换的timeline
	private ImageView mRootModeSelected, mHeadModeSelected; // 模式切换的selected
	private PhotosFragmentModeLeft mRootLeft, mHeadLeft; // 顶部的部分
	private View mHeadView, mFootView; // 顶部头 底部脚

	private AbsListView.OnScrollListener mScrollListener; // scrollview的监听;

	/**
	 * Measured once by the global layout listener; while it is still 0, onScroll pins the mode bar
	 * only once the header row has left the screen.
	 */
	private int modeHeight = 0;  // 模式切换的高度
	/**
	 * Starts true so no load-more can fire before the first page arrives; the handler sets it
	 * false.
	 */
	private boolean loading = true;  // 没有请求成功,loading为true, 禁止其他的请求;
	/**
	 * Read only when the view is built, so a recreated view keeps the footer hidden once loadMore
	 * has found too few notes to page from.
	 */
	private boolean showFoot = true; // 是否显示底部

	/**
	 * Paging cursor: the note_id of the last loaded note, or "0" for the first page.
	 */
	private String max_id = "0";   // 中间刷新的下标

	/**
	 * Shared publishing state (extra tags, source, original and cut paths) that the crop and
	 * filter screens also read.
	 */
	private SendNote mSendNote = SendNote.getInstance();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case CAMERA_REQUEST:

				// An empty field means the fragment was rebuilt while the camera ran, so the path
				// is taken from the singleton. Otherwise it is read from preferences, which
				// takePhotograph wrote with the same value. Either copy is cleared so each saved
				// path is used only once.
				if (takePhotoPath.equals("") && SendNote.getInstance().cachePhotoPath.length() > 0) {
					takePhotoPath = SendNote.getInstance().cachePhotoPath;
					SendNote.getInstance().cachePhotoPath = "";
				} else {
					SharedPreferences preferences;
					preferences = mActivity.getSharedPreferences("cache_picture_path_key", Context.MODE_PRIVATE);
					takePhotoPath = preferences.getString("cache_picture_path", "");
					preferences.edit().putString("cache_picture_path", "").commit();
				}
				// Nothing happens unless the camera reported success and some copy of the path
				// survived.
				if (resultCode == Activity.RESULT_OK && takePhotoPath.length() > 0) {
					// 存在且需要裁剪
					if (CommonUtil.needCut(takePhotoPath)) {
						// Large pictures go to the crop screen first; its result comes back under
						// CUT_REQUEST.
						Intent intent = new Intent(mActivity, CutImageActivity.class);
						intent.putExtra("camera_cut_type", CutImageActivity.MODE_CAMERA);
						intent.putExtra("camera_cut_original_path", takePhotoPath);
						intent.putExtra("cut_photo_size", true);
						startActivityForResult(intent, CUT_REQUEST);
					} else {
						// The party name is added to the note's extra tags at most once; the
						// indexOf check stops a repeat run from adding a duplicate.
						String tag_name = CommonUtil.stringFilter(party_name);
						if (mSendNote.mExtendTags.indexOf(tag_name) == -1) {
							mSendNote.mExtendTags.add(tag_name);
						}
						Intent intent = new Intent(mActivity, FilterActivity.class);
						intent.putExtra("publish_picture_path", takePhotoPath);
						startActivityForResult(intent, PUBLISH_CAMERA_REQUEST);
					}
					SendNote.getInstance().mSource = SendNote.CAMERA;
				}
				break;
			case LIBRARY_REQUEST:
				if (resultCode == Activity.RESULT_OK && data != null) {
					SendNote.getInstance().mSource = SendNote.LIBRARY;
					Uri originalUri = data.getData();
					// Resolves the picked content Uri to a file path through the DATA column; a
					// null cursor, an empty result or a null path ends the case with no feedback.
					Cursor cursor = mActivity.managedQuery(originalUri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
					if (cursor == null || !cursor.moveToFirst()) {
						break;
					}
					String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
					if (path == null) {
						break;
					}
					// Paths starting with "http" are refused with a toast, because only local
					// files are passed on to the crop or filter screens.
					if (path.startsWith("http")) {
						Toast.makeText(mActivity, R.string.do_not_select_internet_picture, Toast.LENGTH_SHORT).show();
					} else {
						// Gallery pictures use the same crop mode and size flag as camera shots.
						if (CommonUtil.needCut(path)) {
							Intent intent = new Intent(mActivity, CutImageActivity.class);
							intent.putExtra("camera_cut_type", CutImageActivity.MODE_CAMERA);
							intent.putExtra("camera_cut_original_path", path);
							intent.putExtra("cut_photo_size", true);
							startActivityForResult(intent, CUT_REQUEST);
						} else {
							String tag_name = CommonUtil.stringFilter(party_name);
							if (mSendNote.mExtendTags.indexOf(tag_name) == -1) {
								mSendNote.mExtendTags.add(tag_name);
							}
							Intent intent = new Intent(mActivity, FilterActivity.class);
							intent.putExtra("publish_picture_path", path);
							startActivityForResult(intent, PUBLISH_LIBRARY_REQUEST);
						}
					}
				}
				break;
			case CUT_REQUEST:
				if (resultCode == Activity.RESULT_OK && data != null) {
					String tag_name = CommonUtil.stringFilter(party_name);
					if (mSendNote.mExtendTags.indexOf(tag_name) == -1) {
						mSendNote.mExtendTags.add(tag_name);
					}
					// The crop screen returns the cropped file path under "camera_cut_result"; it
					// is published under PUBLISH_CUT_REQUEST.
					String cutPath = data.getExtras().getString("camera_cut_result");
					Intent intent = new Intent(mActivity, FilterActivity.class);
					intent.putExtra("publish_picture_path", cutPath);
					startActivityForResult(intent, PUBLISH_CUT_REQUEST);
				} else {
					// Crop was cancelled or failed: the file named by SendNote.mOriginalPath is
					// deleted if it exists.
					if (SendNote.getInstance().mOriginalPath != null && SendNote.getInstance().mOriginalPath.length() > 0) {
						File file = new File(SendNote.getInstance().mOriginalPath);
						if (file.exists()) {
							file.delete();
						}
					}
				}
				break;
			case PUBLISH_CAMERA_REQUEST:
				// Filter screen cancelled after a camera shot that needed no crop: both the cut
				// and the original files recorded in SendNote are deleted. On success a toast is
				// shown and the global note-changed flag is raised.
				if (resultCode != Activity.RESULT_OK) {
					if (SendNote.getInstance().mCutPath != null && SendNote.getInstance().mCutPath.length() > 0) {
						File file = new File(SendNote.getInstance().mCutPath);
						if (file.exists()) {
							file.delete();
						}
					}
					if (SendNote.getInstance().mOriginalPath != null && SendNote.getInstance().mOriginalPath.length() > 0) {
						File file = new File(SendNote.getInstance().mOriginalPath);
						if (file.exists()) {
							file.delete();
						}
					}
				} else {
					Toast.makeText(mActivity, R.string.send_success, Toast.LENGTH_SHORT).show();
					ChangeStatus.getInstance().setNoteChange(true);
				}
				// The list is redrawn whether the publish succeeded or not.
				mAdapter.notifyDataSetChanged();
				break;
			case PUBLISH_LIBRARY_REQUEST:
				// This route starts from an uncropped gallery picture, so on cancel only the cut
				// file is removed and mOriginalPath is left alone.
				if (resultCode != Activity.RESULT_OK) {
					if (SendNote.getInstance().mCutPath != null && SendNote.getInstance().mCutPath.length() > 0) {
						File file = new File(SendNote.getInstance().mCutPath);
						if (file.exists()) {
							file.delete();
						}
					}
				} else {
					Toast.makeText(mActivity, R.string.send_success, Toast.LENGTH_SHORT).show();
					ChangeStatus.getInstance().setNoteChange(true);
				}
				mAdapter.notifyDataSetChanged();
				break;
			case PUBLISH_CUT_REQUEST:
				// Reached from both camera and gallery crops; on cancel it deletes both the cut
				// file and the original path recorded in SendNote.
				if (resultCode != Activity.RESULT_OK) {
					if (SendNote.getInstance().mCutPath != null && SendNote.getInstance().mCutPath.length() > 0) {
						File file = new File(SendNote.getInstance().mCutPath);
						if (file.exists()) {
							file.delete();
						}
					}
					if (SendNote.getInstance().mOriginalPath != null && SendNote.getInstance().mOriginalPath.length() > 0) {
						File file = new File(SendNote.getInstance().mOriginalPath);
						if (file.exists()) {
							file.delete();
						}
					}
				} else {
					Toast.makeText(mActivity, R.string.send_success, Toast.LENGTH_SHORT).show();
					ChangeStatus.getInstance().setNoteChange(true);
				}
				mAdapter.notifyDataSetChanged();
				break;
		}
	}

	/**
	 * Bound to the thread that builds the fragment, so network callbacks post here and the views
	 * and adapter are only touched from that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case NEW_NOTES_RESPONSE:
					// After onDestroy has nulled these fields, a late message is ignored and
					// loading stays true.
					if (mAdapter != null && mNewTimeLineNotes != null && mNewWallNotes != null) {
						mAdapter.setData(mNewTimeLineNotes, mNewWallNotes); // 更新适配器
						loading = false;
						// The footer spinner is hidden after every response, including errors.
						if (mFootView.getVisibility() != View.INVISIBLE) {
							mFootView.setVisibility(View.INVISIBLE);
						}
					}
					break;
			}
		}
	};

	/**
	 * One callback object serves both the first load and every load-more, so each response is
	 * appended to the same lists.
	 */
	private ResponseWrapper mNotesResponse;  // 最新的呼叫;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDataMemory();
		initResponse();
		initListener();
		loadData();
		initAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		mRootView = mInflater.inflate(R.layout.party_detail, null);
		mRootMode = (RelativeLayout) mRootView.findViewById(R.id.party_detail_root_mode_layout);  // 初始化顶部微呱模式
		mRootModeSelected = (ImageView) mRootView.findViewById(R.id.party_detail_root_mode_selected);
		mRootModeWall = (ImageView) mRootView.findViewById(R.id.party_detail_root_mode_wall);
		mRootModeWall.setOnClickListener(this);
		// Wall is selected by default; the adapter's current mode overrides this further down when
		// the view is rebuilt.
		mRootModeWall.setSelected(true);
		mRootModeTimeLine = (ImageView) mRootView.findViewById(R.id.party_detail_root_mode_timeline);
		mRootModeTimeLine.setOnClickListener(this);
		mRootModeTimeLine.setSelected(false);
		mRootLeft = (PhotosFragmentModeLeft) mRootView.findViewById(R.id.party_detail_root_member);
		mListView = (ListView) mRootView.findViewById(R.id.party_detail_listview);  // 初始化listview的item
		mHeadView = mInflater.inflate(R.layout.party_detail_head, null);
		mHeadMode = (RelativeLayout) mHeadView.findViewById(R.id.party_detail_head_mode_layout);
		mHeadLeft = (PhotosFragmentModeLeft) mHeadView.findViewById(R.id.party_detail_head_member);
		mHeadModeWall = (ImageView) mHeadView.findViewById(R.id.party_detail_head_mode_wall);
		mHeadModeWall.setOnClickListener(this);
		mHeadModeTimeline = (ImageView) mHeadView.findViewById(R.id.party_detail_head_mode_timeline);
		mHeadModeTimeline.setOnClickListener(this);
		mHeadModeSelected = (ImageView) mHeadView.findViewById(R.id.party_detail_head_mode_selected);
		// Header and footer are added before setAdapter is called at the end of this method.
		mListView.addHeaderView(mHeadView);
		mFootView = mInflater.inflate(R.layout.listview_foot_view, null);
		mListView.addFooterView(mFootView);
		if (showFoot) {
			mFootView.setVisibility(View.VISIBLE);
		} else {
			mFootView.setVisibility(View.INVISIBLE);
		}
		mMoreAction = new TimeLineAction(mActivity, this, inflater, mImageLoader, null);
		// mScrollListener was created by initListener in onCreate, so it is already set here.
		mListView.setOnScrollListener(mScrollListener); // 注册滚动的监听事件
		mRootLeft.setOnClickCallBack(new PhotosFragmentModeLeft.OnClickCallBack() {
			@Override
			public void onClickCallBack() {
				SecondActivity.addTagUsersFragment(mActivity, party_name, "");
			}
		});
		mHeadLeft.setOnClickCallBack(new PhotosFragmentModeLeft.OnClickCallBack() {
			@Override
			public void onClickCallBack() {
				SecondActivity.addTagUsersFragment(mActivity, party_name, "");
			}
		});
		ViewTreeObserver observer = mRootMode.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The pinned bar's height is captured once, as the threshold onScroll uses to
				// decide which bar to show.
				if (modeHeight == 0) {
					modeHeight = mRootMode.getMeasuredHeight();
				}
				// The selector is revealed only once both buttons have a non-zero left edge,
				// meaning layout has placed them. A zero-duration translation with fillAfter then
				// moves it under the active mode's button and keeps it there.
				if (mRootModeSelected.getVisibility() != View.VISIBLE && mRootModeWall.getLeft() != 0 && mRootModeTimeLine.getLeft() != 0) {
					mRootModeSelected.setVisibility(View.VISIBLE);
					mHeadModeSelected.setVisibility(View.VISIBLE);
					TranslateAnimation animation;
					if (mAdapter.getCurrentMode() == PhotosAdapter.MODE_WALL) {
						animation = new TranslateAnimation(0, mRootModeWall.getLeft(), 0, 0);
					} else {
						animation = new TranslateAnimation(0, mRootModeTimeLine.getLeft(), 0, 0);
					}
					animation.setFillAfter(true);
					mRootModeSelected.startAnimation(animation);
					mHeadModeSelected.startAnimation(animation);
				}
			}
		});

		mRootLeft.stuffTagTimeLine();
		mHeadLeft.stuffTagTimeLine();

		// When the view is rebuilt (for example on return from the back stack), the button states
		// are restored from the adapter's mode, not left at the defaults set above.
		if (mAdapter != null) {
			if (mAdapter.getCurrentMode() == PhotosAdapter.MODE_WALL) {
				mRootModeWall.setSelected(true);
				mRootModeTimeLine.setSelected(false);
				mHeadModeWall.setSelected(true);
				mHeadModeTimeline.setSelected(false);
			} else {
				mRootModeWall.setSelected(false);
				mRootModeTimeLine.setSelected(true);
				mHeadModeWall.setSelected(false);
				mHeadModeTimeline.setSelected(true);
			}
			mListView.setAdapter(mAdapter);
		}
		return mRootView;
	}

	/**
	 * 初始化数据
	 */
	private void initDataMemory() {
		// Allocated before the first request so the response callback can append to them.
		mHotNotes = new ArrayList<>();
		mNewTimeLineNotes = new ArrayList<>();
		mNewWallNotes = new ArrayList<>();
	}

	/**
	 * 请求结果的处理
	 */
	private void initResponse() {
		mNotesResponse = new HttpResponseWrapper() {
			@Override
			public void onSuccess(String successJson) {
				// Ignores responses that arrive after onDestroy has nulled the lists.
				if (mNewTimeLineNotes == null || mNewWallNotes == null) {
					return;
				}
				try {
					JSONArray array = new JSONObject(successJson).optJSONArray("response");
					List<Note> notes = new ArrayList<>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);
						Note note = new Note(object);
						notes.add(note);
					}
					// Pages of more than three notes are cut down to a multiple of three so wall
					// rows stay full. Example: 20 notes leave residue 2, so the last two are
					// dropped and 18 are appended. A page of 1 to 3 notes is appended whole.
					if (notes.size() > 3) {  // 每刷新一次页面,则显示的数据为3的倍数;
						int residue = notes.size() % 3;
						for (int i = 0; i < residue; i++) {
							notes.remove(notes.size() - 1);
						}
						mNewTimeLineNotes.addAll(notes);
					} else {
						mNewTimeLineNotes.addAll(notes);
					}
					// The wall is rebuilt from the whole timeline: row i holds timeline indices 3i
					// to 3i+2. With 19 notes that gives six full rows and a seventh with one note;
					// the eighth row comes out empty and the loop stops there.
					int size = mNewTimeLineNotes.size();
					mNewWallNotes.clear();
					for (int i = 0; i < size; i++) {
						List<Note> notesTemp = new ArrayList<>();
						for (int j = i * 3; j < (i + 1) * 3; j++) {
							if (i < mNewTimeLineNotes.size()) {
								if (j < mNewTimeLineNotes.size()) {
									notesTemp.add(mNewTimeLineNotes.get(j));
								}
							}
						}
						if (notesTemp.size() > 0) {
							mNewWallNotes.add(notesTemp);
						} else {
							break;
						}
					}
					// The lists are filled here, but the adapter is only updated on the handler's
					// thread.
					Message message = handler.obtainMessage();
					message.what = NEW_NOTES_RESPONSE;
					handler.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String errorJson) {
				// An error sends the same message: loading is cleared and the footer hidden, and
				// the data is unchanged.
				handler.sendEmptyMessage(NEW_NOTES_RESPONSE);
			}
		};
	}

	/**
	 * 初始化一些监听事件
	 */
	private void initListener() {
		mScrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case SCROLL_STATE_IDLE:
						// The footer counts in getCount, so this fires when scrolling stops with
						// the footer in view; the loading flag blocks overlapping requests.
						if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
							if (!loading) {
								// 上拉加载更多
								loadMore();
							}
						}
						break;
					case SCROLL_STATE_TOUCH_SCROLL:
						// The footer spinner is shown as soon as the user drags or flings.
						if (mFootView.getVisibility() != View.VISIBLE) {
							mFootView.setVisibility(View.VISIBLE);
						}
						break;
					case SCROLL_STATE_FLING:
						if (mFootView.getVisibility() != View.VISIBLE) {
							mFootView.setVisibility(View.VISIBLE);
						}
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mHeadView != null) {
					// Pins the mode bar once the header's bottom edge is at or above the bar's
					// height, or once the header has scrolled off. Example: with modeHeight 100
					// and the header bottom at 90, the root bar is shown and the header's bar
					// hidden.
					if (mHeadView.getBottom() <= modeHeight || view.getFirstVisiblePosition() >= 1) {
						if (mRootMode.getVisibility() != View.VISIBLE) {
							mRootMode.bringToFront();
							mRootMode.setVisibility(View.VISIBLE);
						}
						if (mHeadMode.getVisibility() != View.INVISIBLE) {
							mHeadMode.setVisibility(View.INVISIBLE);
						}
					} else {
						if (mRootMode.getVisibility() != View.INVISIBLE) {
							mRootMode.setVisibility(View.INVISIBLE);
						}
						if (mHeadMode.getVisibility() != View.VISIBLE) {
							mHeadMode.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		};
	}

	/**
	 * 初始化适配器
	 */
	private void initAdapter() {
		// Built after the first request is sent; the wall callback opens note details with the
		// full timeline list passed along.
		mAdapter = new PhotosAdapter(mActivity, mImageLoader);
		mAdapter.setWallClickCallBack(new PhotosAdapter.WallClickCallBack() {
			@Override
			public void onClickCallBack(String note_id, String user_id) {
				SecondActivity.addTimeLineDetailFragment(mActivity, StaticCache.currentUserId, note_id, mNewTimeLineNotes);
			}
		});
		mAdapter.setTimeLineClickCallBack(new PhotosAdapter.TimeLineClickCallBack() {
			@Override
			public void onAvatarClickCallBack(String user_id) {
				SecondActivity.addProfileFragment(mActivity, user_id);
			}

			@Override
			public void onUserNameClickCallBack(String user_name) {
				SecondActivity.addProfileFragmentByName(mActivity, user_name);
			}

			@Override
			public void onWithUserClickCallBack(String user_id) {
				SecondActivity.addProfileFragment(mActivity, user_id);
			}

			@Override
			public void onWebClickCallBack(String url) {
				SecondActivity.addWebViewFragment(mActivity, url, "");
			}

			@Override
			public void onImageViewClickCallBack(String url) {
				mMoreAction.gotoBigImage(url);
			}

			@Override
			public void onVideoClickCallBack(String picUrl, String videoUrl, int width, int height) {
				ShowVideoActivity.show(mActivity, width, height, picUrl, videoUrl);
			}

			@Override
			public void onLocationClickCallBack(Tag tag, int type) {
				if (type == 10) {
					SecondActivity.addNearbyFragment(mActivity, tag, true);
				} else {
					SecondActivity.addNearbyFragment(mActivity, tag, false);
				}
			}

			@Override
			public void onWithUserMoreClickCallBack(String userId, String noteId) {
				SecondActivity.addWithUsersFragment(mActivity, userId, noteId);
			}

			@Override
			public void onTagsClickCallBack(String tag, String tag_id, String user_id) {
				SecondActivity.addTagTimeLineFragment(mActivity, tag, tag_id, user_id, true);
			}

			@Override
			public void onAllLikerClickCallBack(String userId, String noteId) {
				SecondActivity.addLikeUsersFragment(mActivity, userId, noteId);
			}

			@Override
			public void onLikeUserClickCallBack(String user_id) {
				SecondActivity.addProfileFragment(mActivity, user_id);
			}

			@Override
			public void onCommentClickCallBack(Note note, int position) {
				mMoreAction.actionComment(note, position);
			}

			@Override
			public void onAllCommentClickCallBack(Note note) {
				SecondActivity.addCommentListFragment(mActivity, note, false);
			}

			@Override
			public void onMoreClickCallBack(Note note, int position) {
				mMoreAction.actionMore(note, position);
			}

			@Override
			public void onLikeClickCallBack(String note_id, int position, final String action) {
				// Likes are applied locally before the request. Unliking removes the first
				// like-user whose id matches the current user; liking appends a user built from
				// StaticCache. The request's callbacks do nothing, so the local change stands
				// whatever the server replies.
				Note note = mNewTimeLineNotes.get(position);
				if (!"like".equals(action)) {
					note.setFavour(0);
					List<User> users = note.getLikeUsers();
					for (int i = 0; i < users.size(); i++) {
						User user = users.get(i);
						if (user.getUser_id() != null && user.getUser_id().equals(StaticCache.currentUserId)) {
							users.remove(i);
							break;
						}
					}
					note.setLikeUsers(users);
				} else {
					note.setFavour(1);
					List<User> users = note.getLikeUsers();
					User user = new User();
					user.setName(StaticCache.currentUser.getName());
					user.setUser_id(StaticCache.currentUserId);
					users.add(user);
					note.setLikeUsers(users);
				}
				mAdapter.setData(mNewTimeLineNotes, mNewWallNotes);
				NoteManager.getInstance().likeOneNote(note_id, action, new HttpResponseWrapper() {
					@Override
					public void onSuccess(String successJson) {

					}

					@Override
					public void onError(String errorJson) {

					}
				});
			}
		});
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// First page: 20 notes from cursor "0".
		TagManager.getInstance().getTagTimeline("", party_name, 20, "0", mNotesResponse);
	}

	/**
	 * 加载更多
	 */
	private void loadMore() {
		// Pages from the last loaded note's id; with 18 notes loaded, the cursor is the note_id at
		// index 17. With one note or none, paging stops: the footer is hidden and showFoot is
		// cleared for later view rebuilds.
		if (!loading) {
			loading = true;
			if (mNewTimeLineNotes != null && mNewTimeLineNotes.size() > 1) {
				max_id = mNewTimeLineNotes.get(mNewTimeLineNotes.size() - 1).getNote_id();
				TagManager.getInstance().getTagTimeline("", party_name, 20, max_id, mNotesResponse);
			} else {
				loading = false;
				showFoot = false;
				if (mFootView.getVisibility() != View.INVISIBLE) {
					mFootView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A mode changes only when it is not already selected in both bars. The adapter switches
		// layout, and the selector in both bars slides over 300 ms from the old button's left edge
		// to the new one's.
		switch (v.getId()) {
			case R.id.party_detail_root_mode_timeline:  // 顶部的时间线模式
			case R.id.party_detail_head_mode_timeline:
				if (!mRootModeTimeLine.isSelected() && !mHeadModeTimeline.isSelected()) {
					mRootModeTimeLine.setSelected(true);
					mHeadModeTimeline.setSelected(true);
					mRootModeWall.setSelected(false);
					mHeadModeWall.setSelected(false);
					mAdapter.changeMode(PhotosAdapter.MODE_TIMELINE);
					TranslateAnimation animation = new TranslateAnimation(mRootModeWall.getLeft(), mRootModeTimeLine.getLeft(), 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(300);
					mHeadModeSelected.startAnimation(animation);
					mRootModeSelected.startAnimation(animation);
				}
				break;
			case R.id.party_detail_root_mode_wall:   // 顶部的墙壁模式
			case R.id.party_detail_head_mode_wall:
				if (!mRootModeWall.isSelected() && !mHeadModeWall.isSelected()) {
					mRootModeTimeLine.setSelected(false);
					mHeadModeTimeline.setSelected(false);
					mRootModeWall.setSelected(true);
					mHeadModeWall.setSelected(true);
					mAdapter.changeMode(PhotosAdapter.MODE_WALL);
					TranslateAnimation animation = new TranslateAnimation(mRootModeTimeLine.getLeft(), mRootModeWall.getLeft(), 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(300);
					mHeadModeSelected.startAnimation(animation);
					mRootModeSelected.startAnimation(animation);
				}
				break;
		}
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		// Redraws the rows each time the fragment starts again.
		super.onStart();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();  // 更新页面
		}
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
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mRootLeft = null;
		mMoreAction = null;
		mHotNotes = null;
		mNewTimeLineNotes = null;
		mNewWallNotes = null;
		mRootView = null;
		mHeadView = null;
		mAdapter = null;
	}

	@Override
	protected void initArgs(Bundle bundle) {
		if (null != bundle) {
			party_name = bundle.getString("party_name");
		}
	}

	@Override
	public void initTitleBar() {
		final SecondActivity activity = (SecondActivity) mActivity;
		TextView title = (TextView) activity.findViewById(R.id.second_titlebar_title);

		title.setText("#" + party_name + "#");
		activity.mSecondIndexRightLayout.removeAllViews();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(CommonUtil.dpToPixels(64), CommonUtil.dpToPixels(49));
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		final ImageView camera = new ImageView(mActivity);
		camera.setScaleType(ImageView.ScaleType.FIT_CENTER);
		camera.setId(camera.hashCode());
		camera.setBackgroundResource(R.drawable.navbar_icon_selector);
		camera.setImageResource(R.drawable.navbar_icon_partycam);
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected state stops a second tap from opening another dialog. Both dialog
				// options call cancel, so the cancel listener always clears it, whether the user
				// picks an option or taps outside.
				if (!camera.isSelected()) {
					camera.setSelected(true);
					View view = mInflater.inflate(R.layout.index_take_photo_dialog, null);
					final Dialog dialog = new Dialog(mActivity, R.style.fullscreendialog);
					dialog.setCanceledOnTouchOutside(true);
					dialog.setContentView(view);
					final Window window = dialog.getWindow();
					window.setLayout(CommonUtil.dpToPixels(258), CommonUtil.dpToPixels(140));
					window.setWindowAnimations(R.style.take_photo_dialog_animation);
					window.setBackgroundDrawable(new ColorDrawable(0));
					TextView title = (TextView) view.findViewById(R.id.index_take_photo_dialog_title);
					title.setText(getResources().getString(R.string.join_party) + "#" + party_name + "#");
					TextView take = (TextView) view.findViewById(R.id.index_take_photo_dialog_take);
					TextView library = (TextView) view.findViewById(R.id.index_take_photo_dialog_library);
					take.setOnClickListener(new View.OnClickListener() {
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
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							camera.setSelected(false);
						}
					});
					dialog.show();
				}
			}
		});
		activity.mSecondIndexRightLayout.addView(camera, params);
		TextView sp = new TextView(activity);
		params = new RelativeLayout.LayoutParams(CommonUtil.dpToPixels(2), RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.LEFT_OF, camera.getId());
		sp.setBackgroundResource(R.drawable.navbar_icon_sp);
		activity.mSecondIndexRightLayout.addView(sp, params);
	}

	/**
	 * Clears SendNote, makes sure the picture folder exists and names the file by the current
	 * time. The path is saved in the field, the singleton and preferences so onActivityResult can
	 * recover it even if this fragment is rebuilt. EXTRA_OUTPUT makes the camera write to that
	 * file.
	 */
	private void takePhotograph() {
		mSendNote.reset();
		File folder = new File(CONSTANT.PICTURE_PATH);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		String photoName = CommonUtil.nowTime() + ".jpeg";
		File fileTemp = new File(CONSTANT.PICTURE_PATH, photoName);
		takePhotoPath = fileTemp.toString();
		// 保存路径, 以防返回时本页面已被重建
		mSendNote.cachePhotoPath = takePhotoPath;
		SharedPreferences preferences = mActivity.getSharedPreferences("cache_picture_path_key", Context.MODE_PRIVATE);
		preferences.edit().putString("cache_picture_path", takePhotoPath).commit();
		Uri pictureUriTemp = Uri.fromFile(fileTemp);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUriTemp);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(intent, CAMERA_REQUEST);
	}

	/**
	 * Clears SendNote and asks any app for an image; the chosen Uri comes back under
	 * LIBRARY_REQUEST.
	 */
	private void takeLibrary() {
		mSendNote.reset();
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, LIBRARY_REQUEST);
	}
}
