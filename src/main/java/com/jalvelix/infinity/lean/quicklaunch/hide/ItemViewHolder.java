/*
 * Caches a row's name, icon and selected-marker views so that recycled rows skip repeated lookups.
 */
package com.jalvelix.infinity.lean.quicklaunch.hide;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder to ease recycling.
 */
final class ItemViewHolder {
    protected TextView name;
    protected ImageView image;
    protected ImageView selectedIcon;
}
