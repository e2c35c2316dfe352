package com.vellefen.plus.view.pull.refresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Define an interface to a Loading Layout. This is non-interactive view that is
 * used to signify to the user that something is/isn't happening. In this case,
 * whether the user can release to refresh.
 */
public interface ILoadingLayout {

    /**
     * Labels are CharSequence, so styled text can be passed as well as plain strings.
     */
    public void setLastUpdatedLabel(CharSequence label);

    public void setLoadingDrawable(Drawable drawable);

    public void setPullLabel(CharSequence pullLabel);

    public void setRefreshingLabel(CharSequence refreshingLabel);

    public void setReleaseLabel(CharSequence releaseLabel);

    public void setTextTypeface(Typeface tf);

}
