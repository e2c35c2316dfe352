/*
 * Renders one user row in a list. bindTo fills the avatar and name, then picks which of
 * mGotoUserProfile, mAddFriends and mInventFriends to show from the list type and the user's
 * follow state, and installs click handlers. The follow handlers change the shared WPUser's
 * following flag and the row's views before the request answers, and undo both when it fails.
 * mItem records the user currently bound, so a late failure callback only repaints if the row
 * still shows that user. The child views exist only after onFinishInflate, so bindTo must come
 * after inflation.
 */
package com.vellefen.plus.ui.itemView;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.RequestCreator;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.StaticCache;
import com.vellefen.plus.theme.ThemeStore;
import com.vellefen.plus.ui.adapter.UsersAdapter;

public class WPUserView extends LinearLayout {

	@InjectView(R.id.avatar_image)
	ImageView mAvatarImage;
	@InjectView(R.id.user_name)
	TextView						mUserName;
	@InjectView(R.id.goto_userprofile)
	ImageView		mGotoUserProfile;
	@InjectView(R.id.userlist_add_friends)
	TextView						mAddFriends;
	@InjectView(R.id.userlist_invitent)
	TextView						mInventFriends;

	private Drawable				defaultAvatar;

	private RequestCreator			requestAvatar;

	/**
	 * Holds the last item passed to bindTo. Failure callbacks compare against it by identity,
	 * because the row can be rebound to another user while a request is still running.
	 */
	private WPUser					mItem;


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Fills the @InjectView fields; a required id missing from the inflated layout throws
		// here.
		ButterKnife.inject(this);

		defaultAvatar = StaticCache.mAvatarLarge;

	}

	public WPUserView(Context context) {
		super(context);
	}

	public WPUserView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bindTo(final WPUser item, final UsersAdapter usersAdapter, int type) {
		mItem = item;
		// With a null or empty avatar string no load is started and mAvatarImage is left as it
		// was.
		if (item.getAvatar() != null && !item.getAvatar().equals("")) {
			if (type == UsersAdapter.ADDRESSUSER) {
				// Ion loads the avatar URL from adapterNoteUrl, shows StaticCache.mAvatarMiddle
				// while loading and on error, and applies the shared round-corner transformation.
				Ion.with(mAvatarImage)
					.placeholder(StaticCache.mAvatarMiddle)
					.error(StaticCache.mAvatarMiddle)
					.transform(StaticCache.mRoundCornerTransformation)
					.smartSize(true)
					.load(item.adapterNoteUrl(WPNote.AVATAR));
			}
			else {
				Ion.with(mAvatarImage)
					.placeholder(StaticCache.mAvatarMiddle)
					.error(StaticCache.mAvatarMiddle)
					.transform(StaticCache.mRoundCornerTransformation)
					.smartSize(true)
					.load(item.adapterNoteUrl(WPNote.AVATAR));
			}
		}
		mUserName.setText(item.getName());
		// This switch sets only the visibility of the three action views and the row click for
		// each type; follow handlers are attached in the next switch. Types not listed here leave
		// all three views unchanged.
		switch (type) {
		case UsersAdapter.PROFILEUSER:
		case UsersAdapter.RECOMMENDUSER:
			mInventFriends.setVisibility(View.GONE);
			// A followed user shows the profile link in place of the follow label.
			if (item.isFollowing())
			{
				mGotoUserProfile.setVisibility(View.VISIBLE);
				mAddFriends.setVisibility(View.GONE);
			}
			else {
				mGotoUserProfile.setVisibility(View.GONE);
				mAddFriends.setVisibility(View.VISIBLE);
			}
			// Tapping the row opens the user's profile by its URL with a push-in transition.
			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getProfileUrl(item.getUserId(), item.getName()), TransactionUtil.Transaction.PUSH_IN);
				}
			});
			break;
		case UsersAdapter.SINAUSER:
			if (item.isFollowing()) {
				mAddFriends.setVisibility(View.GONE);
				mInventFriends.setVisibility(View.GONE);
				mGotoUserProfile.setVisibility(View.VISIBLE);
			}
			else {// 该用户未关注
				mAddFriends.setVisibility(View.VISIBLE);
				mInventFriends.setVisibility(View.GONE);
				mGotoUserProfile.setVisibility(View.GONE);
			}
			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getProfileUrl(item.getUserId(), item.getName()), TransactionUtil.Transaction.PUSH_IN);
				}
			});
			break;
		case UsersAdapter.ADDRESSUSER:
			mGotoUserProfile.setVisibility(View.GONE);
			// Contacts whose user type is exactly 1 get the invite label; any other value gets the
			// follow label. The profile link stays hidden in both cases.
			if (item.getUserType() != 1)
			{
				mAddFriends.setVisibility(View.VISIBLE);
				mInventFriends.setVisibility(View.GONE);
			}
			else {
				mAddFriends.setVisibility(View.GONE);
				mInventFriends.setVisibility(View.VISIBLE);
			}
			break;
		case UsersAdapter.RECOMMENDUSER2:
			mInventFriends.setVisibility(View.GONE);
			mGotoUserProfile.setVisibility(View.GONE);
			mAddFriends.setVisibility(View.VISIBLE);
			// For this type the follow label stays visible, and only its text and theme color show
			// the state: hasfollowed in color_font_5, addfollowed in color_font_4.
			if (item.isFollowing()) {
				mAddFriends.setText(getResources().getString(R.string.hasfollowed));
				mAddFriends.setTextColor(ThemeStore.getInstance().getColorByAttrId(R.attr.color_font_5));
			}
			else {
				mAddFriends.setText(getResources().getString(R.string.addfollowed));
				mAddFriends.setTextColor(ThemeStore.getInstance().getColorByAttrId(R.attr.color_font_4));
			}
			break;
		case UsersAdapter.LIKEUSERS:
			mInventFriends.setVisibility(View.GONE);
			mGotoUserProfile.setVisibility(View.GONE);
			mAddFriends.setVisibility(View.GONE);
			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getProfileUrl(item.getUserId(), item.getName()), TransactionUtil.Transaction.PUSH_IN);
				}
			});
			break;
		default:
			break;
		}
		// Types 0–2 share one follow handler. It switches the row to the followed state right
		// away, without waiting for the request, and switches it back if the request fails.
		switch (type) {
		case UsersAdapter.PROFILEUSER:
		case UsersAdapter.RECOMMENDUSER:
		case UsersAdapter.SINAUSER:
			mAddFriends.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A blocked user gets a toast and no request is sent.
					if (!item.isBlocked()) {
						VellefenPlusApi.followUser(AccountStore.getCurUid(getContext()), item.getUserId(), "follow", 0, new RequestListener<String>() {

							@Override
							public void onErrorResponse(VolleyError t) {
								Utils.syso("1");
								item.setFollowing(false);
								// Repaints only if this view still holds the same item object;
								// after a rebind, only the item's flag is reset.
								if (mItem == item) {
									mGotoUserProfile.setVisibility(View.GONE);
									mAddFriends.setVisibility(View.VISIBLE);
								}
							}

							@Override
							public void onResponse(String response) {
								Utils.syso("2");
							}
						});
						item.setFollowing(true);
						mGotoUserProfile.setVisibility(View.VISIBLE);
						mAddFriends.setVisibility(View.GONE);
					}
					else {
						Toast.makeText(getContext(), getResources().getString(R.string.be_blocked), Toast.LENGTH_SHORT).show();
					}
				}
			});
			break;
		case UsersAdapter.ADDRESSUSER:
			break;
		case UsersAdapter.LIKEUSERS:
			break;
		default:
			break;
		}

		// In type 4, both the label and the whole row send a follow. Both repaint the label as
		// followed at once, and back to unfollowed if the request fails.
		if (type == UsersAdapter.RECOMMENDUSER2) {
			mAddFriends.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (item.isBlocked()) {
						Toast.makeText(getContext(), getContext().getResources().getString(R.string.be_blocked), Toast.LENGTH_SHORT).show();
					}
					else {
						VellefenPlusApi.followUser(AccountStore.getCurUid(getContext()), item.getUserId(), "follow", 0, new RequestListener<String>() {

							@Override
							public void onErrorResponse(VolleyError t) {
								Utils.syso("1");
								item.setFollowing(false);
								if (mItem == item) {
									mAddFriends.setText(getResources().getString(R.string.addfollowed));
									mAddFriends.setTextColor(ThemeStore.getInstance().getColorByAttrId(R.attr.color_font_4));
								}
							}

							@Override
							public void onResponse(String response) {
								Utils.syso("2");
							}
						});
						item.setFollowing(true);
						mAddFriends.setText(getResources().getString(R.string.hasfollowed));
						mAddFriends.setTextColor(ThemeStore.getInstance().getColorByAttrId(R.attr.color_font_5));
					}

				}
			});
			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (item.isBlocked()) {
						Toast.makeText(getContext(), getResources().getString(R.string.be_blocked), Toast.LENGTH_SHORT).show();
					}
					else {
						VellefenPlusApi.followUser(AccountStore.getCurUid(getContext()), item.getUserId(), "follow", 0, new RequestListener<String>() {

							@Override
							public void onErrorResponse(VolleyError t) {
								Utils.syso("1");
								item.setFollowing(false);
								if (mItem == item) {
									mAddFriends.setText(getResources().getString(R.string.addfollowed));
									mAddFriends.setTextColor(ThemeStore.getInstance().getColorByAttrId(R.attr.color_font_4));
								}
							}

							@Override
							public void onResponse(String response) {
								Utils.syso("2");
							}
						});
						item.setFollowing(true);
						mAddFriends.setText(getResources().getString(R.string.hasfollowed));
						mAddFriends.setTextColor(ThemeStore.getInstance().getColorByAttrId(R.attr.color_font_5));
					}
				}
			});
			// Rows of this type get a transparent background instead of the one from the layout.
			this.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		}
		// Runs after all type-specific setup, so the signed-in user's own row shows none of the
		// three action views whatever the type. A null user id skips this check.
		if (item.getUserId() != null && item.getUserId().equals(AccountStore.getInstance().getCurUserId(getContext()))) {
			mInventFriends.setVisibility(View.GONE);
			mGotoUserProfile.setVisibility(View.GONE);
			mAddFriends.setVisibility(View.GONE);
		}
		// Visibility and text changes above can change the row's size, so a new layout pass is
		// requested.
		this.requestLayout();
	}


}
