/*
 * Holds the app-wide theme choice as a static int, read once from the global preference
 * "G_keyTheme_id" when the singleton is built, with THEME_WHITE as the default. Activities call
 * onActivityCreateSetTheme to apply the matching style resource. The attribute lookups resolve
 * colours and drawables against that same style. change2Theme updates the choice, finishes the
 * given activity, persists the value and then asks UIManager to refresh.
 */
package com.vellefen.plus.theme;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.preferences.WLPreferences;
import com.vellefen.plus.system.UIManager;

public class ThemeStore {
    public static final int THEME_BLACK = 0;
    public static final int THEME_WHITE = 1;

    /**
     * Static, so every caller sees the value loaded by the constructor or last set by
     * change2Theme.
     */
    private static int currentTheme;
    private static ThemeStore ourInstance = new ThemeStore();

    public static ThemeStore getInstance() {
        return ourInstance;
    }

    private ThemeStore() {
        currentTheme = WLPreferences.getInstance().mGlobal.getIntValue("G_keyTheme_id", THEME_WHITE);
    }

    public boolean isDefaultTheme(){
        return currentTheme == THEME_WHITE;
    }

    public boolean isCurrentTheme(int theme){
        return currentTheme == theme;
    }

    /**
     * The new value is stored before the activity finishes, so anything rebuilt afterwards reads
     * the new theme.
     */
    public void change2Theme(Activity activity, int theme){
        currentTheme = theme;
        activity.finish();
        WLPreferences.getInstance().mGlobal.setIntValue("G_keyTheme_id", theme);

        UIManager.getInstance().changeTheme();
    }

    /**
     * Resolves the attribute inside the current style rather than the context's own theme; a
     * missing attribute yields 0.
     */
    public int getResIdByAttrId(int attrId){
        TypedArray typedArray = WApplication.getContext().obtainStyledAttributes(getCurrentTheme(), new int[]{attrId});
        int attributeResourceId = typedArray.getResourceId(0, 0);
        typedArray.recycle(); // don't forget to do this
        return attributeResourceId;
    }

    public int getColorByAttrId(int attrId){
        int colorId = getResIdByAttrId(attrId);
        return WApplication.getContext().getResources().getColor(colorId);
    }

    public Drawable getDrawableByAttrId(int attrId){
        int drawId = getResIdByAttrId(attrId);
        return WApplication.getContext().getResources().getDrawable(drawId);
    }

    public void onActivityCreateSetTheme(Activity activity){
        activity.setTheme(getCurrentTheme());
    }

    /**
     * Only THEME_WHITE maps to AppTheme_White; THEME_BLACK or any other value falls back to
     * AppTheme.
     */
    private int getCurrentTheme(){
        int themeStyle = R.style.AppTheme;
        switch (currentTheme){
            case ThemeStore.THEME_WHITE:
                themeStyle = R.style.AppTheme_White;
                break;
        }
        return themeStyle;
    }
}
