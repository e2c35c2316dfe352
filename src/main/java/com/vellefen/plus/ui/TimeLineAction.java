/*
 * Handles what a user can do on one note in a timeline: open the author's profile, like, comment,
 * play video, zoom the image, and use a paged More menu of note actions and third-party share
 * targets. Callers build one instance with an activity, inflater, handler and a view for pop-ups
 * to anchor to, then call the action methods; actionMore records the note and list position and
 * opens the More dialog. buildMoreItem fills mMoreItemList, initMoreView splits it into one or two
 * pages for MorePagerAdapter, and MoreItemOnClickListener picks the action from each button's
 * string resource id tag. Server work goes through manager singletons whose ResponseWrapper
 * callbacks show toasts, dismiss dialogs or post a message to the handler. Fields such as mNote,
 * mPosition, mShareContent, mRemainCount and the bind infos are shared state that each new action
 * overwrites.
 */
package com.vellefen.plus.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.adapter.FavourAdapter;
import com.vellefen.plus.adapter.FavourAdapter.FavourActionIntrerface;
import com.vellefen.plus.manager.AccountsManager;
import com.vellefen.plus.manager.BindInfoManager;
import com.vellefen.plus.manager.FavourManager;
import com.vellefen.plus.manager.NoteManager;
import com.vellefen.plus.manager.SearchManager;
import com.vellefen.plus.manager.ThirdShareManager;
import com.vellefen.plus.model.BindInfo;
import com.vellefen.plus.model.Favour;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.ui.activity.BigImageActivity;
import com.vellefen.plus.ui.activity.CommentListActivity;
import com.vellefen.plus.ui.activity.IndexActivity;
import com.vellefen.plus.ui.activity.ProfileActivity;
import com.vellefen.plus.ui.activity.SecondActivity;
import com.vellefen.plus.ui.activity.ShowVideoActivity;
import com.vellefen.plus.ui.activity.WebViewActivity;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.plus.view.CircleProgress;
import com.vellefen.plus.view.TimelineMoreTagsDialog;
import com.vellefen.plus.view.YesOrNoDialog;
import com.vellefen.volley.RequestManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 友邻TimeLineItem上的操作，例如评论，LIKE等。
 */
public class TimeLineAction {
	List<BindInfo> mBindInfoList;
	/**
	 * Set by actionMore and showMoreDialog to the note whose More menu is open; the download entry
	 * reads it instead of the listener's own note when mCallBack is set.
	 */
	public Note mNote;
	/**
	 * Values for the type argument of showShareWeixinTypeDialog; WeixinTypeClick switches on them
	 * to pick image, web page or video sharing.
	 */
	public final static int WEIXIN_SHARE_IMAGE = 0;
	public final static int WEIXIN_SHARE_WEBPAGE = 1;
	public final static int WEIXIN_SHARE_VIDEO = 2;
	//点击更多图标的时候，的dialog
	Dialog mMoreDialog;
	/**
	 * Each holds the unexpired binding that BindInfoManager returns for one platform type, or null
	 * when there is none; buildMoreItem and the share click branches refresh them, and sendToShare
	 * passes them to ThirdShareManager.
	 */
	BindInfo mQzoneBindInfo;
	BindInfo mSinaBindInfo;
	BindInfo mTencentWeiboBindInfo;
	BindInfo mRenrenBindInfo;
	BindInfo mDoubanBindInfo;
	BindInfo mFaceBookBindInfo;
	BindInfo mTwitterBindInfo;
	PopupWindow mSharePop;
	int mImageWidth;
	int mImageHeight;
	int mWithAvatarSize;
	/**
	 * Stays -1 until actionComment or actionMore stores the list position; the delete response
	 * sends this value as arg1.
	 */
	int mPosition = -1;
	/**
	 * Characters still allowed in the share text, recomputed on every edit; the send button
	 * refuses to share while it is below zero.
	 */
	private int mRemainCount;
	EditText mShareContent;
	/**
	 * Rebuilt from scratch by every buildShareStr call, so callers must read it right after that
	 * call and before the next one.
	 */
	private StringBuffer shareCommonStr;
	/**
	 * When set, the download entry hands the image to this callback instead of the fragment-based
	 * downloadImage path.
	 */
	private MoreActionCallBack mCallBack;
	LayoutInflater mInflater;
	Activity mActivity;
	/**
	 * Receives a message with what 2 and arg1 set to mPosition after a note is deleted on the
	 * server.
	 */
	Handler mHandler;
	public BaseFragment mFragment;
	PopupWindow mMorePop;
	/**
	 * Set when the collect entry is clicked; favour create and delete requests and gotoNewFavour
	 * all read it, so the collect click must come first.
	 */
	public String mCurrentFavourNoteId;
	/**
	 * Anchor view for every PopupWindow shown here; the constructor that takes an image loader
	 * passes the activity's decor view.
	 */
	View mPopParentView;
	TextView mTitle;
	ImageView mShareImg;
	public final int ITEM_COMMENT_DISPLAY_COUNT = 5;
	public final int ITEM_WITH_USER_DISPLAY_COUNT = 6;
	public final int ITEM_LIKE_DISPLAY_COUNT = 9;
	/**
	 * Cleared and refilled by getFavourWrapperResponse, then handed to mFavourAdapter.
	 */
	List<Favour> mFavourList = new ArrayList<Favour>();
	FavourAdapter mFavourAdapter;
	ViewPager mViewPager;
	LinearLayout mMorePageView;
	Dialog mFavourDialog;
	/**
	 * Replaced on each buildPageView call, so after a two-page build they hold the rows of the
	 * second page.
	 */
	LinearLayout mFirstRowView, mSecondRowView;
	TimelineMoreTagsDialog mTagDialog;
	/**
	 * Buttons per page of the More menu. Lists of more than 8 items are split into two pages of at
	 * most 8 each.
	 */
	public final int MORE_PAGE_COUNT = 8;
	/**
	 * Buttons per row; each row cell is screenWidth / 4 pixels wide, so a page holds two rows of
	 * four.
	 */
	public final int MORE_PAGE_ROW_COUNT = 4;
	PopupWindow mTagPop;
	/**
	 * Page indicator icons for the More pager; onPageSelected swaps their images to mark the
	 * current page.
	 */
	ImageView mFirstPageIcon, mSecondPageIcon;
	ImageView mSinaIcon, mRenRenIcon, mQzoneIcon, mFacebookIcon, mTwitterIcon;
	ImageView mDoubanIcon, mTencentWeiboIcon;
	Dialog mSpamDialog;
	Dialog mWeixinTypeDialog;
	PopupWindow mSpamTypePop;
	/**
	 * These labels are read from VellefenPlusApplication.context when the object is built, so that
	 * context must already be set.
	 */
	String shareToTitleStr = VellefenPlusApplication.context.getResources().getString(R.string.share_to);
	String shareContentPrefixStr = VellefenPlusApplication.context.getResources().getString(R.string.share_content_prefix);
	String shareContentSuffixStr = VellefenPlusApplication.context.getResources().getString(R.string.share_content_suffix);
	String shareContentVideoSuffixStr = VellefenPlusApplication.context.getResources().getString(R.string.share_video_content_suffix);
	String shareOwnNoteStr1 = VellefenPlusApplication.context.getResources().getString(R.string.create_note_share_text1);
	String shareOwnNoteVideoStr1 = VellefenPlusApplication.context.getResources().getString(R.string.create_note_video_share_text1);
	String shareOwnNoteStr2 = VellefenPlusApplication.context.getResources().getString(R.string.create_note_share_text2);
	String successStr = VellefenPlusApplication.context.getResources().getString(R.string.success);
	String failedStr = VellefenPlusApplication.context.getResources().getString(R.string.failed);
	String meStr = VellefenPlusApplication.context.getResources().getString(R.string.me);
	/**
	 * Query the bind info of the current user
	 */
	public void initBindInfo () {
		// Every constructor reaches this call, so StaticCache.currentUserId should be set before
		// an instance is built.
		BindInfoManager.getInstance().queryByField("currentUserId", StaticCache.currentUserId);
	}
	/**
	 * With no fragment, mFragment stays null: the download entry then does nothing unless a
	 * callback is set, and authorization pages open from the activity.
	 */
	public TimeLineAction(Activity activity, LayoutInflater inflater, Handler handler, View popParentView){
		mInflater = inflater;
		mActivity = activity;
		mHandler = handler;
		mPopParentView = popParentView;
		initBindInfo();
	}
	/**
	 * With a fragment given, authorization web pages are started from the fragment and the
	 * download entry can fall back to downloadImage.
	 */
	public TimeLineAction(Activity activity, BaseFragment fragment, LayoutInflater inflater, Handler handler, View popParentView){
		mInflater = inflater;
		mFragment = fragment;
		mActivity = activity;
		mHandler = handler;
		mPopParentView = popParentView;
		initBindInfo();
	}

	/**
	 * The older form, with the fragment's image loader, which is not needed: the pop-ups open over
	 * the activity's window.
	 */
	public TimeLineAction(Activity activity, BaseFragment fragment, LayoutInflater inflater,
			com.nostra13.universalimageloader.core.ImageLoader imageLoader, Handler handler){
		// Delegates to the fragment constructor with the decor view as pop-up anchor; the
		// imageLoader argument is not stored.
		this(activity, fragment, inflater, handler, activity.getWindow().getDecorView());
	}
	/**
	 * 点击作者头像
	 *
	 * @param userId
	 *            作者user id
	 */

	public void actionAuthor(String userId) {
		Intent showProfile = new Intent(mActivity, ProfileActivity.class);
		// The profile screen reads the user under the "user_id" extra, the same key
		// addWithImageView uses.
		showProfile.putExtra("user_id", userId);
		mActivity.startActivity(showProfile);
	}

	/**
	 * 点击Like图标
	 *
	 * @param noteId
	 *            note的ID
	 * @param action
	 *            like/unlike
	 */
	public void actionLike(final String noteId, final String action) {
		// The local note row changes only after the server reports success: its favour flag
		// becomes 1 for the "like" action and 0 for any other action string; on error nothing
		// changes.
		HttpResponseWrapper response = new HttpResponseWrapper() {

			@Override
			public void onSuccess(String successJson) {
				Note likeNote = NoteManager.getInstance().queryByNoteLd(noteId);
				if ("like".equals(action)) {
					if(likeNote!=null)
					likeNote.setFavour(1);
				} else {
					if(likeNote!=null)
					likeNote.setFavour(0);
				}
				NoteManager.getInstance().update(likeNote);
			}

			@Override
			public void onError(String errorJson) {

			}
		};
		com.vellefen.plus.HttpVellefenPlusService.getInstance().noteLike(noteId, StaticCache.currentUserId, action, response);
	}

	public void actionComment(Note note, int position) {
		// Storing the position here lets a later delete message carry it back to the handler.
		mPosition = position;
		CommentListActivity.show(mActivity, note, true);

	}

	public void actionMore(Note note, int position) {
		mPosition = position;
		mNote = note;
		// The author's user id is compared with the current user to choose the own-note menu
		// (delete, tag, email) or the other-user menu (report); no menu opens when the note has no
		// author.
		if (note.getAuthor() != null) {
			if (note.getAuthor().getUser_id().equals(StaticCache.currentUserId)) {
				// 如何是称自己的note。
				showMoreDialog(note, true);
			} else {
				// 如果不是自己的note。
				showMoreDialog(note, false);
			}
		}

	}

	/**
	 * 播放视频
	 */
	public void actionVideo(int width, int height, String picUrl, String videoUrl) {
		// Only videoUrl is passed on; width, height and picUrl are not read.
		ShowVideoActivity.show(mActivity, videoUrl);
	}

	/**
	 * 点击图片后Zoom
	 * @param url
	 */
	public void gotoBigImage(String url) {
		BigImageActivity.show(mActivity, url);
	}
	
	ResponseWrapper searchUserThroughNameResponse = new HttpResponseWrapper() {

		@Override
		public void onSuccess(String successJson) {
			try {
				// Expects a body shaped as {"response":{"user":{...}}}; optJSONObject gives null
				// for a missing object, which is logged, and malformed JSON is caught and printed.
				JSONObject selfObj = new JSONObject(successJson).optJSONObject("response").optJSONObject("user");
				if(selfObj != null) {
					String userId = selfObj.optString("user_id");
				} else {
					LogUtil.errorLog(TimeLineAction.this, "searchUserThroughNameResponse", "selfObj is null");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String errorJson) {
			LogUtil.errorLog(TimeLineAction.this, "searchUserThroughNameResponse", "errorJson==" + errorJson);
		}
	};

	private void nameClickAction(String name) {
		SearchManager.getInstance().searchUserThroughName(name, "name", searchUserThroughNameResponse);
	}
	public void showFavourDialog(Note note) {
		// The layout is inflated on every call but used only when a new dialog is built, so a tap
		// while the favour dialog is already showing does nothing.
		RelativeLayout favourLayout = (RelativeLayout) mInflater.inflate(R.layout.timeline_more_favour_pop, null);
		if (mFavourDialog == null || !mFavourDialog.isShowing()) {
			mFavourDialog = new Dialog(mActivity, R.style.fullscreendialog);
			mFavourDialog.setCanceledOnTouchOutside(true);
			mFavourDialog.setContentView(favourLayout);
			Window window = mFavourDialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Full screen width by 330 dp, pinned to the bottom with a transparent background so
			// the layout's own shape shows.
			window.setLayout(VellefenPlusApplication.screenWidth, CommonUtil.dpToPixels(330));
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.timeline_more_show);
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
			
			ListView listView = (ListView) favourLayout.findViewById(R.id.timeline_more_favour_list);
			Button cancelBut = (Button) favourLayout.findViewById(R.id.timeline_more_favour_cancel);
			cancelBut.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mFavourDialog.dismiss();
				}
			});
			// A fresh adapter is made per dialog; getFavourWrapperResponse fills it when the
			// favour list for this note and the current user arrives.
			mFavourAdapter = new FavourAdapter(mInflater);
			listView.setAdapter(mFavourAdapter);
			mFavourAdapter.setFavourAction(favourAction);
			FavourManager.getInstance().getFavours(StaticCache.currentUserId, note.getNote_id(), 50, getFavourWrapperResponse);
			mFavourDialog.show();
		}
	}
	public void gotoNewFavour() {
		// popDismiss closes both the favour and More dialogs before the favour creation screen
		// opens for mCurrentFavourNoteId.
		LogUtil.debugLog(this, "gotoNewFavour", "gotoNewFavour");
		popDismiss();
		SecondActivity.addFavourCreateListFragment(mActivity, mCurrentFavourNoteId);
	}

	/**
	 * FavourAdapter的操作接口，用于各项favour的增删查改
	 */
	FavourActionIntrerface favourAction = new FavourActionIntrerface() {
		@Override
		public void newFavour(Favour favour) {
			gotoNewFavour();

		}
		
		@Override
		public void deleteFavour(Favour favour) {
			// Removes the note from the favour with this cat id; deleteFavourResponse then closes
			// both dialogs whatever the result.
			FavourManager.getInstance().deleteFavourNote(StaticCache.currentUserId, mCurrentFavourNoteId, favour.getCat_id(), deleteFavourResponse);
		}
		
		@Override
		public void createFavour(Favour favour) {
			// Adds mCurrentFavourNoteId to the chosen favour with three empty string arguments;
			// createFavourResponse closes both dialogs on either outcome.
			FavourManager.getInstance().createFavour(StaticCache.currentUserId, mCurrentFavourNoteId, favour.getCat_id(), "", "", "", createFavourResponse);
		}
	};
	
	public void popDismiss(){
		// Posted to the UI thread because it is called from network callbacks; both mFavourDialog
		// and mMoreDialog are dereferenced, so both must already exist, as they do on the path
		// that opens the favour dialog from the More menu.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mFavourDialog.dismiss();
				mMoreDialog.dismiss();
			};
		});
	}
	ResponseWrapper createFavourResponse =new HttpResponseWrapper() {
		
		@Override
		public void onSuccess(String successJson) {
			CommonUtil.showToast(mActivity, VellefenPlusApplication.context.getResources().getString(R.string.favour_success));
			// A toast reports the outcome first, then both dialogs close on success and failure
			// alike.
			popDismiss();
		}
		
		@Override
		public void onError(String errorJson) {
			CommonUtil.showToast(mActivity, VellefenPlusApplication.context.getResources().getString(R.string.favour_failed));
			popDismiss();
		}
	}; 
	
	ResponseWrapper deleteFavourResponse= new HttpResponseWrapper() {
		
		@Override
		public void onSuccess(String successJson) {
			CommonUtil.showToast(mActivity, VellefenPlusApplication.context.getResources().getString(R.string.favour_delete_success));
			popDismiss();
		}
		
		@Override
		public void onError(String errorJson) {
			popDismiss();
			CommonUtil.showToast(mActivity, VellefenPlusApplication.context.getResources().getString(R.string.favour_delete_failed));
		}
	};
	
	ResponseWrapper getFavourWrapperResponse = new HttpResponseWrapper() {

        @Override
        public void onSuccess(String successJson) {
            try {
                // Expects {"response":[...]} with one object per favour, each turned into a
                // Favour.
                JSONArray jsonArray = new JSONObject(successJson).optJSONArray("response");
                LogUtil.debugLog(this, "", "--get favour jsonArray.length==" + jsonArray.length());
                int size = jsonArray.length();
                String favoursName[] = new String[size];
                boolean favoursChecked[] = new boolean[size];
                // The list is cleared before refilling, so a repeated response replaces the
                // entries instead of adding duplicates.
                mFavourList.clear();
                for (int i = 0; i < size; i++) {
                    Favour favour = new Favour(jsonArray.getJSONObject(i));
                    mFavourList.add(favour);
                    favoursName[i] = favour.getCat_name();
                    favoursChecked[i] = true;
                }
                mFavourAdapter.setData(mFavourList, true);
               // notifyDataSetChanged is posted through runOnUiThread so the list refresh runs on
               // the UI thread whichever thread delivers the response.
               mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mFavourAdapter.notifyDataSetChanged();
				}
            	});
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String errorJson) {
        }
    };
	public ImageView addWithImageView(LinearLayout layout, final User user) {
		// Builds a 42 dp avatar with margins 5, 3, 0 and 5 dp; the mask is added after the image
		// so it draws on top, and both share one LayoutParams.
		RelativeLayout relativeLayout = new RelativeLayout(VellefenPlusApplication.context);
		RelativeLayout.LayoutParams widthParams = new RelativeLayout.LayoutParams(CommonUtil.dpToPixels(42),
				CommonUtil.dpToPixels(42));
		widthParams.setMargins(CommonUtil.dpToPixels(5), CommonUtil.dpToPixels(3), 0, CommonUtil.dpToPixels(5));
		ImageView mask = new ImageView(VellefenPlusApplication.context);
		mask.setBackgroundResource(R.drawable.timeline_avatar_mention_mask);
		ImageView iv = new ImageView(VellefenPlusApplication.context);
		iv.setBackgroundResource(R.drawable.avatar_default_96);
		relativeLayout.addView(iv, widthParams);
		relativeLayout.addView(mask, widthParams);
		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent showProfile = new Intent(mActivity,ProfileActivity.class);
				showProfile.putExtra("user_id", user.getUser_id());
				mActivity.startActivity(showProfile);
			}

		});
		layout.addView(relativeLayout);
		// The returned view is the inner avatar image, so the caller can load the user's picture
		// into it; taps on the whole cell open that user's profile.
		return iv;
	}
	public void showMorePop(final Note item, boolean isSelf) {
		final LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.timeline_more_pop, null);
		// PopupWindow form of the More menu, 240 dp tall and full width, built with the same
		// initMoreView as showMoreDialog.
		mMorePop = new PopupWindow(layout, VellefenPlusApplication.screenWidth, CommonUtil.dpToPixels(240));
		initMoreView(item, isSelf, layout);
		Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.more_bg);
		mMorePop.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), bitmap));
		mMorePop.setAnimationStyle(R.style.timeline_more_show);
		mMorePop.setFocusable(true);
		mMorePop.update();
		LogUtil.debugLog(this, "showMorePop", "VellefenPlusApplication.screenHeight==" + VellefenPlusApplication.screenHeight);
		// The y offset is the full screen height, placing the pop-up against the bottom edge of
		// the anchor's window.
		mMorePop.showAtLocation(mPopParentView, Gravity.NO_GRAVITY, 0, VellefenPlusApplication.screenHeight);

	}
	public void initMoreView(Note item, boolean isSelf, LinearLayout layout) {
		// The pager and its two indicator views come from the layout passed in, so this must run
		// on a freshly inflated timeline_more_pop layout.
		mViewPager = (ViewPager) layout.findViewById(R.id.timeline_more_pager);
		mFirstPageIcon = (ImageView) layout.findViewById(R.id.first_page_icon);
		mSecondPageIcon = (ImageView) layout.findViewById(R.id.second_page_icon);
		// buildMoreItem must run first; the page split below reads the list it fills.
		buildMoreItem(item, isSelf);
		mPageViewList = new ArrayList<LinearLayout>();
		// Lists of at most MORE_PAGE_COUNT items make a single page; the pager then has one page and
		// the indicator does not change.
		if (mMoreItemList.size() <= MORE_PAGE_COUNT) {
			mPageViewList.add(buildPageView(mMoreItemList));
		} else {
			// Example: an own image note with every platform bound gives 15 items, so page one
			// holds items 0 to 7 and page two holds items 8 to 14, four in its first row and three
			// in its second.
			mPageViewList.add(buildPageView(mMoreItemList.subList(0, MORE_PAGE_COUNT)));
			mPageViewList.add(buildPageView(mMoreItemList.subList(MORE_PAGE_COUNT, mMoreItemList.size())));
		}
		// The adapter also listens for page changes so the indicator icons follow the pager.
		mMorePagerAdapter = new MorePagerAdapter();
		mViewPager.setAdapter(mMorePagerAdapter);
		mViewPager.setOnPageChangeListener(mMorePagerAdapter);
	}
	public void showMoreDialog(Note item, boolean isSelf) {
		// mNote is updated even when a More dialog is already showing and no new one is built.
		mNote = item;
		final LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.timeline_more_pop, null);
		// A new dialog is built only when none exists or the old one is closed, which stops a
		// double tap from stacking two menus.
		if (mMoreDialog == null || !mMoreDialog.isShowing()) {
			mMoreDialog = new Dialog(mActivity, R.style.fullscreendialog);
			mMoreDialog.setCanceledOnTouchOutside(true);
			mMoreDialog.setContentView(layout);
			Window window = mMoreDialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Same bottom sheet style as the favour dialog, but 240 dp tall to fit two rows of
			// buttons.
			window.setLayout(VellefenPlusApplication.screenWidth, CommonUtil.dpToPixels(240));
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.timeline_more_show);
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
			
			initMoreView(item, isSelf, layout);
			mMoreDialog.show();
		}
	}

	private void showTagPop() {
		RelativeLayout layout = (RelativeLayout) mInflater.inflate(R.layout.timeline_tag_pop, null);
		// A 280 dp tall, full-width pop-up on a black background, shown at the bottom like the
		// More pop-up.
		mTagPop = new PopupWindow(layout, VellefenPlusApplication.screenWidth, CommonUtil.dpToPixels(280));
		mTagPop.setAnimationStyle(R.style.timeline_more_show);
		mTagPop.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		mTagPop.setFocusable(true);
		mTagPop.update();
		LogUtil.debugLog(this, "showTagPop", "VellefenPlusApplication.screenHeight==" + VellefenPlusApplication.screenHeight);
		mTagPop.showAtLocation(mPopParentView, Gravity.NO_GRAVITY, 0, VellefenPlusApplication.screenHeight);

	}

	public LinearLayout buildPageView(List<MoreItem> moreItem) {
		// Builds one pager page: a vertical layout holding two horizontal rows; this call replaces
		// mMorePageView and both row fields.
		int size = moreItem.size();
		LogUtil.debugLog(this, "buildPageView", "--size==" + size);
		mMorePageView = new LinearLayout(VellefenPlusApplication.context);
		mMorePageView.setOrientation(LinearLayout.VERTICAL);
		mMorePageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams firstLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		firstLp.setMargins(0, CommonUtil.dpToPixels(16), 0, 0);
		mFirstRowView = new LinearLayout(VellefenPlusApplication.context);
		mSecondRowView = new LinearLayout(VellefenPlusApplication.context);

		// Integer division sets each cell width; for example a 1080 px screen gives 270 px cells,
		// and a 1078 px screen gives 269 px with the remainder dropped.
		LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(VellefenPlusApplication.screenWidth / MORE_PAGE_ROW_COUNT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Items 0 to 3 go to the first row and 4 to 7 to the second; any item past index 7 is not
		// placed, which is why initMoreView never passes more than eight.
		for (int i = 0; i < size; i++) {
			if (i < MORE_PAGE_ROW_COUNT) {
				mFirstRowView.addView(moreItem.get(i).layout, itemLp);
			} else if (i < MORE_PAGE_COUNT) {
				mSecondRowView.addView(moreItem.get(i).layout, itemLp);
			}
		}
		// Both rows reuse one LayoutParams with a 16 dp top margin; the second row is added even
		// when empty.
		mMorePageView.addView(mFirstRowView, firstLp);
		mMorePageView.addView(mSecondRowView, firstLp);
		return mMorePageView;
	}

	public void buildMoreItem(Note note, boolean isSelf) {
		// The list is cleared first so building the menu for a new note does not keep the previous
		// note's buttons.
		mMoreItemList.clear();
		// Order matters because position decides page and row: own notes start with detail,
		// download, collect, delete and tag; other notes start with report, detail, download and
		// collect.
		if (isSelf) {
			mMoreItemList.add(new MoreItem(note, R.drawable.more_icon_detail, R.string.timeline_more_detail));
			// The download entry is added only for notes without a video.
			if (TextUtils.isEmpty(note.getVideo()))
				mMoreItemList.add(new MoreItem(note, R.drawable.more_icon_download, R.string.timeline_more_download));
			mMoreItemList.add(new MoreItem(note, R.drawable.more_icon_collect, R.string.timeline_more_collect));
			mMoreItemList.add(new MoreItem(note, R.drawable.more_icon_delete, R.string.timeline_more_delete));
			mMoreItemList.add(new MoreItem(note, R.drawable.more_icon_tag, R.string.timeline_more_tag));
		} else {
			mMoreItemList.add(new MoreItem(note, R.drawable.more_icon_report, R.string.timeline_more_spam));
			mMoreItemList.add(new MoreItem(note, R.drawable.more_icon_detail, R.string.timeline_more_detail));
			if (TextUtils.isEmpty(note.getVideo()))
				mMoreItemList.add(new MoreItem(note, R.drawable.more_icon_download, R.string.timeline_more_download));
			mMoreItemList.add(new MoreItem(note, R.drawable.more_icon_collect, R.string.timeline_more_collect));
		}

		// 平台类型: 2=>新浪, 3=>QQ空间, 4=>腾讯微博, 5=>豆瓣, 6=>人人, 7=>Facebook, 8=>Twitter
		mSinaBindInfo=BindInfoManager.getInstance().getUnExpiredBindInfo(2);
		mTencentWeiboBindInfo=BindInfoManager.getInstance().getUnExpiredBindInfo(4);
		mQzoneBindInfo=BindInfoManager.getInstance().getUnExpiredBindInfo(3);
		if (mSinaBindInfo!=null) {
			mMoreItemList.add(new MoreItem(note, R.drawable.timeline_more_sina_bg_selector, R.string.share_setting_sina));
		} 
		// When CommonUtil.checkAppExit returns true for this package the entry gets the selector
		// icon here, otherwise it is added later with the plain icon, so exactly one
		// share_setting_weixin entry is always added.
		if(CommonUtil.checkAppExit("com.tencent.mm")){
			mMoreItemList.add(new MoreItem(note, R.drawable.timeline_more_weixin_bg_selector, R.string.share_setting_weixin));
		}
		if (mQzoneBindInfo!=null) {
			mMoreItemList.add(new MoreItem(note, R.drawable.timeline_more_qzone_bg_selector, R.string.share_setting_qzone));
		} 
		if (mTencentWeiboBindInfo!=null) {
			mMoreItemList.add(new MoreItem(note, R.drawable.timeline_more_tencent_weibo_bg_selector, R.string.share_setting_tencent_weibo));
		} 

		mRenrenBindInfo=BindInfoManager.getInstance().getUnExpiredBindInfo(6);
		LogUtil.debugLog(this, "buildMoreItem", "--mRenrenBindInfo=="+mRenrenBindInfo);
		if (mRenrenBindInfo!=null) {
			mMoreItemList.add(new MoreItem(note, R.drawable.timeline_more_renren_bg_selector, R.string.share_setting_renren));
		} 
		
		mDoubanBindInfo=BindInfoManager.getInstance().getUnExpiredBindInfo(5);
		if (mDoubanBindInfo!=null) {
			mMoreItemList.add(new MoreItem(note, R.drawable.timeline_more_douban_bg_selector, R.string.share_setting_douban));
		}
		mFaceBookBindInfo=BindInfoManager.getInstance().getUnExpiredBindInfo(7);
		if (mFaceBookBindInfo!=null) {
			mMoreItemList.add(new MoreItem(note, R.drawable.timeline_more_facebook_bg_selector, R.string.share_setting_facebook));
		} 
		
		mTwitterBindInfo=BindInfoManager.getInstance().getUnExpiredBindInfo(8);
		if(mTwitterBindInfo!=null){
			mMoreItemList.add(new MoreItem(note, R.drawable.more_icon_twitter, R.string.share_setting_twitter));
		} 
		// The share_setting_sina, share_setting_qzone and share_setting_tencent_weibo entries
		// appear in every menu: with a selector icon earlier when bound, or with a plain icon here
		// when not, so unbound ones come after all bound ones; the other four platforms appear
		// only when bound.
		if (mSinaBindInfo == null) {
			mMoreItemList.add(new MoreItem(note, R.drawable.more_icon_sina2, R.string.share_setting_sina));
		} 
		if(!CommonUtil.checkAppExit("com.tencent.mm")){
			mMoreItemList.add(new MoreItem(note, R.drawable.more_icon_weixin2, R.string.share_setting_weixin));
		}
		if (mQzoneBindInfo == null) {
			mMoreItemList.add(new MoreItem(note, R.drawable.more_icon_qzone2, R.string.share_setting_qzone));
		} 
		if (mTencentWeiboBindInfo == null) {
			mMoreItemList.add(new MoreItem(note, R.drawable.more_icon_tx2, R.string.share_setting_tencent_weibo));
		} 
		// Every menu ends with the link entry, and own notes add email after it; for example
		// another user's video note with nothing bound gets exactly 8 items and fits on one page.
		mMoreItemList.add(new MoreItem(note, R.drawable.more_icon_link, R.string.timeline_more_link));
		if (isSelf) {
			mMoreItemList.add(new MoreItem(note, R.drawable.more_icon_mail, R.string.timeline_more_email));
		}
	}
/**
 * 
 * @param item  本文信息
 * @param name 作者的名字
 * @param isContainDescription  分享的文字内容是否包含描述
 */
	public void buildShareStr(Note item, String name, boolean isContainDescription) {
		// A new buffer is made on each call; the result stays in shareCommonStr for the caller.
		shareCommonStr=new StringBuffer();
		 // 描述文字.
		if (item.getAuthor().getUser_id().equals(StaticCache.currentUserId)) {
			if (isContainDescription) {
				// Own note with text: the description followed by each tag wrapped as #tag#; with
				// neither description nor tags, a fixed own-note text is used, with its video form
				// when the note has a video.
				if (!(TextUtils.isEmpty(item.getDescription())) || item.getTags().size() > 0) {
					shareCommonStr.append(item.getDescription());
					int size = item.getTags().size();
					for (int i = 0; i < size; i++) {
						shareCommonStr.append("#").append(item.getTags().get(i).getTagName()).append("#");
					}
				} else {
					if (!TextUtils.isEmpty(item.getVideo()))
						shareCommonStr.append(shareOwnNoteVideoStr1).append(shareOwnNoteStr2);
					else {
						shareCommonStr.append(shareOwnNoteStr1).append(shareOwnNoteStr2);
					}
				}

			} else {
				if (!TextUtils.isEmpty(item.getVideo()))
					shareCommonStr.append(shareOwnNoteVideoStr1).append(shareOwnNoteStr2);
                else {
					shareCommonStr.append(shareOwnNoteStr1).append(shareOwnNoteStr2);
				}

			}
		} else {
			// Another user's note: prefix, author name and suffix, using the video suffix for
			// video notes.
			if (isContainDescription) {
				if (!TextUtils.isEmpty(item.getVideo()))
					shareCommonStr.append(shareContentPrefixStr).append(name).append(shareContentVideoSuffixStr);
				else {
					shareCommonStr.append(shareContentPrefixStr).append(name).append(shareContentSuffixStr);
				}
				// Then, with description wanted, the non-empty description in double quotes and
				// each tag as #tag#; for example description "sunset" and tags sea and sky add
				// "sunset"#sea##sky# after the suffix.
				if (!TextUtils.isEmpty(item.getDescription()) || item.getTags().size() > 0) {
					if (!TextUtils.isEmpty(item.getDescription()))
						shareCommonStr.append("\"").append(item.getDescription()).append("\"");
					int size = item.getTags().size();
					for (int i = 0; i < size; i++) {
						shareCommonStr.append("#").append(item.getTags().get(i).getTagName()).append("#");
					}
				}
			} else {
				if(!TextUtils.isEmpty(item.getVideo())) {
					shareCommonStr.append(shareContentPrefixStr).append(name).append(shareContentVideoSuffixStr);
				} else {
					shareCommonStr.append(shareContentPrefixStr).append(name).append(shareContentSuffixStr);
				}
			}
		}
	}

	public void showSharePop(final Note item, final int stringId, final int shareWordCount) {

		// The note's public link, built from a fixed base and the note id, is passed to
		// sendToShare along with the edited text.
		final String  linkUrl="http://share.example/note/"+item.getNote_id();
		RelativeLayout shareLayout = (RelativeLayout) mInflater.inflate(R.layout.timeline_more_share_pop, null);
		 //取消和发送按钮。
		Button cancleButton = (Button) shareLayout.findViewById(R.id.timeline_item_more_share_cancle);
		Button sendButton = (Button) shareLayout.findViewById(R.id.timeline_item_more_share_send);
		sendButton.setTag(stringId);//设置分享的类型。
		mShareContent = (EditText) shareLayout.findViewById(R.id.timeline_item_more_share_content);
		final TextView contentWordCount = (TextView) shareLayout.findViewById(R.id.timeline_item_more_share_content_word_count);
		mTitle = (TextView) shareLayout.findViewById(R.id.timeline_item_more_share_title);
		mShareImg = (ImageView) shareLayout.findViewById(R.id.timeline_item_more_share_img);
		// The title is the share-to label followed by the platform label whose string id also
		// selects the share target.
		mTitle.setText(shareToTitleStr + VellefenPlusApplication.context.getResources().getString(stringId));
		String name = (StaticCache.currentUserId.equals(item.getAuthor().getUser_id())) ? meStr : item.getAuthor().getName();

		// The share text is built with description, naming the author or the me label for the
		// user's own notes.
		buildShareStr(item, name, true);
		int contentLength = CommonUtil.getStrLength(shareCommonStr.toString());  
		// 12为链接占用的长度
		mRemainCount = shareWordCount-contentLength- 12;
		// Example: a limit of 140 and a prefilled text measuring 50 gives 140 - 50 - 12 = 78 shown
		// as remaining; a negative number means the text is too long.
		LogUtil.debugLog(this, "showSharePop", "--shareCommonStr=="+shareCommonStr+"--shareWordCount=="+shareWordCount+"--contentLength=="+contentLength+"--mRemainCount=="+mRemainCount);
		mShareContent.setText(shareCommonStr);
		contentWordCount.setText("" + mRemainCount); 
		// Putting the cursor at the start keeps the opening of the text in view.
		mShareContent.setSelection(0);
		//设置缩略图。
        RequestManager.loadImage(CommonUtil.imageUrlAdapter(item.getPhoto_url(), 4), RequestManager.getImageListener(mShareImg));
        //设置窗口。
		mSharePop = new PopupWindow(shareLayout, VellefenPlusApplication.screenWidth - CommonUtil.dpToPixels(40), CommonUtil.dpToPixels(180));
		//设置分享到监听器
		ThirdShareManager.getInstance().setmShareResultListener(new ShareResult());
		// Touches outside do not close the pop-up; only cancel or a send closes it.
		mSharePop.setOutsideTouchable(false);
		mSharePop.setFocusable(true);
		mSharePop.update();
		// The pop-up is 40 dp narrower than the screen and placed 20 dp from the left and 120 dp
		// from the top, so it is centered horizontally.
		mSharePop.showAtLocation(mPopParentView, Gravity.NO_GRAVITY, CommonUtil.dpToPixels(20), CommonUtil.dpToPixels(120));
		cancleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyboardNotAlways();
				mSharePop.dismiss();
			}
		});
		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sending is refused while the text is over the limit; the keyboard is hidden
				// first, then sendToShare runs and dismisses the pop-up.
				if(mRemainCount >= 0) {
					hideSoftKeyboardNotAlways();
					sendToShare(stringId, mShareContent.getText().toString(), item,linkUrl);
				} else {
					CommonUtil.showToast(mActivity, VellefenPlusApplication.context.getResources().getString(R.string.share_count_over_flow));
				}

			}
		});
		mShareContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Recomputed on each change with the same formula used when the pop-up opened, so
				// the count and the send check stay in step with the edited text.
				mRemainCount = shareWordCount-CommonUtil.getStrLength(s.toString())-12;//ContentLenght使用英文长度
				contentWordCount.setText("" + mRemainCount);
				
				
				LogUtil.debugLog(TimeLineAction.this, "onTextChanged", "--count=="+s.length()+"--length=="+CommonUtil.getStrLength(s.toString())+"--mRemainCount=="+mRemainCount);
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}
	class ShareResult implements ThirdShareManager.ShareResultListener {

		@Override
		public void onSuccess(int type,String typeStr, String success) {
			CommonUtil.showToast(mActivity, shareToTitleStr + successStr);
		}

		@Override
		public void onError(int type,String typeStr, String errorMsg) {
			// Type 5 errors always show the token-expired message naming that platform; for other
			// types the token message appears only when the error text contains "token", and names
			// typeStr.
			if(5 ==type){//如果是豆瓣的全部是错误。
				 
				CommonUtil.showToast(mActivity, shareToTitleStr+failedStr+",token过期，请重新绑定豆瓣！");
			}else{
			if(errorMsg!=null&&errorMsg.indexOf("token")>-1){
				CommonUtil.showToast(mActivity, shareToTitleStr+failedStr+",token过期，请重新绑定"+typeStr+"！");
			}else{
				CommonUtil.showToast(mActivity, shareToTitleStr + failedStr);
			}
			}
		}
		
	}
	/**
	 * 弹出dialog，发送到分享。
	 * @param viewTag
	 * @param content
	 * @param item
	 * @param linkUrl
	 */
	public void sendToShare(int viewTag, final String content, final Note item,final String linkUrl) {
		// The platform string resource id picks the target; ids with no case, such as
		// share_setting_weixin, send nothing but still close the pop-up.
		switch (viewTag) {
		case R.string.share_setting_sina:
			Tag location=item.getLocationTag();
			// Without a location tag the coordinates sent are 0 and 0.
			double lat=0;
			double lon=0;
			if(location!=null){
				 lat=location.getLat();
				 lon=location.getLon();
			}
			// Video notes and the user's own notes send the photo URL as is; other users' photos
			// go through CommonUtil.buildWaterMakeUrl.
			if(!TextUtils.isEmpty(item.getVideo())){//视频则不加水印。
				ThirdShareManager.getInstance().shareToSina(content,linkUrl, item.getPhoto_url(),lat,lon);
			}else{
			if(StaticCache.currentUserId.equals(item.getAuthor().getUser_id())){//是用户自己
				ThirdShareManager.getInstance().shareToSina(content,linkUrl, item.getPhoto_url(),lat,lon);
			}else{
				ThirdShareManager.getInstance().shareToSina(content,linkUrl, CommonUtil.buildWaterMakeUrl(item.getPhoto_url()),lat,lon);
				}
			}
			break;
		case R.string.share_setting_renren:
			// Types 6, 7 and 8 go through getShortUrl with their bind info; only type 8 carries an
			// image stream, the others pass null.
			ThirdShareManager.getInstance().getShortUrl(mActivity,6,
					content,linkUrl, item.getPhoto_url(), mRenrenBindInfo, null);
			break;
		case R.string.share_setting_qzone:
			ThirdShareManager.getInstance().shareToQzone(content, linkUrl, item.getPhoto_url(),item.getDescription(), mQzoneBindInfo);
			break;
		case R.string.share_setting_tencent_weibo:
			ThirdShareManager.getInstance().shareToTencentWeibo(content,linkUrl, item.getPhoto_url(),mTencentWeiboBindInfo);
			break;
		case R.string.share_setting_douban:
			// This target shares a file, so the image is loaded first and written to a timestamped
			// PNG whose path is sent; an image load error leaves the share unsent.
			String doubanPhotoUrl=CommonUtil.imageUrlAdapter(item.getPhoto_url(),4);
			RequestManager.loadImage(doubanPhotoUrl, new ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					
				}
				@Override
				public void onResponse(ImageContainer container, boolean isImmediate) {
					Bitmap loadedImage = container.getBitmap();
					String filePath=CommonUtil.bitmapToFile(loadedImage, "shareToDouban_"+System.currentTimeMillis()+".png").getAbsolutePath();
					LogUtil.debugLog(mActivity, "shareToDouban", "filePath:"+filePath);
					ThirdShareManager.getInstance().shareToDouban(content, linkUrl,item.getPhoto_url(),filePath,mDoubanBindInfo);
				}});
			break;
		case R.string.share_setting_facebook:
			ThirdShareManager.getInstance().getShortUrl(mActivity,7,
					content,linkUrl, item.getPhoto_url(), mFaceBookBindInfo, null);
			break;
		case R.string.share_setting_twitter:
			String photoUrl=CommonUtil.imageUrlAdapter(item.getPhoto_url(),4);
			RequestManager.loadImage(photoUrl, new ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					
				}
				@Override
				public void onResponse(ImageContainer container, boolean isImmediate) {
					Bitmap loadedImage = container.getBitmap();
					InputStream inputStream=CommonUtil.bitmapToInputStream(loadedImage);
					// The loaded bitmap is turned into a stream and sent with the type 8 share
					// once loading finishes.
					ThirdShareManager.getInstance().getShortUrl(mActivity,8,
							content,linkUrl, item.getPhoto_url(), mTwitterBindInfo, inputStream);
				}});
			
			break;
		default:
			break;
		}
		// The pop-up closes right after dispatch, before any image load above finishes; results
		// come back through ShareResult.
		mSharePop.dismiss();
	}

	//延迟800ms后隐藏软键盘
	public void hideSoftKeyboardNotAlways() {
			// The Handler is created on the calling thread, so this must be called from a thread
			// with a Looper, as the button click handlers are.
			new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// After the delay the activity may have no focused view or the view may have left
				// its window, so each step is checked before hiding the keyboard.
				if (mActivity != null) {
					final View view = mActivity.getCurrentFocus();
					if (view != null) {
						IBinder iBinder = view.getWindowToken();
						if (iBinder != null) {
							// Focus is cleared from the share field so it does not reopen the
							// keyboard as soon as it is hidden.
							mShareContent.clearFocus();
							LogUtil.debugLog(TimeLineAction.this, "hideSoftKeyboardNotAlways", "hideSoftKeyboardNotAlways view=="+view);
							InputMethodManager imm = (InputMethodManager) VellefenPlusApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}
				}
			}
		}, 800);
	}
	

	public void showNoteDeleteDialog(final Note note, final int position) {
		String text = mActivity.getResources().getString(R.string.dialog_delete_note);
		// Asks for confirmation with yes and no labels; only the yes answer sends the delete
		// request.
		YesOrNoDialog dialog = new YesOrNoDialog(mActivity,mActivity.getLayoutInflater(), 
				text, mActivity.getResources().getString(R.string.yes), 
				mActivity.getResources().getString(R.string.no), 
				false);
		
		dialog.setYesOrNoListener(new YesOrNoDialog.YesOrNoListener() {
			@Override
			public void onYesListener() {
				// The later handler message carries mPosition, set by actionMore, rather than the
				// position argument.
				HttpVellefenPlusService.getInstance().noteDelete(note.getNote_id(), StaticCache.currentUserId, deleteTimelineResponse);
			}
			@Override
			public void onNoListener() {
			}
		});
		dialog.show();
	}

	ResponseWrapper deleteTimelineResponse = new HttpResponseWrapper() {

		@Override
		public void onSuccess(String successJson) {
			CommonUtil.showToast(mActivity, VellefenPlusApplication.context.getString(R.string.delete_success));
			// what 2 with arg1 as the list position is the message the handler's owner receives
			// after a deletion; on error only a log line is written.
			Message msg = mHandler.obtainMessage();
			msg.what = 2;
			msg.arg1 = mPosition;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onError(String errorJson) {
			LogUtil.errorLog(TimeLineAction.this, "deleteTimelineResponse", "errorJson=="+errorJson);
		}
	};

	public void sendEmail(String path) {
		// Without a path the intent carries only subject and body text; with a path the file is
		// attached as EXTRA_STREAM and the type becomes application/octet-stream.
		Intent email = new Intent(android.content.Intent.ACTION_SEND);
		email.setType("plain/text");
		String emailSubject = "Snapnote 图片";
		String emailBody = "来自 Snapnote的图片";
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
		email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
		if (path != null) {
			email.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			email.setType("application/octet-stream");
		}
		mActivity.startActivity(Intent.createChooser(email, VellefenPlusApplication.context.getResources().getString(R.string.timeline_more_email_select)));
	}

	public void showSpamTypeDialog(final Note note) {
		View view = mInflater.inflate(R.layout.spam_type, null);
		// Only one report dialog opens at a time; it is 258 dp wide and uses the default window
		// gravity.
		if (mSpamDialog == null || !mSpamDialog.isShowing()) {
			mSpamDialog = new Dialog(mActivity, R.style.fullscreendialog);
			mSpamDialog.setCanceledOnTouchOutside(true);
			mSpamDialog.setContentView(view);
			Window window = mSpamDialog.getWindow();
			window.setLayout(CommonUtil.dpToPixels(258),LayoutParams.WRAP_CONTENT);
			window.setWindowAnimations(R.style.take_photo_dialog_animation);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			TextView exposedTxt = (TextView) view.findViewById(R.id.spam_type_exposed);//淫秽色情
			// Each reason gets its own listener holding the note; spamTimelineResponse closes the
			// dialog on success and failure.
			exposedTxt.setOnClickListener(new SpamTypeClick(note));
			TextView copyrightTxt = (TextView) view.findViewById(R.id.spam_type_copyright);//侵犯版权
			copyrightTxt.setOnClickListener(new SpamTypeClick(note));
			TextView otherTxt = (TextView) view.findViewById(R.id.spam_type_other);//其他原因
			otherTxt.setOnClickListener(new SpamTypeClick(note));
			mSpamDialog.show();
		}
	}

	class SpamTypeClick implements OnClickListener {
		Note note;
		SpamTypeClick(Note note) {
			this.note = note;
		}

		@Override
		public void onClick(View v) {
			// Reason views map to types 1, 2 and 3; any other view id sends 0.
			int type=0;
			switch (v.getId()) {
			case R.id.spam_type_exposed:
				type = 1;
				break;
			case R.id.spam_type_copyright:
				type=2;
				break;
			case R.id.spam_type_other:
				type=3;
				break;
			default:
				break;
			}
			HttpVellefenPlusService.getInstance().noteSpam(note.getNote_id(), StaticCache.currentUserId, type, spamTimelineResponse);
		}

	}

	ResponseWrapper spamTimelineResponse = new HttpResponseWrapper() {

		@Override
		public void onSuccess(String successJson) {
			CommonUtil.showToast(mActivity, VellefenPlusApplication.context.getResources().getString(R.string.spam_success));
			mSpamDialog.dismiss();
		}

		@Override
		public void onError(String errorJson) {
			CommonUtil.showToast(mActivity, VellefenPlusApplication.context.getResources().getString(R.string.spam_failed));
			mSpamDialog.dismiss();
		}
	};

	private void downloadImage(String url, String name, String userId) {
		// mFragment null fails this instanceof test, so nothing happens without a fragment;
		// otherwise the fragment's progress bar and cancel icon are shown and the progress is set
		// to 3.
		if (mFragment instanceof BaseFragment) {
			fragment = mFragment;

			// Both views are read below, so the method returns early when either is missing.
			if (fragment.downLoadProgressBar == null || fragment.downLoadCancelIcon == null) {
				return;
			}

			fragment.downLoadProgressBar.setVisibility(View.VISIBLE);
			fragment.downLoadCancelIcon.setVisibility(View.VISIBLE);
			fragment.downLoadCancelIcon.setBackgroundResource(R.drawable.more_download_icon_cancel_selector);
			fragment.downLoadProgressBar.setMainProgress(3);


		}
	}

	BaseFragment fragment = null;

	public void downloadImageview(String url, String user_name, String user_id,
			View... v) {
		// v[0] must be a CircleProgress and v[1] an ImageView; fewer views throws
		// ArrayIndexOutOfBoundsException and other types throw ClassCastException. The ""
		// parameter is not read by the task.
		new DownLoadTask(url, user_name, user_id, (CircleProgress) v[0],
				(ImageView) v[1]).execute("");
	}

	private class DownLoadTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * name and id go to CommonUtil.createImageMark with the downloaded bitmap.
		 */
		private String url, name, id;
		private CircleProgress progress;
		private ImageView cancel;

		public DownLoadTask(String url, String user_name, String user_id,
				CircleProgress progressBar, ImageView cancel_img) {
			this.url = url;
			this.name = user_name;
			this.id = user_id;
			this.progress = progressBar;
			this.cancel = cancel_img;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the download, resetting progress to 0 and showing both
			// views.
			progress.setMainProgress(0);
			progress.setVisibility(View.VISIBLE);
			cancel.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				HttpURLConnection connection = null;
				InputStream in = null;
				try {
					// A plain GET whose whole body is read into memory before decoding.
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod("GET");

					connection.setDoOutput(false);
					connection.connect();
					// getContentLength returns -1 when the server sends no length, and then no
					// progress is published.
					int lenghtOfFile = connection.getContentLength();
					in = connection.getInputStream();
					ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len = 0;
					long total = 0;
					// Reads 1024-byte chunks; total is a long so total * 100 cannot overflow for
					// large files. Example: after 524,288 of 1,048,576 bytes the progress is 50.
					while ((len = in.read(buffer)) > 0) {
						total += len;
						if (lenghtOfFile > 0)
							publishProgress((int) ((total * 100) / lenghtOfFile));
						bytestream.write(buffer, 0, len);
					}
					byte[] imgdata = bytestream.toByteArray();
					bytestream.close();
					// The bytes are decoded into one Bitmap; an OutOfMemoryError while reading or
					// decoding is caught below and skips the image mark.
					Bitmap bitmap = BitmapFactory.decodeByteArray(imgdata, 0,
							imgdata.length);
					CommonUtil.createImageMark(bitmap, name, id);

				} catch (OutOfMemoryError e) {
				} finally {
					// Nested finally blocks make disconnect run even if closing the stream throws.
					try {
						if (in != null)
							in.close();
					} finally {
						if (connection != null)
							connection.disconnect();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is always null; onPostExecute hides the views without reading it.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Both views are hidden whether the download succeeded or failed.
			progress.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Progress arriving after the bar has been hidden is ignored.
			if (progress.getVisibility() != View.GONE)
				progress.setMainProgress(values[0]);

		}
	}
	public void showShareWeixinTypeDialog(final String url, final String videoUrl,Note note, int type) {
		// One dialog at a time offering the two send targets; both choices share one
		// WeixinTypeClick carrying the image URL, video URL, note and share type.
		View view = mInflater.inflate(R.layout.share_weixin_type, null);
		//分享到微信类型（好友，朋友圈）
		if (mWeixinTypeDialog == null || !mWeixinTypeDialog.isShowing()) {
			mWeixinTypeDialog = new Dialog(mActivity, R.style.fullscreendialog);
			mWeixinTypeDialog.setCanceledOnTouchOutside(true);
			mWeixinTypeDialog.setContentView(view);
			Window window = mWeixinTypeDialog.getWindow();
			window.setLayout(CommonUtil.dpToPixels(258),LayoutParams.WRAP_CONTENT);
			window.setWindowAnimations(R.style.take_photo_dialog_animation);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			WeixinTypeClick clickListener=new WeixinTypeClick(url,videoUrl,note,type);
			TextView sessionTxt = (TextView) view.findViewById(R.id.weixin_type_session);//微信朋友
			sessionTxt.setOnClickListener(clickListener);
			TextView copyrightTxt = (TextView) view.findViewById(R.id.weixin_type_timeline);//朋友圈
			copyrightTxt.setOnClickListener(clickListener);
			mWeixinTypeDialog.show();
		}

	}

	class WeixinTypeClick implements OnClickListener {
		Note note;
		int type;
		String url;
		String videoUrl;
		WeixinTypeClick(String url, String videoUrl,Note note, int type) {
			this.note = note;
			this.type = type;
			this.url=url;
			this.videoUrl=videoUrl;
		}

		@Override
		public void onClick(View v) {
			// Defaults to true, so any view id other than weixin_type_session shares with
			// isTimeline true.
			boolean isTimeline=true;//是否是朋友圈
			switch (v.getId()) {
			case R.id.weixin_type_session:
				isTimeline=false;
				break;
			case R.id.weixin_type_timeline:
				isTimeline=true;
				break;
			default:
				break;
			} 
			// The choice dialog closes before the share call starts.
			mWeixinTypeDialog.dismiss();
			switch (type) {
			// 0分享图片，1=>分享链接，2=>分享视频
			case WEIXIN_SHARE_IMAGE:
				// Image sharing sends an empty first argument and the image URL.
				ThirdShareManager.getInstance().shareImageToWeixin("", url,isTimeline);
				break;
			case WEIXIN_SHARE_WEBPAGE:
				String name = (StaticCache.currentUserId.equals(note.getAuthor().getUser_id())) ? meStr : note.getAuthor().getName();
				// Web page sharing uses the share text without description as its title and the
				// note's public link, with the image URL as the last URL argument.
				buildShareStr(note, name, false);
				String title=shareCommonStr.toString();
				LogUtil.debugLog(this, "sendToWeixin", "--execute sendtoWEixin --title=="+title);
				ThirdShareManager.getInstance().shareWebPageToWeixin(title, "http://share.example/note/"+note.getNote_id(), url,isTimeline);
				break;
			case WEIXIN_SHARE_VIDEO:
				// Video sharing passes the image URL and the note's public link.
				ThirdShareManager.getInstance().shareVideoToWeixin(url, "http://share.example/note/"+note.getNote_id(),isTimeline);
				break;
			default:
				break;
			}


		}

	}

	public void setActionCallBack(MoreActionCallBack back){
		// Set before the More menu is used so the download entry routes to this callback.
		mCallBack = back;
	}

	public interface MoreActionCallBack{
		/**
		 * Receives the resized image URL, the author's name and the author's user id of mNote.
		 */
		void downloadCallBack(String url, String name, String userId);
	}

	// MORE ACTION MODEL
	List<MoreItem> mMoreItemList = new ArrayList<MoreItem>();
	/**
	 * Holds one page when the menu has at most eight items and two otherwise; MorePagerAdapter
	 * reads it directly.
	 */
	List<LinearLayout> mPageViewList;
	MorePagerAdapter mMorePagerAdapter;

	class MoreItem {
		public LinearLayout layout;
		public ImageView icon;
		public TextView text;

		public MoreItem(Note note, int res, int title) {
			// A vertical cell: a 60 dp clickable icon with a 2 dp bottom margin above a centered
			// label.
			layout = new LinearLayout(VellefenPlusApplication.context);
			LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(CommonUtil.dpToPixels(60),
					CommonUtil.dpToPixels(60));
			LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			icon = new ImageView(VellefenPlusApplication.context);
			icon.setClickable(true);
			icon.setFocusable(true);
			text = new TextView(VellefenPlusApplication.context);
			icon.setImageResource(res);
			icon.setBackgroundResource(R.drawable.more_icon_bg_selector);
			// The label's string resource id doubles as the action key: MoreItemOnClickListener
			// switches on it and showSharePop reuses it as the share target.
			icon.setTag(title);
			// Each item keeps its own note so the click acts on the note the menu was built for.
			icon.setOnClickListener(new MoreItemOnClickListener(note));
			text.setText(VellefenPlusApplication.context.getResources().getString(title));

			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			iconLp.setMargins(0, 0, 0, CommonUtil.dpToPixels(2));
			layout.addView(icon, iconLp);
			text.setGravity(Gravity.CENTER_HORIZONTAL);
			layout.addView(text, textLp);
		}
	}

	class MorePagerAdapter extends PagerAdapter implements OnPageChangeListener {

		@Override
		public int getCount() {
			// One or two pages, following the split made in initMoreView.
			return mPageViewList.size();
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Adds the prebuilt page to the pager and returns the view itself as the page key,
			// which isViewFromObject relies on.
			if (mPageViewList != null && mPageViewList.size() > 0) {
				((ViewPager) container).addView(mPageViewList.get(position), 0);
				return mPageViewList.get(position);
			}
			return null;
		}

		/**
		 * Removes the same prebuilt view; pages are kept in mPageViewList and reused if the pager
		 * asks again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mPageViewList.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the page view as its key.
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Page 0 or 1 marks its indicator as current; with one page only 0 is ever selected.
			switch (position) {
			case 0:
				mFirstPageIcon.setImageResource(R.drawable.more_indicator);
				mSecondPageIcon.setImageResource(R.drawable.more_indicator_1);
				break;
			case 1:
				mFirstPageIcon.setImageResource(R.drawable.more_indicator_1);
				mSecondPageIcon.setImageResource(R.drawable.more_indicator);
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	}

	class MoreItemOnClickListener implements OnClickListener {

		Note note;

		public MoreItemOnClickListener(Note note) {
			this.note = note;
		}

		@Override
		public void onClick(View v) {
			// The tag is the Integer set by MoreItem, so it is never null for views built there.
			Integer tag = (Integer) v.getTag();
			LogUtil.debugLog(TimeLineAction.this, "onClick", "--tag=="+tag+",string=="+R.string.timeline_more_detail);
			// Each case matches one label string id; share cases also log a MobclickAgent event
			// whose key depends on whether the activity is IndexActivity.
			switch (tag) {
			//exif.
			case R.string.timeline_more_detail:
				
				// Opens the image detail screen with the note id, the resized image URL, the
				// author's name and the note's init time.
				String exifUrl = CommonUtil.imageUrlAdapter(note.getPhoto_url(),4);
				SecondActivity.addImageDetailFragment(mActivity,note.getNote_id(),exifUrl,note.getAuthor().getName(),note.getInit_time());
				break;
			//email
			case R.string.timeline_more_email:
				String imageUrl = CommonUtil.imageUrlAdapter(note.getPhoto_url(),4);
				RequestManager.loadImage(imageUrl, new ImageListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
					@Override
					public void onResponse(ImageContainer container, boolean isImmediate) {
						// Volley first calls onResponse with isImmediate true and a null bitmap
						// when the image is not cached, then again with the bitmap; this check
						// skips the empty call so only one email is started.
						if (container.getBitmap() == null)
							return;
						String filePath=CommonUtil.bitmapToFile(container.getBitmap(), "sendToEmail_"+System.currentTimeMillis()+".png").getAbsolutePath();
						LogUtil.debugLog(TimeLineAction.this, "onClick", "--filepath"+filePath);
						sendEmail(filePath);}});
				break;
			//DOWNLOAD
			case R.string.timeline_more_download:
				// With a callback the image comes from mNote, the note of the last opened menu;
				// without one the listener's own note is used.
				if (mCallBack != null) {
					mCallBack.downloadCallBack(CommonUtil.imageUrlAdapter(mNote.getPhoto_url(),4), 
							mNote.getAuthor().getName(),
									mNote.getAuthor().getUser_id());
				} else {
					// Without a callback and without a fragment the entry does nothing.
					if (mFragment != null) {
						downloadImage(CommonUtil.imageUrlAdapter(note.getPhoto_url(),4), note.getAuthor()
								.getName(), note.getAuthor().getUser_id());
					}
				}
				break;
			//COLLECT.
			case R.string.timeline_more_collect:
				// Stored before the dialog opens so the favour create and delete calls know which
				// note to act on.
				mCurrentFavourNoteId = note.getNote_id();

				showFavourDialog(note);
				break;
			//DELETE.
			case R.string.timeline_more_delete:
				// Passes mPosition, the position stored when the menu opened.
				showNoteDeleteDialog(note, mPosition);
				break;
			//SPAM.
			case R.string.timeline_more_spam:
				showSpamTypeDialog(note);

				break;
			//TAG.
			case R.string.timeline_more_tag:
				// A new tags dialog is created for the note on each click.
				mTagDialog = new TimelineMoreTagsDialog(mActivity, mInflater, note);
				mTagDialog.show();
				break;
			case R.string.timeline_more_link:
				// The link entry opens the share settings screen instead of sharing.
				SecondActivity.addShareSettingFragment(mActivity);
				break;
				
			case R.string.share_setting_sina:
				// The binding is reread at click time; bound opens the editor with a 140 character
				// limit, unbound starts an SSO login instead.
				mSinaBindInfo=BindInfoManager.getInstance().getUnExpiredBindInfo(2);
					if(mSinaBindInfo!=null){
						showSharePop(note, tag, 140);
					}else{
						AccountsManager.getInstance().ssoLogin(mActivity);
					}
				// The analytics event is logged whether or not the editor opened.
				HashMap<String,String> sinaMap = new HashMap<String,String>();
				sinaMap.put("FriendsTimeline分享平台选择", "新浪微博");

				if (mActivity instanceof IndexActivity) {
					MobclickAgent.onEvent(mActivity, CONSTANT
							.addNewLabl("UMENG_EVENT_FRIENDS_TIMELINE_SOCIAL_NETWORK_SHARIN"),sinaMap);
				} else {
					MobclickAgent.onEvent(mActivity, CONSTANT
							.addNewLabl("UMENG_EVENT_TIMELINE_SOCIAL_NETWORK_SHARING"), sinaMap);
				}
				break;
			case R.string.share_setting_renren:
					// Opens the editor with a limit of 100 without checking the binding here; the
					// entry only exists when bound.
					showSharePop(note, tag, 100);
				
				HashMap<String,String> renrenMap = new HashMap<String,String>();
				renrenMap.put("FriendsTimeline分享平台选择", "人人");

				if (mActivity instanceof IndexActivity) {
					MobclickAgent.onEvent(mActivity, CONSTANT
							.addNewLabl("UMENG_EVENT_FRIENDS_TIMELINE_SOCIAL_NETWORK_SHARIN"),renrenMap);
				} else {
					MobclickAgent.onEvent(mActivity, CONSTANT
							.addNewLabl("UMENG_EVENT_TIMELINE_SOCIAL_NETWORK_SHARING"), renrenMap);
				}
				break;
			case R.string.share_setting_qzone:
				// Bound opens the editor with a limit of 80; unbound opens an authorization page
				// in a web view.
				mQzoneBindInfo=BindInfoManager.getInstance().getUnExpiredBindInfo(3);
				if (mQzoneBindInfo!=null) {
					showSharePop(note, tag, 80);
				}else{
					String qzoneAuthUrl=HttpVellefenPlusService.getInstance().qzoneAuthorize("token","YOUR_QZONE_APP_ID","http://qzs.qq.com/open/mobile/login/proxy.html","",
							"", "mobile");
					
				    // With a fragment the web view is started from it, otherwise from the
				    // activity; 3 is also this platform's type number.
				    if (mFragment != null) {
				    	WebViewActivity.show(mFragment, qzoneAuthUrl, 3);
				    }else{
				    	WebViewActivity.show(mActivity, qzoneAuthUrl, 3);
				    }
					}
				HashMap<String,String> zoneMap = new HashMap<String,String>();
				zoneMap.put("FriendsTimeline分享平台选择", "QQZone");

				if (mActivity instanceof IndexActivity) {
					MobclickAgent.onEvent(mActivity, CONSTANT
							.addNewLabl("UMENG_EVENT_FRIENDS_TIMELINE_SOCIAL_NETWORK_SHARIN"),zoneMap);
				} else {
					MobclickAgent.onEvent(mActivity, CONSTANT
							.addNewLabl("UMENG_EVENT_TIMELINE_SOCIAL_NETWORK_SHARING"), zoneMap);
				}
				break;
			case R.string.share_setting_tencent_weibo:
				// Bound opens the editor with a 140 limit; unbound opens an authorization page
				// with request number 4, the same as its platform type.
				mTencentWeiboBindInfo=BindInfoManager.getInstance().getUnExpiredBindInfo(4);
				if (mTencentWeiboBindInfo!=null) {
					//分享到腾讯的大小。
					showSharePop(note, tag, 140);
				}else{
					String tencentWeiboAuthUrl =HttpVellefenPlusService.getInstance().tencentWeiBoAuth("token","YOUR_TENCENT_WEIBO_APP_KEY",
							"http://share.example","","","");
					
				    if (mFragment != null) {
				    	WebViewActivity.show(mFragment, tencentWeiboAuthUrl, 4);
				    }else{
				    	WebViewActivity.show(mActivity, tencentWeiboAuthUrl, 4);
				    }
					
				}
				HashMap<String,String> tencentMap = new HashMap<String,String>();
				tencentMap.put("FriendsTimeline分享平台选择", "腾讯微博");

				
				if (mActivity instanceof IndexActivity) {
					MobclickAgent.onEvent(mActivity, CONSTANT
							.addNewLabl("UMENG_EVENT_FRIENDS_TIMELINE_SOCIAL_NETWORK_SHARIN"),tencentMap);
				} else {
					MobclickAgent.onEvent(mActivity, CONSTANT
							.addNewLabl("UMENG_EVENT_TIMELINE_SOCIAL_NETWORK_SHARING"), tencentMap);
				}
				break;
			case R.string.share_setting_douban:
					// Douban and facebook entries open the editor with a limit of 140.
					showSharePop(note, tag, 140);
				HashMap<String,String> doubanMap = new HashMap<String,String>();
				doubanMap.put("FriendsTimeline分享平台选择", "豆瓣");

				if (mActivity instanceof IndexActivity) {
					MobclickAgent.onEvent(mActivity, CONSTANT
							.addNewLabl("UMENG_EVENT_FRIENDS_TIMELINE_SOCIAL_NETWORK_SHARIN"),doubanMap);
				} else {
					MobclickAgent.onEvent(mActivity, CONSTANT
							.addNewLabl("UMENG_EVENT_TIMELINE_SOCIAL_NETWORK_SHARING"), doubanMap);
				}
				break;
			case R.string.share_setting_facebook:
					showSharePop(note, tag, 140);
				HashMap<String,String> faceMap = new HashMap<String,String>();
				faceMap.put("FriendsTimeline分享平台选择", "FaceBook");

				if (mActivity instanceof IndexActivity) {
					MobclickAgent.onEvent(mActivity, CONSTANT
							.addNewLabl("UMENG_EVENT_FRIENDS_TIMELINE_SOCIAL_NETWORK_SHARIN"),faceMap);
				} else {
					MobclickAgent.onEvent(mActivity, CONSTANT
							.addNewLabl("UMENG_EVENT_TIMELINE_SOCIAL_NETWORK_SHARING"), faceMap);
				}
				break;
			case R.string.share_setting_twitter:
				// The binding is reread before the editor opens with a limit of 70, leaving 70 -
				// 12 = 58 for text.
				mTwitterBindInfo=BindInfoManager.getInstance().getUnExpiredBindInfo(8);
					showSharePop(note, tag, 70);
				HashMap<String,String> twiMap = new HashMap<String,String>();
				twiMap.put("FriendsTimeline分享平台选择", "Twitter");

				if (mActivity instanceof IndexActivity) {
					MobclickAgent.onEvent(mActivity, CONSTANT
							.addNewLabl("UMENG_EVENT_FRIENDS_TIMELINE_SOCIAL_NETWORK_SHARIN"),twiMap);
				} else {
					MobclickAgent.onEvent(mActivity, CONSTANT
							.addNewLabl("UMENG_EVENT_TIMELINE_SOCIAL_NETWORK_SHARING"), twiMap);
				}
				break;
			case R.string.share_setting_weixin:
				// The entry exists whether or not checkAppExit matched, and only the icon differs.
				String weixinImageUrl = CommonUtil.imageUrlAdapter(note.getPhoto_url(),4);
				String weixinVideoUrl = note.getVideo();
				// Video notes always share as video; image notes share as an image when the user's
				// own and as a web page otherwise.
				if (StaticCache.currentUserId.equals(note.getAuthor().getUser_id())) {// 是用户自己
					if(!TextUtils.isEmpty(note.getVideo())){
						showShareWeixinTypeDialog(weixinImageUrl, weixinVideoUrl,note,WEIXIN_SHARE_VIDEO);
					}else{
						showShareWeixinTypeDialog(weixinImageUrl, null,note,WEIXIN_SHARE_IMAGE);
					}
				} else {
					if(!TextUtils.isEmpty(note.getVideo())){
						showShareWeixinTypeDialog(weixinImageUrl, weixinVideoUrl,note,WEIXIN_SHARE_VIDEO);
					}else{
						showShareWeixinTypeDialog(weixinImageUrl,null,note,WEIXIN_SHARE_WEBPAGE);
					}
				}
				HashMap<String,String> chatMap = new HashMap<String,String>();
				chatMap.put("FriendsTimeline分享平台选择", "微信");

				if (mActivity instanceof IndexActivity) {
					MobclickAgent.onEvent(mActivity, CONSTANT
							.addNewLabl("UMENG_EVENT_FRIENDS_TIMELINE_SOCIAL_NETWORK_SHARIN"),chatMap);
				} else {
					MobclickAgent.onEvent(mActivity, CONSTANT
							.addNewLabl("UMENG_EVENT_TIMELINE_SOCIAL_NETWORK_SHARING"), chatMap);
				}
				break;

			default:
				break;
			}

			// Runs after every branch, so the More menu closes even when the action opened another
			// dialog or pop-up.
			mMoreDialog.dismiss();
		}
	}
}
