/*
 * Keeps a calendar fragment in step with preference changes. The event-count setting shows or
 * hides the second event slot and adjusts top padding and alert size. Calendar-selection,
 * hide-list, all-day and format keys trigger a full reload through loadCalendars. The theme key
 * reapplies the theme. The fragment is held weakly, and once it is gone every change is ignored.
 */
package com.jalvelix.infinity.lean.calendar;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvelix.infinity.free.R;

import java.lang.ref.WeakReference;

public final class CalendarPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final WeakReference<CalendarFragment> fragmentRef;

    public CalendarPreferenceListener(CalendarFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        CalendarFragment fragment = fragmentRef.get();
        // Once the fragment is collected there is nothing left to update.
        if (fragment == null) {
            return;
        }
        // Layout changes are applied only while the fragment is attached, since they read its
        // resources and rootView.
        if ("nr_of_calendar_events".equals(key)) {
            if (fragment.isAdded()) {
                // A missing value counts as "2"; values other than "1" and "2" leave the layout
                // untouched apart from the invalidate.
                String numberOfEvents = sharedPreferences.getString("nr_of_calendar_events", "2");

                // Single-event layout: the second slot is removed and the root and alert use the
                // single-item top paddings.
                if ("1".equals(numberOfEvents)) {
                    fragment.rootView.findViewById(R.id.calendar_event_two_wrapper).setVisibility(View.GONE);
                    fragment.rootView.setPadding(0, fragment.getResources().getDimensionPixelSize(R.dimen.lean_calendar_top_padding), 0, fragment.rootView.getPaddingBottom());
                    View view = fragment.rootView.findViewById(R.id.calendar_alert);
                    view.setPadding(view.getPaddingLeft(), fragment.getResources().getDimensionPixelSize(R.dimen.lean_calendar_alert_top_padding), view.getPaddingRight(), view.getPaddingBottom());
                    ((FrameLayout.LayoutParams) fragment.rootView.findViewById(R.id.calendar_alert).getLayoutParams()).height = fragment.getResources().getDimensionPixelSize(R.dimen.calendar_alert_size);
                }
                if ("2".equals(numberOfEvents)) {
                    // The second slot is made visible only when the fragment has an event to show;
                    // the padding and alert changes apply either way.
                    if (fragment.event != null)
                        fragment.rootView.findViewById(R.id.calendar_event_two_wrapper).setVisibility(View.VISIBLE);
                    fragment.rootView.setPadding(0, fragment.getResources().getDimensionPixelSize(R.dimen.lean_calendar_top_padding_two_items), 0, fragment.rootView.getPaddingBottom());
                    View view = fragment.rootView.findViewById(R.id.calendar_alert);
                    view.setPadding(view.getPaddingLeft(), fragment.getResources().getDimensionPixelSize(R.dimen.lean_calendar_alert_top_padding_two_items), view.getPaddingRight(), view.getPaddingBottom());
                    ((FrameLayout.LayoutParams) fragment.rootView.findViewById(R.id.calendar_alert).getLayoutParams()).height = fragment.getResources().getDimensionPixelSize(R.dimen.calendar_alert_size);
                }
                // Forces a redraw after padding and layout-parameter changes.
                fragment.rootView.invalidate();
            }
        }
        // Every key that changes which events are read or how their dates are formatted leads to a
        // reload.
        if ("calendar_select".equals(key) || "calendar_hide_list".equals(key) || "calendar_all_day_events".equals(key) || "calendar_date_format".equals(key) || "calendar_time_format".equals(key))
            fragment.loadCalendars();
        if ("theme".equals(key))
            fragment.applyTheme(sharedPreferences);
    }
}
