package com.vellefen.plus.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.vellefen.plus.model.Preview;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical scroll view holding a head, column_num vertical columns and a foot. Items are dealt
 * into the columns round-robin.
 */
public class HeadGridView extends ScrollView implements View.OnClickListener,
		View.OnTouchListener {
	private LinearLayout mParent;
	private LinearLayout mContainer;
	private List<LinearLayout> mContainerChild;
	private LinearLayout mHead;
	private LinearLayout mFoot;
	private ProgressBar mProgressBar;
	private int position = 0;
	private int column_num;
	private int screenWidth;
	private int itemWidth, itemHeight;
	private float density;
	private int margin;
	private LinearLayout.LayoutParams parentParams;
	private LinearLayout.LayoutParams headParams;
	private LinearLayout.LayoutParams containerParams;
	private LinearLayout.LayoutParams footParams;
	private LinearLayout.LayoutParams containerChildParams;
	private LinearLayout.LayoutParams progressParams;
	private OnScrollCallBack onScrollCallBack;
	private OnItemClickListener onItemClickListener;
	private OnFooterClickListener onFooterClickListener;

	/**
	 * Threshold for onRecycle, counted in viewport heights.
	 */
	private int recycle_page = 3;
	private List<Preview> allItemList = new ArrayList<Preview>();

	/**
	 * Get the list of all items.
	 */
	public List<Preview> getAllItemList() {
		return allItemList;
	}

	public void setRecyclePage(int recycle_page) {
		this.recycle_page = recycle_page;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			// Runs 1000 ms after a touch ends. Within 20px of the bottom it calls onBottom.
			// Otherwise, once the viewport's bottom edge reaches recycle_page heights, it calls
			// onRecycle. For example, with a height of 1000 and recycle_page 3, onRecycle fires
			// from scrollY 2000.
			if (getScrollY() + getHeight() >= mParent.getHeight() - 20
					&& onScrollCallBack != null) {
				onScrollCallBack.onBottom();
			} else if (getScrollY() + getHeight() >= recycle_page * getHeight()
					&& onScrollCallBack != null) {
				onScrollCallBack.onRecycle();
			}
			super.handleMessage(message);
		}
	};

	public void setOnScrollCallBack(OnScrollCallBack onScrollCallBack) {
		this.onScrollCallBack = onScrollCallBack;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setOnFooterClickListener(
			OnFooterClickListener onFooterClickListener) {
		this.onFooterClickListener = onFooterClickListener;
	}

	public interface OnScrollCallBack {
		void onBottom();

		void onTop();

		void onRecycle();
	}

	public interface OnItemClickListener {
		void onClick(View view);
	}

	public interface OnFooterClickListener {
		void onFootClick();
	}

	public void getDisplayMetrics(int column_num) {
		DisplayMetrics dm = new DisplayMetrics();
		dm = getContext().getApplicationContext().getResources().getDisplayMetrics();
		this.screenWidth = dm.widthPixels;
		this.density = dm.density;
		// Items are square. For example, a width of 720 and 3 columns give 238px. column_num must
		// be above 0, or this throws ArithmeticException.
		this.itemWidth = (screenWidth - 5) / column_num;
		this.itemHeight = this.itemWidth;
	}

	/**
	 * Uses the density stored by getDisplayMetrics, so it returns 0 for any input until that has
	 * run. The context argument is not read.
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = this.density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * initial view setting
	 */
	public void initLayout(int column_num, int margin) {

		getDisplayMetrics(column_num);

		this.column_num = column_num;
		this.margin = (int) (margin * density + 0.5);

		mParent = new LinearLayout(getContext());
		parentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mParent.setOrientation(LinearLayout.VERTICAL);
		mParent.setLayoutParams(parentParams);

		if (mHead == null) {
			mHead = new LinearLayout(getContext());
			headParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					(int) (40 * density + 0.5));
			mHead.setLayoutParams(headParams);
			mHead.setBackgroundColor(Color.argb(0, 0, 0, 0));
		}

		mContainer = new LinearLayout(getContext());
		containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		mContainer.setLayoutParams(containerParams);

		initContainerChild(column_num);
		// Weight 1 makes the columns share the width equally.
		containerChildParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		for (int i = 0; i < column_num; i++) {
			mContainer.addView(mContainerChild.get(i), i, containerChildParams);
		}

		if (mFoot == null) {
			mFoot = new LinearLayout(getContext());
			footParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					(int) (40 * density + 0.5));
			mFoot.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			mFoot.setLayoutParams(footParams);

			mProgressBar = new ProgressBar(getContext());
			progressParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mProgressBar.setLayoutParams(progressParams);
			mFoot.addView(mProgressBar);
			mFoot.setBackgroundColor(Color.argb(0, 0, 0, 0));
		}
		mFoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onFooterClickListener != null) {
					onFooterClickListener.onFootClick();
				}
			}
		});

		if (mHead != null) {
			mParent.addView(mHead, 0);
		}
		mParent.addView(mContainer, 1);
		if (mFoot != null) {
			mParent.addView(mFoot, 2);
		}

		setOnTouchListener(this);
		addView(mParent);
		requestLayout();
		invalidate();
	}

	/**
	 * initial the view of container
	 */
	private void initContainerChild(int column_num) {
		mContainerChild = new ArrayList<>();
		for (int i = 0; i < column_num; i++) {
			LinearLayout linearLayout = new LinearLayout(getContext());
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			mContainerChild.add(linearLayout);
		}
	}

	/**
	 * Sets the head view.
	 */
	public void addHeadView(View view) {
		if (mParent != null && mHead != null) {
			mParent.removeView(mHead);
		}
		mHead = (LinearLayout) view;
		if (mParent != null && mHead != null) {
			mParent.addView(mHead, 0);
		}
	}

	/**
	 * Sets the footer view.
	 */
	public void addFootView(View view) {
		if (mParent != null && mFoot != null) {
			mParent.removeView(mFoot);
		}
		mFoot = (LinearLayout) view;
		if (mParent != null && mFoot != null) {
			mParent.addView(mFoot);
		}
	}

	/**
	 * Adding a set of the predefined items.
	 */
	public void addContainerItem(List<Preview> list) {
		if (list == null || list.size() <= 0) {
			return;
		}

		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
				itemWidth, itemHeight);
		itemParams.setMargins(margin, margin, margin, margin);
		for (int i = 0; i < list.size(); i++) {
			ImageView imageView = list.get(i).getImageView();
			// The preview's name is kept as the tag, so click listeners can tell the items apart.
			imageView.setTag(list.get(i).getName());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// Continues where the last batch ended. For example, with 3 columns, position 2 and 4
			// items, they go to columns 2, 0, 1, 2.
			mContainerChild.get((position + i) % column_num).addView(imageView,
					itemParams);
			imageView.setOnClickListener(this);
		}
		allItemList.addAll(list);
		// The column that the next item goes to.
		position = allItemList.size() % column_num;
	}

	@Override
	public void onClick(View v) {
		if (onItemClickListener != null) {
			onItemClickListener.onClick(v);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Only ACTION_UP schedules a check, and each one posts its own message. Returning false
		// leaves normal scrolling to ScrollView.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Message message = handler.obtainMessage();
			handler.sendMessageDelayed(message, 1000);
		}
		return false;
	}

	/**
	 * No constructor builds the layout; initLayout must be called first.
	 */
	public HeadGridView(Context context) {
		super(context);
	}

	public HeadGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeadGridView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
	}

}
