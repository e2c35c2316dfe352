package com.vellefen.album.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One album of the device: its bucket, title, picture count and the path of a picture standing
 * for it (or the folder, when grouped by folder), with the pictures gathered so far.
 */
public class ImageEntities {

    private int id;
    private int bucketId;
    private String title;
    private int count;
    private String imagePathDirectory;
    private List<ImageEntity> listImageEntity = new ArrayList<ImageEntity>();

    public void setId(int id) {
        this.id = id;
    }

    public int getBucketId() {
        return bucketId;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getImagePathDirectory() {
        return imagePathDirectory;
    }

    public void setImagePathDirectory(String imagePathDirectory) {
        this.imagePathDirectory = imagePathDirectory;
    }

    public List<ImageEntity> getListImageEntity() {
        return listImageEntity;
    }
}
