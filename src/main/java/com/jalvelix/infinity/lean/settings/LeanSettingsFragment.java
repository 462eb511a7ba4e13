/*
 * Builds the launcher's settings screen from an XML preference resource and ties it to the other
 * classes in this package. onCreate fills the calendar picker when calendar reading is allowed and
 * labels the weather, time and date lists. In the free build it disables paid-only entries; in the
 * paid build it attaches click listeners that open picker activities with request codes 1, 10 and
 * 20. onActivityResult stores the results for codes 1 and 10. The preference change listener is
 * active only between onResume and onPause, and it keeps the weather summary current.
 */
package com.jalvelix.infinity.lean.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.analytics.Tracker;
import com.jalvelix.infinity.Infinity;
import com.jalvelix.infinity.InfinityApplication;
import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.calendar.CalendarAccount;
import com.jalvelix.infinity.lean.calendar.CalendarEventReader;
import com.jalvelix.infinity.lean.calendar.hide.ManageHiddenCalendarListActivity;
import com.jalvelix.infinity.lean.icon.IconPackListActivity;
import com.jalvelix.infinity.lean.icon.IconPackManager;
import com.jalvelix.infinity.lean.quicklaunch.AppsFragment;
import com.jalvelix.infinity.lean.quicklaunch.hide.ManageHiddenListActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * A simple {@link android.preference.PreferenceFragment} subclass.
 */
public final class LeanSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Kept so onActivityResult can disable this entry once the returned hide list is empty; it is
     * assigned only in the paid branch of onCreate.
     */
    private Preference unhideHiddenPref;
    /**
     * Context of the preference views, captured once in onCreate; each later assignment runs only
     * while it is still null, so the first one wins.
     */
    private WeakReference<Context> contextRef;
    SharedPreferences preferences;
    /**
     * Analytics tracker taken from the application in onCreate; it is package-private so the click
     * listeners in this package can log screen views before opening their activities.
     */
    Tracker tracker;

    public LeanSettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any click listener fires, since each listener reads this field.
        tracker = ((InfinityApplication) getActivity().getApplication()).getTracker();
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.pref_lean_infinity);

        // Calendar accounts are queried only when READ_CALENDAR is granted; otherwise the picker
        // stays on screen but disabled.
        int permissionStatus = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_CALENDAR);
        Preference calendar_select = findPreference("calendar_select");

        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            List<CalendarAccount> calendarAccounts = CalendarEventReader.loadCalendars(getActivity(), false);
            // entries and entryValues are parallel arrays: index i holds the display name and the
            // id of the same account, so the multi-select shows names while it stores account ids.
            String[] entries = new String[calendarAccounts.size()];
            for (int i = 0; i < entries.length; i++) {
                entries[i] = calendarAccounts.get(i).name;
            }
            String[] entryValues = new String[calendarAccounts.size()];
            for (int i = 0; i < entryValues.length; i++) {
                entryValues[i] = calendarAccounts.get(i).id;
            }

            MultiSelectListPreference mslp = (MultiSelectListPreference) calendar_select;
            mslp.setEntries(entries);
            mslp.setEntryValues(entryValues);
        } else {
            calendar_select.setEnabled(false);
        }

        SwitchPreference celsiusFahrenheitSwitch = (SwitchPreference) findPreference("celsius_fahrenheit");
        // Set here from the switch's context, so the later null checks in onCreate find it already
        // set and reuse it.
        if (contextRef == null) contextRef = new WeakReference<Context>(celsiusFahrenheitSwitch.getContext());
        celsiusFahrenheitSwitch.setSwitchTextOn(R.string.temperature_unit_celsius);
        celsiusFahrenheitSwitch.setSwitchTextOff(R.string.temperature_unit_fahrenheit);
        // Reads preferences through contextRef, so this call must come after the line that sets
        // it.
        updateWeatherSummary();

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(contextRef.get());

        // Free build: the buy entry opens the store, and each paid-only entry below is disabled
        // rather than removed.
        if (!Infinity.isPaidVersion()) {
            Preference buyNow = findPreference("buy");
            buyNow.setOnPreferenceClickListener(new OpenLeanSettingsListener(this));

            Preference profileNameLabel = findPreference("header_view");
            Preference theme = findPreference("theme");
            Preference iconPacks = findPreference("pick_icon");
            Preference hideQuickLaunch = findPreference("hide_quick_launch_items");
            Preference unhideHidden = findPreference("unhide_hidden");
            Preference quickLauncherLabels = findPreference("quicklauncher_labels");
            Preference appDrawerLabels = findPreference("app_drawer_labels");
            Preference playStoreButton = findPreference("playstore_button");
            Preference settingsButton = findPreference("settings_button");
            Preference hideCalendarEvents = findPreference("unhide_hidden_calendar_events");

            settingsButton.setEnabled(false);
            quickLauncherLabels.setEnabled(false);
            appDrawerLabels.setEnabled(false);
            playStoreButton.setEnabled(false);
            profileNameLabel.setEnabled(false);
            theme.setEnabled(false);
            iconPacks.setEnabled(false);
            unhideHidden.setEnabled(false);
            hideQuickLaunch.setEnabled(false);
            hideCalendarEvents.setEnabled(false);

            Preference systemBars = findPreference("system_bars");
            // Below Lollipop the system bars entry is removed from the general screen; from
            // Lollipop on it is only greyed out.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                PreferenceScreen general = (PreferenceScreen) findPreference("general");
                general.removePreference(systemBars);
            } else {
                systemBars.setEnabled(false);
            }
        } else {
            Preference iconPacks = findPreference("pick_icon");
            if (contextRef == null) {
                contextRef = new WeakReference<Context>(iconPacks.getContext());
            }
            // The icon pack list is started with request code 1, and onActivityResult matches that
            // code to store the chosen pack.
            Intent iconPackIntent = new Intent(contextRef.get(), IconPackListActivity.class);
            iconPacks.setOnPreferenceClickListener(new IconPackClickListener(this, iconPackIntent));

            unhideHiddenPref = findPreference("unhide_hidden");
            if (contextRef == null) {
                contextRef = new WeakReference<Context>(unhideHiddenPref.getContext());
            }
            Intent unhideIntent = new Intent(contextRef.get(), ManageHiddenListActivity.class);
            unhideHiddenPref.setOnPreferenceClickListener(new HiddenAppsClickListener(this, unhideIntent));
            // The stored set is copied into a new HashSet before its size is read. If no hide_list
            // is stored, the empty default disables the unhide entry, because there is nothing to
            // unhide.
            Set<String> hideList = new HashSet<String>(
                    sharedPreferences.getStringSet("hide_list", new HashSet<String>()));
            if (hideList.size() == 0) {
                unhideHiddenPref.setEnabled(false);
            }

            Preference unhideHiddenCalendarEvents = findPreference("unhide_hidden_calendar_events");
            if (contextRef == null) {
                contextRef = new WeakReference<Context>(unhideHiddenPref.getContext());
            }
            Intent unhideCalendarIntent = new Intent(contextRef.get(), ManageHiddenCalendarListActivity.class);
            // Opens the hidden calendar events screen with request code 20 through
            // HiddenCalendarClickListener.
            unhideHiddenCalendarEvents.setOnPreferenceClickListener(new HiddenCalendarClickListener(this, unhideCalendarIntent));

            // Paid build: system bars stay enabled on Lollipop and above and are removed below it,
            // as in the free branch.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Preference systemBars = findPreference("system_bars");
                PreferenceScreen general = (PreferenceScreen) findPreference("general");
                general.removePreference(systemBars);
            }
        }

        // Runs in both builds, after every preference has been loaded, to relabel the time and
        // date lists.
        updateTimeFormats();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any exception raised while reading the result, such as a missing extra, is caught and
        // printed instead of propagating.
        try {
            // Code 1 comes from IconPackClickListener, and only a RESULT_OK answer changes the
            // selected icon pack.
            if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                String value = data.getStringExtra(IconPackListActivity.EXTRA_ICON_PACK);
                IconPackManager.setSelectedIconPack(contextRef.get(), value);
            }
            if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
                //Save the returned list as the new hide list
                ArrayList<String> unhideList = data.getStringArrayListExtra(ManageHiddenListActivity.unhideExtra);
                // The returned list replaces the stored hide list outright instead of merging with
                // it, and duplicate names collapse in the set. If the set ends up empty, the
                // unhide entry is disabled.
                Set<String> newHiddenList = new HashSet<>();
                newHiddenList.addAll(unhideList);
                AppsFragment.saveHiddenItems(getActivity(), newHiddenList);
                if (newHiddenList.size() == 0) {
                    unhideHiddenPref.setEnabled(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the weather list summary to the display name of the stored service id, which defaults
     * to "yahoo". The loop walks entryValues and takes the entry at the same index. If no value
     * matches, the summary is "Current Service : " with nothing after it.
     */
    private void updateWeatherSummary() {
        ListPreference listPreference = (ListPreference) this.findPreference("weather_service");
        String serviceId = PreferenceManager.getDefaultSharedPreferences(contextRef.get())
                .getString("weather_service", "yahoo");
        CharSequence[] entryValues = listPreference.getEntryValues();
        CharSequence[] entries = listPreference.getEntries();

        String summary = "";
        for (int i = 0; i < entryValues.length; i++) {
            if (entryValues[i].toString().equals(serviceId)) {
                summary = entries[i].toString();
                break;
            }
        }
        listPreference.setSummary("Current Service : " + summary);
    }

    /**
     * Relabels the time and date lists with sample values, each rendered by that entry's own Joda
     * pattern, so each label shows what its format looks like.
     */
    private void updateTimeFormats() {
        ListPreference timeListPreference = (ListPreference) this.findPreference("time_format");
        // The calendar time list is labelled from time_format's entry values, so its labels match
        // only while both lists hold the same patterns in the same order.
        ListPreference timeCalendarListPreference = (ListPreference) this.findPreference("calendar_time_format");
        CharSequence[] entryValues = timeListPreference.getEntryValues();
        String[] entries = new String[entryValues.length];
        String[] entriesCalendar = new String[entryValues.length];
        // Two sample times, one morning and one afternoon, make 12- and 24-hour formats look
        // different. A pattern such as "H:mm" yields "7:34" and "16:23", joined by the localized
        // R.string.and text.
        DateTime timeOne = DateTime.now().withHourOfDay(7).withMinuteOfHour(34);
        DateTime timeTwo = DateTime.now().withHourOfDay(16).withMinuteOfHour(23);
        for (int i = 0; i < entryValues.length; i++) {
            entries[i] = timeOne.toString(entryValues[i].toString()) + " "
                    + getActivity().getResources().getString(R.string.and) + " "
                    + timeTwo.toString(entryValues[i].toString());
            entriesCalendar[i] = timeOne.toString(entryValues[i].toString()) + " "
                    + getActivity().getResources().getString(R.string.and) + " "
                    + timeTwo.toString(entryValues[i].toString());
        }
        timeListPreference.setEntries(entries);
        timeCalendarListPreference.setEntries(entriesCalendar);

        // As with the time lists, the calendar date labels come from date_format's entry values.
        ListPreference dateListPreference = (ListPreference) this.findPreference("date_format");
        ListPreference dateCalendarListPreference = (ListPreference) this.findPreference("calendar_date_format");
        entryValues = dateListPreference.getEntryValues();
        entries = new String[entryValues.length];
        entriesCalendar = new String[entryValues.length];
        // The sample date is 8 February of the current year; day and month differ, so their order
        // shows, e.g. "dd/MM" renders "08/02".
        DateTime date = DateTime.now().withMonthOfYear(2).withDayOfMonth(8);
        for (int i = 0; i < entryValues.length; i++) {
            entries[i] = date.toString(entryValues[i].toString());
            entriesCalendar[i] = date.toString(entryValues[i].toString());
        }
        dateListPreference.setEntries(entries);
        dateCalendarListPreference.setEntries(entriesCalendar);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while the fragment is resumed and paired with the removal in onPause, so
        // changes made while it is paused do not update this screen.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
        // Only the weather service key causes work here: it refreshes the summary for the newly
        // chosen service.
        if ("weather_service".equals(key)) {
            updateWeatherSummary();
        }
    }


}
