/*
 * Lets the user pick a category for a board from a list and hands the choice back to the calling
 * activity as a result. onCreate injects the views. initView then themes the views and sets up the
 * list's click and empty-footer handling, and initData reads board_id from the launching intent's
 * URI, attaches the adapter and asks a CategoriesWithOutActivityProvider to load categories. The
 * provider reports back through the DataConsumer callbacks, which fill the adapter or show a
 * footer message. A list tap or the pass button goes through postResult, which returns RESULT_OK
 * with the category id and name; the back button returns RESULT_CANCELED.
 */
package com.vellefen.plus.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.wpvolley.VolleyError;
import com.vellefen.core.BaseActivity;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.provider.UIRequestListener;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.dataProvider.CategoriesWithOutActivityProvider;
import com.vellefen.plus.model.Category;
import com.vellefen.plus.model.jsonModel.WPBoardCreate;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.theme.ThemeStore;
import com.vellefen.plus.ui.adapter.CategorySelectAdapter;
import com.vellefen.plus.ui.footView.WPNoticeFootView;
import com.vellefen.plus.ui.itemView.CateGorySelectView;
import com.vellefen.plus.ui.widget.WPListView;

import java.util.List;

public class BoardCategoryDialogActivity extends BaseActivity implements DataConsumer {

    @InjectView(R.id.board_selected_list)
    WPListView mCategoryList;
    private CategorySelectAdapter mCategoryAdapter;
    private CategoriesWithOutActivityProvider mProvider;
    private String mBoardId;
    /**
     * Extra key under which postResult returns the chosen category id; the name goes under
     * "categoryName".
     */
    public static final String CATEGORYID = "categoryId";
    @InjectView(R.id.board_selected_title)
    TextView mTitle;
    @InjectView(R.id.board_create_sp)
    View mSpLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popwin_board_select);
        ButterKnife.inject(this);
        initView();
        // initData uses mCategoryList, so it must run after ButterKnife.inject has bound the
        // views.
        initData();
        initListener();
    }

    @Override
    public void initView() {
        mCategoryList.setDisableFooterLoading();
        mCategoryList.setFooterListener(new WPListView.FooterStateListener() {

            @Override
            public WPNoticeFootView getEmptyContentFooter() {
                // Shown when the list has no items. Only the first message line is set, to the
                // no_data text, while the icon, button and second line are cleared.
                WPNoticeFootView footView = WPNoticeFootView.newInstance(me);
                footView.setIcon(null);
                footView.setActionBtnText(null, null);
                footView.setMsgLine2Text(null);
                footView.setMsgLine1Text(WApplication.getContext().getString(R.string.no_data));
                return footView;
            }

            @Override
            public void footViewVisible() {
            }
        });
        mCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((CateGorySelectView) view).setSelected(true);

                // The tapped row is marked selected before the result is posted, and postResult
                // finishes only when a board id is present.
                String categoryId = mCategoryAdapter.getItem(position).getId();
                String categoryName = mCategoryAdapter.getItem(position).getName();
                postResult(categoryId, categoryName);
            }
        });
        // The window background, separator, title and divider colours come from the current
        // theme's attributes, with a 1 px divider.
        getWindow().setBackgroundDrawable(ThemeStore.getInstance().getDrawableByAttrId(R.attr.bg_dialog_black));
        mSpLine.setBackgroundColor(ThemeStore.getInstance().getColorByAttrId(R.attr.color_font_2));
        mTitle.setTextColor(ThemeStore.getInstance().getColorByAttrId(R.attr.color_font_1));
        mCategoryList.setDivider(new ColorDrawable(ThemeStore.getInstance().getColorByAttrId(R.attr.twenty_pers_white)));
        mCategoryList.setDividerHeight(1);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initResourceAndColor() {

    }

    @OnClick(R.id.board_selected_back)
    public void clickOnBack() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.board_selected_pass)
    public void clickOnPass() {
        // Skips the list and posts a fixed id "4" with a fixed name through the same postResult
        // path.
        postResult("4", "其他");
    }

    private void postResult(String categoryId,String name) {
        // With no board_id in the launching URI nothing happens: no result is set and the dialog
        // stays open.
        if (!StringUtil.isEmpty(mBoardId)) {
            Intent intent = new Intent();
            intent.putExtra(CATEGORYID, categoryId);
            intent.putExtra("categoryName", name);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void finish() {
        // Every finish, including those after setResult, goes through finishWithAnim with the
        // POP_OUT transition.
        finishWithAnim(TransactionUtil.Transaction.POP_OUT);
    }

    @Override
    public void initData() {
        super.initData();
        // Expects the launching intent to carry a data URI; board_id is read from its query string
        // and is only checked for emptiness in postResult.
        mBoardId = getIntent().getData().getQueryParameter("board_id");
        mCategoryAdapter = new CategorySelectAdapter(this);
        mCategoryList.setAdapter(mCategoryAdapter);
        // The activity passes itself as the DataConsumer, so the result of loadNew arrives in
        // didFinishedLoadingData or didLoadDataFail.
        mProvider = new CategoriesWithOutActivityProvider(this);
        mProvider.loadNew();
    }

    @Override
    public void didFinishedLoadingData(DataProvider provider, Object objects, LoadingType loadingType) {
        // objects is taken to be a List of Category. An empty list leaves the adapter's items
        // untouched and switches the footer with changeFooterView(0) instead.
        List<Category> categoryList = (List<Category>) objects;
        if (categoryList.size() > 0) {
            mCategoryAdapter.setItems(categoryList);
            mCategoryAdapter.notifyDataSetChanged();
        } else {
            mCategoryList.changeFooterView(0);
        }
    }

    @Override
    public void didLoadDataFail(DataProvider provider, String failMsg, LoadingType loadingType) {
        // The failure message is logged, shown as a toast and placed in the list footer, with the
        // other footer fields left empty.
        LogUtil.d(failMsg);
        UIManager.getInstance().Toast(failMsg);
        mCategoryList.setNoticeFooter(failMsg, "", null, "", null);
    }

    private void createNewBoard(String boardName, String categoryId) {
        VellefenPlusApi.createBoard(categoryId, null, boardName, null, new UIRequestListener<WPBoardCreate>() {
            @Override
            public void UIResponse(WPBoardCreate response) {
                LogUtil.d(response.toJson());
                UIManager
                        .getInstance()
                        .showNoticeToast(
                                WApplication.getContext().getString(
                                        R.string.create_board_success),
                                Toast.LENGTH_SHORT);
                finish();
            }

            @Override
            public void UIErrorResponse(VolleyError error) {
                LogUtil.e(error);
                UIManager
                        .getInstance()
                        .showNoticeToast(
                                WApplication.getContext().getString(
                                        R.string.create_board_fail),
                                Toast.LENGTH_SHORT);
                finish();
            }
        });
    }
}
