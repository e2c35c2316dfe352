/*
 * Binds the tab indicator and the refresh image of a DiscoveryFragment and attaches two click
 * handlers. The refresh image calls refresh(), and the search view calls openSearch().
 */
package com.vellefen.plus.ui.fragment.discover;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;
import com.vellefen.plus.ui.indicatorUI.TitleIndicator;

public class DiscoveryFragment$$ViewInjector {
	/**
	 * A missing id at any of the three lookups throws IllegalStateException. The search view is
	 * only given a listener and is not stored in a field.
	 */
	public static void inject(ButterKnife.Finder finder, final com.vellefen.plus.ui.fragment.discover.DiscoveryFragment target, Object source) {
		View view;
		view = finder.findById(source, R.id.pagerindicator);
		if (view == null) {
			throw new IllegalStateException("Required view with id '2131296344' for field 'mIndicator' was not found. If this view is optional add '@Optional' annotation.");
		}
		target.mIndicator = (TitleIndicator) view;
		view = finder.findById(source, R.id.refresh);
		if (view == null) {
			throw new IllegalStateException("Required view with id '2131296582' for field 'mRefresh' and method 'refresh' was not found. If this view is optional add '@Optional' annotation.");
		}
		target.mRefresh = (ImageView) view;
		// The listener captures the final target, so a click calls straight into the fragment.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				target.refresh();
			}
		});
		view = finder.findById(source, R.id.discovery_search);
		if (view == null) {
			throw new IllegalStateException("Required view with id '2131296581' for method 'openSearch' was not found. If this view is optional add '@Optional' annotation.");
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				target.openSearch();
			}
		});
	}

	/**
	 * Only the two stored fields are nulled. The click listeners stay on their views.
	 */
	public static void reset(com.vellefen.plus.ui.fragment.discover.DiscoveryFragment target) {
		target.mIndicator = null;
		target.mRefresh = null;
	}
}
