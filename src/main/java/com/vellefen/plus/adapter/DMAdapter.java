/*
 * Feeds a list of direct-message conversations whose first row is a fixed entry that opens a user
 * picker to start a new message. setData rebuilds the backing list with a placeholder message at
 * index 0 followed by the given messages. getView recycles rows through a ViewHolder and hands
 * each one to setConvertView for binding. For every other row the counterpart is the receiver when
 * the current user sent the message and the sender otherwise. That user's avatar is loaded through
 * RequestManager, and the title is built as HTML with the name wrapped in a link. htmlFormat then
 * turns that link into a NameClickSpan that opens the user's profile, while tapping the row opens
 * the conversation detail screen.
 */
package com.vellefen.plus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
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
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.model.DirectMessage;
import com.vellefen.plus.ui.activity.DMDetailActivity;
import com.vellefen.plus.ui.activity.ProfileActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.ContentRendering;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class DMAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Once setData has run, index 0 holds the placeholder row and real messages start at index 1.
     */
    private List<DirectMessage> mDirectMessages = new ArrayList<DirectMessage>();
    private DMDetailCallBack mDMDetailCallBack;
    Activity mActivity;

    /**
     * sendMessageStr is the text of the placeholder row; itemSendStr is the prefix put before the
     * receiver's name on rows the current user sent.
     */
    String sendMessageStr;
    String itemSendStr;
    /**
     * Used as both the loading and the error image for every avatar request.
     */
    private Drawable avaDef;

    // The older callers still hand over their image loader; the adapter loads its images itself.
    public DMAdapter(Activity activity, com.nostra13.universalimageloader.core.ImageLoader imageLoader, LayoutInflater inflater) {
        this(activity, inflater);
    }

    /**
     * Resolves the two strings and the default avatar once, so binding a row does no resource
     * lookups for them.
     */
    public DMAdapter(Activity activity, LayoutInflater mInflater) {
        this.mInflater = mInflater;
        this.mActivity = activity;
        sendMessageStr = mActivity.getResources().getString(R.string.dm_list_send_message);
        itemSendStr = mActivity.getResources().getString(R.string.dm_list_send_item);
        avaDef = activity.getResources().getDrawable(R.drawable.avatar_default_96);
    }

    @Override
    public int getCount() {
        return mDirectMessages != null ? mDirectMessages.size() : 0;
    }

    /**
     * Clears the list, adds a DirectMessage with only its text set, then appends the given
     * messages and refreshes. The argument must be non-null because its size is logged first. For
     * example, 3 messages give getCount() == 4, and message k appears at position k + 1.
     */
    public void setData(List<DirectMessage> directMessages) {
        LogUtil.debugLog(DMAdapter.class, "--setData==", "--directMessages.size()==" + directMessages.size());
        mDirectMessages.clear();
        DirectMessage sendMessage = new DirectMessage();
        sendMessage.setText(sendMessageStr);
        mDirectMessages.add(sendMessage);
        mDirectMessages.addAll(directMessages);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.dm_table_item, null);
            viewHolder.avatar = (ImageView) view.findViewById(R.id.dm_list_item_head);
            viewHolder.avatarMask = (TextView) view.findViewById(R.id.dm_list_item_head_mask);
            viewHolder.avatarPress = (TextView) view.findViewById(R.id.dm_list_item_head_press);
            viewHolder.avatarLayout = (RelativeLayout) view.findViewById(R.id.dm_list_item_head_layout);
            viewHolder.title = (TextView) view.findViewById(R.id.dm_list_item_title);
            viewHolder.time = (TextView) view.findViewById(R.id.dm_list_item_time);
            viewHolder.more = (ImageView) view.findViewById(R.id.dm_list_item_more_icon);
            viewHolder.divideLine = (TextView) view.findViewById(R.id.dm_list_item_divide_line);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        setConvertView(view, viewHolder, position);
        return view;
    }

    /**
     * Rows are recycled between the header and message cases, so each branch resets every margin,
     * visibility, padding, colour, size, background and listener the other branch changes. Without
     * this, a reused header view would keep its styling when it shows a message, and the reverse.
     */
    public void setConvertView(View view, ViewHolder viewHolder, int position) {
        final DirectMessage message = mDirectMessages.get(position);
        final StringBuffer titleStr = new StringBuffer();

        // These params objects are edited in place by the branches below.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.divideLine.getLayoutParams();
        RelativeLayout.LayoutParams layoutLp = (RelativeLayout.LayoutParams) viewHolder.avatarLayout.getLayoutParams();

        if (position == 0) {//添加新私信

            layoutLp.setMargins(CommonUtil.dpToPixels(15), 0, 0, CommonUtil.dpToPixels(10));

            viewHolder.time.setVisibility(View.GONE);
            viewHolder.avatarMask.setVisibility(View.GONE);
            viewHolder.title.setPadding(0, CommonUtil.dpToPixels(12), 0, 0);
            viewHolder.title.setTextColor(mActivity.getResources().getColor(R.color.dm_table_header_text_color));
            viewHolder.title.setTextSize(16);

            viewHolder.avatar.setBackgroundDrawable(null);
            // Cancels any avatar request left from an earlier binding of this view, so it cannot
            // later replace the new-message icon.
            if (viewHolder.tag != null) viewHolder.tag.cancelRequest();
            viewHolder.avatar.setImageResource(R.drawable.dm_icon_new);
            lp.setMargins(0, 0, 0, 0);

            view.setBackgroundResource(R.drawable.message_head_selector);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SecondActivity.addUserSelectFragment(mActivity);
                }
            });
            viewHolder.avatarPress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SecondActivity.addUserSelectFragment(mActivity);
                }
            });

            viewHolder.title.setText(message.getText());

        } else { //显示列表

            layoutLp.setMargins(CommonUtil.dpToPixels(15), CommonUtil.dpToPixels(10), 0, CommonUtil.dpToPixels(10));
            viewHolder.time.setVisibility(View.VISIBLE);
            viewHolder.avatarMask.setVisibility(View.VISIBLE);
            viewHolder.title.setPadding(0, 0, 0, 0);
            viewHolder.title.setTextColor(mActivity.getResources().getColor(R.color.message_list_title_text_color));
            viewHolder.title.setTextSize(14);
            lp.setMargins(CommonUtil.dpToPixels(5), CommonUtil.dpToPixels(10), CommonUtil.dpToPixels(5), 0);

            final List<String> userIds = new ArrayList<String>();

            view.setBackgroundResource(R.drawable.message_item_selector);
            // Same cancellation before a new avatar load starts for this binding.
            if (viewHolder.tag != null) viewHolder.tag.cancelRequest();
            // The sender and its user id must be non-null here, because equals is called on the
            // sender's id.
            if (message.getSender().getUser_id().equals(StaticCache.currentUserId)) {//如果发件人是自己
                //获取收件人头像
                viewHolder.tag =
                        RequestManager.loadImage(CommonUtil.imageUrlAdapter(message.getReciever().getAvatar(), 0), RequestManager.getImageListener(viewHolder.avatar, avaDef, avaDef));
                viewHolder.more.setBackgroundResource(R.drawable.profile_icon_detail);
                viewHolder.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DMDetailActivity.show(mActivity, message.getReciever().getUser_id(), message.getReciever().getName());
                    }
                });

                String recieverName = message.getReciever().getName();
                // htmlEncode escapes the name and text so they cannot add markup, and
                // String.valueOf turns null into the text "null". For example, receiver "A&B" and
                // text "hi" give itemSendStr + <a href="">A&amp;B</a>:hi, with exactly one link.
                titleStr.append(itemSendStr)
                        .append("<a href=\"\">").append(TextUtils.htmlEncode(String.valueOf(recieverName))).append("</a>").append(":").append(TextUtils.htmlEncode(String.valueOf(message.getText())));
                // The ids must be added in the same order as the links in titleStr, because
                // htmlFormat pairs the i-th link with the i-th id.
                userIds.add(message.getReciever().getUser_id());

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DMDetailActivity.show(mActivity, message.getReciever().getUser_id(), message.getReciever().getName());
                    }
                });

                viewHolder.avatarPress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mActivity, ProfileActivity.class);
                        intent.putExtra("user_id", message.getReciever().getUser_id());
                        mActivity.startActivity(intent);
                    }
                });

            } else {//如果发件人不是自己
                //获取发件人头像
                viewHolder.tag =
                        RequestManager.loadImage(CommonUtil.imageUrlAdapter(message.getSender().getAvatar(), 0), RequestManager.getImageListener(viewHolder.avatar, avaDef, avaDef));

                String senderName = message.getSender().getName();
                // Same format as the sent case but without the itemSendStr prefix, so the link
                // here carries the sender's name.
                titleStr.append("<a href=\"\">").append(TextUtils.htmlEncode(String.valueOf(senderName))).append("</a>").append(":").append(TextUtils.htmlEncode(String.valueOf(message.getText())));
                userIds.add(message.getSender().getUser_id());

                viewHolder.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DMDetailActivity.show(mActivity, message.getSender().getUser_id(), message.getSender().getName());
                    }
                });
                viewHolder.avatarPress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mActivity, ProfileActivity.class);
                        intent.putExtra("user_id", message.getSender().getUser_id());
                        mActivity.startActivity(intent);
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DMDetailActivity.show(mActivity, message.getSender().getUser_id(), message.getSender().getName());
                    }
                });
            }

            // If this returns null, the title keeps whatever text the recycled view last showed.
            Spanned spannableStringBuilder = htmlFormat(mActivity, titleStr.toString(), userIds);
            if (spannableStringBuilder != null) {
                Spanned emotionSpan = ContentRendering.convetExpression(spannableStringBuilder);
                viewHolder.title.setText(emotionSpan);
            } else {
                LogUtil.errorLog(this, "setConvertView", "渲染失败 :" + getItemViewType(position));
            }

            // createdAt must be a numeric string; any other value makes Long.parseLong throw
            // NumberFormatException.
            viewHolder.time.setText(CommonUtil.parseDate(Long.parseLong(message.getCreatedAt()), true));

        }
    }

    /**
     * Parses the HTML, then swaps each URLSpan for a NameClickSpan over the same range. The i-th
     * span returned by getSpans is paired with userIds.get(i), so having more links than ids
     * throws IndexOutOfBoundsException.
     */
    public Spanned htmlFormat(Context ctx, String text, List<String> userIds) {

        LogUtil.debugLog(this, "htmlFormat", "content==" + text);
        Spanned patternStr = Html.fromHtml(text);
        // Only a SpannableStringBuilder result is rewritten; any other Spanned is returned with
        // its URLSpans left as they are.
        if (patternStr instanceof SpannableStringBuilder) {
            URLSpan[] urls = patternStr.getSpans(0, patternStr.length(), URLSpan.class);
            int i = 0;
            for (URLSpan url : urls) {
                LogUtil.debugLog(this, "htmlFormat", "url.toString()==" + url.getURL() + "start==" + patternStr.getSpanStart(url) + "--end==" + patternStr.getSpanEnd(url));
                NameClickSpan myURLSpan = new NameClickSpan(ctx, userIds.get(i));
                ((Spannable) patternStr).setSpan(myURLSpan, patternStr.getSpanStart(url),
                        patternStr.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                ((SpannableStringBuilder) patternStr).removeSpan(url);
                i++;
            }
        }
        return patternStr;
    }

    public void setDMDetailCallBack(DMDetailCallBack callBack) {
        this.mDMDetailCallBack = callBack;
    }

    public interface DMDetailCallBack {
        public void itemClick(int index);
    }

    /**
     * Draws the linked name white with no underline, and on click opens ProfileActivity with the
     * stored id under the "user_id" extra.
     */
    private class NameClickSpan extends ClickableSpan {

        private String userId;

        public NameClickSpan(Context ctx, String userId) {
            this.userId = userId;
        }


        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.WHITE);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View view) {
            LogUtil.debugLog(DMAdapter.this, "NameClickSpan", "--userId==" + userId);
            Intent intent = new Intent(mActivity, ProfileActivity.class);
            intent.putExtra("user_id", userId);
            mActivity.startActivity(intent);
        }
    }


    class ViewHolder {
        ImageView avatar;
        TextView avatarMask;
        TextView avatarPress;
        RelativeLayout avatarLayout;
        TextView title;
        TextView time;
        ImageView more;
        TextView divideLine;
        Button send;

        /**
         * Holds the Volley request for this row's avatar so that rebinding can cancel it.
         */
        ImageLoader.ImageContainer tag;
    }
}
