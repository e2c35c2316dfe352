/*
 * Builds a public board's header, which shows its description cut to three lines with a button to
 * show it all, and a cover image as wide as the screen at a 2:1 ratio. newInstance inflates it,
 * onFinishInflate binds and sizes the child views, then setBoard fills the text and loads the
 * cover. The cover comes straight from the board's cover URL or, when that is empty, from a
 * BoardProvider whose result arrives in didFinishedLoadingData. setDesc and expandOrCollapse share
 * the lines count and the isExpand flag.
 */
package com.vellefen.plus.ui.headerView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.koushikdutta.ion.Ion;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.dataProvider.BoardProvider;
import com.vellefen.plus.model.WPBoard;

public class PublicBoardHeaderView extends RelativeLayout implements DataConsumer {
    /**
     * Static, so one value shared by every instance; each call to newInstance replaces it with the
     * application context.
     */
    private static Context mContext;
    @InjectView(R.id.desc)
    TextView mTextDesc;
    @InjectView(R.id.btn_join)
    TextView mBtnJoin;
    @InjectView(R.id.layout_header_image)
    ImageView mHeaderImage;
    @InjectView(R.id.board_expand_button)
    TextView mExpandButton;
    private WPBoard mBoard;
    private boolean isExpand = false;
    final int DEFAULT_LINES = 3;
    /**
     * Estimated line count of the current description, set by setDesc; expandOrCollapse acts only
     * when it is above three.
     */
    int lines = DEFAULT_LINES;

    public PublicBoardHeaderView(Context context) {
        super(context);
    }

    public PublicBoardHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublicBoardHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static PublicBoardHeaderView newInstance(Context context) {
        mContext = context.getApplicationContext();
        // The root passed is null, so the layout's own root view is returned; the cast needs
        // header_public_board's root to be this class.
        return (PublicBoardHeaderView) inflate(context, R.layout.header_public_board, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) mHeaderImage.getLayoutParams();
        layoutParams.width = WApplication.requestScreenWidth();
        // Height is half the width with integer division, e.g. a 1080 px screen gives a 1080 x 540
        // image.
        layoutParams.height = mHeaderImage.getLayoutParams().width * 1 / 2;
        mHeaderImage.setLayoutParams(layoutParams);
    }

    /**
     * Needs the views injected and a non-null board. With a cover URL, any old provider has
     * clearConsumer called and is dropped before the image loads directly; without one, a new
     * BoardProvider for the board id is started and answers through didFinishedLoadingData.
     */
    public void setBoard(WPBoard board) {
        mBoard = board;
        setDesc();
        if (!StringUtil.isEmpty(board.getCoverUrl())) {
            if (boardProvider != null) {
                boardProvider.clearConsumer();
                boardProvider = null;
            }
            Ion.with(mHeaderImage)
                    .load(board.getCoverUrl());
        } else {
            if (boardProvider != null) {
                // No nulling here because the field is replaced on the next line.
                boardProvider.clearConsumer();
            }
            boardProvider = new BoardProvider(this, board.getBoardId());
            boardProvider.loadNew();
        }
    }

    public void setDesc() {
        String desc = mBoard.getDescription();
        mTextDesc.setText(desc);
        // Measures the text as one unbroken line, then divides by the usable width (screen minus
        // 10 dp per side) rounding up: 1500 px of text on 700 px gives (1500 + 699) / 700 = 3.14,
        // cast to 3 lines.
        float len = mTextDesc.getPaint().measureText(desc);
        int maxLen = WApplication.requestScreenWidth() - Utils.dpToPix(10) * 2;
        lines = (int) ((len + (maxLen - 1)) / maxLen);
        // Shows at most three lines at first, while lines keeps the full count for expanding.
        if (lines >= 3) {
            mTextDesc.setLines(3);
        } else {
            mTextDesc.setLines(lines);
        }
        // Each new description starts collapsed, so the flag and button label are reset together.
        isExpand = false;
        mExpandButton.setText(WApplication.getContext().getString(R.string.expansion));
        // The button shows only above three lines; text of exactly three lines fits without it.
        if (lines > 3) {
            mExpandButton.setVisibility(VISIBLE);
        } else {
            mExpandButton.setVisibility(GONE);
        }
    }

    /**
     * Set only when the board has no cover URL; setBoard leaves it null after loading a cover
     * directly.
     */
    BoardProvider boardProvider;

    @Override
    public void didFinishedLoadingData(DataProvider dataProvider, Object responseData, LoadingType loadingType) {
        // Casts the result to WPBoard and loads its cover URL into the header image.
        WPBoard responseBoard = (WPBoard) (responseData);
        Ion.with(mHeaderImage)
                .load(responseBoard.getCoverUrl());
    }

    @Override
    public void didLoadDataFail(DataProvider dataProvider, String errorHint, LoadingType loadingType) {

    }

    @OnClick(R.id.board_expand_button)
    public void expandOrCollapse() {
        // At three lines or fewer the button is hidden and a click does nothing; otherwise each
        // click flips between all lines and three, switching the label to match.
        if (lines > 3) {
            if (!isExpand) {
                mTextDesc.setLines(lines);
                isExpand = true;
                mExpandButton.setText(WApplication.getContext().getString(R.string.collapse));
            } else {
                mTextDesc.setLines(3);
                isExpand = false;
                mExpandButton.setText(WApplication.getContext().getString(R.string.expansion));
            }
        }
    }
}
