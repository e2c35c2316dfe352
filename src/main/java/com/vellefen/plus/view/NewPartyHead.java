/*
 * Builds a header made of a 44dp title bar followed by a two-row, three-column grid of square note
 * photos, all inside one RelativeLayout. Grid cells are chained to the child added just before
 * them, using hashCode values as view ids, so the order in which they are added forms the grid.
 * Taps on the bar and on each photo go to the listener held in mListener at the moment of the tap.
 * destory clears every child.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellefen.plus.R;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CommonUtil;

import java.util.List;

public class NewPartyHead extends RelativeLayout {
    /**
     * Three cells fill a row exactly. The first cell has 2dp margins on both sides and the other
     * two have 2dp on the right, so 8dp of margins plus three widths of (W - 8dp)/3 equals W,
     * apart from integer rounding.
     */
    private static final int WIDTH = (VellefenPlusApplication.screenWidth - CommonUtil.dpToPixels(8)) / 3;
    private OnHeadClickListener mListener;

    public NewPartyHead(Context context) {
        super(context);
    }

    public NewPartyHead(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewPartyHead(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 外面随便调用
     *
     * @param notes
     * @param labelName
     * @param fetcher
     */
    public void stuffContainer(List<Note> notes, String labelName, ImageLoader fetcher) {
        // With fewer than six notes the method returns before removeAllViews, so any header
        // already built stays in place.
        if (notes == null || notes.size() < 6)
            return;
        this.removeAllViews();
        RelativeLayout titleContainer = new RelativeLayout(getContext());
        titleContainer.setId(titleContainer.hashCode());

        TextView title = new TextView(getContext());
        title.setText(getResources().getString(R.string.hot_party));
        title.setPadding(CommonUtil.dpToPixels(5), 0, 0, 0);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setTextColor(Color.WHITE);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, CommonUtil.dpToPixels(44));
        titleParams.addRule(CENTER_VERTICAL);

        titleContainer.addView(title, titleParams);

        ImageView arrow = new ImageView(getContext());
        arrow.setId(arrow.hashCode());
        LayoutParams arrowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowParams.addRule(ALIGN_PARENT_RIGHT);
        arrowParams.addRule(CENTER_VERTICAL);
        titleContainer.addView(arrow, arrowParams);

        arrow.setImageResource(R.drawable.profile_icon_detail);

        TextView arrowLeft = new TextView(getContext());
        arrowLeft.setGravity(Gravity.CENTER_VERTICAL);

        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The text sits just left of the detail arrow, which is pinned to the right end of the
        // bar.
        leftParams.addRule(LEFT_OF, arrow.getId());
        leftParams.addRule(CENTER_VERTICAL);
        arrowLeft.setText(getResources().getString(R.string.all_hot));

        titleContainer.addView(arrowLeft, leftParams);

        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, CommonUtil.dpToPixels(44));

        addView(titleContainer, containerParams);

        titleContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onTitleClick();
            }
        });
        titleContainer.setBackgroundResource(R.drawable.list_press_selector);

        for (int i = 0; i < 6; i++) {
            ImageView image = new ImageView(getContext());
            image.setBackgroundColor(getResources().getColor(R.color.picture_background_color_default));
            image.setId(image.hashCode());
            // The note id is stored as the view tag and read back in the click listener.
            image.setTag(notes.get(i).getNote_id());
            LayoutParams params = new LayoutParams(WIDTH, WIDTH);
            // Cells 0 and 3 start a row at the left edge; cell 3 also gets a 2dp top margin as the
            // gap between the two rows.
            if (i == 0)
                params.setMargins(CommonUtil.dpToPixels(2), 0, CommonUtil.dpToPixels(2), 0);
            else if (i == 3)
                params.setMargins(CommonUtil.dpToPixels(2), CommonUtil.dpToPixels(2), CommonUtil.dpToPixels(2), 0);
            else {
                params.setMargins(0, 0, CommonUtil.dpToPixels(2), 0);
            }
            if (i == 0) {
                params.addRule(ALIGN_PARENT_LEFT);
                // For cell 0 the last child is the title bar; for cell 3 it is cell 2, which
                // places the second row below the first.
                params.addRule(BELOW, getChildAt(getChildCount() - 1).getId());
            } else if (i == 3) {
                params.addRule(ALIGN_PARENT_LEFT);
                params.addRule(BELOW, getChildAt(getChildCount() - 1).getId());
            } else {
                // Cells 1, 2, 4 and 5 sit to the right of the previous cell and share its top
                // edge.
                params.addRule(ALIGN_TOP, getChildAt(getChildCount() - 1).getId());
                params.addRule(RIGHT_OF, getChildAt(getChildCount() - 1).getId());
            }

            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onImageClick((String) v.getTag());
                }
            });

            addView(image, params);

            // The URL adapter is called with size code 1 before the loader displays the photo.
            String imageUrl = CommonUtil.imageUrlAdapter(notes.get(i).getPhoto_url(), 1);
            fetcher.displayImage(imageUrl, image);
        }
    }

    public void setHeadListener(OnHeadClickListener listener) {
        // A null listener is ignored, so once a listener is set it cannot be cleared through this
        // method.
        if (listener != null)
            this.mListener = listener;
    }

    public interface OnHeadClickListener {
        public void onImageClick(String noteId);

        public void onTitleClick();

        public void onLabelClick();
    }

    public void destory() {
        // Removes every child, including the title bar, so stuffContainer must run again before
        // the header shows anything.
        this.removeAllViews();
    }
}
