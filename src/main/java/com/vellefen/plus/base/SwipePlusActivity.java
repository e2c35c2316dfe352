/*
 * Swipe-back activity base that applies the stored theme before the layout is set, like
 * BasePlusActivity.
 */
package com.vellefen.plus.base;

import com.vellefen.core.vender.sliderback.SwipeActivity;
import com.vellefen.plus.theme.ThemeStore;

public class SwipePlusActivity extends SwipeActivity {
    @Override
    public void setContentView(int layoutResID) {
        ThemeStore.getInstance().onActivityCreateSetTheme(this);
        super.setContentView(layoutResID);
    }

}
