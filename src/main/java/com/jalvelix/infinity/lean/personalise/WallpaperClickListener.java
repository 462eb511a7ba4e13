/*
 * Opens the system's set-wallpaper chooser from the personalise screen with a plain startActivity,
 * since no result is read back.
 */
package com.jalvelix.infinity.lean.personalise;

import android.content.Intent;
import android.view.View;

final class WallpaperClickListener implements View.OnClickListener {
    final PersonaliseActivity activity;

    WallpaperClickListener(PersonaliseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // ACTION_SET_WALLPAPER names no target, so the system offers whichever wallpaper pickers
        // are installed.
        Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
        this.activity.startActivity(intent);
    }
}
