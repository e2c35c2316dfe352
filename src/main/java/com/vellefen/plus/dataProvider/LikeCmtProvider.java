/*
 * Loads and edits the comments of one note, whose id is fixed at construction. doLoadNew fetches
 * the first page of up to 10 comments and replaces mComments. doLoadMore sends the maxId saved
 * from the previous response and appends the next page. sendComment and deleteComment expect the
 * caller to have already changed the adapter: on failure they undo that change (removing the
 * pending comment, or reinserting the deleted one at its old index) and show a toast. Every
 * outcome ends in loadFinished, with codes 10001/10002 on the success paths and 10003/10004 on the
 * failure paths.
 */
package com.vellefen.plus.dataProvider;

import android.widget.Toast;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.key.Constant;
import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.lightroom.core.util.StringUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.WPComment;
import com.vellefen.plus.model.jsonModel.CommentResponse;
import com.vellefen.plus.model.jsonModel.SendCommentResponse;
import com.vellefen.plus.network.PlusVolleyError;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.adapter.LikeCmtsAdapter;

import java.util.ArrayList;
import java.util.List;

public class LikeCmtProvider extends DataProvider {

    /**
     * This one list object is cleared and refilled by doLoadNew, extended by doLoadMore, and
     * passed to loadFinished each time, so consumers hold a live reference to it.
     */
    public List<WPComment> mComments = new ArrayList<>();
    private final String wpNoteId;
    /**
     * Paging cursor taken from each response's getMaxId and sent by doLoadMore. It stays null
     * until a response sets it.
     */
    private String maxId;

    public LikeCmtProvider(DataConsumer dataConsumer, String wpId) {
        super(dataConsumer);
        wpNoteId = wpId;
    }

    @Override
    protected int getLoadCount() {
        return 10;
    }

    @Override
    public String getRequestFilterTag() {
        return toString();
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    /**
     * wpComment must be the pending item the caller already put into mAdapter. It receives the
     * server id on success and is removed on failure. mReplayId is forwarded as the reply target.
     */
    public void sendComment(String comment, String mReplayId, final WPComment wpComment, final BindableAdapter<WPComment> mAdapter) {
        VellefenPlusApi.doComment(wpNoteId, comment, mReplayId, new RequestListener<SendCommentResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(error);
                if (error instanceof PlusVolleyError) {
                    PlusVolleyError e = (PlusVolleyError) error;
                    // Server error code 1 gets the be_blocked notice. Any other code, and any
                    // error that is not a PlusVolleyError, gets the generic send_comment_fail
                    // toast.
                    if (e.errorCode == 1) {
                        UIManager.getInstance().showNoticeToast(R.string.be_blocked, Toast.LENGTH_SHORT);
                    } else {
                        String msg = WApplication.getContext().getString(R.string.send_comment_fail);
                        UIManager.getInstance().showNoticeToast(msg, Toast.LENGTH_SHORT);
                    }
                } else {
                    String msg = WApplication.getContext().getString(R.string.send_comment_fail);
                    UIManager.getInstance().showNoticeToast(msg, Toast.LENGTH_SHORT);
                }
                // Takes the pending comment back out of the adapter's items, then reports the
                // failure with code 10003.
                mAdapter.getItems().remove(wpComment);
                loadFinished("send fail", 10003);
            }

            @Override
            public void onResponse(SendCommentResponse response) {
                LogUtil.d("评论成功：" + response);
                // The server answers with comment id "0" when the photo is gone, and the toast
                // says that the photo has been deleted. The pending comment is dropped as on an
                // error.
                if ("0".equals(response.commentId)) {
                    UIManager.getInstance().showNoticeToast("该照片已被删除", Toast.LENGTH_SHORT);
                    mAdapter.getItems().remove(wpComment);
                    loadFinished("send fail", 10003);
                } else if (StringUtil.isEmpty(response.commentId) && !response.success) {
                    String msg = WApplication.getContext().getString(R.string.data_from_server_incorrect);
                    UIManager.getInstance().showNoticeToast(msg, Toast.LENGTH_SHORT);
                    mAdapter.getItems().remove(wpComment);
                    loadFinished("send fail", 10003);
                } else {
                    // The pending comment takes the server-issued id, and the send is reported
                    // with code 10001.
                    wpComment.setCommentId(response.commentId);
                    loadFinished(null, 10001);
                }
            }
        });


    }

    /**
     * The caller is expected to have removed item from index position already. On failure it is
     * put back at that same index, which must still be between 0 and the list size, or List.add
     * throws IndexOutOfBoundsException.
     */
    public void deleteComment(String commentId, final int position, final WPComment item, final LikeCmtsAdapter adapter) {
        VellefenPlusApi.deleteComment(commentId, new RequestListener<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(error);
                String msg = WApplication.getContext().getString(R.string.delete_fail);
                UIManager.getInstance().showNoticeToast(msg, Toast.LENGTH_SHORT);
                adapter.getItems().add(position, item);
                loadFinished("delete fail", 10003);
            }


            @Override
            public void onResponse(String response) {
                LogUtil.d(response);
                String msg = WApplication.getContext().getString(R.string.delete_success);
                UIManager.getInstance().showNoticeToast(msg, Toast.LENGTH_SHORT);
                loadFinished(null, 10001);
            }
        });
    }

    @Override
    public void doLoadNew() {
        // The first page sends empty strings for both cursor arguments. doLoadMore fills the
        // second one with maxId.
        VellefenPlusApi.getNoteCommentList(wpNoteId, "", "", getLoadCount(), new RequestListener<CommentResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(error);
                loadFinished(error.getMessage(), 10003);
            }

            @Override
            public void onResponse(CommentResponse response) {
                // maxId changes only when a body arrives. The list is cleared either way, so a
                // null response reports an empty list with code 10001.
                if (response != null) {
                    maxId = response.getMaxId();
                }
                mComments.clear();
                if (response != null && response.getComments() != null) {
                    mComments.addAll(response.getComments());
                }
                loadFinished(mComments, 10001);
            }
        });

    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        LogUtil.d(wpNoteId + " - " + maxId);
        VellefenPlusApi.getNoteCommentList(wpNoteId, "", maxId, getLoadCount(), new RequestListener<CommentResponse>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadFinished(error.getMessage(), 10004);
            }

            @Override
            public void onResponse(CommentResponse response) {
                // A non-null comments list, even an empty one, advances the cursor and is reported
                // with 10002. Anything else reports Constant.ERROR_NO_DATA with code 10004.
                if(response!=null && response.getComments()!=null)
                {
                    maxId = response.getMaxId();
                    mComments.addAll(response.getComments());
                    loadFinished(mComments, 10002);
                }
                else
                {
                    loadFinished(Constant.ERROR_NO_DATA, 10004);
                }
            }
        });
    }
}
