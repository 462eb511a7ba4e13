// Stand-in for Google Play services' client library (not served for this use; off a device it never connects):
// data that can be kept beyond its buffer.
package com.google.android.gms.common.data;

public interface Freezable<T> {
    T freeze();
}
