/*
 * Base for fragments that turns onActivityCreated into two hooks, one for the first appearance and
 * one for every later appearance. It also lets a containing fragment be recorded by hand and
 * declares a tab refresh call that subclasses must provide.
 */
package com.vellefen.plus.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.vellefen.plus.model.NotifyMessageInfo;

import java.util.ArrayList;

public abstract class BaseFragment extends Fragment{


    int appearTime = 0;
    /**
     * 类似ViewDidAppear
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // appearTime belongs to the instance and only ever moves from 0 to 1. A fragment whose
        // activity is created again therefore takes the second branch.
        if(appearTime == 0){
            onViewAppearedFirstTime();
            appearTime++;
        }else{
            onViewAppearedNotFirstTime();
        }
    }

    /**
     * support-v4 r7 has no nested fragments: a page of an IndicatorFragment is given that fragment
     * here.
     */
    public Fragment mParentFragment;

    /**
     * Returns the field, which stays null unless a caller set mParentFragment.
     */
    public Fragment getParentFragment(){
        return mParentFragment;
    }

    public void onViewAppearedFirstTime(){}
    public void onViewAppearedNotFirstTime(){}


    /**
     * tab到自己的时候 要做刷新
     */
    public abstract void tabToRefresh();

    public void updateNewMsgTip(ArrayList<NotifyMessageInfo> ids){}

    /**
     * Subclasses that can be asked this must override it, because the base always throws.
     */
    public boolean isNotInLoading(){
        throw new IllegalStateException("Must be implemented by subClass");
    }
}
