/*
 * Supplies WPTopic items to a grid or list: newView inflates an item_topic_plus tile, and bindView
 * passes the topic to that tile's own bindView.
 */
package com.vellefen.plus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.plus.R;
import com.vellefen.plus.model.WPTopic;
import com.vellefen.plus.ui.itemView.TopicView;

/**
 * The topics of the discover tab, one TopicView tile each.
 */
public class TopicPlusAdapter extends BindableAdapter<WPTopic> {

    public TopicPlusAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        // attachToRoot is false: the container only supplies layout params for the inflated tile.
        return inflater.inflate(R.layout.item_topic_plus, container, false);
    }

    /**
     * The cast needs item_topic_plus's root view to be a TopicView, or this throws
     * ClassCastException.
     */
    @Override
    public void bindView(WPTopic item, int position, View view) {
        ((TopicView) view).bindView(item);
    }
}
