/*
 * Lets the user choose a crop region on a downscaled, EXIF-rotated preview of the current
 * document's original image, then writes that region out at full resolution. onCreate calls
 * initView, which loads the document and decodes mBitmap through initBitmap, and then
 * startFaceDetection. startFaceDetection shows a progress dialog and runs a background job that
 * syncs the bitmap on the UI thread, waits on a latch, and then posts creation of a default
 * centered-square HighlightView. Grid taps change that highlight's aspect mode, and the finish
 * button starts CutTask. CutTask maps the preview crop back to original pixels through
 * mBitmapOriginalWidth, decodes and crops the original, and stores the crop plus a screen-sized
 * copy.
 */
package com.vellefen.plus.ui.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellefen.core.utils.FileUtil;
import com.vellefen.lightroom.core.util.BitmapUtil;
import com.vellefen.lightroom.service.WLDocument;
import com.vellefen.lightroom.service.WLDocumentStore;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.ui.activity.filter.adapter.CropGridAdapter;
import com.vellefen.plus.ui.activity.filter.vender.PairHolder;
import com.vellefen.plus.ui.activity.filter.view.CropImageView;
import com.vellefen.plus.ui.activity.filter.view.HighlightView;
import com.vellefen.plus.ui.activity.filter.view.MonitoredActivity;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ActivityCropImage extends MonitoredActivity implements
        View.OnClickListener {
    /**
     * Size of the original image in upright orientation, with width and height swapped for 90 and
     * 270 degree EXIF rotations. initBitmap sets these, and CutTask uses them for its scale factor
     * and for clamping the crop at the image edges.
     */
    private int mBitmapOriginalWidth;
    private int mBitmapOriginalHeight;
    private ImageView mCancel, mFinish;
    private CropImageView mCropView;
    /**
     * Downscaled, rotated preview shown in the crop view. CutTask crops it as a last resort, and
     * onDestroy recycles it.
     */
    private Bitmap mBitmap;
    /**
     * Highlight read by CutTask for its crop and image rects. It is assigned only when the crop
     * view holds exactly one highlight.
     */
    private HighlightView mCropFinishView;
    private String mOriginalPath = "";
    private String mCutFinishPath = "";
    private ProgressBar mCutProgress;
    private GridView mCropGird;
    private CropGridAdapter mCropGridAdapter;
    private WLDocument mDocument;

    /**
     * Aspect choices in the grid. onItemClick maps SQUARE, CROP43, CROP34 and CROP169 to crop
     * modes 1, 2, 3 and 4 on the highlight.
     */
    public enum CropType {
        SQUARE, CROP34, CROP43, CROP169
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_cut_image);
        this.initView();
        this.initListener();
        // mBitmap is already decoded here, because initView calls getItentData first.
        mCropView.setImageBitmapResetBase(mBitmap, true);
        startFaceDetection();
    }

    /**
     * Takes the current document from the store singleton and decodes its original image into
     * mBitmap. Everything later depends on mDocument and mBitmap being set here.
     */
    private void getItentData() {
        mDocument = WLDocumentStore.getInstance(this).mCurrentDocument;
        mOriginalPath = mDocument.getOriginalImagePath();
        mBitmap = initBitmap(mOriginalPath);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBitmap != null) {
            if (!mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            mBitmap = null;
        }
    }

    /**
     * Created with the activity on the main thread, so runnables posted to it from the background
     * thread run on the UI thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Runs on the background thread once the bitmap sync has finished. It reads the view's image
     * matrix there and posts the highlight setup back to the UI thread.
     */
    private Runnable mRunFaceDetection = new Runnable() {
        float mScale = 1F;
        Matrix mImageMatrix;

        // Example: for an 800x600 bitmap, height < width, so the crop is 600x600 with x =
        // (800-600)/2 = 100 and y = 0, giving rect (100,0,700,600). For 600x800 the crop is
        // 600x600 at x = 0, y = 100.
        private void makeDefault() {
            HighlightView hv = new HighlightView(mCropView);
            final int width = mBitmap.getWidth();
            final int height = mBitmap.getHeight();
            Rect imageRect = new Rect(0, 0, width, height);

            // Default crop is the largest centered square
            int cropWidth;
            int cropHeight;
            if (height < width) {
                cropHeight = height;
                cropWidth = cropHeight;
            } else {
                cropWidth = width;
                cropHeight = cropWidth;
            }
            int x = (width - cropWidth) / 2;
            int y = (height - cropHeight) / 2;

            RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);

            hv.setup(mImageMatrix, imageRect, cropRect, width, height);

            mCropView.add(hv);
        }

        public void run() {
            mImageMatrix = mCropView.getImageMatrix();
            mScale = 1.0F / mScale;

            mHandler.post(new Runnable() {
                public void run() {
                    makeDefault();
                    mCropView.invalidate();
                    // Focus is given and mCropFinishView is set only when exactly one highlight
                    // exists. Later runs that add a second highlight leave the first one as the
                    // crop source.
                    if (mCropView.mHighlightViews.size() == 1) {
                        mCropFinishView = mCropView.mHighlightViews.get(0);
                        mCropFinishView.setFocus(true);
                    }

                }
            });
        }
    };

    /**
     * Returns early if the activity is already finishing. Otherwise it resets the view's bitmap
     * and starts the job behind a non-cancelable progress dialog with no title.
     */
    private void startFaceDetection() {
        if (isFinishing()) {
            return;
        }

        mCropView.setImageBitmapResetBase(mBitmap, true);

        startBackgroundJob(this, null, "", new Runnable() {
            public void run() {
                // The latch blocks the background thread until the posted UI step (bitmap swap and
                // centering) has run. That ordering is what lets mRunFaceDetection read the image
                // matrix after centering.
                final CountDownLatch latch = new CountDownLatch(1);
                final Bitmap b = mBitmap;
                mHandler.post(new Runnable() {
                    public void run() {
                        // The swap happens only when the captured bitmap differs from the current
                        // one. The view takes the new bitmap before the old one is recycled.
                        if (b != mBitmap && b != null) {
                            mCropView.setImageBitmapResetBase(b, true);
                            mBitmap.recycle();
                            mBitmap = b;
                        }
                        // Centering happens only when the view's scale is exactly 1.
                        if (mCropView.getScale() == 1F) {
                            mCropView.center(true, true);
                        }
                        latch.countDown();
                    }
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    // An interrupt becomes an unchecked exception. BackgroundJob's finally block
                    // still posts the cleanup, so the dialog is still dismissed.
                    throw new RuntimeException(e);
                }
                mRunFaceDetection.run();
            }
        }, mHandler);
    }

    /**
     * Shows an indeterminate, non-cancelable dialog and runs the job on a new thread.
     * BackgroundJob dismisses the dialog through the handler once the job ends.
     */
    private void startBackgroundJob(MonitoredActivity activity, String title,
                String message, Runnable job, Handler handler) {
        ProgressDialog dialog = ProgressDialog.show(activity, title, message,
                true, false);
        new Thread(new BackgroundJob(activity, job, dialog, handler)).start();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void initView() {
        // Must run before onCreate hands mBitmap to the crop view.
        this.getItentData();
        mCropView = (CropImageView) this
                .findViewById(R.id.cut_image_activity_imageview);
        mCutProgress = (ProgressBar) findViewById(R.id.cut_image_activity_progress);
        mCancel = (ImageView) findViewById(R.id.cut_image_cancel);
        mFinish = (ImageView) findViewById(R.id.cut_image_ok);
        mCropGird = (GridView) findViewById(R.id.cut_mode_grid);
        this.initHorizontalView();
    }

    /**
     * Sizes the grid to one column per item. Its width is count*WIDTH plus (count+1) gaps of
     * SPACE, so with the four items below that is 4*WIDTH + 5*SPACE.
     */
    private void initHorizontalView() {
        final int WIDTH = (int) this.getResources().getDimension(
                R.dimen.filter_horizontal_width);
        final int SPACE = Utils.dpToPix(5);
        // Each pair holds a crop type and its drawable selector. The list order is the grid order
        // that getItem(position) resolves against.
        List<Pair<CropType, Integer>> items = new ArrayList<Pair<CropType, Integer>>();
        items.add(new Pair<CropType, Integer>(CropType.SQUARE,
                R.drawable.wl_photo_edit_icon_crop_square_selector));
        items.add(new Pair<CropType, Integer>(CropType.CROP34,
                R.drawable.wl_photo_edit_icon_crop34_selector));
        items.add(new Pair<CropType, Integer>(CropType.CROP43,
                R.drawable.wl_photo_edit_icon_crop43_selector));
        items.add(new Pair<CropType, Integer>(CropType.CROP169,
                R.drawable.wl_photo_edit_icon_crop169_selector));

        mCropGridAdapter = new CropGridAdapter();
        mCropGridAdapter.setItems(items);

        mCropGird.setNumColumns(mCropGridAdapter.getCount());
        mCropGird.setColumnWidth(WIDTH);
        mCropGird.getLayoutParams().width = mCropGridAdapter.getCount()
                * WIDTH + (mCropGridAdapter.getCount() + 1) * SPACE;
        mCropGird.setAdapter(mCropGridAdapter);
    }

    @Override
    public void initListener() {
        mFinish.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mCropGird.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Weak reference to the last selected item's holder, so its icon can be deselected on
            // the next tap. It starts out empty.
            private WeakReference<PairHolder<ImageView, TextView>> preViewHolder = new WeakReference<PairHolder<ImageView, TextView>>(
                    null);

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                Pair<CropType, Integer> item = mCropGridAdapter
                        .getItem(position);
                // Every case targets highlight index 0, so a highlight must already exist when the
                // grid is tapped.
                switch (item.first) {
                case CROP169:
                    mCropView.mHighlightViews.get(0).setCropMode(4);
                    break;
                case CROP34:
                    mCropView.mHighlightViews.get(0).setCropMode(3);
                    break;
                case CROP43:
                    mCropView.mHighlightViews.get(0).setCropMode(2);
                    break;
                case SQUARE:
                    mCropView.mHighlightViews.get(0).setCropMode(1);
                    break;
                default:
                    break;
                }
                // After the mode changes, the view recenters on the highlight and then centers the
                // image itself.
                mCropView
                        .centerBasedOnHighlightView(mCropView.mHighlightViews
                                .get(0));
                mCropView.center(true, true);

                if (preViewHolder.get() != null) {
                    preViewHolder.get().getObj1().setSelected(false);
                }

                // The item view's tag must be a PairHolder whose first object is the icon. That
                // icon gets the selected state.
                @SuppressWarnings("unchecked")
                PairHolder<ImageView, TextView> viewHolder = (PairHolder<ImageView, TextView>) view
                        .getTag();
                viewHolder.getObj1().setSelected(true);
                preViewHolder = new WeakReference<PairHolder<ImageView, TextView>>(
                        viewHolder);

            }
        });
    }

    @Override
    public void initResourceAndColor() {
    }

    /**
     * Reads the EXIF orientation, records the upright original size, and decodes with inSampleSize
     * = longer side / 640 (at least 1). On OutOfMemoryError it retries with sampleSize+1, and then
     * with sampleSize+2 without any catch, so a third failure propagates. It then scales and
     * rotates through one matrix.
     */
    private Bitmap initBitmap(String path) {
        Bitmap bitmap = null;
        ExifInterface exif = null;
        Matrix matrix = new Matrix();

        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        float scale = 1.0F;

        int degree = 0;
        if (exif != null) {
            // 读取图片中相机方向信息
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            switch (ori) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                // For 90 and 270 degrees, EXIF length becomes the width and EXIF width becomes the
                // height, so the stored size describes the upright image.
                mBitmapOriginalWidth = exif.getAttributeInt(
                        ExifInterface.TAG_IMAGE_LENGTH, 0);
                mBitmapOriginalHeight = exif.getAttributeInt(
                        ExifInterface.TAG_IMAGE_WIDTH, 0);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;

                mBitmapOriginalWidth = exif.getAttributeInt(
                        ExifInterface.TAG_IMAGE_WIDTH, 0);
                mBitmapOriginalHeight = exif.getAttributeInt(
                        ExifInterface.TAG_IMAGE_LENGTH, 0);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                mBitmapOriginalWidth = exif.getAttributeInt(
                        ExifInterface.TAG_IMAGE_LENGTH, 0);
                mBitmapOriginalHeight = exif.getAttributeInt(
                        ExifInterface.TAG_IMAGE_WIDTH, 0);
                break;
            default:
                degree = 0;
                mBitmapOriginalWidth = exif.getAttributeInt(
                        ExifInterface.TAG_IMAGE_WIDTH, 0);
                mBitmapOriginalHeight = exif.getAttributeInt(
                        ExifInterface.TAG_IMAGE_LENGTH, 0);
                break;
            }

            matrix.postRotate(degree);
            BitmapFactory.Options options = new BitmapFactory.Options();

            // If the EXIF size tags are absent (default 0), a bounds-only decode supplies the
            // size, swapped when degree is 90 or 270. That decode returns no pixels.
            if (mBitmapOriginalWidth <= 0 || mBitmapOriginalHeight <= 0) {
                options.inJustDecodeBounds = true;
                bitmap = BitmapFactory.decodeFile(path, options);
                mBitmapOriginalWidth = (degree % 180 == 0) ? options.outWidth : options.outHeight;
                mBitmapOriginalHeight = (degree % 180 == 0) ? options.outHeight : options.outWidth;
            }
            // Example: a 3000x4000 photo gives 4000/640 = 6. A 500x400 image gives 0, which is
            // raised to 1.
            int sampleSize = Math.max(mBitmapOriginalWidth, mBitmapOriginalHeight)
                    / 640;
            if (sampleSize <= 0) {
                sampleSize = 1;
            }
            options.inJustDecodeBounds = false;

            options.inSampleSize = sampleSize;
            boolean suc = false;

            try {
                bitmap = BitmapFactory.decodeFile(path, options);
                suc = true;
            } catch (OutOfMemoryError e) {
                suc = false;
                System.gc();
            }

            // Second attempt with one step more sampling after the first decode ran out of memory.
            if (suc == false) {
                try {
                    sampleSize++;
                    options.inSampleSize = sampleSize;
                    bitmap = BitmapFactory.decodeFile(path, options);
                    suc = true;
                } catch (OutOfMemoryError e) {
                    suc = false;
                    System.gc();
                }
            }

            // Final attempt, which is not caught. An OutOfMemoryError here leaves initBitmap.
            if (suc == false) {
                sampleSize++;
                options.inSampleSize = sampleSize;
                bitmap = BitmapFactory.decodeFile(path, options);
            }
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Without EXIF data there is no rotation, so these are the raw decoded dimensions.
            mBitmapOriginalWidth = options.outWidth;
            mBitmapOriginalHeight = options.outHeight;
            // No EXIF here, so sampleSize can be 0 for small images. BitmapFactory treats inSampleSize
            // values below 1 as 1.
            int sampleSize = Math.max(mBitmapOriginalWidth, mBitmapOriginalHeight)
                    / 640;
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeFile(path, options);
        }

        // 短边不小于640时缩到640，否则长边不小于1200时缩到1200，不放大
        if (Math.min(bitmap.getWidth(), bitmap.getHeight()) >= 640) {
            // Example: a 1000x750 decode has short side 750 >= 640, so scale = 640/750 ≈ 0.853. A
            // 1300x500 decode has short side < 640 and long side 1300 >= 1200, so scale =
            // 1200/1300 ≈ 0.923.
            scale = (float) 640
                    / Float.valueOf(Math.min(bitmap.getWidth(),
                            bitmap.getHeight()));
        } else {
        if (Math.max(bitmap.getWidth(), bitmap.getHeight()) >= 1200) {
            scale = (float) 1200
                    / Float.valueOf(Math.max(bitmap.getWidth(),
                            bitmap.getHeight()));
        } else {
            scale = 1.0f;
        }
        }

        if (scale != 1.0F) {
            matrix.postScale(scale, scale);
        }
        // Bitmap.createBitmap applies the matrix (rotation plus any scale) in one filtered pass.
        if (degree != 0) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        }
        return bitmap;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cut_image_ok:
            // Disabled so repeated taps cannot start a second CutTask. onPostExecute enables it
            // again.
            mFinish.setEnabled(false);
            new CutTask().execute("");
            break;
        case R.id.cut_image_cancel:
            // Cancel reports RESULT_CANCELED and closes through onBackPressed.
            setResult(RESULT_CANCELED);
            onBackPressed();
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Produces the final crop off the UI thread while the progress bar is shown, then returns
     * RESULT_OK and closes the activity.
     */
    private class CutTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mFinish.setClickable(false);
            mCutProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            mCutFinishPath = mDocument.getCropImagePath();
            Rect cropRect = mCropFinishView.getCropRect();
            Rect originalRect = mCropFinishView.getImageRect();
            int cutWidth = cropRect.right - cropRect.left;
            int cutHeight = cropRect.bottom - cropRect.top;
            int left = 0;
            int top = 0;
            // Ratio of the original width to the right edge of the highlight's image rect,
            // truncated to two decimals. Example: 4000/853 ≈ 4.689 becomes 4.68, so a crop left of
            // 100 maps to 468.
            float cutScale = Float.valueOf(mBitmapOriginalWidth)
                    / Float.valueOf(originalRect.right);
            BigDecimal newScale = new BigDecimal(cutScale);
            cutScale = newScale.setScale(2, BigDecimal.ROUND_DOWN)
                    .floatValue();
            left = (int) (cropRect.left * cutScale);
            top = (int) (cropRect.top * cutScale);
            cutWidth = (int) (cutWidth * cutScale);
            cutHeight = (int) (cutHeight * cutScale);
            boolean suc = false;
            Bitmap bitmap = null;

            // Orientation is read again so the full-resolution decode is rotated the same way as
            // the preview.
            int degree = 0;
            try {
                ExifInterface exif = new ExifInterface(mOriginalPath);
                if (exif != null) {
                    int ori = exif
                            .getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                    ExifInterface.ORIENTATION_UNDEFINED);
                    switch (ori) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                    default:
                        degree = 0;
                        break;
                    }
                }

                // Full-resolution decode with no sampling, which is the step most likely to throw
                // OutOfMemoryError.
                bitmap = BitmapFactory.decodeFile(mOriginalPath);
                if (degree != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degree);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                // Crops that reach the right or bottom edge in original coordinates are clamped to
                // the recorded original size, and every branch subtracts 1 from the size. Example:
                // width 4000, left 3000, cutWidth 1000 → 3000+1000 >= 4000, so the width becomes
                // 4000-3000-1 = 999.
                if (left + cutWidth >= mBitmapOriginalWidth
                        && top + cutHeight >= mBitmapOriginalHeight) {
                    bitmap = Bitmap.createBitmap(bitmap, left, top,
                            mBitmapOriginalWidth - left - 1,
                            mBitmapOriginalHeight - top - 1);
                } else if (left + cutWidth >= mBitmapOriginalWidth) {
                    bitmap = Bitmap.createBitmap(bitmap, left, top,
                            mBitmapOriginalWidth - left - 1, cutHeight - 1);
                } else if (top + cutHeight >= mBitmapOriginalHeight) {
                    bitmap = Bitmap.createBitmap(bitmap, left, top,
                            cutWidth - 1, mBitmapOriginalHeight - top - 1);
                } else {
                    bitmap = Bitmap.createBitmap(bitmap, left, top,
                            cutWidth - 1, cutHeight - 1);
                }
                suc = true;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                suc = false;
            } catch (IOException e2) {
                e2.printStackTrace();
            }

            // Half-resolution retry with inSampleSize 2 and every crop coordinate halved. This
            // path applies no edge clamping.
            if (suc == false) {
                suc = false;
                try {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inSampleSize = 2;
                    bitmap = BitmapFactory.decodeFile(mOriginalPath, opt);
                    if (degree != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(degree);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                bitmap.getWidth(), bitmap.getHeight(), matrix,
                                true);
                    }
                    bitmap = Bitmap.createBitmap(bitmap, left / 2, top / 2,
                            cutWidth / 2 - 1, cutHeight / 2 - 1);
                    suc = true;
                } catch (OutOfMemoryError e) {
                    suc = false;
                }
            }

            // Last resort: crops the preview mBitmap with the preview-space rect, so the output
            // keeps preview resolution.
            if (suc == false) {
                bitmap = Bitmap.createBitmap(mBitmap, cropRect.left,
                        cropRect.top, cropRect.right - cropRect.left,
                        cropRect.bottom - cropRect.top);
                suc = true;
            }

            // suc is true on every path that reaches this point.
            if (suc) {
                // Stores the crop, then writes the screen-size copy. When the fit scale exceeds 1,
                // it re-decodes the stored crop at its size divided by cutScale; otherwise it
                // copies the file as is.
                BitmapUtil.storeImage(bitmap, new File(mCutFinishPath));
                float screenScale = BitmapUtil.getFitScreenScale(bitmap,
                        WApplication.requestScreenWidth());
                if (screenScale > 1) {
                    // Example: a 2000x1500 crop with cutScale 4.68 is decoded at 427x320.
                    int tempWidth = (int) (bitmap.getWidth() / cutScale);
                    int tempHeight = (int) (bitmap.getHeight() / cutScale);
                    BitmapUtil
                            .storeImage(
                                    BitmapUtil.decodeBitmap(mCutFinishPath,
                                            tempWidth, tempHeight),
                                    new File(mDocument
                                            .getCropScreenSizeImagePath()));
                } else {
                    try {
                        FileUtil.copyFile(new File(mCutFinishPath), new File(
                                mDocument.getCropScreenSizeImagePath()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                mDocument.getContent().isCroped = true;
            }

            // Always returns true, and onPostExecute does not read the result.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mCutProgress.setVisibility(View.INVISIBLE);
            mFinish.setClickable(true);
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            mDocument.getStep().mCrop = true;
            mFinish.setEnabled(true);
            ActivityCropImage.this.onBackPressed();
        }
    }

    /**
     * Ties the progress dialog to the activity's lifecycle. It registers as a lifecycle listener
     * when constructed, runs the job, and in finally posts a cleanup that unregisters the listener
     * and dismisses the dialog. Stopping the activity hides the dialog and starting it shows the
     * dialog again.
     */
    private static class BackgroundJob extends
                MonitoredActivity.LifeCycleAdapter implements Runnable {
        private final Runnable mCleanupRunner = new Runnable() {
            public void run() {
                mActivity.removeLifeCycleListener(BackgroundJob.this);
                // Dismisses only when the dialog still has a window.
                if (mDialog.getWindow() != null) {
                    mDialog.dismiss();
                }
            }
        };

        private final MonitoredActivity mActivity;
        private final ProgressDialog mDialog;
        private final Runnable mJob;
        private final Handler mHandler;

        public BackgroundJob(MonitoredActivity activity, Runnable job,
                    ProgressDialog dialog, Handler handler) {
            mActivity = activity;
            mDialog = dialog;
            mJob = job;
            mActivity.addLifeCycleListener(this);
            mHandler = handler;
        }

        @Override
        public void run() {
            try {
                mJob.run();
            } finally {
                mHandler.post(mCleanupRunner);
            }
        }

        @Override
        public void onActivityDestroyed(MonitoredActivity activity) {
            // We get here only when the onDestroyed being called before
            // the mCleanupRunner. So, run it now and remove it from the queue
            mCleanupRunner.run();
            // Removing the queued cleanup stops it from running a second time after this direct
            // call.
            mHandler.removeCallbacks(mCleanupRunner);
        }

        @Override
        public void onActivityStopped(MonitoredActivity activity) {
            // Hidden rather than dismissed, so onActivityStarted can show the same dialog again.
            mDialog.hide();
        }

        @Override
        public void onActivityStarted(MonitoredActivity activity) {
            mDialog.show();
        }
    }
}
