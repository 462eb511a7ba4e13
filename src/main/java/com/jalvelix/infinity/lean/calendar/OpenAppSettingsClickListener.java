/*
 * Opens the system application-details settings screen for this app's package when clicked.
 */
package com.jalvelix.infinity.lean.calendar;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

final class OpenAppSettingsClickListener implements View.OnClickListener {
    final CalendarFragment fragment;

    OpenAppSettingsClickListener(CalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", fragment.activity.getPackageName(), null));
        // Starts the settings screen as a new task rather than inside the current activity's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragment.startActivity(intent);
    }
}
