package com.vellefen.plus.ui.activity;

import com.vellefen.plus.TestSupport;
import com.vellefen.plus.model.WPNoteTag;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Topics and tags: my topics, a tag's notes, a topic's notes; alice (101) is signed in.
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

    @Test
    public void myTopicsAreTheTagsOfMyNotesWithoutPlaces() {
        TopicsActivity topics = BoardsTest.open(TopicsActivity.class, "weicoplus://topic_activity");
        TestSupport.waitFor(() -> BoardsTest.rows(topics.mListView).getCount() == 2);
        assertEquals("cats", ((WPNoteTag) BoardsTest.rows(topics.mListView).getItem(0)).getTagTitle());
        assertEquals("night", ((WPNoteTag) BoardsTest.rows(topics.mListView).getItem(1)).getTagTitle());
        BoardsTest.rows(topics.mListView).getView(1, null, topics.mListView).performClick();
        assertEquals("weicoplus://tag_notes?tag_id=5001&tag_name=night&tag_type=1", shadowOf(topics).getNextStartedActivity().getDataString());
    }
}
