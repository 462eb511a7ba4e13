/*
 * Opens the crop library's image picker for the cover with request code 30, which the activity's
 * result handling must match.
 */
package com.jalvelix.infinity.lean.personalise;

import android.view.View;

import com.soundcloud.android.crop.Crop;

final class CoverPickClickListener implements View.OnClickListener {
    final PersonaliseActivity activity;

    CoverPickClickListener(PersonaliseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Crop.pickImage(activity, 30);
    }
}
