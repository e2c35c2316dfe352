/*
 * Lists WPUser rows for several kinds of user lists. A kind code is fixed at construction and
 * passed, with the adapter itself, to each row view so one layout can serve every kind.
 */
package com.vellefen.plus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.plus.R;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.ui.itemView.WPUserView;

import java.util.List;

public class UsersAdapter extends BindableAdapter<WPUser> {
    /**
     * Holds one of the kind constants below; set by the constructor and read on every bind.
     */
    public int USER_TYPE = PROFILEUSER;
    public static final int PROFILEUSER = 0;
    public static final int RECOMMENDUSER = 1;
    public static final int SINAUSER = 2;
    public static final int ADDRESSUSER = 3;
    public static final int RECOMMENDUSER2 = 4;
    public static final int LIKEUSERS = 5;

    public  UsersAdapter(Context context,int user_type) {
        super(context);
        USER_TYPE = user_type;
    }

    /**
     * Replaces the shown users through the base class's setItems.
     */
    public void setmUsers(List<WPUser> mUsers) {
        setItems(mUsers);
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        return inflater.inflate(R.layout.item_user, container, false);
    }

    /**
     * The row receives the user, this adapter and USER_TYPE.
     */
    @Override
    public void bindView(WPUser item, int position, View view) {
        ((WPUserView) view).bindTo(item, this, USER_TYPE);
    }
}
