/*
 * Shows a bitmap fitted and centred in the view, with a pan matrix applied after the fit, and
 * copies the combined matrix into every crop frame so the frames follow the picture. A touch-down
 * picks the first frame whose hit test claims the point. Later moves pass that frame the finger's
 * delta since the previous event. Panning happens only in center and centerBasedOnHighlightView,
 * which add view-pixel translations and then reapply the matrix.
 */
package com.vellefen.plus.cut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The picture of CutImageActivity fitted to the view, with its crop frames (HighlightView) over
 * it, moved and resized by touch. The base matrix fits the picture; a second one holds the pan.
 */
public class CropImageView extends ImageView {

    /**
     * Frames in drawing and hit-test order; each needs its setup run first, since applyMatrix
     * writes into its matrix in place.
     */
    public ArrayList<HighlightView> mHighlightViews = new ArrayList<HighlightView>();

    private final Matrix mBaseMatrix = new Matrix();
    /**
     * Composed after the base, so its translations are in view pixels; here it is only reset or
     * translated.
     */
    private final Matrix mSuppMatrix = new Matrix();
    private Bitmap mBitmap;
    private HighlightView mMotionHighlightView;
    /**
     * The getHit result for the current drag, read only while mMotionHighlightView is set.
     */
    private int mMotionEdge;
    /**
     * Position of the previous touch event, so each move delta covers one event.
     */
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Shows the picture fitted to the view; resetSupp also drops the pan.
     */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        mBitmap = bitmap;
        setImageBitmap(bitmap);
        fitBase();
        if (resetSupp) {
            mSuppMatrix.reset();
        }
        applyMatrix();
    }

    private void fitBase() {
        mBaseMatrix.reset();
        // An unlaid-out view has zero size, so the base stays identity until onLayout refits it.
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Uniform fit: an 800x600 bitmap in a 1080x1920 view gets min(1.35, 3.2) = 1.35, giving a
        // 1080x810 picture shifted down by 555 to centre it.
        float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        mBaseMatrix.postScale(scale, scale);
        mBaseMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2, (getHeight() - mBitmap.getHeight() * scale) / 2);
    }

    private Matrix displayMatrix() {
        Matrix matrix = new Matrix(mBaseMatrix);
        // postConcat applies the pan after the fit, in view space.
        matrix.postConcat(mSuppMatrix);
        return matrix;
    }

    /**
     * Sets the view's matrix and moves the crop frames with it.
     */
    private void applyMatrix() {
        Matrix matrix = displayMatrix();
        setImageMatrix(matrix);
        for (HighlightView hv : mHighlightViews) {
            hv.mMatrix.set(matrix);
            hv.invalidate();
        }
        invalidate();
    }

    /**
     * The zoom over the fitted picture, 1 when not zoomed.
     */
    public float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Pans so the picture is centred along an axis where it is smaller than the view and leaves
     * no gap where it is larger.
     */
    public void center(boolean horizontal, boolean vertical) {
        if (mBitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        displayMatrix().mapRect(rect);
        float dx = horizontal ? shift(rect.left, rect.right, getWidth()) : 0;
        float dy = vertical ? shift(rect.top, rect.bottom, getHeight()) : 0;
        mSuppMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    /**
     * Translation for one axis. A span smaller than size is centred: 100..500 in 1080 gives 240.
     * Otherwise a gap on the low side is closed first: start 20 gives -20. Start -200 with end
     * 1000 gives 80, and 0 when both ends lie outside.
     */
    private static float shift(float start, float end, int size) {
        if (end - start < size) {
            return (size - (end - start)) / 2 - start;
        }
        return start > 0 ? -start : end < size ? size - end : 0;
    }

    public void add(HighlightView hv) {
        // The new frame's matrix is not refreshed here; it keeps its setup matrix until the next
        // applyMatrix.
        mHighlightViews.add(hv);
        invalidate();
    }

    /**
     * Pans so the crop frame lies inside the view.
     */
    public void centerBasedOnHighlightView(HighlightView hv) {
        Rect r = hv.mDrawRect;
        // Uses the frame's view rect; a left or top overflow wins, so a frame larger than the view
        // aligns to the left or top. Left -30 gives dx 30.
        float dx = r.left < 0 ? -r.left : r.right > getWidth() ? getWidth() - r.right : 0;
        float dy = r.top < 0 ? -r.top : r.bottom > getHeight() ? getHeight() - r.bottom : 0;
        if (dx != 0 || dy != 0) {
            mSuppMatrix.postTranslate(dx, dy);
            applyMatrix();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Refits the base to the new size but keeps the pan.
        if (changed && mBitmap != null) {
            fitBase();
            applyMatrix();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Painted after the picture so the frames lie on top.
        for (HighlightView hv : mHighlightViews) {
            hv.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch outside every frame selects none, so later moves are ignored.
                for (HighlightView hv : mHighlightViews) {
                    int edge = hv.getHit(event.getX(), event.getY());
                    if (edge != HighlightView.GROW_NONE) {
                        mMotionHighlightView = hv;
                        mMotionEdge = edge;
                        hv.setMode(edge == HighlightView.MOVE ? HighlightView.ModifyMode.Move : HighlightView.ModifyMode.Grow);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMotionHighlightView != null) {
                    // For the first move the previous event is the down point.
                    mMotionHighlightView.handleMotion(mMotionEdge, event.getX() - mLastX, event.getY() - mLastY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mMotionHighlightView != null) {
                    mMotionHighlightView.setMode(HighlightView.ModifyMode.None);
                    mMotionHighlightView = null;
                }
                break;
        }
        // Recorded after the switch so the move above used the prior position.
        mLastX = event.getX();
        mLastY = event.getY();
        // Consumes every event, so the view keeps getting the rest of the gesture.
        return true;
    }
}
