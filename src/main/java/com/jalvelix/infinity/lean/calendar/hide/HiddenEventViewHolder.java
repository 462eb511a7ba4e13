/*
 * Caches the views of one hidden-event row, plus the event id its checkbox listener reads.
 */
package com.jalvelix.infinity.lean.calendar.hide;

import android.widget.CheckBox;
import android.widget.TextView;

final class HiddenEventViewHolder {
    protected TextView titleView;
    protected TextView timeView;
    protected TextView dateView;
    protected TextView accountView;
    protected CheckBox checkBox;
    protected String eventId;
}
