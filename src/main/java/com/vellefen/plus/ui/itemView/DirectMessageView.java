/*
 * A list row for one direct message, showing the other participant's avatar and name, the message
 * text, its time and an unread marker. The child views are bound only in onFinishInflate, so the
 * row must be inflated from XML before bindTo is called; until then every view field is null.
 * bindTo chooses which participant to show by comparing the sender's id with the current account
 * id. It then fills the texts, starts a Picasso avatar load and toggles the unread marker.
 */
package com.vellefen.plus.ui.itemView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.vellefen.plus.util.RoundCornerTransformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.model.WPDirectMessage;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.StaticCache;

public class DirectMessageView extends LinearLayout {

	@InjectView(R.id.avatar_image)
	ImageView mAvatarImage;
	@InjectView(R.id.name)
	TextView mName;
	@InjectView(R.id.content)
	TextView mContent;
	@InjectView(R.id.time)
	TextView mTime;
	@InjectView(R.id.message_point)
	ImageView mDMTip;
	/**
	 * This is the most recent avatar request. Once it is non-null, a Picasso load may still be
	 * targeting mAvatarImage from an earlier bind.
	 */
	private RequestCreator requestAvatar;
	/**
	 * This is read once, when the view is constructed, so later changes to
	 * StaticCache.mAvatarSmall do not reach an existing row.
	 */
	private Drawable defaultAvatar = StaticCache.mAvatarSmall;
	/**
	 * The listener expects the clicked view's tag to hold a WPUser. It opens the chat timeline
	 * between the current account and that user, and a view whose tag is not a WPUser fails on the
	 * cast.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			WPUser user = (WPUser) v.getTag();
			ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getChatTimeLine(AccountStore.getCurUid(getContext()),
					user.getUserId(), user.getName(), true), TransactionUtil.Transaction.PUSH_IN);
		}
	};

	public DirectMessageView(Context context) {
		super(context);
	}

	public DirectMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ButterKnife.inject(this);
	}

	/**
	 * Rows are reused across items, so each call overwrites the texts and the marker visibility.
	 * The avatar is replaced only when the chosen user has a non-empty avatar URL.
	 */
	public void bindTo(WPDirectMessage item, int unreadDMCount, Picasso picasso) {
		// This cancels any pending load into the reused image view, so a slow request for the
		// previous item cannot land after the new one.
		if (requestAvatar != null) {
			picasso.cancelRequest(mAvatarImage);
		}
		// If the current account sent the message, the row shows the receiver with the "to"
		// prefix. Otherwise it shows the sender with the "from" prefix.
		if (item.getSender().getUserId().equals(AccountStore.getCurUid(getContext()))) {
			WPUser user = item.getReciever();
			String url = user.getAvatar();
			if (url != null && !url.equals("")) {
				requestAvatar = picasso.load(url).placeholder(defaultAvatar).error(defaultAvatar).transform(
						new RoundCornerTransformation(500));
				requestAvatar.into(mAvatarImage);
			}
			mName.setText(getResources().getString(R.string.to) + user.getName());
		} else {
			WPUser user = item.getSender();
			String url = user.getAvatar();
			if (url != null && !url.equals("")) {
				requestAvatar = picasso.load(url).placeholder(defaultAvatar).transform(
						new RoundCornerTransformation(500));
				requestAvatar.into(mAvatarImage);
			}
			mName.setText(getResources().getString(R.string.from) + user.getName());
		}
		mContent.setText(item.getContent());
		mTime.setText(Utils.parseDate(item.getCreatedAt(), true));
		// Zero hides the marker without keeping its space. Any other count, including a negative
		// one, shows it.
		mDMTip.setVisibility(unreadDMCount == 0 ? View.GONE : View.VISIBLE);
		requestLayout();
	}
}
