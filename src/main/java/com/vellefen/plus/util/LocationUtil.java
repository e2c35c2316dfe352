/*
 * Starts location updates in the constructor on each enabled provider, network first and then GPS.
 * Both feed one LocationListener, which passes latitude and longitude to the caller's onSuccess. A
 * provider that is off or refused by a SecurityException is skipped, and when none started,
 * onFailed is called before the constructor returns. A cached last fix, if there is one, is
 * delivered at the end of the constructor. Updates go on until removeLocationListener unregisters
 * the shared listener.
 */
package com.vellefen.plus.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Finds where the phone is: the last known place at once, then each new fix, from the network
 * and GPS providers that are on, until removeLocationListener. With none on it fails.
 */
public class LocationUtil {

    /**
     * onSuccess can come many times: once for the cached fix, then for each update. onFailed only
     * ever comes from the constructor.
     */
    public interface onLocationUtilListener {
        void onSuccess(double lat, double lon);

        void onFailed();
    }

    private final LocationManager mManager;
    private final onLocationUtilListener mListener;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mListener.onSuccess(location.getLatitude(), location.getLongitude());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @SuppressWarnings("MissingPermission")
    public LocationUtil(Activity activity, onLocationUtilListener listener) {
        mListener = listener;
        mManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean started = false;
        Location last = null;
        for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
            try {
                if (mManager.isProviderEnabled(provider)) {
                    // Asks for a fix at most every 5000 ms and only after a move of 10 m. Both
                    // providers report to the same listener, so onSuccess may get fixes from
                    // either.
                    mManager.requestLocationUpdates(provider, 5000, 10, mLocationListener);
                    started = true;
                    // The first provider with a cached fix wins: network is asked first, and GPS
                    // only if network had none.
                    if (last == null) {
                        last = mManager.getLastKnownLocation(provider);
                    }
                }
            } catch (SecurityException e) {
                LogUtil.warnLog(this, "LocationUtil", "no permission for " + provider);
            }
        }
        // Started stays false when every provider was off or refused, so the caller hears of
        // failure at once.
        if (!started) {
            listener.onFailed();
        } else if (last != null) {
            // Sent through the shared listener, so the cached fix reaches onSuccess the same way
            // as later updates.
            mLocationListener.onLocationChanged(last);
        }
    }

    public void removeLocationListener() {
        mManager.removeUpdates(mLocationListener);
    }
}
