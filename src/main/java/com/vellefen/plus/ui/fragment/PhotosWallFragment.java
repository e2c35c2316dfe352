/*
 * Shows hot notes as at most six rows of three photo previews, with a refresh control in the
 * host's title bar. initArgs creates the note stores and groups any notes passed in the arguments
 * into rows. onCreate builds the weak-reference handler and the response callback, then requests
 * notes only if the store exists and is empty. A successful parse regroups the notes and posts
 * what 0, while any failure posts what 1. The handler acts only while the fragment is still
 * referenced and visible: it fills the adapter and swaps the refresh spinner back to the icon.
 */
package com.vellefen.plus.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.TopicManager;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.view.PhotoWallPreview;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotosWallFragment extends BaseFragment implements View.OnClickListener {

	public static final String NOTE_LIST = "note_list";

	private List<Note> mNotes;// 传进来的热门微点列表

	private View mRootView;

	private ResponseWrapper mResponse;

	private ListView mListView;
	/**
	 * Rows of up to three notes taken in order from mNotes, never more than six rows; rebuilt in
	 * full by computerNoteLists.
	 */
	private List<List<Note>> mNoteLists;

	private PhotosWallAdapter mAdapter;

	// 右上角 刷新 的UI
	private ProgressBar mRefreshProgress;
	private ImageView mRefreshIcon;
	private TextView mRefreshPress;
	private MyHandler handler;

	public static void show(BaseFragmentActivity activity,
			List<Note> hotList) {
		Bundle args = new Bundle();
		args.putSerializable(NOTE_LIST, (Serializable) hotList);
		show(activity, args);
	}

	public static void show(BaseFragmentActivity activity, Bundle args) {
		activity.addFragment(new PhotosWallFragment(), args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before initResponse because both response callbacks post to it.
		handler = new MyHandler(this);
		initDataMemory();
		initResponse();

		loadData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		mRootView = mInflater.inflate(R.layout.photos_wall_fragment, null);
		mListView = (ListView) mRootView
				.findViewById(R.id.photos_wall_fragment_listview);

		// mAdapter is set in onCreate, so each new view refills it from the current rows and
		// reattaches it.
		if (mAdapter != null) {
			mAdapter.setData(mNoteLists);
			mListView.setAdapter(mAdapter);
		}
		return mRootView;
	}

	private void initDataMemory() {
		mAdapter = new PhotosWallAdapter();

	}

	private void initResponse() {
		mResponse = new HttpResponseWrapper() {
			@Override
			public void onSuccess(String successJson) {
				try {
					JSONObject object = new JSONObject(successJson);
					JSONArray array = object.optJSONArray("response");

					List<Note> notes = new ArrayList<Note>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject temp_object = array.optJSONObject(i);
						// Each array element wraps its note under "note"; only that inner object
						// is turned into a Note.
						JSONObject note_json = temp_object.optJSONObject("note");
						Note note = new Note(note_json);
						notes.add(note);
					}
					// Grouping runs on the callback's thread, and the handler afterwards only
					// reads the finished rows.
					computerNoteLists(notes);

					Message msg = handler.obtainMessage();
					msg.what = 0;
					handler.sendMessage(msg);

				} catch (Exception e) {
					// what 1 marks any failure while parsing. The handler resets the refresh views.
					Message msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String errorJson) {
				handler.sendEmptyMessage(1);
			}
		};
	}

	private void loadData() {
		// Fetches only when initArgs created mNotes and the arguments supplied no notes or an
		// empty list; a non-empty list is shown without a request.
		if (mNotes != null && mNotes.size() <= 0) {
			TopicManager.getInstance().getHotNotes(20, "", "0", mResponse);
		}
	}

	private void computerNoteLists(List<Note> notes) {
		// Only a non-empty list replaces the stored notes; the rows are always rebuilt.
		if (notes != null && notes.size() > 0) {
			this.mNotes.clear();
			this.mNotes.addAll(notes);
		}
		this.mNoteLists.clear();
		// Row i takes indices 3i to 3i+2. With 8 notes the rows are [0,1,2], [3,4,5], [6,7], and
		// at i=3 the empty row ends the loop. With 20 notes the loop stops at i=6, so only the
		// first 18 appear.
		for (int i = 0; i < mNotes.size(); i++) {
			List<Note> row = new ArrayList<Note>();
			for (int j = i * 3; j < (i + 1) * 3; j++) {
				if (j >= mNotes.size())
					break;
				row.add(mNotes.get(j));
			}
			if (row.size() > 0 && i < 6) {
				mNoteLists.add(row);
			} else {
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initArgs(Bundle args) {
		// Both stores are created here because computerNoteLists clears and fills them; a missing
		// note list still produces an empty row list.
		mNotes = new ArrayList<Note>();
		mNoteLists = new ArrayList<List<Note>>();
		if (args != null) {
			List<Note> notes = (List<Note>) args
					.getSerializable(PhotosWallFragment.NOTE_LIST);
			computerNoteLists(notes);
		}
	}

	@Override
	public void initTitleBar() {
		SecondActivity activity = (SecondActivity) mActivity;
		TextView title = (TextView) activity
				.findViewById(R.id.second_titlebar_title);
		title.setText(activity.getResources().getString(R.string.hot_photos));
		activity.mSecondIndexRightLayout.removeAllViews();

		View view = mInflater.inflate(R.layout.hot_notes_nav_loading_icon, null);
		// The hash code serves as an id so that the separator added below can be placed LEFT_OF
		// this view.
		view.setId(view.hashCode());
		mRefreshProgress = (ProgressBar) view
				.findViewById(R.id.hot_note_refresh_progress);
		mRefreshProgress.setVisibility(View.INVISIBLE);
		mRefreshIcon = (ImageView) view.findViewById(R.id.hot_note_refresh_icon);
		mRefreshPress = (TextView) view
				.findViewById(R.id.hot_note_refresh_press);
		mRefreshPress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner replaces the icon until the handler swaps them back on success or
				// failure.
				mRefreshProgress.setVisibility(View.VISIBLE);
				mRefreshIcon.setVisibility(View.INVISIBLE);

				MobclickAgent.onEvent(mActivity, "热门照片刷新");
				// The request goes out 888 ms after the tap, and its result comes back through the
				// same mResponse as the first load.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						TopicManager.getInstance().getHotNotes(20, "", "0", mResponse);
					}
				}, 888);
			}
		});

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				CommonUtil.dpToPixels(49), CommonUtil.dpToPixels(49));
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.setMargins(0, 0, 0, 0);
		activity.mSecondIndexRightLayout.addView(view, lp);

		TextView sp = new TextView(activity);
		sp.setBackgroundResource(R.drawable.navbar_icon_sp);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				CommonUtil.dpToPixels(2), RelativeLayout.LayoutParams.MATCH_PARENT);
		lp2.addRule(RelativeLayout.LEFT_OF, view.getId());
		// The separator is 2 dp wide and its -1 dp right margin pulls it under the refresh view;
		// bringToFront keeps the refresh view drawn above it.
		lp2.setMargins(0, 0, CommonUtil.dpToPixels(-1), 0);
		activity.mSecondIndexRightLayout.addView(sp, lp2);
		view.bringToFront();
	}

	private class PhotosWallAdapter extends BaseAdapter {
		private List<List<Note>> photos;

		public PhotosWallAdapter() {
			photos = new ArrayList<List<Note>>();
		}

		public void setData(List<List<Note>> photos) {
			if (photos != null) {
				this.photos.clear();
				this.photos.addAll(photos);
				this.notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			int count = 0;
			if (photos != null) {
				// Caps the count at six rows even if setData received more; computerNoteLists also
				// stops at six.
				if (photos.size() > 0 && photos.size() > 6) {
					count = 6;
				} else if (photos.size() > 0) {
					count = photos.size();
				}
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.photos_wall_fragment_item, null);
				holder.previews = (PhotoWallPreview) convertView
						.findViewById(R.id.photos_previews);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			List<Note> notes = photos.get(position);
			holder.previews.stuffContainer(notes, ImageLoader.getInstance());

			// The callback is replaced on each bind so a recycled row opens the notes it now
			// shows. The detail screen receives the current user id, the tapped note's id and the
			// whole mNotes list, and an analytics event is logged.
			holder.previews
					.setPhotoWallPreviewCallBack(new PhotoWallPreview.onClickCallBack() {
						@Override
						public void onClick(Note note) {
							SecondActivity.addTimeLineDetailFragment(
									mActivity, StaticCache.currentUserId,
									note.getNote_id(), mNotes);

							MobclickAgent.onEvent(mActivity, "热门照片点击");
						}
					});

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

			return convertView;
		}

		class ViewHolder {
			PhotoWallPreview previews;
		}
	}

	/**
	 * 持有 fragment 弱引用的 handler
	 */
	private class MyHandler extends Handler {
		private WeakReference<Fragment> reference;

		public MyHandler(Fragment fragment) {
			reference = new WeakReference<Fragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the fragment is collected, or while it is not visible,
			// are dropped, so the adapter and the spinner stay unchanged.
			if (reference != null && reference.get() != null) {
				if (reference.get().isVisible()) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 0:

						// Only what 0 refreshes the rows; both cases restore the refresh icon.
						mAdapter.setData(mNoteLists);
						PhotosWallFragment.this.mRefreshProgress
								.setVisibility(View.INVISIBLE);
						PhotosWallFragment.this.mRefreshIcon
								.setVisibility(View.VISIBLE);
						break;
					case 1:
						PhotosWallFragment.this.mRefreshProgress
								.setVisibility(View.INVISIBLE);
						PhotosWallFragment.this.mRefreshIcon
								.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
				}
			}
		}
	}
}
