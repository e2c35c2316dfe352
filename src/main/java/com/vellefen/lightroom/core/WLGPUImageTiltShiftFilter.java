/*
 * Blends a sharp texture with a blurred second texture so that pixels near a center point, or near
 * a rotated line through it, stay sharp, while pixels farther away fade into the blur. Each
 * parameter setter stores its value in a field and also queues the uniform update. onInit looks up
 * the uniform locations and re-sends all stored values, so settings made before the GL program
 * exists still reach the shader. The constructor applies the defaults from defaultInit, and the
 * blurred input arrives through setTexturesId, which the tilt-blur group calls before each draw.
 */
package com.vellefen.lightroom.core;

import android.opengl.GLES20;

import com.vellefen.lightroom.core.util.TiltShiftListener;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class WLGPUImageTiltShiftFilter extends GPUImageTwoInputFilter implements TiltShiftListener {

	// Mixes the sharp and the blurred input by the distance from the center
	// (type 1) or from the rotated line through the center (type 2)
	private static String kGPUImageTiltShiftFragmentShaderString = ""
			+ "precision lowp float;\n"
			+ "varying highp vec2 textureCoordinate;\n"
			+ "varying highp vec2 textureCoordinate2;\n"
			+ "\n"
			+ "uniform sampler2D inputImageTexture;\n"
			+ "uniform sampler2D inputImageTexture2;\n"
			+ "\n"
			+ "uniform int type;\n"
			+ "uniform vec2 center;\n"
			+ "uniform float farthestClearAreaDistance;\n"
			+ "uniform float nearestFullBlurAreaDistance;\n"
			+ "uniform float tiltShiftRotationAngle;\n"
			+ "uniform float imageWidthAndHeightRatio;\n"
			+ "\n"
			+ "void main()\n"
			+ "{\n"
			+ "    lowp vec4 sharpImageColor = texture2D(inputImageTexture, textureCoordinate);\n"
			+ "    lowp vec4 blurredImageColor = texture2D(inputImageTexture2, textureCoordinate);\n"
			+ "    \n"
			+ "    vec2 normalizedCoordinate =  textureCoordinate * vec2(imageWidthAndHeightRatio, 1.0);\n"
			+ "    vec2 normalizedCenter = center * vec2(imageWidthAndHeightRatio, 1.0);\n"
			+ "    \n"
			+ "    float d;\n"
			+ "    if (type == 0) {\n"
			+ "        d = 0.0;\n"
			+ "    } else if (type == 1) {\n"
			+ "        d = distance(normalizedCenter,normalizedCoordinate);\n"
			+ "    } else if (type == 2) {\n"
			+ "        float tanAngle = tan(tiltShiftRotationAngle);\n"
			+ "        d = abs(tanAngle * normalizedCoordinate.x - normalizedCoordinate.y + normalizedCenter.y - normalizedCenter.x * tanAngle ) / sqrt(tanAngle * tanAngle + 1.0);\n"
			+ "    }\n" + "    vec4 mask;\n"
			+ "    if (d < farthestClearAreaDistance) {\n"
			+ "        mask = vec4(.0,.0,.0,1.0);\n" + "    } else {\n"
			+ "        float b = smoothstep(farthestClearAreaDistance, nearestFullBlurAreaDistance, d);\n"
			+ "        mask = vec4(b,b,b,1.0);\n" + "    }\n"
			+ "    gl_FragColor = mix(sharpImageColor,blurredImageColor, mask);\n"
			+ "}\n";

	/**
	 * Uniform locations are filled by onInit; until then they keep Java's default of 0.
	 */
	private int typeUniform;
	private int centerUniform;
	private int farthestClearAreaDistanceUniform;
	private int nearestFullBlurAreaDistanceUniform;
	private int tiltShiftRotationAngleUniform;
	private int imageWidthAndHeightRatioUniform;
	/**
	 * These hold the last value given for each uniform, kept so onInit can send them again.
	 */
	private int mType;
	private Vec2 mCenter;
	private float farthestClearAreaDistance;
	private float nearestFullBlurAreaDistance;
	private float tiltShiftRotationAngle;
	private float imageWidthAndHeightRatio;

	@Override
	public void onInit() {
		super.onInit();
		typeUniform = GLES20.glGetUniformLocation(getProgram(), "type");
		centerUniform = GLES20.glGetUniformLocation(getProgram(), "center");
		farthestClearAreaDistanceUniform = GLES20.glGetUniformLocation(getProgram(), "farthestClearAreaDistance");
		nearestFullBlurAreaDistanceUniform = GLES20.glGetUniformLocation(getProgram(), "nearestFullBlurAreaDistance");
		tiltShiftRotationAngleUniform = GLES20.glGetUniformLocation(getProgram(), "tiltShiftRotationAngle");
		imageWidthAndHeightRatioUniform = GLES20.glGetUniformLocation(getProgram(), "imageWidthAndHeightRatio");

		// Re-sending here matters because earlier setter calls, including the one made from the
		// constructor, used the locations as they were before this lookup.
		setType(mType);
		setCenter(mCenter);
		setFarthestClearAreaDistance(farthestClearAreaDistance);
		setNearestFullBlurAreaDistance(nearestFullBlurAreaDistance);
		setTiltShiftRotationAngle(tiltShiftRotationAngle);
		setImageWidthAndHeightRatio(imageWidthAndHeightRatio);
	}

	/**
	 * The defaults give a radial effect centered in the image. A pixel at (0.5, 0.8) lies 0.3 from
	 * the center, halfway between 0.2 and 0.4, so smoothstep gives 0.5 and the pixel is half
	 * blurred.
	 */
	public void defaultInit() {
		setType(1);
		setCenter(new Vec2(0.5f, 0.5f));
		setFarthestClearAreaDistance(0.2f);
		setNearestFullBlurAreaDistance(0.4f);
		setTiltShiftRotationAngle(0.0f);
		setImageWidthAndHeightRatio(1.0f);
	}

	/**
	 * In the shader, type 0 makes the distance zero, which keeps the image sharp whenever
	 * farthestClearAreaDistance is positive. Type 1 measures distance to the center, and type 2
	 * measures distance to the line through the center at tiltShiftRotationAngle.
	 */
	public void setType(int type) {
		mType = type;
		setInteger(typeUniform, type);
	}

	public void setCenter(Vec2 center) {
		mCenter = center;
		// The center's components are read directly, so it must be non-null. It is in texture
		// coordinates, with (0.5, 0.5) the middle.
		setFloatVec2(centerUniform, new float[] { center.x, center.y });
	}

	/**
	 * Distances below this value get a zero mask and show only the sharp texture. Between this and
	 * nearestFullBlurAreaDistance the mask rises along smoothstep, and at or beyond the latter it
	 * is 1, showing only the blur.
	 */
	public void setFarthestClearAreaDistance(float farthestClearAreaDistance) {
		this.farthestClearAreaDistance = farthestClearAreaDistance;
		setFloat(farthestClearAreaDistanceUniform, farthestClearAreaDistance);
	}

	public void setNearestFullBlurAreaDistance(float nearestFullBlurAreaDistance) {
		this.nearestFullBlurAreaDistance = nearestFullBlurAreaDistance;
		setFloat(nearestFullBlurAreaDistanceUniform, nearestFullBlurAreaDistance);
	}

	/**
	 * The angle is in radians, since the shader passes it to tan. An angle of 0 gives a horizontal
	 * band, where the distance reduces to the vertical offset from the center.
	 */
	public void setTiltShiftRotationAngle(float tiltShiftRotationAngle) {
		this.tiltShiftRotationAngle = tiltShiftRotationAngle;
		setFloat(tiltShiftRotationAngleUniform, tiltShiftRotationAngle);
	}

	/**
	 * The shader multiplies the x of both the coordinate and the center by this ratio before
	 * measuring. If the ratio is width over height, distances are in units of image height and the
	 * type 1 clear area is round on screen.
	 */
	public void setImageWidthAndHeightRatio(float imageWidthAndHeightRatio) {
		this.imageWidthAndHeightRatio = imageWidthAndHeightRatio;
		setFloat(imageWidthAndHeightRatioUniform, imageWidthAndHeightRatio);
	}

	public WLGPUImageTiltShiftFilter() {
		super(kGPUImageTiltShiftFragmentShaderString);
		defaultInit();
	}

	@Override
	public void onChange(int type, float centerX, float centerY, float farthestClearAreaDistance,
			float nearestFullBlurAreaDistance, float tiltShiftRotationAngle, float imageWidthAndHeightRatio) {
		// Applies all six parameters in one call, each through its own setter, so the stored
		// fields and the uniforms stay in step.
		setType(type);
		setCenter(new Vec2(centerX, centerY));
		setFarthestClearAreaDistance(farthestClearAreaDistance);
		setNearestFullBlurAreaDistance(nearestFullBlurAreaDistance);
		setTiltShiftRotationAngle(tiltShiftRotationAngle);
		setImageWidthAndHeightRatio(imageWidthAndHeightRatio);
	}

	@Override
	public void onDestroy() {

	}

	// Uses the given texture as the blurred second input, replacing any earlier one
	public void setTexturesId(final int texturesId) {
		// This runs on the GL thread at the start of the next draw. Once filterSourceTexture2
		// holds the new id, the two-input base filter samples it as inputImageTexture2; an
		// unchanged id is skipped.
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				if (filterSourceTexture2 != texturesId) {
					GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
					filterSourceTexture2 = texturesId;
				}
			}
		});
	}
}
