/*
 * Lists boards as UserSubscribesView rows, each drawn according to one mode shared by the whole
 * adapter: normal, edit or subscribe.
 */
package com.vellefen.plus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.plus.R;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.ui.itemView.UserSubscribesView;

public class UserSubscribesAdapter extends BindableAdapter<WPBoard> {
    /**
     * Starts as normal. setMode only stores the value, so rows show a new mode once the list next
     * rebinds them.
     */
    private UserSubscribeMode mode = UserSubscribeMode.normal;

    public UserSubscribesAdapter(Context context) {
        super(context);
    }

    public UserSubscribeMode getMode() {
        return mode;
    }

    public void setMode(UserSubscribeMode mode) {
        this.mode = mode;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        return inflater.inflate(R.layout.item_user_subscribe, container, false);
    }

    /**
     * Every row receives the current adapter-wide mode together with its board.
     */
    @Override
    public void bindView(WPBoard item, int position, View view) {
        ((UserSubscribesView) view).bindTo(item, mode);
    }


    public enum UserSubscribeMode {
        normal, edit, subscribe
    }

}
