/*
 * Shows a tag's notes as a scrolling list that switches between a wall of three-note rows and a
 * timeline. It loads more pages from TagManager when the list is scrolled to its end. onCreate
 * builds the adapter and the response callback, then asks for the first page. Each response
 * appends to mNotes, rebuilds the rows in mNoteLists and posts NOTES_RESPONSE to the handler,
 * which pushes both lists into the adapter. The mode buttons in the title bar and in the optional
 * map header are kept in step, with a selection indicator that slides between them.
 * onActivityResult chains a camera shot or library pick through an optional crop and then a filter
 * screen, deleting temporary files when a step is cancelled, and clear() nulls the handler, views
 * and data so callbacks that arrive late do nothing.
 */
package com.vellefen.plus.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.adapter.PhotosAdapter;
import com.vellefen.plus.adapter.PhotosAdapter.TimeLineClickCallBack;
import com.vellefen.plus.adapter.PhotosAdapter.WallClickCallBack;
import com.vellefen.plus.manager.NoteManager;
import com.vellefen.plus.manager.TagManager;
import com.vellefen.plus.model.ChangeStatus;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.model.SendNote;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.TimeLineAction;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.ui.activity.CutImageActivity;
import com.vellefen.plus.ui.activity.FilterActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.ui.activity.ShowVideoActivity;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own scroll listener, for the title swap and paging, and as its own click listener,
 * for all four mode buttons.
 */
public class NearByFragment extends LocalActivityManagerFragment implements OnScrollListener,OnClickListener{
	
	/**
	 * Handler message codes. NOTES_RESPONSE is posted by the network callback on both success and
	 * error; LOCATION_RESPONSE copies the tag's city and country into the header labels.
	 */
	private static final int NOTES_RESPONSE = 1;
	private static final int LOCATION_RESPONSE = 2;
	
	/**
	 * Request codes for the filter step. Each tells onActivityResult which temporary files to
	 * delete on cancel: camera and crop remove both the cut and original paths, library removes
	 * only the cut path.
	 */
	private static final int PUBLISH_CAMERA_REQUEST = 1003;
	private static final int PUBLISH_LIBRARY_REQUEST = 1004;
	private static final int PUBLISH_CUT_REQUEST = 1005;

	
	/**
	 * Request codes for the capture or pick step and for the crop step that may follow it.
	 */
	private static final int CAMERA_REQUEST = 1000;
	private static final int LIBRARY_REQUEST = 1001;
	private static final int CUT_REQUEST = 1002;

	/**
	 * Path the camera is told to write to, set by takePhotograph; when it is empty, the
	 * CAMERA_REQUEST branch falls back to SendNote's cachePhotoPath.
	 */
	private String takePhotoPath = "";
	
	
	private ImageLoader mImageLoader;
	private TimeLineAction mMoreAction;
	
	/**
	 * Read from the "show_map" argument. When false, a blank spacer replaces the map header, so
	 * the header's mode buttons are never on screen.
	 */
	private boolean showMap = false;
	
	/**
	 * Stops requests from overlapping: it starts true because onCreate fires the first request,
	 * loadMore sets it again, and only NOTES_RESPONSE clears it.
	 */
	private boolean loading = true;
	/**
	 * Paging cursor: the id of the last note loaded, sent so the server returns older notes.
	 */
	private String max_id = "";
	
	/**
	 * Set false once loadMore finds no notes; onCreateView reads it so a rebuilt view keeps the
	 * footer hidden.
	 */
	private boolean showFoot = true;
	
	/**
	 * mNotes holds every loaded note in arrival order and is indexed by the like callback's
	 * position; mNoteLists holds the same notes in rows of three for wall mode.
	 */
	private List<Note> mNotes;
	private List<List<Note>> mNoteLists;
	private Tag mTag;
	private ResponseWrapper mTagResponse;
	
	private RelativeLayout mRootLayout;
	private ImageView mRootModeWall;
	private ImageView mRootModeTimeline;
	private ImageView mRootModeSelected;
	private ListView mListView;
	private RelativeLayout mRootTitle;
	private PhotosAdapter mAdapter;
	
    /**
     * Height of the root title bar, measured once on first layout; onScroll compares the header's
     * bottom edge against it.
     */
    private int modeHeight;
    
	/**
	 * Built in onCreateView even when showMap is false, though it is then never added to the list.
	 */
	private HeadView mHead;
	
	private View mFootView;
	
	/**
	 * Puts the coordinates into a bundle under "lat" and "lon" and hands it to the bundle
	 * overload.
	 */
	public static void show(BaseFragmentActivity activity,double lat,double lon){
		Bundle bundle = new Bundle();
		bundle.putDouble("lat", lat);
		bundle.putDouble("lon", lon);
		NearByFragment.show(activity,bundle);
	}
	
	/**
	 * Adds a new instance to the host activity with the given arguments.
	 */
	public static void show(BaseFragmentActivity activity, Bundle bundle) {
		activity.addFragment(new NearByFragment(), bundle);
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Filter cancelled after a camera shot: both the cut copy and the original recorded in
		// SendNote are deleted if present.
		case PUBLISH_CAMERA_REQUEST:
			if(resultCode != Activity.RESULT_OK){
	    		if(SendNote.getInstance().mCutPath != null && SendNote.getInstance().mCutPath.length() > 0){
	    			File file = new File(SendNote.getInstance().mCutPath);
	    			if(file.exists()){
	    				file.delete();
	    			}
	    		}
	    		if(SendNote.getInstance().mOriginalPath != null && SendNote.getInstance().mOriginalPath.length() > 0){
	    			File file = new File(SendNote.getInstance().mOriginalPath);
	    			if(file.exists()){
	    				file.delete();
	    			}
	    		}
			}else{
				// On success only the shared note-changed flag is set; this list is not reloaded
				// here.
				ChangeStatus.getInstance().setNoteChange(true);
			}
			break;
		case PUBLISH_LIBRARY_REQUEST:
			// For a library pick only the cut copy is deleted on cancel; mOriginalPath is left
			// alone.
			if(resultCode != Activity.RESULT_OK){
	    		if(SendNote.getInstance().mCutPath != null && SendNote.getInstance().mCutPath.length() > 0){
	    			File file = new File(SendNote.getInstance().mCutPath);
	    			if(file.exists()){
	    				file.delete();
	    			}
	    		}
			}else{
				ChangeStatus.getInstance().setNoteChange(true);
			}
			break;
		case PUBLISH_CUT_REQUEST:
			// Filter cancelled after a crop: both the cut and the original files are removed, as
			// in the camera case.
			if(resultCode != Activity.RESULT_OK){
				if(SendNote.getInstance().mCutPath != null && SendNote.getInstance().mCutPath.length() > 0){
	    			File file = new File(SendNote.getInstance().mCutPath);
	    			if(file.exists()){
	    				file.delete();
	    			}
				}
				if(SendNote.getInstance().mOriginalPath != null && SendNote.getInstance().mOriginalPath.length() > 0){
	    			File file = new File(SendNote.getInstance().mOriginalPath);
	    			if(file.exists()){
	    				file.delete();
	    			}
				}
			}else{
				ChangeStatus.getInstance().setNoteChange(true);
			}
			break;
		case CAMERA_REQUEST:
					
			// When no path is held here but SendNote has a cached one, that path is adopted and
			// the cache emptied so it is used only once.
			if(takePhotoPath.equals("") && SendNote.getInstance().cachePhotoPath.length() > 0){
				takePhotoPath = SendNote.getInstance().cachePhotoPath;
				SendNote.getInstance().cachePhotoPath = "";
			}
			
			if(resultCode == Activity.RESULT_OK && takePhotoPath.length() > 0){
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inJustDecodeBounds fills outWidth and outHeight without decoding pixels, so a
				// large photo costs no bitmap memory.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(takePhotoPath, options);
				int widthTemp = options.outWidth;
				int heightTemp = options.outHeight;
				
				// Crop when either side is at least 1.7778 times the other; Float.valueOf forces
				// float division. Example: 2000x1000 gives 2.0 and goes to CutImageActivity, while
				// 1920x1080 gives 1.77777, just under the limit, and goes straight to
				// FilterActivity.
				if(widthTemp / Float.valueOf(heightTemp) >= 1.7778f || heightTemp / Float.valueOf(widthTemp) >= 1.7778f){
					//裁剪
					Intent intent = new Intent(mActivity, CutImageActivity.class);
			    	intent.putExtra("camera_cut_type", CutImageActivity.MODE_CAMERA);
			    	intent.putExtra("camera_cut_original_path", takePhotoPath);
			    	intent.putExtra("cut_photo_size", true);
			    	startActivityForResult(intent, CUT_REQUEST);
				}else{
					//不裁剪
					Intent filterIntent = new Intent(mActivity, FilterActivity.class);
					filterIntent.putExtra("publish_picture_path", takePhotoPath);
					startActivityForResult(filterIntent, PUBLISH_CAMERA_REQUEST);
				}
				
				// The source is recorded as camera whether the crop or the filter screen comes
				// next.
				SendNote.getInstance().mSource = SendNote.CAMERA;
					
			}else{
				// Shown both when the camera was cancelled and when no photo path is known.
				Toast.makeText(mActivity, "cancel", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case LIBRARY_REQUEST:
			
			// The picked content Uri is turned into a file path through MediaStore's DATA column;
			// managedQuery ties the cursor to the activity's lifecycle.
			if(resultCode == Activity.RESULT_OK && data != null){
				SendNote.getInstance().mSource = SendNote.LIBRARY;
				Uri uri = data.getData();
				String[] proj = {MediaStore.Images.Media.DATA};
				Cursor actualimagecursor = mActivity.managedQuery(uri,proj,null,null,null);
				// A null cursor or one without the DATA column ends the branch with the cancel
				// toast.
				if(actualimagecursor == null || actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0){
					Toast.makeText(mActivity, "cancel", Toast.LENGTH_SHORT).show();
					break;
				}
				int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// Only the first row is read; the query is for a single picked image.
				actualimagecursor.moveToFirst();
				String img_path = actualimagecursor.getString(actual_image_column_index);
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(img_path, options);
				int widthTemp = options.outWidth;
				int heightTemp = options.outHeight;
				
				// Same 1.7778 aspect rule as the camera branch; the crop screen is opened in
				// MODE_CAMERA here too.
				if(widthTemp / Float.valueOf(heightTemp) >= 1.7778f || heightTemp / Float.valueOf(widthTemp) >= 1.7778f){
					//裁剪
					Intent intent = new Intent(mActivity, CutImageActivity.class);
			    	intent.putExtra("camera_cut_type", CutImageActivity.MODE_CAMERA);
			    	intent.putExtra("camera_cut_original_path", img_path);
			    	intent.putExtra("cut_photo_size", true);
			    	startActivityForResult(intent, CUT_REQUEST);
				}else{
					//不裁剪
					Intent publishIntent = new Intent(mActivity, FilterActivity.class);
					publishIntent.putExtra("publish_picture_path", img_path);
					startActivityForResult(publishIntent, PUBLISH_LIBRARY_REQUEST);
				}
				
			}else{
				Toast.makeText(mActivity, "cancel", Toast.LENGTH_SHORT).show();
			}
			break;
		case CUT_REQUEST:
			
			// The cropped file's path comes back under "camera_cut_result" and goes to the filter
			// under PUBLISH_CUT_REQUEST, so cancelling the filter later cleans up both files.
			if(resultCode == Activity.RESULT_OK && data != null){
				Bundle extras = data.getExtras();
				String result = extras.getString("camera_cut_result");
				Intent filterIntent = new Intent(mActivity, FilterActivity.class);
				filterIntent.putExtra("publish_picture_path", result);
				startActivityForResult(filterIntent, PUBLISH_CUT_REQUEST);
			}else{
				// Crop cancelled or returned no data: only the original path is deleted; no filter
				// screen opens.
				if(SendNote.getInstance().mOriginalPath != null && SendNote.getInstance().mOriginalPath.length() > 0){
	    			File file = new File(SendNote.getInstance().mOriginalPath);
	    			if(file.exists()){
	    				file.delete();
	    			}
				}
			}
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mImageLoader = ImageLoader.getInstance();
		
		initDataMemory();
		initResponse();
		initAdapter();
		loadData();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// mInflater is an inherited field; the footer inflation below uses it.
		mInflater = inflater;
		
		mRootLayout = (RelativeLayout) inflater.inflate(R.layout.nearby, container , false);
		mRootTitle = (RelativeLayout) mRootLayout.findViewById(R.id.nearby_root_title);
		mRootModeWall = (ImageView) mRootLayout.findViewById(R.id.nearby_root_mode_wall);
		mRootModeWall.setOnClickListener(this);
		mRootModeTimeline = (ImageView) mRootLayout.findViewById(R.id.nearby_root_mode_timeline);
		mRootModeTimeline.setOnClickListener(this);
		mRootModeSelected = (ImageView) mRootLayout.findViewById(R.id.nearby_root_mode_selected);
		
		// Button state follows the adapter's mode, which survives a rebuilt view because the
		// adapter is created only once.
		if(mAdapter.getCurrentMode() == PhotosAdapter.MODE_WALL){
			mRootModeWall.setSelected(true);
			mRootModeTimeline.setSelected(false);
		}else{
			mRootModeWall.setSelected(false);
			mRootModeTimeline.setSelected(true);
		}
		
		// Handles the "more", comment and full-size image actions the adapter callbacks forward.
		mMoreAction = new TimeLineAction(mActivity, this, inflater, mImageLoader,null);
		
		// The indicator's start position depends on the buttons' laid-out left edges, so placing
		// it waits for a global layout pass.
		ViewTreeObserver vto = mRootModeSelected.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(globalLayoutListener);
        
		mListView = (ListView) mRootLayout.findViewById(R.id.nearby_root_listview);
		mHead = new HeadView(mActivity);
		// With a map, the HeadView carrying the map and second mode bar is the list header;
		// otherwise a blank row screen-wide and 44dp tall takes its place.
		if(showMap){
			mListView.addHeaderView(mHead.mHeadView);
		}else{
			LinearLayout ll = new LinearLayout(mActivity);
			TextView tv = new TextView(mActivity);
			LinearLayout.LayoutParams ltv = new LinearLayout.LayoutParams(VellefenPlusApplication.screenWidth,CommonUtil.dpToPixels(44));
			ll.addView(tv, ltv);
			mListView.addHeaderView(ll);
		}
		
		// The footer acts as the loading indicator: shown during scroll gestures, hidden when a
		// response arrives or paging stops.
		mFootView = mInflater.inflate(R.layout.listview_foot_view, null);
		mListView.addFooterView(mFootView);
		if(showFoot){
			mFootView.setVisibility(View.VISIBLE);
		}else{
			mFootView.setVisibility(View.INVISIBLE);
		}
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);
		mListView.setScrollingCacheEnabled(false);
		
		return mRootLayout;
	}
	
	private void initDataMemory(){
		mNotes = new ArrayList<Note>();
		mNoteLists = new ArrayList<List<Note>>();
	}
	
	/**
	 * First page: 20 notes and an empty cursor. Later pages come from loadMore with 18 notes and
	 * the last note's id.
	 */
	private void loadData(){
		TagManager.getInstance().getTagTimeline(mTag.getTagId(),mTag.getTagName(), 20, "", mTagResponse);
	}
	
	private void initAdapter(){
		// Built only when null, so a view rebuilt on the same instance keeps its notes and current
		// mode.
		if(mAdapter == null){
			mAdapter = new PhotosAdapter(mActivity, mImageLoader);
			mAdapter.setNearbyTimeLine(true);
			mAdapter.setWallClickCallBack(new WallClickCallBack(){
				@Override
				public void onClickCallBack(String note_id, String user_id) {
					// A wall tap opens the detail screen with the whole mNotes list, not just the
					// tapped note.
					SecondActivity.addTimeLineDetailFragment(mActivity,StaticCache.currentUserId, note_id,mNotes);
				}
			});
			mAdapter.setTimeLineClickCallBack(new TimeLineClickCallBack() {
				
				@Override
				public void onWithUserMoreClickCallBack(String userId, String noteId) {
					SecondActivity.addWithUsersFragment(mActivity,userId,noteId);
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
				public void onTagsClickCallBack(String tag,String tag_id,String user_id) {
					SecondActivity.addTagTimeLineFragment(mActivity,tag,tag_id,user_id,true);
				}
				
				@Override
				public void onMoreClickCallBack(Note note, int position) {
					mMoreAction.actionMore(note, position);
				}
				
				@Override
				public void onLocationClickCallBack(Tag tag,int type) {
					// Type 10 passes true as addNearbyFragment's flag; any other type passes
					// false.
					if(type == 10){
						SecondActivity.addNearbyFragment(mActivity, tag, true);
					}else{
						SecondActivity.addNearbyFragment(mActivity, tag, false);
					}
				}
				
				@Override
				public void onLikeClickCallBack(String note_id,int position, String action) {
					// The adapter's position indexes mNotes directly, so both must hold the same
					// notes in the same order.
					Note note = mNotes.get(position);
					// The change is applied locally before the request. Any action other than
					// "like" clears favour and removes the first liker whose id is the current
					// user's.
					if(!"like".equals(action)){
						note.setFavour(0);
						List<User> users = note.getLikeUsers();
						for(int i = 0;i < users.size();i++){
							User user = users.get(i);
							if(user.getUser_id() != null && user.getUser_id().equals(StaticCache.currentUserId)){
								users.remove(i);
								break;
							}
						}
						note.setLikeUsers(users);
					}else{
						// A like appends a minimal User with only name and id; liking twice adds
						// two entries.
						note.setFavour(1);
						
						List<User> users = note.getLikeUsers();
						User user = new User();
						user.setName(StaticCache.currentUser.getName());
						user.setUser_id(StaticCache.currentUserId);
						
						users.add(user);
						note.setLikeUsers(users);
					}
					// The adapter is refreshed at once; the request's callbacks do nothing, so the
					// server's answer never changes the local state.
					mAdapter.setData(mNotes, mNoteLists);
					NoteManager.getInstance().likeOneNote(note_id, action, new HttpResponseWrapper(){
						@Override
						public void onSuccess(String successJson) {
						}

						@Override
						public void onError(String errorJson) {
						}
					});
				}
				
				@Override
				public void onImageViewClickCallBack(String url) {
					mMoreAction.gotoBigImage(url);
				}
				
				@Override
				public void onCommentClickCallBack(Note note,int position) {
					mMoreAction.actionComment(note, position);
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
				public void onAllLikerClickCallBack(String userId, String noteId) {
					SecondActivity.addLikeUsersFragment(mActivity, userId, noteId);
				}
				
				@Override
				public void onLikeUserClickCallBack(String user_id) {
					SecondActivity.addProfileFragment(mActivity, user_id);
				}

				@Override
				public void onVideoClickCallBack(String picUrl,
						String videoUrl, int width, int height) {
					ShowVideoActivity.show(mActivity,width,height,picUrl,videoUrl);
				}

				@Override
				public void onWebClickCallBack(String url) {
					SecondActivity.addWebViewFragment(mActivity, url, "");
				}
			});
		}
	}
	
	private void initResponse(){
		mTagResponse = new HttpResponseWrapper(){
			@Override
			public void onSuccess(String successJson) {
				// The callback can arrive after clear() has nulled these fields, in which case the
				// response is dropped.
				if(mNotes == null || mNoteLists == null || handler == null){
					return;
				}
				try {
					JSONObject json = new JSONObject(successJson);
					JSONArray array = json.optJSONArray("response");
					// New notes are appended, so each page adds to the notes already held rather
					// than replacing them.
					for(int i = 0;i < array.length();i++){
						mNotes.add(new Note(array.optJSONObject(i)));
					}
					// Rows are rebuilt from scratch on each response. With 7 notes the loop runs
					// i=0..2 and yields [0-2], [3-5], [6]; with 6 notes the third pass finds no
					// notes and breaks, leaving two rows.
					mNoteLists.clear();
					int j = 0;
					List<Note> notes;
					// group the notes into rows of three for the wall mode
					for(int i = 0; i < mNotes.size()/3 + 1;i++){
						notes = new ArrayList<Note>();
						for (j = i * 3; j < (i + 1) * 3 && j <mNotes.size(); j++) {
							notes.add(mNotes.get(j));
						}
						if(notes.size() > 0){
							mNoteLists.add(notes);
						}else{
							break;
						}
					}
					// The adapter and footer are updated through the handler rather than here in
					// the network callback.
					Message message = handler.obtainMessage();
					message.what = NOTES_RESPONSE;
					handler.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String errorJson) {
				// An error still posts NOTES_RESPONSE, so loading is cleared and the footer
				// hidden, and the next scroll to the end can try again.
				if(handler != null){
					handler.sendEmptyMessage(NOTES_RESPONSE);
				}
			}
			
		};
	}
	
    /**
     * Map header with its own title bar, mode buttons and indicator; its buttons use the
     * fragment's onClick, which keeps them in step with the root bar.
     */
    private class HeadView {
    	
    	
    	View mHeadView;
    	RelativeLayout mHeadTitle;
    	ImageView mHeadModeWall;
    	ImageView mHeadModeTimeline;
    	ImageView mHeadModeSelected;
    	TextView mCity;
    	TextView mCountry;
    	ImageView mImageView;
    	
        public HeadView(Context context) {
        	mHeadView = LayoutInflater.from(context).inflate(R.layout.nearby_head, null);
        	
        	mCity = (TextView) mHeadView.findViewById(R.id.nearby_head_location_1);
        	mCountry = (TextView) mHeadView.findViewById(R.id.nearby_head_location_2);
        	
        	mHeadTitle = (RelativeLayout) mHeadView.findViewById(R.id.nearby_head_title);
        	mHeadModeWall = (ImageView) mHeadView.findViewById(R.id.nearby_head_mode_wall);
        	mHeadModeTimeline = (ImageView) mHeadView.findViewById(R.id.nearby_head_mode_timeline);
        	mHeadModeWall.setOnClickListener(NearByFragment.this);
        	mHeadModeTimeline.setOnClickListener(NearByFragment.this);
        	
        	// A no-op click listener makes the header clickable, so taps on it are consumed and do
        	// nothing.
        	mHeadView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
				}
        	});
        	
        	mHeadModeSelected = (ImageView) mHeadView.findViewById(R.id.nearby_head_mode_selected);
        	
			// Starts in the same mode as the adapter, matching the root bar set in onCreateView.
			if(mAdapter.getCurrentMode() == PhotosAdapter.MODE_WALL){
				mHeadModeWall.setSelected(true);
				mHeadModeTimeline.setSelected(false);
			}else{
				mHeadModeWall.setSelected(false);
				mHeadModeTimeline.setSelected(true);
			}
        	mImageView = (ImageView) mHeadView.findViewById(R.id.nearby_map_image);
        	// The map image stays hidden until it loads; the listener shows it on completion and
        	// keeps it hidden on failure.
        	mImageView.setVisibility(View.GONE);
        	
        	if(showMap){
        		// The map is requested at screen width by 128dp, centred on the tag's coordinates.
        		mImageLoader.displayImage(
        				CommonUtil.getMapUrl(VellefenPlusApplication.screenWidth, CommonUtil.dpToPixels(128), mTag.getLat(), mTag.getLon()), 
        				mImageView, VellefenPlusApplication.mNoDefaultImageOptions,
	            		new ImageLoadingListener(){
	                        @Override
	                        public void onLoadingStarted(String imageUri, View view) {
	                        }
	                        
	                        @Override
	                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	                        	mImageView.setVisibility(View.GONE);
	                        }
	                        
	                        @Override
	                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	                        	mImageView.setVisibility(View.VISIBLE);
	                        }
	                        
	                        @Override
	                        public void onLoadingCancelled(String imageUri, View view) {
	                        }
	            		});
        	}
        }
    }
    
	/**
	 * Created with the fragment, so messages run on that thread's looper; clear() sets it to null,
	 * which the network callbacks check before posting.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Messages handled after clear() has nulled the adapter are dropped.
			if (mAdapter == null){
				return;
			}
			super.handleMessage(msg);
			switch (msg.what) {
			case NOTES_RESPONSE:
				// Hands both lists to the adapter, hides the footer, and clears loading so the
				// next scroll to the end can load another page.
				mAdapter.setData(mNotes, mNoteLists);
				mFootView.setVisibility(View.INVISIBLE);
				loading = false;
				break;
			case LOCATION_RESPONSE:
				if(mHead != null){
					// Only the header labels change; the root title bar shows no location.
					mHead.mCity.setText(mTag.getLocationCity());
					mHead.mCountry.setText(mTag.getLocationCountry());
				}
				break;
			default:
				break;
			}
		}
		
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Swaps title bars: while the header is the first row and its bottom is below modeHeight,
		// the header's own title shows and the root one is hidden; otherwise the root title shows
		// on top. Each visibility is set only when it differs. Without a map the header view is
		// never attached, so its bottom stays 0 and the root title stays shown.
		if(mHead != null && mHead.mHeadView != null){
			if(mHead.mHeadView.getBottom() > modeHeight && view.getFirstVisiblePosition() < 1) {
				if(mRootTitle.getVisibility() != View.INVISIBLE){
					mRootTitle.setVisibility(View.INVISIBLE);
				}
				if(mHead.mHeadTitle.getVisibility() != View.VISIBLE){
					mHead.mHeadTitle.setVisibility(View.VISIBLE);
				}
			} else {
				if(mRootTitle.getVisibility() != View.VISIBLE){
					mRootTitle.setVisibility(View.VISIBLE);
					mRootTitle.bringToFront();
				}
				if(mHead.mHeadTitle.getVisibility() != View.INVISIBLE){
					mHead.mHeadTitle.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			// Count includes the header and footer, so this holds only once the footer row is on
			// screen and scrolling has stopped.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)){
				loadMore();
			}
			break;
		case SCROLL_STATE_FLING:
			// Any fling or drag reveals the footer; NOTES_RESPONSE hides it again.
			if(mFootView.getVisibility() != View.VISIBLE){
				mFootView.setVisibility(View.VISIBLE);
			}
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			if(mFootView.getVisibility() != View.VISIBLE){
				mFootView.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	private void loadMore(){
		// Skips the call while a request is in flight, including the first page started from
		// onCreate.
		if(loading){
			return;
		}
		loading = true;
		
		if(mNotes != null && mNotes.size() > 0){
			// The last held note's id becomes the cursor for the next page of 18.
			max_id = mNotes.get(mNotes.size() -1).getNote_id();
			TagManager.getInstance().getTagTimeline(mTag.getTagId(),mTag.getTagName(), 18, max_id, mTagResponse);
		}else{
			// With no notes there is nothing to page from, so paging stops and the footer is
			// hidden; showFoot keeps it hidden if the view is rebuilt.
			loading = false;
			showFoot = false;
			mFootView.setVisibility(View.INVISIBLE);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nearby_root_mode_wall:
			if(showMap){
				// With a map both bars must be unselected before switching, and the same animation
				// slides both indicators from the timeline button's left edge to the wall
				// button's. fillAfter keeps the indicator where it stops.
				if(!mRootModeWall.isSelected() && !mHead.mHeadModeWall.isSelected()){
					TranslateAnimation animation = new TranslateAnimation(
			        		mRootModeTimeline.getLeft(), mRootModeWall.getLeft(), 0f, 0f);
			        animation.setDuration(300);
					animation.setFillAfter(true);
			        mRootModeSelected.startAnimation(animation);
			        mHead.mHeadModeSelected.startAnimation(animation);
			        
					mRootModeWall.setSelected(true);
					mHead.mHeadModeWall.setSelected(true);
					mRootModeTimeline.setSelected(false);
					mHead.mHeadModeTimeline.setSelected(false);
					
					mAdapter.changeMode(PhotosAdapter.MODE_WALL);
				}
			}else{
				// Without a map only the root bar and its indicator are updated.
				if(!mRootModeWall.isSelected()){
					TranslateAnimation animation = new TranslateAnimation(
			        		mRootModeTimeline.getLeft(), mRootModeWall.getLeft(), 0f, 0f);
			        animation.setDuration(300);
					animation.setFillAfter(true);
			        mRootModeSelected.startAnimation(animation);
					mRootModeWall.setSelected(true);
					mRootModeTimeline.setSelected(false);
					
					mAdapter.changeMode(PhotosAdapter.MODE_WALL);
				}
			}
			break;
		case R.id.nearby_root_mode_timeline:
			if(showMap){
				// Mirror of the wall case: the indicators slide from the wall button to the
				// timeline button and the adapter switches to timeline mode.
				if(!mRootModeTimeline.isSelected() && !mHead.mHeadModeTimeline.isSelected()){
					TranslateAnimation animation = new TranslateAnimation(
			        		mRootModeWall.getLeft(), mRootModeTimeline.getLeft(), 0f, 0f);
			        animation.setDuration(300);
					animation.setFillAfter(true);
			        mRootModeSelected.startAnimation(animation);
			        mHead.mHeadModeSelected.startAnimation(animation);
			        
					mRootModeWall.setSelected(false);
					mHead.mHeadModeWall.setSelected(false);
					mRootModeTimeline.setSelected(true);
					mHead.mHeadModeTimeline.setSelected(true);
					
					mAdapter.changeMode(PhotosAdapter.MODE_TIMELINE);
				}
			}else{
				if(!mRootModeTimeline.isSelected()){
					TranslateAnimation animation = new TranslateAnimation(
			        		mRootModeWall.getLeft(), mRootModeTimeline.getLeft(), 0f, 0f);
			        animation.setDuration(300);
					animation.setFillAfter(true);
			        mRootModeSelected.startAnimation(animation);
					mRootModeWall.setSelected(false);
					mRootModeTimeline.setSelected(true);
								
					mAdapter.changeMode(PhotosAdapter.MODE_TIMELINE);
				}
			}
			break;
		case R.id.nearby_head_mode_wall:
			// Header buttons can only be tapped when the map header is attached; the slide uses
			// the header buttons' positions but moves both indicators so the bars stay matched.
			if(!mRootModeWall.isSelected() && !mHead.mHeadModeWall.isSelected()){
				TranslateAnimation animation = new TranslateAnimation(
		        		mHead.mHeadModeTimeline.getLeft(), mHead.mHeadModeWall.getLeft(), 0f, 0f);
		        animation.setDuration(300);
				animation.setFillAfter(true);
		        mRootModeSelected.startAnimation(animation);
		        mHead.mHeadModeSelected.startAnimation(animation);
		        
				mRootModeWall.setSelected(true);
				mHead.mHeadModeWall.setSelected(true);
				mRootModeTimeline.setSelected(false);
				mHead.mHeadModeTimeline.setSelected(false);
				
				mAdapter.changeMode(PhotosAdapter.MODE_WALL);
			}
			break;
		case R.id.nearby_head_mode_timeline:
			// Same as the header wall case, in the opposite direction.
			if(!mRootModeTimeline.isSelected() && !mHead.mHeadModeTimeline.isSelected()){
				TranslateAnimation animation = new TranslateAnimation(
		        		mHead.mHeadModeWall.getLeft(), mHead.mHeadModeTimeline.getLeft(), 0f, 0f);
		        animation.setDuration(300);
				animation.setFillAfter(true);
		        mRootModeSelected.startAnimation(animation);
		        mHead.mHeadModeSelected.startAnimation(animation);
		        
				mRootModeWall.setSelected(false);
				mHead.mHeadModeWall.setSelected(false);
				mRootModeTimeline.setSelected(true);
				mHead.mHeadModeTimeline.setSelected(true);
							
				mAdapter.changeMode(PhotosAdapter.MODE_TIMELINE);
			}
			break;
		default:
			break;
		}
	}
	
	private OnGlobalLayoutListener globalLayoutListener = new OnGlobalLayoutListener(){

		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
			// Runs only while the indicator is still hidden and both buttons have a nonzero left
			// edge. It slides the indicator from x=0 to the current mode's button and reveals it
			// when the slide ends.
			if(mRootModeSelected.getVisibility() != View.VISIBLE && mRootModeWall.getLeft() != 0 && mRootModeTimeline.getLeft() != 0){
				TranslateAnimation animation;
				
				if(mAdapter.getCurrentMode() == PhotosAdapter.MODE_WALL){
					animation = new TranslateAnimation(0, mRootModeWall.getLeft(), 0f, 0f);
				}else{
					animation = new TranslateAnimation(0, mRootModeTimeline.getLeft(), 0f, 0f);
				}
				
				animation.setAnimationListener(new AnimationListener(){
					@Override
					public void onAnimationStart(Animation animation) {	
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mRootModeSelected.setVisibility(View.VISIBLE);
						if(showMap){
							// The header's indicator is only shown and animated when the map
							// header is in use.
							mHead.mHeadModeSelected.setVisibility(View.VISIBLE);
						}
					}
				});
		        animation.setFillAfter(true);
		        mRootModeSelected.startAnimation(animation);
		        if(showMap){
		        	mHead.mHeadModeSelected.startAnimation(animation);
		        }
			}
			
			// Captured only once so later layouts don't overwrite the first measured title height.
			if(modeHeight == 0){
				modeHeight = mRootTitle.getMeasuredHeight();
			}
			
			// Removed after the first call whether or not the animation ran;
			// removeGlobalOnLayoutListener is the deprecated name, hence the suppression.
			mRootModeSelected.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
		}
	};
	
	@Override
	public void clear() {
		super.clear();
		
		handler = null;
		
		mListView = null;
		mRootLayout = null;
		mHead = null;
		mFootView = null;
		mRootModeWall = null;
		mRootModeTimeline = null;
		mRootModeSelected = null;
		mNotes = null;
		mNoteLists = null;
		mAdapter = null;
		mMoreAction = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    @Override
    protected void initArgs(Bundle bundle){
        // A null bundle leaves mTag null and showMap false.
        if(bundle != null){
        	mTag = (Tag) bundle.getSerializable("tag");
        	showMap = bundle.getBoolean("show_map");
        }
    }
	
    @Override
    public void initTitleBar() {
        // Casts the host to SecondActivity, so the fragment must be shown inside one; the title
        // becomes the tag's name and the right-hand title area is emptied.
        SecondActivity activity = (SecondActivity)mActivity;
        TextView titleView = (TextView) activity.findViewById(R.id.second_titlebar_title);
        titleView.setText(mTag.getTagName());
        activity.mSecondIndexRightLayout.removeAllViews();
    }
    
    private void takePhotograph(){
		// The photo gets a timestamped .jpeg name under PICTURE_PATH, and the directory is created
		// first if missing.
		File dir = new File(CONSTANT.PICTURE_PATH);
		if(!dir.exists()){
			dir.mkdirs();
		}
		String photoName = CommonUtil.nowTime() + ".jpeg";
		File fileTemp = new File(CONSTANT.PICTURE_PATH,photoName);
		// The path is kept before the camera starts so the CAMERA_REQUEST branch knows where the
		// image was written.
		takePhotoPath = fileTemp.toString();
        Uri pictureUriTemp = Uri.fromFile(fileTemp);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUriTemp);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(intent, CAMERA_REQUEST);
	}
	
	private void takeLibrary(){
		// Asks for any image through ACTION_GET_CONTENT; the returned content Uri is resolved to a
		// path in the LIBRARY_REQUEST branch.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, LIBRARY_REQUEST);
	}
	
}
