/*
 * Shows ImageEntity items as rows inflated from item_album_content; each row's own view binds its
 * image, using a Picasso instance taken from the adapter's context.
 */
package com.vellefen.plus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.vellefen.album.model.ImageEntity;
import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.plus.R;
import com.vellefen.plus.ui.itemView.AlbumItemContentView;

import java.util.List;

public class AlbumContentAdapter extends BindableAdapter<ImageEntity> {

    public AlbumContentAdapter(Context context) {
        super(context);
    }

    /**
     * Passes the list straight to the base class's setItems, which decides how it is stored and
     * shown.
     */
    public void setData(List<ImageEntity> data) {
        setItems(data);
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        // Passing false for attachToRoot applies the container's layout params but leaves adding
        // the row to the list.
        return inflater.inflate(R.layout.item_album_content, container, false);
    }

    @Override
    public void bindView(ImageEntity item, int position, View view) {
        // The cast requires the root of item_album_content to be an AlbumItemContentView; any
        // other root throws ClassCastException on the first bind.
        ((AlbumItemContentView) view).bindItem(item, Picasso.with(context));
    }
}
