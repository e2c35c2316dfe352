/*
 * Posts one feedback text through VellefenPlusApi.sendFeedBack and reports the outcome twice:
 * first to mPostStates, the queue that started it, then to the optional listener from
 * setRequestListener. Both are checked for null, so startPost also works when run outside the
 * queue.
 */
package com.vellefen.plus.network.postDraft;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.jsonModel.FeedbackResponse;
import com.vellefen.plus.network.VellefenPlusApi;

/**
 * A feedback text, sent to the server.
 */
public class FeedbackDraft extends Draft {

    /**
     * Sent as it is, and set to null by clearDraft once the queue sees a success.
     */
    public String content;

    private RequestListener<FeedbackResponse> mRequestListener;

    public FeedbackDraft(long aDate) {
        super(aDate);
    }

    public void setRequestListener(RequestListener<FeedbackResponse> listener) {
        mRequestListener = listener;
    }

    @Override
    public void startPost() {
        VellefenPlusApi.sendFeedBack(content, new RequestListener<FeedbackResponse>() {
            @Override
            public void onResponse(FeedbackResponse response) {
                // The queue goes first. On success PlusPosts removes the draft and calls
                // clearDraft, so content is already null when mRequestListener runs.
                if (mPostStates != null) {
                    mPostStates.postSuccess(FeedbackDraft.this);
                }
                if (mRequestListener != null) {
                    mRequestListener.onResponse(response);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure content is kept and PlusPosts leaves the draft queued, so adding it
                // again resends the same text.
                if (mPostStates != null) {
                    mPostStates.postFail(FeedbackDraft.this);
                }
                if (mRequestListener != null) {
                    mRequestListener.onErrorResponse(error);
                }
            }
        });
    }

    @Override
    public String draftType() {
        return "feedback";
    }

    @Override
    public String successMsg() {
        return WApplication.getContext().getString(R.string.send_success);
    }

    @Override
    public String failMsg() {
        return WApplication.getContext().getString(R.string.send_fail);
    }

    @Override
    public void clearDraft() {
        content = null;
    }
}
