// Stand-in for the Wear data layer of Google Play services (no paired watch or Play services here):
// a data item ready to be put.
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataRequest implements DataItem {

    private final Uri uri;
    private final DataMap dataMap;
    public final boolean urgent;

    PutDataRequest(Uri uri, DataMap dataMap, boolean urgent) {
        this.uri = uri;
        this.dataMap = dataMap;
        this.urgent = urgent;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public DataMap getDataMap() {
        return dataMap;
    }

    @Override
    public DataItem freeze() {
        return new PutDataRequest(uri, new DataMap(dataMap), urgent);
    }
}
