/*
 * Renders a mixed feed of notification messages, choosing the layout and binding from each
 * message's numeric action code. Actions 1, 2, 3, 5, 6, 10 and 13 use the follow-style row,
 * actions 4, 30 and 31 use the board row, and any other action gets an empty TextView. Views store
 * their target object in the view tag, and shared click listeners read that tag, check its type
 * and open the matching screen through ActivityUrlMap. Because the action doubles as the view
 * type, a recycled row always comes from a message with the same action, which keeps the inflate
 * and bind switches in step.
 */
package com.vellefen.plus.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.koushikdutta.ion.Ion;
import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.model.WPMessage;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.StaticCache;
import com.vellefen.plus.theme.ThemeStore;
import com.vellefen.plus.util.RoundCornerTransformation;

public class ProfileMsgAdapter extends BindableAdapter<WPMessage> {
    /**
     * Pixel sizes are computed once, when the class is loaded.
     */
    private static final int AVATAR_WIDTH = Utils.dpToPix(36);
    private static final int IMAGE_WIDTH = Utils.dpToPix(44);
    private static final int COVER_WIDTH = Utils.dpToPix(64);
    /**
     * Default avatar, used as the image when no avatar URL exists and as the placeholder and error
     * image while loading one.
     */
    private static final Drawable DRAWABLE = StaticCache.mAvatarSmall;
    private View.OnClickListener mForBoardClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            if (object != null && object instanceof WPBoard) {
                WPBoard board = (WPBoard) object;
                // Boards in the activity category open the public board timeline by id; all others
                // open the normal board timeline.
                if (board.getCategoryId() == WPBoard.TYPE_ACTIVITY) {
                    ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUrlPublicBoardTimeLineUrlById(board.getBoardId()));
                } else {
                    ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUrlBoardTimeLineUrl(board));
                }
            }
        }
    };
    private View.OnClickListener mForCmtClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            if (object != null && object instanceof WPNote) {
                // Comment notifications open the note's comments-and-likes screen with an upward
                // present transition.
                ActivityUrlMap.startActivityWithUrl(
                        ActivityUrlMap.getCmtLikesUrl((WPNote) object, false),
                        TransactionUtil.Transaction.PRESENT_UP);
            }
        }
    };
    private View.OnClickListener mAvatarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            if (object != null && object instanceof WPUser) {
                WPUser user = (WPUser) object;
                ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getProfileUrlWithId(user.getUserId()));
            }
        }
    };

    private View.OnClickListener mNoteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            if (object != null && object instanceof WPNote) {
                WPNote note = (WPNote) object;
                ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUrlSingleNotePath(note.getNoteId()),
                        TransactionUtil.Transaction.GROW_FADE);
            }
        }
    };
    private View.OnClickListener mFollowingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Object object = v.getTag();
            if (object != null && object instanceof WPUser) {
                final WPUser user = (WPUser) object;
                VellefenPlusApi.followUser(AccountStore.getCurUid(getContext())
                        , user.getUserId(), "follow", 0, new RequestListener<String>() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }

                            @Override
                            public void onResponse(String response) {
                                user.setFollowed(true);
                                // The response may arrive off the UI thread, so the refresh is
                                // posted through the view to run on its thread.
                                v.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        });
            }
        }
    };
    /**
     * Rounds the avatar corners with a 36 dp radius, which matches the avatar width.
     */
    private RoundCornerTransformation mTransformation = new RoundCornerTransformation(Utils.dpToPix(36));

    public ProfileMsgAdapter(Context context) {
        super(context);
    }

    @Override
    public long getItemId(int position) {
        // Uses the message's own id, so ids stay stable when rows move.
        return getItem(position).id;
    }

    @Override
    public int getItemViewType(int position) {
        // Action codes are used directly as view types, so each must be between 0 and 31 to fit
        // getViewTypeCount.
        return getItem(position).action;
    }

    @Override
    public int getViewTypeCount() {
        return 32;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        WPMessage message = getItem(position);
        View convertView;
        // This switch must list the same action groups as the one in bindView, or a row would be
        // bound against the wrong layout.
        switch (message.action) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 10:
            case 13:
                convertView = inflater.inflate(R.layout.item_message_follow, container, false);
                break;

            case 4:
            case 30:
            case 31:
                convertView = inflater.inflate(R.layout.item_friend_feed_board, container, false);
                break;
            default:
                // Unknown actions get a bare TextView, and bindView leaves it empty.
                convertView = new TextView(context);
                break;
        }
        return convertView;
    }

    @Override
    public void bindView(WPMessage item, int position, View view) {
        switch (item.action) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 10:
            case 13:
                bindFollowView(item, view);
                break;

            case 4:
            case 30:
            case 31:
                bindBoardView(item, view);
                break;

            default:
                break;
        }
    }

    private void bindFollowView(WPMessage item, View convertView) {
        ImageView avatar = (ImageView) convertView.findViewById(R.id.message_follow_item_avatar);
        TextView desc = (TextView) convertView.findViewById(R.id.message_follow_item_desc);
        TextView time = (TextView) convertView.findViewById(R.id.message_follow_item_time);
        ImageView followBtn = (ImageView) convertView.findViewById(R.id.message_follow_item_follow_btn);
        ImageView imageCover = (ImageView) convertView.findViewById(R.id.message_follow_item_follow_cover);
        WPUser user = item.fromUser;
        String avatarUrl = null;
        if (user != null) {
            avatarUrl = item.fromUser.getAvatar();
        }
        // Checked before the action, so a missing avatar URL shows the default image even for
        // action 31.
        if (TextUtils.isEmpty(avatarUrl)) {
            avatar.setImageDrawable(DRAWABLE);
        } else if (item.action == 31) {
            avatar.setImageDrawable(ThemeStore.getInstance().getDrawableByAttrId(R.attr.wp_notifications_icon_recommend_photo));
        } else {
            Ion.with(avatar)
                    .placeholder(DRAWABLE)
                    .error(DRAWABLE)
                    .transform(mTransformation)
                    .smartSize(true)
                    .load(user.adapterNoteUrl(WPNote.AVATAR));
        }
        avatar.setOnClickListener(mAvatarClickListener);
        // The tag is set even when the user is null; the avatar listener then ignores the click
        // because it checks the tag for null.
        avatar.setTag(user);
        // LinkMovementMethod makes links in the description text clickable.
        desc.setMovementMethod(LinkMovementMethod.getInstance());
        desc.setText(item.description);

        // For comment actions the second line shows the reply text rather than the formatted time.
        if (isCommentType(item.action)) {
            time.setText(item.replyDescription);
        } else {
            time.setText(Utils.parseDate(item.time, true));
        }
        time.setMovementMethod(LinkMovementMethod.getInstance());
        // Follow actions 1 and 10 link the whole row to the sender's profile and hide the note
        // thumbnail.
        if (isFollow(item.action)) {
            followBtn.setImageDrawable(null);
            imageCover.setVisibility(View.GONE);
            if (user != null) {
                convertView.setOnClickListener(mAvatarClickListener);
                convertView.setTag(user);
            } else {
                // With no sender the row tag is cleared, so a listener left on a recycled row
                // finds no user and does nothing.
                convertView.setTag(null);
            }
        } else {
            WPNote note = item.note;
            // The follow-button image shows a square thumbnail of the note only when the note has
            // a photo URL; the cover above it opens the note.
            if (note != null && !TextUtils.isEmpty(note.getPhotoUrl())) {
                Ion.with(context).load(note.getSquareImageUrl(IMAGE_WIDTH))
                        .intoImageView(followBtn);
                imageCover.setVisibility(View.VISIBLE);
                imageCover.setTag(note);
                imageCover.setOnClickListener(mNoteClickListener);
            } else {
                followBtn.setImageDrawable(null);
                imageCover.setVisibility(View.GONE);

            }
            if (isCommentType(item.action)) {
                convertView.setOnClickListener(mForCmtClickListener);
            } else {
                convertView.setOnClickListener(mNoteClickListener);
            }
            // The note is the tag for both the comment and note listeners, and each ignores the
            // click if the note is null.
            convertView.setTag(note);
        }
    }

    private void bindBoardView(WPMessage item, View convertView) {
        ImageView avatar = (ImageView) convertView.findViewById(R.id.moving_list_item_avatar);
        TextView name = (TextView) convertView.findViewById(R.id.moving_list_item_name);
        TextView time = (TextView) convertView.findViewById(R.id.moving_list_item_time);
        ImageView boardImage = (ImageView) convertView.findViewById(R.id.moving_board_image);
        TextView boardName = (TextView) convertView.findViewById(R.id.moving_board_name);
        TextView boardInfo = (TextView) convertView.findViewById(R.id.moving_board_info);
        setAvatarDrawable(item.fromUser, avatar);
        time.setText(Utils.parseDate(item.time, true));
        name.setMovementMethod(LinkMovementMethod.getInstance());
        name.setText(item.description);

        WPBoard board = item.board;
        // Board fields, the click listener and the tag are only set when the message carries a
        // board.
        if (board != null) {
            boardName.setText(board.getBoardName());
            String notesAnSubliace = context.getString(R.string.notes_and_subscribe);
            // The localized template receives the board's note count.
            boardInfo.setText(String.format(notesAnSubliace, board.getNoteCount()));
            Ion.with(context).load(board.getSquareImageUrl(COVER_WIDTH))
                    .intoImageView(boardImage);
            convertView.setOnClickListener(mForBoardClickListener);
            convertView.setTag(board);
        }
    }

    /**
     * Does nothing when the user is null, leaving whatever the recycled view showed before.
     */
    private void setAvatarDrawable(WPUser user, ImageView avatar) {
        if (user != null) {
            if (TextUtils.isEmpty(user.getAvatar())) {

                avatar.setImageDrawable(DRAWABLE);
            } else {
                Ion.with(avatar)
                        .placeholder(DRAWABLE)
                        .error(DRAWABLE)
                        .transform(mTransformation)
                        .smartSize(true)
                        .load(user.adapterNoteUrl(WPNote.AVATAR));
            }
            avatar.setOnClickListener(mAvatarClickListener);
            avatar.setTag(user);
        }
    }

    /**
     * Actions 5, 6 and 13 are treated as comment notifications.
     */
    private boolean isCommentType(int type) {
        return type == 5
                || type == 6
                || type == 13;
    }

    /**
     * Only actions 1 and 10 count as follow notifications; the other follow-layout actions link to
     * a note.
     */
    private boolean isFollow(int action) {
        return action == 1 || action == 10;
    }

}
