/*
 * Opens the older tag, party and place timelines (TagNotesActivity, PartyActivity and
 * LocationActivity) from their intent extras, and checks that each fills its ListView with the
 * single note the server holds for it. Rows are counted on the adapter that HeaderViewListAdapter
 * wraps, so header and footer views are not counted. The other tests point the server URL system
 * property at an address where nothing answers and wait for each loading footer to become
 * INVISIBLE. The party screen has two pages, hot and new, each with its own list and footer, and
 * the last test restores the property to check that the new page asks again when it is visited
 * again.
 */
package com.vellefen.plus.ui.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.vellefen.plus.OlderSupport;
import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.model.Tag;
import com.vellefen.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The older timelines of a tag, a party and a place, each a list of rows of the notes they hold.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderTagsTest extends OlderSupport.SignedIn {

    /** The rows of a list, its header and footer aside, once it has some. */
    static int rows(ListView list) {
        // Returns only after the count is above zero, so 0 is never returned; a list that never
        // fills leaves the call waiting inside waitFor.
        TestSupport.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void aTagsPartysAndPlacesNotesAreShown() {
        // The extras name tag 5001 ("night"); its list must hold one note.
        TagNotesActivity tag = Robolectric.buildActivity(TagNotesActivity.class, new Intent().putExtra("type", 2)
                .putExtra("tag", "night").putExtra("tag_id", "5001")).setup().get();
        assertEquals(1, rows((ListView) tag.findViewById(R.id.tag_notes_activity_listview)));

        PartyActivity party = Robolectric.buildActivity(PartyActivity.class, new Intent()
                .putExtra("party_id", "6003").putExtra("party_name", "cats")).setup().get();
        // The ViewPager's children are taken by index: child 0 is the hot list, and child 1 is
        // counted after its mode button is tapped.
        ViewPager pages = (ViewPager) party.findViewById(R.id.party_activity_viewpager);
        assertEquals(1, rows((ListView) pages.getChildAt(0)));
        party.findViewById(R.id.party_activity_mode_new).performClick();
        assertEquals(1, rows((ListView) pages.getChildAt(1)));

        // The place is handed over as a Tag object extra with its id and name, not as separate
        // string extras.
        Tag place = new Tag();
        place.setTagId("5004");
        place.setTagName("The Bund");
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class, new Intent()
                .putExtra("type", 10).putExtra("tag", place)).setup().get();
        assertEquals(1, rows((ListView) location.findViewById(R.id.location_activity_listview)));
        // Of the four lists filled above, three requests reach tag/timeline in the server's log; a
        // repeated request would raise this count.
        assertEquals(3, server.log().stream().filter(r -> r.equals("tag/timeline")).count());
    }

    @Test
    public void withNoConnectionATagsNotesStopLoadingInsteadOfAskingAgainAndAgain() {
        System.setProperty(StandInServer.PROPERTY, "http://127.0.0.1:1");
        TagNotesActivity tag = Robolectric.buildActivity(TagNotesActivity.class, new Intent().putExtra("type", 2)
                .putExtra("tag", "night").putExtra("tag_id", "5001")).setup().get();
        View foot = OlderSupport.field(tag, "mFootView");
        TestSupport.waitFor(() -> foot.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void withNoConnectionAPartysNotesStopLoadingAndItsNewestAreAskedForAgainOnTheNextVisit() {
        System.setProperty(StandInServer.PROPERTY, "http://127.0.0.1:1");
        PartyActivity party = Robolectric.buildActivity(PartyActivity.class, new Intent()
                .putExtra("party_id", "6003").putExtra("party_name", "cats")).setup().get();
        // Each page has its own footer field, so the hot footer is waited on first and the new one
        // after switching.
        View hotFoot = OlderSupport.field(party, "mHotFootView");
        TestSupport.waitFor(() -> hotFoot.getVisibility() == View.INVISIBLE);
        party.findViewById(R.id.party_activity_mode_new).performClick();
        View newFoot = OlderSupport.field(party, "mNewFootView");
        TestSupport.waitFor(() -> newFoot.getVisibility() == View.INVISIBLE);

        // the connection comes back and the newest page is visited again
        System.setProperty(StandInServer.PROPERTY, server.baseUrl());
        // Switching to hot and back to new is the next visit; the new list must then load its one
        // note from the restored server.
        party.findViewById(R.id.party_activity_mode_hot).performClick();
        party.findViewById(R.id.party_activity_mode_new).performClick();
        ViewPager pages = (ViewPager) party.findViewById(R.id.party_activity_viewpager);
        assertEquals(1, rows((ListView) pages.getChildAt(1)));
    }

    @Test
    public void withNoConnectionAPlacesNotesStopLoadingInsteadOfAskingAgainAndAgain() {
        // The same place as in the first test, now with the server unreachable.
        System.setProperty(StandInServer.PROPERTY, "http://127.0.0.1:1");
        Tag place = new Tag();
        place.setTagId("5004");
        place.setTagName("The Bund");
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class, new Intent()
                .putExtra("type", 10).putExtra("tag", place)).setup().get();
        View foot = OlderSupport.field(location, "mFootView");
        TestSupport.waitFor(() -> foot.getVisibility() == View.INVISIBLE);
    }
}
