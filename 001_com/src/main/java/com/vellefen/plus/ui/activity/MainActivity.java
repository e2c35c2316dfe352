package com.vellefen.plus.ui.activity;

import android.os.Bundle;

import com.vellefen.plus.R;
import com.vellefen.plus.base.BasePlusActivity;
import com.vellefen.plus.model.NotifyMessageInfo;

import java.util.ArrayList;

/**
 * The main screen of a signed-in user.
 */
public class MainActivity extends BasePlusActivity {

    /**
     * The unread counts last pulled, which the message tab shows.
     */
    private ArrayList<NotifyMessageInfo> mMsgInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public ArrayList<NotifyMessageInfo> getMsgInfoList() {
        return mMsgInfoList;
    }

    public void setMsgInfoList(ArrayList<NotifyMessageInfo> msgInfoList) {
        mMsgInfoList = msgInfoList;
    }
}
