/*
 * Applies a tilt-shift effect in three steps: it blurs the input horizontally, blurs that result
 * vertically, and then blends the untouched input with the blur through the tilt-shift filter. The
 * constructor puts the two blur passes and the tilt-shift filter into the group's filter list, so
 * the group's lifecycle calls reach all three. The public setters and onChange only forward to the
 * tilt-shift filter. onDraw chains the blurs through the group's framebuffers and hands the last
 * blurred texture to the tilt-shift filter as its second input.
 */
package com.vellefen.lightroom.core;

import android.opengl.GLES20;

import com.vellefen.lightroom.core.util.TiltShiftListener;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.Rotation;

public class WLGPUImageTiltBlurGroupFilter extends GPUImageFilterGroup implements TiltShiftListener {

	private WLGPUImageTiltShiftFilter mTiltShiftFilter;
	private WLGPUImageTriangleBlur mBlurFilter1;
	private WLGPUImageTriangleBlur mBlurFilter2;

	public WLGPUImageTiltBlurGroupFilter() {
		super(new ArrayList<GPUImageFilter>());
		mTiltShiftFilter = new WLGPUImageTiltShiftFilter();
		// Both blurs start with a zero step; onDraw sets the real steps every frame from the
		// output size.
		mBlurFilter1 = new WLGPUImageTriangleBlur(new Vec2(0.0f, 0.0f));
		mBlurFilter2 = new WLGPUImageTriangleBlur(new Vec2(0.0f, 0.0f));

		mFilters.add(mBlurFilter1);
		mFilters.add(mBlurFilter2);
		// Order matters: onDraw draws every filter but the last into a framebuffer, so the
		// tilt-shift filter has to stay last in the list.
		mFilters.add(mTiltShiftFilter);
	}

	@Override
	public void onChange(int type, float centerX, float centerY, float farthestClearAreaDistance,
			float nearestFullBlurAreaDistance, float tiltShiftRotationAngle, float widthHeightRatio) {
		mTiltShiftFilter.onChange(type, centerX, centerY, farthestClearAreaDistance, nearestFullBlurAreaDistance,
				tiltShiftRotationAngle, widthHeightRatio);
	}

	public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
		mTiltShiftFilter.setRotation( rotation,  flipHorizontal,  flipVertical);
	}

	public void setFarthestClearAreaDistance(float farthestClearAreaDistance) {
		mTiltShiftFilter.setFarthestClearAreaDistance( farthestClearAreaDistance);
	}

	public void setType(int type) {
		mTiltShiftFilter.setType( type);
	}

	public void setNearestFullBlurAreaDistance(float nearestFullBlurAreaDistance) {
		mTiltShiftFilter.setNearestFullBlurAreaDistance( nearestFullBlurAreaDistance);
	}

	public void defaultInit(){
		mTiltShiftFilter.defaultInit();
	}

	public void setTiltShiftRotationAngle(float tiltShiftRotationAngle) {
		mTiltShiftFilter.setTiltShiftRotationAngle(tiltShiftRotationAngle);
	}

	public void   setImageWidthAndHeightRatio(float imageWidthAndHeightRatio) {
		mTiltShiftFilter.setImageWidthAndHeightRatio(imageWidthAndHeightRatio);
	}

	public void setCenter(Vec2 center) {
		mTiltShiftFilter.setCenter(center);
	}

	// The two blur passes render into framebuffers; the tilt-shift filter then mixes
	// the original texture with the blurred result.
	@Override
	public void onDraw(int textureId, FloatBuffer cubeBuffer,
			FloatBuffer textureBuffer, FloatBuffer renderFlipBuffer) {
		runPendingOnDrawTasks();
		// The group creates its framebuffers only once an output size has been set, so drawing
		// before then does nothing.
		if (!isInitialized() || mFrameBuffers == null || mFrameBufferTextures == null) {
			return;
		}

		int previousTexture = textureId;

		// Each step is 9 pixels expressed in texture units: for an output 900 wide the horizontal
		// step is 0.01, and the blur spreads its samples over about one step each way, roughly 9
		// pixels on either side.
		mBlurFilter1.setVal(new Vec2(9.0f / (float) getOutputWidth(), 0.0f));
		mBlurFilter2.setVal(new Vec2(0.0f, 9.0f / (float) getOutputHeight()));

		for (int i = 0; i < mFilters.size() - 1; i++) {
			GPUImageFilter filter = mFilters.get(i);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
			GLES20.glClearColor(0, 0, 0, 1);
			// With the three filters added here the list size is odd, so every pass reads
			// mGLTextureBuffer; the flip buffer would only apply to the first pass of an
			// even-sized list.
			filter.onDraw(previousTexture, mGLCubeBuffer,( i == 0 && (mFilters.size() % 2) == 0)? mGLTextureFlipBuffer: mGLTextureBuffer, null);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			previousTexture = mFrameBufferTextures[i];
		}

		// The tilt-shift filter gets the original textureId as its sharp first input and the
		// vertical blur's framebuffer texture as its second. setTexturesId only queues that
		// change, and it takes effect when the tilt-shift filter's own draw runs its pending
		// tasks.
		mTiltShiftFilter.setTexturesId(previousTexture);
		mTiltShiftFilter.onDraw(textureId, cubeBuffer, textureBuffer, null);
	}
}
