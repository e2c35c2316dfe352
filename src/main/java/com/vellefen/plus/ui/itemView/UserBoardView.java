/*
 * A board row that can be filled in two ways. bindTo is for the regular list and shows the name,
 * the owner label and the description. bindToSearch hides the label, moves the owner into the
 * update line and pads the name. Both paths show StaticCache.mBoardDefault directly when the cover
 * URL is empty, and otherwise hand the image view to Ion with that drawable as the placeholder.
 */
package com.vellefen.plus.ui.itemView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.koushikdutta.ion.Ion;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.system.StaticCache;

public class UserBoardView extends RelativeLayout {
    @InjectView(R.id.user_board_image)
    ImageView mImage;
    @InjectView(R.id.user_board_name)
    TextView mName;
    @InjectView(R.id.user_board_label)
    TextView mLabel;
    @InjectView(R.id.user_board_update)
    TextView mUpdate;

    public UserBoardView(Context context) {
        super(context);
    }

    public UserBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    /**
     * Binds a board for the regular list. A null owner clears mLabel, and an empty cover URL resets
     * the image to the default.
     */
    public void bindTo(WPBoard item) {
        mName.setText(item.getBoardName());
        // The owner's name is prefixed with "@", so a user named "foo" shows as "@foo".
        if (item.getUser() != null)
            mLabel.setText("@" + item.getUser().getName());
        else
            mLabel.setText("");
        mUpdate.setText(item.getDescription());

        if (StringUtil.isEmpty(item.getCoverUrl())) {
            mImage.setImageDrawable(StaticCache.mBoardDefault);
        } else {
            // Here the default drawable is also the error image, so a failed load ends on it;
            // bindToSearch sets only a placeholder.
            Ion.with(mImage)
                    .placeholder(StaticCache.mBoardDefault).error(StaticCache.mBoardDefault)
                    .load(Utils.squareUrlWith(item.getCoverUrl(), 90));
        }

    }

    public void bindToSearch(WPBoard item) {
        mName.setText(item.getBoardName());
        // Adds 4 dp above and below the name, converted to pixels by Utils.dpToPix.
        mName.setPadding(0, Utils.dpToPix(4), 0, Utils.dpToPix(4));

        // In search results the owner line takes the description's place: mLabel is hidden, and
        // mUpdate carries "@" plus the name, or empty text when there is no owner.
        mLabel.setVisibility(GONE);
        if (item.getUser() != null)
            mUpdate.setText("@" + item.getUser().getName());
        else
            mUpdate.setText("");

        if (StringUtil.isEmpty(item.getCoverUrl())) {
            mImage.setImageDrawable(StaticCache.mBoardDefault);
        } else {
            Ion.with(mImage)
                    .placeholder(StaticCache.mBoardDefault)
                    .load(Utils.squareUrlWith(item.getCoverUrl(), 90));
        }

    }
}
