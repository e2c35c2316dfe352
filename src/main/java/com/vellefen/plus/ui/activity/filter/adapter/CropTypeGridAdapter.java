/*
 * Fills crop-choice cells from pairs of CropActivity.TypeCrop and icon resource, labelling each
 * with its ratio or name. Landscape ratios turn the icon sideways, and one position is drawn as
 * selected. The caller changes that position with setSelectIndex, and the new index is applied
 * each time getView redraws a cell.
 */
package com.vellefen.plus.ui.activity.filter.adapter;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.ui.activity.CropActivity;
import com.vellefen.plus.ui.activity.filter.vender.PairHolder;

/**
 * Crop Grid View 的 Adapter
 */
public class CropTypeGridAdapter extends VellefenBaseAdapter<Pair<CropActivity.TypeCrop, Integer>> {

	/**
	 * This position is the one drawn as selected; it starts at the first cell.
	 */
	int mSelectIndex = 0;

	public void setSelectIndex(int pos) {
		mSelectIndex = pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PairHolder<ImageView, TextView> viewHolder;

		if (convertView == null) {
			viewHolder = new PairHolder<>();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crop, parent, false);
			viewHolder.setObj1((ImageView) convertView.findViewById(R.id.item_crop_image));
			viewHolder.setObj2((TextView) convertView.findViewById(R.id.item_crop_sign));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PairHolder<ImageView, TextView>) convertView.getTag();
		}

		Pair<CropActivity.TypeCrop, Integer> item = getItem(position);

		viewHolder.getObj1().setImageResource(item.second);
		// Rotation is reset first because a recycled cell may still be turned 90 degrees from a
		// 4:3 or 3:2 item. Only those two cases rotate the icon.
		viewHolder.getObj1().setRotation(0);
		String content = "";
		switch (item.first) {
		case Free:
			// The Free label comes from a string resource through the application context, while
			// every other label is fixed text.
			content = WApplication.getContext().getResources().getString(R.string.free);
			break;
		case SQUARE:
			content = "正方形";
			break;
		case CROP34:
			content = "3:4";
			break;
		case CROP43:
			content = "4:3";
			viewHolder.getObj1().setRotation(90);
			break;
		case CROP23:
			content = "2:3";
			break;
		case CROP32:
			viewHolder.getObj1().setRotation(90);
			content = "3:2";
			break;
		case CROP169:
			content = "16:9";
			break;
		}
		viewHolder.getObj2().setText(content);

		// Both icon and label are set or cleared on every call, so a recycled cell never keeps an
		// earlier highlight.
		if (mSelectIndex == position) {
			viewHolder.getObj2().setSelected(true);
			viewHolder.getObj1().setSelected(true);
		} else {
			viewHolder.getObj2().setSelected(false);
			viewHolder.getObj1().setSelected(false);
		}

		return convertView;
	}
}
