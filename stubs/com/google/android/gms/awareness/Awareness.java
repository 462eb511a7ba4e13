// Stand-in for the Awareness API of Google Play services (not served; its weather snapshot is shut down):
// its API name and SnapshotApi.
package com.google.android.gms.awareness;

import com.google.android.gms.common.api.Api;

public class Awareness {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Awareness.API");

    public static final SnapshotApi SnapshotApi = new SnapshotApi();
}
