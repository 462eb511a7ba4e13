/*
 * Keeps the adapter's shared selection set in step with one row's checkbox, adding the row's event
 * id when checked and removing it when cleared.
 */
package com.jalvelix.infinity.lean.calendar.hide;

import android.widget.CompoundButton;

final class HiddenEventCheckListener implements CompoundButton.OnCheckedChangeListener {
    final HiddenEventAdapter adapter;
    final HiddenEventViewHolder viewHolder;

    HiddenEventCheckListener(HiddenEventAdapter adapter, HiddenEventViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {
            // The id is read when the box changes, so a holder reused for another row reports that
            // row's current id.
            adapter.selectedKeys.add(viewHolder.eventId);
        } else {
            adapter.selectedKeys.remove(viewHolder.eventId);
        }
    }
}
