/*
 * Wraps a NoteDraft being sent with its upload progress, its send state and a random UUID fixed at
 * construction, and caches the draft's thumbnail on first use.
 */
package com.vellefen.plus.model;

import android.graphics.Bitmap;

import com.vellefen.plus.network.postDraft.NoteDraft;

import java.util.UUID;

public class SendNoteVo extends BaseType {

    private NoteDraft  noteDraft;
    private double uploadProcess;
    public final String uuid;
    private NoteDraft.SendNoteStates states;
    private transient Bitmap thumbBitmap;

    public SendNoteVo() {
        uuid = UUID.randomUUID().toString();
    }

    public NoteDraft getNoteDraft() {
        return noteDraft;
    }

    public void setNoteDraft(NoteDraft noteDraft) {
        this.noteDraft = noteDraft;
    }

    public double getUploadProcess() {
        return uploadProcess;
    }

    public void setUploadProcess(double uploadProcess) {
        this.uploadProcess = uploadProcess;
    }

    public NoteDraft.SendNoteStates getStates() {
        return states;
    }

    public void setStates(NoteDraft.SendNoteStates states) {
        this.states = states;
    }

    /**
     * Loads the thumbnail from the draft on the first call and reuses it afterwards. setNoteDraft
     * must therefore come first, and a later draft change keeps the old thumbnail.
     */
    public Bitmap getThumbBitmap() {
        if (thumbBitmap == null) {
            thumbBitmap = noteDraft.getThumbBitmap();
        }
        return thumbBitmap;
    }
}
