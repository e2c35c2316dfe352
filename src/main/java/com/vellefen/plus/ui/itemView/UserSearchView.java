/*
 * A search result row for a user, with an avatar, a name and a check mark that can be shown and
 * toggled. onFinishInflate attaches the child views and caches the large default avatar. bondTo
 * uses that avatar when the user has no avatar URL, and also as Ion's placeholder and error image.
 * The check mark keeps its inflated visibility until enableCheck shows it; setSelect sets its
 * selected state directly and toggleSelect flips it.
 */
package com.vellefen.plus.ui.itemView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.koushikdutta.ion.Ion;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.model.UserSearchVo;
import com.vellefen.plus.system.StaticCache;
import com.vellefen.plus.util.RoundCornerTransformation;

public class UserSearchView extends RelativeLayout {
    @InjectView(R.id.item_user_search_avatar)
    ImageView mAvatar;
    @InjectView(R.id.item_user_search_name)
    TextView mName;
    @InjectView(R.id.item_user_search_checked)
    ImageView mCheck;

    private Drawable defaultAvatar;


    public UserSearchView(Context context) {
        super(context);
    }

    public UserSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);

        // bondTo reads this field, so inflation must finish before the first bind; until then it
        // is null.
        defaultAvatar = StaticCache.mAvatarLarge;
    }

    public void bondTo(UserSearchVo userSearchVo) {
        mName.setText(userSearchVo.getName());
        if (TextUtils.isEmpty(userSearchVo.getAvatar())) {
            mAvatar.setImageDrawable(defaultAvatar);
        } else {
            Ion.with(mAvatar).placeholder(defaultAvatar).error(defaultAvatar).transform(new RoundCornerTransformation(100)).load(Utils.squareUrlWith(userSearchVo.getAvatar(), 90));
        }
    }

    public void enableCheck() {
        mCheck.setVisibility(VISIBLE);
    }

    public void setSelect(boolean select) {
        mCheck.setSelected(select);
    }

    public void toggleSelect() {
        // Reads the current state and inverts it: an unselected check becomes selected, and a
        // second call restores it.
        mCheck.setSelected(!mCheck.isSelected());
    }
}
