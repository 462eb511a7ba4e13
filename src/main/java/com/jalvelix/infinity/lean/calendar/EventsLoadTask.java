/*
 * Loads upcoming events off the main thread and then shows them in a CalendarFragment.
 * doInBackground asks EventQuery for non-hidden events and keeps at most the first ten.
 * onPostExecute, back on the UI thread, refreshes the calendar rows and checks the READ_CALENDAR
 * permission. It then shows an alert when no calendar is selected (null result) or there are no
 * events (empty list), or else fills the numbered event slots and passes the earliest event to the
 * wear side when WearDataSender reports it installed. The fragment is held weakly, and neither
 * step uses it once it is gone.
 */
package com.jalvelix.infinity.lean.calendar;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.jalvelix.infinity.Infinity;
import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.util.LeanLayoutHelper;
import com.jalvelix.infinity.lean.util.wear.CalendarSyncTask;
import com.jalvelix.infinity.lean.util.wear.WearDataSender;
import com.jalvelix.infinity.lean.util.wear.WearListenerService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class EventsLoadTask extends AsyncTask<Object, Void, Object> {
	private final WeakReference<CalendarFragment> fragmentRef;

	public EventsLoadTask(CalendarFragment fragment) {
		this.fragmentRef = new WeakReference<>(fragment);
	}

	/**
	 * A null result comes only from loadEvents finding no selected calendar; a missing fragment in
	 * doInBackground yields an empty list instead.
	 */
	@Override
	protected final void onPostExecute(Object result) {
		@SuppressWarnings("unchecked") List<CalendarEvent> events = (List<CalendarEvent>) result;
		CalendarFragment fragment = this.fragmentRef.get();
		// Skips all UI work when the fragment has been collected, has no activity or is no longer
		// added.
		if (fragment != null && fragment.activity != null && fragment.isAdded()) {
			final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fragment.activity);
			if (fragment.activity instanceof Infinity) {
				Infinity infinity = (Infinity) fragment.activity;
				LeanLayoutHelper.updateCalendarRows(infinity, sharedPreferences);
			}
			// Check permission first
			int permissionCheck = ContextCompat.checkSelfPermission(fragment.activity, Manifest.permission.READ_CALENDAR);
			if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
				fragment.rootView.findViewById(R.id.calendar_button).setVisibility(View.VISIBLE);
				if (events != null) {
					CalendarFragment.getVisibleItemCount(sharedPreferences, fragment.getResources());
					// If nothing to show, display the alert
					if (events.size() == 0) {
						fragment.rootView.findViewById(R.id.calendar_alert).setVisibility(View.VISIBLE);
						fragment.rootView.findViewById(R.id.calendar_events).setVisibility(View.GONE);
						fragment.alertInstruction.setVisibility(View.VISIBLE);
						fragment.rootView.findViewById(R.id.calendar_settings_button).setVisibility(View.GONE);
						fragment.alertMessage.setText(fragment.getResources().getText(R.string.calendar_message_no_events_to_show));
						fragment.alertInstruction.setText(fragment.getResources().getText(R.string.calendar_instruction_no_events_to_show));
						fragment.rootView.findViewById(R.id.calendar_alert).setVisibility(View.VISIBLE);
					}

					// Hide the alert text
					if (events.size() > 0) {
						fragment.rootView.findViewById(R.id.calendar_alert).setVisibility(View.GONE);
						fragment.rootView.findViewById(R.id.calendar_events).setVisibility(View.VISIBLE);
						// Fill all event slots, clearing those without an event
						for (int i = 0; i < 10; i++) {
							CalendarEventFragment eventFragment = fragment.getEventFragment(i + 1);
							if (eventFragment != null) {
								if (i < events.size()) {
									eventFragment.setEvent(events.get(i));
								} else {
									eventFragment.setEvent(null);
								}
							}
						}
						// events.get(0) cannot fail here because this branch runs only for a
						// non-empty list, and after sorting it holds the earliest upcoming event.
						if (WearDataSender.isWearInstalled(fragment.activity)) {
							CalendarSyncTask calendarSyncTask = new CalendarSyncTask(fragment.activity,
									((Infinity) fragment.activity).wearHelper.client, null);
							calendarSyncTask.execute(events.get(0));
							WearListenerService.calendarEvent = events.get(0);
						}
					}

					fragment.rootView.findViewById(R.id.calendar_events_wrapper).getHeight();
				} else {
					// If the list = null we have not selected any calendars
					fragment.rootView.findViewById(R.id.calendar_alert).setVisibility(View.VISIBLE);
					fragment.rootView.findViewById(R.id.calendar_events).setVisibility(View.GONE);
					fragment.alertMessage.setText(fragment.getResources().getText(R.string.calendar_message_no_calendars_selected));
					fragment.alertInstruction.setVisibility(View.VISIBLE);
					fragment.rootView.findViewById(R.id.calendar_settings_button).setVisibility(View.GONE);
					fragment.alertInstruction.setText(fragment.getResources().getText(R.string.calendar_instruction_no_calendars_selected));
					fragment.rootView.findViewById(R.id.calendar_alert).setVisibility(View.VISIBLE);
				}
				fragment.rootView.invalidate();
			} else {
				fragment.showPermissionDenied();
			}
		}
	}

	/**
	 * Runs on a worker thread and queries only non-hidden events; subList returns a view of the
	 * first ten rather than a copy.
	 */
	@Override
	protected final Object doInBackground(Object[] objects) {
		List<CalendarEvent> events = new ArrayList<>();
		CalendarFragment fragment = fragmentRef.get();
		if (fragment != null && fragment.getActivity() != null) {
			events = new EventQuery(fragment.getActivity()).loadEvents(false);
			if (events != null && events.size() > 10) {
				events = events.subList(0, 10);
			}
		}
		return events;
	}
}
