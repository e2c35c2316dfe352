/*
 * Drives the older ProfileActivity under Robolectric against the server field inherited from
 * OlderSupport.SignedIn, and checks the result through views, private fields read by reflection
 * and the server's user records. Each test builds the activity with a "user_id" extra and then
 * waits with TestSupport.waitFor for the header name, because the views are filled from network
 * answers that arrive after setup. The follow, blacklist and favourite tests change state on the
 * server and read it back. The last test points the server URL system property at an address where
 * nothing answers, to check how loading fails.
 */
package com.vellefen.plus.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vellefen.plus.OlderSupport;
import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.manager.FavourManager;
import com.vellefen.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A user's profile in the older ProfileActivity: the user, following and unfollowing, the way to
 * the user's tags and favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderProfileTest extends OlderSupport.SignedIn {

    /**
     * Casts the view found by id to TextView. An id that names another kind of view throws
     * ClassCastException, and an id missing from the layout makes getText fail on null.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aProfileShowsTheUserIsUnfollowedAndFollowedAndLeadsToTagsAndFavourites() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("user_id", "102")).setup().get();
        // The name "bob" shows that user 102's profile has arrived; reading the follower count
        // before this would read the layout's initial text.
        TestSupport.waitFor(() -> text(profile, R.id.profile_activity_head_name).equals("bob"));
        assertEquals("1", text(profile, R.id.profile_activity_head_follower_num));

        // The follower count is 1 and the first tap leads to an unfollow confirmation, so 101
        // starts out following 102; the second tap follows again with no dialog.
        profile.findViewById(R.id.profile_activity_title_follow_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_or_no_choose_yes).performClick();
        TestSupport.waitFor(() -> !OlderSupport.follows("101", "102"));
        profile.findViewById(R.id.profile_activity_title_follow_btn).performClick();
        TestSupport.waitFor(() -> OlderSupport.follows("101", "102"));

        // Only the type of the screen that TestSupport.follow opens from each tap is checked.
        profile.findViewById(R.id.profile_activity_head_tag_container_press).performClick();
        assertTrue(TestSupport.follow(profile) instanceof TagListActivity);
        profile.findViewById(R.id.profile_activity_head_favour_layout).performClick();
        assertTrue(TestSupport.follow(profile) instanceof FavourListActivity);
    }

    @Test
    public void theBlacklistEntrySaysWhatATapDoes() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("user_id", "102")).setup().get();
        // The private mMoreBlack TextView is taken once and checked across both toggles, since the
        // same view's label is expected to change.
        TextView black = OlderSupport.field(profile, "mMoreBlack");
        TestSupport.waitFor(() -> text(profile, R.id.profile_activity_head_name).equals("bob"));
        // The label has to read add_black_list before the first tap, so the direction of the first
        // toggle is known.
        TestSupport.waitFor(() -> profile.getString(R.string.add_black_list).equals(black.getText().toString()));

        // The blacklist entry is reached through the more menu, so the icon is tapped before each
        // toggle; blocking asks yes or no, while the second toggle below needs no dialog.
        profile.findViewById(R.id.profile_activity_title_more_icon).performClick();
        black.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_or_no_choose_yes).performClick();
        // The server's record for 102, with 101 as the second argument, holds the blocking flag
        // that the toggle sets; its label then switches to cancel_black_list.
        TestSupport.waitFor(() -> server.userJson("102", "101").get("blocking").getAsBoolean());
        assertEquals(profile.getString(R.string.cancel_black_list), black.getText().toString());

        profile.findViewById(R.id.profile_activity_title_more_icon).performClick();
        black.performClick();
        TestSupport.waitFor(() -> !server.userJson("102", "101").get("blocking").getAsBoolean());
        assertEquals(profile.getString(R.string.add_black_list), black.getText().toString());
    }

    @Test
    public void myProfileCountsMyFavourites() {
        // OlderSupport.answer waits for each createFavour callback r, so both favourites exist on
        // the server before the profile opens and counts them: 2.
        OlderSupport.answer(r -> FavourManager.getInstance().createFavour("101", "3002", "", "Noodles", "2", "", r));
        OlderSupport.answer(r -> FavourManager.getInstance().createFavour("101", "3004", "", "Rain", "1", "", r));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("user_id", "101")).setup().get();
        TestSupport.waitFor(() -> text(profile, R.id.profile_activity_head_name).equals("alice"));
        assertEquals("2", text(profile, R.id.profile_activity_head_favour_num));
    }

    @Test
    public void withNoConnectionTheNotesStopLoadingInsteadOfAskingAgainAndAgain() {
        // The property is set before the activity is built, so every request this screen makes
        // goes to an address where nothing answers.
        System.setProperty(StandInServer.PROPERTY, "http://127.0.0.1:1");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("user_id", "102")).setup().get();
        // The footer turning INVISIBLE while the private loading flag is false shows that the
        // failed request ended the load instead of starting another.
        View foot = OlderSupport.field(profile, "mFootView");
        TestSupport.waitFor(() -> foot.getVisibility() == View.INVISIBLE);
        assertFalse(OlderSupport.<Boolean>field(profile, "loading"));
    }
}
