/*
 * Discover-page header built entirely in code: initContainer adds a hot-image area with a caption
 * strip over its bottom, a thin divider, and a party row holding an icon, label, count and arrow.
 * setNotes attaches a CustomDrawable to the image once and hands it the urls and notes, and pause,
 * reStart and destory forward to that drawable. Clicks on the image and the party row are routed
 * to the HeadCallBack set through setOnHeadCallBcak. initContainer has to run before setNotes,
 * since setNotes uses mImage without a null check.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellefen.plus.R;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CommonUtil;

import java.util.List;

public class NewDiscoverHead extends RelativeLayout {

	private ImageView mImage;
	private RelativeLayout mTopicContainer;
	private RelativeLayout mNearbyContainer;
	private ImageView mNearbyIcon;
	private TextView mNearbyName;
	private TextView mSearchShadow;
	private TextView mPartyCount;
	private CustomDrawable mDrawable;
	private HeadCallBack mCallBack;

	public NewDiscoverHead(Context context) {
		super(context);
	}


	public NewDiscoverHead(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewDiscoverHead(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setNotes(List<String> urls,List<Note> notes,ImageLoader fetcher){
		// Only the first call builds the drawable, and later calls with new data are ignored until
		// destory clears it; e.g. on a 1080-pixel-wide screen the drawable is 1080 by 675.
		if(mDrawable==null){
			mDrawable = new CustomDrawable(this.getContext(),mImage,VellefenPlusApplication.screenWidth,VellefenPlusApplication.screenWidth*5/8);
			mImage.setImageDrawable(mDrawable);
			mDrawable.setNoteData(urls, notes, fetcher);
		}
	}

	public void setNearbyIconRes(){
		if(mNearbyIcon!=null){
			mNearbyIcon.setImageResource(R.drawable.discover_icon_mylocation);
		}
	}
	/**
	 * No effect before initContainer has created the count view.
	 */
	public void setPartyCount(int count){
		if(mPartyCount!=null){
			mPartyCount.setText(String.valueOf(count));
		}
	}

	public void initContainer(ImageLoader fetcher){
		// 热门图片
		mImage = new ImageView(this.getContext());
		// 设置图片属性
		mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Ids come from hashCode so that the RelativeLayout rules below can refer to this view;
		// each id is set before another view's rule reads it.
		mImage.setId(mImage.hashCode());
		LayoutParams newsImgLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, VellefenPlusApplication.screenWidth*9/16);
		mImage.setImageResource(R.drawable.test2);
		addView(mImage, newsImgLayoutParams);
		mImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A connection type of 0 is treated as offline: with a drawable the notes go to
				// the callback only when online, and with no drawable yet the click only shows the
				// offline toast.
				if(mCallBack!=null&&mDrawable!=null){
					if(CommonUtil.getConnectionType() != 0){
						mCallBack.onHotCallBack(mDrawable.getNotes());
					}else{
						Toast.makeText(NewDiscoverHead.this.getContext(), NewDiscoverHead.this.getResources().getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT).show();
					}
				}else if(mCallBack!=null){
					if(CommonUtil.getConnectionType() == 0){
						Toast.makeText(NewDiscoverHead.this.getContext(), NewDiscoverHead.this.getResources().getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		//阴影
		mSearchShadow = new TextView(this.getContext());
		LayoutParams searchShadowParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, CommonUtil.dpToPixels(44));
		// The 44dp caption strip is aligned to the bottom of the image, so it lies over the
		// picture rather than below it.
		searchShadowParams.addRule(ALIGN_BOTTOM, mImage.getId());
		mSearchShadow.setGravity(Gravity.BOTTOM|Gravity.LEFT);
		mSearchShadow.setPadding(CommonUtil.dpToPixels(10), 0, 0, CommonUtil.dpToPixels(5));
		mSearchShadow.setText(getResources().getString(R.string.today_hot_note));
		mSearchShadow.setTextColor(0xffffffff);
		mSearchShadow.setShadowLayer(2, 0, 2,
				Color.argb(128, 0, 0, 0));
		mSearchShadow.setTextSize(16);
		mSearchShadow.setBackgroundResource(R.drawable.discover_hotpic_shadow);
		this.addView(mSearchShadow, searchShadowParams);

		// 分割线
		TextView sp = new TextView(this.getContext());
		sp.setId(sp.hashCode());
		LayoutParams spParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, CommonUtil.dpToPixels(1));
		// The divider sits under the image, and the party row is placed under the divider.
		spParams.addRule(RelativeLayout.BELOW, mImage.getId());
		spParams.setMargins(0,0 , 0, CommonUtil.dpToPixels(12));
		sp.setBackgroundColor(Color.argb(25, 255, 255, 255));
		addView(sp, spParams);

		// 团聚
		mTopicContainer = new RelativeLayout(this.getContext());
		mTopicContainer.setId(mTopicContainer.hashCode());
		LayoutParams topicContainerParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, CommonUtil.dpToPixels(53));
		topicContainerParams.addRule(RelativeLayout.BELOW, sp.getId());
		// The row is inset 10dp on each side and 14dp from the divider.
		topicContainerParams.setMargins(CommonUtil.dpToPixels(10), CommonUtil.dpToPixels(14), CommonUtil.dpToPixels(10),0);
		mTopicContainer.setBackgroundResource(R.drawable.discover_hot_tag_bg_selector);
		mTopicContainer.setPadding(0, 0, 0, 0);
		this.addView(mTopicContainer, topicContainerParams);
		// A tap on the row is passed to the callback without checking the network.
		mTopicContainer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mCallBack!=null) {
					mCallBack.onPartyCallBack();
				}
			}
		});

		ImageView topicIcon = new ImageView(this.getContext());
		topicIcon.setImageResource(R.drawable.discover_icon_hotparty);
		topicIcon.setId(topicIcon.hashCode());
		RelativeLayout.LayoutParams topicIconParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		topicIconParams.setMargins(CommonUtil.dpToPixels(5), 0, 0, 0);
		topicIconParams.addRule(CENTER_VERTICAL);
		mTopicContainer.addView(topicIcon, topicIconParams);

		TextView topicMsg = new TextView(this.getContext());
		topicMsg.setText(getResources().getString(R.string.hot_tag));
		topicMsg.setTextSize(16);
		topicMsg.setTextColor(0xffffffff);
		topicMsg.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams topicMsgParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// The label sits right of the icon, which is why the icon needs an id.
		topicMsgParams.addRule(RelativeLayout.RIGHT_OF, topicIcon.getId());
		topicMsgParams.setMargins(CommonUtil.dpToPixels(5), 0, 0, 0);
		mTopicContainer.addView(topicMsg, topicMsgParams);

		ImageView detail = new ImageView(this.getContext());
		detail.setId(detail.hashCode());
		LayoutParams topicDetailParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		topicDetailParams.addRule(ALIGN_PARENT_RIGHT);
		topicDetailParams.addRule(CENTER_VERTICAL);
		topicDetailParams.setMargins(0, 0, CommonUtil.dpToPixels(5), 0);
		detail.setImageResource(R.drawable.profile_icon_detail);
		mTopicContainer.addView(detail, topicDetailParams);
		
		mPartyCount = new TextView(this.getContext());
		mPartyCount.setGravity(Gravity.CENTER_VERTICAL);
		// Initial text, shown until setPartyCount replaces it.
		mPartyCount.setText("15");
		LayoutParams partyCountParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// The count is placed just left of the arrow at the right edge.
		partyCountParams.addRule(LEFT_OF,detail.getId());
		partyCountParams.setMargins(0,0, CommonUtil.dpToPixels(5), 0);
		mTopicContainer.addView(mPartyCount,partyCountParams);
	}
	
	public void setOnHeadCallBcak(HeadCallBack callback){
		this.mCallBack = callback;
	}
	
	public interface HeadCallBack{
		public void onHotCallBack(List<Note> notes);
		public void onNearbyCallBack();
		public void onPartyCallBack();
	}
	
	/**
	 * Releases the drawable and clears it, so pause and reStart then do nothing and a later
	 * setNotes builds a fresh one.
	 */
	public void destory(){
		if(mDrawable!=null){
			mDrawable.destory();
			mDrawable = null;
		}
	}
	
	public void pause(){
		if(mDrawable!=null){
			mDrawable.pause();
		}
	}
	
	public void reStart(){
		if(mDrawable!=null){
			mDrawable.reStart();
		}
	}
}
