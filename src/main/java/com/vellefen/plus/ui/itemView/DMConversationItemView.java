/*
 * Shows one direct-message row: the sender's rounded avatar, the message text with clickable
 * links, a send-status icon, and a timestamp that appears only at gaps in the conversation. bindTo
 * takes the message, the previous message's creation time and whether this is the first row.
 * Tapping the avatar opens the sender's profile through ActivityUrlMap.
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
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.model.WPDirectMessage;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.StaticCache;
import com.vellefen.plus.util.RoundCornerTransformation;

public class DMConversationItemView extends RelativeLayout {
    @InjectView(R.id.dm_msg_avatar)
    public ImageView dmAvatar;
    @InjectView(R.id.dm_content)
    public TextView dmContent;
    @InjectView(R.id.dm_send_status)
    public ImageView dmSendStatus;
    @InjectView(R.id.dm_time)
    public TextView dmTime;
    /**
     * Static, so StaticCache.mAvatarSmall is read once when the class loads and serves as
     * placeholder and error image for every avatar.
     */
    private final static Drawable DRAWABLE = StaticCache.mAvatarSmall;
    /**
     * Gap between creation times, in the units of getCreatedAt, beyond which a row shows its time.
     */
    private final int interval = 120;
    private RequestCreator requestAvatar;

    public DMConversationItemView(Context context) {
        super(context);
    }

    public DMConversationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DMConversationItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    /**
     * One transformation per row, built from Utils.dpToPix(100) and reused for every bind.
     */
    private RoundCornerTransformation mTransformation = new RoundCornerTransformation(Utils.dpToPix(100));

    public void bindTo(WPDirectMessage wpDirectMessage, Picasso picasso, long lastDmCreateAt, boolean isFirstItem) {
        if (requestAvatar != null)
            picasso.cancelRequest(dmAvatar);
        String avatarUrl = wpDirectMessage.getSender().getAvatar();
        Ion.with(dmAvatar)
                .placeholder(DRAWABLE)
                .error(DRAWABLE)
                .smartSize(true)
                .transform(mTransformation)
                .load(avatarUrl);
        // A new listener each bind captures this message, so a tap opens the profile of the
        // message the row currently shows.
        dmAvatar.setOnClickListener(new UserClickListener(wpDirectMessage));
        // A status other than these three leaves whatever icon the row already had.
        switch (wpDirectMessage.status) {
            case WPDirectMessage.SENDING: // sending
                dmSendStatus.setImageResource(R.drawable.wp_message_dm_sending);
                break;
            case WPDirectMessage.FAILED: // send failed
                dmSendStatus.setImageResource(R.drawable.wp_message_dm_resend);
                dmSendStatus.clearAnimation();
                break;
            case WPDirectMessage.SENDED: // sent
                dmSendStatus.setImageDrawable(null);
                break;
        }
        // Tags the status icon with its message so code holding only the view can reach the
        // message.
        dmSendStatus.setTag(wpDirectMessage);

        // Decorates before getContent is read, so the shown text is the decorated version.
        wpDirectMessage.decorateContent();
        dmContent.setMovementMethod(LinkMovementMethod.getInstance());// 若加此句则可点击
        dmContent.setText(wpDirectMessage.getContent());
        long createdAt = wpDirectMessage.getCreatedAt();
        // The first row always shows its time; later rows show it only for a positive time more
        // than 120 past the previous one. E.g. previous 1000 and current 1150 gives 150 > 120 and
        // shows the time, while 1100 shows nothing.
        if (isFirstItem || (createdAt > 0 && createdAt - lastDmCreateAt > interval)) {
            dmTime.setText(Utils.parseDate(wpDirectMessage.getCreatedAt(), true));
        } else {
            // Set to empty so no time from an earlier bind stays visible.
            dmTime.setText("");
        }
    }

    private static class UserClickListener implements OnClickListener {

        private final WPDirectMessage wpDirectMessage;

        public UserClickListener(WPDirectMessage wpDirectMessage) {
            this.wpDirectMessage = wpDirectMessage;
        }

        @Override
        public void onClick(View v) {
            // Opens the sender's profile by user id and name, with no transition argument passed.
            ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getProfileUrl(wpDirectMessage.getSender().getUserId(), wpDirectMessage.getSender().getName()));
        }
    }
}
