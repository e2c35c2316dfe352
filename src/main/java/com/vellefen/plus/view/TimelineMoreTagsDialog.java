/*
 * Presents a full-screen dialog for editing the tags on one note. It lists recent tags, searches
 * as the user types, offers to create the typed text as a new tag, and shows the chosen tags as
 * removable chips. The constructor builds the window and then runs initView, initResponse,
 * initListener and initData in that order; show() must be called afterwards to seed the chips and
 * selection from the note's type-0 tags. Network replies are parsed in the response wrappers and
 * passed to the Handler, which rebuilds the adapter rows. Selection state is kept in shared
 * collections until Finish turns it into add and delete requests, publishes the chips to
 * StaticCache.updateTagList and refreshes a current TimeLineFragment.
 */
package com.vellefen.plus.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.TagManager;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.fragment.TimeLineFragment;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimelineMoreTagsDialog{
	
	private Activity mActivity;
	private LayoutInflater mInflater;
	
	private Dialog mDialog;
	
	private View mView;
	private EditText mInput;
	private Button mCancel;
	private Button mFinish;
	private ListView mListView;
	private AutomaticLineFeedLayout mChooseTags;
	
	private TagsAdapter mAdapter;
	/**
	 * Stays 0 until the chip container is first measured with a non-zero width; the layout
	 * listener uses this to run its setup once.
	 */
	private int mTagsContainerWidth = 0;

	private ResponseWrapper mRecentResponse;
	private ResponseWrapper mSearchResponse;
	private ResponseWrapper mAddNoteTagResponse;
	private ResponseWrapper mDeleteNoteTagResponse;
	
	private List<Tag> mRecentTags;
	private List<Tag> mSearchTags;
	/**
	 * Names of the latest search results, kept apart from mSearchTags so the create row can hide
	 * itself when the typed text exactly matches an existing tag.
	 */
	private List<String> mSearchTagNames;
	
	/**
	 * Adapter rows rebuilt by the Handler from mRecentTags and mSearchTags; setData copies them
	 * into the adapter's own list.
	 */
	private List<Item> mRecentItems;
	private List<Item> mSearchItems;
	private HashMap<String,String> mTempAddTagIds;//用于存在临时添加的tag
	private List<String> mTempExtendTags;//用于存储新建的tag
	
	private List<String> mHasTagIds;//用于存储该图片已拥有的tag信息
	private HashMap<String,String> mDeleteTags;//用于存储要删除的tag信息
	/**
	 * True while the input holds text. Search replies that arrive after the input was cleared are
	 * dropped so they do not replace the recent list.
	 */
	private boolean searching = false;
	
	private Note note;
	
	/**
	 * Starts true and becomes false once the recent tags have been shown, so the scroll listener
	 * does not react before the first data arrives.
	 */
	private boolean loading = true;
	private static final int RECENT_RESPONSE = 1;
	private static final int SEARCH_RESPONSE = 2;
	
	/**
	 * The init order matters. initView creates mChooseTags and mAdapter, which initListener binds
	 * to. initData creates the collections every callback uses and starts the recent-tags request.
	 */
	public TimelineMoreTagsDialog(Activity activity,LayoutInflater mInflater,Note note){
		this.mActivity = activity;
		this.mInflater = mInflater;
		this.note = note;
		this.mDialog = new Dialog(mActivity, R.style.fullscreendialog);
		this.mView = mInflater.inflate(R.layout.send_note_tag_pop, null);
		if(mView != null){
			mDialog = new Dialog(mActivity, R.style.fullscreendialog);
			mDialog.setContentView(mView);
			Window window = mDialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(0x000000));//rgba(0,0,0,0)
			window.setWindowAnimations(R.style.fullscreendialog_animation);
			// The keyboard stays hidden when the dialog opens, and pan mode shifts the window so
			// the focused input stays visible.
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) ;
			
			mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					if(showListener != null)showListener.onShow(mDialog);
				}
			});
			
			// Runs when the dialog is cancelled (back key or outside touch), not on dismiss(). It
			// discards the chips and pending adds and deletes so a cancelled edit leaves nothing
			// behind.
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mChooseTags.destory();
					mTempExtendTags.clear();
					mTempAddTagIds.clear();
					mDeleteTags.clear();
					if(cancelListener != null)cancelListener.onCancel(mDialog);
				}
			});
		}
		
		this.initView();
		this.initResponse();
		this.initListener();
		this.initData();
	}
	
	/**
	 * The adapter is attached after the dialog is shown. The loop records each existing type-0 tag
	 * in three places: as a chip, in mHasTagIds so unchecking it queues a delete, and in
	 * mTempAddTagIds so its row shows as checked and Finish can drop it from the add set.
	 */
	public void show(){
		mDialog.show();
		mListView.setAdapter(mAdapter);
		LogUtil.debugLog(this, "show", "--note.getTags()=="+(note.getTags() != null ? note.getTags().size() : 0));
		if(note.getTags() != null && note.getTags().size() > 0){
			int noteTagCount = note.getTags().size();
			for (int i = 0; i < noteTagCount; i++) {
				if(note.getTags().get(i).getTagType() == 0){
					mChooseTags.addTag(note.getTags().get(i).getTagId(), note.getTags().get(i).getTagName());
					mHasTagIds.add(note.getTags().get(i).getTagId());
					mTempAddTagIds.put(note.getTags().get(i).getTagId(), note.getTags().get(i).getTagName());
				}
			}
		}
	}
	
	private void initView() {
		this.mInput = (EditText) mView.findViewById(R.id.send_note_tag_search_input);
		this.mListView = (ListView) mView.findViewById(R.id.send_note_tag_list);
		this.mCancel = (Button) mView.findViewById(R.id.send_note_tag_bottom_1);
		this.mFinish = (Button) mView.findViewById(R.id.send_note_tag_bottom_2);
		this.mFinish.setTextColor(mActivity.getResources().getColor(R.color.white));
		this.mCancel.setTextColor(mActivity.getResources().getColor(R.color.white));
		
		this.mChooseTags = (AutomaticLineFeedLayout) mView.findViewById(R.id.send_note_tag_title);
		ViewTreeObserver vto = this.mChooseTags.getViewTreeObserver(); 
		// The first layout pass with a measured width gives the chip container its width so it can
		// wrap chips into lines. refreshTags then lays out any chips added before the width was
		// known.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
            @Override 
            public void onGlobalLayout() { 
                if(mTagsContainerWidth == 0){
                    mTagsContainerWidth = mChooseTags.getMeasuredWidth();
                    mChooseTags.setContainserWidth(mTagsContainerWidth);
                    mChooseTags.refreshTags();
                }
            } 
        }); 
		this.mAdapter = new TagsAdapter();
		this.mListView.setAdapter(mAdapter);
	}
	
	private void initResponse() {
		// Appends the filtered tags to mRecentTags without clearing it; the Handler then rebuilds
		// every recent row from the whole list.
		this.mRecentResponse = new HttpResponseWrapper() {
			@Override
			public void onError(String errorJson) {
				
			}
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(String successJson){
				try {
					JSONObject jsonObject = new JSONObject(successJson);
					JSONArray jsonArray = jsonObject.optJSONArray("response");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.optJSONObject(i);
						Tag tag= new Tag(object);
						// Tags of type 10, 11 or 12 are left out here and in search results, so
						// they never appear as selectable rows.
						if (tag.getTagType() == 10 
								|| tag.getTagType() == 11 
								|| tag.getTagType() == 12) {
							continue;
						}
						mRecentTags.add(tag);
					}
					// Only parsing happens in the callback. The rows change in the Handler, which
					// runs on the thread that constructed this dialog.
					Message message = handler.obtainMessage();
					message.what = RECENT_RESPONSE;
					handler.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		this.mSearchResponse = new HttpResponseWrapper(){
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(String successJson){
				try {
					JSONObject jsonObject = new JSONObject(successJson);
					JSONArray jsonArray = jsonObject.optJSONArray("response");
					// Both lists are cleared on each reply, so they only hold the results of the
					// latest query to return.
					mSearchTags.clear(); 
					mSearchTagNames.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.optJSONObject(i);
						Tag tag= new Tag(object);
						if (tag.getTagType() == 10 
								|| tag.getTagType() == 11 
								|| tag.getTagType() == 12) {
							continue;
						}
						mSearchTags.add(tag);
						mSearchTagNames.add(tag.getTagName());
					}
					Message message = handler.obtainMessage();
					message.what = SEARCH_RESPONSE;
					handler.sendMessage(message);
				} catch (Exception e) {
					
				}
			}
			@Override
			public void onError(String errorJson) {
				
				
			}
		};
		
		this.mAddNoteTagResponse = new HttpResponseWrapper(){
			@Override
			public void onError(String errorJson) {
			}
			@Override
			public void onSuccess(String successJson) {
				if(mDeleteTags.size() > 0)return ;
			}
		};
		
		this.mDeleteNoteTagResponse = new HttpResponseWrapper(){
			@Override
			public void onError(String errorJson) {
			}
			@Override
			public void onSuccess(String successJson) {
				if(mTempExtendTags.size() > 0)return ;
			}
		};
	}

	private void initListener() {	
		// Called when a chip is removed. If the tag was on the note when shown, it is queued for
		// deletion. It is then dropped from both pending-add collections; for a typed tag the key
		// is its text, which is what mTempExtendTags holds. Refreshing the adapter unchecks the
		// matching row.
		this.mChooseTags.setOnUploadTagCallBack(new AutomaticLineFeedLayout.OnUploadTagCallBack() {
			public void onUploadTagCallBak(String key, String value) {
				if(mHasTagIds.contains(key) && !mDeleteTags.containsValue(key))
					mDeleteTags.put(key, value);
				mChooseTags.removeTag(key);
				mTempAddTagIds.remove(key);
				mTempExtendTags.remove(key);
				mAdapter.notifyDataSetChanged();
			}
		});
		this.mInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit with text starts a new search. Clearing the field switches straight
				// back to the recent rows without a request.
				if(s.length()>0){
					searching = true;
					TagManager.getInstance().searchTag(s.toString(),
							mSearchResponse);
				} else {
					searching = false;
					mAdapter.setData(mRecentItems);
				}
			}
		});
		this.mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE){
					// The keyboard Done action adds the typed text as a new chip with the text as its id,
					// unless a chip view is already tagged with that text. Returning false keeps
					// the default IME handling.
					if(mChooseTags.findViewWithTag(mInput.getText().toString()) == null){
						mChooseTags.addTag(mInput.getText().toString(), mInput.getText().toString());
						mTempExtendTags.add(mInput.getText().toString());
					}
				}
				return false;
			}
		});
		this.mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss() does not fire the cancel listener, so the same cleanup as in the
				// constructor's cancel handler is repeated here before the caller is told.
				mDialog.dismiss();
				mChooseTags.destory();
				mTempExtendTags.clear();
				mTempAddTagIds.clear();
				mDeleteTags.clear();
				if(cancelListener != null)cancelListener.onCancel(mDialog);
			}
		});
		this.mFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turns the pending state into requests. Example: the note had A (id1), the user
				// checks B (id2) and types C. The map is then {id1:A, id2:B}; removing the
				// original ids leaves {id2:B}, and merging gives names ["C","B"] for one add
				// request.
				mDialog.dismiss();
				// 清除已打过的标签
				int hasTagCount = mHasTagIds.size();
				for (int i = 0; i < hasTagCount; i++) {
					mTempAddTagIds.remove(mHasTagIds.get(i));
				}
				// 添加临时的tag
				int count = mTempExtendTags.size();
				for (int i = 0; i < count; i++) {
					LogUtil.debugLog(TimelineMoreTagsDialog.this, "onClick", "new tag name=="+mTempExtendTags.get(i));
				}
				// Names of newly checked existing tags join the typed names, so a single
				// addTagForNote call sends them all, by name rather than by id.
				Iterator<java.util.Map.Entry<String, String>> addedIter = mTempAddTagIds
						.entrySet().iterator();
				while (addedIter.hasNext()) {
					java.util.Map.Entry<String, String> each = addedIter.next();
					LogUtil.debugLog(TimelineMoreTagsDialog.this, "onClick", "add tag name=="+each.getValue());
					mTempExtendTags.add(each.getValue());
				}

				if (mTempExtendTags.size() > 0) {
					String[] tagsArray = new String[mTempExtendTags.size()];
					for (int i = 0; i < tagsArray.length; i++) {
						tagsArray[i] = mTempExtendTags.get(i);
					}
					TagManager.getInstance().addTagForNote(
							StaticCache.currentUserId,
							note.getNote_id(), tagsArray, mAddNoteTagResponse);
				}

				// Sends one delete request per queued tag id; deletions are not batched.
				if (mDeleteTags.size() > 0) {
					Iterator<java.util.Map.Entry<String, String>> iter = mDeleteTags
							.entrySet().iterator();
					while (iter.hasNext()) {
						java.util.Map.Entry<String, String> entry = iter.next();
						String key = entry.getKey();
						LogUtil.debugLog(TimelineMoreTagsDialog.this, "onClick", "delete tagid=="+key+"--name=="+mDeleteTags.get(key));
						TagManager.getInstance().tagDeleteNote(
								StaticCache.currentUserId,
								note.getNote_id(), key,
								mDeleteNoteTagResponse);
					}
				}

				// Builds the note's new tag list from the chips as they are now. Each chip's view
				// tag is its id; for a typed tag that id is the typed text itself.
				List<CustomTextView> tagList = mChooseTags.getTextViews();
				int size = tagList.size();
				StaticCache.updateTagList = new ArrayList<Tag>();
				for (int i = 0; i < size; i++) {
					CustomTextView each = tagList.get(i);
					Tag tag = new Tag();
					tag.setTagId(each.getTag().toString());
					tag.setTagName(each.getText().toString());
					StaticCache.updateTagList.add(tag);
				}
				// The timeline is refreshed only when the activity's current fragment is a
				// TimeLineFragment; otherwise the cached list waits in StaticCache.
				if (TimelineMoreTagsDialog.this.mActivity instanceof BaseFragmentActivity) {
					if (((BaseFragmentActivity) TimelineMoreTagsDialog.this.mActivity).mCurrentFragment instanceof TimeLineFragment) {
						TimeLineFragment fragment = (TimeLineFragment) ((BaseFragmentActivity) TimelineMoreTagsDialog.this.mActivity).mCurrentFragment;
						if (fragment != null) {
							fragment.updateTagList();
						}
					}
				}
				mTempExtendTags.clear();
				mTempAddTagIds.clear();
				// The caller's cancel listener runs on Finish too, so it is notified however the
				// dialog closes.
				if(cancelListener != null)cancelListener.onCancel(mDialog);
			}
		});
		this.mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires when the last row is on screen and the recent tags have finished loading.
				if (firstVisibleItem + visibleItemCount == totalItemCount && !loading) {
					loadMore();
				}
			}
		});
	}

	private void initData() {
		this.mRecentTags = new ArrayList<Tag>();
		this.mSearchTags = new ArrayList<Tag>();
		this.mSearchTagNames = new ArrayList<String>();
		this.mRecentItems = new ArrayList<Item>();
		this.mSearchItems = new ArrayList<Item>();
		this.mTempAddTagIds = new HashMap<String, String>();
		this.mTempExtendTags = new ArrayList<String>();
		this.mHasTagIds = new ArrayList<String>();
		this.mDeleteTags = new HashMap<String,String>();
		TagManager.getInstance().getRecentTags(StaticCache.currentUserId,
                mRecentResponse);
	}
	
	private void loadMore() {
		
	}
	
	/**
	 * Rebuilds the row lists from the parsed tags and hands them to the adapter, which copies them
	 * and redraws.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RECENT_RESPONSE:
				mRecentItems.clear();
				for (int i = 0; i < mRecentTags.size(); i++) {
					mRecentItems.add(new Item(Item.TAG, mRecentTags.get(i)));
				}
				mAdapter.setData(mRecentItems);
				loading = false;
				break;
			case SEARCH_RESPONSE:
				// A search reply that arrives after the input was emptied is ignored, so the
				// recent rows stay.
				if(searching){
					mSearchItems.clear();
					for (int i = 0; i < mSearchTags.size(); i++) {
						mSearchItems.add(new Item(Item.TAG, mSearchTags.get(i)));
					}
					mAdapter.setData(mSearchItems);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * One list row. type selects the layout branch in the adapter: RECOMMEND_LABEL and MINE_LABEL
	 * are header rows, TAG is a tag row. Rows built in this class are all TAG.
	 */
	private static class Item {
		static final int RECOMMEND_LABEL = 1;
		static final int MINE_LABEL = 2;
		static final int TAG = 3;

		Tag tag;
		int type;

		public Item(int type, Tag tag) {
			this.type = type;
			this.tag = tag;
		}
	}

	private class TagsAdapter extends BaseAdapter {
		private List<Item> items = new ArrayList<Item>();

		public TagsAdapter() {
		}

		public void setData(List<Item> items) {
			if (items == null)
				return;
			this.items.clear();
			this.items.addAll(items);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// The extra last row is the create-tag row. items is never null here, so the count is
			// always size + 1; an empty list still gives one row.
			return items != null ? items.size() + 1 : 0;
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
		public int getItemViewType(int position) {
			// Positions past the data, meaning the trailing create row, report type 0. Item types
			// are 1 to 3, so the create row never shares recycled views with tag rows.
			return items.size() > 0 && items.size() > position ? items.get(
					position).type : 0;
		}

		@Override
		public int getViewTypeCount() {
			// Four view types cover 0 for the create row and 1 to 3 for the Item types.
			return 4;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// One layout is inflated for every row type, and its child views are cached in the
			// holder so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.send_note_tag_pop_item,
						null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.send_note_tag_pop_item_avatar);
				holder.mask = (TextView) convertView
						.findViewById(R.id.send_note_tag_pop_item_avatar_mask);
				holder.name = (TextView) convertView
						.findViewById(R.id.send_note_tag_pop_item_name);
				holder.number = (TextView) convertView
						.findViewById(R.id.send_note_tag_pop_item_description);
				holder.sp = (TextView) convertView
						.findViewById(R.id.send_note_tag_pop_item_sp);
				holder.label = (TextView) convertView
						.findViewById(R.id.send_note_tag_pop_item_label);
				holder.labelSp = (TextView) convertView
						.findViewById(R.id.send_note_tag_pop_item_label_sp);
				holder.box = (ImageView) convertView
						.findViewById(R.id.send_note_tag_pop_item_checkbox);
				holder.create = (TextView) convertView
						.findViewById(R.id.send_note_tag_pop_item_create);
				holder.createBox = (ImageView) convertView
						.findViewById(R.id.send_note_tag_pop_item_create_box);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if (items.size() > 0 && items.size() > position) {
				final Item item = items.get(position);
				visiable(holder, position);
				setContentView(convertView, holder, position, item);
			} else {
				holder.image.setVisibility(View.GONE);
				holder.mask.setVisibility(View.GONE);
				holder.name.setVisibility(View.GONE);
				holder.number.setVisibility(View.GONE);
				holder.sp.setVisibility(View.GONE);
				holder.box.setVisibility(View.GONE);
				holder.label.setVisibility(View.GONE);
				holder.labelSp.setVisibility(View.GONE);
				// The create row hides when the typed text exactly matches a search result name,
				// or when the input is empty. Example: typing "cat" with results ["cat","cats"]
				// hides it, while typing "ca" shows "#ca#". Its check icon shows selected if the
				// text was already added as a new tag.
				if(mSearchTagNames.indexOf(mInput.getText().toString()) != -1)
				{
					holder.create.setVisibility(View.GONE);
					holder.createBox.setVisibility(View.GONE);
				} else if (mInput.getText().toString().equals("")) {
					holder.create.setVisibility(View.GONE);
					holder.create.setText("");
					holder.createBox.setVisibility(View.GONE);
				} else {
					holder.create.setVisibility(View.VISIBLE);
					holder.createBox.setVisibility(View.VISIBLE);
					holder.create.setText(mActivity.getResources().getString(R.string.create_tag) + " #" + mInput.getText().toString() + "#");
					holder.createBox.setVisibility(View.VISIBLE);
					if(mTempExtendTags.indexOf(mInput.getText().toString()) != -1)
					{
						holder.createBox.setImageResource(R.drawable.compose_icon_selected);
					}else{
						holder.createBox.setImageResource(R.drawable.compose_icon_select);
					}
					// The click adds the text as a chip only if no chip already has it as its view
					// tag. Clearing the input afterwards makes the text watcher return to the
					// recent rows.
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(mChooseTags.findViewWithTag(mInput.getText().toString()) == null
									&& mInput.getText().toString().length() > 0){
								mChooseTags.addTag(mInput.getText().toString(),mInput.getText().toString());
								mTempExtendTags.add(mInput.getText().toString());
								mInput.setText("");
							}
						}
					});
				}
			}
			return convertView;
		}
		
		/**
		 * Fills a row according to its type. Header rows only get their label text; tag rows get
		 * their thumbnail, count, name, check state and click handler.
		 */
		private void setContentView(final View convertView,final ViewHolder holder,int position,final Item item){
			switch (getItemViewType(position)) 
			{
			case Item.RECOMMEND_LABEL:
				holder.label.setText(R.string.timeline_tag_pop_list_title);
				break;
			case Item.MINE_LABEL :
				holder.label.setText(R.string.my_topic);
				break;
			case Item.TAG:
			default:
				// The thumbnail is the first note's photo; a tag with no notes shows none.
				// Any earlier request on a recycled row is cancelled so its image cannot land on
				// this row.
				String url = item.tag.getNotes().size() > 0 ? CommonUtil.imageUrlAdapter(item.tag.getNotes().get(0).getPhoto_url(), 1) : null;
				if (holder.tag != null)
					holder.tag.cancelRequest();
				holder.tag = null;
				if (url != null)
					holder.tag = RequestManager.loadImage(url,RequestManager.getImageListener(holder.image));
				else
					holder.image.setImageDrawable(null);
				// A count of zero or less leaves the count field blank instead of showing 0.
				if (item.tag.getNoteCount() <= 0) {
					holder.number.setText("");
				}else{
					holder.number.setText(String.valueOf(item.tag.getNoteCount()));
				}
				holder.name.setText(item.tag.getTagName());
				holder.box.setTag(item.tag.getTagName());
				// The check icon reflects whether the tag id is in the pending selection, which
				// includes the tags the note already had when shown.
				if(mTempAddTagIds.get(item.tag.getTagId()) == null){
					holder.box.setImageResource(R.drawable.compose_icon_select);
				}else{
					holder.box.setImageResource(R.drawable.compose_icon_selected);
				}
				// The listener is replaced on every bind because rows are recycled; it captures
				// this item and holder so a click acts on the tag now shown.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LogUtil.debugLog(TimelineMoreTagsDialog.this, "onclick", "execute convertView onClick");
						// Checking a tag that the note already had cancels any queued delete.
						// Unchecking it queues a delete. Both directions keep the chips and
						// mTempAddTagIds in step with the row.
						if(mTempAddTagIds.get(item.tag.getTagId()) == null){
							holder.box.setImageResource(R.drawable.compose_icon_selected);
							if(mHasTagIds.contains(item.tag.getTagId()))
								mDeleteTags.remove(item.tag.getTagId());
							mTempAddTagIds.put(item.tag.getTagId(),item.tag.getTagName());
							mChooseTags.addTag(item.tag.getTagId(), item.tag.getTagName());
						}else{
							holder.box.setImageResource(R.drawable.compose_icon_select);
							if(mHasTagIds.contains(item.tag.getTagId()) && !mDeleteTags.containsValue(item.tag.getTagId()))
								mDeleteTags.put(item.tag.getTagId(), item.tag.getTagName());
							mTempAddTagIds.remove(item.tag.getTagId());
							mChooseTags.removeTag(item.tag.getTagId());
						}				
					}
				});
				break;
			}
		}

		/**
		 * Shows only the views a row type uses: header rows show the label and its separator, tag
		 * rows show image, name, count and checkbox. The create views are left alone because only
		 * the type-0 row uses them.
		 */
		private void visiable(final ViewHolder holder,int position){
			switch (getItemViewType(position)) {
			case Item.RECOMMEND_LABEL:
				holder.image.setVisibility(View.GONE);
				holder.mask.setVisibility(View.GONE);
				holder.name.setVisibility(View.GONE);
				holder.number.setVisibility(View.GONE);
				holder.sp.setVisibility(View.GONE);
				holder.box.setVisibility(View.GONE);
				holder.label.setVisibility(View.VISIBLE);
				holder.labelSp.setVisibility(View.VISIBLE);
				break;
			case Item.MINE_LABEL:
				holder.image.setVisibility(View.GONE);
				holder.mask.setVisibility(View.GONE);
				holder.name.setVisibility(View.GONE);
				holder.number.setVisibility(View.GONE);
				holder.sp.setVisibility(View.GONE);
				holder.box.setVisibility(View.GONE);
				holder.label.setVisibility(View.VISIBLE);
				holder.labelSp.setVisibility(View.VISIBLE);
				break;
			case Item.TAG:
			default:
				holder.image.setVisibility(View.VISIBLE);
				holder.mask.setVisibility(View.VISIBLE);
				holder.name.setVisibility(View.VISIBLE);
				holder.number.setVisibility(View.VISIBLE);
				holder.sp.setVisibility(View.VISIBLE);
				holder.box.setVisibility(View.VISIBLE);
				holder.label.setVisibility(View.GONE);
				holder.labelSp.setVisibility(View.GONE);
				break;
			}
		}

		private class ViewHolder {
			ImageView image;
			TextView mask;
			TextView name;
			TextView number;
			TextView sp;
			ImageView box;
			TextView label;
			TextView labelSp;
			TextView create;
			ImageView createBox;
			/**
			 * The image request currently loading into this row, kept so it can be cancelled when
			 * the row is rebound.
			 */
			ImageLoader.ImageContainer tag;
		}
	}
	
	/**
	 * Optional callback passed to this dialog's Dialog when its window is shown.
	 */
	private OnShowListener showListener;
	
	public void setOnShowListener(OnShowListener showListener){
		this.showListener =showListener;
	}
	
	public static interface OnShowListener {
		public void onShow(Dialog dialog);
	}
	
	/**
	 * Optional callback run after the dialog is cancelled, or after the Cancel or Finish button is
	 * pressed.
	 */
	private OnCancelListener cancelListener;
	
	public void setOnCancelListener(OnCancelListener cancelListener){
		this.cancelListener = cancelListener;
	}
	
	public static interface OnCancelListener {
		public void onCancel(Dialog dialog);
	}
}
