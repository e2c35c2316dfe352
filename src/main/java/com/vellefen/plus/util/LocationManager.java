/*
 * Singleton wrapper over the system location service. startLocation must run first to fetch the
 * service; before that gpsIsOpen returns false and getLocation returns null. getLocation returns
 * the last known fix and registers a listener for updates, which stopLocation later removes.
 */
package com.vellefen.plus.util;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;

public class LocationManager {

    private LocationManager() {
    }

    private static LocationManager instance = new LocationManager();

    public static LocationManager getInstance() {
        return instance;
    }

    private android.location.LocationManager manager;

    private LocationListener listener;

    public void startLocation(Activity activity) {
        manager = (android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public void stopLocation() {
        if (manager != null && listener != null)
            manager.removeUpdates(listener);
    }

    public boolean gpsIsOpen() {
        if (manager == null)
            return false;
        return manager
                .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }

    public Location getLocation(LocationListener listener) {
        if (manager == null)
            return null;
        Criteria cri = new Criteria();
        cri.setAccuracy(Criteria.ACCURACY_FINE);
        cri.setAltitudeRequired(false);
        cri.setBearingRequired(false);
        cri.setCostAllowed(true);
        cri.setPowerRequirement(Criteria.POWER_LOW);

        // Only enabled providers are considered; with none matching, null is returned and no
        // listener is registered.
        String best = manager.getBestProvider(cri, true);
        if (best == null)
            return null;
        Location loc = manager.getLastKnownLocation(best);
        // Only the latest listener is kept, so stopLocation removes just that one; updates are
        // requested with a 5000 ms and 0.5 m minimum.
        this.listener = listener;
        manager.requestLocationUpdates(best, 5000, (float) 0.5, listener);

        return loc;
    }
}
