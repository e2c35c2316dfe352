/*
 * Runs the preset step: it renders the input image through a GPUImageFilterGroup built from the
 * document's preset units into PATH_BACK_PRESET_FILTER_SCREEN_SIZE_IMAGE.Vellefen. The chain
 * continues from the save callback.
 */
package com.vellefen.lightroom.service.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.vellefen.lightroom.core.WLFilter;
import com.vellefen.lightroom.core.WLProcessUnit;
import com.vellefen.lightroom.core.util.BitmapUtil;
import com.vellefen.lightroom.core.util.LogUtil;
import com.vellefen.lightroom.service.WLDocument;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class PresetImageFilter implements VellefenImageFilter {

    @Override
    public void doFilter(final WLDocument wlDocument, final Context context, final FilterProcesser filterProcesser) {
        final Bitmap source = BitmapUtil.decodeBitmap(getBitmapPath(wlDocument), 2000, false);
        LogUtil.d(source.getWidth() + " - " + source.getHeight());
        List<WLProcessUnit> presetFilters = wlDocument.getContent().getPresetFilterUnits();

        // With no preset units the method returns, so no later filter runs.
        if(presetFilters == null || presetFilters.size() == 0){
            LogUtil.d("没有这个滤镜");
            return;
        }
        GPUImageFilterGroup filter = new GPUImageFilterGroup(WLFilter.getFilterGroupByUnits(presetFilters, context));

        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setImage(source);
        gpuImage.setFilter(filter);
        gpuImage.saveToPictures(wlDocument.getFolderPath(),"PATH_BACK_PRESET_FILTER_SCREEN_SIZE_IMAGE.Vellefen", new GPUImage.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(Uri uri,String file) {
                LogUtil.d("save completed");
                source.recycle();
                if (filterProcesser.hasNext())
                    filterProcesser.next().doFilter(wlDocument, context, filterProcesser);
            }
        });

        LogUtil.d("process completed");
    }

    @Override
    public String getBitmapPath(WLDocument wlDocument) {

        WLDocument.WLStep wlStep = wlDocument.getStep();

        // The output of the latest earlier step wins: blur, then HDR. With neither, the original
        // is used, because FilterProcesser.process always sets mOrginal.
        if(wlStep.mBlur){
            return wlDocument.getFolderPath() + "/PATH_BACK_BLUR_SCREEN_SIZE_IMAGE.Vellefen";
        }else if(wlStep.mHDR){
            return wlDocument.getFolderPath() + "/PATH_BACK_HDR_SCREEN_SIZE_IMAGE.Vellefen";
        }else if(wlStep.mOrginal){
            return wlDocument.getOriginalImagePath();
        }else {
            return wlDocument.getOriginalScreenSizeImagePath();
        }

    }
}
