package com.vellefen.plus.network.postDraft;

import com.vellefen.plus.model.SendNoteVo;

import java.util.Observable;

/**
 * Tells its observers (the home timeline's sending header) each change of a note being sent: the
 * SendNoteVo whose state or upload progress NoteDraft has just set.
 */
public class SendNoteWatcher extends Observable {

    private static final SendNoteWatcher sInstance = new SendNoteWatcher();

    public static SendNoteWatcher getInstance() {
        return sInstance;
    }

    public void uploadStateChange(SendNoteVo sendNoteVo) {
        setChanged();
        notifyObservers(sendNoteVo);
    }
}
