/*
 * Shows the messages of one direct-message conversation, each as a sender or receiver row. getView
 * inflates a fresh row through newView, which picks the layout by comparing the message's sender
 * with the current account and sets the message's dmType to match. getView then sets lastCreateAt
 * and calls bindView, so bindView reads a meaningful lastCreateAt only when reached from getView.
 * The resend listener given to the constructor goes onto every row's send-status view.
 */
package com.vellefen.plus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.plus.R;
import com.vellefen.plus.model.WPDirectMessage;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.ui.itemView.DMConversationItemView;

import java.util.ArrayList;

public class DMConversationAdapter extends BindableAdapter<WPDirectMessage> {
    private final int VIEW_TYPE_COUNT = 2;

    private long lastCreateAt;
    private final Picasso picasso;

    private View.OnClickListener mResendCallback;

    public DMConversationAdapter(Context context, View.OnClickListener sesendCallback) {
        super(context);
        this.picasso = Picasso.with(context);
        this.mResendCallback = sesendCallback;
    }

    @Override
    public long getItemId(int position) {
        // The id is trimmed before parsing; an id that is not a decimal long makes Long.parseLong
        // throw NumberFormatException.
        return Long.parseLong(getItem(position).getId().trim());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so the sender or receiver layout always matches the
        // message at this position.
        convertView = newView(inflater, position, parent);
        // lastCreateAt carries the previous message's creation time into bindTo; at position 0 it
        // is reset to 0, as there is no previous message.
        if (position > 0) {
            lastCreateAt = getItem(position - 1).getCreatedAt();
        } else {
            lastCreateAt = 0;
        }
        bindView(getItem(position), position, convertView);
        return convertView;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        View v;
        WPDirectMessage wpDirectMessage = getItem(position);

        if (AccountStore.getCurUid(context).contentEquals(wpDirectMessage.getSender().getUserId())) {
            wpDirectMessage.dmType = WPDirectMessage.SENDER;
            v = inflater.inflate(R.layout.dm_conversation_item_sender, container, false);// sender view
        } else {
            wpDirectMessage.dmType = WPDirectMessage.RECIPIENT;
            v = inflater.inflate(R.layout.dm_conversation_item_reciever, container, false);// receiver view
        }
        return v;
    }

    /**
     * The last argument to bindTo is true only for the final position, for example position 4 when
     * getCount() is 5.
     */
    @Override
    public void bindView(WPDirectMessage item, int position, View view) {
        ((DMConversationItemView) view).bindTo(item, picasso, lastCreateAt, getCount() - 1 == position);
        view.setLongClickable(true);
        ((DMConversationItemView) view).dmSendStatus.setLongClickable(true);
        ((DMConversationItemView) view).dmSendStatus.setOnClickListener(mResendCallback);
    }

    /**
     * Creates the list on first use; no change notification is sent here.
     */
    public void addItem(WPDirectMessage dm) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(dm);
    }

    public boolean containsItem(WPDirectMessage dm) {
        return items != null && items.contains(dm);
    }

    public void cleanItems() {
        if (items != null) {
            items.clear();
        }
    }
}
