/*
 * A row for a subscribed board whose layout depends on a UserSubscribesAdapter.UserSubscribeMode.
 * bindTo stores the board in mItem and fills the title, owner, note count and cover. It then shows
 * the delete icon, the new-count badge or one of the subscribe/subscribed buttons, depending on
 * the mode. The two click handlers call VellefenPlusApi for the current mItem and disable their
 * button until a callback arrives; on success they swap the buttons and update the board's
 * subscribed flag. bindTo must run before any click, since both handlers read mItem.
 */
package com.vellefen.plus.ui.itemView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.wpvolley.VolleyError;
import com.koushikdutta.ion.Ion;
import com.vellefen.core.provider.UIRequestListener;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.system.StaticCache;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.adapter.UserSubscribesAdapter;

public class UserSubscribesView extends RelativeLayout{
    @InjectView(R.id.user_subscribe_del)
    ImageView mDelete;
    @InjectView(R.id.user_subscribe_image)
    ImageView mImage;
    @InjectView(R.id.user_subscribe_title)
    TextView mTitle;
    @InjectView(R.id.user_subscribe_label)
    TextView mLabel;
    @InjectView(R.id.user_subscribe_update)
    TextView mUpdate;
    @InjectView(R.id.user_subscribe_subscribe)
    TextView mSubscribe;
    @InjectView(R.id.user_subscribe_subscribed)
    TextView mSubscribed;
    @InjectView(R.id.new_count)
    TextView mNewCount;

    /**
     * The board most recently passed to bindTo. The click handlers read it, and their callbacks
     * compare against it to tell whether this view still shows the same board.
     */
    private WPBoard mItem;



    public UserSubscribesView(Context context) {
        super(context);
    }

    public UserSubscribesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
        mNewCount.setPadding(0, 0, 0, 0);
    }

    @OnClick(R.id.user_subscribe_subscribe)
    public void clickOnSubscribe(){
        LogUtil.d(mItem.getBoardName());
        // Disabling the button stops repeated taps from sending more requests while one is
        // pending; both callbacks enable it again.
        mSubscribe.setEnabled(false);
        // The board is captured now because mItem changes if bindTo runs again before the response
        // arrives.
        final WPBoard item = mItem;
        VellefenPlusApi.doSubscribeBoard(mItem.getBoardId(), "" + mItem.getCategoryId(), new UIRequestListener<String>() {
            @Override
            public void UIResponse(String response) {
                LogUtil.d(response);
                mSubscribe.setEnabled(true);
                // The buttons are swapped only if this view still shows the captured board. The
                // board's own flag is set either way, so a later bindTo of that board in subscribe
                // mode shows the subscribed button.
                if (mItem == item) {
                    mSubscribe.setVisibility(GONE);
                    mSubscribed.setVisibility(VISIBLE);
                }
                item.setSubscribed(true);
            }

            @Override
            public void UIErrorResponse(VolleyError error) {
                LogUtil.e(error);
                // On failure the handler only logs, shows a toast with the subscribe_fail text and
                // re-enables the button; the visible buttons and the board's flag stay as they
                // were.
                UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.subscribe_fail), Toast.LENGTH_SHORT);
                mSubscribe.setEnabled(true);
            }
        });
    }

    @OnClick(R.id.user_subscribe_subscribed)
    public void clickOnSubscribed(){
        // Mirrors clickOnSubscribe with the same disable, capture and compare steps, but it sends
        // only the board id and, on success, shows mSubscribe again and clears the subscribed
        // flag.
        mSubscribed.setEnabled(false);
        final WPBoard item = mItem;
        VellefenPlusApi.unSubscribeBoard(mItem.getBoardId(), new UIRequestListener<String>() {
            @Override
            public void UIResponse(String response) {
                LogUtil.d(response);
                mSubscribed.setEnabled(true);
                if (mItem == item) {
                    mSubscribed.setVisibility(GONE);
                    mSubscribe.setVisibility(VISIBLE);
                }
                item.setSubscribed(false);
            }

            @Override
            public void UIErrorResponse(VolleyError error) {
                LogUtil.e(error);
                UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.subscribe_fail), Toast.LENGTH_SHORT);
                mSubscribed.setEnabled(true);
            }
        });
    }

    public void bindTo(WPBoard item, UserSubscribesAdapter.UserSubscribeMode mode) {
        mItem = item;

        mTitle.setText(item.getBoardName());
        mLabel.setText("@" + item.getUser().getName());
        // The note count is followed directly by the note_count string, so a board with 12 notes
        // shows "12" followed by that string's text.
        mUpdate.setText(item.getNoteCount() + getResources().getString(R.string.note_count));

        if (!StringUtil.isEmpty(item.getCoverUrl())) {
            Ion.with(mImage)
                    .placeholder(StaticCache.mBoardDefault)
                    .load(Utils.squareUrlWith(item.getCoverUrl(), 90));
        } else {
            // With no cover URL the image is cleared, so a picture from a board bound earlier does
            // not stay in this view.
            mImage.setImageDrawable(null);
        }

        // Every optional view starts hidden, except the delete icon, which only edit mode shows,
        // so each case below turns on just what it needs.
        mDelete.setVisibility(mode == UserSubscribesAdapter.UserSubscribeMode.edit ? VISIBLE : GONE);
        mSubscribe.setVisibility(GONE);
        mSubscribed.setVisibility(GONE);
        mNewCount.setVisibility(GONE);
        switch (mode){
            case normal:
                // An update count of 3, for example, shows the badge with "3"; a count of 0 or
                // less leaves it hidden.
                if(mItem.getUpdateCount() > 0) {
                    mNewCount.setText(mItem.getUpdateCount() + "");
                    mNewCount.setVisibility(VISIBLE);
                }
                break;
            case subscribe:
                // Subscribe mode shows exactly one of the two buttons, chosen by the board's
                // subscribed flag.
                if(!item.isSubscribed()) {
                    mSubscribe.setVisibility(VISIBLE);
                }else{
                    mSubscribed.setVisibility(VISIBLE);
                }
                mNewCount.setVisibility(GONE);
                break;
            default:

        }
    }
}
