/*
 * Maps each Transaction value to an enter and exit animation pair for overridePendingTransition. A
 * null activity or a null transaction does nothing.
 */
package com.vellefen.core.utils;

import android.app.Activity;

import com.vellefen.plus.R;

/**
 * The animations of a screen change, applied right after it starts or finishes.
 */
public class TransactionUtil {

    public enum Transaction {
        NONE, PUSH_IN, POP_OUT, PRESENT_UP, PRESENT_DOWN, GROW_FADE
    }

    public static void doAnimationWith(Activity activity, Transaction transaction) {
        if (activity == null || transaction == null) {
            return;
        }
        switch (transaction) {
            case PUSH_IN:
                // The first argument animates the screen coming in and the second the one going
                // out; PUSH_IN and POP_OUT are the forward and backward pairs.
                activity.overridePendingTransition(R.anim.activity_start_enter_ani, R.anim.activity_start_exit_ani);
                break;
            case POP_OUT:
                activity.overridePendingTransition(R.anim.activity_finish_enter_ani, R.anim.activity_finish_exit_ani);
                break;
            case PRESENT_UP:
                activity.overridePendingTransition(R.anim.translate_up_show, R.anim.keep_enter);
                break;
            case PRESENT_DOWN:
                activity.overridePendingTransition(R.anim.keep_enter, R.anim.present_down);
                break;
            case GROW_FADE:
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            default:
                // NONE ends up here, and 0 for both animations turns the transition off.
                activity.overridePendingTransition(0, 0);
                break;
        }
    }
}
