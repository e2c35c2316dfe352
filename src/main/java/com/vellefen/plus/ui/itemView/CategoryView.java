/*
 * Shows a category banner: a full-width image with the category name, plus an avatar image of the
 * same size that opens the category's boards page when tapped. onFinishInflate binds the views,
 * sizes both images and sets the click handler. bindView then stores the category that the click
 * uses and loads its photo.
 */
package com.vellefen.plus.ui.itemView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.koushikdutta.ion.Ion;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.Category;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.util.RoundCornerTransformation;

public class CategoryView extends RelativeLayout {
    @InjectView(R.id.image)
    ImageView imageView;
    @InjectView(R.id.image_avatar)
    ImageView imageView_avatar;
    @InjectView(R.id.name)
    TextView title;
    private Category mCategory;

    public CategoryView(Context context) {
        super(context);
    }

    public CategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void bindView(Category item) {
        // Stored for the avatar click handler, which does nothing until this has run.
        mCategory = item;
        Ion.with(imageView)
                .transform(new RoundCornerTransformation(0))
                .smartSize(true)
                .load(item.getPhotoUrl());
        title.setText(item.getName());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
        LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
        layoutParams.width = WApplication.requestScreenWidth();
        // Keeps a 31:8 width-to-height ratio: a 1080 px screen gives 1080 * 8 / 31 = 278 px, with
        // integer division dropping the fraction.
        layoutParams.height = layoutParams.width * 8 / 31;
        imageView.setLayoutParams(layoutParams);
        // Both images get the same LayoutParams object, so they share one size and a later change
        // to it affects both.
        imageView_avatar.setLayoutParams(layoutParams);
        imageView_avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before bindView has set a category are ignored.
                if (mCategory != null) {
                    ActivityUrlMap.startActivityWithUrl(
                            ActivityUrlMap.getUrlCategoryBoardsUrl(mCategory),
                            TransactionUtil.Transaction.PUSH_IN);
                }
            }
        });
    }

}
