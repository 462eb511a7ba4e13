// Stand-in for the fused location provider of Google Play services (no Play services here):
// location updates handed on to Android's LocationManager: the GPS provider for high accuracy,
// the network provider otherwise.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    @SuppressLint("MissingPermission")
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        // Any priority but high accuracy takes the network provider alone, whereas Play services'
        // fused provider combines GPS, Wi-Fi and cell sources.
        String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        android.location.LocationListener forward = listener::onLocationChanged;
        listeners.put(listener, forward);
        // Paced by fastestInterval only; the request's interval is ignored.
        manager.requestLocationUpdates(provider, request.fastestInterval, 0, forward, Looper.getMainLooper());
        return new PendingResult<>(Status.SUCCESS);
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            ((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(forward);
        }
        return new PendingResult<>(Status.SUCCESS);
    }
}
