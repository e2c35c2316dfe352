/*
 * Builds a discovery header entirely in code, in this order: two rows of four topic tiles with
 * name labels, two side-by-side buttons, a large square hot-notes tile with a label strip, and a
 * popular panel to its right. Only the constructor taking a fragment and an activity calls init;
 * the stuff, lifecycle and callback methods rely on the views it creates. Taps on tiles, buttons
 * and the hot tile are passed to the HeadCallBack set by setHeadCallBack, looked up at tap time.
 * Taps inside the popular panel start activities directly from mActivity. onStop, restart and
 * killTimerTask forward to the hot-notes view.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.model.Popular;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.model.Topic;
import com.vellefen.plus.model.User;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.LocationActivity;
import com.vellefen.plus.ui.activity.NoteDetailActivity;
import com.vellefen.plus.ui.activity.PartyActivity;
import com.vellefen.plus.ui.activity.ProfileActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.ui.activity.TagNotesActivity;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class DiscoverHeadView extends RelativeLayout{
	
	/**
	 * Four tiles per row, each with a 10dp left margin, plus a 10dp right edge, leave 50dp of
	 * gaps. For example, with a 1080px screen at 3x density: (1080 - 150) / 4 = 232px per tile.
	 * Being static, this is computed once when the class initializes, so screenWidth must already
	 * be set by then.
	 */
	private static final int IMGAE_WIDTH = (VellefenPlusApplication.screenWidth - CommonUtil.dpToPixels(50)) / 4;
	/**
	 * Two columns with 10dp left margins plus a 10dp right edge leave 30dp of gaps. For example,
	 * (1080 - 90) / 2 = 495px per column on a 3x, 1080px screen.
	 */
	private static final int TAB_WIDTH = (VellefenPlusApplication.screenWidth - CommonUtil.dpToPixels(30)) / 2;
	
	private DiscoverPopularHotImageView mHotView;
	private PopularView mPopularView;
	
	private List<ImageView> mImageViews;
	private List<TextView> mNames;
	private TextView mMoreBtn;
	private TextView mRecommedBtn;
	
	private HeadCallBack mCallBack;
	
	private BaseFragmentActivity mActivity;
	
	public DiscoverHeadView(Context context) {
		super(context);
	}

	public DiscoverHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DiscoverHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DiscoverHeadView(Context context, BaseFragment fragment, BaseFragmentActivity activity) {
		super(context);
		init(context, fragment, activity);
	}
	
	private void init(Context context, BaseFragment fragment, BaseFragmentActivity activity){
		this.mActivity = activity;
		this.mImageViews = new ArrayList<ImageView>();
		this.mNames = new ArrayList<TextView>();
		
		// Each pass adds three children (tile, shadow, name), so the last child is always the
		// previous tile's name label. The relative rules below depend on that order.
		for(int i = 0; i < 8; i++){
			ImageView image = new ImageView(context);
			image.setBackgroundColor(getResources().getColor(R.color.picture_background_color_default));
			// Gives each child an id so sibling RelativeLayout rules can refer to it.
			image.setId(image.hashCode());
			mImageViews.add(image);
			LayoutParams imageParams = new LayoutParams(IMGAE_WIDTH, IMGAE_WIDTH);
			// The very first tile has no sibling to anchor to, so it sits at the top-left using
			// only margins.
			if(i % 4 == 0 && getChildCount() <= 0){
				imageParams.setMargins(CommonUtil.dpToPixels(10), CommonUtil.dpToPixels(15), 0, 0);
			}else if(i % 4 == 0){
				// Tile 4 starts the second row: it goes below the last child, which is tile 3's
				// name label, and back to the left edge.
				imageParams.addRule(RelativeLayout.BELOW, this.getChildAt(this.getChildCount() - 1).getId());
				imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				imageParams.setMargins(CommonUtil.dpToPixels(10), CommonUtil.dpToPixels(15), 0, 0);
			}else{
				// The last child is the previous tile's name label, which has the same left edge
				// and width as that tile, so this places the tile just right of it. ALIGN_TOP
				// keeps it on the same row as the previous image.
				imageParams.addRule(RelativeLayout.RIGHT_OF, this.getChildAt(this.getChildCount() - 1).getId());
				imageParams.addRule(RelativeLayout.ALIGN_TOP, mImageViews.get(i - 1).getId());
				imageParams.setMargins(CommonUtil.dpToPixels(10), 0, 0, 0);
			}
			this.addView(image, imageParams);
			
			TextView shadow = new TextView(context);
			shadow.setId(shadow.hashCode());
			shadow.setBackgroundResource(R.drawable.discover_hot_shadow);
			// A 2dp shadow strip directly under the tile, matching its width.
			LayoutParams shadowParams = new LayoutParams(IMGAE_WIDTH, CommonUtil.dpToPixels(2));
			shadowParams.addRule(RelativeLayout.BELOW, image.getId());
			shadowParams.addRule(RelativeLayout.ALIGN_LEFT, image.getId());
			this.addView(shadow, shadowParams);
			
			TextView name = new TextView(context);
			name.setId(name.hashCode());
			name.setGravity(Gravity.CENTER);
			name.setTextSize(12f);
			name.setTextColor(Color.rgb(217, 217, 217));
			mNames.add(name);
			// The 14dp name label sits 5dp under the tile, so it also clears the 2dp shadow.
			LayoutParams nameParams = new LayoutParams(IMGAE_WIDTH, CommonUtil.dpToPixels(14));
			nameParams.addRule(RelativeLayout.ALIGN_LEFT, image.getId());
			nameParams.addRule(RelativeLayout.BELOW, image.getId());
			nameParams.setMargins(0, CommonUtil.dpToPixels(5), 0, 0);
			this.addView(name, nameParams);
		}
		
		mMoreBtn = new TextView(context);
		mMoreBtn.setId(mMoreBtn.hashCode());
		mMoreBtn.setBackgroundResource(R.drawable.discover_more_btn_bg_selector);
		mMoreBtn.setPadding(0, 0, 0, 0);
		mMoreBtn.setText(R.string.discover_more_tag);
		mMoreBtn.setTextSize(14f);
		mMoreBtn.setTextColor(Color.rgb(204, 204, 204));
		mMoreBtn.setGravity(Gravity.CENTER);
		LayoutParams moreParams = new LayoutParams(TAB_WIDTH, CommonUtil.dpToPixels(38));
		moreParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The last child here is tile 7's name label, so the buttons start below the second row.
		moreParams.addRule(RelativeLayout.BELOW, this.getChildAt(this.getChildCount() - 1).getId());
		moreParams.setMargins(CommonUtil.dpToPixels(10), CommonUtil.dpToPixels(14), 0, 0);
		this.addView(mMoreBtn, moreParams);
		mMoreBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mCallBack != null){
					mCallBack.onMoreCallBack();
				}
			}
		});
		
		mRecommedBtn = new TextView(context);
		mRecommedBtn.setId(mRecommedBtn.hashCode());
		mRecommedBtn.setBackgroundResource(R.drawable.discover_more_btn_bg_selector);
		mRecommedBtn.setPadding(0, 0, 0, 0);
		mRecommedBtn.setText(R.string.discover_recommend_follow);
		mRecommedBtn.setTextSize(14f);
		mRecommedBtn.setTextColor(Color.rgb(204, 204, 204));
		mRecommedBtn.setGravity(Gravity.CENTER);
		LayoutParams recommendParams = new LayoutParams(TAB_WIDTH, CommonUtil.dpToPixels(38));
		// The recommend button sits right of the more button with its top aligned, forming a row
		// of two TAB_WIDTH buttons.
		recommendParams.addRule(RelativeLayout.RIGHT_OF, mMoreBtn.getId());
		recommendParams.addRule(ALIGN_TOP, mMoreBtn.getId());
		recommendParams.setMargins(CommonUtil.dpToPixels(10), 0, 0, 0);
		this.addView(mRecommedBtn, recommendParams);
		mRecommedBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mCallBack != null){
					mCallBack.onRecommendCallBack();
				}
			}
		});
		
		mHotView = new DiscoverPopularHotImageView(context, fragment);
		mHotView.getView().setBackgroundColor(getResources().getColor(R.color.picture_background_color_default));
		// The hot-notes tile is a square one column wide, placed under the button row.
		LayoutParams hotParams = new LayoutParams(TAB_WIDTH, TAB_WIDTH);
		hotParams.addRule(RelativeLayout.BELOW, mRecommedBtn.getId());
		hotParams.setMargins(CommonUtil.dpToPixels(10), CommonUtil.dpToPixels(14), 0, 0);
		this.addView(mHotView.getView(), hotParams);
		mHotView.getView().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mCallBack != null){
					mCallBack.onHotCallBack();
				}
			}
		});
		
		// A 36dp half-transparent black strip laid over the bottom edge of the hot tile to hold
		// the icon and caption.
		RelativeLayout labelLayout = new RelativeLayout(context);
		LayoutParams labelLayoutParams = new LayoutParams(TAB_WIDTH, CommonUtil.dpToPixels(36));
		labelLayout.setBackgroundColor(Color.argb(128, 0, 0, 0));
		labelLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, mHotView.getView().getId());
		labelLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mHotView.getView().getId());
		this.addView(labelLayout, labelLayoutParams);
		
		ImageView labelIcon = new ImageView(context);
		labelIcon.setId(labelIcon.hashCode());
		labelIcon.setImageResource(R.drawable.discover_icon_hot);
		LayoutParams labelIconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		labelIconParams.setMargins(CommonUtil.dpToPixels(7), 0, 0, 0);
		labelIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		labelLayout.addView(labelIcon, labelIconParams);
		
		TextView hotLabel = new TextView(context);
		hotLabel.setTextColor(Color.rgb(255, 255, 255));
		hotLabel.setText(R.string.today_hot_note);
		hotLabel.setTextSize(16f);
		hotLabel.setGravity(Gravity.CENTER_VERTICAL);
		hotLabel.setPadding(CommonUtil.dpToPixels(7), 0, 0, 0);
		LayoutParams hotLabelParams = new LayoutParams(TAB_WIDTH, CommonUtil.dpToPixels(36));
		hotLabelParams.addRule(RelativeLayout.RIGHT_OF, labelIcon.getId());
		hotLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
		labelLayout.addView(hotLabel, hotLabelParams);
		
		// A 2dp shadow strip under the hot tile, as with the topic tiles.
		TextView shadow = new TextView(context);
		shadow.setBackgroundResource(R.drawable.discover_hot_shadow);
		LayoutParams shadowParams = new LayoutParams(TAB_WIDTH, CommonUtil.dpToPixels(2));
		shadowParams.addRule(RelativeLayout.ALIGN_LEFT, mHotView.getView().getId());
		shadowParams.addRule(RelativeLayout.BELOW, mHotView.getView().getId());
		this.addView(shadow, shadowParams);
		
		// The popular panel fills the second column, right of the hot tile, starting 4dp under the
		// button row.
		mPopularView = new PopularView(context);
		LayoutParams popularParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popularParams.setMargins(0, CommonUtil.dpToPixels(4), 0, 0);
		popularParams.addRule(RelativeLayout.BELOW, mRecommedBtn.getId());
		popularParams.addRule(RelativeLayout.RIGHT_OF, mHotView.getView().getId());
		this.addView(mPopularView, popularParams);
		// Unlike the other taps, these callbacks do not go through HeadCallBack; each builds an
		// Intent and starts the matching activity from mActivity.
		mPopularView.setPopularCallBack(new PopularView.PopularCallBack() {
			
			@Override
			public void onWebCallBack(String url, String title) {
				SecondActivity.addWebViewFragment(mActivity, url, title);
			}
			
			@Override
			public void onUserTagCallBack(Tag tag, User user) {
				Intent intent = new Intent(mActivity, TagNotesActivity.class);
				Bundle bundle = new Bundle();
				// USER_TAG_TIMELINE opens one user's notes under the tag, so user_id is passed
				// along with the tag.
				bundle.putInt("type", TagNotesActivity.USER_TAG_TIMELINE);
				bundle.putString("tag_id", tag.getTagId());
				bundle.putString("tag", tag.getTagName());
				bundle.putString("user_id", user.getUser_id());
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
			}
			
			@Override
			public void onUserCallBack(User user) {
				// Opens the user's profile, identified only by user_id.
				Intent intent = new Intent(mActivity, ProfileActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("user_id", user.getUser_id());
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
			}
			
			@Override
			public void onTopicCallBack(Topic topic) {
				// A topic opens PartyActivity, with the topic's id and name passed as party_id and
				// party_name.
				Intent intent = new Intent(mActivity, PartyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("party_id", topic.getTopicId());
				bundle.putString("party_name", topic.getTopicName());
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
			}
			
			@Override
			public void onTagCallBack(Tag tag) {
				// Tag type 10 opens the location screen with the whole Tag serialized. Any other
				// type opens the tag notes screen with TAG_TIMELINE and only the id and name.
				if(tag.getTagType() == 10){
					Intent intent = new Intent(mActivity, LocationActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("tag", tag);
					bundle.putInt("type", 10);
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
					MobclickAgent.onEvent(getContext(), CONSTANT.addNewLabl("UMENG_EVENT_DISCOVER_PHOTO_DETAIL_WITH_GEO_TAPPED"));
				}else{
					Intent intent = new Intent(mActivity, TagNotesActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("type", TagNotesActivity.TAG_TIMELINE);
					bundle.putString("tag_id", tag.getTagId());
					bundle.putString("tag", tag.getTagName());
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
					MobclickAgent.onEvent(getContext(), CONSTANT.addNewLabl("UMENG_EVENT_DISCOVER_PHOTO_DETAIL_WITH_TAG_TAPPED"));
				}
			}
			
			@Override
			public void onNoteCallBack(Note note) {
				// The whole Note is serialized into the extras for the detail screen.
				Intent intent = new Intent(mActivity, NoteDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("note", note);
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
			}
		});
	}
	
	/**
	 * Fills at most the first eight tiles, one topic each, and ignores any topics past eight. A
	 * null or empty list changes nothing. With fewer than eight topics, the remaining tiles keep
	 * their earlier image, name and click listener.
	 */
	public void stuffTopicContainer(List<Topic> topics){
		if(topics != null && topics.size() > 0){
			final int size = topics.size();
			for(int i = 0; i < size && i < 8; i++){
				// Captured as final so each tile's listener reports its own topic.
				final Topic topic = topics.get(i);
				ImageView imageView = mImageViews.get(i);
				imageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// mCallBack is read when the tile is tapped, so setHeadCallBack may be
						// called after the tiles are filled.
						if(mCallBack != null){
							mCallBack.onTopicCallBack(topic);
						}
					}
				});
				
				// The image loads asynchronously, and the listener puts it into this tile when it
				// arrives.
				RequestManager.loadImage(CommonUtil.imageUrlAdapter(topic.getTopicUrl(), 7),
								RequestManager.getImageListener(imageView));
				
				TextView name = mNames.get(i);
				name.setText(topic.getTopicName());
			}
		}
	}
	
	public void stuffHotContainer(List<Note> hots){
		mHotView.setData(hots);
	}
	
	public void stuffPopularContainer(Popular popular){
		mPopularView.stuffContainer(popular);
	}
	
	public void setHeadCallBack(HeadCallBack callBack){
		this.mCallBack = callBack;
	}
	
	/**
	 * onStop pauses the hot-notes view, restart resumes it, and killTimerTask ends it. The host
	 * forwards its lifecycle here.
	 */
	public void onStop(){
		mHotView.stop();
	}
	
	public void restart(){
		mHotView.restart();
	}
	
	public void killTimerTask(){
		mHotView.killSelf();
	}
	
	/**
	 * Implemented by the host to handle the more and recommend buttons, the hot tile, and topic
	 * tile taps. onTopicCallBack receives the Topic shown in the tapped tile.
	 */
	public static interface HeadCallBack{
		public void onMoreCallBack();
		public void onRecommendCallBack();
		public void onHotCallBack();
		public void onTopicCallBack(Topic topic);
	}
}
