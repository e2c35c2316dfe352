/*
 * Wraps a list of preset filters in a group whose final pass is a dissolve blend. Each preset
 * filter renders in order into its own framebuffer. The blend filter then receives the chained
 * preset output as its input and the original texture through setTexturesId, and draws to the
 * caller's target. setBitmap and setMix configure that blend.
 */
package com.vellefen.lightroom.core;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class WLGPUImagePresetGroupFilter extends GPUImageFilterGroup {

    private List<GPUImageFilter> mPresetFilters;

    private WLUImageDissolveBlendFilter mMixFilter = new WLUImageDissolveBlendFilter();

    public WLGPUImagePresetGroupFilter(List<GPUImageFilter> filters) {
        // The superclass gets an empty list and the filters are added to it afterwards, so the
        // blend filter is always the last entry.
        super(new ArrayList<GPUImageFilter>());

        mPresetFilters = filters;
        mFilters.addAll(mPresetFilters);
        mFilters.add(mMixFilter);
    }

    public void setBitmap(Bitmap mLutImage) {

        mMixFilter.setBitmap(mLutImage);
    }


    public void setMix(float mix) {

        mMixFilter.setMix(mix);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, FloatBuffer subBuffer) {

        runPendingOnDrawTasks();
        if (!isInitialized() || mFrameBuffers == null || mFrameBufferTextures == null) {
            return;
        }

        int previousTexture = textureId;
        // The parity counts the blend filter as well. Two presets plus the blend make three
        // passes, so there is no flip; three presets plus the blend make four, so the first pass
        // samples with flipped coordinates.
        boolean shouldFlip = mFilters.size() % 2 == 0;
        for (int i = 0; i < mFilters.size() - 1; i++) {
            GPUImageFilter filter = mFilters.get(i);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
            GLES20.glClearColor(0, 0, 0, 1);
            if(i == 0 && shouldFlip) {
                filter.onDraw(previousTexture, mGLCubeBuffer, mGLTextureFlipBuffer, mGLTextureBuffer);
            }else {
                // A blend filter inside the preset list gets flipped coordinates for its second
                // input only in the even case.
                if(filter instanceof WLUImageDissolveBlendFilter){
                    filter.onDraw(previousTexture, mGLCubeBuffer, mGLTextureBuffer, shouldFlip ? mGLTextureFlipBuffer :mGLTextureBuffer);
                }else {
                    if(shouldFlip)
                        filter.onDraw(previousTexture, mGLCubeBuffer,mGLTextureBuffer, mGLTextureBuffer);
                    else
                        filter.onDraw(previousTexture, mGLCubeBuffer,mGLTextureBuffer, mGLTextureFlipBuffer);
                }
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

            previousTexture = mFrameBufferTextures[i];

        }

        // The original input texture is passed in so the final blend can combine it with the
        // chained preset result.
        mMixFilter.setTexturesId(textureId);
        mMixFilter.onDraw(previousTexture, cubeBuffer, textureBuffer, textureBuffer);

    }
}
