/*
 * A grid that shows either user avatars or note images, capped at six items, and opens a profile
 * or a note when an item is tapped. initUser and initNotes first derive column count, cell width
 * and spacing from the type: 1 means users, and any other value is treated like notes. They store
 * width and spacing in fields, then trim the list and hand it to an adapter. onMeasure lets the
 * grid grow to fit all its rows instead of scrolling.
 */
package com.vellefen.plus.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.ui.adapter.FeedImageAdapter;
import com.vellefen.plus.ui.adapter.FeedUserAdapter;

import java.util.List;

public class FriendFeedGridView extends GridView {

    public static final int DEFAULT_COLUMN_COUNT = 3;
    public static final int DEFAULT_MAX_DISPLAY_COUNT = 6;
    public static final int USER_COLUMN_COUNT = 6;

    private int spacing;
    private int width;

    public FriendFeedGridView(Context context) {
        super(context);
    }

    public FriendFeedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with an unbounded height so every row is shown
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // The size is shifted right by two so it fits in a MeasureSpec, whose top two bits hold
        // the mode.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    private void init() {
        setStretchMode(NO_STRETCH);
        setGravity(Gravity.CENTER);
        // An empty ColorDrawable replaces the default selector, so pressed items show no
        // highlight.
        setSelector(new ColorDrawable());
    }

    /**
     * Type : 1 - user , 2 - feed
     */
    private int init2(int type) {
        // The order matters here: the spacing and width fields set here are read afterwards by
        // setLayoutParam and passed to the adapters.
        int colums = computeColumns(type);
        int maxCount = computeMaxCount(type);
        spacing = computeSpace(type);
        width = computeWidth(type);
        setHorizontalSpacing(spacing);
        setVerticalSpacing(spacing);
        setColumnWidth(width);
        setNumColumns(colums);
        return maxCount;
    }

    public void initNotes(int type, List<WPNote> items) {
        int maxCount = init2(type);
        if (items.size() > maxCount) {
            // subList keeps the first maxCount items, so with ten notes only indices 0 to 5 are
            // shown.
            items = items.subList(0, maxCount);
        }
        setAdapter(new FeedImageAdapter(getContext(), items, width));
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item id the adapter reports is used as the note id in the opened URL, so the
                // adapter must return real note ids.
                ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUrlSingleNotePath(String.valueOf(id)), TransactionUtil.Transaction.GROW_FADE);
                MobclickAgent.onEvent(getContext(), "UMEMeFriendPhoto");
            }
        });
    }

    public void initUser(int type, List<WPUser> userList) {
        int maxCount = init2(type);
        // The grid is sized before trimming, using the smaller of list size and cap, so its width
        // matches exactly the columns shown.
        setLayoutParam(type, Math.min(userList.size(), maxCount));
        if (userList.size() > maxCount) {
            userList = userList.subList(0, maxCount);
        }
        setAdapter(new FeedUserAdapter(getContext(), userList, width));
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getProfileUrl(String.valueOf(id), null));
            }
        });
    }


    /**
     * Type : 1 - user , 2 - feed
     */
    private int computeColumns(int type) {
        int c;
        switch (type) {
            case 1: {
                c = USER_COLUMN_COUNT;
                break;
            }
            case 2: {
                c = 3;
                break;
            }
            default:
                c = DEFAULT_COLUMN_COUNT;
        }

        return c;
    }

    private int computeMaxCount(int type) {
        int c;
        switch (type) {
            case 1:
                c = DEFAULT_MAX_DISPLAY_COUNT;
                break;
            case 2:
                c = DEFAULT_MAX_DISPLAY_COUNT;
                break;
            default:
                c = DEFAULT_MAX_DISPLAY_COUNT;
        }
        return c;

    }

    /**
     * Type : 1 - user , 2 - feed
     */
    private int computeWidth(int type) {
        return type == 1 ? Utils.dpToPix(36) : WApplication.requestScreenWidth() / 4;
    }

    private int computeSpace(int type) {
        return type == 1 ? Utils.dpToPix(8) : Utils.dpToPix(3);
    }

    /**
     * Type : 1 - user , 2 - feed
     */
    private void setLayoutParam(int type, int size) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // The width covers size cells plus the gaps between them; for users, 4 items give 4×36dp +
        // 3×8dp = 168dp. This relies on width and spacing already being set by init2, and on the
        // view already having layout params.
        layoutParams.width = width * size + spacing * (size - 1);
        setLayoutParams(layoutParams);
    }
}
