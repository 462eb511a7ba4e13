/*
 * Caches the text and image views of one icon list row.
 */
package com.jalvelix.infinity.lean.icon;

import android.widget.ImageView;
import android.widget.TextView;

final class IconViewHolder {
    protected TextView nameView;
    protected ImageView iconView;
    protected ImageView selectedView;
}
