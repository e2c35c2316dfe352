/*
 * Tests ProfileDetailActivity, the screen where the signed-in user 101 edits their own details,
 * against a fresh server for each test. Edits go through the activity's fields and dialogs, and
 * the saved values are read back from the server's record for 101. The avatar path is driven by
 * hand: the album pick and crop intents are captured with Robolectric's shadow and answered with
 * receiveResult. The picked picture is a real JPEG file served by the Pictures provider registered
 * under MediaStore's authority. setUp waits for the email text, so every test starts from details
 * that have already loaded.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.gson.JsonObject;
import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives Bitmap real pixels, so the red crop can be encoded, uploaded and read
 * back pixel by pixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileDetailTest {

    private StandInServer server;
    private ProfileDetailActivity detail;

    /** The device's picture store, as the system picker's answers are read: each picture's file. */
    public static class Pictures extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; pictureOnTheDevice sets it
         * before the provider is registered, and a query made before that would fail on null.
         */
        static File picked;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its URI, projection or selection, answers one row with only
            // the DATA column, holding the path of the picked file.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picked.getPath()});
            return cursor;
        }

        /**
         * onCreate returns true so the provider counts as started; the write methods change
         * nothing.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Makes a picture file as a camera would, and the store's URI the picker hands back for it. */
    public static Uri pictureOnTheDevice() throws Exception {
        Pictures.picked = File.createTempFile("picked", ".jpg");
        // A 200x150 image; its width of 200 is later compared with the 160-wide crop to show that
        // the original file was not overwritten.
        ImageIO.write(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB), "jpg", Pictures.picked);
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        return Uri.parse("content://media/external/images/media/1");
    }

    @Before
    public void setUp() {
        TestSupport.reset();
        server = StandInServer.start();
        TestSupport.signIn(server, "101");
        detail = Robolectric.buildActivity(ProfileDetailActivity.class).setup().get();
        // Waiting for the email ensures the server's details are in the views before a test edits
        // them, so a late load cannot overwrite the edits.
        TestSupport.waitFor(() -> "alice@example.com".equals(detail.mNameEmailText.getText().toString()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject alice() {
        // Called again for each check, so every assertion sees the server's current record after
        // the save.
        return server.userJson("101", "101");
    }

    @Test
    public void editedDetailsAreSavedAndANewAvatarUploaded() throws Exception {
        detail.mNameEditText.setText("alicia");
        detail.mWebEditText.setText("alicia.example");
        detail.mDesciptionEditText.setText("Streets, light and cats");
        detail.mGender.performClick();
        // The gender dialog's neutral button is the choice the server then stores as "f".
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        detail.mLocation.performClick();
        // The location dialog is confirmed as it opens, and the server then holds "China Beijing
        // Dongcheng".
        ShadowDialog.getLatestDialog().findViewById(R.id.send_button).performClick();
        detail.mFinish.performClick();
        // The activity finishes with RESULT_OK only after the save, so isFinishing marks the end
        // of the save.
        TestSupport.waitFor(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("alicia", alice().get("name").getAsString());
        assertEquals("f", alice().get("gender").getAsString());
        assertEquals("China Beijing Dongcheng", alice().get("location").getAsString());
        assertEquals("alicia.example", alice().get("web").getAsString());

        // the avatar: the album's picture, then the crop's
        detail = Robolectric.buildActivity(ProfileDetailActivity.class).setup().get();
        detail.mAvatar.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_album_function).performClick();
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answering the pick with the picture's content URI makes the activity start the crop
        // intent, which is captured next.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pictureOnTheDevice()));
        Intent crop = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap cropped = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        // The crop's answer carries the 160x160 bitmap in its "data" extra, filled red so its
        // colour survives the JPEG round trip.
        shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        TestSupport.waitFor(() -> detail.getString(R.string.avatar_change_success).equals(ShadowToast.getTextOfLatestToast()));

        // The stored avatar URL holds a {base} placeholder, which is replaced with the server's
        // base URL so the image can be fetched.
        String avatar = alice().get("avatar").getAsString().replace("{base}", server.baseUrl());
        assertTrue(avatar, avatar.startsWith(server.baseUrl() + "/images/upload_"));
        try (InputStream in = new URL(avatar).openStream()) {
            BufferedImage stored = ImageIO.read(in);
            assertEquals(160, stored.getWidth());
            // The mask keeps the red channel of the centre pixel, which must be above 0xf0 to
            // allow for JPEG loss: pure red 0xff0000 passes, and 0xe00000 fails.
            assertTrue((stored.getRGB(80, 80) & 0xff0000) > 0xf00000);
        }
    }

    @Test
    public void theAlbumPictureStaysAsItWasWhenItsCropIsUploaded() throws Exception {
        detail.mAvatar.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_album_function).performClick();
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pictureOnTheDevice()));
        Intent crop = shadowOf(detail).getNextStartedActivityForResult().intent;
        shadowOf(detail).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888)));
        TestSupport.waitFor(() -> detail.getString(R.string.avatar_change_success).equals(ShadowToast.getTextOfLatestToast()));
        // The picked file still has its width of 200 after the 160-wide crop is uploaded.
        assertEquals(200, ImageIO.read(Pictures.picked).getWidth());
    }

    @Test
    public void aTakenNameIsRefusedAndTheOwnNameNeedsNoCheck() {
        detail.mNameEditText.setText("bob");
        detail.mFinish.performClick();
        // The refusal toast appears, the name field turns red, the screen stays open, and no
        // updateinfo request is sent, so the stored name is still alice.
        TestSupport.waitFor(() -> "昵称重复，请重新命名".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Color.RED, detail.mNameEditText.getCurrentTextColor());
        assertFalse(detail.isFinishing());
        assertFalse(server.log().contains("account/updateinfo"));
        assertEquals("alice", alice().get("name").getAsString());

        // Counts the name checks so far; saving the user's own unchanged name must add none and
        // still reach updateinfo.
        int checks = java.util.Collections.frequency(server.log(), "account/nameexist");
        detail.mNameEditText.setText("alice");
        detail.mFinish.performClick();
        TestSupport.waitFor(detail::isFinishing);
        assertEquals(checks, java.util.Collections.frequency(server.log(), "account/nameexist"));
        assertTrue(server.log().contains("account/updateinfo"));
    }
}
