/*
 * Binds the three child views of an AlbumItemView by id from a source object, and clears them
 * again. inject assigns each field as soon as its view is found. It throws IllegalStateException
 * at the first id it cannot find, so fields assigned before that point stay set.
 */
package com.vellefen.plus.ui.activity.filter.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class AlbumItemView$$ViewInjector {
    /**
     * Looks up each id through finder in source, checks it for null, then casts it and stores it,
     * in a fixed order: image, name, count.
     */
    public static void inject(ButterKnife.Finder finder, final AlbumItemView target, Object source) {
        View view;
        view = finder.findById(source, R.id.albums_adapter_image);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296669' for field 'albumImage' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.albumImage = (ImageView) view;
        view = finder.findById(source, R.id.albums_adapter_name);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296670' for field 'albumName' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.albumName = (TextView) view;
        view = finder.findById(source, R.id.albums_adapter_number);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296671' for field 'albumImagesCount' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.albumImagesCount = (TextView) view;
    }

    /**
     * Nulls all three view fields so the target no longer holds references to the views.
     */
    public static void reset(AlbumItemView target) {
        target.albumImage = null;
        target.albumName = null;
        target.albumImagesCount = null;
    }
}
