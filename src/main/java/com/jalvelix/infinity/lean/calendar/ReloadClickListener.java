/*
 * Reloads the calendar fragment through its static reloadCalendar whenever the view is clicked.
 */
package com.jalvelix.infinity.lean.calendar;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {
    final CalendarFragment fragment;

    ReloadClickListener(CalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        CalendarFragment.reloadCalendar(fragment);
    }
}
