/*
 * Robolectric tests of the direct-message conversation between users 101 and 102, run with the
 * sign-in that OlderSupport.SignedIn sets up. The first test drives DMDetailActivity directly, and
 * the second hosts DMDetailFragment inside SecondActivity through the class_name extra.
 * messagesWithBob reads the conversation back from the server, so sending and deleting are checked
 * against the server's data and not only against the list on screen.
 */
package com.vellefen.plus.ui.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.OlderSupport;
import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.ui.fragment.DMDetailFragment;
import com.vellefen.plus.view.pull.refresh.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A conversation in the older DMDetailActivity: shown, answered, deleted; the other user's avatar opens their profile.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderDirectMessageTest extends OlderSupport.SignedIn {

    static JSONArray messagesWithBob() {
        // OlderSupport.answer blocks until the listener r is answered and returns the JSON. The
        // test below reads index 0 as the message it has just sent, so it relies on the newest
        // message coming first.
        return OlderSupport.answer(r -> HttpVellefenPlusService.getInstance().directMessageTimeline("101", "102", 20, "0", "0", r))
                .optJSONArray("response");
    }

    @Test
    public void aConversationIsShownAnsweredAndDeleted() {
        DMDetailActivity dm = Robolectric.buildActivity(DMDetailActivity.class,
                new Intent().putExtra("user_id", "102").putExtra("user_name", "bob")).setup().get();
        ListView list = ((PullToRefreshListView) dm.findViewById(R.id.dm_detail_listview)).getRefreshableView();
        // The wait passes once the first load has listed the conversation's single message.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);

        ((EditText) dm.findViewById(R.id.add_comment_ext)).setText("Friday it is");
        dm.findViewById(R.id.add_comment_send_but).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        // The check asks the server rather than the list, so it proves that the message was posted
        // and not only added to the list on the device.
        assertEquals("Friday it is", messagesWithBob().optJSONObject(0).optString("text"));

        // The delete-all item lives in a PopupWindow held in the private field mDMMorePop, which
        // is reached by reflection after the more icon has built it.
        dm.findViewById(R.id.dm_detail_title_more_icon).performClick();
        ((android.widget.PopupWindow) OlderSupport.field(dm, "mDMMorePop")).getContentView()
                .findViewById(R.id.dm_detail_more_delete_all_dm).performClick();
        // Deletion is confirmed by polling the server until the conversation comes back empty.
        TestSupport.waitFor(() -> messagesWithBob().length() == 0);
    }

    @Test
    public void tappingTheOtherUsersAvatarOpensTheirProfile() {
        // the conversation as SecondActivity.addDMDetailFragment opens it
        SecondActivity dm = Robolectric.buildActivity(SecondActivity.class, new Intent().putExtra("class_name",
                DMDetailFragment.class.getName()).putExtra("user_id", "102").putExtra("user_name", "bob")).setup().get();
        ListView list = ((PullToRefreshListView) dm.findViewById(R.id.dm_detail_listview)).getRefreshableView();
        // the pull header and bob's message
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        // populateItems lays out the ListView's rows as child views; without it, findViewById on
        // the list finds no avatar.
        shadowOf(list).populateItems();
        list.findViewById(R.id.dm_detail_item_him_avatar_press).performClick();
        // The started intent must name ProfileActivity and carry the other user's id, 102.
        Intent profile = shadowOf(dm).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("102", profile.getStringExtra("user_id"));
    }
}
