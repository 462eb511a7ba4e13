/*
 * Logs a "ListIconPacks" screen view, then starts the icon pack list for a result with request
 * code 1. LeanSettingsFragment.onActivityResult matches that code to store the chosen pack.
 */
package com.jalvelix.infinity.lean.settings;

import android.content.Intent;
import android.preference.Preference;

import com.google.android.gms.analytics.HitBuilders;

final class IconPackClickListener implements Preference.OnPreferenceClickListener {
    final LeanSettingsFragment fragment;
    final Intent intent;

    IconPackClickListener(LeanSettingsFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.tracker.setScreenName("ListIconPacks");
        fragment.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        fragment.startActivityForResult(intent, 1);
        return true;
    }
}
