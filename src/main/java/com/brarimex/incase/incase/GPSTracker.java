/*
 * Reads a location once, in the constructor, and keeps only its latitude and longitude; the
 * getters return those stored values and never refresh them. The network provider is tried only
 * when GPS has no cached fix.
 */
package com.brarimex.incase.incase;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/*
 * The phone's position: the last known location of the GPS provider, else of the network
 * provider; 0, 0 when there is none or the location permission is missing.
 */
public class GPSTracker {

    private double latitude = 0;
    private double longitude = 0;

    public GPSTracker(Context context) {
        Location location = null;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                // getLastKnownLocation returns a cached fix without starting updates, so the fix
                // may be old or absent.
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
        } catch (SecurityException e) {
            // A missing permission leaves location null, so both coordinates stay 0.
            Log.v("GPSTracker", "No location permission: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.v("GPSTracker", "No such provider: " + e.getMessage());
        }
        // Latitude and longitude are copied only together, from the same fix.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
