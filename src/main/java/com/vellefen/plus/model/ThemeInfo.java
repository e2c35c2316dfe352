/*
 * Holds the theme server address, a banner and the featured theme name.
 */
package com.vellefen.plus.model;

public class ThemeInfo extends BaseType {
    public String themeServerUrl; //主题默认的服务器地址
    public String banner;
    public String featuredThemeName;//推荐的主题

}
