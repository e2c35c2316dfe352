/*
 * Shows the boards of one category, with the category id supplied by the host activity. On attach,
 * the activity is taken as the CategoryGetListener, and a CategoryBoardsProvider is then built for
 * this fragment and that id. Paging follows the footer: when the footer shows, the provider loads
 * the next page. No empty-content footer is used.
 */
package com.vellefen.plus.ui.fragment.category;

import android.app.Activity;

import com.vellefen.plus.dataProvider.BoardsProvider;
import com.vellefen.plus.dataProvider.CategoryBoardsProvider;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.fragment.BoardFragment;

public class CategoryBoardFragment extends BoardFragment {

    public CategoryHotBoardFragment.CategoryGetListener getListener;
    public String categoryId;

    @Override
    public BoardsProvider getProvider() {
        // With no listener set, the last stored categoryId is passed on, which is null if it was
        // never set.
        if (getListener != null) {
            categoryId = getListener.getCategoryId();
        }
        return new CategoryBoardsProvider( this,categoryId);
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            getListener = (CategoryHotBoardFragment.CategoryGetListener) activity;
        } catch (ClassCastException e) {
            // A host that does not implement CategoryGetListener fails here, before super.onAttach
            // runs.
            throw new ClassCastException(
                    activity.toString()
                            + " must implement OnFragmentInteractionListener");
        }
        super.onAttach(activity);
        // The provider is built after the cast, so getProvider can already read the category id
        // from the listener.
        mProvider = getProvider();
    }

    @Override
    public WPNoticeFootView getEmptyContentFooter() {
        return null;
    }

    @Override
    public void footViewVisible() {
        // mProvider is null only before onAttach has run.
        if (mProvider != null) {
            mProvider.loadMore();
        }
    }

}
