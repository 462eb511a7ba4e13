/*
 * Logs a "ManageHiddenCalendarEvents" screen view through the fragment's tracker, then starts the
 * hidden calendar events activity for a result with request code 20; returning true marks the
 * click as handled.
 */
package com.jalvelix.infinity.lean.settings;

import android.content.Intent;
import android.preference.Preference;

import com.google.android.gms.analytics.HitBuilders;

final class HiddenCalendarClickListener implements Preference.OnPreferenceClickListener {
    final LeanSettingsFragment fragment;
    final Intent intent;

    HiddenCalendarClickListener(LeanSettingsFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.tracker.setScreenName("ManageHiddenCalendarEvents");
        fragment.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        fragment.startActivityForResult(intent, 20);
        return true;
    }
}
