/*
 * Leaves the quick launcher's add mode on any touch, or its move mode if add mode was already off.
 */
package com.jalvelix.infinity.lean.quicklaunch;

import android.view.MotionEvent;
import android.view.View;

final class ModeResetTouchListener implements View.OnTouchListener {

    final AppsFragment fragment;

    ModeResetTouchListener(AppsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {

        boolean cleared = false;

        if (fragment.quickLauncher.addMode) {
            fragment.quickLauncher.setAddMode(false);
            cleared = true;
        } else if (fragment.quickLauncher.moveMode) {
            fragment.quickLauncher.setMoveMode(false);
            cleared = true;
        }

        // Consumes the touch only when a mode was cleared; otherwise it returns false so the view
        // handles the touch normally.
        return cleared;
    }
}
