/*
 * A vertical list of tappable text rows built from a string array, each row reporting its own text
 * to a TextClickListener when clicked. stuffContainer rebuilds the rows from scratch. Every row
 * but the last gets the first font color and a thin separator beneath it, while the last row uses
 * the third font color and no separator.
 */
package com.vellefen.plus.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.theme.ThemeStore;

public class HorizontalLinearView extends LinearLayout implements View.OnClickListener {

    private static final int HEIGHT = Utils.dpToPix(48);
    private Context mContext;
    private TextClickListener mListener;
    int _fontColor1;
    int _fontColor3;

    public HorizontalLinearView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        // The background, padding and both font colors come from the current theme and are
        // resolved once here; addItem reuses the stored colors.
        setBackgroundResource(ThemeStore.getInstance().getResIdByAttrId(R.attr.bg_dialog_black));

        setPadding(0, Utils.dpToPix(1), 0, 0);
        _fontColor1 = getResources().getColor(ThemeStore.getInstance().getResIdByAttrId(R.attr.color_font_1));
        _fontColor3 = getResources().getColor(ThemeStore.getInstance().getResIdByAttrId(R.attr.color_font_3));
    }

    public HorizontalLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public HorizontalLinearView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    private void addItem(Context context, String tag, boolean showSp) {
        TextView view = new TextView(context);
        view.setOnClickListener(this);
        view.setText(tag);
        // The text is also stored as the tag, which onClick reads back, so duplicate strings
        // report the same value.
        view.setTag(tag);
        if (showSp) {
            view.setTextColor(_fontColor1);
        } else {
            view.setTextColor(_fontColor3);
        }
        view.setTextSize(16f);
        view.setGravity(33);
        view.setBackgroundResource(ThemeStore.getInstance().getResIdByAttrId(R.attr.dialog_btn_press));
        view.setPadding(Utils.dpToPix(0), 0, 0, 0);
        // Each row is a fixed 48dp tall and fills the width minus 2dp margins.
        LayoutParams viewParams = new LayoutParams(LayoutParams.MATCH_PARENT, HEIGHT);
        viewParams.setMargins(Utils.dpToPix(2), 0, Utils.dpToPix(2), 0);
        addView(view, viewParams);

        if (showSp) {
            View sp = new View(context);
            sp.setBackgroundColor(getResources().getColor(ThemeStore.getInstance().getResIdByAttrId(R.attr.color_sep_line)));
            // The separator is one pixel tall and inset 16dp on each side.
            LayoutParams spParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
            spParams.setMargins(Utils.dpToPix(16), 0, Utils.dpToPix(16), 0);
            addView(sp, spParams);
        }
    }

    public void stuffContainer(String[] strings) {
        // Clearing first means repeated calls replace rows instead of appending; an empty array
        // leaves the view empty.
        removeAllViews();
        for (int i = 0; i < strings.length; i++) {
            if (i == strings.length - 1) {
                addItem(mContext, strings[i], false);
            } else {
                addItem(mContext, strings[i], true);
            }
        }
    }

    public void setClickListener(TextClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are dropped.
        if (mListener != null) {
            mListener.onName((String) v.getTag());
        }
    }
}
