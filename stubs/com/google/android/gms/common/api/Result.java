// Stand-in for Google Play services' client library (not served for this use; off a device it never connects):
// the result of a call, with its status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
