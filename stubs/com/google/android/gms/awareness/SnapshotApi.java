// Stand-in for the Awareness API of Google Play services (not served; its weather snapshot is shut down):
// the location snapshot is the newest last-known fix of Android's LocationManager; the weather
// snapshot is what a run gives it in currentWeather, and an unsuccessful status while there is none.
package com.google.android.gms.awareness;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.awareness.snapshot.LocationResult;
import com.google.android.gms.awareness.snapshot.WeatherResult;
import com.google.android.gms.awareness.state.Weather;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SnapshotApi {

    public static final int STATUS_NO_DATA = 7503;

    public static Weather currentWeather;

    @SuppressLint("MissingPermission")
    public PendingResult<LocationResult> getLocation(GoogleApiClient client) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        final Location fix = newest;
        final Status status = fix != null ? Status.SUCCESS : new Status(STATUS_NO_DATA, "no location");
        return new PendingResult<LocationResult>(new LocationResult() {
            @Override
            public Location getLocation() {
                return fix;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    public PendingResult<WeatherResult> getWeather(GoogleApiClient client) {
        final Weather weather = currentWeather;
        final Status status = weather != null ? Status.SUCCESS : new Status(STATUS_NO_DATA, "no weather");
        return new PendingResult<WeatherResult>(new WeatherResult() {
            @Override
            public Weather getWeather() {
                return weather;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
