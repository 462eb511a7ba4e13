/*
 * Reacts to changes in the default shared preferences on behalf of InfoFragment: a new
 * "date_format" replaces its minute-tick receiver with one using the new pattern, and a new
 * "theme" reapplies its text colours. The fragment is held only through a weak reference, so this
 * registration does not keep it alive.
 */
package com.jalvelix.infinity.lean.info;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalvelix.infinity.lean.util.clock.TimeTickReceiver;

import java.lang.ref.WeakReference;

public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final WeakReference<InfoFragment> fragmentRef;

    public PreferenceChangeListener(InfoFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
        InfoFragment fragment = fragmentRef.get();
        // Once the fragment is collected there is nothing left to update.
        if (fragment == null) {
            return;
        }
        if ("date_format".equals(key)) {
            if (fragment.activity != null) {
                if (fragment.receiverRegistered) {
                    // An already-unregistered receiver throws IllegalArgumentException, which is
                    // ignored so the new receiver is still registered.
                    try {
                        fragment.activity.unregisterReceiver(fragment.timeTickReceiver);
                    } catch (IllegalArgumentException e) { }
                    fragment.receiverRegistered = false;
                }

                // Reads the pattern again from the default preferences, with the same default as
                // onCreateView.
                final String dateFormat = PreferenceManager.getDefaultSharedPreferences(fragment.activity).getString("date_format", "d MMM yyyy");
                fragment.timeTickReceiver = new TimeTickReceiver(fragment.dateView, dateFormat);
                fragment.activity.registerReceiver(fragment.timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
                fragment.receiverRegistered = true;
            }
        }
        if ("theme".equals(key)) {
            // applyTheme itself skips the work when the fragment is not attached.
            fragment.applyTheme(sharedPreferences);
        }
    }
}
