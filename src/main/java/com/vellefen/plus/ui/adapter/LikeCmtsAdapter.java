/*
 * Backs a list of comments in which tapping a row starts a reply through the owning
 * LikeCmtsActivity and long-pressing a row offers deletion. The constructor reads the current user
 * id once, and each long press compares it against mAuthorId and the comment's author to decide
 * whether deletion is offered. A confirmed delete removes the row locally first, reports a count
 * change of minus one to the comment-count watcher, and then hands the comment, its position and
 * this adapter to the provider for the server-side delete.
 */
package com.vellefen.plus.ui.adapter;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.dataProvider.LikeCmtProvider;
import com.vellefen.plus.model.WPComment;
import com.vellefen.plus.network.watcher.WPCommentCountWatcher;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.ui.activity.LikeCmtsActivity;
import com.vellefen.plus.ui.itemView.WPCommentItemView;
import com.vellefen.plus.ui.widget.CustomDialog;

import java.util.List;

public class LikeCmtsAdapter extends BindableAdapter<WPComment> {
	/**
	 * Receives every delete request, together with this adapter.
	 */
	private final LikeCmtProvider mProvider;
	/**
	 * Compared with the current user id to decide whether any comment in the list may be deleted.
	 */
	private String mAuthorId;
    private final LikeCmtsActivity mActivity;
    private String currentUserId;

	public LikeCmtsAdapter(LikeCmtsActivity context, LikeCmtProvider provider, List<WPComment> comments, String mAuthorId) {
		super(context, comments);
		this.mAuthorId = mAuthorId;
		mProvider = provider;

        mActivity = context;
        // Read once, so an account change after construction is not reflected in the permission
        // checks.
        currentUserId = AccountStore.getCurUid(context);
    }

	@Override
	public View newView(LayoutInflater inflater, int position, ViewGroup container) {
		return inflater.inflate(R.layout.item_like_cmt, container, false);
	}

	@Override
	public void bindView(final WPComment item, final int position, View view) {
        ((WPCommentItemView) view).bindTo(item, mAuthorId);
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The user matching mAuthorId may delete any comment; otherwise only the comment's
                // own author may delete it.
                if (mAuthorId.equals(currentUserId)) {
                    new CustomDialog.Builder(getContext()).setMessage(WApplication.getContext().getString(R.string.to_delete_comment))
                            .setNegativeButton(R.string.alert_dialog_cancel, null)
                            .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    doDelete(item, position);
                                }
                            }).create().show();
                } else if (item.getUser().getUserId().equals(currentUserId)) {
                    new CustomDialog.Builder(getContext()).setMessage(WApplication.getContext().getString(R.string.to_delete_comment))
                            .setNegativeButton(R.string.alert_dialog_cancel, null)
                            .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    doDelete(item, position);
                                }
                            }).create().show();
                }
                // Returning true consumes the long press, so the tap listener below does not also
                // start a reply; for users with no delete right it returns false and the tap still
                // fires.
                return mAuthorId.equals(currentUserId) || item.getUser().getUserId().equals(currentUserId);
            }

        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the comment id and the commenter's name so the activity can address its
                // reply input to this comment.
                mActivity.setReplay(item.getCommentId(), item.getUser().getName());
            }
        });

	}

    /**
     * The row is removed and the views refreshed before the provider call, so the list updates
     * without waiting for the network.
     */
    private void doDelete(WPComment item, int position) {
        getItems().remove(position);
        notifyDataSetChanged();
        WPCommentCountWatcher.getInstance().notifyCommentCountChange(item.getNote_id(), -1);
        // The position passed here is the one captured when the row was bound.
        mProvider.deleteComment(item.getCommentId(), position, item, LikeCmtsAdapter.this);
    }

}
