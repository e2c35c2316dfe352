/*
 * Stand-in for the GPUImage fork (see GPUImageFilter): filters applied one after another. The
 * framebuffers are made for a drawing surface, which does not exist here, so they stay null and
 * the subclasses' onDraw returns early.
 */
package jp.co.cyberagent.android.gpuimage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {

    private static final float[] CUBE = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    private static final float[] TEXTURE = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
    private static final float[] TEXTURE_FLIPPED = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};

    protected List<GPUImageFilter> mFilters;
    protected int[] mFrameBuffers;
    protected int[] mFrameBufferTextures;

    protected final FloatBuffer mGLCubeBuffer;
    protected final FloatBuffer mGLTextureBuffer;
    protected final FloatBuffer mGLTextureFlipBuffer;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        mFilters = filters == null ? new ArrayList<GPUImageFilter>() : filters;
        mGLCubeBuffer = toBuffer(CUBE);
        mGLTextureBuffer = toBuffer(TEXTURE);
        mGLTextureFlipBuffer = toBuffer(TEXTURE_FLIPPED);
    }

    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
