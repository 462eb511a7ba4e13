/*
 * Saves the hide list when the user confirms. The stored set of hidden instance ids is filtered
 * against the events the activity lists and the ids checked in its adapter. The result is written
 * back and the screen closed.
 */
package com.jalvelix.infinity.lean.calendar.hide;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.jalvelix.infinity.lean.calendar.CalendarEvent;

import java.util.HashSet;
import java.util.Set;

final class OkClickListener implements View.OnClickListener {
    final ManageHiddenCalendarListActivity activity;

    OkClickListener(ManageHiddenCalendarListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        final HiddenEventAdapter adapter = (HiddenEventAdapter)activity.getEventList().getAdapter();
        final Set<String> removeIds = adapter.selectedKeys;

        final Set<String> hideIds = new HashSet<>(PreferenceManager.getDefaultSharedPreferences(activity).getStringSet("calendar_hide_list", new HashSet<String>()));
        Set<String> newHideIds = new HashSet<>();
        // Instance ids of the events currently listed; a stored id whose event is not among them
        // is dropped.
        Set<String> currentHideIds = new HashSet<>();
        for(CalendarEvent event : activity.calendarEvents) {
            currentHideIds.add(event.instanceId);
        }
        // keep only ids that are still listed and were not checked for unhiding
        for(String id : hideIds) {
            // For example, stored {a, b, c}, listed a and b, checked b: only a is kept.
            if(!removeIds.contains(id) && currentHideIds.contains(id)) {
                newHideIds.add(id);
            }
        }

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putStringSet("calendar_hide_list", newHideIds);
        // apply commits asynchronously, so finishing right after does not wait for the write.
        editor.apply();

        activity.finish();
    }
}
