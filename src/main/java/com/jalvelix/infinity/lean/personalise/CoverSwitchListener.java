/*
 * Shows or hides the preview cover image from a switch, and does nothing when the activity has no
 * cover image view.
 */
package com.jalvelix.infinity.lean.personalise;

import android.view.View;
import android.widget.CompoundButton;

final class CoverSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final PersonaliseActivity activity;

    CoverSwitchListener(PersonaliseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        if (activity.coverImage != null) {
            if (checked) {
                activity.coverImage.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the cover's space, so the surrounding layout
                // does not shift.
                activity.coverImage.setVisibility(View.INVISIBLE);
            }
        }
    }
}
