package com.vellefen.plus.ui.indicatorUI;

import android.support.v4.app.Fragment;

/**
 * One tab of a tabbed pager: its id, title, optional icon and the fragment class of its page.
 * fragment holds the page's live fragment once it is made.
 */
public class TabInfo {

    private final int id;
    private final String name;
    private final int icon;
    private final Class<? extends Fragment> fragmentClass;
    public Fragment fragment;

    public TabInfo(int id, String name, Class<? extends Fragment> fragmentClass) {
        this(id, name, 0, fragmentClass);
    }

    public TabInfo(int id, String name, int icon, Class<? extends Fragment> fragmentClass) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.fragmentClass = fragmentClass;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    /**
     * The page's fragment, made on first call.
     */
    public Fragment createFragment() {
        if (fragment == null) {
            try {
                fragment = fragmentClass.newInstance();
            } catch (Exception e) {
                throw new RuntimeException("Cannot make the fragment of tab " + name, e);
            }
        }
        return fragment;
    }
}
