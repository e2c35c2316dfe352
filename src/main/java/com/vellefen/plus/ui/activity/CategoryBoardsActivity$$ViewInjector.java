/*
 * Binds CategoryBoardsActivity's title and tab indicator fields by id from the source and hooks
 * the back view's click to backClick. Any missing id makes inject throw an IllegalStateException
 * that names the field or method.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;
import com.vellefen.plus.ui.indicatorUI.TitleIndicator;

public class CategoryBoardsActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final CategoryBoardsActivity target, Object source) {
        View view;
            view = finder.findById(source, R.id.title);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.title + "' for field 'mTitleView' was not found. If this view is optional add '@Optional' annotation.");
        }
            target.mTitleView = (TextView) view;
            view = finder.findById(source, R.id.pagerindicator);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.pagerindicator + "' for field 'mIndicator' was not found. If this view is optional add '@Optional' annotation.");
        }
            target.mIndicator = (TitleIndicator) view;
            // The back view gets only a listener and no field, so reset clears just the title and
            // the indicator.
            view = finder.findById(source, R.id.back);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.back + "' for method 'backClick' was not found. If this view is optional add '@Optional' annotation.");
        }
            view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View p0) {
                    target.backClick();
                }
            });
    }

    /**
     * The back view's click listener stays attached after reset.
     */
    public static void reset(CategoryBoardsActivity target) {
        target.mTitleView = null;
        target.mIndicator = null;
    }
}
