/*
 * Process-wide observable, created lazily by getInstance, that broadcasts a new avatar Bitmap to
 * its observers.
 */
package com.vellefen.plus.network.watcher;

import android.graphics.Bitmap;

import java.util.Observable;

public class WPAvatarChangeWatcher extends Observable {

    private static WPAvatarChangeWatcher instance;

    private WPAvatarChangeWatcher() {
    }

    public static WPAvatarChangeWatcher getInstance() {
        if (instance == null) {
            instance = new WPAvatarChangeWatcher();
        }
        return instance;
    }

    public void notifyAvatarChange(Bitmap bitmap) {
        // Without setChanged, notifyObservers skips the observers.
        setChanged();
        notifyObservers(bitmap);
    }
}
