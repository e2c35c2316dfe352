/*
 * Lets the app take its theme from a separate installed package. The chosen package name is kept
 * in the "G_keyTheme" preference, and the package is opened as a Context. Colours, drawables and
 * strings are then looked up through ResUtil against that context. If no package was ever saved,
 * or the package cannot be opened, the app's own context and AppTheme are used. The changeTheme
 * overloads switch packages, persist the choice and tell UIManager to refresh. The Activity
 * overload either switches to an installed white package, starts an install of its downloaded APK,
 * or returns to the default.
 */
package com.vellefen.plus.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Toast;

import com.vellefen.core.utils.ActivityUtil;
import com.vellefen.core.utils.ResUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.Theme;
import com.vellefen.plus.preferences.WLPreferences;
import com.vellefen.plus.system.UIManager;

import java.io.File;

public class ThemeStore2 {
    /**
     * "hello" is the unset sentinel; DEFAULT_THEME means the app's own resources; anything else is
     * treated as a package name.
     */
    private String mCurrentThemePackage;
    private int mThemeStyleID;
    public Context mCurrentContext;
    private static final String FILE_PATH_THEME_CONFIG = "theme.json";

    public static final String THEME_WHITE_PACKAGE_NAME = "com.vellefen.plus.white";
    public static final String THEME_WHITE = "white";
    /**
     * THEME_DOWNLOAD_PATH and DEFAULT_THEME are built from the same expression, so the
     * default-theme marker is the download directory path itself.
     */
    public static final String THEME_DOWNLOAD_PATH = Utils.getPlusDir() + "theme/" ;
    public static final String DEFAULT_THEME = Utils.getPlusDir() + "theme/" ;

    /**
     * Must stay below DEFAULT_THEME: the constructor runs during static initialisation and
     * compares against it, so moving this line up would make that comparison see null.
     */
    private static ThemeStore2 ourInstance = new ThemeStore2();

    public static ThemeStore2 getInstance() {
        return ourInstance;
    }

    /**
     * The saved package is read once here; later switches go through changeTheme, which writes it
     * back.
     */
    private ThemeStore2() {
        mCurrentThemePackage = WLPreferences.getInstance().mGlobal.getStringValue("G_keyTheme" , "hello");

        if(mCurrentThemePackage.equals("hello")){
            mThemeStyleID = R.style.AppTheme;
            mCurrentContext = WApplication.getContext();
        }else{
            mCurrentContext = getContext();
            setThemeContext();
        }
    }

    public int getThemeColorById(int id){
        return ResUtil.getThemeColorFromId(WApplication.getContext(), mCurrentContext, id);
    }

    public Drawable getThemeDrawable(int id){
        return ResUtil.getThemeDrawableFromId(WApplication.getContext(), mCurrentContext,id);
    }

    public String getThemeString(int id){
        return ResUtil.getThemeStringFromId(WApplication.getContext(), mCurrentContext, id);
    }

    /**
     * A null context, meaning the package could not be opened, resets to the app context and
     * AppTheme. Otherwise the AppTheme style id is looked up again through ResUtil using the theme
     * context.
     */
    private void setThemeContext() {
        if(mCurrentContext == null){
            mThemeStyleID = R.style.AppTheme;
            mCurrentContext = WApplication.getContext();
        }else
            mThemeStyleID = ResUtil.getResidFromIdentifier(WApplication.getContext(), mCurrentContext, R.style.AppTheme, "style");
    }

    /**
     * NameNotFoundException and SecurityException are only printed, so callers receive null and
     * setThemeContext supplies the fallback.
     */
    private Context getContext() {
        Context context;
        if(mCurrentThemePackage.equals(DEFAULT_THEME))
            context =  WApplication.getContext();
        else{
            context = null;
            try {
                context = WApplication.getContext().createPackageContext(mCurrentThemePackage, Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return context;
    }

    /**
     * Compares object identity with the app context, which is true after any fallback and after
     * switching to DEFAULT_THEME.
     */
    public boolean isDefaultTheme(){
        return mCurrentContext == WApplication.getContext();
    }

    /**
     * Re-applies the style with force=true on every call, so the theme's values override any
     * already on the context's theme.
     */
    public Resources.Theme getTheme() {
        mCurrentContext.getTheme().applyStyle(mThemeStyleID, true);
        return mCurrentContext.getTheme();
    }

    public void changeTheme(Theme theme) {
        changeTheme(theme.packageName);
    }

    /**
     * Order matters: the context must exist before setThemeContext resolves the style id, and both
     * are set before the preference is saved and UIManager refreshes.
     */
    public void changeTheme(String themePackageName){
        mCurrentThemePackage = themePackageName;
        mCurrentContext = getContext();
        setThemeContext();
        WLPreferences.getInstance().mGlobal.setStringValue("G_keyTheme", mCurrentThemePackage);
        UIManager.getInstance().changeTheme();
    }

    public void changeTheme(){
        changeTheme(THEME_WHITE_PACKAGE_NAME);
    }

    /**
     * Only the white package can be installed from disk; any other name leaves filePath null and
     * ends in the "missing file" toast. When a package theme is active, the call switches back to
     * DEFAULT_THEME whatever packageName is.
     */
    public void changeTheme(Activity context, String packageName) {
        if (isDefaultTheme()) {
            if (ActivityUtil.isPackageInstalled(context,packageName)) {
                // An installed white package is used only when the stored version is exactly 2;
                // otherwise the APK is installed again.
                if (isNewThemeVerInUsed(packageName)) {
                    changeTheme(packageName);
                    return;
                }
            }
            String filePath = null;
            if (THEME_WHITE_PACKAGE_NAME.equalsIgnoreCase(packageName))
                filePath = THEME_DOWNLOAD_PATH + "white.apk";

            installPackage(context,filePath);
        }
        else
            changeTheme(DEFAULT_THEME);
    }

    /**
     * A null or missing file shows a long toast and returns. Otherwise the APK is handed to the
     * system installer, and the result comes back to the activity under request code 10015.
     */
    public void installPackage(Activity cActivity, String filePath){
        File themeFile = filePath == null ? null : new File(filePath);
        if(themeFile == null || !themeFile.exists()){
            Toast.makeText(cActivity,"检测到主题包不存在，请重新下载",Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(themeFile), "application/vnd.android.package-archive");
        cActivity.startActivityForResult(intent, 10015);
    }

    /**
     * Saves the installed version code of the white package for isNewThemeVerInUsed to compare
     * later.
     */
    public void saveWhiteVersion(Context context) {
        int versionCode = ActivityUtil.getVersionCode(context, THEME_WHITE_PACKAGE_NAME);
        WLPreferences.setInt("G_white_version", versionCode);
    }

    public boolean isNewThemeVerInUsed(String themePachage) {
        boolean isNew = false;

        if (THEME_WHITE_PACKAGE_NAME.equals(themePachage)) {
            int currentVerCode = WLPreferences.getInt("G_white_version", 0);
            if (2 == currentVerCode)
                isNew = true;
        }

        return isNew;
    }
}
