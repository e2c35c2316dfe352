/*
 * Fills this RelativeLayout as a row in one of several styles, chosen by the stuff method called:
 * a plain label, a label-only button, an all-photos label with an arrow, a row of up to three user
 * avatars with a hidden count and an arrow, or a single people icon. Every style but the plain
 * label sends taps on the whole row to mCallBack, read at click time, so the callback may be set
 * before or after filling. Only the two stuffTagTimeLine overloads clear old children first; the
 * others append.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellefen.plus.R;
import com.vellefen.plus.model.User;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CommonUtil;

import java.util.List;

public class PhotosFragmentModeLeft extends RelativeLayout {
	/**
	 * Optional; while it is null, taps do nothing.
	 */
	private OnClickCallBack mCallBack;
	/**
	 * Created only by the private stuffTagTimeLine overload, where it is added hidden; null
	 * otherwise.
	 */
	private TextView mUserCount;
	
	public interface OnClickCallBack{
		public void onClickCallBack();
	}
	public void setOnClickCallBack(OnClickCallBack callBack){
		this.mCallBack = callBack;
	}
	public PhotosFragmentModeLeft(Context context) {
		super(context);
	}

	public PhotosFragmentModeLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotosFragmentModeLeft(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Adds a vertically centred title 5dp from the left, with no background and no click handling.
	 */
	public void stuffTextView(String title){
		TextView titleView = new TextView(getContext());
		titleView.setGravity(15);
		titleView.setText(title);
		RelativeLayout.LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(CommonUtil.dpToPixels(5), 0, 0, 0);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(titleView, params);
	}
	
	/**
	 * Turns the row into a button: the title gets 5dp padding on both sides and the row takes the
	 * mode_party_btn background.
	 */
	public void stuffUserPhotos(String title){
		TextView state = new TextView(getContext());
		state.setGravity(Gravity.CENTER_VERTICAL);
		state.setPadding(CommonUtil.dpToPixels(5), 0, CommonUtil.dpToPixels(5), 0);
		RelativeLayout.LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		state.setText(title);
		addView(state,params);
		setBackgroundResource(R.drawable.mode_party_btn);
		setPadding(0,0, 0, 0);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null != mCallBack)
				 mCallBack.onClickCallBack();
			}
		});
	}
	
	/**
	 * Label and arrow are chained with RIGHT_OF, which is why the label needs an id; the label is
	 * kept to one line.
	 */
	public void stuffUserTagTimeLine(){
		TextView titleView = new TextView(getContext());
		titleView.setId(titleView.hashCode());
		titleView.setGravity(15);
		titleView.setSingleLine(true);
		RelativeLayout.LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.setMargins(CommonUtil.dpToPixels(5), 0, CommonUtil.dpToPixels(5), 0);
		titleView.setText(getResources().getString(R.string.all_photos));
		addView(titleView, params);
		ImageView next = new ImageView(getContext());
		next.setImageResource(R.drawable.profile_icon_detail);
		next.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams nextParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nextParams.addRule(RelativeLayout.CENTER_VERTICAL);
		nextParams.addRule(RelativeLayout.RIGHT_OF,titleView.getId());
		addView(next,nextParams);
		setBackgroundResource(R.drawable.mode_party_btn);
		setPadding(0,0, 0, 0);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null != mCallBack)
				 mCallBack.onClickCallBack();
			}
		});
	}
	/**
	 * With an empty list nothing changes, not even the old children; otherwise the row is rebuilt
	 * as at most three 27dp avatars, then the hidden count view, then the arrow, each placed right
	 * of the child added before it. Five users give three avatars, so five children in all.
	 */
	private void stuffTagTimeLine(List<User>users,int userCount,ImageLoader loader){
		//最多只显示3个icon
		if(users.size()>0){
			removeAllViews();
			int width = CommonUtil.dpToPixels(27);
			int height = CommonUtil.dpToPixels(27);
			int count = users.size();
			for(int i=0;i < count&&i<3;i++){
				RelativeLayout item = new RelativeLayout(getContext());
				// The id lets the next avatar, the count or the arrow chain RIGHT_OF this item.
				item.setId(item.hashCode());
				RelativeLayout.LayoutParams container = new LayoutParams(width, height);
				ImageView avatar = new ImageView(getContext());
				// The default avatar is a background, so it shows until the loaded image covers
				// it; the loader gets the no-default options.
				avatar.setBackgroundResource(R.drawable.avatar_default);
				RelativeLayout.LayoutParams avaterParams = new LayoutParams(width,height);
				avaterParams.addRule(RelativeLayout.CENTER_VERTICAL);
				
				String url = CommonUtil.imageUrlAdapter(users.get(i).getAvatar(), 0);
				loader.displayImage(url, avatar, VellefenPlusApplication.mNoDefaultImageOptions);
				item.addView(avatar, avaterParams);
				TextView mask = new TextView(getContext());
				mask.setBackgroundResource(R.drawable.mask_party_avatar);
				mask.setPadding(0, 0, 0, 0);
				// Reusing the avatar's LayoutParams and adding it afterwards lays the mask exactly
				// over the picture.
				item.addView(mask, avaterParams);
				
				RelativeLayout.LayoutParams p = new LayoutParams(width,height);
				p.setMargins(CommonUtil.dpToPixels(5), 0, 0, 0);
				p.addRule(CENTER_VERTICAL);
				// The first item has no RIGHT_OF rule and sits 5dp in from the left; later ones
				// follow the last child added.
				if(this.getChildCount()>0){
					p.addRule(RelativeLayout.RIGHT_OF,this.getChildAt(getChildCount()-1).getId());
				}
				addView(item,p);
			}
			//添加用户数量
			mUserCount = new TextView(getContext());
			mUserCount.setId(mUserCount.hashCode());
			RelativeLayout.LayoutParams numberParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			numberParams.addRule(CENTER_VERTICAL);
			numberParams.addRule(RIGHT_OF,this.getChildAt(getChildCount()-1).getId());
			numberParams.setMargins(CommonUtil.dpToPixels(10), 0, 0, 0);
			addView(mUserCount,numberParams);
			mUserCount.setVisibility(View.GONE);
			//添加三角图标
			ImageView next = new ImageView(getContext());
			next.setId(next.hashCode());
			next.setImageResource(R.drawable.profile_icon_detail);
			next.setScaleType(ImageView.ScaleType.CENTER_CROP);
			RelativeLayout.LayoutParams nextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			nextParams.addRule(CENTER_VERTICAL);
			// Anchored to the count view, the arrow gets 5dp before it and 6dp after it.
			nextParams.addRule(RIGHT_OF,this.getChildAt(getChildCount()-1).getId());
			nextParams.setMargins(CommonUtil.dpToPixels(5), 0, CommonUtil.dpToPixels(6), 0);
			addView(next,nextParams);
			setBackgroundResource(R.drawable.mode_party_btn);
			setPadding(0,0, 0, 0);
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(null != mCallBack)
					 mCallBack.onClickCallBack();
				}
			});
		}
	}
	/**
	 * Replaces everything with one people icon 10dp from the left; its selector background is on
	 * the icon itself, and the row's own background is not changed.
	 */
	public void stuffTagTimeLine(){
		removeAllViews();
		ImageView titleView = new ImageView(getContext());
		titleView.setId(titleView.hashCode());
		RelativeLayout.LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.setMargins(CommonUtil.dpToPixels(10), 0, 0, 0);
		titleView.setImageResource(R.drawable.mode_icon_people);
		titleView.setBackgroundResource(R.drawable.tag_timeline_title_user_bg_selector);
		titleView.setPadding(0,0, 0, 0);
		addView(titleView, params);
		
		setPadding(0,0, 0, 0);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null != mCallBack)
				 mCallBack.onClickCallBack();
			}
		});
	}

	public void setUserCount(int count) {
		if(null!=mUserCount){
		}
	}
}
