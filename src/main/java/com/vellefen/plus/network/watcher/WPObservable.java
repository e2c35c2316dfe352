/*
 * Observable whose notifyDataChange sets the changed flag, so every call reaches observers.
 */
package com.vellefen.plus.network.watcher;

import java.util.Observable;

public class WPObservable extends Observable {

    public void notifyDataChange(Object data) {
        setChanged();
        notifyObservers(data);
    }
}
