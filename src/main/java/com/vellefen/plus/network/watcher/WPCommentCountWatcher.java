/*
 * Lazily created singleton observable that tells observers a note's comment count changed.
 */
package com.vellefen.plus.network.watcher;

import android.util.Pair;

import java.util.Observable;

public class WPCommentCountWatcher extends Observable {
    private static WPCommentCountWatcher instance;

    private WPCommentCountWatcher(){
    }

    public static WPCommentCountWatcher getInstance() {
        if (instance == null) {
            instance = new WPCommentCountWatcher();
        }
        return instance;
    }

    public void notifyCommentCountChange(String noteId,int count){
        setChanged();
        // Observers receive a Pair of the note id and the count boxed as Integer.
        notifyObservers(new Pair<>(noteId,count));
    }
}
