/*
 * Shows one party's notes on a two-page pager, hot and newest, and lets the user post a picture
 * into that party. Each page is a ListView over a PhotosAdapter that gets its notes both as a flat
 * list and as rows of three. The hot timeline is requested by party id in onCreate. The newest
 * timeline is requested by party name the first time its page is selected. Each successful reply
 * appends to that page's lists and posts a message to MyHandler, which updates the adapter and
 * loading flags on the main thread. Posting runs as a chain of onActivityResult steps that share
 * state through the SendNote singleton.
 */
package com.vellefen.plus.ui.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.adapter.PhotosAdapter;
import com.vellefen.plus.manager.NoteManager;
import com.vellefen.plus.manager.TagManager;
import com.vellefen.plus.manager.TopicManager;
import com.vellefen.plus.model.ChangeStatus;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.model.SendNote;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.model.Topic;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.TimeLineAction;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.view.CircleProgress;
import com.vellefen.plus.view.TakePhotographDialog;
import com.vellefen.volley.RequestManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both list pages, both adapters and all callbacks live in this one instance, and the callbacks
 * pick their list through mCurrentPage. The two loading flags gate the paging requests.
 */
public class PartyActivity extends BaseActivity1 implements View.OnClickListener
{
    //返回按钮
    private ImageView mBackIcon;

    //标题信息，发图片
    private TextView mTitleLabel;
    /**
     * The more icon is registered with this class as click listener, but onClick has no case for
     * its id.
     */
    private ImageView mMoreIcon;
    /**
     * Opens TakePhotographDialog, which leads into either takePhotograph or takeLibrary.
     */
    private ImageView mCameraIcon;

    //热点
    private TextView mModeHot;

    //最新
    private TextView mModeNew;

    //显示模式部分
    private ImageView mModeWall;
    private ImageView mModeTimeline;
    /**
     * Indicator view that changeStatus slides between x = 0 under the hot tab and x = MOVE_OFFSET
     * under the newest tab.
     */
    private TextView mModeSelected;
    /**
     * Visible only while the newest page is selected; a tap opens the party's user list.
     */
    private ImageView mUserIcon;

    //viewpager
    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    /**
     * Pager pages in order: index 0 is the hot list and index 1 the newest list, matching HOT_PAGE
     * and NEW_PAGE. The pager adapter serves views straight from this list.
     */
    private List<View> mViews;

    //列表
    private ListView mHotListView;
    private PhotosAdapter mHotAdapter;
    /**
     * Footer row that a scroll listener shows while a "more" request runs; the handler hides it
     * again on success or error.
     */
    private View mHotFootView;
    private AbsListView.OnScrollListener mHotScrollListener;
    /**
     * Hot notes grouped by cutList into rows of at most three, built from the same trimmed replies
     * as mHotNotes, so both lists hold the same notes in the same order.
     */
    private List<List<Note>> mHotNoteList;
    /**
     * Flat hot list. Its indexes are the positions used by like and delete, and its last element's
     * id is the paging cursor.
     */
    private List<Note> mHotNotes;
    private ListView mNewListView;
    private PhotosAdapter mNewAdapter;
    private View mNewFootView;
    private AbsListView.OnScrollListener mNewScrollListener;
    /**
     * Same pairing of rows and flat list as the hot fields, for the newest page.
     */
    private List<List<Note>> mNewNoteList;
    private List<Note> mNewNotes;

    //两个页面回调之类
    private PhotosAdapter.WallClickCallBack mWallClickCallBack;
    /**
     * Shared by both adapters; each handler looks at mCurrentPage where it needs a specific list.
     */
    private PhotosAdapter.TimeLineClickCallBack mTimeLineClickCallBack;
    /**
     * Created in initListener and handed to mMoreAction in onCreate. Its only method starts a
     * download that reports through mProgress and mCancel.
     */
    private TimeLineAction.MoreActionCallBack mMoreActionCallBack;

    //更多
    private TimeLineAction mMoreAction;

    //进度条
    private CircleProgress mProgress;
    /**
     * Tapping this icon hides both it and mProgress.
     */
    private ImageView mCancel;

    //拍照所需要
    private static final int CAMERA_REQUEST=1;			//打开相机
    private static final int LIBRARY_REQUEST=2;			//打开相册
    private static final int CUT_REQUEST=3;				//裁剪图片
    /**
     * The three PUBLISH_* codes record how the picture reached FilterActivity, so a cancelled
     * filter step knows which files to delete. Camera and cut results remove both the filter
     * output and the original; library results remove only the filter output.
     */
    private static final int PUBLISH_CAMERA_REQUEST=4;
    private static final int PUBLISH_LIBRARY_REQUEST=5;
    private static final int PUBLISH_CUT_REQUEST=6;			//裁剪后发布
    /**
     * Kept empty until takePhotograph fills it. It is copied to SendNote and SharedPreferences as
     * well, because onActivityResult may run in a new instance where this field is empty again.
     */
    private String mTakePhotoPath="";						//拍照后的路径
    private LayoutInflater mInflater;
    /**
     * 80dp converted to pixels; it is the slide distance of mModeSelected. onCreate sets it again
     * to the same value.
     */
    private int MOVE_OFFSET = CommonUtil.dpToPixels(80);	//tab标签模块的偏移量

    //reponse
    private ResponseWrapper mHotResponse;
    /**
     * Built in initResponse. Each page has a first-page handler and a "more" handler that parse
     * the same way and post the same messages; they differ only in which request they are passed
     * to.
     */
    private ResponseWrapper mHotMoreResponse;
    private ResponseWrapper mNewResponse;
    private ResponseWrapper mNewMoreResponse;

    //当前页面
    private int mCurrentPage = 0;
    /**
     * mCurrentPage holds one of these two values and changes only in onPageSelected.
     */
    private static final int HOT_PAGE = 0;
    private static final int NEW_PAGE = 1;

    //派对信息
    private String mPartyId = "";
    /**
     * Both are read from the "party_id" and "party_name" extras and stay empty when the intent has
     * none. The name is the title, the tag added to posted notes and the key of the newest
     * timeline. The id selects the hot timeline, and both go to the user list.
     */
    private String mPartyName = "";

    //page change
    private ViewPager.OnPageChangeListener mPageChangeListener;

    //定义加载状态（是否正在加载）
    private boolean hotLoading = true;
    /**
     * These start true, so no scroll listener asks for more before its page's first reply; the
     * handler clears them on success or error.
     */
    private boolean newLoading = true;
    /**
     * Set once the first newest-page request has gone out, so later swipes to that page do not
     * send it again. A failed request clears it, so the next swipe asks again.
     */
    private boolean newLoadData = false;
    /**
     * The handler drops every message while this is false; nothing in this class sets it to false.
     */
    private boolean isExist = true;

    //最大ID
    private String mHotMaxId = "0";
    /**
     * Last note id sent as the paging cursor.
     */
    private String mNewMaxId = "0";

    //线程交流
    private static final int HOT_RESPONSE = 10;			//热门成功ID
    private static final int HOT_TIMEOUT_RESPONSE = 11;	//热门超时
    private static final int HOT_MORE_TIMEOUT_RESPONSE = 12;	//热门更多超时
    private static final int HOT_ERROR_RESPONSE = 13;	//热门错误

    private static final int NEW_RESPONSE = 20;			//最新ID
    private static final int NEW_TIMEOUT_RESPONSE = 21;	//最新超时
    private static final int NEW_MORE_TIMEOUT_RESPONSE = 22;	//最新更多超时
    private static final int NEW_ERROR_RESPONSE = 23;	//最新错误
    /**
     * Created on the main thread in onCreate, so messages posted from any reply callback are
     * handled on the main thread, where adapters and views may be touched.
     */
    private MyHandler handler;

    /**
     * Drives the posting chain. A camera or library result goes to CutImageActivity when
     * CommonUtil.needCut says so, otherwise straight to FilterActivity. A cut result goes to
     * FilterActivity, and the PUBLISH_* results end the chain with a toast on success or by
     * deleting temporary files on cancel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode)
        {
            case CAMERA_REQUEST:	//拍照进来
                // The camera path is recovered from whichever store still has it. If this
                // instance's field is empty and the SendNote singleton holds a path, that one is
                // used; otherwise the SharedPreferences copy, which survives process death, is
                // read. Either store is emptied once it has been read.
                if(mTakePhotoPath.equals("") && SendNote.getInstance().cachePhotoPath.length()>0)
                {
                    mTakePhotoPath=SendNote.getInstance().cachePhotoPath;
                    SendNote.getInstance().cachePhotoPath="";
                }
                else
                {
                    SharedPreferences preferences=getSharedPreferences("cache_picture_path_key", MODE_PRIVATE);
                    mTakePhotoPath=preferences.getString("cache_picture_path", "");
                    preferences.edit().putString("cache_picture_path", "").commit();
                }

                // A cancelled capture, or a path that could not be recovered, ends the case here.
                // The stored copies have already been cleared either way.
                if(resultCode==RESULT_OK && !mTakePhotoPath.equals(""))
                {
                    RequestManager.clear();
                    System.gc();
                    //判断是否需要裁剪图片，需要则跳裁剪界面
                    if(CommonUtil.needCut(mTakePhotoPath))
                    {
                        // The cut screen gets the original path, MODE_CAMERA and cut_photo_size,
                        // and its result comes back under CUT_REQUEST.
                        Intent intent=new Intent(this,CutImageActivity.class);
                        intent.putExtra("camera_cut_type", CutImageActivity.MODE_CAMERA);
                        intent.putExtra("camera_cut_original_path", mTakePhotoPath);
                        intent.putExtra("cut_photo_size", true);
                        startActivityForResult(intent, CUT_REQUEST);
                    }
                    else
                    {
                        // The filtered party name goes into SendNote's extra tags only if it is
                        // not already there, so a second photo in the same session does not add it
                        // twice. Every branch into FilterActivity repeats this step.
                        String tag_name = CommonUtil.stringFilter(mPartyName);
                        if(SendNote.getInstance().mExtendTags.indexOf(tag_name)==-1)
                        {
                            SendNote.getInstance().mExtendTags.add(tag_name);
                        }
                        //跳转到滤镜
                        Intent intent=new Intent(this,FilterActivity.class);
                        intent.putExtra("publish_picture_path",mTakePhotoPath);
                        startActivityForResult(intent, PUBLISH_CAMERA_REQUEST);
                    }

                    // SendNote.CAMERA marks a camera capture and SendNote.LIBRARY a library pick.
                    SendNote.getInstance().mSource=SendNote.CAMERA;
                }
                break;
            case LIBRARY_REQUEST:	//浏览相册进来
                // A cancel or an empty result intent leaves the library case with nothing done.
                if(resultCode==RESULT_OK && data!=null)
                {
                    SendNote.getInstance().mSource=SendNote.LIBRARY;
                    Uri imageUri=data.getData();
                    //判断路径是否以file://开始
                    if(imageUri.toString().startsWith("file://"))
                    {
                        String path=data.getDataString();
                        path=Uri.decode(path).replace("file://", "");
                        //判断是否需要裁剪图片，需要则跳裁剪界面
                        if(CommonUtil.needCut(path))
                        {
                            RequestManager.clear();
                            System.gc();
                            Intent intent=new Intent(this,CutImageActivity.class);
                            intent.putExtra("camera_cut_type", CutImageActivity.MODE_CAMERA);
                            intent.putExtra("camera_cut_original_path", path);
                            intent.putExtra("cut_photo_size", true);
                            startActivityForResult(intent, CUT_REQUEST);
                        }
                        else
                        {
                            RequestManager.clear();
                            System.gc();
                            String tag_name = CommonUtil.stringFilter(mPartyName);
                            if(SendNote.getInstance().mExtendTags.indexOf(tag_name)==-1)
                            {
                                SendNote.getInstance().mExtendTags.add(tag_name);
                            }
                            Intent intent=new Intent(this,FilterActivity.class);
                            intent.putExtra("publish_picture_path",path);
                            startActivityForResult(intent, PUBLISH_LIBRARY_REQUEST);
                        }

                    }
                    else
                    {
                        Uri uri = data.getData();
                        // Any other URI is resolved through MediaStore's DATA column. A null
                        // cursor, an empty result or a null path ends the case with no message.
                        Cursor cursor = managedQuery(uri, new String[] { MediaStore.Images.Media.DATA }, null,null, null);
                        if(cursor==null || !cursor.moveToFirst())
                        {
                            break;
                        }
                        String path=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        if(path==null)
                        {
                            break;
                        }

                        // A path starting with "http" is refused with a toast rather than sent to
                        // cutting or filtering.
                        if(path.startsWith("http"))
                        {
                            Toast.makeText(this, R.string.do_not_select_internet_picture, Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            if(CommonUtil.needCut(path))
                            {
                                Intent intent=new Intent(this,CutImageActivity.class);
                                intent.putExtra("camera_cut_type", CutImageActivity.MODE_CAMERA);
                                intent.putExtra("camera_cut_original_path", path);
                                intent.putExtra("cut_photo_size", true);
                                startActivityForResult(intent, CUT_REQUEST);
                            }
                            else
                            {
                                String tag_name = CommonUtil.stringFilter(mPartyName);
                                if(SendNote.getInstance().mExtendTags.indexOf(tag_name)==-1)
                                {
                                    SendNote.getInstance().mExtendTags.add(tag_name);
                                }
                                Intent intent=new Intent(this,FilterActivity.class);
                                intent.putExtra("publish_picture_path",path);
                                startActivityForResult(intent, PUBLISH_LIBRARY_REQUEST);
                            }
                        }
                    }
                }
                break;
            case CUT_REQUEST:	//裁剪完成
                if(resultCode==RESULT_OK && data!=null)
                {
                    // The cut screen returns the new file in the "camera_cut_result" extra, which
                    // becomes the picture FilterActivity publishes.
                    String tag_name = CommonUtil.stringFilter(mPartyName);
                    if(SendNote.getInstance().mExtendTags.indexOf(tag_name)==-1)
                    {
                        SendNote.getInstance().mExtendTags.add(tag_name);
                    }
                    //跳转到滤镜
                    String cutPath=data.getExtras().getString("camera_cut_result");
                    Intent intent=new Intent(this,FilterActivity.class);
                    intent.putExtra("publish_picture_path",cutPath);
                    startActivityForResult(intent,PUBLISH_CUT_REQUEST);
                }
                else {	//取消或者返回删除原图
                    // On cancel, the original recorded in SendNote is deleted if the path is set
                    // and the file still exists.
                    if(SendNote.getInstance().mOriginalPath!=null && SendNote.getInstance().mOriginalPath.length()>0)
                    {
                        File file=new File(SendNote.getInstance().mOriginalPath);
                        if(file.exists())
                        {
                            file.delete();
                        }
                    }
                }
                break;
            case PUBLISH_CAMERA_REQUEST://发布信息
                if(resultCode==RESULT_OK)
                {
                    // On success a toast is shown and ChangeStatus's note-change flag is set.
                    Toast.makeText(this, R.string.send_success, Toast.LENGTH_SHORT).show();
                    ChangeStatus.getInstance().setNoteChange(true);
                }
                else
                {
                    //滤镜产生的图片和原图都需要删除
                    if(SendNote.getInstance().mCutPath!=null && SendNote.getInstance().mCutPath.length()>0)
                    {
                        // A cancelled camera post removes both the filter output and the captured
                        // original, since the capture was made only for this post.
                        File file=new File(SendNote.getInstance().mCutPath);
                        if(file.exists())
                        {
                            file.delete();
                        }
                    }

                    if(SendNote.getInstance().mOriginalPath!=null && SendNote.getInstance().mOriginalPath.length()>0)
                    {
                        File file=new File(SendNote.getInstance().mOriginalPath);
                        if(file.exists())
                        {
                            file.delete();
                        }
                    }
                }
                break;
            case PUBLISH_LIBRARY_REQUEST:
                // For a library pick only the filter output is deleted; the picked picture stays
                // where it is.
                if(resultCode==RESULT_OK)
                {
                    Toast.makeText(this, R.string.send_success, Toast.LENGTH_SHORT).show();
                    ChangeStatus.getInstance().setNoteChange(true);
                }
                else
                {
                    //删除滤镜产生的图片
                    if(SendNote.getInstance().mCutPath!=null && SendNote.getInstance().mCutPath.length()>0)
                    {
                        File file=new File(SendNote.getInstance().mCutPath);
                        if(file.exists())
                        {
                            file.delete();
                        }
                    }
                }
                break;
            case PUBLISH_CUT_REQUEST:
                // A cancelled post after cutting deletes the filter output and the original
                // recorded in SendNote.
                if(resultCode==RESULT_OK)
                {
                    Toast.makeText(this, R.string.send_success, Toast.LENGTH_SHORT).show();
                    ChangeStatus.getInstance().setNoteChange(true);

                }
                else
                {
                    //滤镜和裁剪产生的图片需要删除
                    if(SendNote.getInstance().mCutPath!=null && SendNote.getInstance().mCutPath.length()>0)
                    {
                        File file=new File(SendNote.getInstance().mCutPath);
                        if(file.exists())
                        {
                            file.delete();
                        }
                    }

                    if(SendNote.getInstance().mOriginalPath!=null && SendNote.getInstance().mOriginalPath.length()>0)
                    {
                        File file=new File(SendNote.getInstance().mOriginalPath);
                        if(file.exists())
                        {
                            file.delete();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * These two overrides only call super and save nothing extra. A lost camera path is recovered
     * from SendNote or SharedPreferences instead.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * The steps depend on their order. initListener creates the callbacks that setActionCallBack
     * and initAdapter hand out, and initAdapter must run before initView, whose changeStatus reads
     * mHotAdapter's mode. initResponse must run before loadHotData, which passes mHotResponse.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.party_activity_layout);

        //初始化数据
        mViews=new ArrayList<View>();
        mHotNoteList = new ArrayList<List<Note>>();
        mNewNoteList = new ArrayList<List<Note>>();
        mHotNotes = new ArrayList<Note>();
        mNewNotes = new ArrayList<Note>();
        mInflater=LayoutInflater.from(this);
        // The handler must exist before TimeLineAction, which receives it, and before any reply
        // can post to it.
        handler=new MyHandler(this);

        //初始化返回按钮
        mBackIcon=(ImageView)findViewById(R.id.party_activity_title_back_icon);
        mBackIcon.setOnClickListener(this);

        //初始化更多操作
        this.mMoreAction=new TimeLineAction(this, mInflater, handler, mBackIcon);

        //获取信息
        Bundle bundle = getIntent().getExtras();
        // Without extras both id and name stay "", the title reads "##" and the requests go out
        // with empty keys.
        if(bundle != null)
        {
            mPartyId=bundle.getString("party_id","");
            mPartyName=bundle.getString("party_name","");
        }

        //初始化监听器
        initListener();
        // mMoreActionCallBack is null until initListener has run, so this call must follow it.
        mMoreAction.setActionCallBack(mMoreActionCallBack);
        //初始化适配器
        initAdapter();
        //初始化控件
        initView();
        //初始化返回信息解析
        initResponse();
        //先加载完热点的数据
        loadHotData();
        //最新的数据在滑动到最新的时候则加载

        //初始化状态信息
        MOVE_OFFSET=CommonUtil.dpToPixels(80);
        // Resetting the flags after loadHotData is harmless: a reply reaches the flags only
        // through a queued handler message, which runs after onCreate returns.
        hotLoading = true;
        newLoading = true;
        newLoadData = false;
    }

    /**
     * Builds the pager listener, the pager adapter, both scroll listeners and the click callbacks.
     * None of them is attached here; initAdapter, initView and onCreate attach them.
     */
    private void initListener()
    {
        mPageChangeListener=new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // Repeated selection of the same page does nothing. A real change updates the mode
                // controls and, for the newest page, asks loadNewData, whose own guard makes that
                // a one-time request.
                if(mCurrentPage!=position)
                {
                    mCurrentPage=position;
                    changeStatus(mCurrentPage);

                    if(mCurrentPage == NEW_PAGE)
                    {
                        loadNewData();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels){}
            @Override
            public void onPageScrollStateChanged(int state){}
        };

        // Serves the two prebuilt ListViews from mViews instead of creating pages.
        mAdapter=new PagerAdapter()
        {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object)
            {
                // Range checks keep a position outside mViews from throwing; such a position gets
                // no view.
                if(mViews!=null && mViews.size()>position)
                {
                    ((ViewPager) container).removeView(mViews.get(position));
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position)
            {
                Object object=null;

                // For a position outside mViews null is returned and nothing is added.
                if(mViews!=null && mViews.size()>position)
                {
                    ((ViewPager)container).addView(mViews.get(position));
                    object=mViews.get(position);
                }

                return object;
            }

            @Override
            public boolean isViewFromObject(View view, Object object)
            {
                return view==object;
            }

            @Override
            public int getCount()
            {
                return mViews != null?mViews.size():0;
            }
        };

        //热点滚动监听
        mHotScrollListener=new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // RequestManager's load flag is off during a fling and back on for touch scrolling
                // and idle.
                switch(scrollState)
                {
                    case SCROLL_STATE_TOUCH_SCROLL:
                        RequestManager.setLoad(true);
                        break;
                    case SCROLL_STATE_FLING:
                        RequestManager.setLoad(false);
                        break;
                    // getCount includes the header and footer, so the last visible position equals
                    // getCount()-1 only when the footer row is on screen. While hotLoading is
                    // true, such as before the first reply or with a "more" request out, no
                    // request is sent.
                    case SCROLL_STATE_IDLE:
                        //判断是否加载了最后一个item,并判断不在刷新
                        if(view.getLastVisiblePosition() == view.getCount()-1 && !hotLoading)
                        {
                            loadMoreHotData();
                            // The footer doubles as the loading indicator; the handler hides it
                            // when the reply arrives.
                            if(mHotFootView.getVisibility()!=View.VISIBLE)
                            {
                                mHotFootView.setVisibility(View.VISIBLE);
                            }
                        }

                        // After the flag is switched back on, notifyDataSetChanged rebinds the
                        // visible rows.
                        RequestManager.setLoad(true);
                        mHotAdapter.notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount)
            {

            }
        };

        //最新滚动监听
        mNewScrollListener=new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                switch(scrollState)
                {
                    case SCROLL_STATE_TOUCH_SCROLL:
                        RequestManager.setLoad(true);
                        break;
                    case SCROLL_STATE_FLING:
                        RequestManager.setLoad(false);
                        break;
                    case SCROLL_STATE_IDLE:
                        //判断是否加载了最后一个item,并判断不在刷新
                        if(view.getLastVisiblePosition() == view.getCount()-1 && !newLoading)
                        {
                            loadMoreNewData();
                            if(mNewFootView.getVisibility()!=View.VISIBLE)
                            {
                                mNewFootView.setVisibility(View.VISIBLE);
                            }
                        }

                        RequestManager.setLoad(true);
                        mNewAdapter.notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount)
            {

            }
        };

        // Opens NoteDetailActivity for the tapped wall item. The note is found by id in the
        // current page's flat list; with duplicate ids the last match wins, and with no match a
        // null note is put in the bundle.
        mWallClickCallBack=new PhotosAdapter.WallClickCallBack()
        {
            @Override
            public void onClickCallBack(String note_id, String user_id)
            {
                Intent intent = new Intent(PartyActivity.this,NoteDetailActivity.class);
                Bundle bundle = new Bundle();
                Note note = null;
                List<Note> notes = new ArrayList<Note>();
                if(mCurrentPage == HOT_PAGE)
                {
                    for(int i=0; i<mHotNotes.size(); i++)
                    {
                        if(mHotNotes.get(i).getNote_id().equals(note_id))
                        {
                            note = mHotNotes.get(i);
                        }
                    }
                    notes = mHotNotes;
                }
                else
                {
                    for(int i=0; i<mNewNotes.size(); i++)
                    {
                        if(mNewNotes.get(i).getNote_id().equals(note_id))
                        {
                            note = mNewNotes.get(i);
                        }
                    }
                    notes = mNewNotes;
                }
                bundle.putSerializable("note", note);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        };

        // Handlers for the timeline items. Most of them only start another activity with the ids
        // or URLs they are given.
        mTimeLineClickCallBack = new PhotosAdapter.TimeLineClickCallBack() {
            @Override
            public void onWithUserMoreClickCallBack(String userId, String noteId)
            {
                Intent intent = new Intent(PartyActivity.this, UserListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", UserListActivity.WITH_USERS);
                bundle.putString("user_id", userId);
                bundle.putString("note_id", noteId);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onWithUserClickCallBack(String user_id) {
                Intent intent = new Intent(PartyActivity.this, ProfileActivity.class);
                intent.putExtra("user_id",user_id);
                startActivity(intent);
            }

            @Override
            public void onWebClickCallBack(String url) {
                SecondActivity.addWebViewFragment(PartyActivity.this, url, "");
            }

            @Override
            public void onVideoClickCallBack(String picUrl, String videoUrl,
                                             int width, int height) {
                Intent intent = new Intent(PartyActivity.this,ShowVideoActivity.class);
                intent.putExtra("video_url",videoUrl);
                intent.putExtra("picture_url", picUrl);
                startActivity(intent);
            }

            @Override
            public void onUserNameClickCallBack(String user_name) {
                Intent intent = new Intent(PartyActivity.this, ProfileActivity.class);
                intent.putExtra("user_name",user_name);
                startActivity(intent);
            }

            @Override
            public void onTagsClickCallBack(String tag, String tag_id, String user_id) {

                // If TopicManager has a cached party for this tag, another PartyActivity opens for
                // it; otherwise the tag opens in TagNotesActivity.
                Topic topic = TopicManager.getInstance().getSimplePartyCache(tag);
                if (topic!=null)
                {
                    Intent intent = new Intent(PartyActivity.this, PartyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("party_id", topic.getTopicId());
                    bundle.putString("party_name", topic.getTopicName());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(PartyActivity.this, TagNotesActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", TagNotesActivity.TAG_TIMELINE);
                    bundle.putString("tag", tag);
                    bundle.putString("tag_id", tag_id);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }


            }

            @Override
            public void onMoreClickCallBack(Note note, int position) {
                // Passes the note and its position to TimeLineAction, which may later post message
                // 2 to the handler to delete that note.
                mMoreAction.actionMore(note, position);
            }

            @Override
            public void onLocationClickCallBack(Tag tag, int type)
            {
                Intent intent =new Intent(PartyActivity.this,LocationActivity.class);
                Bundle bundle=new Bundle();
                bundle.putInt("type", type);
                bundle.putSerializable("tag", tag);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onLikeUserClickCallBack(String user_id)
            {
                Intent intent=new Intent(PartyActivity.this,ProfileActivity.class);
                intent.putExtra("user_id", user_id);
                startActivity(intent);
            }

            @Override
            public void onLikeClickCallBack(String note_id,int position,String action)
            {
                // position is used directly as an index into the current page's flat list. The
                // note is changed locally first, the adapter is redrawn, and only then is the
                // request sent.
                if(mCurrentPage == HOT_PAGE)
                {
                    Note note = mHotNotes.get(position);
                    if(action!="like")
                    {
                        // This branch takes the liked mark off: favour becomes 0, the current
                        // user's first entry in the liker list is removed, and the count drops by
                        // one. The else branch sets favour to 1, appends a User with the current
                        // name and id, and adds one.
                        note.setFavour(0);
                        List<User> users = note.getLikeUsers();
                        for(int i=0; i<users.size(); i++)
                        {
                            User user = users.get(i);
                            if(user.getUser_id()!=null && user.getUser_id().equals(StaticCache.currentUserId))
                            {
                                users.remove(i);
                                break;
                            }
                        }
                        note.setLikeUsers(users);
                        note.setLike_count(note.getLike_count()-1);
                    }
                    else
                    {
                        note.setFavour(1);
                        List<User> users = note.getLikeUsers();
                        User user = new User();
                        user.setName(StaticCache.currentUser.getName());
                        user.setUser_id(StaticCache.currentUserId);
                        users.add(user);
                        note.setLikeUsers(users);
                        note.setLike_count(note.getLike_count()+1);
                    }
                    mHotAdapter.setData(mHotNotes,mHotNoteList);
                    mHotAdapter.notifyDataSetChanged();
                    // Both reply handlers are empty, so the local change stays as made whatever
                    // the server answers.
                    NoteManager.getInstance().likeOneNote(note_id,action, new HttpResponseWrapper()
                    {
                        @Override
                        public void onSuccess(String successJson)
                        {
                        }

                        @Override
                        public void onError(String errorJson)
                        {

                        }
                    });
                }
                else
                {
                    // Same update and request as the hot branch, applied to the newest list and
                    // adapter.
                    Note note = mNewNotes.get(position);
                    if(action!="like")
                    {
                        note.setFavour(0);
                        List<User> users = note.getLikeUsers();
                        for(int i=0; i<users.size(); i++)
                        {
                            User user = users.get(i);
                            if(user.getUser_id()!=null && user.getUser_id().equals(StaticCache.currentUserId))
                            {
                                users.remove(i);
                                break;
                            }
                        }
                        note.setLikeUsers(users);
                        note.setLike_count(note.getLike_count()-1);
                    }
                    else
                    {
                        note.setFavour(1);
                        List<User> users = note.getLikeUsers();
                        User user = new User();
                        user.setName(StaticCache.currentUser.getName());
                        user.setUser_id(StaticCache.currentUserId);
                        users.add(user);
                        note.setLikeUsers(users);
                        note.setLike_count(note.getLike_count()+1);
                    }
                    mNewAdapter.setData(mNewNotes, mNewNoteList);
                    mNewAdapter.notifyDataSetChanged();
                    NoteManager.getInstance().likeOneNote(note_id,action, new HttpResponseWrapper()
                    {
                        @Override
                        public void onSuccess(String successJson)
                        {
                        }

                        @Override
                        public void onError(String errorJson)
                        {

                        }
                    });
                }
            }

            @Override
            public void onImageViewClickCallBack(String url) {
                Intent intent = new Intent(PartyActivity.this, BigImageActivity.class);
                intent.putExtra("photo_url", url);
                startActivity(intent);
            }

            @Override
            public void onCommentClickCallBack(Note note, int position)
            {
                // The true flag here and the false in onAllCommentClickCallBack are the only
                // difference between the two ways of opening comments.
                CommentListActivity.show(PartyActivity.this, note,true);
            }

            @Override
            public void onAvatarClickCallBack(String user_id) {
                Intent intent = new Intent(PartyActivity.this, ProfileActivity.class);
                intent.putExtra("user_id",user_id);
                startActivity(intent);
            }

            @Override
            public void onAllLikerClickCallBack(String userId, String noteId)
            {
                Intent intent = new Intent(PartyActivity.this, UserListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", UserListActivity.LIKE_USERS);
                bundle.putString("user_id", userId);
                bundle.putString("note_id", noteId);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onAllCommentClickCallBack(Note note)
            {
                CommentListActivity.show(PartyActivity.this, note, false);
            }

        };

        // The download reports its progress through the activity's own mProgress and mCancel
        // views.
        mMoreActionCallBack=new TimeLineAction.MoreActionCallBack()
        {
            @Override
            public void downloadCallBack(String url, String name,String id)
            {
                mMoreAction.downloadImageview(url, name, id, mProgress, mCancel);
            }
        };
    }

    /**
     * Builds the four reply handlers. Each one either appends parsed notes and posts the page's
     * *_RESPONSE, or posts the page's *_ERROR_RESPONSE on a parse failure, server error or
     * connection failure.
     */
    private void initResponse()
    {
        mHotResponse = new HttpResponseWrapper()
        {
            @Override
            public void onSuccess(String successJson)
            {
                try
                {
                    JSONObject json = new JSONObject(successJson);
                    // Each element of the "response" array wraps its note under a "note" key.
                    JSONArray array = json.optJSONArray("response");
                    List<Note> notes = new ArrayList<Note>();
                    for(int j=0; j<array.length(); j++)
                    {
                        JSONObject note_json = array.optJSONObject(j);
                        Note note = new Note(note_json.optJSONObject("note"));
                        notes.add(note);
                    }

                    // cutList trims the list in place before mHotNotes copies it, so the flat list
                    // gets the same trimmed notes as the rows. Reversing these two lines would
                    // leave notes in mHotNotes that no row contains.
                    mHotNoteList.addAll(cutList(notes));
                    mHotNotes.addAll(notes);
                    // Lists are filled on the callback's thread, but adapter updates wait for the
                    // handler.
                    Message message = handler.obtainMessage();
                    message.what = HOT_RESPONSE;
                    handler.sendMessage(message);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Message message = handler.obtainMessage();
                    message.what = HOT_ERROR_RESPONSE;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onError(String errorJson)
            {
                Message message = handler.obtainMessage();
                message.what = HOT_ERROR_RESPONSE;
                handler.sendMessage(message);
            }

            @Override
            public void onConnectedError(String exception)
            {
                // A connection failure ends like a server error.
                super.onConnectedError(exception);
                Message message = handler.obtainMessage();
                message.what = HOT_ERROR_RESPONSE;
                handler.sendMessage(message);
            }
        };
        // Identical to mHotResponse; new notes are appended after those already loaded.
        mHotMoreResponse = new HttpResponseWrapper()
        {
            @Override
            public void onSuccess(String successJson)
            {
                try
                {
                    JSONObject json = new JSONObject(successJson);
                    JSONArray array = json.optJSONArray("response");
                    List<Note> notes = new ArrayList<Note>();
                    for(int j=0; j<array.length(); j++)
                    {
                        JSONObject note_json = array.optJSONObject(j);
                        Note note = new Note(note_json.optJSONObject("note"));
                        notes.add(note);
                    }

                    mHotNoteList.addAll(cutList(notes));
                    mHotNotes.addAll(notes);
                    Message message = handler.obtainMessage();
                    message.what = HOT_RESPONSE;
                    handler.sendMessage(message);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Message message = handler.obtainMessage();
                    message.what = HOT_ERROR_RESPONSE;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onError(String errorJson)
            {
                Message message = handler.obtainMessage();
                message.what = HOT_ERROR_RESPONSE;
                handler.sendMessage(message);
            }

            @Override
            public void onConnectedError(String exception)
            {
                // A failed "more" request ends like a server error.
                super.onConnectedError(exception);
                Message message = handler.obtainMessage();
                message.what = HOT_ERROR_RESPONSE;
                handler.sendMessage(message);
            }
        };
        mNewResponse = new HttpResponseWrapper()
        {
            @Override
            public void onSuccess(String successJson)
            {
                try
                {
                    JSONObject json = new JSONObject(successJson);
                    // For the newest timeline, each array element is the note object itself, with
                    // no "note" wrapper.
                    JSONArray array = json.optJSONArray("response");
                    List<Note> notes = new ArrayList<Note>();
                    for(int j=0; j<array.length(); j++)
                    {
                        JSONObject note_json = array.optJSONObject(j);
                        Note note = new Note(note_json);
                        notes.add(note);
                    }

                    mNewNoteList.addAll(cutList(notes));
                    mNewNotes.addAll(notes);
                    Message message = handler.obtainMessage();
                    message.what = NEW_RESPONSE;
                    handler.sendMessage(message);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Message message = handler.obtainMessage();
                    message.what = NEW_ERROR_RESPONSE;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onError(String errorJson)
            {
                Message message = handler.obtainMessage();
                message.what = NEW_ERROR_RESPONSE;
                handler.sendMessage(message);
            }

            @Override
            public void onConnectedError(String exception)
            {
                Message message = handler.obtainMessage();
                message.what = NEW_ERROR_RESPONSE; // a connection failure ends like a server error
                handler.sendMessage(message);
                super.onConnectedError(exception);
            }
        };
        mNewMoreResponse = new HttpResponseWrapper()
        {
            @Override
            public void onSuccess(String successJson)
            {
                try
                {
                    JSONObject json = new JSONObject(successJson);
                    JSONArray array = json.optJSONArray("response");
                    List<Note> notes = new ArrayList<Note>();
                    for(int j=0; j<array.length(); j++)
                    {
                        JSONObject note_json = array.optJSONObject(j);
                        Note note = new Note(note_json);
                        notes.add(note);
                    }

                    // Same order as in the hot handlers: trim with cutList, then copy into the
                    // flat list.
                    mNewNoteList.addAll(cutList(notes));
                    mNewNotes.addAll(notes);
                    Message message = handler.obtainMessage();
                    message.what = NEW_RESPONSE;
                    handler.sendMessage(message);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Message message = handler.obtainMessage();
                    message.what = NEW_ERROR_RESPONSE;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onError(String errorJson)
            {
                Message message = handler.obtainMessage();
                message.what = NEW_ERROR_RESPONSE;
                handler.sendMessage(message);
            }

            @Override
            public void onConnectedError(String exception)
            {
                super.onConnectedError(exception);
                Message message = handler.obtainMessage();
                message.what = NEW_ERROR_RESPONSE; // a connection failure ends like a server error
                handler.sendMessage(message);
            }
        };
    }

    /**
     * Groups notes into rows of three and, when there are more than three, first removes the
     * remainder from the end of the passed list itself. Example: 20 notes give residue 2, so
     * indexes 19 and 18 go, leaving 18 notes in 6 rows. With 2 notes nothing is trimmed and one
     * row of 2 is returned; with 0 an empty list is returned.
     */
    private List<List<Note>> cutList(List<Note> notes)
    {
        if(notes != null)
        {
            List<List<Note>> rows = new ArrayList<List<Note>>();
            if(notes.size() > 3)
            {
                int residue = notes.size()%3;
                int originalSize = notes.size();
                for(int i=0; i<residue; i++)
                {
                    // Removing from the highest index down keeps the lower indexes valid while the
                    // list shrinks.
                    notes.remove(originalSize-i-1);
                }
            }

            int size = notes.size();
            // The outer loop could run size times, but it stops at the first empty row. For 6
            // notes, i = 0 and i = 1 fill rows 0-2 and 3-5, and at i = 2 j starts at 6, so the row
            // is empty and the loop breaks.
            for(int i=0;i<size; ++i){
                List<Note> row = new ArrayList<Note>();
                for(int j=0+3*i;j<3*(i+1) && j<size;++j){
                    row.add(notes.get(j));
                }

                if(row!=null && row.size()>0){
                    rows.add(row);
                }
                else{
                    break;
                }
            }
            return rows;
        }

        // null is returned only for a null input; the reply handlers always pass a list.
        return null;
    }

    /**
     * Both adapters share the same click callbacks, which look at mCurrentPage to choose a list.
     */
    private void initAdapter()
    {
        mHotAdapter = new PhotosAdapter(this);
        mHotAdapter.setWallClickCallBack(mWallClickCallBack);
        mHotAdapter.setTimeLineClickCallBack(mTimeLineClickCallBack);

        mNewAdapter = new PhotosAdapter(this);
        mNewAdapter.setWallClickCallBack(mWallClickCallBack);
        mNewAdapter.setTimeLineClickCallBack(mTimeLineClickCallBack);
    }

    /**
     * Finds the title and mode controls, builds both ListViews in code, and wires the pager. The
     * order of mViews.add calls fixes which page is hot and which is newest.
     */
    private void initView()
    {
        //初始化标签
        mTitleLabel=(TextView)findViewById(R.id.party_activity_title_label);
        mTitleLabel.setText("#"+mPartyName+"#");
        mMoreIcon=(ImageView)findViewById(R.id.party_activity_title_more_icon);
        mMoreIcon.setOnClickListener(this);
        mCameraIcon=(ImageView)findViewById(R.id.party_activity_title_camera_icon);
        mCameraIcon.setOnClickListener(this);

        //显示模式选择按钮
        mModeHot=(TextView)findViewById(R.id.party_activity_mode_hot);
        mModeHot.setOnClickListener(this);
        mModeNew=(TextView)findViewById(R.id.party_activity_mode_new);
        mModeNew.setOnClickListener(this);
        mModeWall=(ImageView)findViewById(R.id.party_activity_mode_wall);
        mModeWall.setOnClickListener(this);
        mModeSelected=(TextView)findViewById(R.id.party_activity_mode_selected);
        mModeTimeline=(ImageView)findViewById(R.id.party_activity_mode_timeline);
        mModeTimeline.setOnClickListener(this);
        mUserIcon = (ImageView)findViewById(R.id.party_activity_mode_user);
        mUserIcon.setOnClickListener(this);

        //初始化列表
        //热点列表
        mHotListView=new ListView(this);
        // Transparent cache hint and zero-height transparent dividers, so no lines or cache colour
        // show between rows.
        mHotListView.setCacheColorHint(Color.argb(0, 0, 0, 0));
        mHotListView.setDivider(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        mHotListView.setDividerHeight(0);
        // An empty header as wide as the screen and mode_bar_height tall, so the first row starts
        // that far down the list.
        LinearLayout hotHead=new LinearLayout(this);
        // Header taps reach onClick, but the header has no id, so they match no case and do
        // nothing.
        hotHead.setOnClickListener(this);
        TextView hotHeadView=new TextView(this);
        LinearLayout.LayoutParams head_layout = new LinearLayout.LayoutParams(VellefenPlusApplication.screenWidth,getResources().getDimensionPixelSize(R.dimen.mode_bar_height));
        hotHead.addView(hotHeadView,head_layout);
        mHotListView.addHeaderView(hotHead);
        // The footer is a row of its own, so it counts in getCount for the bottom check in the
        // scroll listeners.
        mHotFootView = mInflater.inflate(R.layout.listview_foot_view, null);
        mHotListView.addFooterView(mHotFootView);
        mHotListView.setAdapter(mHotAdapter);
        mHotListView.setOnScrollListener(mHotScrollListener);
        mViews.add(mHotListView);

        //最新列表
        mNewListView=new ListView(this);
        mNewListView.setCacheColorHint(Color.argb(0, 0, 0, 0));
        mNewListView.setDivider(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        mNewListView.setDividerHeight(0);
        LinearLayout newHead=new LinearLayout(this);
        newHead.setOnClickListener(this);
        TextView newHeadView=new TextView(this);
        LinearLayout.LayoutParams new_head_layout = new LinearLayout.LayoutParams(VellefenPlusApplication.screenWidth,getResources().getDimensionPixelSize(R.dimen.mode_bar_height));
        newHead.addView(newHeadView,new_head_layout);
        mNewListView.addHeaderView(newHead);
        mNewFootView = mInflater.inflate(R.layout.listview_foot_view, null);
        mNewListView.addFooterView(mNewFootView);
        mNewListView.setAdapter(mNewAdapter);
        mNewListView.setOnScrollListener(mNewScrollListener);
        mViews.add(mNewListView);

        //ViewPager
        mViewPager=(ViewPager)findViewById(R.id.party_activity_viewpager);
        // With only two pages, an offscreen limit of 1 keeps both lists attached, so neither loses
        // its scroll position when the user swipes away.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(mPageChangeListener);

        //进度
        mProgress=(CircleProgress)findViewById(R.id.party_activity_download_progressbar);
        mCancel=(ImageView)findViewById(R.id.party_activity_download_cancel_icon);
        mCancel.setOnClickListener(this);

        // Brings the mode controls in line with the hot page the pager starts on; the indicator
        // animates from MOVE_OFFSET to 0.
        changeStatus(HOT_PAGE);
    }

    //首页刷新热门消息
    private void loadHotData()
    {
        // The first page starts from cursor "0" and asks for 21 notes. Because 21 is a multiple of
        // three, a full reply makes seven rows with nothing trimmed.
        TopicManager.getInstance().getTopicHotTimeline(mPartyId, 1, 21, "0", mHotResponse);
    }

    private void loadNewData()
    {
        // The newest timeline is requested only while its rows are empty and no first request is
        // out, so selecting the page again sends nothing. The error handler clears newLoadData,
        // which lets the next selection try again.
        if(mNewNoteList!=null && mNewNoteList.size() <= 0 && !newLoadData )
        {
            newLoadData=true;
            TagManager.getInstance().getTagTimeline("", mPartyName, 21, "0", mNewResponse);
        }
    }

    private void loadMoreHotData()
    {
        if(mHotNotes != null && mHotNotes.size() > 0)
        {
            // hotLoading is set before the request, so the scroll listener sends nothing more
            // until the handler clears it.
            hotLoading = true;
            // The cursor is the id of the last note kept in the flat list. Eighteen notes, six
            // full rows, are asked for each time.
            mHotMaxId = mHotNotes.get(mHotNotes.size()-1).getNote_id();
            TopicManager.getInstance().getTopicHotTimeline(mPartyId, 1, 18, mHotMaxId, mHotMoreResponse);
        }
    }

    private void loadMoreNewData()
    {
        if(mNewNotes != null && mNewNotes.size() > 0)
        {
            newLoading = true;
            // Same cursor rule as for hot: the id of the last note in mNewNotes, and 18 notes per
            // request.
            mNewMaxId = mNewNotes.get(mNewNotes.size()-1).getNote_id();
            TagManager.getInstance().getTagTimeline("", mPartyName, 18, mNewMaxId, mNewMoreResponse);
        }
    }

    /**
     * Makes the shared mode controls match a page: the wall or timeline icon mirrors that page's
     * adapter mode, the hot or newest tab is selected, and the user icon is shown only for the
     * newest page.
     */
    private void changeStatus(int page)
    {
        if(page==HOT_PAGE)
        {
            if(mHotAdapter.getCurrentMode() == PhotosAdapter.MODE_WALL)
            {
                mModeWall.setSelected(true);
                mModeTimeline.setSelected(false);
            }
            else
            {
                mModeWall.setSelected(false);
                mModeTimeline.setSelected(true);
            }
            // The indicator always animates over 200 ms from a fixed start, here from MOVE_OFFSET
            // to 0, whatever its current x.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mModeSelected, "x", MOVE_OFFSET,0);
            animator.setDuration(200);
            animator.start();
            mModeHot.setSelected(true);
            mModeNew.setSelected(false);
            mUserIcon.setVisibility(View.INVISIBLE);
        }
        else
        {
            if(mNewAdapter.getCurrentMode() == PhotosAdapter.MODE_WALL)
            {
                mModeWall.setSelected(true);
                mModeTimeline.setSelected(false);
            }
            else
            {
                mModeWall.setSelected(false);
                mModeTimeline.setSelected(true);
            }
            ObjectAnimator animator = ObjectAnimator.ofFloat(mModeSelected, "x", 0 ,MOVE_OFFSET);
            animator.setDuration(200);
            animator.start();
            mModeHot.setSelected(false);
            mModeNew.setSelected(true);
            mUserIcon.setVisibility(View.VISIBLE);
        }
    }

    /**开始拍照*/
    private void takePhotograph()
    {
        // Clears the shared SendNote state before a new post starts; the cut and filter steps fill
        // it again.
        SendNote.getInstance().reset();

        File file=new File(CONSTANT.PICTURE_PATH);
        if(!file.exists())
        {
            file.mkdirs();
        }
        // The picture's name comes from CommonUtil.nowTime with a ".jpeg" suffix, inside
        // CONSTANT.PICTURE_PATH, which is created if missing.
        String photoName=CommonUtil.nowTime()+".jpeg";
        File photoFile=new File(CONSTANT.PICTURE_PATH,photoName);
        mTakePhotoPath=photoFile.toString();
        // The path is stored in the field, in SendNote and in SharedPreferences, the stores that
        // onActivityResult reads back for CAMERA_REQUEST.
        SendNote.getInstance().cachePhotoPath=mTakePhotoPath;
        SharedPreferences preferences=getSharedPreferences("cache_picture_path_key", MODE_PRIVATE);
        preferences.edit().putString("cache_picture_path", mTakePhotoPath).commit();

        Uri photoUri = Uri.fromFile(photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);		//直接拍照
        // The camera app writes the photo to this file URI, so the result intent is not needed to
        // find the picture.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);			//设置图片路径
        //图像质量值在0-1之间
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);				//质量
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    /**开始打开相册*/
    private void takeLibrary()
    {
        // The library flow needs no stored path; the picked picture's location arrives in the
        // result intent.
        SendNote.getInstance().reset();

        Intent intentPick = new Intent();                                     		//定义Intent对象
        intentPick.setType("image/*");                                        		//选择图片类型
        intentPick.setAction(Intent.ACTION_GET_CONTENT);                      		//设置动作
        startActivityForResult(intentPick, LIBRARY_REQUEST);   						//打开相册
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Page start and end use the same page name, and the calls are paired across onResume and
        // onPause, so the analytics library can match them.
        MobclickAgent.onPageStart("派对页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("派对页");
        MobclickAgent.onPause(this);
    }

    /**
     * Handles the title, mode and cancel controls. The wall and timeline controls act on the
     * current page's adapter only.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.party_activity_title_back_icon:
                finish();
                // finish comes first; overridePendingTransition then sets the exit animation.
                overridePendingTransition(R.anim.activity_finish_enter_ani, R.anim.activity_finish_exit_ani);
                break;
            case R.id.party_activity_title_camera_icon:
                // The dialog's two choices lead to takePhotograph or takeLibrary, both of which
                // start the posting chain.
                TakePhotographDialog dialog=new TakePhotographDialog(this, mInflater);
                dialog.setCallBack(new TakePhotographDialog.TakePhotoCallBack()
                {
                    @Override
                    public void onTakeCallBack()
                    {
                        takePhotograph();
                    }

                    @Override
                    public void onLibraryCallBack()
                    {
                        takeLibrary();
                    }
                });
                dialog.show();
                break;
            case R.id.party_activity_mode_hot:
                if(!mModeHot.isSelected())
                {
                    // Only the pager is moved here. onPageSelected updates mCurrentPage, the
                    // controls and the lazy load.
                    mViewPager.setCurrentItem(HOT_PAGE);
                }
                break;
            case R.id.party_activity_mode_new:
                if(!mModeNew.isSelected())
                {
                    mViewPager.setCurrentItem(NEW_PAGE);
                }
                break;
            case R.id.party_activity_mode_user:
                // Opens the party's user list, passing both the party name as tag and the id as
                // tag_id.
                Intent intent = new Intent(this, UserListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", UserListActivity.TAG_USERS);
                bundle.putString("tag", mPartyName);
                bundle.putString("tag_id", mPartyId);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.party_activity_mode_wall:
                // Changes the mode only when it differs from the current one. The icon states are
                // set here directly, and changeStatus reads the adapter's mode again when the page
                // changes.
                if(!mModeWall.isSelected())
                {
                    if(mCurrentPage == HOT_PAGE)
                    {
                        mHotAdapter.changeMode(PhotosAdapter.MODE_WALL);
                    }
                    else
                    {
                        mNewAdapter.changeMode(PhotosAdapter.MODE_WALL);
                    }
                    mModeWall.setSelected(true);
                    mModeTimeline.setSelected(false);
                }
                break;
            case R.id.party_activity_mode_timeline:
                if(!mModeTimeline.isSelected())
                {
                    if(mCurrentPage == HOT_PAGE)
                    {
                        mHotAdapter.changeMode(PhotosAdapter.MODE_TIMELINE);
                    }
                    else
                    {
                        mNewAdapter.changeMode(PhotosAdapter.MODE_TIMELINE);
                    }
                    mModeWall.setSelected(false);
                    mModeTimeline.setSelected(true);
                }
                break;
            case R.id.party_activity_download_cancel_icon:
                // Hides the progress views; nothing else is done with the download here.
                mProgress.setVisibility(View.GONE);
                mCancel.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Receives every reply message and message 2 from TimeLineAction, and changes adapters, flags
     * and footers only here on the main thread.
     */
    private class  MyHandler extends Handler
    {
        private WeakReference<Activity> reference;
        public MyHandler(Activity activity)
        {
            reference=new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // If the activity reference has been cleared or isExist is false, the message is
            // dropped. Both loading flags are still cleared so a later scroll is not blocked.
            if(reference==null || reference.get()==null || !isExist)
            {
                hotLoading = false;
                newLoading = false;
                return;
            }
            super.handleMessage(msg);
            switch(msg.what)
            {
                case HOT_RESPONSE: //热点加载成功
                    // Clearing hotLoading lets the next scroll to the footer request more. setData
                    // gets both the flat list and the rows.
                    hotLoading = false;
                    mHotAdapter.setData(mHotNotes,mHotNoteList);
                    mHotAdapter.notifyDataSetChanged();
                    mHotFootView.setVisibility(View.INVISIBLE);
                    break;
                // The four timeout cases are not sent: a connection failure ends as the matching
                // error response, as re-issuing at once would loop for as long as the device is
                // offline.
                case HOT_TIMEOUT_RESPONSE: //热点加载超时
                    loadHotData();
                    break;
                case HOT_MORE_TIMEOUT_RESPONSE: //热点更多加载超时
                    TopicManager.getInstance().getTopicHotTimeline(mPartyId, 1, 18, mHotMaxId, mHotMoreResponse);
                    break;
                case HOT_ERROR_RESPONSE://热点加载错误
                    // Only the flag and the footer are reset; no retry is made, so the next scroll
                    // to the bottom asks again.
                    hotLoading = false;
                    mHotFootView.setVisibility(View.INVISIBLE);
                    break;

                case NEW_RESPONSE: //最新加载成功
                    newLoading = false;
                    mNewAdapter.setData(mNewNotes,mNewNoteList);
                    mNewAdapter.notifyDataSetChanged();
                    mNewFootView.setVisibility(View.INVISIBLE);
                    break;
                case NEW_TIMEOUT_RESPONSE: //最新加载超时
                    // newLoadData is cleared first because loadNewData's guard would otherwise
                    // skip the request.
                    newLoadData = false;
                    loadNewData();
                    break;
                case NEW_MORE_TIMEOUT_RESPONSE: //最新更多加载超时
                    TagManager.getInstance().getTagTimeline("", mPartyName, 18, mNewMaxId, mNewMoreResponse);
                    break;
                case NEW_ERROR_RESPONSE://最新加载错误
                    newLoading = false;
                    // Clearing newLoadData as well as newLoading lets the next selection of the
                    // newest page resend the first request when its rows are still empty.
                    newLoadData = false;
                    mNewFootView.setVisibility(View.INVISIBLE);
                    break;

                // Message 2 is handled here (handler is also passed to TimeLineAction). arg1 is a
                // position in the current page's flat list, and out-of-range positions are
                // ignored. The note is removed from the flat list and from its row.
                case 2://删除note
                    int note_position=msg.arg1;
                    if(mCurrentPage == HOT_PAGE)
                    {
                        if(mHotNotes.size()>note_position)
                        {
                            mHotAdapter.removeNote(mHotNotes, mHotNoteList, note_position);
                        }
                    }
                    else
                    {
                        if(mNewNotes.size()>note_position)
                        {
                            mNewAdapter.removeNote(mNewNotes, mNewNoteList, note_position);
                        }
                    }

                    break;
            }

        }
    }
}
