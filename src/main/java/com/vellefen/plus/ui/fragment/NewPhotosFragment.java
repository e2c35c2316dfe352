/*
 * Shows a paged list of photo notes from one of six sources picked by the "type" argument (user
 * tag timeline, tag timeline, liked, mentioned, favourites, party hot), as a timeline or as a wall
 * of rows of three. initArgs fills the fields, onCreate builds the lists, listeners and response
 * wrappers and starts the first page, and onCreateView wires the list, header, footer and mode
 * switch. Each response appends parsed notes to mTimeLineNotes, rebuilds mWallNotes from it and
 * posts a code to the handler. The handler pushes both lists to the adapter on the main thread and
 * clears the loading flag that gates paging. For tag and party pages a title-bar camera button
 * runs capture or gallery pick, optional cut and filter, and reloads after a publish.
 */
package com.vellefen.plus.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.adapter.PhotosAdapter;
import com.vellefen.plus.manager.FavourManager;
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
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.CutImageActivity;
import com.vellefen.plus.ui.activity.FilterActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.ui.activity.ShowVideoActivity;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.view.PhotosFragmentModeLeft;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewPhotosFragment extends BaseFragment implements OnClickListener {

	/**
	 * Gets a mode-switch header and a loading footer, both added before the adapter is set.
	 */
	private ListView mListView;

	/**
	 * Every loaded note in server order; the like callback indexes it by adapter position and the
	 * wall click hands it to the detail page.
	 */
	private List<Note> mTimeLineNotes;
	/**
	 * Rows of up to three notes, rebuilt from mTimeLineNotes after every response rather than
	 * appended to.
	 */
	private List<List<Note>> mWallNotes;
	
	private PhotosAdapter mAdapter;
	
	private OnScrollListener mOnScrollListener;
	/**
	 * Parser for replies whose "response" array holds note objects directly; only the two tag
	 * types use it.
	 */
	private ResponseWrapper mResponse;
	/**
	 * Parser for replies whose items wrap a note under "note" next to an "id"; that id becomes the
	 * paging cursor for the liked, mentioned, favourite and party-hot types.
	 */
	private ResponseWrapper mIDResponse;
	/**
	 * Gets every response result so list and adapter changes run on the thread that created it in
	 * onCreate.
	 */
	private MyHanlder handler;
	
	/**
	 * Its content and visibility depend on type, see switchModeLeft.
	 */
	private PhotosFragmentModeLeft mModeLeft;
	private PhotosFragmentModeLeft.OnClickCallBack mModeLeftClickCallBcak;
	
	/**以下是三种模块*/
	/**信息墙*/
	private ImageView mModeWall;
	/**时间线*/
	private ImageView mModeTimeLine;
	/**选中*/
	private ImageView mModeSelected;
	
	
	private View mRootView;
	/**
	 * Shown while a scroll may pull another page and hidden once a page lands, fails or the end is
	 * reached.
	 */
	private View mFootView;
	
	/**操作comment更多rteweet*/
	private TimeLineAction mMoreAction;
	
	/**传过来的num*/
	public static final String TYPE = "type";
	/**
	 * Values read from the "type" argument; they pick the request, the parser, the title and the
	 * left panel.
	 */
	public static final int FAVOUR_PHOTOS = 2;
	public static final int USER_TAG_TIMELINE = 3;
	public static final int TAG_TIMELINE = 4;
	public static final int LIKE_PHOTOS=5;
	public static final int MENTION_PHOTOS=6;
	public static final int PARTY_HOT_PHOTOS=7;
	
	/**
	 * With -1 no switch case matches, so nothing loads, no title text is set and the left panel
	 * keeps its layout default.
	 */
	private int type = -1;
	/**
	 * Comes from the "note_count" argument; for TAG_TIMELINE a zero is replaced from the first tag
	 * of the last loaded note.
	 */
	private int noteCount = 0;
	/**
	 * Set once for TAG_TIMELINE from the last note's first tag, then shown by the handler in the
	 * left panel.
	 */
	private int userCount = 0;
	private String user_id = "";
	private String favour_id = "";
	private String tag = "";
	private String tag_id = "";
	private String party_id="";
	private boolean showAvatar = false;
	/**收藏分类名*/
	private String favour_name = "";
	private String note_id = "";
	
	/**
	 * Starts true and loadData never sets it, so scroll paging stays blocked until the first
	 * page's handler message clears it.
	 */
	private boolean loading = true;
	/**
	 * Read when the view is built, so a rebuilt view keeps the footer hidden once the list end was
	 * reached.
	 */
	private boolean showFoot = true;
	/**
	 * Cursor of the last page asked for. When it equals the id of the last note held, the previous
	 * request added nothing and the list is treated as ended. Example: last note "88" is sent as
	 * max_id; if the reply adds no note, the last id is still "88" on the next scroll and the
	 * footer is hidden instead.
	 */
	private String max_id = "";
	
	/**
	 * Set by takePhotograph and also stored in SendNote and in preferences, because
	 * onActivityResult reads it back from those places.
	 */
	private String takePhotoPath = "";
	
	/**拍收藏照片*/
	private static final int CAMERA_REQUEST = 1000;
	private static final int LIBRARY_REQUEST = 1001;
	private static final int CUT_REQUEST = 1002;
	private static final int FAVOUR_PHOTOS_RESULT = 1002;
	
	/**拍Tag声明*/
	private static final int USER_TAG_TIMELINE_RESULT=1003;
	private static final int TAG_TIMELINE_RESULT=1004;
	private static final int TAG_TIMELINE_USERS_RESULT=10040;
	private static final int LIKE_PHOTOS_RESULT=1005;
	private static final int MENTION_PHOTOS_RESULT=1006;
	private static final int PARTY_HOT_PHOTOS_RESULT=1007;
	/** A page request failed: its error, a connection error or a reply that would not parse. */
	private static final int PAGE_ERROR_RESULT=1008;

	
	/**拍照，发微博*/
	private static final int PUBLISH_CAMERA_REQUEST = 1003;
	private static final int PUBLISH_LIBRARY_REQUEST = 1004; 
	private static final int PUBLISH_CUT_REQUEST= 1005;
	
	/**
	 * Shared draft of the note being published; its extra tags, source and file paths are read and
	 * written by the publish flow below.
	 */
	private SendNote mSendNote = SendNote.getInstance();
	
	/**
	 * Hands a new instance and its arguments to the hosting activity, which adds it.
	 */
	public static void show(BaseFragmentActivity activity, Bundle args){
		activity.addFragment(new NewPhotosFragment(), args);
	}
	
	/**释放内存*/
	private void cleardata(){
		mWallNotes = null;
		mTimeLineNotes = null;
	}
	
	
	
	/**
	 * Runs the publish flow: a camera or gallery result goes to the cut screen when
	 * CommonUtil.needCut says so, or straight to the filter; a cut result goes to the filter; a
	 * filter result either marks notes changed and reloads the first page, or, when cancelled,
	 * deletes the temporary files.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case CAMERA_REQUEST:{
				//优先使用内存中的拍照路径，否则从SharedPreferences中取出
			if(takePhotoPath.equals("") && SendNote.getInstance().cachePhotoPath.length() > 0){
				takePhotoPath = SendNote.getInstance().cachePhotoPath;
				SendNote.getInstance().cachePhotoPath = "";
			}else{
					SharedPreferences sp = mActivity.getSharedPreferences("cache_picture_path_key", Context.MODE_PRIVATE);
					takePhotoPath = sp.getString("cache_picture_path", "");
					sp.edit().putString("cache_picture_path","").commit();
				}
				// Nothing moves on unless the camera reported success and some path was recovered.
				if(resultCode == Activity.RESULT_OK && takePhotoPath.length() > 0){
					if (CommonUtil.needCut(takePhotoPath)) {
						Intent intent = new Intent(mActivity, CutImageActivity.class);
						intent.putExtra("camera_cut_type", CutImageActivity.MODE_CAMERA);// 头像1 照片2
						intent.putExtra("camera_cut_original_path", takePhotoPath);
						intent.putExtra("cut_photo_size", true);// true :4:3比例 false
																// , 1:1比例
						startActivityForResult(intent, CUT_REQUEST);
					} else {
						// Before the filter, the filtered tag of this page is added once to the
						// draft's extra tags, so the published note carries it; the indexOf check
						// keeps repeats out.
						String tag_name = CommonUtil.stringFilter(tag);
						if (mSendNote.mExtendTags.indexOf(tag_name) == -1) {
							mSendNote.mExtendTags.add(tag_name);
						}
						Intent intent = new Intent(mActivity, FilterActivity.class);
						intent.putExtra("publish_picture_path", takePhotoPath);
						startActivityForResult(intent, PUBLISH_CAMERA_REQUEST);
					}
					// Marks the draft as a camera shot whichever of the cut or filter screens was
					// opened.
					SendNote.getInstance().mSource = SendNote.CAMERA;// 表示来自相机
				}
			}
			break;
			case LIBRARY_REQUEST:
				if(resultCode == Activity.RESULT_OK && data != null){
					SendNote.getInstance().mSource = SendNote.LIBRARY;// 表示来自相册
					// 图片不为空
					Uri uri = data.getData();
					if(uri.toString().startsWith("file://")){
						String path=data.getDataString();
						String url = Uri.decode(path).replace("file://", "");
						if (CommonUtil.needCut(url)) {
							Intent intent = new Intent(mActivity, CutImageActivity.class);
							intent.putExtra("camera_cut_type", CutImageActivity.MODE_CAMERA);// 头像1 照片2
							intent.putExtra("camera_cut_original_path", url);
							intent.putExtra("cut_photo_size", true);// true :4:3比例 false
																	// , 1:1比例
							startActivityForResult(intent, CUT_REQUEST);
						} else {
							String tag_name = CommonUtil.stringFilter(tag);
							if (mSendNote.mExtendTags.indexOf(tag_name) == -1) {
								mSendNote.mExtendTags.add(tag_name);
							}
							Intent intent = new Intent(mActivity, FilterActivity.class);
							intent.putExtra("publish_picture_path", url);
							startActivityForResult(intent, PUBLISH_LIBRARY_REQUEST);
						}
						break;
					}
					// Other URIs are resolved through the media DATA column; with no cursor or no
					// row the result is dropped without a message.
					Cursor cursor = mActivity.managedQuery(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					if(cursor == null || !cursor.moveToFirst()){
						break;
					}
					String url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					// A missing DATA value, or one starting with "http" (a remote image), is refused
					// with a toast and the return ends this result.
					if(url == null || url.startsWith("http")){
						Toast.makeText(mActivity, R.string.do_not_select_internet_picture, Toast.LENGTH_SHORT).show();
						return ;
					}
						if (CommonUtil.needCut(url)) {
							Intent intent = new Intent(mActivity, CutImageActivity.class);
							intent.putExtra("camera_cut_type", CutImageActivity.MODE_CAMERA);// 头像1 照片2
							intent.putExtra("camera_cut_original_path", url);
							intent.putExtra("cut_photo_size", true);// true :4:3比例 false
																	// , 1:1比例
							startActivityForResult(intent, CUT_REQUEST);
						} else {
							String tag_name = CommonUtil.stringFilter(tag);
							if (mSendNote.mExtendTags.indexOf(tag_name) == -1) {
								mSendNote.mExtendTags.add(tag_name);
							}
							Intent intent = new Intent(mActivity, FilterActivity.class);
							intent.putExtra("publish_picture_path", url);
							startActivityForResult(intent, PUBLISH_LIBRARY_REQUEST);
						}
				}
				break;
			case CUT_REQUEST:	
				// 裁剪后执行加滤镜
				if (resultCode == Activity.RESULT_OK && data != null) {
					String tag_name = CommonUtil.stringFilter(tag);
					if (mSendNote.mExtendTags.indexOf(tag_name) == -1) {
						mSendNote.mExtendTags.add(tag_name);
					}
					String cut_result = data.getExtras().getString("camera_cut_result");
					Intent intent = new Intent(mActivity, FilterActivity.class);
					intent.putExtra("publish_picture_path", cut_result);
					startActivityForResult(intent, PUBLISH_CUT_REQUEST);
				}else{
					if(SendNote.getInstance().mOriginalPath != null && SendNote.getInstance().mOriginalPath.length() > 0){
						File file = new File(SendNote.getInstance().mOriginalPath);
						if(file != null && file.exists()){
							file.delete();
						}
					}
				}
			break;
			// A successful publish sets the note change flag and reloads from the first page; on a
			// tag timeline the tag change flag is set as well. On cancel both the cut copy and the
			// original shot are deleted.
			case PUBLISH_CAMERA_REQUEST:
				if(resultCode == Activity.RESULT_OK){
					ChangeStatus.getInstance().setNoteChange(true);
					loadData();
					if(type==TAG_TIMELINE){
					 ChangeStatus.getInstance().setTagChange(true);	
					}
			}else{
				if(SendNote.getInstance().mCutPath != null && SendNote.getInstance().mCutPath.length() > 0){
					File file = new File(SendNote.getInstance().mCutPath);
					if(file != null && file.exists()){
						file.delete();
					}
				}
				if(SendNote.getInstance().mOriginalPath != null && SendNote.getInstance().mOriginalPath.length() > 0){
					File file = new File(SendNote.getInstance().mOriginalPath);
					if(file != null && file.exists()){
						file.delete();
					}
				}
			}
			break;
		case PUBLISH_LIBRARY_REQUEST:
			// Same as the camera case, except on cancel only the cut copy is deleted and the
			// picked gallery file stays in place.
			if(resultCode == Activity.RESULT_OK){
				ChangeStatus.getInstance().setNoteChange(true);
				loadData();
				if(type==TAG_TIMELINE){
					 ChangeStatus.getInstance().setTagChange(true);	
					}
		}else{
			if(SendNote.getInstance().mCutPath != null && SendNote.getInstance().mCutPath.length() > 0){
				File file = new File(SendNote.getInstance().mCutPath);
				if(file != null && file.exists()){
					file.delete();
				}
			}
		}
		break;
		case PUBLISH_CUT_REQUEST:
			// Same handling as the camera case: reload on success, delete the cut and original
			// files on cancel.
			if(resultCode == Activity.RESULT_OK){
				ChangeStatus.getInstance().setNoteChange(true);
				loadData();
				if(type==TAG_TIMELINE){
					 ChangeStatus.getInstance().setTagChange(true);	
					}
			}else{
				if(SendNote.getInstance().mCutPath != null && SendNote.getInstance().mCutPath.length() > 0){
					File file = new File(SendNote.getInstance().mCutPath);
					if(file != null && file.exists()){
						file.delete();
					}
				}
				if(SendNote.getInstance().mOriginalPath != null && SendNote.getInstance().mOriginalPath.length() > 0){
					File file = new File(SendNote.getInstance().mOriginalPath);
					if(file != null && file.exists()){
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
	 * The order matters: the handler must exist before responses are built, and the lists before
	 * loadData clears one. The adapter is created after the request is sent; the handler checks
	 * for a null adapter before using it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new MyHanlder(this);
		initDataMemory();
		initListener();
		initResponse();
		// The lists were just created, so this is always empty here and the first page is always
		// requested.
		if(mTimeLineNotes ==null || mTimeLineNotes.size()<=0){
			loadData();
		}
		initAdapter();
	}
	
	/**
	 * The indicator listener waits for layout because button positions are zero until then. The
	 * header and footer are added before setAdapter, which older ListView versions require.
	 * PauseOnScrollListener pauses image loading only during flings and forwards every event to
	 * mOnScrollListener.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		mRootView = mInflater.inflate(R.layout.new_photos_fragment, null);
		
		mModeLeft = (PhotosFragmentModeLeft) mRootView.findViewById(R.id.new_photos_fragment_root_mode_left);
		
		mModeWall = (ImageView) mRootView.findViewById(R.id.new_photos_fragment_root_mode_wall);
		mModeTimeLine = (ImageView) mRootView.findViewById(R.id.new_photos_fragment_root_mode_timeline);
		mModeSelected = (ImageView) mRootView.findViewById(R.id.new_photos_fragment_root_mode_selected);
		mModeSelected.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
		
		mMoreAction = new TimeLineAction(mActivity, NewPhotosFragment.this, mInflater ,mImageLoader, null);
		mListView = (ListView) mRootView.findViewById(R.id.new_photos_fragment_root_listview);
		mFootView = mInflater.inflate(R.layout.listview_foot_view, null);
		mListView.addFooterView(mFootView);
		if(showFoot){
			mFootView.setVisibility(View.VISIBLE);
		}else{
			mFootView.setVisibility(View.INVISIBLE);
		}
		mListView.addHeaderView(switchTypeHead());
		PauseOnScrollListener onScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true, mOnScrollListener);
		mListView.setOnScrollListener(onScrollListener);
		mListView.setAdapter(mAdapter);
		
		mModeWall.setOnClickListener(NewPhotosFragment.this);
		mModeTimeLine.setOnClickListener(NewPhotosFragment.this);
		
		/**根据类型切换左部分的内容*/
		switchModeLeft();
		
		mModeLeft.setOnClickCallBack(mModeLeftClickCallBcak);
		return this.mRootView;
	}
	
	/**初始化数据集合*/
	private void initDataMemory(){
		mTimeLineNotes = new ArrayList<Note>();
		mWallNotes = new ArrayList<List<Note>>();
	}
	
	/**
	 * Builds the adapter and routes its clicks: most open another page, the like click edits the
	 * note in place, and the more and comment clicks go to TimeLineAction.
	 */
	private void initAdapter(){
		mAdapter = new PhotosAdapter(mActivity, mImageLoader);
		
		mAdapter.setWallClickCallBack(new PhotosAdapter.WallClickCallBack() {
			
			@Override
			public void onClickCallBack(String note_id, String user_id) {
				//点图进入时间线详情
				SecondActivity.addTimeLineDetailFragment(mActivity, StaticCache.currentUserId, note_id,mTimeLineNotes);
			}
		});
		
		mAdapter.setTimeLineClickCallBack(new PhotosAdapter.TimeLineClickCallBack() {
			
			@Override
			public void onWithUserMoreClickCallBack(String userId, String noteId) {
				SecondActivity.addWithUsersFragment(mActivity, userId, noteId);
			}
			
			@Override
			public void onWithUserClickCallBack(String user_id) {
				SecondActivity.addProfileFragment(mActivity, user_id);
			}
			
			@Override
			public void onUserNameClickCallBack(String user_name) {
				SecondActivity.addProfileFragmentByName(mActivity, user_name);
			}
			
			@Override
			public void onTagsClickCallBack(String tag_name, String tag_id, String uid) {
				SecondActivity.addTagTimeLineFragment(mActivity, tag_name, tag_id, uid, true);
			}
			
			@Override
			public void onMoreClickCallBack(Note note,int position) {
				mMoreAction.actionMore(note,position);
			}
			
			@Override
			public void onLocationClickCallBack(Tag tag, int level) {
				// Level 10 opens the nearby page with true, any other level with false.
				if(level==10){
					SecondActivity.addNearbyFragment(mActivity, tag, true);
				}else{
					SecondActivity.addNearbyFragment(mActivity, tag, false);
				}
				
			}
			
			@Override
			public void onLikeClickCallBack(String note_id,int position, String action) {
				//更新赞
				final Note note = mTimeLineNotes.get(position);
				if(action != "like"){
					//取消赞
					note.setFavour(0);
					List<User> likeUsers = note.getLikeUsers();
					for(int i = 0, count = likeUsers.size(); i < count; i++){
						User temp = likeUsers.get(i);
						if(temp.getUser_id() != null && temp.getUser_id().equals(StaticCache.currentUserId)){
							likeUsers.remove(i);
							break;
						}
					}
					note.setLikeUsers(likeUsers);
				}else{
					note.setFavour(1);
					List<User> likeUsers = note.getLikeUsers();
					User user = new User();
					user.setName(StaticCache.currentUser.getName());
					user.setUser_id(StaticCache.currentUserId);
					likeUsers.add(user);
					note.setLikeUsers(likeUsers);
					
				}
				mAdapter.setData(mTimeLineNotes, mWallNotes);
				
				NoteManager.getInstance().likeOneNote(note_id, action, new HttpResponseWrapper() {
					
					@Override
					public void onSuccess(String json) {
					}
					
					@Override
					public void onError(String json) {
					}
				});
			}
			
			@Override
			public void onImageViewClickCallBack(String img_url) {
				mMoreAction.gotoBigImage(img_url);

			}
			
			@Override
			public void onCommentClickCallBack(Note note,int position) {
				mMoreAction.actionComment(note,position);
			}
			
			@Override
			public void onAllCommentClickCallBack(Note note) {
				SecondActivity.addCommentListFragment(mActivity, note, false);
			}
			
			@Override
			public void onAvatarClickCallBack(String user_id) {
				SecondActivity.addProfileFragment(mActivity, user_id);
			}
			
			@Override
			public void onAllLikerClickCallBack(String user_id, String note_id) {
				SecondActivity.addLikeUsersFragment(mActivity, user_id, note_id);
			}
			
			@Override
			public void onLikeUserClickCallBack(String user_id) {
				SecondActivity.addProfileFragment(mActivity, user_id);
			}
			
			@Override
			public void onVideoClickCallBack(String picUrl, String videoUrl, int width, int height) {
				ShowVideoActivity.show(mActivity, width, height, picUrl, videoUrl);
			}
			
			@Override
			public void onWebClickCallBack(String img_url) {
				SecondActivity.addWebViewFragment(mActivity, img_url, "");
			}
		});
	}
	
	/**
	 * 创建头部视图
	 */
	private View switchTypeHead(){
		// The empty click listener makes the header take its own taps, so they stop at the header.
		View view = mInflater.inflate(R.layout.new_photos_fragment_head, null);
		
		// 拦截头部的点击
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		return view;
	}
	
	/**
	 * USER_TAG_TIMELINE shows the panel and PARTY_HOT_PHOTOS hides it; the other cases fill it
	 * without changing visibility. Example: noteCount 12 gives "12" followed by the moments
	 * string, with a space added only for favourites.
	 */
	private void switchModeLeft(){
		switch(type){
		case USER_TAG_TIMELINE://tag
			mModeLeft.setVisibility(View.VISIBLE);
			mModeLeft.stuffUserTagTimeLine();
			break;
		case PARTY_HOT_PHOTOS:
			mModeLeft.setVisibility(View.INVISIBLE);
			break;
		case TAG_TIMELINE://party
			mModeLeft.stuffTagTimeLine();
			break;
		case LIKE_PHOTOS:
			mModeLeft.stuffTextView(noteCount+getResources().getString(R.string.moments));
			break;
		case MENTION_PHOTOS:
			mModeLeft.stuffTextView(noteCount+getResources().getString(R.string.moments));
			break;
		case FAVOUR_PHOTOS:
			mModeLeft.stuffTextView(noteCount+" "+getResources().getString(R.string.moments));
			break;
		}
	}
	
	/**
	 * Builds the scroll listener that triggers paging and the left-panel click handler.
	 */
	private void initListener(){
		mOnScrollListener = new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					// getCount includes the header and footer, so this is true only when the
					// footer itself is on screen.
					if (view.getLastVisiblePosition()==view.getCount()-1&& !loading) {
						loadMoreData();
					}
					break;

				case SCROLL_STATE_TOUCH_SCROLL:
					if (mFootView.getVisibility() != View.VISIBLE) {
						mFootView.setVisibility(View.VISIBLE);
					}
					break;

				case SCROLL_STATE_FLING:
					if (mFootView.getVisibility() != View.VISIBLE) {
						mFootView.setVisibility(View.VISIBLE);
					}
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		};
		
		// On a user tag page the panel opens the party detail when a party is cached for this tag,
		// otherwise the full tag timeline; on a tag page it opens the tag's user list.
		mModeLeftClickCallBcak = new PhotosFragmentModeLeft.OnClickCallBack() {
			
			@Override
			public void onClickCallBack() {
				switch(type){
				case USER_TAG_TIMELINE:
					Topic topic = TopicManager.getInstance().getSimplePartyCache(tag);
				   if(topic!=null){
					   SecondActivity.addPartyDetailFragment(mActivity, topic.getTopicName(), topic.getTopicId());
				   }else{
					   SecondActivity.addTagTimeLineFragment(mActivity, tag, tag_id, user_id, showAvatar);
				   }
					break;
				case TAG_TIMELINE:
					SecondActivity.addTagUsersFragment(mActivity, tag, tag_id);
					break;
				}
			}
		};
	}
	
	/**
	 * Builds both parsers. Each appends a page, rebuilds the wall rows and posts the type's result
	 * code; a failure clears the cursor and posts PAGE_ERROR_RESULT.
	 */
	private void initResponse(){
		mResponse = new HttpResponseWrapper() {
			
			@Override
			public void onSuccess(String json) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONArray jsonArray = jsonObject.optJSONArray("response");
					List<Note> tempNotes = new ArrayList<Note>();
					for(int i = 0, count = jsonArray.length(); i < count; i++){
						JSONObject data = jsonArray.optJSONObject(i);
						if(data != null){
							Note note = new Note(data);
							tempNotes.add(note);
						}
					}
					// Pages over three notes are cut down to a multiple of three so wall rows stay
					// full. Example: 20 notes leave 20 % 3 = 2, so the last 2 go and 18 remain; a
					// page of 2 is kept whole.
					if(tempNotes.size()>3){
						int residueNum = tempNotes.size()%3;
						for(int i=1;i<=residueNum;i++){
							tempNotes.remove(tempNotes.size()-1);
						}
					}
					
					mTimeLineNotes.addAll(tempNotes);
					int wallCount = mTimeLineNotes.size();
					// The outer loop runs once per note, but only the first ceil(size / 3) passes
					// fill a row and empty rows are skipped. Example: 7 notes give rows [0,1,2],
					// [3,4,5], [6].
					mWallNotes.clear();
					for(int i = 0; i < wallCount; i++){
						List<Note> notesTemp = new ArrayList<Note>();
						for(int p = i * 3 ,count = (i + 1) * 3; p < count && i < mTimeLineNotes.size(); p++){
							if(p < mTimeLineNotes.size()){
								notesTemp.add(mTimeLineNotes.get(p));
							}else{
								break;
							}
						}
						if(notesTemp.size() > 0){
							mWallNotes.add(notesTemp);
						}
					}
					
					//先在handler中set，然后再回传给handler这个信息，这样可以保证执行在主线程中
					Message msg = handler.obtainMessage();
					int type_id= -1;
					// Types missing from this switch post -1, which the handler has no case for.
					switch(type){
					case USER_TAG_TIMELINE:
						type_id = USER_TAG_TIMELINE_RESULT;
						break;
					case TAG_TIMELINE:
						type_id = TAG_TIMELINE_RESULT;
						/**初始化得到照片数*/
						if(userCount == 0){
							// Both counts come from the first tag of the last note and are set
							// only while zero. An empty page makes get(-1) throw, which the catch
							// below turns into onError.
							userCount = mTimeLineNotes.get(mTimeLineNotes.size()-1).getTags().get(0).getUserCount();
						}
						if(noteCount==0){
							noteCount = mTimeLineNotes.get(mTimeLineNotes.size()-1).getTags().get(0).getNoteCount();
						}
						break;
					case FAVOUR_PHOTOS:
						type_id = FAVOUR_PHOTOS_RESULT;
						break;
					}
					msg.what = type_id;
					handler.sendMessage(msg);
					
				} catch (Exception e) {
					e.printStackTrace();
					onError(json);
				}
			}
			
			@Override
			public void onError(String json) {
				max_id = "";
				handler.sendEmptyMessage(PAGE_ERROR_RESULT);
			}

			@Override
			public void onConnectedError(String exception) {
				super.onConnectedError(exception);
				onError(exception);
			}
		};
		
		// Each item's "id" is stored on its note with setId and used as the paging cursor instead
		// of the note id. Only JSONException is turned into onError here.
		mIDResponse=new HttpResponseWrapper() {
			
			@Override
			public void onSuccess(String json) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONArray jsonArray = jsonObject.optJSONArray("response");
					List<Note> tempNotes = new ArrayList<Note>();
					for(int i = 0, count = jsonArray.length(); i < count; i++){
						JSONObject data = jsonArray.optJSONObject(i);
						if(data != null){
							String id=data.optString("id");
							Note note=new Note(data.optJSONObject("note"));
							note.setId(id);
							tempNotes.add(note);
						}
					}
					if(tempNotes.size()>3){
						int residueNum = tempNotes.size()%3;
						for(int i=1;i<=residueNum;i++){
							tempNotes.remove(tempNotes.size()-1);
						}
					}
					
					mTimeLineNotes.addAll(tempNotes);
					int wallCount = mTimeLineNotes.size();
					mWallNotes.clear();
					for(int i = 0; i < wallCount; i++){
						List<Note> notesTemp = new ArrayList<Note>();
						for(int p = i * 3 ,count = (i + 1) * 3; p < count && i < mTimeLineNotes.size(); p++){
							if(p < mTimeLineNotes.size()){
								notesTemp.add(mTimeLineNotes.get(p));
							}else{
								break;
							}
						}
						if(notesTemp.size() > 0){
							mWallNotes.add(notesTemp);
						}
					}
					
					//先在handler中set，然后再回传给handler这个信息，这样可以保证执行在主线程中
					Message msg = handler.obtainMessage();
					int type_id= -1;
					switch(type){
					case FAVOUR_PHOTOS:
						type_id = FAVOUR_PHOTOS_RESULT;
						break;
					case LIKE_PHOTOS:
						type_id=LIKE_PHOTOS_RESULT;
						break;
					case MENTION_PHOTOS:
						type_id=MENTION_PHOTOS_RESULT;
						break;
					case PARTY_HOT_PHOTOS:
						type_id=PARTY_HOT_PHOTOS_RESULT;
						break;
					}
					msg.what = type_id;
					handler.sendMessage(msg);
					
				} catch (JSONException e) {
					e.printStackTrace();
					onError(json);
				}
			}
			
			@Override
			public void onError(String json) {
				max_id = "";
				handler.sendEmptyMessage(PAGE_ERROR_RESULT);
			}

			@Override
			public void onConnectedError(String exception) {
				super.onConnectedError(exception);
				onError(exception);
			}
		};
		
	}
	
	
	
	private void loadData(){
		// A first-page load starts the timeline and its paging cursor afresh, so the reload after
		// publishing replaces the notes instead of adding them a second time.
		mTimeLineNotes.clear();
		max_id = "";
		switch(type){
		case USER_TAG_TIMELINE://tag
			// First pages ask for 20 notes, or 36 for liked and mentioned photos, starting from
			// "0"; the favourite category call starts from "".
			TagManager.getInstance().getUserTagTimeline(user_id, tag_id, 20, "0", mResponse);
			break;
		case TAG_TIMELINE://party
			TagManager.getInstance().getTagTimeline(tag_id, "", 20, "0", mResponse);
			break;
		case LIKE_PHOTOS:
			NoteManager.getInstance().getILikePhotos(36, "0", mIDResponse);
			break;
		case MENTION_PHOTOS:
			NoteManager.getInstance().getMentionMePhotos(36, "0", mIDResponse);
			break;
		case FAVOUR_PHOTOS:
			// favour_id "0" requests every favourite, any other value one category.
			if (favour_id.equals("0")) {
				FavourManager.getInstance().getFavourAllNotes(user_id, 20, "0", mIDResponse);
			} else {
				FavourManager.getInstance().getFavourNotes(user_id, favour_id, 20, "", mIDResponse);
			}
			break;
		case PARTY_HOT_PHOTOS:
			TopicManager.getInstance().getTopicHotTimeline(party_id, 1, 20, "0", mIDResponse);
			break;
		}
	}
	
	/**
	 * Runs at most one page request at a time. loading is set here and cleared only by the handler,
	 * by the end-of-list branch or by a failed request.
	 */
	private void loadMoreData(){
		// Each branch sends a request only when the last held id differs from the cursor;
		// otherwise it marks the list ended, hides the footer and clears loading.
		if(mTimeLineNotes==null){
			return;
		}
		if(loading){
			return;
		}
		loading=true;
		switch(type){
		case USER_TAG_TIMELINE:
			// Example: cursor "" and last note "55", so "55" is stored and the next 12 are asked
			// for; if that page adds nothing, the next call finds "55" on both sides and stops
			// paging.
			if(mTimeLineNotes.size()>0 && !max_id.equals(mTimeLineNotes.get(mTimeLineNotes.size()-1).getNote_id())){
				max_id=mTimeLineNotes.get(mTimeLineNotes.size()-1).getNote_id();
				TagManager.getInstance().getUserTagTimeline(user_id, tag_id, 12, max_id, mResponse);
			}else{
				showFoot=false;
				loading=false;
				if(mFootView.getVisibility()!=View.INVISIBLE){
					mFootView.setVisibility(View.INVISIBLE);
				}
			}
			break;
		case TAG_TIMELINE:
			if(mTimeLineNotes!=null ){
				if(mTimeLineNotes.size()<1){
					return;
				}
				if(mTimeLineNotes.size()>0 && !max_id.equals(mTimeLineNotes.get(mTimeLineNotes.size()-1).getNote_id())){
					max_id=mTimeLineNotes.get(mTimeLineNotes.size()-1).getNote_id();
					TagManager.getInstance().getTagTimeline(tag_id, "", 20, max_id, mResponse);
				}else{
					showFoot=false;
					loading=false;
					if(mFootView.getVisibility()!=View.INVISIBLE){
						mFootView.setVisibility(View.INVISIBLE);
					}
				}
			}
			break;
		case LIKE_PHOTOS:
			// The wrapped-item types page by getId, the value mIDResponse set, and ask for 16 at a
			// time.
			if(mTimeLineNotes.size()>0 && !max_id.equals(mTimeLineNotes.get(mTimeLineNotes.size()-1).getId())){
				max_id=mTimeLineNotes.get(mTimeLineNotes.size()-1).getId();
				NoteManager.getInstance().getILikePhotos(16, max_id, mIDResponse);
			}else{
				showFoot=false;
				loading=false;
				if(mFootView.getVisibility()!=View.INVISIBLE){
					mFootView.setVisibility(View.INVISIBLE);
				}
			}
			break;
		case MENTION_PHOTOS:
			if(mTimeLineNotes.size()>0 && !max_id.equals(mTimeLineNotes.get(mTimeLineNotes.size()-1).getId())){
				max_id=mTimeLineNotes.get(mTimeLineNotes.size()-1).getId();
				NoteManager.getInstance().getMentionMePhotos(16, max_id, mIDResponse);
			}else{
				showFoot=false;
				loading=false;
				if(mFootView.getVisibility()!=View.INVISIBLE){
					mFootView.setVisibility(View.INVISIBLE);
				}
			}
			break;	
		case FAVOUR_PHOTOS:
			if(mTimeLineNotes.size()>0 && !max_id.equals(mTimeLineNotes.get(mTimeLineNotes.size()-1).getId())){
				max_id=mTimeLineNotes.get(mTimeLineNotes.size()-1).getId();
				if(favour_id.equals("0")) {
					FavourManager.getInstance().getFavourAllNotes(user_id, 16, max_id, mIDResponse);
				}else {
					FavourManager.getInstance().getFavourNotes(user_id, favour_id, 16, max_id, mIDResponse);
				}
			}else{
				showFoot=false;
				loading=false;
				if(mFootView.getVisibility()!=View.INVISIBLE){
					mFootView.setVisibility(View.INVISIBLE);
				}
			}
			break;
		case PARTY_HOT_PHOTOS:
			if(mTimeLineNotes.size()>0 && !max_id.equals(mTimeLineNotes.get(mTimeLineNotes.size()-1).getId())){
				max_id=mTimeLineNotes.get(mTimeLineNotes.size()-1).getId();
				TopicManager.getInstance().getTopicHotTimeline(party_id, 1, 16, max_id, mIDResponse);
			}else{
				showFoot=false;
				loading=false;
				if(mFootView.getVisibility()!=View.INVISIBLE){
					mFootView.setVisibility(View.INVISIBLE);
				}
			}
			break;
		}
	}
	
	/**
	 * Switches between wall and timeline only when the tapped mode is not already selected; the
	 * indicator slides from the other button's left edge to this one's and fillAfter keeps it
	 * there.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.new_photos_fragment_root_mode_wall:{
			if(!mModeWall.isSelected()){
				mModeWall.setSelected(true);
				mModeTimeLine.setSelected(false);
				mAdapter.changeMode(PhotosAdapter.MODE_WALL);// 信息墙
				TranslateAnimation animation = new TranslateAnimation(mModeTimeLine.getLeft(), mModeWall.getLeft(), 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(300);
				mModeSelected.startAnimation(animation);
			}
		}
		break;
		case R.id.new_photos_fragment_root_mode_timeline:{
				if (!mModeTimeLine.isSelected()) {
					mModeWall.setSelected(false);
					mModeTimeLine.setSelected(true);
					mAdapter.changeMode(PhotosAdapter.MODE_TIMELINE);// 时间线
					TranslateAnimation animation = new TranslateAnimation(mModeWall.getLeft(), mModeTimeLine.getLeft(), 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(300);
					mModeSelected.startAnimation(animation);
				MobclickAgent.onEvent(mActivity, "切换时间线浏览模式");
				}
			}
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * After the adapter is released and nulled, any late handler message only resets loading.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		cleardata();
		mAdapter.destory();
		mAdapter = null;
	}
	
	
	/**
	 * Casts the host to SecondActivity, so this fragment has to be shown there. The right area is
	 * emptied first so buttons added earlier do not pile up; only the tag and party-hot types get
	 * the camera button.
	 */
	@Override
	public void initTitleBar(){
		SecondActivity secondActivity=(SecondActivity) mActivity;
		secondActivity.mSecondIndexRightLayout.removeAllViews(); 
		TextView textView=(TextView) secondActivity.findViewById(R.id.second_titlebar_title);
		switch (type) {
		case USER_TAG_TIMELINE:
			textView.setText(tag);
			break;
		case TAG_TIMELINE:
			textView.setText(tag);
			addCameraIcon(secondActivity, secondActivity.mSecondIndexRightLayout);
			break;
		case LIKE_PHOTOS:
			textView.setText(getResources().getString(R.string.profile_like_photos));
			break;
		case MENTION_PHOTOS:
			textView.setText(getResources().getString(R.string.profile_mention_photos));
			break;
		case FAVOUR_PHOTOS:
			textView.setText(favour_name);
			break;
		case PARTY_HOT_PHOTOS:
			addCameraIcon(secondActivity, secondActivity.mSecondIndexRightLayout);
			break;
		}
	}
	/**
	 * Adds a 64 by 49 dp camera button at the right, with a 2 dp separator placed left of it by
	 * id. The selected state keeps a second dialog from opening; both dialog choices call cancel,
	 * which runs the cancel listener and clears that state.
	 */
	private void addCameraIcon(Activity activity, RelativeLayout container) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(CommonUtil.dpToPixels(64), CommonUtil.dpToPixels(49));
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		final ImageView camera = new ImageView(mActivity);
		camera.setScaleType(ScaleType.FIT_CENTER);
		// The id comes from hashCode only so the separator's LEFT_OF rule can point at this view.
		camera.setId(camera.hashCode());
		camera.setBackgroundResource(R.drawable.navbar_icon_selector);
		camera.setImageResource(R.drawable.navbar_icon_partycam);
		camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!camera.isSelected()) {
					camera.setSelected(true);
					View view = mInflater.inflate(R.layout.index_take_photo_dialog, null);
					final Dialog dialog = new Dialog(mActivity, R.style.fullscreendialog);
					dialog.setCanceledOnTouchOutside(true);
					dialog.setContentView(view);
					Window window = dialog.getWindow();
					window.setLayout(CommonUtil.dpToPixels(258), CommonUtil.dpToPixels(140));
					window.setWindowAnimations(R.style.take_photo_dialog_animation);// 添加动画
					window.setBackgroundDrawable(new ColorDrawable(0x00000000)); // 去掉空白
					TextView title = (TextView) view.findViewById(R.id.index_take_photo_dialog_title);
					// The title is the join-party string followed by the tag wrapped in "#".
					title.setText(getResources().getString(R.string.join_party) + "#" + tag + "#");
					TextView take = (TextView) view.findViewById(R.id.index_take_photo_dialog_take);
					TextView library = (TextView) view.findViewById(R.id.index_take_photo_dialog_library);
					take.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
							takePhotograph();
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("照片来源", "相机");
							map.put("打开相机", "打开相机");
							MobclickAgent.onEvent(mActivity, "拍照统计", map);
						}
					});
					library.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
							takeLibrary();
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("照片来源", "相册");
							MobclickAgent.onEvent(mActivity, "拍照统计", map);
						}
					});

					dialog.setOnCancelListener(new OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							camera.setSelected(false);
						}
					});
					dialog.show();
				}
			}
		});
		container.addView(camera, params);

		TextView sp = new TextView(activity);
		RelativeLayout.LayoutParams spParams = new RelativeLayout.LayoutParams(CommonUtil.dpToPixels(2), RelativeLayout.LayoutParams.MATCH_PARENT);
		spParams.addRule(RelativeLayout.LEFT_OF, camera.getId());
		sp.setBackgroundResource(R.drawable.navbar_icon_sp);
		container.addView(sp, spParams);
	}
	
	/*
	 * 拍照
	 */
	private void takePhotograph() {
		// Clears the draft, then names the output file from the current time and writes its path
		// to the field, the singleton and preferences before the camera opens, since
		// onActivityResult reads it back from them.
		SendNote.getInstance().reset();

		File dir = new File(CONSTANT.PICTURE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String picture = CommonUtil.nowTime() + ".jpeg";

		File fileTemp = new File(CONSTANT.PICTURE_PATH, picture);
		takePhotoPath = fileTemp.getAbsolutePath();
		SendNote.getInstance().cachePhotoPath = takePhotoPath;
		SharedPreferences sp = mActivity.getSharedPreferences("cache_picture_path_key", Context.MODE_PRIVATE);
		sp.edit().putString("cache_picture_path",takePhotoPath).commit();
		Uri pictureUriTemp = Uri.fromFile(fileTemp);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera save the full picture to this file, so the result intent
		// need carry no image.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUriTemp);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);// 质量0低1高
		startActivityForResult(intent, CAMERA_REQUEST);
	}

	/*
	 * 从相册获得
	 */
	private void takeLibrary() {
		// Clears the draft and asks any app that offers image content to pick one.
		SendNote.getInstance().reset();

		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, LIBRARY_REQUEST);
	}
	
	/**
	 * Positions the mode indicator once, after layout gives both buttons a non-zero left edge,
	 * sliding it from 0 to the current mode's button. It removes itself after its first call
	 * whether or not it showed the indicator.
	 */
	private OnGlobalLayoutListener mGlobalLayoutListener = new OnGlobalLayoutListener() {
		
		@Override
		public void onGlobalLayout() {
			if(mModeSelected.getVisibility()!=View.VISIBLE){
			 if(mModeWall.getLeft()!=0 && mModeTimeLine.getLeft() != 0){
					mModeSelected.setVisibility(View.VISIBLE);
					TranslateAnimation animation = null;
					if(mAdapter.getCurrentMode() == PhotosAdapter.MODE_WALL){
						mModeWall.setSelected(true);
						mModeTimeLine.setSelected(false);
						animation = new TranslateAnimation(0, mModeWall.getLeft(), 0, 0);
					}else if(mAdapter.getCurrentMode() == PhotosAdapter.MODE_TIMELINE) {
						mModeWall.setSelected(false);
						mModeTimeLine.setSelected(true);
						animation = new TranslateAnimation(0, mModeTimeLine.getLeft(), 0, 0);
					}
					if(animation != null){
						animation.setFillAfter(true);
						mModeSelected.startAnimation(animation);
					}
				}
			}
			mModeSelected.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
		}
	};
	
	/**
	 * A null bundle leaves the field defaults; missing string keys come back as null and replace
	 * the "" defaults.
	 */
	@Override
	protected void initArgs(Bundle bundle) {
		if(bundle != null){
			type = bundle.getInt("type");
			noteCount = bundle.getInt("note_count");
			user_id = bundle.getString("user_id");
			tag = bundle.getString("tag");
			tag_id = bundle.getString("tag_id");
			favour_id = bundle.getString("favour_id");
			showAvatar = bundle.getBoolean("tag_timeline_show_avatar");
			favour_name = bundle.getString("favour_name");
			note_id = bundle.getString("note_id");
			party_id=bundle.getString("party_id");
		}
	};
	
	
	
	/**
	 * Inner class, so it reads the fragment's fields directly; every branch ends with loading
	 * cleared, which is what lets loadMoreData send another page.
	 */
	private class MyHanlder extends Handler {
		private WeakReference<Fragment> reference;
		
		public MyHanlder(Fragment fragment) {
			reference=new WeakReference<Fragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			// The weak reference keeps a pending message from holding a destroyed fragment. If the
			// fragment is gone or destroyed (its adapter released), only the loading flag is reset.
			if (reference == null || reference.get()== null || mAdapter == null) {
				loading = false;
			}else if(reference.get()!=NewPhotosFragment.this){
				loading = false;
			} else {
				super.handleMessage(msg);
				switch (msg.what) {
				// The message code is the value the response picked from type.
				case FAVOUR_PHOTOS_RESULT:
				case USER_TAG_TIMELINE_RESULT:
					// Favourite and user-tag results share this branch: refresh the adapter with
					// both lists and hide the footer.
					mAdapter.setData(mTimeLineNotes, mWallNotes);
					loading = false;
					if(mFootView!=null && mFootView.getVisibility()!=View.INVISIBLE){
						mFootView.setVisibility(View.INVISIBLE);
					}
					break;
				case TAG_TIMELINE_RESULT:
					// Tag timeline results also show the user count worked out in the parser.
					if(mAdapter != null){
						mAdapter.setData(mTimeLineNotes, mWallNotes);
						loading = false;
						mModeLeft.setUserCount(userCount);
						if(mFootView!=null && mFootView.getVisibility()!=View.INVISIBLE){
							mFootView.setVisibility(View.INVISIBLE);
						}
					}
					break;
				case LIKE_PHOTOS_RESULT:
					// Liked, mentioned and party-hot results are handled the same way as the
					// favourite branch.
					mAdapter.setData(mTimeLineNotes, mWallNotes);
					loading = false;
					if(mFootView!=null && mFootView.getVisibility()!=View.INVISIBLE){
						mFootView.setVisibility(View.INVISIBLE);
					}
					break;
				case MENTION_PHOTOS_RESULT:
					mAdapter.setData(mTimeLineNotes, mWallNotes);
					loading = false;
					if(mFootView!=null && mFootView.getVisibility()!=View.INVISIBLE){
						mFootView.setVisibility(View.INVISIBLE);
					}
					break;
				case PARTY_HOT_PHOTOS_RESULT:
					mAdapter.setData(mTimeLineNotes, mWallNotes);
					loading = false;
					if(mFootView!=null && mFootView.getVisibility()!=View.INVISIBLE){
						mFootView.setVisibility(View.INVISIBLE);
					}
					break;
				case TAG_TIMELINE_USERS_RESULT:
					loading = false;
					switchModeLeft();
					break;
				// The cleared cursor lets the next scroll ask for the failed page again.
				case PAGE_ERROR_RESULT:
					loading = false;
					mFootView.setVisibility(View.INVISIBLE);
					break;
				}
			}
		}
	}
	
	
	
}
