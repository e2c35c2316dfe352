/*
 * Keeps a crop rectangle over an image in image coordinates, maps it through a matrix into screen
 * coordinates for drawing, and changes it in response to drags. setup must run before any other
 * method, because it sets the matrix, the image and crop rectangles, the paints and the corner
 * drawable that the other methods dereference. getHit classifies a touch point against the screen
 * rectangle. handleMotion scales screen deltas into image space and passes them to moveBy or
 * growBy, and each of these recomputes mDrawRect and invalidates the view. setCropMode replaces
 * the rectangle with a centred one of a fixed aspect ratio, and draw dims everything outside
 * mDrawRect.
 */
package com.vellefen.plus.ui.activity.filter.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.vellefen.plus.R;
import com.vellefen.plus.Utils;

public class HighlightView {
    // 裁剪模式 0:自由裁剪模式 1:正方形 2:4:3 3:3:4 4:16:9
    @SuppressWarnings("unused")
    private static final String TAG = "HighlightView";
    /**
     * Crop modes for setCropMode; the ratio each mode sets is height over width, e.g.
     * CROP_MODE_FOUR_THREE uses 3/4 and CROP_MODE_THREE_FOUR about 4/3.
     */
    public static final int CROP_MODE_FREEDOM = 0;
    public static final int CROP_MODE_ONE = 1;
    public static final int CROP_MODE_FOUR_THREE = 2;
    public static final int CROP_MODE_THREE_FOUR = 3;
    public static final int CROP_MODE_HD = 4;
    /**
     * setup also resets this to CROP_MODE_ONE, so a later setCropMode(CROP_MODE_ONE) does nothing.
     */
    private int mCropMode = CROP_MODE_ONE;

    /**
     * When true, draw returns without painting anything.
     */
    boolean mHidden;

    View mView; // The View displaying the image.

    /**
     * Copy of the image-to-screen transform made in setup; computeLayout maps mCropRect through it
     * to get mDrawRect.
     */
    Matrix mMatrix;

    private int mBitmapWidth, mBitmapHeight;
    private RectF mImageRect; // image rectangle in image space
    RectF mCropRect; // crop rectangle in image space
    Rect mDrawRect; // crop rectangle in screen space

    // True if ther is a focus on this highlight view
    boolean mIsFocused;

    // Paints for the area outside the crop rectangle and for its outline.
    private final Paint mFocusPaint = new Paint();
    private final Paint mNoFocusPaint = new Paint();
    private final Paint mOutlinePaint = new Paint();

    enum ModifyMode {None, Move, Grow}

    /**
     * setMode stores a new value and redraws only when the value changes.
     */
    private ModifyMode mMode = ModifyMode.None;

    // Various edges of the crop rectangle
    public static final int GROW_NONE = (1 << 0);
    /**
     * Single-bit flags, but getHit returns exactly one of them and never a combination, because
     * each later test overwrites retval instead of OR-ing it.
     */
    public static final int GROW_LEFT_EDGE = (1 << 1);
    public static final int GROW_RIGHT_EDGE = (1 << 2);
    public static final int GROW_TOP_EDGE = (1 << 3);
    public static final int GROW_BOTTOM_EDGE = (1 << 4);
    public static final int MOVE = (1 << 5);

    /**
     * Handle drawn at the crop's bottom-right corner; loaded by init during setup.
     */
    private Drawable mResizeCorner;
    /**
     * Crop height divided by width; growBy uses it to keep this ratio while the right or bottom
     * edge is dragged.
     */
    private float mAspectRatio;

    /**
     * Only stores the view; the matrix, the rectangles and the drawable stay null until setup
     * runs.
     */
    public HighlightView(View view) {
        mView = view;
    }

    /**
     * Switches the crop mode and centres a crop rectangle of the matching aspect ratio;
     * CROP_MODE_FREEDOM leaves the current rectangle unchanged.
     */
    public void setCropMode(int grop_mode) {
        // Passing the current mode again does nothing, so the rectangle is not re-centred.
        if (mCropMode != grop_mode) {
            this.mCropMode = grop_mode;
            RectF r = null;
            switch (mCropMode) {
                // Any unknown value falls through to free mode: r stays null, and the new mode is
                // recorded while the rectangle and mAspectRatio keep their old values.
                default:
                case CROP_MODE_FREEDOM:
                    break;
                case CROP_MODE_ONE:
                    mAspectRatio = 1;
                    int cropHeight, cropWidth;
                    // The square's side is the shorter image side; for a 400x300 image, side =
                    // 300, x = 50, y = 0.
                    if (mImageRect.width() >= mImageRect.height()) {
                        cropHeight = (int) mImageRect.height();
                        cropWidth = cropHeight;
                    } else {
                        cropWidth = (int) mImageRect.width();
                        cropHeight = cropWidth;
                    }
                    int x = ((int) mImageRect.width() - cropWidth) / 2;
                    int y = ((int) mImageRect.height() - cropWidth) / 2;
                    r = new RectF(x, y, x + cropWidth, y + cropHeight);
                    break;
                case CROP_MODE_FOUR_THREE:
                    float cropHeightf, cropWidthf;
                    mAspectRatio = 3 / 4f;
                    // Compares ratios without division: width*3 >= height*4 means the image is at
                    // least 4:3 wide, so height bounds the crop. For an 800x400 image: crop
                    // 400x300 at x=200, y=50.
                    if (mImageRect.width() * 3 >= mImageRect.height() * 4) {
                        cropWidthf = mImageRect.height();
                        cropHeightf = mImageRect.height() * 3 / 4;
                    } else {
                        cropWidthf = mImageRect.width();
                        cropHeightf = mImageRect.width() * 3 / 4;
                    }
                    float xf = (mImageRect.width() - cropWidthf) / 2;
                    float yf = (mImageRect.height() - cropHeightf) / 2;
                    r = new RectF(xf, yf, xf + cropWidthf, yf + cropHeightf);
                    break;
                case CROP_MODE_THREE_FOUR:
                    mAspectRatio = 1.333333f;
                    // width*4 >= height*3 means the image is at least 3:4 wide, so full height is
                    // used; for 400x400: height 400, width about 300, x about 50.
                    if (mImageRect.width() * 4 >= mImageRect.height() * 3) {
                        cropHeightf = mImageRect.height();
                        cropWidthf = cropHeightf / mAspectRatio;
                    } else {
                        cropWidthf = mImageRect.width();
                        cropHeightf = mImageRect.width() * mAspectRatio;
                    }
                    float xf2 = (mImageRect.width() - cropWidthf) / 2;
                    float yf2 = (mImageRect.height() - cropHeightf) / 2;
                    r = new RectF(xf2, yf2, xf2 + cropWidthf, yf2 + cropHeightf);
                    break;
                case CROP_MODE_HD:
                    mAspectRatio = 9 / 16f;
                    // If a full-width 16:9 crop would be taller than the image, height bounds it
                    // instead; for 1600x800, 900 > 800 gives height 800 and width about 1422. For
                    // 800x800 it gives 800x450 at y=175.
                    if (mImageRect.width() * (mAspectRatio) > mImageRect.height()) {
                        cropHeightf = mImageRect.height();
                        cropWidthf = cropHeightf / mAspectRatio;
                    } else {
                        cropWidthf = mImageRect.width();
                        cropHeightf = mImageRect.width() * mAspectRatio;
                    }
                    float xf3 = (mImageRect.width() - cropWidthf) / 2;
                    float yf3 = (mImageRect.height() - cropHeightf) / 2;
                    r = new RectF(xf3, yf3, xf3 + cropWidthf, yf3 + cropHeightf);
                    break;
            }
            // Only the fixed-ratio modes set r. The copy goes into mCropRect, which is the RectF
            // passed to setup, and the screen rectangle is recomputed before the redraw.
            if (r != null) {
                mCropRect.set(r);
                mDrawRect = computeLayout();
                mView.invalidate();
            }
        }
    }

    /**
     * setup calls this last; draw needs mResizeCorner to be non-null.
     */
    private void init() {
        Resources resources = mView.getResources();
        mResizeCorner = resources.getDrawable(R.drawable.camera_icon_cut_drag);
    }

    public boolean hasFocus() {
        return mIsFocused;
    }

    public void setFocus(boolean focused) {
        mIsFocused = focused;
    }

    public void setHidden(boolean hidden) {
        this.mHidden = hidden;
    }

    /**
     * Paints only while focused: dims the view outside mDrawRect, strokes its outline and places
     * the resize handle at its bottom-right corner.
     */
    protected void draw(Canvas canvas) {
        if (mHidden) {
            return;
        }

        // The save is matched by the restore inside the focused branch, which lifts the DIFFERENCE
        // clip before the outline and the overlays are drawn.
        canvas.save();

        Path path = new Path();

        if (hasFocus()) {
            Rect viewDrawingRect = new Rect();
            mView.getDrawingRect(viewDrawingRect);
            path.addRect(new RectF(mDrawRect), Path.Direction.CW);
            mOutlinePaint.setColor(0x9AFFFFFF); // translucent white
            // The DIFFERENCE clip excludes the crop area, so the fill that follows reaches only
            // the surroundings; after setup mFocusPaint is fully transparent.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawRect(viewDrawingRect, hasFocus() ? mFocusPaint : mNoFocusPaint);

            canvas.restore();
            canvas.drawPath(path, mOutlinePaint);
            // Four half-alpha black rectangles (alpha 127 of 255) tile the area around mDrawRect.
            // The left and right strips span the full height, and the top and bottom strips only
            // the crop's width, so no region is darkened twice.
            Paint paintOut = new Paint();
            paintOut.setColor(Color.BLACK);
            paintOut.setAlpha(127);
            //left
            canvas.drawRect(0, 0, mDrawRect.left, viewDrawingRect.bottom, paintOut);
            //right
            canvas.drawRect(mDrawRect.right, 0, viewDrawingRect.right, viewDrawingRect.bottom, paintOut);
            //top
            canvas.drawRect(mDrawRect.left, 0, mDrawRect.right, mDrawRect.top, paintOut);
            //bottom
            canvas.drawRect(mDrawRect.left, mDrawRect.bottom, mDrawRect.right, viewDrawingRect.bottom, paintOut);
            int left = mDrawRect.right;
            int top = mDrawRect.bottom;
            int width = mResizeCorner.getIntrinsicWidth();
            int height = mResizeCorner.getIntrinsicHeight();
            // The handle ends 2dp past the crop's bottom-right corner and extends by its intrinsic
            // size up and to the left from there.
            mResizeCorner.setBounds(left - width, top - height, left + Utils.dpToPix(2), top + Utils.dpToPix(2));
            mResizeCorner.draw(canvas);
        }
    }

    public void setMode(ModifyMode mode) {
        if (mode != mMode) {
            mMode = mode;
            mView.invalidate();
        }
    }

    // Determines which edges are hit by touching at (x, y)
    public int getHit(float x, float y) {
        // Each later match overwrites an earlier one, so a point near both the right and bottom
        // edges (a corner) yields GROW_BOTTOM_EDGE. Left and top use a fixed margin of 20 pixels,
        // right and bottom Utils.dpToPix(10).
        Rect r = computeLayout();
        final float hysteresis = 20F;
        int retval = GROW_NONE;

        // These checks limit edge hits to points along the rectangle's extent, widened by the same
        // margin.
        boolean verticalCheck = (y >= r.top - hysteresis) && (y < r.bottom + hysteresis);

        boolean horizontalCheck = (x >= r.left - hysteresis) && (x < r.right + hysteresis);


        if ((Math.abs(r.left - x) < hysteresis) && verticalCheck) {
            retval = GROW_LEFT_EDGE;
        }

        if ((Math.abs(r.right - x) < Utils.dpToPix(10)) && verticalCheck) {
            retval = GROW_RIGHT_EDGE;
        }

        if ((Math.abs(r.top - y) < hysteresis) && horizontalCheck) {
            retval = GROW_TOP_EDGE;
        }

        if ((Math.abs(r.bottom - y) < Utils.dpToPix(10)) && horizontalCheck) {
            retval = GROW_BOTTOM_EDGE;
        }

        // MOVE applies only if no edge matched and Rect.contains accepts the point, which excludes
        // the right and bottom lines.
        if (retval == GROW_NONE && r.contains((int) x, (int) y)) {
            retval = MOVE;
        }
        return retval;
    }

    // Handles motion (dx, dy) in screen space.
    // The "edge" parameter specifies which edges the user is dragging.
    void handleMotion(int edge, float dx, float dy) {

        // Screen deltas are scaled by the crop's image size over its screen size. Left and top
        // edge drags fall through to MOVE, so grabbing either of those edges drags the whole
        // rectangle.
        Rect r = computeLayout();
        switch (edge) {
            case GROW_NONE:

                break;
            case GROW_LEFT_EDGE:

            case GROW_TOP_EDGE:

            case MOVE:
                moveBy(dx * (mCropRect.width() / r.width()), dy * (mCropRect.height() / r.height()));
                break;
            // Every other edge value resizes; for values other than right or bottom, distance
            // stays 0.
            default:
                RectF oldCropRect = new RectF(mCropRect);
                float left = oldCropRect.left;
                float right = oldCropRect.right;
                float top = oldCropRect.top;
                float bottom = oldCropRect.bottom;
                // When the crop already spans the full image width, a right-edge drag with a
                // non-negative dx just pins it to the image sides (and likewise the height for a
                // bottom-edge drag with a non-negative dy).
                if (edge == GROW_RIGHT_EDGE && (oldCropRect.left <= mImageRect.left && oldCropRect.right >= mImageRect.right) && dx >= 0) {
                    mCropRect.left = mImageRect.left;
                    mCropRect.right = mImageRect.right;
                } else if (edge == GROW_BOTTOM_EDGE && (oldCropRect.top <= mImageRect.top && oldCropRect.bottom >= mImageRect.bottom) && dy >= 0) {
                    mCropRect.top = mImageRect.top;
                    mCropRect.bottom = mImageRect.bottom;
                } else {
                    // A right drag passes xDelta and a bottom drag passes yDelta, each as both dx
                    // and dy, so growBy sees a single size change.
                    float xDelta = dx * (mCropRect.width() / r.width());
                    float yDelta = dy * (mCropRect.height() / r.height());
                    float distance = 0;
                    if (edge == GROW_RIGHT_EDGE) distance = xDelta;
                    if (edge == GROW_BOTTOM_EDGE) distance = yDelta;
                    growBy(edge, distance, distance);
                }
                break;
        }
    }


    // Moves the cropping rectangle by (dx, dy) in image space, keeping it inside the image.
    void moveBy(float dx, float dy) {
        // The old screen rectangle is kept so the invalidated area covers both the old and the new
        // position.
        Rect invalRect = new Rect(mDrawRect);

        mCropRect.offset(dx, dy);
        // First pushes the crop right or down by any overshoot past the image's left or top, then
        // left or up past its right or bottom. With an image spanning 0..400, a crop at -10..410
        // becomes 0..420 and then -20..400.
        mCropRect.offset(Math.max(0, mImageRect.left - mCropRect.left),
                Math.max(0, mImageRect.top - mCropRect.top));

        mCropRect.offset(Math.min(0, mImageRect.right - mCropRect.right),
                Math.min(0, mImageRect.bottom - mCropRect.bottom));

        mDrawRect = computeLayout();
        invalRect.union(mDrawRect);
        // Widens the dirty area by 10 pixels on every side before requesting the partial redraw.
        invalRect.inset(-10, -10);
        mView.invalidate(invalRect);
    }

    /**
     * Moves the right and bottom edges: dx changes width and height follows as mAspectRatio*dx.
     * Shrinking stops at 100 image units; a side at or under 100 that is shrinking snaps to
     * exactly 100.
     */
    private void growBy(int grow_mode, float dx, float dy) {
        RectF r = new RectF(mCropRect);
        // handleMotion passes the same value as dx and dy, so this first branch catches a shrink
        // when both sides are at most 100. If only one side is at most 100, the second or third
        // branch applies whichever edge is dragged.
        if (mCropRect.right - mCropRect.left <= 100 && dx < 0 && mCropRect.bottom - mCropRect.top <= 100 && dy < 0) {
            r.set(r.left, r.top, r.left + 100, r.top + 100);
            mCropRect.set(r);
            mDrawRect = computeLayout();
            mView.invalidate();
        } else if (mCropRect.bottom - mCropRect.top <= 100 && dy < 0) {
            r.set(r.left, r.top, r.right, r.top + 100);
            mCropRect.set(r);
            mDrawRect = computeLayout();
            mView.invalidate();
        } else if (mCropRect.right - mCropRect.left <= 100 && dx < 0) {
            r.set(r.left, r.top, r.left + 100, r.bottom);
            mCropRect.set(r);
            mDrawRect = computeLayout();
            mView.invalidate();
        } else {
            switch (grow_mode) {
                case GROW_RIGHT_EDGE:
                case GROW_BOTTOM_EDGE:
                    // Once the rectangle touches the image's right or bottom, growth stops but
                    // shrinking still applies. Height follows as mAspectRatio*dx: with ratio 0.75,
                    // dx=40 adds 30 to the height.
                    if ((r.right >= mImageRect.right || r.bottom >= mImageRect.bottom) && dx >= 0) {
                        r.set(r.left, r.top, r.right, r.bottom);
                    } else {
                        r.set(r.left, r.top, r.right + dx, r.bottom + mAspectRatio * dx);
                    }
                    break;
            }
            // Overshooting the right edge cuts width by the overshoot and height by mAspectRatio
            // times it.
            if (r.right >= mImageRect.right) {
                // Example: image right 400, r.right 420, ratio 0.75 gives delta -20; right becomes
                // 400 and bottom drops by 15.
                float delta = mImageRect.right - r.right;
                r.set(r.left, r.top, mImageRect.right, r.bottom + mAspectRatio * delta);
            } else if (r.left <= mImageRect.left) {
                //can not arrive
            }

            // Example: image bottom 300, r.bottom 330, ratio 0.75 gives delta -30; bottom becomes
            // 300 and right drops by 40.
            if (r.bottom >= mImageRect.bottom) {
                float delta = mImageRect.bottom - r.bottom;
                // Overshooting the bottom cuts width by the overshoot divided by mAspectRatio.
                r.set(r.left, r.top, r.right + delta / mAspectRatio, mImageRect.bottom);
            } else if (r.top <= mImageRect.top) {
                //can not arrive
            }
            mCropRect.set(r);
            mDrawRect = computeLayout();
            mView.invalidate();
        }
    }

    public Rect getCropRect() {
        // Each coordinate is truncated toward zero into a new Rect, so changing the result does
        // not move the crop.
        return new Rect((int) mCropRect.left, (int) mCropRect.top, (int) mCropRect.right, (int) mCropRect.bottom);
    }

    public Rect getImageRect() {
        return new Rect((int) mImageRect.left, (int) mImageRect.top, (int) mImageRect.right, (int) mImageRect.bottom);
    }

    // Maps the cropping rectangle from image space to screen space
    private Rect computeLayout() {
        // Works on a copy because mapRect rewrites its argument in place; each edge is then
        // rounded to the nearest pixel.
        RectF r = new RectF(mCropRect.left, mCropRect.top, mCropRect.right, mCropRect.bottom);
        mMatrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    /**
     * Only recomputes mDrawRect and does not request a redraw of the view.
     */
    public void invalidate() {
        mDrawRect = computeLayout();
    }

    /**
     * Copies the matrix and the image rectangle but keeps cropRect by reference, so later edits
     * change the caller's RectF. It resets the mode, a ratio of 1 and the square crop mode without
     * resizing the crop.
     */
    public void setup(Matrix m, Rect imageRect, RectF cropRect, int bitmapWidth, int bitmapHeight) {
        mMatrix = new Matrix(m);
        mCropRect = cropRect;
        mImageRect = new RectF(imageRect);
        mDrawRect = computeLayout();
        // The focus paint is fully transparent; the no-focus paint is gray at about half alpha
        // (125).
        mFocusPaint.setARGB(0, 0, 0, 0);
        mNoFocusPaint.setARGB(125, 50, 50, 50);
        mOutlinePaint.setStrokeWidth(3F);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setAntiAlias(true);
        mMode = ModifyMode.None;
        mCropMode = CROP_MODE_ONE;
        mAspectRatio = 1;
        mBitmapWidth = bitmapWidth;
        mBitmapHeight = bitmapHeight;
        // Loads the corner drawable that draw needs; mView must already be set.
        init();
    }
}
