/*
 * Fills one grid cell per pair of crop type and icon resource, showing the icon and an
 * aspect-ratio label. Recycled cells keep their child views in a holder stored as the view tag.
 */
package com.vellefen.plus.ui.activity.filter.adapter;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellefen.plus.R;
import com.vellefen.plus.ui.activity.ActivityCropImage;
import com.vellefen.plus.ui.activity.filter.vender.PairHolder;

/**
 * Crop Grid View 的 Adapter
 */
public class CropGridAdapter extends VellefenBaseAdapter<Pair<ActivityCropImage.CropType, Integer>> {
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Holds the icon as obj1 and the label as obj2. It is created once per inflated view, so
		// recycled views skip findViewById.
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

		Pair<ActivityCropImage.CropType, Integer> item = getItem(position);

		viewHolder.getObj1().setImageResource(item.second);
		// A type not listed in the switch keeps the empty label, so a recycled cell never shows
		// the previous cell's text.
		String content = "";
		switch (item.first) {
		case SQUARE:
			content = "1:1";
			break;
		case CROP34:
			content = "3:4";
			break;
		case CROP43:
			content = "4:3";
			break;
		case CROP169:
			content = "16:9";
			break;
		}
		viewHolder.getObj2().setText(content);



		return convertView;
	}
}
