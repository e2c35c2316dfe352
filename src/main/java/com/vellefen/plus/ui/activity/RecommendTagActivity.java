/*
 * Loads a list of recommended tags from PopularManager and shows each as a "#" row. The network
 * callback parses the reply into mTags and posts an empty message; the Handler then points the
 * adapter at mTags, redraws, and hides the loading footer. The activity and adapter share one list
 * reference, so appending to mTags and then redrawing is enough to show new tags. Page start and
 * end are reported to analytics in onResume and onPause.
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
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.R;
import com.vellefen.plus.manager.PopularManager;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists recommended tags. Tapping a tag opens TagNotesActivity with TAG_TIMELINE and that tag's
 * name and id.
 */
public class RecommendTagActivity extends BaseActivity1 implements View.OnClickListener{
    
    private ImageView mBackIcon;
    private TextView mTitleLabel;
    private ListView mListView;
    private TagAdapter mAdapter;
    /**
     * Must be built before loadData runs, because the request uses it.
     */
    private ResponseWrapper mResponse;
    private LayoutInflater mInflater;
    private View mFootView;
    
    private List<Tag> mTags;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_tag_activity_layout);
        mInflater = LayoutInflater.from(this);
        mTags = new ArrayList<Tag>();
        mAdapter = new TagAdapter();
        // The callback is set up and the list attached before the request starts, so a reply
        // always finds the adapter in place.
        initResponse();
        initView();
        loadData();
    }
    
    private void initResponse() {
        mResponse = new HttpResponseWrapper() {
            
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    // Each element of the "response" array is expected to hold its data under a
                    // "tag" key; each one becomes a Tag appended to mTags.
                    JSONArray array = jsonObj.optJSONArray("response");
                    Tag tag = null;
                    JSONObject jsonTag;
                    for(int i = 0; i < array.length(); i++){
                        jsonTag = array.optJSONObject(i);
                        tag = new Tag(jsonTag.optJSONObject("tag"));
                        mTags.add(tag);
                    }
                    // The message carries no code; the Handler refreshes on any message it
                    // receives.
                    Message msg = handler.obtainMessage();
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onError(String json) {
                
            }
        };
    }
    
    private void initView() {
        mBackIcon = (ImageView) findViewById(R.id.recommend_tag_activity_title_back_icon);
        mBackIcon.setOnClickListener(this);
        mTitleLabel = (TextView) findViewById(R.id.recommend_tag_activity_title_label);
        mTitleLabel.setText(R.string.hot_tag);
        mListView = (ListView) findViewById(R.id.recommend_tag_activity_listview);
        mFootView = mInflater.inflate(R.layout.listview_foot_view, null);
        // The footer uses this activity as its click listener, but onClick has no case for it, so
        // footer taps reach default and do nothing.
        mFootView.setOnClickListener(this);
        mListView.addFooterView(mFootView);
        mListView.setAdapter(mAdapter);
    }
    
    private void loadData() {
        PopularManager.getInstance().getRecommendTopicList(12, "", mResponse);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The page name given here must match the one in onPause so analytics pairs the two calls.
        MobclickAgent.onPageStart("推荐话题页");
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("推荐话题页");
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recommend_tag_activity_title_back_icon:
                finish();
                // Called after finish so the closing uses these animations instead of the default
                // transition.
                overridePendingTransition(R.anim.activity_finish_enter_ani, R.anim.activity_finish_exit_ani);
                break;
                
            default:
                break;
        }
    }
    
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // setData stores the same list object, so the adapter reads mTags directly and any
            // later append shows on the next redraw.
            if(mTags != null && mAdapter != null){
                mAdapter.setData(mTags);
                mAdapter.notifyDataSetChanged();
            }
            if(mFootView != null){
                mFootView.setVisibility(View.INVISIBLE);
            }
        };
    };
    
    private class TagAdapter extends BaseAdapter{
        
        private List<Tag> tags;
        
        public TagAdapter(){
            tags = new ArrayList<Tag>();
        }
        
        public void setData(List<Tag> tags){
            // Keeps the caller's list reference instead of copying it, and does not redraw; the
            // caller must call notifyDataSetChanged.
            this.tags = tags;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            
            ViewHolder holder = null;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.more_topic_fragment_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.more_topic_fragment_item_name);
                holder.sp = (TextView) convertView.findViewById(R.id.more_topic_fragment_item_sp);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            
            final Tag tag = tags.get(position);
            // A tag named travel is shown as "#", a tab, then travel.
            holder.name.setText("#\t" + tag.getTagName());
            // The separator is hidden on the last row; for other rows it is made visible again
            // only if a reused view had hidden it.
            if(position == tags.size() - 1){
                holder.sp.setVisibility(View.INVISIBLE);
            }else if(holder.sp.getVisibility() != View.VISIBLE){
                holder.sp.setVisibility(View.VISIBLE);
            }
            // The name view gets its own listener because a clickable child keeps taps for itself;
            // both this and the row listener open the tag's timeline with the same extras.
            holder.name.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RecommendTagActivity.this, TagNotesActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("type", TagNotesActivity.TAG_TIMELINE);
					bundle.putString("tag", tag.getTagName());
					bundle.putString("tag_id", tag.getTagId());
					intent.putExtras(bundle);
					startActivity(intent);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RecommendTagActivity.this, TagNotesActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("type", TagNotesActivity.TAG_TIMELINE);
					bundle.putString("tag", tag.getTagName());
					bundle.putString("tag_id", tag.getTagId());
					intent.putExtras(bundle);
					startActivity(intent);
                }
            });
            
            return convertView;
        }
        
        private class ViewHolder{
            TextView name, sp;
        }
        
    }
    
}
