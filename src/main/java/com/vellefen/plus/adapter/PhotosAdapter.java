/*
 * Feeds a ListView with notes in one of two layouts: wall rows, each a list of notes drawn by a
 * PhotoWallPreview, and timeline rows, each one note with its photo or video, author, like button,
 * companions, tags, location, likers and comments. A setData overload fills the adapter's own
 * copies of both lists, changeMode picks which one getCount, getItemViewType and getView read, and
 * getView binds a recycled row through a holder cached in the view's tag. Taps leave through the
 * two callback interfaces, which the caller registers with the setters, and several of them also
 * log an analytics event. After destory the lists are null, so nothing but getCount, which then
 * reports zero rows, may read them.
 */
package com.vellefen.plus.adapter;

import android.content.Context;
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
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.vellefen.plus.R;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.ContentRendering;
import com.vellefen.plus.view.AutomaticLineFeedLayout;
import com.vellefen.plus.view.CustomImageView;
import com.vellefen.plus.view.LikeAnimation;
import com.vellefen.plus.view.PhotoWallPreview;
import com.vellefen.plus.view.TimeLineImageGesture;
import com.vellefen.plus.view.TimeLineImageView;
import com.vellefen.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class PhotosAdapter extends BaseAdapter {
	/**
	 * Receives the timeline-row events; the handlers read this field at tap time, so a callback
	 * set after a row was bound still applies.
	 */
	private TimeLineClickCallBack mTimeLineCallBack;
	/**
	 * Receives taps on wall tiles; while it is null a tap neither calls back nor logs the
	 * analytics event.
	 */
	private WallClickCallBack mWallCallBack;

	/**
	 * 列表信息
	 */
	private List<Note> mTimelineNotes;
	/**
	 * Wall rows: each inner list is one row of notes handed whole to a PhotoWallPreview; the
	 * one-list setData builds rows of at most three.
	 */
	private List<List<Note>> mWallNotes;

	/**
	 * 状态和一些标识符
	 */
	public static final int MODE_WALL = 1;
	public static final int MODE_TIMELINE = 2;
	/**
	 * Starts in wall mode.
	 */
	private int mode = MODE_WALL;
	/**
	 * Used to inflate rows, build the companion avatar views, read the liker-count string and log
	 * analytics events.
	 */
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Also shown at once when a note has no author, instead of loading an avatar.
	 */
	private Drawable mAvatarDefault;

	/**
	 * Makes wall rows use stuffLocationContainer instead of stuffContainer.
	 */
	private boolean isNearbyTimeLine = false;
	private boolean isPartyTimeLine = false;

	/**
	 * The default avatar is loaded once and shared by every row as placeholder and error image.
	 */
	// The older callers still hand over their image loader; the adapter loads its images itself.
	public PhotosAdapter(Context context, com.nostra13.universalimageloader.core.ImageLoader imageLoader) {
		this(context);
	}

	/**
	 * Starts with empty lists, so getCount returns zero until data arrives.
	 */
	public PhotosAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mTimelineNotes = new ArrayList<Note>();
		mWallNotes = new ArrayList<List<Note>>();
		mAvatarDefault = context.getResources().getDrawable(
				R.drawable.avatar_default_96);
	}

	/**
	 * Replaces both lists with copies of the caller's elements, keeping the caller's row grouping
	 * as it is; a null for either argument leaves everything unchanged. It does not call
	 * notifyDataSetChanged, so the caller must, as removeNote does.
	 */
	public void setData(List<Note> notes, List<List<Note>> wallNotes) {
		if (notes == null || wallNotes == null) {
			return;
		}
		mTimelineNotes.clear();
		mTimelineNotes.addAll(notes);
		mWallNotes.clear();
		mWallNotes.addAll(wallNotes);
	}

	/**
	 * Removes the note at position from the caller's notes and from its row of wallNotes (a row
	 * left empty goes too), then shows both lists.
	 */
	public void removeNote(List<Note> notes, List<List<Note>> wallNotes, int position) {
		// Takes the note out of the caller's own list; a position outside notes throws from
		// List.remove.
		Note removed = notes.remove(position);
		for (int r = 0; r < wallNotes.size(); r++) {
			// List.remove(Object) matches by equals and drops only the first match; the break
			// stops at the first row that held the note, so removing row r inside the loop never
			// skips a row.
			if (wallNotes.get(r).remove(removed)) {
				if (wallNotes.get(r).isEmpty()) wallNotes.remove(r);
				break;
			}
		}
		// The two-list setData copies the already edited lists but does not redraw, hence the
		// explicit notify after it.
		setData(notes, wallNotes);
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds both lists from one flat list and redraws; a null list changes nothing. Wall rows
	 * are cut in threes in list order, so the timeline and the wall show the same notes.
	 */
	public void setData(List<Note> notes) {
		if (notes == null) {
			return;
		}
		mTimelineNotes.clear();
		// Fewer than 12 notes are kept as they are, so the last wall row may hold one or two; from
		// 12 on, the tail is trimmed to a multiple of three.
		if (notes.size() < 12) {
			mTimelineNotes.addAll(notes);
		} else if (notes.size() > 3) {
			// 去掉多余的，使照片墙每行凑满三张
			int residue = notes.size() % 3;
			// With 14 notes the residue is 14 % 3 = 2, the last two are dropped and 12 remain,
			// giving four full rows.
			for (int i = 0; i < residue; i++) {
				// Removes from the caller's list, so the caller also ends up with the trimmed
				// list.
				notes.remove(notes.size() - 1);
			}
			mTimelineNotes.addAll(notes);
		} else {
			mTimelineNotes.addAll(notes);
		}
		int size = mTimelineNotes.size();
		mWallNotes.clear();
		// size only bounds the loop; rows stop at the first empty one. With 7 notes the rows are
		// 0–2, 3–5 and 6, and i = 3 yields an empty row that ends the loop.
		for (int i = 0; i < size; i++) {
			List<Note> notesTemp = new ArrayList<Note>();
			for (int j = i * 3; j < (i + 1) * 3; j++) {
				if (i >= mTimelineNotes.size())
					break;
				if (j < mTimelineNotes.size())
					notesTemp.add(mTimelineNotes.get(j));
			}
			if (notesTemp.size() <= 0)
				break;
			mWallNotes.add(notesTemp);
		}
		// Unlike the two-list overload, this one redraws by itself.
		this.notifyDataSetChanged();
	}

	/**
	 * Only changes how wall rows are filled, so it redraws at once.
	 */
	public void setNearbyTimeLine(boolean b) {
		isNearbyTimeLine = b;
		this.notifyDataSetChanged();
	}

	public void setPartyTimeLine(boolean b) {
		isPartyTimeLine = b;
		this.notifyDataSetChanged();
	}

	/**
	 * Empties both lists but keeps them, so the adapter can take new data later.
	 */
	public void stop() {
		mTimelineNotes.clear();
		mWallNotes.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * Nulls both lists; getCount's null checks then report zero rows, and the setData overloads,
	 * removeNote and stop must not follow.
	 */
	public void destory() {
		mTimelineNotes = null;
		mWallNotes = null;
		this.notifyDataSetChanged();
	}

	/**
	 * Any int is stored; a value other than MODE_WALL or MODE_TIMELINE makes getCount return zero.
	 */
	public void changeMode(int mode) {
		this.mode = mode;
		this.notifyDataSetChanged();
	}

	public int getCurrentMode() {
		return this.mode;
	}

	public void setTimeLineClickCallBack(TimeLineClickCallBack callBack) {
		this.mTimeLineCallBack = callBack;
	}

	public void setWallClickCallBack(WallClickCallBack callBack) {
		this.mWallCallBack = callBack;
	}

	/**
	 * Counts the list of the current mode, so a wall with 4 rows of 12 notes reports 4, the
	 * timeline 12.
	 */
	@Override
	public int getCount() {
		if (mode == MODE_WALL && mWallNotes != null) {
			return mWallNotes.size();
		} else if (mode == MODE_TIMELINE && mTimelineNotes != null) {
			return mTimelineNotes.size();
		} else {
			return 0;
		}
	}

	/**
	 * Returns the position itself, not a note; a caller needing the note must read its own list.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	/**
	 * ListView needs each view type below this count; the type is the mode, 1 or 2, so 3 covers
	 * both.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Every row has the type of the current mode, so after changeMode the recycler hands back only
	 * views inflated for the new layout, and the holder casts below match their views.
	 */
	@Override
	public int getItemViewType(int position) {
		return mode;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates or reuses a row for the current mode, then binds it: wall rows hand their note list
	 * to the preview, timeline rows go through setTimeLineContentView. Binding runs on every call,
	 * since a reused view still shows its previous row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WallHolder wallHolder = null;
		TimelineHolder timeLineHolder = null;
		if (getItemViewType(position) == MODE_WALL) {
			// Inflated without a parent; the holder stored in the tag lets later reuse skip the
			// findViewById lookups.
			if (convertView == null) {
				wallHolder = new WallHolder();
				convertView = mInflater.inflate(R.layout.photos_adapter_wall_item,
						null);
				wallHolder.mWallPreviews = (PhotoWallPreview) convertView
						.findViewById(R.id.photos_adapter_wall_previews);
				wallHolder.mWallPreviews.setTag(position);
				convertView.setTag(wallHolder);
			} else {
				wallHolder = (WallHolder) convertView.getTag();
			}
		}
		if (getItemViewType(position) == MODE_TIMELINE) {
			if (convertView == null) {
				timeLineHolder = new TimelineHolder();
				convertView = mInflater.inflate(R.layout.photos_adapter_timeline_item,
						null);

				timeLineHolder.mTimeLineRightBar = convertView
						.findViewById(R.id.new_photos_timeline_item_right_bar);
				timeLineHolder.mTimeLineAvatar = (ImageView) timeLineHolder.mTimeLineRightBar
						.findViewById(R.id.timeline_item_image_profile);
				timeLineHolder.mTimeLineLike = (ImageView) timeLineHolder.mTimeLineRightBar
						.findViewById(R.id.timeline_item_image_like);
				timeLineHolder.mTimeLineComment = (ImageView) timeLineHolder.mTimeLineRightBar
						.findViewById(R.id.timeline_item_image_comment);
				timeLineHolder.mTimeLineMore = (ImageView) timeLineHolder.mTimeLineRightBar
						.findViewById(R.id.timeline_item_image_collection);
				timeLineHolder.mVipIcon = (ImageView) timeLineHolder.mTimeLineRightBar
						.findViewById(R.id.timeline_item_vip_label);

				timeLineHolder.mTimeLineImageView = (TimeLineImageView) convertView
						.findViewById(R.id.new_photos_timeline_item_image);
				timeLineHolder.mTimeLineLikeLabel = (ImageView) convertView
						.findViewById(R.id.new_photos_timeline_item_image_like_img);
				timeLineHolder.mTimeLineVideoLabel = (ImageView) convertView
						.findViewById(R.id.new_photos_timeline_item_video_label);
				timeLineHolder.mTimeLineName = (TextView) convertView
						.findViewById(R.id.new_photos_timeline_item_name);
				timeLineHolder.mTimeLineCreateTime = (TextView) convertView
						.findViewById(R.id.new_photos_timeline_item_create_time);
				timeLineHolder.mTimeLineWithLayout = (LinearLayout) convertView
						.findViewById(R.id.new_photos_timeline_item_with_layout);
				timeLineHolder.mTimeLineWithMore = (ImageView) convertView
						.findViewById(R.id.new_photos_timeline_item_with_more_icon);
				timeLineHolder.mTimeLineDescription = (TextView) convertView
						.findViewById(R.id.new_photos_timeline_item_description);
				timeLineHolder.mTimeLineTagIcon = (ImageView) convertView
						.findViewById(R.id.new_photos_timeline_item_tags_icon);
				timeLineHolder.mTimeLineLikerIcon = (ImageView) convertView
						.findViewById(R.id.new_photos_timeline_item_liker_icon);
				timeLineHolder.mTimeLineLocationIcon = (ImageView) convertView
						.findViewById(R.id.new_photos_timeline_item_location_icon);
				timeLineHolder.mTimeLineCommentIcon = (ImageView) convertView
						.findViewById(R.id.new_photos_timeline_item_comment_icon);
				timeLineHolder.mTimeLineBeyoundLiker = (TextView) convertView
						.findViewById(R.id.new_photos_timeline_item_beyound_liker);
				timeLineHolder.mTimeLineTagsLayout = (AutomaticLineFeedLayout) convertView
						.findViewById(R.id.new_photos_timeline_item_tags_layout);
				timeLineHolder.mTimeLineLikersLayout = (AutomaticLineFeedLayout) convertView
						.findViewById(R.id.new_photos_timeline_item_likers_layout);
				timeLineHolder.mTimeLineLocationLayout = (AutomaticLineFeedLayout) convertView
						.findViewById(R.id.new_photos_timeline_item_location_layout);
				timeLineHolder.mTimeLineAllComment = (TextView) convertView
						.findViewById(R.id.new_photos_timeline_item_all_comment);
				timeLineHolder.mTimeLineCommentContent = (TextView) convertView
						.findViewById(R.id.new_photos_timeline_item_comment);
				convertView.setTag(timeLineHolder);
			} else {
				timeLineHolder = (TimelineHolder) convertView.getTag();
			}
		}
		// Binding keys on mode, as the type checks above did, so the holder made for that mode is
		// the one filled in.
		if (mode == MODE_WALL) {
			final List<Note> notes = mWallNotes.get(position);
			if (isNearbyTimeLine) {
				wallHolder.mWallPreviews.stuffLocationContainer(notes);
			} else {
				wallHolder.mWallPreviews.stuffContainer(notes);
			}
			// The listener is replaced on every bind, so a recycled preview reports taps for its
			// new notes.
			wallHolder.mWallPreviews
					.setPhotoWallPreviewCallBack(new PhotoWallPreview.onClickCallBack() {

						@Override
						public void onClick(Note note) {
							if (mWallCallBack != null) {
								mWallCallBack.onClickCallBack(
										note.getNote_id(), note.getAuthor()
												.getUser_id());
								// Logged only together with the callback call.
								MobclickAgent
										.onEvent(
												mContext,
												CONSTANT.addNewLabl("UMENG_EVENT_TIMELINE_PHOTO_DETAIL_TAPPED"));
							}

						}
					});
		} else if (mode == MODE_TIMELINE) {
			Note note = null;
			if (isPartyTimeLine) {
				note = mTimelineNotes.get(position);
			} else {
				note = mTimelineNotes.get(position);
			}
			setTimeLineContentView(timeLineHolder, position, note);
		}
		// Setting a listener makes the whole row clickable, so a tap on its empty area is consumed
		// here and does nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's preview view in the convertView tag.
	 */
	private class WallHolder {
		PhotoWallPreview mWallPreviews;
	}

	/**
	 * Caches every view of a timeline row so rebinding a recycled row needs no lookups.
	 */
	private class TimelineHolder {
		View mTimeLineRightBar;
		ImageView mTimeLineAvatar;
		ImageView mTimeLineComment;
		ImageView mTimeLineLike;
		ImageView mTimeLineMore;

		TimeLineImageView mTimeLineImageView;
		ImageView mTimeLineLikeLabel;
		ImageView mTimeLineVideoLabel;
		TextView mTimeLineName;
		ImageView mVipIcon;
		TextView mTimeLineCreateTime;
		LinearLayout mTimeLineWithLayout;
		ImageView mTimeLineWithMore;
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
		/**
		 * Pending image and avatar loads, kept so the next bind of this row can cancel them before
		 * starting its own.
		 */
		ImageLoader.ImageContainer imageTag;
		ImageLoader.ImageContainer avatarTag;
	}

	/**
	 * Fills a timeline row from one note. Most views are set in both branches, visible or gone,
	 * and the listeners are replaced, because the holder may still show a previous note. The
	 * listeners capture note and position, which stay right for as long as the row shows this
	 * note.
	 */
	private void setTimeLineContentView(final TimelineHolder holder,
			final int position, final Note note) {
		if (note.getAuthor() != null) {
			holder.mTimeLineName.setText(note.getAuthor().getName());
			// Flags 0 to 3 are handled; any other value leaves the VIP icon as the recycled row
			// had it.
			switch (note.getAuthor().getVipFlag()) {
			case 0: {
				holder.mVipIcon.setVisibility(View.GONE);
				break;
			}
			case 1: {
				holder.mVipIcon.setVisibility(View.VISIBLE);
				holder.mVipIcon
						.setImageResource(R.drawable.timeline_icon_vip_yellow);

				break;
			}
			case 2: {
				holder.mVipIcon.setVisibility(View.VISIBLE);
				holder.mVipIcon
						.setImageResource(R.drawable.timeline_icon_vip_blue);
				break;
			}
			case 3: {
				holder.mVipIcon.setVisibility(View.VISIBLE);
				holder.mVipIcon
						.setImageResource(R.drawable.timeline_icon_daren);
				break;
			}
			}
		} else {
			// Without an author a fixed placeholder name is shown and the icon hidden; the avatar
			// below also falls back to the default.
			holder.mTimeLineName.setText("没用户");
			holder.mVipIcon.setVisibility(View.GONE);
		}

		holder.mTimeLineCreateTime.setText(CommonUtil.parseDate(
				note.getInit_time(), true));
		// Only visibility here; the text is set further down, and a null description relies on
		// this check to hide the stale text.
		if (TextUtils.isEmpty(note.getShowDesciption())) {
			holder.mTimeLineDescription.setVisibility(View.GONE);
		} else {
			holder.mTimeLineDescription.setVisibility(View.VISIBLE);
		}

		// This adapted URL is both loaded here and passed to onImageViewClickCallBack on a tap.
		final String imageUrl = CommonUtil.imageUrlAdapter(
				note.getPhoto_url(), 4);
		// The photo fills the screen width less 60 dp: if dpToPixels(60) gives 180 on a 1080-pixel
		// screen, the image is 900 pixels wide, and getTimeLineImageHeight derives the height from
		// the photo URL and that width.
		final int imageWidth = VellefenPlusApplication.screenWidth
				- CommonUtil.dpToPixels(60);
		final int imageHeight = CommonUtil.getTimeLineImageHeight(
				note.getPhoto_url(), imageWidth);
		// The size is set before the load starts, so the row takes its final height even while the
		// image is loading.
		ViewGroup.LayoutParams params = holder.mTimeLineImageView
				.getLayoutParams();
		params.height = imageHeight;
		params.width = imageWidth;
		holder.mTimeLineImageView.setLayoutParams(params);
		if (note.getVideo() == null || note.getVideo().isEmpty()) {
			holder.mTimeLineVideoLabel.setVisibility(View.GONE);
		} else {
			holder.mTimeLineVideoLabel.setVisibility(View.VISIBLE);
		}
		// Clearing the bitmap and cancelling the previous request come first; otherwise a late
		// reply for the note this row showed before could land in the view after the new one.
		holder.mTimeLineImageView.setImageBitmap(null);
		if (holder.imageTag != null) {
			holder.imageTag.cancelRequest();
		}
		holder.imageTag = RequestManager.loadImage(imageUrl,
				RequestManager.getImageListener(holder.mTimeLineImageView));
		// Double tap always plays the like animation when a callback is set, but sends a like only
		// if the note is not already liked (favour 1). A single tap opens the video when there is
		// one, with the original photo URL and the computed size, else the adapted image URL.
		holder.mTimeLineImageView.setCallBack(new TimeLineImageGesture.ImageViewGestureCallBack() {

			@Override
			public void onDoubleClick() {
				if (mTimeLineCallBack != null) {
					LikeAnimation likeAnimation = new LikeAnimation();
					likeAnimation.startAnimation(holder.mTimeLineLikeLabel);
					if (note.getFavour() == 1) {

					} else {
						mTimeLineCallBack.onLikeClickCallBack(
								note.getNote_id(), position, "like");
						MobclickAgent
								.onEvent(
										mContext,
										CONSTANT.addNewLabl("UMENG_EVENT_TIMELINE_LIKE_TAPPED"));
					}
				}

			}

			@Override
			public void onClick() {
				if (note.getVideo() == null || note.getVideo().isEmpty()) {
					mTimeLineCallBack.onImageViewClickCallBack(imageUrl);
				} else {
					mTimeLineCallBack.onVideoClickCallBack(note.getPhoto_url(),
							note.getVideo(), imageWidth, imageHeight);
				}
			}
		});

		// Computed only when the note has an author.
		final String avatarUrl = note.getAuthor() == null ? null : CommonUtil
				.imageUrlAdapter(note.getAuthor().getAvatar(), 0);
		holder.mTimeLineAvatar.setImageBitmap(null);
		if (holder.avatarTag != null) {
			holder.avatarTag.cancelRequest();
		}
		// With no author the tag is set to null so the next bind has nothing to cancel.
		if (note.getAuthor() == null) {
			holder.avatarTag = null;
			holder.mTimeLineAvatar.setImageDrawable(mAvatarDefault);
		} else {
			holder.avatarTag = RequestManager.loadImage(avatarUrl,
					RequestManager.getImageListener(holder.mTimeLineAvatar,
							mAvatarDefault, mAvatarDefault));
		}
		holder.mTimeLineAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTimeLineCallBack != null) {
					mTimeLineCallBack.onAvatarClickCallBack(note.getAuthor()
							.getUser_id());
					MobclickAgent
							.onEvent(
									mContext,
									CONSTANT.addNewLabl("UMENG_EVENT_TIMELINE_AVATAR_TAPPED"));
				}
			}
		});

		// favour 1 marks a note the viewer has liked: the button then sends unlike and shows the
		// selected images; otherwise it sends like, plays the animation and logs the event. The
		// listener is set in both branches so a recycled button never keeps the other state's
		// action.
		if (note.getFavour() == 1) {
			holder.mTimeLineLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mTimeLineCallBack != null) {
						mTimeLineCallBack.onLikeClickCallBack(note.getNote_id(),
								position, "unlike");
					}
				}
			});
			holder.mTimeLineLike
					.setImageResource(R.drawable.timeline_button_icon_like_select);
			holder.mTimeLineLike
					.setBackgroundResource(R.drawable.timeline_button_selected);
		} else {
			holder.mTimeLineLike
					.setImageResource(R.drawable.timeline_button_like_selector);
			holder.mTimeLineLike
					.setBackgroundResource(R.drawable.timeline_button_selector);
			holder.mTimeLineLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mTimeLineCallBack != null) {
						mTimeLineCallBack.onLikeClickCallBack(note.getNote_id(),
								position, "like");

						LikeAnimation likeAnimation = new LikeAnimation();
						likeAnimation.startAnimation(holder.mTimeLineLikeLabel);
						MobclickAgent
								.onEvent(
										mContext,
										CONSTANT.addNewLabl("UMENG_EVENT_TIMELINE_LIKE_TAPPED"));
					}
				}
			});
		}

		// Comment and more hand over the whole note and its position.
		holder.mTimeLineComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTimeLineCallBack != null) {
					mTimeLineCallBack.onCommentClickCallBack(note, position);
					MobclickAgent
							.onEvent(
									mContext,
									CONSTANT.addNewLabl("UMENG_EVENT_TIMELINE_COMMENT_TAPPED"));
				}
			}
		});

		holder.mTimeLineMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTimeLineCallBack != null) {
					mTimeLineCallBack.onMoreClickCallBack(note, position);
					MobclickAgent
							.onEvent(
									mContext,
									CONSTANT.addNewLabl("UMENG_EVENT_TIMELINE_MORE_TAPPED"));
				}
			}
		});

		if (note.getWithUsers() != null && note.getWithUsers().size() > 0) {
			// Cleared first so a recycled row does not keep the previous note's companions; one
			// avatar is then added per user.
			holder.mTimeLineWithLayout.removeAllViews();
			holder.mTimeLineWithLayout.setVisibility(View.VISIBLE);
			holder.mTimeLineWithMore.setVisibility(View.VISIBLE);
			for (int i = 0; i < note.getWithUsers().size(); i++) {
				String withAvatarUrl = CommonUtil
						.imageUrlAdapter(note.getWithUsers().get(i).getAvatar(),
								0);
				String user_id = note.getWithUsers().get(i).getUser_id();

				addWithAvatar(holder.mTimeLineWithLayout, withAvatarUrl, user_id,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mTimeLineCallBack != null) {
									// Each avatar carries its user id in its tag, so the listener
									// reads the id from the tapped view.
									mTimeLineCallBack
											.onWithUserClickCallBack((String) v
													.getTag());
									MobclickAgent
											.onEvent(
													mContext,
													CONSTANT.addNewLabl("UMENG_EVENT_TIMELINE_AVATAR_TAPPED"));
								}
							}
						});
			}
		} else {
			holder.mTimeLineWithLayout.setVisibility(View.GONE);
			holder.mTimeLineWithMore.setVisibility(View.GONE);
		}

		// Set whatever the count; when there are no companions the icon is gone and cannot be
		// tapped. It sends the author's id and the note id.
		holder.mTimeLineWithMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTimeLineCallBack != null) {
					mTimeLineCallBack.onWithUserMoreClickCallBack(note
							.getAuthor().getUser_id(), note.getNote_id());
				}
			}
		});
		// LinkMovementMethod is what routes taps to the MyClickSpan links htmlFormat puts into the
		// text.
		holder.mTimeLineDescription
				.setMovementMethod(LinkMovementMethod.getInstance());
		if (note.getShowDesciption() != null) {
			holder.mTimeLineDescription.setText(htmlFormat(note
					.getShowDesciption()));
			// Reads the formatted text back from the view, so the conversion works on the text
			// with the link spans already in place.
			holder.mTimeLineDescription.setText(ContentRendering
					.convetExpression(holder.mTimeLineDescription.getText()));
		}

		// Tags and location share a width of screen width less 80 dp for the wrapping layouts; a
		// tag tap also passes the author's user id.
		if (note.getTags() != null && note.getTags().size() > 0) {
			holder.mTimeLineTagIcon.setVisibility(View.VISIBLE);
			holder.mTimeLineTagsLayout.setVisibility(View.VISIBLE);
			holder.mTimeLineTagsLayout.destory();
			int containerWidth = VellefenPlusApplication.screenWidth
					- CommonUtil.dpToPixels(80);
			holder.mTimeLineTagsLayout.setContainserWidth(containerWidth);
			holder.mTimeLineTagsLayout.timelineTags(note.getTags(), false);
			holder.mTimeLineTagsLayout
					.setTimeLineTagCallBcak(new AutomaticLineFeedLayout.OnTimeLineTagCallBcak() {
						@Override
						public void onTimeLineTagClick(String tagName,
								String tag_id) {
							if (mTimeLineCallBack != null) {
								mTimeLineCallBack.onTagsClickCallBack(tagName,
										tag_id, note.getAuthor().getUser_id());
								MobclickAgent
										.onEvent(
												mContext,
												CONSTANT.addNewLabl("UMENG_EVENT_TIMELINE_TAG_TAPPED"));
							}
						}
					});
		} else {
			holder.mTimeLineTagIcon.setVisibility(View.GONE);
			holder.mTimeLineTagsLayout.setVisibility(View.GONE);
		}

		if (note.isShowLocation()) {
			holder.mTimeLineLocationIcon.setVisibility(View.VISIBLE);
			holder.mTimeLineLocationLayout.setVisibility(View.VISIBLE);
			int containerWidth = VellefenPlusApplication.screenWidth
					- CommonUtil.dpToPixels(80);
			holder.mTimeLineLocationLayout.setContainserWidth(containerWidth);
			holder.mTimeLineLocationLayout
					.setLocationClickCallBack(new AutomaticLineFeedLayout.OnLocationClickCallBack() {
						@Override
						public void onLocationCallBack(Tag tag, int level) {
							if (mTimeLineCallBack != null) {
								mTimeLineCallBack.onLocationClickCallBack(tag,
										level);
								MobclickAgent
										.onEvent(
												mContext,
												CONSTANT.addNewLabl("UMENG_EVENT_TIMELINE_TAG_TAPPED"));
							}
						}
					});
			holder.mTimeLineLocationLayout.timelineLocation(
					note.getLocationTag(), note.getCityTag(),
					note.getCountryTag(),
					R.drawable.timeline_text_button_location_selector);
		} else {
			holder.mTimeLineLocationIcon.setVisibility(View.GONE);
			holder.mTimeLineLocationLayout.setVisibility(View.GONE);
		}

		// Over 10 likes (like_count, not the size of the liker list) shows a count line such as 12
		// followed by the liker-note string, and a tap asks for the full liker list; otherwise the
		// likers themselves are laid out. The outer check still needs at least one liker in the
		// list.
		if (note.getLikeUsers() != null && note.getLikeUsers().size() > 0) {
			holder.mTimeLineLikerIcon.setVisibility(View.VISIBLE);
			if (note.getLike_count() > 10) {
				holder.mTimeLineLikersLayout.setVisibility(View.GONE);
				holder.mTimeLineBeyoundLiker.setVisibility(View.VISIBLE);
				holder.mTimeLineBeyoundLiker.setText(note.getLike_count()
						+ mContext.getResources().getString(
								R.string.timeline_like_note));
				holder.mTimeLineBeyoundLiker
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mTimeLineCallBack != null) {
									mTimeLineCallBack.onAllLikerClickCallBack(
											note.getAuthor().getUser_id(), note
													.getNote_id());
								}
							}
						});
			} else {
				holder.mTimeLineLikersLayout.setVisibility(View.VISIBLE);
				holder.mTimeLineBeyoundLiker.setVisibility(View.GONE);
				holder.mTimeLineLikersLayout.destory();
				int containerWidth = VellefenPlusApplication.screenWidth
						- CommonUtil.dpToPixels(80);
				holder.mTimeLineLikersLayout.setContainserWidth(containerWidth);
				holder.mTimeLineLikersLayout.timelineLikers(note
						.getLikeUsers());
				holder.mTimeLineLikersLayout
						.setClickCallBack(new AutomaticLineFeedLayout.OnTagClickCallBack() {
							@Override
							public void onClick(String nick_name) {
								if (mTimeLineCallBack != null) {
									mTimeLineCallBack
											.onLikeUserClickCallBack(nick_name);
								}
							}
						});
			}
		} else {
			holder.mTimeLineBeyoundLiker.setVisibility(View.GONE);
			holder.mTimeLineLikerIcon.setVisibility(View.GONE);
			holder.mTimeLineLikersLayout.setVisibility(View.GONE);
		}
		// Up to five comments show only their rendered text; more than five add a line built from
		// the count, 7 comments giving "view all 7 comments", which asks the callback for all
		// comments. The comment text goes through htmlFormat and then convetExpression, as the
		// description does.
		if (note.getComments() != null && note.getComments().size() > 0) {
			holder.mTimeLineCommentIcon.setVisibility(View.VISIBLE);
			holder.mTimeLineCommentContent.setVisibility(View.VISIBLE);
			if (note.getComments().size() > 5) {
				holder.mTimeLineAllComment.setVisibility(View.VISIBLE);
				holder.mTimeLineAllComment.setText("查看全部"
						+ note.getComments().size() + "条评论");
				holder.mTimeLineAllComment
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mTimeLineCallBack
										.onAllCommentClickCallBack(note);
							}
						});
			} else {
				holder.mTimeLineAllComment.setVisibility(View.GONE);
			}
			holder.mTimeLineCommentContent
					.setMovementMethod(LinkMovementMethod.getInstance());
			holder.mTimeLineCommentContent.setText(htmlFormat(note
					.getShowComment()));
			holder.mTimeLineCommentContent
					.setText(ContentRendering
							.convetExpression(holder.mTimeLineCommentContent
									.getText()));
		} else {
			holder.mTimeLineCommentIcon.setVisibility(View.GONE);
			holder.mTimeLineCommentContent.setVisibility(View.GONE);
			holder.mTimeLineAllComment.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds one companion avatar at the end of parent: 42 by 42 dp, 2 dp above and below and 4 dp
	 * to the right, with the user id in its tag for the listener.
	 */
	private void addWithAvatar(LinearLayout parent, String avatarUrl,
			String user_id, View.OnClickListener listener) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtil.dpToPixels(42),
				CommonUtil.dpToPixels(42));
		if (parent.getChildCount() > 0) {
			params.setMargins(0, CommonUtil.dpToPixels(2),
					CommonUtil.dpToPixels(4), CommonUtil.dpToPixels(2));
		} else {
			params.setMargins(0, CommonUtil.dpToPixels(2),
					CommonUtil.dpToPixels(4), CommonUtil.dpToPixels(2));
		}
		// Shows the default avatar at once, then starts the load with the shared default as
		// placeholder and error image.
		CustomImageView view = new CustomImageView(mContext);
		view.setTag(user_id);
		view.setImageResource(R.drawable.avatar_default_96);
		view.setOnClickListener(listener);
		parent.addView(view, params);
		RequestManager.loadImage(avatarUrl,
				RequestManager.getImageListener(view, mAvatarDefault,
						mAvatarDefault));
	}

	/**
	 * Link span that takes the place of URL spans in htmlFormat; name is the span's URL target.
	 */
	private class MyClickSpan extends ClickableSpan {
		String name = null;

		public MyClickSpan(String name) {
			this.name = name;
		}

		/**
		 * Links are drawn white and bold without underline.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(0xffffffff);
			ds.setTypeface(Typeface.DEFAULT_BOLD);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			if (name.startsWith("http"))
				mTimeLineCallBack.onWebClickCallBack(name);
			else if (name.startsWith("@"))
				mTimeLineCallBack.onUserNameClickCallBack(name.substring(1));
			else
				mTimeLineCallBack.onUserNameClickCallBack(name);
		}
	}

	/**
	 * Parses the HTML and, when the result is a SpannableStringBuilder, swaps each URL span for a
	 * MyClickSpan over the same range and rebuilds each image span with baseline alignment around
	 * the same drawable. Other Spanned types are returned unchanged.
	 */
	private Spanned htmlFormat(String richTextString) {
		Spanned spanned = Html.fromHtml(richTextString);
		if (spanned instanceof SpannableStringBuilder) {
			URLSpan[] urlSpans = spanned.getSpans(0, spanned.length(),
					URLSpan.class);
			// The span arrays are snapshots, so adding and removing spans inside these loops does
			// not disturb the iteration.
			for (URLSpan span : urlSpans) {
				MyClickSpan mySpan = new MyClickSpan(span.getURL());
				((Spannable) spanned).setSpan(mySpan,
						spanned.getSpanStart(span), spanned.getSpanEnd(span),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				((SpannableStringBuilder) spanned).removeSpan(span);
			}
			ImageSpan[] imageSpans = spanned.getSpans(0, spanned.length(),
					ImageSpan.class);
			for (ImageSpan span : imageSpans) {
				int start = spanned.getSpanStart(span);
				int end = spanned.getSpanEnd(span);
				ImageSpan imageSpan = new ImageSpan(span.getDrawable(),
						ImageSpan.ALIGN_BASELINE);
				((SpannableStringBuilder) spanned).setSpan(imageSpan, start,
						end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				((SpannableStringBuilder) spanned).removeSpan(span);
			}
		}
		return spanned;
	}

	/**
	 * Timeline-row taps end here; the adapter only reports and never changes a note itself, so the
	 * like state shown changes only once new data is set.
	 */
	public interface TimeLineClickCallBack {
		public void onImageViewClickCallBack(String imageUrl);

		/**
		 * Gets the note's original photo URL, its video and the size the row computed for the
		 * image.
		 */
		public void onVideoClickCallBack(String videoIcon, String videoUrl,
				int widht, int height);

		public void onAvatarClickCallBack(String user_id);

		/**
		 * action is "like" or "unlike".
		 */
		public void onLikeClickCallBack(String note_id, int position, String action);

		public void onCommentClickCallBack(Note note, int position);

		public void onMoreClickCallBack(Note note, int position);

		/**
		 * Called with the id stored in the tapped companion avatar.
		 */
		public void onWithUserClickCallBack(String user_id);

		public void onWithUserMoreClickCallBack(String user_id, String note_id);

		public void onLikeUserClickCallBack(String nickName);

		public void onUserNameClickCallBack(String nickName);

		public void onAllLikerClickCallBack(String user_id, String note_id);

		public void onAllCommentClickCallBack(Note note);

		public void onWebClickCallBack(String url);

		public void onTagsClickCallBack(String tag_name, String tag_id,
				String user_id);

		public void onLocationClickCallBack(Tag tag, int level);
	}

	/**
	 * Wall tiles report the note id and its author's user id.
	 */
	public interface WallClickCallBack {
		public void onClickCallBack(String note_id, String user_id);
	}

}
