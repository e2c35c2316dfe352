/*
 * Shows the hot boards of one category and declares the callback through which both category board
 * fragments get their id. On attach, the host activity is cast to CategoryGetListener, and then a
 * CategoryHotBoardsProvider is built for the id it returns. Becoming visible, the footer makes the
 * provider load more.
 */
package com.vellefen.plus.ui.fragment.category;

import android.app.Activity;

import com.vellefen.plus.dataProvider.BoardsProvider;
import com.vellefen.plus.dataProvider.CategoryHotBoardsProvider;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.fragment.BoardFragment;

public class CategoryHotBoardFragment extends BoardFragment {

    public CategoryGetListener getListener;

    public String categoryId;



    @Override
    public BoardsProvider getProvider() {
        // With no listener set, the previous categoryId (null by default) goes to the provider.
        if (getListener != null) {
            categoryId = getListener.getCategoryId();
        }
        return new CategoryHotBoardsProvider( this,categoryId);
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            getListener = (CategoryGetListener) activity;
        } catch (ClassCastException e) {
            // A host activity that does not implement CategoryGetListener makes attach fail here.
            throw new ClassCastException(
                    activity.toString()
                            + " must implement OnFragmentInteractionListener");
        }
        super.onAttach(activity);
        // This runs after the listener is assigned, so the id read in getProvider comes from the
        // current activity.
        mProvider = getProvider();
    }

    @Override
    public WPNoticeFootView getEmptyContentFooter() {
        return null;
    }

    @Override
    public void footViewVisible() {
        if (mProvider != null) {
            mProvider.loadMore();
        }
    }

    /**
     * The host activity implements this, and each category board fragment reads the id from it
     * when it builds its provider.
     */
    public interface CategoryGetListener{
        String getCategoryId();
    }
}
