package com.jalvelix.infinity.lean.settings;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.jalvelix.infinity.Infinity;
import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.util.LeanLayoutHelper;
import com.jalvelix.infinity.lean.util.clock.ClockTickReceiver;
import com.jalvelix.infinity.lean.util.image.ProfileImageLoader;

import java.lang.ref.WeakReference;

/**
 * The Preference Listener class for a Lean Infinity activity, it will perform updates on
 * the views of a {@link com.jalvelix.infinity.Infinity} instance
 * when a preference is changed.
 */
public final class InfinityPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Held weakly so this listener does not keep the Infinity activity alive. Every branch reads
     * the activity back from this reference.
     */
    private final WeakReference<Infinity> infinityRef;

    public InfinityPreferenceListener(Infinity infinity) {
        infinityRef = new WeakReference<>(infinity);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences preferences, final String key) {
        Infinity infinity = infinityRef.get();
        if ("system_bars".equals(key)) {
            refreshViews();
        }

        // The old tick receiver is unregistered first and clockShown follows each step, so
        // this path never leaves two tick receivers registered.
        if ("time_format".equals(key)) {
            if (infinity.clockShown) {
                infinity.unregisterReceiver(infinity.clockReceiver);
                infinity.clockShown = false;
            }
            // The pattern comes from the default preferences, with "H:mm" when unset. The new
            // receiver listens for ACTION_TIME_TICK, which fires once a minute.
            String timeFormat = PreferenceManager.getDefaultSharedPreferences(infinity)
                    .getString("time_format", "H:mm");
            infinity.clockReceiver = new ClockTickReceiver(infinity, (TextView) infinity.findViewById(R.id.name), timeFormat);
            infinity.registerReceiver(infinity.clockReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
            infinity.clockShown = true;
        }
        if ("header_view".equals(key)) {
            LeanLayoutHelper.adjustLayout(infinity, preferences);
            ProfileImageLoader.loadImages(infinity);
        }
        // The app button is updated only when that view exists.
        if (("app_button".equals(key) ||
                "left_handed".equals(key)) && infinity.appButton != null) {
            LeanLayoutHelper.updateAppButton(infinity);
        }
        if ("theme".equals(key)) {
            // A missing theme defaults to "light", and unknown keys also map to LIGHT through
            // ThemeMode.fromLabel.
            LeanLayoutHelper.applyTheme(
                    infinity,
                    ThemeMode.fromLabel(preferences.getString(key, "light")));
        }
        if ("show_cover".equals(key) && !preferences.getBoolean("show_cover", true)) {
            infinity.findViewById(R.id.header).setVisibility(View.INVISIBLE);
        }
        if ("show_cover".equals(key) && preferences.getBoolean("show_cover", false)) {
            infinity.findViewById(R.id.header).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reapplies system bars, reloads the apps list and redraws the root view. The Infinity
     * activity must still be reachable.
     */
    public void refreshViews() {
        LeanLayoutHelper.applySystemBars(infinityRef.get());
        infinityRef.get().appsFragment.reload();
        infinityRef.get().findViewById(R.id.rootView).invalidate();
    }

}
