/*
 * Shows and hides the soft keyboard through InputMethodManager. The Activity overload finds the
 * focused view's window token and passes it to the token overload.
 */
package com.vellefen.core.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyBoardUtil {

    public static void showSoftKeyboard(Context context, View view) {
        // The view takes focus first, since showSoftInput acts on the view that holds input focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftKeyboardNotAlways(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token, so nothing is hidden.
        if (focus != null) {
            hideSoftKeyboardNotAlways(activity, focus.getWindowToken());
        }
    }

    public static void hideSoftKeyboardNotAlways(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
