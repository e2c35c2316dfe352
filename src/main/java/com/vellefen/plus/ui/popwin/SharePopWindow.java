/*
 * Builds and shows a bottom-anchored share dialog for one activity, and routes a tap on any of its
 * icons to a share or note action. getInstance caches one SharePopWindow per activity hash code,
 * and the constructor builds the dialog, its ViewPager and the SharePagerAdapter once. Each call
 * to show hands the note to the adapter, rebuilds the list of platforms from the note type and
 * whether the current user owns it, and refreshes the pager. A tap on a grid cell closes the
 * dialog, then passes the note and the platform to the adapter's ShareItemClickListener. The
 * default listener, SimpleShareItemClickListener, starts share flows, confirmation dialogs and
 * server calls.
 */
package com.vellefen.plus.ui.popwin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.provider.UIRequestListener;
import com.vellefen.core.utils.ActivityUtil;
import com.vellefen.core.utils.FileUtil;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.core.utils.TransactionUtil.Transaction;
import com.vellefen.lightroom.core.util.BitmapUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.Account;
import com.vellefen.plus.model.AccountSetting;
import com.vellefen.plus.model.Location;
import com.vellefen.plus.model.ShareAbleNote;
import com.vellefen.plus.model.SharePlatform;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.manager.ThirdShareManager;
import com.vellefen.plus.network.watcher.WPWatcherManager;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.theme.ThemeStore;
import com.vellefen.plus.ui.activity.UserBindActivity;
import com.vellefen.plus.ui.adapter.SharePlatformAdapter;
import com.vellefen.plus.ui.widget.CustomDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The dialog, pager and adapter are built once per instance, while the note and platform list are
 * replaced on every show call, so one instance serves many notes in turn.
 */
public class SharePopWindow {

    /**
     * Stays null if the activity was already gone when the constructor ran; show and dismiss check
     * for that.
     */
    private Dialog mDialog;
    /**
     * Only weakly held, so every use calls get() and checks for null before touching the activity.
     */
    private final WeakReference<Activity> mActivity;
    private SharePagerAdapter mPagerAdapter;
    /**
     * The row of page dots; SharePagerAdapter.getView shows it only when there are more than eight
     * platforms.
     */
    private View mPointPager;
    private View mPlaceHolder;
    private ViewPager mViewPager;

    /**
     * Keyed by the activity's hashCode, so repeated getInstance calls for the same activity return
     * the same instance and keep its built dialog.
     */
    private static Map<Integer, SharePopWindow> instanceMap = new WeakHashMap<Integer, SharePopWindow>();


    /**
     * The dialog is built right away, so a new instance is either fully set up or, if the activity
     * is already gone, left with a null dialog.
     */
    public SharePopWindow(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
        buildPopupDialog();
    }

    public SharePagerAdapter getPagerAdapter() {
        return mPagerAdapter;
    }

    /**
     * Does nothing when the activity reference has been cleared, which leaves mDialog, mViewPager
     * and mPagerAdapter null.
     */
    private void buildPopupDialog() {
        if (mActivity.get() != null) {
            mDialog = new Dialog(mActivity.get(), R.style.fullscreendialog);
            // A touch outside the panel cancels the dialog, the same result as a tap on a
            // platform.
            mDialog.setCanceledOnTouchOutside(true);

            Window window = mDialog.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Bottom gravity together with the width and height set below makes the panel a strip
            // along the bottom edge of the screen.
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.ShareDialogAnimation);

            // The grid always has four columns; on a 1080 pixel wide screen each column is 1080 /
            // 4 = 270 pixels, and that width goes to the adapter.
            int screenWidth = WApplication.requestScreenWidth();
            int columnNum = 4;
            int columnWidth = screenWidth / columnNum;

            LogUtil.d("screenWidth:" + screenWidth);
            int i = (int) (columnWidth * 1.3) * 2 + (int) mActivity.get().getResources().getDimension(R.dimen.wpopwin_page_icon_height);
            // The window spans the full screen width and is a fixed 240 dp tall, whatever the
            // number of platforms.
            window.setLayout(WApplication.requestScreenWidth(), Utils.dpToPix(240));
            // The content view must be set before initView, because initView looks up its
            // children, and initView must run before initData, which hands mViewPager to the
            // adapter.
            mDialog.setContentView(R.layout.popwin_share);
            initView();
            initData(columnNum, columnWidth);
        }
    }

    /**
     * The adapter keeps the pager as its container for inflating pages, and its count drives how
     * many pages the pager shows.
     */
    private void initData(int columnNum, int columnWidth) {
        mPagerAdapter = new SharePagerAdapter(columnNum, columnWidth, mViewPager);
        mViewPager.setAdapter(mPagerAdapter);
    }

    /**
     * Finds the pager, the dot row, the placeholder and the two dot images, and connects the dots
     * to page changes.
     */
    private void initView() {
        mViewPager = (ViewPager) mDialog.findViewById(R.id.share_pager);
        mPointPager = mDialog.findViewById(R.id.item_share_page);
        mPlaceHolder = mDialog.findViewById(R.id.item_share_placeholder);
        final ImageView mPage1 = (ImageView) mDialog.findViewById(R.id.item_share_page_1);
        final ImageView mPage2 = (ImageView) mDialog.findViewById(R.id.item_share_page_2);
        mViewPager.setPageMargin(0);
        // ViewPager raises a limit below one to its default of one, so the neighbouring page is
        // still kept alive.
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setCurrentItem(0);
        mPage1.setSelected(true);
        // Only page selection is handled, and it moves the selected state between the two dots;
        // position 0 lights the first dot and position 1 the second.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mViewPager.setCurrentItem(position);
                mPage1.setSelected(position == 0);
                mPage2.setSelected(position == 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The three views take the background colour from the current theme's main background
        // attribute, so the panel matches the active theme.
        int colorMainBg = ThemeStore.getInstance().getColorByAttrId(R.attr.color_main_bg);
        mPlaceHolder.setBackgroundColor(colorMainBg);
        mPointPager.setBackgroundColor(colorMainBg);
        mViewPager.setBackgroundColor(colorMainBg);
    }

    /**
     * Nothing is shown when the activity is gone or the dialog was never built; otherwise the list
     * of platforms is rebuilt from scratch for this note on every call.
     */
    public void show(ShareAbleNote shareAbleNote) {
        if (mActivity.get() != null && mDialog != null) {
            // The note is stored on the adapter before the list is built, because the grid's click
            // handler reads it from there.
            mPagerAdapter.setWpNote(shareAbleNote);
            // The account comes from the topmost activity rather than from this window's own
            // activity.
            Account currentAccount = AccountStore.getInstance().getCurrentAccount(ActivityUtil.getTopActivity());
            List<SharePlatform> sharePlatformList = new ArrayList<>();
            Resources res = mActivity.get().getResources();
            AccountSetting userSettings = currentAccount.getUserSettings();

            // Falls back to an empty id when the note has no user or user id; the ownership checks
            // below then compare that empty string with the current user id.
            String shareUserId = "";
            if (shareAbleNote.getUser() != null && shareAbleNote.getUser().getUserId() != null) {
                shareUserId = shareAbleNote.getUser().getUserId();
            }

            // The four social platforms always come first, in this order, and each is enabled only
            // when the account is bound to it; a disabled entry sends the user to the bind screen
            // when tapped.
            sharePlatformList.add(new SharePlatform(res.getString(R.string.sina), R.drawable.wp_more_icon_sina_select_selector, SharePlatform.Platform.sina, userSettings.isBindSina()));
            sharePlatformList.add(new SharePlatform(res.getString(R.string.weixin), R.drawable.wp_more_icon_weixin_select_selector, SharePlatform.Platform.weixin, userSettings.isBindWeixin()));
            sharePlatformList.add(new SharePlatform(res.getString(R.string.weixin_circle), R.drawable.wp_more_icon_weixin_circle_selector, SharePlatform.Platform.weixin_circle, userSettings.isBindWeixin_circle()));
            sharePlatformList.add(new SharePlatform(res.getString(R.string.qzone), R.drawable.wp_more_icon_qz_select_selector, SharePlatform.Platform.qzone, userSettings.isBindQzone()));

            // A board needs its owner id: without one a notice toast is shown and the method
            // returns before the dialog appears, and only the owner gets the delete and rename
            // entries.
            if (shareAbleNote.type == ShareAbleNote.SHARE_BOARD/*是专辑*/) {
                if (StringUtil.isEmpty(shareUserId)) {
                    UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.userinfo_losted), Toast.LENGTH_SHORT);
                    return;
                }
                // For the owner of a board the list grows to six entries, for anyone else it stays
                // at four.
                if (shareUserId.equals(currentAccount.getUserId())) {
                    sharePlatformList.add(new SharePlatform(res.getString(R.string.board_delete), R.drawable.wp_more_icon_delete_selector, SharePlatform.Platform.board_delete));
                    sharePlatformList.add(new SharePlatform(res.getString(R.string.board_rename), R.drawable.wp_more_icon_recover, SharePlatform.Platform.board_setting));
                }
            } else {
                // An activity note keeps only the four social platforms.
                if (shareAbleNote.type == ShareAbleNote.SHARE_ACTIVITY/*是活动*/) {

                } else {/*图片*/
                    // Any other type is treated as a picture: the owner gets delete, download,
                    // detail and board binding, other users get chat, report, download and detail,
                    // so either way the list holds eight entries.
                    if (shareUserId.equals(currentAccount.getUserId())) {
                        sharePlatformList.add(new SharePlatform(res.getString(R.string.delete), R.drawable.wp_more_icon_delete_selector, SharePlatform.Platform.delete));
                        sharePlatformList.add(new SharePlatform(res.getString(R.string.download), R.drawable.wp_more_icon_download_selector, SharePlatform.Platform.download));
                        sharePlatformList.add(new SharePlatform(res.getString(R.string.detail), R.drawable.wp_more_icon_detail_selector, SharePlatform.Platform.detail));
                        sharePlatformList.add(new SharePlatform(res.getString(R.string.board_setting), R.drawable.wp_more_icon_recover, SharePlatform.Platform.board_bind));
                    } else {
                        sharePlatformList.add(new SharePlatform(res.getString(R.string.chat), R.drawable.wp_more_icon_chat_selector, SharePlatform.Platform.chat));
                        sharePlatformList.add(new SharePlatform(res.getString(R.string.report), R.drawable.wp_more_icon_report_selector, SharePlatform.Platform.report));
                        sharePlatformList.add(new SharePlatform(res.getString(R.string.download), R.drawable.wp_more_icon_download_selector, SharePlatform.Platform.download));
                        sharePlatformList.add(new SharePlatform(res.getString(R.string.detail), R.drawable.wp_more_icon_detail_selector, SharePlatform.Platform.detail));
                    }
                }
            }

            // POSITION_NONE in the adapter makes notifyDataSetChanged drop and rebuild every page,
            // so the new list appears even on pages that already exist.
            mPagerAdapter.setPlatformList(sharePlatformList);
            mPagerAdapter.notifyDataSetChanged();
            mDialog.show();
        } else {
            // This only looks up or creates the instance for the top activity and drops the
            // result; the dialog is not shown in this call.
            SharePopWindow.getInstance(ActivityUtil.getTopActivity());
        }
    }

    /**
     * A new SharePopWindow is built only the first time a given activity hash code is seen, and
     * later calls reuse it.
     */
    public static SharePopWindow getInstance(Activity activity) {
        SharePopWindow instance = instanceMap.get(activity.hashCode());
        if (instance == null) {
            instance = new SharePopWindow(activity);
            instanceMap.put(activity.hashCode(), instance);
        }
        LogUtil.d(activity.hashCode() + " " + activity);
        return instance;
    }

    /**
     * Safe to call when the dialog was never built, as mDialog is null then.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * A static helper that is separate from the share dialog: it wraps the given view in a
     * focusable, full-width popup that wraps its height, and returns null when the view is null.
     */
    public static PopupWindow getPopupWindow(View view) {
        PopupWindow popupWindow;
        if (view == null)
            popupWindow = null;
        else {
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            // A background drawable must be set for the popup to handle touches outside it, which
            // setOutsideTouchable relies on.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
        }
        return popupWindow;
    }

    /**
     * Splits the platform list into grid pages of up to eight cells (two rows of four), builds
     * each page on demand and connects cell taps to mListener.
     */
    public class SharePagerAdapter extends PagerAdapter {

        private final int columnWidth;
        private final int columnNum;
        /**
         * The pager passed in as the parent for inflating pages; getView returns null once it is
         * gone.
         */
        private final WeakReference<ViewGroup> container;
        private List<SharePlatform> sharePlatforms;
        /**
         * The page count reported by getCount; it starts at 2 and is recomputed by each
         * setPlatformList call.
         */
        int maxSize = 2;
        private ShareAbleNote shareAbleNote;

        private ShareItemClickListener mListener;


        /**
         * The default listener is built from the outer window's activity at the moment the adapter
         * is created.
         */
        public SharePagerAdapter(int columnNum, int columnWidth, ViewGroup container) {
            this.columnWidth = columnWidth;
            this.columnNum = columnNum;
            this.container = new WeakReference<ViewGroup>(container);
            mListener = new SimpleShareItemClickListener(mActivity.get());
        }

        /**
         * The page count is a ceiling division by eight: 4 or 8 entries give (n - 1) / 8 + 1 = 1
         * page, 9 entries give 8 / 8 + 1 = 2 pages.
         */
        public void setPlatformList(List<SharePlatform> sharePlatforms) {
            this.sharePlatforms = sharePlatforms;
            maxSize = (sharePlatforms.size() - 1) / 8 + 1;
        }

        /**
         * Replaces the default SimpleShareItemClickListener; a null listener makes taps only close
         * the dialog.
         */
        public void setListener(ShareItemClickListener listener) {
            this.mListener = listener;
        }

        /**
         * Returning POSITION_NONE for every object makes each notifyDataSetChanged destroy and
         * rebuild all pages from the current list.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Builds a fresh grid page each time, with no view reuse, taking its entries from
         * sharePlatforms and the page index.
         */
        public View getView(int pageIndex) {
            ViewGroup parent = this.container.get();
            View convertView = null;
            if (parent == null) {
                return convertView;
            }

            final List<SharePlatform> sharePlatformList = new ArrayList<>();
            // With more than eight entries page 0 takes the first eight and any later page the
            // entries from index 8 on; with eight or fewer, one page takes them all and the dot
            // row is hidden.
            if (sharePlatforms.size() > 8) {
                mPointPager.setVisibility(View.VISIBLE);
                if (pageIndex == 0) {
                    sharePlatformList.addAll(sharePlatforms.subList(0, 8));
                } else {
                    sharePlatformList.addAll(sharePlatforms.subList(8, sharePlatforms.size()));
                }
            } else {
                sharePlatformList.addAll(sharePlatforms);
                mPointPager.setVisibility(View.INVISIBLE);
            }

            // The page is inflated without attaching it, because instantiateItem adds it to the
            // container itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_gridview, parent, false);

            GridView gridView = (GridView) convertView.findViewById(R.id.item_share_grid);
            gridView.setNumColumns(columnNum);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setAdapter(new SharePlatformAdapter(parent.getContext(), sharePlatformList));
            // The position is read from this page's own sublist, so a tap on the first cell of
            // page 1 gives the ninth entry of the full list.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The dialog is closed before the listener runs, so any dialog or activity the
                    // listener opens is not covered by the share panel.
                    dismiss();
                    LogUtil.d("pop隐藏");
                    if (mListener != null) {
                        mListener.onPlatformClick(shareAbleNote, sharePlatformList.get(position));
                    }
                }
            });

            return convertView;
        }


        /**
         * The page view itself is the key object, which is why isViewFromObject compares by
         * identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = getView(position);
            container.addView(page, 0);
            return page;
        }

        /**
         * Clears every child of the container, not just the page at this position, so pages kept
         * offscreen are removed too.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LogUtil.d(" container " + container + " object " + object);
            container.removeAllViews();
        }

        @Override
        public int getCount() {
            return maxSize;
        }

        /**
         * Holds because instantiateItem returns the page view itself as the key.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Called by show before the list is rebuilt; the click handler hands this note to the
         * listener.
         */
        public void setWpNote(ShareAbleNote shareAbleNote) {
            this.shareAbleNote = shareAbleNote;
        }
    }


    /**
     * The hook that turns a tap on a grid cell into an action for the current note.
     */
    public interface ShareItemClickListener {

        /**
         * 处理分享平台点击事件
         *
         * @param wpNote   当前的图片信息，要分享哪个就在这个上找
         * @param platform 点击的分享平台
         */
        void onPlatformClick(ShareAbleNote wpNote, SharePlatform platform);
    }

    /**
     * The default action for each platform type; every handler reads the note saved by
     * onPlatformClick and uses mActivity for dialogs, analytics events and starting activities.
     */
    public static class SimpleShareItemClickListener implements ShareItemClickListener {

        /**
         * A strong reference set once in the constructor and used by every handler for dialogs,
         * analytics and startActivity.
         */
        private final Activity mActivity;
        /**
         * Replaced on every tap, so callbacks that must keep the id of the note they acted on copy
         * it into a final local first.
         */
        private ShareAbleNote mShareAbleNote;


        public SimpleShareItemClickListener(Activity activity) {
            this.mActivity = activity;
        }


        /**
         * 根据点击的平台分发到对应的处理函数
         */
        @Override
        public void onPlatformClick(ShareAbleNote note, SharePlatform p) {
            // The note is saved before the switch because every handler reads it from this field;
            // a platform type with no case does nothing.
            this.mShareAbleNote = note;
            switch (p.getType()) {
                case report:
                    clickOnReport(p);
                    break;
                case detail:
                    clickOnDetail(p);
                    break;
                case collect:
                    clickOnCollect(p);
                    break;
                case download:
                    clickOnDownload(p);
                    break;
                case delete:
                    clickOnDelete(p);
                    break;
                case sina:
                    clickOnSina(p);
                    break;
                case weixin:
                    clickOnWeixin(p);
                    break;
                case qzone:
                    clickOnQzone(p);
                    break;
                case chat:
                    clickOnChat(p);
                    break;
                case weixin_circle:
                    clickOnWeixinCircle(p);
                    break;
                case link:
                    clickOnLink(p);
                    break;
                case mail:
                    clickOnMail(p);
                    break;
                case board_delete:
                    clickOnBoardDelete(p);
                    break;
                case board_setting:
                    clickOnBoardSetting(p);
                    break;
                case board_recover:
                    UIManager.getInstance().showNoticeToast(mActivity.getString(R.string.unfinish_function), Toast.LENGTH_SHORT);
                    break;
                case board_bind:
                    clickOnBoardBind(p);
                    break;
            }
        }

        /**
         * Opens the board edit dialog for the note's board; without board data only a notice toast
         * is shown.
         */
        private void clickOnBoardSetting(SharePlatform p) {
            MobclickAgent.onEvent(mActivity, "UMEMoreAlbum");
            if (mShareAbleNote.getBoard() == null) {
                UIManager.getInstance().showNoticeToast("专辑信息丢失", Toast.LENGTH_SHORT);
            } else {
                // The board object is turned into an activity URL and opened with a push-in
                // transition.
                ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getBoardCreateDialog(mShareAbleNote.getBoard()), Transaction.PUSH_IN);
            }
        }

        /**
         * With no board attached, the user's board list opens so one can be picked; otherwise a
         * two-item dialog offers to rebind or to unbind.
         */
        private void clickOnBoardBind(SharePlatform p) {
            if (mShareAbleNote.getBoard() == null) {
                // The note's share id goes into the board list URL, so the chosen board can be
                // bound to this note.
                ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUserBoardsUrl(mShareAbleNote.getShareId()), Transaction.PRESENT_UP);
            } else {
                String items[] = {
                        WApplication.getContext().getString(R.string.rebind_board),
                        WApplication.getContext().getString(R.string.unbind_board),
                };
                new CustomDialog.Builder(mActivity).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Item 0 is rebinding, which opens the same board list as the unbound
                        // case; any other index unbinds.
                        if (which == 0) {
                            ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUserBoardsUrl(mShareAbleNote.getShareId()), Transaction.PRESENT_UP);
                        } else {// 删除绑活动
                            // Unbinding sends board id "0" with a zero second argument for this
                            // note; after the server confirms, watchers are told so other screens
                            // can drop the binding.
                            VellefenPlusApi.bindNote2Board("0", 0L, mShareAbleNote.getShareId(), new UIRequestListener<String>() {
                                @Override
                                public void UIResponse(String s) {
                                    UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.unbind_success), Toast.LENGTH_SHORT);
                                    WPWatcherManager.getInstance().unBindBoardEvent(mShareAbleNote.getShareId());
                                }

                                @Override
                                public void UIErrorResponse(VolleyError volleyError) {
                                    UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.unbind_fail), Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }
                }).create().show();
            }
        }

        /**
         * Deletes the board only after the user confirms; cancelling does nothing.
         */
        private void clickOnBoardDelete(SharePlatform p) {
            new CustomDialog.Builder(mActivity)
                    .setMessage(R.string.confirm_delete)
                    .setNegativeButton(R.string.alert_dialog_cancel, null)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The id is captured before the asynchronous call so the success
                            // callback reports the board that was deleted, even if another tap has
                            // since replaced mShareAbleNote.
                            final String shareId = mShareAbleNote.getShareId();
                            VellefenPlusApi.deleteBoard(shareId, new UIRequestListener<String>() {
                                @Override
                                public void UIResponse(String s) {
                                    UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.delete_success), Toast.LENGTH_SHORT);
                                    WPWatcherManager.getInstance().notifyBoardDelete(shareId);
                                }

                                @Override
                                public void UIErrorResponse(VolleyError volleyError) {
                                    LogUtil.e(volleyError);
                                    UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.delete_fail), Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }).create().show();
        }

        /**
         * Opens a chat timeline from the current user to the note's author.
         */
        private void clickOnChat(SharePlatform p) {
            String currentUserId = AccountStore.getCurUid(mActivity);
            // The note must have a user with a non-empty user id and a non-empty share id,
            // otherwise a data-lost toast is shown and nothing opens.
            if (mShareAbleNote.getUser() == null || StringUtil.isAnyEmpty(mShareAbleNote.getUser().getUserId(), mShareAbleNote.getShareId())) {
                UIManager.getInstance().showNoticeToast("note" + WApplication.getContext().getString(R.string.data_lost), Toast.LENGTH_SHORT);
                return;
            }
            ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getChatTimeLine(currentUserId, mShareAbleNote.getUser().getUserId(), mShareAbleNote.getUser().getName(), true), Transaction.PUSH_IN);
        }

        /**
         * Shows a dialog of three report reasons; the reason is reported by its index.
         */
        protected void clickOnReport(SharePlatform p) {
            LogUtil.d("click on Report");
            MobclickAgent.onEvent(mActivity, "UMEMoreSpam");
            String items[] = {
                    WApplication.getContext().getString(R.string.nude),
                    WApplication.getContext().getString(R.string.copyright),
                    WApplication.getContext().getString(R.string.other)
            };
            new CustomDialog.Builder(mActivity).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The tapped index (0, 1 or 2, in the order of items above) is sent as the
                    // report type, so reordering the items changes what is reported.
                    VellefenPlusApi.doReportNote(mShareAbleNote.getShareId(), which, new RequestListener<String>() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            LogUtil.d(volleyError.toString());
                            UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.report_fail), Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onResponse(String s) {
                            LogUtil.d(s);
                            UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.report_success), Toast.LENGTH_SHORT);
                        }
                    });
                }
            })
                    .setTitle(WApplication.getContext().getString(R.string.report_type))
                    .create().show();
        }

        /**
         * Opens the image info screen with the image URL, share id, time string and an author
         * name.
         */
        protected void clickOnDetail(SharePlatform p) {
            LogUtil.d("click on Detail");
            MobclickAgent.onEvent(mActivity, "UMEMoreInfo");

            String userName = mActivity.getString(R.string.user_not_exists);
            // The author name falls back to the user_not_exists string when the note has no user
            // or the name is empty.
            if (mShareAbleNote.getUser() != null && !StringUtil.isEmpty(mShareAbleNote.getUser().getName())) {
                userName = mShareAbleNote.getUser().getName();
            }
            ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getImageInfoUrl(mShareAbleNote.getImageUrl(), mShareAbleNote.getShareId(), mShareAbleNote.getTimeString(), userName));

        }

        /**
         * Asks the server to collect the note and shows a toast for the result.
         */
        protected void clickOnCollect(SharePlatform p) {
            LogUtil.d("click on Collect");
            VellefenPlusApi.doCollectionNote(mShareAbleNote.getShareId(), new RequestListener<String>() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogUtil.d(volleyError.toString());
                    UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.collect_fail), Toast.LENGTH_SHORT);
                }

                @Override
                public void onResponse(String s) {
                    LogUtil.d(s);
                    UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.collect_success), Toast.LENGTH_SHORT);
                    // The note is marked collected only after the server confirms.
                    mShareAbleNote.setCollected(true);
                }
            });
        }

        /**
         * Only one download runs at a time: while DownloadWindow is busy a toast is shown and
         * nothing starts.
         */
        protected void clickOnDownload(SharePlatform p) {
            LogUtil.d("click on Download");
            MobclickAgent.onEvent(mActivity, "UMEMoreDownload");
            // Notes that are not downloadable get a notice toast instead of a download.
            if (DownloadWindow.getInstance().isDownloading()) {
                UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.download_executing), Toast.LENGTH_SHORT);
            } else {
                String downUrl = mShareAbleNote.getImageUrl();
                if (mShareAbleNote.isDownloadAble()) {
                    // The query string is cut off and only the last path segment is kept:
                    // "/a/b/pic.jpg?w=1" gives "/pic.jpg", which is joined to a fixed image base
                    // and passed through serverUrl.
                    downUrl = downUrl.split("\\?")[0];
                    downUrl = VellefenPlusApi.serverUrl("http://watermark.example/image" + downUrl.substring(downUrl.lastIndexOf("/")));
                    DownloadWindow.getInstance().downloadImage(mActivity, downUrl);
                } else {
                    UIManager.getInstance().showNoticeToast(mActivity.getString(R.string.video_download_avoid));
                }
            }
        }

        /**
         * A platform the account is not bound to opens the bind screen instead of sharing.
         */
        protected void clickOnSina(SharePlatform p) {
            if (!p.isEnable()) {
                doBind();
                return;
            }
            LogUtil.d("click onSina ");
            // A note without a location is shared at latitude 0 and longitude 0.
            Location location = mShareAbleNote.getLocation();
            if (location == null) {
                location = new Location();
                location.setLatitude(0);
                location.setLongitude(0);
            }
            String tempPath;
            // Boards and activities first write the note's image to a new file under the app
            // directory, then pass that file path to the share call.
            if (mShareAbleNote.type == ShareAbleNote.SHARE_BOARD/* 专辑*/) {
                tempPath = Utils.getPlusDir() + FileUtil.getPhotoFileName();
                BitmapUtil.storeImage(mShareAbleNote.getImage(), new File(tempPath));
                // The board text and SHARE_BOARD_URL are joined into one format with three %s
                // slots, filled in turn by the owner's name, the description and the share id.
                String template = String.format("@%s 的专辑#%s#太赞啦！快来看看吧" + SHARE_BOARD_URL, mShareAbleNote.getUser().getName(), mShareAbleNote.getDescription(), mShareAbleNote.getShareId());
                Bundle extras = new Bundle();
                extras.putString("template", template);
                ThirdShareManager.getInstance().setShareResultListener(new MyShareResultListener());
                ThirdShareManager.getInstance().share2Sina(template, tempPath, location.getLatitude(), location.getLongitude());
            } else if (mShareAbleNote.type == ShareAbleNote.SHARE_ACTIVITY/*活动*/) {
                tempPath = Utils.getPlusDir() + FileUtil.getPhotoFileName();
                BitmapUtil.storeImage(mShareAbleNote.getImage(), new File(tempPath));
                // SINAWEIBO_TEMPLATE, ">>" and SHARE_BOARD_URL form one format whose two slots
                // take the description and then the share id.
                String template = String.format(SINAWEIBO_TEMPLATE + ">>" + SHARE_BOARD_URL, mShareAbleNote.getDescription(), mShareAbleNote.getShareId());
                Bundle extras = new Bundle();
                extras.putString("template", template);
                ThirdShareManager.getInstance().setShareResultListener(new MyShareResultListener());
                ThirdShareManager.getInstance().share2Sina(template, tempPath, location.getLatitude(), location.getLongitude());
            } else {// 图片
                // A picture without a user cannot build its text or link, so a data-lost toast is
                // shown instead.
                if (mShareAbleNote.getUser() == null) {
                    UIManager.getInstance().showNoticeToast("note" + WApplication.getContext().getString(R.string.data_lost), Toast.LENGTH_SHORT);
                    return;
                }
                // The second slot is "//" plus the description, or empty when there is no
                // description, so no bare separator is left in the text.
                String template = String.format(PHOTO_TEMPLATE, mShareAbleNote.getUser().getName(), StringUtil.isEmpty(mShareAbleNote.getDescription()) ? "" : "//" + mShareAbleNote.getDescription());
                String template_url = String.format(">>" + SHARE_NOTE_URL, mShareAbleNote.getUser().getUserId(), mShareAbleNote.getShareId());
                Bundle bundle = new Bundle();
                bundle.putString("template", template);
                bundle.putString("template_url", template_url);
                // Pictures open the share dialog activity with the remote image URL, the location
                // and both template strings, rather than sharing directly.
                ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getUrlDialogShare(mShareAbleNote.getImageUrl(), location.getLatitude(), location.getLongitude(), ""), bundle, Transaction.PUSH_IN);
            }
        }

        /**
         * Mirrors clickOnSina: an unbound account goes to the bind screen, boards and activities
         * share a stored image file with a board link, and pictures share the remote image URL
         * with a note link.
         */
        protected void clickOnQzone(SharePlatform p) {
            if (!p.isEnable()) {
                doBind();
                return;
            }
            LogUtil.d("click on Qzone");
            String tempPath;
            if (mShareAbleNote.type == ShareAbleNote.SHARE_BOARD/*专辑*/) {
                tempPath = Utils.getPlusDir() + FileUtil.getPhotoFileName();
                BitmapUtil.storeImage(mShareAbleNote.getImage(), new File(tempPath));
                String template = String.format("@%s 的专辑#%s#太赞啦！快来看看吧", mShareAbleNote.getUser().getName(), mShareAbleNote.getDescription());
                ThirdShareManager.getInstance().share2Qzone(template, tempPath, String.format(SHARE_BOARD_URL, mShareAbleNote.getShareId()), new MyShareResultListener());
            } else if (mShareAbleNote.type == ShareAbleNote.SHARE_ACTIVITY/*活动*/) {
                tempPath = Utils.getPlusDir() + FileUtil.getPhotoFileName();
                BitmapUtil.storeImage(mShareAbleNote.getImage(), new File(tempPath));
                String template = String.format(ACTIVITY_TEMPLATE, mShareAbleNote.getDescription());
                ThirdShareManager.getInstance().share2Qzone(template, tempPath, String.format(SHARE_BOARD_URL, mShareAbleNote.getShareId()), new MyShareResultListener());
            } else {// 如果是图片
                if (mShareAbleNote.getUser() == null) {
                    UIManager.getInstance().showNoticeToast("note" + WApplication.getContext().getString(R.string.data_lost), Toast.LENGTH_SHORT);
                    return;
                }
                String url_text = String.format(SHARE_NOTE_URL, mShareAbleNote.getUser().getUserId(), mShareAbleNote.getShareId());
                // The picture's description is the share text and its remote image URL the image.
                ThirdShareManager.getInstance().share2Qzone(mShareAbleNote.getDescription(), mShareAbleNote.getImageUrl(), url_text, new MyShareResultListener());
            }
        }

        /**
         * Shares at once without checking whether the platform is enabled; the result listener is
         * set first so the result of this share reaches it.
         */
        protected void clickOnWeixin(SharePlatform p) {
            LogUtil.d("click on Weixin");
            ThirdShareManager.getInstance().setShareResultListener(new MyShareResultListener());
            // Boards and activities pass the note's image from getImage and a board link; pictures
            // pass the image URL and a note link built from the author id and share id.
            if (mShareAbleNote.type == ShareAbleNote.SHARE_BOARD/*专辑*/) {
                String template = String.format("@%s 的专辑#%s#太赞啦！快来看看吧", mShareAbleNote.getUser().getName(), mShareAbleNote.getDescription());
                ThirdShareManager.getInstance().share2Weixin(template, mShareAbleNote.getImage(), String.format(SHARE_BOARD_URL, mShareAbleNote.getShareId()));
            } else if (mShareAbleNote.type == ShareAbleNote.SHARE_ACTIVITY/*活动*/) {
                String template = String.format(ACTIVITY_TEMPLATE, mShareAbleNote.getDescription());
                ThirdShareManager.getInstance().share2Weixin(template, mShareAbleNote.getImage(), String.format(SHARE_BOARD_URL, mShareAbleNote.getShareId()));
            } else {// 如果是图片
                if (mShareAbleNote.getUser() == null) {
                    UIManager.getInstance().showNoticeToast("note" + WApplication.getContext().getString(R.string.data_lost), Toast.LENGTH_SHORT);
                    return;
                }
                String url_text = String.format(SHARE_NOTE_URL, mShareAbleNote.getUser().getUserId(), mShareAbleNote.getShareId());
                // The picture's description becomes the share text.
                ThirdShareManager.getInstance().share2Weixin(mShareAbleNote.getDescription(), mShareAbleNote.getImageUrl(), url_text);
            }
        }

        /**
         * Same branches as clickOnWeixin, but every branch passes the image URL rather than the
         * image from getImage.
         */
        protected void clickOnWeixinCircle(SharePlatform p) {
            LogUtil.d("click clickOnWeixinCircle");
            ThirdShareManager.getInstance().setShareResultListener(new MyShareResultListener());
            if (mShareAbleNote.type == ShareAbleNote.SHARE_BOARD/*专辑*/) {
                String template = String.format("@%s 的专辑#%s#太赞啦！快来看看吧", mShareAbleNote.getUser().getName(), mShareAbleNote.getDescription());
                // The board branch formats the same text as BOARD_TEMPLATE, with the owner's name
                // and the description.
                ThirdShareManager.getInstance().share2WeixinCircle(template, mShareAbleNote.getImageUrl(), String.format(SHARE_BOARD_URL, mShareAbleNote.getShareId()));
            } else if (mShareAbleNote.type == ShareAbleNote.SHARE_ACTIVITY/*活动*/) {
                String template = String.format(ACTIVITY_TEMPLATE, mShareAbleNote.getDescription());
                ThirdShareManager.getInstance().share2WeixinCircle(template, mShareAbleNote.getImageUrl(), String.format(SHARE_BOARD_URL, mShareAbleNote.getShareId()));
            } else {// 如果是图片
                LogUtil.d("他人图片分享");
                if (mShareAbleNote.getUser() == null) {
                    UIManager.getInstance().showNoticeToast("note" + WApplication.getContext().getString(R.string.data_lost), Toast.LENGTH_SHORT);
                    return;
                }
                String url_text = String.format(SHARE_NOTE_URL, mShareAbleNote.getUser().getUserId(), mShareAbleNote.getShareId());
                ThirdShareManager.getInstance().share2WeixinCircle(mShareAbleNote.getDescription(), mShareAbleNote.getImageUrl(), url_text);
            }
        }

        /**
         * A link entry only opens the account bind screen.
         */
        protected void clickOnLink(SharePlatform p) {
            doBind();
        }

        protected void clickOnMail(SharePlatform p) {
            LogUtil.d("click onMail ");
        }

        /**
         * Deletes a picture after the user confirms, and detaches it from its board first when it
         * has one.
         */
        protected void clickOnDelete(SharePlatform p) {
            LogUtil.d("click onDelete");
            MobclickAgent.onEvent(mActivity, "UMEMoreDelete");
            new CustomDialog.Builder(mActivity)
                    .setMessage(R.string.confirm_delete)
                    .setNegativeButton(R.string.alert_dialog_cancel, null)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final String shareId = mShareAbleNote.getShareId();
                            // Detaching sends a null board id and ignores the result; the delete
                            // request below is sent right after, without waiting for it.
                            if (mShareAbleNote.getBoard() != null) { // 删活动
                                VellefenPlusApi.bindNote2Board(null, 0L, mShareAbleNote.getShareId(), new RequestListener<String>() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {

                                    }

                                    @Override
                                    public void onResponse(String s) {

                                    }
                                });
                            }
                            // Watchers are told of the deletion only after the server confirms,
                            // using the id captured before the requests were sent.
                            VellefenPlusApi.deleteNote(mShareAbleNote.getShareId(), new RequestListener<String>() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    LogUtil.e(volleyError);
                                    UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.delete_fail), Toast.LENGTH_SHORT);
                                }

                                @Override
                                public void onResponse(String s) {
                                    LogUtil.d(s);
                                    UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.delete_success), Toast.LENGTH_SHORT);
                                    WPWatcherManager.getInstance().nofityNoteDelete(shareId);
                                }
                            });
                        }
                    }).create().show();
        }

        /**
         * Two %s slots: the author's name, then the optional "//description" suffix.
         */
        public static final String PHOTO_TEMPLATE = "分享  %s在示例相机的图片%s";
        public static final String SINAWEIBO_TEMPLATE = "我参加了@Demo示例相机 #%s#活动！你也一起来吧";
        public static final String ACTIVITY_TEMPLATE = "我参加了@示例相机 #%s#活动！你也一起来吧";
        public static final String BOARD_TEMPLATE = "@%s 的专辑#%s#太赞啦！快来看看吧";
        /**
         * One %s slot for the share id; activity shares use this same board link.
         */
        public static final String SHARE_BOARD_URL = "http://share.example/board/%s";
        /**
         * Two %s slots: the author's user id, then the share id.
         */
        public static final String SHARE_NOTE_URL = "http://share.example/%s/photo-%s";

        /**
         * 跳转到账号绑定页面
         */
        private void doBind() {
            // Starts UserBindActivity from the stored activity; the sharing handlers call it when
            // the tapped platform is not bound.
            mActivity.startActivity(new Intent(mActivity, UserBindActivity.class));
        }


        /**
         * Reports the outcome of third-party shares as toasts built from string resources and the
         * platform name.
         */
        public static class MyShareResultListener implements ThirdShareManager.ShareResultListener {
            @Override
            public void onSuccess(int pType, String pName, String msg) {
                // No success toast is shown for platform types 2, 3 and 4; any other type shows
                // share, name and success.
                if (pType != 4 && pType != 3 && pType != 2) {
                    UIManager.getInstance().showNoticeToast(WApplication.getContext().getString(R.string.share) +
                            pName + WApplication.getContext().getString(R.string.success), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(int pType, String pName, String msg) {
                // Every failure is toasted, whatever the platform type, with the platform name and
                // the message passed in appended.
                UIManager.getInstance().Toast(WApplication.getContext().getString(R.string.share) +
                        pName + WApplication.getContext().getString(R.string.fail) + "：" + msg);
            }
        }

    }


}
