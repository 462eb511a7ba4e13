/*
 * Opens the crop library's image picker for the profile picture with request code 35, which the
 * activity's result handling must match.
 */
package com.jalvelix.infinity.lean.personalise;

import android.view.View;

import com.soundcloud.android.crop.Crop;

final class ProfilePickClickListener implements View.OnClickListener {
    final PersonaliseActivity activity;

    ProfilePickClickListener(PersonaliseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Crop.pickImage(activity, 35);
    }
}
