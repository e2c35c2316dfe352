/*
 * Keeps one photo-editing document on disk. A per-document folder holds derived images: the folder
 * copy of the original, plus screen-size, crop, processed and thumbnail files named by PATH. The
 * serializable content records filter units, crop, rotation, mix and CLAHE settings. Callers
 * create or reset the document and call initDocumentWithWidth to write the screen-size and
 * thumbnail files. They then call generateApplyFilterBitmap, which picks a source through
 * getProcessImagePath, runs CLAHE and rotation in getHDRRotateBitmap, and renders the chain from
 * getFilterGroup with GPUImage. The result path reaches the caller through
 * OnBitMapProcessedListener.
 */
package com.vellefen.lightroom.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import com.googlecode.javacv.cpp.opencv_core;
import com.googlecode.javacv.cpp.opencv_highgui;
import com.googlecode.javacv.cpp.opencv_imgproc;
import com.vellefen.lightroom.core.WLFilter;
import com.vellefen.lightroom.core.WLGPUImagePresetGroupFilter;
import com.vellefen.lightroom.core.WLPhotoMetadata;
import com.vellefen.lightroom.core.WLProcessUnit;
import com.vellefen.lightroom.core.util.BitmapUtil;
import com.vellefen.lightroom.core.util.FileUtil;
import com.vellefen.lightroom.core.util.LogUtil;
import com.vellefen.lightroom.core.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.Rotation;

public class WLDocument implements Serializable {

    public static final long serialVersionUID = 8953832831202944606L;

    /**
     * Bounds of the screen-size image, set only by initDocumentWithWidth; until then they are 0,
     * which also makes the thumbnail bound in saveProcessedScreenSizeBitmap 0.
     */
    public int screenSizeWidth = 0;
    public int screenSizeHeight = 0;
    /**
     * Transient, so it is null after deserialization and until initDocumentWithWidth takes its
     * non-crop branch; getDegree then yields 0.
     */
    private transient ExifInterface exifInterface = null;
    /**
     * Path of the photo the document was opened from; getOriginalImagePath falls back to the
     * folder copy when this is null or the file no longer exists.
     */
    private String mOriginalFilePath;
    private boolean isSizeOk = true;

    /**
     * File names inside the document folder; every path getter joins mFolderPath, a slash and one
     * of these.
     */
    public static class PATH {

        /**
         * Name of the document data file, exposed through getDoucmentPath.
         */
        public static final String PATH_CONTENT = "document.data";
        public static final String PATH_BACK_HDR_SCREEN_SIZE_IMAGE = "PATH_BACK_HDR_SCREEN_SIZE_IMAGE.Vellefen";
        private static final String PATH_ORIGINAL_IMAGE = "PATH_ORIGINAL_IMAGE.Vellefen";
        private static final String PATH_ORIGINAL_TRANSFORMED_IMAGE = "PATH_ORIGINAL_TRANSFORMED_IMAGE.Vellefen";
        private static final String PATH_ORIGINAL_TRANSFORMED_SCREEN_SIZE_IMAGE = "PATH_ORIGINAL_TRANSFORMED_SCREEN_SIZE_IMAGE.Vellefen";
        public static final String PATH_ORIGINAL_SCREEN_SIZE_IMAGE = "PATH_ORIGINAL_SCREEN_SIZE_IMAGE.Vellefen";
        public static final String PATH_HDR_SCREEN_SIZE_IMAGE = "PATH_HDR_SCREEN_SIZE_IMAGE.Vellefen";
        public static final String PATH_CROP_IMAGE = "PATH_CROP_IMAGE.Vellefen";
        public static final String PATH_CROP_SCREEN_SIZE_IMAGE = "PATH_CROP_SCREEN_SIZE_IMAGE.Vellefen";
        public static final String PATH_PRESET_FILTER_SCREEN_SIZE_IMAGE = "PATH_PRESET_FILTER_SCREEN_SIZE_IMAGE.Vellefen";
        public static final String PATH_PROCESSED_SCREEN_SIZE_IMAGE = "PATH_PROCESSED_SCREEN_SIZE_IMAGE.Vellefen";
        private static final String PATH_PROCESSED_IMAGE = "PATH_PROCESSED_IMAGE.Vellefen";
        private static final String PATH_PROCESSED_THUMB_NAIL_IMAGE = "PATH_PROCESSED_THUMB_NAIL_IMAGE.Vellefen";
        private static final String PATH_PRESET_FILTER_INFO = "PATH_PRESET_FILTER_INFO.Vellefen";

        public static final String PATH_BLUR_SCREEN_SIZE_IMAGE = "PATH_BLUR_SCREEN_SIZE_IMAGE.Vellefen";
        public static final String PATH_BACK_BLUR_SCREEN_SIZE_IMAGE = "PATH_BACK_BLUR_SCREEN_SIZE_IMAGE.Vellefen";
        public static final String PATH_PROCESSED_BLUR_SCREEN_SIZE_IMAGE = "PATH_PROCESSED_BLUR_SCREEN_SIZE_IMAGE.Vellefen";

        public static final String PATH_BACK_PRESET_FILTER_SCREEN_SIZE_IMAGE = "PATH_BACK_PRESET_FILTER_SCREEN_SIZE_IMAGE.Vellefen";
    }

    private String mFolderPath;
    private WLStep mStep;
    private WLDocumentContent mDocumentContent;

    /**
     * Creates the folder from the storage directory and the date in milliseconds, e.g. getTime()
     * of 1000 gives a folder ending in light_room/document1000. Metadata is built from the source
     * path, and all step flags start false.
     */
    public WLDocument(Context context, Date date, String filePath) {
        mFolderPath = FileUtil.getStorageDirectory(context) + "light_room/document" + date.getTime();
        FileUtil.checkAndMakeFile(mFolderPath);
        mOriginalFilePath = filePath;
        mDocumentContent = new WLDocumentContent(mOriginalFilePath);
        mStep = new WLStep();
    }

    /**
     * Looks up the tiltShift adjust unit of the given document and returns null when none is set,
     * so callers must check before using the filter.
     */
    public static GPUImageFilter getBlurFilter(WLDocument mDocument, Context context) {
        WLProcessUnit blurProcessUnit = mDocument.getContent().getAdjustFilterUnits().get("tiltShift");
        if (blurProcessUnit == null) {
            return null;
        }
        return WLFilter.getFilterByUnit(blurProcessUnit, context);
    }

    private String filterType;

    /**
     * Falls back to "normal" when StringUtil reports the field empty.
     */
    public String getFilterType() {
        return StringUtil.isEmpty(filterType) ? "normal" : filterType;
    }

    public boolean isSizeOk() {
        return isSizeOk;
    }

    public void setSizeOk(boolean sizeOk) {
        isSizeOk = sizeOk;
    }

    /**
     * Points the document at a new source photo and discards all edit content and step flags, but
     * keeps the folder and any files already written in it.
     */
    public void resetDocument(String filePath) {
        mOriginalFilePath = filePath;
        mDocumentContent = new WLDocumentContent(mOriginalFilePath);
        mStep = new WLStep();
    }

    /**
     * True exactly when a tiltShift adjust unit is present, the same check getBlurFilter makes.
     */
    public boolean isBlurOpen() {
        if (getContent().getAdjustFilterUnits().get("tiltShift") != null) {
            return true;
        }
        return false;
    }

    /**
     * Records the screen bounds, then writes a screen-size image and a thumbnail bounded by a
     * third of each dimension, e.g. 1080x1920 gives 360x640. With a crop step the crop image is
     * the source and both outputs are stored unrotated. Otherwise the original is decoded twice
     * and each decode is rotated by its EXIF degree.
     */
    public void initDocumentWithWidth(int width, int height) throws IOException {
        this.screenSizeWidth = width;
        this.screenSizeHeight = height;
        if (getStep().mCrop) {
            Bitmap bitmap = BitmapUtil.decodeBitmap(getCropImagePath(), width, height);
            BitmapUtil.storeImage(bitmap, new File(getCropScreenSizeImagePath()));
            Bitmap compresss = BitmapUtil.decodeBitmap(getCropImagePath(), width / 3, height / 3);
            BitmapUtil.storeImage(compresss, new File(getProcessedThumbnailImagePath()));
        } else {
            // 按 EXIF 方向旋转
            try {
                // If reading EXIF fails the field keeps its earlier value, which is null on first
                // use, so no rotation is applied.
                exifInterface = new ExifInterface(mOriginalFilePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Bitmap bitmap = BitmapUtil.decodeBitmap(mOriginalFilePath, width, height);
            bitmap = BitmapUtil.RotateBitmap(bitmap, getDegree(exifInterface));
            BitmapUtil.storeImage(bitmap, new File(getOriginalScreenSizeImagePath()));
            Bitmap compresss = BitmapUtil.decodeBitmap(mOriginalFilePath, width / 3, height / 3);
            compresss = BitmapUtil.RotateBitmap(compresss, getDegree(exifInterface));
            BitmapUtil.storeImage(compresss, new File(getProcessedThumbnailImagePath()));
        }
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees; mirrored, normal and undefined
     * orientations, and a null interface, all give 0.
     */
    private int getDegree(ExifInterface exifInterface) {
        int degree = 0;
        if (exifInterface == null) {
            return degree;
        }
        switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
        }
        return degree;
    }

    /**
     * Degree from the last EXIF read; 0 until initDocumentWithWidth has read it in its non-crop
     * branch.
     */
    public int getOriginalRotateDegree() {
        return getDegree(exifInterface);
    }

    /**
     * Rewrites the folder copy at a size bound of 1800, rotated by EXIF. The source may itself be
     * that folder copy when the original file is gone; it is already rotated and is not rotated again.
     */
    public void copyOriginal() {
        String source = getOriginalImagePath();
        boolean fromCopy = source.equals(mFolderPath + "/" + PATH.PATH_ORIGINAL_IMAGE);
        Bitmap bitmap = BitmapUtil.decodeBitmap(source, 1800, false);
        // While exifInterface is null, before initDocumentWithWidth ran its non-crop branch or
        // after deserialization, even an external source is stored unrotated.
        bitmap = BitmapUtil.RotateBitmap(bitmap, fromCopy ? 0 : getDegree(exifInterface));
        BitmapUtil.storeImage(bitmap, new File(mFolderPath + "/" + PATH.PATH_ORIGINAL_IMAGE));
    }

    public String getFolderPath() {
        return mFolderPath;
    }

    public String getDoucmentPath() {
        return getFolderPath() + "/" + PATH.PATH_CONTENT;
    }

    /**
     * Each getter decodes its file anew at full stored size; BitmapFactory returns null when the
     * file is missing or unreadable.
     */
    public Bitmap getThumbnailBitmap() {
        return BitmapFactory.decodeFile(getProcessedThumbnailImagePath());
    }

    public Bitmap getScreenSizeBitmap() {
        return BitmapFactory.decodeFile(getOriginalScreenSizeImagePath());
    }

    public Bitmap getProcessedScreenSizeBitmap() {
        return BitmapFactory.decodeFile(getProcessedScreenSizeImagePath());
    }

    public Bitmap getBlurScreenSizeBitmap() {
        return BitmapFactory.decodeFile(getBlurScreenSizePath());
    }

    public Bitmap getOriginalBitmap() {
        return BitmapFactory.decodeFile(getOriginalImagePath());
    }

    public void saveProcessedOriginalBitmap(Bitmap bitmap) {
        BitmapUtil.storeImage(bitmap, new File(getProcessedImagePath()));
    }

    /**
     * Stores the processed screen-size image, then re-decodes that file with a third of
     * screenSizeWidth for both bounds and overwrites the thumbnail with it.
     */
    public void saveProcessedScreenSizeBitmap(Bitmap bitmap) {
        BitmapUtil.storeImage(bitmap, new File(getProcessedScreenSizeImagePath()));
        Bitmap compress = BitmapUtil.decodeBitmap(getProcessedScreenSizeImagePath(), screenSizeWidth / 3, screenSizeWidth / 3);
        BitmapUtil.storeImage(compress, new File(getProcessedThumbnailImagePath()));
    }

    public void saveOriginalScreenSizeBitmap(Bitmap bitmap) {
        BitmapUtil.storeImage(bitmap, new File(getOriginalScreenSizeImagePath()));
    }

    public WLDocumentContent getContent() {
        return mDocumentContent;
    }

    private WLDocumentPresetFilterInfo mPresetFilterInfo;

    public WLDocumentPresetFilterInfo getPresetFilterInfo() {
        return mPresetFilterInfo;
    }

    public void setPresetFilterInfo(WLDocumentPresetFilterInfo presetFilterInfo) {
        this.mPresetFilterInfo = presetFilterInfo;
    }

    /**
     * Makes the folder copy the source, so getOriginalImagePath no longer depends on the external
     * file.
     */
    public void resetOriginalImagePath() {
        mOriginalFilePath = mFolderPath + "/" + PATH.PATH_ORIGINAL_IMAGE;
    }

    public String getOriginalImagePath() {
        return mOriginalFilePath != null && FileUtil.exist(mOriginalFilePath) ? mOriginalFilePath : mFolderPath + "/" + PATH.PATH_ORIGINAL_IMAGE;
    }

    /**
     * Creates the folder copy on first request via copyOriginal and returns its path; an existing
     * copy is returned as is.
     */
    public String getFinalProcessedImagePath() {
        if (!FileUtil.exist(mFolderPath + "/" + PATH.PATH_ORIGINAL_IMAGE)) {
            copyOriginal();
        }
        return mFolderPath + "/" + PATH.PATH_ORIGINAL_IMAGE;
    }

    public String getOriginalTransformedImagePath() {
        return mFolderPath + "/" + PATH.PATH_ORIGINAL_TRANSFORMED_IMAGE;
    }

    public String getOriginalTransformedScreenSizeImagePath() {
        return mFolderPath + "/" + PATH.PATH_ORIGINAL_TRANSFORMED_SCREEN_SIZE_IMAGE;
    }

    public String getOriginalScreenSizeImagePath() {
        return mFolderPath + "/" + PATH.PATH_ORIGINAL_SCREEN_SIZE_IMAGE;
    }

    public String getCropImagePath() {
        return mFolderPath + "/" + PATH.PATH_CROP_IMAGE;
    }

    public String getProcessedScreenSizeImagePath() {
        return mFolderPath + "/" + PATH.PATH_PROCESSED_SCREEN_SIZE_IMAGE;
    }

    public String getProcessedThumbnailImagePath() {
        return mFolderPath + "/" + PATH.PATH_PROCESSED_THUMB_NAIL_IMAGE;
    }

    public String getBlurScreenSizePath() {
        return mFolderPath + "/" + PATH.PATH_BLUR_SCREEN_SIZE_IMAGE;
    }

    public String getProcessedBlurScreenSizePath() {
        return mFolderPath + "/" + PATH.PATH_PROCESSED_BLUR_SCREEN_SIZE_IMAGE;
    }

    public String getHDRScreenSizeImagePath() {
        return mFolderPath + "/" + PATH.PATH_HDR_SCREEN_SIZE_IMAGE;
    }

    public String getCropScreenSizeImagePath() {
        return mFolderPath + "/" + PATH.PATH_CROP_SCREEN_SIZE_IMAGE;
    }

    /**
     * Same file as getOriginalScreenSizeImagePath.
     */
    public String getFitScreenSizeBitmapPath() {
        return mFolderPath + "/" + PATH.PATH_ORIGINAL_SCREEN_SIZE_IMAGE;
    }

    public WLStep getStep() {
        return mStep;
    }

    public String getProcessedImagePath() {
        return mFolderPath + "/" + PATH.PATH_PROCESSED_IMAGE;
    }

    /**
     * Deletes the whole document folder, data file included; the in-memory state is left as it
     * was.
     */
    public void clearDocument() {
        FileUtil.deleteFile(mFolderPath);
    }

    /**
     * Builds the render chain: preset units first in list order, then adjust units in the map's
     * insertion order, which addAdjustFilterUnit keeps ending with tiltShift. With mixing on, the
     * whole chain is wrapped in one WLGPUImagePresetGroupFilter set to mixDegree and returned as a
     * one-element list.
     */
    public List<GPUImageFilter> getFilterGroup(Context mContext) {
        List<GPUImageFilter> list = new ArrayList<>();

        // The content's preset list is copied before conversion, so the converter gets its own
        // list.
        List<WLProcessUnit> presetFilterUnits = new ArrayList<>(getContent().getPresetFilterUnits());
        List<GPUImageFilter> imageFilters = WLFilter.getFilterGroupByUnits(presetFilterUnits, mContext);
        list.addAll(imageFilters);

        Collection<WLProcessUnit> adjustFilterUnits = getContent().getAdjustFilterUnits().values();

        List<GPUImageFilter> adFilters = WLFilter.getFilterGroupByUnits(adjustFilterUnits,
                mContext);
        if (adFilters != null && adFilters.size() > 0) {
            list.addAll(adFilters);
        }
        if (getContent().isMix) {
            WLGPUImagePresetGroupFilter group = new WLGPUImagePresetGroupFilter(list);
            group.setMix(getContent().mixDegree);
            List<GPUImageFilter> resultFilters = new ArrayList<>();
            resultFilters.add(group);
            return resultFilters;
        } else {
            LogUtil.d("Filters:" + list.size() + " - " + list);
            return list;
        }
    }

    /**
     * Loads the image at backgroundStr and equalizes its luma with OpenCV only when the strength
     * is nonzero and CLAHE is enabled; otherwise the file is decoded as is. Either way the content
     * rotation is applied last.
     */
    public Bitmap getHDRRotateBitmap(float mHDRStrength, String backgroundStr) {
        Bitmap bitmap;
        if (mHDRStrength != 0 && getContent().mCLAHEEnabled) {
            opencv_core.IplImage rgb = opencv_highgui.cvLoadImage(backgroundStr);
            // Converting to YCrCb lets CLAHE change brightness through the Y channel alone; after
            // the split lCHannel holds Y, aCHannel Cr and bCHannel Cb, and only the first is
            // modified.
            opencv_imgproc.cvCvtColor(rgb, rgb, opencv_imgproc.CV_BGR2YCrCb);

            opencv_core.CvSize size = rgb.cvSize();
            int depth = rgb.depth();
            opencv_core.IplImage lCHannel = opencv_core.cvCreateImage(size, depth, 1);
            opencv_core.IplImage aCHannel = opencv_core.cvCreateImage(size, depth, 1);
            opencv_core.IplImage bCHannel = opencv_core.cvCreateImage(size, depth, 1);
            opencv_core.cvSplit(rgb, lCHannel, aCHannel, bCHannel, null);
            // The strength is the CLAHE clip limit, applied over an 8x8 grid of tiles.
            opencv_imgproc.CLAHE clahe = opencv_imgproc.createCLAHE(mHDRStrength, new opencv_core.CvSize(8, 8));
            clahe.apply(lCHannel, lCHannel);

            opencv_core.cvMerge(lCHannel, aCHannel, bCHannel, null, rgb);
            opencv_imgproc.cvCvtColor(rgb, rgb, opencv_imgproc.CV_YCrCb2BGR);
            opencv_core.IplImage rgba = opencv_core.cvCreateImage(opencv_core.cvGetSize(rgb), rgb.depth(), 4);
            // Four 8-bit channels in RGBA order match the in-memory byte layout of ARGB_8888, so
            // the buffer is copied into the bitmap directly.
            opencv_imgproc.cvCvtColor(rgb, rgba, opencv_imgproc.CV_BGR2RGBA);
            bitmap = Bitmap.createBitmap(size.width(), size.height(), Bitmap.Config.ARGB_8888);

            ByteBuffer byteBuffer = rgba.getByteBuffer();
            bitmap.copyPixelsFromBuffer(byteBuffer);

            // The native images and the CLAHE object live outside the Java heap, so each is
            // released here once the pixels are in the bitmap.
            opencv_core.cvReleaseImage(rgba);
            opencv_core.cvReleaseImage(rgb);
            opencv_core.cvReleaseImage(lCHannel);
            opencv_core.cvReleaseImage(aCHannel);
            opencv_core.cvReleaseImage(bCHannel);
            clahe.deallocate();
        } else {
            bitmap = BitmapFactory.decodeFile(backgroundStr);
        }
        // Rotation follows CLAHE, so equalization works on the image as stored.
        if (getContent().rotation != Rotation.NORMAL) {
            bitmap = BitmapUtil.getRotateBitmapBy(bitmap, getContent().rotation);
        }
        return bitmap;
    }

    /**
     * Chooses the source: isHDR picks full-size files, otherwise screen-size ones. With isCroped
     * the crop images are used, else the folder copy or the original screen-size image. E.g.
     * isCroped false with isHDR true yields the folder copy, created on demand.
     */
    public String getProcessImagePath(boolean isHDR) {
        String backString;
        if (getContent().isCroped) {
            backString = isHDR ? getCropImagePath() : getCropScreenSizeImagePath();
        } else {
            backString = isHDR ? getFinalProcessedImagePath() : getFitScreenSizeBitmapPath();
        }
        return backString;
    }

    public Bitmap getProcessBitMap(boolean isHDR) {
        return getHDRRotateBitmap(getContent().getCLAHEStrength(), getProcessImagePath(isHDR));
    }


    /**
     * Renders the filter chain over the chosen source. With isHDR the folder copy is rewritten
     * first, and the image is saved through GPUImage, whose callback passes the saved path to the
     * listener. Otherwise rendering and storing happen within this call, and the listener gets the
     * processed screen-size path.
     */
    public void generateApplyFilterBitmap(final Context mContext, final boolean isHDR,
                                          final int outputSize, final
                                          OnBitMapProcessedListener listener) {
        if (isHDR) {
            copyOriginal();
        }
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup(getFilterGroup(mContext));
        final GPUImage gpuImage = new GPUImage(mContext);
        Date startsFilter = new Date();
        //render 并加滤镜
        Bitmap inputBitmap = getHDRRotateBitmap(getContent().getCLAHEStrength(), getProcessImagePath(isHDR));
        // A source that fails to load ends the call without notifying the listener.
        if (inputBitmap == null) {
            return;
        }
        Date stopsFilter = new Date();
        LogUtil.d("startsFilter:initUse" + (stopsFilter.getTime() - startsFilter.getTime()));
        gpuImage.setImage(inputBitmap);
        gpuImage.setFilter(filterGroup);
        if (isHDR) {
            // A positive outputSize rescales the input before saving; 0, as the short overload
            // passes, keeps its size.
            if (outputSize > 0) {
                inputBitmap = BitmapUtil.decodeBitmap(inputBitmap, outputSize);
            }
            gpuImage.saveToPictures(inputBitmap, getProcessedImagePath(), new GPUImage
                    .OnPictureSavedListener() {

                @Override
                public void onPictureSaved(Uri uri, String filePath) {
                    listener.onFinished(filePath);
                }
            });
        } else {
            Bitmap outputBitmap = gpuImage.getBitmapWithFilterApplied(inputBitmap);
            BitmapUtil.storeImage(outputBitmap, new File(isHDR ? getProcessedImagePath() :
                    getProcessedScreenSizeImagePath()));
            listener.onFinished(getProcessedScreenSizeImagePath());
        }
    }

    /**
     * Delegates with outputSize 0, so full-size output is not rescaled.
     */
    public void generateApplyFilterBitmap(final Context mContext, final boolean isHDR, final OnBitMapProcessedListener listener) {
        generateApplyFilterBitmap(mContext, isHDR, 0, listener);
    }

    /**
     * Serializable edit state: crop and rotation, mix settings, metadata, preset units, keyed
     * adjust units, and the CLAHE settings read by getHDRRotateBitmap.
     */
    public static class WLDocumentContent implements Serializable {

        public static final long serialVersionUID = 8953832831202944610L;

        public boolean isCroped;
        public Rotation rotation = Rotation.NORMAL;
        public boolean isMix;
        public float mixDegree;
        public WLPhotoMetadata mMetadata;
        public ArrayList<WLProcessUnit> mPresetFilterUnits = new ArrayList<>();
        /**
         * LinkedHashMap keeps insertion order, which fixes the order of adjust filters in
         * getFilterGroup.
         */
        public Map<String, WLProcessUnit> mAdjustFilterUnits = new LinkedHashMap<>();

        WLDocumentContent(String bitmapPath) {
            mMetadata = new WLPhotoMetadata(bitmapPath);
        }

        public ArrayList<WLProcessUnit> getPresetFilterUnits() {
            return mPresetFilterUnits;
        }

        public Map<String, WLProcessUnit> getAdjustFilterUnits() {
            return mAdjustFilterUnits;
        }

        /**
         * Replaces the preset unit list, not the adjust map.
         */
        public void setAdjustFilterUnits(ArrayList<WLProcessUnit> units) {
            mPresetFilterUnits = units;
        }

        /**
         * Adds or replaces an adjust unit while keeping tiltShift last. E.g. with order exposure,
         * tiltShift, adding contrast removes tiltShift, puts contrast, then re-adds tiltShift,
         * giving exposure, contrast, tiltShift. Replacing another existing key keeps that key's
         * position; a tiltShift key replaces the old unit and goes at the end.
         */
        public void addAdjustFilterUnit(String key, WLProcessUnit unit) {
            WLProcessUnit remove = mAdjustFilterUnits.remove("tiltShift");
            mAdjustFilterUnits.put(key, unit);
            if (remove != null) {
                if (!"tiltShift".equals(key)) {
                    mAdjustFilterUnits.put("tiltShift", remove);
                }
            }
        }

        /**
         * Replaces the map object itself, so filter order then follows whatever map is passed.
         */
        public void setAdjustFilterUnits(Map<String, WLProcessUnit> units) {
            this.mAdjustFilterUnits = units;
        }

        public WLPhotoMetadata getMetadata() {
            return mMetadata;
        }

        public void setMetadata(WLPhotoMetadata metadata) {
            mMetadata = metadata;
        }

        /**
         * Both must be set for getHDRRotateBitmap to run CLAHE; a strength of 0 skips it even when
         * enabled.
         */
        public boolean mCLAHEEnabled = false;
        public float mCLAHEStrength = 0;


        public boolean isCLAHEEnabled() {
            return mCLAHEEnabled;
        }

        public void setCLAHEEnabled(boolean HDREnabled) {
            mCLAHEEnabled = HDREnabled;
        }

        public float getCLAHEStrength() {
            return mCLAHEStrength;
        }

        public void setCLAHEStrength(float HDRStrength) {
            mCLAHEStrength = HDRStrength;
        }
    }

    /**
     * Flags recording which editing steps were taken; initDocumentWithWidth reads mCrop to choose
     * its source.
     */
    public static class WLStep implements Serializable {

        @Override
        public String toString() {
            return "WLStep{" +
                    "mHDR=" + mHDR +
                    ", mCrop=" + mCrop +
                    ", mBlur=" + mBlur +
                    ", mPresetFilter=" + mPresetFilter +
                    ", mFilterDegree=" + mFilterDegree +
                    ", mOrginal=" + mOrginal +
                    '}';
        }

        public static final long serialVersionUID = 8953832831202934610L;

        public boolean mHDR;
        public boolean mCrop;
        public boolean mBlur;
        public boolean mPresetFilter;
        public boolean mFilterDegree;
        public boolean mOrginal;
    }

    /**
     * As a non-static inner class, each instance holds a reference to its enclosing WLDocument, so
     * serializing it also serializes that document.
     */
    public class WLDocumentPresetFilterInfo implements Serializable {

        public static final long serialVersionUID = 8953832831202944613L;

        public String mPresentFilterId;
        public float mFilterStrength;
    }

    /**
     * Receives the output file path when generateApplyFilterBitmap finishes; on the isHDR path it
     * is called from GPUImage's save callback.
     */
    public interface OnBitMapProcessedListener {

        void onFinished(String path);

    }

}
