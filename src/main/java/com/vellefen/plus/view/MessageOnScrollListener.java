/*
 * Scroll listener that, on every scroll event, reports the first visible row and drives a floating
 * title through OnTitleChangeListener: the title is dismissed at the very top of the list and
 * otherwise shown, then pushed up or placed according to where the first row sits relative to
 * readedTitlePosition. setOnTitleChangeListener must be called before any scroll reaches onScroll,
 * since the listener is used without a null check.
 */
package com.vellefen.plus.view;

import android.view.View;
import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;

public class MessageOnScrollListener extends BaseOnScrollListener {
	/**
	 * Title height in pixels; a first row whose bottom edge is above this line starts pushing the
	 * title up.
	 */
	int mTitleHeight = CommonUtil.dpToPixels(30);
	OnTitleChangeListener mOnTitleChangeListener;

	public MessageOnScrollListener(ImageLoader imageLoader,
			boolean pauseOnScroll, boolean pauseOnFling) {
		super(imageLoader, pauseOnScroll, pauseOnFling);
	}

	public MessageOnScrollListener(ImageLoader imageLoader,
                                   boolean pauseOnScroll, boolean pauseOnFling, int pageCount) {
		super(imageLoader, pauseOnScroll, pauseOnFling);

	}

	public void setOnTitleChangeListener(
			OnTitleChangeListener onTitleChangeListener) {
		this.mOnTitleChangeListener = onTitleChangeListener;
	}

	public interface OnTitleChangeListener {
		abstract void onshow(int firstVisibleItem, View mTitle);

		abstract void onDismiss(View mTitle);

		abstract void onMove(final int offEset, final boolean show);

		abstract void onFirstVisiblePosition(int firstVisibleItem);
	}

	/**
	 * Adapter position of the title row; zero or less turns off showing and moving the title,
	 * leaving only the dismiss at the top.
	 */
	int readedTitlePosition;

	public int getReadedTitlePosition() {
		return readedTitlePosition;
	}

	public void setReadedTitlePosition(int readedTitlePosition) {
		this.readedTitlePosition = readedTitlePosition;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		mOnTitleChangeListener.onFirstVisiblePosition(firstVisibleItem);

		View firstView = view.getChildAt(0);
		LogUtil.debugLog(this, "onScroll", "----------" + "firstView=="
				+ firstView + "--readedTitlePosition==" + readedTitlePosition);
		if (firstView != null) {
			LogUtil.debugLog(this, "onScroll",
					"----firstView.getTop" + firstView.getTop());
			LogUtil.debugLog(this, "onScroll",
					"----firstView.getBottom" + firstView.getBottom());
			// The list is at its very top with the first row flush or lower, so the title is
			// hidden.
			if (firstVisibleItem == 0 && firstView.getTop() >= 0) {
				mOnTitleChangeListener.onDismiss(view);
			} else {
				if (readedTitlePosition > 0) {
					mOnTitleChangeListener.onshow(firstVisibleItem, view);

					if (firstVisibleItem == readedTitlePosition) {
						// Only while the title row is scrolling out does the title track it; e.g.
						// with a title height of 90 pixels and a row bottom of 60, offEset is -30
						// and the title shifts up 30 pixels.
						if (firstView.getBottom() < mTitleHeight) {
							int offEset = firstView.getBottom() - mTitleHeight;
							mOnTitleChangeListener.onMove(offEset, true);
						}
					} else if (firstVisibleItem >= readedTitlePosition + 1) {
						mOnTitleChangeListener.onMove(0, false);
					} else {
						mOnTitleChangeListener.onMove(0, true);
					}
				}
			}

		}
	}

}
