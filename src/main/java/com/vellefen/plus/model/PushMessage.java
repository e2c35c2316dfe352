/*
 * Holds one push message record in the pushmessage table through ORMLite, tagged with the user id
 * read from StaticCache at construction time. Both constructors stamp that id, and the public
 * constants give named int values for the message fields.
 */
package com.vellefen.plus.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.vellefen.plus.StaticCache;

import java.io.Serializable;

@DatabaseTable(tableName = "pushmessage")
public class PushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Assigned by the database on insert. The field is private and has no setter, so only ORMLite
     * sets it.
     */
    @DatabaseField(generatedId = true)
    private int seqId;
    @DatabaseField
    private String currentUserId;
    @DatabaseField
    int type;
    @DatabaseField
    int count;
    @DatabaseField
    int status;
    @DatabaseField
    String dmToUserId;


    /**
     * Used by ORMLite when loading rows; the stored currentUserId column then replaces the value
     * copied here.
     */
    public PushMessage() {
        currentUserId = StaticCache.currentUserId;
    }

    /**
     * status is left at 0, which equals MESSAGE_UNREAD, so a message built here counts as unread
     * until setStatus is called.
     */
    public PushMessage(int type, int count, String dmToUserId) {
        this.type = type;
        this.count = count;
        this.dmToUserId = dmToUserId;
        currentUserId = StaticCache.currentUserId;
    }

    public static final int IS_NOTIFICATION = 1;
    public static final int MESSAGE_UNREAD = 0;
    public static final int MESSAGE_READED = 2;


    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * @param count the count to set
     */
    public void setCount(int count) {
        this.count = count;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDmToUserId() {
        return dmToUserId;
    }

    public void setDmToUserId(String dmToUserId) {
        this.dmToUserId = dmToUserId;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }


}
