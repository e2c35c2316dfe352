/*
 * Draws and edits a crop frame over an image. The frame is kept in image coordinates, and a copy
 * mapped through a matrix into view coordinates is used for drawing and hit testing. setup must
 * run first: it copies the matrix and image bounds, keeps the caller's crop RectF by reference,
 * sets the paints and loads the corner handle. getHit classifies a touch point, and handleMotion
 * applies screen deltas for the edge it returned. That either moves the frame or grows it from its
 * bottom-right corner at the current aspect ratio, clamped to the image and to a minimum side of
 * 100. setCropMode replaces the frame with the largest frame of a chosen ratio that fits the image
 * size.
 */
package com.vellefen.plus.cut;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.vellefen.plus.R;
import com.vellefen.plus.util.CommonUtil;

public class HighlightView {
    @SuppressWarnings("unused")
    private static final String TAG = "HighlightView";
    /**
     * The host view: it supplies resources and the drawing rect, and it is invalidated after frame
     * changes.
     */
    View mView; // 这是个view
    private ModifyMode mMode = ModifyMode.None;
    private final Paint mOutlinePaint = new Paint();
    private final Paint mFocusPaint = new Paint();
    private final Paint mNoFocusPaint = new Paint();
    private Drawable mResizeCorner;

    /**
     * Used as height divided by width (0.75 for 4:3, 0.5625 for HD). growBy moves the bottom by
     * this much for each unit the right side moves.
     */
    private float mAspectRatio; // 图框的宽高比
    private int mBitmapHeight; // 页面height的显示区域
    private int mBitmapWidth; // 页面width的显示区域

    /**
     * When set, draw paints nothing.
     */
    boolean mHidden; // 是否隐藏
    /**
     * draw paints the frame only while this is true.
     */
    boolean mIsFocused; // 是否被选中
    /**
     * mCropRect mapped through mMatrix and rounded. It is recomputed after changes to mCropRect
     * because draw reads this copy.
     */
    Rect mDrawRect; // 用以绘制的矩形区
    /**
     * Frame in image coordinates. After setup it is the caller's own RectF object, so every change
     * here is visible to the caller.
     */
    RectF mCropRect; // 裁图框的矩形区
    private RectF mImageRect; // 用以裁图的底图矩形区
    /**
     * Maps image coordinates to view coordinates, copied from the matrix given to setup.
     */
    Matrix mMatrix; // 矩阵

    public HighlightView(View view) {
        mView = view;
    }

    /**
     * Codes returned by getHit. They are distinct bits, but getHit returns exactly one of them,
     * and GROW_NONE is 1 rather than 0.
     */
    public static final int GROW_NONE = 1; // 拖动方式：无
    public static final int GROW_LEFT_EDGE = 1 << 1;// 拖动方式：左边
    public static final int GROW_RIGHT_EDGE = 1 << 2;
    public static final int GROW_TOP_EDGE = 1 << 3;
    public static final int GROW_BOTTOM_EDGE = 1 << 4;
    public static final int MOVE = 1 << 5;

    public static final int CROP_MODE_ONE = 1; // 1:1
    public static final int CROP_MODE_FOUR_THREE = 2; // 4:3
    public static final int CROP_MODE_THREE_FOUR = 3; // 3:4
    public static final int CROP_MODE_HD = 4; // 高清模式 -> 16:9

    // 设置十字图框的裁图模式，1:1 4:3 3:4 或者 HD
    public void setCropMode(int grop_mode) {

        // Asking for the current mode does nothing. setup resets the mode to CROP_MODE_ONE without
        // reshaping the frame, so setCropMode(CROP_MODE_ONE) right after setup leaves the frame as
        // the caller passed it.
        if (mCropMode == grop_mode)
            return;

        this.mCropMode = grop_mode;

        RectF r = null;
        switch (mCropMode) {
            case CROP_MODE_ONE:
                mAspectRatio = 1;

                int edge = 0, pedge = 0;

                // The square side is the shorter image side, and the offsets use only the image
                // rect's width and height, measured from the origin. For an 800 x 600 image: side
                // 600, dx 100, dy 0, giving (100, 0, 700, 600).
                if (mImageRect.width() >= mImageRect.height()) {
                    edge = (int) mImageRect.height();
                    pedge = edge;
                } else {
                    edge = (int) mImageRect.width();
                    pedge = edge;
                }
                int dx = ((int) mImageRect.width() - edge) / 2;
                int dy = ((int) mImageRect.height() - pedge) / 2;

                r = new RectF(dx, dy, dx + edge, dy + pedge);
                break;
            case CROP_MODE_FOUR_THREE:
                mAspectRatio = 0.75f;

                float width = 0, width_trans = 0;
                // Comparing width*3 with height*4 avoids a division. For 1000 x 600: 3000 >= 2400,
                // so the frame takes the full height, 600 high and 800 wide, with dx 100. For 600
                // x 800: 1800 < 3200, so it takes the full width, 600 wide and 450 high, with dy
                // 175.
                if ((mImageRect.width() * 3f) >= (mImageRect.height() * 4f)) { // 宽
                    // 高不合适
                    width = mImageRect.height() / 0.75f;
                    width_trans = mImageRect.height();
                } else { // 宽合适
                    width = mImageRect.width();
                    width_trans = 0.75f * mImageRect.width();
                }

                float dx1 = (mImageRect.width() - width) / 2f;
                float dy1 = (mImageRect.height() - width_trans) / 2f;

                r = new RectF(dx1, dy1, dx1 + width, dy1 + width_trans);
                break;
            case CROP_MODE_THREE_FOUR:
                mAspectRatio = 1.333333f;

                float width2 = 0, width_trans2 = 0;
                // For 800 x 600: 3200 >= 1800, so the frame is 600 high and 450 wide, centred with
                // dx 175 and dy 0.
                if ((mImageRect.width() * 4f) >= (mImageRect.height() * 3f)) { // 宽
                    // 高不合适
                    width_trans2 = mImageRect.height();
                    width2 = width_trans2 / 1.333333f;
                } else { // 宽合适
                    width2 = mImageRect.width();
                    width_trans2 = mImageRect.width() * 1.333333f;
                }

                float dx2 = (mImageRect.width() - width2) / 2f; // 左右边距
                float dy2 = (mImageRect.height() - width_trans2) / 2f; // 上下边距

                r = new RectF(dx2, dy2, dx2 + width2, dy2 + width_trans2);
                break;
            case CROP_MODE_HD:
                mAspectRatio = 0.5625f;

                float width3 = 0, width3_trans = 0;
                // For 1600 x 600: 900 > 600, so the frame is 600 high and about 1066.7 wide, with
                // dx about -233.3. For 800 x 600: 450 <= 600, so it is 800 wide and 450 high, with
                // dy 75.
                if ((mImageRect.width() * mAspectRatio) > (mImageRect.height())) { // 宽高不合适
                    width3_trans = mImageRect.height();
                    width3 = width3_trans / 0.5625f;
                } else { // 宽合适
                    width3 = mImageRect.width();
                    width3_trans = mImageRect.width() * (9f / 16f);
                }

                float dx3 = (mImageRect.width() - width3) / 2f; // 左右边距
                float dy3 = (mImageRect.height() - width3_trans) / 2f; // 上下边距

                r = new RectF(dx3, dy3, dx3 + width3, dy3 + width3_trans);

                break;
        }
        // An unknown mode leaves r null, so only mCropMode changes; the frame, the ratio and the
        // view stay as they were.
        if (r != null) {
            mCropRect.set(r);
            mDrawRect = computeLayout();
            mView.invalidate();
        }
    }

    private int mCropMode = CROP_MODE_ONE;

    /**
     * Loads the resize-corner drawable that draw uses; setup calls it.
     */
    private void init() {
        mResizeCorner = mView.getResources().getDrawable(R.drawable.camera_icon_cut_drag);
    }

    enum ModifyMode {
        None, Move, Grow
    }

    public boolean hasFocus() {
        return mIsFocused;
    }

    public void setFocus(boolean f) {
        mIsFocused = f;
    }

    public void setHidden(boolean hidden) {
        mHidden = hidden;
    }

    protected void draw(Canvas canvas) {
        if (mHidden)
            return;

        canvas.save();
        Path path = new Path();
        // Nothing is drawn unless the frame has focus.
        if (hasFocus()) {
            Rect viewDrawingRect = new Rect();
            mView.getDrawingRect(viewDrawingRect);
            path.addRect(new RectF(mDrawRect), Path.Direction.CW);
            mOutlinePaint.setColor(0x9affffff);

            // Clipping out the frame limits this fill to the area around it. The restore that
            // follows removes the clip, so the outline and the shading can be drawn across the
            // frame's border.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawRect(viewDrawingRect, hasFocus() ? mFocusPaint : mNoFocusPaint);

            canvas.restore();
            canvas.drawPath(path, mOutlinePaint);

            Paint paint2 = new Paint();
            paint2.setColor(0xff000000);
            paint2.setAlpha(127);

            // Four half-transparent black strips darken everything outside the frame. The left and
            // right strips span the full height, while the strips above and below span only the
            // frame's width, so no area is shaded twice.
            canvas.drawRect(0, 0, mDrawRect.left, viewDrawingRect.bottom, paint2);
            canvas.drawRect(mDrawRect.right, 0, viewDrawingRect.right, viewDrawingRect.bottom, paint2);
            canvas.drawRect(mDrawRect.left, 0, mDrawRect.right, mDrawRect.top, paint2);
            canvas.drawRect(mDrawRect.left, mDrawRect.bottom, mDrawRect.right, viewDrawingRect.bottom, paint2);

            int resizeCornerWidth = mResizeCorner.getIntrinsicWidth();
            int resizeCornerHeight = mResizeCorner.getIntrinsicHeight();

            // The handle ends 2 dp past the frame's bottom-right corner and extends up and left
            // from there by its own intrinsic size.
            mResizeCorner.setBounds(mDrawRect.right - resizeCornerWidth, mDrawRect.bottom - resizeCornerHeight,
                                    mDrawRect.right + CommonUtil.dpToPixels(2),
                                    mDrawRect.bottom + CommonUtil.dpToPixels(2));

            mResizeCorner.draw(canvas);

        }
    }

    /**
     * Repaints only when the mode actually changes.
     */
    public void setMode(ModifyMode mode) {
        if (mode != mMode) {
            mMode = mode;
            mView.invalidate();
        }
    }

    // Determines which edges are hit by touching at (x, y).
    public int getHit(float x, float y) {
        // Hit testing uses the freshly mapped frame, which is in view coordinates like x and y.
        Rect r = computeLayout();

        // Left and top edges catch touches within 20 pixels, while right and bottom edges use a 10
        // dp band. Each edge check also requires the other coordinate to fall inside the frame's
        // span widened by 20 pixels.
        final int kHysteresis = 20;
        boolean verticalCheck = ((y >= (r.top - kHysteresis)) && y < (r.bottom + kHysteresis));
        boolean horizontalCheck = (x >= (r.left - kHysteresis)) && (x < (r.right + kHysteresis));

        int retval = GROW_NONE;

        // Later matches take precedence over earlier ones.
        if (Math.abs(r.left - x) < kHysteresis && verticalCheck) {
            retval = GROW_LEFT_EDGE;
        }
        if (Math.abs(r.right - x) < CommonUtil.dpToPixels(10) && verticalCheck) {
            retval = GROW_RIGHT_EDGE;
        }
        if (Math.abs(r.top - y) < kHysteresis && horizontalCheck) {
            retval = GROW_TOP_EDGE;
        }
        if (Math.abs(r.bottom - y) < CommonUtil.dpToPixels(10) && horizontalCheck) {
            retval = GROW_BOTTOM_EDGE;
        }
        // A touch inside the frame but not near an edge means a move. With frame (100, 100, 500,
        // 500): (300, 300) gives MOVE, and (50, 300) is 50 from the left edge and outside, so it
        // gives GROW_NONE. A touch near both the bottom and right edges gives GROW_BOTTOM_EDGE
        // because that check runs last.
        if (retval == GROW_NONE && r.contains((int) x, (int) y)) {
            retval = MOVE;
        }
        return retval;
    }

    // Handles motion (dx, dy) in screen space.
    // The "edge" parameter specifies which edges the user is dragging.
    void handleMotion(int edge, float dx, float dy) {
        // Screen deltas become image deltas through the ratio of the frame's image size to its
        // mapped size: a frame 400 wide drawn 200 wide turns dx 10 into 20.
        Rect r = computeLayout();
        if (edge == GROW_NONE) {
            return;
        } else if (edge == MOVE || edge == GROW_LEFT_EDGE || edge == GROW_TOP_EDGE) {
            // Dragging the left or top edge moves the whole frame, as MOVE does; only the right
            // and bottom edges resize it.
            moveBy(dx * (mCropRect.width() / r.width()), dy * (mCropRect.height() / r.height()));
        } else {
            RectF r2 = new RectF(mCropRect);
            float left = r2.left, right = r2.right, top = r2.top, bottom = r2.bottom;

            // If the frame already spans the full image width and the drag does not shrink it, its
            // sides snap to the image and the drag ends with no resize or repaint. The next check
            // does the same for height.
            if (r2.left <= mImageRect.left && r2.right >= mImageRect.right && dx >= 0) {
                mCropRect.left = mImageRect.left;
                mCropRect.right = mImageRect.right;
                return;
            }
            if (r2.top <= mImageRect.top && r2.bottom >= mImageRect.bottom && dy >= 0) {
                mCropRect.top = mImageRect.top;
                mCropRect.bottom = mImageRect.bottom;
                return;
            }

            dx *= mCropRect.width() / r.width();
            dy *= mCropRect.height() / r.height();

            float trans_dy = 0;

            // One delta drives the resize: the right edge uses the horizontal drag and the bottom
            // edge the vertical one. growBy derives the height change from it through
            // mAspectRatio.
            if (edge == GROW_RIGHT_EDGE) {
                trans_dy = dx;
            }
            if (edge == GROW_BOTTOM_EDGE) {
                trans_dy = dy;
            }

            // d and e get the same value, so growBy's shrink checks test the same sign for width
            // and height.
            growBy(edge, trans_dy, trans_dy);

        }
    }

    // Moves the cropping rect by (dx, dy) in image space.
    void moveBy(float dx, float dy) {
        // The old screen rect is kept so the repaint covers both where the frame was and where it
        // is now.
        Rect invalRect = new Rect(mDrawRect);

        mCropRect.offset(dx, dy);

        // Put the cropping rect inside the image rect.
        mCropRect.offset(Math.max(0, mImageRect.left - mCropRect.left), Math.max(0, mImageRect.top - mCropRect.top));

        // The previous offset pushes the frame right or down if it starts before the image, and
        // this one pulls it left or up if it ends past it. A frame larger than the image therefore
        // ends up aligned to the right and bottom. Example: image (0, 0, 800, 600) with the frame
        // moved to (700, 0, 900, 200) shifts by -100 to (600, 0, 800, 200).
        mCropRect.offset(Math.min(0, mImageRect.right - mCropRect.right),
                         Math.min(0, mImageRect.bottom - mCropRect.bottom));

        mDrawRect = computeLayout();
        invalRect.union(mDrawRect);
        // Widened by 10 pixels on each side so the outline stroke and the corner handle, which
        // reach past the frame, are repainted too.
        invalRect.inset(-10, -10);
        mView.invalidate(invalRect);
    }

    /**
     * Resizes with the top-left corner fixed. The first three branches enforce a minimum side of
     * 100 image units when shrinking. A frame at most 100 on both sides becomes exactly 100 x 100;
     * otherwise only the side that is too small is set to 100. None of these branches keeps
     * mAspectRatio.
     */
    private void growBy(int grow_mode, float d, float e) {
        /* step one : 待处理的矩形 */
        RectF r = new RectF(mCropRect);

        /* step two : 如果新的剪切区比之前小，并且边长不大于100，那么剪切区固定为100 */
        if (mCropRect.right - mCropRect.left <= 100 && d < 0 && mCropRect.bottom - mCropRect.top <= 100 && e < 0) {
            // 无法更小
            r.set(r.left, r.top, r.left + 100, r.top + (100));
            // 调整边界
            mCropRect.set(r);
            mDrawRect = computeLayout();
            mView.invalidate();
        } else if (mCropRect.bottom - mCropRect.top <= 100 && e < 0) {
            r.set(r.left, r.top, r.right, r.top + (100));
            mCropRect.set(r);
            mDrawRect = computeLayout();
            mView.invalidate();
        } else if (mCropRect.right - mCropRect.left <= 100 && d < 0) {
            r.set(r.left, r.top, r.left + 100, r.bottom);
            mCropRect.set(r);
            mDrawRect = computeLayout();
            mView.invalidate();
        } else {
            /* 判断是以哪条边做处理 */
            switch (grow_mode) {
                // Growing while the frame already touches the right or bottom image edge leaves it
                // unchanged, but shrinking is still allowed. Otherwise the right side moves by d
                // and the bottom by mAspectRatio*d: with ratio 0.75, frame (100, 100, 500, 400)
                // and d 20 becomes (100, 100, 520, 415).
                case GROW_RIGHT_EDGE: // 右边
                    if ((r.right >= mImageRect.right || r.bottom >= mImageRect.bottom) && d >= 0) {
                        r.set(r.left, r.top, r.right, r.bottom);
                        // 超出了边界 no care
                        break;
                    }

                    /* step three : 设置矩形的右边和底边的伸长程度 */
                    r.set(r.left, r.top, r.right + (d), r.bottom + mAspectRatio * (d)); // 右往下延
                    break;
                // Resized exactly as for the right edge, with the vertical drag passed in as d.
                case GROW_BOTTOM_EDGE:
                    if ((r.right >= mImageRect.right || r.bottom >= mImageRect.bottom) && d >= 0) {
                        r.set(r.left, r.top, r.right, r.bottom);
                        // 超出了边界 no care
                        break;
                    }

                    /* step four : 设置矩形的右边和底边的伸长程度 */
                    r.set(r.left, r.top, r.right + (d), r.bottom + mAspectRatio * (d)); // 右往下延
                    break;
            }

            /* step five : 再次调整矩形位置，以防越界 */
            if (r.right >= mImageRect.right) {
                // Overshoot past the right edge is taken off the bottom scaled by mAspectRatio: for
                // 4:3, 10 past the right lowers the bottom by 7.5.
                float delta = mImageRect.right - r.right;
                r.set(r.left, r.top, mImageRect.right, r.bottom + mAspectRatio * delta);
            } else if (r.left <= mImageRect.left) {
            }
            if (r.bottom >= mImageRect.bottom) {
                // Overshoot past the bottom pulls the right side in by overshoot/mAspectRatio: for
                // 4:3, 6 past gives 8.
                float delta = mImageRect.bottom - r.bottom;
                r.set(r.left, r.top, r.right + 1 * delta / mAspectRatio, mImageRect.bottom);
            } else if (r.top <= mImageRect.top) {
            }

            /* step six : 调整边界 */
            mCropRect.set(r);
            // The mapped rect is refreshed before invalidating so that draw sees the new frame.
            mDrawRect = computeLayout();

            mView.invalidate();
        }
    }

    /**
     * Coordinates are truncated toward zero, so 99.9 becomes 99.
     */
    public Rect getCropRect() {
        return new Rect((int) mCropRect.left, (int) mCropRect.top, (int) mCropRect.right, (int) mCropRect.bottom);
    }

    /**
     * Integer copy of the image bounds, truncated the same way.
     */
    public Rect getImageRect() {
        return new Rect((int) mImageRect.left, (int) mImageRect.top, (int) mImageRect.right, (int) mImageRect.bottom);
    }

    /**
     * Maps the image-space frame into view space and rounds each side. With a matrix that scales
     * by 0.5, (100, 100, 500, 400) becomes (50, 50, 250, 200). mMatrix must already be set by
     * setup.
     */
    private Rect computeLayout() {
        RectF r = new RectF(mCropRect.left, mCropRect.top, mCropRect.right, mCropRect.bottom);
        mMatrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    /**
     * Recomputes only the cached screen rect from mCropRect; it does not ask the view to repaint.
     */
    public void invalidate() {
        mDrawRect = computeLayout();
    }

    public void setup(Matrix m, Rect imageRect, RectF cropRect, int bitmaWidth, int bitmapHeight) {
        // The matrix and the image bounds are copied, but cropRect is kept as the same object.
        mMatrix = new Matrix(m);

        mCropRect = cropRect;
        mImageRect = new RectF(imageRect);

        mDrawRect = computeLayout();

        // The focused fill is fully transparent; the unfocused fill is a half-transparent grey.
        mFocusPaint.setARGB(0, 0, 0, 0);
        mNoFocusPaint.setARGB(125, 50, 50, 50);

        mOutlinePaint.setStrokeWidth(3F);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setAntiAlias(true);

        mMode = ModifyMode.None;

        // Each setup resets the crop mode to square with ratio 1, so a later setCropMode with any
        // other mode always reshapes the frame.
        mCropMode = CROP_MODE_ONE;
        mAspectRatio = 1;

        mBitmapWidth = bitmaWidth;
        mBitmapHeight = bitmapHeight;
        // Loads the corner handle. draw before setup would have neither the handle nor mDrawRect.
        init();

    }
}
