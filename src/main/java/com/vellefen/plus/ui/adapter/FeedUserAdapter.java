/*
 * Shows users as a grid of avatar images, each an mWidth-square WPImageView created in code.
 * bindView loads the user's avatar URL through Ion with a RoundCornerTransformation, falling back
 * to the shared large avatar drawable while loading or on error.
 */
package com.vellefen.plus.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.plus.Utils;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.system.StaticCache;
import com.vellefen.plus.ui.widget.WPImageView;
import com.vellefen.plus.util.RoundCornerTransformation;

import java.util.List;

public class FeedUserAdapter extends BindableAdapter<WPUser> {

    /**
     * Read from StaticCache once when the class loads; if that cache field is reassigned later,
     * this field keeps the earlier value.
     */
    private static final Drawable DRAWABLE = StaticCache.mAvatarLarge;

    private int mWidth;

    private RoundCornerTransformation mTransformation;

    public FeedUserAdapter(Context context, List<WPUser> datas, int width) {
        super(context, datas);
        this.mTransformation = new RoundCornerTransformation(Utils.dpToPix(36));
        this.mWidth = width;
    }

    @Override
    public long getItemId(int position) {
        // A user id that is not a decimal long makes Long.parseLong throw NumberFormatException.
        return Long.parseLong(getItem(position).getUserId());
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        WPImageView imageView = new WPImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        // AbsListView.LayoutParams sizes the cell itself, since the image view is the whole row.
        imageView.setLayoutParams(new AbsListView.LayoutParams(mWidth, mWidth));
        return imageView;
    }

    @Override
    public void bindView(WPUser item, int position, View view) {
        ImageView imageView = (ImageView) view;
        final WPUser user = getItem(position);
        Ion.with(imageView)
                .placeholder(DRAWABLE)
                .error(DRAWABLE)
                .transform(mTransformation)
                .smartSize(true)
                .load(user.adapterNoteUrl(WPNote.AVATAR));
    }
}
