package com.vellefen.plus.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.vellefen.plus.ui.VellefenPlusApplication;

/**
 * Base of the older plain screens: no title bar, and the screen measured for the older views
 * (VellefenPlusApplication.screenWidth and screenHeight).
 */
public class BaseActivity1 extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        VellefenPlusApplication.setDensity(this);
    }
}
