/*
 * Lays out topic tiles in this RelativeLayout: one large square tile with two smaller ones stacked
 * beside it, mirrored left or right by the stuff method used. getItem builds each tile from an
 * image, a bottom name label and an overlay mask, and tags it with its Topic. Taps come back to
 * onClick, which passes that topic's name and id to the listener if one is set.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellefen.plus.R;
import com.vellefen.plus.model.Topic;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CommonUtil;

import java.util.List;

public class PartyItem extends RelativeLayout implements View.OnClickListener {
	public interface OnPartyClickListener{
		public void onPartyClick(String topicName,String topicId);
	}
	/**
	 * Computed once when the class is initialised, from the screen width at that moment less 20dp.
	 */
	private static final int CONTAINER_WIDTH = VellefenPlusApplication.screenWidth - CommonUtil.dpToPixels(20);
	/**
	 * Integer division runs first: a 1003 px container gives 1003/5*3 = 600 px large tiles and
	 * 1003/5*2 = 400 px small ones.
	 */
	private static final int LARGE_WIDTH  = CONTAINER_WIDTH /5*3;
	private static final int LARGE_HEIGHT = LARGE_WIDTH;
	private static final int SMALL_WIDTH  = CONTAINER_WIDTH /5*2;
	/**
	 * At one pixel per dp, (600 - 4) / 2 = 298 px, so two small tiles and a 4dp gap fill the large
	 * tile's height.
	 */
	private static final int SMALL_HEIGHT = (LARGE_HEIGHT - CommonUtil.dpToPixels(4))/2;
	private OnPartyClickListener mListener;
	
	public void setOnPartyClickListener(OnPartyClickListener listener){
		this.mListener = listener;
	}
	

	public PartyItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PartyItem(Context context) {
		super(context);
	}

	public PartyItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Each rule points at the child added just before, so the layout should be empty first: index
	 * 0 is the large tile at top-left, index 1 sits 6dp to its right and top-aligned, and index 2
	 * keeps index 1's left edge but drops to the bottom.
	 */
	public void stuffContainerLeft(List<Topic>topics,ImageLoader fetcher){
		for(int i=0;i<topics.size();i++){
			Topic topic = topics.get(i);
			RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			boolean isLarge = false;
			if(i == 0){
				isLarge = true;
			}else if(i==1){
				params.addRule(RelativeLayout.ALIGN_TOP, getChildAt(getChildCount()-1).getId());
				params.addRule(RelativeLayout.RIGHT_OF, getChildAt(getChildCount()-1).getId());
				params.setMargins(CommonUtil.dpToPixels(6), 0, 0, 0);
			}else{
				params.addRule(RelativeLayout.ALIGN_LEFT, getChildAt(getChildCount()-1).getId());
				params.addRule(ALIGN_PARENT_BOTTOM);
			}
			addView(getItem(topic,fetcher,isLarge),params);
		}
	}
	
	/**
	 * Mirror image of stuffContainerLeft: the large tile is pinned right, index 1 sits 6dp to its
	 * left, and later tiles share the previous tile's right edge at the bottom.
	 */
	public void stuffContainerRight(List<Topic>topics,ImageLoader fetcher){
		for(int i=0;i<topics.size();i++){
			Topic topic =  topics.get(i);
			RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			boolean isLarge = false;
			if(i == 0){
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				isLarge = true;
			}else if(i==1){
				params.addRule(RelativeLayout.LEFT_OF, getChildAt(getChildCount()-1).getId());
				params.addRule(RelativeLayout.ALIGN_TOP, getChildAt(getChildCount()-1).getId());
				params.setMargins(0, 0, CommonUtil.dpToPixels(6), 0);
			}else{
				params.addRule(RelativeLayout.ALIGN_RIGHT, getChildAt(getChildCount()-1).getId());
				params.addRule(ALIGN_PARENT_BOTTOM);
			}
			addView(getItem(topic,fetcher,isLarge),params);
		}
	}
	private View getItem(Topic topic,ImageLoader fetcher,boolean isLarge){
		RelativeLayout container = new RelativeLayout(getContext());
		// The id lets sibling rules such as RIGHT_OF and ALIGN_TOP refer to this tile.
		container.setId(container.hashCode());
		LayoutParams params = null;
		if(isLarge){
			params = new LayoutParams(LARGE_WIDTH, LARGE_HEIGHT);
		}else{
			params = new LayoutParams(SMALL_WIDTH, SMALL_HEIGHT);
		}
		ImageView image = new ImageView(getContext());
		// Large tiles fit the whole picture inside the square, small ones crop it to fill; each
		// asks imageUrlAdapter for a different size code.
		if(isLarge){
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			fetcher.displayImage(CommonUtil.imageUrlAdapter(topic.getTopicUrl(), 2), image);
		}else{
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			fetcher.displayImage(CommonUtil.imageUrlAdapter(topic.getTopicUrl(), 1), image);
		}
		container.addView(image, params);
		TextView name = new TextView(getContext());
		name.setTextSize(12);
		name.setTextColor(Color.rgb(255, 255, 255));
		name.setBackgroundResource(R.drawable.mask_profile_tagname);
		name.setGravity(Gravity.CENTER_VERTICAL);
		name.setPadding(CommonUtil.dpToPixels(6), 0, 0, CommonUtil.dpToPixels(5));
		name.setText("#"+topic.getTopicName());
		
		RelativeLayout.LayoutParams nameParams = new LayoutParams(isLarge ? LARGE_WIDTH : SMALL_WIDTH, CommonUtil.dpToPixels(21));
		nameParams.addRule(ALIGN_PARENT_BOTTOM);
		container.addView(name, nameParams);
		TextView mask = new TextView(getContext());
		mask.setBackgroundResource(R.drawable.mask_profile_tag);
		mask.setPadding(0, 0, 0, 0);
		// The mask reuses the image's LayoutParams and is added last, so it is drawn over both the
		// image and the label.
		container.addView(mask, params);
		container.setTag(topic);
		container.setOnClickListener(this);
		return container;
	}

	@Override
	public void onClick(View v) {
		// Only tiles from getItem get this listener, so the tag is always the Topic set there.
		Topic t = (Topic)v.getTag();
		if(mListener!=null){
			mListener.onPartyClick(t.getTopicName(), t.getTopicId());
		}
	}
	
	
}
