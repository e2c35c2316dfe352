/*
 * A board header that shows the board's note count, a subscribe toggle and an add-photo control,
 * all filled by setBoard. setBoard shows either the toggle or add-photo, depending on whether the
 * board's user is the signed-in account. When the board arrives without a user, setBoard starts a
 * BoardProvider load, and the result returns through didFinishedLoadingData, which merges the user
 * and count into the held board and calls setBoard again. btnClick flips the board's subscribed
 * flag before the network call, restores it in the error callback, and on success updates the
 * toggle and notifies watchers.
 */
package com.vellefen.plus.ui.headerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.wpvolley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.provider.UIRequestListener;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.dataProvider.BoardProvider;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.network.watcher.WPWatcherManager;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.theme.ThemeStore;

public class BoardHeaderView extends RelativeLayout implements DataConsumer {

    @InjectView(R.id.count)
    TextView mCount;
    @InjectView(R.id.subscript)
    TextView mSubscript;
    @InjectView(R.id.addPhoto)
    TextView mAddPhoto;

    /**
     * The board currently shown; btnClick and the provider callback read and update it, so
     * setBoard must run before the toggle is clicked.
     */
    WPBoard mBoard;

    /**
     * Created only when setBoard receives a board without a user; it reports back to this view as
     * its DataConsumer.
     */
    BoardProvider mProvider;
    /**
     * Static, so it holds the application context of the most recent newInstance call; setBoard
     * reads its labels from it, so newInstance must have run before setBoard.
     */
    private static Context mContext;

    @OnClick(R.id.subscript)
    public void btnClick() {
        // With no signed-in account the click opens the login dialog with request code 10017 and
        // leaves the subscription untouched.
        if (AccountStore.getInstance().getCurrentAccount(WApplication.getContext()) == null) {
            //to login
            ActivityUrlMap.startActivityForResultWithUrl(ActivityUrlMap.getLoginDialog(),
                10017, null, TransactionUtil.Transaction
                .PRESENT_UP);
            return;
        }
        MobclickAgent.onEvent(getContext(), "UMEAlbumSubscribe");
        // The flag is flipped before the request is sent, so a second tap while the request is
        // pending takes the opposite branch; each error callback puts the flag back.
        if (mBoard.isSubscribed()) {
            mBoard.setSubscribed(false);
            VellefenPlusApi.unSubscribeBoard(mBoard.getBoardId(), new UIRequestListener<String>() {
                @Override
                public void UIResponse(String s) {
                    LogUtil.d(s);
                    UIManager.getInstance().showNoticeToast("取消订阅成功",0);
                    mSubscript.setText(getContext().getString(R.string.subscript));
                    // On success the text, background and padding change together; padding is
                    // reapplied because setting a background drawable can replace it with the
                    // drawable's own padding.
                    mSubscript.setBackgroundDrawable(ThemeStore.getInstance()
                        .getDrawableByAttrId(R.attr.bg_btn_follow_sel));
                    mSubscript.setPadding(Utils.dpToPix(20), 0, Utils.dpToPix
                        (20), 0);
                    //发通知
                    WPWatcherManager.getInstance().notifyBoardUnSubscribe(mBoard.getBoardId());
                }

                @Override
                public void UIErrorResponse(VolleyError volleyError) {
                    LogUtil.e(volleyError);
                    mBoard.setSubscribed(true);
                    mSubscript.setText(getContext().getString(R.string.un_subscript));
                }
            });
        } else {
            mBoard.setSubscribed(true);
            VellefenPlusApi.doSubscribeBoard(mBoard.getBoardId(), mBoard.getCategoryId() + "", new
                UIRequestListener<String>() {
                    @Override
                    public void UIResponse(String s) {
                        LogUtil.d(s);
                        UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.subscribe_success),0);
                        mSubscript.setText(getContext().getString(R.string.un_subscript));
                        mSubscript.setBackgroundDrawable(ThemeStore.getInstance()
                            .getDrawableByAttrId(R.attr.bg_btn_followed_sel));
                        mSubscript.setPadding(Utils.dpToPix(20), 0, Utils.dpToPix
                            (20), 0);
                        //发通知
                        WPWatcherManager.getInstance().notifyBoardSubscribe(mBoard.getBoardId());
                    }

                    @Override
                    public void UIErrorResponse(VolleyError volleyError) {
                        LogUtil.e(volleyError);
                        // On failure the user sees the failure message and the button returns to
                        // its subscribe label.
                        UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R
                             .string.subscribe_fail),0);
                        mBoard.setSubscribed(false);
                        mSubscript.setText(getContext().getString(R.string.subscript));
                    }
                });
        }

    }

    @OnClick(R.id.addPhoto)
    public void addPhoto() {

    }

    /**
     * Inflates header_board with no parent, so the caller adds the returned view to a parent
     * itself; it also records the application context that setBoard uses.
     */
    public static BoardHeaderView newInstance(Context context) {
        mContext = context.getApplicationContext();
        return (BoardHeaderView) inflate(context, R.layout.header_board, null);
    }

    public BoardHeaderView(Context context) {
        super(context);
    }

    public BoardHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoardHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds the three views and their click handlers once the layout's children exist;
        // setBoard called before this point would find null fields.
        ButterKnife.inject(this);
        // The count text is drawn at half opacity.
        mCount.setAlpha(0.5F);

    }

    public void setBoard(WPBoard board) {
        mBoard = board;
        //没有User
        if (board.getUser() == null) {
            mProvider = new BoardProvider(this, mBoard.getBoardId());
            //隐藏subScribe
            mSubscript.setVisibility(GONE);
            mProvider.loadNew();
        } else {
            changeBoardStates(board);
        }
        // Puts the note count into the moment_subscribe_count format string; a board with 12 notes
        // gives that string with 12 in its placeholder.
        mCount.setText(String.format(getResources().getString(R.string.moment_subscribe_count), board.getNoteCount()));
        //表示是否订阅了
        if (board.isSubscribed()) {
            mSubscript.setBackgroundDrawable(ThemeStore.getInstance().getDrawableByAttrId(R.attr.bg_btn_followed_sel));
            mSubscript.setText(mContext.getString(R.string.un_subscript));
        } else {
            mSubscript.setBackgroundDrawable(ThemeStore.getInstance().getDrawableByAttrId(R.attr.bg_btn_follow_sel));
            mSubscript.setText(mContext.getString(R.string.subscript));
        }
        // Sets 20 dp of horizontal padding on each side, converted to pixels, after the background
        // is set.
        mSubscript.setPadding(Utils.dpToPix(20), 0, Utils.dpToPix
            (20), 0);

    }

    /**
     * The board's owner sees add-photo and no toggle; any other signed-in user sees the toggle and
     * no add-photo.
     */
    private void changeBoardStates(WPBoard board) {
        if (board.getUser() != null && board.getUser().getUserId().equals(AccountStore.getCurUid(WApplication.getContext()))) {
            mSubscript.setVisibility(View.GONE);
            mAddPhoto.setVisibility(View.VISIBLE);
        } else {
            mSubscript.setVisibility(View.VISIBLE);
            mAddPhoto.setVisibility(View.GONE);
        }
    }

    @Override
    public void didFinishedLoadingData(DataProvider dataProvider, Object data, LoadingType loadingType) {
        WPBoard board = (WPBoard) data;
        if (mBoard != null) {
            mBoard.setUser(board.getUser());
            mBoard.setNoteCount(board.getNoteCount());
            setBoard(mBoard);
        } else {
            setBoard(board);
        }
    }

    @Override
    public void didLoadDataFail(DataProvider dataProvider, String errorMessage, LoadingType loadingType) {

    }
}
