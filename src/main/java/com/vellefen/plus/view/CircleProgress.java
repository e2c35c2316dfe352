package com.vellefen.plus.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round download progress of the older screens, the same ring as the current version's.
 */
public class CircleProgress extends com.vellefen.plus.ui.widget.CircleProgress {

    public CircleProgress(Context context) {
        super(context);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
