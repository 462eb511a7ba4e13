// Stand-in for the fused location provider of Google Play services (no Play services here):
// receives location updates.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
