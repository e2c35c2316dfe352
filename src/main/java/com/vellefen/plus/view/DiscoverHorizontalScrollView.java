/*
 * A horizontal scroller that holds a single horizontal LinearLayout and fills it with item views
 * built from previews, users, notes, topics, tags, or one tag's notes. Each fill method clears the
 * container, converts its dp arguments to pixels, builds the items, and wires clicks either to a
 * callback passed in or to this view, which reads the Preview stored as the clicked view's tag and
 * forwards it to the ItemClickListener. The Preview-based fills also store the list and the pixel
 * width of one item. onScrollChanged uses both to work out which item sits under the screen's
 * right edge and report it to the PageChangeListener. The note and topic fills set the stored list
 * to null, so scrolling then reports nothing.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.vellefen.plus.R;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.model.Preview;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.model.Topic;
import com.vellefen.plus.model.User;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.volley.RequestManager;

import java.util.List;

/**
 * Also acts as the shared click listener for Preview items, so one onClick handles every item
 * built by the Preview-based fills.
 */
public class DiscoverHorizontalScrollView extends HorizontalScrollView implements
		View.OnClickListener {

	private Context mContext;
	private LinearLayout mContainer;
	private PageChangeListener pageChangeListener;
	/**
	 * Previews from the last Preview-based fill, indexed by onScrollChanged. When null, no page
	 * change is reported.
	 */
	private List<Preview> mPreviews;
	/**
	 * 1-based index of the last item reported to the PageChangeListener, kept so that a report
	 * fires only when the index changes.
	 */
	private int position = 0;
	/**
	 * Pixel width of one item including both horizontal margins. It stays 0 until a fill sets it,
	 * and onScrollChanged does nothing while it is 0.
	 */
	private int itemWidth;
	private ItemClickListener clickListener;

	public interface PageChangeListener {
		void onPageChange(Preview preview);
	}

	public DiscoverHorizontalScrollView(Context context) {
		super(context);
		// Smooth scrolling is turned off, so programmatic scroll calls such as arrowScroll or
		// pageScroll jump rather than animate.
		this.setSmoothScrollingEnabled(false);
		init(context);
	}

	public DiscoverHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setSmoothScrollingEnabled(false);
		init(context);
	}

	public DiscoverHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.setSmoothScrollingEnabled(false);
		init(context);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Adding one item width to the right screen edge turns the index of the item under that
		// edge into a 1-based index. For example, with screenWidth 1080, itemWidth 300 and scrollX
		// 0, x is 1380 and the index is 4, which is previews.get(3), spanning 900–1200 and
		// containing pixel 1080.
		int x = this.getScrollX() + VellefenPlusApplication.screenWidth
				+ itemWidth;

		if (itemWidth != 0 && x > VellefenPlusApplication.screenWidth
				&& pageChangeListener != null
				&& x / itemWidth != position) {
			position = x / itemWidth;
			// This skips an index past the last item, which happens when the right edge lands
			// exactly on the end of the content.
			if (mPreviews != null && position <= mPreviews.size()) {
				pageChangeListener.onPageChange(mPreviews.get(position - 1));
			}
		}
	}

	public void setPageChangeListener(PageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

	/**
	 * HorizontalScrollView accepts only one child, so every fill method adds its items to
	 * mContainer rather than to this view.
	 */
	private void init(Context context) {
		mContext = context;
		mContainer = new LinearLayout(mContext);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		// WRAP_CONTENT on both axes lets the container grow as wide as its items, which is what
		// makes the content scrollable.
		mContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		this.addView(mContainer);
	}

	/**
	 * A Preview keeps its own views across fills, and adding a view that still has a parent throws
	 * IllegalStateException. Removing it from its old parent first lets the same views be added
	 * again.
	 */
	private static void detachFromParent(View view) {
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	/**
	 * 用户头像列表，点击回调用户ID
	 */
	public void stuffUserContainer(List<User> users,
			int width, int height, int margin, int maskID, final UserOnClickCallBack listener) {
		// On a null or empty list the method returns without clearing, so the previous items stay
		// on screen.
		if (users != null && users.size() > 0) {
			mContainer.removeAllViews();
			width = CommonUtil.dpToPixels(width);
			height = CommonUtil.dpToPixels(height);
			margin = CommonUtil.dpToPixels(margin);
			// One params object is shared by every item. The right margin is 0, so neighbours are
			// separated only by each item's left margin.
			final RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
					width, height);
			itemParams.setMargins(margin, margin, 0, margin);
			for (final User user : users) {
				RelativeLayout item = new RelativeLayout(mContext);
				ImageView image = new ImageView(mContext);
				// Added after the image, so the mask is drawn on top of the avatar.
				ImageView mask = new ImageView(mContext); //蒙版
				mask.setImageResource(maskID);
				RequestManager.loadImage(
						CommonUtil.imageUrlAdapter(user.getAvatar(), 0),
						RequestManager.getImageListener(image));
				item.addView(image);
				item.addView(mask);
				// The listener is called with the user's id. This fill leaves mPreviews and
				// itemWidth from any earlier fill untouched.
				item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						listener.onClickCallBack(user.getUser_id());
					}
				});
				mContainer.addView(item, itemParams);
			}
			this.requestLayout();
			this.invalidate();
		}
	}

	public void stuffContainer(List<Preview> previews,
			int width, int height, int margin) {
		// Nothing changes on a null or empty list.
		if (previews != null && previews.size() > 0) {
			mContainer.removeAllViews();
			width = CommonUtil.dpToPixels(width);
			height = CommonUtil.dpToPixels(height);
			margin = CommonUtil.dpToPixels(margin);
			this.mPreviews = previews;
			// For example, width 100 dp and margin 5 dp at density 2 give 200 + 2 × 10 = 220 px
			// per item.
			itemWidth = 2 * margin + width;
			final LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
					width, height);
			itemParams.setMargins(margin, margin, margin, margin);
			for (int i = 0; i < previews.size(); i++) {
				Preview preview = previews.get(i);
				preview.getImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
				// The Preview is stored as the tag so this view's onClick can pass it to the
				// ItemClickListener.
				preview.getImageView().setTag(preview);
				preview.getImageView().setOnClickListener(this);
				detachFromParent(preview.getImageView());
				mContainer.addView(preview.getImageView(), itemParams);
			}
			this.requestLayout();
			this.invalidate();
		}
	}

	/**
	 * 笔记图片列表，点击回调笔记ID和位置
	 */
	public void stuffDiscoverNearbyContainer(List<Note> notes, int width,
			int height, int margin, final DiscoverClickCallBack callBack) {
		if (notes != null && notes.size() > 0) {
			mContainer.removeAllViews();
			width = CommonUtil.dpToPixels(width);
			height = CommonUtil.dpToPixels(height);
			margin = CommonUtil.dpToPixels(margin);
			// Cleared so that scrolling through notes reports no page change, although itemWidth
			// is still set.
			this.mPreviews = null;
			itemWidth = 2 * margin + width;
			final LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
					width, height);
			itemParams.setMargins(margin, margin, margin, margin);
			int size = notes.size();
			for (int i = 0; i < size; i++) {
				final Note note = notes.get(i);
				final ImageView imageView = new ImageView(mContext);
				String url = CommonUtil.imageUrlAdapter(note.getPhoto_url(), 1);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// The tag holds the item's position in the list, and the click handler reads it
				// back as the position argument.
				imageView.setTag(i);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Unlike the user and tag fills, a null callback is tolerated here.
						if (callBack != null) {
							callBack.onCallBack(note.getNote_id(), (Integer) imageView.getTag());
						}
					}
				});
				RequestManager.loadImage(url,
						RequestManager.getImageListener(imageView));
				mContainer.addView(imageView, itemParams);
			}
			this.requestLayout();
			this.invalidate();
		}
	}
	
	/**
	 * 话题列表：图片、下方名称和可选蒙版
	 */
	public void stuffDiscoverPartyContainer(List<Topic> parties, int width,
			int height, int margin, int resource,final DiscoverPartyClickCallBack callBack) {
		if (parties != null && parties.size() > 0) {
			mContainer.removeAllViews();
			width = CommonUtil.dpToPixels(width);
			height = CommonUtil.dpToPixels(height);
			this.mPreviews = null;
			// The margin is used only in this width calculation. The items themselves are added
			// with no margins.
			itemWidth = 2 * CommonUtil.dpToPixels(margin) + width;
			final RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			for (final Topic party : parties) {
				RelativeLayout itemLayout = new RelativeLayout(mContext);
				//item图片
				String url = CommonUtil.imageUrlAdapter(party.getTopicUrl(), 1);
				ImageView imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// The id comes from the view's hash so that the text and mask rules can anchor to
				// this image within its item.
				imageView.setId(imageView.hashCode());
				RequestManager.loadImage(url,
						RequestManager.getImageListener(imageView));
				RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
						width, height);
				// Children go in at fixed indexes: image at 0, name at 1, optional mask at 2.
				// Later children draw above earlier ones.
				itemLayout.addView(imageView, 0, imageParams);
				
				//item 半透明文字
				TextView textView = new TextView(mContext);
				// Semi-transparent grey (alpha 128 of 255) behind the centred topic name, which
				// sits below the image.
				textView.setBackgroundColor(Color.argb(128, 153, 153, 153));
				textView.setGravity(Gravity.CENTER);
				textView.setText(party.getTopicName());
				RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				textParams.addRule(RelativeLayout.BELOW, imageView.getId());
				itemLayout.addView(textView, 1, textParams);
				//item 蒙版
				if (resource != 0) {
					ImageView maskView = new ImageView(mContext);
					maskView.setBackgroundResource(resource);
					// The mask is a width-by-width square pinned to the image's top-left corner. A
					// resource of 0 means no mask is added.
					RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(width, width);
					maskParams.addRule(RelativeLayout.ALIGN_LEFT, imageView.getId());
					maskParams.addRule(RelativeLayout.ALIGN_TOP, imageView.getId());
					itemLayout.addView(maskView, 2, maskParams);
				}
				
				//只设置外部布局的OnclickListener
				itemLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (callBack != null) {
							callBack.onCallBack(party.getTopicName(), party.getTopicId());
						}
					}
				});
				mContainer.addView(itemLayout, itemParams);
			}
			this.requestLayout();
			this.invalidate();
		}
	}

	/**
	 * 图片上叠加一层背景资源
	 */
	public void stuffContainer1(List<Preview> previews,
			int width, int height, int margin, int resource) {
		if (previews != null && previews.size() > 0) {
			mContainer.removeAllViews();
			width = CommonUtil.dpToPixels(width);
			height = CommonUtil.dpToPixels(height);
			margin = CommonUtil.dpToPixels(margin);
			this.mPreviews = previews;
			// Stored with the previews so that onScrollChanged can index them.
			itemWidth = 2 * margin + width;
			final RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Same size and margins as the image params, so the overlay covers the image exactly.
			final RelativeLayout.LayoutParams countBottom = new RelativeLayout.LayoutParams(
					width, height);
			countBottom.setMargins(margin, margin, margin, margin);
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					width, height);
			params.setMargins(margin, margin, margin, margin);
			for (int i = 0; i < previews.size(); i++) {
				Preview preview = previews.get(i);
				RelativeLayout item = new RelativeLayout(mContext);
				item.setLayoutParams(itemParams);
				// CENTER_CROP fills the full width by height box, unlike stuffContainer, which
				// uses FIT_CENTER.
				preview.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
				detachFromParent(preview.getImageView());
				item.addView(preview.getImageView(), params);
				ImageView corner = new ImageView(mContext);
				corner.setBackgroundResource(resource);
				item.addView(corner, countBottom);
				// The tag is set on the wrapper item, not the image, since the wrapper is the view
				// that gets this click listener.
				item.setTag(preview);
				item.setOnClickListener(this);
				mContainer.addView(item, i, itemParams);
			}
			this.requestLayout();
			this.invalidate();
		}
	}

	/**
	 * 图片、可选蒙版，图片下方显示名称
	 */
	public void stuffContainer2(List<Preview> previews,
			int width, int height, int margin, int resource) {
		if (previews != null && previews.size() > 0) {
			mContainer.removeAllViews();
			width = CommonUtil.dpToPixels(width);
			height = CommonUtil.dpToPixels(height);
			margin = CommonUtil.dpToPixels(margin);
			this.mPreviews = previews;
			itemWidth = 2 * margin + width;
			final RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The overlay params have no margins of their own. The ALIGN_TOP and ALIGN_LEFT rules
			// place them over the image.
			final RelativeLayout.LayoutParams countBottom = new RelativeLayout.LayoutParams(
					width, height);
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					width, height);
			for (int i = 0; i < previews.size(); i++) {
				Preview preview = previews.get(i);
				detachFromParent(preview.getImageView());
				detachFromParent(preview.getTextView());
				RelativeLayout item = new RelativeLayout(mContext);
				item.setLayoutParams(itemParams);
				// The id comes from the Preview's hash so the overlay and name can be positioned
				// relative to the image.
				preview.getImageView().setId(preview.hashCode());
				preview.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
				item.addView(preview.getImageView(), 0, params);
				
				if (resource != 0) {
					ImageView corner = new ImageView(mContext);
					countBottom.addRule(RelativeLayout.ALIGN_TOP,preview.getImageView().getId());
					countBottom.addRule(RelativeLayout.ALIGN_LEFT ,preview.getImageView().getId());
					corner.setBackgroundResource(resource);
					item.addView(corner, 1, countBottom);
				}
				
				// An 18 dp-high label as wide as the image, centred horizontally beneath it.
				preview.getTextView().setText(preview.getName());
				preview.getTextView().setGravity(Gravity.CENTER_HORIZONTAL);
				RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
						width, CommonUtil.dpToPixels(18));
				textParams.addRule(RelativeLayout.BELOW, preview.getImageView().getId());
				// The label goes after the overlay when there is one, and directly after the image
				// otherwise.
				item.addView(preview.getTextView(), resource != 0 ? 2 : 1, textParams);
				
				item.setTag(preview);
				item.setOnClickListener(this);
				// Items are added at index i, which matches append order because the container was
				// just cleared.
				mContainer.addView(item, i, itemParams);
			}
			this.requestLayout();
			this.invalidate();
		}
	}


	/**
	 * 图片下方显示名称，名称左侧叠加头像
	 */
	public void stuffContainer3(List<Preview> previews, int width,
			int height, int margin) {
		if (previews != null && previews.size() > 0) {
			mContainer.removeAllViews();
			width = CommonUtil.dpToPixels(width);
			height = CommonUtil.dpToPixels(height);
			margin = CommonUtil.dpToPixels(margin);
			this.mPreviews = previews;
			itemWidth = 2 * margin + width;
			final RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					width, height);
			// Only horizontal margins are applied to the image, so items sit flush top and bottom.
			params.setMargins(margin, 0, margin, 0);
			for (int i = 0; i < previews.size(); i++) {
				Preview preview = previews.get(i);
				detachFromParent(preview.getImageView());
				detachFromParent(preview.getTextView());
				detachFromParent(preview.getAvatar());
				RelativeLayout item = new RelativeLayout(mContext);
				item.setLayoutParams(itemParams);
				preview.getImageView().setId(preview.hashCode());
				preview.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
				item.addView(preview.getImageView(), 0, params);
				
				// An opaque black name band directly under the image, 18 dp high and aligned with
				// its left edge.
				preview.getTextView().setBackgroundColor(Color.argb(0xFF, 0x00, 0x00, 0x00));
				preview.getTextView().setId(preview.getTextView().hashCode());
				preview.getTextView().setText(preview.getName());
				// The 30 dp left padding leaves room for the 30 dp avatar that is placed over the
				// band's left end.
				preview.getTextView().setPadding(CommonUtil.dpToPixels(30), 0, 0, 0);
				preview.getTextView().setGravity(Gravity.CENTER_VERTICAL);
				RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
						width, CommonUtil.dpToPixels(18));
				textParams.addRule(RelativeLayout.BELOW, preview.getImageView().getId());
				textParams.addRule(RelativeLayout.ALIGN_LEFT, preview.getImageView().getId());
				item.addView(preview.getTextView(), 1, textParams);
				
				// The avatar is optional, and when present it is pinned to the name band's
				// bottom-left corner.
				if (preview.getAvatar() != null) {
					int w = CommonUtil.dpToPixels(30);
					RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(
							w, w);
					avatarParams.addRule(RelativeLayout.ALIGN_BOTTOM, preview
							.getTextView().getId());
					avatarParams.addRule(RelativeLayout.ALIGN_LEFT, preview
							.getTextView().getId());
					item.addView(preview.getAvatar(), 2, avatarParams);
				}
				
				item.setTag(preview);
				item.setOnClickListener(this);
				mContainer.addView(item, i, itemParams);
			}
			this.requestLayout();
			this.invalidate();
		}
	}

	/**
	 * Tag标签。
	 */
	public void stuffTagsContainer(List<Tag> tags, int width, int height,
			int resource, final TagClickCallBack callBack) {
		// This fill does not set mPreviews or itemWidth, so any scroll tracking from an earlier
		// fill stays in place.
		if (tags != null && tags.size() > 0) {
			mContainer.removeAllViews();
			width = CommonUtil.dpToPixels(width);
			height = CommonUtil.dpToPixels(height);
			// A width-by-width square, used for the press-state overlay.
			final RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
					width, width);

			for (int i = 0; i < tags.size(); i++) {
				final Tag tag = tags.get(i);
				// Tags with no notes are skipped, because each item's picture comes from the tag's
				// first note.
				if (tag.getNotes() == null || tag.getNotes().size() <= 0) {
					continue;
				}
				RelativeLayout item = new RelativeLayout(mContext);

				ImageView image = new ImageView(mContext);
				image.setBackgroundColor(getResources().getColor(
						R.color.picture_background_color_default));
				// A dark placeholder that shows until the note photo loads into the same view.
				ColorDrawable color = new ColorDrawable(Color
						.rgb(0x2A, 0x2A, 0x2A));
				image.setImageDrawable(color);
				RelativeLayout.LayoutParams imageP = new RelativeLayout.LayoutParams(
						width, height);
				image.setId(tag.hashCode());
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				item.addView(image, imageP);
				
				// Drawn above the image with a selector background, so the item shows pressed
				// feedback.
				TextView press = new TextView(mContext);
				press.setBackgroundResource(R.drawable.list_press_selected_selector);

				item.addView(press, itemParams);

				TextView name = new TextView(mContext);
				name.setGravity(Gravity.CENTER_VERTICAL);
				name.setBackgroundResource(R.drawable.profile_tag_name);
				name.setEllipsize(TextUtils.TruncateAt.END);
				name.setPadding(CommonUtil.dpToPixels(6), 0, 0,
						CommonUtil.dpToPixels(2));
				name.setShadowLayer(2, 1, 2, Color.argb(0x80, 0x00, 0x00, 0x00));
				// The name is capped at 70% of the item width and ends in an ellipsis when longer.
				// The text is the name followed by the note count in brackets, for example
				// "Travel(12)".
				name.setMaxWidth(width * 7 / 10);
				name.setText(tag.getTagName() + "(" + tag.getNoteCount() + ")");
				name.setTextColor(Color.WHITE);
				name.setTextSize(12);
				name.setSingleLine(true);
				RelativeLayout.LayoutParams textP = new RelativeLayout.LayoutParams(
						width, CommonUtil.dpToPixels(22));
				// The band is pinned to the image's bottom-left. The −2 px bottom margin pushes it
				// slightly past the image's bottom edge.
				textP.setMargins(0, 0, 0, -2);
				textP.addRule(RelativeLayout.ALIGN_LEFT, image.getId());
				textP.addRule(RelativeLayout.ALIGN_BOTTOM, image.getId());
				item.addView(name, textP);

				// The mask view is added in every case but only gets a background when resource is
				// nonzero. It is added last, so it draws above everything else.
				ImageView mask = new ImageView(mContext);
				if (resource != 0) {
					mask.setBackgroundResource(resource);
				}
				item.addView(mask, imageP);
				item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						callBack.onTagClick(tag);
					}
				});
				RequestManager.loadImage(CommonUtil.imageUrlAdapter(tag
						.getNotes().get(0).getPhoto_url(), 1),
						RequestManager.getImageListener(image));
				LinearLayout.LayoutParams iParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				
				// 首尾两项外侧边距更大
				if (i == 0) {
					iParams.setMargins(CommonUtil.dpToPixels(5), 0,
							CommonUtil.dpToPixels(4), 0);
				} else if (i == tags.size() - 1) {
					iParams.setMargins(CommonUtil.dpToPixels(4), 0,
							CommonUtil.dpToPixels(5), 0);
				} else {
					iParams.setMargins(CommonUtil.dpToPixels(4), 0,
							CommonUtil.dpToPixels(4), 0);
				}

				mContainer.addView(item, iParams);
			}
			this.requestLayout();
			this.invalidate();
		}
	}

	/**
	 * 标签大图及其余笔记图片
	 */
	public void stuffJoinTagContainer(Tag tag, int width, int height,
			int margin, ImageLoader fetcher) {
		// A null tag returns before clearing, so the previous items remain.
		if (tag == null)
			return;
		mContainer.removeAllViews();
		width = CommonUtil.dpToPixels(width);
		height = CommonUtil.dpToPixels(height);
		margin = CommonUtil.dpToPixels(margin);
		// This may be null; it is checked below before the notes are read.
		final List<Note> notes = tag.getNotes();
		RelativeLayout item = new RelativeLayout(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, 0, margin, 0);

		RelativeLayout.LayoutParams imagep = new RelativeLayout.LayoutParams(
				width, height);
		ImageView bigImage = new ImageView(mContext);
		bigImage.setId(bigImage.hashCode());
		bigImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		item.addView(bigImage, imagep);
		
		ImageView bigMask = new ImageView(mContext);
		RelativeLayout.LayoutParams maskP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		maskP.addRule(RelativeLayout.ALIGN_TOP, bigImage.getId());
		maskP.addRule(RelativeLayout.ALIGN_LEFT, bigImage.getId());
		// An overlay with the image's top-left corner as its position. No image or background is
		// set on it here.
		item.addView(bigMask, maskP);

		TextView tip = new TextView(mContext);
		tip.setText(tag.getTagName());
		// A half-transparent grey band with the tag name, pinned to the bottom-left of the large
		// image.
		tip.setBackgroundColor(Color.argb(0x80, 0x66, 0x66, 0x66));
		RelativeLayout.LayoutParams tipP = new RelativeLayout.LayoutParams(
				width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tipP.addRule(RelativeLayout.ALIGN_BOTTOM, bigImage.getId());
		tipP.addRule(RelativeLayout.ALIGN_LEFT, bigImage.getId());
		item.addView(tip, tipP);

		// The large item always goes first. Its picture is the first note's photo, loaded only
		// when there is at least one note.
		mContainer.addView(item, 0, params);
		if (notes != null && notes.size() > 0) {
			RequestManager.loadImage(
					CommonUtil.imageUrlAdapter(notes.get(0).getPhoto_url(), 1),
					RequestManager.getImageListener(bigImage));
		}
		LinearLayout.LayoutParams paramss = new LinearLayout.LayoutParams(
				width, height);
		paramss.setMargins(margin, 0, margin, 0);
		// The loop starts at 1 because note 0 is already shown as the large image. A null note
		// list gives size 0, so no small images are added.
		for (int i = 1, size = notes == null ? 0 : notes.size(); i < size; i++) {
			ImageView image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setLayoutParams(paramss);
			RequestManager.loadImage(
					CommonUtil.imageUrlAdapter(notes.get(i).getPhoto_url(), 1),
					RequestManager.getImageListener(image));
			// Index i lines up with the list, because position 0 is already taken by the large
			// item.
			mContainer.addView(image, i, paramss);
		}
		this.requestLayout();
		this.invalidate();
	}

	@Override
	public void fling(int velocityX) {
		// Flings are passed through unchanged, with no item snapping.
		super.fling(velocityX);
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.clickListener = itemClickListener;
	}

	/**
	 * Only views whose tag is a Preview are given this listener: the images from stuffContainer
	 * and the wrappers from stuffContainer1, 2 and 3.
	 */
	@Override
	public void onClick(View v) {
		// With no listener set, clicks are ignored. The listener is read at click time, so it can
		// be set before or after a fill.
		if (clickListener != null) {
			clickListener.onClick((Preview) v.getTag());
		}
	}



	public interface ItemClickListener {
		void onClick(Preview preview);
	}

	public interface TagClickCallBack {
		void onTagClick(Tag tag);
	}
	
	public interface DiscoverClickCallBack {
		/**
		 * Receives the note's id and its position in the list passed to
		 * stuffDiscoverNearbyContainer.
		 */
		void onCallBack(String noteId, int position);
	}
	
	public interface UserOnClickCallBack {
		void onClickCallBack(String userId);
	}
	
	public interface DiscoverPartyClickCallBack {
		/**
		 * Receives the clicked topic's name and id.
		 */
		void onCallBack(String topicName, String topicId);
	}
}
