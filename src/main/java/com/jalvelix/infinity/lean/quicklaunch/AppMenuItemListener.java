/*
 * Handles clicks in the long-press popup menu of an app row. It reads the AppInfo stored as the
 * row view's tag and hands it to the AppsFragment routine picked by the menu item id, then returns
 * whether the click was handled. Hide and change icon act only when Infinity.isPaidVersion() is
 * true.
 */
package com.jalvelix.infinity.lean.quicklaunch;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.jalvelix.infinity.Infinity;
import com.jalvelix.infinity.free.R;

final class AppMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    final AppViewHolder viewHolder;

    final View view;

    AppMenuItemListener(AppViewHolder viewHolder, View view) {
        this.viewHolder = viewHolder;
        this.view = view;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Stays false for unknown ids, and for the paid-only items in the unpaid version, so the
        // menu reports those clicks as not handled.
        boolean processed = false;
        // common objects used in our actions
        AppInfo tag = (AppInfo) view.getTag();

        switch (item.getItemId()) {
            case R.id.action_hide:

                if (Infinity.isPaidVersion()) {
                    AppsFragment.access$6500(viewHolder.section.fragment, tag);
                    processed = true;

                } else {
                    processed = false;
                }

                break;

            // Uninstall and add to quick launch run with no paid-version check.
            case R.id.action_uninstall:
                AppsFragment.access$6700(viewHolder.section.fragment, tag);
                processed = true;

                break;

            case R.id.action_change_icon:

                if (Infinity.isPaidVersion()) {
                    AppsFragment.access$6900(viewHolder.section.fragment, tag);
                    processed = true;

                } else {
                    processed = false;
                }

                break;

            case R.id.action_add_to_quick:
                AppsFragment.access$7100(viewHolder.section.fragment, tag);
                processed = true;
                break;
        }

        return processed;
    }
}
