/*
 * Shows a paged photo list of either the notes the user liked or the notes that mention them,
 * chosen by the intent's "type" extra, in a wall mode or a timeline mode. loadData and
 * loadMoreData ask NoteManager for 20 notes at a time and pass mNoteResponse, which parses each
 * page, adds it to both mNoteList and mNotes, and posts a message to MyHandler. MyHandler then
 * gives both lists to PhotosAdapter and clears the loading flag. Adapter callbacks open other
 * screens or change a note's like state in place, and TimeLineAction handles the "more" menu and
 * image downloads.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.adapter.PhotosAdapter;
import com.vellefen.plus.manager.NoteManager;
import com.vellefen.plus.manager.TopicManager;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.model.Topic;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.TimeLineAction;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.view.CircleProgress;
import com.vellefen.volley.RequestManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePhotosActivity extends BaseActivity1 implements View.OnClickListener {

	/**
	 * Picks the title, the request and the analytics page name. It comes from the "type" extra and
	 * falls back to LIKE_PHOTOS. Any other value leaves the title unset and sends no request, and
	 * analytics then counts it as the mention page.
	 */
	private int mType = 0;
	public static final int LIKE_PHOTOS = 1; // 我赞过的照片

	public static final int MENTION_PHOTOS = 2; // 提到我的照片

	/**
	 * MyHandler's what codes. NOTE_RESPONSE is posted after a page parses. NOTE_ERROR_RESPONSE is
	 * posted on a JSONException, on onError and on onConnectedError.
	 */
	private static final int NOTE_RESPONSE = 10;

	private static final int NOTE_TIMEOUT_RESPONSE = 20;
	private static final int NOTE_ERROR_RESPONSE = 30;

	private static final String CACHE_NOTE_LIST = "cache_note_list";
	private static final String CACHE_TYPE = "cache_type";
	private static final String CACHE_NOTES = "cache_notes";

	private LayoutInflater mInflater;
	//百分比
	private CircleProgress mProgress;
	//取消
	private ImageView mCancel;

	private ListView mListView;

	private PhotosAdapter mAdapter;

	private AbsListView.OnScrollListener mScrollListener;

	/**
	 * Starts true so that reaching the bottom cannot request more until the first page has
	 * arrived. It goes back to false on NOTE_RESPONSE and NOTE_ERROR_RESPONSE.
	 */
	private boolean loading = true;
	private View mFootView;

	private TextView mTitleLabel;
	private ResponseWrapper mNoteResponse;

	private MyHandler handler;

	private TimeLineAction mMoreAction;
	private TimeLineAction.MoreActionCallBack mMoreActionCallBack;

	/**
	 * Holds the same notes as mNotes, grouped in rows of three for wall mode. Each page is added
	 * to both lists from one trimmed list, so the two stay in step.
	 */
	private List<List<Note>> mNoteList;

	/**
	 * The flat list the adapter indexes by position. The like callback and the delete message both
	 * use positions in this list.
	 */
	private List<Note> mNotes;

	/**
	 * The id of the last note in mNotes, set in loadMoreData and reused by NOTE_TIMEOUT_RESPONSE.
	 * It stays "" until a second page has been asked for.
	 */
	private String mMaxId = "";
	private ImageView mModeWall;
	private ImageView mModeTimeline;
	private ImageView mBackIcon;


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);


		// When the system restores saved state, the activity closes instead of rebuilding.
		// onSaveInstanceState stores nothing of its own, so the lists could not be rebuilt.
		finish();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.profile_photos_activity_layout);

		mNoteList = new ArrayList<List<Note>>();
		mNotes = new ArrayList<Note>();

		mInflater = LayoutInflater.from(this);
		handler = new MyHandler(this);

		mType = getIntent().getIntExtra("type", LIKE_PHOTOS);

		mBackIcon = (ImageView) this.findViewById(R.id.profile_photos_activity_title_back_icon);
		mBackIcon.setOnClickListener(this);

		mMoreAction = new TimeLineAction(ProfilePhotosActivity.this, mInflater, handler, mBackIcon);

		initListener();

		mMoreAction.setActionCallBack(mMoreActionCallBack);

		initAdapter();

		initView();

		initResponse();

		loadData();

	}

	private void initListener() {
		mScrollListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// getCount includes the header and footer views, so this fires when the
						// footer row is the last visible item.
						if (view.getLastVisiblePosition() == view.getCount() - 1) {
							//加载更多
							if (loading == false)
								loadMoreData();
						}
						// RequestManager's load flag is off only while flinging. At idle,
						// notifyDataSetChanged redraws the rows so their images can load.
						RequestManager.setLoad(true);
						mAdapter.notifyDataSetChanged();
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						RequestManager.setLoad(true);
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						RequestManager.setLoad(false);
						break;
					default:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		};

		mMoreActionCallBack = new TimeLineAction.MoreActionCallBack() {

			@Override
			public void downloadCallBack(String url, String name, String userId) {
				if (mMoreAction != null) {
					// mProgress and mCancel are assigned later, in initView. This still works
					// because they are read when a download starts, not when the callback is
					// created.
					mMoreAction.downloadImageview(url, name, userId, mProgress, mCancel);
				}

			}

		};
	}

	private void initResponse() {
		mNoteResponse = new HttpResponseWrapper() {

			@Override
			public void onSuccess(String successJson) {
				JSONObject json;

				try {
					// Each element of "response" wraps an outer "id" and a nested "note" object.
					// Elements that are not objects are skipped.
					json = new JSONObject(successJson);

					JSONArray array = json.optJSONArray("response");

					Note note;
					JSONObject noteJson;
					String id;
					List<Note> tempNotes = new ArrayList<Note>();

					// If "response" is missing, nothing is added, but NOTE_RESPONSE is still
					// posted, so loading is cleared.
					for (int i = 0; array != null && i < array.length(); i++) {

						noteJson = array.optJSONObject(i);
						if (noteJson != null) {
							// The outer "id" is stored on the note and later read back as mMaxId
							// for paging. It is a separate field from the nested note's own
							// fields.
							id = noteJson.optString("id");
							note = new Note(noteJson.optJSONObject("note"));
							note.setId(id);
							tempNotes.add(note);
						}
					}

					// cutList trims tempNotes to a multiple of three before mNotes copies it, so
					// both lists lose the same notes. For 20 notes, both get 18, and the next
					// mMaxId is the id of the 18th.
					mNoteList.addAll(cutList(tempNotes));
					mNotes.addAll(tempNotes);

					Message message = handler.obtainMessage();
					message.what = NOTE_RESPONSE;
					handler.sendMessage(message);

				} catch (JSONException e) {
					// A parse failure adds nothing from this page and posts NOTE_ERROR_RESPONSE so
					// that paging can be tried again.
					e.printStackTrace();

					Message message = handler.obtainMessage();
					message.what = NOTE_ERROR_RESPONSE;
					handler.sendMessage(message);
				}

			}

			@Override
			public void onError(String errorJson) {
				Message message = handler.obtainMessage();
				message.what = NOTE_ERROR_RESPONSE;
				handler.sendMessage(message);
			}

			@Override
			public void onConnectedError(String exception) {
				super.onConnectedError(exception);
				Message message = handler.obtainMessage();
				message.what = NOTE_ERROR_RESPONSE;
				handler.sendMessage(message);

			}

		};
	}

	private void initAdapter() {
		mAdapter = new PhotosAdapter(ProfilePhotosActivity.this);
		mAdapter.setWallClickCallBack(new PhotosAdapter.WallClickCallBack() {

			@Override
			public void onClickCallBack(String note_id, String user_id) {

				Intent intent = new Intent(ProfilePhotosActivity.this, NoteDetailActivity.class);
				Bundle bundle = new Bundle();

				Note note = null;

				// The scan runs over the whole list and keeps the last match. If no id matches, a
				// null note is put in the bundle.
				for (int i = 0; i < mNotes.size(); i++) {
					if (mNotes.get(i).getNote_id().equals(note_id)) {
						note = mNotes.get(i);
					}
				}

				bundle.putSerializable("note", note);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		mAdapter.setTimeLineClickCallBack(new PhotosAdapter.TimeLineClickCallBack() {

			//更多用户列表
			@Override
			public void onWithUserMoreClickCallBack(String user_id, String note_id) {
				Intent intent = new Intent(ProfilePhotosActivity.this, UserListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", UserListActivity.WITH_USERS);
				bundle.putString("user_id", user_id);
				bundle.putString("note_id", note_id);
				intent.putExtras(bundle);
				startActivity(intent);
			}

			@Override
			public void onWithUserClickCallBack(String user_id) {
				Intent intent = new Intent(ProfilePhotosActivity.this, ProfileActivity.class);
				intent.putExtra("user_id", user_id);
				startActivity(intent);
			}

			//更多编辑视图
			@Override
			public void onMoreClickCallBack(Note note, int position) {
				mMoreAction.actionMore(note, position);

			}

			@Override
			public void onCommentClickCallBack(Note note, int position) {
				CommentListActivity.show(ProfilePhotosActivity.this, note, true);
			}

			@Override
			public void onImageViewClickCallBack(String url) {
				BigImageActivity.show(ProfilePhotosActivity.this, url);
			}

			@Override
			public void onLikeClickCallBack(String note_id, int position, String action) {

				// position is an index into mNotes, and an out-of-range position does nothing. The
				// note, its likers and its count change before the request is sent, and the empty
				// callbacks below never undo them.
				if (mNotes.size() > position) {
					Note note = mNotes.get(position);
					if (action != "like") {
						note.setFavour(0);

						List<User> users = note.getLikeUsers();
						User user;
						// Removes only the first liker whose id equals StaticCache.currentUserId,
						// then stops.
						for (int i = 0; i < users.size(); i++) {
							user = users.get(i);
							if (user.getUser_id() != null
									&& user.getUser_id().equals(StaticCache.currentUserId)) {

								users.remove(i);
								break;
							}
						}

						note.setLikeUsers(users);
						note.setLike_count(note.getLike_count() - 1);

					} else {
						note.setFavour(1);

						List<User> users = note.getLikeUsers();
						User user = new User();
						user.setName(StaticCache.currentUser.getName());
						user.setUser_id(StaticCache.currentUserId);
						users.add(user);
						note.setLikeUsers(users);
						note.setLike_count(note.getLike_count() + 1);
					}

					// The adapter is given both lists again so the changed note is redrawn at
					// once.
					mAdapter.setData(mNotes, mNoteList);
					mAdapter.notifyDataSetChanged();

					NoteManager.getInstance().likeOneNote(note_id, action,
							new HttpResponseWrapper() {

								@Override
								public void onSuccess(String successJson) {
								}

								@Override
								public void onError(String errorJson) {
								}

							});
				}

			}

			/**
			 * 点击话题
			 * tag:话题文字内容
			 * tag_id:话题id
			 * user_id:创建这条note的用户ID
			 */
			@Override
			public void onTagsClickCallBack(String tag, String tag_id, String user_id) {

				// The tag text is looked up in TopicManager's cache. A hit opens the topic as a
				// party, and a miss opens the tag's note timeline.
				Topic topic = TopicManager.getInstance().getSimplePartyCache(tag);

				if (topic != null) {

					Intent intent = new Intent(ProfilePhotosActivity.this, PartyActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("party_id", topic.getTopicId());
					bundle.putString("party_name", topic.getTopicName());
					intent.putExtras(bundle);
					startActivity(intent);

				} else {
					Intent intent = new Intent(ProfilePhotosActivity.this, TagNotesActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("type", TagNotesActivity.TAG_TIMELINE);
					bundle.putString("tag", tag);
					bundle.putString("tag_id", tag_id);
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}

			/**
			 * 点击“以及N个用户喜欢过”跳转
			 * userId:表示“该用户”发布的note
			 * noteId:表示“该note”的id
			 */
			@Override
			public void onAllLikerClickCallBack(String userId, String noteId) {
				Intent intent = new Intent(ProfilePhotosActivity.this, UserListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", UserListActivity.LIKE_USERS);
				bundle.putString("user_id", userId);
				bundle.putString("note_id", noteId);
				intent.putExtras(bundle);
				startActivity(intent);

			}

			/**
			 * 打开网页链接
			 * url:链接地址
			 */
			@Override
			public void onWebClickCallBack(String url) {
				SecondActivity.addWebViewFragment(ProfilePhotosActivity.this, url, "");
			}

			@Override
			public void onVideoClickCallBack(String url, String videoUrl, int width,
			                                 int height) {
				Intent intent = new Intent(ProfilePhotosActivity.this,
						ShowVideoActivity.class);

				// Only the video and picture URLs are passed on, so width and height go unused
				// here.
				intent.putExtra("video_url", videoUrl);
				intent.putExtra("picture_url", url);

				startActivity(intent);

			}

			//地点
			@Override
			public void onLocationClickCallBack(Tag tag, int type) {

				Intent intent = new Intent(ProfilePhotosActivity.this,
						LocationActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", type);
				bundle.putSerializable("tag", tag);
				intent.putExtras(bundle);
				startActivity(intent);

			}

			@Override
			public void onUserNameClickCallBack(String user_name) {
				Intent intent = new Intent(ProfilePhotosActivity.this,
						ProfileActivity.class);
				intent.putExtra("user_name", user_name);
				startActivity(intent);
			}

			@Override
			public void onAvatarClickCallBack(String user_id) {

				Intent intent = new Intent(ProfilePhotosActivity.this,
						ProfileActivity.class);
				intent.putExtra("user_id", user_id);
				startActivity(intent);

			}

			//评论列表
			@Override
			public void onAllCommentClickCallBack(Note note) {
				CommentListActivity.show(ProfilePhotosActivity.this, note, false);
			}

			//赞过该note的用户
			@Override
			public void onLikeUserClickCallBack(String user_id) {
				Intent intent = new Intent(ProfilePhotosActivity.this,
						ProfileActivity.class);
				intent.putExtra("user_id", user_id);
				startActivity(intent);

			}
		});
	}

	private void initView() {

		mTitleLabel = (TextView) this.findViewById(R.id.profile_photos_activity_title_label);

		mModeWall = (ImageView) this.findViewById(R.id.profile_photos_activity_mode_wall);
		mModeWall.setOnClickListener(this);

		mModeTimeline = (ImageView) this.findViewById(R.id.profile_photos_activity_mode_timeline);
		mModeTimeline.setOnClickListener(this);

		mProgress = (CircleProgress) findViewById(R.id.profile_photos_activity_download_progressbar);

		mCancel = (ImageView) findViewById(R.id.profile_photos_activity_download_cancel_icon);
		mCancel.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.profile_photos_activity_listview);
		// A blank header one mode bar high, as wide as the screen, keeps the first row out from
		// under the mode bar. The header has no id, so its clicks match no case in onClick.
		LinearLayout head = new LinearLayout(this);
		TextView headView = new TextView(this);
		LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(
				VellefenPlusApplication.screenWidth,
				getResources().getDimensionPixelSize(R.dimen.mode_bar_height));

		head.addView(headView, headParams);
		head.setOnClickListener(this);

		mListView.addHeaderView(head);
		mFootView = mInflater.inflate(R.layout.listview_foot_view, null);
		mFootView.setOnClickListener(this);
		mListView.addFooterView(mFootView);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(mScrollListener);

		// Any type other than the two constants keeps the layout's default title.
		switch (mType) {
			case LIKE_PHOTOS:
				mTitleLabel.setText(R.string.profile_like_photos);
				break;
			case MENTION_PHOTOS:
				mTitleLabel.setText(R.string.profile_mention_photos);
				break;
		}
		mModeWall.setSelected(true);
		mModeTimeline.setSelected(false);
	}

	private void loadData() {
		// Asks for the first page with start "0" for the current type.
		switch (mType) {
			case LIKE_PHOTOS:
				// First page: 20 notes starting from "0". Later pages pass mMaxId.
				NoteManager.getInstance().getILikePhotos(20, "0", mNoteResponse);
				break;
			case MENTION_PHOTOS:
				NoteManager.getInstance().getMentionMePhotos(20, "0", mNoteResponse);
				break;
		}
	}

	private void loadMoreData() {
		// With no notes yet there is no last id to page from, so nothing is requested and loading
		// keeps its value.
		if (mNotes != null && mNotes.size() > 0) {

			// Set before the request so that a second idle scroll at the bottom cannot send the
			// same page twice.
			loading = true;

			// The last note's outer id, the value set in onSuccess, becomes the start of the next
			// page.
			mMaxId = mNotes.get(mNotes.size() - 1).getId();

			switch (mType) {
				case LIKE_PHOTOS:
					NoteManager.getInstance().getILikePhotos(20, mMaxId, mNoteResponse);
					break;
				case MENTION_PHOTOS:
					NoteManager.getInstance().getMentionMePhotos(20, mMaxId, mNoteResponse);
					break;
			}
		}
	}

	/**
	 * Splits one page into rows of three. When there are more than three notes, the remainder past
	 * a multiple of three is cut from the end of the passed list itself. For example, 20 notes
	 * lose 2 and give 6 rows of 3. One to three notes give one row holding the whole list, an
	 * empty list gives no rows, and null gives null.
	 */
	private List<List<Note>> cutList(List<Note> list) {

		if (list == null) {
			return null;
		} else {
			List<List<Note>> rows = new ArrayList<List<Note>>();

			Note note = null;
			int columns = 3; // 每行数量
			if (list.size() > columns) {
				int residue = list.size() % columns;
				int size = list.size();
				// Removes from the end: for size 20 and residue 2, index 19 goes first, then index
				// 18.
				for (int k = 0; k < residue; k++) {
					list.remove(size - k - 1);
				}

				int row = list.size();
				// row counts notes, not rows, so the loop ends on the break once the start index
				// passes the list. With 18 notes, i = 6 gives an empty row and the loop stops.
				for (int i = 0; i < row; i++) {
					List<Note> rowNotes = new ArrayList<Note>();
					for (int j = i * columns; j < (i + 1) * columns && j < row; j++) {
						note = list.get(j);
						rowNotes.add(note);
					}
					if (rowNotes.size() > 0) {
						rows.add(rowNotes);
					} else {
						break;
					}
				}
			} else if (list.size() > 0) {
				// With one to three notes, the row is the passed list itself, not a copy.
				rows.add(list);
			}
			return rows;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name here must match the one in onPause so analytics pairs the start and end of
		// each visit.
		if (mType == LIKE_PHOTOS)
			MobclickAgent.onPageStart("我赞过的照片页");
		else
			MobclickAgent.onPageStart("提到我的照片页");
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mType == LIKE_PHOTOS)
			MobclickAgent.onPageEnd("我赞过的照片页");
		else
			MobclickAgent.onPageEnd("提到我的照片页");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.profile_photos_activity_title_back_icon:
				finish();
				overridePendingTransition(R.anim.activity_finish_enter_ani,
						R.anim.activity_finish_exit_ani);
				break;

			case R.id.profile_photos_activity_mode_wall:

				// Clicking the mode that is already selected does nothing, so the adapter is not
				// reset.
				if (!mModeWall.isSelected()) {
					mModeWall.setSelected(true);
					mModeTimeline.setSelected(false);
					mAdapter.changeMode(PhotosAdapter.MODE_WALL);
				}
				break;

			case R.id.profile_photos_activity_mode_timeline:
				if (!mModeTimeline.isSelected()) {
					mModeWall.setSelected(false);
					mModeTimeline.setSelected(true);
					mAdapter.changeMode(PhotosAdapter.MODE_TIMELINE);
				}

				break;

			case R.id.profile_photos_activity_download_cancel_icon: {
				// Only the progress and cancel views are hidden here.
				mProgress.setVisibility(View.GONE);
				mCancel.setVisibility(View.GONE);
			}
			break;
		}

	}

	/**
	 * Holds the activity weakly, so a message that arrives after the activity is gone touches no
	 * views.
	 */
	private class MyHandler extends Handler {
		private WeakReference<Activity> reference;

		public MyHandler(Activity activity) {
			reference = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has been collected, only loading is reset.
			if (reference != null && reference.get() != null) {
				super.handleMessage(msg);
				switch (msg.what) {
					case NOTE_RESPONSE:
						// The adapter gets the same list objects each time. Later pages have been
						// appended to them, so no copy is needed.
						mAdapter.setData(mNotes, mNoteList);
						mAdapter.notifyDataSetChanged();
						mFootView.setVisibility(View.INVISIBLE);
						loading = false;
						break;
					// 删除一条note成功，arg1为其位置
					case 2: {
						// Positions outside mNotes are ignored. The note is removed from mNotes and
						// from its row.
						int pos = msg.arg1;
						if (mNotes.size() > pos) {
							// This handler is the one passed to mMoreAction in onCreate. Code 2 is
							// not posted anywhere else in this activity.
							mAdapter.removeNote(mNotes, mNoteList, pos);
						}

					}
					break;
					case NOTE_ERROR_RESPONSE:
						// The footer is hidden and loading cleared without changing the lists, so
						// scrolling to the bottom again sends the same request.
						mFootView.setVisibility(View.INVISIBLE);
						loading = false;
						break;
					// Not sent: a connection error ends as NOTE_ERROR_RESPONSE, as re-sending at
					// once would loop for as long as the device is offline.
					case NOTE_TIMEOUT_RESPONSE:
						switch (mType) {
							case LIKE_PHOTOS:
								// This repeats the last paged request with mMaxId. Before any
								// loadMoreData, mMaxId is "", not the "0" used for the first page.
								NoteManager.getInstance().getILikePhotos(
										20, mMaxId,
										mNoteResponse);
								break;
							case MENTION_PHOTOS:
								NoteManager.getInstance().getMentionMePhotos(
										20, mMaxId,
										mNoteResponse);
								break;
						}
						break;
				}
			} else {
				loading = false;
			}

		}
	}

}
