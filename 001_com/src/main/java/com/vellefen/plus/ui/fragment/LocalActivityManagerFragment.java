package com.vellefen.plus.ui.fragment;

import android.app.LocalActivityManager;
import android.os.Bundle;

import com.vellefen.plus.BaseFragment;

/**
 * A fragment that can hold activities of its own (as a tab host does): their LocalActivityManager
 * follows the fragment's life.
 */
@SuppressWarnings("deprecation")
public abstract class LocalActivityManagerFragment extends BaseFragment {

    private static final String KEY_STATE_BUNDLE = "localActivityManagerState";

    private LocalActivityManager mLocalActivityManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocalActivityManager = new LocalActivityManager(getActivity(), true);
        mLocalActivityManager.dispatchCreate(savedInstanceState == null ? null : savedInstanceState.getBundle(KEY_STATE_BUNDLE));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(KEY_STATE_BUNDLE, mLocalActivityManager.saveInstanceState());
    }

    @Override
    public void onResume() {
        super.onResume();
        mLocalActivityManager.dispatchResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mLocalActivityManager.dispatchPause(getActivity().isFinishing());
    }

    @Override
    public void onStop() {
        super.onStop();
        mLocalActivityManager.dispatchStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocalActivityManager.dispatchDestroy(getActivity().isFinishing());
    }
}
