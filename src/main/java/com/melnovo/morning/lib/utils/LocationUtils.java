/*
 * Subscribes one shared listener to location updates and turns coordinates into an address.
 * register first drops any earlier listener; then, for each enabled provider, it hands the caller
 * the last known fix, if there is one, and requests updates delivered on the main looper.
 * unregister removes the listener. The manager and the listener are static, so only one
 * registration is active at a time in the process.
 */
package com.melnovo.morning.lib.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * 定位工具：监听定位服务，并把经纬度解析为地址
 */
public class LocationUtils {
    /**
     * Kept between calls so unregister can remove updates; it stays set after unregister.
     */
    private static LocationManager mLocationManager;
    /**
     * Null while nothing is registered.
     */
    private static LocationListener myLocationListener;

    public interface OnLocationChangeListener {
        void getLastKnownLocation(Location location);

        void onLocationChanged(Location location);

        void onStatusChanged(String provider, int status, Bundle extras);
    }

    /**
     * Listens to every enabled location provider. The caller must hold a location permission.
     */
    public static boolean register(Context context, long minTime, long minDistance, final OnLocationChangeListener listener) {
        // A second register replaces the first one instead of adding another listener.
        unregister();
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        // getProviders(true) lists only enabled providers; with none, the call returns false and
        // registers nothing.
        if (providers.isEmpty()) {
            GameLog.logWarning("no location provider is enabled");
            return false;
        }
        myLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusChanged(provider, status, extras);
            }

            // Provider enable and disable events are not passed on.
            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            for (String provider : providers) {
                // A cached fix may be old or null; only non-null ones are passed on, one per
                // provider, so the caller may get several.
                Location last = mLocationManager.getLastKnownLocation(provider);
                if (last != null) {
                    listener.getLastKnownLocation(last);
                }
                // minTime is in milliseconds and minDistance in metres; delivery on the main
                // looper means callbacks run on the UI thread, whatever thread called register.
                mLocationManager.requestLocationUpdates(provider, minTime, minDistance, myLocationListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            GameLog.logError("location permission missing: " + e);
            // Removes updates from any provider that was already subscribed before the permission
            // failure.
            unregister();
            return false;
        }
        return true;
    }

    public static void unregister() {
        if (mLocationManager != null && myLocationListener != null) {
            mLocationManager.removeUpdates(myLocationListener);
        }
        myLocationListener = null;
    }

    /**
     * The address at a position as country, province, city and district; empty when Geocoder has
     * none.
     */
    public static Bundle getCityInfo(Context context, double latitude, double longitude) {
        Bundle bundle = new Bundle();
        try {
            // Asks for at most one result; Geocoder blocks and can throw IOException when no
            // network or service is available, which is caught below.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                // Any of these fields may be null, and it is then stored as a null value in the
                // Bundle.
                bundle.putString("country", address.getCountryName());
                bundle.putString("province", address.getAdminArea());
                bundle.putString("city", address.getLocality());
                bundle.putString("district", address.getSubLocality());
            }
        } catch (Exception e) {
            GameLog.logWarning("geocoder: " + e);
        }
        return bundle;
    }
}
