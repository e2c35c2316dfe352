/*
 * Shows each selected user as a round-cornered avatar image. newView inflates the row and also
 * captures the shared large default avatar. bindView then uses that avatar as both placeholder and
 * error image while Ion loads the URL that Utils.squareUrlWith builds from the user's avatar with
 * size argument 90.
 */
package com.vellefen.plus.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.model.UserSearchVo;
import com.vellefen.plus.system.StaticCache;
import com.vellefen.plus.util.RoundCornerTransformation;

public class SearchFriendSelectedAdapter extends BindableAdapter<UserSearchVo> {
    /**
     * Set in newView rather than the constructor, so it holds whatever StaticCache has when a row
     * is first created; bindView relies on newView having run before it for that row.
     */
    private Drawable defaultAvatar;

    public SearchFriendSelectedAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        defaultAvatar = StaticCache.mAvatarLarge;
        return inflater.inflate(R.layout.item_user_search_selected, container, false);
    }

    @Override
    public void bindView(UserSearchVo item, int position, View view) {
        // The row layout's root is the ImageView itself, so the row is cast directly; the repeated
        // casts to Builders.IV.F keep the fluent Ion chain typed through placeholder, error and
        // transform.
        ImageView avatar = (ImageView) view;
        ((Builders.IV.F) ((Builders.IV.F) ((Builders.IV.F) Ion.with(avatar)
                .placeholder(defaultAvatar))
                .error(defaultAvatar))
                .transform(new RoundCornerTransformation(100)))
                .load(Utils.squareUrlWith(item.getAvatar(), 90));
    }
}
