/*
 * Click handler that leaves move mode: it switches the mode off, clears the entry being moved and
 * then has the launcher redraw its apps.
 */
package com.jalvelix.infinity.lean.quicklaunch;

import android.view.View;

/**
 * Cancels the move mode.
 *
 */
final class CancelMoveListener implements View.OnClickListener {

    final QuickLauncher launcher;

    CancelMoveListener(QuickLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onClick(View view) {
        launcher.setMoveMode(false);
        launcher.setMoveEntry(null);
        launcher.refreshApps();
    }

}
