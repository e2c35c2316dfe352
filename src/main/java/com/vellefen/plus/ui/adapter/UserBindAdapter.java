/*
 * Lists the UserBind entries passed in at construction, one row each; every row is a UserBindView
 * that fills itself from its entry in bindView.
 */
package com.vellefen.plus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.plus.R;
import com.vellefen.plus.ui.activity.UserBindActivity;
import com.vellefen.plus.ui.itemView.UserBindView;

import java.util.List;

public class UserBindAdapter extends BindableAdapter<UserBindActivity.UserBind> {

    public UserBindAdapter(Context context, List<UserBindActivity.UserBind> items) {
        super(context, items);
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        return inflater.inflate(R.layout.item_user_bind, container, false);
    }

    /**
     * The cast requires the root of item_user_bind to be a UserBindView.
     */
    @Override
    public void bindView(UserBindActivity.UserBind item, int position, View view) {
        ((UserBindView) view).bindTo(item);
    }
}
