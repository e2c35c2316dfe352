/*
 * Opens a picture URL and a video URL served by the StandInServer in their full-screen screens,
 * following each from a bare host activity. It checks that the picture gets drawn and that the
 * video file is fetched whole before it plays, using the signed-in server from
 * OlderSupport.SignedIn.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.vellefen.plus.OlderSupport;
import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.volley.RequestManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A photo shown big and a video played from its file, both from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderMediaTest extends OlderSupport.SignedIn {

    @Before
    public void setUp() {
        // Robolectric keeps static state: a list scrolled in an earlier test may have left the
        // image loading off.
        RequestManager.setLoad(true);
    }

    @Test
    public void aPhotoIsShownBigAndAVideoIsFetchedAndPlayed() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BigImageActivity.show(from, server.baseUrl() + "/images/note_3001.jpg");
        BigImageActivity big = TestSupport.follow(from);
        ImageView image = (ImageView) big.findViewById(R.id.big_image);
        // Each poll first runs the looper for 100 ms, so the image request can finish and set its
        // drawable.
        TestSupport.waitFor(() -> {
            TestSupport.idle(100);
            return image.getDrawable() != null;
        });

        ShowVideoActivity.show(from, server.baseUrl() + "/videos/note_3001.mp4");
        ShowVideoActivity video = TestSupport.follow(from);
        // The progress view going GONE is taken as the download being over.
        TestSupport.waitFor(() -> video.findViewById(R.id.show_videoview_show_progress).getVisibility() == View.GONE);
        String path = shadowOf((android.widget.VideoView) video.findViewById(R.id.show_videoview_show_view)).getVideoPath();
        // Expects 28 bytes plus the 13 characters of the file name, 41 bytes in all, in the file
        // the VideoView plays from.
        assertEquals(28 + "note_3001.mp4".length(), new java.io.File(path).length());
    }
}
