package com.vellefen.lightroom.service;

import android.content.Context;

import com.vellefen.lightroom.core.WLFilter;

/**
 * A preset filter, built by WLPresetFilterStore from one folder of the filter data.
 */
public class WLPresetFilter extends WLFilter {

    public WLPresetFilter(Context context) {
        super(context);
    }
}
