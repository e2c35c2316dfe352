/*
 * A TextView whose touch handling tells taps on ClickableSpan links apart from taps elsewhere.
 * onTouchEvent asks handleMotionEvent whether a down or up event lands on a link; if it does, the
 * movement method handles the event. Otherwise the view declines the event when the linkAndClick
 * attribute is set, or falls back to normal TextView handling. Two helpers set the text and return
 * its measured width.
 */
package com.vellefen.plus.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.vellefen.core.utils.StringUtil;
import com.vellefen.plus.R;

/**
 * TextView with support for handling clicks on the links and vice-versa.
 */

public class ClickableTextView extends TextView {

    /**
     * Read from the view's styled attributes; when true, touches outside links return false so the
     * event can reach a parent's click handling. The one-argument constructor skips init, which
     * leaves this false.
     */
    private boolean mLinkAndClick;

    public ClickableTextView(Context context) {
        super(context);
    }

    public ClickableTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    public ClickableTextView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context, attributeSet);
    }

    private void init(Context context, AttributeSet attributeSet) {
        TypedArray a = context.obtainStyledAttributes(attributeSet,
                R.styleable.ClickableTextView);
        // Index 0 is the first attribute declared in the ClickableTextView styleable.
        mLinkAndClick = a.getBoolean(0, false);
        a.recycle();
    }

    @SuppressWarnings("unused")
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        MovementMethod movementMethod = getMovementMethod();
        CharSequence text = getText();
        if ((movementMethod != null) && (text instanceof Spannable) &&
                handleMotionEvent(event)) {
            return movementMethod.onTouchEvent(this, (Spannable) text, event);
        } else if (mLinkAndClick) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Converts the touch point to text layout coordinates by removing the total padding and adding
     * the scroll offset, then finds the character offset under it. Returns true only for a down or
     * up event whose offset carries at least one ClickableSpan; moves and cancels always return
     * false.
     */
    public boolean handleMotionEvent(MotionEvent event) {
        int action = event.getAction();
        boolean rtn = false;

        if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_DOWN)) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= getTotalPaddingLeft();
            y -= getTotalPaddingTop();

            x += getScrollX();
            y += getScrollY();

            Layout layout = getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // A touch to the right of the line's text does not hit a link.
            if ((x <= layout.getLineWidth(line)) && (this.getText() instanceof Spannable)) {
                Spannable spannable = (Spannable) this.getText();

                ClickableSpan[] spans = spannable.getSpans(off, off,
                        ClickableSpan.class);

                if (spans.length != 0) {
                    rtn = true;
                }
            }
        }
        return rtn;
    }

    /**
     * Sets the text as a side effect and returns its width from the paint, ignoring spans; a null
     * or empty string returns 0 and leaves the current text unchanged.
     */
    public int getCustomTextWidth(String customText) {
        int viewWidth = 0;
        if (!StringUtil.isEmpty(customText)) {
            setText(customText);
            TextPaint textPaint = this.getPaint();
            viewWidth = (int) textPaint.measureText(customText);
        } else {
            viewWidth = 0;
        }
        return viewWidth;
    }

    /**
     * Unlike getCustomTextWidth, this always sets the text, even null, and measures with
     * Layout.getDesiredWidth, which accounts for styled spans; null or empty text gives 0.
     */
    public int setCustomText(CharSequence customText) {

        int viewWidth = 0;

        final TextPaint textPaint = this.getPaint();
        viewWidth = (customText == null) ? 0 : (int) (Layout.getDesiredWidth(
                customText, textPaint));

        if (customText == null || customText.length() <= 0) {
            viewWidth = 0;
        }
        setText(customText);

        return viewWidth;
    }
}
