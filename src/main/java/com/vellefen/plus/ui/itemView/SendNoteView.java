/*
 * A row for one note that is being posted, showing its thumbnail, a state text, an upload progress
 * bar and a retry icon. The child views are bound in onFinishInflate. bindTo then maps the item's
 * send state to what is visible, so a reused row takes on each new item's state in full.
 */
package com.vellefen.plus.ui.itemView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.vellefen.plus.R;
import com.vellefen.plus.model.SendNoteVo;
import com.vellefen.plus.network.postDraft.NoteDraft;

public class SendNoteView extends RelativeLayout {

	@InjectView(R.id.item_sendnote_image)
	ImageView mImage;
	@InjectView(R.id.item_sendnote_cancel)
	public ImageView mCancel;
	@InjectView(R.id.item_sendnote_retry)
	public ImageView mRetry;
	@InjectView(R.id.item_sendnote_processbar)
	ProgressBar mProcessbar;
	@InjectView(R.id.item_sendnote_info)
	TextView mInfo;

	public SendNoteView(Context context) {
		super(context);
	}

	public SendNoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ButterKnife.inject(this);
	}

	/**
	 * Every view is set on every call, so a recycled row carries nothing over from its previous
	 * item.
	 */
	public void bindTo(SendNoteVo item) {

		// With no thumbnail the image is cleared.
		if (item.getThumbBitmap() != null) {
			mImage.setImageBitmap(item.getThumbBitmap());
		} else {
			mImage.setImageDrawable(null);
		}

		// The info text is the current state's value string, shown whatever the state.
		mInfo.setText(item.getStates().value());
		if (item.getStates() == NoteDraft.SendNoteStates.Uploading) {
			mProcessbar.setVisibility(View.VISIBLE);
			// The upload progress is cast to int, so a fraction is dropped. For example, 42.7
			// becomes 42.
			mProcessbar.setProgress((int) item.getUploadProcess());
		} else {
			// INVISIBLE keeps the bar's space, so the layout does not shift between states.
			mProcessbar.setVisibility(View.INVISIBLE);
		}
		// NoteDraft.SendNoteStates decides which states can be retried. In all other states the
		// retry icon is GONE.
		if (NoteDraft.SendNoteStates.isRetryAble(item.getStates())) {
			mRetry.setVisibility(View.VISIBLE);
		} else {
			mRetry.setVisibility(View.GONE);
		}
	}

}
