/*
 * Lets the user frame part of a picture file and returns the path of a newly saved JPEG of that
 * part. onCreate reads the intent extras and decodes a downsampled, EXIF-rotated preview into
 * mBitmap through initBitmap. startFaceDetection then runs a background job that centers the
 * preview on the UI thread and places a centered square HighlightView. The mode buttons change
 * that frame's crop mode. The finish button starts CutTask, which maps the frame from preview
 * pixels to full-size pixels using mBitmapOriginalWidth, crops the original file (with
 * lower-memory fallbacks), saves it with saveCutImage and hands back the path and mode through
 * setResult.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.R;
import com.vellefen.plus.cut.CropImageView;
import com.vellefen.plus.cut.HighlightView;
import com.vellefen.plus.cut.MonitoredActivity;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.concurrent.CountDownLatch;

/**
 * Extends MonitoredActivity so that BackgroundJob can register for this screen's start, stop and
 * destroy events and keep its progress dialog in step with them.
 */
public class CutImageActivity extends MonitoredActivity implements View.OnClickListener {

    /**
     * Source image path from the "camera_cut_original_path" extra; initBitmap reads it for the
     * preview, and CutTask reads it again at full resolution.
     */
    private String mOriginalPath = "";
    /**
     * Filled by saveCutImage inside CutTask and returned as the "camera_cut_result" extra.
     */
    private String mCutFinishPath = "";

    /**
     * Downsampled, rotated preview shown in mCropView; crop-frame coordinates live in its pixel
     * space, and CutTask crops it directly as the last fallback.
     */
    private Bitmap mBitmap;

    private RelativeLayout mCancel;
    private RelativeLayout mFinish;
    private ImageView mModeOne;
    private ImageView mModeFour;
    private ImageView mModeHD;
    private LinearLayout mModeContainer;
    /**
     * Full image size in display orientation, so width and height are swapped for 90 and 270
     * degree EXIF rotations; CutTask scales and clamps the crop rectangle with these.
     */
    private int mBitmapOriginalWidth;
    private int mBitmapOriginalHeight;

    /**
     * Values of the "camera_cut_type" extra; MODE_AVATAR hides the mode buttons and MODE_CAMERA
     * shows them.
     */
    public final static int MODE_AVATAR = 1;
    public final static int MODE_CAMERA = 2;

    /**
     * 1 is mode one, 2 and 3 are the two orientations of the four button, and 4 is HD; the same
     * number goes to setCropMode and is returned as "cut_mode_result".
     */
    private int mSelectedPosition = 1;
    private ProgressBar mCutProgress;
    /**
     * The frame CutTask reads; it is set only after mRunFaceDetection finds exactly one highlight
     * view, and stays null otherwise.
     */
    private HighlightView mCropFinishView;
    private CropImageView mCropView;

    /**
     * When true, every exit path plays the keep_exit and top_to_bottom transition.
     */
    private boolean needAnimation = false;

    private int type;
    Uri uri;
    /**
     * Created during construction on the main thread, so runnables posted from the worker thread
     * run on the UI thread.
     */
    private final Handler mHandler = new Handler();

    /**
     * 设置默认的正方形裁剪框
     */
    private Runnable mRunFaceDetection = new Runnable() {

        float mScale = 1F;
        // Captured from mCropView in run and passed to HighlightView.setup, so the frame maps
        // between bitmap and screen coordinates.
        Matrix mImageMatrix;

        // Builds a square frame whose side is the bitmap's shorter side, centered along the longer
        // side; for a 480x640 preview the side is 480, x is 0, y is (640-480)/2 = 80, giving the
        // frame (0,80,480,560).
        private void makeDefault() {
            HighlightView hv = new HighlightView(mCropView);
            int width = mBitmap.getWidth();
            int height = mBitmap.getHeight();
            Rect imageRect = new Rect(0, 0, width, height);
            int cropWidth;
            int cropHeight;

            if (height >= width) {
                cropHeight = cropWidth = width;
            } else {
                cropHeight = cropWidth = height;
            }
            int x = (width - cropWidth) / 2;
            int y = (height - cropHeight) / 2;

            RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
            hv.setup(mImageMatrix, imageRect, cropRect, width, height);
            mCropView.add(hv);
        }

        // Called on the worker thread from startFaceDetection after the view is centered; it reads
        // the matrix there but posts the frame creation back, because views must be changed on the
        // UI thread.
        public void run() {
            mImageMatrix = mCropView.getImageMatrix();
            mScale = 1.0F / mScale;
            mHandler.post(new Runnable() {
                public void run() {
                    makeDefault();
                    mCropView.invalidate();
                    // Only a lone frame becomes mCropFinishView and gets focus; the mode buttons
                    // and CutTask all use index 0 of this list.
                    if (mCropView.mHighlightViews.size() == 1) {
                        mCropFinishView = mCropView.mHighlightViews.get(0);
                        mCropFinishView.setFocus(true);
                    }
                }
            });
        }
    };

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * API 11 is the level that introduced setLayerType, which is used below.
     */
    @TargetApi(11)
    protected void onCreate(Bundle savedInstanceState) {
        System.gc();
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.send_note_cut_layout);

        // Must run before the views are set up: it decodes mBitmap, used by
        // setImageBitmapResetBase, and sets type, used by the switch below.
        getItentData();

        mCropView = (CropImageView) findViewById(R.id.send_note_cut_imageview);

        // A software layer turns off hardware acceleration for the crop view only.
        mCropView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mModeContainer = (LinearLayout) findViewById(R.id.send_note_cut_mode_container);

        mCutProgress = (ProgressBar) findViewById(R.id.send_note_cut_progress);

        mCancel = (RelativeLayout) findViewById(R.id.send_note_cut_cancel);
        mCancel.setOnClickListener(this);

        mFinish = (RelativeLayout) findViewById(R.id.send_note_cut_finish);
        mFinish.setOnClickListener(this);

        mModeOne = (ImageView) findViewById(R.id.send_note_cut_mode_one);
        mModeOne.setOnClickListener(this);

        mModeFour = (ImageView) findViewById(R.id.send_note_cut_mode_four);
        mModeFour.setOnClickListener(this);

        mModeHD = (ImageView) findViewById(R.id.send_note_cut_mode_hd);
        mModeHD.setOnClickListener(this);

        // A missing extra gives -1, so neither case matches and the container keeps its visibility
        // from the layout.
        switch (type) {
            case CutImageActivity.MODE_AVATAR:
                mModeContainer.setVisibility(View.INVISIBLE);
                break;
            case CutImageActivity.MODE_CAMERA:
                mModeContainer.setVisibility(View.VISIBLE);
                break;
        }

        // With the initial position 1, mode one starts out selected.
        changeSelectedStatus();
        mCropView.setImageBitmapResetBase(mBitmap, true);
        startFaceDetection();//开始剪辑
    }

    /**
     * Syncs the buttons' selected state with mSelectedPosition; 2 and 3 both select mModeFour
     * because one button toggles between two orientations, and any other value leaves the buttons
     * unchanged.
     */
    private void changeSelectedStatus() {
        switch (mSelectedPosition) {
            case 1:
                mModeOne.setSelected(true);
                mModeFour.setSelected(false);
                mModeHD.setSelected(false);
                break;
            case 2:
                mModeOne.setSelected(false);
                mModeFour.setSelected(true);
                mModeHD.setSelected(false);
                break;
            case 3:
                mModeOne.setSelected(false);
                mModeFour.setSelected(true);
                mModeHD.setSelected(false);
                break;
            case 4:
                mModeOne.setSelected(false);
                mModeFour.setSelected(false);
                mModeHD.setSelected(true);
                break;
        }
    }

    /**
     * @Description(est):   传入进来的数据处理
     */
    private void getItentData() {
        // The extras are read once here; the decode runs on the main thread during onCreate.
        if (getIntent() != null) {
            mOriginalPath = getIntent().getStringExtra("camera_cut_original_path");
            type = getIntent().getIntExtra("camera_cut_type", -1);
            mBitmap = initBitmap(mOriginalPath);//初始化bitmap
            //退出时是否需要动画,默认没有
            needAnimation = getIntent().getBooleanExtra("need_animation", false);
        }
    }

    /**
     * Activity里的生命周期
     * The picture and its crop frame are set up once, in onCreate, so a restart adds no frame.
     */
    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * The preview is recycled only after super.onDestroy; the null check keeps a second pass
     * harmless.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (mBitmap != null) {
            if (!mBitmap.isRecycled())
                mBitmap.recycle();
            mBitmap = null;
        }
        System.gc();
    }

    /**
     * Returns at once if the activity is finishing; otherwise it shows a progress dialog and runs
     * a job on a new thread that first waits for the UI thread to center the preview, and then
     * runs mRunFaceDetection.
     */
    private void startFaceDetection() {
        if (this.isFinishing())
            return;
        mCropView.setImageBitmapResetBase(mBitmap, true);
        startBackgroundJob(this, null, "", new Runnable() {
            public void run() {
                final CountDownLatch latch = new CountDownLatch(1);
                final Bitmap b = mBitmap;
                mHandler.post(new Runnable() {
                    public void run() {
                        // b is mBitmap as read when the job started, so this swap runs only if
                        // mBitmap was replaced in between; the newer bitmap is recycled and the
                        // captured one shown.
                        if ((b != mBitmap) && (b != null)) {
                            mCropView.setImageBitmapResetBase(b, true);
                            mBitmap.recycle();
                            mBitmap = b;
                        }
                        // Centering is applied only while the view's scale is exactly 1.
                        if (mCropView.getScale() == 1F)
                            mCropView.center(true, true);
                        latch.countDown();
                    }
                });
                try {
                    // Blocks the worker until the posted centering has run, so mRunFaceDetection
                    // reads the image matrix after the reset rather than before it.
                    latch.await();
                } catch (InterruptedException e) {
                    // An interruption ends the job with an exception; BackgroundJob's finally
                    // block still posts the dialog cleanup.
                    throw new RuntimeException(e);
                }

                mRunFaceDetection.run();
            }
        }, mHandler);//这个实际上是起一个线程
    }

    /**
     * Description(est): 开启一个后台线程
     * @param: activity, title, message, job, handler
     * @return: void
     */
    private void startBackgroundJob(MonitoredActivity activity, String title, String message, Runnable job, Handler handler) {
        // The dialog is indeterminate and not cancelable, so the user cannot dismiss it while the
        // job runs.
        ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        new Thread(new BackgroundJob(activity, job, dialog, handler)).start();
    }

    /**
     * Runs one job on a worker thread and ties its dialog to the activity lifecycle: hidden on
     * stop, shown again on start, and dismissed along with listener removal on destroy or when the
     * job ends.
     */
    private static class BackgroundJob extends MonitoredActivity.LifeCycleAdapter implements Runnable {

        private final ProgressDialog mDialog;
        private final MonitoredActivity mActivity;
        private final Runnable mJob;

        public BackgroundJob(MonitoredActivity activity, Runnable job, ProgressDialog dialog, Handler handler) {
            mActivity = activity;
            mDialog = dialog;
            mJob = job;
            // The listener is registered in the constructor, on the thread that calls
            // startBackgroundJob, before the worker thread starts.
            this.mActivity.addLifeCycleListener(this);
            mHandler = handler;
        }

        //移除生命周期监听并关闭对话框
        private final Runnable mCleanupRunner = new Runnable() {
            // The window check skips dismiss for a dialog that no longer has a window.
            public void run() {
                mActivity.removeLifeCycleListener(BackgroundJob.this);
                if (mDialog.getWindow() != null)
                    mDialog.dismiss();
            }
        };

        /**
         * The finally block posts cleanup even when the job throws, so the dialog never outlives
         * the job.
         */
        @Override
        public void run() {
            try {
                mJob.run();
            } finally {
                mHandler.post(mCleanupRunner);
            }
        }

        /**
         * On destroy, cleanup runs at once and any pending posted copy is removed.
         */
        @Override
        public void onActivityDestroyed(MonitoredActivity activity) {
            mCleanupRunner.run();
            mHandler.removeCallbacks(mCleanupRunner);
        }

        @Override
        public void onActivityStopped(MonitoredActivity activity) {
            mDialog.hide();
        }

        @Override
        public void onActivityStarted(MonitoredActivity activity) {
            mDialog.show();
        }

        private final Handler mHandler;
    }

    /**
     * 初始化原始图像,根据传入进来的path生成缩略图
     */
    private Bitmap initBitmap(String path) {
        // Decodes a preview capped near 640 px on the longer side. It reads EXIF orientation and
        // size, sets the sample size to longer side / 640, retries with larger sample sizes on
        // OutOfMemoryError, then applies rotation and scale through a matrix.
        Bitmap bitmap = null;

        ExifInterface exif = null;
        int degree = 0;

        Matrix matrix = new Matrix();

        try {
            // An IOException leaves exif null, so the else branch below takes the size from a
            // bounds-only decode.
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    // Example: EXIF width 4000 and length 3000 with ROTATE_90 store width 3000 and
                    // height 4000.
                    mBitmapOriginalWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                    mBitmapOriginalHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    mBitmapOriginalWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                    mBitmapOriginalHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    mBitmapOriginalWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                    mBitmapOriginalHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                    break;
                default:
                    degree = 0;
                    mBitmapOriginalWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                    mBitmapOriginalHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                    break;
            }

            matrix.postRotate(degree);

            //开始初始化Bitmap
            int maxSize = 640;
            BitmapFactory.Options options = new BitmapFactory.Options();

            // When the size tags are missing (read as 0), a bounds-only decode fills in the size;
            // bitmap is overwritten by the real decode below.
            if (mBitmapOriginalWidth <= 0 || mBitmapOriginalHeight <= 0) {

                options.inJustDecodeBounds = true;
                bitmap = BitmapFactory.decodeFile(path, options);
                mBitmapOriginalWidth = options.outWidth;
                mBitmapOriginalHeight = options.outHeight;
            }

            // Integer division: a 4000 px longer side gives 4000 / 640 = 6, and any side under 640
            // gives 0.
            int sampleSize = Math.max(mBitmapOriginalWidth, mBitmapOriginalHeight) / maxSize;

            // A value of 0 becomes 1, which decodes at full size.
            if (sampleSize <= 0) {
                sampleSize = 1;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            //内存不足时加大采样率重试
            boolean isComplete = false;
            try {
                bitmap = BitmapFactory.decodeFile(path, options);
                isComplete = true;
            } catch (OutOfMemoryError e) {
                System.gc();
            }

            // A second try uses sampleSize + 1 and a third uses sampleSize + 2 outside any try, so
            // an OutOfMemoryError on the third attempt leaves this method and onCreate.
            if (!isComplete) {
                try {
                    options.inSampleSize = sampleSize + 1;
                    bitmap = BitmapFactory.decodeFile(path, options);
                    isComplete = true;
                } catch (OutOfMemoryError e) {
                    System.gc();
                }
            }

            if (!isComplete) {
                options.inSampleSize = sampleSize + 2;
                bitmap = BitmapFactory.decodeFile(path, options);
            }

        } else {
            // Used when the EXIF data cannot be read; there is no rotation and a single decode
            // with no retry.
            int maxSize = 640;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            mBitmapOriginalWidth = options.outWidth;
            mBitmapOriginalHeight = options.outHeight;

            int sampleSize = Math.max(mBitmapOriginalWidth, mBitmapOriginalHeight) / maxSize;
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;

            bitmap = BitmapFactory.decodeFile(path, options);
        }

        //这里只是修正缩放的值, 缩放到对应的数值
        //获取缩放的大小
        float scale = 1F;

        // Shorter side of at least 640 is scaled to 640; otherwise a longer side of at least 1200
        // is scaled to 1200. Example: 1000x750 gives 640 / 750 ≈ 0.853.
        if (Math.min(bitmap.getWidth(), bitmap.getHeight()) >= 640) {
            scale = (640) / Float.valueOf(Math.min(bitmap.getWidth(), bitmap.getHeight()));
        } else if (Math.max(bitmap.getWidth(), bitmap.getHeight()) >= 1200) {
            scale = 1200 / Float.valueOf(Math.max(bitmap.getWidth(), bitmap.getHeight()));
        }

        if (scale != 1F) {
            matrix.postScale(scale, scale);
        }
        // The matrix, holding the rotation and any scale, is applied only when there is a
        // rotation; otherwise the decoded bitmap is returned as it is.
        if (degree != 0) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }


        return bitmap;
    }

    /**
     * 储存处理之后的图片
     */
    private String saveCutImage(Bitmap bitmap) {
        // Writes the bitmap as a JPEG at quality 100 into CONSTANT.PICTURE_PATH, named by
        // CommonUtil.nowTime(). It always recycles the bitmap passed in, so callers must not use
        // it afterwards. It returns the path even when an IOException was only printed.
        File pictureDir = new File(CONSTANT.PICTURE_PATH);
        if (!pictureDir.exists()) {
            pictureDir.mkdirs();
        }

        String photoName = CommonUtil.nowTime() + ".jpeg";

        File photo = new File(CONSTANT.PICTURE_PATH, photoName);
        FileOutputStream fOut = null;
        try {
            photo.createNewFile();
            fOut = new FileOutputStream(photo);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bitmap != null) {
                bitmap.recycle();
                System.gc();
            }
        }

        return photo.toString();
    }

    /**
     * Back cancels the same way as the cancel button.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            if (needAnimation) {
                overridePendingTransition(R.anim.keep_exit, R.anim.top_to_bottom);
            }
        }
        return false;
    }

    /**
     * Page-end and pause analytics calls pair with the start and resume calls in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("裁剪页");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("裁剪页");
        MobclickAgent.onResume(this);
    }

    /**
     * Mode buttons change the first frame's crop mode and recenter the image on it; finish starts
     * the crop. changeSelectedStatus runs after every click, including cancel and finish.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_note_cut_cancel:
                setResult(RESULT_CANCELED);
                finish();
                if (needAnimation) {
                    overridePendingTransition(R.anim.keep_exit, R.anim.top_to_bottom);
                }
                break;
            case R.id.send_note_cut_mode_one:
                // Index 0 is the frame added by mRunFaceDetection.
                mCropView.mHighlightViews.get(0).setCropMode(1);
                mCropView.centerBasedOnHighlightView(mCropView.mHighlightViews.get(0));
                mCropView.center(true, true);
                mSelectedPosition = 1;
                break;
            case R.id.send_note_cut_mode_four:
                // 43 34 转动
                if (mSelectedPosition == 2) {
                    // Each press of the four button flips between positions 2 and 3; arriving from
                    // any other mode starts at 2.
                    mSelectedPosition = 3;
                    mModeFour.setImageResource(R.drawable.send_note_cut_34_selector);
                    mCropView.mHighlightViews.get(0).setCropMode(3);
                } else if (mSelectedPosition == 3) {
                    mSelectedPosition = 2;
                    mModeFour.setImageResource(R.drawable.send_note_cut_43_selector);
                    mCropView.mHighlightViews.get(0).setCropMode(2);
                } else {
                    mSelectedPosition = 2;
                    mModeFour.setImageResource(R.drawable.send_note_cut_43_selector);
                    mCropView.mHighlightViews.get(0).setCropMode(2);
                }

                mCropView.centerBasedOnHighlightView(mCropView.mHighlightViews.get(0));
                mCropView.center(true, true);
                break;
            case R.id.send_note_cut_mode_hd:
                mSelectedPosition = 4;
                mCropView.mHighlightViews.get(0).setCropMode(4);
                mCropView.centerBasedOnHighlightView(mCropView.mHighlightViews.get(0));
                mCropView.center(true, true);
                break;
            case R.id.send_note_cut_finish:
                // Disabling the button stops repeated taps from starting a second CutTask;
                // onPostExecute enables it again.
                mFinish.setEnabled(false);
                new CutTask().execute("");//异步任务开始裁剪
                break;
        }
        changeSelectedStatus();
    }

    /**
     * 1.首先从原图生成裁剪之后的图片
     * 2.内存不足时降低采样率再裁剪
     */
    private class CutTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Shows the progress bar on the UI thread before the background crop starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mFinish.setClickable(false);
            mCutProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(final String... params) {
            // The crop rectangle is in preview pixels, and imageRect spans the whole preview from
            // (0,0), so its right edge is the preview width.
            Rect cropRect = mCropFinishView.getCropRect();//框的大小
            Rect imageRect = mCropFinishView.getImageRect();//图片的大小
            int width = cropRect.right - cropRect.left;
            int height = cropRect.bottom - cropRect.top;
            // Preview-to-original ratio; for example, 3000 original / 750 preview gives 4.0, so a
            // frame left edge at 100 maps to startX 400.
            float scale = Float.valueOf(mBitmapOriginalWidth) / imageRect.right;

            BigDecimal decimal = new BigDecimal(scale);//计算出缩小的比例
            // Rounding down to two decimals keeps mapped values at or below the exact product;
            // 4000 / 853 = 4.689… becomes 4.68.
            scale = decimal.setScale(2, BigDecimal.ROUND_DOWN).floatValue();

            int startX = (int) (cropRect.left * scale);
            int startY = (int) (cropRect.top * scale);
            width = (int) (width * scale);
            height = (int) (height * scale);

            boolean isResult = false;

            //oom判断
            int degree = 0;
            // First attempt: decode the original at full size, rotate it to display orientation,
            // crop in full-size pixels and save.
            try {
                ExifInterface exif = null;
                Matrix matrix = new Matrix();
                exif = new ExifInterface(mOriginalPath);
                if (exif != null) {
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_UNDEFINED);
                    switch (orientation) {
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

                Bitmap originalBitmap = BitmapFactory.decodeFile(mOriginalPath);//原图

                if (degree != 0) {
                    matrix.postRotate(degree);
                    originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0,
                            originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
                }

                //开始截取图片
                if ((startX + width) >= mBitmapOriginalWidth
                        && (startY + height) >= mBitmapOriginalHeight) {
                    // When the mapped rectangle reaches the right or bottom edge, that size is
                    // clamped to original size minus start minus 1; otherwise width - 1 and height
                    // - 1 are used. Example: original width 3000, startX 2000, width 1000 gives
                    // 2000 + 1000 ≥ 3000, so the crop width is 999.
                    originalBitmap = Bitmap.createBitmap(originalBitmap
                            , startX, startY
                            , mBitmapOriginalWidth - startX - 1, mBitmapOriginalHeight - startY - 1);
                } else if ((startX + width) >= mBitmapOriginalWidth) {
                    originalBitmap = Bitmap.createBitmap(originalBitmap
                            , startX, startY
                            , mBitmapOriginalWidth - startX - 1, height - 1);
                } else if ((startY + height) >= mBitmapOriginalHeight) {
                    originalBitmap = Bitmap.createBitmap(originalBitmap
                            , startX, startY
                            , width - 1, mBitmapOriginalHeight - startY - 1);
                } else {
                    originalBitmap = Bitmap.createBitmap(originalBitmap
                            , startX, startY, width - 1, height - 1);
                }


                mCutFinishPath = saveCutImage(originalBitmap);
                isResult = true;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                isResult = false;
            } catch (IOException e) {
                e.printStackTrace();
            }

            //继续降低压缩的比例
            if (!isResult) {
                // Second attempt decodes at inSampleSize 2 and halves every coordinate; startX 400
                // becomes 200, and width 1000 becomes 499.
                isResult = false;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    Bitmap originalBitmap = BitmapFactory.decodeFile(mOriginalPath, options);//原图

                    Matrix matrix = new Matrix();
                    if (degree != 0) {
                        matrix.postRotate(degree);
                        originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0,
                                originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
                    }

                    originalBitmap = Bitmap.createBitmap(originalBitmap
                            , startX / 2, startY / 2, width / 2 - 1, height / 2 - 1);
                    mCutFinishPath = saveCutImage(originalBitmap);
                    isResult = true;
                } catch (OutOfMemoryError e) {

                }
            }

            //只能拿到裁剪之后的图片
            if (!isResult) {
                // Last fallback crops the preview itself in frame coordinates, so the saved image
                // has preview resolution rather than full resolution.
                Bitmap bitmap = Bitmap.createBitmap(mBitmap, cropRect.left, cropRect.top
                        , cropRect.right - cropRect.left, cropRect.bottom - cropRect.top);
                mCutFinishPath = saveCutImage(bitmap);
            }
            return true;
        }

        /**
         * Runs on the UI thread after the crop: it hides the progress bar, returns the saved path
         * and mSelectedPosition with RESULT_OK, and closes the screen.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mCutProgress.setVisibility(View.INVISIBLE);
            mFinish.setClickable(true);

            //设置返回结果
            Intent intent = new Intent();
            intent.putExtra("camera_cut_result", mCutFinishPath);
            intent.putExtra("cut_mode_result", mSelectedPosition);
            setResult(RESULT_OK, intent);
            CutImageActivity.this.finish();
            mFinish.setEnabled(true);
            if (needAnimation) {
                overridePendingTransition(R.anim.keep_exit, R.anim.top_to_bottom);
            }
        }
    }
}
