/*
 * Opens the hide-calendar dialog for the second event slot's calendar, passing its calendarId and
 * title. It skips an empty slot and returns false, so the long click is not consumed.
 */
package com.jalvelix.infinity.lean.calendar;

import android.view.View;

final class EventTwoLongClickListener implements View.OnLongClickListener {
    final CalendarFragment fragment;

    EventTwoLongClickListener(CalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onLongClick(final View view) {
        if (fragment.eventFragmentTwo.event != null)
            CalendarFragment.showHideCalendarDialog(fragment, fragment.eventFragmentTwo.event.calendarId, fragment.eventFragmentTwo.event.title);
        return false;
    }
}
