package com.jalvelix.infinity.lean.quicklaunch;

import android.content.res.Configuration;

/**
 * Last known configuration and screen density, used to detect changes that require reloading the app list
 */
public final class ConfigState {
    /**
     * 0 until the first onStartLoading, so the first density check always counts as a change.
     */
    int densityDpi;
    final Configuration configuration = new Configuration();

}
