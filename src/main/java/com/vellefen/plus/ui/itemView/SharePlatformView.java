/*
 * A row for one share target, showing its name and icon. The icon's selected state reflects
 * whether the platform is enabled.
 */
package com.vellefen.plus.ui.itemView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.vellefen.plus.R;
import com.vellefen.plus.model.SharePlatform;

public class SharePlatformView extends RelativeLayout {

	@InjectView(R.id.item_share_name)
	TextView mName;
	@InjectView(R.id.item_share_icon)
	ImageView mIcon;

	public SharePlatformView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SharePlatformView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ButterKnife.inject(this);
	}

	/**
	 * The platform supplies an icon resource id, which is applied as is. The view keeps no
	 * reference to the item.
	 */
	public void bindTo(SharePlatform item) {

		mName.setText(item.getName());
		mIcon.setImageResource(item.getIconResId());
		// A disabled platform leaves the icon unselected, so the icon's selected state follows the
		// item's enabled flag.
		mIcon.setSelected(item.isEnable());

	}
}
