/*
 * Handles the free build's buy entry. On click it starts the market intent built by
 * LeanSettings.getMarketIntent for the fragment's activity and reports the click as handled.
 */
package com.jalvelix.infinity.lean.settings;

import android.content.Intent;
import android.preference.Preference;

final class OpenLeanSettingsListener implements Preference.OnPreferenceClickListener {
    final LeanSettingsFragment fragment;

    OpenLeanSettingsListener(LeanSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = LeanSettings.getMarketIntent(fragment.getActivity());
        fragment.startActivity(intent);
        return true;
    }
}
