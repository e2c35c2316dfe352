/*
 * Shows one comment row: a rounded avatar that opens the commenter's profile, the name coloured by
 * whether the commenter is the given author, linked comment text and a relative time. Views and
 * the default avatar are only set in onFinishInflate, so bindTo needs a view inflated from layout.
 */
package com.vellefen.plus.ui.itemView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.koushikdutta.ion.Ion;
import com.vellefen.core.utils.DateUtil;
import com.vellefen.lightroom.core.util.StringUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.model.WPComment;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.StaticCache;
import com.vellefen.plus.util.RoundCornerTransformation;

public class WPCommentItemView extends RelativeLayout{

	@InjectView(R.id.item_comment_avatar)
	ImageView mAvatar;
	@InjectView(R.id.item_comment_user_name)
	TextView mUserName;
	@InjectView(R.id.item_comment_content)
	TextView mContent;
	@InjectView(R.id.item_comment_time)
	TextView mTime;
	private Drawable defaultAvatar;


	public WPCommentItemView(Context context) {
		super(context);
	}

    public WPCommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ButterKnife.inject(this);
		defaultAvatar = StaticCache.mAvatarLarge;
	}

	public void bindTo(WPComment comment,String authorId){
		Ion.with(mAvatar).placeholder(defaultAvatar).error(defaultAvatar).transform(new RoundCornerTransformation(100)).load(comment.getSquareAvatar());
		mAvatar.setOnClickListener(new UserClickListener(comment));
		// Without a user the name is blanked, but the avatar still gets a listener, which then
		// does nothing on click.
		if (comment.getUser() != null) {
			mUserName.setText(comment.getUser().getName());
			if (comment.getUser().getUserId().equals(authorId)) {
				mUserName.setTextColor(getResources().getColor(R.color.font_color_3));
			} else {
				mUserName.setTextColor(getResources().getColor(R.color.font_color_1));
			}
		} else {
			mUserName.setText("");
		}
		// decorateContent runs before commentShow is read, and LinkMovementMethod lets links in
		// that text respond to taps.
		comment.decorateContent();
		mContent.setMovementMethod(LinkMovementMethod.getInstance());
		mContent.setText(comment.commentShow);
		if (!StringUtil.isEmpty(comment.getCreated_at())){
            // created_at is treated as seconds in a decimal string and scaled to milliseconds:
            // "1400000000" becomes 1400000000000. A non-numeric value makes Long.parseLong throw.
            long time = Long.parseLong(comment.getCreated_at());
			mTime.setText(DateUtil.timeAgo(getContext(), ((long) 1000) * time));
		} else {
			mTime.setText("");
		}
	}

	/**
	 * Keeps the comment it was built for, so each row's click opens that comment's user by user id
	 * and name, or does nothing without a user.
	 */
	private static class UserClickListener implements OnClickListener{
		private final WPComment wpComment;

		public UserClickListener(WPComment comment) {
			wpComment = comment;
		}

		@Override
		public void onClick(View v) {
			if (wpComment.getUser() != null)
				ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getProfileUrl(wpComment.getUser_id(),wpComment.getUser().getName()));
		}
	}


}
