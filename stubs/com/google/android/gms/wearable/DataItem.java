// Stand-in for the Wear data layer of Google Play services (no paired watch or Play services here):
// a data item: its wear:// address and its data map.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.data.Freezable;

public interface DataItem extends Freezable<DataItem> {
    Uri getUri();

    DataMap getDataMap();
}
