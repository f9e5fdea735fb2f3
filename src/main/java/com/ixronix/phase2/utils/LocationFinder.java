package com.ixronix.phase2.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Gets one location: the last known one if there is any, otherwise the first new fix from the
 * GPS or network provider.
 */
public class LocationFinder {

    private Context mContext;
    private LocationManager locationManager;
    private LocationResultListener locationResultListener;

    /**
     * Callbacks of getLocation. They run on the thread that called getLocation, which needs a
     * looper (normally the main thread).
     */
    public interface LocationResultListener {
        void gotLocation(Location location);

        void providerNotAvailable();

        void retrievingLocation();
    }

    public LocationFinder(Context context) {
        this.mContext = context;
    }

    public void getLocation(LocationResultListener listener) {
        locationResultListener = listener;
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!isGpsEnabled && !isNetworkEnabled) {
            locationResultListener.providerNotAvailable();
            return;
        }
        locationResultListener.retrievingLocation();

        // GPS is preferred for the last known location, the network one is the fallback.
        Location lastLocation = null;
        if (isGpsEnabled) {
            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (lastLocation == null && isNetworkEnabled) {
            lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (lastLocation != null) {
            locationResultListener.gotLocation(lastLocation);
            return;
        }

        // Both enabled providers are asked, and the first fix from either one is reported.
        if (isGpsEnabled) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }
        if (isNetworkEnabled) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        }
    }

    // All four methods are implemented, because before API 29 they are abstract in the framework.
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Removing the listener stops both providers.
            locationManager.removeUpdates(this);
            locationResultListener.gotLocation(location);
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
}
