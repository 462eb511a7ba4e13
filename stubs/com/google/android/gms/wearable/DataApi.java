// Stand-in for the Wear data layer of Google Play services (no paired watch or Play services here):
// puts data items.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/**
 * Holds only putDataItem, unlike Play services' fuller DataApi.
 */
public interface DataApi {

    interface DataItemResult extends Result {
        DataItem getDataItem();
    }

    PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request);
}
