/*
 * Builds the rows of a friends activity feed, one row per Message, where the message's action
 * number picks how the row is drawn. getView inflates or recycles a row and hands it to
 * setConvertView. That method loads the sender's avatar and writes an HTML sentence with one
 * anchor per linked person, collecting the matching user ids in the same order. It also fills the
 * row's photo area through addPhotoImageView, addUserImageView or addCommentView. htmlFormat then
 * turns each anchor into a NameClickSpan that opens that user's profile, so link order and id
 * order must stay in step.
 */
package com.vellefen.plus.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.model.Message;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.model.Topic;
import com.vellefen.plus.model.User;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.NoteDetailActivity;
import com.vellefen.plus.ui.activity.ProfileActivity;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.ContentRendering;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.volley.RequestManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FriendsFeedAdapter extends BaseAdapter {

    /**
     * Default avatar drawable, shown while the sender's avatar loads and again if the load fails.
     */
    private Drawable avaDef;
    /**
     * Side of one note thumbnail in pixels, sized so three fit across the screen after the fixed
     * 83dp of other content.
     */
    int mPhotoSize;
    /**
     * Gap in pixels between thumbnails and between avatars, read from a dimension resource.
     */
    int mPhotoMargin;
    int mUserSize;
    LayoutInflater mInflater;
    List<Message> mFriendsFeedsList = new ArrayList<Message>();
    private BaseFragmentActivity mActivity;
    /**
     * Most note thumbnails shown in one row; the grid in addPhotoImageView lays them out three per
     * row, two rows.
     */
    static final int DISPLAY_PHOTO_COUNT = 6;
    /**
     * Most avatars or comment thumbnails laid out side by side; more users than this adds an extra
     * icon after the last avatar.
     */
    static final int DISPLAY_FOLLOW_COUNT = 5;

    /**
     * Sentence fragments spliced between linked names in setConvertView, all loaded once by
     * initStr.
     */
    String followStr;
    String followPrefixStr;
    String followSuffixStr;
    String likeStr;
    String likeOneNoteStr;
    String likeOneNoteVedioStr;
    String likeManyNoteStr;
    String atOneNoteStr;
    String atManyNoteStr;
    String recommendNoteStr;
    String commentPrefixStr;
    String commentSuffixVideoStr;
    String commentSuffixStr;
    String joinTopicPrefixStr;
    String joinTopicSuffixStr;

    /**
     * Replaces the list only when the new one is non-empty; null or an empty list keeps the
     * current rows. It does not notify the list view, so callers must do that after calling it.
     */
    public void setData(List<Message> friendsFeedsList) {
        if (friendsFeedsList != null && friendsFeedsList.size() > 0) {
            mFriendsFeedsList.clear();
            mFriendsFeedsList.addAll(friendsFeedsList);
        }
    }

    /**
     * Views found once per inflated row and kept as the row's tag, so recycled rows skip
     * findViewById; headTag holds the pending avatar request so a rebind can cancel it.
     */
    class ViewHolder {
        ImageView head;
        ImageView vipIcon;
        TextView headPress;
        TextView content;
        TextView time;
        ImageLoader.ImageContainer headTag;

        RelativeLayout photo;
        ImageView type;

    }

    // The older callers still hand over their image loader; the adapter loads its images itself.
    public FriendsFeedAdapter(BaseFragmentActivity activity, com.nostra13.universalimageloader.core.ImageLoader imageLoader, LayoutInflater inflater) {
        this(activity, inflater);
    }

    /**
     * Computes sizes once from the screen width and resources. For example, with a 1080-pixel-wide
     * screen and dpToPixels(83) returning 249, mPhotoSize is (1080 - 249) / 3 = 277 pixels.
     */
    public FriendsFeedAdapter(BaseFragmentActivity activity, LayoutInflater inflater) {

        mActivity = activity;
        mInflater = inflater;
        mPhotoSize = (VellefenPlusApplication.screenWidth - CommonUtil.dpToPixels(83)) / 3 ;
        mPhotoMargin = (int) VellefenPlusApplication.context.getResources().getDimension(R.dimen.friendsfeed_photo_margin);
        mUserSize = (int) VellefenPlusApplication.context.getResources().getDimension(R.dimen.friendsfeed_user_avatar_size);
        avaDef = VellefenPlusApplication.context.getResources().getDrawable(R.drawable.avatar_default_96);
        initStr();
    }

    /**
     * Reads every feed string from the application resources at construction, so binding a row
     * never looks them up again.
     */
    public void initStr() {
        followStr = VellefenPlusApplication.context.getResources().getString(R.string.friendsfeed_follow);
        followPrefixStr = VellefenPlusApplication.context.getResources().getString(R.string.friendsfeed_follow_prefix);
        followSuffixStr = VellefenPlusApplication.context.getResources().getString(R.string.friendsfeed_follow_suffix);
        likeStr = VellefenPlusApplication.context.getResources().getString(R.string.friendsfeed_like);
        likeOneNoteStr = VellefenPlusApplication.context.getResources().getString(R.string.friendsfeed_like_one_note);
        likeOneNoteVedioStr = VellefenPlusApplication.context.getResources().getString(R.string.friendsfeed_like_one_note_video);
        likeManyNoteStr = VellefenPlusApplication.context.getResources().getString(R.string.friendsfeed_like_many_note);
        atOneNoteStr = VellefenPlusApplication.context.getResources().getString(R.string.friendsfeed_at_one_note);
        atManyNoteStr = VellefenPlusApplication.context.getResources().getString(R.string.friendsfeed_at_many_note);
        recommendNoteStr = VellefenPlusApplication.context.getResources().getString(R.string.friendsfeed_recommend_note);
        commentPrefixStr = VellefenPlusApplication.context.getResources().getString(R.string.friendsfeed_comment_prefix);
        commentSuffixVideoStr = VellefenPlusApplication.context.getResources().getString(R.string.friendsfeed_like_one_note_video);
        commentSuffixStr = VellefenPlusApplication.context.getResources().getString(R.string.friendsfeed_comment_suffix);
        joinTopicPrefixStr = VellefenPlusApplication.context.getResources().getString(R.string.friendsfeed_join_topic_prefix);
        joinTopicSuffixStr = VellefenPlusApplication.context.getResources().getString(R.string.friendsfeed_join_topic_suffix);

    }


    @Override
    public int getCount() {
        return mFriendsFeedsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFriendsFeedsList.get(position);
    }

    /**
     * Every row reports id 0; the list cannot tell rows apart by id.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Android requires each value from getItemViewType to lie between 0 and this count minus
        // one, so message actions must stay below 30 or recycling breaks.
        return 30;
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end maps to type 0 rather than throwing; other positions return the
        // message's action, so rows are recycled only into rows of the same action.
        if (position >= mFriendsFeedsList.size()) {
            return 0;
        } else {
            LogUtil.debugLog(this, "getItemViewType", "--action==" + mFriendsFeedsList.get(position).getAction() + "##");
            return mFriendsFeedsList.get(position).getAction();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position past the end of the list gets no view at all, and the method returns null.
        if (position < mFriendsFeedsList.size()) {
            ViewHolder holder;
            Message item = mFriendsFeedsList.get(position);
            if (convertView == null) {
                holder = new ViewHolder();

                // Inflated without a parent, so layout params set on the XML root are not applied;
                // the row's children are then located once and stored in a new holder.
                convertView = mInflater.inflate(R.layout.friends_trend_list_item, null);
                holder.head = (ImageView) convertView.findViewById(R.id.friendsfeed_list_item_head);
                holder.vipIcon = (ImageView) convertView.findViewById(R.id.friendsfeed_list_item_vip_label);
                holder.headPress = (TextView) convertView.findViewById(R.id.friendsfeed_list_item_head_press);
                holder.content = (TextView) convertView.findViewById(R.id.friendsfeed_list_item_content);
                holder.time = (TextView) convertView.findViewById(R.id.friendsfeed_list_item_time);
                holder.photo = (RelativeLayout) convertView.findViewById(R.id.friendsfeed_list_item_photo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            setConvertView(convertView, holder, item, position);
            return convertView;
        } else {
            return null;
        }
    }

    /**
     * Fills a row from its message. The switch writes an HTML sentence with one anchor per linked
     * person and adds each person's id to userIds in the same order. The anchors have empty hrefs
     * because htmlFormat later pairs the i-th anchor with userIds[i] and swaps in a profile link.
     * Each case also builds the photo area. Actions not listed below hide the row.
     */
    public void setConvertView(final View convertView, final ViewHolder holder, final Message item, final int position) {

        final int noteSize = item.getNotes().size();
        final int userSize = item.getUsers().size();
        StringBuffer text = new StringBuffer();
        // A recycled row may have been hidden by the default branch of an earlier bind, so it is
        // shown again before rebinding.
        convertView.setVisibility(View.VISIBLE);
        final List<String> userIds = new ArrayList<String>();

        // The photo area is rebuilt from scratch on every bind, so views from the row's previous
        // message are dropped first.
        holder.photo.removeAllViews();
        // Cancelling the earlier avatar request stops a slow response for the previous message
        // from landing in this recycled row's avatar view.
        if (holder.headTag != null) {
            holder.headTag.cancelRequest();
        }
        holder.headTag = RequestManager.loadImage(CommonUtil.imageUrlAdapter(item.getFromUser().getAvatar(), 0),
                RequestManager.getImageListener(holder.head, avaDef, avaDef));
        // The view type is the message action, so this switch and the recycling type agree.
        final int viewType = getItemViewType(position);
        switch (viewType) {
            // Follow event. Reads users[0] before branching, so it expects at least one followed
            // user. With more than three, only the first is named, followed by a count of the
            // rest; with 5 users that is the first name, then followPrefixStr, then 4, then
            // followSuffixStr. Otherwise every name is linked and joined by " , ".
            case 1:
                // Names are HTML-encoded so characters such as < or & in a name cannot break the
                // anchor markup that Html.fromHtml parses later.
                String fromName = TextUtils.htmlEncode(item.getFromUser().getName());
                String firstName = TextUtils.htmlEncode(item.getUsers().get(0).getName());
                text.append("<a href=\"\">").append(fromName).append("</a>").append(followStr);
                userIds.add(item.getFromUser().getUser_id());
                if (userSize > 3) {
                    // Two links (sender, then first user) get two ids in the same order.
                    userIds.add(item.getUsers().get(0).getUser_id());
                    text.append("<a href=\"\">").append(firstName).append("</a>").append(followPrefixStr).append((userSize - 1)).append(followSuffixStr);
                } else {
                    for (int i = 0; i < userSize; i++) {
                        String eachName = TextUtils.htmlEncode(item.getUsers().get(i).getName());
                        if (i == (userSize - 1)) {
                            text.append("<a href=\"\">").append(eachName).append("</a>");
                        } else {
                            text.append("<a href=\"\">").append(eachName).append("</a>").append(" , ");
                        }

                        // One id per linked name, added in the loop in the same order the names
                        // were appended.
                        userIds.add(item.getUsers().get(i).getUser_id());

                    }
                }
                addUserImageView(holder.photo, viewType, item, userSize);
                break;
            // Like event. With several notes, only the liker is linked and the count is shown.
            // With exactly one note, the note's author is linked as well, and the closing phrase
            // depends on whether the note has a video. With no notes, the sentence stays empty and
            // no thumbnails are added.
            case 2:
                if (noteSize > 1) {
                    String likeName = TextUtils.htmlEncode(item.getFromUser().getName());
                    text.append("<a href=\"\">").append(likeName).append("</a>").append(likeStr).append(" ").append(noteSize).append(likeManyNoteStr);
                    userIds.add(item.getFromUser().getUser_id());
                } else
                if (noteSize > 0) {
                    Note noteit = item.getNotes().get(0);
                    String to = TextUtils.htmlEncode(noteit.getAuthor().getName());
                    String from = TextUtils.htmlEncode(item.getFromUser().getName());
                    if (TextUtils.isEmpty(item.getNotes().get(0).getVideo())) {
                        text.append("<a href=\"\">").append(from).append("</a>").append(likeStr).append(" ").append("<a href=\"\">").append(to).append("</a>").append(likeOneNoteStr);
                    } else {
                        text.append("<a href=\"\">").append(from).append("</a>").append(likeStr).append(" ").append("<a href=\"\">").append(to).append("</a>").append(likeOneNoteVedioStr);
                    }
                    userIds.add(item.getFromUser().getUser_id());
                    userIds.add(noteit.getAuthor().getUser_id());
                }
                addPhotoImageView(holder.photo, viewType, item, noteSize);
                break;
            // Mention event. The sender is always linked. A second link appears only when exactly
            // one user is mentioned and that user is not the current user; mentioning the current
            // user appends a fixed phrase with no link and adds no id.
            case 3:
                int withSize = item.getWithUsers().size();
                text.append("<a href=\"\">").append(TextUtils.htmlEncode(item.getFromUser().getName())).append("</a>");
                userIds.add(item.getFromUser().getUser_id());
                if (withSize == 1) {
                    if (TextUtils.equals(item.getWithUsers().get(0).getUser_id(), StaticCache.currentUserId)) {
                        text.append(" @了你");
                    } else {
                        String atto = TextUtils.htmlEncode(item.getWithUsers().get(0).getName());
                        text.append(" @了 ").append("<a href=\"\">").append(atto).append("</a>");
                        userIds.add(item.getWithUsers().get(0).getUser_id());
                    }
                }
                addUserImageView(holder.photo, viewType, item, userSize);
                break;
            // Recommend event: one linked name, then a grid of the message's notes.
            case 4:
                String recommend = TextUtils.htmlEncode(item.getFromUser().getName());
                text.append("<a href=\"\">").append(recommend).append("</a>").append(recommendNoteStr);
                userIds.add(item.getFromUser().getUser_id());
                addPhotoImageView(holder.photo, viewType, item, noteSize);
                break;
            // Comment event. Reads notes[0], so it needs at least one note. It links the commenter
            // and the note's author, and the closing phrase depends on whether the note has a
            // video. The photo area gets one thumbnail plus the comment bubble.
            case 5:
                Note note = item.getNotes().get(0);
                String comfrom = TextUtils.htmlEncode(item.getFromUser().getName());
                String comto = TextUtils.htmlEncode(note.getAuthor().getName());
                if (TextUtils.isEmpty(note.getVideo()))
                    text.append("<a href=\"\">").append(comfrom).append("</a>").append(commentPrefixStr).append("<a href=\"\">").append(comto).append("</a>").append(commentSuffixStr);
                else
                    text.append("<a href=\"\">").append(comfrom).append("</a>").append(commentPrefixStr).append("<a href=\"\">").append(comto).append("</a>").append(commentSuffixVideoStr);
                userIds.add(item.getFromUser().getUser_id());
                userIds.add(note.getAuthor().getUser_id());
                addCommentView(holder.photo, viewType, item, 1);
                break;
            // Join-topic event. Only the sender is an anchor; the topic name is encoded plain
            // text. The second id added is never reached by htmlFormat, which reads only as many
            // ids as there are anchors.
            case 18:
                String joinTopicFrom = TextUtils.htmlEncode(item.getFromUser().getName());
                userIds.add(item.getFromUser().getUser_id());
                Topic topic = item.getTopic();
                userIds.add(topic.getTopicName());
                text.append("<a href=\"\">").append(joinTopicFrom).append("</a>").append(joinTopicPrefixStr).append(TextUtils.htmlEncode(topic.getTopicName())).append(joinTopicSuffixStr);
                addPhotoImageView(holder.photo, getItemViewType(position), item, noteSize);
                break;
            default:
                // Unknown actions are hidden rather than shown half-filled; the row still occupies
                // its position in the list.
                convertView.setVisibility(View.GONE);
                LogUtil.errorLog(this, "setConvertView", new StringBuilder().append("missed process action :").append(viewType).toString());
                break;
        }

        // LinkMovementMethod is what routes taps on the text to the ClickableSpans that htmlFormat
        // installs; without it, the names would not respond.
        holder.content.setMovementMethod(LinkMovementMethod.getInstance());
        String str = ContentRendering.getInstance().renderHttpText(text.toString());
        // Order matters: renderHttpText runs on the raw HTML string, then htmlFormat parses it and
        // swaps the links, then convetExpression works on the resulting Spanned.
        holder.content.setText(ContentRendering.convetExpression(htmlFormat(str, userIds)));

        holder.time.setText(CommonUtil.parseDate(item.getInitTime(), true));
        // Tapping the avatar overlay opens the sender's profile and records two analytics events.
        holder.headPress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ProfileActivity.class);
                intent.putExtra("user_id", item.getFromUser().getUser_id());
                mActivity.startActivity(intent);
                MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UMENG_EVENT_MESSAGE_AVATAR_TAPPED"));
                MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UM_MESSAGE_TAB_CLICK_NUM"));
            }
        });
        
        if(item.getFromUser() != null) {
	        // Flags 0 to 3 choose hidden, yellow VIP, blue VIP or the daren icon. Any other value
	        // leaves the icon as the row's previous bind set it.
	        switch (item.getFromUser().getVipFlag()) {
	            case 0:
	                holder.vipIcon.setVisibility(View.GONE);
	                break;
	            case 1:
	                holder.vipIcon.setVisibility(View.VISIBLE);
	                holder.vipIcon.setImageResource(R.drawable.timeline_icon_vip_yellow);
	                break;
	            case 2:
	                holder.vipIcon.setVisibility(View.VISIBLE);
	                holder.vipIcon.setImageResource(R.drawable.timeline_icon_vip_blue);
	                break;
	            case 3:
	                holder.vipIcon.setVisibility(View.VISIBLE);
	                holder.vipIcon.setImageResource(R.drawable.timeline_icon_daren);
	                break;
	        }
        } else {
        	holder.vipIcon.setVisibility(View.VISIBLE);
        }
    }

    // 图片视图
    public void addPhotoImageView(RelativeLayout layout, int type, final Message item, final int size) {
        List<RelativeLayout> list = new ArrayList<RelativeLayout>();
        // Six notes or more draw six cells; zero draws none.
        final int viewCount = Math.min(size, DISPLAY_PHOTO_COUNT);
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The video badge is pinned to the bottom-left of its cell. The same params object is
        // shared by every badge, which is fine because each badge sits in its own cell.
        videoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        videoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        RelativeLayout.LayoutParams lp = null;
        RelativeLayout.LayoutParams rllayout = null;

        for (int i = 0; i < viewCount; i++) {
            lp = new RelativeLayout.LayoutParams(mPhotoSize, mPhotoSize);
            rllayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            // Default margins give every cell a left gap and a bottom gap; the first cell of each
            // row resets the left gap to zero.
            lp.setMargins(mPhotoMargin, 0, 0, mPhotoMargin);
            // A final copy of the loop index, because the anonymous click listener cannot capture
            // the changing i.
            final int j = i;
            RelativeLayout iv_layout = new RelativeLayout(VellefenPlusApplication.context);
            ImageView iv = new ImageView(VellefenPlusApplication.context);
            iv_layout.setBackgroundColor(VellefenPlusApplication.context.getResources().getColor(R.color.picture_background_color_default));
            // A cell needs an id before later cells can be placed RIGHT_OF or BELOW it; the id is
            // taken from its hash code.
            iv_layout.setId(iv_layout.hashCode());
            // three photos per row
            if (i == 0) {
                lp.setMargins(0, 0, 0, mPhotoMargin);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if (i < 3) {
                // Cells 1 and 2 follow the previous cell on the first row.
                lp.addRule(RelativeLayout.RIGHT_OF, list.get(i - 1).getId());
            } else if (i == 3) {
                lp.setMargins(0, 0, 0, mPhotoMargin);
                // Cell 3 starts the second row under cell 0.
                lp.addRule(RelativeLayout.BELOW, list.get(0).getId());
            } else {
                lp.addRule(RelativeLayout.RIGHT_OF, list.get(i - 1).getId());
                // Cells 4 and 5 sit right of the previous cell and under the cell three back; cell
                // 4, for example, goes right of cell 3 and below cell 1.
                lp.addRule(RelativeLayout.BELOW, list.get(i - 3).getId());
            }

            TextView press = new TextView(VellefenPlusApplication.context);
            // A transparent view stacked over the image, filling the cell, that shows the
            // press-state selector.
            press.setBackgroundResource(R.drawable.list_press_selected_selector);

            iv_layout.addView(iv, rllayout);
            iv_layout.addView(press, rllayout);
            if (TextUtils.isEmpty(item.getNotes().get(j).getVideo()) == false) {
                ImageView ivVideo = new ImageView(VellefenPlusApplication.context);
                ivVideo.setImageResource(R.drawable.grid_icon_video);
                iv_layout.addView(ivVideo, videoParams);
            }

            layout.addView(iv_layout, lp);
            list.add(iv_layout);
            String photoUrl = CommonUtil.imageUrlAdapter(item.getNotes().get(i).getPhoto_url(), 1);
            RequestManager.loadImage(photoUrl, RequestManager.getImageListener(iv));
            iv_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, NoteDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // Opens the detail screen for the tapped note, passing the Note itself as a
                    // Serializable extra under "note".
                    bundle.putSerializable("note", (Serializable) item.getNotes().get(j));
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                    MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UMENG_EVENT_MESSAGE_PHOTO_DETAIL_TAPPED"));
                    MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UM_MESSAGE_TAB_CLICK_NUM"));
                }
            });
        }
    }


    // 头像视图
    public void addUserImageView(RelativeLayout layout, int type, final Message item, final int size) {
        List<ImageView> list = new ArrayList<ImageView>();
        final int viewCount = Math.min(size, DISPLAY_FOLLOW_COUNT);
        for (int i = 0; i < viewCount; i++) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mUserSize, mUserSize);
            if (i == 0) {
                lp.setMargins(0, 0, 0, 0);
            } else {
                lp.setMargins(mPhotoMargin, 0, 0, 0);
            }

            final int j = i;
            ImageView iv = new ImageView(VellefenPlusApplication.context);
            TextView pressTxt = new TextView(VellefenPlusApplication.context);
            pressTxt.setBackgroundResource(R.drawable.list_press_selected_selector);

            iv.setBackgroundColor(VellefenPlusApplication.context.getResources().getColor(R.color.picture_background_color_default));
            // The default avatar background replaces the color set on the line above and stays
            // visible until the download arrives.
            iv.setBackgroundResource(R.drawable.avatar_default);
            ImageView mask = new ImageView(VellefenPlusApplication.context);
            mask.setBackgroundResource(R.drawable.list_avatar_mask);
            // Only the avatar gets an id, and the next avatar is placed RIGHT_OF it; list holds
            // the avatars in order for that lookup.
            iv.setId(iv.hashCode());
            if (i == 0) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                lp.addRule(RelativeLayout.RIGHT_OF, list.get(i - 1).getId());
            }
            layout.addView(iv, lp);
            layout.addView(pressTxt, lp);
            list.add(iv);
            layout.addView(mask, lp);
            String photoUrl = CommonUtil.imageUrlAdapter(item.getUsers().get(i).getAvatar(), 0);

            RequestManager.loadImage(photoUrl, RequestManager.getImageListener(iv));
            // The overlay, not the image, takes the tap, since the overlay and mask are added on
            // top of the image.
            pressTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, ProfileActivity.class);
                    intent.putExtra("user_id", item.getUsers().get(j).getUser_id());
                    mActivity.startActivity(intent);
                    MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UMENG_EVENT_MESSAGE_AVATAR_TAPPED"));
                    MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UM_MESSAGE_TAB_CLICK_NUM"));
                }
            });
        }


        // More users than can be shown adds one further icon of thumbnail size after the last
        // avatar. Its RIGHT_OF rule is set on the params after addView, on the same params object
        // the icon holds.
        if (size > DISPLAY_FOLLOW_COUNT) {
            ImageView moreIcon = new ImageView(VellefenPlusApplication.context);
            moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mPhotoSize, mPhotoSize);
            lp.setMargins(mPhotoMargin, 0, 0, 0);
            layout.addView(moreIcon, lp);
            lp.addRule(RelativeLayout.RIGHT_OF, list.get(viewCount - 1).getId());
        }
    }


    // 大头贴评论
    public void addCommentView(RelativeLayout layout, int type, final Message item, final int size) {
        List<ImageView> list = new ArrayList<ImageView>();
        final int viewCount = Math.min(size, DISPLAY_FOLLOW_COUNT);
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        videoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        videoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);


        for (int i = 0; i < viewCount; i++) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mPhotoSize, mPhotoSize);

            final int j = i;
            ImageView iv = new ImageView(VellefenPlusApplication.context);
            ImageView pressTxt = new ImageView(VellefenPlusApplication.context);
            iv.setBackgroundColor(VellefenPlusApplication.context.getResources().getColor(R.color.picture_background_color_default));

            iv.setId(iv.hashCode());
            if (i == 0) {
                lp.setMargins(0, 0, 0, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                lp.setMargins(mPhotoMargin, 0, 0, 0);
                lp.addRule(RelativeLayout.RIGHT_OF, list.get(i - 1).getId());
            }
            layout.addView(iv, lp);

            // The video badge goes straight into the photo area at its bottom-left, which lines up
            // with the first thumbnail.
            if (TextUtils.isEmpty(item.getNotes().get(j).getVideo()) == false) {
                ImageView ivVideo = new ImageView(VellefenPlusApplication.context);
                ivVideo.setImageResource(R.drawable.grid_icon_video);
                layout.addView(ivVideo, videoParams);
            }

            list.add(iv);
            String photoUrl = CommonUtil.imageUrlAdapter(item.getNotes().get(i).getPhoto_url(), 1);

            RequestManager.loadImage(photoUrl, RequestManager.getImageListener(iv));
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, NoteDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // A thumbnail tap passes the tapped note, the whole note list and the note's
                    // index, unlike the grid in addPhotoImageView, which passes only the note.
                    bundle.putSerializable("note", (Serializable) item.getNotes().get(j));
                    bundle.putSerializable("note_list", (Serializable) item.getNotes());
                    bundle.putInt("position", j);
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                    MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UMENG_EVENT_MESSAGE_PHOTO_DETAIL_TAPPED"));
                    MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UM_MESSAGE_TAB_CLICK_NUM"));
                }
            });
        }


        TextView commentTxt = new TextView(VellefenPlusApplication.context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(mPhotoMargin, 0, mPhotoMargin, 0);
        commentTxt.setBackgroundResource(R.drawable.notify_comment_bubble);
        commentTxt.setPadding(CommonUtil.dpToPixels(16), CommonUtil.dpToPixels(4), CommonUtil.dpToPixels(16), CommonUtil.dpToPixels(4));
        // The comment text goes through the same expression rendering as the feed sentence,
        // without the HTML step.
        Spannable span = ContentRendering.convetExpression(item.getComment().getContent());
        commentTxt.setText(span);
        commentTxt.setTextSize(14.0f);
        commentTxt.setTextColor(VellefenPlusApplication.context.getResources().getColor(R.color.dm_table_header_text_color));
        lp.addRule(RelativeLayout.RIGHT_OF, list.get(viewCount - 1).getId());
        layout.addView(commentTxt, lp);

        // A tap on the bubble always opens the first note.
        commentTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, NoteDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("note", (Serializable) item.getNotes().get(0));
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
                MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UMENG_EVENT_MESSAGE_PHOTO_DETAIL_TAPPED"));
                MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UM_MESSAGE_TAB_CLICK_NUM"));
            }
        });
    }

    // 加入自定义的点击事件
    public Spanned htmlFormat(String text, List<String> userIds) {
        Spanned span = null;
        LogUtil.debugLog(this, "htmlFormat", "content==" + text);
        span = Html.fromHtml(text);
        if (span instanceof SpannableStringBuilder) {
            SpannableStringBuilder builder = (SpannableStringBuilder) span;
            URLSpan[] urlSpans = span.getSpans(0, span.length(), URLSpan.class);
            int i = 0;
            for (URLSpan urlSpan : urlSpans) {
                NameClickSpan mySpan = new NameClickSpan(userIds.get(i));
                ((Spannable) span).setSpan(mySpan, span.getSpanStart(urlSpan), span.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                // The URLSpan is removed so only the name span handles a tap; its empty href would
                // otherwise be opened too.
                builder.removeSpan(urlSpan);
                i++;
            }
        }
        return span;
    }

    /**
     * Clickable name drawn in white with no underline; a tap opens the given user's profile and
     * records the same two analytics events as an avatar tap.
     */
    private class NameClickSpan extends ClickableSpan {
        private String userId;

        public NameClickSpan(String userId) {
            this.userId = userId;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.WHITE);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(mActivity, ProfileActivity.class);
            intent.putExtra("user_id", userId);
            mActivity.startActivity(intent);
            MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UMENG_EVENT_MESSAGE_AVATAR_TAPPED"));
            MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UM_MESSAGE_TAB_CLICK_NUM"));

        }

    }
}
