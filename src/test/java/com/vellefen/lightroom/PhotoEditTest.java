/*
 * Drives the photo editor's document through the app under Robolectric with native graphics, so
 * bitmaps are really drawn, decoded and compressed. Before each test setUp writes a 400 x 300
 * JPEG; createDocument turns it into a stored document and waits for the store's callback, and
 * unpackPresets refills the filter folder and reads the presets from it. Each test then changes
 * the document's content (presets, adjust units, rotation, CLAHE) or its steps, and checks the
 * filter chain built, the bitmaps rendered or saved, or what survives a save and read.
 */
package com.vellefen.lightroom;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.vellefen.lightroom.core.WLFilter;
import com.vellefen.lightroom.core.WLGPUImagePresetGroupFilter;
import com.vellefen.lightroom.core.WLGPUImageTiltBlurGroupFilter;
import com.vellefen.lightroom.core.WLGPUImageTiltShiftFilter;
import com.vellefen.lightroom.core.WLGPUImageVibranceFilter;
import com.vellefen.lightroom.core.WLProcessUnit;
import com.vellefen.lightroom.core.util.BitmapUtil;
import com.vellefen.lightroom.core.util.FileUtil;
import com.vellefen.lightroom.service.WLDocument;
import com.vellefen.lightroom.service.WLDocumentStore;
import com.vellefen.lightroom.service.WLPresetFilter;
import com.vellefen.lightroom.service.WLPresetFilterStore;
import com.vellefen.lightroom.service.filter.FilterProcesser;
import com.vellefen.plus.service.CopyAssetsToSDCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.Rotation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The photo editor's document: made from a picture, given presets from the unpacked filter data,
 * turned, brightened by HDR, rendered, saved and read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditTest {

    /**
     * The Robolectric application, taken again before each test; the stores, filters and services
     * below all need it.
     */
    private Context context;
    /**
     * Path of the JPEG that setUp writes; every document in these tests is made from it.
     */
    private String picture;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A dull 400 x 300 gradient, all its greys between 100 and 140.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // Red and green rise with x as 100 + x / 10, so column 0 holds 100 and column 399 holds
        // 139, with integer division; blue stays at 120, so the green channel carries the
        // gradient.
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                int g = 100 + x / 10;
                bitmap.setPixel(x, y, Color.rgb(g, g, 120));
            }
        }
        // Quality 100 keeps the JPEG close to the drawn greys; the stream is closed before any
        // document reads the file.
        picture = new File(context.getFilesDir(), "picture.jpg").getPath();
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
    }

    /**
     * The store builds the document off the test thread and answers through the listener, so the
     * document goes into a one-slot array and a latch holds the test until it comes.
     */
    private WLDocument createDocument() throws InterruptedException {
        final WLDocument[] made = new WLDocument[1];
        final CountDownLatch done = new CountDownLatch(1);
        // The 200 and 150 set the screen size: the test below finds the screen-size image at 200 x
        // 150, while the final image keeps the full 400 x 300.
        WLDocumentStore.getInstance(context).createDocumentWithImagePath(new Date(), picture, 200, 150,
                new WLDocumentStore.documentGenerateListener() {
                    @Override
                    public void generateSuccess(WLDocument document) {
                        made[0] = document;
                        done.countDown();
                    }

                    // Empty, so a failed build shows only as the latch timing out at the assert
                    // below.
                    @Override
                    public void generateFail(String reason) {
                    }
                });
        // await gives false after ten seconds and fails the test; on true, made[0] was set before
        // countDown.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return made[0];
    }

    /**
     * Deletes the unpacked folder first so the copy starts from nothing, then calls the service's
     * protected onHandleIntent by reflection, running the unpack on the test thread before the
     * presets are read back from that folder.
     */
    private List<WLPresetFilter> unpackPresets() throws Exception {
        FileUtil.deleteFile(WLPresetFilterStore.getFilterFolder(context) + "/light_room_filters");
        CopyAssetsToSDCard service = Robolectric.buildService(CopyAssetsToSDCard.class).create().get();
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, new Intent());
        return WLPresetFilterStore.generateProcessFilters(context);
    }

    @Test
    public void aDocumentIsMadeFromThePictureAndKeptInTheStore() throws Exception {
        WLDocument document = createDocument();

        assertArrayEquals(new int[]{200, 150}, BitmapUtil.getScaleSizeOfBitMap(document.getOriginalScreenSizeImagePath()));
        // The thumbnail is 50 high and keeps 4:3: 50 * 4 / 3 = 66.67, cut to 66.
        assertArrayEquals(new int[]{66, 50}, BitmapUtil.getScaleSizeOfBitMap(document.getProcessedThumbnailImagePath()));
        assertArrayEquals(new int[]{400, 300}, BitmapUtil.getScaleSizeOfBitMap(document.getFinalProcessedImagePath()));

        WLDocument read = WLDocumentStore.getInstance(context).getDocumentByPath(document.getDoucmentPath());
        assertEquals(document.getFolderPath(), read.getFolderPath());
        boolean listed = false;
        // The |= keeps listed true once any stored document has this folder.
        for (WLDocument each : WLDocumentStore.getInstance(context).getDocuments()) {
            listed |= each.getFolderPath().equals(document.getFolderPath());
        }
        assertTrue(listed);

        WLDocumentStore.getInstance(context).removeDocument(document);
        // Removing a document deletes its folder as well.
        assertTrue(!new File(document.getFolderPath()).exists());
    }

    @Test
    public void thePresetsComeFromTheUnpackedFilterData() throws Exception {
        List<WLPresetFilter> presets = unpackPresets();
        List<String> names = new ArrayList<String>();
        for (WLPresetFilter preset : presets) {
            names.add(preset.mFilterName);
        }
        // The presets come back in name order; Normal, the first, has no units.
        assertEquals(Arrays.asList("00.Normal", "01.Mono", "02.Warm", "03.Film"), names);
        assertEquals(0, presets.get(0).getProcessUnits().size());

        // The colour matrix is read transposed: Mono makes every channel the same mix of red,
        // green and blue.
        WLProcessUnit mono = presets.get(1).getProcessUnits().get(0);
        // The matrix is 4 x 4, one row of four per output channel; matrix[4] begins the second row
        // and repeats 0.299, so green is given the same mix as red.
        float[] matrix = (float[]) mono.getFilterMap().get("setColorMatrix");
        assertEquals(0.299f, matrix[0], 0.0001f);
        assertEquals(0.587f, matrix[1], 0.0001f);
        assertEquals(0.114f, matrix[2], 0.0001f);
        assertEquals(0.299f, matrix[4], 0.0001f);

        WLDocument document = createDocument();
        // Film's units build a single lookup filter whose table bitmap is 512 wide.
        document.getContent().getPresetFilterUnits().addAll(presets.get(3).getProcessUnits());
        List<GPUImageFilter> filters = document.getFilterGroup(context);
        assertEquals(1, filters.size());
        GPUImageLookupFilter lookup = (GPUImageLookupFilter) filters.get(0);
        assertEquals(512, lookup.getBitmap().getWidth());

        // Preset units are cleared before Mono's are added, so the chain starts with Mono's colour
        // matrix alone.
        document.getContent().getPresetFilterUnits().clear();
        document.getContent().getPresetFilterUnits().addAll(presets.get(1).getProcessUnits());
        assertTrue(document.getFilterGroup(context).get(0) instanceof GPUImageColorMatrixFilter);

        // The editor's sliders add their units; with a mix the whole chain is one group.
        WLProcessUnit vibrance = new WLProcessUnit(0);
        // A unit names its filter class and maps setter names to values; here setAmount is given
        // 0.4.
        vibrance.setFilterName(WLGPUImageVibranceFilter.class.getName());
        HashMap<String, Object> amount = new HashMap<String, Object>();
        amount.put("setAmount", 0.4f);
        vibrance.setFilterMap(amount);
        document.getContent().addAdjustFilterUnit("filter_Vibrance", vibrance);
        // Without a mix the chain is the preset filter then the vibrance filter, two entries.
        assertEquals(2, document.getFilterGroup(context).size());
        // With isMix set and mixDegree 0.5, the same two filters come back folded into one preset
        // group filter.
        document.getContent().isMix = true;
        document.getContent().mixDegree = 0.5f;
        List<GPUImageFilter> mixed = document.getFilterGroup(context);
        assertEquals(1, mixed.size());
        assertTrue(mixed.get(0) instanceof WLGPUImagePresetGroupFilter);
    }

    @Test
    public void turningAndHdrChangeThePictureThatIsRendered() throws Exception {
        WLDocument document = createDocument();

        // A quarter turn swaps the sides, so the 200 x 150 render becomes 150 x 200; the rotation
        // is set back before the next render.
        document.getContent().rotation = Rotation.ROTATION_270;
        Bitmap turned = document.getProcessBitMap(false);
        assertEquals(150, turned.getWidth());
        assertEquals(200, turned.getHeight());
        document.getContent().rotation = Rotation.NORMAL;

        // CLAHE spreads the dull greys over a wider range; the clip limit keeps it gentle.
        Bitmap plain = document.getProcessBitMap(false);
        // Strength 2 with CLAHE on; the width must stay 200.
        document.getContent().setCLAHEEnabled(true);
        document.getContent().setCLAHEStrength(2);
        Bitmap hdr = document.getProcessBitMap(false);
        assertEquals(plain.getWidth(), hdr.getWidth());
        // In the 200-wide render, columns 10 and 190 sit near picture columns 20 and 380, greys
        // about 102 and 138, so the plain range is about 36; the message prints both ranges if HDR
        // fails to widen it.
        int plainRange = Color.green(plain.getPixel(190, 75)) - Color.green(plain.getPixel(10, 75));
        int hdrRange = Color.green(hdr.getPixel(190, 75)) - Color.green(hdr.getPixel(10, 75));
        assertTrue(plainRange + " -> " + hdrRange, hdrRange > plainRange);

        final String[] saved = new String[1];
        // saved[0] is read straight after the call, so the test needs onFinished to have run
        // before generateApplyFilterBitmap returns; false writes the screen-size file, 200 x 150.
        document.generateApplyFilterBitmap(context, false, new WLDocument.OnBitMapProcessedListener() {
            @Override
            public void onFinished(String path) {
                saved[0] = path;
            }
        });
        assertEquals(document.getProcessedScreenSizeImagePath(), saved[0]);
        assertArrayEquals(new int[]{200, 150}, BitmapUtil.getScaleSizeOfBitMap(saved[0]));

        // true with 300 writes the processed file at 300 wide, keeping 4:3: 300 * 3 / 4 = 225
        // high.
        document.generateApplyFilterBitmap(context, true, 300, new WLDocument.OnBitMapProcessedListener() {
            @Override
            public void onFinished(String path) {
                saved[0] = path;
            }
        });
        assertEquals(document.getProcessedImagePath(), saved[0]);
        assertArrayEquals(new int[]{300, 225}, BitmapUtil.getScaleSizeOfBitMap(saved[0]));
    }

    @Test
    public void theStepsRunOneAfterAnotherFromTheOriginal() throws Exception {
        List<WLPresetFilter> presets = unpackPresets();
        WLDocument document = createDocument();
        // CLAHE at strength 1, the Warm preset and a tilt-shift unit give each of the three steps
        // below something to do.
        document.getContent().setCLAHEEnabled(true);
        document.getContent().setCLAHEStrength(1);
        document.getContent().getPresetFilterUnits().addAll(presets.get(2).getProcessUnits());
        WLProcessUnit tiltShift = new WLProcessUnit(0);
        tiltShift.setFilterName(WLGPUImageTiltShiftFilter.class.getName());
        HashMap<String, Object> settings = new HashMap<String, Object>();
        settings.put("setType", 2);
        settings.put("setFarthestClearAreaDistance", 0.3f);
        tiltShift.setFilterMap(settings);
        document.getContent().addAdjustFilterUnit("tiltShift", tiltShift);
        // WLFilter builds a filter from the class name in the unit.
        assertTrue(WLFilter.getFilterByUnit(tiltShift, context) instanceof WLGPUImageTiltShiftFilter);
        WLProcessUnit tiltBlur = new WLProcessUnit(0);
        tiltBlur.setFilterName(WLGPUImageTiltBlurGroupFilter.class.getName());
        // The tilt-blur group is built from a unit with no settings and must come back ready to
        // use.
        assertTrue(WLFilter.getFilterByUnit(tiltBlur, context).isInitialized());
        // These flags pick the stages FilterProcesser runs: HDR, blur and the preset filter.
        document.getStep().mHDR = true;
        document.getStep().mBlur = true;
        document.getStep().mPresetFilter = true;

        FilterProcesser processer = new FilterProcesser();
        processer.process(document, context);

        String folder = document.getFolderPath() + "/";
        // Each stage leaves its image in the document folder, and each must decode as a bitmap.
        for (String name : new String[]{"PATH_BACK_HDR_SCREEN_SIZE_IMAGE.Vellefen", "test_blur.Vellefen",
                "PATH_BACK_BLUR_SCREEN_SIZE_IMAGE.Vellefen", "PATH_BACK_PRESET_FILTER_SCREEN_SIZE_IMAGE.Vellefen"}) {
            assertNotNull(name, BitmapFactory.decodeFile(folder + name));
        }
        // After one process call no stage is left, and the result is given as a bare file name,
        // not a full path.
        assertTrue(!processer.hasNext());
        assertEquals("PATH_PRESET_FILTER_SCREEN_SIZE_IMAGE.Vellefen", processer.getResultImagePath(document));
    }

    @Test
    public void theEditsAreKeptWhenTheDocumentIsSavedAndReadBack() throws Exception {
        List<WLPresetFilter> presets = unpackPresets();
        WLDocument document = createDocument();
        // Mono's colour matrix plus an exposure unit of 0.4 under filter_exposure, turned a
        // quarter, are then saved.
        document.getContent().getPresetFilterUnits().addAll(presets.get(1).getProcessUnits());
        // the editor's exposure step: an exposure unit under its key
        WLProcessUnit exposure = new WLProcessUnit(0);
        exposure.setFilterName(GPUImageExposureFilter.class.getName());
        HashMap<String, Object> stops = new HashMap<String, Object>();
        stops.put("setExposure", 0.4f);
        exposure.setFilterMap(stops);
        document.getContent().addAdjustFilterUnit("filter_exposure", exposure);
        document.getContent().rotation = Rotation.ROTATION_90;
        WLDocumentStore.getInstance(context).saveDocument(document);

        WLDocument read = WLDocumentStore.getInstance(context).getDocumentByPath(document.getDoucmentPath());
        // The exposure value read back must still be the Float 0.4.
        assertEquals(0.4f, (Float) read.getContent().getAdjustFilterUnits().get("filter_exposure").getFilterMap().get("setExposure"), 0f);
        List<GPUImageFilter> filters = read.getFilterGroup(context);
        // The read document keeps the order: preset filter first, then the adjust units.
        assertTrue(filters.get(0) instanceof GPUImageColorMatrixFilter);
        assertTrue(filters.get(1) instanceof GPUImageExposureFilter);
        // The quarter turn survives too: the 200 x 150 render comes out 150 wide.
        assertEquals(150, read.getProcessBitMap(false).getWidth());
    }
}
