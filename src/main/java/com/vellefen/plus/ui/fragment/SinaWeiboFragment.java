/*
 * Shows one user's profile header and a paged list of that user's statuses, loaded through
 * SinaWeiboManager with the cached access token. onCreate builds the list and adapter, wires the
 * response callbacks and fires the first requests; each callback parses JSON and posts a message
 * to the handler, which fills the header or pushes the accumulated mStatus list into the adapter.
 * Scrolling to the bottom while idle calls loadMore, which moves max_id to the last loaded status
 * id and repeats loadData. The loading flag keeps page requests one at a time.
 */
package com.vellefen.plus.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.SinaWeiboManager;
import com.vellefen.plus.model.SinaStatus;
import com.vellefen.plus.model.SinaUser;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.net.ThirdHttpResponseWrapper;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.BigImageActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.ContentRendering;
import com.vellefen.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SinaWeiboFragment extends BaseFragment {

	private View mHeadView;
	private ImageView mHeadAvatar;
	private TextView mName;
	private ImageView mV;
	private TextView mLocation;
	private TextView mWeiboCount;
	private TextView mFollowerCount;
	private TextView mFollowingCount;
	private TextView mDescriptionLabel;
	private TextView mDescription;
	private TextView mVerifiedReasonLabel;
	private TextView mVerifiedReason;
	private View mFootView;
	private ListView mListView;
	private StatusAdapter mAdapter;

	/**
	 * Callback objects are built once in initResponse and reused by every loadData call.
	 */
	private ResponseWrapper mUserResponse;
	private ResponseWrapper mWeiboResponse;

	private SinaUser mUser;
	/**
	 * Grows across pages; the adapter gets a full copy of it each time a status is added.
	 */
	private List<SinaStatus> mStatus;
	private String user_id = "";
	/**
	 * Paging cursor passed to getUserTimeline; "0" is used for the first request and after an
	 * error.
	 */
	private String max_id = "0";
	/**
	 * Starts true so that scrolling before the first page arrives cannot start a second request.
	 */
	private boolean loading = true;
	private String name = "";

	private static final int USER_RESPONSE = 1;
	private static final int WEIBO_RESPONSE = 2;
	private static final int WEIBO_ERROR = 3;

	public static void show(BaseFragmentActivity activity, Bundle bundle) {
		activity.addFragment(new SinaWeiboFragment(), bundle);
	}

	/**
	 * Created as a field, so it is bound to the thread that builds the fragment; response
	 * callbacks post here instead of touching views themselves.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// mUser was set by the user callback before this message was sent.
			case USER_RESPONSE:
				stuffHeadData();
				break;
			case WEIBO_RESPONSE:
				mAdapter.setData(mStatus);
				loading = false;
				break;
			case WEIBO_ERROR:
				// Rewinds max_id so the next loadMore asks for the same page again.
				max_id = "0";
				loading = false;
				break;
			}
		}
	};

	/**
	 * Order matters: initDataMemory must run before the callbacks can add to mStatus, and
	 * initListener must set mScrollListener before onCreateView attaches it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDataMemory();
		initResponse();
		initListener();
		loadData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in the shared field so StatusAdapter.getView can inflate rows with it.
		mInflater = inflater;
		View mRootView = mInflater.inflate(R.layout.sina_weibo_fragment, null);
		mListView = (ListView) mRootView
				.findViewById(R.id.sina_weibo_fragment_listview);
		mListView.setDrawingCacheEnabled(false);
		mHeadView = mInflater.inflate(R.layout.sina_weibo_fragment_head, null);
		mHeadAvatar = (ImageView) mHeadView
				.findViewById(R.id.sina_weibo_fragment_head_avatar);
		mHeadAvatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mUser != null) {
					RequestManager.loadImage(mUser.getAvatarUrl(),
							RequestManager.getImageListener(mHeadAvatar));
				}
			}
		});
		mName = (TextView) mHeadView
				.findViewById(R.id.sina_weibo_fragment_head_name);
		mV = (ImageView) mHeadView
				.findViewById(R.id.sina_weibo_fragment_head_v);
		mLocation = (TextView) mHeadView
				.findViewById(R.id.sina_weibo_fragment_head_location);
		mWeiboCount = (TextView) mHeadView
				.findViewById(R.id.sina_weibo_fragment_head_weibonumber_num);
		mFollowerCount = (TextView) mHeadView
				.findViewById(R.id.sina_weibo_fragment_head_follower_num);
		mFollowingCount = (TextView) mHeadView
				.findViewById(R.id.sina_weibo_fragment_head_following_num);
		mDescriptionLabel = (TextView) mHeadView
				.findViewById(R.id.sina_weibo_fragment_head_description_label);
		mDescription = (TextView) mHeadView
				.findViewById(R.id.sina_weibo_fragment_head_description);
		mVerifiedReasonLabel = (TextView) mHeadView
				.findViewById(R.id.sina_weibo_fragment_head_v_reason_label);
		mVerifiedReason = (TextView) mHeadView
				.findViewById(R.id.sina_weibo_fragment_head_v_reason);

		// Header and footer are added before setAdapter, and they count in getCount, which the
		// bottom check in the scroll listener depends on.
		mListView.addHeaderView(mHeadView);

		mFootView = mInflater.inflate(R.layout.listview_foot_view, null);
		mListView.addFooterView(mFootView);
		// The profile may have arrived before this view existed, or the view may be rebuilt, so
		// the header is filled here as well as from the handler.
		if (mUser != null) {
			stuffHeadData();
		}

		if (mAdapter != null) {
			// 让AdapterView去显示传递过来的数据
			mListView.setAdapter(mAdapter);
		}
		mListView.setOnScrollListener(mScrollListener);
		return mRootView;
	}

	private void initDataMemory() {
		mStatus = new ArrayList<SinaStatus>();
		mAdapter = new StatusAdapter();
	}

	/**
	 * Does nothing unless a binding is cached. Each call requests the profile again along with 20
	 * timeline statuses starting at max_id.
	 */
	private void loadData() {
		if (StaticCache.sinaBindInfo != null) {
			SinaWeiboManager.getInstance().getUserInformation(user_id,
					StaticCache.sinaAccessToken.getToken(), mUserResponse);
			SinaWeiboManager.getInstance().getUserTimeline(user_id,
					StaticCache.sinaAccessToken.getToken(), max_id, 20,
					mWeiboResponse);
		}
	}

	/**
	 * Reads only mUser, so it must run after the profile has been parsed and after onCreateView
	 * has found the header views.
	 */
	private void stuffHeadData() {
		RequestManager.loadImage(mUser.getAvatarUrl(),
				RequestManager.getImageListener(mHeadAvatar));
		mWeiboCount.setText(String.valueOf(mUser.getStatusCount()));
		mName.setText(mUser.getName());
		mLocation.setText(mUser.getLocation());
		mFollowerCount.setText(String.valueOf(mUser.getFollowerCount()));
		mFollowingCount.setText(String.valueOf(mUser.getFollowingCount()));
		// An empty or null description hides both the label and the text.
		if (mUser.getDescription() != null
				&& mUser.getDescription().length() > 0) {
			mDescriptionLabel.setVisibility(View.VISIBLE);
			mDescription.setVisibility(View.VISIBLE);
			mDescription.setText(mUser.getDescription());
		} else {
			mDescriptionLabel.setVisibility(View.GONE);
			mDescription.setVisibility(View.GONE);
		}
		// The verified badge mV is only ever made visible here; the else branch hides only the
		// reason views.
		if (mUser.isVerified()) {
			mV.setVisibility(View.VISIBLE);
			mVerifiedReasonLabel.setVisibility(View.VISIBLE);
			mVerifiedReason.setVisibility(View.VISIBLE);
			mVerifiedReason.setText(mUser.getVerifiedReason());
		} else {
			mVerifiedReasonLabel.setVisibility(View.GONE);
			mVerifiedReason.setVisibility(View.GONE);
		}
	}

	private void initResponse() {
		// Only response() does work for the profile; success, error and connection error are
		// ignored, so a failed profile load leaves the header empty.
		mUserResponse = new ThirdHttpResponseWrapper() {
			@Override
			public void onSuccess(String response) {
			}

			@Override
			public void response(String response) {
				try {
					JSONObject mObject = new JSONObject(response);
					mUser = new SinaUser(mObject);
					Message msg = handler.obtainMessage();
					msg.what = USER_RESPONSE;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String errorMsg) {
			}

			@Override
			public void onConnectedError(String errorMsg) {
			}
		};
		mWeiboResponse = new ThirdHttpResponseWrapper() {
			@Override
			public void response(String response) {
				try {
					JSONObject mObject = new JSONObject(response);
					// A reply without a "statuses" array is handled as an error, which resets
					// max_id and unblocks loading.
					JSONArray mArray = mObject.optJSONArray("statuses");
					if (mArray == null) {
						handler.sendEmptyMessage(WEIBO_ERROR);
						return;
					}
					for (int i = 0; i < mArray.length(); i++) {
						mObject = mArray.optJSONObject(i);
						SinaStatus info = new SinaStatus(mObject);
						mStatus.add(info);
						// A WEIBO_RESPONSE message goes out after each status is added, so a page
						// of 20 sends 20 messages, and the first one clears loading.
						Message msg = handler.obtainMessage();
						msg.what = WEIBO_RESPONSE;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(WEIBO_ERROR);
				}
			}

			@Override
			public void onSuccess(String response) {
			}

			@Override
			public void onError(String errorMsg) {
				handler.sendEmptyMessage(WEIBO_ERROR);
			}

			@Override
			public void onConnectedError(String errorMsg) {
				handler.sendEmptyMessage(WEIBO_ERROR);
			}
		};
	}

	private void initListener() {
		// The listener is stored so onCreateView can attach it after the view exists.
		mScrollListener = new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// With a header, 20 rows and a footer, getCount is 22; this fires when
					// position 21, the footer, is the last one visible.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						loadMore();
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		};
	}

	private void loadMore() {
		if (!loading) {
			loading = true;
			// Only the idle-at-bottom scroll calls this, and `loading` blocks it until the
			// previous page has been handed to the adapter or has failed.
			if (mStatus.isEmpty()) {
				loadData();
			} else if (!max_id.equals(mStatus.get(mStatus.size() - 1).getId())) {
				max_id = mStatus.get(mStatus.size() - 1).getId();
				loadData();
			}
		}
	}

	private OnScrollListener mScrollListener;

	private class StatusAdapter extends BaseAdapter {
		/**
		 * Holds its own copy, so the adapter never shares the fragment's mStatus list.
		 */
		private List<SinaStatus> status = new ArrayList<SinaStatus>();

		public StatusAdapter() {
		}

		/**
		 * A null list is ignored and the old rows stay; otherwise the contents are replaced and
		 * the list redrawn.
		 */
		public void setData(List<SinaStatus> status) {
			if (status != null) {
				this.status.clear();
				this.status.addAll(status);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return status != null ? status.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.sina_weibo_fragment_item,
						null);
				holder.desc = (TextView) convertView
						.findViewById(R.id.sina_weibo_fragment_item_desc);
				holder.retDesc = (TextView) convertView
						.findViewById(R.id.sina_weibo_fragment_item_retweeted_desc);
				holder.source = (TextView) convertView
						.findViewById(R.id.sina_weibo_fragment_item_source);
				holder.time = (TextView) convertView
						.findViewById(R.id.sina_weibo_fragment_item_time);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.sina_weibo_fragment_item_avatatr);
				holder.image = (ImageView) convertView
						.findViewById(R.id.sina_weibo_fragment_item_image);
				holder.retImage = (ImageView) convertView
						.findViewById(R.id.sina_weibo_fragment_item_retweeted_image);
				holder.retContainer = (RelativeLayout) convertView
						.findViewById(R.id.sina_weibo_fragment_item_retweeted_container);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final SinaStatus status = this.status.get(position);
			final SinaStatus retStatus = status.getRetweetedStatus();
			// Recycled rows still show the last avatar, so it is cleared and any pending request
			// for the old row is cancelled before the new load starts.
			holder.avatar
					.setBackgroundResource(R.drawable.avatar_default);
			holder.avatar.setImageDrawable(null);
			if (holder.avatarTag != null) {
				holder.avatarTag.cancelRequest();
			}
			holder.avatarTag = RequestManager.loadImage(status.getUser().getAvatarUrl(),
					RequestManager.getImageListener(holder.avatar));
			holder.desc.setText(ContentRendering.convetExpression(status
					.getContent()));
			holder.source.setText(spSource(status.getSource()));
			holder.time.setText(CommonUtil.dateString(mActivity,
					status.getCreateTime()));
			// A retweet shows the retweeted image and hides the status's own image view; a plain
			// status hides the retweet container instead.
			if (retStatus != null) {
				holder.retContainer.setVisibility(View.VISIBLE);
				holder.image.setVisibility(View.GONE);
				// The large URL only decides whether an image exists; the middle-size URL is what
				// gets loaded and opened.
				if (retStatus.getLargeUrl() != null
						&& retStatus.getLargeUrl().length() > 0) {
					holder.retImage.setVisibility(View.VISIBLE);
					holder.retImage
							.setBackgroundColor(getResources()
									.getColor(R.color.picture_background_color_default));
					if (holder.retTag != null) {
						holder.retTag.cancelRequest();
					}
					holder.retTag = RequestManager.loadImage(
							retStatus.getMiddleUrl(),
							RequestManager.getImageListener(holder.retImage));
				} else {
					holder.retImage.setVisibility(View.GONE);
				}
				// Example: retweeted user "amy" with content "hi" gives "@amy:hi" before
				// expressions are converted.
				String retDesc = "@" + retStatus.getUser().getName() + ":"
						+ retStatus.getContent();
				holder.retDesc.setText(ContentRendering.convetExpression(retDesc));
				holder.retImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,
								BigImageActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("photo_url", retStatus.getMiddleUrl());
						intent.putExtras(bundle);
						mActivity.startActivity(intent);
					}
				});
			} else {
				holder.retContainer.setVisibility(View.GONE);
				if (status.getLargeUrl() != null
						&& status.getLargeUrl().length() > 0) {
					holder.image.setVisibility(View.VISIBLE);
					holder.image
							.setBackgroundColor(getResources()
									.getColor(R.color.picture_background_color_default));
					if (holder.tag != null) {
						holder.tag.cancelRequest();
					}
					holder.tag = RequestManager.loadImage(
							status.getMiddleUrl(),
							RequestManager.getImageListener(holder.image));
				} else {
					holder.image.setVisibility(View.GONE);
				}
			}
			// Set for both branches; in the retweet branch this view is hidden, so only plain
			// statuses can trigger it.
			holder.image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity,
							BigImageActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("photo_url", status.getMiddleUrl());
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
				}
			});
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			return convertView;
		}

		private class ViewHolder {
			TextView desc;
			RelativeLayout retContainer;
			TextView retDesc;
			TextView source;
			TextView time;
			ImageView avatar;
			ImageView image;
			ImageView retImage;
			ImageContainer tag;
			ImageContainer retTag;
			ImageContainer avatarTag;
		}

		// Keeps the link text of an HTML source anchor
		private String spSource(String source) {
			// Example: "<a href=\"x\">Web</a>" splits at "</" to "<a href=\"x\">Web", then at ">"
			// to the last piece "Web". Text without tags comes back as it is.
			String[] pieces = source.split("</")[0].split(">");
			return pieces[pieces.length - 1];
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics page time covers only the span when
		// the fragment is visible.
		MobclickAgent.onPageStart("个人微博页");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("个人微博页");
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initArgs(Bundle bundle) {
		if (bundle != null) {
			// Either value may be null if the bundle lacks the key; initTitleBar checks name for
			// this.
			user_id = bundle.getString("user_id");
			name = bundle.getString("name");
		}
	}

	@Override
	public void initTitleBar() {
		// The cast requires the host activity to be a SecondActivity.
		SecondActivity activity = (SecondActivity) mActivity;
		TextView titleName = (TextView) activity
				.findViewById(R.id.second_titlebar_title);
		if (name != null) {
			// With a name, the title is the name followed by the who_weibo string; otherwise the
			// plain weibo string is used.
			titleName.setText(name + getResources().getString(R.string.who_weibo));
		} else {
			titleName.setText(getResources().getString(R.string.weibo));
		}
		// Clears whatever the previous screen put in the right side of the title bar.
		activity.mSecondIndexRightLayout.removeAllViews();
	}
}
