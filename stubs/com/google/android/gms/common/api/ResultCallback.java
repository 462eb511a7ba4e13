// Stand-in for Google Play services' client library (not served for this use; off a device it never connects):
// receives a PendingResult's result on the main thread.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
