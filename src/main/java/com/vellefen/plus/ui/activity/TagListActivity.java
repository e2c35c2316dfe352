/*
 * Shows a paged list of one user's topics, each row with the first note's photo, the topic name
 * and a note count, and opens a topic's notes when a row is tapped. onCreate reads the user id,
 * builds one shared response callback, sets up the list and requests the first page. Each response
 * appends the accepted topics to mTags and then posts a message to MyHandler, which refreshes the
 * adapter, hides the footer and clears the loading flag. When an idle scroll reaches the last row,
 * the footer is shown and the next page is requested from the last loaded topic's id.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.R;
import com.vellefen.plus.manager.TagManager;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.volley.RequestManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagListActivity extends BaseActivity1 implements View.OnClickListener,
        AbsListView.OnScrollListener {

    private static final String CACHE_USER_ID = "cache_user_id";

    private static final String CACHE_TAGS = "cache_tags";

    private LayoutInflater mInflater;

    private TextView mTitleLabel;

    /**
     * 话题对象集合
     */
    private List<Tag> mTags;

    private ImageView mBackIcon;

    private MyHandler handler;

    private TagListAdapter mAdapter;

    private ListView mListView;

    private View mFootView;

    private String mUserId;

    /**
     * Starts true so that scrolling cannot request a second page before the first response has
     * been handled; only MyHandler sets it back to false.
     */
    private boolean loading = true;

    /**
     * One callback object serves both the first load and every later page, so all of them append
     * to the same mTags list.
     */
    private ResponseWrapper mResponse;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_list_activity_layout);
        getWindow().setBackgroundDrawable(null);
        mInflater = LayoutInflater.from(this);
        mTags = new ArrayList<Tag>();
        // The handler is created on the main thread here, so handleMessage runs there even when
        // the callback posts to it from elsewhere.
        handler = new MyHandler(this);
        mAdapter = new TagListAdapter();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If the intent has no extras, mUserId stays null. If the extras lack the key, it
            // becomes an empty string.
            mUserId = bundle.getString("user_id", "");
        }
        // The order matters: loadData passes mResponse, so initResponse must run first, and
        // initView must attach the adapter before any result can arrive.
        initResponse();
        initView();
        loadData();
    }

    /**
     * init response
     */
    private void initResponse() {
        mResponse = new HttpResponseWrapper() {

            @Override
            public void onSuccess(String successJson) {
                try {
                    JSONArray array = new JSONObject(successJson).optJSONArray("response");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        if (object != null) {
                            Tag tag = new Tag(object);
                            // A topic is kept only if its type is not 10, 11 or 12 and it has at
                            // least one note; rejected topics are dropped silently and never reach
                            // the list.
                            if (tag.getTagType() != 10
                                    && tag.getTagType() != 11
                                    && tag.getTagType() != 12
                                    && tag.getNotes() != null
                                    && tag.getNotes().size() > 0) {
                                // The first note must also have a non-empty photo URL, because
                                // each row shows that photo as its avatar.
                                if (tag.getNotes().get(0).getPhoto_url().length() > 0)
                                    mTags.add(tag);
                            }
                        }
                    }
                    handler.sendMessage(handler.obtainMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The message is still posted after a parse error, so the loading flag is
                    // cleared and scrolling can trigger another request.
                    handler.sendMessage(handler.obtainMessage());
                }
            }

            @Override
            public void onError(String errorJson) {
                // A failed request also posts the message, so the flag is reset and the footer is
                // hidden even though nothing new was added.
                handler.sendMessage(handler.obtainMessage());
            }
        };
    }

    private void initView() {
        mBackIcon = (ImageView) findViewById(R.id.tag_list_activity_title_back_icon);
        mBackIcon.setOnClickListener(this);
        mTitleLabel = (TextView) findViewById(R.id.tag_list_activity_title_label);
        mTitleLabel.setText(R.string.topic);
        mListView = (ListView) findViewById(R.id.tag_list_activity_listview);
        // The footer counts as a list row, so ListView.getCount() is one more than the number of
        // topics, and onScrollStateChanged relies on that.
        mFootView = mInflater.inflate(R.layout.listview_foot_view, null);
        mListView.addFooterView(mFootView);
        mListView.setOnScrollListener(this);
        mListView.setAdapter(mAdapter);
    }

    private void loadData() {
        // The first page passes "0" in the slot where loadMoreData later passes the last topic's
        // id.
        TagManager.getInstance().getUserTagList(mUserId, 20, "0", 1, mResponse);
    }

    /**
     * Pages after the first are keyed on the id of the last topic loaded. For example, if the last
     * row's id is "345", the next request passes "345". With an empty list there is no key, so it
     * returns without a request.
     */
    private void loadMoreData() {
        if (mTags == null || mTags.size() < 1)
            return;
        loading = true;
        String max_id = mTags.get(mTags.size() - 1).getTagId();
        TagManager.getInstance().getUserTagList(mUserId, 20, max_id, 1,
                mResponse);
    }

    private class MyHandler extends Handler {
        private WeakReference<Activity> reference;

        public MyHandler(Activity activity) {
            reference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the views are left untouched and only
            // the flag is reset.
            if (reference != null && reference.get() != null) {
                super.handleMessage(msg);
                // After this call the adapter holds the same list object as mTags, not a copy, so
                // later appends show up on the next notifyDataSetChanged.
                mAdapter.setData(mTags);
                mAdapter.notifyDataSetChanged();
                mFootView.setVisibility(View.INVISIBLE);
                loading = false;
            } else
                loading = false;
        }
    }

    private class TagListAdapter extends BaseAdapter {

        public TagListAdapter() {

        }

        private List<Tag> tags = new ArrayList<Tag>();

        public void setData(List<Tag> tags) {
            this.tags = tags;
        }

        @Override
        public int getCount() {
            return tags != null ? tags.size() : 0;
        }

        /**
         * Returns the position index rather than the Tag; rows read their topic straight from the
         * list in getView.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through a ViewHolder stored in the view's tag, and the holder also
         * keeps the row's pending image request.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.profile_tag_list_item, null);
                holder.avatar = (ImageView) convertView
                        .findViewById(R.id.profile_tag_item_avatar);
                holder.arrow = (ImageView) convertView
                        .findViewById(R.id.profile_tag_item_todetail);
                holder.name = (TextView) convertView
                        .findViewById(R.id.profile_tag_item_name);
                holder.number = (TextView) convertView
                        .findViewById(R.id.profile_tag_item_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Tag tag = tags.get(position);
            holder.arrow.setVisibility(View.GONE);
            // A dark grey backdrop shows in the avatar while the photo loads or when there is
            // none.
            holder.avatar.setBackgroundColor(Color.rgb(34, 34, 34));
            if (tag.getNotes().size() > 0
                    && tag.getNotes().get(0).getPhoto_url() != null
                    && tag.getNotes().get(0).getPhoto_url().length() > 0) {
                String url = CommonUtil.imageUrlAdapter(tag.getNotes().get(0)
                        .getPhoto_url(), 1);
                // A recycled row may still have a request running for an earlier topic; cancelling
                // it stops the old photo from landing on this row.
                if (holder.tag != null)
                    holder.tag.cancelRequest();
                holder.tag = RequestManager.loadImage(url,
                        RequestManager.getImageListener(holder.avatar));
            } else {
                // Clears any image left over from the row's previous use.
                holder.avatar.setImageResource(0);
            }
            holder.name.setText(tag.getTagName());
            holder.number.setText(tag.getNoteCount() + " "
                    + getResources().getString(R.string.moments));
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TagListActivity.this,
                            TagNotesActivity.class);
                    Bundle bundle = new Bundle();
                    // TagNotesActivity receives USER_TAG_TIMELINE along with the tag's name and id
                    // and the same user id.
                    bundle.putInt("type", TagNotesActivity.USER_TAG_TIMELINE);
                    bundle.putString("tag", tag.getTagName());
                    bundle.putString("tag_id", tag.getTagId());
                    bundle.putString("user_id", mUserId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView avatar;
            ImageView arrow;
            TextView name;
            TextView number;
            /**
             * The request returned by RequestManager.loadImage for this row, kept so it can be
             * cancelled when the row is reused.
             */
            ImageLoader.ImageContainer tag;

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and resume here are paired with page end and pause in onPause, so the
        // analytics page time covers only the spans when the screen is in front.
        MobclickAgent.onPageStart("用户话题列表页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("用户话题列表页");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tag_list_activity_title_back_icon:
                finish();
                overridePendingTransition(R.anim.activity_finish_enter_ani,
                        R.anim.activity_finish_exit_ani);
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only an idle scroll with no request in flight can load more. That stops a fling or a
        // second stop at the bottom from sending duplicate requests for the same page.
        if (!loading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Because the footer is the last row, this holds once the footer is on screen. For
            // example, with 20 topics the count is 21 and the check passes at position 20.
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                if (mFootView.getVisibility() != View.VISIBLE)
                    mFootView.setVisibility(View.VISIBLE);
                loadMoreData();
            }
        }
    }

}
