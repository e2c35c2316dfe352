/*
 * Gives an activity a bottom panel for inserting emoji images or text snippets into an EditText
 * held in mInputExt, and manages the soft keyboard around that panel. A subclass must assign
 * mInputExt and isShowKeyboard and then call initEMojiView with the layout holding the panel;
 * after that, onClick handles the mode buttons. initEMojiView builds two ViewPagers (emoji and
 * text) from PhotoUploadExpressionList and passes it click callbacks that insert at the cursor.
 * Mode 2 and mode 3 switch which pager is visible and slide a selection label between two fixed
 * offsets. Mode 4 deletes backwards, removing a whole "[alt]" emoji span at once. The keyboard
 * helpers notify an optional KeyboradListener after they act.
 */
package com.vellefen.plus.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.plus.R;
import com.vellefen.plus.adapter.PhotoUploadPagerAdapter;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.plus.view.PhotoUploadExpressionList;
import com.vellefen.plus.view.PhotoUploadPointLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class BaseEmojiActivity extends BaseActivity1 implements View.OnClickListener
{

	public static final String TAG = "BaseEmojiActivity";
	/**
	 * Codes passed to changeExpressionStatus: EMOJI_SHOW shows the emoji pager and its dots,
	 * TXT_SHOW shows the text pager and its dots.
	 */
	private static final int EMOJI_SHOW = 1001;
	private static final int TXT_SHOW = 1002;
	/**
	 * Starts this base class directly, with no extras.
	 */
	public static void show(Activity mySelf)
	{
		Intent intent = new Intent(mySelf, BaseEmojiActivity.class);
		mySelf.startActivity(intent);
	}
	
	
	/**
	 * Measured width of the mode-2 button; 0 means not measured yet, which makes the layout
	 * listener in initEMojiView act only once.
	 */
	public int mEmojiModeSelectedWidth = 0;
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature only takes effect before the content view is set, so subclasses
		// must call setContentView after this.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void initEMojiView(View parentLayout)
	{
		// showSoftKeyboard does nothing while no view has focus, so it is posted 800 ms later
		// instead of being called right away.
		if(isShowKeyboard)
		{
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					showSoftKeyboard(BaseEmojiActivity.this);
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

		// A global layout listener fires on every layout pass; the zero-width check limits the
		// setup to the first pass where the button reports a nonzero width, and a pass that
		// measures 0 is simply retried on the next one.
		ViewTreeObserver vto = mEmojiMode2.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				if (mEmojiModeSelectedWidth == 0)
				{
					mEmojiModeSelectedWidth = mEmojiMode2.getMeasuredWidth();

					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEmojiModeSelected
							.getLayoutParams();
					// The label is made 20 dp narrower than the button; e.g. a 180 px button with
					// dpToPixels(20) returning 40 gives a 140 px label.
					layoutParams.width = mEmojiModeSelectedWidth
							- CommonUtil.dpToPixels(20);
					mEmojiModeSelected.setLayoutParams(layoutParams);

					// With no duration set, the label jumps straight to the 80 dp offset, which is
					// its resting place for mode 2; setFillAfter keeps it there after the
					// animation ends.
					TranslateAnimation animation = new TranslateAnimation(0,
							CommonUtil.dpToPixels(80), 0, 0);
					animation.setFillAfter(true);
					mEmojiModeSelected.startAnimation(animation);

					mEmojiMode2.setSelected(true);
					mEmojiMode2.setTextColor(Color.rgb(0, 79, 197));
					mEmojiMode3.setSelected(false);
					mEmojiMode3.setTextColor(Color.rgb(113, 121, 132));
				}
			}
		});

		// The callbacks must exist before getEmojiViews and getTxtViews receive them below.
		initExpressClickCallBack();

		mUpdataExpressionList = new PhotoUploadExpressionList(this);
		mEMojiPager = (ViewPager) mBottomEMojiLayout.findViewById(
				R.id.send_note_emoji_container);
		mEMojiPointLayout = (PhotoUploadPointLayout) mBottomEMojiLayout
				.findViewById(R.id.send_note_emoji_point_layout);
		mEMojiAdapter = new PhotoUploadPagerAdapter();
		mEMojiViews = new ArrayList<View>();
		mEMojiViews = mUpdataExpressionList.getEmojiViews(mEMojiClickCallBack);

		// One indicator dot is created per page reported by the expression list.
		mEMojiPointLayout.stuffContainer(mUpdataExpressionList
				.getEMojiPageNum());
		mEMojiAdapter.setViews(mEMojiViews);
		mEMojiPager.setAdapter(mEMojiAdapter);
		// Keeps the highlighted dot in step with the visible emoji page.
		mEMojiPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position) {
				if (mEMojiPointLayout != null){
					mEMojiPointLayout.setCurrentPoint(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		
		mTxtPager = (ViewPager) mBottomEMojiLayout.findViewById(
				R.id.send_note_txt_container);
		mTxtPointLayout = (PhotoUploadPointLayout) mBottomEMojiLayout
				.findViewById(R.id.send_note_txt_point_layout);
		mTxtAdapter = new PhotoUploadPagerAdapter();
		mTxtViews = new ArrayList<View>();
		mTxtViews = mUpdataExpressionList.getTxtViews(mTxtClickCallBack);

		mTxtPointLayout.stuffContainer(mUpdataExpressionList
				.getTxtPageNum());
		mTxtAdapter.setViews(mTxtViews);
		mTxtPager.setAdapter(mTxtAdapter);
		// Same dot syncing as the emoji pager, for the text pager.
		mTxtPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				if (mTxtPointLayout != null)
				{
					mTxtPointLayout.setCurrentPoint(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});
	}

	/**
	 * 初始化表情点击事件
	 */
	private void initExpressClickCallBack() {
		mEMojiClickCallBack = new PhotoUploadExpressionList.EMojiClickCallBack() {

			@Override
			public void emojiCallBack(String alt, String filename) {
				// Inserts at the cursor, or appends when the cursor is at the end; in both cases
				// the result is text that carries an image span.
				Editable et = mInputExt.getText();

				int start = mInputExt.getSelectionStart();// 获取光标所在位置
				if (start != mInputExt.getText().toString().length()) {
					et.insert(start, appendEmoji(alt, filename));
				} else {
					et.append(appendEmoji(alt, filename));
				}
			}
		};

		mTxtClickCallBack = new PhotoUploadExpressionList.TxtClickCallBack() {
			@Override
			public void txtCallBack(String string) {
				// Same cursor rule as the emoji callback, but the snippet is inserted as plain
				// text with no span.
				Editable et = mInputExt.getText();
				int start = mInputExt.getSelectionStart();
				if (start != mInputExt.getText().toString().length()) {
					et.insert(start, string);
				} else {
					et.append(string);
				}
			}
		};
	}
	/**
	 * change the expression mode
	 *
	 * @param showMode
	 */
	private void changeExpressionStatus(int showMode) {
		// The two checks are independent, so any other value leaves both pagers as they are;
		// notifyDataSetChanged refreshes the pager that becomes visible.
		if (showMode == EMOJI_SHOW) {
			mEMojiPager.setVisibility(View.VISIBLE);
			mEMojiPointLayout.setVisibility(View.VISIBLE);
			mTxtPager.setVisibility(View.GONE);
			mTxtPointLayout.setVisibility(View.GONE);
			mEMojiAdapter.notifyDataSetChanged();
		}
		if (showMode == TXT_SHOW) {
			mEMojiPager.setVisibility(View.GONE);
			mEMojiPointLayout.setVisibility(View.GONE);
			mTxtPager.setVisibility(View.VISIBLE);
			mTxtPointLayout.setVisibility(View.VISIBLE);
			mTxtAdapter.notifyDataSetChanged();
		}
	}

	
	/**
	 * Builds the text "[alt]" and covers all of it with an ImageSpan, e.g. alt "smile" gives a
	 * span over 0..7. removeEmoji relies on this exact span-to-bracket match. If the drawable is
	 * not found, the bare bracket text is returned.
	 */
	private SpannableStringBuilder appendEmoji(String alt, String filename)
	{
		String character = "[" + alt + "]";
		SpannableStringBuilder ssb = new SpannableStringBuilder(character);

		// filename is looked up by name as a drawable in the com.vellefen.plus package; 0 means no
		// such resource.
		int resId = getResources().getIdentifier(filename, "drawable",
				"com.vellefen.plus");
		if (resId != 0)
		{
			Drawable drawable = getResources().getDrawable(resId);
			int width = drawable.getIntrinsicWidth();
			int heigth = drawable.getIntrinsicHeight();
			// An ImageSpan draws its drawable at its bounds, so the drawable is given its
			// intrinsic size here.
			drawable.setBounds(0, 0, width, heigth);

			ImageSpan span = new ImageSpan(drawable,
					ImageSpan.ALIGN_BOTTOM);
			ssb.setSpan(span, 0, character.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return ssb;
	}

	/**
	 * 删除光标前的一个表情或字符
	 */
	private void removeEmoji()
	{
		// Only the text before the cursor is examined. For "hi[smile]" with the cursor at 9, s=2
		// and e=9; an ImageSpan from 2 to 9 makes the whole seven characters go at once. Otherwise
		// a single character before the cursor is deleted, and nothing happens when the cursor is
		// at 0.
		Editable et = mInputExt.getText();
		int start = mInputExt.getSelectionStart();// 获取光标所在位置
		String content = et.toString().substring(0, start);
		int len = content.length();
		boolean contain = false;
		if (content != null && len > 0 && content.charAt(len - 1) == ']')
		{
			int s = content.lastIndexOf('[');
			int e = content.lastIndexOf(']') + 1;
			if (e > s)
			{
				ImageSpan[] spans = et.getSpans(s, e, ImageSpan.class);
				// The last span found must start exactly at the last '[' and end right after the
				// ']'; brackets typed by hand have no such span and are deleted one character at a
				// time.
				if (spans != null && spans.length > 0
						&& et.getSpanStart(spans[spans.length - 1]) == s
						&& et.getSpanEnd(spans[spans.length - 1]) == e)
				{
					et.delete(s, e);
					et.removeSpan(spans[spans.length - 1]);
					contain = true;
				}
			}
		}
		if (!contain)
		{
			// len equals the cursor position, so this removes the character just before the
			// cursor.
			if (content != null && content.length() > 0)
				mInputExt.getText().delete(len - 1, len);
		}
	}
	@Override
	public void onClick(View view)
	{
		// Tapping the emoji toggle shows or hides the panel and hides the keyboard either way;
		// bringToFront puts the panel above sibling views.
		switch (view.getId())
		{
		case R.id.send_note_input_emoji:
			if(mBottomEMojiLayout.getVisibility()==View.VISIBLE)
			{
				mBottomEMojiLayout.setVisibility(View.GONE);
			}
			else
			{
				mBottomEMojiLayout.setVisibility(View.VISIBLE);
				mBottomEMojiLayout.bringToFront();
			}
			hideSoftKeyboardNotAlways(BaseEmojiActivity.this);
			
			break;
		// Mode 1 returns to the keyboard and closes the panel.
		case R.id.send_note_emoji_mode_1:
			showSoftKeyboard(BaseEmojiActivity.this);
			mBottomEMojiLayout.setVisibility(View.GONE);
			break;
		case R.id.send_note_emoji_mode_2:
			// The isSelected check stops repeated taps from replaying the slide and reloading the
			// pager.
			if (!mEmojiMode2.isSelected())
			{
				mEmojiMode2.setSelected(true);
				mEmojiMode3.setSelected(false);

				mEmojiMode2.setTextColor(Color.rgb(0, 79, 197));
				mEmojiMode3.setTextColor(Color.rgb(113, 121, 132));

				// Slides the label from the mode-3 offset (half the screen width plus 10 dp) back
				// to the mode-2 offset of 80 dp over 200 ms; e.g. on a 1080 px screen where 10 dp
				// is 30 px, it moves from 570 px to the 80 dp offset.
				TranslateAnimation animation = new TranslateAnimation(
						(VellefenPlusApplication.screenWidth / 2)
								+ CommonUtil.dpToPixels(10),
						CommonUtil.dpToPixels(80), 0, 0);
				animation.setDuration(200);
				animation.setFillAfter(true);
				mEmojiModeSelected.startAnimation(animation);

				changeExpressionStatus(EMOJI_SHOW);
			}
			break;
		case R.id.send_note_emoji_mode_3:
			if (!mEmojiMode3.isSelected())
			{
				mEmojiMode2.setSelected(false);
				mEmojiMode3.setSelected(true);

				mEmojiMode2.setTextColor(Color.rgb(113, 121, 132));
				mEmojiMode3.setTextColor(Color.rgb(0, 79, 197));

				// This is the reverse of the mode-2 slide: from 80 dp out to half the screen width
				// plus 10 dp.
				TranslateAnimation animation = new TranslateAnimation(
						CommonUtil.dpToPixels(80),
						(VellefenPlusApplication.screenWidth / 2)
								+ CommonUtil.dpToPixels(10), 0, 0);
				animation.setDuration(200);
				animation.setFillAfter(true);
				mEmojiModeSelected.startAnimation(animation);

				changeExpressionStatus(TXT_SHOW);
			}
			break;
		// Mode 4 acts as a backspace that understands emoji spans.
		case R.id.send_note_emoji_mode_4:
			removeEmoji();
			break;
		default:
			break;
		}
	}
	/**
	 * Root of the panel; the buttons and pagers below are looked up inside it by initEMojiView.
	 */
	public RelativeLayout mBottomEMojiLayout;						
	public Button mEmojiMode1;									
	public Button mEmojiMode2;									
	public Button mEmojiMode3;									
	public Button mEmojiMode4;									
	public TextView mEmojiModeSelected;							
	public PhotoUploadExpressionList mUpdataExpressionList;		// 上传表情图片表情类
	public ViewPager mEMojiPager;								// 表情视图
	public PhotoUploadExpressionList.EMojiClickCallBack mEMojiClickCallBack;  // 表情点击事件
	public PhotoUploadPointLayout mEMojiPointLayout;			//  表情切换转换点
	public PhotoUploadPagerAdapter mEMojiAdapter;				// 表情适配器
	public List<View> mEMojiViews;								// 表情列表
	public ViewPager mTxtPager;
	public PhotoUploadExpressionList.TxtClickCallBack mTxtClickCallBack;
	public PhotoUploadPointLayout mTxtPointLayout;
	public PhotoUploadPagerAdapter mTxtAdapter;
	public List<View> mTxtViews;
	
	/**
	 * Target of every insert, delete and focus change here, and it is used without a null check,
	 * so it must be assigned before initEMojiView and before any callback or keyboard call.
	 */
	EditText mInputExt;
	/**
	 * Read once in initEMojiView to decide whether the keyboard is opened after the delayed post.
	 */
	boolean isShowKeyboard;
	/**
	 * 隐藏键盘
	 */
	public void hideSoftKeyboardNotAlways(Activity activity) {  
        // The method returns without clearing focus or notifying the listener when there is no
        // activity, no focused view or no window token. HIDE_NOT_ALWAYS does not close a keyboard
        // the user explicitly forced open.
        if (activity == null) {  
            return;  
        }  
        View view = activity.getCurrentFocus();  
        if (view == null) {  
            return;  
        }  
        IBinder binder = view.getWindowToken();  
        if (binder == null) {  
            return;  
        }  
        mInputExt.clearFocus();
        LogUtil.debugLog(this, "hideSoftKeyboardNotAlways", "hideSoftKeyboardNotAlways view=="+view);
        ((InputMethodManager)activity.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(binder,  
              InputMethodManager.HIDE_NOT_ALWAYS); 

		if (mKeyboradListener != null) {
			mKeyboradListener.onHide();
		}
    }
	
	/**
     * 显示键盘  
     */
    public void showSoftKeyboard(Activity activity) {  
        // Needs some focused view in the activity, then moves focus to mInputExt and asks the
        // input method service from the application context to show the keyboard for it. The
        // listener is notified without checking whether the keyboard actually appeared.
        if (activity == null) {  
            return;
        }  
        View view = activity.getCurrentFocus(); 
        LogUtil.debugLog(this, "showSoftKeyboard", "showSoftKeyboard mInputExt==:"+mInputExt);
        if (view == null) { 
            return;  
        }
        mInputExt.requestFocus();
        LogUtil.debugLog(this, "showSoftKeyboard", "showSoftKeyboard execute==:");
        ((InputMethodManager)VellefenPlusApplication.context.getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(mInputExt, 0);

		if (mKeyboradListener != null) {
			mKeyboradListener.onShow();
		}
    }  
    /**
     * Optional; while null, the show and hide helpers notify no one.
     */
    KeyboradListener mKeyboradListener;
	public void setKeyboradListener(KeyboradListener keyboradListener) {
		this.mKeyboradListener = keyboradListener;
	}
	/**
	 * Called after showSoftKeyboard or hideSoftKeyboardNotAlways has made its request, and only
	 * when neither returned early.
	 */
	public interface KeyboradListener {
		public void onHide();
		public void onShow();
	}
	
}
