/*
 * Click handler that leaves add mode: it switches the mode off, clears the pending add entry and
 * then has the launcher redraw its apps.
 */
package com.jalvelix.infinity.lean.quicklaunch;

import android.view.View;

/**
 * Cancels the add mode.
 *
 */
final class CancelAddListener implements View.OnClickListener {

    final QuickLauncher launcher;

    CancelAddListener(QuickLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onClick(View view) {
        launcher.setAddMode(false);
        launcher.setAddEntry(null);
        launcher.refreshApps();
    }
}
