/*
 * Shows topics fetched from TopicManager in a grid; tapping a cell opens that topic's detail
 * screen. onCreate builds the response callback and sends one request. onSuccess parses the
 * "response" array into mParties and posts an empty message to the handler. handleMessage then
 * copies that list into PartyAdapter, which onCreateView attaches to the grid. initTitleBar casts
 * the host to SecondActivity and empties its right-side title area.
 */
package com.vellefen.plus.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.manager.TopicManager;
import com.vellefen.plus.model.Topic;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartyFragment extends BaseFragment {

	private View mRootView;
	private ResponseWrapper mResponse;

	/**
	 * Collects every parsed topic; onSuccess only appends, so a second success adds to the topics
	 * from the first.
	 */
	private List<Topic> mParties;
	private PartyAdapter mAdapter;

	private GridView mGridView;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, so the
	 * adapter update and redraw run there, not on the callback's thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mAdapter.setData(mParties);
		}

	};

	public static void show(BaseFragmentActivity activity, Bundle bundle) {
		activity.addFragment(new PartyFragment(), bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initResponse();
		// mResponse must exist before this call, which is why initResponse runs first.
		TopicManager.getInstance().getTopicList(20, "0", "0", mResponse);
		mAdapter = new PartyAdapter();
		mParties = new ArrayList<Topic>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		mRootView = mInflater.inflate(R.layout.discover_party, null);
		mGridView = (GridView) mRootView
				.findViewById(R.id.discover_party_girdview);
		// The adapter is created once in onCreate, so a recreated view reattaches it with the
		// topics it already holds.
		mGridView.setAdapter(mAdapter);
		return mRootView;
	}

	private void initResponse() {
		mResponse = new HttpResponseWrapper() {
			@Override
			public void onSuccess(String successJson) {
				try {
					JSONObject object = new JSONObject(successJson);
					JSONArray array = object.optJSONArray("response");
					for (int i = 0; i < array.length(); i++) {
						Topic party = new Topic(array.optJSONObject(i));
						mParties.add(party);
					}
					// Sent after the loop, so the adapter receives the whole batch at once.
					handler.sendMessage(handler.obtainMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String errorJson) {
			}
		};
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
	protected void initArgs(Bundle arguments) {

	}

	@Override
	public void initTitleBar() {
		SecondActivity activity = (SecondActivity) mActivity;
		TextView title = (TextView) activity
				.findViewById(R.id.second_titlebar_title);
		title.setText(getResources().getString(R.string.hot_tag));
		// Clears whatever an earlier screen placed right of the title; this screen adds nothing
		// there.
		activity.mSecondIndexRightLayout.removeAllViews();
	}

	/**
	 * Holds its own copy of the topics, so later appends to mParties show only after the next
	 * setData.
	 */
	private class PartyAdapter extends BaseAdapter {

		private List<Topic> parties;

		public PartyAdapter() {
			parties = new ArrayList<Topic>();
		}

		public void setData(List<Topic> parties) {
			// A null or empty list leaves the current items in place; otherwise the copy is
			// replaced and the grid redrawn.
			if (parties != null && parties.size() > 0) {
				this.parties.clear();
				this.parties.addAll(parties);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return this.parties != null ? parties.size() : 0;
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
			// Only a new cell inflates its layout and looks up its two children; a recycled cell
			// takes the holder from its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.discover_party_item,
						null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.discover_party_item_image);
				holder.name = (TextView) convertView
						.findViewById(R.id.discover_party_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Topic party = parties.get(position);
			holder.name.setText(party.getTopicName());
			mImageLoader.displayImage(
					CommonUtil.imageUrlAdapter(party.getTopicUrl(), 1),
					holder.image);

			// A new listener is set on each bind, so a recycled cell opens the topic it now shows,
			// by name and id.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SecondActivity.addPartyDetailFragment(mActivity,
							party.getTopicName(), party.getTopicId());
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView image;
			TextView name;
		}

	}

}
