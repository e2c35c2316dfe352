/*
 * Extends ListView with a built-in footer that drives load-more paging. The constructor adds a
 * footer container holding a notice view, and the list registers itself as its own scroll
 * listener, forwarding every scroll event to any listener set through setOnScrollListener. When
 * scrolling stops with the last rows in view, it calls FooterStateListener.footViewVisible and
 * resets the notice footer. The flags disableFooterLoading and isNoDateError, and whether the
 * content is taller than the view, decide whether the footer shows, loads or stays still.
 */
package com.vellefen.plus.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.key.Constant;
import com.vellefen.core.utils.ResUtil;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.ui.footView.WPNoticeFootView;

public class WPListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Receives load-more calls and supplies the empty-content footer; while it is null, last-row
     * tracking stops and changeFooterView does nothing.
     */
    public FooterStateListener mFooterListener;
    private OnScrollListener mScrollListener;
    private LinearLayout footerView;
    private WPNoticeFootView mNoticeFootView;
    private FrameLayout headerMarginView1;
    /**
     * Written in onScroll and read in onScrollStateChanged, so a load-more call fires only when
     * scrolling stops with the last rows on screen.
     */
    boolean mLastItemVisible;
    private boolean disableFooterLoading = false;
    /**
     * Blocks the load-more call, the reset in changeFooterView(false) and the re-show in onScroll
     * until enableFooterLoading runs.
     */
    public void setDisableFooterLoading(){
        this.disableFooterLoading = true;
        if(mNoticeFootView != null)
            mNoticeFootView.setVisibility(View.GONE);
    }
    public void enableFooterLoading(){
        this.disableFooterLoading = false;
        if(mNoticeFootView != null)
            mNoticeFootView.setVisibility(View.VISIBLE);
    }

    /**
     * Measured in onScroll only while the first row is at the top; once true it stays true until
     * setAdapter clears it.
     */
    private boolean couldScroll = false;

    public WPListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public WPListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WPListView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Registering through super keeps this class as the real listener; the overridden setter
        // only stores the outside listener for forwarding.
        super.setOnScrollListener(this);
        // Adds the footer before any adapter is set, so ListView wraps later adapters in a
        // HeaderViewListAdapter, which the click wrapper checks for.
        setBottomMargin(0);
        setHeaderDividersEnabled(false);
        setFooterDividersEnabled(false);
        if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD){
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        mScrollListener    = l;
    }

    public void disableSepLine() {
        setDividerHeight(0);
        setDivider(null);
    }

    public void setBottomMargin(int margin) {
        if (footerView == null) {
            if (footerView == null) {
                footerView = new LinearLayout(getContext());
            }
            footerView.setOrientation(LinearLayout.VERTICAL);
            footerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addFooterView(footerView, null, false);
            mNoticeFootView = WPNoticeFootView.newInstance(getContext());
            footerView.addView(mNoticeFootView);
            mNoticeFootView.reset();
        }
    }

    @Override
    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (getAdapter() instanceof HeaderViewListAdapter) {
                    HeaderViewListAdapter adapter = (HeaderViewListAdapter) getAdapter();
                    // Example: with one header, the first data row arrives as position 1 and is
                    // passed on as 0; the header gives -1 and footer rows give at least the
                    // wrapped count, and both are dropped.
                    position -= adapter.getHeadersCount();
                    if (position >= adapter.getWrappedAdapter().getCount() || position < 0) {
                        return;
                    }
                }
                listener.onItemClick(parent, view, position, id);
            }
        });
    }

    public FooterStateListener getFooterListener() {
        return mFooterListener;
    }

    public void setFooterListener(FooterStateListener mFooterListener) {
        this.mFooterListener = mFooterListener;
    }
    public void setNoticeFooter(int msg1, int msg2, int icon, int titleId, OnClickListener listen) {
        if (mNoticeFootView != null) {
            footerView.removeView(mNoticeFootView);
        }
        mNoticeFootView = WPNoticeFootView.newInstance(getContext());
        footerView.addView(mNoticeFootView);
        mNoticeFootView.setMsgLine1Text(msg1);
        mNoticeFootView.setMsgLine2Text(msg2);
        mNoticeFootView.setIcon(icon);
        mNoticeFootView.setActionBtnText(titleId, listen);
    }
    
    public void setNoticeFooter(String msg1, String msg2, Drawable icon, String title, OnClickListener listen) {
        /**如果出现数据为空错误,则空列表*/
        if(msg1 != null && msg1.contains(Constant.ERROR_NO_DATA)){
            isNoDateError = true;
            if(mNoticeFootView != null)
                mNoticeFootView.stopLoading();
            return;
        }
        // Builds and adds a notice view only when none is held; otherwise the current one is
        // updated in place.
        if (mNoticeFootView == null) {
            mNoticeFootView = WPNoticeFootView.newInstance(getContext());
            footerView.addView(mNoticeFootView);
        }
        mNoticeFootView.setMsgLine1Text(ResUtil.localizedString(msg1, WApplication.getContext()));
        mNoticeFootView.setMsgLine2Text(ResUtil.localizedString(msg2, WApplication.getContext()));
        mNoticeFootView.setIcon(icon);
        mNoticeFootView.setActionBtnText(ResUtil.localizedString(title, WApplication.getContext()), listen);
    }

    public void removeFooterLoadingView() {
        if (mNoticeFootView != null) {
            footerView.removeView(mNoticeFootView);
        }
    }

    public void resetFooterView() {
        if(mNoticeFootView != null)
            mNoticeFootView.reset();
    }

    //0为空
    public void changeFooterView(int errorCode) {
        // Any non-zero code takes the reset path instead.
        changeFooterView(0 == errorCode);
    }

    /**
     * With show true, swaps in the listener's empty-content footer, stopped and visible; if that
     * is null, the old view is still removed and the field becomes null.
     */
    public void changeFooterView(boolean show) {
        if(mFooterListener != null) {
            if (show) {
                if(mNoticeFootView != null){
                    footerView.removeView(mNoticeFootView);
                }
                mNoticeFootView = mFooterListener.getEmptyContentFooter();
                if(mNoticeFootView != null){
                    mNoticeFootView.stopLoading();
                    mNoticeFootView.setVisibility(View.VISIBLE);
                    footerView.addView(mNoticeFootView);
                    footerView.setVisibility(View.VISIBLE);
                }
            } else {
                if(disableFooterLoading)
                    return;
                if(isNoDateError){
                    isNoDateError = false;
                    resetFooterView();
                } else {
                    resetFooterView();
                }
            }
        }
    }

    private boolean isNoDateError = false;

    public interface FooterStateListener {
        void footViewVisible();
        WPNoticeFootView getEmptyContentFooter();
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && mFooterListener != null && mLastItemVisible && !disableFooterLoading && !isNoDateError) {
            mFooterListener.footViewVisible();
            resetFooterView();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        //重新计算是否滚动
        couldScroll = false;
        super.setAdapter(adapter);
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if(firstVisibleItem != 0 || couldScroll)
        {
            if (mFooterListener != null) {
                // Example: 22 items with one header, first visible 15 and 5 visible gives 20 >= 22
                // - 1 - 1 = 20, so the last rows count as visible.
                mLastItemVisible = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - getHeaderViewsCount() - 1);
            }
        } else {
            // Content too short to scroll calls stopLoading on the footer; taller content shows it
            // unless loading is disabled.
            couldScroll = couldLargeToScroll();
            if(!couldScroll && mNoticeFootView != null)
                mNoticeFootView.stopLoading();
            else if(couldScroll && mNoticeFootView != null && !disableFooterLoading)
                mNoticeFootView.setVisibility(View.VISIBLE);
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Scrollable means the scroll range exceeds the visible extent by more than 44dp, or 88 pixels
     * in the layout editor. Example: range 1000 and extent 900 give 100; if dpToPix(44) returns
     * 88, 12 remains and the result is true.
     */
    public boolean couldLargeToScroll(){
        boolean flag = true;
        int difference = computeVerticalScrollRange() - computeVerticalScrollExtent();
        if(isInEditMode())
            difference = difference - 88;
        else
            difference = difference - Utils.dpToPix(44);
        if(difference > 0)
            flag = true;
        else
            flag = false;
        return flag;
    }

}
