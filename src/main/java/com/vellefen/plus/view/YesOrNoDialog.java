/*
 * Builds a small yes/no dialog from one inflated layout and reports the choice to YesOrNoListener.
 * Each constructor inflates the layout, fills and shows or hides its title and description views,
 * wires both buttons, and creates a 258dp wide Dialog with a transparent window background.
 * Callers call setYesOrNoListener, then show, and close it with dismiss or cancel. Only the isExit
 * constructor closes the dialog itself on a button tap; with the others the listener must close
 * it.
 */
package com.vellefen.plus.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.vellefen.plus.R;
import com.vellefen.plus.util.CommonUtil;

public class YesOrNoDialog {
	
	/**
	 * Read at tap time, so it can be set after construction; while it is null, the buttons do
	 * nothing.
	 */
	private YesOrNoListener mListener;
	private TextView mTitle;
	private TextView mYes;
	private TextView mNo;
	private TextView mDescription;
	private TextView mDescriptionSp;
	private Window window;
	private Activity mActivity;
	private LayoutInflater mInflater;
	private View mView;
	private Dialog mDialog;

	/*isExit 为 true 时不显示Title，只显示描述内容；否则只显示Title*/
	public YesOrNoDialog(Activity context,LayoutInflater inflater,String desc_or_title,String yesTxt,String noTxt,boolean isExit) {
		mActivity = context;
		mInflater = inflater;
		mView = mInflater.inflate(R.layout.yes_or_no_dialog_layout, null);
		TextView title =(TextView)mView.findViewById(R.id.yes_or_no_dialog_title);
		TextView titleSp =(TextView)mView.findViewById(R.id.yes_or_no_dialog_sp_0);
		TextView desc =(TextView)mView.findViewById(R.id.yes_or_no_dialog_description);
		TextView descSp =(TextView)mView.findViewById(R.id.yes_or_no_dialog_description_sp);
		TextView yes =(TextView)mView.findViewById(R.id.yes_or_no_choose_yes);
		TextView no =(TextView)mView.findViewById(R.id.yes_or_no_choose_no);
		
		if(isExit){
			title.setVisibility(View.GONE);
			titleSp.setVisibility(View.GONE);
			desc.setText(desc_or_title);
			desc.setTextSize(16f);
			desc.setTextColor(Color.WHITE);
		}else{
			title.setText(desc_or_title);
			desc.setVisibility(View.GONE);
			descSp.setVisibility(View.GONE);
		}
		yes.setText(yesTxt);
		no.setText(noTxt);
		// The dialog is cancelled before the listener runs, and only when a listener is set.
		yes.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				if(mListener != null){
					mDialog.cancel();
					mListener.onYesListener();
				}
			}
		});
		no.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				if(mListener != null){
					mDialog.cancel();
					mListener.onNoListener();
				}
			}
		});
		if(mView != null){
			// The same window width and height are used whether or not isExit is set.
			mDialog = new Dialog(mActivity, R.style.fullscreendialog);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setContentView(mView);
			window = mDialog.getWindow();
			if(isExit){
				window.setLayout(CommonUtil.dpToPixels(258), CommonUtil.dpToPixels(90));
			}else{
				window.setLayout(CommonUtil.dpToPixels(258), CommonUtil.dpToPixels(90));
			}
			window.setWindowAnimations(R.style.take_photo_dialog_animation);
			// A transparent window background leaves only the layout's own drawing visible.
			window.setBackgroundDrawable(new ColorDrawable(0));
		}
	}



	public void show(){
		if(mDialog != null){
			mDialog.show();
		}
	}
	
	public void dismiss(){
		if(mDialog != null){
			mDialog.dismiss();
		}
	}
	
	public void cancel(){
		if(mDialog != null){
			mDialog.cancel();
		}
	}
	
	/**带标题和描述的对话框，不可点击外部取消；返回键视为点击“否”
	 * @param isCheckUpdate 为 true 时替换标题分隔线的背景
	 */
	public YesOrNoDialog(Activity context,LayoutInflater inflater,String titleTxt,String description,String yesTxt,String noTxt,int heigth
			,boolean isCheckUpdate) {
		// The title separator stays visible here, unlike the isExit form, and only its background
		// changes when isCheckUpdate is true.
		mActivity = context;
		mInflater = inflater;
		mView = mInflater.inflate(R.layout.yes_or_no_dialog_layout, null);
		mTitle =(TextView)mView.findViewById(R.id.yes_or_no_dialog_title);
		mTitle.setText(titleTxt);
		mDescription = (TextView)mView.findViewById(R.id.yes_or_no_dialog_description);
		mDescription.setVisibility(View.VISIBLE);
		mDescription.setText(description);
		mDescriptionSp = (TextView)mView.findViewById(R.id.yes_or_no_dialog_description_sp);
		mDescriptionSp.setVisibility(View.VISIBLE);
		if(isCheckUpdate){
			TextView spTime =(TextView)mView.findViewById(R.id.yes_or_no_dialog_sp_0);
			spTime.setBackgroundResource(R.drawable.dialog_normal_sp);
		}
		mYes = (TextView)mView.findViewById(R.id.yes_or_no_choose_yes);
		mYes.setText(yesTxt);
		// The button only notifies the listener and leaves the dialog open.
		mYes.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				if(mListener != null){
					mListener.onYesListener();
				}
			}
		});
		mNo = (TextView)mView.findViewById(R.id.yes_or_no_choose_no);
		mNo.setText(noTxt);
		mNo.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				if(mListener != null){
					mListener.onNoListener();
				}
			}
		});
		if(mView != null){
			// setCanceledOnTouchOutside is not called here, unlike the other constructors.
			mDialog = new Dialog(mActivity, R.style.fullscreendialog);
			mDialog.setContentView(mView);
			window = mDialog.getWindow();
			// The height is given in dp; for example, heigth 120 is converted by
			// CommonUtil.dpToPixels before the layout is set.
			window.setLayout(CommonUtil.dpToPixels(258), CommonUtil.dpToPixels(heigth));
			window.setWindowAnimations(R.style.take_photo_dialog_animation);
			window.setBackgroundDrawable(new ColorDrawable(0));
		}
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){   
		    @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {   
		          // The check fires once per press, on key up, and only while the dialog is
		          // showing. Returning false lets the dialog's default back handling still run
		          // after onNoListener.
		          if (keyCode==KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mDialog.isShowing() && mListener != null){   
		        	  mListener.onNoListener(); 

		          }
		          return false;   
		    }   
		}); 
	}
	/**带标题和描述的对话框，高度由 heigth 指定
	 */
	public YesOrNoDialog(Activity context,LayoutInflater inflater,String titleTxt,String description,String yesTxt,String noTxt,int heigth) {
		// Same as the isCheckUpdate constructor, but it uses 16sp description text, can be
		// cancelled by an outside touch and has no back-key handling.
		mActivity = context;
		mInflater = inflater;
		mView = mInflater.inflate(R.layout.yes_or_no_dialog_layout, null);
		mTitle =(TextView)mView.findViewById(R.id.yes_or_no_dialog_title);
		mTitle.setText(titleTxt);
		mDescription = (TextView)mView.findViewById(R.id.yes_or_no_dialog_description);
		mDescription.setVisibility(View.VISIBLE);
		mDescription.setText(description);
		mDescription.setTextSize(16f);
		mDescriptionSp = (TextView)mView.findViewById(R.id.yes_or_no_dialog_description_sp);
		mDescriptionSp.setVisibility(View.VISIBLE);
		mYes = (TextView)mView.findViewById(R.id.yes_or_no_choose_yes);
		mYes.setText(yesTxt);
		mYes.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				if(mListener != null){
					mListener.onYesListener();
				}
			}
		});
		mNo = (TextView)mView.findViewById(R.id.yes_or_no_choose_no);
		mNo.setText(noTxt);
		mNo.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				if(mListener != null){
					mListener.onNoListener();
				}
			}
		});
		if(mView != null){
			mDialog = new Dialog(mActivity, R.style.fullscreendialog);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setContentView(mView);
			window = mDialog.getWindow();
			window.setLayout(CommonUtil.dpToPixels(258), CommonUtil.dpToPixels(heigth));
			window.setWindowAnimations(R.style.take_photo_dialog_animation);
			window.setBackgroundDrawable(new ColorDrawable(0));
		}
	}
	/**只带标题的对话框
	 */
	public YesOrNoDialog(Activity context,LayoutInflater inflater,String titleTxt,String yesTxt,String noTxt) {
		// The description views keep whatever visibility the layout gives them, and the height is
		// fixed at 90dp.
		mActivity = context;
		mInflater = inflater;
		mView = mInflater.inflate(R.layout.yes_or_no_dialog_layout, null);
		mTitle =(TextView)mView.findViewById(R.id.yes_or_no_dialog_title);
		mTitle.setText(titleTxt);
		mYes = (TextView)mView.findViewById(R.id.yes_or_no_choose_yes);
		mYes.setText(yesTxt);
		mYes.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				if(mListener != null){
					mListener.onYesListener();
				}
			}
		});
		mNo = (TextView)mView.findViewById(R.id.yes_or_no_choose_no);
		mNo.setText(noTxt);
		mNo.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				if(mListener != null){
					mListener.onNoListener();
				}
			}
		});
		if(mView != null){
			mDialog = new Dialog(mActivity, R.style.fullscreendialog);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setContentView(mView);
			window = mDialog.getWindow();
			window.setLayout(CommonUtil.dpToPixels(258), CommonUtil.dpToPixels(90));
			window.setWindowAnimations(R.style.take_photo_dialog_animation);
			window.setBackgroundDrawable(new ColorDrawable(0));
		}
	}
	
	
	/**
	 * Replaces any earlier listener; passing null turns the buttons into no-ops.
	 */
	public void setYesOrNoListener(YesOrNoListener listener){
		this.mListener = listener;
	}
	public interface YesOrNoListener{
		public void onYesListener();
		public void onNoListener();
	}
}
