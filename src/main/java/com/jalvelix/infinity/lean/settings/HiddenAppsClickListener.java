/*
 * Opens the hidden-apps management activity when its preference is clicked, after logging a
 * "ManageHiddenApps" screen view through the fragment's tracker. It uses request code 10, which
 * LeanSettingsFragment.onActivityResult matches to save the returned hide list.
 */
package com.jalvelix.infinity.lean.settings;

import android.content.Intent;
import android.preference.Preference;

import com.google.android.gms.analytics.HitBuilders;

final class HiddenAppsClickListener  implements Preference.OnPreferenceClickListener {
    final LeanSettingsFragment fragment;
    final Intent intent;

    HiddenAppsClickListener(LeanSettingsFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.tracker.setScreenName("ManageHiddenApps");
        fragment.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        fragment.startActivityForResult(intent, 10);
        return true;
    }
}
