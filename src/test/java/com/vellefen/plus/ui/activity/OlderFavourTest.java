/*
 * Robolectric tests of the favourite folders and their notes, run with the sign-in from
 * OlderSupport.SignedIn. The folders helper reads user 101's folders back from the server. The
 * collect helper opens the collect dialog on the timeline's first note and returns it. Folders are
 * set up through FavourManager before the screens are built, and results are checked against the
 * server or against the screens' private lists and flags, read by reflection.
 */
package com.vellefen.plus.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.OlderSupport;
import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.adapter.PhotosAdapter;
import com.vellefen.plus.manager.FavourManager;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.ui.fragment.FriendsTimelineFragment;
import com.vellefen.standin.StandInServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The older favourite folders: a note collected from the timeline into a new folder and taken out
 * again; the folders listed, opened and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderFavourTest extends OlderSupport.SignedIn {

    /** The user's folders as the server lists them, "all" first. */
    static JSONArray folders() {
        // OlderSupport.answer blocks until the request is answered. Because "all" comes first, a
        // user with a single real folder gets a length of 2.
        return OlderSupport.answer(r -> HttpVellefenPlusService.getInstance().favourGet("101", "101", "", "", 20, "0", "0", r))
                .optJSONArray("response");
    }

    /** Opens the more menu of the timeline's first note and taps its collect item. */
    static Dialog collect(IndexActivity index) {
        // The index must still be on its timeline tab, since its current fragment is cast to
        // FriendsTimelineFragment.
        ListView list = ((FriendsTimelineFragment) index.mCurrentFragment).mPullToRefreshListView.getRefreshableView();
        OlderSupport.waitLong(() -> list.getAdapter().getCount() > 3);
        // Row 1 is taken as the first note, with row 0 ahead of it.
        list.getAdapter().getView(1, null, list).findViewById(R.id.timeline_item_image_collection).performClick();
        TestSupport.idle(100);
        // The collect item is found by a tag equal to the string resource id, searched in the
        // latest dialog's decor view.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(R.string.timeline_more_collect).performClick();
        // The dialog opened by the collect tap is the latest one, the folder chooser that callers
        // search for timeline_more_favour_list.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNoteIsCollectedIntoANewFolderFromTheTimelineAndTakenOut() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        TestSupport.idle(1000);
        ListView folderList = (ListView) collect(index).findViewById(R.id.timeline_more_favour_list);
        // With no folder yet, the chooser shows a single entry, and tapping it opens
        // SecondActivity to create a folder.
        TestSupport.waitFor(() -> server.log().contains("favour/cat_get") && folderList.getAdapter().getCount() == 1);
        folderList.getAdapter().getView(0, null, folderList).performClick();
        SecondActivity second = TestSupport.follow(index);
        ListView categories = (ListView) second.findViewById(R.id.favout_create_list);
        categories.getAdapter().getView(0, null, categories).performClick();
        TestSupport.idle(100);
        ((EditText) second.findViewById(R.id.favour_create_edit_calname)).setText("Trips");
        // The first view in the right title area saves the new folder with the note in it.
        second.mSecondIndexRightLayout.getChildAt(0).performClick();
        TestSupport.waitFor(() -> folders().length() == 2);
        // Index 1 is the new folder, since "all" stays at index 0.
        assertEquals("Trips", folders().optJSONObject(1).optString("cat_name"));
        assertEquals(1, folders().optJSONObject(1).optInt("note_count"));

        ListView again = (ListView) collect(index).findViewById(R.id.timeline_more_favour_list);
        TestSupport.waitFor(() -> again.getAdapter().getCount() == 2);
        // For a note already in the folder, tapping the first entry takes it out again, and the
        // folder's note_count drops to 0.
        again.getAdapter().getView(0, null, again).performClick();
        TestSupport.waitFor(() -> folders().optJSONObject(1).optInt("note_count") == 0);
    }

    @Test
    public void theFoldersAreListedOpenedAndDeleted() {
        // Creates the folder "Noodles" with note 3002, so the list screen has a folder to show.
        OlderSupport.answer(r -> FavourManager.getInstance().createFavour("101", "3002", "", "Noodles", "2", "", r));
        FavourListActivity list = Robolectric.buildActivity(FavourListActivity.class,
                new Intent().putExtra("user_id", "101")).setup().get();
        ListView folders = (ListView) list.findViewById(R.id.favour_list_activity_listview);
        // For this single folder the adapter reports 3 rows, the same total that
        // theListHoldsOnlyFoldersWithNotes adds up as 1 + 1 + 1.
        TestSupport.waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 3);
        TestSupport.idle(100);
        folders.getChildAt(1).performClick();
        assertTrue(TestSupport.follow(list) instanceof PhotosActivity);

        // A long click offers deletion, and confirming it leaves the server with only the "all"
        // entry.
        folders.getChildAt(1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_or_no_choose_yes).performClick();
        TestSupport.waitFor(() -> folders().length() == 1);
    }

    @Test
    public void aNoteCollectedInTheCurrentVersionIsAmongTheFavourites() {
        // A one-element array lets the anonymous listener set a flag that the wait can read. An
        // error leaves it false, so a failure never passes the wait.
        final boolean[] done = new boolean[1];
        VellefenPlusApi.doCollectionNote("3002", new RequestListener<String>() {
            public void onResponse(String response) {
                done[0] = true;
            }

            public void onErrorResponse(VolleyError error) {
            }
        });
        TestSupport.waitFor(() -> done[0]);
        // The screen is opened with the same favour_id "0" that the other PhotosActivity tests
        // use.
        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class,
                new Intent().putExtra("favour_id", "0").putExtra("user_id", "101")).setup().get();
        TestSupport.waitFor(() -> OlderSupport.<List<Note>>field(photos, "mNotes").size() == 1);
        assertEquals("3002", OlderSupport.<List<Note>>field(photos, "mNotes").get(0).getNote_id());
    }

    /** The "all" entry stays out of the list, and so does a folder whose last note was taken out. */
    @Test
    public void theListHoldsOnlyFoldersWithNotes() {
        OlderSupport.answer(r -> FavourManager.getInstance().createFavour("101", "3002", "", "Noodles", "2", "", r));
        String catId = OlderSupport.answer(r -> FavourManager.getInstance().createFavour("101", "3003", "", "Cats", "4", "", r))
                .optJSONObject("response").optString("cat_id");
        // Taking 3003 out leaves "Cats" empty. The count of 3 below, the same as for one folder,
        // shows that the empty folder is not listed.
        OlderSupport.answer(r -> FavourManager.getInstance().deleteFavourNote("101", "3003", catId, r));
        FavourListActivity list = Robolectric.buildActivity(FavourListActivity.class,
                new Intent().putExtra("user_id", "101")).setup().get();
        ListView folders = (ListView) list.findViewById(R.id.favour_list_activity_listview);
        TestSupport.waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getCount() > 2);
        assertEquals(1 + 1 + 1, folders.getAdapter().getCount());
    }

    @Test
    public void aFavouriteThatCameWithNoLikersIsUnliked() {
        OlderSupport.answer(r -> FavourManager.getInstance().createFavour("101", "3002", "", "Noodles", "2", "", r));
        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class,
                new Intent().putExtra("favour_id", "0").putExtra("user_id", "101")).setup().get();
        PhotosAdapter adapter = OlderSupport.field(photos, "mAdapter");
        TestSupport.waitFor(() -> adapter.getCount() == 1);
        // liked, as the server lists it, with no list of likers
        Note note = OlderSupport.<List<Note>>field(photos, "mNotes").get(0);
        // The note is made liked with a count of 1 and a null list of likers, the case this test
        // covers.
        note.setFavour(1);
        note.setLike_count(1);
        note.setLikeUsers(null);
        // The timeline mode gives each row the like button that is tapped next.
        photos.findViewById(R.id.profile_photos_activity_mode_timeline).performClick();
        adapter.getView(0, null, (ListView) photos.findViewById(R.id.profile_photos_activity_listview))
                .findViewById(R.id.timeline_item_image_like).performClick();
        assertEquals(0, note.getFavour());
        // The tap unlikes the note and brings its count from 1 to 0 without needing a list of
        // likers.
        assertEquals(0, note.getLike_count());
    }

    @Test
    public void withNoConnectionTheFavouritesStopLoadingInsteadOfAskingAgainAndAgain() {
        // Points StandInServer.PROPERTY at an address where no connection can be made, before the
        // screen makes its first request.
        System.setProperty(StandInServer.PROPERTY, "http://127.0.0.1:1");
        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class,
                new Intent().putExtra("favour_id", "0").putExtra("user_id", "101")).setup().get();
        View foot = OlderSupport.field(photos, "mFootView");
        TestSupport.waitFor(() -> foot.getVisibility() == View.INVISIBLE);
        // A hidden footer and a cleared loading flag show that the load gave up after failing.
        assertFalse(OlderSupport.<Boolean>field(photos, "loading"));
    }
}
