package com.vellefen.album.model;

/**
 * One picture of the device's media store: its row id, file path and when it was taken.
 */
public class ImageEntity {

    public int id;
    public String path;
    private long dateTake;

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDateTake(long dateTake) {
        this.dateTake = dateTake;
    }
}
