/*
 * Resolves the image and three text views of a UserBoardView from source by fixed numeric ids and
 * writes them into its fields; reset nulls the same four fields. The lookups run in a fixed order
 * and each is required, so the first missing view throws IllegalStateException and leaves the
 * remaining fields as they were.
 */
package com.vellefen.plus.ui.itemView;

import android.view.View;

import butterknife.ButterKnife;

/**
 * @GeneratedBy Butterknife
 */
public class UserBoardView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final UserBoardView target, Object source) {
        View view;
        view = finder.findById(source, 2131296765);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296765' for field 'mImage' was not found. If this view is optional add '@Optional' annotation.");
        }
        // The cast assumes the view found at this id is an ImageView; a view of another type fails
        // here with ClassCastException.
        target.mImage = (android.widget.ImageView) view;
        view = finder.findById(source, 2131296767);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296767' for field 'mName' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mName = (android.widget.TextView) view;
        view = finder.findById(source, 2131296768);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296768' for field 'mLabel' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mLabel = (android.widget.TextView) view;
        view = finder.findById(source, 2131296769);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296769' for field 'mUpdate' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mUpdate = (android.widget.TextView) view;
    }

    /**
     * Only the fields are cleared; the views they pointed to are not changed.
     */
    public static void reset(UserBoardView target) {
        target.mImage = null;
        target.mName = null;
        target.mLabel = null;
        target.mUpdate = null;
    }
}
