/*
 * Closes the hidden-calendar management screen on click without writing anything, so the stored
 * hide list stays unchanged.
 */
package com.jalvelix.infinity.lean.calendar.hide;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final ManageHiddenCalendarListActivity activity;

    CancelClickListener(ManageHiddenCalendarListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
