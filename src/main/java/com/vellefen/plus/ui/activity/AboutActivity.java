/*
 * Shows the About screen, with a back button and two entries that each open WebViewActicity on a
 * fixed page. The views and click handlers are bound by ButterKnife in onCreate.
 */
package com.vellefen.plus.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.vellefen.plus.R;
import com.vellefen.plus.base.SwipePlusActivity;

public class AboutActivity extends SwipePlusActivity {

    @InjectView(R.id.about_activity_back)
    ImageView mBack;

    @InjectView(R.id.user_agreement)
    TextView mUserAgreement;

    @InjectView(R.id.about_fragment_more_button)
    Button mMore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Must follow setContentView, because injection looks up views in the inflated layout and
        // throws if any is missing.
        ButterKnife.inject(this);

        initView();
        initListener();
    }

    @OnClick(R.id.about_activity_back)
    public void backOnclick(){
        finish();
    }

    @OnClick(R.id.user_agreement)
    public void userAgreementOnclick(){
        // WebViewActicity reads the page from the "url" extra and its title from "title_name";
        // both are passed in one Bundle.
        Intent intent = new Intent(this, WebViewActicity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url","http://terms.example/protocol.html");
        bundle.putString("title_name","用户协议");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @OnClick(R.id.about_fragment_more_button)
    public void moreOnclick(){
        // Same extras as the agreement entry, with a different page and title.
        Intent intent = new Intent(this, WebViewActicity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url","http://vendor.example/index");
        bundle.putString("title_name","更多Nimbus产品");
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
