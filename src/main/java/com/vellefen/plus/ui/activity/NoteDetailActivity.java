/*
 * Shows notes one per page in a ViewPager of NoteDetailFragment pages inside a sliding-up panel,
 * starting at the index passed in the intent. onCreate copies the provider's notes into mNotes and
 * gives that same list to the adapter; reaching the last page asks for more, and the provider's
 * callbacks swap in a fresh copy. A note-delete watcher drops deleted notes from that list.
 * Collapsing the panel, pressing back or calling finish each close the screen with an animation,
 * and a tips popup is shown once, guarded by a SharedPreferences flag.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.BaseActivity;
import com.vellefen.core.provider.DataConsumer;
import com.vellefen.core.provider.DataProvider;
import com.vellefen.core.utils.ActivityUtil;
import com.vellefen.core.utils.KeyBoardUtil;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.dataProvider.TimeLineProvider;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.network.watcher.WPWatcherManager;
import com.vellefen.plus.system.UIManager;
import com.vellefen.plus.ui.fragment.NoteDetailFragment;
import com.vellefen.plus.ui.widget.NoteViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Full-screen pager over notes from a TimeLineProvider passed in through
 * UIManager.mTimeLineProvider. While open, this activity is the provider's consumer. It gives the
 * provider back to the previous consumer on destroy. The older screens start it with an older
 * Note in "note"; it hands that note on to the older detail, TimeLineDetailFragment.
 */
public class NoteDetailActivity extends BaseActivity implements DataConsumer {

    /**
     * Extra key for the starting page; read with getInt in onCreate, so a missing value opens page
     * 0.
     */
    public static final String KEY_PARAM_INDEX = "KEY_PARAM_INDEX";
    FrameLayout mMainContent;
    SlidingUpPanelLayout mLayout;
    NoteViewPager mPager;
    ImageView mBackGroudView;
    private ImagePagerAdapter mAdapter;
    Dialog mDialog;
    SharedPreferences mySharedPreferences;

    private TimeLineProvider mTimeLineProvider;
    private DataConsumer mOldConsumer;
    /**
     * The adapter holds this very list, not a copy, so a removal here changes the adapter's count
     * too; each successful load replaces it with a new copy and hands that to the adapter.
     */
    private List<WPNote> mNotes = new ArrayList<WPNote>();

    public List<WPNote> getmNotes() {
        return mNotes;
    }

    private PopupWindow mTipPopWindow;

    /**
     * Once mIsAttached is true, id lookups go to the inflated mLayout instead of the window's
     * content view.
     */
    @Override
    public View findViewById(int id) {
        return mIsAttached ? mLayout.findViewById(id) : super.findViewById(id);
    }

    /**
     * mHasBackGround records whether mBackGroudView currently shows the slider bitmap, so the
     * bitmap is set only once per slide and removed only once on expand.
     */
    boolean mIsAttached, mHasBackGround;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window and decor backgrounds are set to a transparent color here and set again after
        // setContentView.
        getWindow().getDecorView().setBackgroundDrawable(null);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        mLayout = (SlidingUpPanelLayout) LayoutInflater.from(this).inflate(R.layout.activity_note_detail, null);
        setContentView(mLayout);

        getWindow().getDecorView().setBackgroundDrawable(null);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        mMainContent = (FrameLayout) mLayout.findViewById(R.id.content_main);
        mBackGroudView = (ImageView) mLayout.findViewById(R.id.image_view);
        mPager = (NoteViewPager) mLayout.findViewById(R.id.view_pager);
        mPager.setViewParent(mPager.getParent().getParent());
        Bundle bundle = getIntent().getExtras();
        int statusBarHeight = ActivityUtil.getStatusBarHeight(this);
        // The background image spans the full screen height and is shifted up by the status bar
        // height so it also covers that strip; with a 75 px status bar its top margin becomes -75.
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                WApplication.requestScreenHeight());
        param.setMargins(0, -statusBarHeight, param.rightMargin, param.bottomMargin);
        mBackGroudView.setLayoutParams(param);
        int index = bundle.getInt(KEY_PARAM_INDEX);

        mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        // Takes over the provider. It records the old consumer, clears the static so it is not
        // picked up again, and registers this activity. The notes are copied, so removals here
        // leave the provider's list untouched. Without a provider the activity finishes, and the
        // pager is set up with no pages; an older screen's Note in "note" opens the older detail.
        if (UIManager.mTimeLineProvider != null) {
            mOldConsumer = UIManager.mTimeLineProvider.getConsumer();
            mTimeLineProvider = UIManager.mTimeLineProvider;
            UIManager.mTimeLineProvider = null;
            mTimeLineProvider.changeConsumer(this);
            mNotes = new ArrayList<WPNote>(mTimeLineProvider.getTimeLineNotes());
        } else {
            Note note = (Note) bundle.getSerializable("note");
            if (note != null)
                SecondActivity.addTimeLineDetailFragment(this, StaticCache.currentUserId, note.getNote_id(), Arrays.asList(note));
            finish();
        }
        // Without a provider mNotes is still the empty initial list, so the pager gets zero pages
        // while the activity finishes.
        mAdapter.setNotes(mNotes);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(index);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the last page triggers paging: with 10 notes, selecting position 9 asks for
                // more unless the provider reports no more data. The first time the dialog is only
                // created; later times it is shown on the UI thread. Any exception from this
                // dialog work is swallowed so loadMore still runs.
                if (position == mPager.getAdapter().getCount() - 1) {
                    if (!mTimeLineProvider.isNoMoreData) {
                        try {
                            if (mDialog == null) {
                                mDialog = Utils.createProgressDialog(ActivityUtil.getTopActivity(), "loadMore");
                            } else runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDialog.show();
                                }
                            });
                        } catch (Exception e) {
                        }
                        loadMore();
                    }
                }
                // The analytics event is sent on every page selection, not only the last.
                MobclickAgent.onEvent(me, "UMEDetailNext");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mLayout.setEnableDragViewTouchEvents(true);
        // The first slide movement puts the slider bitmap behind the panel, a full expand takes it
        // away again, and a full collapse closes the screen with no transition.
        mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if (mHasBackGround == false) {
                    mBackGroudView.setBackgroundDrawable(new BitmapDrawable(ActivityUtil.getSliderBackBitmap()));
                    mHasBackGround = true;
                }
            }

            @Override
            public void onPanelExpanded(View panel) {
                if (mHasBackGround == true) {
                    mBackGroudView.setBackgroundDrawable(null);
                    mHasBackGround = false;
                }
            }

            @Override
            public void onPanelCollapsed(View panel) {
                MobclickAgent.onEvent(me, "UMEDetailGestureClose", "note detail");
                KeyBoardUtil.hideSoftKeyboardNotAlways(NoteDetailActivity.this);
                finishWithAnim(TransactionUtil.Transaction.NONE);
            }

            @Override
            public void onPanelAnchored(View panel) {
            }
        });
        initListener();
        mySharedPreferences = getSharedPreferences("show_tips", Activity.MODE_PRIVATE);
        // The tips popup appears 1000 ms after creation and only while "is_show" is true and the
        // screen is still open. It defaults to true and is written false after the first display.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) showTipsPopWindow();
            }
        }, 1000);

    }

    /**
     * Shows a 230 by 140 dp focusable popup centered on screen that closes when its content is
     * tapped, then writes the flag false so later launches skip it.
     */
    private void showTipsPopWindow() {
        if (mySharedPreferences.getBoolean("is_show", true)) {// 默认值为true
            View popContent = LayoutInflater.from(this).inflate(
                    R.layout.note_detail_tips, null);
            popContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTipPopWindow.dismiss();
                }
            });
            mTipPopWindow = new PopupWindow(popContent,
                    Utils.dpToPix(230),
                    Utils.dpToPix(140), true);
            mTipPopWindow.setOutsideTouchable(false);
            mTipPopWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            mTipPopWindow.setBackgroundDrawable(new BitmapDrawable());
            mTipPopWindow.setFocusable(true);
            mTipPopWindow.showAtLocation(popContent, Gravity.CENTER, 0, 0);
            restorePrefs();
        }
    }

    /**
     * Despite its name this writes "is_show" as false; commit writes synchronously, so the flag is
     * saved before this returns.
     */
    private void restorePrefs() {
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("is_show", false);
        editor.commit();
    }

    /**
     * Both loaders forward straight to the provider taken in onCreate; results come back through
     * the DataConsumer callbacks below.
     */
    public void loadNew() {
        mTimeLineProvider.loadNew();
    }

    public void loadMore() {
        mTimeLineProvider.loadMore();
    }

    /**
     * mAdapter is nulled first so callbacks and the delete watcher that arrive later skip their
     * adapter work. The provider goes back to its previous consumer along with the page now shown,
     * and only when both are known.
     */
    @Override
    protected void onDestroy() {
        mAdapter = null;
        WPWatcherManager.getInstance().removeListener(this);
        if (mOldConsumer != null && mTimeLineProvider != null) {
            mTimeLineProvider.changeConsumer(mOldConsumer);
            mTimeLineProvider.setDataChangeNotify(mPager.getCurrentItem());
        }
        super.onDestroy();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {
        // Deletes are handled on the UI thread. Only the first note with a matching id is removed,
        // and the loop breaks at once since removing inside a for-each and then iterating on would
        // throw ConcurrentModificationException. An emptied list closes the screen; otherwise the
        // pager is refreshed.
        WPWatcherManager.getInstance().addNoteDeleteWatcher(this, new Observer() {
            @Override
            public void update(Observable observable, final Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String noteId = (String) data;
                        for (WPNote note : mNotes) {
                            if (noteId.equals(note.getNoteId())) {
                                mNotes.remove(note);
                                break;
                            }
                        }
                        if (mAdapter != null) {
                            LogUtil.d("当前" + mAdapter.getCount());
                            if (mAdapter.getCount() == 0)
                                finish();
                            else mAdapter.notifyDataSetChanged();
                        }
                    }
                });

            }
        });
    }

    @Override
    public void initResourceAndColor() {

    }

    /**
     * Each result is copied into a new mNotes for the adapter, but only LOAD_MORE calls
     * notifyDataSetChanged and hides the progress dialog; other loading types swap the list
     * without a refresh. Nothing is done once onDestroy has nulled mAdapter.
     */
    @Override
    public void didFinishedLoadingData(DataProvider provider, Object objects, LoadingType loadingType) {
        if (mAdapter != null) {
            mNotes = new ArrayList<WPNote>((ArrayList<WPNote>) objects);
            mAdapter.setNotes(mNotes);
            if (loadingType == LoadingType.LOAD_MORE) {
                mAdapter.notifyDataSetChanged();
                if (mDialog != null && mDialog.isShowing())
                    mDialog.hide();
            }
        }
    }

    /**
     * On failure the pager is refreshed with its current list and any open progress dialog is
     * hidden.
     */
    @Override
    public void didLoadDataFail(DataProvider provider, String failMsg, LoadingType loadingType) {
        UIManager.getInstance().showNoticeToast(failMsg, 0);
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
        if (mDialog != null && mDialog.isShowing())
            mDialog.hide();
    }

    /**
     * Every finish call, including the ones in onCreate and the delete watcher, hides the keyboard
     * and closes with the PRESENT_DOWN transition; back uses the same transition without hiding
     * the keyboard.
     */
    @Override
    public void finish() {
        KeyBoardUtil.hideSoftKeyboardNotAlways(NoteDetailActivity.this);
        finishWithAnim(TransactionUtil.Transaction.PRESENT_DOWN);
    }

    @Override
    public void onBackPressed() {
        finishWithAnim(TransactionUtil.Transaction.PRESENT_DOWN);
    }


    /**
     * Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so
     * removed notes disappear and the other pages take their new positions. getItem fires the
     * note's property change before building a fragment from the note and its position.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private List<WPNote> notes = new ArrayList<WPNote>();

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Stores the caller's list itself, so later changes to that list show up in getCount.
         */
        public void setNotes(List<WPNote> notes) {
            this.notes = notes;
        }

        @Override
        public int getCount() {
            return notes.size();
        }

        @Override
        public Fragment getItem(int position) {
            WPNote note = notes.get(position);
            note.firePropertyChange();
            return NoteDetailFragment.newInstance(note, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
