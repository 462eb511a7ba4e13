// Stand-in for the Wear data layer of Google Play services (no paired watch or Play services here):
// its API name, and DataApi, an in-memory data layer that stands for the watch's side: it keeps
// each item put, by path, for a run or a test to read.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Wearable.API");

    public static final DataLayer DataApi = new DataLayer();
}
