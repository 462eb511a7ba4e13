/*
 * Listens for shared-preference changes while holding the fragment only through a weak reference,
 * so registering the listener does not keep the fragment reachable.
 */
package com.jalvelix.infinity.lean.quicklaunch;

import android.content.SharedPreferences;

import java.lang.ref.WeakReference;

public final class WeakPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final WeakReference<AppsFragment> fragmentRef;

    public WeakPreferenceListener(AppsFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }
}
