// Stand-in for the Wear data layer of Google Play services (no paired watch or Play services here):
// the in-memory data layer behind Wearable.DataApi. putDataItem stores the item under its path and
// reports success; items holds what was put, the newest per path.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataLayer implements DataApi {

    public final Map<String, DataItem> items = new LinkedHashMap<>();

    @Override
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        final DataItem item = request.freeze();
        synchronized (items) {
            items.put(item.getUri().getPath(), item);
        }
        return new PendingResult<DataItemResult>(new DataItemResult() {
            @Override
            public DataItem getDataItem() {
                return item;
            }

            @Override
            public Status getStatus() {
                return Status.SUCCESS;
            }
        });
    }
}
