/*
 * A location search row: onFinishInflate caches the name, detail and mark views once, and bindTo
 * fills them from a WPLocation and shows the mark only for the chosen place.
 */
package com.vellefen.plus.ui.itemView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.plus.R;
import com.vellefen.plus.model.WPLocation;

/**
 * Row of the location search: the place's name and address, with a mark on the chosen one.
 */
public class LocationSearchView extends RelativeLayout {

    private TextView mName;
    private TextView mDescription;
    private ImageView mSelected;

    public LocationSearchView(Context context) {
        super(context);
    }

    public LocationSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The views are looked up only here, so bindTo works only on a view inflated from a layout
        // that has these ids.
        mName = (TextView) findViewById(R.id.location_name);
        mDescription = (TextView) findViewById(R.id.location_detail);
        mSelected = (ImageView) findViewById(R.id.location_image);
    }

    public void bindTo(WPLocation location, boolean selected) {
        mName.setText(location.getName());
        mDescription.setText(location.getDescription());
        // INVISIBLE rather than GONE keeps the mark's space in the layout whether or not the row
        // is chosen.
        mSelected.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }
}
