package com.jalvelix.infinity.lean.quicklaunch;

import android.content.SharedPreferences;

import java.lang.ref.WeakReference;

/**
 * Holds the fragment weakly so that a registered listener does not keep a destroyed fragment
 * alive.
 */
public final class AppsPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private final WeakReference<AppsFragment> fragmentRef;

    public AppsPreferenceListener( final AppsFragment fragment )
    {
        this.fragmentRef = new WeakReference<AppsFragment>(fragment);
    }

    @Override
    public final void onSharedPreferenceChanged( final SharedPreferences prefs, final String key )
    {
        // A newly chosen icon pack reloads the app list and the quick-launch slots with its icons.
        final AppsFragment fragment = fragmentRef.get();
        if (fragment != null && "ui_general_iconpack".equals(key))
        {
            fragment.reload();
        }
    }
}
