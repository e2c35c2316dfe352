/*
 * Camera screen built on the android.hardware.Camera API that previews into a SurfaceView, takes
 * JPEG pictures, toggles the flash, switches cameras and focuses where the user touches. The inner
 * CameraLoader owns the open Camera and follows the activity lifecycle, opening it in onResume and
 * releasing it in onPause. Over the same span an accelerometer listener keeps mOrientation up to
 * date. Touch focus and picture rotation both read mOrientation, so their results depend on the
 * last sensor reading. The flash, focus and capture handlers use mCamera.mCameraInstance without a
 * null check, so they need a camera opened by onResume.
 */
package com.vellefen.plus.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.vellefen.core.utils.DateUtil;
import com.vellefen.lightroom.core.util.FileUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.util.CameraHelper;
import com.vellefen.plus.util.FlashlightManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityCamera_bak extends Activity implements View.OnClickListener {
    /**
     * Type codes accepted by getOutputMediaFile; any other value makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    @InjectView(R.id.surfaceView)
    SurfaceView mSurfaceView;
    @InjectView(R.id.camera)
    ImageView mBtnCamera;
    @InjectView(R.id.close)
    TextView mBtnClose;
    @InjectView(R.id.album)
    TextView mBtnAlbum;
    @InjectView(R.id.img_flash_mode)
    TextView mBtnFlash;

    /**
     * Holds the state set by the last switchFlashMode call; it starts false and is not reset when
     * the camera is reopened or switched.
     */
    private boolean isFlashOn = false;

    @OnClick(R.id.close)
    public void close() {
        finish();
    }

    @OnClick(R.id.camera)
    public void takePhoto() {
        takePicture();
    }

    @OnClick(R.id.album)
    public void openAlbums() {

    }

    @OnClick(R.id.img_flash_mode)
    public void switchFlashMode() {
        if (!isFlashOn) {
            FlashlightManager.turnLightOn(mCamera.mCameraInstance);
            mBtnFlash.setText("ON");
            isFlashOn = true;
        } else {
            FlashlightManager.turnLightOff(mCamera.mCameraInstance);
            mBtnFlash.setText("OFF");
            isFlashOn = false;
        }
    }

    private CameraHelper mCameraHelper;
    private CameraLoader mCamera;
    /**
     * Quarter-turn index 0..3 written by mSensorListener and read by submitFocusAreaRect and
     * takePicture; it stays 0 until the first accelerometer event.
     */
    private int mOrientation;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        mCameraHelper = new CameraHelper(this);
        mCamera = new CameraLoader();
        View cameraSwitchView = findViewById(R.id.img_switch_camera);
        cameraSwitchView.setOnClickListener(this);

        // The switch button stays visible only when the device has both a front and a back camera.
        if (!mCameraHelper.hasFrontCamera() || !mCameraHelper.hasBackCamera()) {
            cameraSwitchView.setVisibility(View.GONE);
        }
        // Injection has to run before the listeners below, because they dereference mSurfaceView;
        // it also connects the annotated click methods.
        ButterKnife.inject(this);

        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @TargetApi(14)
            public boolean onTouch(View v, MotionEvent event) {
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                submitFocusAreaRect(rawX, rawY);
                // Returning false leaves the touch event unconsumed.
                return false;
            }
        });
        // On the first start the surface comes after onResume has opened the camera, so the
        // preview is started again once it exists.
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The null check covers the case where onResume could not open a camera.
                if (mCamera.mCameraInstance != null) {
                    try {
                        mCamera.mCameraInstance.setPreviewDisplay(holder);
                        mCamera.mCameraInstance.startPreview();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    @TargetApi(14)
    private void submitFocusAreaRect(int rawX, int rawY) {
        Camera.Parameters cameraParameters = mCamera.mCameraInstance.getParameters();
        // When the device supports no focus areas the method returns here, so touches do nothing.
        if (cameraParameters.getMaxNumFocusAreas() == 0) {
            return;
        }
        final int focusOffset = 100;
        final Rect rect = new Rect();
        rect.set(0, 0, mSurfaceView.getWidth(), mSurfaceView.getHeight());
        // Shrinks the vertical span to a centred square as wide as the view; for a 1080x1920 view,
        // top becomes (1920-1080)/2 = 420 and bottom 1920-420 = 1500, giving a 1080x1080 square.
        rect.top += (mSurfaceView.getHeight() - mSurfaceView.getWidth()) / 2;
        rect.bottom -= rect.top;
        // The touch is in raw screen coordinates, so it is shifted into the square; a touch at
        // 540,960 becomes 540,540.
        rawX -= rect.left;
        rawY -= rect.top;
        // map the touch point into the camera's -1000..1000 focus coordinate space
        rawX = (int) (-1000 + 2000 * ((float) rawX / rect.width()));
        rawY = (int) (-1000 + 2000 * ((float) rawY / rect.height()));
        // Clamping to -900..900 keeps the 200-unit focus square inside -1000..1000; the centre
        // touch above maps to 0,0 and gives the rect -100,-100,100,100.
        rawX = Math.min(1000 - focusOffset, Math.max(-1000 + focusOffset, rawX));
        rawY = Math.min(1000 - focusOffset, Math.max(-1000 + focusOffset, rawY));

        if (mOrientation == 0) {
            rect.set(rawX - focusOffset, rawY - focusOffset, rawX + focusOffset, rawY + focusOffset);
        } else if (mOrientation == 2) {
            rect.set(rawX - focusOffset, rawY - focusOffset, rawX + focusOffset, rawY + focusOffset);
        } else {
            // For the landscape readings 1 and 3 the x and y values swap roles in the focus rect.
            rect.set(rawY - focusOffset, rawX - focusOffset, rawY + focusOffset, rawX + focusOffset);
        }

        List<Camera.Area> focusAreas = new ArrayList<>();
        // A single area with weight 1 is submitted, so focus uses only the touched region.
        focusAreas.add(new Camera.Area(rect, 1));

        cameraParameters.setFocusAreas(focusAreas);
        // Auto mode is needed for the one-shot autoFocus call; it replaces the continuous mode
        // chosen in setUpCamera until the camera is set up again.
        cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

        mCamera.mCameraInstance.setParameters(cameraParameters);
        mCamera.mCameraInstance.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                Log.d("onAutoFocus", "onAutoFocus() " + success);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCamera.onResume();
        startOrientationDetect();
    }

    @Override
    protected void onPause() {
        // Releasing here pairs with the open in onResume, so each resume opens a fresh Camera for
        // the current id.
        mCamera.onPause();
        super.onPause();
        stopSensorDetect();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_switch_camera:
                mCamera.switchCamera();
                break;
        }
    }

    private final SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            int orientation = 0;
            // A y reading below 6.5 in magnitude means gravity lies mostly along x, so the device
            // is held sideways and the sign of x picks 1 or 3; otherwise the sign of y picks 0 or
            // 2. For example, x=9, y=2 gives 1.
            if (event.values[1] < 6.5 && event.values[1] > -6.5) {
                if (event.values[0] > 0) {
                    orientation = 1;
                } else {
                    orientation = 3;
                }
            } else {
                if (event.values[1] > 0) {
                    orientation = 0;
                } else {
                    orientation = 2;
                }
            }
            mOrientation = orientation;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Registered in onResume and removed in onPause, so orientation updates arrive only while the
     * activity is resumed.
     */
    private void startOrientationDetect() {
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(
                mSensorListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void stopSensorDetect() {
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorManager.unregisterListener(mSensorListener);
    }

    private class CameraLoader {
        /**
         * Index passed to openCamera; it survives a pause, so onResume reopens the same camera.
         */
        private int mCurrentCameraId = 0;
        private Camera mCameraInstance;
        private boolean isFrontCamera;

        public void onResume() {
            setUpCamera(mCurrentCameraId);
        }

        public void onPause() {
            releaseCamera();
        }

        public boolean isFrontCamera() {
            CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
            mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
            return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        }

        public void switchCamera() {
            releaseCamera();
            // The old camera is released before the next is opened. Indices cycle, so with two
            // cameras 0 goes to 1 and 1 goes back to 0, and with one camera the index stays 0.
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();

            setUpCamera(mCurrentCameraId);
        }

        private void setUpCamera(int id) {
            // If opening fails, getCameraInstance returns null and setup stops here with no
            // preview.
            mCameraInstance = getCameraInstance(id);
            if (mCameraInstance == null) {
                return;
            }
            Camera.Parameters parameters = mCameraInstance.getParameters();
            List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
            // Height and width are passed swapped, matching the landscape orientation in which the
            // camera reports its sizes.
            int w = WApplication.requestScreenHeightAgain();
            int h = WApplication.requestScreenWidthAgain();
            Log.d("previewSize", "w" + w + ":h" + h);
            Camera.Size bestSize = mCameraHelper.getOptimalPreviewSize(sizeList, w, h);
            parameters.setPreviewSize(bestSize.width, bestSize.height);
            // Continuous picture focus is chosen only when supported; otherwise the device's
            // default focus mode stays.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            // Raw parameter key for JPEG quality, set to 80 on a 1..100 scale.
            parameters.set("jpeg-quality", 80);
            parameters.setPictureFormat(ImageFormat.JPEG);
            Camera.Size outPutSize = mCameraHelper.getOptimalMaxOutPutSize(parameters.getSupportedPictureSizes(), WApplication.requestScreenHeightAgain(), WApplication.requestScreenWidthAgain());
            parameters.setPictureSize(outPutSize.width, outPutSize.height);
            mCameraInstance.setParameters(parameters);
            // Turns the preview to match the current display rotation for this camera id.
            mCameraInstance.setDisplayOrientation(mCameraHelper.getCameraDisplayOrientation(ActivityCamera_bak.this, mCurrentCameraId));
            try {
                mCameraInstance.setPreviewDisplay(mSurfaceView.getHolder());
                mCameraInstance.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
            CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
            mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            }
        }

        private Camera getCameraInstance(final int id) {
            Camera c = null;
            try {
                // Any exception from opening the camera is logged and turned into a null return.
                c = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }

        private void releaseCamera() {
            if (mCameraInstance == null) {
                return;
            }
            // Clears the preview callback before release; nulling the field makes a second release
            // call do nothing.
            mCameraInstance.setPreviewCallback(null);
            mCameraInstance.release();
            mCameraInstance = null;
        }

    }

    private void takePicture() {
        Camera.Parameters params = mCamera.mCameraInstance.getParameters();

        // The rotation applies to the captured JPEG only. In the portrait cases front cameras take
        // the opposite quarter turn to back ones, so orientation 0 gives 90 for the back camera
        // and 270 for the front.
        int rotation = 0;
        switch (mOrientation) {
            // portrait
            case 0:
                rotation = mCamera.isFrontCamera() ? 270 : 90;
                break;
            // landscape
            case 1:
                rotation = 0;
                break;
            // portrait upside down
            case 2:
                rotation = mCamera.isFrontCamera() ? 90 : 270;
                break;
            // landscape, opposite side
            case 3:
                rotation = 180;
                break;
        }

        // set rotation
        params.setRotation(rotation);
        mCamera.mCameraInstance.setParameters(params);

        // The supported picture sizes are only logged here; the picture size itself was chosen in
        // setUpCamera.
        List<Camera.Size> sizes = mCamera.mCameraInstance.getParameters().getSupportedPictureSizes();
        for (Camera.Size size : sizes)
            Log.i("ASDF", "Supported: " + size.width + "x" + size.height);

        // Only the JPEG callback is supplied, so the shutter and raw stages have no handlers.
        mCamera.mCameraInstance.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // Names have one-second resolution, so two captures within the same second go to
                // the same path and the later write replaces the earlier file.
                File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
                if (pictureFile == null) {
                    Log.d("ASDF", "Error creating media file, check storage permissions");
                    return;
                }

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(pictureFile);
                    fos.write(data);
                } catch (FileNotFoundException e) {
                    Log.d("ASDF", "File not found: " + e.getMessage());
                } catch (IOException e) {
                    Log.d("ASDF", "Error accessing file: " + e.getMessage());
                } finally {
                    // Runs in finally whether opening or writing failed; fos is still null when
                    // the FileOutputStream constructor threw.
                    FileUtil.StreamUtil.close(fos);
                }
            }
        });
    }

    /**
     * Create a File for saving an image or video
     */
    private static File getOutputMediaFile(int type) {
        // Pictures go into a MyCameraApp folder under the shared Pictures directory.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "MyCameraApp");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // A failed mkdirs returns null, which onPictureTaken logs before giving up on the
            // picture.
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = DateUtil.date2str(new Date(), "yyyyMMdd_HHmmss");
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_" + timeStamp + ".mp4");
        } else {
            // Unknown type codes produce no file.
            return null;
        }

        return mediaFile;
    }


}
