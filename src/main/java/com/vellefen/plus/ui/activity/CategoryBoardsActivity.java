/*
 * Shows the boards of one category in swipeable tabs under a title bar. initData reads the
 * category from the launch Uri and runs before super.onCreate, so mCategoryId is set before
 * supplyTabs and the checks after injection. Category 1 gets only the New tab and a hidden
 * indicator; every other category also gets Refined. getCategoryId exposes the id through the
 * CategoryHotBoardFragment listener interface.
 */
package com.vellefen.plus.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.vellefen.core.utils.JsonUtil;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.model.Category;
import com.vellefen.plus.ui.fragment.BaseFragment;
import com.vellefen.plus.ui.fragment.category.CategoryBoardFragment;
import com.vellefen.plus.ui.fragment.category.CategoryHotBoardFragment;
import com.vellefen.plus.ui.indicatorUI.IndicatorFragmentActivity;
import com.vellefen.plus.ui.indicatorUI.TabInfo;
import com.vellefen.plus.ui.indicatorUI.TitleIndicator;

import java.util.List;

/**
 * show the boards of special category.
 */
public class CategoryBoardsActivity extends IndicatorFragmentActivity implements CategoryHotBoardFragment.CategoryGetListener{
    private Category mCategory;
    private String mCategoryId;

    @InjectView(R.id.title)
    TextView mTitleView;

    @InjectView(R.id.pagerindicator)
    TitleIndicator mIndicator;


    @OnClick(R.id.back)
    public void backClick() {
        finish();
    }

    @Override
    public int getPageMargin() {
        return Utils.dpToPix(2);
    }

    @Override
    public int getPageMarginDrawableColor() {
        return R.color.black;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initData();
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
        // mCategory is null when the Uri gave only category_id, so the title is left empty in that
        // case.
        mTitleView.setText(mCategory == null ? "" : mCategory.getName());
        LogUtil.d("cate " + mCategoryId.equals(String.valueOf(1)));
        // The category id is compared with the string "1". That category has a single tab, so the
        // indicator is hidden.
        if (mCategoryId.equals(String.valueOf(1))){
            LogUtil.d("隐藏");
            mIndicator.setVisibility(View.GONE);
        }
        // Tapping the already selected tab asks the current fragment to refresh; the cast requires
        // that fragment to be a BaseFragment.
        mIndicator.setSelectTabListener(new TitleIndicator.SelectTabClickListener() {
            @Override
            public void onSelectTabClick() {
                ((BaseFragment)getCurrentFragment()).tabToRefresh();
            }
        });
    }

    @Override
    protected int getMainViewResId() {
        return R.layout.activity_category_boards;
    }

    @Override
    protected int supplyTabs(List<TabInfo> tabInfoes) {
        // Tab id 1, New, uses CategoryBoardFragment. Tab id 0, Refined, uses
        // CategoryHotBoardFragment and is added only for categories other than 1. The method
        // returns 0 in every case.
        tabInfoes.add(new TabInfo(1,getString(R.string.New), CategoryBoardFragment.class));
        if (!mCategoryId.equals(String.valueOf(1)))
            tabInfoes.add(new TabInfo(0, getString(R.string.Refined), CategoryHotBoardFragment.class));
        if (mCategoryId.equals(String.valueOf(1))){
        }
        return 0;
    }

    @Override
    public void initData() {

        // 从跳转界面拿到category
        if (getIntent()!=null && getIntent().getData()!=null){
            Uri uri = getIntent().getData();
            String userStr = uri.getQueryParameter("category");
            // A JSON category parameter takes priority. Without it, only category_id is read and
            // mCategory stays null.
            if (StringUtil.isEmpty(userStr)){
                mCategoryId = uri.getQueryParameter("category_id");
            } else {
                mCategory = JsonUtil.getInstance().fromJson(userStr, Category.class);
                mCategoryId = mCategory.getId();
            }

        }
    }


    @Override
    public String getCategoryId() {
        return mCategoryId;
    }
}
