/*
 * Looks up the four child views of a UserBindView inside a given source by fixed numeric ids,
 * casts each to ImageView or TextView and stores it in the matching field. reset sets those same
 * fields back to null. Every lookup is required: a missing view stops inject with an
 * IllegalStateException that names the id and the field, so the fields after it stay unassigned.
 */
package com.vellefen.plus.ui.itemView;

import android.view.View;

import butterknife.ButterKnife;

/**
 * @GeneratedBy Butterknife
 */
public class UserBindView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final UserBindView target, Object source) {
        View view;
        // The Finder decides how the id is resolved inside source; this method only checks the
        // result for null and casts it.
        view = finder.findById(source, 2131296761);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296761' for field 'mBindChannel' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mBindChannel = (android.widget.ImageView) view;
        view = finder.findById(source, 2131296763);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296763' for field 'mBindStatus' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mBindStatus = (android.widget.ImageView) view;
        view = finder.findById(source, 2131296762);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296762' for field 'mBindChannelName' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mBindChannelName = (android.widget.TextView) view;
        view = finder.findById(source, 2131296764);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296764' for field 'mBindDescription' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mBindDescription = (android.widget.TextView) view;
    }

    /**
     * Clears only the four fields and leaves the child views themselves untouched.
     */
    public static void reset(UserBindView target) {
        target.mBindChannel = null;
        target.mBindStatus = null;
        target.mBindChannelName = null;
        target.mBindDescription = null;
    }
}
