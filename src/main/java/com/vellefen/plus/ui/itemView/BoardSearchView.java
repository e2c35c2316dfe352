/*
 * Builds a search result row that shows a board's name and subscriber count. Views are bound when
 * inflation finishes, and bindTo fills them for each board.
 */
package com.vellefen.plus.ui.itemView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.WPBoard;

public class BoardSearchView extends RelativeLayout{
    @InjectView(R.id.item_board_name)
    TextView mName;
    @InjectView(R.id.item_board_info)
    TextView mInfo;
    public BoardSearchView(Context context) {
        super(context);
    }

    public BoardSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    public void bindTo(WPBoard wpBoard) {
        // Wraps the name in hash marks, e.g. a board named Travel shows #Travel#.
        mName.setText(String.format("#%s#", wpBoard.getBoardName()));
        // The format string is the total text, then %d, then the subscribe text, so a count of 12
        // lands between the two resource strings.
        mInfo.setText(String.format(WApplication.getContext().getString(R.string.total) + "%d" + WApplication.getContext().getString(R.string.subscribe), wpBoard.getSubscribes()));
    }
}
