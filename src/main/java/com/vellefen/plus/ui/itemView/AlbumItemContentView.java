/*
 * Shows a local image file as a square album grid cell, sized so three cells fill the screen width
 * after a 2 dp margin on each side. The size is worked out once in the constructor and applied to
 * the image each time bindItem runs, after onFinishInflate has bound the view.
 */
package com.vellefen.plus.ui.itemView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;
import com.vellefen.album.model.ImageEntity;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.system.StaticCache;

import java.io.File;

public class AlbumItemContentView extends RelativeLayout {
    @InjectView(R.id.item_album_image)
    ImageView mImage;
    int width;

    public AlbumItemContentView(Context context) {
        super(context);
        // E.g. a 1080 px screen where dpToPix(2) returns 4 gives (1080 - 8) / 3 = 357 px, with
        // integer division dropping the remainder.
        width = (getResources().getDisplayMetrics().widthPixels - Utils.dpToPix(2) * 2) / 3;
    }

    public AlbumItemContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        width = (getResources().getDisplayMetrics().widthPixels - Utils.dpToPix(2) * 2) / 3;
    }

    public AlbumItemContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        width = (getResources().getDisplayMetrics().widthPixels - Utils.dpToPix(2) * 2) / 3;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    public void bindItem(ImageEntity item, Picasso picasso) {
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) mImage.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        mImage.setLayoutParams(layoutParams);
        // Loads the file at item.getPath() as a 200 x 200 centre crop with the default background
        // as placeholder; the on-screen size comes from width above, not from this resize.
        Picasso.with(getContext()).load(new File(item.getPath())).centerCrop().resize(200, 200).placeholder(StaticCache.mDefaultBg).into(mImage);
    }
}
