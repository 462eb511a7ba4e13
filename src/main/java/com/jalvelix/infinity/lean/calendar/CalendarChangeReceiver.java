/*
 * Relays every broadcast it receives to its one CalendarFragment, asking that fragment to reload
 * its calendars.
 */
package com.jalvelix.infinity.lean.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class CalendarChangeReceiver extends BroadcastReceiver {
	private final CalendarFragment fragment;

	public CalendarChangeReceiver(CalendarFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		fragment.loadCalendars();
	}
}
