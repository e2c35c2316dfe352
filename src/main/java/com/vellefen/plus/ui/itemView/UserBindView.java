/*
 * A list row that shows one binding channel: bindTo takes a UserBindActivity.UserBind and fills an
 * icon, a name, a status image and a description. Child views are attached in onFinishInflate, so
 * bindTo and setSelected need inflation to have finished. The active flag drives both images and
 * the description's visibility, text and color.
 */
package com.vellefen.plus.ui.itemView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.vellefen.core.utils.StringUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.theme.ThemeStore;
import com.vellefen.plus.ui.activity.UserBindActivity;

public class UserBindView extends RelativeLayout {
    @InjectView(R.id.item_user_bind_channel)
    ImageView mBindChannel;
    @InjectView(R.id.item_user_bind_status)
    ImageView mBindStatus;
    @InjectView(R.id.item_user_bind_channel_name)
    TextView mBindChannelName;
    @InjectView(R.id.item_user_bind_description)
    TextView mBindDescription;

    /**
     * Both colors are read from ThemeStore once, when the class is first initialized, and every
     * instance shares them.
     */
    static int blueColor = ThemeStore.getInstance().getColorByAttrId(R.attr.color_font_3);
    static int grayColor = ThemeStore.getInstance().getColorByAttrId(R.attr.color_font_5);

    public UserBindView(Context context) {
        super(context);
    }

    public UserBindView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    public void bindTo(UserBindActivity.UserBind item) {
        // setSelected runs first and writes the default bind text in blue. The branch below may
        // then replace it with the unbind description in gray, so swapping the order would lose
        // that text.
        setSelected(item.active);

        if (!item.active && !StringUtil.isEmpty(item.unBindDescripion)) {
            mBindDescription.setText(item.unBindDescripion);
            mBindDescription.setTextColor(grayColor);
        }

        mBindChannel.setImageResource(item.drawableId);
        mBindChannelName.setText(item.name);
    }

    @Override
    public void setSelected(boolean active) {
        mBindStatus.setSelected(active);
        mBindChannel.setSelected(active);

        if (active) {
            mBindDescription.setVisibility(GONE);
        } else {
            mBindDescription.setVisibility(VISIBLE);
            mBindDescription.setText(R.string.bind);
            mBindDescription.setTextColor(blueColor);
        }
    }
}
