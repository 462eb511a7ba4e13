/*
 * Toggles the preview name line between a clock and the user's typed name, and locks the name
 * field while the clock is shown.
 */
package com.jalvelix.infinity.lean.personalise;

import android.widget.CompoundButton;

import org.joda.time.DateTime;

final class ClockSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final PersonaliseActivity activity;

    ClockSwitchListener(PersonaliseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        if (checked) {
            // The time is formatted once, at the moment the switch turns on (for example 14:05),
            // and this listener does not refresh it.
            activity.nameText.setText(new DateTime().toString("HH:mm"));
            activity.nameEdit.setEnabled(false);
        } else {
            activity.nameEdit.setEnabled(true);
            activity.nameText.setText(activity.nameEdit.getText());
        }
    }
}
