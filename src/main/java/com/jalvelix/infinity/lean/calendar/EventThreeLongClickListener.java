/*
 * Opens the hide-calendar dialog for the third event slot's calendar, passing its calendarId and
 * title. It does nothing when the slot is empty and returns false, so the long click stays
 * unconsumed.
 */
package com.jalvelix.infinity.lean.calendar;

import android.view.View;

final class EventThreeLongClickListener implements View.OnLongClickListener {
    final CalendarFragment fragment;

    EventThreeLongClickListener(CalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onLongClick(final View view) {
        if (fragment.eventFragmentThree.event != null)
            CalendarFragment.showHideCalendarDialog(fragment, fragment.eventFragmentThree.event.calendarId, fragment.eventFragmentThree.event.title);
        return false;
    }
}
