package com.vellefen.plus.ui.activity;

import android.os.Bundle;

import com.vellefen.plus.R;
import com.vellefen.plus.base.BasePlusActivity;

/**
 * The main screen of a signed-in user.
 */
public class MainActivity extends BasePlusActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
