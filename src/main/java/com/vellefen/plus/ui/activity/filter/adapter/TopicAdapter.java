/*
 * Binds a list of WPNoteTag items to grid cells inflated from item_topic. Each cell receives its
 * tag through WPTopicView.bindTo, and setTopics passes the list straight to BindableAdapter's
 * setItems.
 */
package com.vellefen.plus.ui.activity.filter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.plus.R;
import com.vellefen.plus.model.WPNoteTag;
import com.vellefen.plus.ui.itemView.WPTopicView;

import java.util.List;

/**
 * Topic Grid View 的 Adapter
 */
public class TopicAdapter extends BindableAdapter<WPNoteTag> {

	public TopicAdapter(Context context) {
		super(context);
	}

	public void setTopics(List<WPNoteTag> topics) {
		setItems(topics);
	}

	@Override
	public View newView(LayoutInflater inflater, int position, ViewGroup container) {
		return inflater.inflate(R.layout.item_topic, container, false);
	}

	@Override
	public void bindView(WPNoteTag item, int position, View view) {
		// The cast requires the root view of item_topic to be a WPTopicView.
		WPTopicView topicView = ((WPTopicView) view);
		topicView.bindTo(item);
	}
}
