/*
 * Reads a last known location once, when constructed, and keeps it for the getters; nothing here
 * asks for location updates.
 */
package com.fenrito.agilitylogistics;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location, from the GPS provider first, then the network provider, when
 * either is enabled.
 */
public class GPSTracker {
    private boolean canGetLocation = false;
    private Location location;

    public GPSTracker(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        // GPS is tried before the network; a disabled provider is skipped, and the loop stops at
        // the first provider that has a fix.
        for (String provider : providers) {
            if (lm.isProviderEnabled(provider)) {
                // Set as soon as any provider is enabled, even when that provider then gives no
                // fix.
                canGetLocation = true;
                try {
                    location = lm.getLastKnownLocation(provider);
                } catch (SecurityException e) {
                    // A missing location permission counts as no fix, so the next provider is
                    // still tried.
                    location = null;
                }
                if (location != null) {
                    break;
                }
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // 0 when no fix was found, the same value a real latitude of 0 gives.
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }
}
