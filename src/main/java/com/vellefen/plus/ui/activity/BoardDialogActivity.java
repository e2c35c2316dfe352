/*
 * Edits an existing board's name and category in a dialog-style screen. The board arrives as JSON
 * in the "board" query parameter of the launching intent's data URI, and a missing value closes
 * the screen. The category label is filled from a category request. Tapping it opens a category
 * picker whose result, under request code 10016, updates the board's category id. Completing
 * validates the edited name, sends the update and broadcasts it through WPWatcherManager before
 * closing.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.wpvolley.VolleyError;
import com.vellefen.core.BaseActivity;
import com.vellefen.core.provider.UIRequestListener;
import com.vellefen.core.utils.JsonUtil;
import com.vellefen.core.utils.KeyBoardUtil;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.Category;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.model.jsonModel.CategoryResponse;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.network.watcher.WPWatcherManager;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.theme.ThemeStore;

public class BoardDialogActivity extends BaseActivity {

    @InjectView(R.id.board_create_input)
    EditText mBoardCreateInput;
    @InjectView(R.id.board_create_sp)
    View mSpLine;
    @InjectView(R.id.board_create_title)
    TextView mTitle;

    @InjectView(R.id.board_category)
    TextView mCategory;

    /**
     * Parsed board. It stays null when the intent carried no board JSON, and initListener checks
     * for that.
     */
    private WPBoard mBoard;
    /**
     * Name that will be saved. It starts as the board's current name and is replaced on every edit
     * by the trimmed text passed through StringUtil.removeEmoji.
     */
    private String mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popwin_board_change);
        ButterKnife.inject(this);
        // initView must run before initData, which writes into the themed views. initListener must
        // run last, because it needs mBoard to be parsed first.
        initView();
        initData();
        initListener();
    }

    @Override
    public void initData() {
        super.initData();
        String boardJson = getIntent().getData().getQueryParameter("board");
        LogUtil.d(StringUtil.isEmpty(boardJson) + "");
        if (StringUtil.isEmpty(boardJson)) {
            LogUtil.d(boardJson);
            // finish() does not stop onCreate, so initListener still runs afterward; its null
            // check on mBoard is what keeps it off this path.
            finish();
        } else {
            LogUtil.d(boardJson);
            mBoard = JsonUtil.getInstance().fromJson(boardJson, WPBoard.class);
            LogUtil.d(mBoard + "");
            mBoardCreateInput.setText(mBoard.getBoardName());
            mContent = mBoard.getBoardName();
            // The label shows a waiting text until the category request in initListener answers.
            mCategory.setText(R.string.waiting);
        }

    }

    @Override
    public void initView() {

        getWindow().setBackgroundDrawable(ThemeStore.getInstance().getDrawableByAttrId(R.attr.bg_dialog_black));
        mSpLine.setBackgroundColor(ThemeStore.getInstance().getColorByAttrId(R.attr.color_font_2));
        mTitle.setTextColor(ThemeStore.getInstance().getColorByAttrId(R.attr.color_font_1));
        mBoardCreateInput.setTextColor(ThemeStore.getInstance().getColorByAttrId(R.attr.color_font_1));
    }

    @Override
    public void initListener() {

        mBoardCreateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs only after the text actually changes, so mContent keeps the original
                // board name if the user never types.
                mContent = StringUtil.removeEmoji(s.toString().trim());
            }
        });
        if (mBoard == null) {
            return;
        }
        VellefenPlusApi.getCategory(new UIRequestListener<CategoryResponse>() {
            @Override
            public void UIResponse(CategoryResponse response) {
                // Category ids come back as strings, so the board's numeric id is turned into text
                // for the comparison; for example, id 7 matches a category whose getId() is "7".
                String id = String.valueOf(mBoard.getCategoryId());

                // An empty or missing list, no matching id and a network error all end with the
                // same request_fail label.
                if (response.mCategories == null || response.mCategories.size() == 0) {
                    mCategory.setText(R.string.request_fail);
                    return;
                }

                for (Category c : response.mCategories) {
                    if (c.getId().equals(id)) {
                        mCategory.setText(c.getName());
                        return;
                    }
                }
                mCategory.setText(R.string.request_fail);
            }

            @Override
            public void UIErrorResponse(VolleyError error) {
                mCategory.setText(R.string.request_fail);
            }
        });
    }

    @Override
    public void initResourceAndColor() {

    }

    @OnClick(R.id.board_category)
    public void clickOnNext() {
        LogUtil.d("next");
        KeyBoardUtil.hideSoftKeyboardNotAlways(me, mBoardCreateInput.getWindowToken());
        // The current edited name goes along to the picker together with the board id. Request
        // code 10016 must match the check in onActivityResult.
        ActivityUrlMap.startActivityForResultWithUrl(ActivityUrlMap.getBoardCategorysDialog(mBoard.getBoardId(), mContent), 10016, null, TransactionUtil.Transaction.PUSH_IN);
    }


    @OnClick(R.id.board_create_complete)
    public void clickOnComplete() {
        if (StringUtil.isEmpty(mContent)) {
            UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.board_name_empty), Toast.LENGTH_SHORT);
            return;
        }
        // Length counts UTF-16 chars after trimming and filtering: 15 passes, 16 is rejected with
        // a notice.
        if (mContent.length() > 15) {
            UIManager.getInstance().showNoticeToast(getString(R.string.no_more_than_15), Toast.LENGTH_SHORT);
            return;
        }

        // A difference here means the filter changed the trimmed input. The user only gets a
        // notice and the update still goes ahead with the filtered name.
        if (!mContent.equals(mBoardCreateInput.getText().toString().trim())) {
            UIManager.getInstance().showNoticeToast(getString(R.string.unsupport_special_sign_in_board_auto_filter), Toast.LENGTH_SHORT);
        }
        KeyBoardUtil.hideSoftKeyboardNotAlways(me, mBoardCreateInput.getWindowToken());
        // The category id is read from mBoard, so a category picked through onActivityResult is
        // saved along with the new name.
        updateBoard(mBoard.getBoardId(), mContent, mBoard.getCategoryId() + "");
    }

    @OnClick(R.id.board_create_cancel)
    public void clickOnCancel() {
        finishWithAnim(TransactionUtil.Transaction.POP_OUT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 10016) {
            String categoryName = data.getStringExtra("categoryName");
            String categoryId = data.getStringExtra("categoryId");
            // categoryId is parsed as an int and stored in mBoard for the next save. The label
            // shows the picked name right away, without a new request.
            mBoard.setCategoryId(Integer.parseInt(categoryId));
            mCategory.setText(categoryName);
        }
    }

    private void updateBoard(final String boardId, final String name, final String categoryID) {
        LogUtil.d(boardId + " " + name + " " + categoryID);
        VellefenPlusApi.updateBoard(boardId, categoryID, name, null, new UIRequestListener<String>() {
            @Override
            public void UIResponse(String response) {
                LogUtil.d(response);
                UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.update_board_success), Toast.LENGTH_SHORT);
                // Other registered watchers learn the new name and category before this screen
                // closes.
                WPWatcherManager.getInstance().notifyBoardUpdate(boardId, name, categoryID);
                finish();
            }

            @Override
            public void UIErrorResponse(VolleyError error) {
                LogUtil.e(error);
                UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.update_board_fail), Toast.LENGTH_SHORT);
                // The screen closes on failure too, so any edits are lost once the notice is
                // shown.
                finish();
            }
        });
    }
}
