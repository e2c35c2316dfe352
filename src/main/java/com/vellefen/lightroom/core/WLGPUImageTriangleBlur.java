/*
 * Blurs along one direction by averaging 61 samples taken along the delta vector with
 * triangle-shaped weights, so two instances with horizontal and vertical deltas make a two-pass
 * blur. setVal stores the step and queues the delta uniform. onInit looks up the uniform location,
 * and onInitialized re-sends the stored step.
 */
package com.vellefen.lightroom.core;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class WLGPUImageTriangleBlur extends GPUImageFilter {
	/**
	 * Each fragment shifts its sample positions by a pseudo-random offset of up to one tap.
	 * Weights fall from 1 at the center to about 0 at percent ±1. Colors are multiplied by alpha
	 * before averaging and divided by the averaged alpha afterwards, and the tiny added term keeps
	 * that division finite when alpha is 0.
	 */
	public static final String BLUR_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\n" +
			"        uniform vec2 delta;\n" +
			"        float random(vec3 scale, float seed) {\n" +
			"         return fract(sin(dot(gl_FragCoord.xyz + seed, scale)) * 43758.5453 + seed);\n" +
			"        }\n" +
			"        void main() {\n" +
			"            vec4 color = vec4(0.0);\n" +
			"            float total = 0.0;\n" +
			"            \n" +
			"            float offset = random(vec3(12.9898, 78.233, 151.7182), 0.0);\n" +
			"            \n" +
			"            for (float t = -30.0; t <= 30.0; t++) {\n" +
			"                float percent = (t + offset - 0.5) / 30.0;\n" +
			"                float weight = 1.0 - abs(percent);\n" +
			"                vec4 sample = texture2D(inputImageTexture, textureCoordinate + delta * percent);\n" +
			"                \n" +
			"                sample.rgb *= sample.a;\n" +
			"                \n" +
			"                color += sample * weight;\n" +
			"                total += weight;\n" +
			"            }\n" +
			"            \n" +
			"            gl_FragColor = color / total;\n" +
			"            \n" +
			"            gl_FragColor.rgb /= gl_FragColor.a + 0.00001;\n" +
			"        }";
	int mDeltaUniform;

	private Vec2 val;

	public Vec2 getVal() {
		return val;
	}

	/**
	 * val must be non-null, since its components are read directly; x and y are the full reach of
	 * the blur in texture units.
	 */
	public void setVal(Vec2 val) {
		this.val = val;
		setFloatVec2(mDeltaUniform, new float[] { val.x, val.y });
	}

	public WLGPUImageTriangleBlur(Vec2 val) {
		super(NO_FILTER_VERTEX_SHADER, BLUR_FRAGMENT_SHADER);
		mDeltaUniform = GLES20.glGetUniformLocation(getProgram(), "delta");
		setVal(val);
	}


	@Override
	public void onInit() {
		super.onInit();
		mDeltaUniform = GLES20.glGetUniformLocation(getProgram(), "delta");
	}

	@Override
	public void onInitialized() {
		super.onInitialized();
		setVal(val);
	}
}
