/*
 * Shows a user's tags as a scrolling list, each row with the first note's photo, the tag name and
 * its note count, and pages more tags in from TagManager as the user reaches the end. onCreate
 * builds the handler, the tag list and the response callback, then fires the first request. The
 * callback filters parsed tags into mTagList and posts an empty message; MyHandler then copies
 * mTagList into the adapter on the handler's thread and clears the loading flag. The scroll
 * listener calls loadMore when scrolling stops at the last row, and loadMore requests the page
 * after the last loaded tag id until a request adds no new last tag.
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.TagManager;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.util.CommonUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagListFragment extends BaseFragment
{
    private View mRootView;

    private View mFootView;
    private ListView mListView;
    private AbsListView.OnScrollListener mScrollListener;
    private TagListAdapter adapter;
    /**
     * Whether the footer should still show; once loadMore finds no newer page it is cleared for
     * good, so a view rebuilt later starts with the footer hidden.
     */
    private boolean showFoot = true;
    /**
     * Starts true and stays true until the first response is handled, so loadMore does nothing
     * while a request is in flight.
     */
    private boolean loading = true;
    /**
     * Tag id sent as the cursor of the last page request; empty before any page request and after
     * any failed one.
     */
    private String max_id = "";
    private List<Tag> mTagList;
    private MyHandler handler;
    private ResponseWrapper response;
    private String user_id;
    private String gender;


    /**
     * Wraps userId under the "user_id" key that initArgs reads.
     */
    public static void show(BaseFragmentActivity activity, String userId)
    {
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        show(activity, args);
    }

    public static void show(BaseFragmentActivity activity, Bundle args)
    {
        activity.addFragment(new TagListFragment(), args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The handler and the callback must exist before loadData, since the callback posts to the
        // handler; the listener must exist before onCreateView attaches it. loadData also needs
        // user_id already set by initArgs.
        handler = new MyHandler(this);
        initDataMemory();
        initResponse();
        loadData();
        initListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mInflater = inflater;
        mRootView = mInflater.inflate(R.layout.profile_tag_list, null);
        mListView = (ListView) mRootView.findViewById(R.id.profile_tag_list);
        mFootView = mInflater.inflate(R.layout.listview_foot_view, null);
        // The footer counts as a list row, so the scroll listener's getCount is the tag count plus
        // one.
        mListView.addFooterView(mFootView);
        // A fragment whose paging already ended keeps its footer hidden when its view is
        // recreated.
        if (!showFoot)
        {
            mFootView.setVisibility(View.INVISIBLE);
        }
        adapter = new TagListAdapter();
        // Shows tags that arrived before the view existed, since MyHandler skips its update while
        // adapter is null.
        if (mTagList != null)
        {
            adapter.setData(mTagList);
        }
        mListView.setOnScrollListener(mScrollListener);

        mListView.setAdapter(adapter);
        return mRootView;
    }

    private void initDataMemory()
    {
        mTagList = new ArrayList<Tag>();
    }

    private void initResponse()
    {
        response = new HttpResponseWrapper()
        {

            @Override
            public void onSuccess(String successJson)
            {
                try
                {
                    JSONArray array = new JSONObject(successJson).optJSONArray("response");
                    for (int i = 0; i < array.length(); i++)
                    {
                        JSONObject object = array.optJSONObject(i);
                        if (object != null)
                        {
                            Tag tag = new Tag(object);
                            // Keeps a tag only if its type is not 10, 11 or 12 and its first note
                            // has a non-empty photo URL, so a page can add fewer rows than the
                            // server sent, or none.
                            if (tag.getTagType() != 10 && tag.getTagType() != 11 && tag.getTagType() != 12)
                            {
                                if (tag.getNotes() != null && tag.getNotes().size() > 0 && tag.getNotes().get(0).getPhoto_url().length() > 0)
                                {
                                    mTagList.add(tag);
                                }
                            }
                        }
                    }
                    // The message carries no data; it only tells MyHandler to refresh from
                    // mTagList.
                    handler.sendMessage(handler.obtainMessage());
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    // Tags parsed before the failure stay in mTagList; clearing max_id lets the
                    // next loadMore retry from the last loaded tag instead of treating this page
                    // as the end.
                    max_id = "";
                    handler.sendMessage(handler.obtainMessage());
                }
            }

            @Override
            public void onError(String errorJson)
            {
                // Same reset as a parse failure, so an error is retried on the next stop at the
                // bottom rather than ending paging.
                max_id = "";
                handler.sendMessage(handler.obtainMessage());
            }
        };
    }

    private void loadData()
    {
        // The first page uses the cursor "0"; later pages pass a tag id through loadMore.
        TagManager.getInstance().getUserTagList(user_id, 20, "0", 1, response);
    }

    private void initListener()
    {
        mScrollListener = new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                switch (scrollState)
                {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // The count includes the footer: with 8 tags the count is 9, so loadMore
                        // fires only when position 8, the footer, is visible as scrolling stops.
                        if (view.getLastVisiblePosition() == view.getCount() - 1)
                        {
                            //到达底部 加载更多?
                            loadMore();
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        // Any touch scroll or fling shows the footer again; it is hidden after
                        // each handled response or when paging ends.
                        if (mFootView.getVisibility() != View.VISIBLE)
                        {
                            mFootView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        if (mFootView.getVisibility() != View.VISIBLE)
                        {
                            mFootView.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        };
    }

    private void loadMore()
    {
        if (!loading)
        {
            // Requests a page only when the last loaded tag id differs from the previous cursor.
            // Example: after a page ending in tag "t5", max_id becomes "t5"; if the next response
            // adds no tag, the last id is still "t5", so the else branch hides the footer and
            // paging stops. An empty mTagList also ends paging.
            if (mTagList.size() > 0 && !max_id.equals(mTagList.get(mTagList.size() - 1).getTagId()))
            {
                // Set before the request, so further stops at the bottom do nothing until
                // MyHandler clears it.
                loading = true;
                max_id = mTagList.get(mTagList.size() - 1).getTagId();
                TagManager.getInstance().getUserTagList(user_id, 20, max_id, 1, response);
            } else
            {
                loading = false;
                showFoot = false;
                if (mFootView.getVisibility() != View.INVISIBLE)
                {
                    mFootView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void initArgs(Bundle bundle)
    {
        // A null bundle leaves user_id and gender null.
        if (bundle != null)
        {
            user_id = bundle.getString("user_id");
            gender = bundle.getString("gender");
        }
    }

    @Override
    public void initTitleBar()
    {
        SecondActivity activity = (SecondActivity) mActivity;
        TextView title = (TextView) activity.findViewById(R.id.second_titlebar_title);
        // Needs a non-null user_id. The current user gets their own title; otherwise "m" and "f"
        // pick gendered titles, and anything else, including a null gender, gets a neutral one.
        if (user_id.equals(StaticCache.currentUserId))
        {
            title.setText(activity.getResources().getString(R.string.my_topic));
        } else if ("m".equals(gender))
        {
            title.setText(activity.getResources().getString(R.string.his_topic));
        } else if ("f".equals(gender))
        {
            title.setText(activity.getResources().getString(R.string.her_topic));
        } else
        {
            title.setText(activity.getResources().getString(R.string.tade_topic));
        }
        // Clears any views earlier fragments placed in the activity's right title-bar area.
        activity.mSecondIndexRightLayout.removeAllViews();
    }

    /**
     * Bound to the looper of the thread that created it in onCreate, so responses arriving on any
     * thread update views there; it holds the fragment only weakly.
     */
    private class MyHandler extends Handler
    {
        private WeakReference<Fragment> reference;

        public MyHandler(Fragment fragment)
        {
            reference = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // When the fragment is gone only the loading flag is cleared and no views are touched.
            if (reference == null || reference.get() == null || !reference.get().equals(TagListFragment.this))
            {
                loading = false;
                return;
            }
            super.handleMessage(msg);
            // Before onCreateView has run nothing is updated here and loading stays set;
            // onCreateView copies mTagList into the adapter itself.
            if (adapter != null && mFootView != null && mTagList != null)
            {
                // Copies the whole accumulated mTagList each time, replacing the rows shown so
                // far.
                adapter.setData(mTagList);
                loading = false;
                if (mFootView.getVisibility() != View.INVISIBLE)
                {
                    mFootView.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    private class TagListAdapter extends BaseAdapter
    {
        /**
         * The adapter's own copy of the rows; getCount reads this copy and setData replaces it
         * wholesale.
         */
        private List<Tag> tags = new ArrayList<Tag>();

        class ViewHolder
        {
            ImageView avatar;
            TextView name;
            TextView number;
            ImageView arrow;
        }

        public TagListAdapter()
        {

        }

        public void setData(List<Tag> tags)
        {
            // A null or empty list is ignored, leaving earlier rows in place and sending no change
            // notice.
            if (tags != null && tags.size() > 0)
            {
                this.tags.clear();
                this.tags.addAll(tags);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount()
        {
            return tags != null ? tags.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position itself, not a Tag.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup)
        {
            final ViewHolder holder;
            // A row is inflated and its child views cached in a ViewHolder only when no old row is
            // offered for reuse.
            if (view == null)
            {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.profile_tag_list_item, null);
                holder.avatar = (ImageView) view.findViewById(R.id.profile_tag_item_avatar);
                holder.arrow = (ImageView) view.findViewById(R.id.profile_tag_item_todetail);
                holder.name = (TextView) view.findViewById(R.id.profile_tag_item_name);
                holder.number = (TextView) view.findViewById(R.id.profile_tag_item_num);
                view.setTag(holder);
            } else
            {
                holder = (ViewHolder) view.getTag();
            }
            // The tag is read by position from the fragment's mTagList.
            final Tag tag = mTagList.get(position);
            holder.arrow.setVisibility(View.GONE);
            // The arrow is always hidden and a fixed dark grey background set behind the photo on
            // every bind.
            holder.avatar.setBackgroundColor(Color.rgb(34, 34, 34));
            if (tag.getNotes().size() > 0 && tag.getNotes().get(0).getPhoto_url() != null &&
                    tag.getNotes().get(0).getPhoto_url().length() > 0)
            {
                String url = CommonUtil.imageUrlAdapter(tag.getNotes().get(0).getPhoto_url(), 1);
                mImageLoader.displayImage(url,
                        holder.avatar, VellefenPlusApplication.mNoDefaultImageOptions);
            } else
            {
                // Clearing the image keeps a recycled row from showing the previous tag's photo.
                holder.avatar.setImageResource(0);
            }
            holder.name.setText(tag.getTagName());
            holder.number.setText(tag.getNoteCount() + " " + mActivity.getResources().getString(R.string.moments));

            // A new listener per bind captures this row's tag, so a recycled row opens the
            // timeline for the tag it now shows.
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    SecondActivity.addUserTagTimeLineFragment(mActivity, user_id, tag.getTagName(), tag.getTagId(), tag.getNoteCount());
                }
            });

            return view;
        }

    }
}
