/*
 * Fills the avatar, name and check views of a UserSearchView from source by fixed numeric ids, in
 * that order, and reset sets the three fields back to null. Each view is required; the first
 * missing one aborts with an IllegalStateException naming its id and field.
 */
package com.vellefen.plus.ui.itemView;

import android.view.View;

import butterknife.ButterKnife;

/**
 * @GeneratedBy Butterknife
 */
public class UserSearchView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final UserSearchView target, Object source) {
        View view;
        view = finder.findById(source, 2131296771);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296771' for field 'mAvatar' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mAvatar = (android.widget.ImageView) view;
        view = finder.findById(source, 2131296772);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296772' for field 'mName' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mName = (android.widget.TextView) view;
        view = finder.findById(source, 2131296773);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296773' for field 'mCheck' was not found. If this view is optional add '@Optional' annotation.");
        }
        // mAvatar and mCheck are both cast to ImageView; only mName is a TextView.
        target.mCheck = (android.widget.ImageView) view;
    }

    public static void reset(UserSearchView target) {
        target.mAvatar = null;
        target.mName = null;
        target.mCheck = null;
    }
}
