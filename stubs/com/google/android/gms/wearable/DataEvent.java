// Stand-in for the Wear data layer of Google Play services (no paired watch or Play services here):
// a change to a data item, as delivered to a WearableListenerService.
package com.google.android.gms.wearable;

import com.google.android.gms.common.data.Freezable;

public class DataEvent implements Freezable<DataEvent> {

    public static final int TYPE_CHANGED = 1;

    private final DataItem dataItem;

    public DataEvent(DataItem dataItem) {
        this.dataItem = dataItem;
    }

    public DataItem getDataItem() {
        return dataItem;
    }

    /**
     * Always TYPE_CHANGED; Play services also reports TYPE_DELETED for removed items.
     */
    public int getType() {
        return TYPE_CHANGED;
    }

    @Override
    public DataEvent freeze() {
        return new DataEvent(dataItem.freeze());
    }
}
