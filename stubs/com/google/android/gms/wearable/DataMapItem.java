// Stand-in for the Wear data layer of Google Play services (no paired watch or Play services here):
// a data item read as a data map.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataMapItem {

    private final Uri uri;
    private final DataMap dataMap;

    private DataMapItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        return new DataMapItem(dataItem.getUri(), new DataMap(dataItem.getDataMap()));
    }

    public Uri getUri() {
        return uri;
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
