/*
 * Tracks unread notification counts and keeps three copies in step: mNotifies, per-category ints
 * in the notify preferences, and the main screen's message info list, while a TitleIndicator shows
 * tab badges. setNotifies replaces every stored count. resetNewMsgByTab and resetNewDM ask the
 * server to clear counts and, on success, zero or lower the stored values, patch the main screen's
 * list and update the badge on the indicator's thread. setIndicator must be called before any
 * reset, since those paths take the context, the account id and the badge from mIndicator.
 * Preference updates after a reset run in synchronized methods, so overlapping replies apply one
 * at a time.
 */
package com.vellefen.plus.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.NotifyMessageInfo;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.ui.activity.MainActivity;
import com.vellefen.plus.ui.indicatorUI.TitleIndicator;

import java.util.ArrayList;
import java.util.List;

public class NotifyManager {
    private TitleIndicator mIndicator;
    /** The main screen, whose message tab shows the counts from the first pull on. */
    private MainActivity mMainActivity;
    public List<NotifyMessageInfo> mNotifies;

    public TextView TextViewLike;
    public TextView TextViewComment;
    public TextView TextViewCommentReply;
    public TextView TextViewUserRecommendation;

    public TextView TextViewMention;
    public TextView TextViewNoteTag;
    public TextView TextViewFollower;
    public TextView TextViewWith;

    public TextView TextViewPrize;
    public TextView TextViewDirectMessage;

    private static NotifyManager ourInstance = new NotifyManager();

    public static NotifyManager getInstance() {
        if (ourInstance == null) {
            synchronized(NotifyManager.class) {
                if (ourInstance == null) {
                    ourInstance = new NotifyManager();
                }
            }
        }
        return ourInstance;
    }

    private NotifyManager() {}

    /**
     * Keeps the pulled unread counts, stores them per category in the notify preferences (the
     * resets count down from there) and hands them to the main screen, for its message tab.
     */
    public void setNotifies(List<NotifyMessageInfo> notifies) {
        mNotifies = notifies;
        SharedPreferences.Editor editor = Utils.getNofityPreferences(WApplication.getContext()).edit();
        // Clearing first drops categories that are missing from the new list instead of leaving
        // their old counts.
        editor.clear();
        for (NotifyMessageInfo info : notifies) {
            editor.putInt(NotifyMessageInfo.NOTIFY_ACTION + info.category, info.total);
        }
        editor.commit();
        if (mMainActivity != null) {
            // A new list, so adding to or removing from one list leaves the other alone. Both
            // still share the same info objects, so updateLastSavedInfo's total changes show in
            // mNotifies too.
            mMainActivity.setMsgInfoList(new ArrayList<NotifyMessageInfo>(notifies));
        }
    }

    /**
     * tab 2 sends the single action "9" and tab 1 sends "1,2,3,5,6,10,30,31,4". Any other tab
     * sends an empty string. On success the stored counts are reset and the tab's badge is turned
     * off; on failure nothing local changes.
     */
    private void resetNewMsgByType(final int tab) {
        String actions = "";
        if (tab == 2) {
            actions = String.valueOf(9);
        }
        else if (tab == 1) {
            // 8 is only the starting capacity; the builder grows as the actions are appended.
            StringBuilder builder = new StringBuilder(8)
                    .append(1).append(",")
                    .append(2).append(",")
                    .append(3).append(",")
                    .append(5).append(",")
                    .append(6).append(",")
                    .append(10).append(",")
                    .append(30).append(",")
                    .append(31).append(",")
                    .append(4);
            actions = builder.toString();
        }
        String uid = AccountStore.getCurUid(mIndicator.getContext());
        VellefenPlusApi.resetNotifyCount(uid, actions, new RequestListener<String>() {
            @Override
            public void onResponse(String response) {
                resetNotifyPreferences(tab);
                // Posting moves the badge change onto the indicator's UI thread.
                mIndicator.post(new Runnable() {
                    @Override
                    public void run() {
                        mIndicator.updateChildTips(tab, false);
                    }
                });
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.syso("fail");
            }
        });
    }

    /**
     * userIds is a comma-joined id list, and count is how many unread direct messages are being
     * cleared. On success the badge of tab 2 stays lit only if some remain. A failure leaves
     * everything as it was.
     */
    private void cleanDMUnread(final String userIds, final int count) {
        String uid = AccountStore.getCurUid(mIndicator.getContext());
        VellefenPlusApi.resetDMCount(uid, userIds, new RequestListener<String>() {
            @Override
            public void onResponse(String response) {
                final int remained = resetDMNotifyPreferences(count);
                mIndicator.post(new Runnable() {
                    @Override
                    public void run() {
                        mIndicator.updateChildTips(2, remained > 0);
                    }
                });
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * tab packs two levels as tens and units. For example, 12 gives level 1 and sub-level 2. Only
     * a tens digit of 1 triggers a reset, and it resets the whole type-1 group whatever the units
     * digit; 20 or 5 do nothing.
     */
    public void resetNewMsgByTab(int tab) {
        int tabLevel1 = tab/10;
        if(tabLevel1 == 1) {
            int tablevel2 = tab%10;
            if (tablevel2 == 0) {
            }
            resetNewMsgByType(tabLevel1);
        }
    }

    public void resetNewDM(String userid, int count) {
        cleanDMUnread(userid, count);
    }

    /**
     * Joins the ids with commas and removes the trailing one, so {"a","b"} gives "a,b". idArray
     * must hold at least one id, because deleteCharAt(-1) throws on an empty builder.
     */
    public void resetNewDM(String[] idArray, int count) {
        StringBuilder builder = new StringBuilder(idArray.length);
        for (String userid : idArray) {
            builder.append(userid).append(",");
        }
        builder.deleteCharAt(builder.length() - 1);
        cleanDMUnread(builder.toString(), count);
    }

    /**
     * Only tab 1 writes zeros to its nine keys. Any tab still zeroes every non-9 total in the main
     * screen's list through updateLastSavedInfo(0, 0).
     */
    private synchronized void resetNotifyPreferences(int tab) {
        SharedPreferences preferences = Utils.getNofityPreferences(WApplication.getContext());
        SharedPreferences.Editor editor = preferences.edit();
        if (tab == 1) {
            editor.putInt("notify_action_" + 1, 0);
            editor.putInt("notify_action_" + 2, 0);
            editor.putInt("notify_action_" + 3, 0);
            editor.putInt("notify_action_" + 5, 0);
            editor.putInt("notify_action_" + 6, 0);
            editor.putInt("notify_action_" + 10, 0);
            editor.putInt("notify_action_" + 30, 0);
            editor.putInt("notify_action_" + 31, 0);
            editor.putInt("notify_action_" + 4, 0);
        }
        editor.commit();
        updateLastSavedInfo(0, 0);
    }

    /**
     * Subtracts the cleared count from the stored DM count without going below zero. Example:
     * stored 5 and count 3 gives 2; count 7 gives 0. The result drives the badge.
     */
    private synchronized int resetDMNotifyPreferences(int count) {
        int oldCount, newCount;
        SharedPreferences preferences = Utils.getNofityPreferences(WApplication.getContext());
        oldCount = preferences.getInt("notify_action_" + 9, 0);
        if (oldCount > count) {
            newCount = oldCount - count;
        } else {
            newCount = 0;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("notify_action_" + 9, newCount);
        editor.commit();
        updateLastSavedInfo(9, newCount);
        return newCount;
    }

    /**
     * Acts only when the indicator's context is MainActivity and its list exists. Type 0 sets
     * every non-9 category to remained, type 9 sets the category-9 entries, and other types change
     * nothing.
     */
    private void updateLastSavedInfo(int type, int remained) {
        Context context = mIndicator.getContext();
        if (context instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity)context;
            ArrayList<NotifyMessageInfo> msgInfoList = mainActivity.getMsgInfoList();
            if (msgInfoList != null) {
                if (type == 0) {
                    for (NotifyMessageInfo item : msgInfoList) {
                        if (item.category != 9) {
                            item.total = remained;
                        }
                    }
                }else if(type == 9) {
                    for (NotifyMessageInfo item : msgInfoList) {
                        if (item.category == 9) {
                            item.total = remained;
                        }
                    }
                }
            }
        }
    }

    public void setIndicator(TitleIndicator indicator) {
        this.mIndicator = indicator;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mMainActivity = mainActivity;
    }
}
