/*
 * Relays screen on and off broadcasts to a single listener. requestScreenStateUpdate stores the
 * listener and registers one receiver for both actions; stopScreenStateUpdate unregisters it, so
 * calls pair up in that order.
 */
package com.vellefen.plus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells when the screen is turned on or off, from requestScreenStateUpdate until
 * stopScreenStateUpdate.
 */
public class ScreenLockObserver {

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }

    private final Context mContext;
    private ScreenStateListener mListener;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                mListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                mListener.onScreenOff();
            }
        }
    };

    public ScreenLockObserver(Context context) {
        mContext = context;
    }

    /**
     * Replaces any earlier listener, and the receiver reads mListener on each broadcast, so the
     * latest listener gets later events.
     */
    public void requestScreenStateUpdate(ScreenStateListener listener) {
        mListener = listener;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mContext.registerReceiver(mReceiver, filter);
    }

    /**
     * Context throws IllegalArgumentException when the receiver is not registered, so call this
     * only after requestScreenStateUpdate.
     */
    public void stopScreenStateUpdate() {
        mContext.unregisterReceiver(mReceiver);
    }
}
