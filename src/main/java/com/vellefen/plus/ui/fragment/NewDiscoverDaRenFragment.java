/*
 * Lists topics together with how many hot users each has, and opens a topic's detail view on tap.
 * loadData asks TopicManager for the topic list. For each topic, the reply registers its name and
 * id in ListContent and starts a hot-user request, and every one of these requests shares
 * mUserResponse. Each user reply or error lowers ListContent's count. When the count reaches zero,
 * a USERS_RESPONSE message makes handler copy the ids into mShownIds and refresh the adapter. The
 * reply callbacks write ListContent under its own lock, while the adapter reads mShownIds and
 * ListContent's synchronized getters.
 */
package com.vellefen.plus.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.manager.TopicManager;
import com.vellefen.plus.model.Topic;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.Request;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.SecondActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewDiscoverDaRenFragment extends BaseFragment {

	/**
	 * This is the only message code that handler acts on.
	 */
	private final static int USERS_RESPONSE = 1;
	private View mRootView;
	private ListView mListView;
	private DaRenAdapter mAdapter;
	/**
	 * mPartyResponse handles the topic list. mUserResponse is a single callback shared by the user
	 * request of every topic.
	 */
	private ResponseWrapper mPartyResponse;
	private ResponseWrapper mUserResponse;
	private ListContent mListContent;
	/**
	 * The topic ids the list shows. The replies change mListContent on their own threads, so the
	 * list takes a copy of its ids on the main thread, just before it is told of the change.
	 */
	private List<String> mShownIds = new ArrayList<String>();
	
	public NewDiscoverDaRenFragment(){
	}
	
	public static void show(BaseFragmentActivity mActivity, Bundle bundle){
		mActivity.addFragment(new NewDiscoverDaRenFragment(), bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: the adapter and both callbacks must exist before loadData sends the
		// requests that use them.
		initDataMemory();
		initResponse();
		loadData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		mRootView = mInflater.inflate(R.layout.discover_daren_fragment, null);
		mListView = (ListView) mRootView.findViewById(R.id.discover_daren_fragment_listview);
		if(mAdapter != null){
			mListView.setAdapter(mAdapter);
		}
		return mRootView;
	}
	
	private void initDataMemory(){
		mAdapter = new DaRenAdapter();
	}
	
	private void initResponse(){
		
		mPartyResponse = new HttpResponseWrapper(){

			@Override
			public void onSuccess(String responseStr) {
				try {
					JSONObject jobj = new JSONObject(responseStr);
					JSONArray jarray = jobj.optJSONArray("response");
					// Each topic is registered before its user request is sent, so the count
					// already includes it when that reply lowers it. For example, 3 topics raise
					// the count to 3 and send 3 requests.
					for(int i=0; i<jarray.length(); i++){
						Topic party = new Topic(jarray.optJSONObject(i));
						mListContent.setIDs(party.getTopicName(), party.getTopicId());
						// All these requests get the same callback, so replies are told apart by
						// the topic_id parameter of their request.
						TopicManager.getInstance().getTopicHotUser(party.getTopicId(),20,0,mUserResponse);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String jsonStr) {
				
			}
			
		
		};
		
		mUserResponse = new ResponseWrapper(){

			@Override
			public void response(String responseStr) {
			}

			// This two-argument form does the work, because only it receives the Request whose
			// params name the topic.
			@Override
			public void response(String responseStr, Request request) {
				try {
					JSONObject jobj = new JSONObject(responseStr);
					JSONArray jarray = jobj.optJSONArray("response");
					List<User> users = new ArrayList<User>();
					for(int i=0;i<jarray.length();i++){
						users.add(new User(jarray.optJSONObject(i)));
					}
					String topicId = request.getParams().getValue("topic_id");
					// putUsers either stores a non-empty list or drops the topic from ids and
					// names, and it lowers the count in both cases.
					mListContent.putUsers(topicId,users);
					// The list is redrawn once, when the count falls to zero. For example, 3
					// topics give a count of 3, and the third reply brings it to 0. A topic whose
					// request fails is counted by the error callbacks instead.
					if(mListContent.getCount() == 0){
						Message msg = handler.obtainMessage();
						msg.what = USERS_RESPONSE;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Parsing fails before the putUsers call above runs. This call therefore both
					// drops the topic and counts it down.
					mListContent.putUsers(request.getParams().getValue("topic_id"), null);
					sendUsersResponseIfDone();
				}
			}
			
			@Override
			public void onSuccess(String jsonStr) {
				
			}

			@Override
			public void onError(String jsonStr) {
				synchronized (mListContent) {
					// Locking on mListContent uses the same monitor as its synchronized methods,
					// so this decrement cannot interleave with setIDs or putUsers. The topic keeps
					// its id but gets no users.
					mListContent.count--;
				}
				sendUsersResponseIfDone();
			}

			@Override
			public void onConnectedError(String jsonStr) {
				synchronized (mListContent) {
					// A connection failure is counted down the same way as onError.
					mListContent.count--;
				}
				sendUsersResponseIfDone();
				
			}
		
		};
		
	}
	
	/**
	 * Posts the redraw only if this reply was the last one outstanding; getCount reads the count
	 * under ListContent's lock.
	 */
	private void sendUsersResponseIfDone(){
		if(mListContent.getCount() == 0){
			Message msg = handler.obtainMessage();
			msg.what = USERS_RESPONSE;
			handler.sendMessage(msg);
		}
	}
	
	private void loadData(){
		// A new ListContent starts with a count of 0. If the topic list is empty, nothing raises
		// the count and no redraw is posted, so the list stays empty.
		mListContent = new ListContent();
		TopicManager.getInstance().getTopicList(20, "0", "0", mPartyResponse);
	}
	
	private class DaRenAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The size comes from the copy that handler takes, so it stays fixed between redraws
			// even while ListContent changes.
			return mShownIds.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.discover_daren_fragment_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.discover_daren_fragment_item_title);
				holder.sp = (TextView) convertView.findViewById(R.id.discover_daren_fragment_item_sp);
				convertView.setTag(holder);
				
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The id comes from mShownIds, while the name and users are looked up in ListContent
			// by id. getName returns an empty string if the id has since been removed.
			final String id = mShownIds.get(position);
			final String name = mListContent.getName(id);
			final List<User> users = mListContent.getUsers(id);
			// Topics with no users are removed from ids. A topic whose request failed stays listed
			// without a list and shows its name alone.
			if(users != null)
				holder.title.setText(name + "(" + users.size() + ")");
			else
				holder.title.setText(name);
			
			// The separator is hidden only under the last row.
			if(position == mShownIds.size() - 1)
				holder.sp.setVisibility(View.INVISIBLE);
			else
				holder.sp.setVisibility(View.VISIBLE);
			
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					SecondActivity.addDiscoverDaRenDetailFragment(mActivity, id, name);
				}
				
			});
			
			return convertView;
		
		}
		
		private class ViewHolder{
			TextView title;
			TextView sp;
		}
		
	}
	
	/**
	 * Collects topics and their users from replies that may arrive concurrently. Every method is
	 * synchronized on the instance, and count holds how many user replies are still outstanding.
	 */
	private class ListContent{
		
		public int count;
		public List<String> names = new ArrayList<String>();
		public List<String> ids = new ArrayList<String>();
		public HashMap<String,List<User>> contents = new HashMap<String,List<User>>();
		public ListContent(){
		}
		
		public synchronized void setIDs(String name, String id){
			names.add(name);
			ids.add(id);
			// count is incremented for each registered topic.
			count++;
		}
		
		public synchronized void putUsers(String topicId, List<User> users){
			// An empty or null list removes the topic at its index in ids. names stays aligned
			// because setIDs grew both lists together. For example, ids a, b, c with b empty
			// become a, c.
			if(users != null && users.size() > 0){
				contents.put(topicId, users);
			}else{
				int index = ids.indexOf(topicId);
				if(index != -1){
					ids.remove(index);
					names.remove(index);
				}
			}
			count--;
		}
		
		public synchronized List<User> getUsers(String topicId){
			return contents.containsKey(topicId) ? contents.get(topicId) : null;
		}
		
		public synchronized String getName(String id){
			return ids.indexOf(id) != -1? names.get(ids.indexOf(id)):"";
		}
		
		/**
		 * Returns a copy, so later removals do not change the list the adapter shows.
		 */
		public synchronized List<String> getIds(){
			return new ArrayList<String>(ids);
		}
		
		public synchronized int getCount(){
			return count;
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
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initArgs(Bundle bundle) {
		
	}

	@Override
	public void initTitleBar() {
		// The host must be a SecondActivity for this cast to succeed.
		SecondActivity mSecondActivity = (SecondActivity) mActivity;
		TextView title = (TextView) mSecondActivity.findViewById(R.id.second_titlebar_title);
		title.setText(mSecondActivity.getResources().getString(R.string.party_daren));
		mSecondActivity.mSecondIndexRightLayout.removeAllViews();
	
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
			case USERS_RESPONSE:
				// getCount and getView both read mShownIds, so replacing it right before the
				// notify gives each redraw one consistent set of ids.
				mShownIds = mListContent.getIds();
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

}
