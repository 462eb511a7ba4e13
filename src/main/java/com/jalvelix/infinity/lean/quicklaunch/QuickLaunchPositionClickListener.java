/*
 * Handles a tap on a slot's position overlay while the launcher is in add or move mode. In add
 * mode it places the pending entry in that slot. In move mode it swaps the pending entry with the
 * slot's current content. Either way it persists the changed slots, leaves the mode and refreshes
 * the launcher.
 */
package com.jalvelix.infinity.lean.quicklaunch;

import android.view.View;

final class QuickLaunchPositionClickListener implements View.OnClickListener {

    final int position;
    final QuickLaunchAdapter adapter;

    QuickLaunchPositionClickListener(QuickLaunchAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.launcher.addMode) {
            // Replace
            AppEntry app = adapter.launcher.getAddEntry();
            // The pending entry overwrites whatever the slot held; only this slot is saved.
            adapter.entries[position] = app;
            adapter.savePosition(position);
            // Clear add entry
            adapter.launcher.setAddEntry(null);
            adapter.launcher.setAddMode(false);
            // Reload buttons
            adapter.launcher.refreshApps();
        }

        if (adapter.launcher.moveMode) {
            // First we replace
            AppEntry app = adapter.launcher.getMoveEntry();
            AppEntry oldEntry = adapter.entries[position];
            // We also need to find the old position
            int oldPos = -1;
            // Finds the slot whose component matches the entry being moved. If several match, the
            // last one wins.
            for (int i = 0; i < adapter.entries.length; i++) {
                if (adapter.entries[i] != null) {
                    String componentName = adapter.entries[i].launchIntent.getComponent().flattenToString();
                    String appComponentName = app.launchIntent.getComponent().flattenToString();
                    if (componentName.equals(appComponentName))
                        oldPos = i;
                }
            }
            // If it was found replace position
            if (oldPos >= 0) {
                adapter.entries[position] = app;
                adapter.entries[oldPos] = oldEntry;
                adapter.savePosition(position);
                adapter.savePosition(oldPos);
                // Clear move entry
                adapter.launcher.setMoveEntry(null);
                adapter.launcher.setMoveMode(false);
                // Reload buttons
                adapter.launcher.refreshApps();
            }
        }
    }
}
