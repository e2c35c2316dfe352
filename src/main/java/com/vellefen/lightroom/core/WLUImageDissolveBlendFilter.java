package com.vellefen.lightroom.core;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * Blends the texture picture over the drawn one by mix, 0 to 1.
 */
public class WLUImageDissolveBlendFilter extends GPUImageTwoInputFilter {

    private float mMix = 1.0f;

    public void setMix(float mix) {
        mMix = mix;
    }

    public float getMix() {
        return mMix;
    }

    /**
     * Uses the given texture as the second picture from the next draw on.
     */
    public void setTexturesId(final int texturesId) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                filterSourceTexture2 = texturesId;
            }
        });
    }
}
