/*
 * Adjusts color saturation from a single amount. Amounts of zero or below mix each pixel toward
 * its luminance grey. Positive amounts boost vibrance: either by extrapolating away from grey more
 * strongly for less saturated pixels, or, when skin-tone avoidance is on, by a polynomial boost
 * that spares skin-like colors. setAmount and setAvoidSaturatingSkinTones queue the uniform
 * updates. onInit fetches the uniform locations and re-sends the stored values, and onInitialized
 * sends the amount again.
 */
package com.vellefen.lightroom.core;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class WLGPUImageVibranceFilter  extends GPUImageFilter {
	/**
	 * The skin-preserving path clamps channels to 0.0001–0.9999 so the divisions by gray and by 1
	 * - gray stay finite, then adds the clipped part back at the end. Its skin estimate is clamped
	 * into 0.15–0.85, so the boost is scaled by a factor between 0.15 and 0.85. In the other
	 * positive path the mix factor is 1 + amount * (1 - saturation): amount 1 with saturation 0.2
	 * gives 1.8, pushing the color 80% further from grey. For amount ≤ 0 the factor is amount + 1,
	 * so -1 gives pure grey and 0 leaves the pixel unchanged.
	 */
	public static final String   SATURATION_WL_VIBRANCE_FRAGMENT_SHADER = " const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
			" precision lowp float;\n" +
			" \n" +
			" varying highp vec2 textureCoordinate;\n" +
			" uniform sampler2D inputImageTexture;\n" +
			" \n" +
			" uniform float amount;\n" +
			" uniform vec4  vibranceVector;\n" +
			" uniform int   avoidSaturatingSkinTones;\n" +
			" \n" +
			" vec4 adjustSaturation(vec4 textureColor, float saturation) {\n" +
			"     lowp float luminance = dot(textureColor.rgb, luminanceWeighting);\n" +
			"     lowp vec3 greyScaleColor = vec3(luminance);\n" +
			"     \n" +
			"     return vec4(mix(greyScaleColor, textureColor.rgb, saturation), textureColor.w);\n" +
			" }\n" +
			" \n" +
			" vec4 adjustVibranceWhileKeepingSkinTones(vec4 pixel0, vec4 vvec) {\n" +
			"     vec4 pixel = clamp(pixel0, 0.0001, 0.9999);\n" +
			"     vec4 pdelta = pixel0 - pixel;\n" +
			"     float gray = (pixel.r + pixel.g + pixel.b) * 0.33333;\n" +
			"     float gi   = 1.0 / gray;\n" +
			"     float gii  = 1.0 / (1.0 - gray);\n" +
			"     vec3 rgbsat = max((pixel.rgb - gray) * gii, (gray - pixel.rgb) * gi);\n" +
			"     float sat = max(max(rgbsat.r, rgbsat.g), rgbsat.b);\n" +
			"     float skin = min(pixel.r - pixel.g, pixel.g * 2.0 - pixel.b) * 4.0 * (1.0 - rgbsat.r) * gi;\n" +
			"     skin = 0.15 + clamp(skin, 0.0, 1.0) * 0.7;\n" +
			"     float boost = dot(vvec, vec4(1.0, sat, sat*sat, sat*sat*sat)) * (1.0 - skin);\n" +
			"     pixel = clamp(pixel + (pixel - gray) * boost, 0.0, 1.0);\n" +
			"     pixel.a = pixel0.a;\n" +
			"     pixel.rgb += pdelta.rgb;\n" +
			"     return pixel;\n" +
			" }\n" +
			" \n" +
			" vec4 adjustVibrance(vec4 colorInput, float vibrance) {\n" +
			"     \n" +
			"     float luma = dot(luminanceWeighting, colorInput.rgb); //calculate luma (grey)\n" +
			"    \n" +
			"     float max_color = max(colorInput.r, max(colorInput.g,colorInput.b)); //Find the strongest color\n" +
			"     float min_color = min(colorInput.r, min(colorInput.g,colorInput.b)); //Find the weakest color\n" +
			"    \n" +
			"     float color_saturation = max_color - min_color; //The difference between the two is the saturation\n" +
			"    \n" +
			"     vec4 color = colorInput;\n" +
			"     color.rgb = mix(vec3(luma), color.rgb, (1.0 + (vibrance * (1.0 - (sign(vibrance) * color_saturation))))); //extrapolate between luma and original by 1 + (1-saturation) - current\n" +
			"    \n" +
			"     //color.rgb = mix(vec3(luma), color.rgb, 1.0 + (1.0 - pow(color_saturation, 1.0 - (1.0 - vibrance))) ); //pow version\n" +
			"    \n" +
			"     return color; //return the result\n" +
			"\t//return color_saturation.xxxx; //Visualize the saturation\n" +
			" }\n" +
			"\n" +
			" \n" +
			" void main() {\n" +
			"     vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
			"     if (amount > 0.0) {\n" +
			"         if (avoidSaturatingSkinTones == 1) {\n" +
			"             gl_FragColor = adjustVibranceWhileKeepingSkinTones(textureColor, vibranceVector);\n" +
			"         } else {\n" +
			"             gl_FragColor = adjustVibrance(textureColor, amount);\n" +
			"         }\n" +
			"     } else {\n" +
			"         gl_FragColor = adjustSaturation(textureColor, amount + 1.0);\n" +
			"     }\n" +
			" }\n";


	private float mAmount;
	private int mAvoidSaturatingSkinTonesUniformLocation;
	private int mAmountLocation;
	private int mVibranceVectorUniformLocation;
	/**
	 * Starts false, so the plain vibrance path is used until this is enabled.
	 */
	private boolean avoidSaturatingSkinTones;

	public WLGPUImageVibranceFilter() {
		this(1.0f);
	}

	public WLGPUImageVibranceFilter(float amount) {
		super(NO_FILTER_VERTEX_SHADER, SATURATION_WL_VIBRANCE_FRAGMENT_SHADER);
		mAmount = amount;
	}

	@Override
	public void onInit() {
		super.onInit();
		mAmountLocation = GLES20.glGetUniformLocation(getProgram(), "amount");
		mAvoidSaturatingSkinTonesUniformLocation = GLES20.glGetUniformLocation(getProgram(), "avoidSaturatingSkinTones");
		mVibranceVectorUniformLocation = GLES20.glGetUniformLocation(getProgram(), "vibranceVector");
		setAmount(mAmount);
		setAvoidSaturatingSkinTones(avoidSaturatingSkinTones);
	}

	@Override
	public void onInitialized() {
		super.onInitialized();
		setAmount(mAmount);
	}

	// The vibrance vector holds the polynomial coefficients used by the skin-tone-preserving path
	public void setAmount(float newValue) {
		mAmount = newValue;
		setFloat(mAmountLocation, mAmount);
		// For amount a > 0 the vector is (3a, -4.5a² - 1.5a, 4.5a³ - a/2, -4.5a³ + 4.5a² - a), a
		// cubic in the pixel's saturation s. At a = 1 it is (3, -6, 4, -1), giving a boost of 3
		// for grey pixels and 0 at s = 1. The four terms sum to zero for every a, so fully
		// saturated pixels are never boosted. For a ≤ 0 the vector stays all zeros, and the shader
		// does not read it on that path.
		float[] v = new float[4];
		if(newValue > 0) {
			v[0] = 3 * newValue;
			v[1] = (float) (newValue * -4.5 * newValue - 1.5 * newValue);
			v[2] = 4.5f * newValue * newValue * newValue - newValue / 2.0f;
			v[3] = (float) (newValue * -4.5 * newValue * newValue + 4.5 * newValue * newValue - newValue);
		}
		setFloatVec4(mVibranceVectorUniformLocation, v);
	}

	public void setAvoidSaturatingSkinTones(boolean avoid) {
		this.avoidSaturatingSkinTones = avoid;
		// The shader compares this int uniform with 1, so the flag is sent as 1 or 0.
		if(avoid)
			setInteger(mAvoidSaturatingSkinTonesUniformLocation, 1);
		else
			setInteger(mAvoidSaturatingSkinTonesUniformLocation, 0);

	}
}
