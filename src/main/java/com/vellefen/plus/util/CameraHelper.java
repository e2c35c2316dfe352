package com.vellefen.plus.util;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

/**
 * The device's cameras for the capture screen: which there are, opening one, its facing and
 * mounting, and the preview and picture sizes that best fit the screen.
 */
public class CameraHelper {

    private static final double ASPECT_TOLERANCE = 0.1;

    private final Activity mActivity;

    public CameraHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * The facing (Camera.CameraInfo.CAMERA_FACING_*) and the mounting angle of one camera.
     */
    public static class CameraInfo2 {
        public int facing;
        public int orientation;
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public Camera openCamera(int id) {
        return Camera.open(id);
    }

    public boolean hasFrontCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private boolean hasCamera(int facing) {
        CameraInfo2 info = new CameraInfo2();
        for (int id = 0; id < getNumberOfCameras(); id++) {
            getCameraInfo(id, info);
            if (info.facing == facing) {
                return true;
            }
        }
        return false;
    }

    public void getCameraInfo(int cameraId, CameraInfo2 cameraInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
    }

    /**
     * The angle the preview is turned by to stand upright on the screen as the activity is
     * rotated now; a front camera's preview is mirrored, so its angle is counted the other way.
     */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        CameraInfo2 info = new CameraInfo2();
        getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * The size of the screen's shape (w/h within 0.1) whose height is nearest to h; when none has
     * that shape, the one whose height is nearest. w and h are given landscape, as cameras list
     * their sizes.
     */
    public Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        Camera.Size best = nearest(sizes, w, h, true);
        return best != null ? best : nearest(sizes, w, h, false);
    }

    private static Camera.Size nearest(List<Camera.Size> sizes, int w, int h, boolean sameShape) {
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (sameShape && Math.abs((double) size.width / size.height - (double) w / h) > ASPECT_TOLERANCE) {
                continue;
            }
            if (best == null || Math.abs(size.height - h) < Math.abs(best.height - h)) {
                best = size;
            }
        }
        return best;
    }

    /**
     * The largest picture of the screen's shape (w/h within 0.1); when none has that shape, the
     * largest.
     */
    public Camera.Size getOptimalMaxOutPutSize(List<Camera.Size> sizes, int w, int h) {
        Camera.Size best = null;
        Camera.Size largest = null;
        for (Camera.Size size : sizes) {
            if (largest == null || size.width * size.height > largest.width * largest.height) {
                largest = size;
            }
            if (Math.abs((double) size.width / size.height - (double) w / h) <= ASPECT_TOLERANCE
                    && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best != null ? best : largest;
    }
}
