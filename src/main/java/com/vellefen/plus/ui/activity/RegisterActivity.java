/*
 * Registration screen whose three BasePlusActivity setup hooks all do nothing, so it adds no
 * views, listeners or colors.
 */
package com.vellefen.plus.ui.activity;

import com.vellefen.plus.base.BasePlusActivity;

public class RegisterActivity extends BasePlusActivity {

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
