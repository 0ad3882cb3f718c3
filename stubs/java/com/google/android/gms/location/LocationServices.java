package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play services' LocationServices: FusedLocationApi hands a listener the device's
 * last known location from LocationManager, GPS first, then network.
 */
public class LocationServices {
    public static final Object API = new Object();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Map<LocationListener, Runnable> pending = new HashMap<LocationListener, Runnable>();

        /**
         * Sends only the last known GPS or network fix, once, through the main looper, and nothing
         * if neither provider has one. The real fused provider keeps sending new fixes at the
         * request's interval until updates are removed.
         */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                           final LocationListener listener) {
            LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            Location fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) {
                fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (fix == null) {
                return;
            }
            final Location location = fix;
            Runnable delivery = new Runnable() {
                public void run() {
                    pending.remove(listener);
                    listener.onLocationChanged(location);
                }
            };
            pending.put(listener, delivery);
            handler.post(delivery);
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            Runnable delivery = pending.remove(listener);
            if (delivery != null) {
                handler.removeCallbacks(delivery);
            }
        }
    }
}
