/*
 * A full-width card for a board: a cover image at half the screen width in height, with title,
 * note count, optional owner avatar and a recommendation label. onFinishInflate binds the
 * children, sizes the image, mask and cover layers, and installs the cover's click routing.
 * bindView then stores the board and sets which overlays are visible from the board's category and
 * owner. The click handlers read the stored board, so they work only after bindView has run.
 */
package com.vellefen.plus.ui.itemView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.koushikdutta.ion.Ion;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.StaticCache;

public class HotBoardView extends RelativeLayout {

	@InjectView(R.id.image)
	public ImageView mImageView;
	@InjectView(R.id.image_avatar)
	public ImageView mAvatarView;
	@InjectView(R.id.bottom_sep_line)
	public LinearLayout mSepLine;
	@InjectView(R.id.name)
	public TextView mTitleText;
	@InjectView(R.id.count)
	public TextView mCountText;
	@InjectView(R.id.mask_view)
	public ImageView mMaskView;
	@InjectView(R.id.cover_view)
	public ImageView mCoverView;
	@InjectView(R.id.image_mask)
	public ImageView mMaskAvatar;
	@InjectView(R.id.recommend_text)
	public TextView mRecommendText;
	@InjectView(R.id.info_layout)
	public RelativeLayout mInfoLayout;
	/**
	 * This holds the board from the last bindView call and is null before the first one. Both
	 * click paths read it.
	 */
	private WPBoard mBoard;
	/**
	 * The flag is read only inside bindView, and nothing in this class sets it back to false.
	 */
	private boolean isEnableBottomMargin = false;

	public HotBoardView(Context context) {
		super(context);
	}

	public HotBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HotBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Takes effect on the next bindView, which shows the bottom separator line once the flag is
	 * set.
	 */
	public void enableBottomMargin() {
		isEnableBottomMargin = true;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ButterKnife.inject(this);

		// The image's own LayoutParams object is resized here and then handed to the mask and
		// cover views, so all three layers share one instance and stay the same size.
		LayoutParams lp = (LayoutParams) mImageView.getLayoutParams();
		// In the layout editor the display metrics supply the width instead of
		// WApplication.requestScreenWidth().
		if (isInEditMode()) {
			lp.width = getContext().getResources().getDisplayMetrics().widthPixels;
		} else {
			lp.width = WApplication.requestScreenWidth();
		}
		// The ratio evaluates to 0.5. For example, a width of 1080 px gives a height of (int)(1080
		// * 0.5) = 540 px.
		double ratio = 1.0 * 1 / 2;
		lp.height = (int) (mImageView.getLayoutParams().width * ratio);

		mMaskView.setLayoutParams(lp);
		mCoverView.setLayoutParams(lp);
		mCountText.setAlpha(0.5f);

		RelativeLayout.LayoutParams infoLayoutParams = (LayoutParams) mInfoLayout.getLayoutParams();
		// This centres the title and count block vertically within the card.
		infoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		mInfoLayout.setLayoutParams(infoLayoutParams);

		// Taps on the cover layer go to the activity timeline for activity boards and to a web
		// view of the board's link for web boards. Any other board opens its timeline for a
		// result, using request code 10017.
		mCoverView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap before the first bindView does nothing.
				if (mBoard != null) {
					if (mBoard.getCategoryId() == WPBoard.TYPE_ACTIVITY) {
						ActivityUrlMap.startActivityWithUrl(
								ActivityUrlMap.getUrlPublicBoardTimeLineUrl(mBoard), TransactionUtil.Transaction.PUSH_IN);
					}else if (mBoard.getCategoryId() == WPBoard.TYPE_WEB) {
						ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getWebviewUrl(mBoard.getLink()),
								TransactionUtil.Transaction.PUSH_IN);
					} else {
						ActivityUrlMap.startActivityForResultWithUrl(ActivityUrlMap.getUrlBoardTimeLineUrl(mBoard),
								10017, null, TransactionUtil.Transaction.PUSH_IN);
					}
				}
			}
		});
	}

	/**
	 * Safe to call again on a recycled card. The title and count are reset to visible first, and
	 * each branch below then hides what its category does not use.
	 */
	public void bindView(WPBoard board) {
		if (isEnableBottomMargin) {
			mSepLine.setVisibility(View.VISIBLE);
		} else {
			mSepLine.setVisibility(View.GONE);
		}

		mBoard = board;
		// The cover load goes straight into mImageView with Ion's default options, with no
		// placeholder or transform.
		Ion.with(mImageView).load(board.getCoverUrl());
		mTitleText.setText(board.getBoardName());
		mCountText.setText(String.format(getResources().getString(R.string.moment_subscribe_count), board.getNoteCount()));
		mTitleText.setVisibility(View.VISIBLE);
		mCountText.setVisibility(View.VISIBLE);
		// Web boards hide every overlay. Activity boards use INVISIBLE for the title, count and
		// avatar, so those views keep their space. A board with a hidden or absent owner keeps the
		// title and mask but drops both avatar layers, and leaves the count as set above.
		if (board.getCategoryId() == WPBoard.TYPE_WEB) {
			mCountText.setVisibility(View.GONE);
			mTitleText.setVisibility(View.GONE);
			mAvatarView.setVisibility(View.GONE);
			mMaskAvatar.setVisibility(View.GONE);
			mMaskView.setVisibility(View.GONE);
		} else if (board.getCategoryId() == WPBoard.TYPE_ACTIVITY) {
			mTitleText.setVisibility(View.INVISIBLE);
			mCountText.setVisibility(View.INVISIBLE);
			mAvatarView.setVisibility(View.INVISIBLE);
			mMaskAvatar.setVisibility(View.GONE);
			mMaskView.setVisibility(View.GONE);
		} else if (board.hiddenUser || board.getUser() == null) {
			mTitleText.setVisibility(View.VISIBLE);
			mAvatarView.setVisibility(View.GONE);
			mMaskAvatar.setVisibility(View.GONE);
			mMaskView.setVisibility(View.VISIBLE);
		} else if (board.getUser() != null) {
			mTitleText.setVisibility(View.VISIBLE);
			mCountText.setVisibility(View.VISIBLE);
			mAvatarView.setVisibility(View.VISIBLE);
			mMaskAvatar.setVisibility(View.VISIBLE);
			mMaskView.setVisibility(View.VISIBLE);

			// The owner avatar is loaded only in this branch, with the shared rounded-corner
			// transform and smartSize enabled.
			Ion.with(mAvatarView).transform(StaticCache.mRoundCornerTransformation).smartSize(true).load(
					board.getUser().adapterNoteUrl(WPNote.AVATAR));
		}
		// The recommendation label appears only for recommended boards that are neither activity
		// nor web boards.
		if (board.isRecommand && board.getCategoryId() != WPBoard.TYPE_ACTIVITY
				&& board.getCategoryId() != WPBoard.TYPE_WEB) {
			mRecommendText.setVisibility(View.VISIBLE);
		} else {
			mRecommendText.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the board owner's profile, and does nothing when the board has no user. It relies on
	 * bindView having set mBoard first.
	 */
	@OnClick(R.id.image_avatar)
	public void openUserProfile() {
		if (mBoard.getUser() != null) {
			ActivityUrlMap.startActivityWithUrl(
					ActivityUrlMap.getProfileUrlWithId(mBoard.getUser().getUserId()));
		}
	}
}
