/*
 * Lists hidden calendar events so the user can tick the ones to show again. Events come from
 * EventQuery.loadEvents(true) and are shown through HiddenEventAdapter. OK rewrites the
 * "calendar_hide_list" string set in the default shared preferences and closes the screen. Cancel
 * closes it without saving.
 */
package com.jalvelix.infinity.lean.calendar.hide;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.calendar.CalendarEvent;
import com.jalvelix.infinity.lean.calendar.EventQuery;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ManageHiddenCalendarListActivity extends AppCompatActivity {

    public static String UNHIDE_ACTION = "unhide";

    List<CalendarEvent> calendarEvents;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_hidden_events);

        setTitle(getResources().getString(R.string.unhide_calendar_events));

        EventQuery query = new EventQuery(this);
        // May be null; the null check before the adapter is built replaces it with an empty list.
        calendarEvents = query.loadEvents(true);

        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Get the selected events
                Set<String> selectedEvents = ((HiddenEventAdapter)getEventList().getAdapter()).selectedKeys;
                // Get hiden calendar events
                Set<String> currentHiddenEvents = new HashSet<String>(PreferenceManager.getDefaultSharedPreferences(ManageHiddenCalendarListActivity.this).getStringSet("calendar_hide_list", new HashSet<String>()));
                // The stored set is copied above because a set returned by getStringSet must not
                // be modified; the result is built in a fresh set instead.
                Set<String> newHiddenList = new HashSet<String>();

                // Keys of the events loaded when the screen opened. A hidden key that is not among
                // them is dropped, so every save also prunes ids that no longer match an event.
                Set<String> allEventKeys = new HashSet<String>();
                for ( CalendarEvent evt : calendarEvents ) {
                    allEventKeys.add(evt.instanceId);
                }

                // UnChecked = unhide selection
                for ( String key : currentHiddenEvents ) {
                    // A key stays hidden only if it is unticked and still matches a loaded event.
                    // Example: hidden {a, b, c}, loaded events a and b, b ticked, so the saved set
                    // is {a}.
                    if ( !selectedEvents.contains(key) && allEventKeys.contains(key))
                        newHiddenList.add(key);
                }

                SharedPreferences.Editor editPrefs = PreferenceManager.getDefaultSharedPreferences(ManageHiddenCalendarListActivity.this).edit();
                editPrefs.putStringSet("calendar_hide_list", newHiddenList);
                // apply writes to disk in the background; the in-memory preferences hold the new
                // set at once.
                editPrefs.apply();

                finish();
            }
        });

        if ( calendarEvents == null )
            calendarEvents = new ArrayList<CalendarEvent>();
        HiddenEventAdapter adapter = new HiddenEventAdapter(this, calendarEvents);

        getEventList().setAdapter(adapter);
    }

    public final ListView getEventList() {
        return (ListView)findViewById(R.id.hidden_events_list);
    }
}
