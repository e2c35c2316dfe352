package com.vellefen.plus.ui.fragment;

import com.vellefen.plus.BaseFragment;

/**
 * The base of NearByFragment, an older fragment that could hold activities of its own; it hosts
 * none, so it adds nothing to BaseFragment.
 */
public abstract class LocalActivityManagerFragment extends BaseFragment {
}
