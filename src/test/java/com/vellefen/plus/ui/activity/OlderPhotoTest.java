/*
 * Drives each photo screen on its own, built from an Intent as the host would start it: the
 * camera, cut, filter and compose screens, plus draft storage through NoteDraftManager. Test
 * pictures are single-colour JPEGs written by picture(), and results are read from started
 * intents, returned results and the decoded sizes of saved files. The compose tests sign alice in
 * through olderSignIn and talk to a StandInServer started fresh for each test and stopped after
 * it. Native graphics mode makes the bitmaps real, so decoded widths and heights can be checked.
 */
package com.vellefen.plus.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.vellefen.plus.OlderSupport;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.cut.CropImageView;
import com.vellefen.plus.manager.AccountsManager;
import com.vellefen.plus.manager.BindInfoManager;
import com.vellefen.plus.manager.NoteDraftManager;
import com.vellefen.plus.manager.NoteManager;
import com.vellefen.plus.model.Accounts;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.model.NoteDraft;
import com.vellefen.plus.model.SendNote;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.view.FilterPreviews;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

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

    /**
     * A new server for each test, started after TestSupport.reset and stopped when the test ends.
     */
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

    /**
     * Writes a single-colour JPEG of the given size at quality 90 to photo.jpg in the app's files
     * dir; every call writes the same file, so a later call replaces the earlier picture.
     */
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
        // Registers camera 0 as back-facing, so Camera.open(0) and the screen find it.
        ShadowCamera.addCameraInfo(0, back);
        Camera device = Camera.open(0);
        Camera.Parameters parameters = device.getParameters();
        // The supported focus and flash lists are set before the screen opens, with torch among
        // the flash modes, so the flash button has a mode to switch to.
        parameters.set("focus-mode-values", "auto,continuous-picture");
        parameters.set("flash-mode-values", "off,torch");
        device.release();

        ActivityCamera_bak camera = Robolectric.buildActivity(ActivityCamera_bak.class).setup().get();
        camera.findViewById(R.id.img_flash_mode).performClick();
        assertEquals("torch", parameters.getFlashMode());
        camera.findViewById(R.id.camera).performClick();
        // The picture taken is looked for in MyCameraApp under the public Pictures directory.
        File[] taken = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyCameraApp").listFiles();
        assertEquals(1, taken.length);
        assertTrue(taken[0].getName().startsWith("IMG_"));
    }

    @Test
    public void theCutScreenCutsTheFrameOfTheRatioPicked() throws Exception {
        // MODE_CAMERA with the path of an 800 by 600 picture opens the cut screen on that file.
        Intent intent = new Intent().putExtra("camera_cut_type", CutImageActivity.MODE_CAMERA)
                .putExtra("camera_cut_original_path", picture(800, 600).getPath());
        final CutImageActivity cut = Robolectric.buildActivity(CutImageActivity.class, intent).setup().get();
        final CropImageView view = (CropImageView) cut.findViewById(R.id.send_note_cut_imageview);
        // The screen is ready once its CropImageView holds one highlight frame.
        TestSupport.waitFor(() -> view.mHighlightViews.size() == 1);

        cut.findViewById(R.id.send_note_cut_mode_four).performClick();
        cut.findViewById(R.id.send_note_cut_finish).performClick();
        // Each poll runs the main looper's queued work before checking whether the screen is
        // finishing.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return cut.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        Intent result = shadowOf(cut).getResultIntent();
        // The mode_four button must come back as cut mode 2, and the saved cut must decode at 799
        // by 599 pixels.
        assertEquals(2, result.getIntExtra("cut_mode_result", 0));
        Bitmap saved = BitmapFactory.decodeFile(result.getStringExtra("camera_cut_result"));
        assertEquals(799, saved.getWidth());
        assertEquals(599, saved.getHeight());
    }

    /**
     * Signs alice in as the older login does once the server has handed out her token pair, the
     * first time on this phone, and waits for her bound platforms.
     */
    public static void olderSignIn(StandInServer server, Activity activity) {
        // issueToken gives the token and its secret, in that order, for user 101.
        String[] token = server.issueToken("101");
        Accounts account = new Accounts();
        account.setUserId("101");
        account.setOauthToken(token[0]);
        account.setOauthTokenSecret(token[1]);
        // Any stored account 101 is removed first, so afterLogin runs with none on this phone.
        AccountsManager.getInstance().deleteAccount("101");
        AccountsManager.getInstance().afterLogin(new Handler(), activity, account, false, null, false);
        // The sign-in counts as done only once bind info of type 3 can be read.
        TestSupport.waitFor(() -> BindInfoManager.getInstance().getBindInfoByType(3) != null);
    }

    /** What an answer of the older envelope carries. */
    public static JSONObject answer(String json) {
        try {
            // Throws IllegalStateException for text that is not JSON or has no response object, so
            // callers such as callbacks need no checked exception.
            return new JSONObject(json).getJSONObject("response");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The row a list shows at the position of its own items. */
    private static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // Passing null as convertView makes the adapter build a fresh row view rather than reuse
        // one of the list's children.
        return adapter.getView(position, null, list);
    }

    private static TextView text(View view, int id) {
        return (TextView) view.findViewById(id);
    }

    @Test
    public void aFilterIsPickedAndThePictureGoesOnToTheComposeScreen() throws Exception {
        Intent intent = new Intent().putExtra("publish_picture_path", picture(800, 600).getPath());
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        FilterPreviews previews = (FilterPreviews) filter.findViewById(R.id.filter_mode);
        // Previews are tagged with their Integer filter number; filter 3 is picked and must end up
        // in SendNote.mFileterType.
        previews.findViewWithTag(3).performClick();
        // The progress view going INVISIBLE marks the filtered picture as done.
        TestSupport.waitFor(() -> filter.findViewById(R.id.filter_filter_progress).getVisibility() == View.INVISIBLE);
        assertEquals(3, SendNote.getInstance().mFileterType);

        filter.findViewById(R.id.filter_bottom_finish).performClick();
        Intent next = shadowOf(filter).getNextStartedActivity();
        assertEquals(NewPhotoUploadActivity.class.getName(), next.getComponent().getClassName());
        // The path handed on must be the one SendNote keeps, and the picture there keeps its full
        // 800-pixel width.
        String sent = next.getStringExtra("publish_picture_path");
        assertEquals(SendNote.getInstance().mSendNotePath, sent);
        assertEquals(800, BitmapFactory.decodeFile(sent).getWidth());
    }

    /** The picture the filter screen shows, or null when it shows none. */
    private static Bitmap shown(FilterActivity filter) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) filter.findViewById(R.id.filter_image)).getDrawable();
        // getDrawable gives null when no picture is set, so this returns null rather than failing.
        return drawable == null ? null : drawable.getBitmap();
    }

    @Test
    public void aTurnedPictureIsShownAsSentWhenTheComposeScreenIsLeft() throws Exception {
        Intent intent = new Intent().putExtra("publish_picture_path", picture(800, 600).getPath());
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        // One turn of the 800 by 600 picture makes the sent file 600 wide.
        filter.findViewById(R.id.filter_top_whirl).performClick();
        filter.findViewById(R.id.filter_bottom_finish).performClick();
        Intent next = shadowOf(filter).getNextStartedActivity();
        assertEquals(600, BitmapFactory.decodeFile(next.getStringExtra("publish_picture_path")).getWidth());

        // back from the compose screen, the saved picture is shown turned once, as it was sent
        shadowOf(filter).receiveResult(next, Activity.RESULT_CANCELED, null);
        assertEquals(600, shown(filter).getWidth());
        assertEquals(800, shown(filter).getHeight());
    }

    @Test
    public void aCutPictureStaysCutWhenTheFilterScreenComesBack() throws Exception {
        Intent intent = new Intent().putExtra("publish_picture_path", picture(800, 600).getPath());
        ActivityController<FilterActivity> controller = Robolectric.buildActivity(FilterActivity.class, intent).setup();
        FilterActivity filter = controller.get();
        filter.findViewById(R.id.filter_bottom_cut).performClick();
        Intent cut = shadowOf(filter).getNextStartedActivity();
        // The test writes its own 500 by 500 square instead of running the cut screen, and hands
        // back that square's path as the cut screen's result.
        File square = new File(filter.getFilesDir(), "square.jpg");
        FileOutputStream out = new FileOutputStream(square);
        Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // the cut screen covers this one and hands back its square
        controller.pause().stop().restart();
        shadowOf(filter).receiveResult(cut, Activity.RESULT_OK,
                new Intent().putExtra("camera_cut_result", square.getPath()).putExtra("cut_mode_result", 2));
        // Resume comes after the result, in the order Android delivers a result to a stopped
        // activity.
        controller.resume();

        // away to the home screen and back, twice: the square is shown and sent each time
        for (int i = 0; i < 2; i++) {
            // Each pass takes the screen through stop and restart; the square must still be shown
            // afterwards, not the 800 by 600 picture the intent named.
            controller.pause().stop().restart().resume();
            assertTrue(shown(filter) != null && shown(filter).getWidth() == 500 && shown(filter).getHeight() == 500);
        }
        filter.findViewById(R.id.filter_bottom_finish).performClick();
        // The sent file must be the 500-pixel square too.
        assertEquals(500, BitmapFactory.decodeFile(shadowOf(filter).getNextStartedActivity().getStringExtra("publish_picture_path")).getWidth());
    }

    @Test
    public void aNoteIsComposedWithTagsMentionsPlaceAndAnExpressionUploadedAndTweetedWithItsPicture() throws Exception {
        // Signs in through a bare host activity before any other screen is built.
        olderSignIn(server, Robolectric.buildActivity(Activity.class).setup().get());
        // the home screen the login opens, whose receiver uploads what the compose screen sends
        ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class).setup();
        // Grants fine location and enables the network provider with a last known fix at 31.24,
        // 121.49, so a position is there for the place dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(31.24);
        here.setLongitude(121.49);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // SendNote is a shared instance; it is reset so nothing from an earlier test is carried
        // into this note.
        SendNote.getInstance().reset();
        Intent intent = new Intent().putExtra("publish_picture_path", picture(640, 640).getPath());
        NewPhotoUploadActivity compose = Robolectric.buildActivity(NewPhotoUploadActivity.class, intent).setup().get();

        compose.findViewById(R.id.send_note_tag_layout).performClick();
        Dialog tags = ShadowDialog.getLatestDialog();
        ListView tagList = (ListView) tags.findViewById(R.id.send_note_tag_list);
        ((EditText) tags.findViewById(R.id.send_note_tag_search_input)).setText("ca");
        // Waits for more than two result rows for "ca" before picking the first.
        TestSupport.waitFor(() -> tagList.getAdapter().getCount() > 2);
        row(tagList, 0).performClick();
        ((EditText) tags.findViewById(R.id.send_note_tag_search_input)).setText("sunset");
        // An empty progress label marks the "sunset" search as finished before its first row is
        // picked.
        TestSupport.waitFor(() -> text(tags.getWindow().getDecorView(), R.id.send_note_tag_progress_label).length() == 0);
        row(tagList, 0).performClick();
        tags.findViewById(R.id.send_note_tag_bottom_2).performClick();
        // Two picked tags show as "2" followed by the selected_tags string.
        assertEquals("2" + compose.getString(R.string.selected_tags), text(compose.getWindow().getDecorView(), R.id.send_note_tag).getText().toString());

        compose.findViewById(R.id.send_note_with_layout).performClick();
        Dialog with = ShadowDialog.getLatestDialog();
        ListView people = (ListView) with.findViewById(R.id.send_note_with_mode_vellefen_listview);
        TestSupport.waitFor(() -> people.getAdapter().getCount() > 1);
        View bob = row(people, 0);
        assertEquals("bob", text(bob, R.id.send_note_with_pop_item_name).getText().toString());
        bob.performClick();
        with.findViewById(R.id.send_note_with_finish_button).performClick();
        // Runs queued main-looper work before the compose screen's label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bob", text(compose.getWindow().getDecorView(), R.id.send_note_with).getText().toString());

        compose.findViewById(R.id.send_note_location_off_layout).performClick();
        Dialog place = ShadowDialog.getLatestDialog();
        ListView nearby = (ListView) place.findViewById(R.id.send_note_addlocation_list);
        TestSupport.waitFor(() -> nearby.getAdapter().getCount() > 2);
        row(nearby, 0).performClick();
        // The place counts as set once SendNote has a non-empty location id.
        TestSupport.waitFor(() -> SendNote.getInstance().mLocationId.length() > 0);
        assertEquals("The Bund", text(compose.getWindow().getDecorView(), R.id.send_note_location_on).getText().toString());

        EditText input = (EditText) compose.findViewById(R.id.send_note_input_edit);
        input.setText("Evening ");
        // The cursor goes to the end so the expression lands after "Evening ".
        input.setSelection(input.length());
        compose.findViewById(R.id.send_note_input_emoji).performClick();
        // Idling lets the emoji ViewPager create its first page of grids.
        shadowOf(Looper.getMainLooper()).idle();
        GridView emojis = (GridView) ((ViewPager) compose.findViewById(R.id.send_note_emoji_container)).getChildAt(0);
        emojis.getAdapter().getView(0, null, emojis).performClick();
        String text = input.getText().toString();
        // The expression is expected as a bracketed code after "Evening "; the full text is kept
        // so it can be compared with the uploaded note.
        assertTrue(text, text.matches("Evening \\[.+\\]"));
        compose.findViewById(R.id.send_note_share_twitter_container).performClick();
        compose.findViewById(R.id.send_note_send).performClick();
        // Sending closes the compose screen straight away, before any upload is done.
        assertTrue(compose.isFinishing());

        // mCreateNoteId being set is taken as the server having created the note.
        OlderSupport.waitLong(() -> home.get().mCreateNoteId != null);
        final List<Note> got = new ArrayList<Note>();
        // The note is read back from the server; onSuccess parses the response object into a Note,
        // and an error adds nothing, so the wait below cannot pass.
        NoteManager.getInstance().getOneNote(home.get().mCreateNoteId, new HttpResponseWrapper() {
            public void onSuccess(String json) {
                got.add(new Note(answer(json)));
            }

            public void onError(String json) {
            }
        });
        TestSupport.waitFor(() -> !got.isEmpty());
        Note note = got.get(0);
        assertEquals(text, note.getDescription());
        List<String> names = new ArrayList<String>();
        for (Tag tag : note.getTags()) {
            names.add(tag.getTagName());
        }
        // Tags come back in the order they were picked, and bob is expected as user 102.
        assertEquals("[cats, sunset]", names.toString());
        assertEquals("The Bund", note.getLocationTag().getTagName());
        assertEquals("102", note.getWithUsers().get(0).getUser_id());
        // the home screen says so once the tweet's answer is in, and only then ends the note's send
        String shared = home.get().getString(R.string.create_note_share_success);
        OlderSupport.waitLong(() -> shared.equals(home.get().mUploadDesc.getText().toString()));
        // The first share must start with tw-alice and end with [picture]; (?s) lets the dot match
        // line breaks in the text between.
        assertTrue(server.shares().get(0), server.shares().get(0).matches("(?s)tw-alice: .* \\[picture\\]"));
        home.pause().stop().destroy();
    }

    /** The compose screen of a signed-in user, for a new picture. */
    private NewPhotoUploadActivity signedInCompose() throws Exception {
        // Signs in, resets SendNote and opens the compose screen on a fresh 640 by 640 picture, as
        // the full compose test does.
        olderSignIn(server, Robolectric.buildActivity(Activity.class).setup().get());
        SendNote.getInstance().reset();
        Intent intent = new Intent().putExtra("publish_picture_path", picture(640, 640).getPath());
        return Robolectric.buildActivity(NewPhotoUploadActivity.class, intent).setup().get();
    }

    @Test
    public void aPageOfFriendsThatFailsToComeIsAskedForAgainOnTheNextScroll() throws Exception {
        NewPhotoUploadActivity compose = signedInCompose();
        compose.findViewById(R.id.send_note_with_layout).performClick();
        ListView people = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.send_note_with_mode_vellefen_listview);
        // The list must show its last row, the state in which an idle scroll asks for the next
        // page.
        TestSupport.waitFor(() -> people.getAdapter().getCount() > 1 && people.getLastVisiblePosition() == people.getCount() - 1);
        // The list's own scroll listener is read from AbsListView's private field so it can be
        // called by hand.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(people, "mOnScrollListener");
        // Counts the followings requests so far; the one sent while the connection is down never
        // reaches the server, so only the retry should add one.
        long asked = server.log().stream().filter(r -> r.equals("profile/followings")).count();

        // the connection drops while the next page is asked for, then comes back
        System.setProperty(StandInServer.PROPERTY, "http://127.0.0.1:1");
        scroll.onScrollStateChanged(people, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Settles background work and runs the main looper so the failure is handled before the
        // address is restored.
        OlderSupport.settle();
        shadowOf(Looper.getMainLooper()).idle();
        System.setProperty(StandInServer.PROPERTY, server.baseUrl());
        scroll.onScrollStateChanged(people, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestSupport.waitFor(() -> server.log().stream().filter(r -> r.equals("profile/followings")).count() == asked + 1);
    }

    /** Text typed while a search runs is searched when that search ends, for a place and for a friend. */
    @Test
    public void theTextTypedWhileASearchRunsIsSearchedWhenItEnds() throws Exception {
        NewPhotoUploadActivity compose = signedInCompose();
        compose.findViewById(R.id.send_note_location_off_layout).performClick();
        Dialog place = ShadowDialog.getLatestDialog();
        EditText where = (EditText) place.findViewById(R.id.send_note_addlocation_search_input);
        // "u" is asked for (The Bund, Yu Garden), and "Bund" is typed before the answer comes
        where.setText("u");
        where.setText("Bund");
        TestSupport.waitFor(() -> text(place.getWindow().getDecorView(), R.id.send_note_addlocation_search_progress_label).length() == 0);
        ListView places = (ListView) place.findViewById(R.id.send_note_addlocation_search_list);
        assertEquals(1, places.getAdapter().getCount());
        // The place dialog is cancelled so the friends dialog becomes the latest one opened.
        place.cancel();

        compose.findViewById(R.id.send_note_with_layout).performClick();
        Dialog with = ShadowDialog.getLatestDialog();
        ListView people = (ListView) with.findViewById(R.id.send_note_with_mode_vellefen_listview);
        TestSupport.waitFor(() -> people.getAdapter().getCount() > 1);
        EditText who = (EditText) with.findViewById(R.id.send_note_with_vellefen_input);
        who.setText("b");
        // As with places, "bx" replaces "b" while its search runs; the no-result label shows that
        // "bx" itself was searched.
        who.setText("bx");
        String none = compose.getString(R.string.search_no_result);
        TestSupport.waitFor(() -> none.equals(text(with.getWindow().getDecorView(), R.id.send_note_with_vellefen_pregress_label).getText().toString()));
    }

    /** Stores the note as the one draft of user 101 and restores it, as the index screen does. */
    private static SendNote keptAndRestored(SendNote sent) {
        // initNoteDraft fills sent.noteDraft from the note's fields; clearing the store first
        // leaves this draft as the only one.
        sent.initNoteDraft();
        NoteDraftManager.getInstance().clearDraft();
        NoteDraftManager.getInstance().insert(sent.noteDraft);

        SendNote restored = new SendNote();
        // The draft is looked up by currentUserId "101", the id both tests put in
        // StaticCache.currentUserId beforehand.
        restored.noteDraft = (NoteDraft) NoteDraftManager.getInstance().queryByFieldFirst("currentUserId", "101");
        // parseSendNoteInstance fills the new SendNote's fields back from the restored draft.
        restored.parseSendNoteInstance();
        return restored;
    }

    @Test
    public void theNoteSentIsKeptAsADraftThatTheIndexScreenRestores() {
        StaticCache.currentUserId = "101";
        SendNote sent = new SendNote();
        sent.mSendNotePath = "/sdcard/vellefen/1.jpeg";
        sent.mFileterType = 3;
        sent.mSendContent = "Evening";
        sent.mTagIds.put("5003", "cats");
        SendNote restored = keptAndRestored(sent);
        assertEquals("/sdcard/vellefen/1.jpeg", restored.mSendNotePath);
        assertEquals(3, restored.mFileterType);
        assertEquals("Evening", restored.mSendContent);
        // The draft keeps the tag ids as a JSON array: the map entry "5003" to "cats" is stored as
        // ["5003"].
        assertEquals("[\"5003\"]", restored.noteDraft.getTagIds());
    }

    @Test
    public void theRestoredDraftKeepsThePlaceAndTheWeiboFriendsNamed() {
        StaticCache.currentUserId = "101";
        SendNote sent = new SendNote();
        sent.mSendNotePath = "/sdcard/vellefen/1.jpeg";
        sent.mSendContent = "Evening";
        // Key "0" is read back as index 0 through getUserName(0).
        sent.mMentionSinaUsers.put("0", "bob");
        sent.setLocation(31.2, 121.5, "The Bund");
        sent.setLocationId("7001");
        SendNote restored = keptAndRestored(sent);
        assertEquals("bob", restored.mMentionSinaUsers.getUserName(0));
        assertEquals("The Bund", restored.mSendLocation.getDescription());
        assertEquals("7001", restored.mLocationId);
    }
}
