/*
 * Abstract fragment base that runs an emoji and text-snippet panel under an input field held in
 * mInputExt. initEMojiView looks up the panel's views in the given layout and builds two
 * ViewPagers, one of emoji pages and one of text pages, each with a dot indicator. Each item click
 * inserts into mInputExt at the cursor. onClick routes the mode buttons: keyboard, emoji pager,
 * text pager, backspace, and a panel toggle. A label slides under the selected mode 2 or 3 button.
 * initEMojiView must run before any click is handled, since it assigns every view that onClick and
 * changeExpressionStatus use.
 */
package com.vellefen.plus.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.adapter.PhotoUploadPagerAdapter;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.plus.view.PhotoUploadExpressionList;
import com.vellefen.plus.view.PhotoUploadPointLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseEmojiFragment extends BaseFragment implements android.view.View.OnClickListener{

	public static final String TAG = "BaseEmojiFragment";

	/**
	 * Target of every insert and delete. It is never assigned in this class and is dereferenced
	 * without a null check, so it must be set before the panel callbacks, removeEmoji or
	 * showSoftKeyboard run.
	 */
	EditText mInputExt;
	
	/**
	 * Values accepted by changeExpressionStatus; any other value leaves both pagers as they are.
	 */
	private static final int EMOJI_SHOW = 1001;
	private static final int TXT_SHOW = 1002;


	public RelativeLayout mBottomEMojiLayout;
	public Button mEmojiMode1;
	public Button mEmojiMode2;
	public Button mEmojiMode3;
	public Button mEmojiMode4;
	public TextView mEmojiModeSelected;
	/**
	 * Stays 0 until the layout listener first measures mode button 2, so 0 also serves as that
	 * listener's run-once guard.
	 */
	public int mEmojiModeSelectedWidth = 0;
	public PhotoUploadExpressionList mUpdataExpressionList;
	public ViewPager mEMojiPager;
	public PhotoUploadPagerAdapter mEMojiAdapter;
	public PhotoUploadPointLayout mEMojiPointLayout;
	public PhotoUploadExpressionList.EMojiClickCallBack mEMojiClickCallBack;
	public List<View> mEMojiViews;
	public ViewPager mTxtPager;
	public PhotoUploadPagerAdapter mTxtAdapter;
	public PhotoUploadPointLayout mTxtPointLayout;
	public List<View> mTxtViews;
	public PhotoUploadExpressionList.TxtClickCallBack mTxtClickCallBack;
	/**
	 * Read only at the top of initEMojiView, so it must be set before that call to have any
	 * effect.
	 */
	boolean isShowKeyboard; 
	KeyboradListener mKeyboradListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void initEMojiView(View parentLayout){
		// The keyboard request is posted 800 ms later on a Handler bound to the calling thread's
		// looper, not made at once.
		if (isShowKeyboard) {
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					showSoftKeyboard(mActivity);
				}
			}, 800);
		}
		mBottomEMojiLayout = (RelativeLayout) parentLayout.findViewById(R.id.send_note_bottom_emoji_layout);
		mEmojiMode1 = (Button) mBottomEMojiLayout.findViewById(R.id.send_note_emoji_mode_1);
		mEmojiMode1.setOnClickListener(this);
		mEmojiMode2 = (Button) mBottomEMojiLayout.findViewById(R.id.send_note_emoji_mode_2);
		mEmojiMode2.setOnClickListener(this);
		mEmojiMode3 = (Button) mBottomEMojiLayout.findViewById(R.id.send_note_emoji_mode_3);
		mEmojiMode3.setOnClickListener(this);
		mEmojiMode4 = (Button) mBottomEMojiLayout.findViewById(R.id.send_note_emoji_mode_4);
		mEmojiMode4.setOnClickListener(this);
		mEmojiModeSelected = (TextView) mBottomEMojiLayout.findViewById(R.id.send_note_emoji_mode_selected_label);
		
		// A global layout listener fires on every layout pass and is never removed here. The width
		// check below makes its body run once, unless the measured width is still 0.
		ViewTreeObserver vto = mEmojiMode2.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (mEmojiModeSelectedWidth == 0) {
					mEmojiModeSelectedWidth = mEmojiMode2.getMeasuredWidth();
					RelativeLayout.LayoutParams labelLayoutParams = (RelativeLayout.LayoutParams)
							mEmojiModeSelected.getLayoutParams();
					// The label is made narrower than the button by CommonUtil.dpToPixels(20);
					// e.g. a 180 px button and a 40 px result give a 140 px label.
					labelLayoutParams.width = mEmojiModeSelectedWidth - CommonUtil.dpToPixels(20);
					mEmojiModeSelected.setLayoutParams(labelLayoutParams);
					// No duration is set, so the label jumps straight to the mode-2 offset and
					// fillAfter keeps it there. Emoji mode is the starting selection, matching
					// mode 2's styling below.
					TranslateAnimation moveAnimation = new TranslateAnimation(
							0, CommonUtil.dpToPixels(80), 0, 0);
					moveAnimation.setFillAfter(true);
					mEmojiModeSelected.startAnimation(moveAnimation);
					mEmojiMode2.setSelected(true);
					mEmojiMode2.setTextColor(Color.rgb(0, 79, 197));
					mEmojiMode3.setSelected(false);
					mEmojiMode3.setTextColor(Color.rgb(113, 121, 132));
				}
			}
		});
		// Must run before getEmojiViews and getTxtViews, which receive these callbacks.
		initExpressClickCallBack();
		mUpdataExpressionList = new PhotoUploadExpressionList(mActivity);
		mEMojiPager = (ViewPager) mBottomEMojiLayout.findViewById(R.id.send_note_emoji_container);
		mEMojiPointLayout =  (PhotoUploadPointLayout) mBottomEMojiLayout.findViewById(R.id.send_note_emoji_point_layout);
		mEMojiAdapter = new PhotoUploadPagerAdapter();
		mEMojiViews = new ArrayList<View>();
		mEMojiViews = mUpdataExpressionList.getEmojiViews(mEMojiClickCallBack);
		// The dots are sized to the page count, and onPageSelected keeps the highlighted dot on
		// the current page.
		mEMojiPointLayout.stuffContainer(mUpdataExpressionList.getEMojiPageNum());
		mEMojiAdapter.setViews(mEMojiViews);
		mEMojiPager.setAdapter(mEMojiAdapter);
		mEMojiPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				if (mEMojiPointLayout != null) {
					mEMojiPointLayout.setCurrentPoint(position);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
			
			@Override
			public void onPageScrollStateChanged(int state) { }
		});
		
		mTxtPager = (ViewPager) mBottomEMojiLayout.findViewById(R.id.send_note_txt_container);
		mTxtPointLayout =  (PhotoUploadPointLayout) mBottomEMojiLayout.findViewById(R.id.send_note_txt_point_layout);
		mTxtAdapter = new PhotoUploadPagerAdapter();
		mTxtViews = new ArrayList<View>();
		mTxtViews = mUpdataExpressionList.getTxtViews(mTxtClickCallBack);
		mTxtPointLayout.stuffContainer(mUpdataExpressionList.getTxtPageNum());
		mTxtAdapter.setViews(mTxtViews);
		mTxtPager.setAdapter(mTxtAdapter);
		mTxtPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				if (mTxtPointLayout != null) {
					mTxtPointLayout.setCurrentPoint(position);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
			
			@Override
			public void onPageScrollStateChanged(int state) { }
		});
	}
	
	
	/**
	 * Both callbacks insert at the selection start, or append when the cursor is at the end. E.g.
	 * "ab|c" plus emoji "smile" gives "ab[smile]c".
	 */
	private void initExpressClickCallBack(){
		mEMojiClickCallBack = new PhotoUploadExpressionList.EMojiClickCallBack() {
			
			@Override
			public void emojiCallBack(String emoName, String emoResName) {
				// The emoji text carries an ImageSpan from appendEmoji, so the field shows an
				// image while the raw text keeps the bracket token.
				Editable editText = mInputExt.getText();
				int cursorPos = mInputExt.getSelectionStart();
				if (cursorPos != mInputExt.getText().toString().length()) {
					editText.insert(cursorPos, appendEmoji(emoName, emoResName));
				} else {
					editText.append(appendEmoji(emoName, emoResName));
				}
			}
		};
		
		
		mTxtClickCallBack = new PhotoUploadExpressionList.TxtClickCallBack() {
			
			@Override
			public void txtCallBack(String txt) {
				Editable editText = mInputExt.getText();
				int cursorPos = mInputExt.getSelectionStart();
				if (cursorPos != mInputExt.getText().toString().length()) {
					editText.insert(cursorPos, txt);
				} else {
					editText.append(txt);
				}
			}
		};
	}
	
	/**
	 * Shows one pager with its dots and hides the other. notifyDataSetChanged refreshes the pager
	 * that becomes visible.
	 */
	private void changeExpressionStatus(int emojiORTxt){
		if (emojiORTxt == EMOJI_SHOW) { //EMoji
			mEMojiPager.setVisibility(View.VISIBLE);
			mEMojiPointLayout.setVisibility(View.VISIBLE);
			mTxtPager.setVisibility(View.GONE);
			mTxtPointLayout.setVisibility(View.GONE);
			mEMojiAdapter.notifyDataSetChanged();
		} 

		if (emojiORTxt == TXT_SHOW) { //Text
			mEMojiPager.setVisibility(View.GONE);
			mEMojiPointLayout.setVisibility(View.GONE);
			mTxtPager.setVisibility(View.VISIBLE);
			mTxtPointLayout.setVisibility(View.VISIBLE);
			mTxtAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns "[name]" with an ImageSpan over all of it, so the text stays "[smile]" (7 chars,
	 * span 0..7) while the image is drawn. If no drawable named emoResName exists in package
	 * com.vellefen.plus, getIdentifier returns 0 and the plain bracket text is returned.
	 */
	private SpannableStringBuilder appendEmoji(String emoName, String emoResName){
		String faceStr = "[" + emoName + "]";
		SpannableStringBuilder sb = new SpannableStringBuilder(faceStr);
		String imgName = emoResName;

		int resId = getResources().getIdentifier(imgName, "drawable", "com.vellefen.plus");
		if (resId != 0) {
			Drawable d = getResources().getDrawable(resId);
			final int dWidth = d.getIntrinsicWidth();
			final int dHeight = d.getIntrinsicHeight();
			d.setBounds(0, 0, dWidth, dHeight);
			ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
			sb.setSpan(span, 0, faceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return sb;
	}
	
	/**
	 * Backspace that removes a whole "[name]" token when it has an ImageSpan, and otherwise one
	 * character. E.g. "hi[smile]" with the cursor at 9 gives indexLeft 2 and indexRight 9, so 2..9
	 * is deleted, leaving "hi".
	 */
	private void removeEmoji() {
		Editable editText = mInputExt.getText();
		int selectPos = mInputExt.getSelectionStart();
		// Only text before the cursor is examined, so the token must end right at the cursor.
		String editTextStr = editText.toString().substring(0, selectPos);
		int pos = editTextStr.length();
		boolean foundNum = false;
		if (editTextStr != null && pos > 0) {
			char lastChar = editTextStr.charAt(pos - 1);
			if (lastChar == ']') {
				int indexLeft = editTextStr.lastIndexOf('[');
				int indexRight = editTextStr.lastIndexOf(']') + 1;
				if (indexRight > indexLeft) {
					ImageSpan[] spans = editText.getSpans(indexLeft, indexRight, ImageSpan.class);
					// A plain "]" typed without a span fails this check, so only that one
					// character is deleted below.
					if (spans != null && spans.length > 0) {
						editText.delete(indexLeft, indexRight);
						editText.removeSpan(spans[spans.length - 1]);
						foundNum = true;
					}
				}
			}
		}
		// With the cursor at 0, pos is 0 and nothing is deleted.
		if (!foundNum && editTextStr != null && editTextStr.length() > 0) {
			mInputExt.getText().delete(pos - 1, pos);
		}
	}
	
	/**
	 * Acts only when the activity has a focused view. It then focuses mInputExt, asks the input
	 * method manager to show the keyboard without force flags, and calls onShow whether or not the
	 * keyboard appears.
	 */
	public void showSoftKeyboard(Activity mActivity) {
		if (mActivity != null) {
			View firstHasFocusableView = mActivity.getCurrentFocus();
			LogUtil.debugLog(BaseEmojiFragment.this, "showSoftKeyboard", "showSoftKeyboard mInputExt==:" + mInputExt);
			if (firstHasFocusableView != null) {
				mInputExt.requestFocus();
				LogUtil.debugLog(BaseEmojiFragment.this, "showSoftKeyboard", "showSoftKeyboard execute==:");
				((InputMethodManager) VellefenPlusApplication.context
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.showSoftInput(mInputExt, 0);
				if (mKeyboradListener != null) {
					mKeyboradListener.onShow();
				}
			}
		}
	}

	/**
	 * Uses the window token of the currently focused view. HIDE_NOT_ALWAYS still hides a keyboard
	 * shown without SHOW_FORCED, as showSoftKeyboard's flag 0 does. onHide fires only when a token
	 * exists.
	 */
	public void hideSoftKeyboardNotAlways(Activity mActivity) {
		if (mActivity != null) {
			View firstHasFocusableView = mActivity.getCurrentFocus();
			if (firstHasFocusableView != null) {
				IBinder iBinder = firstHasFocusableView.getWindowToken();
				if (iBinder != null) {
					mInputExt.clearFocus();
					LogUtil.debugLog(BaseEmojiFragment.this, "hideSoftKeyboardNotAlways", "hideSoftKeyboardNotAlways view==" + firstHasFocusableView);
					((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(iBinder,
									InputMethodManager.HIDE_NOT_ALWAYS);
					if (mKeyboradListener != null) {
						mKeyboradListener.onHide();
					}
				}
			}
		}
	}

	public void setKeyboradListener(KeyboradListener keyboradListener) {
		this.mKeyboradListener = keyboradListener;
	}
	
	/**
	 * Notified after each show or hide request made by this class.
	 */
	public interface KeyboradListener{
		void onHide();
		void onShow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Mode 1 returns to typing: keyboard shown and panel hidden.
		case R.id.send_note_emoji_mode_1:
			showSoftKeyboard(mActivity);
			mBottomEMojiLayout.setVisibility(View.GONE);
			break;
		// Only acts when switching. The label slides over 200 ms from screenWidth/2 +
		// dpToPixels(10) back to dpToPixels(80), the same spot set at first layout.
		case R.id.send_note_emoji_mode_2:
			if (!mEmojiMode2.isSelected()) {
				mEmojiMode2.setSelected(true);
				mEmojiMode3.setSelected(false);
				mEmojiMode2.setTextColor(Color.rgb(0, 79, 197));
				mEmojiMode3.setTextColor(Color.rgb(113, 121, 132));
				TranslateAnimation moveAnimation = new TranslateAnimation(
						(VellefenPlusApplication.screenWidth / 2
								+ CommonUtil.dpToPixels(10)), CommonUtil.dpToPixels(80), 0, 0);
				moveAnimation.setDuration(200);
				moveAnimation.setFillAfter(true);
				mEmojiModeSelected.startAnimation(moveAnimation);
				changeExpressionStatus(EMOJI_SHOW);
			}
			break;
		// Mirror of mode 2: the label slides to screenWidth/2 + dpToPixels(10); e.g. a 1080 px
		// screen puts it at 540 plus that offset.
		case R.id.send_note_emoji_mode_3:
			if (!mEmojiMode3.isSelected()) {
				mEmojiMode2.setSelected(false);
				mEmojiMode3.setSelected(true);
				mEmojiMode2.setTextColor(Color.rgb(113, 121, 132));
				mEmojiMode3.setTextColor(Color.rgb(0, 79, 197));
				TranslateAnimation moveAnimation = new TranslateAnimation(
						CommonUtil.dpToPixels(80),
						(VellefenPlusApplication.screenWidth / 2
								+ CommonUtil.dpToPixels(10)), 0, 0);
				moveAnimation.setDuration(200);
				moveAnimation.setFillAfter(true);
				mEmojiModeSelected.startAnimation(moveAnimation);
				changeExpressionStatus(TXT_SHOW);
			}
			break;
		// Mode 4 acts as backspace through removeEmoji.
		case R.id.send_note_emoji_mode_4:
			removeEmoji();
			break;
		// Toggles the panel and hides the keyboard in both cases. bringToFront draws the panel
		// above its sibling views.
		case R.id.send_note_input_emoji:
			if (mBottomEMojiLayout.getVisibility() == View.VISIBLE) {
				mBottomEMojiLayout.setVisibility(View.GONE);
			} else {
				mBottomEMojiLayout.setVisibility(View.VISIBLE);
				mBottomEMojiLayout.bringToFront();
			}
			hideSoftKeyboardNotAlways(mActivity);
			break;
		default:
			break;
		}
	}
	
}
