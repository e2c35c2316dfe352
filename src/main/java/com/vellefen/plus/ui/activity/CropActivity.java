/*
 * Lets the user crop the image of the document that WLDocumentStore holds as current. onCreate
 * binds the views, then getIntentData reads the image size and rotation, decodes and rotates the
 * bitmap, and sizes the crop view to fit the screen. initView shows that bitmap and fills the
 * ratio grid, and initListener makes a tapped grid cell fix the crop box's aspect ratio. ok writes
 * the cropped bitmap to the document's original-image paths while its size flag is unset, and to
 * its crop paths once the flag is set, then returns RESULT_OK; back leaves only when that flag is
 * set.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.edmodo.cropper.CropImageView;
import com.vellefen.core.BaseActivity;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.lightroom.core.util.BitmapUtil;
import com.vellefen.lightroom.service.WLDocument;
import com.vellefen.lightroom.service.WLDocumentStore;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.activity.filter.adapter.CropTypeGridAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CropActivity extends BaseActivity {

    @InjectView(R.id.CropImageView)
    CropImageView cropImageView;
    /**
     * Decoded and, for a positive degree, rotated image that getIntentData builds and initView
     * hands to the crop view.
     */
    Bitmap mBitmap;

    /**
     * Shared current document from the store. Its size flag decides whether back may leave and
     * which pair of paths ok writes.
     */
    WLDocument mDocument;

    String mOriginalPath;

    private CropTypeGridAdapter mCropGridAdapter;

    @InjectView(R.id.cut_mode_grid)
    GridView mCutTypeGrid;
    private int mBitmapOriginalWidth;
    private int mBitmapOriginalHeight;


    /**
     * Leaving is blocked with a notice while the document's size flag is unset. In this class only
     * ok sets that flag.
     */
    @OnClick(R.id.cut_image_cancel)
    public void back(){
        //检测是否已经处理过ok
        if(mDocument.isSizeOk()){
            finish();
        }else{
            //给出警告
            UIManager.getInstance().showNoticeToast(getResources().getString(R.string.size_not_ok), Toast.LENGTH_SHORT);
        }
    }

    /**
     * The branch depends on the flag as it stands before this call. In the first case the crop
     * replaces the original image and the flag is set, so back may leave later. Once the flag is
     * set, each later crop is saved to the crop paths and the content is marked as cropped.
     */
    @OnClick(R.id.cut_image_ok)
    public void ok(){
        //说明之前就没有处理过ok, 对原图进行替换
        if(!mDocument.isSizeOk()){
            mDocument.setSizeOk(true);
            mDocument.getContent().isCroped = false;
            // The reset runs before the original paths are read below, so the crop is written to
            // the paths the document gives after the reset.
            mDocument.resetOriginalImagePath();

            Bitmap resultBitmap = cropImageView.getCroppedImage();
            //先存原图
            BitmapUtil.storeImage(resultBitmap, new File(mDocument.getOriginalImagePath()));
            // The same cropped bitmap is passed for both the full-size and the screen-size file.
            BitmapUtil.storeImage(resultBitmap, new File(mDocument.getOriginalScreenSizeImagePath()));

        }else{
            mDocument.getContent().isCroped = true;
            Bitmap resultBitmap = cropImageView.getCroppedImage();
            BitmapUtil.storeImage(resultBitmap, new File(mDocument.getCropImagePath()));
            BitmapUtil.storeImage(resultBitmap, new File(mDocument.getCropScreenSizeImagePath()));
        }


        // The result Intent carries no extras, so only RESULT_OK reaches the caller.
        Intent result = new Intent();
        setResult(Activity.RESULT_OK, result);
        onBackPressed();
    }


    @Override
    public void onViewAppearedFirstTime() {
        super.onViewAppearedFirstTime();
    }

    /**
     * Order matters here. Views are bound before getIntentData resizes cropImageView. initView
     * needs the bitmap that getIntentData builds, and it also creates the adapter that the grid
     * listener uses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar. The fit in getIntentData subtracts only the 44dp title from the
        // screen height.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        setContentView(R.layout.activity_crop);
        ButterKnife.inject(this);
        getIntentData();
        initView();
        initListener();
    }

    private static final int MAX_WIDTH = 640;
    private static final int MAX_HEIGHT = 1200;


    /**
     * Takes the image from the store's current document rather than from the Intent. It decodes
     * that image and sets cropImageView's layout size to the largest box with the image's aspect
     * ratio that fits the screen below the title.
     */
    private void getIntentData(){
        mDocument = WLDocumentStore.getInstance(this).mCurrentDocument;
        mOriginalPath = mDocument.getOriginalImagePath();
        int degree = mDocument.getOriginalRotateDegree();
        int size [] = BitmapUtil.getScaleSizeOfBitMap(mOriginalPath);
        // If the size read fails, a toast is shown and the activity finishes. mBitmap stays null and
        // the view keeps its layout size.
        if(size.length != 2){
            UIManager.getInstance().showNoticeToast(WApplication.getContext().
                    getString(R.string.image_read_failure), Toast.LENGTH_SHORT);
            finish();
            return;
        }
        int outWidth = size [0];
        int outHeight = size [1];
        // At 90 or 270 degrees the image is shown on its side, so width and height swap before the
        // fit. At 0 and 180 they stay as read.
        if(degree == 90 || degree ==  270){
            outWidth = size[1];
            outHeight = size[0];
        }

        int fullScreenWidth = WApplication.requestScreenWidth();
        int fullScreenHeight = WApplication.requestScreenHeight() - Utils.dpToPix(44);// title height

        int reWidth;
        int reHeight;

        // compute reasonable size
        if ((float) outWidth / (float) outHeight >= (float) fullScreenWidth / (float) fullScreenHeight) {
            float zoom = (float) fullScreenWidth / outWidth;
            reWidth = fullScreenWidth;
            reHeight = (int) (outHeight * zoom);
        } else {
            float zoom = (float) fullScreenHeight / outHeight;
            reHeight = fullScreenHeight;
            reWidth = (int) (outWidth * zoom);
        }

        //先让他坍缩到2000吧.
         Bitmap currentBitmap = BitmapUtil.decodeBitmap(mOriginalPath, 2000,false);

        LogUtil.d("rotateDegree " + degree);
        // Any positive degree rotates the image. Only the rotated bitmap is kept, so the decoded
        // one is recycled to release its pixels.
        if(degree > 0){
            mBitmap = BitmapUtil.RotateBitmap(currentBitmap, degree);
            currentBitmap.recycle();


        }else{
            mBitmap = currentBitmap;
        }
        // Only the layout params are set, with no requestLayout call. This takes effect because it
        // runs inside onCreate, before the first layout pass.
        cropImageView.getLayoutParams().height = reHeight;
        cropImageView.getLayoutParams().width = reWidth;

    }

    private Bitmap initBitmap(String path, int width, int height) {
        Bitmap bitmap = null;
        Matrix matrix = new Matrix();
        int rotate = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif != null) {
            // 读取图片中相机方向信息
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    mBitmapOriginalWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                    mBitmapOriginalHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    mBitmapOriginalWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                    mBitmapOriginalHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    mBitmapOriginalWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                    mBitmapOriginalHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                    break;
                default:
                    mBitmapOriginalWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                    mBitmapOriginalHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                    rotate = 0;
                    break;
            }

            // 旋转图片的旋转方向
            matrix.postRotate(rotate);
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (mBitmapOriginalWidth <= 0 || mBitmapOriginalHeight <= 0) {
                options.inJustDecodeBounds = true;
                bitmap = BitmapFactory.decodeFile(path, options);
                mBitmapOriginalWidth = options.outWidth;
                mBitmapOriginalHeight = options.outHeight;
            }
            int sampleSize = 1;
            sampleSize = Math.max(mBitmapOriginalWidth, mBitmapOriginalHeight) / MAX_WIDTH;
            if (sampleSize <= 0) {
                sampleSize = 1;
            }
            boolean rst = true;
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;

            try {
                bitmap = BitmapFactory.decodeFile(path, options);
            } catch (OutOfMemoryError e) {
                rst = false;
                System.gc();
            }
            if (!rst) {
                try {
                    options.inSampleSize = sampleSize + 1;
                    bitmap = BitmapFactory.decodeFile(path, options);
                    rst = true;
                } catch (OutOfMemoryError e) {
                    rst = false;
                    System.gc();
                }
            }
            if (!rst) {
                options.inSampleSize = sampleSize + 2;
                bitmap = BitmapFactory.decodeFile(path, options);
            }

        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            mBitmapOriginalWidth = options.outWidth;
            mBitmapOriginalHeight = options.outHeight;
            int sampleSize = 1;

             sampleSize = Math.max(mBitmapOriginalWidth, mBitmapOriginalHeight) / MAX_WIDTH;

            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeFile(path, options);
        }

        float zoom = 1.0f;
        if (Math.min(bitmap.getWidth(), bitmap.getHeight()) >= MAX_WIDTH) {
            zoom = (float) MAX_WIDTH
                    / Float.valueOf(Math.min(bitmap.getWidth(), bitmap.getHeight()));
        } else if (Math.max(bitmap.getWidth(), bitmap.getHeight()) >= MAX_HEIGHT) {
            zoom = (float) MAX_HEIGHT
                    / Float.valueOf(Math.max(bitmap.getWidth(), bitmap.getHeight()));
        }

        if (zoom != 1.0f) {
            matrix.postScale(zoom, zoom);
        }

        if (rotate != 0) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                    true);
        }
        return bitmap;

    }

    /**
     * Runs after getIntentData, so mBitmap has already been assigned.
     */
    @Override
    public void initView() {
         cropImageView.setImageBitmap(mBitmap);
        initHorizontalView();
    }

    @Override
    public void initResourceAndColor() {

    }

    @Override
    public void initListener() {

        mCutTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight moves to the tapped cell before the ratio changes, and
                // notifyDataSetChanged redraws the grid so the cell shows it.
                mCropGridAdapter.setSelectIndex(position);
                mCropGridAdapter.notifyDataSetChanged();
                // Items are the pairs added in initHorizontalView. Only first, the ratio type, is
                // read here; second is the cell's icon.
                Pair<TypeCrop, Integer> item = (Pair) mCutTypeGrid.getItemAtPosition(position);
                // The ratio is fixed before it is set. Each type listed in the grid has a case and
                // passes width then height.
                cropImageView.setFixedAspectRatio(true);
                switch (item.first) {
                    case SQUARE:
                        // 10:10 gives a 1:1 square.
                        cropImageView.setAspectRatio(10, 10);
                        break;
                    case CROP34:
                        cropImageView.setAspectRatio(3, 4);
                        break;
                    case CROP43:
                        cropImageView.setAspectRatio(4, 3);
                        break;
                    case CROP23:
                        cropImageView.setAspectRatio(2, 3);
                        break;
                    case CROP32:
                        cropImageView.setAspectRatio(3, 2);
                        break;
                    case CROP169:
                        cropImageView.setAspectRatio(16, 9);
                        break;
                }
            }
        });

        // This only selects the first cell. No click is delivered, so no ratio is applied until a
        // cell is tapped.
        mCutTypeGrid.setSelection(0);
    }

    /**
     * Builds the six ratio cells, each a type paired with its icon, and lays them out as one row
     * as wide as the screen.
     */
    private void initHorizontalView() {
        List<Pair<TypeCrop, Integer>> data = new ArrayList<Pair<TypeCrop, Integer>>();
        data.add(new Pair(TypeCrop.SQUARE, R.drawable.wl_photo_edit_icon_crop_square_selector));
        data.add(new Pair(TypeCrop.CROP34, R.drawable.wl_photo_edit_icon_crop34_selector));
        data.add(new Pair(TypeCrop.CROP43, R.drawable.wl_photo_edit_icon_crop34_selector));
        data.add(new Pair(TypeCrop.CROP23, R.drawable.wl_photo_edit_icon_crop23_selector));
        data.add(new Pair(TypeCrop.CROP32, R.drawable.wl_photo_edit_icon_crop23_selector));
        data.add(new Pair(TypeCrop.CROP169, R.drawable.wl_photo_edit_icon_crop169_selector));

        mCropGridAdapter = new CropTypeGridAdapter();
        mCropGridAdapter.setItems(data);

        // Each column gets an equal share of the screen width after count + 1 gaps of 5dp.
        // Example: with 6 cells, a 1080 px screen and a 15 px gap, (1080 - 7*15) / 6 = 975 / 6 =
        // 162 px, and the integer division drops the remainder.
        int count = mCropGridAdapter.getCount();
        int spaceX = Utils.dpToPix(5);
        int width = (WApplication.requestScreenWidth() - (count + 1) * spaceX)
                / count;
        // One column per item keeps all cells in a single row.
        mCutTypeGrid.setNumColumns(mCropGridAdapter.getCount());
        mCutTypeGrid.setColumnWidth(width);
        mCutTypeGrid.getLayoutParams().width = WApplication
                .requestScreenWidth();

        mCutTypeGrid.setAdapter(mCropGridAdapter);
    }

    /**
     * Ratio types named width then height. The grid listener maps each one to setAspectRatio.
     */
    public enum TypeCrop {
        Free, SQUARE, CROP34, CROP43, CROP23, CROP32, CROP169,
    }


}
