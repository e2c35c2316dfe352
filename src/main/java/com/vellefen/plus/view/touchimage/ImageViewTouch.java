/*
 * Shows the drawable through two matrices: mBaseMatrix fits and centres it in the view, and
 * mSuppMatrix holds the user's zoom and pan. apply() combines them into mDisplayMatrix. Pinches
 * and double taps go to zoomBy, and scrolls translate mSuppMatrix. Every change passes through
 * apply(), which also shifts the picture back so it leaves no gap at an edge. A new bitmap resets
 * the zoom, while a size change only refits the base.
 */
package com.vellefen.plus.view.touchimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture that fits the view and can be zoomed (pinch or double tap, up to 4 times) and moved
 * while zoomed; a single tap is a click.
 */
public class ImageViewTouch extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix mBaseMatrix = new Matrix();
    /**
     * The zoom relative to the fitted picture. Only uniform scales and translations are applied to
     * it, so its x scale is the zoom factor.
     */
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A zoomed picture goes back to the fitted size (factor 1/scale); an unzoomed one
                // doubles around the tap.
                zoomBy(getScale() > 1f ? 1f / getScale() : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy are the distance since the last scroll event, so moving by their
                // negatives makes the picture follow the finger.
                mSuppMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A new bitmap drops the old zoom and pan.
        mSuppMatrix.reset();
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The zoom is kept here; only the base fit follows the new size.
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Taps and scrolls are skipped during a pinch, so the two don't both change the matrix at
        // once.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Always consumed, so the following events of the gesture keep coming.
        return true;
    }

    private float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float x, float y) {
        // Clamps the resulting zoom to 1..4 and turns it back into a factor. At zoom 3 with factor
        // 2, the 6 is cut to 4 and the factor becomes 4/3.
        float scale = Math.max(1f, Math.min(MAX_SCALE, getScale() * factor));
        factor = scale / getScale();
        mSuppMatrix.postScale(factor, factor, x, y);
        apply();
    }

    /**
     * The picture centred and fitted into the view.
     */
    private void fit() {
        Drawable drawable = getDrawable();
        mBaseMatrix.reset();
        // Before layout (width 0), or with no positive intrinsic width, the base stays the
        // identity.
        if (drawable != null && getWidth() > 0 && drawable.getIntrinsicWidth() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    /**
     * Shows base and zoom, kept so the zoomed picture doesn't leave the view.
     */
    private void apply() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // The drawable's bounds in view coordinates, which keepIn checks against the view
            // edges.
            mDisplayMatrix.mapRect(rect);
            float dx = keepIn(rect.left, rect.right, getWidth());
            float dy = keepIn(rect.top, rect.bottom, getHeight());
            // The correction goes into mSuppMatrix as well, so it carries into the next gesture.
            mSuppMatrix.postTranslate(dx, dy);
            mDisplayMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(mDisplayMatrix);
    }

    /**
     * The move that centres a side shorter than the view, or closes a gap at either edge.
     */
    private static float keepIn(float start, float end, int size) {
        if (end - start <= size) {
            // A 300 px wide picture starting at 0 in a 500 px view moves by 100 to be centred.
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            // Wider than the view with a gap on the left: a start of 50 moves by -50.
            return -start;
        }
        // A gap on the right, e.g. an end of 400 in a 500 px view, moves by 100; otherwise there
        // is no move.
        return end < size ? size - end : 0;
    }
}
