/*
 * Covers composing a note from the picture editor's export through to its upload, with a fresh
 * server and 101 signed in for each test. setUp empties the friend timeline and pending-send
 * caches, clears the editing draft, runs CopyAssetsToSDCard, and registers an Observer on
 * SendNoteWatcher that records each change of SendNoteStates; tearDown removes the observer before
 * it stops the server. compose builds the composer from the intent the editor started. open and
 * back go to a picker screen and return its answer through receiveResult between pause and resume.
 * Tests then wait on the home tab's notes, the sending row in its header, the recorded states and
 * the server's request log.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.data.WPDataCache;
import com.vellefen.plus.model.SendNoteVo;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.network.postDraft.NoteDraft;
import com.vellefen.plus.network.postDraft.NoteDraft.SendNoteStates;
import com.vellefen.plus.network.postDraft.PlusPosts;
import com.vellefen.plus.network.postDraft.SendNoteWatcher;
import com.vellefen.plus.service.CopyAssetsToSDCard;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.ui.activity.filter.FilterActivityTest;
import com.vellefen.plus.ui.adapter.PhotosAdapter;
import com.vellefen.plus.ui.fragment.HomeTabTest;
import com.vellefen.plus.ui.fragment.HomeTimeLineFragment;
import com.vellefen.plus.ui.itemView.SendNoteView;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Composing and posting a note from the editor: its text, the friends it is with, its place and
 * its board; the upload and what the home tab shows of it. Alice (101) is signed in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendNoteComposeTest {

    private StandInServer server;
    /** The states the sending note went through, each once in a row. */
    private final List<SendNoteStates> states = Collections.synchronizedList(new ArrayList<SendNoteStates>());
    /**
     * Keeps a state only when it differs from the last one kept: Uploading, Uploading, SendNote is
     * recorded as [Uploading, SendNote]. A state seen again after a different one is recorded
     * again.
     */
    private final Observer watcher = (o, data) -> {
        SendNoteStates state = ((SendNoteVo) data).getStates();
        if (states.isEmpty() || states.get(states.size() - 1) != state) {
            states.add(state);
        }
    };

    @Before
    public void setUp() {
        TestSupport.reset();
        // With no editing draft left over from an earlier test, the composer starts a new draft.
        PlusPosts.getInstance().setEditingDraft(null);
        server = StandInServer.start();
        TestSupport.signIn(server, "101");
        WPDataCache.getInstance().clearCacheByKey("CACHE_KEY_FRIEND_TIME_LINE");
        WPDataCache.getInstance().clearCacheByKey("CACHE_KEY_SENDNOTE");
        // Runs the service's work directly on this thread, so it has finished before any test
        // starts.
        Robolectric.buildIntentService(CopyAssetsToSDCard.class, new Intent()).create().handleIntent();
        // SendNoteWatcher is a singleton that outlives the test, so the observer is removed in
        // tearDown, or it would keep recording into this instance's list.
        SendNoteWatcher.getInstance().addObserver(watcher);
    }

    @After
    public void tearDown() {
        SendNoteWatcher.getInstance().deleteObserver(watcher);
        server.stop();
    }

    /** The composer, reached from the editor's next step on a new picture with the camera's EXIF tags, given as name, value pairs. */
    private ActivityController<SendNoteComposeActivity> compose(String... exif) throws Exception {
        String picture = new File(WApplication.getContext().getFilesDir(), "walk.jpg").getPath();
        FilterActivityTest.takePicture(picture);
        // The arguments are read as name and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last value. For example, (TAG_APERTURE, "2.8")
        // sets one tag.
        if (exif.length > 0) {
            ExifInterface tags = new ExifInterface(picture);
            for (int i = 0; i < exif.length; i += 2) {
                tags.setAttribute(exif[i], exif[i + 1]);
            }
            tags.saveAttributes();
        }
        Activity editor = FilterActivityTest.openEditor(picture);
        editor.findViewById(R.id.export).performClick();
        // The composer is built from the intent the editor's export started; idling 1500 ms then
        // lets its delayed startup steps run.
        ActivityController<SendNoteComposeActivity> compose = Robolectric.buildActivity(SendNoteComposeActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup();
        TestSupport.idle(1500);
        return compose;
    }

    /** Taps the composer's button and opens the screen it asks for. */
    private static <T extends Activity> T open(ActivityController<SendNoteComposeActivity> compose, int button) {
        // mOpenTime is set to 0 so that this open is not held back by an earlier one.
        TestSupport.setStatic(ActivityUrlMap.class, "mOpenTime", 0L);
        compose.get().findViewById(button).performClick();
        return TestSupport.follow(compose.get());
    }

    /** Back from the screen to the composer with what it answered. */
    private static void back(ActivityController<SendNoteComposeActivity> compose, Activity screen) {
        assertTrue(screen.isFinishing());
        // Pausing before the result and resuming after it follows the order in which a real
        // activity gets an answer.
        compose.pause();
        // The screen's intent is copied with its component cleared, so it matches the request the
        // composer started; the code and data are those the screen set before finishing.
        shadowOf(compose.get()).receiveResult(new Intent(screen.getIntent()).setComponent(null), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        compose.resume();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The row of the home tab's header that shows the note being sent. */
    private static SendNoteView sendingRow(HomeTimeLineFragment home) {
        ListView head = (ListView) home.getView().findViewById(R.id.head_sendnote_list);
        // Null while the header list is empty, meaning nothing is being sent.
        return head.getAdapter().getCount() == 0 ? null : (SendNoteView) head.getAdapter().getView(0, null, head);
    }

    /** Waits for the condition while the main looper's clock goes on (the home tab's delayed steps). */
    private static void waitAsTimeGoesBy(Callable<Boolean> condition) {
        // Each poll moves the main looper on by 50 ms, so the home tab's delayed steps run; a
        // plain waitFor would leave the clock where it is.
        TestSupport.waitFor(() -> {
            TestSupport.idle(50);
            return condition.call();
        });
    }

    private static WPNote newest(HomeTimeLineFragment home) {
        // Item 0 is the newest note in the home list.
        return (WPNote) HomeTabTest.notesOf(home).getItem(0);
    }

    @Test
    public void aNoteWithFriendsAPlaceAndABoardIsUploadedAndShowsOnTheHomeTab() throws Exception {
        HomeTimeLineFragment home = HomeTabTest.openHomeTab();
        // The server starts with three notes in the timeline, so a successful send makes four.
        TestSupport.waitFor(() -> HomeTabTest.notesOf(home).getCount() == 3);
        ActivityController<SendNoteComposeActivity> compose = compose();
        EditText input = (EditText) compose.get().findViewById(R.id.send_note_input);
        input.setText("Evening walk");
        // The cursor goes to the end, so the friend mention is added after the text: "Evening
        // walk" becomes "Evening walk @bob ".
        input.setSelection(input.length());

        SearchFriendActivity friends = open(compose, R.id.send_note_friend_btn);
        // The friend list must hold exactly one row, bob, before it is tapped and confirmed.
        TestSupport.waitFor(() -> BoardsTest.rows(friends.mListView).getCount() == 1);
        BoardsTest.tap(friends.mListView, 0);
        friends.findViewById(R.id.search_chatuser_ok).performClick();
        back(compose, friends);
        assertEquals("Evening walk @bob ", text(compose.get(), R.id.send_note_input));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2415);
        here.setLongitude(121.4860);
        here.setTime(System.currentTimeMillis());
        SearchLocationActivity places = open(compose, R.id.send_note_location_btn);
        // The fix is sent after the place screen has opened, so the screen's request receives it
        // and lists three places.
        shadowOf((LocationManager) WApplication.getContext().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        TestSupport.waitFor(() -> BoardsTest.rows(places.mList).getCount() == 3);
        BoardsTest.tap(places.mList, 0);
        back(compose, places);
        assertEquals("Peace Hotel", text(compose.get(), R.id.send_note_location));
        // Choosing a place sends location/upload to the server.
        TestSupport.waitFor(() -> server.log().contains("location/upload"));

        UserBoardActivity boards = open(compose, R.id.send_note_board_join);
        TestSupport.waitFor(() -> BoardsTest.rows(boards.mList).getCount() == 2);
        // Cats is found by name, not by position, among the two boards.
        BoardsTest.tap(boards.mList, BoardsTest.indexOf(boards.mList, "Cats"));
        back(compose, boards);
        assertEquals("Cats", text(compose.get(), R.id.send_note_board));

        // The draft is taken before sending, so its removal can be checked at the end.
        NoteDraft draft = PlusPosts.getInstance().getEditingDraft();
        compose.get().findViewById(R.id.send_note_send).performClick();
        // The sending row appears in the header and shows the Uploading text.
        TestSupport.waitFor(() -> states.contains(SendNoteStates.Uploading) && sendingRow(home) != null);
        assertEquals(SendNoteStates.Uploading.value(), text(sendingRow(home), R.id.item_sendnote_info));
        waitAsTimeGoesBy(() -> HomeTabTest.notesOf(home).getCount() == 4 && sendingRow(home) == null);

        WPNote note = newest(home);
        assertEquals("Evening walk @bob ", note.getDescription());
        assertEquals("alice", note.getUser().getName());
        assertEquals("2003", note.getBoard().getBoardId());
        assertEquals("Peace Hotel,Shanghai", note.getLocation().getLocationDesc());
        assertTrue(note.getPhotoUrl().startsWith(server.baseUrl() + "/images/p"));
        // From the first Uploading on, the states must be exactly Uploading, SendNote,
        // BindBoarding and SendFinished; earlier states are not checked.
        assertEquals(Arrays.asList(SendNoteStates.Uploading, SendNoteStates.SendNote, SendNoteStates.BindBoarding,
                SendNoteStates.SendFinished), states.subList(states.indexOf(SendNoteStates.Uploading), states.size()));
        assertEquals("bob", note.getWithUsers().get(0).getName());
        assertFalse(PlusPosts.getInstance().getDrafts().contains(draft));
    }

    @Test
    public void theUploadGoesStepByStepAndANewBoardIsMadeOnTheWay() throws Exception {
        HomeTimeLineFragment home = HomeTabTest.openHomeTab();
        TestSupport.waitFor(() -> HomeTabTest.notesOf(home).getCount() == 3);
        ActivityController<SendNoteComposeActivity> compose = compose();
        UserBoardActivity boards = open(compose, R.id.send_note_board_join);
        boards.findViewById(R.id.user_board_new).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.board_create_input)).setText("Bridges");
        ShadowDialog.getLatestDialog().findViewById(R.id.board_create_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.board_selected_pass).performClick();
        back(compose, boards);
        assertEquals("Bridges", text(compose.get(), R.id.send_note_board));
        // A board made in the picker is not created on the server yet; the check further down
        // expects boards/create during the send.
        assertFalse(server.log().contains("boards/create"));

        compose.get().findViewById(R.id.send_note_send).performClick();
        waitAsTimeGoesBy(() -> HomeTabTest.notesOf(home).getCount() == 4);
        List<String> log = server.log();
        List<String> steps = Arrays.asList("note/upload_token", "up.qiniu.com", "note/upload", "note/create", "boards/note/create");
        // The first occurrence of each step must come before the first occurrence of the next:
        // token, the external upload host, upload, note create, board bind.
        for (int i = 1; i < steps.size(); i++) {
            assertTrue(log.toString(), log.indexOf(steps.get(i - 1)) < log.indexOf(steps.get(i)));
        }
        // boards/create must appear in the log, and before note/create.
        assertTrue(log.indexOf("boards/create") >= 0 && log.indexOf("boards/create") < log.indexOf("note/create"));
        assertEquals("Bridges", newest(home).getBoard().getBoardName());
        // The new board carries its name, Bridges, and category id 4.
        assertEquals(4, newest(home).getBoard().getCategoryId());
    }

    @Test
    public void aFailedUploadSaysSoKeepsTheDraftAndGoesAgainOnRetry() throws Exception {
        HomeTimeLineFragment home = HomeTabTest.openHomeTab();
        TestSupport.waitFor(() -> HomeTabTest.notesOf(home).getCount() == 3);
        ActivityController<SendNoteComposeActivity> compose = compose();
        NoteDraft draft = PlusPosts.getInstance().getEditingDraft();
        // Stopping the server before the send makes the image upload fail.
        server.stop();
        compose.get().findViewById(R.id.send_note_send).performClick();

        waitAsTimeGoesBy(() -> states.contains(SendNoteStates.UploadingFail));
        SendNoteView row = sendingRow(home);
        assertEquals(WApplication.getContext().getString(R.string.image_upload_fail), text(row, R.id.item_sendnote_info));
        assertEquals(View.VISIBLE, row.mRetry.getVisibility());
        assertTrue(PlusPosts.getInstance().getDrafts().contains(draft));
        // One unfinished send is stored under CACHE_KEY_SENDNOTE for the home tab's next start.
        assertEquals(1, kept().size());

        // A new server instance is started and signed in again before the retry is tapped.
        server = StandInServer.start();
        TestSupport.signIn(server, "101");
        row.mRetry.performClick();
        waitAsTimeGoesBy(() -> HomeTabTest.notesOf(home).getCount() == 4 && sendingRow(home) == null);
        // The state recorded right after UploadingFail must be SendRetry, and the last must be
        // SendFinished.
        assertEquals(SendNoteStates.SendRetry, states.get(states.indexOf(SendNoteStates.UploadingFail) + 1));
        assertEquals(SendNoteStates.SendFinished, states.get(states.size() - 1));
        assertFalse(PlusPosts.getInstance().getDrafts().contains(draft));
        // Once the send has finished, neither the draft nor the stored send remains.
        assertEquals(0, kept().size());
    }

    @Test
    public void aNotePostedFromATopicShowsOnThatTopicAndItsTag() throws Exception {
        TopicDetailActivity topic = BoardsTest.open(TopicDetailActivity.class, ActivityUrlMap.getTopicNotesUrl("5003", "cats"));
        // Joining the topic and choosing the first option leads to the composer, which starts with
        // the topic's "#cats#".
        topic.findViewById(R.id.join_tag).performClick();
        FilterActivityTest.choose(0);
        ActivityController<SendNoteComposeActivity> compose = compose();
        assertEquals("#cats#", text(compose.get(), R.id.send_note_input));
        compose.get().findViewById(R.id.send_note_send).performClick();
        waitAsTimeGoesBy(() -> states.contains(SendNoteStates.SendFinished));

        // Refreshing makes the topic list ask again; it must then hold two notes.
        topic.mSwip.startRefreshing(true);
        TestSupport.waitFor(() -> ((PhotosAdapter) BoardsTest.rows(topic.mListView)).getItems().size() == 2);
        // the new note first, the seed's one after it
        assertEquals("3003", ((PhotosAdapter) BoardsTest.rows(topic.mListView)).getItems().get(1).getNoteId());
        // The tag page with the same id must also hold both notes.
        TagDetailActivity tag = BoardsTest.open(TagDetailActivity.class, ActivityUrlMap.getTagNotesUrl("5003", "cats"));
        TestSupport.waitFor(() -> ((PhotosAdapter) BoardsTest.rows(tag.mListView)).getItems().size() == 2);
    }

    @Test
    public void aPhotoTakenFromATopicGoesToTheEditorEvenWhenTheTopicWasMadeAnew() throws Exception {
        // The controller is kept so the topic can be recreated while the camera is open.
        ActivityController<TopicDetailActivity> controller = Robolectric.buildActivity(TopicDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityUrlMap.getTopicNotesUrl("5003", "cats")))).setup();
        controller.get().findViewById(R.id.join_tag).performClick();
        // The second option starts the camera for a result, with EXTRA_OUTPUT naming the file to
        // write.
        FilterActivityTest.choose(1);
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        String picture = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // The picture is written at that path, as the camera would write it.
        FilterActivityTest.takePicture(picture);
        // the topic is made anew while the camera is open, as on turning the phone
        TopicDetailActivity topic = controller.recreate().get();
        TestSupport.setStatic(ActivityUrlMap.class, "mOpenTime", 0L);
        // The recreated instance gets the result with no data; it must still know the output path
        // and start the editor with it as file_path.
        shadowOf(topic).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(picture, shadowOf(topic).getNextStartedActivity().getData().getQueryParameter("file_path"));
    }

    @Test
    public void aPhotosApertureIsPublishedAsItsFNumberNotItsFocalLength() throws Exception {
        HomeTimeLineFragment home = HomeTabTest.openHomeTab();
        TestSupport.waitFor(() -> HomeTabTest.notesOf(home).getCount() == 3);
        // The aperture tag is 2.8 and the focal length is 35/1; the info screen's f-number row
        // must show 2.8, not the focal length.
        ActivityController<SendNoteComposeActivity> compose = compose(ExifInterface.TAG_APERTURE, "2.8", ExifInterface.TAG_FOCAL_LENGTH, "35/1");
        compose.get().findViewById(R.id.send_note_send).performClick();
        waitAsTimeGoesBy(() -> HomeTabTest.notesOf(home).getCount() == 4 && sendingRow(home) == null);

        ImageInfoActivity info = BoardsTest.open(ImageInfoActivity.class,
                ActivityUrlMap.getImageInfoUrl(newest(home).getPhotoUrl(), newest(home).getNoteId(), "", "alice"));
        // The wait covers both the adapter being set and more than one row being shown.
        TestSupport.waitFor(() -> info.mList.getAdapter() != null && BoardsTest.rows(info.mList).getCount() > 1);
        String aperture = null;
        for (int i = 0; i < BoardsTest.rows(info.mList).getCount(); i++) {
            Pair<?, ?> row = (Pair<?, ?>) BoardsTest.rows(info.mList).getItem(i);
            // Each row is a Pair of a string resource id and a value; if the f-number row appears
            // more than once, the last one is kept.
            if (row.first.equals(R.string.exif_fnumber)) {
                aperture = (String) row.second;
            }
        }
        assertEquals("2.8", aperture);
    }

    @Test
    public void sharingToAServiceNotBoundAsksToBindItFirst() throws Exception {
        ActivityController<SendNoteComposeActivity> compose = compose();
        View qzone = compose.get().findViewById(R.id.send_note_share_qzone);
        // Tapping the share toggle for a service that is not bound leaves it unselected and opens
        // a dialog; its positive button must lead to UserBindActivity.
        qzone.performClick();
        assertFalse(qzone.isSelected());
        TestSupport.setStatic(ActivityUrlMap.class, "mOpenTime", 0L);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertTrue(TestSupport.follow(compose.get()) instanceof UserBindActivity);
    }

    /** The sends the home tab keeps for its next start because they have not finished. */
    private static Map<?, ?> kept() {
        // Reads the pending sends as a map from String keys to SendNoteVo, in insertion order; its
        // size is the number of unfinished sends.
        return (Map<?, ?>) WPDataCache.getInstance().getDataByKey("CACHE_KEY_SENDNOTE",
                new TypeToken<LinkedHashMap<String, SendNoteVo>>() {}.getType());
    }
}
