/*
 * Checks that both crop screens cut a 400 by 300 picture to a square and record the cut in the
 * current document. Each test first builds a fresh document from a solid-colour JPEG and installs
 * it as the store's current document. The crop activity reads that document when it is built, so
 * the document must exist before the activity.
 */
package com.vellefen.plus.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.GridView;

import com.vellefen.lightroom.core.util.BitmapUtil;
import com.vellefen.lightroom.service.WLDocument;
import com.vellefen.lightroom.service.WLDocumentStore;
import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.ui.activity.filter.view.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The crop screens cut the editor's document to the ratio picked and keep the cut in the document.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTest {

    /**
     * Resets shared test state and writes a 400 by 300 JPEG to the app's files directory. It then
     * makes a document of that file the store's current one, so this must run before any crop
     * activity is built.
     */
    private WLDocument document() throws Exception {
        TestSupport.reset();
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crop.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        WLDocument document = new WLDocument(RuntimeEnvironment.getApplication(), new Date(), picture.getPath());
        // Sizes the document to the picture's own 400 by 300, which the framed square expected in
        // the second test is derived from.
        document.initDocumentWithWidth(400, 300);
        WLDocumentStore.getInstance(RuntimeEnvironment.getApplication()).mCurrentDocument = document;
        return document;
    }

    @Test
    public void aSquareCutIsKeptInTheDocument() throws Exception {
        WLDocument document = document();
        // setup() drives the activity through create, start and resume, so its views and adapters
        // exist before they are looked up.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class).setup().get();
        GridView types = (GridView) crop.findViewById(R.id.cut_mode_grid);
        // Six ratios are offered; the test clicks entry 0 and then expects a square result.
        assertEquals(6, types.getAdapter().getCount());
        types.performItemClick(null, 0, 0);
        crop.findViewById(R.id.cut_image_ok).performClick();

        // The content flag records the cut, and the saved crop file has equal sides. The
        // processing path now points at the screen-size crop image.
        assertTrue(document.getContent().isCroped);
        int[] size = BitmapUtil.getScaleSizeOfBitMap(document.getCropImagePath());
        assertEquals(2, size.length);
        assertEquals(size[0], size[1]);
        assertEquals(document.getCropScreenSizeImagePath(), document.getProcessImagePath(false));
        assertTrue(crop.isFinishing());
    }

    @Test
    public void theOlderCropScreenCutsTheSquareItFrames() throws Exception {
        final WLDocument document = document();
        final ActivityCropImage crop = Robolectric.buildActivity(ActivityCropImage.class).setup().get();
        final CropImageView view = (CropImageView) crop.findViewById(R.id.cut_image_activity_imageview);
        // Idles the main looper on each check until the view holds exactly one highlight frame.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return view.mHighlightViews.size() == 1;
        });
        // The frame is the largest centred square: its side is 300, the picture's height, and its
        // left edge is (400 − 300) / 2 = 50. So it spans x 50 to 350 and y 0 to 300.
        assertEquals(new Rect(50, 0, 350, 300), view.mHighlightViews.get(0).getCropRect());

        crop.findViewById(R.id.cut_image_ok).performClick();
        // The cut does not complete within the click, so the looper is idled on each check until
        // the activity is finishing.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return crop.isFinishing();
        });
        assertTrue(document.getContent().isCroped);
        // Besides the content flag, this screen also sets the step's crop flag. The test checks
        // that the screen-size file exists rather than comparing it with the processing path.
        assertTrue(document.getStep().mCrop);
        int[] size = BitmapUtil.getScaleSizeOfBitMap(document.getCropImagePath());
        assertEquals(size[0], size[1]);
        assertTrue(new File(document.getCropScreenSizeImagePath()).exists());
    }
}
