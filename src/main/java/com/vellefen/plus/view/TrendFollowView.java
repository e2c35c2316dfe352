/*
 * Shows a horizontal row of up to five user avatar slots followed by an arrow image, and reports
 * taps through ClickCallBack. init builds the slots once; stuffContainer then binds a user list to
 * them, showing or hiding each slot and starting one image load per visible avatar. Each slot's
 * pending load is kept by index in mTags, parallel to mAvatars and mContainers, so a rebind can
 * cancel the previous request before starting a new one.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.vellefen.plus.R;
import com.vellefen.plus.model.User;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class TrendFollowView extends LinearLayout implements View.OnTouchListener,
		View.OnClickListener {
	private ClickCallBack mCallBack;

	/**
	 * Index i in mAvatars, mContainers and mTags always refers to the same slot; all three hold
	 * exactly five entries after init.
	 */
	private List<ImageView> mAvatars;
	private List<RelativeLayout> mContainers;
	/**
	 * Pending image request per slot, null until that slot first loads an image.
	 */
	private List<ImageLoader.ImageContainer> mTags;
	private ImageView mArrow;
	private static final int WIDTH = CommonUtil.dpToPixels(32);

	public TrendFollowView(Context context) {
		super(context);
		init(context);
	}

	public TrendFollowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TrendFollowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContainers = new ArrayList<RelativeLayout>();
		mAvatars = new ArrayList<ImageView>();
		mTags = new ArrayList<ImageLoader.ImageContainer>();

		for (int i = 0; i < 5; i++) {
			// Each slot stacks an avatar and a same-sized mask view in a RelativeLayout, so the
			// mask draws over the avatar.
			RelativeLayout container = new RelativeLayout(context);

			LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
					WIDTH, WIDTH);
			containerParams.setMargins(0, 0,
					CommonUtil.dpToPixels(6), 0);

			ImageView avatar = new ImageView(context);
			avatar.setOnClickListener(this);
			avatar.setOnTouchListener(this);
			RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(
					WIDTH, WIDTH);

			View mask = new View(context);
			RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(
					WIDTH, WIDTH);
			mask.setBackgroundResource(R.drawable.list_avatar_mask);

			container.addView(avatar, avatarParams);
			container.addView(mask, maskParams);
			addView(container, containerParams);

			mContainers.add(container);
			mAvatars.add(avatar);
			mTags.add(null);
		}
		
		mArrow = new ImageView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(CommonUtil.dpToPixels(6), 0, 0, 0);
		addView(mArrow, params);
	}

	/**
	 * A null list hides the whole row, while an empty list keeps the row and arrow visible but
	 * hides all five slots. With three users, slots 0 to 2 are shown and slots 3 and 4 are GONE.
	 * With more than five, only the first five appear, but the arrow callback still receives the
	 * full list.
	 */
	public void stuffContainer(final List<User> users) {
		if (users == null) {
			this.setVisibility(View.GONE);
		} else {
			this.setVisibility(View.VISIBLE);
			int size = users.size();
			for (int i = 0; i < 5; i++) {
				if (i < size) {
					mContainers.get(i).setVisibility(View.VISIBLE);
					ImageView view = mAvatars.get(i);
					view.setTag(users.get(i));
					String url = CommonUtil.imageUrlAdapter(users.get(i)
							.getAvatar(), 0);
					// Cancelling the slot's earlier request keeps a slow earlier load from
					// replacing the new avatar.
					ImageLoader.ImageContainer tag = mTags.get(i);
					if (tag != null) {
						tag.cancelRequest();
					}
					mTags.set(i, RequestManager.loadImage(url,
							RequestManager.getImageListener(view)));
				} else {
					mContainers.get(i).setVisibility(View.GONE);
				}
			}
			// The listener is replaced on every bind so it captures the current list.
			mArrow.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mCallBack != null){
						mCallBack.onMoreCallBack(users);
					}
				}
			});
		}
	}

	public void setCallBack(ClickCallBack callBack) {
		mCallBack = callBack;
	}

	public interface ClickCallBack {
		public void onAvatarCallBack(User user);

		public void onMoreCallBack(List<User> users);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setAlpha(52 / 255f);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			v.setAlpha(1f);
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// The tag is the User set in stuffContainer, so a tap before any bind has no effect.
		User user = (User) v.getTag();
		if (user != null) {
			if (mCallBack != null) {
				mCallBack.onAvatarCallBack(user);
			}
		}
	}
}
