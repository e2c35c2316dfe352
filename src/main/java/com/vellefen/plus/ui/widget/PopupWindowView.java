/*
 * Wraps a PopupWindow that holds a HorizontalLinearView. Callers fill it through
 * setPopstuffContainer and setPopOnClickListener, then call popShow. popShow centers the popup and
 * dims the activity window to alpha 0.3, and the dismiss listener puts the alpha back to 1.
 */
package com.vellefen.plus.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupWindowView {
    private HorizontalLinearView mPopupView;
    public  PopupWindow          mPopupWindow;

    public PopupWindowView(Activity context){
        initPopWindow(context);
    }

    public void initPopWindow(final Activity context) {
        // The content view is kept if initPopWindow runs again, but a new PopupWindow is created
        // on each call.
        if (mPopupView == null) {
            mPopupView = new HorizontalLinearView(context);
        }

        mPopupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, here fully transparent, is set so that touches outside the popup
        // can dismiss it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0,0,0,0)));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The dimming is restored on the activity captured here, so popShow should be
                // given that same activity.
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
            }
        });
    }

    public void setPopOnClickListener(TextClickListener listener) {
        mPopupView.setClickListener(listener);
    }

    public void setPopstuffContainer(String[] moreStrings) {
        mPopupView.stuffContainer(moreStrings);
    }

    public void popShow(Activity context){
        mPopupWindow.showAtLocation(mPopupView, Gravity.CENTER,0,0);
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 0.3f;
        context.getWindow().setAttributes(lp);
    }
}
