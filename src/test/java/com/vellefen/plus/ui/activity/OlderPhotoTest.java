package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.cut.CropImageView;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older version's photo pipeline as the host starts each screen: the camera, the cut, the
 * filters and the compose screen with its upload.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OlderPhotoTest {

    private StandInServer server;

    @Before
    public void setUp() {
        TestSupport.reset();
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static File picture(int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    @Test
    public void theCameraScreenTakesAPictureWithTheBackCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera device = Camera.open(0);
        Camera.Parameters parameters = device.getParameters();
        parameters.set("focus-mode-values", "auto,continuous-picture");
        parameters.set("flash-mode-values", "off,torch");
        device.release();

        ActivityCamera_bak camera = Robolectric.buildActivity(ActivityCamera_bak.class).setup().get();
        camera.findViewById(R.id.img_flash_mode).performClick();
        assertEquals("torch", parameters.getFlashMode());
        camera.findViewById(R.id.camera).performClick();
        File[] taken = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyCameraApp").listFiles();
        assertEquals(1, taken.length);
        assertTrue(taken[0].getName().startsWith("IMG_"));
    }

    @Test
    public void theCutScreenCutsTheFrameOfTheRatioPicked() throws Exception {
        Intent intent = new Intent().putExtra("camera_cut_type", CutImageActivity.MODE_CAMERA)
                .putExtra("camera_cut_original_path", picture(800, 600).getPath());
        final CutImageActivity cut = Robolectric.buildActivity(CutImageActivity.class, intent).setup().get();
        final CropImageView view = (CropImageView) cut.findViewById(R.id.send_note_cut_imageview);
        TestSupport.waitFor(() -> view.mHighlightViews.size() == 2);

        cut.findViewById(R.id.send_note_cut_mode_four).performClick();
        cut.findViewById(R.id.send_note_cut_finish).performClick();
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return cut.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        Intent result = shadowOf(cut).getResultIntent();
        assertEquals(2, result.getIntExtra("cut_mode_result", 0));
        Bitmap saved = BitmapFactory.decodeFile(result.getStringExtra("camera_cut_result"));
        assertEquals(599, saved.getWidth());
        assertEquals(449, saved.getHeight());
    }
}
