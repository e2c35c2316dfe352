/*
 * Runs the blur step of the FilterProcesser chain. It decodes the input image and makes a blurred
 * copy with Blur.fastblur, which it stores as test_blur.Vellefen. It then builds a tilt-shift
 * filter from the document's "tiltShift" adjust unit, gives it the blurred copy, and renders the
 * source through it into PATH_BACK_BLUR_SCREEN_SIZE_IMAGE.Vellefen. The next filter in the chain
 * starts only from the save callback.
 */
package com.vellefen.lightroom.service.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.vellefen.lightroom.core.Blur;
import com.vellefen.lightroom.core.WLFilter;
import com.vellefen.lightroom.core.WLGPUImageTiltShiftFilter;
import com.vellefen.lightroom.core.WLProcessUnit;
import com.vellefen.lightroom.core.util.BitmapUtil;
import com.vellefen.lightroom.core.util.ImageUtils;
import com.vellefen.lightroom.core.util.LogUtil;
import com.vellefen.lightroom.service.WLDocument;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class BlurImageFilter implements VellefenImageFilter{


    /**
     * This method is used to generate a blur background image that will be used on blur ui
     */
    @Override
    public void doFilter(final WLDocument wlDocument, final Context context, final FilterProcesser filterProcesser) {
        // getBitmapPath chooses the input: the HDR output if HDR ran, otherwise the original or
        // screen-size image.
        final Bitmap source = BitmapUtil.decodeBitmap(getBitmapPath(wlDocument), 2000, false);
        //this bitmap is for the blur effect
        final Bitmap bitmap;
        // When processing starts from the original, the blurred copy comes from a separate decode
        // with 1000 and 500, which is recycled once blurred. Otherwise the source bitmap itself is
        // blurred.
        if(wlDocument.getStep().mOrginal){
            Bitmap scaleCenter = BitmapUtil.decodeBitmap(getBitmapPath(wlDocument), 1000, 500);
            bitmap = Blur.fastblur(context,scaleCenter,10);
            scaleCenter.recycle();
        }else {
            bitmap = Blur.fastblur(context, source, 10);
        }

        ImageUtils.storeImage(bitmap, new File(wlDocument.getFolderPath() + "/test_blur.Vellefen"));

        WLProcessUnit luminanceUnit = wlDocument.getContent().getAdjustFilterUnits().get("tiltShift");
        // Each early return here ends the whole chain, because only this filter would call the
        // next one.
        if (luminanceUnit == null) {
            LogUtil.d("没有这个滤镜");
            return;
        }
        List<GPUImageFilter> filters = getGpuImageFilters(context, luminanceUnit);

        if(filters == null || filters.size() == 0){
            LogUtil.d("反解失败");
            return;
        }

        LogUtil.d("filters.size() " + filters.size());
        GPUImageFilter filter = filters.get(0);
        if (!(filter instanceof WLGPUImageTiltShiftFilter)){
            LogUtil.d("类型错误");
            return;
        }

        WLGPUImageTiltShiftFilter blurFilter = (WLGPUImageTiltShiftFilter) filter;
        // The blurred bitmap goes to the tilt-shift filter as its extra image, and the source is
        // what gets filtered.
        blurFilter.setBitmap(bitmap);

        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setImage(source);
        gpuImage.setFilter(blurFilter);
        // Both bitmaps are recycled only after the image is saved. The chain then continues from
        // here, so PresetImageFilter can read the file this call writes.
        gpuImage.saveToPictures(wlDocument.getFolderPath(),"PATH_BACK_BLUR_SCREEN_SIZE_IMAGE.Vellefen", new GPUImage.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(Uri uri,String file) {
                LogUtil.d("save completed");
                source.recycle();
                bitmap.recycle();
                if (filterProcesser.hasNext())
                    filterProcesser.next().doFilter(wlDocument, context, filterProcesser);
            }
        });

        LogUtil.d("process completed");
    }

    /**
     * Texture path 1 is cleared so WLFilter builds the filter without loading a file texture, then
     * put back so the unit stored in the document keeps its value.
     */
    private List<GPUImageFilter> getGpuImageFilters(Context context, WLProcessUnit luminanceUnit) {
        //fake a new filter to gain the value in format
        String savedTexturePath = luminanceUnit.getTexturePath1();
        luminanceUnit.setTexturePath1(null);
        List<GPUImageFilter> filters = WLFilter.getFilterGroupByUnits(Arrays.asList(luminanceUnit), context);
        luminanceUnit.setTexturePath1(savedTexturePath);
        return filters;
    }

    @Override
    public String getBitmapPath(WLDocument wlDocument) {
        // HDR output comes first, then the full original when processing starts from it, then the
        // screen-size original.
        if(wlDocument.getStep().mHDR)//hdr 接上
            return wlDocument.getFolderPath() + "/PATH_BACK_HDR_SCREEN_SIZE_IMAGE.Vellefen";
        else if(wlDocument.getStep().mOrginal)
            return wlDocument.getOriginalImagePath();
        return wlDocument.getOriginalScreenSizeImagePath();
    }
}
