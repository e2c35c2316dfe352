/*
 * Robolectric tests of the discover tab, the hot notes screen and a note's detail, run with the
 * sign-in from OlderSupport.SignedIn and its server, whose request log the tests count. They read
 * private fields through OlderSupport.field to wait on load flags and on the lists that fragments
 * fill. A reload is proved by the count of one request path in server.log() going up by exactly
 * one. Tests built through an ActivityController pause, stop and destroy it at the end, so no
 * timer runs on into the next test.
 */
package com.vellefen.plus.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellefen.plus.OlderSupport;
import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.manager.NoteManager;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.model.Topic;
import com.vellefen.plus.ui.fragment.DiscoverFragment;
import com.vellefen.plus.ui.fragment.PartyDetailFragment;
import com.vellefen.plus.ui.fragment.TimeLineDetailFragment;
import com.vellefen.plus.view.DiscoverHeadView;
import com.vellefen.plus.view.DiscoverPopularHotImageView;
import com.vellefen.plus.view.PhotoWallPreview;
import com.vellefen.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The older discover tab of IndexActivity: the picks in rows of two, the parties after the first
 * two, and the way to the hot notes, whose photo wall opens a note's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderDiscoverTest extends OlderSupport.SignedIn {

    /** IndexActivity set up, once its discover tab shows the two rows of picks. */
    private static ActivityController<IndexActivity> withPicksLoaded() {
        // setup() takes the activity through create, start and resume, which is what starts the
        // fragments' first loads.
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        DiscoverFragment discover = (DiscoverFragment) controller.get().mDiscoverFragment;
        ListView list = (ListView) discover.getView().findViewById(R.id.discover_fragment_1_listview);
        // The list has header views, so its adapter is a HeaderViewListAdapter; counting the
        // wrapped adapter leaves the headers out, and 2 means two rows of picks.
        OlderSupport.waitLong(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
        // The controller, not the activity, is returned so that the caller can close the screen at
        // its end.
        return controller;
    }

    @Test
    public void theDiscoverTabShowsPicksPartiesAndLeadsToTheHotNotes() {
        ActivityController<IndexActivity> controller = withPicksLoaded();
        IndexActivity index = controller.get();
        DiscoverFragment discover = (DiscoverFragment) index.mDiscoverFragment;
        // This holds the list object that the field refers to now, so the wait and the size checks
        // rely on the fragment filling this same list and never replacing it.
        List<Topic> parties = OlderSupport.field(discover, "mTopics");
        TestSupport.waitFor(() -> parties.size() == 2);
        assertEquals("cats", parties.get(0).getTopicName());

        DiscoverHeadView head = OlderSupport.field(discover, "mHeadView");
        ((DiscoverPopularHotImageView) OlderSupport.field(head, "mHotView")).getView().performClick();
        // TestSupport.follow yields the HotNoteActivity started by the click on the hot picture.
        HotNoteActivity hot = TestSupport.follow(index);
        ListView hotList = (ListView) hot.findViewById(R.id.hot_note_activity_listview);
        assertEquals(1, hotList.getAdapter().getCount());
        hot.findViewById(R.id.hot_note_activity_title_refresh_icon).performClick();
        TestSupport.idle(1000);
        // Two hot_timeline requests are expected: one from the screen's opening and one from the
        // refresh tap; the one-second idle lets the refresh run first.
        TestSupport.waitFor(() -> server.log().stream().filter(r -> r.equals("note/hot_timeline")).count() == 2);
        // Closing the screen stops the hot picture's timer, whose ticks would reach the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void tappingTheDiscoverTabAgainReloadsThePartiesWithoutDoublingThem() {
        ActivityController<IndexActivity> controller = withPicksLoaded();
        IndexActivity index = controller.get();
        DiscoverFragment discover = (DiscoverFragment) index.mDiscoverFragment;
        List<Topic> parties = OlderSupport.field(discover, "mTopics");
        TestSupport.waitFor(() -> parties.size() == 2);
        index.findViewById(R.id.tab_discover_txt).performClick();
        TestSupport.idle(10);
        // The baseline is taken after the first tap, so that the second tap must add exactly one
        // topic/list request.
        long lists = server.log().stream().filter(r -> r.equals("topic/list")).count();
        index.findViewById(R.id.tab_discover_txt).performClick();
        TestSupport.waitFor(() -> server.log().stream().filter(r -> r.equals("topic/list")).count() == lists + 1);
        // Settling and idling let the reload's answer be applied before the size check, which
        // would otherwise pass against the list before the reload.
        OlderSupport.settle();
        TestSupport.idle(10);
        // The two parties are still two after the reload, so it replaced the list's entries rather
        // than appending to them.
        assertEquals(2, parties.size());
        controller.pause().stop().destroy();
    }

    @Test
    public void withNoConnectionARefreshOfThePicksStopsInsteadOfAskingAgainAndAgain() {
        ActivityController<IndexActivity> controller = withPicksLoaded();
        IndexActivity index = controller.get();
        DiscoverFragment discover = (DiscoverFragment) index.mDiscoverFragment;
        index.findViewById(R.id.tab_discover_txt).performClick();
        OlderSupport.settle();
        // The connection is cut only after this load has finished, so the refresh below is the one
        // that meets the failure.
        TestSupport.waitFor(() -> !OlderSupport.<Boolean>field(discover, "mPopularLoading"));
        // Points StandInServer.PROPERTY at an address where no connection can be made, so that
        // every later request fails.
        System.setProperty(StandInServer.PROPERTY, "http://127.0.0.1:1");
        // Both flags must be false on the same poll; a fragment that kept asking again after each
        // failure would leave a flag set, and the wait would not pass.
        index.findViewById(R.id.tab_discover_txt).performClick();
        // the refresh ends, and a scroll to the end may ask for the next picks again
        TestSupport.waitFor(() -> !OlderSupport.<Boolean>field(discover, "mPopularRefreshing")
                && !OlderSupport.<Boolean>field(discover, "mPopularLoading"));
        controller.pause().stop().destroy();
    }

    @Test
    public void aHotNoteTappedShowsItsDetail() {
        ActivityController<HotNoteActivity> controller = Robolectric.buildActivity(HotNoteActivity.class).setup();
        HotNoteActivity hot = controller.get();
        ListView hotList = (ListView) hot.findViewById(R.id.hot_note_activity_listview);
        hot.findViewById(R.id.hot_note_activity_title_refresh_icon).performClick();
        TestSupport.idle(1000);
        TestSupport.waitFor(() -> hotList.getAdapter().getCount() == 1);
        // The first row is built straight from the adapter, without any layout, to reach its photo
        // wall.
        PhotoWallPreview wall = (PhotoWallPreview) hotList.getAdapter().getView(0, null, hotList).findViewById(R.id.photos_previews);
        // mPress0 is the wall's first tap target; its tag holds the Note that the detail screen is
        // expected to show.
        TextView first = OlderSupport.field(wall, "mPress0");
        first.performClick();
        NoteDetailActivity detail = TestSupport.follow(hot);
        // The tap reaches the detail through two steps: NoteDetailActivity, then SecondActivity,
        // whose top fragment shows the note.
        SecondActivity second = TestSupport.follow(detail);
        TimeLineDetailFragment shown = (TimeLineDetailFragment) second.mTopFragment;
        assertEquals(((Note) first.getTag()).getNote_id(), shown.mNoteId);
        ScrollView scroll = OlderSupport.field(shown, "mScrollView");
        // The scroll view becomes visible once the note's detail has loaded.
        TestSupport.waitFor(() -> scroll.getVisibility() == View.VISIBLE);
        controller.pause().stop().destroy();
    }

    @Test
    public void nextOnANoteDeletedMeanwhileKeepsTheShownNoteAndItsArrows() {
        // the "night" party, as its tag opens it: the wall holds 3004 and alice's 3001
        SecondActivity second = Robolectric.buildActivity(SecondActivity.class, new Intent()
                .putExtra("class_name", PartyDetailFragment.class.getName())
                .putExtra("party_id", "6001").putExtra("party_name", "night")).setup().get();
        PartyDetailFragment party = (PartyDetailFragment) second.mTopFragment;
        // Two notes, 3004 and 3001, must be on the wall before the first tile can be tapped.
        TestSupport.waitFor(() -> OlderSupport.<List<Note>>field(party, "mNewTimeLineNotes").size() == 2);
        ListView wall = (ListView) party.getView().findViewById(R.id.party_detail_listview);
        // Row 0 comes from the wrapped adapter, so the list's header views are not counted.
        View row = ((HeaderViewListAdapter) wall.getAdapter()).getWrappedAdapter().getView(0, null, wall);
        OlderSupport.<TextView>field(row.findViewById(R.id.photos_adapter_wall_previews), "mPress0").performClick();
        TestSupport.idle(100);
        TimeLineDetailFragment shown = (TimeLineDetailFragment) second.mTopFragment;
        assertEquals("3004", shown.mNoteId);
        ScrollView scroll = OlderSupport.field(shown, "mScrollView");
        TestSupport.waitFor(() -> scroll.getVisibility() == View.VISIBLE);

        // alice deletes 3001 elsewhere, then taps next on 3004
        OlderSupport.answer(r -> NoteManager.getInstance().deleteNote("3001", r));
        OlderSupport.<View>field(shown, "nextImg").performClick();
        // Two note/get requests mean one for opening 3004 and one for the next tap's attempt at
        // the deleted 3001.
        TestSupport.waitFor(() -> server.log().stream().filter(r -> r.equals("note/get")).count() == 2);
        OlderSupport.settle();
        TestSupport.idle(100);
        assertEquals(View.VISIBLE, scroll.getVisibility());
        assertEquals("3004", shown.mNoteId);
        // After the failed step the shown note, its visible detail and the enabled next arrow are
        // all unchanged.
        assertTrue(OlderSupport.<View>field(shown, "nextImg").isEnabled());
    }
}
