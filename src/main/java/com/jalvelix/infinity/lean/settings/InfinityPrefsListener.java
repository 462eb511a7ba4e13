/*
 * Applies preference changes to the running Infinity activity as they happen. Each recognised key
 * maps to one update: redrawing the system bars, re-registering the clock with a new pattern,
 * adjusting the layout or profile, recreating the activity, or updating the app button, theme or
 * header. Keys not listed are ignored.
 */
package com.jalvelix.infinity.lean.settings;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jalvelix.infinity.Infinity;
import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.util.LeanLayoutHelper;
import com.jalvelix.infinity.lean.util.clock.ClockTickReceiver;
import com.jalvelix.infinity.lean.util.image.ProfileImages;

public final class InfinityPrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private final Infinity infinity;

	public InfinityPrefsListener( final Infinity infinity )
	{
		this.infinity = infinity;
	}

	@Override
	public final void onSharedPreferenceChanged( final SharedPreferences prefs, final String key )
	{
		if ( "system_bars".equals( key ) )
		{
			refreshViews();
		}
		else if ("time_format".equals(key))
		{
			// The old tick receiver is unregistered before a new one is made, so only one receiver
			// updates the clock. An IllegalArgumentException, thrown when the receiver is not
			// registered, is logged and skipped.
			if (infinity.clockShown)
			{
				try {
					infinity.unregisterReceiver(infinity.clockReceiver);
				} catch (IllegalArgumentException ie)
				{
					Log.i("receiver", ie.getMessage(), ie);
				}
				infinity.clockShown = false;
			}

			final SharedPreferences thePrefs = PreferenceManager.getDefaultSharedPreferences(infinity);

			// Uses "H:mm" when no format is stored.
			final String pattern = thePrefs.getString("time_format", "H:mm");

			infinity.clockReceiver = new ClockTickReceiver(infinity, (TextView) infinity.findViewById(R.id.name), pattern);

			// ACTION_TIME_TICK arrives once a minute, so the new pattern shows from the next
			// minute change.
			infinity.registerReceiver(infinity.clockReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

			infinity.clockShown = true;
		}
		else if ("header_view".equals( key ))
		{
			LeanLayoutHelper.adjustLayout(infinity, prefs);
			ProfileImages.updateProfile(infinity);
		}
		else if ("headrows".equals( key ) || "calrows".equals( key ) || "qlrows".equals( key ))
		{
			// Row counts change the structure of the screen, so the whole activity is recreated
			// instead of adjusted in place.
			infinity.recreate();
		}
		else if ("app_button".equals( key ) || "left_handed".equals( key ) )
		{
			// appButton can be null, so the update runs only when the button exists.
			if(infinity.appButton != null )
				LeanLayoutHelper.updateAppButton(infinity);
		}else if ("theme".equals( key ))
		{
			// Falls back to the "light" label when no theme is stored.
			final String themeLabel = prefs.getString(key, "light");
			final ThemeMode theme = ThemeMode.fromLabel(themeLabel);
			LeanLayoutHelper.applyTheme(infinity, theme);
		}else if ("show_cover".equals( key ))
		{
			LeanLayoutHelper.updateHeaderVisibility(infinity);
		}else if ("hide_profile".equals(key))
		{
			final boolean hideProfile = prefs.getBoolean("hide_profile", false);

			// INVISIBLE still keeps the image's space; adjustLayout then reflows the layout for
			// the new setting.
			if(hideProfile)
				infinity.findViewById( R.id.profileImage ).setVisibility(View.INVISIBLE);
			else
				infinity.findViewById( R.id.profileImage ).setVisibility(View.VISIBLE);

			LeanLayoutHelper.adjustLayout(infinity, prefs);
		}else if ("search_button".equals(key))
		{
			android.util.Log.d("fab", "Search_button changed : " + prefs.getBoolean("search_button", false));
			LeanLayoutHelper.updateAppButton(infinity);
		}
	}

	/**
	 * Also called from outside the listener. It reapplies the system bars, reloads the apps
	 * fragment so icons and layout pick up the change, and then invalidates the root view so it
	 * redraws.
	 */
	public void refreshViews()
	{
		LeanLayoutHelper.applySystemBars(infinity);
		infinity.appsFragment.reload();
		infinity.findViewById( R.id.rootView ).invalidate();
	}
}
