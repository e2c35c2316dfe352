package com.vellefen.plus.ui.activity.filter.view;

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
 * Shows a picture fitted to the view, with crop frames (HighlightView) over it that can be moved
 * and resized by touch. The base matrix fits the picture; a second matrix holds the pan and zoom
 * on top of it.
 */
public class CropImageView extends ImageView {

    public ArrayList<HighlightView> mHighlightViews = new ArrayList<HighlightView>();

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private Bitmap mBitmap;
    private HighlightView mMotionHighlightView;
    private int mMotionEdge;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Shows the picture fitted to the view; resetSupp also drops the pan and zoom.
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
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        mBaseMatrix.postScale(scale, scale);
        mBaseMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2,
                (getHeight() - mBitmap.getHeight() * scale) / 2);
    }

    /**
     * Sets the view's matrix from both and moves the crop frames with it.
     */
    private void applyMatrix() {
        Matrix matrix = new Matrix(mBaseMatrix);
        matrix.postConcat(mSuppMatrix);
        setImageMatrix(matrix);
        for (HighlightView hv : mHighlightViews) {
            hv.mMatrix.set(matrix);
            hv.invalidate();
        }
        invalidate();
    }

    /**
     * The zoom on top of the fitted picture, 1 when not zoomed.
     */
    public float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Pans so the picture is centred along an axis where it is smaller than the view, and has no
     * gap at the sides where it is larger.
     */
    public void center(boolean horizontal, boolean vertical) {
        if (mBitmap == null) {
            return;
        }
        Matrix matrix = new Matrix(mBaseMatrix);
        matrix.postConcat(mSuppMatrix);
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        matrix.mapRect(rect);
        float dx = horizontal ? shift(rect.left, rect.right, getWidth()) : 0;
        float dy = vertical ? shift(rect.top, rect.bottom, getHeight()) : 0;
        mSuppMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    private static float shift(float start, float end, int size) {
        if (end - start < size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    public void add(HighlightView hv) {
        mHighlightViews.add(hv);
        invalidate();
    }

    /**
     * Pans so the crop frame lies inside the view.
     */
    public void centerBasedOnHighlightView(HighlightView hv) {
        Rect drawRect = hv.mDrawRect;
        float dx = drawRect.left < 0 ? -drawRect.left : drawRect.right > getWidth() ? getWidth() - drawRect.right : 0;
        float dy = drawRect.top < 0 ? -drawRect.top : drawRect.bottom > getHeight() ? getHeight() - drawRect.bottom : 0;
        if (dx != 0 || dy != 0) {
            mSuppMatrix.postTranslate(dx, dy);
            applyMatrix();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && mBitmap != null) {
            fitBase();
            applyMatrix();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (HighlightView hv : mHighlightViews) {
            hv.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                for (HighlightView hv : mHighlightViews) {
                    int edge = hv.getHit(event.getX(), event.getY());
                    if (edge != HighlightView.GROW_NONE) {
                        mMotionHighlightView = hv;
                        mMotionEdge = edge;
                        mLastX = event.getX();
                        mLastY = event.getY();
                        hv.setMode(edge == HighlightView.MOVE ? HighlightView.ModifyMode.Move : HighlightView.ModifyMode.Grow);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMotionHighlightView != null) {
                    mMotionHighlightView.handleMotion(mMotionEdge, event.getX() - mLastX, event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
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
        return true;
    }
}
