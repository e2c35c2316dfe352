/*
 * Shows one party's notes: a header of up to eight hot notes, then a paged list that the adapter
 * draws either as a wall of rows of three or as a timeline. onCreate starts two requests. Their
 * HttpResponseWrapper callbacks parse the JSON into shared lists and post a message to MyHandler,
 * which runs on the main thread and pushes the lists into the adapter and the header. A mode bar
 * appears twice, once inside the list header and once floating over the list. onClick keeps the
 * two in step, and the scroll listener shows whichever fits the scroll position. The title bar
 * camera button opens a take-or-pick dialog, and onActivityResult then chains crop and filter
 * screens, tags the post with the party name and deletes temporary files when the user backs out.
 */
package com.vellefen.plus.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.adapter.PhotosAdapter;
import com.vellefen.plus.adapter.PhotosAdapter.TimeLineClickCallBack;
import com.vellefen.plus.adapter.PhotosAdapter.WallClickCallBack;
import com.vellefen.plus.manager.NoteManager;
import com.vellefen.plus.manager.TagManager;
import com.vellefen.plus.manager.TopicManager;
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
import com.vellefen.plus.view.NewPartyHead;
import com.vellefen.plus.view.PhotosFragmentModeLeft;
import com.vellefen.plus.view.PhotosFragmentModeLeft.OnClickCallBack;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is also the click listener for all four wall/timeline mode buttons; its state
 * lives in fields so that views rebuilt by onCreateView can reuse data already loaded.
 */
public class PartyDetailFragment extends BaseFragment implements OnClickListener {

	/**
	 * Created first in onCreate so it exists before any response callback can post to it; every
	 * view update from a response goes through it.
	 */
	private MyHandler handler;

	/**
	 * Mode bar inside the list header view; it scrolls away together with the hot-note header.
	 */
	private RelativeLayout mHeadMode;
	private ImageView mHeadModeWall;
	private ImageView mHeadModeTimeline;
	private ImageView mHeadModeSelected;
	private PhotosFragmentModeLeft mHeadLeft;

	/**
	 * Floating copy of the mode bar in the root layout, shown once the header's own bar has
	 * scrolled out of reach.
	 */
	private RelativeLayout mRootMode;
	private ImageView mRootModeWall;
	private ImageView mRootModeTimeLine;
	private ImageView mRootModeSelected;
	private PhotosFragmentModeLeft mRootLeft;

	/**
	 * Filled by mHotResponse, which keeps at most the first eight entries of the reply.
	 */
	private List<Note> mHotNotes;
	/**
	 * Every loaded page in order; adapter positions index into this list, and its last note's id
	 * is the paging cursor in loadMore.
	 */
	private List<Note> mNewTimeLineNotes;
	/**
	 * Rebuilt from mNewTimeLineNotes after each page as rows of up to three notes for wall mode.
	 */
	private List<List<Note>> mNewWallNotes;

	private View mFootView;
	private ListView mListView;
	private View mRootView;
	private View mHeadView;

	/**
	 * Built in onCreate rather than onCreateView, so the current mode and data survive when the
	 * view is recreated.
	 */
	private PhotosAdapter mAdapter;
	private TimeLineAction mMoreAction;
	private OnScrollListener mScrollListener;

	/**
	 * Each wrapper is created once and reused for every request of its kind, so all timeline pages
	 * arrive through the same onSuccess.
	 */
	private ResponseWrapper mNotesResponse;
	private ResponseWrapper mHotResponse;

	private NewPartyHead mHeadHotPreviews;

	/**
	 * Message codes sent from the response callbacks to MyHandler.
	 */
	private static final int NEW_NOTES_RESPONSE = 1;
	private static final int HOT_NOTES_RESPONSE = 2;

	private String party_id = ""; // which party detail for now.
	private String party_name = "";

	// Measured height of the floating mode bar, cached on the first layout.
	private int modeHeight = 0;

	/**
	 * Starts true because onCreate sends the first page request immediately; it is cleared when a
	 * page is applied or fails, and loadMore only runs while it is false.
	 */
	private boolean loading = true;
	/**
	 * Set to false once loadMore finds nothing to page from; onCreateView reads it to restore the
	 * footer's visibility.
	 */
	private boolean showFoot = true;
	/**
	 * Paging cursor; "0" matches the cursor that loadData sends for the first page.
	 */
	private String max_id = "0";

	public static void show(BaseFragmentActivity activity, Bundle bundle) {
		activity.addFragment(new PartyDetailFragment(), bundle);
	}

	// /////////////////////////////////////////////////////////////////////////————创建View————
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: the handler must exist before requests go out, the lists before the
		// callbacks that append to them, and mScrollListener before onCreateView wraps it. The
		// adapter is built after loadData, but results reach it only through handler messages,
		// which are queued and run after onCreate returns.
		super.onCreate(savedInstanceState);
		handler = new MyHandler(this);
		initDataMemory();
		initResponse();
		initListener();
		loadData();
		initAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mInflater = inflater;

		// Inflated without a parent; the host layout places the returned view.
		mRootView = mInflater.inflate(R.layout.party_detail, null);

		mRootMode = (RelativeLayout) mRootView.findViewById(R.id.party_detail_root_mode_layout);
		mRootModeSelected = (ImageView) mRootView.findViewById(R.id.party_detail_root_mode_selected);
		mRootModeWall = (ImageView) mRootView.findViewById(R.id.party_detail_root_mode_wall);
		mRootModeWall.setOnClickListener(this);
		// Wall is the default mode; the block near the end of this method overrides it from the
		// adapter's actual mode.
		mRootModeWall.setSelected(true);
		mRootModeTimeLine = (ImageView) mRootView.findViewById(R.id.party_detail_root_mode_timeline);
		mRootModeTimeLine.setOnClickListener(this);
		mRootModeTimeLine.setSelected(false);
		mRootLeft = (PhotosFragmentModeLeft) mRootView.findViewById(R.id.party_detail_root_member);
		mListView = (ListView) mRootView.findViewById(R.id.party_detail_listview);

		mHeadView = mInflater.inflate(R.layout.party_detail_head, null);
		mHeadHotPreviews = (NewPartyHead) mHeadView.findViewById(R.id.party_detail_head_view);
		mHeadMode = (RelativeLayout) mHeadView.findViewById(R.id.party_detail_head_mode_layout);
		mHeadLeft = (PhotosFragmentModeLeft) mHeadView.findViewById(R.id.party_detail_head_member);
		mHeadModeWall = (ImageView) mHeadView.findViewById(R.id.party_detail_head_mode_wall);
		mHeadModeWall.setOnClickListener(this);
		mHeadModeTimeline = (ImageView) mHeadView.findViewById(R.id.party_detail_head_mode_timeline);
		mHeadModeTimeline.setOnClickListener(this);
		mHeadModeSelected = (ImageView) mHeadView.findViewById(R.id.party_detail_head_mode_selected);

		// The header is added before setAdapter further down, which older ListView versions
		// require.
		mListView.addHeaderView(mHeadView);

		mFootView = mInflater.inflate(R.layout.listview_foot_view, null);
		mListView.addFooterView(mFootView);

		// Restores the footer state when the view is recreated after paging has already stopped.
		if (showFoot) {
			mFootView.setVisibility(View.VISIBLE);
		} else {
			mFootView.setVisibility(View.INVISIBLE);
		}

		// Handles the more menu, comments and full-size images for timeline items.
		mMoreAction = new TimeLineAction(mActivity, this, inflater, mImageLoader, null);
		final boolean pauseOnScroll = false;// 窗口在滚动时是否中断加载
		final boolean pauseOnFling = true;
		// Image loading pauses only during flings, not slow drags. Scroll events are forwarded to
		// mScrollListener, so paging and mode-bar switching still run.
		final PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling, mScrollListener);
		mListView.setOnScrollListener(listener);

		mRootLeft.setOnClickCallBack(new OnClickCallBack() {

			@Override
			public void onClickCallBack() {
				// Open the party members list.
				SecondActivity.addTagUsersFragment(mActivity, party_name, "");
			}
		});

		mHeadLeft.setOnClickCallBack(new OnClickCallBack() {

			@Override
			public void onClickCallBack() {
				// Open the party members list.
				SecondActivity.addTagUsersFragment(mActivity, party_name, "");
			}
		});

		// Fires on every layout pass. The height is captured once, and the indicator is placed
		// only the first time both buttons have real positions.
		final ViewTreeObserver observer = mRootMode.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (modeHeight == 0) {
					modeHeight = mRootMode.getMeasuredHeight();
				}

				// A left of 0 means the buttons are not yet laid out. A hidden indicator means it
				// has not been placed yet, so this runs once per view.
				if (mRootModeSelected.getVisibility() != View.VISIBLE && mRootModeWall.getLeft() != 0 && mRootModeTimeLine.getLeft() != 0) {
					mRootModeSelected.setVisibility(View.VISIBLE);
					mHeadModeSelected.setVisibility(View.VISIBLE);
					TranslateAnimation animation = null;
					if (mAdapter.getCurrentMode() == PhotosAdapter.MODE_WALL) {
						// No duration is set, so the animation jumps straight to the selected
						// button's x offset. setFillAfter keeps the indicator there, and the same
						// animation drives both bars.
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

		// The header is filled with whatever hot notes have arrived by now; HOT_NOTES_RESPONSE
		// refills it when the request completes later.
		if (mHotNotes != null) {
			mHeadHotPreviews.stuffContainer(mHotNotes, party_name, mImageLoader);
			mHeadHotPreviews.setHeadListener(new NewPartyHead.OnHeadClickListener() {

				@Override
				public void onTitleClick() {
					// The title opens a separate hot-notes screen for this party.
					SecondActivity.addPartyDetailHotFragment(mActivity, party_id, party_name);
				}

				@Override
				public void onLabelClick() {

				}

				@Override
				public void onImageClick(String note_id) {
					// It is not the current page listview click, it is the
					// head listview.
					SecondActivity.addTimeLineDetailFragment(mActivity, StaticCache.currentUserId, note_id, mHotNotes);
				}

			});
		}

		mRootLeft.stuffTagTimeLine();
		mHeadLeft.stuffTagTimeLine();

		// The adapter outlives the view, so its mode, not the default set above, decides which
		// buttons show as selected after recreation.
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
	 * Allocated before initResponse so the callbacks can append to them; onDestroy sets them back
	 * to null.
	 */
	private void initDataMemory() {
		mHotNotes = new ArrayList<Note>();
		mNewTimeLineNotes = new ArrayList<Note>();
		mNewWallNotes = new ArrayList<List<Note>>();
	}

	/**
	 * Builds the two response handlers. Both parse into the shared lists on whatever thread calls
	 * them and leave all view work to MyHandler.
	 */
	private void initResponse() {

		mNotesResponse = new HttpResponseWrapper() {

			@Override
			public void onSuccess(String successJson) {
				try {
					// After onDestroy the lists are null, so a late reply is dropped without
					// touching anything.
					if (mNewTimeLineNotes == null || mNewWallNotes == null) {
						return;
					}
					JSONArray array = new JSONObject(successJson).optJSONArray("response");
					List<Note> notes = new ArrayList<Note>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);
						Note note = new Note(object);
						notes.add(note);
					}

					// A page of more than three notes is cut to whole rows. For example, 20 notes
					// gives a residue of 2 and 18 are kept. A page of three or fewer is kept as
					// is.
					if (notes.size() > 3) {
						// Keep whole rows of three by dropping the trailing notes.
						int residue = notes.size() % 3;
						for (int i = 0; i < residue; i++) {
							notes.remove(notes.size() - 1);
						}
						mNewTimeLineNotes.addAll(notes);
					} else {
						mNewTimeLineNotes.addAll(notes);
					}

					// The rows are rebuilt from the whole timeline each time. For example, 7 notes
					// gives i=0 -> notes 0..2, i=1 -> 3..5, i=2 -> 6, and at i=3 the row is empty,
					// so the loop breaks.
					final int size = mNewTimeLineNotes.size();
					mNewWallNotes.clear();

					for (int i = 0; i < size; i++) {
						List<Note> notesTemp = new ArrayList<Note>();
						for (int j = i * 3; j < (i + 1) * 3; j++) {
							if (i < mNewTimeLineNotes.size()) {
								if (j < mNewTimeLineNotes.size())
									notesTemp.add(mNewTimeLineNotes.get(j));
								else
									break;
							} else
								break;
						}
						if (notesTemp.size() > 0)
							mNewWallNotes.add(notesTemp);
						else
							break;
					}

					// Posts to the main thread, where MyHandler hands both lists to the adapter
					// and clears loading.
					Message message = handler.obtainMessage();
					message.what = NEW_NOTES_RESPONSE;
					handler.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed page releases the loading guard so that a later scroll can
					// retry.
					loading = false;
				}
			}

			@Override
			public void onError(String errorJson) {
				// A failed request also releases the guard; the footer stays as it was.
				loading = false;
			}
		};

		mHotResponse = new HttpResponseWrapper() {

			@Override
			public void onSuccess(String successJson) {
				try {
					if (mHotNotes == null) {
						return;
					}
					JSONArray array = new JSONObject(successJson).optJSONArray("response");
					for (int i = 0; i < array.length(); i++) {
						// Only the first eight hot notes are kept, however many the server
						// returns.
						if (i < 8) {
							JSONObject object = array.optJSONObject(i);
							// Hot entries wrap the note under a "note" key, unlike timeline
							// entries, which are notes themselves.
							Note note = new Note(object.optJSONObject("note"));
							mHotNotes.add(note);
						} else
							break;
					}
					Message message = handler.obtainMessage();
					message.what = HOT_NOTES_RESPONSE;
					handler.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Errors for hot notes are ignored; the header keeps whatever it already shows.
			@Override
			public void onError(String errorJson) {

			}
		};

	}

	/**
	 * The scroll listener drives both paging and the choice between the header's mode bar and the
	 * floating one.
	 */
	private void initListener() {
		mScrollListener = new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE: {
					// getCount includes the header and footer, so this triggers when the footer
					// row is the last visible one and scrolling has stopped.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						if (!loading)
							loadMore();
					}
				}

					break;
				// The footer, acting as a loading indicator, is shown as soon as the user starts
				// dragging or flinging.
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
					if (mFootView.getVisibility() != View.VISIBLE) {
						mFootView.setVisibility(View.VISIBLE);
					}
				}
					break;
				case OnScrollListener.SCROLL_STATE_FLING: {
					if (mFootView.getVisibility() != View.VISIBLE) {
						mFootView.setVisibility(View.VISIBLE);
					}
				}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mHeadView != null) {
					// While the header is the first visible row and its bottom edge is still below
					// the mode bar's height, the header's own bar is used. For example, with
					// modeHeight 48 and the header bottom at 50 the header bar shows; at 40 the
					// floating bar takes over.
					if (mHeadView.getBottom() > modeHeight && view.getFirstVisiblePosition() < 1) {
						if (mRootMode.getVisibility() != View.INVISIBLE) {
							mRootMode.setVisibility(View.INVISIBLE);
						}
						if (mHeadMode.getVisibility() != View.VISIBLE) {
							mHeadMode.setVisibility(View.VISIBLE);
						}
					} else {
						if (mRootMode.getVisibility() != View.VISIBLE) {
							// bringToFront keeps the floating bar drawn above the list.
							mRootMode.bringToFront();
							mRootMode.setVisibility(View.VISIBLE);
						}

						if (mHeadMode.getVisibility() != View.INVISIBLE) {
							mHeadMode.setVisibility(View.INVISIBLE);
						}
					}
				}

			}
		};

	}

	/**
	 * Builds the adapter and routes every item tap either to a SecondActivity screen or to
	 * mMoreAction.
	 */
	private void initAdapter() {
		mAdapter = new PhotosAdapter(mActivity, mImageLoader);
		mAdapter.setWallClickCallBack(new WallClickCallBack() {

			@Override
			public void onClickCallBack(String note_id, String user_id) {
				// Passes the whole timeline, not just the tapped note, to the detail screen.
				SecondActivity.addTimeLineDetailFragment(mActivity, StaticCache.currentUserId, note_id, mNewTimeLineNotes);
			}

		});
		mAdapter.setTimeLineClickCallBack(new TimeLineClickCallBack() {

			@Override
			public void onWithUserMoreClickCallBack(String userId, String noteId) {
				SecondActivity.addWithUsersFragment(mActivity, userId, noteId);
			}

			@Override
			public void onWithUserClickCallBack(String user_id) {
				SecondActivity.addProfileFragment(mActivity, user_id);
			}

			@Override
			public void onUserNameClickCallBack(String user_name) {
				SecondActivity.addProfileFragmentByName(mActivity, user_name);
			}

			@Override
			public void onTagsClickCallBack(String tag, String tag_id, String user_id) {
				SecondActivity.addTagTimeLineFragment(mActivity, tag, tag_id, user_id, true);
			}

			@Override
			public void onMoreClickCallBack(Note note, int position) {
				mMoreAction.actionMore(note, position);
			}

			@Override
			public void onLocationClickCallBack(Tag tag, int type) {
				// Type 10 opens the nearby screen with true; every other type opens it with false.
				if (type == 10) {
					SecondActivity.addNearbyFragment(mActivity, tag, true);
				} else {
					SecondActivity.addNearbyFragment(mActivity, tag, false);
				}
			}

			@Override
			public void onLikeClickCallBack(String note_id, int position, String action) {
				// position indexes mNewTimeLineNotes directly. The like state and the liker list
				// are changed locally first, so the UI updates before the request completes.
				Note note = mNewTimeLineNotes.get(position);
				if ("like".equals(action)) {
					note.setFavour(1);
					List<User> users = note.getLikeUsers();
					User user = new User();
					// Appends an entry for the current user built from StaticCache; the list is
					// not checked for an existing entry first.
					user.setName(StaticCache.currentUser.getName());
					user.setUser_id(StaticCache.currentUserId);
					users.add(user);
					note.setLikeUsers(users);
				} else {
					note.setFavour(0);

					List<User> users = note.getLikeUsers();
					// Only the first entry whose id matches the current user is removed; entries
					// with a null id are skipped.
					for (int i = 0; i < users.size(); i++) {
						User user = users.get(i);
						if (user.getUser_id() != null) {
							if (user.getUser_id().equals(StaticCache.currentUserId)) {
								users.remove(i);
								break;
							}

						}
					}
					note.setLikeUsers(users);
				}
				// Resends both lists so the adapter redraws with the changed note.
				mAdapter.setData(mNewTimeLineNotes, mNewWallNotes);

				// Both callbacks are empty, so the local like state stays as set above whatever
				// the server answers.
				NoteManager.getInstance().likeOneNote(note_id, action, new HttpResponseWrapper() {

					@Override
					public void onSuccess(String successJson) {

					}

					@Override
					public void onError(String errorJson) {

					}
				});
			}

			@Override
			public void onImageViewClickCallBack(String url) {
				mMoreAction.gotoBigImage(url);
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
			public void onAvatarClickCallBack(String user_id) {
				SecondActivity.addProfileFragment(mActivity, user_id);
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
			public void onVideoClickCallBack(String picUrl, String videoUrl, int width, int height) {
				ShowVideoActivity.show(mActivity, width, height, picUrl, videoUrl);
			}

			@Override
			public void onWebClickCallBack(String url) {
				SecondActivity.addWebViewFragment(mActivity, url, "");
			}

		});
	}

	// ///////////////////////////////////////////////////////////////////////////————获得数据————
	private void loadData() {
		// Both requests start at cursor "0". Their results come back through mHotResponse and
		// mNotesResponse.
		TopicManager.getInstance().getTopicHotTimeline(party_id, 0, 30, "0", mHotResponse);
		TagManager.getInstance().getTagTimeline("", party_name, 20, "0", mNotesResponse);
	}

	/**
	 * Fetches the next page, keyed by the last loaded note's id. With fewer than two notes there
	 * is no page to follow, so paging stops and the footer is hidden for good.
	 */
	private void loadMore() {

		if (!loading) {
			// Set before the request so that repeated idle events at the bottom do not send
			// duplicate page requests.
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

	// ///////////////////////////////////////////////////////////////////////////————点击事件————

	@Override
	public void onClick(View v) {
		// Head and root buttons share cases, so a tap on either copy switches both bars. The guard
		// ignores taps on the mode that is already selected.
		switch (v.getId()) {
		case R.id.party_detail_head_mode_wall:
		case R.id.party_detail_root_mode_wall:
			if (!mRootModeWall.isSelected() && !mHeadModeWall.isSelected()) {
				mRootModeTimeLine.setSelected(false);
				mHeadModeTimeline.setSelected(false);
				mRootModeWall.setSelected(true);
				mHeadModeWall.setSelected(true);
				mAdapter.changeMode(PhotosAdapter.MODE_WALL);
				// Slides both indicators over 300 ms from the other button's x to the chosen one;
				// fillAfter leaves them in place.
				TranslateAnimation animation = new TranslateAnimation(mRootModeTimeLine.getLeft(), mRootModeWall.getLeft(), 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(300);
				mHeadModeSelected.startAnimation(animation);
				mRootModeSelected.startAnimation(animation);
			}
			break;
		case R.id.party_detail_head_mode_timeline:
		case R.id.party_detail_root_mode_timeline:
			if (!mRootModeTimeLine.isSelected() && !mHeadModeTimeline.isSelected()) {
				mRootModeTimeLine.setSelected(true);
				mHeadModeTimeline.setSelected(true);
				mRootModeWall.setSelected(false);
				mHeadModeWall.setSelected(false);
				mAdapter.changeMode(PhotosAdapter.MODE_TIMELINE);
				// Records an analytics event for switching to timeline mode.
				MobclickAgent.onEvent(mActivity, "切换时间线浏览模式");
				TranslateAnimation animation = new TranslateAnimation(mRootModeWall.getLeft(), mRootModeTimeLine.getLeft(), 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(300);
				mHeadModeSelected.startAnimation(animation);
				mRootModeSelected.startAnimation(animation);
			}
			break;
		}
	}

	// /////////////////////////////////////////////////////////////////////////————重要事件————
	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Redraws the list and the header whenever the fragment becomes visible again, for example
	 * after returning from a detail screen.
	 */
	@Override
	public void onStart() {
		super.onStart();

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

		if (mHeadHotPreviews != null) {
			mHeadHotPreviews.stuffContainer(mHotNotes, party_name, mImageLoader);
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
		// Setting the lists and views to null makes late response callbacks and handler messages
		// take their null-check exits.
		super.onDestroy();

		mRootLeft = null;
		mMoreAction = null;
		mHotNotes = null;
		mNewTimeLineNotes = null;
		mNewWallNotes = null;
		mRootView = null;
		mHeadView = null;
		if (mHeadHotPreviews != null) {
			// Releases the header's resources before its reference is dropped.
			mHeadHotPreviews.destory();
		}
		mHeadHotPreviews = null;
		mAdapter = null;
	}

	@Override
	protected void initArgs(Bundle bundle) {
		// Missing keys make getString return null, replacing the "" defaults.
		if (bundle != null) {
			party_id = bundle.getString("party_id");
			party_name = bundle.getString("party_name");
		}
	}

	/**
	 * Inner handler holding only a weak reference to the fragment it was given. It checks that
	 * this is still the enclosing instance before touching the fields.
	 */
	private class MyHandler extends Handler {

		private WeakReference<Fragment> reference;

		public MyHandler(Fragment fragment) {
			reference = new WeakReference<Fragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {

			// If the fragment is gone or the reference does not match, the message is dropped and
			// the loading guard is released.
			if (reference == null || reference.get() == null || !reference.get().equals(PartyDetailFragment.this)) {
				loading = false;
				return;
			}

			super.handleMessage(msg);
			switch (msg.what) {
			case NEW_NOTES_RESPONSE:
				// Each check fails after onDestroy, and then the page is not applied.
				if (mAdapter != null && mNewTimeLineNotes != null && mNewWallNotes != null) {
					mAdapter.setData(mNewTimeLineNotes, mNewWallNotes);
					// This is the only place where a successful page releases the loading guard;
					// the footer that was shown during scrolling is hidden again.
					loading = false;
					if (mFootView != null) {
						if (mFootView.getVisibility() != View.INVISIBLE)
							mFootView.setVisibility(View.INVISIBLE);
					}
				}
				break;
			case HOT_NOTES_RESPONSE:
				// Makes the root view visible once the hot notes are in.
				if (mRootView != null) {
					if (mRootView.getVisibility() != View.VISIBLE)
						mRootView.setVisibility(View.VISIBLE);
				}

				if (mHeadHotPreviews != null) {

					mHeadHotPreviews.stuffContainer(mHotNotes, party_name, mImageLoader);

					// If the layout listener has already placed both indicators, nothing more is
					// needed. This returns from handleMessage, not just from the switch.
					if (mHeadModeSelected.getVisibility() == View.VISIBLE && mRootModeSelected.getVisibility() == View.VISIBLE) {
						return;
					}

					if (mAdapter != null) {
						// Otherwise the indicators slide from 0 to the wall button's x and become
						// visible when the animation ends.
						TranslateAnimation animation = new TranslateAnimation(0, mHeadModeWall.getLeft(), 0, 0);
						animation.setFillAfter(true);
						animation.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// 执行完动画再设置可见，会有瞬间从左边移到右边的图片。
								mHeadModeSelected.setVisibility(View.VISIBLE);
								mRootModeSelected.setVisibility(View.VISIBLE);
							}
						});
						mHeadModeSelected.startAnimation(animation);
						mRootModeSelected.startAnimation(animation);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	// ///////////////////////////////////////////————上传获取照片功能————//////////////////////////////////////

	/**
	 * 拍照功能
	 */
	private final static int CAMERA_REQUEST = 1001;
	/**
	 * Request codes for the post flow. A photo from the camera or the library goes either to the
	 * crop screen or straight to the filter/publish screen, and a cropped photo then goes to
	 * filter/publish.
	 */
	private final static int LIBRARY_REQUEST = 1002;
	/**
	 * Path of the file the camera writes to. It is also saved in SendNote and SharedPreferences so
	 * that it can be recovered if this field is empty when the result arrives.
	 */
	private String takePhotoPath = "";

	private final static int CUT_REQUEST = 1003;
	private final static int PUBLISH_CAMERA_REQUEST = 1004;
	private final static int PUBLISH_LIBRARY_REQUEST = 1005;
	private final static int PUBLISH_CUT_REQUEST = 1006;
	/**
	 * Shared draft state for the post being composed: source, extra tags and temporary file paths.
	 */
	private SendNote mSendNote = SendNote.getInstance();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CAMERA_REQUEST:
			// The path is taken from the in-memory copy in SendNote if that is set, otherwise from
			// preferences. Either copy is cleared after being read so a stale path is not reused
			// later.
			if (takePhotoPath.equals("") && SendNote.getInstance().cachePhotoPath.length() > 0) {
				takePhotoPath = SendNote.getInstance().cachePhotoPath;
				SendNote.getInstance().cachePhotoPath = "";

			} else {
				SharedPreferences prefs = mActivity.getSharedPreferences("cache_picture_path_key", FragmentActivity.MODE_PRIVATE);
				takePhotoPath = prefs.getString("cache_picture_path", "");
				prefs.edit().putString("cache_picture_path", "").commit();
			}

			// With a result and a path, the photo goes to the crop screen when needCut says so,
			// otherwise straight to filtering.
			if (resultCode == FragmentActivity.RESULT_OK && takePhotoPath.length() > 0) {
				if (CommonUtil.needCut(takePhotoPath)) {
					Intent intent = new Intent(mActivity, CutImageActivity.class);
					intent.putExtra("camera_cut_type", CutImageActivity.MODE_CAMERA);
					intent.putExtra("camera_cut_original_path", takePhotoPath);
					intent.putExtra("cut_photo_size", true);
					startActivityForResult(intent, CUT_REQUEST);
				} else {
					// 如果是从派对详情进入拍摄，拍摄以后需要自动选上本标签
					String tag_name = CommonUtil.stringFilter(party_name);
					// The party name, after stringFilter, is added to the post's tags once;
					// indexOf prevents a duplicate.
					if (mSendNote.mExtendTags.indexOf(tag_name) == -1)
						mSendNote.mExtendTags.add(tag_name);
					Intent intent = new Intent(mActivity, FilterActivity.class);
					intent.putExtra("publish_picture_path", takePhotoPath);
					startActivityForResult(intent, PUBLISH_CAMERA_REQUEST);
				}
				SendNote.getInstance().mSource = SendNote.CAMERA;
			}
			break;
		case LIBRARY_REQUEST:// 获取相册
			if (resultCode == FragmentActivity.RESULT_OK) {
				if (data != null) {
					SendNote.getInstance().mSource = SendNote.LIBRARY;
					Uri originalUri = data.getData();
					if (originalUri.toString().startsWith("file://")) { // 第三方文件浏览器打开图片
						String path = data.getDataString();
						path = Uri.decode(path);
						path = path.replace("file://", "");
						if (CommonUtil.needCut(path)) {
							Intent intent = new Intent(mActivity, CutImageActivity.class);
							intent.putExtra("camera_cut_type", CutImageActivity.MODE_CAMERA);
							intent.putExtra("camera_cut_original_path", path);
							intent.putExtra("cut_photo_size", true);
							startActivityForResult(intent, CUT_REQUEST);
						} else {
							// 如果是从派对详情进入拍摄，拍摄以后需要自动选上本标签
							String tag_name = CommonUtil.stringFilter(party_name);
							if (mSendNote.mExtendTags.indexOf(tag_name) == -1)
								mSendNote.mExtendTags.add(tag_name);
							Intent intent = new Intent(mActivity, FilterActivity.class);
							intent.putExtra("publish_picture_path", path);
							startActivityForResult(intent, PUBLISH_LIBRARY_REQUEST);
						}
					} else {
						// Other URIs are resolved through the media store's DATA column to a file
						// path.
						String[] proj = { MediaStore.Images.Media.DATA };
						// 查询多媒体数据库
						Cursor cursor = mActivity.managedQuery(originalUri, proj, null, null, null);
						// 将光标移至开头 ，这个很重要，不小心很容易引起越界
						if (cursor == null || !cursor.moveToFirst()) {
							break;
						}
						// 图片路径所在的列
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						String path = cursor.getString(column_index);
						// 去除网络图片
						if (path == null || path.startsWith("http")) {
							// Remote pictures, and URIs with no local path, are refused with a
							// toast.
							Toast.makeText(mActivity, R.string.do_not_select_internet_picture, Toast.LENGTH_SHORT).show();
							break;
						}
						if (CommonUtil.needCut(path)) {
							Intent intent = new Intent(mActivity, CutImageActivity.class);
							intent.putExtra("camera_cut_type", CutImageActivity.MODE_CAMERA);
							intent.putExtra("camera_cut_original_path", path);
							intent.putExtra("cut_photo_size", true);
							startActivityForResult(intent, CUT_REQUEST);
						} else {
							// 如果是从派对详情进入拍摄，拍摄以后需要自动选上本标签
							String tag_name = CommonUtil.stringFilter(party_name);
							if (mSendNote.mExtendTags.indexOf(tag_name) == -1)
								mSendNote.mExtendTags.add(tag_name);
							Intent intent = new Intent(mActivity, FilterActivity.class);
							intent.putExtra("publish_picture_path", path);
							startActivityForResult(intent, PUBLISH_LIBRARY_REQUEST);
						}

					}
				}
			}
			break;
		case CUT_REQUEST:
			// A successful crop returns its file under "camera_cut_result", which goes on to
			// filtering with the party tag added.
			if (resultCode == FragmentActivity.RESULT_OK && data != null) {
				// 如果是从派对详情进入拍摄，拍摄以后需要自动选上本标签
				String tag_name = CommonUtil.stringFilter(party_name);
				if (mSendNote.mExtendTags.indexOf(tag_name) == -1)
					mSendNote.mExtendTags.add(tag_name);
				String cutPath = data.getExtras().getString("camera_cut_result");
				Intent intent = new Intent(mActivity, FilterActivity.class);
				intent.putExtra("publish_picture_path", cutPath);
				startActivityForResult(intent, PUBLISH_CUT_REQUEST);
			} else {
				// If the crop is cancelled, the original file recorded in SendNote is deleted.
				if (SendNote.getInstance().mOriginalPath != null && SendNote.getInstance().mOriginalPath.length() > 0) {
					File file = new File(SendNote.getInstance().mOriginalPath);
					if (file.exists()) {
						file.delete();
					}
				}
			}
			break;
		case PUBLISH_CAMERA_REQUEST:
			// On success the user sees a toast and the global note-change flag is set. On cancel
			// both the cropped and the original temporary files are deleted.
			if (resultCode == FragmentActivity.RESULT_OK) {
				Toast.makeText(mActivity, R.string.send_success, Toast.LENGTH_SHORT).show();
				ChangeStatus.getInstance().setNoteChange(true);
			} else {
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
			}
			// The header and the list are redrawn whatever the result was.
			mHeadHotPreviews.stuffContainer(mHotNotes, party_name, mImageLoader);
			mAdapter.notifyDataSetChanged();
			break;
		case PUBLISH_LIBRARY_REQUEST:
			// A library post that is cancelled deletes only the cropped copy; the picked gallery
			// file is left.
			if (resultCode == FragmentActivity.RESULT_OK) {
				Toast.makeText(mActivity, R.string.send_success, Toast.LENGTH_SHORT).show();
				ChangeStatus.getInstance().setNoteChange(true);
			} else {
				if (SendNote.getInstance().mCutPath != null && SendNote.getInstance().mCutPath.length() > 0) {
					File file = new File(SendNote.getInstance().mCutPath);
					if (file.exists()) {
						file.delete();
					}
				}
			}
			mHeadHotPreviews.stuffContainer(mHotNotes, party_name, mImageLoader);
			mAdapter.notifyDataSetChanged();
			break;
		case PUBLISH_CUT_REQUEST:
			// After a cropped photo's post, success or cancel is handled as in the camera case,
			// and both temporary files are deleted on cancel.
			if (resultCode == FragmentActivity.RESULT_OK) {
				Toast.makeText(mActivity, R.string.send_success, Toast.LENGTH_SHORT).show();
				ChangeStatus.getInstance().setNoteChange(true);
			} else {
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
			}
			mHeadHotPreviews.stuffContainer(mHotNotes, party_name, mImageLoader);
			mAdapter.notifyDataSetChanged();
			break;

		}
	}

	@Override
	public void initTitleBar() {
		// The host must be a SecondActivity; the title shows the party name wrapped in '#'.
		SecondActivity activity = (SecondActivity) mActivity;
		((TextView) activity.findViewById(R.id.second_titlebar_title)).setText("#" + party_name + "#");

		// Clears buttons left by a previously shown fragment before adding this one's camera
		// button and separator.
		activity.mSecondIndexRightLayout.removeAllViews();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(CommonUtil.dpToPixels(64), CommonUtil.dpToPixels(49));

		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);

		final ImageView camera = new ImageView(mActivity);
		camera.setScaleType(ScaleType.FIT_CENTER);
		// The view gets an id, taken from its hash code, so that the separator can be placed
		// LEFT_OF it.
		camera.setId(camera.hashCode());
		camera.setBackgroundResource(R.drawable.navbar_icon_selector);
		camera.setImageResource(R.drawable.navbar_icon_partycam);
		camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The selected state stops a second dialog from opening. It is cleared in
				// onCancel, which also fires when the take and library buttons call
				// dialog.cancel().
				if (!camera.isSelected()) {
					camera.setSelected(true);
					View view = mInflater.inflate(R.layout.index_take_photo_dialog, null);

					final Dialog dialog = new Dialog(mActivity, R.style.fullscreendialog);
					dialog.setCanceledOnTouchOutside(true);
					dialog.setContentView(view);
					Window window = dialog.getWindow();
					// Fixed 258 x 140 dp dialog with a transparent window background, so only the
					// inflated layout shows.
					window.setLayout(CommonUtil.dpToPixels(258), CommonUtil.dpToPixels(140));
					window.setWindowAnimations(R.style.take_photo_dialog_animation);
					window.setBackgroundDrawable(new ColorDrawable(0x00000000));

					TextView title = (TextView) view.findViewById(R.id.index_take_photo_dialog_title);
					title.setText(getResources().getString(R.string.join_party) + "#" + party_name + "#");

					TextView take = (TextView) view.findViewById(R.id.index_take_photo_dialog_take);
					TextView library = (TextView) view.findViewById(R.id.index_take_photo_dialog_library);

					take.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
							takePhotograph();
							// 友盟统计
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("照片来源", "相机");
							map.put("打开相机", "打开相机");
							MobclickAgent.onEvent(mActivity, "拍照统计", map);
						}
					});
					library.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
							takeLibrary();
							// 友盟统计
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("照片来源", "相册");
							MobclickAgent.onEvent(mActivity, "拍照统计", map);
						}
					});
					dialog.setOnCancelListener(new OnCancelListener() {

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

		RelativeLayout.LayoutParams spParams = new RelativeLayout.LayoutParams(CommonUtil.dpToPixels(2), LayoutParams.MATCH_PARENT);
		spParams.addRule(RelativeLayout.LEFT_OF, camera.getId());
		sp.setBackgroundResource(R.drawable.navbar_icon_sp);
		activity.mSecondIndexRightLayout.addView(sp, spParams);
	}

	// 拍照
	private void takePhotograph() {
		// Clears the previous draft, makes sure the picture folder exists and names the file after
		// the current time.
		mSendNote.reset();
		File file = new File(CONSTANT.PICTURE_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}

		String photoName = CommonUtil.nowTime() + ".jpeg";
		File fileTemp = new File(CONSTANT.PICTURE_PATH, photoName);
		takePhotoPath = fileTemp.toString();
		// The path is kept in the field, in SendNote and in preferences; onActivityResult reads it
		// from SendNote or preferences.
		mSendNote.cachePhotoPath = takePhotoPath;

		SharedPreferences prefs = mActivity.getSharedPreferences("cache_picture_path_key", FragmentActivity.MODE_PRIVATE);
		prefs.edit().putString("cache_picture_path", takePhotoPath).commit();

		Uri pictureUriTemp = Uri.fromFile(fileTemp);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the picture to this file, so onActivityResult works from the saved
		// path rather than the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUriTemp);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

		startActivityForResult(intent, CAMERA_REQUEST);
	}

	// 获取相册
	private void takeLibrary() {
		// Clears the previous draft and opens any picker for images; the chosen URI comes back
		// under LIBRARY_REQUEST.
		mSendNote.reset();
		Intent intent = new Intent();
		intent.setType("image/*");// 选择图片
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, LIBRARY_REQUEST);
	}
}
