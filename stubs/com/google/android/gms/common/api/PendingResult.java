// Stand-in for Google Play services' client library (not served for this use; off a device it never connects):
// a result that is handed to its callback on the main looper, as the real client does.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }

    /**
     * Returns at once; the real await blocks until the result is ready and refuses to run on the
     * main thread.
     */
    public R await() {
        return result;
    }
}
