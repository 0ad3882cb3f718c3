package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationRequest: the stand-in FusedLocationApi answers any request
 * with one last known fix, so the interval and priority asked for are not kept.
 */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
