/*
 * Describes one entry in a share or action menu: a label, an icon resource, the Platform action it
 * stands for, and whether it is enabled. Only the enabled flag can change after construction.
 */
package com.vellefen.plus.model;

public class SharePlatform extends BaseType {

    public enum Platform {report, detail, collect, download, sina, weixin, qzone, weixin_circle, link, delete, chat, board_delete, board_recover, board_setting, board_bind, mail}

    private String name;
    private int iconResId;
    private boolean enable;
    private Platform type;


    /**
     * The three-argument form creates the entry enabled; both constructors fill the fields through
     * init.
     */
    public SharePlatform(String name, int iconResId, Platform p) {
        super();
        init(name, iconResId, p, true);
    }

    public SharePlatform(String name, int iconResId, Platform p, boolean enable) {
        super();
        init(name, iconResId, p, enable);
    }

    private void init(String name, int iconResId, Platform p, boolean enable) {
        this.name = name;
        this.iconResId = iconResId;
        this.enable = enable;
        this.type = p;
    }


    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public Platform getType() {
        return type;
    }
}
