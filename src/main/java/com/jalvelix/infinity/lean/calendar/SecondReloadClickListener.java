/*
 * Also triggers the fragment's static reloadCalendar on click, for a second reload control in the
 * layout.
 */
package com.jalvelix.infinity.lean.calendar;

import android.view.View;

final class SecondReloadClickListener implements View.OnClickListener {
    final CalendarFragment fragment;

    SecondReloadClickListener(CalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        CalendarFragment.reloadCalendar(fragment);
    }
}
