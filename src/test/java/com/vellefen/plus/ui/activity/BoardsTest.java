/*
 * Runs Robolectric tests of boards against a StandInServer started for each test, with user 101
 * signed in by setUp. Static helpers open activities from app URLs, unwrap header adapters and tap
 * rows or share-menu entries the way a touch would. answer makes one API call through
 * VellefenPlusApi and waits for its single callback. Each test drives the screens and then reads
 * the board or note back from the server, so both what the screen shows and what the server stored
 * are checked.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.core.utils.JsonUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.Category;
import com.vellefen.plus.model.SharePlatform;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.ui.fragment.BoardFragment;
import com.vellefen.plus.ui.fragment.category.CategoryHotBoardFragment;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Boards: creating one, editing it, putting a note on it and taking it off, subscribing, and the
 * boards of a category; alice (101) is signed in unless a test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardsTest {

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
     * setup() takes the activity through create to resume, so it has read its URL and begun
     * loading by the time this returns.
     */
    static <T extends Activity> T open(Class<T> clazz, String url) {
        return Robolectric.buildActivity(clazz, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
    }

    static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Unwraps a HeaderViewListAdapter so counts and indexes cover data rows only. A list
        // without headers returns its adapter unchanged.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Taps a row of the list as a finger would: the row the adapter makes, at its place. */
    static void tap(ListView list, int index) {
        // The full adapter's positions include header rows. The row is therefore built at header
        // count plus index, with no recycled view, and clicked at that position with the data
        // index as its id. With one header, index 2 is built and clicked at position 3 with id 2.
        int headers = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(headers + index, null, list), headers + index, index);
    }

    static int indexOf(ListView list, String text) {
        for (int i = 0; i < rows(list).getCount(); i++) {
            Object item = rows(list).getItem(i);
            // Rows are either boards or categories, and an item of any other type fails the cast.
            String name = item instanceof WPBoard ? ((WPBoard) item).getBoardName() : ((Category) item).getName();
            if (text.equals(name)) {
                return i;
            }
        }
        // A missing row fails the test here instead of returning an index that tap would then use.
        throw new AssertionError("no row " + text);
    }

    /** Makes one call as the app makes it and waits: what came back, or null for a refusal. */
    @SuppressWarnings("unchecked")
    private static <T> T answer(Function<RequestListener<T>, ?> call) {
        // Keeps the first callback, either the response or the VolleyError. The value the call
        // itself returns is ignored.
        final List<Object> got = new ArrayList<Object>();
        call.apply(new RequestListener<T>() {
            public void onResponse(T response) {
                got.add(response);
            }

            public void onErrorResponse(VolleyError error) {
                got.add(error);
            }
        });
        TestSupport.waitFor(() -> !got.isEmpty());
        // An error becomes null, which is how board and note report an id the server refuses or no
        // longer has.
        return got.get(0) instanceof VolleyError ? null : (T) got.get(0);
    }

    private static WPBoard board(String id) {
        return answer(listener -> VellefenPlusApi.getBoard(id, listener));
    }

    private static WPNote note(String id) {
        return answer(listener -> VellefenPlusApi.getNoteDetail(id, listener));
    }

    /** Binds as the share window does; whether the server took it. */
    private static boolean bind(String boardId, String noteId) {
        // Passes the board id as given, "0" and null included, with 0L as the second argument. The
        // result is true when the listener got a response and false on an error.
        return BoardsTest.<String>answer(listener -> VellefenPlusApi.bindNote2Board(boardId, 0L, noteId, listener)) != null;
    }

    private UserBoardActivity openMyBoards(String url) {
        UserBoardActivity boards = open(UserBoardActivity.class, url);
        // The signed-in user starts with two boards on the server, so two rows mean the list has
        // finished loading.
        TestSupport.waitFor(() -> rows(boards.mList).getCount() == 2);
        return boards;
    }

    /** Taps the new-board button and types the name; returns the name dialog. */
    private Dialog typeBoardName(UserBoardActivity boards, String name) {
        boards.findViewById(R.id.user_board_new).performClick();
        // Captured before next is clicked, so the dialog returned is the one holding the name
        // field, not the category dialog that a valid name opens.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.board_create_input)).setText(name);
        dialog.findViewById(R.id.board_create_next).performClick();
        return dialog;
    }

    @Test
    public void aBoardIsCreatedInTheChosenCategory() {
        UserBoardActivity boards = openMyBoards("weicoplus://user_board");
        typeBoardName(boards, "Bridges");
        ListView categories = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.board_selected_list);
        TestSupport.waitFor(() -> rows(categories).getCount() > 0);
        tap(categories, indexOf(categories, "Food"));
        // Choosing a category creates the board and finishes the activity, with the new board as
        // JSON in the result extra.
        TestSupport.waitFor(boards::isFinishing);

        WPBoard made = JsonUtil.getInstance().fromJson(shadowOf(boards).getResultIntent().getStringExtra("result"), WPBoard.class);
        assertEquals(Activity.RESULT_OK, shadowOf(boards).getResultCode());
        assertEquals("Bridges", made.getBoardName());
        // The Food row gives category id 3, and the board read back from the server belongs to the
        // signed-in user.
        assertEquals(3, made.getCategoryId());
        assertEquals("alice", board(made.getBoardId()).getUser().getName());
        // A freshly opened list shows the new board as a third row.
        UserBoardActivity again = open(UserBoardActivity.class, "weicoplus://user_board");
        TestSupport.waitFor(() -> rows(again.mList).getCount() == 3);
    }

    @Test
    public void anEmptyBoardNameIsRefused() {
        UserBoardActivity boards = openMyBoards("weicoplus://user_board");
        // A name made only of spaces counts as empty. The toast appears, the dialog stays open,
        // and neither the category list nor the create request is sent.
        Dialog nameDialog = typeBoardName(boards, "   ");
        assertEquals(WApplication.getContext().getString(R.string.board_name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(nameDialog.isShowing());
        assertFalse(server.log().contains("category/list"));
        assertFalse(server.log().contains("boards/create"));
    }

    @Test
    public void theCategoryChoiceLeavesOutActivitiesAndSkippingMeansOthers() {
        UserBoardActivity boards = openMyBoards("weicoplus://user_board");
        typeBoardName(boards, "Trains");
        Dialog categoryDialog = ShadowDialog.getLatestDialog();
        ListView categories = (ListView) categoryDialog.findViewById(R.id.board_selected_list);
        TestSupport.waitFor(() -> rows(categories).getCount() > 0);
        // The dialog lists three categories, and none of them has id 1.
        assertEquals(3, rows(categories).getCount());
        for (int i = 0; i < 3; i++) {
            assertFalse("1".equals(((Category) rows(categories).getItem(i)).getId()));
        }
        // Skipping the choice still creates the board, and the server stores it with category id
        // 4.
        categoryDialog.findViewById(R.id.board_selected_pass).performClick();
        TestSupport.waitFor(boards::isFinishing);
        WPBoard made = JsonUtil.getInstance().fromJson(shadowOf(boards).getResultIntent().getStringExtra("result"), WPBoard.class);
        assertEquals(4, board(made.getBoardId()).getCategoryId());
    }

    /** Opens my board's timeline, waits for the board and taps an entry of its share menu. */
    private BoardTimeLineActivity shareMenu(String boardId, SharePlatform.Platform entry) {
        BoardTimeLineActivity board = open(BoardTimeLineActivity.class, ActivityUrlMap.getUrlBoardTimeLineUrl(boardId, ""));
        // Waits for the header's add-photo button, which the header test shows only on the user's
        // own board, so the board has loaded before the menu opens.
        TestSupport.waitFor(() -> header(board).findViewById(R.id.addPhoto).getVisibility() == View.VISIBLE);
        board.findViewById(R.id.share).performClick();
        tapEntry(entry);
        return board;
    }

    /** Taps an entry of the share menu just shown. */
    static void tapEntry(SharePlatform.Platform entry) {
        Dialog menu = ShadowDialog.getLatestDialog();
        // Lets the grid fill its items before they are read.
        TestSupport.idle(10);
        GridView grid = (GridView) menu.findViewById(R.id.item_share_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Entries are matched by platform type rather than position, so the menu's order does
            // not matter. A missing entry fails the test.
            if (((SharePlatform) grid.getAdapter().getItem(i)).getType() == entry) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        }
        throw new AssertionError("no " + entry);
    }

    @Test
    public void aBoardIsRenamedAndMovedToAnotherCategory() {
        BoardTimeLineActivity night = shareMenu("2001", SharePlatform.Platform.board_setting);
        // follow returns the activity started from the given one, here the board editor.
        BoardDialogActivity edit = TestSupport.follow(night);
        TextView category = (TextView) edit.findViewById(R.id.board_category);
        TestSupport.waitFor(() -> "City".equals(category.getText().toString()));

        TestSupport.setStatic(ActivityUrlMap.class, "mOpenTime", 0L);
        category.performClick();
        // Peeks at the request without removing it, so it can be handed back together with the
        // picker's result.
        Intent asked = shadowOf(edit).peekNextStartedActivityForResult().intent;
        BoardCategoryDialogActivity picker = TestSupport.follow(edit);
        TestSupport.waitFor(() -> rows(picker.mCategoryList).getCount() > 0);
        tap(picker.mCategoryList, indexOf(picker.mCategoryList, "Food"));
        assertTrue(picker.isFinishing());
        // Results are passed between activities by hand: the picker's code and intent reach the
        // editor as the reply to the peeked request, and that sets the category label.
        shadowOf(edit).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Food", category.getText().toString());

        ((EditText) edit.findViewById(R.id.board_create_input)).setText("Night lights");
        edit.findViewById(R.id.board_create_complete).performClick();
        TestSupport.waitFor(edit::isFinishing);
        WPBoard changed = board("2001");
        assertEquals("Night lights", changed.getBoardName());
        assertEquals(3, changed.getCategoryId());
        // The board's timeline, still open behind the editor, updates its title as well.
        assertEquals("Night lights", ((TextView) night.findViewById(R.id.title_name)).getText().toString());
    }

    @Test
    public void aBoardIsDeletedFromItsShareMenuAndItsNotesStay() {
        BoardTimeLineActivity cats = shareMenu("2003", SharePlatform.Platform.board_delete);
        // Deleting asks for confirmation. Afterwards the board is gone from the server, but its
        // note 3003 remains, now without a board.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        TestSupport.waitFor(cats::isFinishing);
        assertNull(board("2003"));
        assertNull(note("3003").getBoard());
    }

    @Test
    public void aNoteIsTakenOffItsBoardAndPutOnAnotherFromItsShareMenu() {
        BoardTimeLineActivity cats = open(BoardTimeLineActivity.class, ActivityUrlMap.getUrlBoardTimeLineUrl("2003", "Cats"));
        TestSupport.waitFor(() -> rows(cats.mListView).getCount() == 1);
        // Position 0 of the full adapter is the header, so position 1 is the board's one note. The
        // same row view is used again for the second round below.
        View note = cats.mListView.getAdapter().getView(1, null, cats.mListView);
        note.findViewById(R.id.more).performClick();
        tapEntry(SharePlatform.Platform.board_bind);
        // The choice dialog's list is the second child of the title layout's parent, and choice 1
        // takes the note off its board.
        ListView choices = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.title_layout).getParent()).getChildAt(1);
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        TestSupport.waitFor(() -> WApplication.getContext().getString(R.string.unbind_success).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(note("3003").getBoard());
        assertEquals(0, board("2003").getNoteCount());

        // With the note now on no board, the same menu entry opens the user's board list instead
        // of the choice dialog.
        note.findViewById(R.id.more).performClick();
        tapEntry(SharePlatform.Platform.board_bind);
        UserBoardActivity boards = TestSupport.follow(cats);
        TestSupport.waitFor(() -> rows(boards.mList).getCount() == 2);
        tap(boards.mList, indexOf(boards.mList, "Night streets"));
        TestSupport.waitFor(boards::isFinishing);
        assertEquals("2001", note("3003").getBoard().getBoardId());
        // Putting the note on board 2001 raises that board's note count to 2.
        assertEquals(2, board("2001").getNoteCount());
    }

    @Test
    public void boardZeroOrNoneTakesANoteOffItsBoardAndOnlyOwnNotesMove() {
        // Board "0" and a null board both take the note off its board, and a real board id puts it
        // back. Binding note 3002 to 2001 is refused, and that note stays on 2002.
        assertTrue(bind("0", "3003"));
        assertNull(note("3003").getBoard());
        assertEquals(0, board("2003").getNoteCount());
        assertTrue(bind("2003", "3003"));
        assertEquals("2003", note("3003").getBoard().getBoardId());
        assertTrue(bind(null, "3003"));
        assertNull(note("3003").getBoard());
        assertFalse(bind("2001", "3002"));
        assertEquals("2002", note("3002").getBoard().getBoardId());
    }

    @Test
    public void myOwnSubscriptionsAreUnsubscribedInEditMode() {
        UserSubscribesActivity subs = open(UserSubscribesActivity.class, "weicoplus://user_subscribe?user_id=101");
        TestSupport.waitFor(() -> rows(subs.mList).getCount() == 2);
        // In edit mode a row tap asks to unsubscribe. Confirming removes both the row and the
        // subscription on the server.
        subs.findViewById(R.id.user_subscribe_edit).performClick();
        tap(subs.mList, indexOf(subs.mList, "Noodles"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        TestSupport.waitFor(() -> rows(subs.mList).getCount() == 1);
        assertEquals("Rainy days", ((WPBoard) rows(subs.mList).getItem(0)).getBoardName());
        assertFalse(board("2002").isSubscribed());
    }

    @Test
    public void anotherUsersSubscriptionIsSubscribedFromTheirList() {
        // Signs in as 102 over setUp's sign-in to view 101's subscriptions as another user. The
        // edit button is then INVISIBLE, hidden but still taking its space in the layout.
        TestSupport.signIn(server, "102");
        UserSubscribesActivity subs = open(UserSubscribesActivity.class, "weicoplus://user_subscribe?user_id=101");
        TestSupport.waitFor(() -> rows(subs.mList).getCount() == 2);
        assertEquals(View.INVISIBLE, subs.mEdit.getVisibility());
        // The row is built on its own from the data adapter, so the waits below pass only if the
        // buttons switch on this very row view.
        View row = rows(subs.mList).getView(indexOf(subs.mList, "Rainy days"), null, subs.mList);
        assertEquals(View.VISIBLE, row.findViewById(R.id.user_subscribe_subscribe).getVisibility());
        row.findViewById(R.id.user_subscribe_subscribe).performClick();
        TestSupport.waitFor(() -> row.findViewById(R.id.user_subscribe_subscribed).getVisibility() == View.VISIBLE);
        WPBoard rainy = board("2005");
        assertTrue(rainy.isSubscribed());
        // Subscribing raises the board's subscriber count from 1 to 2, and unsubscribing brings it
        // back to 1.
        assertEquals(2, rainy.getSubscribes());

        row.findViewById(R.id.user_subscribe_subscribed).performClick();
        TestSupport.waitFor(() -> row.findViewById(R.id.user_subscribe_subscribe).getVisibility() == View.VISIBLE);
        assertFalse(board("2005").isSubscribed());
        assertEquals(1, board("2005").getSubscribes());
    }

    @Test
    public void aSubscribedPublicBoardShowsItsHotAndNewNotes() {
        UserSubscribesActivity subs = open(UserSubscribesActivity.class, "weicoplus://user_subscribe?user_id=101");
        TestSupport.waitFor(() -> rows(subs.mList).getCount() == 2);
        tap(subs.mList, indexOf(subs.mList, "Rainy days"));
        PublicBoardTimeLineActivity board = TestSupport.follow(subs);
        // Both conditions are needed: the timeline request must have been made and its single note
        // shown.
        TestSupport.waitFor(() -> server.log().contains("boards/pagination/timeline") && rows(board.mListView).getCount() == 1);
        assertEquals("# Rainy days #", board.mTitleName.getText().toString());
        // The first row of the full adapter holds the switch to new notes. After the tap, the
        // list's adapter becomes a PhotosAdapter showing note 3004.
        board.mListView.getAdapter().getView(0, null, board.mListView).findViewById(R.id.btn_new).performClick();
        TestSupport.waitFor(() -> rows(board.mListView) instanceof com.vellefen.plus.ui.adapter.PhotosAdapter && rows(board.mListView).getCount() == 1);
        assertEquals("3004", ((com.vellefen.plus.ui.adapter.PhotosAdapter) rows(board.mListView)).getItems().get(0).getNoteId());
    }

    @Test
    public void theBoardHeaderSubscribesOthersBoardsOnly() {
        View noodles = header(open(BoardTimeLineActivity.class, ActivityUrlMap.getUrlBoardTimeLineUrl("2002", "Noodles")));
        TextView subscribe = (TextView) noodles.findViewById(R.id.subscript);
        // The un_subscript label means the board is already subscribed. Each click flips both the
        // label and the server's state, so after two clicks it is subscribed again.
        TestSupport.waitFor(() -> WApplication.getContext().getString(R.string.un_subscript).equals(subscribe.getText().toString()));
        assertEquals(View.VISIBLE, subscribe.getVisibility());
        subscribe.performClick();
        TestSupport.waitFor(() -> WApplication.getContext().getString(R.string.subscript).equals(subscribe.getText().toString()));
        assertFalse(board("2002").isSubscribed());
        subscribe.performClick();
        TestSupport.waitFor(() -> WApplication.getContext().getString(R.string.un_subscript).equals(subscribe.getText().toString()));
        assertTrue(board("2002").isSubscribed());

        View mine = header(open(BoardTimeLineActivity.class, ActivityUrlMap.getUrlBoardTimeLineUrl("2001", "Night streets")));
        TestSupport.waitFor(() -> mine.findViewById(R.id.addPhoto).getVisibility() == View.VISIBLE);
        // On the user's own board the subscribe control is GONE, not merely hidden.
        assertEquals(View.GONE, mine.findViewById(R.id.subscript).getVisibility());
    }

    private static View header(BoardTimeLineActivity board) {
        // Builds position 0 of the full adapter, the board header, as a new view on every call.
        return board.mListView.getAdapter().getView(0, null, board.mListView);
    }

    @Test
    public void theBoardsOfACategoryAreListedNewAndRefined() {
        CategoryBoardsActivity category = open(CategoryBoardsActivity.class, "weicoplus://category_boards?category_id=2");
        TestSupport.waitFor(() -> pageRows(category) == 1);
        // The first page lists the category's boards. The second page is the hot-board fragment,
        // and the log must show both the pagination request and the recommends request.
        assertEquals("Night streets", ((WPBoard) rows(((BoardFragment) category.getCurrentFragment()).mListView).getItem(0)).getBoardName());
        ((ViewPager) category.findViewById(R.id.pager)).setCurrentItem(1);
        TestSupport.waitFor(() -> pageRows(category) == 1);
        assertTrue(category.getCurrentFragment() instanceof CategoryHotBoardFragment);
        assertTrue(server.log().contains("category/pagination/boards") && server.log().contains("boards/recommends"));
    }

    private static int pageRows(CategoryBoardsActivity category) {
        BoardFragment page = (BoardFragment) category.getCurrentFragment();
        // Returns -1 while the current page or its list is not ready, so the waits keep polling
        // instead of failing on null.
        return page == null || page.mListView == null ? -1 : rows(page.mListView).getCount();
    }
}
