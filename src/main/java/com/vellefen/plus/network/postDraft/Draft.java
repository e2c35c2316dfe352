package com.vellefen.plus.network.postDraft;

/**
 * Something the user sends that PlusPosts queues and posts in the background: a note, a
 * feedback. The draft reports how its post ended to mPostStates.
 */
public abstract class Draft {

    /**
     * Told when a draft's post succeeds or fails.
     */
    public interface PostStates {
        void postSuccess(Draft draft);

        void postFail(Draft draft);
    }

    protected String mText;

    /** The queue posting the draft; not part of the draft's data when it is kept. */
    protected transient PostStates mPostStates;

    /**
     * aDate: when the draft was made, in epoch milliseconds.
     */
    public Draft(long aDate) {
    }

    public abstract void startPost();

    public abstract String draftType();

    /** The notice shown when the post succeeds, or null for none. */
    public abstract String successMsg();

    /** The notice shown when the post fails, or null for none. */
    public abstract String failMsg();

    /** Lets go of what the draft keeps once it is posted. */
    public abstract void clearDraft();
}
