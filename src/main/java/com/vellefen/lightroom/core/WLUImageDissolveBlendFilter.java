/*
 * A two-input GPUImage filter whose shader blends the drawn picture with a second texture by one
 * mix value. The value is kept in a field and sent to the shader uniform, whose location is found
 * once the program exists, and is sent again when initialization ends.
 */
package com.vellefen.lightroom.core;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * Blends the texture picture over the drawn one by mix, 0 to 1.
 */
public class WLUImageDissolveBlendFilter extends GPUImageTwoInputFilter {

    /**
     * mix() is linear: a mixturePercent of 0.25 gives 75% of the first picture and 25% of the
     * second.
     */
    public static final String DISSOLVE_BLEND_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp float mixturePercent;\n" +
            "void main() {\n" +
            "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    gl_FragColor = mix(textureColor, textureColor2, mixturePercent);\n" +
            "}";

    private float mMix = 1.0f;
    private int mMixLocation;

    public WLUImageDissolveBlendFilter() {
        super(DISSOLVE_BLEND_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mMixLocation = GLES20.glGetUniformLocation(getProgram(), "mixturePercent");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Sends the stored value again now that the uniform location is known, so a setMix made
        // before init still takes effect.
        setMix(mMix);
    }

    public void setMix(float mix) {
        mMix = mix;
        setFloat(mMixLocation, mMix);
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
                // Runs at the next draw on the drawing thread, not at once.
                filterSourceTexture2 = texturesId;
            }
        });
    }
}
