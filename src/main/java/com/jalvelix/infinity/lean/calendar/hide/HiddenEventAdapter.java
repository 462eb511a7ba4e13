/*
 * Binds each calendar event to a row showing its title, time range, date and calendar name, plus a
 * checkbox whose state is tracked by event instance id in selectedKeys. A row is inflated only
 * when no view is offered for reuse, and its ViewHolder is kept as the view's tag for later binds.
 * The checkbox listener is attached once per inflated row and reads the holder's current key, so
 * it always acts on whichever event the row is bound to now. The owning activity reads
 * selectedKeys directly when the user confirms.
 */
package com.jalvelix.infinity.lean.calendar.hide;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.calendar.CalendarEvent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class HiddenEventAdapter extends ArrayAdapter<CalendarEvent> {

    private final Activity activity;
    private final List<CalendarEvent> events;
    /**
     * Instance ids of ticked rows, left package-private so the activity can read it. Keyed by
     * event rather than position, so ticks survive row recycling.
     */
    Set<String> selectedKeys;

    public HiddenEventAdapter(Activity activity, List<CalendarEvent> events) {

        super(activity, R.layout.calendar_event, events);
        this.activity = activity;
        this.events = events;

        selectedKeys = new HashSet<String>();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View rowView = view;

        if (view == null) {

            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.calendar_event, null);

            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.title = (TextView) rowView.findViewById(R.id.calendar_event);
            viewHolder.time = (TextView) rowView.findViewById(R.id.event_time);
            viewHolder.date = (TextView) rowView.findViewById(R.id.event_date);
            viewHolder.account = (TextView) rowView.findViewById(R.id.event_account);

            viewHolder.checkBox = (CheckBox) rowView.findViewById(R.id.unhide_event);
            rowView.setTag(viewHolder);

            // The listener captures the holder, not a position, so after the row is rebound it
            // adds or removes the new event's key.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if ( isChecked )
                        selectedKeys.add(viewHolder.key);
                    else
                        selectedKeys.remove(viewHolder.key);
                }
            });
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.title.setText(events.get(position).title);
        holder.time.setText(events.get(position).getTimeRange());
        holder.date.setText(events.get(position).getDate());
        holder.account.setText(events.get(position).calendarName);
        // The key must be updated before setChecked, because setChecked fires the listener when
        // the state changes. With the new key in place, that add or remove matches what
        // selectedKeys already holds, so it changes nothing.
        holder.key = events.get(position).instanceId;
        holder.checkBox.setChecked(selectedKeys.contains(holder.key));

        return rowView;
    }

    static final class ViewHolder {
        protected TextView title;
        protected TextView time;
        protected TextView date;
        protected TextView account;

        protected String key;
        protected CheckBox checkBox;
    }
}
