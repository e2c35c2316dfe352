/*
 * Shows notes as a list whose rows each hold up to three notes, drawn by a PhotoWallPreview. The
 * first notes come from the launching Intent and are grouped into rows. Tapping refresh waits 888
 * ms and then asks TopicManager for hot notes. When onSuccess runs, the response callback rebuilds
 * both lists and posts a message to the main-thread handler, which rebinds the adapter and
 * restores the refresh icon. The flat list mNotes and the row list mNoteLists are shared by the
 * intent loader, the network callback, saved state and the adapter, so the rows must be rebuilt
 * whenever mNotes changes.
 */
package com.vellefen.plus.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.R;
import com.vellefen.plus.manager.TopicManager;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.view.PhotoWallPreview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotNoteActivity extends BaseActivity1 implements View.OnClickListener{
	private TextView mTitleLabel;
	private ImageView mBackIcon;
	private ImageView mRefreshIcon;
	private ProgressBar mProgress;
	private ListView mListView;
	private HotAdapter mAdapter;
	private LayoutInflater mInflater;

	private ResponseWrapper mResponse;
	/**
	 * Rows of at most three notes, derived from mNotes. After setData the adapter holds this same
	 * list object, so clearing and refilling it in place changes what the list shows once
	 * notifyDataSetChanged runs.
	 */
	private List<List<Note>> mNoteLists;
	private List<Note> mNotes;
	
	private static final String CACHE_NOTES = "cache_notes";
	private static final String CACHE_NOTE_LIST = "cache_note_list";
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The restored lists replace the fields, so the adapter has to be pointed at the restored
		// row list. Otherwise it would still refer to the list created in onCreate. setData
		// ignores a null list.
		mNotes = (List<Note>) savedInstanceState.getSerializable(CACHE_NOTES);
		mNoteLists = (List<List<Note>>) savedInstanceState.getSerializable(CACHE_NOTE_LIST);
		mAdapter.setData(mNoteLists);
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Both lists are stored so the rows survive recreation without a network reload. The
		// Serializable casts rely on the runtime lists being ArrayList.
		outState.putSerializable(CACHE_NOTES, (Serializable) mNotes);
		outState.putSerializable(CACHE_NOTE_LIST, (Serializable) mNoteLists);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_note_activity_layout);
		mInflater = LayoutInflater.from(this);
		// The lists and the adapter must exist before getIntentData and initResponse fill or clear
		// them, and before initView binds the adapter.
		mNoteLists = new ArrayList<List<Note>>();
		mNotes = new ArrayList<Note>();
		mAdapter = new HotAdapter();
		getIntentData();
		initResponse();
		initView();
	}
	
	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			mNotes.addAll((List<Note>)bundle.getSerializable("note_list"));
			
			// group the notes into rows of three
			int size = mNotes.size();
			// The outer loop may run up to size times, but only ceil(size/3) rows are non-empty,
			// and the first empty row ends it. With 7 notes, i=0 takes 0–2, i=1 takes 3–5, i=2
			// takes 6, and i=3 starts at 9 and is empty, giving three rows.
			for(int i = 0; i < size; ++i) {
				List<Note> notes = new ArrayList<Note>();
				for( int j = i * 3; j < (i + 1) * 3 && j < size; ++j) {
					notes.add(mNotes.get(j));
				}
				if(notes.size() <= 0) {
					break;
				}
				mNoteLists.add(notes);
			}
		}
	}
	
	private void initResponse() {
		mResponse = new HttpResponseWrapper() {
			@Override
			public void onSuccess(String successJson) {
				try {
					JSONObject json = new JSONObject(successJson);
					JSONArray array = json.optJSONArray("response");
					JSONObject item;
					Note note;
					mNotes.clear();
					int length = array.length();
					// At most 18 notes are kept from the "response" array, which makes at most six
					// rows. Each element's nested "note" object is passed to the Note constructor.
					for(int i = 0; (i < length) && (i < 18); ++i) {
						item = array.optJSONObject(i);
						item = item.optJSONObject("note");
						note = new Note(item);
						mNotes.add(note);
					}
					mNoteLists.clear();
					int size = mNotes.size();
					for(int i = 0; i < size; ++i) {
						List<Note> notes = new ArrayList<Note>();
						for( int l = i * 3; l < (i + 1) * 3 && l < size; ++l) {
							notes.add(mNotes.get(l));
						}
						if(notes.size() <= 0) {
							break;
						}
						mNoteLists.add(notes);
					}

					// Views are touched only through the handler. what=0 marks a parsed response
					// and what=1 an exception, but handleMessage treats both the same way.
					Message msg = handler.obtainMessage();
					msg.what = 0;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(String errorJson) {
			}
		};
	}
	
	private void initView() {
		mTitleLabel = (TextView) findViewById(R.id.hot_note_activity_title_label);
		mTitleLabel.setText(R.string.hot_photos);
		mBackIcon = (ImageView) findViewById(R.id.hot_note_activity_title_back_icon);
		mBackIcon.setOnClickListener(this);
		mRefreshIcon = (ImageView) findViewById(R.id.hot_note_activity_title_refresh_icon);
		mRefreshIcon.setOnClickListener(this);
		mProgress = (ProgressBar) findViewById(R.id.hot_note_activity_title_progress);
		mListView = (ListView) findViewById(R.id.hot_note_activity_listview);
		mAdapter.setData(mNoteLists);
		mListView.setAdapter(mAdapter);
	}
	
	private void loadData() {
		// Requests 20 hot notes with two "0" arguments. The result comes back through
		// mResponse.onSuccess.
		TopicManager.getInstance().getHotNotes(20, "0", "0", mResponse);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are reported with the same page name, so the analytics agent can pair
		// them.
		MobclickAgent.onPageStart("热门照片墙页");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("热门照片墙页");
		MobclickAgent.onPause(this);
	}
	/**
	 * Set to true when refresh is tapped and cleared only in handleMessage. While it is true,
	 * further refresh taps are ignored.
	 */
	private boolean loading = false;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hot_note_activity_title_back_icon:
			finish();
			overridePendingTransition(R.anim.activity_finish_enter_ani, R.anim.activity_finish_exit_ani);
			break;
			
		case R.id.hot_note_activity_title_refresh_icon:
			if(!loading){
				mRefreshIcon.setVisibility(View.INVISIBLE);
				mProgress.setVisibility(View.VISIBLE);
				loading = true;
				// This Handler is bound to the UI thread that runs onClick. The spinner shows
				// during the 888 ms delay before loadData is called.
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						loadData();
						handler.removeCallbacks(this);
					}
				},888);
			}

			break;
			
		default:
			break;
			
		}
	}

	/**
	 * Each list item is one row, a List<Note>. getItem and getItemId both return the position
	 * itself.
	 */
	private class HotAdapter extends BaseAdapter {
		private List<List<Note>> notes;
		public HotAdapter() {
			notes = new ArrayList<List<Note>>();
		}
		
		/**
		 * A null argument is ignored, so the previous list is kept.
		 */
		public void setData(List<List<Note>> notes) {
			if (notes != null) {
				this.notes = notes;
			}
		}
		
		@Override
		public int getCount() {
			return (notes != null) ? notes.size() : 0;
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
				convertView = mInflater
						.inflate(R.layout.photos_wall_fragment_item, null);
				holder.previews = (PhotoWallPreview) convertView.findViewById(R.id.photos_previews);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The row's notes and its click callback are set again on every call, because a
			// recycled view still carries the previous row's content. Tapping a note opens
			// NoteDetailActivity with the note under "note".
			List<Note> notes = this.notes.get(position);
			holder.previews.stuffContainer(notes);
			holder.previews.setPhotoWallPreviewCallBack(new PhotoWallPreview.onClickCallBack() {
				
				@Override
				public void onClick(Note note) {
					final Intent intent = new Intent(HotNoteActivity.this, NoteDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("note", note);
					intent.putExtras(bundle);
					startActivity(intent);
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
	 * Created when the activity is constructed, so it runs on the main thread. The null checks
	 * skip the view updates if a message arrives before initView has run.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			loading = false;
			if(mAdapter != null && mRefreshIcon != null && mProgress != null) {
				mAdapter.setData(mNoteLists);
				mAdapter.notifyDataSetChanged();
				mRefreshIcon.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.INVISIBLE);
			}
		};
	};
	

}
