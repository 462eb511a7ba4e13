/*
 * Rebuilds the fragment's clock receiver whenever the "date_format" preference changes, so the
 * date view ticks with the new pattern. It swaps out any receiver already registered for
 * ACTION_TIME_TICK and registers a fresh TimeTickReceiver bound to the fragment's date view. The
 * fragment's receiverRegistered flag tracks whether a receiver is live.
 */
package com.jalvelix.infinity.lean.info;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalvelix.infinity.lean.util.clock.TimeTickReceiver;

import java.lang.ref.WeakReference;

public final class DateFormatChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public DateFormatChangeListener(InfoFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * Held weakly so a preference listener that outlives the fragment does not keep it in memory;
     * a cleared reference makes the callback do nothing.
     */
    private final WeakReference<InfoFragment> fragmentRef;

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("date_format".equals(key)) {
            InfoFragment fragment = this.fragmentRef.get();
            if (fragment != null && fragment.activity != null) {
                // Unregistering first keeps a single receiver live; the flag guards the call
                // because unregistering a receiver that is not registered throws
                // IllegalArgumentException.
                if (fragment.receiverRegistered) {
                    fragment.activity.unregisterReceiver(fragment.timeTickReceiver);
                    fragment.receiverRegistered = false;
                }
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(fragment.activity);
                // Falls back to "d MMM yyyy" when no format has been saved.
                String dateFormat = sharedPrefs.getString("date_format", "d MMM yyyy");
                fragment.timeTickReceiver = new TimeTickReceiver(fragment.dateView, dateFormat);
                fragment.activity.registerReceiver(fragment.timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
                fragment.receiverRegistered = true;
            }
        }
    }
}
