/*
 * Shows a user's favour categories as a list. onCreate sends one list request through
 * FavourManager; the response callback parses the categories and posts FAVOUR_LOAD_FINISH to
 * MyHandler, which refreshes the adapter and header on the thread that created it. The entry with
 * cat id "0" or name "all" is kept apart as mFavour and fills the header row, while the other
 * entries that have notes fill mFavours. Long-pressing a row of one's own list asks for
 * confirmation and sends a delete; its reply removes that category from mFavours and posts
 * DELETE_SUCCEED. clear() nulls the handler and list, so late replies are dropped.
 */
package com.vellefen.plus.ui.fragment;

import android.graphics.Color;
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.FavourManager;
import com.vellefen.plus.model.Favour;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.view.YesOrNoDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavourListFragment extends BaseFragment {
	public static final String TAG = "FavourListFragment";
	public static final String USER_ID = "user_id";
	public static final String COLLECTION_ALL = "collection_all";
	/**
	 * Message codes shared by the two response callbacks and MyHandler; ERROR only hides the
	 * footer.
	 */
	private static final int FAVOUR_LOAD_FINISH = 0;
	private static final int DELETE_SUCCEED = 1;
	private static final int ERROR = 10;
	private String user_id = "";
	/**
	 * Summary entry for the "all" category, set by the list callback. While it is null,
	 * setHeadData leaves the header empty and the delete callback ignores its reply.
	 */
	private Favour mFavour;
	/**
	 * Holds the categories in the reverse of the server's order, because the parser walks the
	 * array backwards; the adapter reads it backwards again, so rows appear in server order.
	 */
	private List<Favour> mFavours;
	private View mRootView;
	private ListView mListView;
	private FavourListAdapter adapter;
	private MyHandler handler;
	private ResponseWrapper response;
	private ResponseWrapper deleteResponse;
	private TextView mLabel;
	private View mHead;
	private String delete_favour_id;
	private ImageView mHeadAvatar;
	private TextView mHeadName;
	private TextView mHeadNumber;
	/**
	 * Decides whether a newly built view starts with the footer shown. onStop clears it, so a view
	 * rebuilt after a stop starts with the footer hidden; the list is requested only once, in
	 * onCreate.
	 */
	private boolean showFoot = true;
	private View mFootView;
	
	/**
	 * Wraps the user id into the arguments bundle under USER_ID, which initArgs reads back.
	 */
	public static void show(BaseFragmentActivity activity, String user_id) {
		Bundle args = new Bundle();
		args.putString(USER_ID, user_id);
		show(activity, args);
	}
	
	public static void show(BaseFragmentActivity activity, Bundle args) {
		activity.addFragment(new FavourListFragment(), args);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is created on the thread running onCreate, and the callbacks post their UI
		// work to it. initResponse must run before loadData, because loadData hands over the
		// response wrapper it builds.
		handler = new MyHandler(this);
		initDataMemory();
		initResponse();
		loadData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mInflater = inflater;
		mRootView = mInflater.inflate(R.layout.favour_fragment, null);
		mListView = (ListView)mRootView.findViewById(R.id.collection_list);
		mLabel = (TextView)mRootView.findViewById(R.id.collection_label);
		mHead = mInflater.inflate(R.layout.favour_fragment_head, null);
		mHeadAvatar = (ImageView)mHead.findViewById(R.id.favour_fragment_head_avatar);
		mHeadName = (TextView)mHead.findViewById(R.id.favour_fragment_head_name);
		mHeadNumber = (TextView)mHead.findViewById(R.id.favour_fragment_head_number);
		// Header and footer are added before setAdapter; on older Android versions ListView
		// rejects headers added after an adapter is set.
		mListView.addHeaderView(mHead);
		// Fills the header only if the summary entry has already arrived; otherwise MyHandler
		// fills it after the load.
		setHeadData();
		mFootView = mInflater.inflate(R.layout.listview_foot_view, null);
		mListView.addFooterView(mFootView);
		if(showFoot){
			mFootView.setVisibility(View.VISIBLE);
		}else{
			mFootView.setVisibility(View.INVISIBLE);
		}
		adapter = new FavourListAdapter();
		// The adapter copies mFavours, so a view rebuilt after loading shows the loaded rows at
		// once.
		adapter.setData(mFavours);
		mListView.setAdapter(adapter);
		return mRootView;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		showFoot = false;
	}
	
	private void initDataMemory(){
		mFavours = new ArrayList<Favour>();
	}
	
	private void loadData(){
		// user_id is set by initArgs, and the reply arrives in the response wrapper.
		FavourManager.getInstance().getFavourList(user_id, response);	
	}
	
	private void setHeadData(){
		// Needs both the summary entry and its note, because the avatar comes from that note's
		// photo. Otherwise the header keeps its layout defaults and has no click action.
		if(mFavour != null && mFavour.getNote() != null){
			String url = CommonUtil.imageUrlAdapter(mFavour.getNote().getPhoto_url(), 1);
			ImageLoader.getInstance().displayImage(url, mHeadAvatar, VellefenPlusApplication.mNoDefaultImageOptions);
			mHeadName.setText(VellefenPlusApplication.context.getResources().getString(R.string.all_favour));
			mHeadNumber.setText(String.valueOf(mFavour.getNote_count()) + " " + VellefenPlusApplication.context.getResources().getString(R.string.moments));
			mHead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the photos of the summary category, passing its cat id, its note count
					// and the localized "all" title.
					SecondActivity.addFavourPhotosFragment(mActivity, user_id, mFavour.getCat_id(), VellefenPlusApplication.context.getResources().getString(R.string.all_favour), mFavour.getNote_count());
				}
			});
		}
	}
	
	private void initResponse(){
		response = new HttpResponseWrapper() {
			
			@Override
			public void onSuccess(String response) {
				if(handler != null){
					try {
						// mFavours is null after clear(); the reply is then dropped without
						// posting anything.
						if(mFavours != null){
							JSONObject mjsonobject = new JSONObject(response);
							JSONArray array = mjsonobject.optJSONArray("response");
							// Walking backwards appends entries in reverse order: for server order
							// [A, B, C] the list becomes [C, B, A], and getView maps position 0
							// back to A.
							for(int i = array.length() - 1; i >= 0; i--){
								JSONObject favour_jsonobject = array.optJSONObject(i);
								Favour mFavour = new Favour(favour_jsonobject);
								// If several entries match, the one with the lowest index is
								// processed last and becomes the summary.
								if(mFavour.getCat_id().equals("0") || mFavour.getCat_name().equals("all")){
									FavourListFragment.this.mFavour = new Favour(array.optJSONObject(i));
								}else{
									// Categories with no notes are skipped, so an empty category
									// never gets a row.
									if(mFavour.getNote_count() > 0){
										mFavours.add(mFavour);
									}
								}
							}
							// Posting the message instead of touching views here moves the UI
							// update onto the handler's thread.
							Message msg = handler.obtainMessage();
							msg.what = FAVOUR_LOAD_FINISH;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onError(String error) {
				if(handler != null){
					handler.sendEmptyMessage(ERROR);
				}
			}
		};
		
		deleteResponse = new HttpResponseWrapper() {
			
			@Override
			public void onSuccess(String response) {
				Message msg; 
				try {
					// The reply is ignored unless the summary entry, the handler and the list are
					// all present. A delete reply that arrives after clear() therefore changes
					// nothing.
					if(mFavour != null && handler != null && mFavours != null){
						JSONObject mjsonobject = new JSONObject(response);
						JSONObject jsonobject = mjsonobject.optJSONObject("response");
						msg = handler.obtainMessage();
						// An absent or JSON-null error_msg means success, and the cat id echoed in
						// the reply selects the row to remove.
						if(jsonobject.isNull("error_msg")){
							msg.what = DELETE_SUCCEED;
							delete_favour_id = jsonobject.optString("cat_id");
							for(int i = 0; i < mFavours.size(); i++){
								// Only the first row with that cat id is removed, and the loop
								// stops there.
								if(mFavours.get(i).getCat_id().equals(delete_favour_id)){
									mFavours.remove(i);
									break;
								}
							}
						}else{
							msg.what = ERROR;
						}
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Any failure while parsing, such as a missing response object, posts ERROR if
					// the handler still exists.
					if(handler != null){
						msg = handler.obtainMessage();
						msg.what = ERROR;
						handler.sendMessage(msg);
					}
				}
			}
			
			@Override
			public void onError(String error) {
				
			}
		};
		
	}
	
	@Override
	public void clear() {
		super.clear();
		// With handler null, neither callback posts again; with mFavours null, both skip parsing.
		mListView = null;
		mFavours = null;
		mRootView = null;
		mHead = null;
		adapter = null;
		handler = null;
	}
	@Override
	protected void initArgs(Bundle args) {
		// Without arguments, user_id keeps its initial value and the request is sent with it.
		if(args != null){
			this.user_id = args.getString(USER_ID);
		}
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
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void initTitleBar() {
		// Assumes the host is SecondActivity, so the cast fails in any other activity; it also
		// empties the title bar's right-hand area.
		SecondActivity activity = (SecondActivity) mActivity;
		TextView title = (TextView) activity.findViewById(R.id.second_titlebar_title);
		title.setText(VellefenPlusApplication.context.getResources().getString(R.string.favour));
		activity.mSecondIndexRightLayout.removeAllViews();
	}
	
	/**
	 * Holds the fragment weakly and handles a message only while the referent is still this
	 * fragment.
	 */
	private class MyHandler extends Handler {
		
		private WeakReference<Fragment> reference;
		
		public MyHandler(Fragment fragment) {
			reference = new WeakReference<Fragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if (reference != null && reference.get() != null && reference.get().equals(FavourListFragment.this)) {
				super.handleMessage(msg);
				switch (msg.what) {
				case FAVOUR_LOAD_FINISH:
					if(adapter != null){
						adapter.setData(mFavours);
						setHeadData(); 
					}
					// An empty result hides the whole list, header included, and shows the
					// empty-state text in the label.
					if(mFavours.size() <= 0){
						mListView.setVisibility(View.GONE);
						mLabel.setText(getResources().getString(R.string.no_favour));
					}
					// Both the load path and the error path hide the footer that onCreateView may
					// have shown.
					mFootView.setVisibility(View.INVISIBLE);
					break;
				case DELETE_SUCCEED:
					if(adapter != null){
						adapter.setData(mFavours);
					}
					break;
				case ERROR:
					if(mFootView != null){
						mFootView.setVisibility(View.INVISIBLE);
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
	class FavourListAdapter extends BaseAdapter {
		
		private List<Favour> favours;
		
		public FavourListAdapter() {
			favours = new ArrayList<Favour>();
		}
		
		/**
		 * Copies into the adapter's own list, so later edits to mFavours appear only after the
		 * next setData call.
		 */
		public void setData(List<Favour> favours) {
			this.favours.clear();
			this.favours.addAll(favours);
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return favours != null ? favours.size() : 0;
		}
		
		@Override
		public Object getItem(int position) {
			// Returns the position itself, not a Favour.
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		class ViewHolder {
			ImageView avatar;
			TextView name;
			TextView number;
			TextView sp;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.favour_fragment_item, null);
				holder.avatar = (ImageView)convertView.findViewById(R.id.favour_fragment_item_avatar);
				holder.name = (TextView)convertView.findViewById(R.id.favour_fragment_item_name);
				holder.number = (TextView)convertView.findViewById(R.id.favour_fragment_item_number);
				holder.sp = (TextView)convertView.findViewById(R.id.favour_fragment_item_sp);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			// items are shown in reverse order of the list
			final Favour favour = favours.get(favours.size() -1 - position);
			// Hides the separator on the last row: with three rows, position 2 hides it, while
			// positions 0 and 1 show it.
			if(position == favours.size() - 1){
				holder.sp.setVisibility(View.INVISIBLE);
			}else{
				holder.sp.setVisibility(View.VISIBLE);
			}
			holder.name.setText(favour.getCat_name());
			holder.number.setText(String.valueOf(favour.getNote_count()) + " " + VellefenPlusApplication.context.getResources().getString(R.string.moments));
			// Without a note there is no photo. The recycled image is cleared and a dark gray
			// background set, so a reused row does not keep another category's picture.
			if(favour.getNote() != null){
				String url = CommonUtil.imageUrlAdapter(favour.getNote().getPhoto_url(), 0);
				ImageLoader.getInstance().displayImage(url, holder.avatar, VellefenPlusApplication.mNoDefaultImageOptions);
			}else{
				holder.avatar.setImageBitmap(null);
				holder.avatar.setBackgroundColor(Color.rgb(34, 34, 34));
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SecondActivity.addFavourPhotosFragment(mActivity, user_id, favour.getCat_id(), favour.getCat_name(), favour.getNote_count());
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Only the list's owner, the current user, gets the delete dialog; for anyone
					// else the long press does nothing visible.
					if(StaticCache.currentUserId.equals(user_id)){
						final YesOrNoDialog dialog = new YesOrNoDialog(mActivity, mInflater, VellefenPlusApplication.context.getResources().getString(R.string.confirm_delete), VellefenPlusApplication.context.getResources().getString(R.string.delete_favour_and_photos_start) + favour.getCat_name() + VellefenPlusApplication.context.getResources().getString(R.string.delete_favour_and_photos_end), VellefenPlusApplication.context.getResources().getString(R.string.yes), VellefenPlusApplication.context.getResources().getString(R.string.no), 160);
						dialog.setYesOrNoListener(new YesOrNoDialog.YesOrNoListener() {
							
							@Override
							public void onYesListener() {
								dialog.cancel();
								// Sends the delete with the current user's id and this row's cat
								// id; deleteResponse then removes the row and refreshes the
								// adapter.
								FavourManager.getInstance().deleteFavourNotes(StaticCache.currentUserId, favour.getCat_id(), deleteResponse);
							}
							@Override
							public void onNoListener() {
								dialog.cancel();
							}
						});
						dialog.show();
					}
					// Returning true consumes the long press, so the row's click listener does not
					// also fire.
					return true;
				}
			});
			return convertView;
		}
	}
}
