/*
 * Binds the common swipe-refresh layout and list view of a HotNotesFragment to its fields, and
 * clears them again.
 */
package com.vellefen.plus.ui.fragment.discover;

import android.view.View;

import butterknife.ButterKnife;

import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.plus.R;
import com.vellefen.plus.ui.widget.WPListView;

public class HotNotesFragment$$ViewInjector {
	/**
	 * Each id is found through the finder and cast into the target's public field. If either view
	 * is missing, IllegalStateException is thrown, so both ids must be present in the layout.
	 */
	public static void inject(ButterKnife.Finder finder, final com.vellefen.plus.ui.fragment.discover.HotNotesFragment target, Object source) {
		View view;
		view = finder.findById(source, R.id.common_swip);
		if (view == null) {
			throw new IllegalStateException("Required view with id '2131296522' for field 'mSwip' was not found. If this view is optional add '@Optional' annotation.");
		}
		target.mSwip = (SwipeRefreshLayout) view;
		view = finder.findById(source, R.id.common_list_view);
		if (view == null) {
			throw new IllegalStateException("Required view with id '2131296523' for field 'mListView' was not found. If this view is optional add '@Optional' annotation.");
		}
		target.mListView = (WPListView) view;
	}

	/**
	 * Nulls both view fields and leaves any listeners on the views as they are.
	 */
	public static void reset(com.vellefen.plus.ui.fragment.discover.HotNotesFragment target) {
		target.mSwip = null;
		target.mListView = null;
	}
}
