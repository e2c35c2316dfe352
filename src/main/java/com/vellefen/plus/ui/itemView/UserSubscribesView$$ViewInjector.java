/*
 * Wires a UserSubscribesView to its eight child views, looked up in source by fixed numeric ids.
 * Two image views and six text views are cast and stored in fields, and the subscribe and
 * subscribed text views also get click listeners. Every lookup is required and they run in a fixed
 * order, so a missing view throws IllegalStateException and leaves later fields and listeners
 * unset. reset nulls all eight fields.
 */
package com.vellefen.plus.ui.itemView;

import android.view.View;

import butterknife.ButterKnife;

/**
 * @GeneratedBy Butterknife
 */
public class UserSubscribesView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final UserSubscribesView target, Object source) {
        View view;
        // Lookups follow the order of the fields in UserSubscribesView, not the order of the ids,
        // which is why mDelete comes first.
        view = finder.findById(source, 2131296781);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296781' for field 'mDelete' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mDelete = (android.widget.ImageView) view;
        view = finder.findById(source, 2131296774);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296774' for field 'mImage' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mImage = (android.widget.ImageView) view;
        view = finder.findById(source, 2131296776);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296776' for field 'mTitle' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mTitle = (android.widget.TextView) view;
        view = finder.findById(source, 2131296777);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296777' for field 'mLabel' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mLabel = (android.widget.TextView) view;
        view = finder.findById(source, 2131296778);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296778' for field 'mUpdate' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mUpdate = (android.widget.TextView) view;
        view = finder.findById(source, 2131296779);
        if (view == null) {
            // The message names both the field and the click method, because this one view backs
            // both.
            throw new IllegalStateException("Required view with id '2131296779' for field 'mSubscribe' and method 'clickOnSubscribe' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mSubscribe = (android.widget.TextView) view;
        // Every click on this view calls target.clickOnSubscribe. The listener captures target, so
        // it keeps calling that same view object.
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
            @Override public void onClick(
                    android.view.View p0
            ) {
                target.clickOnSubscribe();
            }
        });
        view = finder.findById(source, 2131296780);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296780' for field 'mSubscribed' and method 'clickOnSubscribed' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mSubscribed = (android.widget.TextView) view;
        // Same pattern for the subscribed view, forwarding clicks to clickOnSubscribed; the
        // clicked view argument p0 is ignored.
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
            @Override public void onClick(
                    android.view.View p0
            ) {
                target.clickOnSubscribed();
            }
        });
        view = finder.findById(source, 2131296782);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296782' for field 'mNewCount' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mNewCount = (android.widget.TextView) view;
    }

    /**
     * Only the fields are cleared; the two click listeners set by inject stay on their views and
     * still reference target.
     */
    public static void reset(UserSubscribesView target) {
        target.mDelete = null;
        target.mImage = null;
        target.mTitle = null;
        target.mLabel = null;
        target.mUpdate = null;
        target.mSubscribe = null;
        target.mSubscribed = null;
        target.mNewCount = null;
    }
}
