/*
 * Shows a full-screen "next step" label and, when it is tapped, sends a fixed image from the DCIM
 * folder into the note compose screen for the signed-in user. onCreate checks that the file exists
 * and closes with a toast if it does not. Otherwise the tap calls startSend, which builds a note
 * owned by the current account's user, opens the compose URL with the image path and finishes.
 */
package com.vellefen.plus.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vellefen.core.BaseActivity;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.lightroom.core.util.FileUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.Account;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.UIManager;

import java.io.File;

public class CameraActivity extends BaseActivity {
    private String imagePath;

    @Override
    public void initResourceAndColor() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView textView = new TextView(getBaseContext());
        textView.setText(WApplication.getContext().getString(R.string.next_step));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(30);
        setContentView(textView);

        // The path is fixed, built from FileUtil.SD_PATH; no picture is taken in this activity.
        imagePath = FileUtil.SD_PATH + "/DCIM/147.jpg";
        if (!new File(imagePath).exists()) {
            UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.image_not_exists), Toast.LENGTH_SHORT);
            // When the image is missing, no click listener is set and the activity closes right
            // after showing the toast.
            finish();
        } else {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startSend();
                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void startSend() {
        WPNote wpNote = new WPNote();
        Account account = AccountStore.getInstance().getCurrentAccount(this);
        // This requires a signed-in account, since getUser is called directly on the returned
        // account.
        wpNote.setUser(account.getUser());
        LogUtil.d("启动sendNoteActivity");
        ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getSendNoteCompose(wpNote, imagePath), TransactionUtil.Transaction.PUSH_IN);
        // Finishing after the launch keeps this screen out of the back stack.
        finish();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }
}
