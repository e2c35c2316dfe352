/*
 * Lays out up to six mention avatars in a row inside a RelativeLayout, chaining each one to the
 * previous with RIGHT_OF. When the list holds more than six users, a more icon is added at the
 * right edge. An avatar tap passes its User to the callback, and the icon tap calls onMoreClick.
 * Both read the callback at click time, so setClickCallBack can come before or after
 * stuffContainer.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vellefen.plus.R;
import com.vellefen.plus.model.User;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.volley.RequestManager;

import java.util.List;

public class NoteDetailMentionView extends RelativeLayout{

	private Context mContext;
	private static final int IMAGE_WIDTH = CommonUtil.dpToPixels(40);
	private static final int MARGIN = CommonUtil.dpToPixels(5);
	private ImageView mMoreIcon;
	private UserClickCallBack mCallBack;

	public NoteDetailMentionView(Context context) {
		super(context);
		init(context);
	}
	
	public NoteDetailMentionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public NoteDetailMentionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		this.mContext = context;
		setPadding(0, CommonUtil.dpToPixels(5), 0, CommonUtil.dpToPixels(5));
	}
	
	public void stuffContainer(final List<User> list){
		// Null or empty input returns before removeAllViews, so the avatars from the previous call
		// stay on screen.
		if(list == null || list.size() <= 0){
			return;
		}else{
			this.removeAllViews();
			final int size = list.size();
			for(int i = 0;i< size;i++){
				// Example: nine users give six avatars plus the more icon, while exactly six give
				// six avatars and no icon.
				if(i >= 6) break;
				final User user = list.get(i);
				CustomImageView imageView = new CustomImageView(getContext());
				imageView.setBackgroundResource(R.drawable.avatar_default_96);
				// Each avatar needs an id so that the next one can reference it in its RIGHT_OF
				// rule.
				imageView.setId(imageView.hashCode());
				LayoutParams layoutParams = new LayoutParams(IMAGE_WIDTH, IMAGE_WIDTH);
				if(getChildCount() > 0){
					// Only the first avatar gets a 5dp left margin, and every avatar gets 5dp on
					// the right.
					layoutParams.addRule(RelativeLayout.RIGHT_OF, getChildAt((getChildCount() - 1)).getId());
					layoutParams.setMargins(0, 0, CommonUtil.dpToPixels(5), 0);
				}else{
					layoutParams.setMargins(CommonUtil.dpToPixels(5), 0, CommonUtil.dpToPixels(5), 0);
				}
				RequestManager.loadImage(CommonUtil.imageUrlAdapter(user.getAvatar(), 0), RequestManager.getImageListener(imageView));
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mCallBack != null){
							mCallBack.onClick(user);
						}
					}
				});
				addView(imageView, layoutParams);
			}
			if(size > 6){
				mMoreIcon = new ImageView(mContext);
				mMoreIcon.setImageResource(R.drawable.profile_icon_detail);
				mMoreIcon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mCallBack != null){
							mCallBack.onMoreClick();
						}
					}
				});
				LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// The icon is aligned to the right edge and centred vertically, so it does not
				// follow the avatar chain.
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams.setMargins(0, 0, MARGIN, 0);
				addView(mMoreIcon, layoutParams);
			}
		}
	}
	
	public void setClickCallBack(UserClickCallBack callBack){
		this.mCallBack = callBack;
	}
	
	public interface UserClickCallBack{
		
		void onMoreClick();
		
		void onClick(User user);
	}
}
