/*
 * Reloads the calendar fragment on any received broadcast, ignoring the intent's action and
 * extras.
 */
package com.jalvelix.infinity.lean.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class CalendarReceiver extends BroadcastReceiver {
    /**
     * Held strongly, unlike the weak references used elsewhere in this package.
     */
    private final CalendarFragment fragment;

    public CalendarReceiver(CalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        fragment.loadCalendars();
    }

}
