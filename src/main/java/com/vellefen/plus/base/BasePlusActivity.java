/*
 * Activity base class that applies the stored theme before each layout is set and gives the three
 * init hooks empty bodies.
 */
package com.vellefen.plus.base;

import com.vellefen.core.BaseActivity;
import com.vellefen.plus.theme.ThemeStore;

public class BasePlusActivity extends BaseActivity {
    @Override
    public void setContentView(int layoutResID) {
        // Runs before the layout is inflated, so the theme set here is in place when the views are
        // built.
        ThemeStore.getInstance().onActivityCreateSetTheme(this);
        super.setContentView(layoutResID);
    }



    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void initResourceAndColor() {

    }

}
