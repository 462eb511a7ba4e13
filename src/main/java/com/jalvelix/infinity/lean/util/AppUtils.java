/*
 * Static helpers: one seeds the stored calendar selection from the device's calendars, the other
 * uses the package manager to check whether an application is installed by package name.
 */
package com.jalvelix.infinity.lean.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.jalvelix.infinity.lean.calendar.CalendarInfo;
import com.jalvelix.infinity.lean.calendar.EventQuery;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AppUtils {
    public static void initCalendarSelection(Context context, boolean forceRefresh) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final Set<String> calSelect = prefs.getStringSet("calendar_select", null);
        // An existing selection is kept unless forceRefresh is set. Once written, even an empty
        // set counts as existing, so later calls without the flag return here.
        if (calSelect != null && !forceRefresh) {
            return;
        }
        final SharedPreferences.Editor editor = prefs.edit();
        final Set<String> selected = new HashSet<>();
        final List<CalendarInfo> calendars = EventQuery.loadCalendars(context, false);
        for (CalendarInfo c : calendars) {
            if (c.visible) {
                selected.add(c.id);
            }
        }
        // When no calendar is visible, primary calendars are taken instead. If there are none of
        // those either, an empty set is stored.
        if (selected.size() == 0) {
            for (CalendarInfo c : calendars) {
                if (c.primary) {
                    selected.add(c.id);
                }
            }
        }
        editor.putStringSet("calendar_select", selected);
        editor.apply();
    }

    /**
     * Checks if an application is installed
     */
    public static boolean isAppInstalled(String packageName, Context context) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            // Called only to raise NameNotFoundException for an unknown package; the returned icon
            // is discarded.
            packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
}
