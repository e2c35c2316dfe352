package com.vellefen.lightroom.core;

import java.io.Serializable;
import java.util.Map;

/**
 * One step of a picture's processing: the GPUImage filter class to make, the setters to call on
 * it with their values, and up to two texture pictures. bak keeps the value a control shows.
 */
public class WLProcessUnit implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mType;
    private String mFilterName;
    private String mTexturePath1;
    private String mTexturePath2;
    private Map<String, Object> mFilterMap;
    private String mBak;

    public WLProcessUnit(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public String getFilterName() {
        return mFilterName;
    }

    public void setFilterName(String filterName) {
        mFilterName = filterName;
    }

    public String getTexturePath1() {
        return mTexturePath1;
    }

    public void setTexturePath1(String texturePath1) {
        mTexturePath1 = texturePath1;
    }

    public String getTexturePath2() {
        return mTexturePath2;
    }

    public void setTexturePath2(String texturePath2) {
        mTexturePath2 = texturePath2;
    }

    public Map<String, Object> getFilterMap() {
        return mFilterMap;
    }

    public void setFilterMap(Map<String, Object> filterMap) {
        mFilterMap = filterMap;
    }

    public String getBak() {
        return mBak;
    }

    public void setBak(String bak) {
        mBak = bak;
    }
}
