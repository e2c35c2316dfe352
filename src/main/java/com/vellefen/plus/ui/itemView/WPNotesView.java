/*
 * Builds a row of three equal square note cells and fills them from consecutive list positions.
 * The cell size comes from the screen width at construction. The cells are added when inflation
 * finishes, taken off the row on detach and put back on the next attach.
 */
package com.vellefen.plus.ui.itemView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.WPNote;

import java.util.List;

public class WPNotesView extends LinearLayout{

	private int mNumber = 3;
	private Context mContext;
	WPNoteGridItemView item_1;
	WPNoteGridItemView item_2;
	WPNoteGridItemView item_3;
	private LinearLayout.LayoutParams mParams;
	private int width;

	public  WPNote.itemSelectListener mListener;


	public WPNotesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
        // Float division truncated to int: a 1080 pixel screen gives 360, and 1081 also gives 360.
        width = (int) ((float)WApplication.requestScreenWidth() / mNumber);

	}

	/**
	 * Shows positions index1 to index1 + 2. With index1 = 6 and seven notes, the first cell gets
	 * note 6 and the other two are emptied and gone.
	 */
	public void bindTo(List<WPNote> items, int index1, int index2){
		setNoteToItem(items,index1,item_1);
		setNoteToItem(items,index1 + 1,item_2);
		setNoteToItem(items,index1 + 2,item_3);

	}

	public void setNoteToItem(List<WPNote> notes,final int index,WPNoteGridItemView view){
		if(index > notes.size() - 1){
			view.bindTo(null,index);
			view.setVisibility(View.GONE);
			view.setOnClickListener(null);
		}else {
			view.setVisibility(VISIBLE);
			view.bindTo(notes.get(index),index);
			// The click handler goes on the cell's avatar view and reports the list position to
			// mListener at click time.
			view.getmAvatarView().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mListener != null){
						mListener.onItemSelect(index);
					}
				}
			});
		}
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		final int _1dp = Utils.dpToPix(1);
		item_1 = (WPNoteGridItemView) WPNotesView.this.inflate(mContext,R.layout.item_note_grid,null);
		item_2 = (WPNoteGridItemView) WPNotesView.this.inflate(mContext,R.layout.item_note_grid,null);
		item_3 = (WPNoteGridItemView) WPNotesView.this.inflate(mContext,R.layout.item_note_grid,null);

		mParams = new LayoutParams(width,width);
		LayoutParams params = new LayoutParams(width,width);
		LayoutParams params2 = new LayoutParams(width,width);
		mParams.weight = 1;
		params.weight = 1;
		params2.weight = 1;
		// The first two cells leave a 1dp gap on the right and the last only a bottom gap, so the
		// row ends flush.
		mParams.setMargins(0,0,_1dp,_1dp);
		params.setMargins(0,0,_1dp,_1dp);
		params2.setMargins(0,0,0,_1dp);
		addView(item_1,mParams);
		addView(item_2,params);
		addView(item_3,params2);
	}


	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The parent check keeps a cell from being added twice on the first attach, when the cells
		// from onFinishInflate are still in place.
		if (item_1 != null && item_1.getParent() == null) {
			addView(item_1);
		}
		if (item_2 != null && item_2.getParent() == null) {
			addView(item_2);
		}
		if (item_3 != null && item_3.getParent() == null) {
			addView(item_3);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeView(item_1);
		removeView(item_2);
		removeView(item_3);
	}
}
