/*
 * Lets the user write a feedback note and submit it as a FeedbackDraft through PlusPosts, with the
 * trimmed text capped at MAX_SIZE characters. onCreate restores any unsent text saved in
 * WPDataCache under FEEDBACK and removes that entry at once. onBackPressed offers to save
 * non-blank text back under the same key before finishing. The TextWatcher from initListener keeps
 * the send button's color and clickability in step with whether the trimmed text is blank, and
 * tints the input when it runs over the limit. sendNote validates the text again, disables send
 * while the request runs, and re-enables it only on error.
 */
package com.vellefen.plus.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.wpvolley.VolleyError;
import com.vellefen.core.provider.UIRequestListener;
import com.vellefen.core.utils.KeyBoardUtil;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.base.SwipePlusActivity;
import com.vellefen.plus.data.WPDataCache;
import com.vellefen.plus.model.jsonModel.FeedbackResponse;
import com.vellefen.plus.network.postDraft.FeedbackDraft;
import com.vellefen.plus.network.postDraft.PlusPosts;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.theme.ThemeStore;
import com.vellefen.plus.ui.widget.CustomDialog;

public class FeedbackComposeActivity extends SwipePlusActivity {


    /**
     * Compared against the trimmed length: 200 characters may be sent, while 201 tints the input
     * and makes sendNote show the over-limit dialog.
     */
    private static final int MAX_SIZE = 200;

    /**
     * Read once from the current theme when the activity is constructed. The input uses white
     * normally and blue over the limit; send uses gray when disabled and green when enabled.
     */
    private int whiteTextColor = ThemeStore.getInstance().getColorByAttrId(R.attr.color_font_1);
    private int grayTextColor = ThemeStore.getInstance().getColorByAttrId(R.attr.color_font_5);
    private int greenTextColor = ThemeStore.getInstance().getColorByAttrId(R.attr.color_font_4);
    private int blueTextColor = ThemeStore.getInstance().getColorByAttrId(R.attr.color_font_3);


    @InjectView(R.id.feedback_container)
    View mContainer;

    @InjectView(R.id.title_back)
    ImageView mTitle_back;

    @InjectView(R.id.feedback_content)
    EditText mInput;


    @InjectView(R.id.feedback_send)
    TextView mSend;


    /**
     * One draft per activity instance, stamped with the creation time. A retry after an error
     * reuses the same object with the new content.
     */
    private FeedbackDraft mDraft;

    /**
     * Cache key shared by the restore in onCreate and the save in onBackPressed.
     */
    private static final String FEEDBACK = "FEEDBACK";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_compose);
        ButterKnife.inject(this);
        // Send starts disabled, and only restored text or the TextWatcher enables it.
        mSend.setClickable(false);
        mDraft = new FeedbackDraft(System.currentTimeMillis());
        String content = WPDataCache.getInstance().getDataByKey(FEEDBACK, String.class);
        if (!StringUtil.isEmpty(content)) {
            // Cleared right away, so saved text is restored only once. If the user then discards
            // it, it is gone.
            WPDataCache.getInstance().clearCacheByKey(FEEDBACK);
            mInput.setText(content);
            // The watcher is not attached yet, so colors are set by hand here. For example, 250
            // restored characters give blue input text.
            mInput.setTextColor(content.trim().length() > MAX_SIZE ? blueTextColor : whiteTextColor);
            mSend.setTextColor(greenTextColor);
            mSend.setClickable(true);
        }
        // Added after the restore so that setText above does not fire the watcher.
        initListener();
    }


    @Override
    public void initResourceAndColor() {

    }

    @Override
    public void initView() {

    }

    @OnClick(R.id.feedback_send)
    public void sendNote() {
        KeyBoardUtil.hideSoftKeyboardNotAlways(this, mInput.getWindowToken());
        // Trimmed text drives all checks, so input made only of whitespace counts as empty.
        String content = mInput.getText().toString().trim();
        if (StringUtil.isEmpty(content)) {
            UIManager.getInstance().showNoticeToast(
                    WApplication.getContext().getString(R.string.content_no_empty), 0);
        } else if (content.length() > MAX_SIZE) {
            new CustomDialog.Builder(this)
                    .setMessage(getString(R.string.word_over_limit))
                    .setPositiveButton(R.string.alert_dialog_ok, null)
                    .create()
                    .show();
        } else {
            // Prevents a second send while this one is pending. Success leaves it disabled, and
            // the cleared input also turns it gray through the watcher.
            mSend.setClickable(false);
            mDraft.content = content;
            mDraft.setRequestListener(new UIRequestListener<FeedbackResponse>() {
                @Override
                public void UIResponse(FeedbackResponse response) {
                    // Clearing the text fires afterTextChanged, which grays and disables send.
                    mInput.setText("");
                }

                @Override
                public void UIErrorResponse(VolleyError error) {
                    // On failure the text is kept and send is re-enabled so the user can retry.
                    mSend.setClickable(true);
                }
            });
            // Hands the draft to PlusPosts, and the listener above receives the outcome.
            PlusPosts.getInstance().addDraft(mDraft);
        }
    }

    @OnClick(R.id.title_back)
    public void back() {
        onBackPressed();
    }

    @Override
    public void initListener() {
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable content) {
                String newContent = content.toString();
                if (StringUtil.isEmpty(newContent.trim())) {
                    mSend.setTextColor(grayTextColor);
                    mSend.setClickable(false);
                } else {
                    mSend.setTextColor(greenTextColor);
                    mSend.setClickable(true);
                }

                // Over-limit text keeps send enabled; only the input color warns, and sendNote
                // blocks the send.
                if (newContent.trim().length() > MAX_SIZE) {
                    mInput.setTextColor(blueTextColor);
                } else {
                    mInput.setTextColor(whiteTextColor);
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        KeyBoardUtil.hideSoftKeyboardNotAlways(this, mInput.getWindowToken());
        // Blank text closes the screen without asking.
        if (StringUtil.isEmpty(mInput.getText().toString().trim())) {
            finish();
        } else {
            new CustomDialog.Builder(this)
                    .setMessage(WApplication.getContext().getString(R.string.confirm_save))
                    .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK stores the trimmed text under FEEDBACK for the next onCreate to
                            // restore.
                            WPDataCache.getInstance().
                                    saveObjectToCacheByKey(mInput.getText().toString().trim(), FEEDBACK);
                            finish();
                        }
                    })
                    .create()
                    .show();
        }
    }

    @Override
    public void finish() {
        // Every close path, including both dialog buttons, runs through here and uses the POP_OUT
        // animation.
        finishWithAnim(TransactionUtil.Transaction.POP_OUT);
    }


}
