/*
 * Robolectric tests of the topic and tag screens. Each test calls TestSupport.reset, starts a
 * StandInServer, signs in user 101 and stops the server afterwards. One test goes from the profile
 * tab through the settings popup to TopicsActivity and then into a TagDetailActivity. The other
 * two open TagDetailActivity straight from a tag URL built by ActivityUrlMap. Each check on a list
 * first waits with TestSupport.waitFor, because the lists fill from server replies that come in
 * after setup.
 */
package com.vellefen.plus.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.model.WPNoteTag;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.ui.adapter.PhotosAdapter;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Topics and tags: my topics (from my profile) and a tag of mine, everyone's notes of a tag, a
 * place; alice (101) is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

    private StandInServer server;

    @Before
    public void setUp() {
        TestSupport.reset();
        server = StandInServer.start();
        TestSupport.signIn(server, "101");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the notes a tag screen lists by casting the adapter that BoardsTest.rows gives for its
     * list view to PhotosAdapter, so it is only used on screens whose list holds notes.
     */
    private static List<WPNote> notes(TagDetailActivity tag) {
        return ((PhotosAdapter) BoardsTest.rows(tag.mListView)).getItems();
    }

    @Test
    public void myTopicsFromMyProfileAreTheTagsOfMyNotesAndOpenMyNotesOfOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_profile).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.btn_profile_setting).performClick();
        // Popup entries are found by a tag equal to their text, so the topics entry is picked by
        // its text, which is the third string of the proflie_options array.
        String topicsEntry = main.getResources().getStringArray(R.array.proflie_options)[2];
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag(topicsEntry).performClick();
        TopicsActivity topics = TestSupport.follow(main);
        TestSupport.waitFor(() -> BoardsTest.rows(topics.mListView).getCount() == 2);
        assertEquals("cats", ((WPNoteTag) BoardsTest.rows(topics.mListView).getItem(0)).getTagTitle());
        assertEquals("night", ((WPNoteTag) BoardsTest.rows(topics.mListView).getItem(1)).getTagTitle());
        // Zeroes ActivityUrlMap's static mOpenTime before the second screen of this test is
        // opened.
        TestSupport.setStatic(ActivityUrlMap.class, "mOpenTime", 0L);
        // Builds the row view at index 1, which is "night" by the order checked just above, and
        // clicks it.
        BoardsTest.rows(topics.mListView).getView(1, null, topics.mListView).performClick();
        TagDetailActivity mine = TestSupport.follow(topics);
        TestSupport.waitFor(() -> notes(mine).size() == 1);
        assertEquals("3001", notes(mine).get(0).getNoteId());
        // The notes of one of my own topics come through the user/tag_timeline request.
        assertTrue(server.log().contains("user/tag_timeline"));
    }

    @Test
    public void aTagShowsEveryonesNotesWithIt() {
        // The two-argument tag URL opens tag 5001, "night", as a tag of everyone's notes.
        TagDetailActivity night = BoardsTest.open(TagDetailActivity.class, ActivityUrlMap.getTagNotesUrl("5001", "night"));
        TestSupport.waitFor(() -> notes(night).size() == 2);
        assertEquals("3004", notes(night).get(0).getNoteId());
        // The title wraps the tag name in hashes.
        assertEquals("# night #", night.mTitleName.getText().toString());
        assertEquals(View.VISIBLE, night.mJoin.getVisibility());
    }

    @Test
    public void aPlaceTagShowsItsNotesUnderTheMapHeaderAndNoPublishText() {
        // The place tag uses the three-argument form of getTagNotesUrl, and the extras give its
        // latitude, longitude and place detail.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityUrlMap.getTagNotesUrl("5004", "The Bund", "10")));
        intent.putExtra("lat", 31.24f).putExtra("lon", 121.49f).putExtra("location_detail", "Shanghai");
        TagDetailActivity place = Robolectric.buildActivity(TagDetailActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> notes(place).size() == 1);
        assertEquals("3001", notes(place).get(0).getNoteId());
        assertEquals(WApplication.getContext().getString(R.string.location_title), place.mTitleName.getText().toString());
        // The one header view is the map header that the test's name refers to.
        assertEquals(1, place.mListView.getHeaderViewsCount());
        assertEquals(View.VISIBLE, place.mShare.getVisibility());
        // isShown is false when the view or any of its ancestors is not visible, so this check
        // holds however each control is hidden.
        for (int id : new int[]{R.id.join_tag, R.id.addPhoto, R.id.btn_join})
            assertFalse(place.findViewById(id).isShown());
    }
}
