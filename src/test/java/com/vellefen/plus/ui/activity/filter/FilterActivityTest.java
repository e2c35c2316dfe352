/*
 * Robolectric tests of the way into FilterActivity and of editing in it, run with native graphics
 * so bitmaps are really encoded, decoded and measured. setUp clears the editing draft held by the
 * PlusPosts singleton, signs user 101 in to a fresh StandInServer, and runs CopyAssetsToSDCard so
 * the preset filter data is on disk. The editor's state is read through document() from that
 * draft's filter document, and waitForDocument waits until both the preset grid and the document
 * exist. takePicture, openEditor and choose are public and static, so they can be called from
 * outside this class.
 */
package com.vellefen.plus.ui.activity.filter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.vellefen.lightroom.core.WLProcessUnit;
import com.vellefen.lightroom.service.WLDocument;
import com.vellefen.lightroom.service.WLDocumentStore;
import com.vellefen.lightroom.service.WLPresetFilter;
import com.vellefen.plus.OlderSupport;
import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.network.postDraft.PlusPosts;
import com.vellefen.plus.service.CopyAssetsToSDCard;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.ui.activity.BoardTimeLineActivity;
import com.vellefen.plus.ui.activity.CropActivity;
import com.vellefen.plus.ui.activity.SendNoteComposeActivity;
import com.vellefen.plus.ui.activity.album.ActivityAlbum;
import com.vellefen.plus.ui.activity.filter.vender.RangeBar;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.Rotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The way to the editor (the "add photo" of my board: the camera, or the album) and the editing
 * of the picture: a preset, vibrance, turning and cropping, then on to the composer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterActivityTest {

    private StandInServer server;

    @Before
    public void setUp() {
        TestSupport.reset();
        PlusPosts.getInstance().setEditingDraft(null);
        server = StandInServer.start();
        TestSupport.signIn(server, "101");
        // the preset filter data the app unpacks at its start
        Robolectric.buildIntentService(CopyAssetsToSDCard.class, new Intent()).create().handleIntent();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A 400 x 300 picture, as a camera writes one. */
    public static void takePicture(String path) throws Exception {
        // A solid-colour 400 x 300 JPEG at quality 95; its 4:3 shape is what the editor's shown
        // bitmap is later checked against.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(90, 140, 200));
        FileOutputStream out = new FileOutputStream(path);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
    }

    /** The editor opened on a picture; waits until its document is made. */
    public static FilterActivity openEditor(String picture) {
        ActivityController<FilterActivity> controller = Robolectric.buildActivity(FilterActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityUrlMap.getUrlFilterByFilterPath(picture))));
        FilterActivity editor = controller.setup().get();
        waitForDocument(editor);
        return editor;
    }

    private static void waitForDocument(FilterActivity editor) {
        // Requires both the preset grid's adapter and the draft's document, since setup alone does
        // not ensure either is in place.
        TestSupport.waitFor(() -> editor.mFilterGrid.getAdapter() != null && document() != null);
    }

    static WLDocument document() {
        // Returns null while there is no editing draft, as is the case right after setUp clears
        // it.
        return PlusPosts.getInstance().getEditingDraft() == null ? null : PlusPosts.getInstance().getEditingDraft().getFilterDocument();
    }

    /** Taps a choice of the dialog just shown: the camera or the album. */
    public static void choose(int item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = firstList(dialog.getWindow().getDecorView());
        // A fresh row view is built for the item and passed along with its index as both position
        // and id.
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
    }

    private static ListView firstList(View view) {
        // Searches the dialog's view tree depth first and returns the first ListView it meets, or
        // null if there is none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = firstList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static BoardTimeLineActivity myBoard() {
        BoardTimeLineActivity board = Robolectric.buildActivity(BoardTimeLineActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityUrlMap.getUrlBoardTimeLineUrl("2001", "")))).setup().get();
        // the title bar's add button shows at once; the board it adds to comes with the board's load
        TestSupport.waitFor(() -> OlderSupport.field(board, "mBoard") != null);
        return board;
    }

    @Test
    public void aPhotoTakenOnMyBoardOpensInTheEditorAndTheAlbumIsTheOtherWay() throws Exception {
        BoardTimeLineActivity board = myBoard();
        board.findViewById(R.id.addPhoto).performClick();
        // Item 0 of the chooser is the camera.
        choose(0);
        Intent camera = shadowOf(board).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names its output file through EXTRA_OUTPUT; the test writes the
        // picture there itself and then returns OK.
        String picture = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        takePicture(picture);
        shadowOf(board).receiveResult(camera, Activity.RESULT_OK, null);

        FilterActivity editor = TestSupport.follow(board);
        waitForDocument(editor);
        // The draft keeps board 2001 from my board screen, and its document points at the camera
        // file.
        assertEquals("2001", PlusPosts.getInstance().getEditingDraft().getBoard().getBoardId());
        assertEquals(picture, document().getOriginalImagePath());
        Bitmap shown = ((BitmapDrawable) editor.mSourceImage.getDrawable()).getBitmap();
        // 400 / 300 is about 1.333, and the shown bitmap's ratio must be within 0.02 of it even if
        // the editor scales the picture.
        assertEquals(4f / 3, (float) shown.getWidth() / shown.getHeight(), 0.02f);
        // Four presets are listed from the unpacked filter data.
        assertEquals(4, editor.mFilterGrid.getAdapter().getCount());

        // a camera that wrote nothing: the editor says the picture can't be read and closes
        TestSupport.setStatic(ActivityUrlMap.class, "mOpenTime", 0L);
        board.findViewById(R.id.addPhoto).performClick();
        choose(0);
        camera = shadowOf(board).getNextStartedActivityForResult().intent;
        // An empty file at the output path is what a camera that wrote nothing leaves behind.
        new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).close();
        shadowOf(board).receiveResult(camera, Activity.RESULT_OK, null);
        FilterActivity empty = TestSupport.follow(board);
        assertEquals(WApplication.getContext().getString(R.string.image_read_failure), ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
        // The failed read leaves the draft and its board in place.
        assertEquals("2001", PlusPosts.getInstance().getEditingDraft().getBoard().getBoardId());

        board.findViewById(R.id.addPhoto).performClick();
        choose(1);
        // Item 1, the album, is started with a plain start rather than for a result.
        assertEquals(ActivityAlbum.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
    }

    /** Moves the slider shown by the editor to the index, as a finger would, and taps OK. */
    private static void slide(FilterActivity editor, int index) {
        RangeBar bar = (RangeBar) editor.mContent.findViewById(R.id.range_bar);
        // Idles so that the bar is laid out before its width and height are read.
        TestSupport.idle(1000);
        // The thumb radius is taken as a quarter of the bar's height. The track runs from the left
        // padding plus that radius to the width minus the right padding and that radius.
        float radius = bar.getHeight() / 4f;
        float left = bar.getPaddingLeft() + radius;
        float right = bar.getWidth() - bar.getPaddingRight() - radius;
        long now = SystemClock.uptimeMillis();
        // Sends one ACTION_DOWN at mid-height, at a tenth of the track per index, so index 8 lands
        // 80% along: a track from 20 to 220 puts it at 20 + 200 * 8 / 10 = 180.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, left + (right - left) * index / 10, bar.getHeight() / 2f, 0));
        editor.mContent.findViewById(R.id.ok).performClick();
        // Idles again so the change reaches the document before it is read.
        TestSupport.idle(1000);
    }

    @Test
    public void aPresetVibranceATurnAndACropGoIntoTheDocumentWhichTheComposerGetsAndTheStoreKeeps() throws Exception {
        // The picture is written into the app's files directory, and the editor is opened on it
        // straight from the filter URL.
        String picture = new File(WApplication.getContext().getFilesDir(), "edit.jpg").getPath();
        takePicture(picture);
        ActivityController<FilterActivity> controller = Robolectric.buildActivity(FilterActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityUrlMap.getUrlFilterByFilterPath(picture)))).setup();
        FilterActivity editor = controller.get();
        waitForDocument(editor);
        // The document is read once and kept; the later checks find every edit on this same
        // object.
        WLDocument document = document();

        GridView presets = editor.mFilterGrid;
        // Clicking item 2 of the preset grid applies the third preset.
        presets.performItemClick(presets.getAdapter().getView(2, null, presets), 2, 2);
        WLPresetFilter warm = (WLPresetFilter) presets.getAdapter().getItem(2);
        assertEquals("02.Warm", warm.mFilterName);
        // The preset's process units become the document's preset units.
        assertEquals(warm.getProcessUnits(), document.getContent().getPresetFilterUnits());

        editor.findViewById(R.id.btn_vibrance).performClick();
        slide(editor, 8);
        WLProcessUnit vibrance = document.getContent().getAdjustFilterUnits().get(FilterActivity.FILTER_Vibrance);
        // Slider index 8 gives a vibrance amount of 0.6, stored under setAmount in the vibrance
        // unit.
        assertEquals(0.6f, (Float) vibrance.getFilterMap().get("setAmount"), 0.001f);
        assertTrue(editor.mBtnVibrance.isSelected());

        editor.findViewById(R.id.btn_rotate).performClick();
        // One tap of rotate gives ROTATION_270, and the shown bitmap turns from landscape to
        // portrait.
        assertEquals(Rotation.ROTATION_270, document.getContent().rotation);
        Bitmap shown = ((BitmapDrawable) editor.mSourceImage.getDrawable()).getBitmap();
        assertTrue(shown.getHeight() > shown.getWidth());

        editor.findViewById(R.id.btn_crop).performClick();
        CropActivity crop = TestSupport.follow(editor);
        GridView ratios = (GridView) crop.findViewById(R.id.cut_mode_grid);
        // Picks ratio 0 in the crop grid; the editor's bitmap is later checked to be square.
        ratios.performItemClick(null, 0, 0);
        crop.findViewById(R.id.cut_image_ok).performClick();
        assertTrue(document.getContent().isCroped);
        // Pausing and resuming the editor after the crop screen returns makes it show the cropped
        // image.
        controller.pause().resume();
        TestSupport.idle(500);
        shown = ((BitmapDrawable) editor.mSourceImage.getDrawable()).getBitmap();
        assertEquals(shown.getWidth(), shown.getHeight());

        editor.findViewById(R.id.export).performClick();
        SendNoteComposeActivity compose = TestSupport.follow(editor);
        assertNotNull(compose);
        // Exporting opens the composer and writes the screen-size processed image to disk.
        assertTrue(new File(document.getProcessedScreenSizeImagePath()).exists());

        // the store keeps the document the editor made; the editor opened again edits it on
        WLDocument kept = WLDocumentStore.getInstance(editor).getDocumentByPath(document.getDoucmentPath());
        // The document store, asked by the document's own path, returns a document with the same
        // original picture and a size that passes isSizeOk.
        assertEquals(document.getOriginalImagePath(), kept.getOriginalImagePath());
        assertTrue(kept.isSizeOk());
        TestSupport.setStatic(ActivityUrlMap.class, "mOpenTime", 0L);
        FilterActivity again = Robolectric.buildActivity(FilterActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("weicoplus://filter"))).setup().get();
        assertEquals(Rotation.ROTATION_270, document().getContent().rotation);
        assertTrue(document().getContent().isCroped);
        // The reopened draft keeps the rotation and the crop but has no preset units.
        assertEquals(0, document().getContent().getPresetFilterUnits().size());
        assertFalse(again.isFinishing());
    }
}
