/*
 * Runs a two-pass blur. Every filter except the last draws into the group's framebuffers with a
 * horizontal step, and then blurFilter2 draws to the current target with a vertical step. The step
 * is 9 pixels in texture coordinates, for example 9/1080 ≈ 0.0083 for a 1080-pixel-wide output.
 */
package com.vellefen.lightroom.core;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class WLGPUImageBlurGroup extends GPUImageFilterGroup {

    public WLGPUImageBlurGroup(List<GPUImageFilter> filters) {
        super(filters);
        // Field initializers run once super returns, so both blur filters already exist here; they
        // are appended to the caller's list.
        filters.add(blurFilter1);
        filters.add(blurFilter2);
    }

    WLGPUImageTriangleBlur blurFilter1 = new WLGPUImageTriangleBlur(new Vec2(0, 0));

    WLGPUImageTriangleBlur blurFilter2 = new WLGPUImageTriangleBlur(new Vec2(0, 0));

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, FloatBuffer subBuffer) {
        runPendingOnDrawTasks();
        if (!isInitialized() || mFrameBuffers == null || mFrameBufferTextures == null) {
            return;
        }
        int previousTexture = textureId;
        for (int i = 0; i < mFilters.size() - 1; i++) {
            // Each filter before the last slot is cast to WLGPUImageTriangleBlur, so the list must
            // hold only that type there. The field is reassigned on every pass.
            blurFilter1 = (WLGPUImageTriangleBlur) mFilters.get(i);
            blurFilter1.setVal(new Vec2(9.0f / (float) getOutputWidth(), 0));
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
            GLES20.glClearColor(0, 0, 0, 1);
            blurFilter1.onDraw(previousTexture, mGLCubeBuffer, (i == 0 && mFilters.size() % 2 == 0) ? mGLTextureFlipBuffer : mGLTextureBuffer, null);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            previousTexture = mFrameBufferTextures[i];
        }
        blurFilter2.setVal(new Vec2(0, 9.0f / (float) getOutputHeight()));
        blurFilter2.onDraw(previousTexture, cubeBuffer, textureBuffer, null);
    }
}
