// Stand-in for the Wear data layer of Google Play services (no paired watch or Play services here):
// the service that the data layer delivers the watch's data events to.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Null here; Play services returns a binder.
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }
}
