/*
 * Lists recommended topics. onCreate sends a single PopularManager request; the callback appends
 * each entry's "tag" object to mTags and posts a message, and MyHandler then pushes mTags into the
 * adapter on the thread that created the handler. The ListView is built in code, with a footer
 * that appears only until the first reply is handled. onDestroy nulls the shared fields, and the
 * callback checks them before parsing.
 */
package com.vellefen.plus.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.manager.PopularManager;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.SecondActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreTopicFragment extends BaseFragment {
	private static final int REQUEST_RESPONSE = 1;
	private ListView mListView;
	private TopicAdapter mAdapter;
	private List<Tag> mTags;
	private ResponseWrapper mResponse; 
	private MyHandler handler;
	private View mFootView;
	/**
	 * Stays true until MyHandler handles a reply; after that, a rebuilt view gets no footer at
	 * all.
	 */
	private boolean showFoot = true;
	
	public static void show(BaseFragmentActivity activity, Bundle args){
		activity.addFragment(new MoreTopicFragment(), args);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list, handler, adapter and response wrapper must exist before the request goes out,
		// because the callback uses them.
		mTags = new ArrayList<Tag>();
		handler = new MyHandler(this);
		mAdapter = new TopicAdapter();
		initResponse();
		PopularManager.getInstance().getRecommendTopicList(12, "", mResponse);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		mListView = new ListView(mActivity);
		mListView.setBackgroundColor(Color.rgb(51, 51, 51));
		mListView.setDividerHeight(0);
		mListView.setDivider(null);
		// mTags is still empty here, and setData ignores an empty list, so the adapter starts with
		// no rows.
		mAdapter.setData(mTags);
		mFootView = mInflater.inflate(R.layout.listview_foot_view, null);
		// The footer is added only before the first reply is handled.
		if(showFoot){
			mListView.addFooterView(mFootView);
		}
		mListView.setAdapter(mAdapter);
		return mListView;
	}

	
	private void initResponse(){
		mResponse = new HttpResponseWrapper() {
			
			@Override
			public void onSuccess(String response) {
				try {
					// Reading each field once into a local gives the null check and the parse the
					// same list and handler, even if onDestroy nulls the fields in between.
					final List<Tag> tags = mTags;
					final MyHandler h = handler;
					if(tags == null || h == null){
						return;
					}
					JSONObject jsonObject = new JSONObject(response);
					JSONArray array = jsonObject.optJSONArray("response");
					// A missing response array skips the loop, but the message is still posted.
					for(int i = 0; array != null && i < array.length(); i++){
						JSONObject tag_jsonObject = array.optJSONObject(i).optJSONObject("tag");
						tags.add(new Tag(tag_jsonObject));
					}
					// The message code is set here, but MyHandler treats every message the same
					// way.
					Message message = h.obtainMessage();
					message.what = REQUEST_RESPONSE;
					h.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onError(String error) {
				
			}
			
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulling mTags and handler makes a late reply return early in onSuccess.
		mTags = null;
		mListView = null;
		mAdapter =null;
		handler = null;
		mFootView = null;
	}

	
	@Override
	protected void initArgs(Bundle args) {
		
	}

	
	@Override
	public void initTitleBar() {
		
	}
	
    private class TopicAdapter extends BaseAdapter{

		private List<Tag> tags;
    	
    	public TopicAdapter(){
    		tags = new ArrayList<Tag>();
    	}
    	
    	public void setData(List<Tag> list){
    		// A null or empty list leaves the current rows untouched. The method does not notify
    		// the list, so the caller must call notifyDataSetChanged.
    		if(list != null && list.size() > 0){
    			this.tags.clear();
    			this.tags.addAll(list);
    		}
    		
    	}
    	
		@Override
		public int getCount() {
			return tags != null ? tags.size() : 0;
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
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.more_topic_fragment_item, null);
				holder.name = (TextView)convertView.findViewById(R.id.more_topic_fragment_item_name);
				holder.sp = (TextView)convertView.findViewById(R.id.more_topic_fragment_item_sp);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			final Tag tag = tags.get(position);
			// Shows the tag name after a "#" and a tab.
			holder.name.setText("#" + "\t" + tag.getTagName());
			// Hides the separator on the last row; earlier rows show it.
			if(position == tags.size() - 1){
				holder.sp.setVisibility(View.INVISIBLE);
			}else{
				if(holder.sp.getVisibility() != View.VISIBLE){
					holder.sp.setVisibility(View.VISIBLE);
				}
			}
			// Taps are handled only on the name text: a tap opens the topic's timeline and logs an
			// analytics event carrying the topic name.
			holder.name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SecondActivity.addTagTimeLineFragment(mActivity, tag.getTagName(), tag.getTagId(), "", false);
					HashMap<String,String> map = new HashMap<String,String>();
					map.put("Topic", tag.getTagName());
					MobclickAgent.onEvent(mActivity, "派对下方推荐话题统计", map);
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			return convertView;
		}
		
		private class ViewHolder{
    		TextView name;
    		TextView sp;
    	}
    }
    
	private class MyHandler extends Handler {
		
		private WeakReference<BaseFragment> reference;
		
		public MyHandler(BaseFragment fragment) {
			reference = new WeakReference<BaseFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Runs for any message code while the fragment is still reachable: it refreshes the
			// adapter, hides the footer and clears showFoot.
			if (reference != null && reference.get() != null) {
				super.handleMessage(msg);
				if(mAdapter != null && mTags != null){
					mAdapter.setData(mTags);
					mAdapter.notifyDataSetChanged();
				}
				if(mFootView != null){
					mFootView.setVisibility(View.INVISIBLE); 
				}
				showFoot = false;
			}
		}
	}
}
