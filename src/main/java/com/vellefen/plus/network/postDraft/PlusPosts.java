package com.vellefen.plus.network.postDraft;

import android.widget.Toast;

import com.vellefen.plus.model.SendNoteVo;
import com.vellefen.plus.system.UIManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The queue of drafts being posted, and the note being edited before it is sent. A draft that
 * fails stays queued, so it can be posted again.
 */
public class PlusPosts implements Draft.PostStates {

    private static final PlusPosts ourInstance = new PlusPosts();

    private final List<Draft> mDrafts = new ArrayList<Draft>();

    private NoteDraft mEditingDraft;

    public static PlusPosts getInstance() {
        return ourInstance;
    }

    private PlusPosts() {
    }

    public NoteDraft getEditingDraft() {
        return mEditingDraft;
    }

    public void setEditingDraft(NoteDraft draft) {
        mEditingDraft = draft;
    }

    /**
     * Queues the draft and starts posting it.
     */
    public void addDraft(Draft draft) {
        if (draft == mEditingDraft) {
            mEditingDraft = null;
        }
        draft.mPostStates = this;
        // A note shows its sending state through a SendNoteVo that the home timeline is told of.
        if (draft instanceof NoteDraft && ((NoteDraft) draft).sendNoteVo == null) {
            SendNoteVo sendNoteVo = new SendNoteVo();
            sendNoteVo.setNoteDraft((NoteDraft) draft);
            ((NoteDraft) draft).sendNoteVo = sendNoteVo;
        }
        if (!mDrafts.contains(draft)) {
            mDrafts.add(draft);
        }
        draft.startPost();
    }

    public List<Draft> getDrafts() {
        return mDrafts;
    }

    @Override
    public void postSuccess(Draft draft) {
        mDrafts.remove(draft);
        if (draft.successMsg() != null) {
            UIManager.getInstance().showNoticeToast(draft.successMsg(), Toast.LENGTH_SHORT);
        }
        draft.clearDraft();
    }

    @Override
    public void postFail(Draft draft) {
        if (draft.failMsg() != null) {
            UIManager.getInstance().showNoticeToast(draft.failMsg(), Toast.LENGTH_SHORT);
        }
    }
}
