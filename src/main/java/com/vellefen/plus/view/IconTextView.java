/*
 * A TextView that first paints a fixed label, a badge bitmap and a badge count at fixed pixel
 * positions, and then runs the normal TextView drawing. setMessageIcon turns a count into the
 * badge text, and setText keeps its string in its own field without passing it to TextView. Both
 * then request a redraw.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.vellefen.plus.R;

public class IconTextView extends TextView {

    String text;
    String messageCount;

    public IconTextView(Context context) {
        super(context);

    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // A new Paint is made and the bitmap decoded on every draw. Sizes and coordinates are raw
        // pixels, and y 10 is the text baseline.
        Paint textPaint = new Paint();
        textPaint.setTextSize(14);
        textPaint.setAntiAlias(true);
        canvas.drawText("好友", 10, 10, textPaint);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.navbar_icon_message_new_bg);
        canvas.drawBitmap(bitmap, 30, 10, textPaint);
        canvas.drawText(messageCount, 31, 10, textPaint);
        // The TextView's own content is drawn last, on top of the label and badge.
        super.onDraw(canvas);
    }

    /**
     * A count from 1 to 9 shows that digit and 10 or more shows "...". For example, 3 gives "3"
     * and 12 gives "...". A count of 0 or less leaves the previous badge text unchanged.
     */
    public void setMessageIcon(int count) {
        if (count > 0) {
            if (count < 10) {
                this.messageCount = String.valueOf(count);
            } else {
                this.messageCount = "...";
            }
        }
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

}
