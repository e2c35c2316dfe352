/*
 * Builds a selectable category row where bindTo shows the category name and the check image
 * follows the row's selected state.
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
import com.vellefen.plus.model.Category;

public class CateGorySelectView extends RelativeLayout {
    @InjectView(R.id.category_name)
    TextView categroyName;
    @InjectView(R.id.category_check)
    ImageView categoryCheckbox;

    public CateGorySelectView(Context context) {
        super(context);
    }

    public CateGorySelectView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    public void bindTo(Category item) {
        categroyName.setText(item.getName());
    }

    /**
     * Passes the state on to the check image so its drawable state matches the row; this relies on
     * onFinishInflate having injected categoryCheckbox.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        categoryCheckbox.setSelected(selected);
    }
}
