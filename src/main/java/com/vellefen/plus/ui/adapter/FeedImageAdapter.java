/*
 * Shows notes as a grid of square images, each cell mWidth pixels on a side. newView builds a
 * FrameLayout holding an image view and a cover view stacked above it. bindView finds the image
 * view again by its id and loads the note's square image URL for that width through Ion.
 */
package com.vellefen.plus.ui.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.plus.R;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.theme.ThemeStore;
import com.vellefen.plus.ui.widget.WPImageView;

import java.util.List;

public class FeedImageAdapter extends BindableAdapter<WPNote> {

    /**
     * Built once when the class loads, from the theme's colour at that time, and shared by every
     * cell as both placeholder and error image.
     */
    private static final Drawable COLOR_DRAWABLE =
            new ColorDrawable(ThemeStore.getInstance().getColorByAttrId(R.attr.ten_pers_white));

    private int mWidth;

    public FeedImageAdapter(Context context, List<WPNote> datas, int width) {
        super(context, datas);
        mWidth = width;
    }

    @Override
    public long getItemId(int position) {
        // A note id that is not a decimal long makes Long.parseLong throw NumberFormatException.
        return Long.parseLong(getItem(position).getNoteId());
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        FrameLayout layout = new FrameLayout(context);

        FrameLayout.LayoutParams imageLp = new FrameLayout.LayoutParams(mWidth, mWidth);

        WPImageView imageView = new WPImageView(context);
        imageView.setId(R.id.item_msg_image);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        layout.addView(imageView, imageLp);

        // Added after the image, so it draws on top and its selector background shows the pressed
        // state over the picture.
        WPImageView imageCover = new WPImageView(context);
        imageCover.setScaleType(ImageView.ScaleType.CENTER);
        imageCover.setBackgroundResource(R.drawable.grid_bg_selector);
        layout.addView(imageCover, imageLp);


        layout.setLayoutParams(new AbsListView.LayoutParams(mWidth, mWidth));

        return layout;
    }

    @Override
    public void bindView(WPNote item, int position, View view) {
        final WPNote note = getItem(position);
        ImageView imageView = (ImageView) view.findViewById(R.id.item_msg_image);
        Ion.with(imageView)
                .placeholder(COLOR_DRAWABLE)
                .error(COLOR_DRAWABLE)
                .smartSize(true)
                .load(note.getSquareImageUrl(mWidth));
    }
}
