/*
 * Lays out six image views as two rows of three and fills them with note photos. stuffContainer
 * shows one view per note, up to six, and hides the rest. For each shown view it cancels the old
 * image request kept in mTags and starts a new one. A tap forwards the view's Note to
 * ClickCallBack.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class TrendLikeView extends RelativeLayout implements View.OnTouchListener,
		View.OnClickListener {
	private ClickCallBack mCallBack;
	private List<ImageView> mImageViews;
	/**
	 * Pending image request per view, same index as mImageViews; null before the first load.
	 */
	private List<ImageLoader.ImageContainer> mTags;
	/**
	 * 屏幕的宽度 - 左右两边内容的间距，然后除以3
	 */
	private static final int WIDTH = (VellefenPlusApplication.screenWidth - CommonUtil.dpToPixels(83)) / 3;
	private static final int MARGIN = CommonUtil.dpToPixels(4);

	public TrendLikeView(Context context) {
		super(context);
		init(context);
	}

	public TrendLikeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TrendLikeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mImageViews = new ArrayList<ImageView>();
		mTags = new ArrayList<ImageLoader.ImageContainer>();

		for (int i = 0; i < 6; i++) {
			ImageView imageView = new ImageView(context);
			// RelativeLayout rules refer to siblings by id, so each view needs an id before the
			// next one is positioned against it.
			imageView.setId(imageView.hashCode());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					WIDTH, WIDTH);
			params.setMargins(0, 0, MARGIN + CommonUtil.dpToPixels(i * 10), 0);
			// Indices 0 and 3 start a row: 0 sits at the top left, and 3 goes BELOW the last child
			// added, index 2. Every other index aligns its top with the previous view and sits
			// RIGHT_OF it, so 1 and 2 follow 0, and 4 and 5 follow 3.
			if (i % 3 == 0) {
				if (i != 0)
					params.addRule(RelativeLayout.BELOW, this
							.getChildAt(this.getChildCount() - 1).getId());
			} else {
				params.addRule(RelativeLayout.ALIGN_TOP, this.getChildAt(this
						.getChildCount() - 1).getId());
				params.addRule(RelativeLayout.RIGHT_OF, this.getChildAt(this
						.getChildCount() - 1).getId());
			}
			addView(imageView, params);
			mImageViews.add(imageView);
			mTags.add(null);
		}
	}

	public void stuffContainer(List<Note> photoes) {
		// With four notes, views 0 to 3 load photos and views 4 and 5 are GONE; notes beyond the
		// sixth are not shown.
		int size = photoes.size();
		for (int i = 0; i < 6; i++) {
			if (size > i) {
				ImageLoader.ImageContainer tag = null;
				if (i < mTags.size()) {
					tag = mTags.get(i);
				}
				if (tag != null) {
					tag.cancelRequest();
				}
				ImageView imageView = mImageViews.get(i);
				String url = CommonUtil.imageUrlAdapter(photoes.get(i)
						.getPhoto_url(), 1);
				imageView.setVisibility(View.VISIBLE);
				mTags.set(i, RequestManager.loadImage(url,
						RequestManager.getImageListener(imageView)));
				// The tag is what onClick passes to the callback.
				imageView.setTag(photoes.get(i));
				imageView.setOnClickListener(this);
			} else {
				mImageViews.get(i).setVisibility(View.GONE);
			}
		}
	}

	public void setCallBack(ClickCallBack callBack) {
		mCallBack = callBack;
	}

	public interface ClickCallBack {
		public void onClick(Note photo);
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
		// A view that was never bound has no tag, so its tap is ignored.
		Note photo = (Note) v.getTag();
		if (photo != null) {
			if (mCallBack != null) {
				mCallBack.onClick(photo);
			}
		}
	}
}
