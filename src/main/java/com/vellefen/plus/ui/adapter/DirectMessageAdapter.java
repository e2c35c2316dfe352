/*
 * Lists direct-message threads, binding each WPDirectMessage into a DirectMessageView together
 * with an unread count. The counts come from a map set through setDMUnreadInfoList and keyed by
 * user id, and the map is read each time a row is bound.
 */
package com.vellefen.plus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.plus.R;
import com.vellefen.plus.model.NotifyMessageInfo;
import com.vellefen.plus.model.WPDirectMessage;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.ui.itemView.DirectMessageView;

import java.util.HashMap;

public class DirectMessageAdapter extends BindableAdapter<WPDirectMessage> {

    private final Picasso picasso;
    private HashMap<String, NotifyMessageInfo.NotifyInfo> mDMUnreadInfoList;


    public DirectMessageAdapter(Context context, Picasso picasso) {
        super(context);
        this.picasso = picasso;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        return inflater.inflate(R.layout.item_directmessage, container, false);
    }

    @Override
    public void bindView(WPDirectMessage item, int position, View view) {
        ((DirectMessageView) view).bindTo(item, getUnreadCountForUser(item), picasso);
    }


    public void setDMUnreadInfoList(HashMap<String, NotifyMessageInfo.NotifyInfo> dmUnreadInfoList) {
        mDMUnreadInfoList = dmUnreadInfoList;
    }

    /**
     * Counts for the other participant: when the sender is the current account the receiver's id
     * is the key, otherwise the sender's. If the current user sent to user 42, the entry under
     * "42" supplies the count; a null or empty map, or no entry, gives 0.
     */
    private int getUnreadCountForUser(WPDirectMessage item) {
        int count = 0;
        if (mDMUnreadInfoList != null && !mDMUnreadInfoList.isEmpty()) {
            String uid;
            if (item.getSender().getUserId().equals(AccountStore.getCurUid(getContext()))) {
                uid = item.getReciever().getUserId();
            } else uid = item.getSender().getUserId();
            NotifyMessageInfo.NotifyInfo infoForUser = mDMUnreadInfoList.get(String.valueOf(uid));
            if (infoForUser != null) count = infoForUser.count;
        }
        return count;
    }
}
