/*
 * Opens the fragment's current event in the calendar app on click, putting the event id in the
 * data URI and start and end times in millisecond extras.
 */
package com.jalvelix.infinity.lean.calendar;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

final class EventClickListener implements View.OnClickListener {
    final CalendarEventFragment fragment;

    EventClickListener(final CalendarEventFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        // Clicks are ignored until an event with a non-empty instance id is set.
        if ((fragment.event != null) && (!fragment.event.instanceId.isEmpty())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Appends the event id as a path segment, giving a URI ending in /events/42 for id 42.
            intent.setData(CalendarContract.Events.CONTENT_URI.buildUpon()
                    .appendPath(fragment.event.eventId).build());
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            final DateTime beginTime = new DateTime(fragment.event.startDate);
            final DateTime endTime = new DateTime(fragment.event.endDate);
            if (fragment.event.allDay) {
                // For all-day events, the local date and clock fields are kept but read as UTC, so
                // local midnight becomes UTC midnight.
                intent.putExtra("beginTime", beginTime.withZoneRetainFields(DateTimeZone.UTC)
                        .getMillis());
                intent.putExtra("endTime", endTime.withZoneRetainFields(DateTimeZone.UTC)
                        .getMillis());
            } else {
                // Timed events pass their instants unchanged.
                intent.putExtra("beginTime", beginTime.getMillis());
                intent.putExtra("endTime", endTime.getMillis());
            }

            fragment.startActivity(intent);
        }
    }
}
