/*
 * Runs the HDR step: it builds a CLAHE-strength HDR bitmap from the original image, saves it as
 * PATH_BACK_HDR_SCREEN_SIZE_IMAGE.Vellefen, recycles it, and synchronously starts the next filter.
 */
package com.vellefen.lightroom.service.filter;

import android.content.Context;
import android.graphics.Bitmap;

import com.vellefen.lightroom.core.util.ImageUtils;
import com.vellefen.lightroom.service.WLDocument;

import java.io.File;

public class HDRImageFilter implements VellefenImageFilter {

    @Override
    public void doFilter(WLDocument wlDocument, Context context, FilterProcesser filterProcesser) {
        Bitmap dealedBitmap = wlDocument.getHDRRotateBitmap(wlDocument.getContent().mCLAHEStrength,getBitmapPath(wlDocument));


        // Blur and preset steps read this exact file when the HDR flag is set.
        ImageUtils.storeImage(dealedBitmap, new File(wlDocument.getFolderPath() + "/PATH_BACK_HDR_SCREEN_SIZE_IMAGE.Vellefen"));

        dealedBitmap.recycle();

        if (filterProcesser.hasNext())
            filterProcesser.next().doFilter(wlDocument,context,filterProcesser);
    }

    @Override
    public String getBitmapPath(WLDocument wlDocument) {
        return wlDocument.getOriginalImagePath();
    }
}
