/*
 * Shows the friend activity feed, one row per WPNotifyFeed, with the row kind chosen by the feed's
 * action. Follow and like feeds use a layout with an avatar, description, time and a
 * FriendFeedGridView of users or notes. Subscribe and recommend feeds use a board layout with the
 * board's image, name and note count, and any other action yields an empty TextView. Avatar taps
 * open the user's profile, while taps on the more indicator or on a board row go through one
 * listener that picks a destination from the view's tag.
 */
package com.vellefen.plus.ui.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.dataProvider.UsersProvider;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.model.WPNotifyFeed;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.StaticCache;
import com.vellefen.plus.theme.ThemeStore;
import com.vellefen.plus.ui.widget.FriendFeedGridView;
import com.vellefen.plus.util.RoundCornerTransformation;

public class FriendFeedAdapter extends BindableAdapter<WPNotifyFeed> {

    private static final int AVATAR_WIDTH = Utils.dpToPix(36);

    /**
     * Side length in pixels requested for the board's square image in board rows.
     */
    private static final int IMAGE_WIDTH = Utils.dpToPix(64);

    /**
     * Small avatar from StaticCache, captured once at class load and used as placeholder, error
     * image and the image for missing avatars.
     */
    private static final Drawable DRAWABLE = StaticCache.mAvatarSmall;

    private static final Drawable COLOR_DRAWABLE =
            new ColorDrawable(ThemeStore.getInstance().getColorByAttrId(R.attr.ten_pers_white));

    /**
     * Shared by the more indicator of follow rows, tagged with the feed's fromUser, and by whole
     * board rows, tagged with the board. A user tag opens that user's following list with a
     * push-in transition; a board of the activity category opens the public timeline by board id,
     * and any other board opens its own timeline. Other tags do nothing.
     */
    private View.OnClickListener mIndicatorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if(tag != null && tag instanceof WPUser){
                ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUserListUrl(UsersProvider.USER_TYPE_FOLLOWING, ((WPUser)tag).getUserId()), TransactionUtil.Transaction.PUSH_IN);
            } else if(tag instanceof WPBoard){
                WPBoard board = (WPBoard) tag;
                if(board.getCategoryId() == WPBoard.TYPE_ACTIVITY){
                    ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUrlPublicBoardTimeLineUrlById(board.getBoardId()));
                }else {
                    ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUrlBoardTimeLineUrl(board));
                }
            }
        }
    };

    /**
     * Opens the tagged user's profile and records a Umeng analytics event for the tap.
     */
    private View.OnClickListener mAvatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if(tag != null && tag instanceof WPUser){
                WPUser user = (WPUser) tag;
                ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getProfileUrlWithId(user.getUserId()));
                MobclickAgent.onEvent(context, "UMEMeFriendAvatar");
            }
        }
    };

    private RoundCornerTransformation mTransformation;

    public FriendFeedAdapter(Context context) {
        super(context);
        // The same transformation instance is reused for every avatar load.
        this.mTransformation = new RoundCornerTransformation(Utils.dpToPix(36));
    }

    @Override
    public WPNotifyFeed getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * getItemViewType returns the action itself, and Android requires view types in the range 0 to
     * getViewTypeCount() - 1, so every action value must lie between 0 and 31.
     */
    @Override
    public int getViewTypeCount() {
        return 32;
    }

    @Override
    public int getItemViewType(int position) {

        return getItem(position).action;
    }

    /**
     * The types paired here must match the ones paired in bindView, since each bind method looks
     * up views found only in its own layout.
     */
    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        View resultView;
        int viewType = getItemViewType(position);
        switch (viewType) {
            case WPNotifyFeed.FOLLOW:
            case WPNotifyFeed.LIKE:
                resultView = inflater.inflate(R.layout.item_friend_feed_like, container, false);
                break;
            case WPNotifyFeed.SUBSCRIBE:
            case WPNotifyFeed.RECOMMEND:
                resultView = inflater.inflate(R.layout.item_friend_feed_board, container, false);
                break;
            default:
                resultView=new TextView(context);
                break;
        }
        return resultView;
    }

    /**
     * Actions outside these four are not bound, leaving their TextView blank.
     */
    @Override
    public void bindView(WPNotifyFeed notifyFeed, int position, View convertView) {
        int actionType = notifyFeed.action;
        switch (actionType) {
            case WPNotifyFeed.FOLLOW:
            case WPNotifyFeed.LIKE:
                bindLikeView(notifyFeed, convertView);
                break;
            case WPNotifyFeed.SUBSCRIBE:
            case WPNotifyFeed.RECOMMEND:
                bindBoardView(notifyFeed, convertView);
                break;
        }
    }

    private void bindLikeView(WPNotifyFeed notifyFeed, View convertView) {
        ImageView avatarIV = (ImageView) convertView.findViewById(R.id.moving_list_item_avatar);
        ImageView indicatorIV = (ImageView) convertView.findViewById(R.id.like_disclosure_indicator);
        TextView nameTV = (TextView) convertView.findViewById(R.id.moving_list_item_name);
        TextView timeTV = (TextView) convertView.findViewById(R.id.moving_list_item_time);
        FriendFeedGridView contentGridView = (FriendFeedGridView) convertView.findViewById(R.id.moving_list_item_content);

        setAvatarDrawable(notifyFeed.fromUser, avatarIV);
        timeTV.setText(Utils.parseDate(notifyFeed.time, true));

        // LinkMovementMethod lets link spans in the description receive taps.
        nameTV.setMovementMethod(LinkMovementMethod.getInstance());
        nameTV.setText(notifyFeed.description);

        int action = notifyFeed.action;
        // Follow feeds fill the grid with users. More than six users, say seven, also shows the
        // indicator, whose tap opens the fromUser's following list. With no users both the grid
        // and the indicator are hidden.
        if (action == WPNotifyFeed.FOLLOW) {
            if (notifyFeed.users != null && notifyFeed.users.size() > 0) {
                contentGridView.setVisibility(View.VISIBLE);
                contentGridView.initUser(action, notifyFeed.users);
                if (notifyFeed.users.size() > 6) {
                    indicatorIV.setVisibility(View.VISIBLE);
                    indicatorIV.setOnClickListener(mIndicatorClickListener);
                    indicatorIV.setTag(notifyFeed.fromUser);
                } else {
                    indicatorIV.setVisibility(View.GONE);
                }
            } else {
                contentGridView.setVisibility(View.GONE);
                indicatorIV.setVisibility(View.GONE);
            }
        } else {
            // Like feeds fill the grid with notes and hide the indicator when notes are present.
            if (notifyFeed.notes != null && notifyFeed.notes.size() > 0) {
                contentGridView.initNotes(action, notifyFeed.notes);
                indicatorIV.setVisibility(View.GONE);
            }
        }
    }

    private void bindBoardView(WPNotifyFeed notifyFeed, View convertView) {
        ImageView avatarIV = (ImageView) convertView.findViewById(R.id.moving_list_item_avatar);
        TextView nameTV = (TextView) convertView.findViewById(R.id.moving_list_item_name);
        TextView timeTV = (TextView) convertView.findViewById(R.id.moving_list_item_time);
        ImageView boardImageView = (ImageView) convertView.findViewById(R.id.moving_board_image);
        TextView boardNameTV = (TextView) convertView.findViewById(R.id.moving_board_name);
        TextView boardInfoTV = (TextView) convertView.findViewById(R.id.moving_board_info);

        setAvatarDrawable(notifyFeed.fromUser, avatarIV);
        timeTV.setText(Utils.parseDate(notifyFeed.time, true));

        nameTV.setMovementMethod(LinkMovementMethod.getInstance());
        nameTV.setText(notifyFeed.description);

        WPBoard board = notifyFeed.board;
        if (board != null) {
            boardNameTV.setText(board.getBoardName());
            // The resource string is a format pattern that receives the board's note count.
            String boardInfo = context.getString(R.string.notes_and_subscribe);
            boardInfoTV.setText(String.format(boardInfo, board.getNoteCount()));

            Ion.with(boardImageView)
                    .placeholder(COLOR_DRAWABLE)
                    .error(COLOR_DRAWABLE)
                    .smartSize(true)
                    .load(board.getSquareImageUrl(IMAGE_WIDTH));

            // The whole row becomes the tap target, with the board as the tag
            // mIndicatorClickListener dispatches on, and a themed pressed background.
            convertView.setOnClickListener(mIndicatorClickListener);
            convertView.setTag(board);
            convertView.setBackgroundDrawable(ThemeStore.getInstance().getDrawableByAttrId(R.attr.list_press_bg));
        }
    }

    /**
     * An empty avatar URL shows the small placeholder directly without starting a load.
     */
    private void setAvatarDrawable(WPUser fromUser, ImageView avatarIV) {
        if (fromUser != null) {
            if (TextUtils.isEmpty(fromUser.getAvatar())) {
                avatarIV.setImageDrawable(DRAWABLE);
            } else {
                Ion.with(avatarIV)
                        .placeholder(DRAWABLE)
                        .error(DRAWABLE)
                        .transform(mTransformation)
                        .smartSize(true)
                        .load(fromUser.adapterNoteUrl(WPNote.AVATAR));
            }
            // The tag tells mAvatarClickListener which profile to open. With no fromUser, the
            // avatar shows the placeholder and its tag is cleared.
            avatarIV.setOnClickListener(mAvatarClickListener);
            avatarIV.setTag(fromUser);
        } else {
            avatarIV.setImageDrawable(DRAWABLE);
            avatarIV.setTag(null);
        }
    }
}
