/*
 * Holds one calendar event instance, built by EventQuery from a provider row, with helpers that
 * format it for display. The date and time patterns arrive through the constructor, so each event
 * formats with the preference values read when it was loaded. Events order by start date, so a
 * list of them sorts chronologically.
 */
package com.jalvelix.infinity.lean.calendar;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public final class CalendarEvent implements Comparable<CalendarEvent> {
	final String eventId;
	public final String title;
	public final String instanceId;
	public final String calendarName;
	final Date startDate;
	final Date endDate;
	private final boolean isRecurring;
	final boolean allDay;
	final String location;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	// Both pattern strings are compiled into SimpleDateFormat objects here, so a malformed pattern
	// makes the constructor throw IllegalArgumentException.
	public CalendarEvent(String eventId, String instanceId, String calendarName, String location, String title, Date startDate,
						 Date endDate, boolean isRecurring, boolean allDay, String dateFormat, String timeFormat) {
		this.eventId = eventId;
		this.instanceId = instanceId;
		this.calendarName = calendarName;
		this.location = location;
		this.title = title;
		this.startDate = startDate;
		this.endDate = endDate;
		this.isRecurring = isRecurring;
		this.allDay = allDay;
		this.dateFormat = new SimpleDateFormat(dateFormat);
		this.timeFormat = new SimpleDateFormat(timeFormat);
	}

	// Joins the date, then the start and end times unless the event is all-day, then the title,
	// separated by spaces; a trailing period from the date pattern is dropped, so a date rendered
	// as "5 Mar." becomes "5 Mar".
	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(dateFormat.format(startDate.getTime()));
		if (dateFormat.format(startDate.getTime()).endsWith(".")) {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append(" ");
		if (!allDay) {
			sb.append(timeFormat.format(startDate.getTime()));
			sb.append(" ");
			sb.append(timeFormat.format(endDate.getTime()));
			sb.append(" ");
		}
		sb.append(title);
		return sb.toString();
	}

	// Equal start dates compare as 0, and because Collections.sort is stable, such events keep
	// their insertion order.
	@Override
	public final int compareTo(CalendarEvent another) {
		return startDate.compareTo(another.startDate);
	}

	public final String getDate() {
		StringBuilder sb = new StringBuilder();
		sb.append(dateFormat.format(startDate.getTime()));
		if (dateFormat.format(startDate.getTime()).endsWith(".")) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	// Ignores the configured date pattern and uses the device's locale date format instead.
	public final String getLocalizedDate(Context context) {
		java.text.DateFormat localizedDf = DateFormat.getDateFormat(context);
		return localizedDf.format(startDate.getTime());
	}

	// A timed event gives, for example, "09:00 - 10:30, " with a trailing comma and space; an
	// all-day event gives an empty string.
	public final String getTimeRange() {
		StringBuilder sb = new StringBuilder();
		if (!allDay) {
			sb.append(timeFormat.format(startDate.getTime()));
			sb.append(" - ");
			sb.append(timeFormat.format(endDate.getTime()));
			sb.append(", ");
		}
		return sb.toString();
	}
}
