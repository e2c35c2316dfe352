/*
 * Shows the current user's followings as a list for choosing a direct-message recipient, loading
 * them COUNT_PER_PAGE at a time through UserManager and searching through SearchManager while the
 * user types. The followings callback appends each page to mUserList and points mAllList at the
 * same list. The search callback swaps in a new mUserList, and clearing the search field restores
 * mAllList. The adapter keeps its own copy of the list passed to setDate, but rows are bound from
 * mUserList, so both must change together. The footer view serves as a loading indicator, and the
 * loading flag blocks new paging requests until a followings response arrives.
 */
package com.vellefen.plus.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.SearchManager;
import com.vellefen.plus.manager.UserManager;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.DMDetailActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSelectFragment extends BaseFragment {


    public static final String TAG = UserSelectFragment.class.getSimpleName();
    /**
     * Page size for both the followings request and the keyword search.
     */
    public static final int COUNT_PER_PAGE = 20;

    /**
     * The list currently on screen: the followings loaded so far, or the latest search results.
     * getView reads its rows from here.
     */
    private List<User> mUserList = new ArrayList<>();
    /**
     * The followings list kept aside while search results are shown; after each page it is the
     * same object as mUserList, so restoring it brings back every loaded page.
     */
    private List<User> mAllList = new ArrayList<>();
    /**
     * Paging cursor sent with each followings request: "0" for the first page, then the id of the
     * last loaded entry.
     */
    private String mMaxid = "0";
    private View mFootView;

    private ListView mUserListView;
    private View mRootView;
    private AbsListView.OnScrollListener mOnScrollListener;

    EditText mSearchExt;
    UserSelectAdapter mAdapter;

    /**
     * Starts true because onCreate sends the first request; only a followings success or failure
     * resets it, so loadMore ignores scrolls until then.
     */
    private boolean loading = true;

    /**
     * Opens the fragment in the given activity with an empty argument bundle.
     */
    public static void show(BaseFragmentActivity fragmentActivity) {
        Bundle bundle = new Bundle();
        show(fragmentActivity, bundle);
    }

    public static void show(BaseFragmentActivity fragmentActivity, Bundle args) {
        fragmentActivity.addFragment(new UserSelectFragment(), args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener must exist before onCreateView registers mOnScrollListener; the first page
        // is then requested with cursor "0".
        initListener();
        UserManager.getInstance().getUserFollowings(StaticCache.currentUserId, COUNT_PER_PAGE, mMaxid, getUserSelectResponse);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.debugLog(this, "onCreateView", "execute ");
        mInflater = inflater;
        mRootView = mInflater.inflate(R.layout.user_select, null);
        mUserListView = (ListView) mRootView.findViewById(R.id.user_select_listview);
        mSearchExt = (EditText) mRootView.findViewById(R.id.user_select_search);
        mSearchExt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text returns to the cached followings without a request; any other text
                // sends a keyword search and shows the footer until the handler hides it.
                if (TextUtils.isEmpty(s)) {
                    mUserList = mAllList;
                    mAdapter.setDate(mUserList);
                } else {
                    SearchManager.getInstance().searchFriendThroughKeyword(s.toString(), COUNT_PER_PAGE, mVellefenSearchResponse);
                    mFootView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mUserListView.setOnScrollListener(mOnScrollListener);
        mFootView = mInflater.inflate(R.layout.listview_foot_view, null);
        mAdapter = new UserSelectAdapter();
        // The footer is added before setAdapter, which older ListView versions require.
        mUserListView.addFooterView(mFootView);
        mUserListView.setAdapter(mAdapter);
        return mRootView;
    }

    private void initListener() {
        mOnScrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // Flinging or dragging shows the footer; loadMore later either keeps it for a
                    // request or hides it.
                    case SCROLL_STATE_FLING:
                        if (mFootView.getVisibility() != View.VISIBLE)
                            mFootView.setVisibility(View.VISIBLE);
                        break;
                    case SCROLL_STATE_IDLE:
                        // getCount includes the footer, so this is true when the footer row is on
                        // screen; for example, 20 users plus the footer give 21 items, and the
                        // last position is 20.
                        if (view.getLastVisiblePosition() == view.getCount() - 1)
                            loadMore();
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        if (mFootView.getVisibility() != View.VISIBLE)
                            mFootView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };
    }

    /**
     * Requests the next page of followings, using the last loaded entry's id as the cursor.
     * While a request is in flight, search results are shown or no entry is loaded, it only
     * hides the footer.
     */
    private void loadMore() {
        if (!loading && TextUtils.isEmpty(mSearchExt.getText()) && !mUserList.isEmpty()) {
            loading = true;
            int lastIndex = mUserList.size();
            // For example, with 20 entries loaded, the id of index 19 becomes the cursor; this id
            // is the response element's "id" that onSuccess stored with setId. A blank id falls
            // back to "0", which asks for the first page again.
            String maxId = mUserList.get(lastIndex - 1).getId();
            if ((TextUtils.isEmpty(maxId))) {
                maxId = "0";
            }
            mMaxid = maxId;
            UserManager.getInstance().getUserFollowings(StaticCache.currentUserId, COUNT_PER_PAGE, mMaxid, getUserSelectResponse);
        } else {
            mFootView.setVisibility(View.INVISIBLE);
        }
    }

    private void onFollowingsFailed() {
        // Views and the flag are changed on the UI thread; clearing loading lets the next bottom
        // scroll page again.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                loading = false;
                mFootView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Each element of the "response" array carries an "id", used as the paging cursor, and a
     * "user" object that is parsed into a User.
     */
    ResponseWrapper getUserSelectResponse = new HttpResponseWrapper() {

        @Override
        public void onSuccess(String successJson) {
            try {
                JSONObject reponseObject = new JSONObject(successJson);
                JSONArray artical = reponseObject.optJSONArray("response");
                // A missing "response" array makes optJSONArray return null, so length() throws
                // and the catch takes the failure path.
                int length = artical.length();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = artical.optJSONObject(i);
                    String id = obj.optString("id");
                    User item;
                    item = new User(obj.optJSONObject("user"));
                    item.setId(id);
                    // Pages accumulate: a first page of 20 and a second page of 20 give 40 rows.
                    mUserList.add(item);
                }
                // Points the cached followings at the same list, so clearing a later search shows
                // every page loaded so far.
                mAllList = mUserList;
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        mAdapter.setDate(mUserList);
                        loading = false;
                        mFootView.setVisibility(View.INVISIBLE);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse error, including a null element, ends in the same cleanup as a network
                // error.
                onFollowingsFailed();
            }
        }

        @Override
        public void onError(String errorJson) {
            onFollowingsFailed();
        }

        @Override
        public void onConnectedError(String exception) {
            super.onConnectedError(exception);
            onFollowingsFailed();
        }
    };

    /**
     * Replaces mUserList with a new list of the search results, then hands the refresh to the
     * handler so it runs on the handler's thread.
     */
    ResponseWrapper mVellefenSearchResponse = new HttpResponseWrapper() {

        @Override
        public void onSuccess(String successJson) {
            try {
                JSONObject object = new JSONObject(successJson);
                JSONArray array = object.optJSONArray("response");
                // A new list is built, so mAllList keeps referring to the followings.
                mUserList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    object = array.optJSONObject(i);
                    // Search elements are parsed directly as User objects, unlike followings
                    // elements, which wrap a "user" object and carry the id separately.
                    User user = new User(object);
                    mUserList.add(user);
                }
                // The adapter refresh and footer hiding run in the handler, on its thread.
                handler.sendMessage(handler.obtainMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(String errorJson) {

        }
    };

    /**
     * Counts rows from its own copy of the last list passed to setDate, while setConvertView binds
     * each row from the fragment's mUserList.
     */
    public class UserSelectAdapter extends BaseAdapter {

        private List<User> list = new ArrayList<>();

        /**
         * Copies the entries, so later changes to the passed list show only after the next
         * setDate.
         */
        public void setDate(List<User> data) {
            list.clear();
            list.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than a User; callers index mUserList themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row reuses the views found the first time, kept in the ViewHolder stored
            // as the view's tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.users_fragment_item, null);
                viewHolder.avatar = (ImageView) convertView.findViewById(R.id.users_fragment_item_avatar);
                viewHolder.name = (TextView) convertView.findViewById(R.id.users_fragment_item_name);
                viewHolder.followBtn = (Button) convertView.findViewById(R.id.users_fragment_item_follow);
                viewHolder.profile = (ImageView) convertView.findViewById(R.id.users_fragment_item_profile);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            setConvertView(convertView, viewHolder, position);
            return convertView;
        }

        public void setConvertView(View convertView, ViewHolder viewHolder, int position) {
            // When mUserList is shorter than the adapter's copy, the row is only logged and keeps
            // whatever it showed before.
            if (mUserList.size() <= position)
                LogUtil.errorLog(UserSelectFragment.this, "setConvertView", mUserList.size() + "###" + position);
            else {
                final User user = mUserList.get(position);
                viewHolder.followBtn.setVisibility(View.GONE);
                viewHolder.profile.setVisibility(View.GONE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the message screen with the user's user_id and name, not the
                        // paging id set by onSuccess.
                        DMDetailActivity.show(mActivity, user.getUser_id(), user.getName());
                    }
                });
                String iconUrl = CommonUtil.imageUrlAdapter(user.getAvatar(), 0);
                // Cancels the recycled row's earlier image request, so a late image cannot land on
                // the wrong user.
                if (viewHolder.tag != null) {
                    viewHolder.tag.cancelRequest();
                }
                viewHolder.tag = RequestManager.loadImage(iconUrl, RequestManager.getImageListener(viewHolder.avatar));
                viewHolder.name.setText(user.getName());
            }
        }

        final class ViewHolder {
            ImageView avatar;
            TextView name;
            Button followBtn;
            ImageView profile;
            /**
             * The pending avatar request, kept so it can be cancelled when the row is reused.
             */
            ImageLoader.ImageContainer tag;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mAdapter.setDate(mUserList);
            mFootView.setVisibility(View.INVISIBLE);
        }
    };


    @Override
    public void clear() {
        super.clear();
        mRootView = null;
        mUserListView = null;
        mSearchExt = null;
        mUserList.clear();
        mAllList.clear();
        // Empties the adapter's copy before the adapter reference is dropped, so the list shows no
        // rows.
        mAdapter.setDate(mUserList);
        mAdapter = null;
        mUserList = null;
        mAllList = null;
        mOnScrollListener = null;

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

    }

    @Override
    public void initTitleBar() {
        // The cast requires the hosting activity to be a SecondActivity; the title is set, and the
        // right-side title bar views are removed.
        SecondActivity activity = (SecondActivity) mActivity;
        TextView mTitle = (TextView) activity.findViewById(R.id.second_titlebar_title);
        mTitle.setText(activity.getResources().getString(R.string.dm_list_send_message));

        activity.mSecondIndexRightLayout.removeAllViews();
    }
}
