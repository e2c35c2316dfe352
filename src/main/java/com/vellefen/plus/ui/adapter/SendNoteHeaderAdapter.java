/*
 * Shows notes that are being uploaded, each with cancel and retry buttons. bindView fills the row
 * through SendNoteView, then wires both buttons to the item's note draft: cancel stops the post
 * and retry posts again.
 */
package com.vellefen.plus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.model.SendNoteVo;
import com.vellefen.plus.ui.itemView.SendNoteView;

public class SendNoteHeaderAdapter extends BindableAdapter<SendNoteVo> {

    public SendNoteHeaderAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        return inflater.inflate(R.layout.item_sendnote, container, false);
    }

    @Override
    public void bindView(final SendNoteVo item, int position, View view) {
        SendNoteView sendNoteView = (SendNoteView) view;
        sendNoteView.bindTo(item);
        // Listeners are set again on every bind so a recycled row acts on the item it now shows;
        // item is final so the anonymous listeners can capture it.
        sendNoteView.mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("取消上传");
                item.getNoteDraft().stopPost();
            }
        });
        sendNoteView.mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("重新上传");
                item.getNoteDraft().rePost();
            }
        });
    }
}
