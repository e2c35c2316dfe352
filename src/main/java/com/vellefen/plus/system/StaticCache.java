/*
 * Holds app-wide shared values: the resources, the minimum screen width, a
 * RoundCornerTransformation and themed default drawables for avatars, boards and backgrounds. The
 * static initializer fills them the first time the class is used, taking resource ids for the
 * current theme from ThemeStore, so WApplication's context must already exist. resetStatic reloads
 * only the drawables, letting screens created after a theme switch pick up the new theme's
 * defaults.
 */
package com.vellefen.plus.system;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.Account;
import com.vellefen.plus.theme.ThemeStore;
import com.vellefen.plus.util.RoundCornerTransformation;

public class StaticCache {
    public static int mScreenWidth;
    public static Resources resources;

    public static Drawable mAvatarSmall;
    public static Drawable mAvatarMiddle;
    public static Drawable mAvatarLarge;
    public static Drawable mBoardDefault;
    public static Drawable mDefaultBg;
    public static Account upgradeAccount;

    public static RoundCornerTransformation mRoundCornerTransformation;
    static {
        resources = WApplication.getContext().getResources();
        mRoundCornerTransformation = new RoundCornerTransformation(140);
        mScreenWidth = WApplication.requestMinWidth();
        mAvatarSmall = resources.getDrawable(ThemeStore.getInstance().getResIdByAttrId(R.attr.defaultbg));
        // The middle avatar is the same Drawable object as the small one, so a change of bounds or
        // alpha on one shows on the other.
        mAvatarMiddle = mAvatarSmall;
        mAvatarLarge = resources.getDrawable(ThemeStore.getInstance().getResIdByAttrId(R.attr.icon_avatar_default_large));
        mBoardDefault = resources.getDrawable(ThemeStore.getInstance().getResIdByAttrId(R.attr.icon_board_default));
        // Alpha 0x21 out of 0xFF over black: a faint dark placeholder.
        mDefaultBg = new ColorDrawable(Color.argb(0x21, 0, 0, 0));
    }

    /**
     * Must run before screens are recreated, as UIManager.changeTheme does. resources,
     * mScreenWidth and the transformation are not refreshed here.
     */
    public static void resetStatic() {
        mAvatarSmall = resources.getDrawable(ThemeStore.getInstance().getResIdByAttrId(R.attr.defaultbg));
        mAvatarMiddle = mAvatarSmall;
        mAvatarLarge = resources.getDrawable(ThemeStore.getInstance().getResIdByAttrId(R.attr.icon_avatar_default_large));
        mBoardDefault = resources.getDrawable(ThemeStore.getInstance().getResIdByAttrId(R.attr.icon_board_default));
        mDefaultBg = new ColorDrawable(Color.argb(0x21, 0, 0, 0));
    }
}
