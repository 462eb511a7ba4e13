// Stand-in for the Wear data layer of Google Play services (no paired watch or Play services here):
// builds a data item from a path and a data map.
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataMapRequest {

    private final Uri uri;
    private final DataMap dataMap;
    private boolean urgent;

    private PutDataMapRequest(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    /**
     * Accepts any path, where Play services throws IllegalArgumentException for one not beginning
     * with a slash.
     */
    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(new Uri.Builder().scheme("wear").authority("local").path(path).build(), new DataMap());
    }

    public static PutDataMapRequest createFromDataMapItem(DataMapItem source) {
        return new PutDataMapRequest(source.getUri(), new DataMap(source.getDataMap()));
    }

    public PutDataMapRequest setUrgent() {
        urgent = true;
        return this;
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(uri, new DataMap(dataMap), urgent);
    }
}
