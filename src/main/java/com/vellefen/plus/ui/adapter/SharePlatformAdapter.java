/*
 * Shows a list of share platforms given at construction, binding each to a SharePlatformView row
 * inflated from item_share_platform.
 */
package com.vellefen.plus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.plus.R;
import com.vellefen.plus.model.SharePlatform;
import com.vellefen.plus.ui.itemView.SharePlatformView;

import java.util.List;

public class SharePlatformAdapter extends BindableAdapter<SharePlatform> {

    public SharePlatformAdapter(Context pContext, List<SharePlatform> pPlatforms) {
        super(pContext, pPlatforms);
        items = pPlatforms;
    }

    @Override
    public View newView(LayoutInflater pInflater,
                        int pPosition,
                        ViewGroup pViewGroup) {
        return pInflater.inflate(R.layout.item_share_platform,
                pViewGroup,
                false);
    }

    /**
     * The cast requires the root of item_share_platform to be a SharePlatformView, which then
     * fills itself from the platform.
     */
    @Override
    public void bindView(SharePlatform pPlatform,
                         int pPosition,
                         View pView) {
        ((SharePlatformView) pView).bindTo(pPlatform);
    }
}
