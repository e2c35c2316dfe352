/*
 * Models a downloadable theme package with store data (price, size, download URI, skin version)
 * and a state. It can be built from an untyped map parsed from JSON. It asks the device's
 * PackageManager whether the theme's package is installed.
 */
package com.vellefen.plus.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.internal.LinkedTreeMap;

public class Theme extends BaseType {

    public enum States {
        ONLINE,
        DOWNLOAD,
        INSTALLED,
        NEED_UPDATE
    }

    private static final long serialVersionUID = 1L;
    public String price;
    public String size;
    public Double skinVersion;
    public String downloadURLString;
    public Boolean shouldUpdate;
    public States states;
    //主题信息
    public String name;
    public String description;
    public String packageName;
    public boolean firstUse;

    /**
     * The map's "description" key fills name and its "name" key fills description. Missing keys
     * give null, and a value of another type makes its cast throw ClassCastException. skin_version
     * is cast to Double, which is how Gson stores JSON numbers in a LinkedTreeMap by default.
     */
    public static Theme themeByLinkedTreeMap(LinkedTreeMap map) {
        Theme theme = new Theme();
        theme.name = (String) map.get("description");
        theme.description = (String) map.get("name");
        theme.downloadURLString = (String) map.get("uri");
        theme.price = (String) map.get("price");
        theme.size = (String) map.get("file_size");
        theme.packageName = (String) map.get("product_id");
        theme.skinVersion = (Double) map.get("skin_version");
        return theme;
    }

    /**
     * Built from description, so a description of "Night" gives "Night.apk" and a null description
     * gives "null.apk".
     */
    public String apkName() {
        return this.description + ".apk";
    }

    /**
     * True when PackageManager finds an app with packageName; the NameNotFoundException thrown for
     * an absent package becomes false.
     */
    public Boolean isThemePrepared(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(this.packageName, PackageManager.GET_SHARED_LIBRARY_FILES);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public Double getSkinVersion() {
        return skinVersion;
    }

    public void setSkinVersion(Double skinVersion) {
        this.skinVersion = skinVersion;
    }

    public boolean isFirstUse() {
        return firstUse;
    }

    public void setFirstUse(boolean firstUse) {
        this.firstUse = firstUse;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownloadURLString() {
        return downloadURLString;
    }

    public void setDownloadURLString(String downloadURLString) {
        this.downloadURLString = downloadURLString;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
