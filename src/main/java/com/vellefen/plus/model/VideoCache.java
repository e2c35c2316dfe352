package com.vellefen.plus.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A downloaded video: its url and the file it was saved to.
 */
@DatabaseTable(tableName = "videocache")
public class VideoCache {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String videoUrl;
    @DatabaseField
    private String path;
}
