// Stand-in for the Awareness API of Google Play services (not served; its weather snapshot is shut down):
// a location snapshot.
package com.google.android.gms.awareness.snapshot;

import android.location.Location;

import com.google.android.gms.common.api.Result;

public interface LocationResult extends Result {
    Location getLocation();
}
