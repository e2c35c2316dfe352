package com.vellefen.plus.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.cameralib.gl.ShaderString;
import com.vellefen.plus.R;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CommonUtil;

import java.util.List;

/**
 * A horizontally scrolling row of filter thumbnails. The selected filter is reported through
 * ClickCallBack.
 */
public class FilterPreviews extends HorizontalScrollView implements View.OnClickListener{

	private LinearLayout mContainer;
	private LinearLayout.LayoutParams itemParams;
	private int selected = 0;	
	
	private int selectedShader = -1;

	private Context mContext;
	private int mask_res_id;
	private int selected_res_id;
	
	private List<ShaderString> shaders;
	private int itemheight;
	private ClickCallBack callBack;
	private boolean canClick=true;
	
	public FilterPreviews(Context context) {
		super(context);
		init(context);
	}

	public FilterPreviews(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FilterPreviews(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {

		mContext = context;

		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);

		// Wrap-content width lets the row grow past the screen so it can scroll.
		mContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

		addView(mContainer);

	}

	public void stuffFilterContainer(List<ShaderString> filters, int default_res_id, int mask_res_id, int selected_res_id) {

		// A null or empty list leaves the row unchanged.
		if (filters == null || filters.size() <= 0) {

			return;
		}

		this.shaders = filters;
		
		this.mask_res_id = mask_res_id;
		this.selected_res_id = selected_res_id;

		// Sized so about 4.3 thumbnails fit across. For example, 720px at density 2 gives (720 -
		// 36) / 4.3 = 159px.
		itemheight = (int) ((VellefenPlusApplication.screenWidth - CommonUtil.dpToPixels(18)) / 4.3);

		itemParams = new LinearLayout.LayoutParams(itemheight, itemheight);
		itemParams.setMargins(0, CommonUtil.dpToPixels(20), 0, 0);
		
		for (int i = 0; i < filters.size(); ++ i) {
			
			final ShaderString shader = filters.get(i);
			
			RelativeLayout rootContainer = new RelativeLayout(mContext);
			
			ImageView image = new ImageView(mContext);
			// Needs an id so the mask and name can be positioned relative to the image.
			image.setId(image.hashCode());
			image.setLayoutParams(itemParams);
			image.setPadding(CommonUtil.dpToPixels(5), CommonUtil.dpToPixels(5), CommonUtil.dpToPixels(5), CommonUtil.dpToPixels(5));
			image.setImageBitmap(shader.getBitmap());
			// Child order is image (0), mask (1), name (2). The selection code below reads index 1
			// as the mask.
			rootContainer.addView(image, 0, itemParams);//0
			
			ImageView mask = new ImageView(mContext);
			mask.setBackgroundResource(mask_res_id);
			RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(itemheight, itemheight);
			// The mask is aligned to the image's top-left corner at the same size, so it covers
			// it.
			maskParams.addRule(RelativeLayout.ALIGN_TOP, image.getId());
			maskParams.addRule(RelativeLayout.ALIGN_LEFT, image.getId());
			rootContainer.addView(mask, 1, maskParams);//1
			
			TextView name = new TextView(mContext);
			name.setSingleLine();
			name.setText(shader.getName());
			name.setGravity(Gravity.CENTER_HORIZONTAL);
			RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(itemheight, RelativeLayout.LayoutParams.WRAP_CONTENT);
			nameParams.addRule(RelativeLayout.BELOW, image.getId());
			nameParams.addRule(RelativeLayout.ALIGN_LEFT, image.getId());
			rootContainer.addView(name, 2, nameParams);//2
			
			rootContainer.setTag(shader);
			rootContainer.setOnClickListener(this);
			
			
			
			
			RelativeLayout.LayoutParams rootContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Only the first item gets a left margin, which gives 30dp before the first item,
			// between items and after the last.
			if(i == 0){
				rootContainerParams.setMargins(CommonUtil.dpToPixels(30), 0, CommonUtil.dpToPixels(30), 0);
			}else{
				rootContainerParams.setMargins(0, 0, CommonUtil.dpToPixels(30), 0);
			}
			mContainer.addView(rootContainer, i, rootContainerParams);
			
            
		}
		
		// The first filter starts selected, shown by swapping its mask for the selected drawable.
		selectedShader=0;
		RelativeLayout hasselect=(RelativeLayout)mContainer.getChildAt(selectedShader);
		ImageView selectimg=(ImageView)hasselect.getChildAt(1);
		selectimg.setBackgroundResource(selected_res_id);
		requestLayout();
		invalidate();
		
	}


	/**
	 * Child order per item is image (0), name (1), indicator (2). The tag is the item's Integer
	 * index, which findViewWithTag and onClick use to find it.
	 */
	public void stuffContainer(List<ShaderString> shaderStrings, int defaultResId, int maskResId, int selectedResId) {
		this.shaders = shaderStrings;
		for (int i = 0; i < shaderStrings.size(); ++i) {
			
			ShaderString shader = shaderStrings.get(i);
			
			RelativeLayout item = new RelativeLayout(mContext);
			item.setOnClickListener(this);
			item.setTag(i);
			item.setPadding(CommonUtil.dpToPixels(8), CommonUtil.dpToPixels(12) , CommonUtil.dpToPixels(8), 0);
			
			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			ImageView image = new ImageView(mContext);
			image.setId(image.hashCode());
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(CommonUtil.dpToPixels(56), CommonUtil.dpToPixels(56));
			image.setImageBitmap(shader.getBitmap());
			item.addView(image, 0, imageParams);
			
			TextView name = new TextView(mContext);
			name.setId(name.hashCode());
			name.setTextSize(11);
			name.setSingleLine(true);
			name.setGravity(Gravity.CENTER_HORIZONTAL);
			name.setText(shader.getName());
			name.setTextColor(Color.WHITE);
			RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			nameParams.addRule(RelativeLayout.BELOW, image.getId());
			nameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			nameParams.setMargins(0, CommonUtil.dpToPixels(3), 0, CommonUtil.dpToPixels(3));
			item.addView(name, 1, nameParams);

			// selection indicator, shown only for the selected item
			TextView selected = new TextView(mContext);
			selected.setVisibility(View.INVISIBLE);
			selected.setId(selected.hashCode());
			selected.setBackgroundResource(R.drawable.cam_filter_select);
			RelativeLayout.LayoutParams selectedParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, CommonUtil.dpToPixels(3));
			selectedParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			selectedParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			item.addView(selected, 2, selectedParams);
			
			mContainer.addView(item, itemParams);
		}
        // Item 0 starts selected. findViewWithTag matches by equals, so the boxed 0 finds the item
        // tagged 0.
        selected = 0;
        View view = ((RelativeLayout) mContainer.findViewWithTag(selected)).getChildAt(2);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }
	
	
	public interface ClickCallBack {
		public void callBack(ShaderString shaderString);
	}

	public void setOnClickCallBack(ClickCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onClick(View v) {
		
		// Clicks are ignored without a callback, while clicking is disabled, or on the already
		// selected item.
		if (callBack == null || !canClick) {
			return;
		}
		
		// items built by stuffFilterContainer carry the ShaderString as tag and show selection with the mask
		if (v.getTag() instanceof ShaderString) {
			int index = mContainer.indexOfChild(v);
			if (index == selectedShader) {
				return;
			}
			((ImageView) ((RelativeLayout) mContainer.getChildAt(selectedShader)).getChildAt(1)).setBackgroundResource(mask_res_id);
			selectedShader = index;
			((ImageView) ((RelativeLayout) v).getChildAt(1)).setBackgroundResource(selected_res_id);
			callBack.callBack((ShaderString) v.getTag());
			return;
		}
		
		if (selected == (Integer) v.getTag()) {
			return;
		}
		
		// hide the indicator of the previous item
		RelativeLayout before = (RelativeLayout) mContainer.findViewWithTag(selected);
		before.getChildAt(2).setVisibility(View.INVISIBLE);
		
		selected = (Integer) v.getTag();
		
		// show the indicator of the clicked item
		RelativeLayout now = (RelativeLayout) mContainer.findViewWithTag(selected);
		now.getChildAt(2).setVisibility(View.VISIBLE);
		
		// The callback is skipped for a null entry, but the selection indicator has already moved.
		if (shaders.get(selected) != null) {
		    callBack.callBack(shaders.get(selected));
		}
		
	}

	public void setCanClick(boolean canClick) {
		this.canClick = canClick;
	}

	/**
	 * Drops references to the list, the row and the context.
	 */
	public void destroy() {

		shaders = null;
		mContainer = null;
		mContext = null;

	}

}
