/*
 * Hosts the launcher's settings as a single PreferenceFragment. The fragment loads the preference
 * XML and fills the calendar choice with the device's calendars when READ_CALENDAR is granted. In
 * the free version it disables the premium options. In the paid version it links preferences to
 * picker activities, using request codes 1, 22, 10 and 20. onActivityResult writes picker results
 * to the icon-pack manager, the hidden-app set or the row-count preferences. Time and date format
 * lists are relabelled with sample renderings, and getMarketIntent chooses between the store app
 * and the store web page.
 */
package com.jalvelix.infinity.lean.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalvelix.infinity.Infinity;
import com.jalvelix.infinity.InfinityApplication;
import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.calendar.CalendarInfo;
import com.jalvelix.infinity.lean.calendar.EventQuery;
import com.jalvelix.infinity.lean.calendar.hide.ManageHiddenCalendarListActivity;
import com.jalvelix.infinity.lean.icon.IconPackListActivity;
import com.jalvelix.infinity.lean.icon.IconPackManager;
import com.jalvelix.infinity.lean.personalise.LayoutOption;
import com.jalvelix.infinity.lean.personalise.LayoutOptionsListActivity;
import com.jalvelix.infinity.lean.quicklaunch.AppsFragment;
import com.jalvelix.infinity.lean.quicklaunch.hide.ManageHiddenListActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class LeanSettings extends Activity
{
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A fragment restored with the activity is kept, so a result it asked for still reaches it.
		SettingsFragment restored = (SettingsFragment) getFragmentManager().findFragmentById(android.R.id.content);
		// prefs is not restored with the fragment, so it is set, and the listener registered, on
		// every create, including after a restore.
		SettingsFragment fragment = restored != null ? restored : new SettingsFragment();
		fragment.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		fragment.prefs.registerOnSharedPreferenceChangeListener(fragment);
		// Only a newly made fragment is added, so a restore does not stack a second copy.
		if (restored == null)
			getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	/**
	 * Only forwards to super; results of requests the fragment started are handled in
	 * SettingsFragment.onActivityResult.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns the store-app intent when it resolves to one specific activity. When nothing
	 * resolves, or the match is the system chooser ("ResolverActivity"), it returns the https
	 * store page instead.
	 */
	public static Intent getMarketIntent(Context context)
	{
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.infinity"));

		PackageManager pm = context.getPackageManager();
		final ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);

		if (resolveInfo == null || resolveInfo.activityInfo.name.contains("ResolverActivity"))
			return new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=com.example.infinity"));

		return intent;

	}

	/**
	 * Builds the preference screen according to version and permission, and turns picker results
	 * into stored settings.
	 */
	public static final class SettingsFragment extends PreferenceFragment implements
			SharedPreferences.OnSharedPreferenceChangeListener
	{
		/**
		 * Set by LeanSettings before the fragment is committed; onActivityResult writes the row
		 * counts through it.
		 */
		SharedPreferences prefs;
		/**
		 * Kept as a field so onActivityResult can disable it once no hidden apps remain; it is
		 * assigned only in the paid branch.
		 */
		private Preference unhideHiddenPref;
		private WeakReference<Context> contextRef;
		private Tracker tracker;

		@Override
		public final void onCreate(final Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			InfinityApplication application = (InfinityApplication) getActivity().getApplication();
			tracker = application.getTracker();

			addPreferencesFromResource(com.jalvelix.infinity.free.R.xml.pref_lean_infinity);

			// Without calendar permission the calendar choice is disabled instead of being filled.
			int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR);

			final Preference pref_calendar_select = findPreference("calendar_select");

			if (permissionCheck == PackageManager.PERMISSION_GRANTED)
			{
				MultiSelectListPreference multi = (MultiSelectListPreference) pref_calendar_select;
				List<CalendarInfo> calendars = EventQuery.loadCalendars(getActivity(), false);
				// Names and ids are parallel arrays, so index i in both refers to the same
				// calendar; names are shown and ids are stored.
				String calendarNames[] = new String[calendars.size()];
				for (int i = 0; i < calendarNames.length; i++)
				{
					calendarNames[i] = calendars.get(i).name;
				}

				String calendarIds[] = new String[calendars.size()];
				for (int i = 0; i < calendarIds.length; i++)
				{
					calendarIds[i] = calendars.get(i).id;
				}

				multi.setEntries(calendarNames);
				multi.setEntryValues(calendarIds);
			}
			else
			{
				pref_calendar_select.setEnabled(false);
			}

			SwitchPreference celsiusPref = (SwitchPreference) findPreference("celsius_fahrenheit");

			if (contextRef == null)
			{
				contextRef = new WeakReference<Context>(celsiusPref.getContext());
			}

			celsiusPref.setSwitchTextOn(R.string.temperature_unit_celsius);
			celsiusPref.setSwitchTextOff(R.string.temperature_unit_fahrenheit);

			// This local shadows the prefs field; the paid branch reads hide_list from it.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextRef.get());

			// Free version: buy opens the store, and each premium preference below stays visible
			// but disabled.
			if (!Infinity.isPaidVersion())
			{
				Preference buyPref = findPreference("buy");

				buyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
				{
					@Override
					public final boolean onPreferenceClick(final Preference p)
					{
						final Intent marketIntent = getMarketIntent(getActivity());

						startActivity(marketIntent);
						return true;
					}
				});

				Preference changeLayoutPref = findPreference("change_layout");

				final Preference _themePref = findPreference("theme");
				final Preference _pickIConPrefPrem = findPreference("pick_icon");

				final Preference _hideHiddenPref = findPreference("hide_quick_launch_items");
				final Preference _unhideHiddenPref = findPreference("unhide_hidden");

				final Preference _quickLauncherLabelsPref = findPreference("quicklauncher_labels");
				final Preference _appDrawerLabelsPref = findPreference("app_drawer_labels");
				final Preference _playstoreButton = findPreference("playstore_button");
				final Preference _settingsButton = findPreference("settings_button");

				final Preference _unhideHiddenCalendarEvents = findPreference("unhide_hidden_calendar_events");

				_settingsButton.setEnabled(false);
				_quickLauncherLabelsPref.setEnabled(false);
				_appDrawerLabelsPref.setEnabled(false);
				_playstoreButton.setEnabled(false);

				changeLayoutPref.setEnabled(false);

				_themePref.setEnabled(false);

				_pickIConPrefPrem.setEnabled(false);

				_unhideHiddenPref.setEnabled(false);
				_hideHiddenPref.setEnabled(false);
				_unhideHiddenCalendarEvents.setEnabled(false);

				final Preference pref_system_bars = findPreference("system_bars");
				// Below Lollipop, system_bars is removed entirely; on Lollipop or later it is
				// shown disabled.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
				{
					PreferenceScreen scr = (PreferenceScreen) findPreference("general");
					scr.removePreference(pref_system_bars);
				}
				else
				{
					pref_system_bars.setEnabled(false);
				}
			}
			else
			// Paid
			{

				final Preference pickIconPref = findPreference("pick_icon");
				if (contextRef == null)
				{
					contextRef = new WeakReference<Context>(pickIconPref.getContext());
				}
				final Intent selectIconIntent = new Intent(contextRef.get(), IconPackListActivity.class);

				pickIconPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
				{
					@Override
					public final boolean onPreferenceClick(final Preference p)
					{
						tracker.setScreenName("ListIconPacks");
						tracker.send(new HitBuilders.ScreenViewBuilder().build());
						// The request codes (1 icon pack, 22 layout, 10 hidden apps, 20 hidden
						// calendar events) are what onActivityResult matches results on.
						startActivityForResult(selectIconIntent, 1);
						return true;
					}
				});

				final Preference changeLayoutPref = findPreference("change_layout");
				if (contextRef == null)
				{
					contextRef = new WeakReference<Context>(changeLayoutPref.getContext());
				}
				final Intent layoutListIntent = new Intent(contextRef.get(), LayoutOptionsListActivity.class);

				changeLayoutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
				{
					@Override
					public final boolean onPreferenceClick(final Preference p)
					{
						tracker.setScreenName("Choose a layout");
						tracker.send(new HitBuilders.ScreenViewBuilder().build());
						startActivityForResult(layoutListIntent, 22);
						return true;
					}
				});

				unhideHiddenPref = findPreference("unhide_hidden");
				if (contextRef == null)
					contextRef = new WeakReference<Context>(unhideHiddenPref.getContext());
				final Intent unhideIntent = new Intent(contextRef.get(), ManageHiddenListActivity.class);
				unhideHiddenPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
				{
					@Override
					public final boolean onPreferenceClick(final Preference p)
					{
						tracker.setScreenName("ManageHiddenApps");
						tracker.send(new HitBuilders.ScreenViewBuilder().build());
						startActivityForResult(unhideIntent, 10);
						return true;
					}
				});

				Set<String> defaultList = new HashSet<String>();
				// Copied into a new set, because the set returned by getStringSet must not be
				// modified.
				Set<String> hiddenItemsList = new HashSet<String>(prefs.getStringSet("hide_list", defaultList));
				// With nothing hidden there is nothing to manage, so the unhide entry is disabled.
				if(hiddenItemsList.size() == 0){
					unhideHiddenPref.setEnabled(false);
				}

				Preference unhideHiddenCalendarEvents = findPreference("unhide_hidden_calendar_events");
				if (contextRef == null)
				{
					contextRef = new WeakReference<Context>(unhideHiddenPref.getContext());
				}
				final Intent unhideHiddenCalendarIntent = new Intent(contextRef.get(),
								ManageHiddenCalendarListActivity.class);

				unhideHiddenCalendarEvents.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
				{
					@Override
					public final boolean onPreferenceClick(final Preference p)
					{
						tracker.setScreenName("ManageHiddenCalendarEvents");
						tracker.send(new HitBuilders.ScreenViewBuilder().build());
						startActivityForResult(unhideHiddenCalendarIntent, 20);
						return true;
					}
				});

				final PackageManager pm = getActivity().getPackageManager();
				// Look for activities handling a long press on the search key
				Intent search = new Intent();
				search.setAction(Intent.ACTION_SEARCH_LONG_PRESS);

				// The search_button option is removed when no activity handles a long press on the
				// search key.
				List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(search, PackageManager.MATCH_ALL);

				final Preference pref_search_button = findPreference("search_button");

				if (resolveInfoList.size() == 0)
				{
					PreferenceScreen scr = (PreferenceScreen) findPreference("general");
					scr.removePreference(pref_search_button);
				}

				// Before Lollipop the system_bars option is removed in the paid version too.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
				{

					final Preference pref_system_bars = findPreference("system_bars");
					PreferenceScreen scr = (PreferenceScreen) findPreference("general");
					scr.removePreference(pref_system_bars);

				}

			}

			// Runs for both versions after the branch above.
			populateFormatEntries();
		}

		@Override
		public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
		{
			super.onActivityResult(requestCode, resultCode, data);
			// Any exception while reading a result, such as missing result data, is printed and
			// the result is dropped.
			try
			{
				if (1 == requestCode && resultCode == Activity.RESULT_OK)
				{
					final String packageName = data.getStringExtra(IconPackListActivity.EXTRA_ICON_PACK);
					// The chosen icon pack's package name is handed to IconPackManager;
					// AppsPreferenceListener reloads the apps when the icon pack preference
					// changes.
					IconPackManager.setSelectedIconPack(contextRef.get(), packageName);
				}

				if (10 == requestCode && resultCode == Activity.RESULT_OK)
				{
					// The returned list is the full remaining hidden set and replaces the stored
					// one. An empty list disables the unhide entry.
					ArrayList<String> unhideComponents = data.getStringArrayListExtra(ManageHiddenListActivity.unhideExtra);
					Set<String> cleanList = new HashSet<String>();
					cleanList.addAll(unhideComponents);
					AppsFragment.saveHiddenItems(getActivity(), cleanList);

					if(cleanList.size() == 0){
						unhideHiddenPref.setEnabled(false);
					}
				}

				if (22 == requestCode && resultCode == Activity.RESULT_OK)
				{
					// The option string is parsed into row counts and stored. Changing headrows,
					// calrows or qlrows makes InfinityPrefsListener recreate the launcher, and
					// qlrows sets the slot count in QuickLaunchLoader.
					String opt = data.getStringExtra(LayoutOptionsListActivity.EXTRA_LAYOUT_OPTION);
					LayoutOption layoutOption = new LayoutOption(opt);
					Log.d("rows", "new LayoutOption : " + layoutOption.serialize());
					SharedPreferences.Editor prefs = this.prefs.edit();
					prefs.putBoolean("chosenConfig", true);
					prefs.putInt("headrows", layoutOption.headRows);
					prefs.putInt("calrows", layoutOption.calRows);
					prefs.putInt("qlrows", layoutOption.quickLaunchRows);
					prefs.apply();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * Registered by LeanSettings.onCreate, but it does nothing for any key.
		 */
		@Override
		public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key)
		{
		}

		/**
		 * Relabels each format list so every entry shows its pattern applied to sample values,
		 * while the stored values stay the patterns. Both time lists take their values from
		 * time_format, and both date lists from date_format. This assumes the calendar lists have
		 * the same number of entry values. For example, pattern H:mm gives 7:34, then the
		 * R.string.and text, then 16:23.
		 */
		private void populateFormatEntries()
		{
			ListPreference formatOne = (ListPreference) findPreference("time_format");
			ListPreference formatTwo = (ListPreference) findPreference("calendar_time_format");
			CharSequence[] formatOneValues = formatOne.getEntryValues();
			String[] formatOneResult = new String[formatOneValues.length];
			String[] formatTwoResult = new String[formatOneValues.length];
			// Only the hour and minute are fixed; the rest of each sample comes from the current
			// time.
			DateTime timeOne = DateTime.now().withHourOfDay(7).withMinuteOfHour(34);
			DateTime timeTwo = DateTime.now().withHourOfDay(16).withMinuteOfHour(23);

			for (int i = 0; i < formatOneValues.length; i++)
			{
				formatOneResult[i] = timeOne.toString(formatOneValues[i].toString())
						+ " "
						+ getActivity().getResources().getString(R.string.and)
						+ " "
						+ timeTwo.toString(formatOneValues[i].toString());
				formatTwoResult[i] = timeOne.toString(formatOneValues[i].toString())
						+ " "
						+ getActivity().getResources().getString(R.string.and)
						+ " "
						+ timeTwo.toString(formatOneValues[i].toString());
			}
			formatOne.setEntries(formatOneResult);
			formatTwo.setEntries(formatTwoResult);

			formatOne = (ListPreference) findPreference("date_format");
			formatTwo = (ListPreference) findPreference("calendar_date_format");
			formatOneValues = formatOne.getEntryValues();
			formatOneResult = new String[formatOneValues.length];
			formatTwoResult = new String[formatOneValues.length];
			// 8 February of the current year, so for example dd/MM gives 08/02.
			DateTime date = DateTime.now().withMonthOfYear(2).withDayOfMonth(8);

			for (int i = 0; i < formatOneValues.length; i++)
			{
				formatOneResult[i] = date.toString(formatOneValues[i].toString());
				formatTwoResult[i] = date.toString(formatOneValues[i].toString());
			}
			formatOne.setEntries(formatOneResult);
			formatTwo.setEntries(formatTwoResult);
		}

	}
}
