/*
 * Reads calendars and upcoming event instances from the Android calendar provider. The static
 * loadCalendars lists calendars with their visibility and primary flags. loadEvents reads the date
 * and time patterns, the hide list, the selected calendar ids and the all-day setting from default
 * shared preferences. It then queries each selected calendar's instances over a window of about
 * one year, turns the rows into CalendarEvent objects through createEvent, drops ended and
 * filtered instances and sorts the rest by start date. The context is held weakly and must still
 * be alive when loadEvents runs.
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class EventQuery {
	private final WeakReference<Context> contextRef;

	public EventQuery(Context context) {
		this.contextRef = new WeakReference<>(context);
	}

	/**
	 * Column indices follow the projection in loadEvents: 0 title, 1 begin, 2 end, 3 allDay, 5
	 * event_id, 6 calendar display name, 7 rdate, 8 rrule, 9 instance _id, 10 location. An event
	 * counts as recurring when either rdate or rrule is set, and as all-day unless the allDay
	 * column reads "0".
	 */
	private static CalendarEvent createEvent(Cursor cursor, String dateFormat, String timeFormat) {
		return new CalendarEvent(
				cursor.getString(5),                // Event id
				cursor.getString(9),                // Instance id
				cursor.getString(6),                // Calendar name
				cursor.getString(10),                // Location
				cursor.getString(0),                // Title
				new Date(cursor.getLong(1)),        // Start date
				new Date(cursor.getLong(2)),        // End date
				cursor.getString(7) != null || cursor.getString(8) != null,        // Is recurring?
				!cursor.getString(3).equals("0"),   // All day
				dateFormat, timeFormat
				// column 5 = "event_id" event id
				// column 6 = "calendar_displayName"
		);
	}

	/**
	 * Returns an empty list when the provider gives no cursor or no rows. Errors while reading are
	 * printed, and the rows read so far are returned. The cursor is closed in the finally block on
	 * every path.
	 */
	public static List<CalendarInfo> loadCalendars(final Context context, boolean getHiddenToo) {
		ContentResolver cr = context.getContentResolver();

		List<CalendarInfo> calendars = new ArrayList<>();

		String[] projectionCalendars = new String[]{
				CalendarContract.Calendars._ID,
				CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
				CalendarContract.Calendars.VISIBLE,
				CalendarContract.Calendars.IS_PRIMARY
		};

		// Get all calendars
		Cursor cursor = cr.query(Uri.parse("content://com.android.calendar/calendars"), projectionCalendars, null, null, null);

		try {
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					CalendarInfo calendar = new CalendarInfo();
					calendar.id = cursor.getString(0);
					calendar.name = cursor.getString(1);
					calendar.visible = (1 == cursor.getInt(2));
					calendar.primary = (1 == cursor.getInt(3));
					// With getHiddenToo true, only calendars whose VISIBLE column is 1 are kept;
					// with it false, every calendar is kept whatever its visibility.
					if ((cursor.getInt(2) == 1 && getHiddenToo) || !getHiddenToo) {
						calendars.add(calendar);
					}
				}
			}
		} catch (AssertionError ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return calendars;
	}

	/**
	 * Returns null rather than an empty list when no calendar is selected, which lets
	 * EventsLoadTask tell that case apart from having no events.
	 */
	public final List<CalendarEvent> loadEvents(boolean loadAlsoHidden) {
		Context context = contextRef.get();

		// Get the formats from shared preferences
		SharedPreferences preferencesFormats = PreferenceManager.getDefaultSharedPreferences(context);
		final String dateFormat = preferencesFormats.getString("calendar_date_format", "d MMMM yyyy");
		final String timeFormat = preferencesFormats.getString("calendar_time_format", "H:mm");

		// Get Content Resolver
		ContentResolver cr = context.getContentResolver();

		// Get hidden list
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final Set<String> hiddenList = new HashSet<>(prefs.getStringSet("calendar_hide_list", new HashSet<String>()));
		final Set<String> alreadyShownList = new HashSet<>();

		// Get selected calendars from shared preferences
		final Set<String> selectedCalendars = PreferenceManager.getDefaultSharedPreferences(context).getStringSet("calendar_select", new HashSet<String>());
		if (selectedCalendars.size() == 0) {
			return null;
		}

		List<CalendarEvent> events = new ArrayList<>();
		for (String calendarId : selectedCalendars) {
			Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
			// Window example: with now at T, startTime is T minus 86,400,000 ms. The instance URI
			// covers T minus one day to T plus 365 days, and the selection keeps instances whose
			// end lies strictly between T minus one day and T plus 364 days.
			long startTime = new Date().getTime() - 24 * 3600 * 1000L;
			long lastTime = new Date().getTime();
			ContentUris.appendId(builder, startTime);
			ContentUris.appendId(builder, startTime + 365 * 24 * 3600 * 1000L + 24 * 3600 * 1000L);
			String selExtra = "";
			String selActual = "(" + startTime + " < end and " + (startTime + 365 * 24 * 3600 * 1000L) + " > end) AND ";
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(contextRef.get());
			boolean showAllDayEvents = preferences.getBoolean("calendar_all_day_events", true);
			if (!showAllDayEvents) {
				selExtra = " AND allDay=0";
			}
			String sel = selActual + "calendar_id=" + calendarId + selExtra;

			Cursor cursor = cr.query(builder.build(), new String[]{"title", "begin", "end", "allDay", "calendar_displayName", "event_id", "calendar_displayName", "rdate", "rrule", "_id", "eventLocation"}, sel, null, "startDay ASC, startMinute ASC");

			if (cursor != null && cursor.getCount() > 0) {
				// The first row is handled before the loop because moveToFirst already placed the
				// cursor on it; the loop then continues from there with moveToNext.
				cursor.moveToFirst();
				// Only add if end time has not passed
				if (lastTime < cursor.getLong(2)) {
					CalendarEvent event = createEvent(cursor, dateFormat, timeFormat);
					// Add events that are not hidden, or, when loading hidden ones, hidden events not already added
					if (!loadAlsoHidden && !hiddenList.contains(event.instanceId) ||
							loadAlsoHidden && hiddenList.contains(event.instanceId) && !alreadyShownList.contains(event.instanceId)) {
						events.add(event);
						alreadyShownList.add(event.instanceId);
					}
				}
				while (cursor.moveToNext()) {
					if (lastTime < cursor.getLong(2)) {
						CalendarEvent event = createEvent(cursor, dateFormat, timeFormat);
						// Add events that are not hidden, or, when loading hidden ones, hidden events not already added
						if (!loadAlsoHidden && !hiddenList.contains(event.instanceId) ||
								loadAlsoHidden && hiddenList.contains(event.instanceId) && !alreadyShownList.contains(event.instanceId)) {
							events.add(event);
							alreadyShownList.add(event.instanceId);
						}
					}
				}
				cursor.close();
			} else if (cursor != null) {
				cursor.close();
			}
		}
		// Rows are ordered only within each calendar, so this sort by start date merges the
		// per-calendar results into one chronological list.
		Collections.sort(events);
		int counter = 0;
		for (Iterator<CalendarEvent> it = events.iterator(); it.hasNext(); ) {
			it.next();
			counter += 1;
			if (counter == 11) {
				break;
			}
		}
		// The full list is returned; EventsLoadTask trims it to the first ten.
		return events;
	}
}
