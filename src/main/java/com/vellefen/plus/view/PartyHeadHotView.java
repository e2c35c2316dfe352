/*
 * Shows a single horizontally scrolling row of square note photos inside a LinearLayout that init
 * adds once, as the scroll view's only child. stuffContainer replaces the contents of that row and
 * keeps its own copy of the notes, which the scroll handler compares positions against. A tap on a
 * photo passes its note id to the callback given to stuffContainer.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class PartyHeadHotView extends HorizontalScrollView {
    /**
     * Item index last computed in onScrollChanged; it stays -1 until the first scroll.
     */
    private int loadPosition = -1;
    private List<Note> mNotes = new ArrayList<Note>();
    private Context mContext;

    private LinearLayout mRootContainer;
    private LinearLayout mTopContainer;
    private LinearLayout mBottomContainer;
    private LinearLayout.LayoutParams mContainerParams;
    private LinearLayout.LayoutParams mRootContainerParams;
    private LinearLayout.LayoutParams mItemParams;
    private int itemWidth;
    private int itemHeight;

    public PartyHeadHotView(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    public PartyHeadHotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
    }

    public PartyHeadHotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The pitch of one item is its width plus 2dp of margin on each side. itemWidth is 0 until
        // stuffContainer runs, so before that the pitch is just 4dp.
        int width = itemWidth + CommonUtil.dpToPixels(4);
        // Gives the index of the item two pitches past the left edge; for example, with a 500px
        // pitch, scrollX 0 gives 2 and scrollX 600 gives 3.
        int loadOffset = (getScrollX() + width * 2);
        if (loadOffset >= width && (loadOffset / width) != loadPosition) {
            loadPosition = loadOffset / width;
            //第3界面就开始+1了。。
            if (loadPosition < mNotes.size()) {
            }
        }
    }

    private void init(Context mContext) {
        // Adds 2dp margins at top and bottom. The container wraps its content, so its width grows
        // with the number of items, and that extra width is what the view scrolls through.
        mContainerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mContainerParams.setMargins(0, CommonUtil.dpToPixels(2), 0, CommonUtil.dpToPixels(2));
        mTopContainer = new LinearLayout(mContext);
        mTopContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTopContainer.setLayoutParams(mContainerParams);
        addView(mTopContainer);
    }

    public void stuffContainer(final List<Note> notes, ImageLoader fetcher, final ClickCallBack callBack) {
        // Null or empty input returns before clearing, so the previous photos stay.
        if (notes == null || notes.size() <= 0)
            return;
        mTopContainer.removeAllViews();
        // Copying into mNotes keeps this list separate from later changes to the caller's list.
        mNotes.clear();
        mNotes.addAll(notes);
        // Items are square and sized so that two of them, with their 4dp of horizontal margins
        // each, take the screen width minus 16dp.
        itemHeight = itemWidth = (VellefenPlusApplication.screenWidth - CommonUtil.dpToPixels(24)) / 2;

        // A single params object is shared by every item in the row.
        mItemParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        mItemParams.setMargins(CommonUtil.dpToPixels(2), CommonUtil.dpToPixels(2),
                CommonUtil.dpToPixels(2), CommonUtil.dpToPixels(2));
        int index = 0;
        for (final Note note : mNotes) {
            ImageView image = new ImageView(mContext);
            mTopContainer.addView(image, mItemParams);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // callBack is called with no null check, so it must be non-null whenever a
                    // photo is tapped.
                    callBack.onClick(note.getNote_id());
                }
            });
            // Only the first four photos are requested from the loader; later items stay as empty
            // image views.
            if (index < 4) {
                fetcher.displayImage(CommonUtil.imageUrlAdapter(note.getPhoto_url(), 2), image);
            }
            index++;
        }
        this.requestLayout();
        this.invalidate();
    }

    public interface ClickCallBack {
        public void onClick(String note_id);
    }

}
