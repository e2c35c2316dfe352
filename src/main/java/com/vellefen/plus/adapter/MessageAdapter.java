/*
 * Binds a list of Message objects to rows of one list-item layout, picking each row's icons,
 * title, content, image and click targets from the message's action number. setData copies the
 * messages in, finds where unread messages end, and asks the list to redraw. getView reuses or
 * inflates a row, and setConvertView fills it. The title is built as HTML in which each user name
 * is an anchor with an empty href. htmlFormat then turns those anchors into NameClickSpan links
 * bound to user ids in the order they appear. Row, avatar, photo and add-button taps go to the
 * MessageFragmentCallBack, which must be set before any of those taps arrive.
 */
package com.vellefen.plus.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.model.Message;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.ui.activity.CommentListActivity;
import com.vellefen.plus.ui.activity.ProfileActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.ui.activity.TagNotesActivity;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.ContentRendering;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageAdapter extends BaseAdapter {

	/**
	 * The adapter keeps its own list; setData clears it and copies in the caller's messages, so
	 * later changes to the caller's list only show after another setData.
	 */
	List<Message> mMessageList = new ArrayList<Message>();
	LayoutInflater mInflater;
	Activity mActivity;
	MessageFragmentCallBack mMessageFragmentCallBack;

	/**
	 * Text templates loaded by initStr. setConvertView joins them with escaped user names and
	 * topic names to build the HTML title of each row.
	 */
	String followStr;
	String likeStr;
	String likeOneNoteStr;
    String likeOneNoteVideoStr;
	String likeManyNoteStr;
	String hotRecommendStr;
	String atOneNoteStr;
	String atManyNoteStr;
	String commentYourNoteStr;
    String commentYourNoteVideoStr;
	String commentReplyStr;
	String commentPrefixStr;
	String commentSuffixStr;
	String mentionedStr;
	String directMessageStr;
	String recommendUserPrefix;
	String recommendUserSuffix;
    String joinTopicNewStr;
    String joinTagStr;
	String joinTopicPrefixStr;
	String joinTopicSuffixStr;
	String youStr;
	/**
	 * Maps a topic name to its topic id. Entries are added while type 18 rows are bound and read
	 * when a "#name#" link is tapped, so a tag link can only resolve an id for a topic whose row
	 * has already been shown.
	 */
	Map<String , String> mRenderTagMap = new HashMap<String, String>();
	/**
	 * Default avatar, used both while an avatar request is loading and when it fails.
	 */
	private Drawable avaDef;
	
	/**
	 * Index of the last new message before the first "read" marker row. That row drops its divider
	 * and gets extra bottom padding; -1 matches no row.
	 */
	int lastNewMessagePosition = -1;

	/**
	 * Scans for the first message whose content equals the "read" marker string and stores the
	 * index just before it. With the marker at index 3 the value becomes 2; with it at index 0 it
	 * becomes -1. If no message matches, the earlier value is kept.
	 */
	public void setLastNewMessagePosition(List<Message> newMessages){
		int size = newMessages.size();
		for(int i = 0 ; i < size ; i++){
			Message temp = newMessages.get(i);
			if(VellefenPlusApplication.context.getResources().getString(R.string.message_readed).equals(temp.getContent())){
				lastNewMessagePosition = i-1;
				break;
			}
		}
	}
	/**
	 * A null or empty list is ignored, so the rows already shown stay as they were. Otherwise the
	 * list is replaced, the unread boundary is recomputed from the new messages, and the list view
	 * is told to redraw.
	 */
	public void setData(List<Message> newMessages) {
		if (newMessages != null && newMessages.size() > 0) {
			mMessageList.clear();
			mMessageList.addAll(newMessages);
			setLastNewMessagePosition(newMessages);
			LogUtil.debugLog(this, "getMessagelist","--lmMessageList.size :"+mMessageList.size() );
			notifyDataSetChanged();
		}
	}

	/**
	 * Reads every title template from the application context's resources. The constructor calls
	 * it once, and type 18 binding calls it again if the join-topic prefix is still empty.
	 */
	public void initStr() {
		followStr = VellefenPlusApplication.context.getResources().getString(
				R.string.message_follow);
		likeStr = VellefenPlusApplication.context.getResources().getString(
				R.string.friendsfeed_like);
		likeOneNoteStr = VellefenPlusApplication.context.getResources().getString(
				R.string.message_like_one_note);
        likeOneNoteVideoStr = VellefenPlusApplication.context.getResources().getString(
                R.string.message_like_one_note_video);
		likeManyNoteStr = VellefenPlusApplication.context.getResources()
				.getString(R.string.friendsfeed_like_many_note);
		hotRecommendStr = VellefenPlusApplication.context.getResources()
				.getString(R.string.message_hot_recommend);
		atOneNoteStr = VellefenPlusApplication.context.getResources().getString(
				R.string.friendsfeed_at_one_note);
		atManyNoteStr = VellefenPlusApplication.context.getResources().getString(
				R.string.friendsfeed_at_many_note);
		commentYourNoteStr = VellefenPlusApplication.context.getResources()
				.getString(R.string.message_comment_your_note);
        commentYourNoteVideoStr = VellefenPlusApplication.context.getResources()
                .getString(R.string.message_comment_your_note_video);
		commentReplyStr = VellefenPlusApplication.context.getResources()
				.getString(R.string.message_comment_reply);
		commentPrefixStr = VellefenPlusApplication.context.getResources()
				.getString(R.string.friendsfeed_comment_prefix);
		commentSuffixStr = VellefenPlusApplication.context.getResources()
				.getString(R.string.friendsfeed_comment_suffix);
		mentionedStr = VellefenPlusApplication.context.getResources().getString(
				R.string.message_mentioned_you);
		directMessageStr = VellefenPlusApplication.context.getResources()
				.getString(R.string.message_direct_message);
		recommendUserPrefix = VellefenPlusApplication.context.getResources()
				.getString(R.string.message_recommend_user_prefix);
		recommendUserSuffix = VellefenPlusApplication.context.getResources()
				.getString(R.string.message_recommend_user_suffix);

        joinTopicNewStr = VellefenPlusApplication.context.getResources()
                .getString(R.string.message_join_topic_new);
        joinTagStr = VellefenPlusApplication.context.getResources()
                .getString(R.string.message_join_tag);

		joinTopicPrefixStr = VellefenPlusApplication.context
				.getResources().getString(R.string.friendsfeed_join_topic_prefix);
		joinTopicSuffixStr = VellefenPlusApplication.context
				.getResources().getString(R.string.friendsfeed_join_topic_suffix);
		
		youStr = VellefenPlusApplication.context
				.getResources().getString(R.string.message_you);
	}

	/**
	 * The strings are read once here from the application context, so the adapter must be created
	 * after that context exists.
	 */
	// The older callers still hand over their image loader; the adapter loads its images itself.
	public MessageAdapter(Activity act, com.nostra13.universalimageloader.core.ImageLoader imageLoader, LayoutInflater inflater) {
		this(act, inflater);
	}

	/**
	 * Resolves the templates and the default avatar at construction. Both constructors end here,
	 * so the passed inflater is what every new row is inflated with.
	 */
	public MessageAdapter(Activity act, LayoutInflater inflater) {
		this.mActivity = act;
		mInflater = inflater;
		initStr();
		avaDef = mActivity.getResources().getDrawable(R.drawable.avatar_default_96);
	}

	@Override
	public int getCount() {
		return mMessageList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessageList.get(position);
	}

	/**
	 * Each row's view type is its message action number, so a recycled row is only handed to a
	 * message with the same action. The action numbers handled in setConvertView go up to 20.
	 */
	@Override
	public int getViewTypeCount() {
		return 30;
	}

	@Override
	public int getItemViewType(int position) {
		return mMessageList.get(position).getAction();
	}

	/**
	 * Every row reports id 0, so item ids carry no meaning for this list.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Stays null when position is past the end of the list, and that null is what gets
		// returned.
		View view = null;
		LogUtil.debugLog(this,"getView","--mMessageList=="+mMessageList.size()+"--position=="+position);
		if (position < mMessageList.size()) {

			Message currentMessage = mMessageList.get(position);
			ViewHolder holder;
			// A new row is inflated only when there is no recycled one. Its child views are looked
			// up once and stored in a ViewHolder kept as the row's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.message_list_item,
						null);
				holder.typeIcon = (ImageView) convertView
						.findViewById(R.id.message_list_item_type_icon);
				holder.head = (ImageView) convertView
						.findViewById(R.id.message_list_item_head);
				holder.headPress = (TextView) convertView
						.findViewById(R.id.message_list_item_head_press);
				holder.headMask = (TextView) convertView
						.findViewById(R.id.message_list_item_head_mask);
				holder.headLayout = (RelativeLayout) convertView
						.findViewById(R.id.message_list_item_head_layout);
				holder.topLayout = (RelativeLayout) convertView
						.findViewById(R.id.message_list_top);
				holder.title = (TextView) convertView
						.findViewById(R.id.message_list_item_title);
				holder.content = (TextView) convertView
						.findViewById(R.id.message_list_item_content);
				holder.time = (TextView) convertView
						.findViewById(R.id.message_list_item_time);
				holder.photo = (ImageView) convertView
						.findViewById(R.id.message_list_item_photo);
				holder.photoPress = (TextView) convertView
						.findViewById(R.id.message_list_item_photo_press);
				holder.photoMask = (TextView) convertView
						.findViewById(R.id.message_list_item_photo_mask);
               	holder.tag = (TextView) convertView
                        .findViewById(R.id.message_list_item_tag);
				holder.addIcon = (Button) convertView
						.findViewById(R.id.message_list_item_add_icon);
				holder.divideLine = (ImageView) convertView
						.findViewById(R.id.message_list_item_divide_line); 
				holder.headerType = (TextView) convertView
						.findViewById(R.id.message_list_header_type); 
                holder.videoIcon = (ImageView) convertView
                        .findViewById(R.id.message_list_item_icon_video); 
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled and new rows go through the same binding, which first resets the visibility
			// of every view it may change.
			setConvertView(convertView, holder, currentMessage, position);
			view = convertView;
		}
		return view;
	}

	public void setConvertView(View convertView, final ViewHolder holder,
			final Message message, final int position) {
		LogUtil.debugLog(this,"setConvertView","--position=="+position);
		int noteSize = message.getNotes().size();
		// The action number picks both the layout branch below and which click behaviour is
		// attached at the end.
		final int type = getItemViewType(position);
		final StringBuffer title = new StringBuffer();
		StringBuffer content = new StringBuffer();
		// A recycled row may still show the video icon, add button, tag or hidden photo of a
		// different message, so these views go back to their default state before any case changes
		// them.
		holder.videoIcon.setVisibility(View.GONE);
		holder.addIcon.setVisibility(View.GONE);
       	holder.tag.setVisibility(View.GONE);
       	holder.photo.setVisibility(View.VISIBLE);
       	holder.headMask.setVisibility(View.VISIBLE);
       	holder.photoMask.setVisibility(View.VISIBLE);
		// Type -1 is a section header. Only the header text, taken from the message content, stays
		// visible, and the divider is hidden.
		if(type == -1){ 
			holder.headLayout.setVisibility(View.GONE);
			holder.photo.setVisibility(View.GONE);
			holder.photoMask.setVisibility(View.GONE);
			holder.headMask.setVisibility(View.GONE);
			holder.time.setVisibility(View.GONE);
			holder.title.setVisibility(View.GONE);
			holder.headerType.setVisibility(View.VISIBLE);
			holder.headerType.setText(message.getContent());
			holder.divideLine.setVisibility(View.GONE);
		}else{
			// The last unread row before the read marker gets bottom padding and no divider. Every
			// other row gets a 2dp divider with 5dp side margins and 10dp top margin, and no
			// padding.
			if(position==lastNewMessagePosition){
				holder.divideLine.setVisibility(View.GONE);
				holder.topLayout.setPadding(0, 0, 0, CommonUtil.dpToPixels(10));
			}else{
				holder.topLayout.setPadding(0, 0, 0, 0);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.divideLine.getLayoutParams();
				lp.height = CommonUtil.dpToPixels(2);
				lp.setMargins(CommonUtil.dpToPixels(5), CommonUtil.dpToPixels(10), CommonUtil.dpToPixels(5), 0);
				holder.divideLine.setVisibility(View.VISIBLE);
				holder.divideLine.setLayoutParams(lp);
			}

			holder.headLayout.setVisibility(View.VISIBLE);
			holder.title.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.VISIBLE);
			holder.headerType.setVisibility(View.GONE);
		}
		// Avatar taps only reach the callback when there is a sender, so rows without one ignore
		// the tap.
		holder.headPress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (message.getFromUser() != null) {
					mMessageFragmentCallBack.onHeadClick(message.getFromUser().getUser_id());
					MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UMENG_EVENT_MESSAGE_AVATAR_TAPPED"));
				}
			}
		});
		// The avatar request still pending on this recycled row is cancelled first so an older
		// image cannot arrive after the new one. Header rows (-1) and type 4 rows skip the load;
		// type 4 shows a fixed drawable instead.
		if (type > -1 && type != 4 && message.getFromUser() != null) {
			if (holder.headTag != null) {
				holder.headTag.cancelRequest();
			}
			holder.headTag = RequestManager.loadImage(CommonUtil.imageUrlAdapter(
	                message.getFromUser().getAvatar(), 0),
	                RequestManager.getImageListener(holder.head, avaDef, avaDef));
		}

	     // Any earlier photo request is cancelled and cleared. The row then loads the first note's
	     // photo, or shows no image when the message has no notes.
	     if (holder.photoTag != null) {
	    	 holder.photoTag.cancelRequest();
	    	 holder.photoTag = null;
	     }
	     if(message.getNotes().size() > 0){
	    	 String photoUrl = CommonUtil.imageUrlAdapter(message.getNotes().get(0).getPhoto_url(), 0);
		     holder.photoTag = RequestManager.loadImage(photoUrl, RequestManager.getImageListener(holder.photo));
	     	} else {
	    	 holder.photo.setImageDrawable(null);
	     }
	     // Sender names and their user ids, in the order their empty-href anchors appear in the
	     // title. htmlFormat binds the n-th anchor to userIds.get(n).
	     List<String> names = new ArrayList<String>();
	     List<String> userIds = new ArrayList<String>();
	     	 LogUtil.debugLog(this,"setConvertView","item.getFromUser()=="+message.getFromUser()+",str=="+message.getFromUserStr());
	     // Each case sets the type icon, writes the title markup, and adds ids for the anchors it
	     // writes. Actions not listed here leave the title empty.
	     switch (type) {
		case 1:
			String followFromName = null;
			if(message.getFromUser()!=null){
				 followFromName = message.getFromUser().getName();
			}
			title.append("<a href=\"\">").append(escapeHtml(followFromName))
					.append("</a>").append(followStr);
			// The sender id is added even when there is no sender, so the single anchor still has
			// an entry at index 0.
			names.add(followFromName);
			userIds.add(message.getFromUser() != null ? message.getFromUser().getUser_id() : null);
			holder.typeIcon.setImageResource(R.drawable.notify_icon_befriend);
			holder.photo.setVisibility(View.GONE);
			holder.photoMask.setVisibility(View.GONE);
			break;
		case 2:
			holder.typeIcon.setImageResource(R.drawable.notify_icon_like);
			String likeFromName = null;
			if(message.getFromUser()!=null){
				likeFromName = message.getFromUser().getName();
				names.add(likeFromName);
				userIds.add(message.getFromUser().getUser_id());
			}
			
			// With several notes the title carries the count. For 3 liked notes it reads:
			// anchor(name), likeStr, " 3", likeManyNoteStr. With one note, the text and the video
			// icon depend on whether that note has a video. With no notes the title stays empty.
			if (noteSize > 1) {
				title.append("<a href=\"\">").append(escapeHtml(likeFromName))
						.append("</a>").append(likeStr).append(" ")
						.append(noteSize).append(likeManyNoteStr);
			} else {
                if (noteSize > 0) {
                    if (TextUtils.isEmpty(message.getNotes().get(0).getVideo())) {
                        holder.videoIcon.setVisibility(View.GONE);
                        title.append("<a href=\"\">").append(escapeHtml(likeFromName))
                                .append("</a>").append(likeStr)
                                .append(likeOneNoteStr);
                    } else {
                        holder.videoIcon.setVisibility(View.VISIBLE);
                        title.append("<a href=\"\">").append(escapeHtml(likeFromName))
                                .append("</a>").append(likeStr)
                                .append(likeOneNoteVideoStr);
                    }
				}
			}
			break;
		case 3:
			holder.typeIcon.setImageResource(R.drawable.notify_icon_mention);
			int withSize = message.getWithUsers().size();
			String atFromName = "";
			if(message.getFromUser()!=null){
				atFromName = message.getFromUser().getName();
				names.add(atFromName);
				userIds.add(message.getFromUser().getUser_id());
			}
			
			// A mention title is written only when the message has at least one mentioned user;
			// otherwise only an error is logged and the title stays empty.
			if (withSize >= 1) {
				title.append("<a href=\"\">").append(escapeHtml(atFromName))
						.append("</a>").append(atOneNoteStr);
			} else {
				LogUtil.errorLog(this,"setConvertView","withSize is not 1:"+getItemViewType(position));
			}
			break;
		case 4:
			// Hot recommendation rows show a fixed image in the avatar slot and no type icon. The
			// title has no anchors, so no ids are needed.
			holder.typeIcon.setImageResource(0);
			holder.head.setImageResource(R.drawable.notify_icon_hotpic);
			title.append(hotRecommendStr);
			break;
		case 5:
			holder.typeIcon.setImageResource(R.drawable.notify_icon_comment);
			Note noteBeComment = message.getNotes().get(0);
			String commentFromName = message.getFromUser().getName();
			String commentToName = noteBeComment.getAuthor().getName();
			// When the commented note belongs to the current user, the title has one anchor, for
			// the sender, and the wording depends on whether the note is a video. Otherwise it has
			// two anchors: the commenter, then the note's author.
			if (noteBeComment.getAuthor().getUser_id()
					.equals(StaticCache.currentUserId)) {
				if (TextUtils.isEmpty(noteBeComment.getVideo())) {
					holder.videoIcon.setVisibility(View.GONE);
					title.append("<a href=\"\">").append(escapeHtml(commentFromName))
							.append("</a>").append(commentYourNoteStr);
				} else {
					holder.videoIcon.setVisibility(View.VISIBLE);
					title.append("<a href=\"\">").append(escapeHtml(commentFromName))
							.append("</a>").append(commentYourNoteVideoStr);
				}

			} else {
				title.append("<a href=\"\">").append(escapeHtml(commentFromName))
						.append("</a>").append(commentPrefixStr)
						.append("<a href=\"\">").append(escapeHtml(commentToName))
						.append("</a>").append(commentSuffixStr);
			}
			LogUtil.debugLog(this,"setconvertView","--item.getComment().getContent()=="+message.getComment().getContent());
			// Ids are added commenter first, then author, which matches the anchor order of the
			// two-name title. The one-name title uses only the first id.
			names.add(commentFromName);
			userIds.add(message.getFromUser().getUser_id());
			names.add(commentToName);
			userIds.add(noteBeComment.getAuthor().getUser_id());
			content.append(message.getComment().getContent());
			break;
		case 6:
			holder.typeIcon.setImageResource(R.drawable.notify_icon_comment);
			Note noteReply = message.getNotes().get(0);
			String commentReplyFromName = message.getFromUser().getName();
			title.append("<a href=\"\">").append(escapeHtml(commentReplyFromName))
					.append("</a>").append(commentReplyStr);
			names.add(commentReplyFromName);
			userIds.add(message.getFromUser().getUser_id());
			// Only the sender has an anchor in this title, so the author id added second is never
			// used by htmlFormat.
			userIds.add(noteReply.getAuthor().getUser_id());
			// The reply text becomes the row content, shown under the title.
			content.append(message.getReplyContent());
			break;
		case 9:
			holder.typeIcon.setImageResource(R.drawable.notify_icon_comment);
			String fromMessageName = message.getFromUser().getName();
			title.append("<a href=\"\">").append(escapeHtml(fromMessageName))
					.append("</a>").append(directMessageStr)
					.append(escapeHtml(message.getContent()));
			names.add(fromMessageName);
			userIds.add(message.getFromUser().getUser_id());
			break;
		case 10:
			holder.typeIcon.setImageResource(R.drawable.notify_icon_friend);
			holder.photo.setVisibility(View.GONE);
			holder.photoMask.setVisibility(View.GONE);
			// The add button is shown only when getFollowed() is 0. Its tap handler, set below,
			// passes this sender's id and the row position to the callback.
			if (message.getFromUser().getFollowed() == 0) {
				holder.addIcon.setVisibility(View.VISIBLE);
			} else {
				holder.addIcon.setVisibility(View.GONE);
			}
			String recommendFromName = message.getFromUser().getName();
			title.append(recommendUserPrefix).append("<a href=\"\">")
					.append(escapeHtml(recommendFromName)).append("</a>")
					.append(recommendUserSuffix);
			names.add(recommendFromName);
			userIds.add(message.getFromUser().getUser_id());
			break;
		case 13:
			holder.typeIcon.setImageResource(R.drawable.notify_icon_comment);
			Note noteMention = message.getNotes().get(0);
			String commentMentionFromName = message.getFromUser().getName();
			title.append("<a href=\"\">").append(escapeHtml(commentMentionFromName))
					.append("</a>").append(mentionedStr);
			names.add(commentMentionFromName);
			userIds.add(message.getFromUser().getUser_id());
			userIds.add(noteMention.getAuthor().getUser_id());
			content.append(message.getComment().getContent());
			break;
        case 18:
			holder.typeIcon.setImageResource(R.drawable.notify_icon_tag);
			holder.head.setImageResource(R.drawable.notify_icon_hotpic);
			holder.headMask.setVisibility(View.GONE);
			
			String joinTagNoteAuthor =  message.getNotes().get(0).getAuthor().getName();
			// Stores the topic id under its name so a tap on the "#name#" link below can look it
			// up.
			mRenderTagMap.put(message.getTopic().getTopicName(), message.getTopic().getTopicId());
			// Reloads the templates if the prefix is still empty when a type 18 row is bound.
			if(TextUtils.isEmpty(joinTopicPrefixStr)){
				initStr();
			}
			// The topic link uses href "#name#" rather than an empty href. htmlFormat therefore
			// does not use a user id for it, and a tap goes through the "#" branch of
			// NameClickSpan.
			title.append(youStr)
			     .append(joinTopicPrefixStr)
                 .append("<a href=\"#").append(escapeHtml(message.getTopic().getTopicName()))
                 .append("#\">").append(escapeHtml(message.getTopic().getTopicName()))
					 .append("</a>").append(joinTopicSuffixStr);
			names.add(joinTagNoteAuthor);
			userIds.add(message.getNotes().get(0).getAuthor().getUser_id());
            holder.tag.setText(message.getTopic().getTopicName());
            if(message.getTag()!=null){
                // Tag types 10, 11 and 12 get the location-style background, and every other type
                // gets the tag-style one. Without a tag object the background is left unchanged.
                if((message.getTag().getTagType()!=12)&&
                        (message.getTag().getTagType()!=11)&&
                        (message.getTag().getTagType()!=10))
                    holder.tag.setBackgroundResource(R.drawable.detail_text_button_tag_selector);
                else
                    holder.tag.setBackgroundResource(R.drawable.timeline_text_button_location_selector);
            }
            holder.tag.setPadding(CommonUtil.dpToPixels(8), 0,
                    CommonUtil.dpToPixels(8), 0);
			break;
        case 19:
            if(holder.typeIcon!=null)
                holder.typeIcon.setImageResource(R.drawable.notify_icon_fav);
            String favourFromName = message.getFromUser().getName();
            title.append("<a href=\"\">").append(escapeHtml(favourFromName))
                    .append("</a>").append(joinTopicNewStr);
            names.add(favourFromName);
            userIds.add(message.getFromUser().getUser_id());
            break;
            /**
             * type：20
             * 推荐标签
             */
        case 20:
            holder.typeIcon.setImageResource(R.drawable.notify_icon_tag);
            // Recommended-tag rows show the tag chip. A tap opens the tag's note timeline using
            // the tag's name and id.
            holder.tag.setVisibility(View.VISIBLE);
            if(message.getTag().getTagType()!=12&&
                        message.getTag().getTagType()!=11&&
                        message.getTag().getTagType()!=10)
                    holder.tag.setBackgroundResource(R.drawable.detail_text_button_tag_selector);
                else
                    holder.tag.setBackgroundResource(R.drawable.timeline_text_button_location_selector);
            holder.tag.setPadding(CommonUtil.dpToPixels(8), 0,
                    CommonUtil.dpToPixels(8), 0);
            holder.tag.setOnClickListener(new View.OnClickListener() {
            
               @Override
               public void onClick(View v) {
                    Intent in = new Intent(mActivity , TagNotesActivity.class);
                    Bundle data = new Bundle();
                    data.putInt("type", TagNotesActivity.TAG_TIMELINE);
                    data.putString("tag", message.getTag().getTagName());
                    data.putString("tag_id", message.getTag().getTagId());
                    in.putExtras(data);
                    mActivity.startActivity(in);
                    MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UMENG_EVENT_MESSAGE_TAG_TAPPED"));
                }
           });
            String recommendTagName = message.getFromUser().getName();
            title.append("<a href=\"\">").append(escapeHtml(recommendTagName)).append("</a>").append(joinTagStr);
            names.add(recommendTagName);
            userIds.add(message.getFromUser().getUser_id());
            holder.tag.setText(message.getTag().getTagName());
            break;
		default:
			break;
		}
		// The title markup goes through ContentRendering's HTTP pass, then htmlFormat turns its
		// links into click spans bound to the collected ids, then convetExpression runs over the
		// result.
		String titleStr = ContentRendering.getInstance().renderHttpText(
				title.toString());
		holder.title.setText(ContentRendering.convetExpression(htmlFormat(titleStr,
				userIds)));
		// Content is shown only for cases that filled it (5, 6, 13); all other rows hide the
		// content view.
		if (TextUtils.isEmpty(content)) {
			holder.content.setVisibility(View.GONE);
		} else {
			holder.content.setVisibility(View.VISIBLE);
			// The content is escaped before mention rendering, so only markup added by
			// renderMentionText becomes links in htmlAtFormat.
			holder.content.setText (ContentRendering.convetExpression(htmlAtFormat(ContentRendering.getInstance()
					.renderMentionText(escapeHtml(content.toString())))));

		}

		holder.time.setText(CommonUtil.parseDate(message.getInitTime(), true));

		// The listener is attached to every row, but the button is visible only on type 10 rows
		// whose sender is not yet followed.
		holder.addIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMessageFragmentCallBack.onAddIconClick(message
						.getFromUser().getUser_id(), position);
			}
		});
		holder.photoPress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Photo taps on a message without notes do nothing. Otherwise the callback gets
				// the first note, the author's id, all notes, and the comment id and sender name
				// when those exist.
				if (message.getNotes().size() == 0) {
					return;
				}
				Note note = message.getNotes().get(0);
				String commentId = null;
				String commentName =  null;
				if(message.getComment()!=null){
					commentId = message.getComment().getId();
					
				}
				if(message.getFromUser() != null){
					commentName = message.getFromUser().getName();
				}
				mMessageFragmentCallBack.onPhotoClick(note.getNote_id(),
						note.getAuthor().getUser_id(), message.getNotes(),
						commentId,commentName);
				MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UMENG_EVENT_MESSAGE_PHOTO_DETAIL_TAPPED"));
			}
		});

		// Photo visibility was settled by the switch: types 1 and 10 and header rows hide it. A
		// row with a visible photo opens note-related screens, and any other row opens the
		// sender's profile through the callback.
		if (holder.photo.getVisibility() == View.VISIBLE) {
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (message.getNotes().size() > 0) {
						Note note = message.getNotes().get(0);

						// Comment and reply rows (5, 6) open the note's comment list at the
						// message's comment. Type 18 opens the topic's timeline. Other types pass
						// the first note to onPhotoClick without comment details.
						if (type == 5
								|| type == 6) {
							 CommentListActivity.show(mActivity, note, true, true,
							 message.getComment().getId(), message.getFromUser().getName());
						} else if(type == 18){
							Intent in = new Intent(mActivity , TagNotesActivity.class);
		                    Bundle data = new Bundle();
		                    data.putInt("type", TagNotesActivity.TAG_TIMELINE);
		                    data.putString("tag", message.getTopic().getTopicName());
		                    data.putString("tag_id", message.getTopic().getTopicId());
		                    in.putExtras(data);
		                    mActivity.startActivity(in);
		                    
		                    MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UMENG_EVENT_MESSAGE_TAG_TAPPED"));
						} else {
							mMessageFragmentCallBack.onPhotoClick(
									note.getNote_id(), note.getAuthor()
											.getUser_id(), message.getNotes(),
									null, null);
							MobclickAgent.onEvent(mActivity, CONSTANT.addNewLabl("UMENG_EVENT_MESSAGE_PHOTO_DETAIL_TAPPED"));
						}
					} else {
						LogUtil.errorLog(this,"setConvertView","--item.getNotes().size == 0");
					}
				}
			});
		} else {
			// Rows without a photo open the sender's profile through the callback. Without a
			// sender only an error is logged.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (message.getFromUser() != null) {
						mMessageFragmentCallBack.onHeadClick(message.getFromUser().getUser_id());
					} else {
						LogUtil.errorLog(this,"setConvertView","--item.getFromUser() == null");
					}
				}
			});
		}
	}
 	
	public void setMessageFragmentCallBack(
			MessageFragmentCallBack messageFragmentCallBack) {
		this.mMessageFragmentCallBack = messageFragmentCallBack;
	}

	/**
	 * Encodes HTML special characters so names and text cannot add markup to the title. Null is
	 * returned unchanged.
	 */
	private static String escapeHtml(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	/**
	 * The i-th link with an empty href in the title is bound to userIds.get(i), so each case must
	 * add ids in the same order those anchors appear in the markup. If there are fewer ids than
	 * such anchors, get(i) throws. Extra ids are ignored. Links with an href keep it and are
	 * dispatched like content links.
	 */
	public Spanned htmlFormat(String content, List<String> userIds) {
		LogUtil.debugLog(this,"htmlFormat","content=="+content);
		Spanned spanned = Html.fromHtml(content);
		// Each URLSpan is swapped for a NameClickSpan; an empty href opens the profile for the next
		// user id.
		if (spanned instanceof SpannableStringBuilder) {
			URLSpan[] urls = spanned.getSpans(0, spanned.length(), URLSpan.class);
			// Counts only empty-href links, so links with their own href do not use up user ids.
			// For a two-name comment title with ids [commenter, author], the first anchor gets the
			// commenter and the second gets the author.
			int i = 0;
			for (URLSpan url : urls) {
				LogUtil.debugLog(this,"htmlFormat","url.toString()=="+url.getURL()+"start=="+spanned.getSpanStart(url)+"--end=="+spanned.getSpanEnd(url));
				NameClickSpan myURLSpan;
				// An empty href marks a name anchor, which opens a profile by user id. Any other
				// href is kept as text and dispatched by prefix in NameClickSpan.
				if (TextUtils.isEmpty(url.getURL())) {
					myURLSpan = new NameClickSpan(userIds.get(i),true);
					i++;
				} else {
					myURLSpan = new NameClickSpan(url.getURL(), false);
				}
				((Spannable) spanned).setSpan(myURLSpan, spanned.getSpanStart(url),
						spanned.getSpanEnd(url),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				((SpannableStringBuilder) spanned).removeSpan(url);
			}
		}
		return spanned;
	}
	    
	 /**
	  * Used for row content. Every link keeps its href and is handled by prefix in NameClickSpan.
	  * Inline images are rebuilt so they align to the text baseline.
	  */
	 private Spanned htmlAtFormat(String content) {
		 
	     Spanned spanned = Html.fromHtml(content);
	     // Spans are only swapped when fromHtml returns a SpannableStringBuilder, because
	     // removeSpan is called through that type. Any other result is returned with its original
	     // spans.
	     if (spanned instanceof SpannableStringBuilder) {
	         URLSpan[] urls = spanned.getSpans(0, spanned.length(), URLSpan.class);             
	         for (URLSpan url : urls) {
	             NameClickSpan myURLSpan = new NameClickSpan(url.getURL(), false);
	             ((Spannable) spanned).setSpan(myURLSpan, spanned.getSpanStart(url), spanned.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	             ((SpannableStringBuilder) spanned).removeSpan(url);
	           }
	         ImageSpan[] imageSpans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
	         for (ImageSpan imageSpan : imageSpans){
	        	 int start = spanned.getSpanStart(imageSpan);
	        	 int end = spanned.getSpanEnd(imageSpan);
	        	 // Reuses the existing drawable and only changes alignment to ALIGN_BASELINE, on
	        	 // the same character range the old span covered.
	        	 ImageSpan newImageSpan = new ImageSpan(imageSpan.getDrawable(), ImageSpan.ALIGN_BASELINE);
	        	 
	        	 ((SpannableStringBuilder) spanned).setSpan(newImageSpan, start , end , Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	        	 ((SpannableStringBuilder) spanned).removeSpan(imageSpan);
	         }
	         
	        }
	     
	     
	     return spanned;
	    }  
	/**
	 * set a class to implement the Span interface, in order to add a
	 * callback function of click.
	 */
	private class NameClickSpan extends ClickableSpan {
		private String userRenderStr;
		private boolean isUserId;

		public NameClickSpan(String url,boolean isId) {
			super();
			userRenderStr = url;
			isUserId = isId;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Link text is drawn in opaque white without an underline, instead of the default link
			// style.
			ds.setColor(0xffffffff);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			LogUtil.debugLog(MessageAdapter.this,"NameClickSpan","--userRenderStr=="+userRenderStr);
			// Checks run in a fixed order: user id, then "http" (web view), "@" (profile by name
			// without the @), "#" (tag timeline), and finally any other text, which opens a
			// profile by name.
			if (isUserId){
				Intent intent = new Intent(mActivity,ProfileActivity.class);
                intent.putExtra("user_id",userRenderStr);
                mActivity.startActivity(intent);
			} else if (userRenderStr.startsWith("http")){
				SecondActivity.addWebViewFragment(mActivity, userRenderStr, "");
			} else if(userRenderStr.startsWith("@")){
				Intent intent = new Intent(mActivity,ProfileActivity.class);
				intent.putExtra("user_name",userRenderStr.substring(1));
				mActivity.startActivity(intent);
			} else if (userRenderStr.startsWith("#")) {
				// For href "#food#", split gives ["", "food"], so the tag name is "food". Its id
				// comes from mRenderTagMap, so it is null if no type 18 row has stored that name.
				String tagName = userRenderStr.split("#")[1];
				String tagId = mRenderTagMap.get(tagName);
				Intent in = new Intent(mActivity , TagNotesActivity.class);
                Bundle data = new Bundle();
                data.putInt("type", TagNotesActivity.TAG_TIMELINE);
                data.putString("tag", tagName);
                data.putString("tag_id",tagId);
                in.putExtras(data);
                mActivity.startActivity(in);
			} else {
				Intent intent = new Intent(mActivity,ProfileActivity.class);
				intent.putExtra("user_name",userRenderStr);
				mActivity.startActivity(intent);
			}
		}
	}

	/**
	 * Child views of one row, looked up once when it is inflated and reused each time the row is
	 * recycled.
	 */
	class ViewHolder {
		ImageView type;
		ImageView head;
		ImageView photo;
		ImageView typeIcon;
		ImageView divideLine;
		TextView title;
		TextView content;
		TextView time;
		TextView photoPress;
		TextView photoMask;
		TextView headPress;
		TextView headMask;
        TextView tag;
		RelativeLayout headLayout;
		RelativeLayout topLayout;
		/**
		 * Pending Volley image requests for the avatar and photo, kept so a recycled row can
		 * cancel them before starting new ones.
		 */
		ImageLoader.ImageContainer headTag;
		ImageLoader.ImageContainer photoTag;
		Button addIcon;
        ImageView videoIcon;
		TextView headerType;
	}

	/**
	 * Implemented by the screen hosting the list. The adapter sends row, avatar, photo and
	 * add-button taps here instead of navigating itself.
	 */
	public interface MessageFragmentCallBack {
		public void onHeadClick(String user_id);

		public void onPhotoClick(String note_id, String user_id, List<Note> photoList
				, String id, String from_name);

		public void onAddIconClick(String user_id, int position);

		public void onNameClick(String user_id);

	}
}
