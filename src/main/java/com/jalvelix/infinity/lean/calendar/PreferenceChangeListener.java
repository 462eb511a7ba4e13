/*
 * Reacts to shared-preference changes for a CalendarFragment that it holds weakly. A change to the
 * event count adjusts the layout, and a change to any of the five calendar keys that
 * EventQuery.loadEvents reads triggers a reload. A theme change reapplies the theme.
 */
package com.jalvelix.infinity.lean.calendar;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvelix.infinity.free.R;

import java.lang.ref.WeakReference;

public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	private final WeakReference<CalendarFragment> fragmentRef;

	public PreferenceChangeListener(CalendarFragment fragment) {
		this.fragmentRef = new WeakReference<>(fragment);
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		CalendarFragment fragment = fragmentRef.get();
		// Once the fragment is collected there is nothing left to update.
		if (fragment == null) {
			return;
		}
		// The layout is touched only while the fragment is added. Only the values "1" and "2"
		// change it; any other value just invalidates the root view.
		if ("nr_of_calendar_events".equals(key)) {
			if (fragment.isAdded()) {
				String numberOfEvents = sharedPreferences.getString("nr_of_calendar_events", "2");
				// For one event, the second slot's wrapper is hidden, the root view and the alert
				// get the top padding, and the alert height is set from calendar_alert_size.
				if ("1".equals(numberOfEvents)) {
					fragment.rootView.findViewById(R.id.calendar_event_two_wrapper).setVisibility(View.GONE);
					fragment.rootView.setPadding(
							0,
							fragment.getResources().getDimensionPixelSize(R.dimen.lean_calendar_top_padding),
							0,
							fragment.rootView.getPaddingBottom()
					);
					View view = fragment.rootView.findViewById(R.id.calendar_alert);
					view.setPadding(
							view.getPaddingLeft(),
							fragment.getResources().getDimensionPixelSize(R.dimen.lean_calendar_top_padding),
							view.getPaddingRight(),
							view.getPaddingBottom()
					);
					FrameLayout.LayoutParams params =
							(FrameLayout.LayoutParams) fragment.rootView.findViewById(R.id.calendar_alert).getLayoutParams();
					params.height = fragment.getResources().getDimensionPixelSize(R.dimen.calendar_alert_size);
				}
				if ("2".equals(numberOfEvents)) {
					// The second wrapper is made visible only when fragment.event is non-null;
					// otherwise its visibility is left unchanged.
					if (fragment.event != null) {
						fragment.rootView.findViewById(R.id.calendar_event_two_wrapper).setVisibility(View.VISIBLE);
					}
					fragment.rootView.setPadding(
							0,
							fragment.getResources().getDimensionPixelSize(R.dimen.lean_calendar_top_padding),
							0,
							fragment.rootView.getPaddingBottom()
					);
					View view = fragment.rootView.findViewById(R.id.calendar_alert);
					view.setPadding(
							view.getPaddingLeft(),
							fragment.getResources().getDimensionPixelSize(R.dimen.lean_calendar_top_padding),
							view.getPaddingRight(),
							view.getPaddingBottom()
					);
					FrameLayout.LayoutParams params =
							(FrameLayout.LayoutParams) fragment.rootView.findViewById(R.id.calendar_alert).getLayoutParams();
					params.height = fragment.getResources().getDimensionPixelSize(R.dimen.calendar_alert_size);
				}
				fragment.rootView.invalidate();
			}
		}
		// These are exactly the keys whose values loadEvents reads, so a change to any of them
		// needs a fresh load.
		if ("calendar_select".equals(key) ||
				"calendar_hide_list".equals(key) ||
				"calendar_all_day_events".equals(key) ||
				"calendar_date_format".equals(key) ||
				"calendar_time_format".equals(key)
				) {
			fragment.loadCalendars();
		}
		if ("theme".equals(key)) {
			fragment.applyTheme(sharedPreferences);
		}
	}
}
