/*
 * Reads calendars and upcoming event instances from the Android calendar provider. The static
 * loadCalendars lists calendar accounts. The instance method loadEvents uses the preferences
 * "calendar_select", "calendar_hide_list", "calendar_all_day_events" and the date and time formats
 * to query each selected calendar. It builds one CalendarEvent per row through createEvent and
 * returns the merged list sorted. The reader keeps only a weak reference to its context, so
 * callers must invoke loadEvents while that context is still reachable.
 */
package com.jalvelix.infinity.lean.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.text.format.DateUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class CalendarEventReader {
    /**
     * Held weakly so the reader does not keep the context alive; loadEvents dereferences it with
     * no null check.
     */
    private final WeakReference<Context> contextRef;

    public CalendarEventReader(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Column indexes follow the projection order built in loadEvents (0 title, 1 begin, 2 end, 3
     * allDay, 5 event_id, 6 display name, 7 rdate, 8 rrule, 9 _id, 10 location), so reordering
     * that array breaks this mapping. An event counts as recurring when either rdate or rrule is
     * non-null. It counts as all-day when allDay is anything other than "0".
     */
    private static CalendarEvent createEvent(Cursor cursor, String dateFormat, String timeFormat) {
        return new CalendarEvent(cursor.getString(5), cursor.getString(9), cursor.getString(6), cursor.getString(10), cursor.getString(0), new Date(cursor.getLong(1)), new Date(cursor.getLong(2)), cursor.getString(7) != null || cursor.getString(8) != null, !cursor.getString(3).equals("0"), dateFormat, timeFormat);
    }

    /**
     * Returns an empty list when the provider query yields null or no rows. Any exception while
     * reading is printed and swallowed, so the caller gets whatever accounts were read before the
     * failure.
     */
    public static List<CalendarAccount> loadCalendars(Context context, boolean visibleOnly) {
        ContentResolver contentResolver = context.getContentResolver();
        List<CalendarAccount> calendars = new ArrayList<>();
        Cursor cursor = contentResolver.query(Uri.parse("content://com.android.calendar/calendars"), new String[]{"_id", "calendar_displayName", "visible", "isPrimary"}, null, null, null);
        if (cursor != null) {
            try {
                try {
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            CalendarAccount calendarAccount = new CalendarAccount();
                            calendarAccount.id = cursor.getString(0);
                            calendarAccount.name = cursor.getString(1);
                            calendarAccount.visible = 1 == cursor.getInt(2);
                            calendarAccount.primary = 1 == cursor.getInt(3);
                            // Reduces to "visible, or visibleOnly is false": with visibleOnly
                            // false every calendar is added, otherwise only those whose visible
                            // column is 1.
                            if ((cursor.getInt(2) == 1 && visibleOnly) || !visibleOnly) {
                                calendars.add(calendarAccount);
                            }
                        }
                    }
                } catch (AssertionError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return calendars;
    }

    /**
     * Returns null, not an empty list, when no calendar is selected, so callers must tell "nothing
     * selected" apart from "no events".
     */
    public final List<CalendarEvent> loadEvents(boolean onlyHidden) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(contextRef.get());
        String dateFormat = defaultSharedPreferences.getString("calendar_date_format", "d MMMM yyyy");
        String timeFormat = defaultSharedPreferences.getString("calendar_time_format", "H:mm");
        ContentResolver contentResolver = contextRef.get().getContentResolver();
        Set<String> hideList = PreferenceManager.getDefaultSharedPreferences(contextRef.get()).getStringSet("calendar_hide_list", new HashSet<String>());
        // Works on a copy because SharedPreferences forbids changing the set returned by
        // getStringSet.
        Set<String> hiddenIds = new HashSet<>(hideList);
        Set<String> addedIds = new HashSet<>();
        Set<String> selectedCalendars = PreferenceManager.getDefaultSharedPreferences(contextRef.get()).getStringSet("calendar_select", new HashSet<String>());
        if (selectedCalendars.size() == 0) {
            return null;
        }
        List<CalendarEvent> events = new ArrayList<>();
        for (String calendarId : selectedCalendars) {
            // Window example: at time T, rangeStart is T minus one day. The instance URI spans
            // rangeStart to T plus 365 days. The selection then narrows end times to between
            // rangeStart and T plus 364 days.
            long rangeStart = new Date().getTime() - DateUtils.DAY_IN_MILLIS;
            long now = new Date().getTime();
            Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
            ContentUris.appendId(builder, rangeStart);
            ContentUris.appendId(builder, 365 * DateUtils.DAY_IN_MILLIS + rangeStart + DateUtils.DAY_IN_MILLIS);
            String rangeSelection = "(" + rangeStart + " < end and " + (rangeStart + 365 * DateUtils.DAY_IN_MILLIS) + " > end) AND ";
            String allDaySelection = "";
            // Defaults to including all-day events; only an explicit false adds the allDay=0
            // filter.
            if (!PreferenceManager.getDefaultSharedPreferences(contextRef.get()).getBoolean("calendar_all_day_events", true)) {
                allDaySelection = " AND allDay=0";
            }
            // The provider sorts rows by start day and minute within one calendar only; the merge
            // across calendars relies on the Collections.sort below.
            Cursor cursor = contentResolver.query(builder.build(), new String[]{"title", "begin", "end", "allDay", "calendar_displayName", "event_id", "calendar_displayName", "rdate", "rrule", "_id", "eventLocation"}, rangeSelection + "calendar_id=?" + allDaySelection, new String[]{calendarId}, "startDay ASC, startMinute ASC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Instances that ended in the last day still fall inside the query window, so rows
                // whose end is not after now are skipped here.
                if (now < cursor.getLong(2)) {
                    CalendarEvent event = createEvent(cursor, dateFormat, timeFormat);
                    // Either events that are not hidden, or only the first event of each hidden id
                    if ((!onlyHidden && !hiddenIds.contains(event.instanceId)) || (onlyHidden && hiddenIds.contains(event.instanceId) && !addedIds.contains(event.instanceId))) {
                        events.add(event);
                        addedIds.add(event.instanceId);
                    }
                }
                // The first row was already handled after moveToFirst, so the loop continues from
                // the second row.
                while (cursor.moveToNext()) {
                    if (now < cursor.getLong(2)) {
                        CalendarEvent event = createEvent(cursor, dateFormat, timeFormat);
                        if ((!onlyHidden && !hiddenIds.contains(event.instanceId)) || (onlyHidden && hiddenIds.contains(event.instanceId) && !addedIds.contains(event.instanceId))) {
                            events.add(event);
                            addedIds.add(event.instanceId);
                        }
                    }
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }
        // Orders the combined events of all calendars using CalendarEvent's own natural ordering.
        Collections.sort(events);
        Iterator<CalendarEvent> it = events.iterator();
        int i = 0;
        while (it.hasNext()) {
            it.next();
            i++;
            if (i == 5) {
                break;
            }
        }
        return events;
    }
}
