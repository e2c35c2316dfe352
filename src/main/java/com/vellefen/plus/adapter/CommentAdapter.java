/*
 * Binds a note's comments to list rows and lets the right users delete them. getView reuses rows
 * through a ViewHolder and hands each row to setConvertView. That method escapes and renders the
 * comment text, swaps its link spans for spans that open profiles, loads the avatar, and wires up
 * taps and long presses. A long press, offered only to the author of the note or of the comment,
 * opens a yes/no dialog. On yes, the delete request goes out and its wrapper posts to mHandler,
 * which shows a toast and, on success, drops the comment from mCommentList.
 */
package com.vellefen.plus.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.model.Comment;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.ui.activity.ProfileActivity;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.ContentRendering;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.plus.view.YesOrNoDialog;
import com.vellefen.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

    /**
     * Holds the rows. Within this class it is replaced only by setData and shrunk only by mHandler
     * after a successful delete.
     */
    List<Comment> mCommentList = new ArrayList<Comment>();
    /**
     * Set through setListener. The add icon's click calls it without a null check, so it must be
     * set before that icon is tapped.
     */
    CallBackListener mListener;
    Activity mActivity;
    LayoutInflater mInflater;
    /**
     * The note these comments belong to; its author's id and the comment's own author decide who
     * may delete.
     */
    Note mNote;

    // The older callers still hand over their image loader; the adapter loads its images itself.
    public CommentAdapter(Activity activity, LayoutInflater inflater, com.nostra13.universalimageloader.core.ImageLoader imageLoader, Note note) {
        this(activity, inflater, note);
    }

    public CommentAdapter(Activity activity, LayoutInflater inflater, Note note) {
        mActivity = activity;
        mInflater = inflater;
        mNote = note;
    }

    /**
     * A null or empty list returns early and leaves the rows on screen as they were. A non-empty
     * list clears the old comments before the new ones are copied in.
     */
    public void setData(List<Comment> list) {

        if (list == null || list.size() <= 0)
            return;

        mCommentList.clear();
        mCommentList.addAll(list);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCommentList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtil.debugLog(this, "getView", " position==" + position);

        final Comment item = mCommentList.get(position);
        final int p = position;
        ViewHolder holder;
        // A fresh row is inflated and its views are looked up once. A recycled row reuses the
        // holder stored in its tag, so setConvertView must reset everything that differs between
        // comments.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.comment_list_item, null);
            holder.head = (ImageView) convertView.findViewById(R.id.comment_item_head);
            holder.name = (TextView) convertView.findViewById(R.id.comment_item_name);
            holder.content = (TextView) convertView.findViewById(R.id.comment_item_content);
            holder.time = (TextView) convertView.findViewById(R.id.comment_item_time);
            holder.addIcon = (ImageView) convertView.findViewById(R.id.comment_item_add_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        setConvertView(convertView, holder, item, p);
        return convertView;
    }

    public void setConvertView(View convertView, ViewHolder holder, final Comment item, final int position) {

        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpans that
        // htmlFormat installs.
        holder.content.setMovementMethod(LinkMovementMethod.getInstance());
        // The raw text is HTML-escaped before mention rendering. Markup the user typed therefore
        // stays literal text when Html.fromHtml parses the result in the next step.
        holder.content.setText(ContentRendering.getInstance().renderMentionText(TextUtils.htmlEncode(item.getContent())));

        // Reading the text back with toString drops any spans from the previous setText, so
        // htmlFormat parses only the plain string with its markup.
        holder.content.setText(htmlFormat(holder.content.getText().toString()));

        // convetExpression runs last and receives the CharSequence that already carries
        // htmlFormat's spans.
        holder.content.setText(ContentRendering.convetExpression(holder.content.getText()));

        long time = item.getInit_time();
        holder.time.setText(CommonUtil.parseDate(time, true));

        holder.name.setText(item.getName());

        // A recycled row gets a new listener on every bind, so the listener is tied to this row's
        // current comment.
        holder.addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.atUser(item);
            }
        });

        // A recycled row may still have an avatar request in flight for an earlier comment.
        // Cancelling it keeps that image from landing in this row's ImageView after the new one.
        if (holder.tag != null) {
            holder.tag.cancelRequest();
        }

        // The returned container is kept in the holder, so the next bind of this row can cancel
        // it.
        holder.tag = RequestManager.loadImage(
                CommonUtil.imageUrlAdapter(item.getAvatar(), 0),
                RequestManager.getImageListener(holder.head));

        holder.head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ProfileActivity.class);
                intent.putExtra("user_id", item.getUser_id());
                mActivity.startActivity(intent);
            }
        });

        // Deletion is offered when the signed-in user wrote either the note or this comment.
        // currentUserId and the note's author must be non-null, or the comparison throws.
        if (StaticCache.currentUserId.equals(mNote.getAuthor().getUser_id()) ||
                StaticCache.currentUserId.equals(item.getUser_id())) {
            // 评论作者或者帖子作者，可以删除评论
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showCommentDeleteDialog(item, position);
                    // Returning true consumes the long press, so no tap is delivered on release.
                    return true;
                }
            });
        } else {
            // Clearing is needed because a recycled row may still hold the delete listener from a
            // comment the user was allowed to delete.
            convertView.setOnLongClickListener(null);
        }

    }

    /**
     * Caches a row's child views plus its pending avatar request, and is stored in the row's tag.
     */
    class ViewHolder {
        ImageView head;
        TextView name;
        TextView content;
        TextView time;
        ImageView addIcon;
        ImageLoader.ImageContainer tag;
    }

    public interface CallBackListener {
        void atUser(Comment comment);

        void deleteComment(int position);
    }

    /**
     * Failure and success are both posted here, so the toast and the list change run on the thread
     * that built the adapter. msg.obj holds the comment to remove; msg.what -1 means the delete failed.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the sign of what matters, so position 0 counts as a success like any other.
            int pos = msg.what;
            if (pos >= 0) {
                //delete success
                CommonUtil.showToast(mActivity, VellefenPlusApplication.context.getResources().getString(
                        R.string.comment_delete_success));
                // msg.obj is typed Object, so this call picks List.remove(Object), not
                // remove(int). The position could be stale if setData ran while the request was
                // pending.
                mCommentList.remove(msg.obj);
                notifyDataSetChanged();
            } else {
                //delete failed
                CommonUtil.showToast(mActivity, VellefenPlusApplication.context.getResources().getString(
                        R.string.comment_delete_failed));
            }
        }
    };

    public CallBackListener getListener() {
        return mListener;
    }

    public void setListener(CallBackListener listener) {
        mListener = listener;
    }

    /**
     * Builds the response wrapper first, then shows the dialog; nothing is sent unless Yes is
     * pressed.
     */
    public void showCommentDeleteDialog(final Comment comment, final int position) {

        // The comment itself is passed on success and removed by identity, not by position.
        ResponseWrapper deleteCommentResponse = new HttpResponseWrapper() {
            @Override
            public void onSuccess(String successJson) {
                Message msg = mHandler.obtainMessage();
                msg.what = position;
                msg.obj = comment;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onError(String errorJson) {
                Message msg = mHandler.obtainMessage();
                msg.what = -1;
                mHandler.sendMessage(msg);
            }
        };

        String title = mActivity.getResources().getString(R.string.dialog_delete_comment);
        YesOrNoDialog dialog = new YesOrNoDialog(mActivity, mActivity.getLayoutInflater(), title,
                mActivity.getResources().getString(R.string.yes),
                mActivity.getResources().getString(R.string.no), false);
        dialog.setYesOrNoListener(new YesOrNoDialog.YesOrNoListener() {
            @Override
            public void onYesListener() {
                // The request starts only here, after the user confirms; pressing No does nothing
                // and leaves the comment in place.
                HttpVellefenPlusService.getInstance().commentDelete(StaticCache.currentUserId, comment.getId(), deleteCommentResponse);
            }

            @Override
            public void onNoListener() {

            }
        });
        dialog.show();
    }

    /**
     * The span edits below need a SpannableStringBuilder, so any other Spanned that fromHtml
     * returns is passed back unchanged.
     */
    private Spanned htmlFormat(String htmlText) {
        Spanned spanned = Html.fromHtml(htmlText);
        if (spanned instanceof SpannableStringBuilder) {
            // Each URLSpan's range gets a MyClickSpan and the URLSpan is removed, so a tapped link
            // runs MyClickSpan.onClick instead of opening the URL. The spans are collected into an
            // array first, so changing them inside the loop is allowed.
            URLSpan urls[] = spanned.getSpans(0, spanned.length(), URLSpan.class);
            for (URLSpan url : urls) {
                MyClickSpan myURLSpan = new MyClickSpan(url.getURL());
                ((Spannable) spanned).setSpan(myURLSpan, spanned.getSpanStart(url), spanned.getSpanEnd(url),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ((SpannableStringBuilder) spanned).removeSpan(url);
            }
            // Replaces each ImageSpan that fromHtml created with one that keeps the same drawable
            // and range but uses ALIGN_BASELINE.
            ImageSpan[] imageSpans = spanned.getSpans(0,spanned.length(),ImageSpan.class);
            for (ImageSpan imageSpan : imageSpans) {
                int spanStart = spanned.getSpanStart(imageSpan);
                int spanEnd = spanned.getSpanEnd(imageSpan);
                ImageSpan imgSpan = new ImageSpan(imageSpan.getDrawable(),ImageSpan.ALIGN_BASELINE);
                ((SpannableStringBuilder)spanned).setSpan(imgSpan,spanStart,spanEnd,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ((SpannableStringBuilder)spanned).removeSpan(imageSpan);
            }
        }
        return spanned;
    }

    /**
     * Stores the link's href; only hrefs that start with @ react to a tap.
     */
    private class MyClickSpan extends ClickableSpan {
        String name;

        public MyClickSpan(String u) {
            name = u;
        }


        @Override
        public void updateDrawState(TextPaint ds) {
            // Links are drawn in opaque white bold, with no underline.
            ds.setColor(0xFFFFFFFF);
            ds.setTypeface(Typeface.DEFAULT_BOLD);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // For example, an href of @name opens ProfileActivity with user_name set to name; any
            // other href is ignored.
            if (name.startsWith("@")) {
                Intent intent = new Intent(mActivity, ProfileActivity.class);
                intent.putExtra("user_name", name.substring(1));
                mActivity.startActivity(intent);
            }
        }
    }



}
