/*
 * A horizontal strip of up to three equal square cells that preview the pictures of a list of
 * notes. init builds each cell once as a RelativeLayout stacking a picture, a corner avatar with a
 * slightly larger view framing it, a video badge and a full-size press overlay on top.
 * stuffContainer and stuffLocationContainer fill the cells from the first three notes, differing
 * only in whether avatar and frame are hidden or shown, and start an image load per cell while
 * cancelling that cell's previous load. A click on a cell's overlay hands the Note stored in its
 * tag to the registered callback.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.vellefen.plus.R;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.volley.RequestManager;

import java.util.List;

/**
 * 图片网格预览(照片墙e)
 */
public class PhotoWallPreview extends LinearLayout {

	private static final int MARGIN = CommonUtil.dpToPixels(2);
	/**
	 * Screen width minus four gaps (left of the first cell and right of each cell), split three
	 * ways with integer division; e.g. width 1080 px with MARGIN 6 px gives (1080 - 24) / 3 = 352
	 * px. Being static, it is computed once when the class loads, so screenWidth must already be
	 * set by then.
	 */
	private static final int IMAGE_WIDTH = (VellefenPlusApplication.screenWidth
			- MARGIN * 4) / 3;
	private static final int AVATAR_WIDTH = CommonUtil.dpToPixels(30);
	/**
	 * Four dp wider than the avatar: with the -MARGIN offsets used in init it spans from -2 dp to
	 * 32 dp around the 0 to 30 dp avatar, overhanging 2 dp on every side.
	 */
	private static final int MASK_WIDTH = CommonUtil.dpToPixels(34);
	private ImageView mImageView0, mImageView1, mImageView2;
	private ImageView mAvatar0, mAvatar1, mAvatar2;
	private ImageView mVideo0, mVideo1, mVideo2;
	private TextView mMask0, mMask1, mMask2;
	private TextView mPress0, mPress1, mPress2;
	/**
	 * The last image request started for each cell, kept so the next fill can cancel it before
	 * loading a new URL into the same ImageView.
	 */
	private ImageLoader.ImageContainer mTag0, mTag1, mTag2;
	private RelativeLayout mContainer0, mContainer1, mContainer2;
	/**
	 * May stay null; every click listener checks before calling it.
	 */
	private onClickCallBack mCallBack;

	public PhotoWallPreview(Context context) {
		super(context);
		init(context);
	}

	public PhotoWallPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PhotoWallPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Builds the three cells in the same order; within a cell, later children draw above earlier
	 * ones, so the press overlay added last covers the picture, avatar and badge and receives the
	 * touches.
	 */
	private void init(Context context) {
		/* N1 */
		mContainer0 = new RelativeLayout(context);

		mImageView0 = new ImageView(context);
		mImageView0.setBackgroundColor(getResources().getColor(
				R.color.picture_background_color_default));
		// An id is needed so RelativeLayout rules can point at this view; cells 1 and 2 align
		// their avatar to it.
		mImageView0.setId(mImageView0.hashCode());
		RelativeLayout.LayoutParams image0Params = new RelativeLayout.LayoutParams(IMAGE_WIDTH, IMAGE_WIDTH);
		mContainer0.addView(mImageView0, image0Params);

		mAvatar0 = new ImageView(context);
		mAvatar0.setBackgroundResource(R.drawable.avatar_default_96);
		mAvatar0.setId(mAvatar0.hashCode());
		RelativeLayout.LayoutParams avatar0Params = new RelativeLayout.LayoutParams(AVATAR_WIDTH,
				AVATAR_WIDTH);
		// Bottom-right corner of the cell, inset 4 dp; cells 1 and 2 align to the picture instead,
		// which gives the same spot because the picture fills the cell.
		avatar0Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		avatar0Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		avatar0Params.setMargins(0, 0, CommonUtil.dpToPixels(4),
				CommonUtil.dpToPixels(4));
		mContainer0.addView(mAvatar0, avatar0Params);

		mMask0 = new TextView(context);
		mMask0.setBackgroundResource(R.drawable.party_avatar_mine);
		RelativeLayout.LayoutParams mask0Params = new RelativeLayout.LayoutParams(MASK_WIDTH, MASK_WIDTH);
		// Aligned to the avatar's top-left, then pulled up and left by MARGIN so the 34 dp frame
		// sits centred over the 30 dp avatar.
		mask0Params.addRule(RelativeLayout.ALIGN_LEFT, mAvatar0.getId());
		mask0Params.addRule(RelativeLayout.ALIGN_TOP, mAvatar0.getId());
		mask0Params.setMargins(-MARGIN, -MARGIN, 0, 0);
		mContainer0.addView(mMask0, mask0Params);

		mVideo0 = new ImageView(context);
		mVideo0.setImageResource(R.drawable.grid_icon_video);
		RelativeLayout.LayoutParams video0Params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		video0Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		video0Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mContainer0.addView(mVideo0, video0Params);

		// Same size as the picture, so the whole cell is clickable; the fill methods put the
		// cell's Note in this view's tag.
		mPress0 = new TextView(context);
		mPress0.setBackgroundResource(R.drawable.list_press_selected_selector);
		RelativeLayout.LayoutParams press0Params = new RelativeLayout.LayoutParams(IMAGE_WIDTH, IMAGE_WIDTH);
		mContainer0.addView(mPress0, press0Params);

		LayoutParams container0Params = new LayoutParams(IMAGE_WIDTH,
				IMAGE_WIDTH);
		// Only the first cell gets a left margin; the others have only right margins, giving the
		// four gaps IMAGE_WIDTH assumes.
		container0Params.setMargins(MARGIN, MARGIN, MARGIN, 0);
		mPress0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before any fill the tag is null, so the callback would receive null.
				if (mCallBack != null)
					mCallBack.onClick((Note) v.getTag());
			}
		});
		addView(mContainer0, container0Params);

		/* N2 */
		mContainer1 = new RelativeLayout(context);

		mImageView1 = new ImageView(context);
		mImageView1.setBackgroundColor(getResources().getColor(
				R.color.picture_background_color_default));
		mImageView1.setId(mImageView1.hashCode());
		RelativeLayout.LayoutParams image1Params = new RelativeLayout.LayoutParams(IMAGE_WIDTH, IMAGE_WIDTH);
		mContainer1.addView(mImageView1, image1Params);

		mAvatar1 = new ImageView(context);
		mAvatar1.setBackgroundResource(R.drawable.avatar_default_96);
		mAvatar1.setId(mAvatar1.hashCode());
		RelativeLayout.LayoutParams avatar1Params = new RelativeLayout.LayoutParams(AVATAR_WIDTH,
				AVATAR_WIDTH);
		avatar1Params.addRule(RelativeLayout.ALIGN_BOTTOM, mImageView1.getId());
		avatar1Params.addRule(RelativeLayout.ALIGN_RIGHT, mImageView1.getId());
		avatar1Params.setMargins(0, 0, CommonUtil.dpToPixels(4),
				CommonUtil.dpToPixels(4));
		mContainer1.addView(mAvatar1, avatar1Params);

		mMask1 = new TextView(context);
		mMask1.setBackgroundResource(R.drawable.party_avatar_mine);
		RelativeLayout.LayoutParams mask1Params = new RelativeLayout.LayoutParams(MASK_WIDTH, MASK_WIDTH);
		mask1Params.addRule(RelativeLayout.ALIGN_LEFT, mAvatar1.getId());
		mask1Params.addRule(RelativeLayout.ALIGN_TOP, mAvatar1.getId());
		mask1Params.setMargins(-MARGIN, -MARGIN, 0, 0);
		mContainer1.addView(mMask1, mask1Params);

		mVideo1 = new ImageView(context);
		mVideo1.setImageResource(R.drawable.grid_icon_video);
		RelativeLayout.LayoutParams video1Params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		video1Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		video1Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mContainer1.addView(mVideo1, video1Params);

		mPress1 = new TextView(context);
		mPress1.setBackgroundResource(R.drawable.list_press_selected_selector);
		RelativeLayout.LayoutParams press1Params = new RelativeLayout.LayoutParams(IMAGE_WIDTH, IMAGE_WIDTH);
		mContainer1.addView(mPress1, press1Params);

		LayoutParams container1Params = new LayoutParams(IMAGE_WIDTH,
				IMAGE_WIDTH);
		container1Params.setMargins(0, MARGIN, MARGIN, 0);
		mPress1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallBack != null)
					mCallBack.onClick((Note) v.getTag());
			}
		});
		addView(mContainer1, container1Params);

		/* N3 */
		mContainer2 = new RelativeLayout(context);

		mImageView2 = new ImageView(context);
		mImageView2.setBackgroundColor(getResources().getColor(
				R.color.picture_background_color_default));
		mImageView2.setId(mImageView2.hashCode());
		RelativeLayout.LayoutParams image2Params = new RelativeLayout.LayoutParams(IMAGE_WIDTH, IMAGE_WIDTH);
		mContainer2.addView(mImageView2, image2Params);

		mAvatar2 = new ImageView(context);
		mAvatar2.setBackgroundResource(R.drawable.avatar_default_96);
		mAvatar2.setId(mAvatar2.hashCode());
		RelativeLayout.LayoutParams avatar2Params = new RelativeLayout.LayoutParams(AVATAR_WIDTH,
				AVATAR_WIDTH);
		avatar2Params.addRule(RelativeLayout.ALIGN_BOTTOM, mImageView2.getId());
		avatar2Params.addRule(RelativeLayout.ALIGN_RIGHT, mImageView2.getId());
		avatar2Params.setMargins(0, 0, CommonUtil.dpToPixels(4),
				CommonUtil.dpToPixels(4));
		mContainer2.addView(mAvatar2, avatar2Params);

		mMask2 = new TextView(context);
		mMask2.setBackgroundResource(R.drawable.party_avatar_mine);
		RelativeLayout.LayoutParams mask2Params = new RelativeLayout.LayoutParams(MASK_WIDTH, MASK_WIDTH);
		mask2Params.addRule(RelativeLayout.ALIGN_LEFT, mAvatar2.getId());
		mask2Params.addRule(RelativeLayout.ALIGN_TOP, mAvatar2.getId());
		mask2Params.setMargins(-MARGIN, -MARGIN, 0, 0);
		mContainer2.addView(mMask2, mask2Params);

		mVideo2 = new ImageView(context);
		mVideo2.setImageResource(R.drawable.grid_icon_video);
		RelativeLayout.LayoutParams video2Params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		video2Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		video2Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mContainer2.addView(mVideo2, video2Params);

		mPress2 = new TextView(context);
		mPress2.setBackgroundResource(R.drawable.list_press_selected_selector);
		RelativeLayout.LayoutParams press2Params = new RelativeLayout.LayoutParams(IMAGE_WIDTH, IMAGE_WIDTH);
		mContainer2.addView(mPress2, press2Params);

		LayoutParams container2Params = new LayoutParams(IMAGE_WIDTH,
				IMAGE_WIDTH);
		container2Params.setMargins(0, MARGIN, MARGIN, 0);
		mPress2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallBack != null)
					mCallBack.onClick((Note) v.getTag());
			}
		});
		addView(mContainer2, container2Params);
	}

	// The older form, with the caller's image loader; the view loads its pictures itself.
	public void stuffContainer(List<Note> notes, com.nostra13.universalimageloader.core.ImageLoader imageLoader) {
		// The passed image loader is ignored; loading goes through RequestManager as in the
		// one-argument form.
		stuffContainer(notes);
	}

	public void stuffContainer(List<Note> notes) {
		// INVISIBLE rather than GONE keeps each cell's space, so the strip keeps its width with
		// fewer notes; e.g. two notes show cells 0 and 1 and leave a blank slot for cell 2.
		mContainer0.setVisibility(View.INVISIBLE);
		mContainer1.setVisibility(View.INVISIBLE);
		mContainer2.setVisibility(View.INVISIBLE);
		// Notes past the third are ignored; an empty list leaves all three cells invisible, and a
		// null list throws.
		int size = Math.min(notes.size(), 3);
		for (int i = 0; i < size; i++) {
			Note note = notes.get(i);
			if (i == 0) {
				mContainer0.setVisibility(View.VISIBLE);
				mPress0.setTag(note);
				// Avatar and frame are always switched together, so checking the avatar alone
				// tells the state of both.
				if (mAvatar0.getVisibility() != View.GONE) {
					mMask0.setVisibility(View.GONE);
					mAvatar0.setVisibility(View.GONE);
				}
				// The video badge shows only when the note has a non-empty video string; null or
				// empty hides it.
				if (note.getVideo() != null && note.getVideo().length() > 0) {
					mVideo0.setVisibility(View.VISIBLE);
				} else {
					mVideo0.setVisibility(View.GONE);
				}
				// Cancels the cell's earlier load so a slower earlier response does not paint over
				// the picture requested next.
				if (mTag0 != null)
					mTag0.cancelRequest();
				// The returned container is kept in mTag0 for the next fill to cancel.
				mTag0 = RequestManager.loadImage(CommonUtil.imageUrlAdapter(
						note.getPhoto_url(), 1),
						RequestManager.getImageListener(mImageView0));
			} else if (i == 1) {
				mContainer1.setVisibility(View.VISIBLE);
				mPress1.setTag(note);
				if (mAvatar1.getVisibility() != View.GONE) {
					mMask1.setVisibility(View.GONE);
					mAvatar1.setVisibility(View.GONE);
				}
				if (note.getVideo() != null && note.getVideo().length() > 0) {
					mVideo1.setVisibility(View.VISIBLE);
				} else {
					mVideo1.setVisibility(View.GONE);
				}
				if (mTag1 != null)
					mTag1.cancelRequest();
				// Same load-and-remember step as cell 0, for cell 1.
				mTag1 = RequestManager.loadImage(CommonUtil.imageUrlAdapter(
						note.getPhoto_url(), 1),
						RequestManager.getImageListener(mImageView1));
			} else {
				mContainer2.setVisibility(View.VISIBLE);
				mPress2.setTag(note);
				if (mAvatar2.getVisibility() != View.GONE) {
					mMask2.setVisibility(View.GONE);
					mAvatar2.setVisibility(View.GONE);
				}
				if (note.getVideo() != null && note.getVideo().length() > 0) {
					mVideo2.setVisibility(View.VISIBLE);
				} else {
					mVideo2.setVisibility(View.GONE);
				}
				if (mTag2 != null)
					mTag2.cancelRequest();
				// Same load-and-remember step as cell 0, for cell 2.
				mTag2 = RequestManager.loadImage(CommonUtil.imageUrlAdapter(
						note.getPhoto_url(), 1),
						RequestManager.getImageListener(mImageView2));
			}
		}
	}

	/**
	 * Identical to stuffContainer except that avatar and frame are made visible; neither method
	 * loads an avatar picture, so the avatar keeps the default background set in init.
	 */
	public void stuffLocationContainer(List<Note> notes) {
		mContainer0.setVisibility(View.INVISIBLE);
		mContainer1.setVisibility(View.INVISIBLE);
		mContainer2.setVisibility(View.INVISIBLE);
		int size = Math.min(notes.size(), 3);
		for (int i = 0; i < size; i++) {
			Note note = notes.get(i);
			if (i == 0) {
				mContainer0.setVisibility(View.VISIBLE);
				mPress0.setTag(note);
				// Shown as a pair, mirroring the hiding in stuffContainer, so the two fill methods
				// can be called in any order on the same view.
				if (mAvatar0.getVisibility() != View.VISIBLE) {
					mMask0.setVisibility(View.VISIBLE);
					mAvatar0.setVisibility(View.VISIBLE);
				}
				if (note.getVideo() != null && note.getVideo().length() > 0) {
					mVideo0.setVisibility(View.VISIBLE);
				} else {
					mVideo0.setVisibility(View.GONE);
				}
				if (mTag0 != null)
					mTag0.cancelRequest();
				// As in stuffContainer, the container is kept in mTag0 so a later fill of either
				// kind can cancel it.
				mTag0 = RequestManager.loadImage(CommonUtil.imageUrlAdapter(
						note.getPhoto_url(), 1),
						RequestManager.getImageListener(mImageView0));
			} else if (i == 1) {
				mContainer1.setVisibility(View.VISIBLE);
				mPress1.setTag(note);
				if (mAvatar1.getVisibility() != View.VISIBLE) {
					mMask1.setVisibility(View.VISIBLE);
					mAvatar1.setVisibility(View.VISIBLE);
				}
				if (note.getVideo() != null && note.getVideo().length() > 0) {
					mVideo1.setVisibility(View.VISIBLE);
				} else {
					mVideo1.setVisibility(View.GONE);
				}
				if (mTag1 != null)
					mTag1.cancelRequest();
				mTag1 = RequestManager.loadImage(CommonUtil.imageUrlAdapter(
						note.getPhoto_url(), 1),
						RequestManager.getImageListener(mImageView1));
			} else {
				mContainer2.setVisibility(View.VISIBLE);
				mPress2.setTag(note);
				if (mAvatar2.getVisibility() != View.VISIBLE) {
					mMask2.setVisibility(View.VISIBLE);
					mAvatar2.setVisibility(View.VISIBLE);
				}
				if (note.getVideo() != null && note.getVideo().length() > 0) {
					mVideo2.setVisibility(View.VISIBLE);
				} else {
					mVideo2.setVisibility(View.GONE);
				}
				if (mTag2 != null)
					mTag2.cancelRequest();
				mTag2 = RequestManager.loadImage(CommonUtil.imageUrlAdapter(
						note.getPhoto_url(), 1),
						RequestManager.getImageListener(mImageView2));
			}
		}
	}

	/**
	 * Replaces any earlier callback; passing null makes clicks do nothing.
	 */
	public void setPhotoWallPreviewCallBack(onClickCallBack callBack) {
		mCallBack = callBack;
	}

	/**
	 * Receives the Note taken from the clicked cell's overlay tag, or null if that cell was never
	 * filled.
	 */
	public interface onClickCallBack {
		void onClick(Note note);
	}
}
