/*
 * Opens the hide-calendar dialog for the first event slot's calendar, using its calendarId and
 * title. It does nothing when that slot has no event and returns false, leaving the long click
 * unconsumed.
 */
package com.jalvelix.infinity.lean.calendar;

import android.view.View;

final class EventOneLongClickListener implements View.OnLongClickListener {
    final CalendarFragment fragment;

    EventOneLongClickListener(CalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onLongClick(final View view) {
        if (fragment.eventFragmentOne.event != null)
            CalendarFragment.showHideCalendarDialog(fragment, fragment.eventFragmentOne.event.calendarId, fragment.eventFragmentOne.event.title);
        return false;
    }
}
