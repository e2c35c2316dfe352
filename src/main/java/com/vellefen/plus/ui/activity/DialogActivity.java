package com.vellefen.plus.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellefen.plus.R;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CommonUtil;

/**
 * A user's avatar, large, with the name under it (extras "avatar" and "name"); a tap closes it.
 */
public class DialogActivity extends BaseActivity1 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        ImageView avatar = new ImageView(this);
        avatar.setImageResource(R.drawable.avatar_default);
        int size = VellefenPlusApplication.screenWidth * 2 / 3;
        root.addView(avatar, size, size);
        TextView name = new TextView(this);
        name.setText(getIntent().getStringExtra("name"));
        name.setGravity(Gravity.CENTER);
        root.addView(name);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(root);
        ImageLoader.getInstance().displayImage(CommonUtil.imageUrlAdapter(getIntent().getStringExtra("avatar"), 2), avatar,
                VellefenPlusApplication.mNoDefaultImageOptions);
    }
}
