/*
 * Handles the quick launch popup menu for a single slot: uninstall, change icon and move.
 * Uninstall and change icon start activities from the fragment with a result expected. Move does
 * not act at once; it puts the launcher in move mode, and the swap happens when the user taps a
 * target slot's position overlay.
 */
package com.jalvelix.infinity.lean.quicklaunch;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalvelix.infinity.Infinity;
import com.jalvelix.infinity.InfinityApplication;
import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.icon.IconListActivity;

final class QuickLaunchMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    final View view;
    final QuickLaunchLongClickListener owner;

    QuickLaunchMenuItemListener(QuickLaunchLongClickListener owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        boolean consumed = false;
        // The slot index comes from the tag set in QuickLaunchAdapter.getView, and the entry may
        // be null for an empty slot.
        int position = (Integer) view.getTag();
        AppEntry info = owner.adapter.entries[position];
        switch (menuItem.getItemId()) {
            case R.id.action_uninstall:
                // Uninstall the app
                if (info != null && info.activityInfo.packageName != null) {
                    Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                    uninstallIntent.setData(Uri.parse("package:" + info.activityInfo.packageName));
                    uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                    // The uninstall result goes back to the fragment under request code 13. The
                    // item counts as consumed even when the slot is empty and nothing starts.
                    owner.adapter.fragmentRef.get().startActivityForResult(uninstallIntent, 13);
                }
                consumed = true;
                break;
            case R.id.action_change_icon:
                // In the free version the change-icon item is not consumed, so false is returned.
                if (Infinity.isPaidVersion()) {
                    if (info != null && info.launchIntent.getComponent() != null && Infinity.isPaidVersion()) {
                        // Open select icon activity
                        Intent iconIntent = new Intent(owner.adapter.fragmentRef.get().getActivity(), IconListActivity.class);

                        // The icon picker receives the flattened component name and the label. A
                        // ListIcons screen view is sent to the analytics tracker before the picker
                        // starts under request code 1233.
                        iconIntent.putExtra("component", info.launchIntent.getComponent().flattenToString());
                        iconIntent.putExtra("activityname", info.label);

                        Tracker tracker = ((InfinityApplication) owner.adapter.fragmentRef.get().getActivity().getApplication()).getTracker();

                        // Set the screen
                        tracker.setScreenName("ListIcons");

                        // Send a screen view.
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());

                        owner.adapter.fragmentRef.get().startActivityForResult(iconIntent, 1233);
                    }
                    consumed = true;
                }
                break;
            case R.id.action_move:
                // Change the position of the icon
                // We do this by showing plus signs
                owner.adapter.launcher.setMoveMode(true);
                owner.adapter.launcher.setMoveEntry(info);
                owner.adapter.launcher.invalidate();
                consumed = true;
                break;
        }
        return consumed;
    }
}
