/*
 * Undoes a calendar hide: on click it removes the id from the fragment's hidden set and saves the
 * set again.
 */
package com.jalvelix.infinity.lean.calendar;

import android.view.View;

final class UndoHideClickListener implements View.OnClickListener {
    final String calendarId;
    final CalendarFragment fragment;

    UndoHideClickListener(CalendarFragment fragment, String calendarId) {
        this.fragment = fragment;
        this.calendarId = calendarId;
    }

    @Override
    public final void onClick(final View view) {
        // Removing an id that is no longer present leaves the set unchanged, and the save still
        // runs.
        fragment.hiddenCalendars.remove(calendarId);
        fragment.saveHiddenCalendars();
    }
}
