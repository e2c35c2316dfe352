package com.vellefen.plus.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ListAdapter;

import com.vellefen.core.utils.LogUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;

/**
 * a customized horizontal listView
 */
public class HorizontalListView extends HorizontalScrollView {

    /* The child grid view */
    private GridView mGridView;
    private boolean enableAutoFit;
    private int mScreenWidth;
    private int horizontalSpace = 0;
    private int verticalSpace = 0;
    /**
     * Number of items sized to fill the screen width when auto fit is on.
     */
    private int mMaxVisibleSize = 3;

    /*
     * **************** Constructor ********************
     */
    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view; the layout must contain horizontal_scroll_gridview.
        layoutInflater.inflate(R.layout.view_horizontal_listview, this);
        mGridView = (GridView) findViewById(R.id.horizontal_scroll_gridview);
        LogUtil.d("" + mGridView);
    }

    /*
     * **************** setter ********************
     */
    public void setHorizontalSpace(int horizontalSpace) {
        this.horizontalSpace = horizontalSpace;
    }

    public void setVerticalSpace(int verticalSpace) {
        this.verticalSpace = verticalSpace;
    }

    /*
     * **************** Functions ********************
     */

    /**
     * set horizontal listView adapter
     *
     * @param adapter     the data provider
     * @param columnWidth used when autofit is not enabled
     */
    public void setAdapter(ListAdapter adapter, int columnWidth) {
        if (adapter == null)
            throw new IllegalArgumentException(WApplication.getContext()
                    .getString(R.string.no_empty_params));

        // One column per item, so the grid stays a single row and the scroll view pans across it.
        final int numColumn = adapter.getCount();

        if (enableAutoFit) {
            // Example: screen 1080 px, spacing 10, max 3. With 2 items each column is (1080-10)/2
            // = 535; with 5 items each is (1080-20)/3 = 353. An empty adapter takes the second
            // branch.
            if (numColumn > 0 && numColumn <= mMaxVisibleSize) {
                columnWidth = ((mScreenWidth - (numColumn - 1) * horizontalSpace) / numColumn);
            } else {
                columnWidth =
                        ((mScreenWidth - (mMaxVisibleSize - 1) * horizontalSpace) / mMaxVisibleSize);
            }
        }

        mGridView.setNumColumns(numColumn);
        mGridView.setColumnWidth(columnWidth);
        mGridView.setHorizontalSpacing(horizontalSpace);
        mGridView.setVerticalSpacing(verticalSpace);
        // Grid width is columns plus gaps, e.g. 5*353 + 4*10 = 1805 px, which is wider than the
        // screen, so the row scrolls.
        mGridView.getLayoutParams().width =
                numColumn * columnWidth + (numColumn - 1) * horizontalSpace;
        mGridView.setAdapter(adapter);
    }

    public void setAdapter(ListAdapter adapter) {
        // Turns auto fit on with the full screen width. Once on, it stays on, and columnWidth
        // passed to the two-argument setAdapter is ignored from then on.
        if (!enableAutoFit) {
            enableAutoFit(mMaxVisibleSize, WApplication.requestScreenWidth());
        }
        setAdapter(adapter, -1);
    }

    /**
     * enable auto fit if set,ignore the width param in {@link #setAdapter(android.widget.ListAdapter,
     * int)}
     *
     * @param maxVisibleSize the max visible item count
     * @param screenWidth    the screen width (in pix)
     */
    public void enableAutoFit(int maxVisibleSize, int screenWidth) {
        // No method turns auto fit off again.
        enableAutoFit = true;
        mMaxVisibleSize = maxVisibleSize;
        mScreenWidth = screenWidth;
    }

    /**
     * set grid view child click listener
     *
     * @param listener the listener to invoke when a child is clicked
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mGridView.setOnItemClickListener(listener);
    }
}
