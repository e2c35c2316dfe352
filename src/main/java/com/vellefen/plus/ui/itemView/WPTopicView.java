/*
 * Shows a topic tag as its title wrapped in hash marks and opens that tag's notes with a push-in
 * transition when tapped.
 */
package com.vellefen.plus.ui.itemView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.model.WPNoteTag;
import com.vellefen.plus.system.ActivityUrlMap;

public class WPTopicView extends RelativeLayout {

	@InjectView(R.id.topic_name)
	TextView mTopicName;

	public WPTopicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WPTopicView(Context context) {
		super(context);
	}

	public WPTopicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ButterKnife.inject(this);
	}


	public void bindTo(final WPNoteTag item){
		// A null tag leaves the previous text in place; the title "travel" shows as "#travel#".
		if (item != null) {
			this.mTopicName.setText("#" + item.getTagTitle() + "#");
		}
		// A new listener replaces the old one on every bind and captures the item, so after a null
		// bind taps do nothing.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item == null) {
					return;
				}
				ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getTagNotesUrl(item.getTagID(), item.getTagTitle(), "1"), TransactionUtil.Transaction.PUSH_IN);
			}
		});

		requestLayout();
	}

}
