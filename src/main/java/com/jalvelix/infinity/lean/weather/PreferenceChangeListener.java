/*
 * Refetches the weather when the weather_service or celsius_fahrenheit preference changes, by
 * posting a LocationPollTask on the current thread's handler. Other keys are ignored. The fragment
 * is held weakly; once it is collected, the fetch finds no context and returns null.
 */
package com.jalvelix.infinity.lean.weather;

import android.content.SharedPreferences;
import android.os.Handler;

import com.jalvelix.infinity.lean.info.InfoFragment;

import java.lang.ref.WeakReference;

/**
 * This listener fetches the weather again when units or weather provider are changed.
 */
public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final WeakReference<WeatherFragment> fragmentRef;

    public PreferenceChangeListener(WeatherFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * Only the weather fragment is kept; the first argument is not stored.
     */
    public PreferenceChangeListener(InfoFragment infoFragment, WeatherFragment fragment) {
        this(fragment);
    }

    @Override
    public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // Putting the constant first keeps a null key from throwing.
        if ("weather_service".equals(key) || "celsius_fahrenheit".equals(key)) {
            final Handler handler = new Handler();
            handler.post(new LocationPollTask(fragmentRef.get()));
        }
    }
}
