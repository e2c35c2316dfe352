/*
 * Binds a list of Note objects to recycled timeline rows for a list view. getView inflates or
 * reuses a row and caches its child views in a TimelineViewHolder. It sizes the main image to the
 * screen width minus the right bar, with a height from CommonUtil. setTimeLineContentView then
 * fills every section from the note. The mImageWidth and mImageHeight fields are shared across
 * rows: the width is fixed at construction, while the height is overwritten on each getView call.
 * Taps on the row's views are forwarded to the callback given through setTimeLineClickCallBack, so
 * that callback should be set before rows can be touched.
 */
package com.vellefen.plus.adapter;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.vellefen.plus.R;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.ui.activity.BaseFragmentActivity;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.ContentRendering;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.plus.view.AutomaticLineFeedLayout;
import com.vellefen.plus.view.LikeAnimation;
import com.vellefen.plus.view.TimeLineImageGesture;
import com.vellefen.plus.view.TimeLineImageView;
import com.vellefen.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Because views are recycled, every section is shown or hidden explicitly on each bind, so no
 * state carries over from the note that used the row before.
 */
public class TimeLineAdapter extends BaseAdapter {

	BaseFragmentActivity mActivity;
	LayoutInflater mInflater;
	List<Note> mList = new ArrayList<Note>();
	private PhotosAdapter.TimeLineClickCallBack mTimeLineCallBack;
	int mFragmentId;
	String mTabId;
	String mLikeStr, mCommentPrefixStr, mCommentSuffixStr, mBannerUrl;
	int mImageWidth, mImageHeight, mWithAvatarSize, mWithAvatarMargin;
	private Drawable mAvatarDrawable;

	/**
	 * Reads all sizes and the default avatar once, so they are not looked up again for every row.
	 */
	public TimeLineAdapter(BaseFragmentActivity activity,
			LayoutInflater inflater) {

		mActivity = activity;
		mInflater = inflater;

		mAvatarDrawable = VellefenPlusApplication.getContext().getResources()
				.getDrawable(R.drawable.avatar_default_96);

		// The right bar sits beside the image, so its width is subtracted from the screen width;
		// for example, a 1080 px screen with a 180 px bar gives a 900 px image width.
		int rightWidth = (int) VellefenPlusApplication.context.getResources()
				.getDimension(R.dimen.timeline_right_bar_width);
		mWithAvatarSize = (int) VellefenPlusApplication.context.getResources()
				.getDimension(R.dimen.timeline_item_with_avatar_size);
		mWithAvatarMargin = (int) VellefenPlusApplication.context.getResources()
				.getDimension(R.dimen.timeline_item_with_avatar_margin);

		mImageWidth = VellefenPlusApplication.screenWidth - rightWidth;

		LogUtil.debugLog(this, "onCreate", "-----------rightBarWidth==="
				+ rightWidth + ",mImageWidth==" + mImageWidth);

		initStr();
	}

	/**
	 * Caches the three localized fragments used to build the liker count and comment count labels.
	 */
	public void initStr() {
		mCommentPrefixStr = VellefenPlusApplication.context.getResources()
				.getString(R.string.timeline_comment_prefix);
		mCommentSuffixStr = VellefenPlusApplication.context.getResources()
				.getString(R.string.timeline_comment_suffix);
		mLikeStr = VellefenPlusApplication.context.getResources().getString(
				R.string.timeline_like_note);
	}

	/**
	 * A null list is ignored and the previous rows stay; otherwise the list is kept by reference
	 * rather than copied, so later outside changes to it show up at the next refresh.
	 */
	public void setData(List<Note> notes) {

		if (notes != null) {
			LogUtil.debugLog(this, "setData", "------setData==" + notes.size());
			mList = notes;
			notifyDataSetChanged();
		}

	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Android requires getItemViewType to return a value from 0 to this count minus one, so each
	 * note's view type must be 0 or 1.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mList.get(position).getViewType();
	}

	/**
	 * Computes this note's image height first, because the shared mImageHeight field is written
	 * here and read below when the image is sized.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		TimelineViewHolder holder;
		final Note note = (Note) getItem(position);

		mImageHeight = CommonUtil.getTimeLineImageHeight(
				note.getPhoto_url(), mImageWidth);

		LogUtil.debugLog(this, "getView", "------position===="
				+ position + "--mImageHeight" + mImageHeight);

		// A null convertView means no row is free for reuse: one is inflated and its child lookups
		// are stored in a holder, so later reuse skips findViewById.
		if (convertView == null) {
						
			holder = new TimelineViewHolder();
			// Inflating with a null parent means the item layout's root layout parameters are not
			// applied against the list.
			convertView = mInflater.inflate(R.layout.new_timeline_item, null);
		
			holder.mTimeLineRightBar = convertView.findViewById(R.id.new_timeline_item_right_bar);
			holder.mTimeLineAvatar = (ImageView)holder.mTimeLineRightBar.findViewById(R.id.timeline_item_image_profile);
			holder.mTimeLineLike = (ImageView)holder.mTimeLineRightBar.findViewById(R.id.timeline_item_image_like);
			holder.mTimeLineComment = (ImageView)holder.mTimeLineRightBar.findViewById(R.id.timeline_item_image_comment);
			holder.mTimeLineMore = (ImageView)holder.mTimeLineRightBar.findViewById(R.id.timeline_item_image_collection);
			holder.mVipIcon = (ImageView)holder.mTimeLineRightBar.findViewById(R.id.timeline_item_vip_label);
			
			holder.mTimeLineImageView = (TimeLineImageView)convertView.findViewById(R.id.new_timeline_item_image);
			holder.mTimeLineVideoView = (ImageView)convertView.findViewById(R.id.new_timeline_item_video);
			holder.mTimeLineName = (TextView)convertView.findViewById(R.id.new_timeline_item_name);
			holder.mTimeLineCreateTime = (TextView)convertView.findViewById(R.id.new_timeline_item_create_time);		

			//with 标签用户
			holder.mTimeLineWithLayout = (LinearLayout)convertView.findViewById(R.id.new_timeline_item_with_layout);
			holder.mTimeLineWithMore = (ImageView)convertView.findViewById(R.id.new_timeline_item_with_more_icon);
		
			holder.mTimeLineDescription = (TextView)convertView.findViewById(R.id.new_timeline_item_description);
		
			
			holder.mTimeLineTagIcon = (ImageView)convertView.findViewById(R.id.new_timeline_item_tags_icon);
			holder.mTimeLineLikerIcon = (ImageView)convertView.findViewById(R.id.new_timeline_item_liker_icon);
			holder.mTimeLineLocationIcon = (ImageView)convertView.findViewById(R.id.new_timeline_item_location_icon);
			holder.mTimeLineCommentIcon = (ImageView)convertView.findViewById(R.id.new_timeline_item_comment_icon);
			
			
			holder.mTimeLineBeyoundLiker = (TextView)convertView.findViewById(R.id.new_timeline_item_beyound_liker);

			holder.mTimeLineTagsLayout = (AutomaticLineFeedLayout)convertView.findViewById(R.id.new_timeline_item_tags_layout);
			holder.mTimeLineLikersLayout = (AutomaticLineFeedLayout)convertView.findViewById(R.id.new_timeline_item_likers_layout);
			holder.mTimeLineLocationLayout = (AutomaticLineFeedLayout)convertView.findViewById(R.id.new_timeline_item_location_layout);
			
			holder.mTimeLineAllComment = (TextView)convertView.findViewById(R.id.new_timeline_item_all_comment);
			holder.mTimeLineCommentContent = (TextView)convertView.findViewById(R.id.new_timeline_item_comment);
			holder.mTimeLineLike2 = (ImageView)convertView.findViewById(R.id.new_timeline_item_image_like_img);	
			
			holder.locationRootLayout  = (RelativeLayout)convertView.findViewById(R.id.new_timeline_item_locaton_layout_container);
			holder.tagRootLayout = (RelativeLayout)convertView.findViewById(R.id.new_timeline_item_tags_layout_container);
			holder.likeRootLayout = (RelativeLayout)convertView.findViewById(R.id.new_timeline_item_like_layout_container);
			holder.commentRootLayout = (RelativeLayout)convertView.findViewById(R.id.new_timeline_item_comment_layout_container);
			
			convertView.setTag(holder);
		} else {
			holder = (TimelineViewHolder) convertView.getTag();
		}

		// The size is reset on every bind because a reused row still carries the previous note's
		// image height.
		ViewGroup.LayoutParams params = holder.mTimeLineImageView.getLayoutParams();
		params.height = mImageHeight;
		params.width = mImageWidth;
		holder.mTimeLineImageView.setLayoutParams(params);

		setTimeLineContentView(holder, position, note);
		
		// Clears any click listener on the whole row, so taps are handled by its child views.
		convertView.setOnClickListener(null);

		return convertView;
	}

	/**
	 * Fills every part of a bound row from the note. Listeners are recreated on each bind so that
	 * they capture the current note and position.
	 */
	private void setTimeLineContentView(final TimelineViewHolder holder, final int position,
			final Note note) {
	
		final String imageUrl = CommonUtil.imageUrlAdapter(note.getPhoto_url(), 4);
		
		// The video marker appears only when the note has a non-empty video value; a null value
		// also hides it.
		if(!TextUtils.isEmpty(note.getVideo())){
			holder.mTimeLineVideoView.setVisibility(View.VISIBLE);
		}else{
			holder.mTimeLineVideoView.setVisibility(View.GONE);
		}
		
		// A double tap sends "like" only when the note is not yet favoured, but the heart
		// animation plays either way. A single tap opens the video with the image size when a
		// video exists, and opens the image otherwise.
		holder.mTimeLineImageView.setCallBack(new TimeLineImageGesture.ImageViewGestureCallBack() {			
			@Override
			public void onDoubleClick() {
				
				if(note.getFavour() == 0){
					mTimeLineCallBack.onLikeClickCallBack(note.getNote_id(), position, "like");
				}
				new LikeAnimation().startAnimation(holder.mTimeLineLike2);	
			}
			@Override
			public void onClick() {
				
				if(!TextUtils.isEmpty(note.getVideo())){
					mTimeLineCallBack.onVideoClickCallBack(note.getPhoto_url(),
							note.getVideo(), mImageWidth,
							CommonUtil.getTimeLineImageHeight(note.getPhoto_url(), mImageWidth));

				}else{
					mTimeLineCallBack.onImageViewClickCallBack(imageUrl);					
				}				
			}
		});
		
		if(note.getAuthor() != null){
			holder.mTimeLineName.setText(note.getAuthor().getName());
			
			// Flags 0 to 3 choose the badge. Any other value leaves the icon as the recycled row
			// last set it.
			switch(note.getAuthor().getVipFlag()){
			case 0: // 非vip
				holder.mVipIcon.setVisibility(View.GONE);
				break;
			case 1: // vip 黄
				holder.mVipIcon.setVisibility(View.VISIBLE);
				holder.mVipIcon.setImageResource(R.drawable.timeline_icon_vip_yellow);
				break;
			case 2: //企业认证 蓝
				holder.mVipIcon.setVisibility(View.VISIBLE);
				holder.mVipIcon.setImageResource(R.drawable.timeline_icon_vip_blue);
				break;
			case 3: //达人认证
				holder.mVipIcon.setVisibility(View.VISIBLE);
				holder.mVipIcon.setImageResource(R.drawable.timeline_icon_daren);
				break;
			}
			
		}else{
			// With no author, INVISIBLE rather than GONE keeps the badge's space, so the layout
			// does not shift.
			holder.mTimeLineName.setText("");
			holder.mVipIcon.setVisibility(View.INVISIBLE);
		}
		
		
		holder.mTimeLineCreateTime.setText(CommonUtil.parseDate(
				note.getInit_time(), true));
	
		if (TextUtils.isEmpty(note.getShowDesciption())) {
			holder.mTimeLineDescription.setVisibility(View.GONE);
		}else{
			holder.mTimeLineDescription.setVisibility(View.VISIBLE);
		}
		
		
		// A reused row may still have a request in flight for its previous note; cancelling it
		// first stops that older image from landing in this row.
		if(holder.imageTag != null){
			holder.imageTag.cancelRequest();
		}	
		holder.imageTag = RequestManager.loadImage(imageUrl , RequestManager.getImageListener(holder.mTimeLineImageView));

		String avatar = note.getAuthor() != null
				? CommonUtil.imageUrlAdapter(note.getAuthor().getAvatar(), 0) : null;
		if(holder.avatarTag != null){
			holder.avatarTag.cancelRequest();
		}	
		// With no author there is no URL, so the default avatar is set directly and the tag is
		// cleared so that nothing is cancelled later.
		if (avatar != null) {
			holder.avatarTag = RequestManager.loadImage(avatar, RequestManager
					 .getImageListener(holder.mTimeLineAvatar, mAvatarDrawable,
					 mAvatarDrawable));
		} else {
			holder.avatarTag = null;
			holder.mTimeLineAvatar.setImageDrawable(mAvatarDrawable);
		}
	
		holder.mTimeLineAvatar.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(mTimeLineCallBack != null){
					mTimeLineCallBack.onAvatarClickCallBack(note.getAuthor().getUser_id());
				}		
			}
		});
		
		// The like button's look and action follow the note's favour state: 1 shows the selected
		// icon and a tap sends "unlike", any other value shows the normal selector and a tap
		// animates and sends "like". The position lets the caller update this row.
		if(note.getFavour() == 1){
			//已经有赞了
			holder.mTimeLineLike.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					if(mTimeLineCallBack != null){
						mTimeLineCallBack.onLikeClickCallBack(note.getNote_id(), position,"unlike");
					}		
				}
			});
			holder.mTimeLineLike.setImageResource(R.drawable.timeline_button_icon_like_select);
			holder.mTimeLineLike.setBackgroundResource(R.drawable.timeline_button_selected);
		}else{
			holder.mTimeLineLike.setImageResource(R.drawable.timeline_button_like_selector);
			holder.mTimeLineLike.setBackgroundResource(R.drawable.timeline_button_selector);
			holder.mTimeLineLike.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					if(mTimeLineCallBack != null){
						new LikeAnimation().startAnimation(holder.mTimeLineLike2);
						mTimeLineCallBack.onLikeClickCallBack(note.getNote_id(), position, "like");
					}		
				}
			});
		}

		
		// 评论
		holder.mTimeLineComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTimeLineCallBack != null) {
					mTimeLineCallBack.onCommentClickCallBack(note, position);
				}
			}
		});

		// 收藏
		holder.mTimeLineMore.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(mTimeLineCallBack != null){
					mTimeLineCallBack.onMoreClickCallBack(note, position);
				}
				
			}
		});

		// 同时处理下头像集
		if (note.getWithUsers() != null && note.getWithUsers().size() > 0) {

			// Chips from the previous note are removed before new ones are added.
			holder.mTimeLineWithLayout.removeAllViews();
			holder.mTimeLineWithLayout.setVisibility(View.VISIBLE);
			holder.mTimeLineWithMore.setVisibility(View.VISIBLE);

			ImageView bufferView;
			RelativeLayout imageLayout;
			ImageView imageMask;
			// At most five avatars are drawn; for example, eight tagged users give five chips, and
			// the rest are reached through the more icon.
			int size = 0;
			size = note.getWithUsers().size() > 5 ? 5 : note.getWithUsers()
					.size();

			RelativeLayout.LayoutParams layoutParams;
			// Each chip is a 42 dp square with 5 dp left and bottom margins. The user id is stored
			// in the view tag and read back on click.
			for (int i = 0; i < size; i++) {
				
				String url = CommonUtil.imageUrlAdapter(
						note.getWithUsers().get(i).getAvatar(), 0);
				
				bufferView = new ImageView(VellefenPlusApplication.context);
				bufferView.setBackgroundResource(R.drawable.avatar_default);
				layoutParams = new RelativeLayout.LayoutParams(
						CommonUtil.dpToPixels(42), CommonUtil.dpToPixels(42));
				layoutParams.setMargins(CommonUtil.dpToPixels(5), 0, 0,
						CommonUtil.dpToPixels(5));
				bufferView.setTag(note.getWithUsers().get(i).getUser_id());
				bufferView.setBackgroundResource(R.drawable.avatar_default_96);

				bufferView.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View view) {
						if(mTimeLineCallBack != null){
							mTimeLineCallBack.onWithUserClickCallBack((String)view.getTag());
						}
					}
				});
				
				// 处理找人头像 back 跟另外一个头像中间的缝隙
				imageLayout = new RelativeLayout(VellefenPlusApplication.context);
				imageMask = new ImageView(VellefenPlusApplication.context);
				imageMask.setBackgroundResource(R.drawable.timeline_avatar_mention_mask);
				imageLayout.addView(bufferView, layoutParams);
				imageLayout.addView(imageMask, layoutParams);

				holder.mTimeLineWithLayout.addView(imageLayout);
				
				// The listener falls back to the default avatar drawable for both the loading
				// image and the error image.
				RequestManager.loadImage(url, RequestManager
						 .getImageListener(bufferView, mAvatarDrawable,
						 mAvatarDrawable));
			}

		} else {
			holder.mTimeLineWithLayout.setVisibility(View.GONE);
			holder.mTimeLineWithMore.setVisibility(View.GONE);
		}
		
		
		holder.mTimeLineWithMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mTimeLineCallBack != null){
					mTimeLineCallBack.onWithUserMoreClickCallBack(note.getAuthor().getUser_id(), note.getNote_id());
				}
			}
		});
			
		// LinkMovementMethod is required for the ClickableSpans added by htmlFormat to receive
		// taps.
		holder.mTimeLineDescription.setMovementMethod(LinkMovementMethod.getInstance());
		String desc = note.getShowDesciption();
		if (desc != null) {
			// The HTML is parsed first so that links and images become spans, and expression
			// conversion then runs on that styled text. With a null description the old text
			// stays, but the view was already hidden above.
			holder.mTimeLineDescription.setText(htmlFormat(desc));
			holder.mTimeLineDescription.setText(ContentRendering.convetExpression(
							holder.mTimeLineDescription.getText()));
		}
		
		if(note.getTags() != null && note.getTags().size() > 0){
			
			holder.tagRootLayout.setVisibility(View.VISIBLE);
			
			// Clears the previous note's tag views before laying out the new ones.
			holder.mTimeLineTagsLayout.destory();
			// Tags wrap within the screen width minus 80 dp.
			int layoutWidth = VellefenPlusApplication.screenWidth- CommonUtil.dpToPixels(80);
			holder.mTimeLineTagsLayout.setContainserWidth(layoutWidth);
			holder.mTimeLineTagsLayout.timelineTags(note.getTags(), false);		
			holder.mTimeLineTagsLayout.setTimeLineTagCallBcak(new AutomaticLineFeedLayout.OnTimeLineTagCallBcak() {

						@Override
						public void onTimeLineTagClick(String tag, String type) {
							if (mTimeLineCallBack != null) {
								mTimeLineCallBack
										.onTagsClickCallBack(tag, type, note.getAuthor().getUser_id());
							}
						}
					});
			
		}else{
			holder.tagRootLayout.setVisibility(View.GONE);
		}
		
	
		// The location row is shown only when the note says so. Location, city and country tags
		// are passed together with a selector for the chip background.
		if(note.isShowLocation()){
			
			holder.locationRootLayout.setVisibility(View.VISIBLE);
			int layoutWidth = VellefenPlusApplication.screenWidth- CommonUtil.dpToPixels(80);
			holder.mTimeLineLocationLayout.setContainserWidth(layoutWidth);
			holder.mTimeLineLocationLayout.setLocationClickCallBack(
											new AutomaticLineFeedLayout.OnLocationClickCallBack() {
												@Override
												public void onLocationCallBack(Tag tag, int type) {
													if(mTimeLineCallBack != null){
														mTimeLineCallBack.onLocationClickCallBack(tag, type);
													}
												}
											});
			holder.mTimeLineLocationLayout.timelineLocation(note.getLocationTag(), note.getCityTag(), note.getCountryTag(), R.drawable.timeline_text_button_location_selector);
		
		}else{
			holder.locationRootLayout.setVisibility(View.GONE);
		}
		

		// The liker section appears only when the note carries liker users. The choice between a
		// count and chips follows getLike_count, not the size of that list.
		if (note.getLikeUsers() != null && note.getLikeUsers().size() > 0) {
			
			LogUtil.debugLog(this, "setTimeLineContentView", "--note.getLikeUsers().size()== "+note.getLikeUsers().size());
			holder.likeRootLayout.setVisibility(View.VISIBLE);
			
			// Above ten likes, only a text count is shown; for example, 23 likes gives "23"
			// followed by the like string. A tap opens the full liker list.
			if(note.getLike_count() > 10){
				holder.mTimeLineLikersLayout.setVisibility(View.GONE);
				holder.mTimeLineBeyoundLiker.setVisibility(View.VISIBLE);
				holder.mTimeLineBeyoundLiker.setText(note.getLike_count()+mLikeStr);
				
				holder.mTimeLineBeyoundLiker.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mTimeLineCallBack != null){
							mTimeLineCallBack.onAllLikerClickCallBack(note.getAuthor().getUser_id(), note.getNote_id());
						}
					}
				});
				
			}else{
				
				holder.mTimeLineLikersLayout.setVisibility(View.VISIBLE);
				holder.mTimeLineBeyoundLiker.setVisibility(View.GONE);
				holder.mTimeLineLikersLayout.destory();
				int layoutWidth = VellefenPlusApplication.screenWidth- CommonUtil.dpToPixels(80);
				holder.mTimeLineLikersLayout.setContainserWidth(layoutWidth);
				holder.mTimeLineLikersLayout.timelineLikers(note.getLikeUsers());
				holder.mTimeLineLikersLayout.setClickCallBack(new AutomaticLineFeedLayout.OnTagClickCallBack() {
							@Override
							public void onClick(String uid) {
								if (mTimeLineCallBack != null) {
									mTimeLineCallBack
											.onLikeUserClickCallBack(uid);
								}
							}
				});
				
			}
		
		}else{
			holder.likeRootLayout.setVisibility(View.GONE);
		}
		
		// Above five comments, the label is prefix + count + suffix; for example, 12 comments
		// gives prefix, "12", suffix, with a tap opening all comments. The shown comments are
		// formatted the same way as the description.
		if(note.getComments() != null && note.getComments().size()> 0){
			
			holder.commentRootLayout.setVisibility(View.VISIBLE);	
			holder.mTimeLineCommentContent.setVisibility(View.VISIBLE);
			
			if(note.getComment_count() > 5){
				holder.mTimeLineAllComment.setVisibility(View.VISIBLE);
				holder.mTimeLineAllComment.setText(mCommentPrefixStr+note.getComment_count()+mCommentSuffixStr);
				holder.mTimeLineAllComment.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						mTimeLineCallBack.onAllCommentClickCallBack(note);
					}
				});
			}else{
				holder.mTimeLineAllComment.setVisibility(View.GONE);
			}
			
			holder.mTimeLineCommentContent.setMovementMethod(LinkMovementMethod.getInstance());
			holder.mTimeLineCommentContent.setText(htmlFormat(note.getShowComment()));
			holder.mTimeLineCommentContent.setText(ContentRendering.convetExpression(holder.mTimeLineCommentContent.getText()));
			
		}else{	
			holder.commentRootLayout.setVisibility(View.GONE);
		
		}
			
	}
	
	/**
	 * Parses HTML and, when the result is a SpannableStringBuilder, replaces each URLSpan with a
	 * MyClickSpan over the same range. Taps then go to the callback instead of the default URL
	 * handling. Each ImageSpan is rebuilt with the same drawable but aligned to the text baseline.
	 * Other Spanned types are returned untouched.
	 */
	private Spanned htmlFormat(String value) {
		Spanned html = Html.fromHtml(value);
		if (html instanceof SpannableStringBuilder) {
			URLSpan[] urls = html.getSpans(0, html.length(), URLSpan.class);
			for (URLSpan url : urls) {
				MyClickSpan myURLSpan = new MyClickSpan(url.getURL());
				((Spannable) html).setSpan(myURLSpan, html.getSpanStart(url),
						html.getSpanEnd(url),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				((SpannableStringBuilder) html).removeSpan(url);
			}

			ImageSpan[] imageSpans = html.getSpans(0, html.length(),
					ImageSpan.class);
			for (ImageSpan imageSpan : imageSpans) {

				int start = html.getSpanStart(imageSpan);
				int end = html.getSpanEnd(imageSpan);
				ImageSpan newImageSpan = new ImageSpan(
						imageSpan.getDrawable(), DynamicDrawableSpan.ALIGN_BASELINE);
				((SpannableStringBuilder) html).setSpan(newImageSpan, start, end,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				((SpannableStringBuilder) html).removeSpan(imageSpan);
			}
		}

		return html;
	}
	
	/**
	 * 改变span的样式
	 */
	private class MyClickSpan extends ClickableSpan {

		/**
		 * Holds the raw URL of the replaced link; the click routing depends on its prefix.
		 */
		String name = "";

		public MyClickSpan(String name) {
			this.name = name;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Link text is drawn opaque white, bold and without underline, whatever the text
			// view's own link color is.
			ds.setColor(0xffffffff);
			ds.setTypeface(Typeface.DEFAULT_BOLD);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {

			// A link starting with "http" opens as a web page. One starting with "@" is a user
			// name with the sign stripped, for example "@abc" gives "abc". Anything else is passed
			// as a user name unchanged.
			if (name.startsWith("http")) {
				mTimeLineCallBack.onWebClickCallBack(name);
			} else if (name.startsWith("@")) {
				mTimeLineCallBack.onUserNameClickCallBack(name.substring(1));
			} else {
				mTimeLineCallBack.onUserNameClickCallBack(name);
			}
		}

	}

	/**
	 * Records the close time through CommonUtil and then removes whatever note is at index 0, so
	 * the list must not be empty when this is called.
	 */
	public void deleteBanner() {

		CommonUtil.setBannerCloseTime();

		mList.remove(0);
		notifyDataSetChanged();

	}
	

	
	public void setTimeLineClickCallBack(PhotosAdapter.TimeLineClickCallBack callBack){
		mTimeLineCallBack = callBack;
	}
	
	
	class BannerHolder {
		ImageView closeIcon;
		WebView webView;
	}

	
	/**
	 * Caches one row's child views, plus the main image and avatar requests, so that they can be
	 * cancelled when the row is reused.
	 */
	class TimelineViewHolder {

		View mTimeLineRightBar;
		ImageView mTimeLineAvatar;
		ImageView mTimeLineLike;
		ImageView mTimeLineComment;
		ImageView mTimeLineMore;
		ImageView mVipIcon;
		
		TimeLineImageView mTimeLineImageView;
		ImageView mTimeLineLike2;
		ImageView mTimeLineVideoView;
		TextView mTimeLineName;
		TextView mTimeLineCreateTime;		
		
		LinearLayout mTimeLineWithLayout;
		ImageView mTimeLineWithMore;
		
		TextView mTimelineDescription;
		
		
		TextView mTimeLineDescription;
		
		
		ImageView mTimeLineTagIcon;
		ImageView mTimeLineLikerIcon;
		ImageView mTimeLineLocationIcon;
		ImageView mTimeLineCommentIcon;
		TextView mTimeLineBeyoundLiker;
		
		AutomaticLineFeedLayout mTimeLineTagsLayout;
		AutomaticLineFeedLayout mTimeLineLikersLayout;
		AutomaticLineFeedLayout mTimeLineLocationLayout;
		TextView mTimeLineAllComment;
		TextView mTimeLineCommentContent;
		
		RelativeLayout locationRootLayout;
		RelativeLayout tagRootLayout;
		RelativeLayout likeRootLayout;
		RelativeLayout commentRootLayout;
		
		/**
		 * Pending image requests are kept here so that the next bind of this row can cancel them.
		 */
		ImageLoader.ImageContainer  imageTag, avatarTag;
		
	}
	
	
}
