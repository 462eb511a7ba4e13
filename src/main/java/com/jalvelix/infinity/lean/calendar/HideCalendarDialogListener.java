/*
 * Handles confirmation of the hide-calendar dialog. It adds the calendar id to the fragment's
 * hidden set and saves it. It then shows a long Snackbar on the activity's coordinator layout
 * whose "UNDO" action reverses the hide through UndoHideClickListener.
 */
package com.jalvelix.infinity.lean.calendar;

import android.content.DialogInterface;
import android.support.design.widget.Snackbar;

import com.jalvelix.infinity.Infinity;

final class HideCalendarDialogListener implements DialogInterface.OnClickListener {
    final String calendarId;
    final String calendarName;
    final CalendarFragment fragment;

    HideCalendarDialogListener(CalendarFragment fragment, String calendarId, String calendarName) {
        this.fragment = fragment;
        this.calendarId = calendarId;
        this.calendarName = calendarName;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        fragment.hiddenCalendars.add(calendarId);
        fragment.saveHiddenCalendars();
        // The Snackbar is stored on the fragment, so other fragment code can reach the current
        // undo prompt.
        fragment.undoSnackbar = Snackbar.make(((Infinity) fragment.activity).getCoordinatorLayout(), calendarName + " has been hidden.", Snackbar.LENGTH_LONG).setAction("UNDO", new UndoHideClickListener(fragment, calendarId));
        fragment.undoSnackbar.show();
    }
}
