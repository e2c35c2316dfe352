/*
 * A tappable tile for a discovery topic, showing its cover and tag. onFinishInflate binds the two
 * children and makes the whole tile clickable. bindView stores the topic and starts the cover
 * load. The click handler reads the stored topic, so bindView must run before the tile can be
 * tapped.
 */
package com.vellefen.plus.ui.itemView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.koushikdutta.ion.Ion;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.model.WPTopic;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.StaticCache;
import com.vellefen.plus.util.RoundCornerTransformation;

public class TopicView extends RelativeLayout {
	@InjectView(R.id.image)
	ImageView imageView;
	@InjectView(R.id.title)
	TextView title;
	Context context;
	/**
	 * This is the topic from the last bindView and is null until then.
	 */
	private WPTopic mTopic;


	public TopicView(Context context) {
		super(context);
		this.context = context;
	}

	public TopicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public TopicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Replaces the stored topic, then loads its cover and sets its tag as the title.
	 */
	public void bindView(WPTopic item) {
		mTopic = item;
		// The placeholder shows until the cover arrives, and the transform is built with 0 for
		// each bind.
		Ion.with(imageView)
		   .transform(new RoundCornerTransformation(0))
		   .placeholder(StaticCache.mDefaultBg)
		   .load(mTopic.getCoverUrl());
		title.setText(mTopic.getTag());

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ButterKnife.inject(this);
		// The listener is set on the tile itself, not on a child, so a tap anywhere on the tile
		// opens the topic.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The analytics event is sent before navigating, once for each tap.
				MobclickAgent.onEvent(getContext(), "UMEDiscoverTopicTap");
				ActivityUrlMap.startActivityWithUrl(
						ActivityUrlMap.getTopicNotesUrl(mTopic.getTagId(), mTopic.getTag()),
						TransactionUtil.Transaction.PUSH_IN);
			}
		});
	}

}
