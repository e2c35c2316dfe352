package com.vellefen.core.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResUtil {

    /**
     * A text that names a string resource is given in the app's language; any other text stays.
     */
    public static String localizedString(String text, Context context) {
        if (StringUtil.isEmpty(text)) {
            return text;
        }
        int id = context.getResources().getIdentifier(text, "string", context.getPackageName());
        return id == 0 ? text : context.getString(id);
    }

    /**
     * The id in the theme's context of the app resource appId, found by its name and type.
     */
    public static int getResidFromIdentifier(Context appContext, Context themeContext, int appId, String type) {
        String name = appContext.getResources().getResourceEntryName(appId);
        return themeContext.getResources().getIdentifier(name, type, themeContext.getPackageName());
    }

    public static int getThemeColorFromId(Context appContext, Context themeContext, int appId) {
        int id = getResidFromIdentifier(appContext, themeContext, appId, "color");
        return id == 0 ? appContext.getResources().getColor(appId) : themeContext.getResources().getColor(id);
    }

    public static Drawable getThemeDrawableFromId(Context appContext, Context themeContext, int appId) {
        int id = getResidFromIdentifier(appContext, themeContext, appId, "drawable");
        return id == 0 ? appContext.getResources().getDrawable(appId) : themeContext.getResources().getDrawable(id);
    }

    public static String getThemeStringFromId(Context appContext, Context themeContext, int appId) {
        int id = getResidFromIdentifier(appContext, themeContext, appId, "string");
        return id == 0 ? appContext.getString(appId) : themeContext.getString(id);
    }
}
