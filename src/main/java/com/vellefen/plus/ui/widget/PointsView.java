/*
 * A row of page-indicator dots. stuffContainer creates one ImageView per page, tags each with its
 * index and shows the first as selected. setCurrentPoint finds the old and new dots by tag and
 * swaps their images. Custom images from setSelectedRes are used only when both ids are nonzero,
 * so setSelectedRes must come before stuffContainer to affect the first images. Otherwise built-in
 * drawables are used, with the "off" image marking the selected dot.
 */
package com.vellefen.plus.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vellefen.plus.R;
import com.vellefen.plus.Utils;

public class PointsView extends LinearLayout {
    private static final int SELECTED_COLOR   = 0xFFFFFFFF;
    private static final int UNSELECTED_COLOR = 0xFF424242;
    /**
     * Every constructor overwrites this with 8 dp converted to pixels.
     */
    private int margin = 6;
    /**
     * One LayoutParams instance with a right margin is shared by every dot.
     */
    private LayoutParams mPointParams;

    private int pageNum   = 0;
    private int position  = 0;
    private int selectedRes = 0;
    private int unselecredRes = 0;

    public PointsView(Context context) {
        super(context);
        // Only this constructor centers the dots. The XML constructors leave gravity to the layout
        // attributes.
        setGravity(Gravity.CENTER);
        margin = Utils.dpToPix(8);
        mPointParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPointParams.setMargins(0, 0, margin, 0);
    }

    public PointsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        margin = Utils.dpToPix(8);
        mPointParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPointParams.setMargins(0, 0, margin, 0);
    }

    public PointsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        margin = Utils.dpToPix(8);
        mPointParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPointParams.setMargins(0, 0, margin, 0);
    }


    public void setSelectedRes(int selected, int unselected) {
        selectedRes = selected;
        unselecredRes = unselected;
    }

    public void stuffContainer(int pageNum) {
        removeAllViews();
        this.pageNum = pageNum;
        for (int i = 0; i < this.pageNum; i++) {
            ImageView point = new ImageView(getContext());
            point.setTag(i);
            // A resource id of 0 means "not set". If either id is 0, both fall back to the
            // built-in pair.
            if (selectedRes == 0 || unselecredRes == 0) {
                if (i == 0) {
                    point.setImageResource(R.drawable.wp_intro_page_off);
                } else {
                    point.setImageResource(R.drawable.wp_intro_page_on);
                }
            } else {
                if (i == 0) {
                    point.setImageResource(selectedRes);
                } else {
                    point.setImageResource(unselecredRes);
                }
            }
            point.setTag(i);

            addView(point, mPointParams);
        }
        // Rebuilding removes all previous points, and position returns to the first point.
        position = 0;
        requestLayout();
        invalidate();
    }

    public void setCurrentPoint(int pos) {
        // Asking for the already-selected index does nothing.
        if (pos > pageNum || pos == position) {
            return;
        } else {
            // Tags were stored as boxed Integers. findViewWithTag compares with equals, so the
            // autoboxed int finds the dot. A missing dot is skipped by the null checks.
            ImageView previousPoint = (ImageView) findViewWithTag(position);
            if (previousPoint != null) {
                if (selectedRes == 0 || unselecredRes == 0) {
                    previousPoint.setImageResource(R.drawable.wp_intro_page_on);

                } else {
                    previousPoint.setImageResource(unselecredRes);
                }
            }
            ImageView currentPoint = (ImageView) findViewWithTag(pos);
            if (currentPoint != null) {
                if (selectedRes == 0 || unselecredRes == 0) {
                    currentPoint.setImageResource(R.drawable.wp_intro_page_off);
                } else {
                    currentPoint.setImageResource(selectedRes);
                }
            }

            position = pos;
        }
    }

    /**
     * Creates a 20 by 20 pixel ARGB bitmap, clears it to transparent and fills a rounded rectangle
     * with corner radius pixels, in white if selected and dark gray otherwise. With pixels set to
     * 10 on the 20-pixel square, the shape is a circle. It then draws the bitmap onto itself with
     * SRC_IN, which keeps color only where pixels are already opaque.
     */
    private Bitmap toRoundCorner(boolean isSelected, int pixels) {
        Bitmap output = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, 20, 20);
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        if (isSelected) {
            paint.setColor(SELECTED_COLOR);
        } else {
            paint.setColor(UNSELECTED_COLOR);
        }
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(output, rect, rect, paint);

        return output;
    }
}
