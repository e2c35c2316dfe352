/*
 * Turns a list of friend-activity messages into list rows, and picks one of three row layouts from
 * each message's action code. setData copies the caller's messages into the adapter's own list.
 * getView reads a message by position, uses its action as the view type and passes it to the
 * matching builder. Each builder reuses a recycled row through a holder stored as the view's tag,
 * cancels any image load still pending for that row and starts new Volley loads. It then fills in
 * the HTML summary and the time, and for follow and like rows it also fills a custom container of
 * users or notes.
 */
package com.vellefen.plus.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.vellefen.plus.R;
import com.vellefen.plus.model.Message;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.view.TrendFollowView;
import com.vellefen.plus.view.TrendLikeView;
import com.vellefen.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class FriendsTrendAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Created in the constructor and never replaced, only cleared and refilled, so it is never
     * null.
     */
    private List<Message> mMessages;

    public FriendsTrendAdapter(LayoutInflater inflater) {
        mInflater = inflater;
        mMessages = new ArrayList<Message>();
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the rows are replaced by a copy
     * of the list's elements. The list view shows the change only after notifyDataSetChanged is
     * called, and this method does not call it.
     */
    public void setData(List<Message> messages) {
        if (messages == null) {
            return;
        }
        mMessages.clear();
        mMessages.addAll(messages);
    }

    @Override
    public int getCount() {
        int count = 0;
        count = mMessages != null ? mMessages.size() : 0;
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return mMessages.get(position).getAction();
    }

    @Override
    public int getViewTypeCount() {
        return 10;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Message message = mMessages.get(position);
        int type = getItemViewType(position);
        // Action 1 gives a follow row, 2 a like row and 5 a comment row. Any other action gets a
        // new empty TextView with no holder, built fresh each time instead of taken from
        // convertView.
        switch (type) {
        case 1:
            convertView = setFollowContentView(message, convertView);
            break;
        case 2:
            convertView = setLikeContentView(message, convertView);
            break;
        case 5:
            convertView = setCommentContentView(message, convertView);
            break;
        default:
            TextView testView = new TextView(VellefenPlusApplication.context);
            testView.setText("");
            convertView = testView;
            break;
        }
        return convertView;
    }

    private View setLikeContentView(Message message, View convertView) {
        LikeHolder holder;
        if (convertView == null) {
            holder = new LikeHolder();
            convertView = mInflater.inflate(R.layout.friends_trend_like_item, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.friends_trend_like_item_avatar);
            holder.desc = (TextView) convertView.findViewById(R.id.friends_trend_like_item_desc);
            holder.time = (TextView) convertView.findViewById(R.id.friends_trend_like_item_time);
            holder.container = (TrendLikeView) convertView.findViewById(R.id.friends_trend_like_item_container);
            convertView.setTag(holder);
        } else {
            holder = (LikeHolder) convertView.getTag();
        }

        // Cancelling the load still attached to this holder keeps an image requested for the row's
        // previous message from landing on it after the row is reused.
        if (holder.avatarRequest != null) {
            holder.avatarRequest.cancelRequest();
        }
        holder.avatarRequest = RequestManager.loadImage(
                CommonUtil.imageUrlAdapter(message.getFromUser().getAvatar(), 0),
                RequestManager.getImageListener(holder.avatar, null, null));

        // Reads "<sender> liked <n> photos", where n is the number of notes. The name and count
        // are wrapped in <a> tags, which Html.fromHtml turns into styled spans.
        String desc = "<a>" + message.getFromUser().getName() + "</a>" + " 赞了 " + "<a>" + message.getNotes().size()
                + "</a>" + " 张照片";
        holder.desc.setText(Html.fromHtml(desc));

        holder.time.setText(CommonUtil.parseDate(message.getInitTime(), true));

        holder.container.stuffContainer(message.getNotes());
        holder.container.setCallBack(new TrendLikeView.ClickCallBack() {
            @Override
            public void onClick(Note note) {
            }
        });

        return convertView;
    }

    /**
     * Used for both comment and recommend rows. Both need the avatar, a photo thumbnail, the
     * summary and the time, but only comments show the comment text.
     */
    private View setCommentContentView(Message message, View convertView) {
        CommentAndRecommendHolder holder;
        if (convertView == null) {
            holder = new CommentAndRecommendHolder();
            convertView = mInflater.inflate(R.layout.friends_trend_comment_item, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.friends_trend_comment_item_avatar);
            holder.image = (ImageView) convertView.findViewById(R.id.friends_trend_comment_item_image);
            holder.desc = (TextView) convertView.findViewById(R.id.friends_trend_comment_item_desc);
            holder.time = (TextView) convertView.findViewById(R.id.friends_trend_comment_item_time);
            holder.comment = (TextView) convertView.findViewById(R.id.friends_trend_comment_item_comment_desc);
            convertView.setTag(holder);
        } else {
            holder = (CommentAndRecommendHolder) convertView.getTag();
        }

        if (holder.avatarRequest != null) {
            holder.avatarRequest.cancelRequest();
        }
        holder.avatarRequest = RequestManager.loadImage(
                CommonUtil.imageUrlAdapter(message.getFromUser().getAvatar(), 0),
                RequestManager.getImageListener(holder.avatar, null, null));

        
        if (holder.imageRequest != null) {
            holder.imageRequest.cancelRequest();
        }
        // The thumbnail is the first note's photo, so a message that reaches this row must carry
        // at least one note, or get(0) throws. The second request slot is cancelled and replaced
        // the same way as the avatar.
        holder.imageRequest = RequestManager.loadImage(
                CommonUtil.imageUrlAdapter(message.getNotes().get(0).getPhoto_url(), 1),
                RequestManager.getImageListener(holder.image));

        // Action 5 reads "<sender> commented on <receiver>'s photo" and shows the comment text.
        // Any other action hides the comment line with GONE and says the sender's photo was
        // recommended to the hot list. Visibility is set in both branches because a reused row
        // keeps whatever the last message left.
        if (message.getAction() == 5) {
            String desc = "<a>" + message.getFromUser().getName() + "</a>" + " 评论了 " + "<a>"
                    + message.getToUser().getName() + "</a>" + " 的照片";
            holder.desc.setText(Html.fromHtml(desc));
            holder.comment.setText(message.getComment().getContent());
            holder.comment.setVisibility(View.VISIBLE);
        } else {
            holder.comment.setVisibility(View.GONE);
            String desc = "<a>" + message.getFromUser().getName() + "<a/>" + " 的照片被推荐到了热门！";
            holder.desc.setText(Html.fromHtml(desc));
        }
        holder.time.setText(CommonUtil.parseDate(message.getInitTime(), true));

        return convertView;
    }

    private View setFollowContentView(Message message, View convertView) {
        FollowHolder holder;
        if (convertView == null) {
            holder = new FollowHolder();
            convertView = mInflater.inflate(R.layout.friends_trend_follow_item, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.friends_trend_follow_item_avatar);
            holder.desc = (TextView) convertView.findViewById(R.id.friends_trend_follow_item_desc);
            holder.time = (TextView) convertView.findViewById(R.id.friends_trend_follow_item_time);
            holder.container = (TrendFollowView) convertView.findViewById(R.id.friends_trend_follow_item_container);
            convertView.setTag(holder);
        } else {
            holder = (FollowHolder) convertView.getTag();
        }

        if (holder.avatarRequest != null) {
            holder.avatarRequest.cancelRequest();
        }
        holder.avatarRequest = RequestManager.loadImage(
                CommonUtil.imageUrlAdapter(message.getFromUser().getAvatar(), 0),
                RequestManager.getImageListener(holder.avatar, null, null));

        // Reads "<sender> followed <n> people", where n is the size of the message's user list.
        // The same list then fills the container.
        String desc = "<a>" + message.getFromUser().getName() + "</a> " + " 关注了 " + "<a>" + message.getUsers().size()
                + "</a> " + "个人";
        holder.desc.setText(Html.fromHtml(desc));
        holder.time.setText(CommonUtil.parseDate(message.getInitTime(), true));
        holder.container.stuffContainer(message.getUsers());

        return convertView;
    }

    /**
     * Caches the like row's child views and its pending avatar load, so a recycled row is refilled
     * without findViewById lookups and its old load can be cancelled.
     */
    private class LikeHolder {
        ImageView avatar;
        TextView desc;
        TextView time;
        TrendLikeView container;
        ImageLoader.ImageContainer avatarRequest;
    }

    /**
     * Same role as LikeHolder for follow rows, with a container of users instead of notes.
     */
    private class FollowHolder {
        ImageView avatar;
        TextView desc;
        TextView time;
        TrendFollowView container;
        ImageLoader.ImageContainer avatarRequest;
    }

    /**
     * Holds two pending loads, the avatar and the photo thumbnail, so both can be cancelled when
     * the row is reused.
     */
    private class CommentAndRecommendHolder {
        ImageView avatar;
        ImageView image;
        TextView desc;
        TextView time;
        TextView comment;
        ImageLoader.ImageContainer avatarRequest;
        ImageLoader.ImageContainer imageRequest;
    }

}
