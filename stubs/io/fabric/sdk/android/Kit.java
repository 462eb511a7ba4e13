// Stand-in for Fabric (io.fabric.sdk.android), a crash-reporting service shut down in 2020 and not served:
// a kit that Fabric.with keeps. Reports nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
